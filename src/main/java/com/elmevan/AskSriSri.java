/*
 * Collects a name, city and question in a form, posts them to the server, and closes the screen
 * once the server confirms. Submit checks the three fields in order and shows a toast for the
 * first empty one; otherwise it starts ElmevanAskTask with the texts read at click time. The task
 * shows a progress HUD before the request and dismisses it afterwards. On success it finishes the
 * activity and clears the fields. onDestroy cancels a task that is still running and dismisses the
 * HUD.
 */
package com.elmevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AskSriSri extends Activity {

	EditText name, city, question;
	Button submit;

	String str_name, str_city, str_question;

	ProgressDialog pd;
	AsyncTask<String, Void, Boolean> askTask;
	ArrayList<HashMap<String, String>> elmevanAsklist = new ArrayList<HashMap<String, String>>();
	Typeface aleo_bold, avenir_medium, avenir_regular, avenir_roman,
			avenir_heavy, avenir_black, avenir_bold, avenir_book_oblique;

	TextView tv_ask_title;

	/**
	 * Shared by the task callbacks and onDestroy, which is why both check isShowing before
	 * dismissing.
	 */
	private ProgressHUD mProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asksrisri);
		name = (EditText) findViewById(R.id.edt_name);
		city = (EditText) findViewById(R.id.edt_city);
		tv_ask_title = (TextView) findViewById(R.id.tv_ask_title);
		question = (EditText) findViewById(R.id.edt_question);
		submit = (Button) findViewById(R.id.btn_submit);
		
		// Must follow the findViewById calls, since it sets fonts on those views.
		typeface();

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				str_name = name.getText().toString();
				str_city = city.getText().toString();
				str_question = question.getText().toString();
				// Only an empty field is refused: a field of spaces has a nonzero length and
				// passes.
				if (name.getText().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter a name", 1000).show();
				} else if (city.getText().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter a city", 1000).show();
				} else if (question.getText().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter a Question", 1000).show();
				} else {
					// Each valid click starts a new task, and askTask keeps only the latest, which
					// is the one onDestroy can cancel.
					askTask = new ElmevanAskTask(getApplicationContext(),str_name,str_city,str_question)
							.execute();
				}

			}
		});
	}

	public class ElmevanAskTask extends AsyncTask<String, Void, Boolean> {

		Context context;
		String str_name, str_city, str_question;

		/**
		 * The texts are copied in, so later edits to the form do not change what is sent.
		 */
		public ElmevanAskTask(Context context, String str_name,
				String str_city, String str_question) {
			this.context = context;
			this.str_name = str_name;
			this.str_city = str_city;
			this.str_question = str_question;
		}

		@Override
		protected void onPreExecute() {

			mProgressHUD = ProgressHUD.show(AskSriSri.this, "Loading...",
					true, true);
			mProgressHUD.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				elmevanAsklist.clear();

				// Keys and values are paired by index, giving three posted fields: Name, City and
				// Question.
				ArrayList<String> key = new ArrayList<String>();
				ArrayList<String> value = new ArrayList<String>();
				key.add("Name");
				value.add(str_name);
				key.add("City");
				value.add(str_city);
				key.add("Question");
				value.add(str_question);

				PostDataHelper pdata = new PostDataHelper(key, value,
						getApplicationContext());
				String res = pdata
						.postData(ElmeVanUtils.SHARING_ASK_SRI_SRI.trim());

				Log.v("SHARING_ASK_SRI_SRI RESPONSE>>>>>>>>>>>>>>>>>>>>>>>>>>",
						"res " + res);
				// The result is true only when the server answers SuccessFlag "Y". A null response,
				// any other SuccessFlag, a missing one or a network or parse exception yields false.
				if (res != null) {

					JSONObject json = new JSONObject(res);

					String flag = json.getString("SuccessFlag");
					if (flag.equals("Y")) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Url", "" + e.toString());
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			// Logs the result as "true" or "false" before the HUD is closed.
			Log.v("Url", "" + res);

			try {
				// A cancelled task skips onPostExecute, so onDestroy dismisses the HUD then.
				if (mProgressHUD.isShowing())
					mProgressHUD.dismiss();

				// The screen closes and the form is cleared only once the question is stored; on a
				// failure the form stays open as typed. The success toast uses the application
				// context, so it still shows after finish.
				if (res) {
					finish();
					name.setText("");
					city.setText("");
					question.setText("");

					Toast.makeText(getApplicationContext(),
							"Your question submitted successfully", 1000)
							.show();

					Log.v("Url", elmevanAsklist.toString());

					if (elmevanAsklist.size() > 0) {

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a running task is cancelled. It then skips onPostExecute, so its HUD is dismissed
		// here.
		if (askTask != null
				&& askTask.getStatus() == AsyncTask.Status.RUNNING)
			askTask.cancel(true);
		if (mProgressHUD != null && mProgressHUD.isShowing())
			mProgressHUD.dismiss();

	}

	private void typeface() {

		// Both fonts are loaded from the app's assets: the bold one goes on the title and the
		// button, the oblique one on the three inputs.
		aleo_bold = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Aleo-Bold.otf");

		avenir_book_oblique = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Avenir-Book_Oblique.otf");

		tv_ask_title.setTypeface(aleo_bold);

		name.setTypeface(avenir_book_oblique);
		city.setTypeface(avenir_book_oblique);
		question.setTypeface(avenir_book_oblique);
		submit.setTypeface(aleo_bold);
	}
}

package com.elmevan.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The event's time (in its own zone) moved to the device's zone, as every list and page shows it. */
public class ElmeVanUtilsTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void getDateMovesTheEventTimeToTheDeviceZone() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("2026-07-15 06:30:00", ElmeVanUtils.getDate("Asia/Kolkata", "2026-07-15 12:00:00"));
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// Daylight time in July (UTC-4), standard time in January (UTC-5).
		assertEquals("2026-07-15 02:30:00", ElmeVanUtils.getDate("Asia/Kolkata", "2026-07-15 12:00:00"));
		assertEquals("2026-01-15 01:30:00", ElmeVanUtils.getDate("Asia/Kolkata", "2026-01-15 12:00:00"));
	}
}

/*
 * Checks where calculate_sms_size starts a new part and the format current_date returns.
 */
package com.caltador.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sizes and dates MyFunctions gives: the input rules are checked through the log-in, sign-up and dashboard screens. */
public class MyFunctionsTest {

	@Test
	public void sms_size_and_date() {
		// 0 to 160 characters make one part, 161 starts a second, and 307 a third, so the second
		// part covers 146 characters (306 - 160).
		assertEquals(1, MyFunctions.calculate_sms_size(0));
		assertEquals(1, MyFunctions.calculate_sms_size(160));
		assertEquals(2, MyFunctions.calculate_sms_size(161));
		assertEquals(2, MyFunctions.calculate_sms_size(306));
		assertEquals(3, MyFunctions.calculate_sms_size(307));
		// the shape of get_ad_settings' default 00-00-0000, so the two compare
		assertTrue(MyFunctions.current_date().matches("\\d\\d-\\d\\d-\\d{4}"));
	}
}

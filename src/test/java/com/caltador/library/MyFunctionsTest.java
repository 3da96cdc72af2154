package com.caltador.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules that log in, sign-up and the dashboard rest on, and the sizes and dates they show. */
public class MyFunctionsTest {

	@Test
	public void input_rules() {
		assertTrue(MyFunctions.isEmailValid("reader@mail.example"));
		assertFalse(MyFunctions.isEmailValid("reader@"));
		assertFalse(MyFunctions.isEmailValid(""));

		// true means rejected
		assertFalse(MyFunctions.isAlphaNumeric("Secret12"));
		assertTrue(MyFunctions.isAlphaNumeric("secret 12"));
		assertTrue(MyFunctions.isAlphaNumeric("secret!"));
		assertFalse(MyFunctions.isValidProfileName("john.doe7"));
		assertTrue(MyFunctions.isValidProfileName("john_doe7"));
	}

	@Test
	public void sms_size_and_date() {
		assertEquals(1, MyFunctions.calculate_sms_size(0));
		assertEquals(1, MyFunctions.calculate_sms_size(160));
		assertEquals(2, MyFunctions.calculate_sms_size(161));
		assertEquals(2, MyFunctions.calculate_sms_size(306));
		assertEquals(3, MyFunctions.calculate_sms_size(307));
		// the shape of get_ad_settings' default 00-00-0000, so the two compare
		assertTrue(MyFunctions.current_date().matches("\\d\\d-\\d\\d-\\d{4}"));
	}
}

/*
 * Pins the exact answer of each FormUtils check on edge cases: empty, null, whitespace-only and
 * out-of-range input. Enclosed runs each nested class as its own suite. TextChecks therefore needs
 * no Robolectric, and only FieldChecks, which builds EditText views, runs under it.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elletor.utils.FormUtils;

/**
 * Job 25: the rule of each form check, one group per family. The text checks are plain Java; the
 * e-mail pattern and the EditText overloads need Android.
 */
@RunWith(Enclosed.class)
public class FormUtilsTest {

	public static class TextChecks {

		@Test
		public void characterChecks() {
			assertTrue(FormUtils.hasUpperCase("rue Émile Zola"));
			assertTrue(FormUtils.hasUpperCase("abC"));
			assertFalse(FormUtils.hasUpperCase("abc 12"));
			assertFalse(FormUtils.hasUpperCase(""));

			// true means: no special character (letters of either case, digits and spaces only).
			assertTrue(FormUtils.hasSpecialCharacter("Lyon 69002"));
			// Empty text passes, because nothing disallowed is found in it.
			assertTrue(FormUtils.hasSpecialCharacter(""));
			assertFalse(FormUtils.hasSpecialCharacter("a-b"));
			// Accented letters count as special, so the letters allowed are only the unaccented
			// ones.
			assertFalse(FormUtils.hasSpecialCharacter("été"));
			assertFalse(FormUtils.hasSpecialCharacter("a@b"));

			assertTrue(FormUtils.hasNumber("Lyon 2"));
			assertFalse(FormUtils.hasNumber("Lyon deux"));
			assertFalse(FormUtils.hasNumber(""));
		}

		@Test
		public void numberChecks() {
			assertTrue(FormUtils.isInteger("-42"));
			assertFalse(FormUtils.isInteger("1.5"));
			// A leading space and a value beyond int range both fail, so isInteger is a strict int
			// check; 3000000000 exceeds 2147483647.
			assertFalse(FormUtils.isInteger(" 1"));
			assertFalse(FormUtils.isInteger("3000000000"));
			assertFalse(FormUtils.isInteger(null));

			assertTrue(FormUtils.isFloat("1.5"));
			assertTrue(FormUtils.isFloat("1e3"));
			// Floats accept exponent notation and surrounding spaces, unlike integers; a comma as
			// decimal separator is rejected.
			assertTrue(FormUtils.isFloat(" 2 "));
			assertFalse(FormUtils.isFloat("1,5"));
			assertFalse(FormUtils.isFloat(null));

			// isNumber accepts what isInteger rejects for range, so it is wider than an int check;
			// empty text is still not a number.
			assertTrue(FormUtils.isNumber("3000000000"));
			assertTrue(FormUtils.isNumber("7"));
			assertFalse(FormUtils.isNumber("sept"));
			assertFalse(FormUtils.isNumber(""));
		}

		@Test
		public void emptyText() {
			assertTrue(FormUtils.isNullOrEmpty((String) null));
			assertTrue(FormUtils.isNullOrEmpty(""));
			// Blank text counts as empty, while text with any non-blank character does not, even
			// when padded.
			assertTrue(FormUtils.isNullOrEmpty(" \t "));
			assertFalse(FormUtils.isNullOrEmpty(" a "));
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class FieldChecks {

		@Test
		public void emailChecks() {
			assertTrue(FormUtils.isValidEmail("contact@cityscape.example"));
			assertTrue(FormUtils.isValidEmail("jean.dupont+guide@mail.example.fr"));
			assertFalse(FormUtils.isValidEmail("contact@"));
			assertFalse(FormUtils.isValidEmail("contact cityscape.example"));
			assertFalse(FormUtils.isValidEmail(""));

			assertTrue(FormUtils.isValidEmail(field("contact@cityscape.example")));
			assertFalse(FormUtils.isValidEmail(field("contact")));
			// A null field passes the e-mail check, unlike empty text, which fails.
			assertTrue(FormUtils.isValidEmail((EditText) null));
		}

		@Test
		public void emptyFields() {
			assertTrue(FormUtils.isNullOrEmpty((EditText) null));
			assertTrue(FormUtils.isNullOrEmpty(field("  ")));
			assertFalse(FormUtils.isNullOrEmpty(field("Lyon")));
		}

		private static EditText field(String text) {
			// Built on the Robolectric application context, which is why this group needs
			// RobolectricTestRunner.
			EditText field = new EditText(RuntimeEnvironment.getApplication());
			field.setText(text);
			return field;
		}
	}
}

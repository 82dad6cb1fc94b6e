package com.elletor.utils;

import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormUtils {

	/**
	 * Check if the string contains upper case characters 
	 * @param str
	 * @return <b>true</b> if the string contains upper case characters
	 * otherwise <b>false</b>
	 */
	public static boolean hasUpperCase(String str){
		// Any character that changes under toLowerCase (default locale) counts; "" gives false,
		// and null throws NullPointerException.
		return !str.equals(str.toLowerCase());
	}

	/**
	 * Check if the string contains special characters  
	 * @param str
	 * @return <b>true</b> if the string does not contain special characters
	 * otherwise <b>false</b>
	 */
	public static boolean hasSpecialCharacter(String str){
		// Case-insensitive, so A-Z is allowed too. "ab 12" gives true; "a-b" or "é" gives false.
		Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		boolean success = matcher.find();

		return !success;
	}

	/**
	 * Check if the email is valid   
	 * @param email
	 * @return <b>true</b> if the email is valid
	 * otherwise <b>false</b>
	 */
	public static boolean isValidEmail(String email) {

		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Check if the email is valid   
	 * @param edtEmail
	 * @return <b>true</b> if the email is valid
	 * otherwise <b>false</b>
	 */
	public static boolean isValidEmail(EditText edtEmail) {
		// A null field counts as valid here, unlike isNullOrEmpty, which treats null as empty.
		if(edtEmail == null)
			return true;

		return isValidEmail(edtEmail.getText().toString());
	}


	/**
	 * Check if the string contains numbers
	 * @param str
	 * @return <b>true</b> if the string contains numbers
	 * otherwise <b>false</b>
	 */
	public static boolean hasNumber(String str){
		Pattern pat = Pattern.compile("[0-9]");
		Matcher matcher = pat.matcher(str);
		return matcher.find();
	}

	/**
	 * This method checks if the input string is an integer.
	 * @param str
	 * @return <b>true</b> if the string contains an integer value
	 * otherwise <b>false</b>
	 */
	public static boolean isInteger(String str) {  
		boolean success = false;

		try {
			// Rejects "1.5", " 1", null and values past int range such as "3000000000".
			Integer.parseInt(str);
			success = true;
		} catch(Exception e) {
			success = false;
		} 

		return success;
	}

	/**
	 * This method checks if the input string is an float.
	 * @param str
	 * @return <b>true</b> if the string contains an float value
	 * otherwise <b>false</b>
	 */
	public static boolean isFloat(String str) {  
		boolean success = false;

		try {
			// Accepts "NaN", "1e3", "2f" and surrounding spaces; the NullPointerException for null
			// is caught here too.
			Float.parseFloat(str);
			success = true;
		} catch(Exception e) {
			success = false;
		} 

		return success;
	}
	
	/**
	 * This method checks if the input string is a number.
	 * @param str
	 * @return <b>true</b> if the string contains a number
	 * otherwise <b>false</b>
	 */
	public static boolean isNumber(String str) {  
		// "3000000000" fails isInteger but passes isFloat, so it still counts as a number.
		return isInteger(str) || isFloat(str);
	}

	/**
	 * This method checks either the input string is null or empty
	 * @param str
	 * @return <b>true</b> if the string is null or empty
	 * otherwise <b>false</b>
	 */
	public static boolean isNullOrEmpty(String str){
		// trim makes whitespace-only input count as empty.
		return (str == null || str.trim().equals(""));
	}

	/**
	 * This method checks either the input EditText is null or its content is empty
	 * @param edt
	 * @return <b>true</b> if the EditText is null or empty
	 * otherwise <b>false</b>
	 */
	public static boolean isNullOrEmpty(EditText edt){
		if(edt == null)
			return true;

		return isNullOrEmpty(edt.getText().toString());
	}


}

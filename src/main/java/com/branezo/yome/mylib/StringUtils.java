package com.branezo.yome.mylib;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Contains methods related to Strings and Dates formatting
 */
public class StringUtils {

	/**
	 * to combine an arraylist of strings and generate a pipe separated string
	 * @param categories
	 * @return
	 */
	public static String join(ArrayList<String> categories) {
		// [a, b, c] becomes "a|b|c"; an element that itself contains ", " stays whole. An empty
		// list gives "".
		return TextUtils.join("|", categories);
	}

    public static String dateToString(Date date, String format) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

	/**
	 * To change a yyyy-MM-dd date string to dd MMMM yyyy format
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static String dateFormat(String date)throws ParseException {

		// Parsing is lenient by default, so "2020-13-01" rolls over into the next year instead of
		// failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Month names follow the device locale, so "2020-03-05" gives "05 March 2020" in English.
		SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy");

		Date ss = sdf.parse(date);
		String s = output.format(ss);

		return s;

	}

	/**
	 * To change a date string to trends month format
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static String dateFormatTrends(String date) throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat output = new SimpleDateFormat("MMMM yyyy");

		Date ss = sdf.parse(date);
		String s = output.format(ss);

		return s;

	}

	/**
	 * Change the first letter of the given string to uppercase
	 * @param toUpper
	 * @return
	 */
	public static String getToUpper(String toUpper) {

		// Null and "" are returned unchanged. Otherwise only the first character changes, so
		// "hello world" becomes "Hello world".
		if ((toUpper != null) && (!(toUpper.equals("")))) {

			return toUpper.substring(0, 1).toUpperCase() + toUpper.substring(1);
		} else {
			return toUpper;
		}
	}

}

package com.pribedor.aiwuliu.view.unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a Chinese resident ID number: 15 digits with a birth date of the 1900s, or 18 characters
 * with a birth date and the check character that the first 17 digits give.
 */
public class IdcardValidator {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECKS = "10X98765432";

	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.matches("\\d{15}")) {
			return isDate("19" + idcard.substring(6, 12));
		}
		if (!idcard.matches("\\d{17}[\\dXx]") || !isDate(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idcard.charAt(17)) == CHECKS.charAt(sum % 11);
	}

	/** True for a real date yyyyMMdd from 1900 up to today. */
	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date()) && yyyyMMdd.compareTo("1900") >= 0;
		} catch (ParseException e) {
			return false;
		}
	}
}

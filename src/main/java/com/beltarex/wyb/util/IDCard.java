/*
 * Checks a 15- or 18-character ID string and returns "SUCCESS" or the message for the first check
 * that fails; getBirthDateFromCard cuts the birth date from either layout.
 */
package com.beltarex.wyb.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验
 */
public class IDCard {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验身份证号码，通过返回 SUCCESS，否则返回错误提示
	 */
	public static String IDCardValidate(String IDStr) {
		if (IDStr.length() != 15 && IDStr.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// A 15-character input becomes 17 digits by inserting "19" after the first six, so both
		// lengths keep the birth date at positions 6 to 14. For example, characters 7 to 12 equal
		// to 850312 give the birth string 19850312.
		String ai = IDStr.length() == 18 ? IDStr.substring(0, 17)
				: IDStr.substring(0, 6) + "19" + IDStr.substring(6, 15);
		if (!ai.matches("\\d+")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		String birth = ai.substring(6, 14);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			format.setLenient(false);
			Date date = format.parse(birth);
			if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
				return "身份证生日不在有效范围";
			}
		} catch (Exception e) {
			return "身份证生日无效";
		}
		if (IDStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * WEIGHTS[i];
			}
			// Each of the first 17 digits is multiplied by the weight at the same index, and sum %
			// 11 picks the expected last character. A sum of 189 gives index 2, which is 'X', and
			// toUpperCase lets a lowercase 'x' pass.
			if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(IDStr.charAt(17))) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "SUCCESS";
	}

	/**
	 * 从身份证号码取出生日期（yyyy-MM-dd）
	 */
	public static String getBirthDateFromCard(String IDStr) {
		String birth = IDStr.length() == 18 ? IDStr.substring(6, 14) : "19" + IDStr.substring(6, 12);
		return birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8);
	}
}

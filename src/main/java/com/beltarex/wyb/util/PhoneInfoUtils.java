/*
 * Reads the phone number, SIM serial and device id from TelephonyManager, and checks whether a
 * string has the 11-digit mobile format. getPhoneNumber falls back to a number saved in the
 * "config" preferences.
 */
package com.beltarex.wyb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机信息操作类
 */
public class PhoneInfoUtils {
	/**
	 * 获取手机号码，取不到时使用本地保存的号码
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tel = tm.getLine1Number();
		// 去掉国家码等前缀，只保留后11位
		if (tel != null && tel.length() >= 11) {
			// Keeps the last 11 characters, so a 14-character line number drops its first 3.
			tel = tel.substring(tel.length() - 11);
		} else {
			SharedPreferences preferences = context
					.getSharedPreferences("config", Context.MODE_PRIVATE);
			// Also used when the line number is present but shorter than 11 characters. Returns
			// null if "phoneNumber" was never saved.
			tel = preferences.getString("phoneNumber", null);
		}
		return tel;
	}

	/**
	 * 检查手机号码是否正确
	 */
	public static boolean checkPhone(String phone) {
		// Requires exactly 11 digits: "1", then 3, 5 or 8, then any 9 digits. For example
		// "15012345678" matches and "14012345678" fails. phone must not be null, because
		// Pattern.matcher rejects null.
		String regex = "^1(3[0-9]|5[0-9]|8[0-9])\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	public static String getSimId(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}
	
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

}

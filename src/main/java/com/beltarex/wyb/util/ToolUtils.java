/*
 * Static helpers that decode images at reduced size, save a bitmap as JPEG, convert and describe
 * date strings, and download a URL to a file. Both getSmallBitmap overloads read the bounds first
 * and pass them to sampleSize before the real decode. The date helpers return the input unchanged
 * when it fails to parse.
 */
package com.beltarex.wyb.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 图片、日期和下载工具类
 */
public class ToolUtils {
	/**
	 * 按 480x800 缩小解码图片
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels, so
		// sampleSize can choose a factor before the full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩小到不小于 480x800 的采样倍数
	 */
	private static int sampleSize(BitmapFactory.Options options) {
		int size = 1;
		// The size doubles while both halved sides stay at least 480 wide and 800 high. A
		// 3000x4000 image goes 1, 2, 4 and stops because 3000/8 = 375 is under 480, giving about
		// 750x1000.
		while (options.outWidth / (size * 2) >= 480 && options.outHeight / (size * 2) >= 800) {
			size *= 2;
		}
		return size;
	}

	/**
	 * 按 480x800 缩小解码相册中的图片
	 */
	public static Bitmap getSmallBitmap(ContentResolver resolver, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		// The bounds pass consumes this stream, so a fresh stream is opened for the pixel decode.
		in.close();
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * 保存为 JPEG 文件
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			// Quality is 80 of 100. The compress result is returned, so false also comes back when
			// encoding fails without throwing.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 日期格式转换，解析失败时返回原值
	 */
	public static String parseDate(String value, String fromPattern, String toPattern) {
		try {
			Date date = new SimpleDateFormat(fromPattern).parse(value);
			return new SimpleDateFormat(toPattern).format(date);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * 时间描述：刚刚、N分钟前、N小时前、N天前，一周以上显示日期；pattern 为 null 时按 yyyy/MM/dd HH:mm:ss 解析
	 */
	public static String getDateDesc(String value, String pattern) {
		try {
			Date date = new SimpleDateFormat(pattern == null ? "yyyy/MM/dd HH:mm:ss" : pattern).parse(value);
			// Integer division truncates: 150 minutes gives "2小时前", 4620 minutes gives "3天前", and
			// a future time gives a negative count and "刚刚".
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			} else if (minutes < 7 * 24 * 60) {
				return minutes / (24 * 60) + "天前";
			}
			// The cut-off is 7*24*60 = 10080 minutes, so exactly 10080 already shows a yyyy-MM-dd
			// date.
			return formatDate("yyyy-MM-dd", date);
		} catch (Exception e) {
			return value;
		}
	}

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date getNextDay() {
		Calendar calendar = Calendar.getInstance();
		// Adds one calendar day to the current time, keeping the time of day and rolling over
		// month ends.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * 下载文件，成功返回 true
	 */
	public static boolean download(String url, String filePath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each wait, for connecting and for reading, gives up after 10 seconds and ends in the
			// catch with false.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns false before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Converts date-time strings to other layouts, to Date objects or to epoch milliseconds, and
 * formats the current time in several patterns. Each method builds its own SimpleDateFormat per
 * call, so nothing is shared between calls. The reformatting methods parse and format in the same
 * default time zone, so only the layout changes, not the clock time. Parse failures are printed
 * and turned into a fallback return value instead of an exception.
 */
package com.cn.taldedex.utils;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	/**
	 * validate is a lifetime in seconds: an issued time 10 seconds old with validate 30 compares
	 * 10000 ms to 30000 ms and is not expired. An age exactly equal to the lifetime still counts
	 * as valid, and input that fails to parse leaves the result true.
	 */
	public static boolean isExpired(String issued, long validate) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		boolean isExpired = true;
		try {
			Date date = sdf.parse(issued);
			long now = System.currentTimeMillis();
			isExpired = (now - date.getTime()) <= validate * 1000L ? false
					: true;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isExpired;
	}

	/**
	 * 格式化时间(yyyy-MM-dd HH:mm:ss)
	 */
	public static String fromatTTime(String time) {
		// parse reads only a leading match, so text after the seconds, such as a fraction, is
		// ignored; a failure yields an empty string.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		String data_S = "";
		try {
			Date data = dateFormat.parse(time);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			data_S = dateFormat.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data_S;
	}

	/**
	 * 格式化时间时间戳(yyyy-MM-dd'T'HH:mm:ss)
	 */
	public static long fromatTTTime(String time) {
		// Returns epoch milliseconds read in the default time zone, or 0 when parsing fails.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		long data_S = 0;
		try {
			Date data = dateFormat.parse(time);
			data_S = data.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data_S;
	}

	/**
	 * 格式化时间(yyyy-MM-dd HH:mm:ss)
	 */
	public static String fromatTSTime(String time) {
		// Here the fraction after the seconds is required; input that ends at the seconds fails
		// and yields an empty string.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS");
		String data_S = "";
		try {
			Date data = dateFormat.parse(time);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			data_S = dateFormat.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data_S;
	}

	/**
	 * 格式化时间(yyyy-MM-dd HH:mm)
	 */
	public static String fromatTime(String time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS");
		String data_S = "";
		try {
			Date data = dateFormat.parse(time);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			data_S = dateFormat.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data_S;
	}

	/**
	 * 格式化时间(MM-dd HH:mm)
	 */
	public static String fromatTSTime2MM_HH_MM(String time) {
		if(TextUtils.isEmpty(time)){ return "";}
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		String data_S = "";
		try {
			Date data = dateFormat.parse(time);
			dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			data_S = dateFormat.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data_S;
	}

	/**
	 * 格式化时间(yyyy-MM-dd)
	 */
	public static String fromatYTime(String time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		String data_S = "";
		try {
			Date data = dateFormat.parse(time);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			data_S = dateFormat.format(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data_S;
	}

	/**
	 * 格式化时间(MM-dd)
	 */
	public static String fromatYDate(String time) {
		String data_S = "";
		// The literal text "null" counts as missing and yields an empty string.
		if(TextUtils.isEmpty(time) || "null".equals(time)){
			return data_S;
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM-dd");
			try {
				// Drops the first five characters of the text before the first space, the year and
				// dash of a yyyy-MM-dd value, and reparses the rest as MM-dd; leniency rolls 02-30
				// over to 03-02 because the parsed year is 1970.
				Date data = dateFormat.parse(time.split(" ")[0].substring(5));
				dateFormat = new SimpleDateFormat("MM-dd");
				data_S = dateFormat.format(data);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return data_S;
		}
	}

	/**
	 * Returns null when str does not start with a yyyy-MM-dd date.
	 */
	public static Date StrToDate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获得当前时间，格式为0：年；1：月，2：日
	 * 
	 * @return 0：年；1：月，2：日
	 */
	public static int[] getCurrentFormatTime() {
		int[] date = new int[3];
		Calendar calendar = Calendar.getInstance();

		int mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based: 0 is January and 11 is December.
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		date[0] = mYear;
		date[1] = mMonth;
		date[2] = mDay;

		return date;
	}

	/**
	 * @param time
	 *            时间
	 * @param sumpol
	 *            分隔符号
	 */
	public static int[] getFormatTime(String time, String sumpol) {
		// sumpol is a regular expression for String.split. Input order is day, month, year; the
		// result is year, zero-based month, day, matching getCurrentFormatTime, so month 6 comes
		// back as 5.
		String[] t = time.split(sumpol);

		int dayOfMonth = Integer.parseInt(t[0]);
		int month = Integer.parseInt(t[1]) - 1;
		int year = Integer.parseInt(t[2]);

		return new int[] { year, month, dayOfMonth };
	}

	/**
	 * 返回格式化的HH:mm
	 * */
	public static String getHMFormtTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

		String time = sdf.format(System.currentTimeMillis());

		return time;
	}

	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		String time = sdf.format(System.currentTimeMillis());

		return time;
	}
	/**
	 * Returns -1 when timestr does not start with a yyyy-MM-dd HH:mm value.
	 */
	public static long getLongTime(String timestr){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date date;
		long time = -1;
		try {
			date = sdf.parse(timestr);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	/**
	 * 返回格式化的yyyy-MM-dd HH:mm
	 */
	public static String getCurrentTimeYMDHM() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String time = sdf.format(System.currentTimeMillis());

		return time;
	}

	/**
	 * 返回格式化的yyyy-MM-dd
	 */
	public static String getCurrentTimeYMD() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		String time = sdf.format(System.currentTimeMillis());

		return time;
	}
	/**
	 * Returns the toString text of an android.text.format.Time set to now, not the yyyy-MM-dd
	 * layouts used by the other getters.
	 */
	public static String getYMDHM() {
        Time time = new Time();
        time.setToNow();
        return time.toString();
	}

	public static String getCurrentTimeYMDHM(long curr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		String time = sdf.format(curr);

		return time;
	}

	/**
	 * 计算日程
	 * 
	 * @param startTime
	 *            yyyy-MM-dd
	 * @param endTime
	 *            yyyy-MM-dd
	 * @return 第0个为 时间单位如天 第1个为具体的时间
	 * */
	public static String[] calcuateSchedule(String startTime, String endTime) {
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
		String[] data = new String[2];
		try {
			long start = sdt.parse(startTime).getTime();
			long end = sdt.parse(endTime).getTime();
			long sum = end - start;
			data[0] = "天";
			DecimalFormat df = new DecimalFormat("0.0");
			// Both dates parse to local midnight; dividing by 86400000 and keeping one decimal
			// turns three days, 259200000 ms, into "3.0". A parse failure leaves both entries
			// null.
			data[1] = df.format(sum * 1.0 / 1000 / 60 / 60 / 24);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}
}

/*
 * Turns numbers into display strings and parses strings back into numbers. Each formatting method
 * builds a fresh NumberFormat for Locale.CHINA, casts it to DecimalFormat and applies a pattern
 * made of '#' and '0' digits, so '.' is the decimal separator whatever the device locale, and no
 * formatter state is shared between calls. Unit scaling, through the ten-thousand unit or a
 * threshold table, and sign prefixes are done by dividing or taking the absolute value before
 * formatting, then joining the suffix or sign to the text. The string parsers return 0 or NaN
 * instead of throwing, and scale rounds a double by formatting it and parsing the text back.
 */
package com.base.utils;

import android.text.TextUtils;
import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 数字格式化工具，统一使用 Locale.CHINA 的 DecimalFormat，并用自定义 pattern 替换默认样式
 */
public class NumberFormatUtils {
	private static final String TAG = "NumberFormat";
	/**
	 * 设置小数位数：至少保留 digitCount 位小数（不足补0），最多保留 maxDigitCount 位（多出的0省去）
	 */
	public static String setDecimalNumber(float num, int digitCount,
			int maxDigitCount) {
		// The clamps run in this order: maxDigitCount is capped at 16 first and only then raised
		// to digitCount, so a digitCount above 16 still wins.
		if (digitCount < 0)
			digitCount = 0;
		if (maxDigitCount > 16)
			maxDigitCount = 16;
		if (digitCount > maxDigitCount)
			maxDigitCount = digitCount;
		try {
			String formatStr = "#";
			// Required digits become '0', which are kept even when zero, and the rest become '#',
			// which are dropped when they are trailing zeros; digitCount 2 and maxDigitCount 4
			// give "#.00##", so 3f prints "3.00" and 3.14159f prints "3.1416".
			if (maxDigitCount > 0) {
				formatStr += ".";
				for (int i = 0; i < digitCount; i++) {
					formatStr += "0";
				}
			}
			for (int i = 0; i < maxDigitCount - digitCount; i++) {
				formatStr += "#";
			}
			NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
			((DecimalFormat) format).applyLocalizedPattern(formatStr);
			return format.format(num);
		} catch (Exception e) {
			// Any failure while building or applying the pattern returns the float's plain string
			// form instead.
			return num + "";
		}
	}

	public static String cover2TenThousand(final double num, String chat,
			int digit) {
		return cover2TenThousand(num, chat, digit, false);
	}

	/**
	 * 把数字标准化为万，小于一万显示数字全部，大于等于一万显示n万（单位默认为W）
	 */
	public static String cover2TenThousand(final double num, String chat,
			int digit, boolean round_down) {
		if (chat == null || chat.length() == 0)
			chat = "W";
		if (digit < 0)
			digit = 0;
		// Values below 10000, including every negative value, are printed unscaled with no unit;
		// the pattern is "#" followed by "." and digit '#' characters, for example "#.##" for
		// digit 2.
		if (num < 10000) {
			NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
			StringBuilder pattern = new StringBuilder("#");
			for (int i = 0; i < digit; i++) {
				if (i == 0)
					pattern.append(".");
				pattern.append("#");
			}
			((DecimalFormat) format).applyLocalizedPattern(pattern.toString());
			// DecimalFormat rounds HALF_EVEN by default; round_down truncates toward zero instead.
			if (round_down)
				format.setRoundingMode(RoundingMode.DOWN);
			return format.format(num);
		} else {
			NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
			StringBuilder pattern = new StringBuilder("#");
			for (int i = 0; i < digit; i++) {
				if (i == 0)
					pattern.append(".");
				pattern.append("#");
			}
			((DecimalFormat) format).applyLocalizedPattern(pattern.toString());
			if (round_down)
				format.setRoundingMode(RoundingMode.DOWN);
			// Example with digit 2: 123456 becomes 12.3456, which prints as "12.35W" by default or
			// "12.34W" with round_down.
			return format.format(num / 10000) + chat;
		}
	}

	/**
	 * 标准化为万，最多6位小数
	 */
	public static String cover2TenThousand(final double num, String chat) {
		return cover2TenThousand(num, chat, 6);
	}

	public static String cover2TenThousand(final double num) {
		return cover2TenThousand(num, null);
	}

	/**
	 * 按阈值选择单位和格式：绝对值大于 level[i] 时除以 level[i]，并追加 chart[i]，
	 * 使用 pattern[i]（没有时使用默认格式）
	 */
	public static String format(double price, int[] level, String[] chart,
			String[] pattern, String defaultPattern) {
		// defaultPattern is used when no level applies, when the tables are unusable, and when the
		// chosen pattern entry is missing or empty.
		String usePattern = defaultPattern;
		if (TextUtils.isEmpty(usePattern)) {
			usePattern = "#.##";// 默认精度，整数不显示.后0位数
		}
		// level and chart must be non-empty and the same length; otherwise price is formatted
		// without any unit.
		if (level == null || level.length <= 0
				|| level.length != chart.length) {
			return formatNumber(price, usePattern);
		}

		int highLevelPos = -1;
		double newNum = 0;
		String chartStr = "";
		// The first level that |price| strictly exceeds wins, so levels are expected largest
		// first; with level {100000000, 10000}, chart {"Y", "W"} and no patterns, 25000 becomes
		// 2.5 and "2.5W", while exactly 10000 stays "10000".
		for (int i = 0; i < level.length; i++) {
			if (Math.abs(price) > level[i]) {
				newNum = price / level[i];
				highLevelPos = i;
				break;
			}
		}
		// 是否在阈值内
		if (highLevelPos >= 0) {
			chartStr = chart[highLevelPos] + "";
			// A null or shorter pattern array leaves the default pattern in place for the levels
			// it does not cover.
			if (pattern != null && highLevelPos < pattern.length) {
				usePattern = pattern[highLevelPos];
			}
		} else {
			newNum = price;
		}
		// An empty entry in pattern would leave usePattern empty, so the default is applied again
		// here.
		if (TextUtils.isEmpty(usePattern)) {
			usePattern = TextUtils.isEmpty(defaultPattern) ? "#.##" : defaultPattern;
		}
		return formatNumber(newNum, usePattern) + chartStr;
	}

	/*
	 * 按指定 pattern 格式化数字
	 */
	public static String formatNumber(double num, String pattern) {
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		((DecimalFormat) format).applyLocalizedPattern(pattern);
		return format.format(num);
	}

	/**
	 * 格式化为带符号的数字（负号放在符号前） -$343.0
	 */
	public static String formatPriceWithSymbol(String chart, double num,
			String pattern) {
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		((DecimalFormat) format).applyLocalizedPattern(pattern);
		// The absolute value is formatted and the minus written before the symbol, so chart "$",
		// num -343 and pattern "#.0" give "-$343.0" rather than "$-343.0".
		if (num >= 0) {
			return chart + format.format(num);
		} else {
			return "-" + chart + format.format(Math.abs(num));

		}
	}

	/**
	 * 格式化百分比，最多保留4位小数，正数带+号
	 * 
	 * <pre>
	 * 0.3845633 => +38.4563%
	 * </pre>
	 */

	public static String formatPercentage(double num) {
		if (Double.isNaN(num)) {
			return "--";
		}
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		((DecimalFormat) format).applyLocalizedPattern("#.####");
		// Zero and negative values get no "+"; -0.05 prints "-5%" because the formatter writes its
		// own minus sign.
		if (num > 0) {
			return "+" + format.format((num * 100)) + "%";
		} else {
			return format.format((num * 100)) + "%";
		}
	}

	public static String formatPercentage(double num, boolean hasPlus) {
		if (Double.isNaN(num)) {
			return "--";
		}
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		((DecimalFormat) format).applyLocalizedPattern("#.####");
		if (num > 0 && hasPlus) {
			return "+" + format.format((num * 100)) + "%";
		} else {
			return format.format((num * 100)) + "%";
		}
	}

	/**
	 * <pre>
	 * 按等级格式化百分比：
	 * 取第一个满足 |num| >= level[i] 的等级（等级值为1时，0 < |num| < 1 也归入该等级），
	 * 使用对应的 pattern[i]，超出 pattern 长度时使用最后一个，没有匹配时使用 #.####
	 * 正数带+号
	 * </pre>
	 * 
	 * @param num
	 * @param level
	 * @return
	 */
	public static String formatPercentage(double num, float[] level,
			String[] pattern, boolean need100) {
		if (Double.isNaN(num)) {
			return "--";
		}
		String pattern_ = "#.####";
		// Scaling happens before the level test, so with need100 the levels are compared against
		// percent values.
		if (need100) {
			num *= 100;
		}
		int p = -1;
		if (level != null && level.length > 0) {
			for (int i = 0; i < level.length; i++) {
				// With level {10, 1} and pattern {"#", "#.#"}, 0.5 fails 0.5 >= 10, then matches
				// the 1.0 entry through the 0 < |num| < 1 rule, so "#.#" gives "+0.5%"; an exact 0
				// matches neither rule for positive levels and keeps "#.####".
				if (Math.abs(num) >= level[i]) {
					p = i;
					break;
				} else if (level[i] == 1.0f
						&& Math.abs(num) < 1.0
						&& Math.abs(num) > 0.0) {
					p = i;
					break;
				}
			}
		}

		if (p > -1 && pattern != null && pattern.length > 0) {
			// A level index past the end of pattern reuses the last pattern.
			if (p >= pattern.length) {
				pattern_ = pattern[pattern.length - 1];
			} else
				pattern_ = pattern[p];
		}

		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		((DecimalFormat) format).applyLocalizedPattern(pattern_);
		if (num > 0) {
			return "+" + format.format(num) + "%";
		} else {
			return format.format(num) + "%";
		}
	}

	/**
	 * 浮点数按最多 decimalDigit 位小数转换为字符串，NaN 返回 "0"
	 */
	public static String float2String(final float num, int decimalDigit) {
		if (Float.isNaN(num)) {
			Log.d(TAG, "float2String: 参数无效 number = NaN");
			return "0";
		}
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		// A decimalDigit of 0 or less yields plain "#", which rounds to a whole number; 2 gives
		// "#.##", with trailing zeros dropped.
		StringBuilder pattern = new StringBuilder("#");
		for (int i = 0; i < decimalDigit; i++) {
			if (i == 0)
				pattern.append(".");
			pattern.append('#');
		}
		((DecimalFormat) format).applyLocalizedPattern(pattern.toString());
		return format.format(num);
	}

	/**
	 * 默认使用银行家舍入法 (HALF_EVEN)
	 */
	public static String double2String(final double num, int decimalDigit) {
		// HALF_EVEN rounds ties to the even neighbour: with 0 digits, 2.5 prints "2" and 3.5
		// prints "4".
		return double2String(num, decimalDigit, RoundingMode.HALF_EVEN);
	}

	/**
	 * 按指定舍入方式转换为字符串，最多 decimalDigit 位小数，NaN 返回 "0"
	 */
	public static String double2String(final double num, int decimalDigit,
			RoundingMode mode) {
		if (Double.isNaN(num)) {
			Log.d(TAG, "double2String: 参数无效 number = NaN");
			return "0";
		}
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		StringBuilder pattern = new StringBuilder("#");
		for (int i = 0; i < decimalDigit; i++) {
			if (i == 0)
				pattern.append(".");
			pattern.append('#');
		}
		format.setRoundingMode(mode);
		((DecimalFormat) format).applyLocalizedPattern(pattern.toString());
		return format.format(num);
	}

	/**
	 * 浮点数精度转换为字符串，unsigned 为 false 时正数带+号
	 */
	public static String double2String(final double num, int decimalDigit,
			boolean unsigned) {
		if (Double.isNaN(num)) {
			Log.d(TAG, "double2String: 参数无效 number = NaN");
			return "0";
		}
		NumberFormat format = NumberFormat.getInstance(Locale.CHINA);
		StringBuilder pattern = new StringBuilder("#");
		for (int i = 0; i < decimalDigit; i++) {
			if (i == 0)
				pattern.append(".");
			pattern.append('#');
		}
		((DecimalFormat) format).applyLocalizedPattern(pattern.toString());
		// The "+" is added only for strictly positive input, judged before rounding, so 0.001 with
		// 2 digits prints "+0".
		if (unsigned || num <= 0)
			return format.format(num);
		else
			return "+" + format.format(num);
	}

	/**
	 * 检查是否为纯数字的字符串形式
	 */
	public static boolean isNumeric(String str) {
		// The "*" also accepts the empty string; signs, dots and spaces make the match fail, so
		// string2Integer turns "-5" into 0.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static boolean isDouble(String str) {
		// An optional sign followed by any mix of digits and dots matches, so "1.2.3", "." and "-"
		// all pass.
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
		return pattern.matcher(str).matches();
	}


	/**
	 * 字符串转 float，空串返回0，"NaN" 按 checkInvalid 返回 NaN 或 0
	 */
	public static float string2Float(String s, boolean checkInvalid) {
		if (TextUtils.isEmpty(s))
			return 0;
		// "NaN" is matched here without regard to case; other text goes to Float.valueOf, which
		// also accepts forms such as "1e5" or "Infinity".
		if ("NaN".equalsIgnoreCase(s)) {
			Log.d(TAG, "string2Float: 无法格式化NaN");
			if (checkInvalid)
				return Float.NaN;
			else
				return 0;
		} else {
			try {
				return Float.valueOf(s);
			} catch (Exception e) {
				// When parsing fails, text that still looks numeric, such as "1.2.3", returns NaN
				// whatever checkInvalid says, while other text such as "abc" returns 0.
				if (isNumeric(s) || isDouble(s)) {
					return Float.NaN;
				} else {
					Log.d(TAG, "string2Float: 参数错误，非数字: " + s);
					return 0;
				}
			}
		}
	}

	/**
	 * 字符串转 double，空串返回0，"NaN" 按 checkInvalid 返回 NaN 或 0
	 */
	public static double string2Doulbe(String s, boolean checkInvalid) {
		if (TextUtils.isEmpty(s))
			return 0;
		if ("NaN".equalsIgnoreCase(s)) {
			Log.d(TAG, "string2Doulbe: 无法格式化NaN");
			if (checkInvalid)
				return Double.NaN;
			else
				return 0;
		} else {
			try {
				return Double.valueOf(s);
			} catch (Exception e) {
				// Same fallback as string2Float: text that looks numeric but does not parse gives
				// NaN, and anything else gives 0.
				if (isNumeric(s) || isDouble(s)) {
					return Double.NaN;
				} else {
					Log.d(TAG, "string2Double: 参数错误，非数字: " + s);
					return 0;
				}
			}
		}
	}

	/**
	 * With checkInvalid false, "NaN" text returns 0.
	 */
	public static double string2Doulbe(String s) {
		return string2Doulbe(s, false);
	}

	/**
	 * 纯数字字符串转 int，空串或非数字返回0
	 */
	public static int string2Integer(String s) {
		if (TextUtils.isEmpty(s))
			return 0;
		if (!isNumeric(s)) {
			Log.d(TAG, "string2Integer: 参数错误，非数字: " + s);
			return 0;
		}
		// Digit strings beyond the int range pass the check but don't parse, and return 0 too.
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}


	/**
	 * 精度，decimalDigit是小数点后位数
	 */
	public static double scale(final double num, int decimalDigit) {
		// Rounding goes through text: with HALF_EVEN, scale(1.25, 1) formats "1.2" and parses it
		// back to 1.2, and NaN input comes back as "0", so the result is 0.0.
		String scalestr = NumberFormatUtils.double2String(num, decimalDigit);
		return Double.valueOf(scalestr);
	}
}

/*
 * Static text helpers for DialogHelper: joining lines, turning a drawable id into an image span,
 * and reading the number inside full-width brackets.
 */
package cn.pp.creditpayment.ui;

import android.text.Html;

public class TextHelper {

	/**
	 * 解析  文本（1234）里面括号内的数字
	 */
	public static int parseBracketNumber(String bracket_text) {
		// For "文本（12）" this splits into "文本" and "12）", then takes "12" and returns 12. Text
		// without "（" falls back to {"0","0"} and returns 0. A non-numeric bracket part throws
		// NumberFormatException.
		String[] text = bracket_text.split("（");
		String[] defaultText = new String[] { "0", "0" };
		if (text == null || text.length <= 1) {
			text = defaultText;
		}

		text = text[1].split("）");

		return Integer.parseInt(text[0]);
	}

	/**
	 * 构建  图片标签的文本
	 */
	public static CharSequence buildImageTag(int image_resId,
			Html.ImageGetter image_getter) {
		// The resource id is written as the img src, so Html.fromHtml hands that decimal string to
		// image_getter to get the drawable.
		String text = "<img src='" + image_resId + "' align='middle'/>";
		CharSequence span = Html.fromHtml(text, image_getter, null);
		return span;
	}

	public static String joinLines(String[] lines) {
		
		String wholes_line = "";
		// A null or empty array gives "". Otherwise lines are joined with "\n" and no trailing
		// newline, so {"a","b"} gives "a\nb".
		if (lines == null || lines.length==0) {
			wholes_line = "";
		}else if (lines.length == 1) {
			wholes_line = lines[0];
		}else {
			for (int j = 0; j < lines.length; j++) {
				if (j < lines.length-1) {
					wholes_line += lines[j] + "\n";				
				}else {
					wholes_line += lines[j];
				}
			}
		}
		
		return wholes_line;
	}

}

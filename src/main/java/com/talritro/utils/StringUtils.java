/*
 * Text helpers of the seat screens. A seat is stored as row and column written together, each
 * padded to two digits when numeric: row 3, column 7 is "0307"; getSeat splits it back in the
 * middle. setEtInput lets a seat field take letters and digits only.
 */
package com.talritro.utils;

import android.text.InputFilter;
import android.widget.EditText;

public class StringUtils {

	/** "0307" gives {"03", "07"}, "A5" gives {"A", "5"}. */
	public static String[] getSeat(String seat) {
		int half = seat.length() / 2;
		return new String[] { seat.substring(0, half), seat.substring(half) };
	}

	/** True for a non-empty text of digits only. */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	public static void setEtInput(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					android.text.Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (Character.isLetterOrDigit(c)) {
						kept.append(c);
					}
				}
				return kept.length() == end - start ? null : kept;
			}
		} });
	}
}

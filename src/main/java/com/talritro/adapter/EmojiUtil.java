/*
 * Turns the emoji names in a text (as "[emoji_12]" from the emoji keyboard) into the emoji
 * pictures. The callers give the pattern of a name; brackets right around a match are covered by
 * the picture too. Names without a drawable stay as text.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.talritro.R;
import com.talritro.global.FeatureFunction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

	public static SpannableString getExpressionString(Context context, String text, String patternStr) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		dealExpression(context, spannable, Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE), 0);
		return spannable;
	}

	/** Sets a picture span on every match from start on. */
	public static void dealExpression(Context context, SpannableString spannable, Pattern pattern, int start) {
		int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		Matcher matcher = pattern.matcher(spannable);
		while (start <= spannable.length() && matcher.find(start)) {
			start = Math.max(matcher.end(), matcher.start() + 1);
			int resId = FeatureFunction.getSourceIdByName(matcher.group());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = ContextCompat.getDrawable(context, resId);
			drawable.setBounds(0, 0, size, size);
			int from = matcher.start();
			int to = matcher.end();
			if (from > 0 && to < spannable.length() && spannable.charAt(from - 1) == '['
					&& spannable.charAt(to) == ']') {
				from--;
				to++;
			}
			spannable.setSpan(new ImageSpan(drawable), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}

/*
 * Replaces each regex match in a text with a 24 dp emoticon image inside a SpannableString. The
 * image's resource is looked up by name through reflection on R.drawable. The PL variant first
 * does the same and then colours the leading sender's name and, for replies, the addressee's name.
 */
package com.renledor.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.renledor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns emoticon codes such as "f023" into their pictures, f_static_023 (f_static_1NN_ from 100 on). */
public class ExpressionUtil {
	private static final int NAME_COLOR = Color.parseColor("#576B95");

	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString ss = new SpannableString(text);
		Matcher m = Pattern.compile(regex).matcher(text);
		int size = DimensUtil.dipTopx(context, 24);
		while (m.find()) {
			int id = drawableId(m.group());
			// A code with no matching drawable keeps its plain text.
			if (id == 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/** For comment lines "from回复to: text" or "from: text": also colours the two names. */
	public static SpannableString getExpressionStringPL(Context context, String text, String regex,
			String fromName, String toName) {
		SpannableString ss = getExpressionString(context, text, regex);
		// A name is coloured only when the text begins with it. A mismatch leaves the text
		// uncoloured.
		if (fromName != null && text.startsWith(fromName)) {
			ss.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, fromName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String reply = fromName + "回复";
			// Example: with fromName "A" and toName "B", the text "A回复B: hi" gets A coloured over
			// 0..1 and B over 3..4.
			if (toName != null && text.startsWith(reply + toName + ": ")) {
				ss.setSpan(new ForegroundColorSpan(NAME_COLOR), reply.length(),
						reply.length() + toName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	private static int drawableId(String code) {
		// The first character is dropped and the rest is read as a number: "f023" gives
		// f_static_023, while "f105" gives f_static_105_.
		String num = code.substring(1);
		String name = "f_static_" + num + (Integer.parseInt(num) >= 100 ? "_" : "");
		try {
			// Reads the static int field of that name from R.drawable. If there is no such field,
			// the result is 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}
	}
}

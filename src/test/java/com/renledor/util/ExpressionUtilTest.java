/*
 * Checks that ExpressionUtil turns codes matching the given pattern into ImageSpans, leaving other
 * text alone, and that the reply variant also colours both names.
 */
package com.renledor.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.renledor.BackendTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExpressionUtilTest extends BackendTest {
	/**
	 * Matches f000 to f099 and f100 to f107, so f108 does not match.
	 */
	private static final String CODES = "f0[0-9]{2}|f10[0-7]";

	@Test
	public void codesInRangeBecomePicturesOthersStayText() {
		SpannableString s = ExpressionUtil.getExpressionString(RuntimeEnvironment.getApplication(), "好f001和f106，f108不是，f067没有图", CODES);
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// f001 starts at 1 and f106 at 6; f067 fits the pattern yet gets no span.
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(6, s.getSpanStart(spans[1]));
	}

	@Test
	public void aReplyColoursBothNames() {
		SpannableString s = ExpressionUtil.getExpressionStringPL(RuntimeEnvironment.getApplication(), "小明回复小红: 好f002", CODES, "小明", "小红");
		assertEquals(2, s.getSpans(0, s.length(), ForegroundColorSpan.class).length);
		assertEquals(1, s.getSpans(0, s.length(), ImageSpan.class).length);
	}
}

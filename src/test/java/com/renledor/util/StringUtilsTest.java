/*
 * Pins down how StringUtils reads an answer's status: the string "200" passes isSuccessTD and the
 * number 200 passes isSuccess, a missing or other status fails, and text that is not JSON throws
 * JSONException.
 */
package com.renledor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renledor.BackendTest;

import org.json.JSONException;
import org.junit.Test;

public class StringUtilsTest extends BackendTest {
	@Test
	public void successIsStatus200AsTextOrNumber() throws JSONException {
		assertTrue(StringUtils.isSuccessTD("{\"status\":\"200\"}"));
		assertTrue(StringUtils.isSuccess("{\"status\":200,\"areaList\":[]}"));
		assertFalse(StringUtils.isSuccessTD("{\"status\":\"400\",\"message\":\"x\"}"));
		assertFalse(StringUtils.isSuccess("{\"message\":\"no status\"}"));
	}

	@Test(expected = JSONException.class)
	public void anAnswerThatIsNoJsonThrows() throws JSONException {
		StringUtils.isSuccessTD("网络连接错误");
	}
}

package com.renledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renledor.BackendTest;
import com.renledor.constant.Constant;
import com.renledor.constant.MainConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataLoaderTest extends BackendTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Test
	public void aCachedAnswerComesAgainWithoutTheNetwork() {
		DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication());
		loader.DisplayData(Constant.findSubArea, null, handler, "areas-test", false);
		waitFor(() -> got.size() == 1);
		assertEquals(1, got.get(0).what);
		String first = (String) got.get(0).obj;
		backend.db.table("area").clear();
		loader.DisplayData(Constant.findSubArea, null, handler, "areas-test", false);
		waitFor(() -> got.size() == 2);
		assertEquals(first, got.get(1).getData().getString("result"));
	}

	@Test
	public void aFailedRequestGivesMinusOne() {
		new DataLoader(RuntimeEnvironment.getApplication()).DisplayData(MainConstants.HOST_test + "no/such/path", null, handler, "", false);
		waitFor(() -> got.size() == 1);
		assertEquals(-1, got.get(0).what);
		assertNull(got.get(0).obj);
	}
}

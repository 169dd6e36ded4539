package com.renledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renledor.entity.Member;
import com.renledor.util.SharePrefenceUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Runs the app under Robolectric against the backend stand-in, started once on a free port and reseeded before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static final Backend backend = startBackend();

	private static Backend startBackend() {
		try {
			Backend b = Backend.start(0);
			System.setProperty("renledor.host", "http://127.0.0.1:" + b.port() + "/sm/");
			return b;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void reseed() throws IOException {
		backend.reset();
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive from the network. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Stores a seeded member as logged in, the way UserLogin does. */
	public static void loggedInAs(String memberId) {
		Member m = new Member();
		m.setMember_Id(memberId);
		m.setMember_Nick_Name((String) backend.db.find("member", "member_Id", memberId).get("member_Nick_Name"));
		SharePrefenceUtil.setUserID(RuntimeEnvironment.getApplication(), memberId);
		SharePrefenceUtil.setUser(RuntimeEnvironment.getApplication(), m);
	}
}

/*
 * Feeds Area.getAreaList fixed JSON answers and checks the area list it leaves on the application.
 */
package com.renledor.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renledor.BackendTest;
import com.renledor.ui.UILApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AreaTest extends BackendTest {
	@Test
	public void theAreasGoToTheApplicationWithTheWholeCityFirst() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		// One area in the answer gives two entries: index 0 is the added whole-city entry with an
		// empty code, index 1 is area 012801.
		List<Area> list = Area.getAreaList("{\"status\":\"200\",\"areaList\":[{\"areaCode\":\"012801\",\"areaName\":\"宜城街道\"}]}", app);
		assertSame(list, app.getList_area());
		assertEquals("全城", list.get(0).getAreaname());
		assertEquals("", list.get(0).getAreacode());
		assertEquals("012801", list.get(1).getAreacode());
	}

	@Test
	public void aFailedAnswerLeavesAnEmptyListSoTheAreasAreAskedAgain() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		// A failed status must still leave a list, just an empty one; a null list would make the
		// isEmpty check throw.
		Area.getAreaList("{\"status\":\"500\"}", app);
		assertTrue(app.getList_area().isEmpty());
	}
}

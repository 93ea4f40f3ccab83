/*
 * Checks that copyObjectMapProperties converts numbers to each property's type and ignores unknown
 * keys and a null map, and that copyNotNullProperties keeps target values where the source is null
 * and ignores a null source.
 */
package com.velsara.tclive.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velsara.red5.lib.flash.Utils;

import org.junit.Test;
import org.red5.io.utils.ObjectMap;

/** the copy rules of Utils, on the value objects that the app copies */
public class UtilsTest {

	@Test
	public void copyObjectMapPropertiesTakesIntegersAndDoublesAndSkipsUnknownKeys() {
		ObjectMap<String, Object> obj = new ObjectMap<>();
		obj.put("id", "9");
		obj.put("publishVideo", 1);
		// Doubles 2.0 and 3.0 come out as int 2 and Integer 3 through BeanUtils conversion.
		obj.put("onMic", 2.0d);
		obj.put("micNO", 3.0d);
		obj.put("noSuchProperty", "x");
		User user = new User();
		Utils.copyObjectMapProperties(user, obj);
		assertEquals("9", user.getId());
		assertEquals(1, user.getPublishVideo());
		assertEquals(2, user.getOnMic());
		assertEquals(Integer.valueOf(3), user.getMicNO());
		Utils.copyObjectMapProperties(user, null);
		assertEquals("9", user.getId());
	}

	@Test
	public void copyNotNullPropertiesKeepsTheTargetWhereTheSourceIsNull() {
		Room source = new Room();
		source.setId("5");
		source.setLock(1);
		// The null note is not copied, so the target's "kept" survives.
		source.setNote(null);
		Room copy = new Room();
		copy.setNote("kept");
		Utils.copyNotNullProperties(copy, source);
		assertEquals("5", copy.getId());
		assertEquals(1, copy.getLock());
		assertEquals("kept", copy.getNote());
		User empty = new User();
		Utils.copyNotNullProperties(empty, null);
		assertNull(empty.getId());
	}
}

package com.velsara.tclive.chat;

import static com.velsara.tclive.chat.FlashClient.list;
import static com.velsara.tclive.chat.FlashClient.map;
import static com.velsara.tclive.chat.FlashClient.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** jobs 1-6, 25 and 26: the app in the running Red5 host, entering and leaving rooms */
public class EntryTest extends RoomTestBase {

	private static List<Object> ids(Object users) throws Exception {
		List<Object> ids = new java.util.ArrayList<>();
		for (Object user : list(users)) ids.add(prop(user, "id"));
		return ids;
	}

	@Test
	public void serverStartsWithTheAppAndNoLicenceCap() throws Exception {
		assertNotNull(Red5Host.start());
		assertEquals(0, Red5Host.start().getHandler().getClass().getField("maxUsers").get(null));
	}

	@Test
	public void enteringCreatesTheRoomLoadsItsFilesAndNotifiesEveryone() throws Exception {
		FlashClient teacher = enter("1", user("e1", "isServer"));
		Map<String, Object> data = teacher.next("loadRoomDataEvent");
		assertEquals("room 1", prop(data.get("room"), "roomName"));
		assertEquals("e1", prop(data.get("serverUser"), "id"));
		assertEquals(List.of("e1"), ids(data.get("roomUserList")));
		List<Object> files = list(data.get("roomShareFileList")).stream().map(f -> {
			try { return prop(f, "fileName"); } catch (Exception e) { throw new IllegalStateException(e); }
		}).sorted().collect(Collectors.toList());
		assertEquals(List.of("lesson one.ppt", "notes.doc"), files);

		FlashClient pupil = enter("1", user("e2", "isUser"));
		assertEquals("e2", prop(teacher.next("onlineNotifyEvent").get("user"), "id"));
		assertEquals(2, list(pupil.next("loadRoomDataEvent").get("roomUserList")).size());

		FlashClient admin = enter("1", user("e3", "isAdmin"));
		assertEquals(2, list(admin.next("loadRoomDataEvent").get("roomUserList")).size());

		ObjectMap2: {
			FlashClient second = client();
			assertEquals(FlashClient.SUCCESS, second.enter("1", user("e4", "isServer"), map("id", "1", "note", "new note", "roomMaxUsers", 10), "localhost"));
			assertEquals("new note", teacher.next("onlineNotifyEvent").get("note"));
		}
	}
}

/*
 * Exercises the app as a Flash client meets it. A client connects to tclive/room_<id> with a user,
 * a room and connection parameters, and the server answers with success or a refusal code. The
 * tests also cover invite codes, repeat logins, what leaving clears, and the ping, getBean and
 * Proxy servlet entry points. The shared host keeps its state across tests, so each test uses its
 * own room and user ids, and the maxUsers change is undone in a finally block.
 */
package com.velsara.tclive.chat;

import static com.velsara.tclive.chat.FlashClient.list;
import static com.velsara.tclive.chat.FlashClient.map;
import static com.velsara.tclive.chat.FlashClient.prop;
import static com.velsara.tclive.chat.FlashClient.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.red5.io.utils.ObjectMap;

/** the app in the running Red5 host: start, entering and leaving rooms, ping, getBean and the Proxy servlet */
public class EntryTest extends RoomTestBase {

	@Test
	public void serverStartsWithTheAppAndNoLicenceCap() throws Exception {
		assertNotNull(Red5Host.start());
		// maxUsers is a public static field read by reflection; at 0 the entries below are not
		// capped.
		assertEquals(0, Red5Host.start().getHandler().getClass().getField("maxUsers").get(null));
	}

	@Test
	public void enteringCreatesTheRoomLoadsItsFilesAndNotifiesEveryone() throws Exception {
		FlashClient teacher = enter("1", user("e1", "isServer"));
		Map<String, Object> data = teacher.next("loadRoomDataEvent");
		assertEquals("room 1", prop(data.get("room"), "roomName"));
		assertEquals("e1", prop(data.get("serverUser"), "id"));
		// The first entrant, an isServer, becomes serverUser and is the only entry in
		// roomUserList.
		assertEquals(List.of("e1"), values(data.get("roomUserList"), "id"));
		List<Object> files = values(data.get("roomShareFileList"), "fileName");
		// The order of the file list isn't relied on, so the names are sorted before the
		// comparison.
		files.sort(null);
		assertEquals(List.of("lesson one.ppt", "notes.doc"), files);

		FlashClient pupil = enter("1", user("e2", "isUser"));
		assertEquals("e2", prop(teacher.next("onlineNotifyEvent").get("user"), "id"));
		assertEquals(2, list(pupil.next("loadRoomDataEvent").get("roomUserList")).size());

		FlashClient admin = enter("1", user("e3", "isAdmin"));
		// An isAdmin entrant is not added to roomUserList, which still holds only the teacher and
		// the pupil.
		assertEquals(2, list(admin.next("loadRoomDataEvent").get("roomUserList")).size());

		FlashClient server = client();
		// A second isServer enters with a changed room object: the teacher is told the new note,
		// and the newcomer becomes serverUser.
		assertEquals(FlashClient.SUCCESS, server.enter("1", user("e4", "isServer"), map("id", "1", "note", "new note", "roomMaxUsers", 10), "localhost"));
		assertEquals("new note", teacher.next("onlineNotifyEvent").get("note"));
		assertEquals("e4", prop(server.next("loadRoomDataEvent").get("serverUser"), "id"));

		FlashClient offline = client();
		// Nothing listens on port 1, so the back end can't be reached; entry still succeeds and
		// the room simply has no share files.
		offline.proxyUrl = "http://127.0.0.1:1/";
		assertEquals(FlashClient.SUCCESS, offline.enter("11", user("e5", "isUser"), room("11"), "localhost"));
		assertTrue(list(offline.next("loadRoomDataEvent").get("roomShareFileList")).isEmpty());
	}

	@Test
	public void refusalsAtEntry() throws Exception {
		FlashClient first = client();
		// A domain other than localhost is refused with error_domain_error.
		assertEquals("error_domain_error", first.enter("2", user("r0", "isUser"), room("2"), "elsewhere"));
		ObjectMap<String, Object> small = room("3");
		small.put("roomMaxUsers", 1);
		assertEquals(FlashClient.SUCCESS, client().enter("3", user("r1", "isUser"), small, "localhost"));
		// With roomMaxUsers 1 and r1 inside, a second isUser is refused while an isServer still
		// gets in.
		assertEquals("error_room_maxUsers", tryEnter("3", user("r2", "isUser"), small));
		assertEquals(FlashClient.SUCCESS, tryEnter("3", user("r3", "isServer"), small));

		ObjectMap<String, Object> locked = room("4");
		locked.put("lock", 1);
		assertEquals("error_room_locked", tryEnter("4", user("r4", "isUser"), locked));

		ObjectMap<String, Object> invited = user("r5", "isUser");
		invited.put("inviteRnd", "no-such-code");
		// A code that was never issued is refused.
		assertEquals("error_room_inviteRnd", tryEnter("2", invited, room("2")));

		// maxUsers 1 caps the whole server: with r1 and r3 still connected, an isUser is refused
		// while an isServer is admitted. The finally block restores 0 so that later tests are not
		// capped.
		Red5Host.setMaxUsers(1);
		try {
			assertEquals("error_authorize_maxUsers", tryEnter("5", user("r6", "isUser"), room("5")));
			assertEquals(FlashClient.SUCCESS, tryEnter("5", user("r7", "isServer"), room("5")));
		} finally {
			Red5Host.setMaxUsers(0);
		}
	}

	@Test
	public void inviteCodeIsAcceptedOnce() throws Exception {
		FlashClient teacher = enter("6", user("i1", "isServer"));
		teacher.send("inviteEvent", "inviteRnd", "abc123");
		ObjectMap<String, Object> guest = user("i2", "isUser");
		guest.put("inviteRnd", "abc123");
		assertEquals(FlashClient.SUCCESS, tryEnter("6", guest, room("6")));
		// The same code under another id is refused, so one code admits a single entry.
		guest.put("id", "i3");
		assertEquals("error_room_inviteRnd", tryEnter("6", guest, room("6")));
	}

	@Test
	public void repeatLoginDisconnectsTheOlderConnection() throws Exception {
		FlashClient older = enter("7", user("d1", "isUser"));
		// A refused login with the same id leaves the older connection alone; only the successful
		// one below disconnects it, with errorClass repeatLogin.
		assertEquals("error_domain_error", client().enter("7", user("d1", "isUser"), room("7"), "elsewhere"));
		assertNull(older.next("disconnectEvent", 500));
		enter("7", user("d1", "isUser"));
		assertEquals("repeatLogin", older.next("disconnectEvent").get("errorClass"));
	}

	@Test
	public void leavingClearsTheMicAndTheLastOneOutStopsTheRoom() throws Exception {
		FlashClient teacher = enter("8", user("l1", "isServer"));
		FlashClient pupil = enter("8", user("l2", "isUser"));
		pupil.send("onMicUpEvent", "user", user("l2", "isUser"));
		assertEquals("l2", prop(teacher.next("onMicUpEvent").get("onMicUser"), "id"));
		pupil.disconnect();
		assertEquals("l2", prop(teacher.next("leaveNotifyEvent").get("user"), "id"));
		FlashClient third = enter("8", user("l3", "isUser"));
		Map<String, Object> data = third.next("loadRoomDataEvent");
		assertNull(prop(data.get("onMicUser"), "id"));
		assertEquals(List.of("l1", "l3"), values(data.get("roomUserList"), "id").stream().sorted().collect(Collectors.toList()));
		teacher.disconnect();
		third.next("leaveNotifyEvent");
		// An admin takes the mic, then leave disconnects every client this test made, which
		// empties the room.
		enter("8", user("l5", "isAdmin")).send("onMicUpEvent", "user", user("l5", "isAdmin"));
		leave();
		// The room is stopped asynchronously, so roomList is polled up to 50 times at 100 ms
		// intervals before asserting that the room is gone.
		for (int i = 0; i < 50 && Red5Host.proxy("action=roomList").contains("<id>8</id>"); i++) Thread.sleep(100);
		assertFalse(Red5Host.proxy("action=roomList").contains("<id>8</id>"));
		ObjectMap<String, Object> renamed = room("8");
		renamed.put("roomName", "room 8 again");
		FlashClient again = client();
		// Re-entering id 8 builds a new room from the new room object: the new name, only the new
		// user and no mic holder.
		assertEquals(FlashClient.SUCCESS, again.enter("8", user("l4", "isUser"), renamed, "localhost"));
		Map<String, Object> fresh = again.next("loadRoomDataEvent");
		assertEquals("room 8 again", prop(fresh.get("room"), "roomName"));
		assertEquals(List.of("l4"), values(fresh.get("roomUserList"), "id"));
		assertNull(prop(fresh.get("onMicUser"), "id"));
	}

	@Test
	public void aLeavingServerResetsSynchAndTheMicLists() throws Exception {
		FlashClient teacher = enter("10", user("s1", "isServer"));
		FlashClient pupil = enter("10", user("s2", "isUser"));
		teacher.send("synchEvent", "synch", 1);
		pupil.send("onMicUpEvent", "user", user("s2", "isUser"));
		enter("10", user("s3", "isUser")).send("queueMicEvent", "user", user("s3", "isUser"));
		teacher.disconnect();
		// Waiting for the pupil's leaveNotifyEvent ensures the teacher's departure is handled
		// before the room is read: synch is back to 0, and the mic holder, serverUser and queue
		// are cleared.
		pupil.next("leaveNotifyEvent");
		Map<String, Object> data = enter("10", user("s4", "isAdmin")).next("loadRoomDataEvent");
		assertEquals(0, prop(data.get("room"), "synch"));
		assertNull(prop(data.get("onMicUser"), "id"));
		assertNull(prop(data.get("serverUser"), "id"));
		assertTrue(list(data.get("roomQueueMicList")).isEmpty());
	}

	@Test
	public void pingAnswersWithTheServerTime() throws Exception {
		long before = System.currentTimeMillis();
		String answer = (String) enter("9", user("p1", "isUser")).call("ping");
		assertTrue(answer, answer.startsWith("ping success!Server time:"));
		// The text after the colon is the server time in milliseconds, which must be no earlier
		// than the test's start.
		assertTrue(Long.parseLong(answer.substring(answer.indexOf(':') + 1)) >= before);
	}

	@Test
	public void getBeanGivesTheWebAppsBeans() throws Exception {
		// getBean is called with the bean name lockEvent and must answer with something other than
		// null.
		assertNotNull(enter("9", user("p2", "isUser")).call("getBean", "lockEvent"));
	}

	@Test
	public void proxyServletReadsTheLiveRooms() throws Exception {
		enter("26", user("x1", "isServer"));
		enter("26", user("x2", "isUser"));
		String users = Red5Host.proxy("action=roomUserList&roomID=26");
		assertTrue(users, users.contains("<id>x1</id>") && users.contains("<id>x2</id>") && users.contains("<total>2</total>"));
		assertTrue(Red5Host.proxy("action=roomList").contains("<id>26</id><roomName>room 26</roomName><lock>0</lock>"));
		// roomNum and totalNum count over the whole host, which other tests share, so only lower
		// bounds are checked.
		assertTrue(total(Red5Host.proxy("action=roomNum")) >= 1);
		assertTrue(total(Red5Host.proxy("action=totalNum")) >= 2);
		// An unknown action gets an empty root element.
		assertTrue(Red5Host.proxy("action=nothing").contains("<root />"));
	}

	private static int total(String xml) {
		// 7 is the length of "<total>", so for "<total>2</total>" the substring is "2".
		return Integer.parseInt(xml.substring(xml.indexOf("<total>") + 7, xml.indexOf("</total>")));
	}
}

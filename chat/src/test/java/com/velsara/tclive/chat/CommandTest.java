/*
 * Drives each chat command end to end. A classroom of three FlashClients enters a fresh room, and
 * one client sends a red5Type message through send. The test then checks what every client, or
 * only one, receives through next, and what the room now holds. The room's state is read by
 * letting a late admin observer enter and reading its loadRoomDataEvent, which carries the room,
 * its user list and its mic lists. Each test uses its own room number, so the tests don't share
 * room state in the one host that RoomTestBase starts. The negative checks wait 500 ms and expect
 * null, so they depend on timing rather than on an acknowledgement.
 */
package com.velsara.tclive.chat;

import static com.velsara.tclive.chat.FlashClient.list;
import static com.velsara.tclive.chat.FlashClient.map;
import static com.velsara.tclive.chat.FlashClient.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** each red5Type through onAs3EventListener, the bean tCRed5SequenceCommand and its command */
public class CommandTest extends RoomTestBase {
	/**
	 * Set by classroom and read by allGet; RoomTestBase's leave disconnects these clients after
	 * each test.
	 */
	private FlashClient teacher, pupil, other;

	/** a teacher and two pupils in the room: ids <room>t, <room>a, <room>b */
	private void classroom(String roomID) throws Exception {
		// The teacher enters as isServer, the role that the server-side commands below send as
		// operatorType; the two pupils are plain isUser.
		teacher = enter(roomID, user(roomID + "t", "isServer"));
		pupil = enter(roomID, user(roomID + "a", "isUser"));
		other = enter(roomID, user(roomID + "b", "isUser"));
	}

	/** what a later (unlisted) entrant is told of the room */
	private Map<String, Object> roomData(String roomID) throws Exception {
		// The nanoTime suffix gives each observer its own id, so a second call doesn't log in
		// again under an id already present, which EntryTest shows disconnects the older
		// connection. An isAdmin is used because, as EntryTest shows, an admin is not added to
		// roomUserList, so the observer leaves the user counts unchanged.
		return enter(roomID, user(roomID + "-observer" + System.nanoTime(), "isAdmin")).next("loadRoomDataEvent");
	}

	private Object roomProp(String roomID, String name) throws Exception {
		// prop reads both decoded maps and beans, so this works whichever form the room object
		// arrives in.
		return prop(roomData(roomID).get("room"), name);
	}

	/**
	 * Takes the next event of that red5Type from each of the three clients in turn; next skips
	 * other events and fails after five seconds, so a broadcast that misses any client fails the
	 * test.
	 */
	private void allGet(String red5Type, String key, Object value) throws Exception {
		for (FlashClient client : List.of(teacher, pupil, other)) {
			assertEquals(value, client.next(red5Type).get(key));
		}
	}

	/**
	 * Overloads RoomTestBase.user(String, String): a call with two Strings builds a new user map,
	 * while a call whose first argument is typed Object looks a user up by id and fails by name if
	 * it is absent.
	 */
	private static Object user(Object list, String id) throws Exception {
		for (Object user : list(list)) {
			if (id.equals(prop(user, "id"))) return user;
		}
		throw new AssertionError("no user " + id);
	}

	@Test
	public void messagesPublicPrivateAndSaved() throws Exception {
		classroom("70");
		// acceptUserID "0" with messageType public addresses the whole room, and the loop shows
		// that the sender also receives its own message.
		teacher.send("messageEvent", "message", map("sendUserID", "70t", "sendUserName", "Teacher", "acceptUserID", "0", "acceptUserName", "", "content", "hello all", "messageType", "public"));
		for (FlashClient client : List.of(teacher, pupil, other)) {
			assertEquals("hello all", prop(client.next("messageEvent").get("message"), "content"));
		}
		teacher.send("messageEvent", "message", map("sendUserID", "70t", "sendUserName", "Teacher", "acceptUserID", "70a", "acceptUserName", "namea", "content", "just you", "messageType", "private"));
		assertEquals("just you", prop(pupil.next("messageEvent").get("message"), "content"));
		// The private message must not reach the third client, which waits 500 ms and gets no
		// messageEvent.
		assertNull(other.next("messageEvent", 500));
		// Each saved line is tab-separated: room id, type, sender id, sender name, recipient id,
		// recipient name, content. The public line therefore has an empty recipient name between
		// two tabs.
		String saved = Red5Host.savedChats();
		assertTrue(saved, saved.contains("70\tpublic\t70t\tTeacher\t0\t\thello all\n"));
		assertTrue(saved, saved.contains("70\tprivate\t70t\tTeacher\t70a\tnamea\tjust you\n"));
	}

	@Test
	public void autoMic() throws Exception {
		classroom("80");
		teacher.send("autoMicEvent", "autoMic", 1);
		allGet("autoMicEvent", "autoMic", 1);
		// The setting is also stored on the room, so a later entrant sees autoMic 1.
		assertEquals(1, roomProp("80", "autoMic"));
	}

	@Test
	public void changeDevice() throws Exception {
		classroom("90");
		// The device fields travel inside the user map and openDevice travels beside it; the
		// stored user in roomUserList gets both openDevice and publishVideo.
		pupil.send("changeDeviceEvent", "user", map("id", "90a", "publishVideo", 1, "publishAudio", 1), "openDevice", 1);
		allGet("changeDeviceEvent", "openDevice", 1);
		Object user = user(roomData("90").get("roomUserList"), "90a");
		assertEquals(1, prop(user, "openDevice"));
		assertEquals(1, prop(user, "publishVideo"));
	}

	@Test
	public void changeModeTurnsAutoMicOffAndClearsTheMicLists() throws Exception {
		classroom("100");
		teacher.send("autoMicEvent", "autoMic", 1);
		pupil.send("onMicUpEvent", "user", user("100a", "isUser"));
		other.send("queueMicEvent", "user", user("100b", "isUser"));
		// The room first gets autoMic on, a pupil on the mic and another pupil queued. The mode
		// change then resets all three: autoMic goes back to 0, onMicUser comes back with a null
		// id rather than absent, and the queue empties.
		teacher.send("changeModeEvent", "roomMode", 1);
		allGet("changeModeEvent", "roomMode", 1);
		Map<String, Object> data = roomData("100");
		assertEquals(0, prop(data.get("room"), "autoMic"));
		assertEquals(1, prop(data.get("room"), "roomMode"));
		assertNull(prop(data.get("onMicUser"), "id"));
		assertTrue(list(data.get("roomQueueMicList")).isEmpty());
	}

	@Test
	public void changeNickname() throws Exception {
		classroom("110");
		pupil.send("changeNicknameEvent", "user", user("110a", "isUser"), "nickname", "Xiao Li");
		allGet("changeNicknameEvent", "nickname", "Xiao Li");
		// The Proxy servlet's XML lists the pupil with the nickname as its name, while the id and
		// account stay as they were sent.
		assertTrue(Red5Host.proxy("action=roomUserList&roomID=110").contains("<id>110a</id><account>account110a</account><name>Xiao Li</name>"));
	}

	@Test
	public void controlScreenCapSetsThenClearsTheSharer() throws Exception {
		classroom("120");
		// openScreenCap 1 records the sender as shareScreenUser and stores the width and height on
		// the room; the event that the others receive carries that room.
		pupil.send("controlScreenCapEvent", "user", user("120a", "isUser"), "openScreenCap", 1, "screenWidth", 800, "screenHeight", 600);
		assertEquals(800, prop(other.next("controlScreenCapEvent").get("room"), "screenWidth"));
		Map<String, Object> data = roomData("120");
		assertEquals("120a", prop(data.get("shareScreenUser"), "id"));
		assertEquals(600, prop(data.get("room"), "screenHeight"));
		// openScreenCap 0 clears the sharer, whose entry then comes back with a null id.
		pupil.send("controlScreenCapEvent", "user", user("120a", "isUser"), "openScreenCap", 0, "screenWidth", 800, "screenHeight", 600);
		assertNull(prop(roomData("120").get("shareScreenUser"), "id"));
	}

	@Test
	public void dissolveLocksTheRoom() throws Exception {
		classroom("130");
		// lock 1 leaves the room locked after the msg is broadcast, which roomList shows as
		// <lock>1</lock>.
		teacher.send("dissolveEvent", "lock", 1, "msg", "class is over");
		allGet("dissolveEvent", "msg", "class is over");
		assertTrue(Red5Host.proxy("action=roomList").contains("<id>130</id><roomName>room 130</roomName><lock>1</lock>"));
	}

	@Test
	public void kickReachesOnlyTheTarget() throws Exception {
		classroom("140");
		teacher.send("kickEvent", "operatorType", "isServer", "userID", "140a");
		assertEquals("140a", pupil.next("kickEvent").get("userID"));
		// Only the named user gets kickEvent; the other pupil waits 500 ms and sees none.
		assertNull(other.next("kickEvent", 500));
	}

	@Test
	public void limitAllDevicesAndOneUsersDevice() throws Exception {
		classroom("150");
		// The all-user limits carry an empty userID; they are broadcast and stored on the room,
		// whereas limitVideoEvent with a userID reaches only that user.
		teacher.send("limitAllVideoEvent", "operatorType", "isServer", "userID", "", "limit", 1);
		allGet("limitAllVideoEvent", "limit", 1);
		teacher.send("limitAllAudioEvent", "operatorType", "isServer", "userID", "", "limit", 1);
		allGet("limitAllAudioEvent", "limit", 1);
		Object room = roomData("150").get("room");
		assertEquals(1, prop(room, "limitAllVideo"));
		assertEquals(1, prop(room, "limitAllAudio"));
		teacher.send("limitVideoEvent", "operatorType", "isServer", "userID", "150a", "limit", 1);
		assertEquals(1, pupil.next("limitVideoEvent").get("limit"));
		assertNull(other.next("limitVideoEvent", 500));
	}

	@Test
	public void limitThenAllowMessages() throws Exception {
		classroom("160");
		teacher.send("limitMessageEvent", "operatorType", "isServer", "userID", "160a");
		assertEquals("160a", pupil.next("limitMessageEvent").get("userID"));
		teacher.send("limitMessageEvent", "operatorType", "isServer", "userID", "160b");
		// limitMessageUserIDs is comma-wrapped: after 160a and 160b it reads ",160a,160b,", and
		// allowing 160a leaves ",160b,".
		assertEquals(",160a,160b,", roomProp("160", "limitMessageUserIDs"));
		teacher.send("allowMessageEvent", "operatorType", "isServer", "userID", "160a");
		assertEquals("160a", pupil.next("allowMessageEvent").get("userID"));
		assertEquals(",160b,", roomProp("160", "limitMessageUserIDs"));
	}

	@Test
	public void lockRefusesLaterPupils() throws Exception {
		classroom("170");
		teacher.send("lockEvent", "operatorType", "isServer", "lock", 1);
		allGet("lockEvent", "lock", 1);
		// The command-set lock refuses a further isUser even though the room object it sends has
		// lock 0.
		assertEquals("error_room_locked", tryEnter("170", user("170c", "isUser"), room("170")));
	}

	@Test
	public void micUpAndDown() throws Exception {
		classroom("180");
		pupil.send("onMicUpEvent", "user", user("180a", "isUser"));
		// onMic is 2 for the user in onMicUpEvent and 0 in onMicDownEvent, and the room's
		// onMicUser follows: the sender's id, then a null id.
		assertEquals(2, prop(other.next("onMicUpEvent").get("onMicUser"), "onMic"));
		assertEquals("180a", prop(roomData("180").get("onMicUser"), "id"));
		pupil.send("onMicDownEvent", "user", user("180a", "isUser"));
		assertEquals(0, prop(other.next("onMicDownEvent").get("onMicUser"), "onMic"));
		assertNull(prop(roomData("180").get("onMicUser"), "id"));
	}

	@Test
	public void publishVideoAndAudio() throws Exception {
		classroom("190");
		pupil.send("publishVideoEvent", "user", user("190a", "isUser"), "selectValue", 1);
		assertEquals(1, prop(other.next("publishVideoEvent").get("user"), "publishVideo"));
		pupil.send("publishAudioEvent", "user", user("190a", "isUser"), "selectValue", 1);
		// The audio event carries the whole roomUserList rather than one user, and the pupil's
		// entry there keeps publishVideo 1 from the previous event as well as the new publishAudio
		// 1.
		Object user = user(other.next("publishAudioEvent").get("roomUserList"), "190a");
		assertEquals(1, prop(user, "publishVideo"));
		assertEquals(1, prop(user, "publishAudio"));
	}

	@Test
	public void queueMicCountsUp() throws Exception {
		classroom("200");
		pupil.send("queueMicEvent", "user", user("200a", "isUser"));
		// Each queued user gets the next micNO, 1 then 2, and the room's queue holds both.
		assertEquals(1, prop(teacher.next("queueMicEvent").get("user"), "micNO"));
		other.send("queueMicEvent", "user", user("200b", "isUser"));
		assertEquals(2, prop(teacher.next("queueMicEvent").get("user"), "micNO"));
		assertEquals(2, list(roomData("200").get("roomQueueMicList")).size());
	}

	@Test
	public void addAndRemoveShareFiles() throws Exception {
		classroom("210");
		teacher.send("addShareFileEvent", "shareFile", map("id", "sf1", "userID", "210t", "fileName", "maths.ppt", "count", 4));
		assertEquals("maths.ppt", prop(other.next("addShareFileEvent").get("shareFile"), "fileName"));
		assertEquals(1, list(roomData("210").get("roomShareFileList")).size());
		teacher.send("removeShareFileEvent", "shareFile", map("id", "sf1"));
		// Waiting for the broadcast makes sure the removal is handled before the room data is
		// read.
		other.next("removeShareFileEvent");
		assertTrue(list(roomData("210").get("roomShareFileList")).isEmpty());
		// A map sent under the key file instead of shareFile produces no broadcast within 500 ms.
		teacher.send("addShareFileEvent", "file", map("id", "sf2"));
		assertNull(other.next("addShareFileEvent", 500));
	}

	@Test
	public void synch() throws Exception {
		classroom("220");
		teacher.send("synchEvent", "synch", 1);
		allGet("synchEvent", "synch", 1);
		// synch is stored on the room as well as broadcast.
		assertEquals(1, roomProp("220", "synch"));
	}

	@Test
	public void synchOperateIsRelayed() throws Exception {
		classroom("230");
		// synchOperateEvent and whiteBoardEvent reach all three clients with their payload as
		// sent; nothing is read back from the room.
		teacher.send("synchOperateEvent", "page", 3);
		allGet("synchOperateEvent", "page", 3);
	}

	@Test
	public void whiteBoardIsRelayed() throws Exception {
		classroom("240");
		teacher.send("whiteBoardEvent", "shape", "line");
		allGet("whiteBoardEvent", "shape", "line");
	}
}

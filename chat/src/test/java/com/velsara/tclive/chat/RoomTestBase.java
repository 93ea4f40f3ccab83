package com.velsara.tclive.chat;

import static com.velsara.tclive.chat.FlashClient.map;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.red5.io.utils.ObjectMap;

/** clients in rooms of the running host; each test uses rooms and user ids of its own */
public abstract class RoomTestBase {
	/**
	 * Every client is registered here so that leave() disconnects it.
	 */
	private final List<FlashClient> clients = new ArrayList<>();

	@BeforeClass
	public static void startHost() throws Exception {
		// Runs once per class, but the host itself starts only once per JVM.
		Red5Host.start();
	}

	@After
	public void leave() {
		// EntryTest also calls this mid-test; the list is not cleared, so those clients are
		// disconnected again after the test.
		clients.forEach(FlashClient::disconnect);
	}

	public static ObjectMap<String, Object> user(String id, String userType) {
		// Account and name derive from the id: "e1" gives "accounte1" and "namee1".
		return map("id", id, "account", "account" + id, "name", "name" + id, "userType", userType);
	}

	public static ObjectMap<String, Object> room(String id) {
		// Ten places, unlocked.
		return map("id", id, "roomName", "room " + id, "roomMaxUsers", 10, "note", "note", "lock", 0);
	}

	public FlashClient client() {
		FlashClient client = new FlashClient();
		clients.add(client);
		return client;
	}

	/** enters the room, which must succeed */
	public FlashClient enter(String roomID, ObjectMap<String, Object> user) throws Exception {
		FlashClient client = client();
		// localhost is the domain that the tests expect to be accepted.
		assertEquals(FlashClient.SUCCESS, client.enter(roomID, user, room(roomID), "localhost"));
		return client;
	}

	/** enters with this room object: the status code, or the reason of a refusal */
	public String tryEnter(String roomID, ObjectMap<String, Object> user, ObjectMap<String, Object> room) throws Exception {
		return client().enter(roomID, user, room, "localhost");
	}
}

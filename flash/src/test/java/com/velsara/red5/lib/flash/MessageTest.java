/*
 * Builds a Message from a client ObjectMap with getMessageByOBject and checks one field, the type
 * and the joined key.
 */
package com.velsara.red5.lib.flash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.red5.io.utils.ObjectMap;

public class MessageTest {

	@Test
	public void messageFromClientObjectAndItsKey() {
		ObjectMap<String, Object> obj = new ObjectMap<>();
		obj.put("sendUserID", "7");
		obj.put("sendUserName", "Li");
		obj.put("acceptUserID", "0");
		obj.put("acceptUserName", "all");
		obj.put("content", "hello");
		obj.put("bold", "1");
		obj.put("messageType", Message.MESSAGE_TYPE_PRIVATE);
		obj.put("messageAction", Message.MESSAGE_ACTION_SAY);
		obj.put("faceWord", "");
		obj.put("fontObj", "arial");
		Message message = Message.getMessageByOBject(obj);
		assertEquals("7", message.getSendUserID());
		assertEquals(Message.MESSAGE_TYPE_PRIVATE, message.getMessageType());
		// The key joins sendUserID through fontObj, in the order put above, with "(:", so the
		// empty faceWord shows as two separators in a row.
		assertEquals("7(:Li(:0(:all(:hello(:1(:private(:sayAction(:(:arial", message.getMessageKey());
	}
}

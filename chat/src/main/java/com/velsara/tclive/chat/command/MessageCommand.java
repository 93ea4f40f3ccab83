/*
 * Turns a client's chat payload into a Message with a server-wide sequence number, then delivers
 * it to one user or to the whole scope and may record it. The raw map under "message" is copied
 * into a Message, which replaces the raw map in the event map, so clients receive the numbered
 * copy. A private message with a recipient ID other than "0" goes only to that user's connection,
 * found by ID in the ConnectionManager; any other message is broadcast to the scope.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.red5.lib.flash.Message;
import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.chat.app.TCLiveChatApp;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.chat.app.TCUtil;
import com.velsara.tclive.vo.Room;

import java.util.concurrent.atomic.AtomicLong;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class MessageCommand extends TCRed5SequenceCommand {
	
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();
	private static TCManager tcManager = TCManager.getInstance();
	/**
	 * Shared by all rooms; incrementAndGet hands out distinct, rising IDs even under concurrent
	 * calls, e.g. the first message gets 1 and the next 2.
	 */
	private static AtomicLong messageSid = new AtomicLong();
	
	@Override
	public void execute(TCRed5Event event){
		// Taken before the try, so a number is used up even when handling then fails.
		long sid = messageSid.incrementAndGet();
		try {
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();
			
			Room room = tcManager.getRoom(scope.getName());
			
			ObjectMap om = (ObjectMap)event.getSource();
			ObjectMap messageOM = (ObjectMap)om.get("message");
			
			Message message = new Message(); 
			Utils.copyObjectMapProperties(message,messageOM);
			message.setMessageSID(sid);
			
			om.put("message", message);
			
			IConnection acceptUserConn = null;
			// A private message whose recipient ID is "0" falls through to the room-wide
			// broadcast.
			if(message.getMessageType().equals(Message.MESSAGE_TYPE_PRIVATE) && !message.getAcceptUserID().equals("0")){
				acceptUserConn = connectionManager.lookupConnection(message.getAcceptUserID());
				ServiceUtils.invokeOnConnection(acceptUserConn,"onRed5EventListener",new Object[]{om});
				acceptUserConn = null;
			}else{
				ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{om});
			}

			// Saving happens after delivery, and only when the app-wide flag is the string "true";
			// putting the literal first also copes with a null flag.
			if("true".equals(TCLiveChatApp.saveChatFlag)){
				TCUtil.saveChatProxy(room.getId(), message.getMessageType(), message.getSendUserID(), message.getSendUserName(), message.getAcceptUserID(), message.getAcceptUserName(), message.getContent());
			}
			
			message = null;
			event = null;
			om = null;
			room = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}

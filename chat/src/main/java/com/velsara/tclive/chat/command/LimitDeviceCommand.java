/*
 * Relays a camera or microphone restriction, and the event type decides its reach. The two
 * room-wide types store the limit on the room and broadcast to every connection in the scope. Any
 * other type leaves the room unchanged and goes only to the connection registered for userID.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.Room;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class LimitDeviceCommand extends TCRed5SequenceCommand {
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			String operatorType = (String)tab_msg.get("operatorType");
			String userID = (String)tab_msg.get("userID");
			Integer limit = (Integer)tab_msg.get("limit");
			
			tab_msg.put("operatorType", operatorType);
			tab_msg.put("userID", userID);
			tab_msg.put("limit", limit);

			// Example: limitAllAudioEvent with limit 1 calls setLimitAllAudio(1) and broadcasts,
			// while a per-user type for userID u7 reaches only u7's connection.
			if(event.getRed5Type().equals("limitAllVideoEvent")) {
				tab_room.setLimitAllVideo(limit);
				ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
			} else if(event.getRed5Type().equals("limitAllAudioEvent")) {
				tab_room.setLimitAllAudio(limit);
				ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
			} else {
				ServiceUtils.invokeOnConnection(connectionManager.lookupConnection(userID), "onRed5EventListener", new Object[]{tab_msg});
			}
			
			tab_msg = null;
			tab_room = null;
			operatorType = null;
			userID = null;
			limit = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

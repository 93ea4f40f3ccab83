/*
 * Adds the sender to the room's mic queue with the next queue number and tells every connection in
 * the scope. Numbers come from a per-room counter kept on the Room object. The command returns
 * without broadcasting when no room matches the scope name.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.chat.app.TCUtil;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.User;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class QueueMicCommand extends TCRed5SequenceCommand {

	private static TCManager tcManager = TCManager.getInstance();
	
	@Override
	public void execute(TCRed5Event event){
		try {
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();
			
			String roomName = scope.getName();
			Room room = tcManager.getRoom(roomName);
			if(room==null){
				return;
			}

			ObjectMap om = (ObjectMap)event.getSource();
			ObjectMap userOM = (ObjectMap)om.get("user");
			User user = new User();
			Utils.copyObjectMapProperties(user, userOM);
			
			
			// Locking the room makes the increment and the read one step, so two concurrent
			// requests in a room never get the same number; e.g. from 4, one user gets 5 and the
			// next 6.
			synchronized(room){
				room.setRoomMicNO(room.getRoomMicNO()+1);
				user.setMicNO(room.getRoomMicNO());
			}
			
			// Marked as queued before it is stored and broadcast, so the stored copy and clients
			// agree.
			user.setOnMic(User.Queue_MIC);
			tcManager.addRoomQueueMic(roomName,user);
			
			om.put("user",TCUtil.resetUser(user));
			
			ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{om});

			room = null;
			userOM = null;
			user = null;
			om = null;
			event = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

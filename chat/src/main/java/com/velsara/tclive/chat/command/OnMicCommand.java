/*
 * Puts a user on or takes them off the room's on-mic slot, updates the mic queue according to the
 * event type, and broadcasts the result to the scope. An up event clears the current on-mic user,
 * installs the sender and removes them from the queue. A down event removes the sender from the
 * queue, and clears the slot only when the sender is the user holding it.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.chat.app.TCUtil;
import com.velsara.tclive.vo.User;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class OnMicCommand extends TCRed5SequenceCommand {

	private static TCManager tcManager = TCManager.getInstance();
	
	@Override
	public void execute(TCRed5Event event){
		try {
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();
			
			String roomName = scope.getName();
			
			ObjectMap om = (ObjectMap)event.getSource();
			ObjectMap userOM = (ObjectMap)om.get("user");
			User user = new User();
			Utils.copyObjectMapProperties(user,userOM);
			
			if(event.getRed5Type().equals("onMicUpEvent")){
				user.setOnMic(User.ON_MIC_YES);
				// Clearing first means the sender replaces whoever held the slot before.
				tcManager.removeRoomOnMic(roomName);
				tcManager.addRoomOnMic(roomName,user);
				tcManager.removeRoomQueueMic(roomName,user);
			}else if(event.getRed5Type().equals("onMicDownEvent")){
				user.setOnMic(User.ON_MIC_NO);
				tcManager.removeRoomQueueMic(roomName,user);
				User onMicUser = tcManager.getRoomOnMic(roomName);
				// Compared by ID because user is a new object built from the payload, not the
				// stored one.
				if(onMicUser!=null && user.getId().equals(onMicUser.getId())){
					tcManager.removeRoomOnMic(roomName);
				}
				onMicUser = null;
			}
			
			// For any other event type no manager state changes, but the user built from the
			// payload is still broadcast.
			om.put("onMicUser",TCUtil.resetUser(user));
			
			ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{om});

			om = null;
			userOM = null;
			user = null;
			event = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

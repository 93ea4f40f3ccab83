/*
 * Records whether a user publishes video or audio, then broadcasts that user and the room's full
 * user list to the scope. The payload user only supplies an ID. The change is made on the user
 * object that TCManager holds for this room, so later user lists show it. Whether selectValue goes
 * to the video or the audio field depends on the event type.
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

public class PublishCommand extends TCRed5SequenceCommand {

	private static TCManager tcManager = TCManager.getInstance();
	
	@Override
	public void execute(TCRed5Event event){
		try {
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();
			String roomName = scope.getName();
			
			ObjectMap objectMap = (ObjectMap)event.getSource();
			ObjectMap userOM = (ObjectMap)objectMap.get("user"); 
			User newUser = new User();
			Utils.copyObjectMapProperties(newUser,userOM);
			
			// Unboxing to int needs a non-null Integer under "selectValue".
			int selectValue = (Integer)objectMap.get("selectValue");
			User currentUser = tcManager.getRoomUser(roomName, newUser.getId());
			// When the ID matches no user in the room, the update is skipped but the broadcast
			// below still runs.
			if(currentUser!=null){
				if(event.getRed5Type().equals("publishVideoEvent")){
					currentUser.setPublishVideo(selectValue);
				}else if(event.getRed5Type().equals("publishAudioEvent")){
					currentUser.setPublishAudio(selectValue);
				}
			}
			
			objectMap.put("user", TCUtil.resetUser(currentUser));
			// Sending the whole list lets each client refresh its user view from one message.
			objectMap.put("roomUserList",tcManager.getRoomUserList(roomName));
			ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{objectMap});
			
			newUser = null;
			currentUser = null;
			objectMap = null;
			event = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Starts or stops desktop sharing. The screen size from the client is saved on the room, and the
 * live Room object is put in the message before it goes to every connection in the scope.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.User;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class ControlScreenCapCommand extends TCRed5SequenceCommand {
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			ObjectMap user = (ObjectMap)tab_msg.get("user");
			User tmp_user = new User();
			Utils.copyObjectMapProperties(tmp_user, user);
			Integer tmp_open = (Integer)tab_msg.get("openScreenCap");
			Integer tmp_width = (Integer)tab_msg.get("screenWidth");
			Integer tmp_height = (Integer)tab_msg.get("screenHeight");

			tab_room.setScreenWidth(tmp_width);
			tab_room.setScreenHeight(tmp_height);
			
			tab_msg.put("room", tab_room);
			
			// Only a user in the room list can change the sharer. openScreenCap 1 clears the slot
			// first so this user replaces any current sharer, and any other value just clears it.
			// The broadcast still happens when the user is not found.
			User tab_user = tcManager.getRoomUser(tmp_roomName, tmp_user.getId());
			if(tab_user != null) {
				if(tmp_open.intValue() == 1) {
					tcManager.removeRoomShareScreen(tmp_roomName);
					tcManager.addRoomShareScreen(tmp_roomName, tab_user);
				} else {
					tcManager.removeRoomShareScreen(tmp_roomName);
				}
			}
			ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

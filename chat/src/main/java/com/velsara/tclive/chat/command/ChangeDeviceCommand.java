/*
 * Records a user's device state and relays it. The client's user map is copied into a temporary
 * User only to read its id and publish flags. Those flags and openDevice are then written onto the
 * user stored in the room list.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.User;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class ChangeDeviceCommand extends TCRed5SequenceCommand {
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			ObjectMap user = (ObjectMap)tab_msg.get("user");
			User tmp_user = new User();
			Utils.copyObjectMapProperties(tmp_user, user);
			Integer tmp_open_device = (Integer)tab_msg.get("openDevice");
			
			User tab_user = tcManager.getRoomUser(tmp_roomName, tmp_user.getId());
			if(tab_user != null) {
				tab_user.setOpenDevice(tmp_open_device);
				tab_user.setPublishVideo(tmp_user.getPublishVideo());
				tab_user.setPublishAudio(tmp_user.getPublishAudio());
			}
			
			// The message reaches all connections even when the user is not in the room list, and
			// in that case the stored state stays as it was.
			ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Applies a nickname change to each record of the sender held for the room, then relays the
 * message to all connections. The sender's id is matched against the screen sharer, the mic queue
 * and the room list, and each record is renamed only when found.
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

public class ChangeNicknameCommand extends TCRed5SequenceCommand {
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
			String tmp_nickname = (String)tab_msg.get("nickname");
			
			User tab_user;
			// The sender's type picks which record is checked. A server-type sender renames the
			// room's server record with no id match. Any other sender renames the on-mic slot only
			// when the ids match.
			if(tmp_user.getUserType().equals(User.USER_TYPE_ISSERVER)) {
				tab_user = tcManager.getServer(tmp_roomName);
				if(tab_user != null) {
					tab_user.setName(tmp_nickname);
					System.out.println("changeNickname-->tmpServer:" + tab_user.getName());
				}
				tab_user = null;
			} else {
				tab_user = tcManager.getRoomOnMic(tmp_roomName);
				if(tab_user != null && tab_user.getId().equals(tmp_user.getId())) {
					tab_user.setName(tmp_nickname);
				}
				tab_user = null;
			}
			
			//改变共享桌面用户
			tab_user = tcManager.getRoomShareScreen(tmp_roomName);
			if(tab_user != null && tab_user.getId().equals(tmp_user.getId())) {
				tab_user.setName(tmp_nickname);
			}
			tab_user = null;
			
			//改变排麦用户
			tab_user = tcManager.getRoomQueueMic(tmp_roomName, tmp_user.getId());
			if(tab_user != null) {
				tab_user.setName(tmp_nickname);
			}
			tab_user = null;
			
			//改变用户列表
			tab_user = tcManager.getRoomUser(tmp_roomName, tmp_user.getId());
			if(tab_user != null) {
				tab_user.setName(tmp_nickname);
			}
			tab_user = null;
			
			ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});	
			
			tab_room = null;
			tab_msg = null;
			tmp_roomName = null;
			tmp_user = null;
			tmp_nickname = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
}

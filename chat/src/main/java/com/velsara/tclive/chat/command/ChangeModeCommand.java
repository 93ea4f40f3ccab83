/*
 * Switches the room mode and resets the mic state. The on-mic user and the whole mic queue are
 * cleared, and the user list is sent with the new mode to every connection in the scope.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.User;

import java.util.List;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class ChangeModeCommand extends TCRed5SequenceCommand {
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			Integer tmp_mode = (Integer)tab_msg.get("roomMode");
			
			//切换自动上麦
			if(tmp_mode == 1){
				// Mode 1 forces auto-mic off; other modes keep the current auto-mic value. A
				// missing roomMode makes the unboxing throw, so nothing changes.
				tab_room.setAutoMic(0);
			}
			tab_room.setRoomMode(tmp_mode);
			tab_msg.put("roomMode", tmp_mode);
			
			//移除麦序上的用户
			tcManager.removeRoomOnMic(tmp_roomName);
			tcManager.removeRoomAllQueueMic(tmp_roomName);
			//重新读取用户列表
			List<User> tab_user_list = tcManager.getRoomUserList(tmp_roomName);
			// The list is fetched after the mic slot and queue are cleared, and it goes out in the
			// same message as the new mode.
			tab_msg.put("roomUserList", tab_user_list);
			
			ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
			
			tab_room = null;
			tab_msg = null;
			tmp_roomName = null;
			tmp_mode = null;
			tab_user_list = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

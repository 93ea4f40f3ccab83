/*
 * Stores the client's auto-mic value on the room found by the current connection's scope name,
 * then rebroadcasts the same message to every connection in that scope.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.Room;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class AutoMicCommand extends TCRed5SequenceCommand {
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			// A non-Integer value throws ClassCastException, which the catch prints, so nothing is
			// broadcast.
			Integer tmp_autoMic = (Integer)tab_msg.get("autoMic");
			
			tab_room.setAutoMic(tmp_autoMic);
			
			tab_msg.put("autoMic", tmp_autoMic);
			ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
			
			tab_room = null;
			tab_msg = null;
			tmp_roomName = null;
			tmp_autoMic = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

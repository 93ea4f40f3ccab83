/*
 * Sets the room's lock value from the client message and relays that message, with its lock and
 * msg text, to every connection in the scope.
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

public class DissolveCommand extends TCRed5SequenceCommand {
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();

			ObjectMap tab_msg = (ObjectMap)event.getSource();
			Integer tmp_lock = (Integer)tab_msg.get("lock");
			String tmp_server_msg = (String)tab_msg.get("msg");
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			// A room that is not found makes this throw; the catch prints it and no broadcast is
			// sent.
			tab_room.setLock(tmp_lock);
			
			tab_msg.put("lock", tmp_lock);
			tab_msg.put("msg", tmp_server_msg);
			
			ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[]{tab_msg});
			
			tab_room = null;
			tab_msg = null;
			tmp_roomName = null;
			tmp_lock = null;
			tmp_server_msg = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

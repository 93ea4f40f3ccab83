/*
 * Applies a lock value sent by a client to the room named by the calling connection's scope, then
 * sends the same event map to every connection in that scope through the client callback
 * onRed5EventListener. The room is found in the TCManager by scope name, so the scope and the
 * stored room must share a name.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.Room;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class LockCommand extends TCRed5SequenceCommand {

	private static TCManager tcManager = TCManager.getInstance();
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();
	
	@Override
	public void execute(TCRed5Event event){
		try {
			// Red5 binds the calling client's connection to the current thread, so this lookup
			// only works on the thread handling that client's call.
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();
			
			String roomName = scope.getName();
			Room room = tcManager.getRoom(roomName);
			ObjectMap objectMap = (ObjectMap)event.getSource();
			String operatorType = (String)objectMap.get("operatorType");
			
			Integer lock = (Integer)objectMap.get("lock");
			room.setLock(lock);
			
			objectMap.put("operatorType",operatorType);
			objectMap.put("lock",lock);

			ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{objectMap});

			objectMap = null;
			event = null;
			room = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

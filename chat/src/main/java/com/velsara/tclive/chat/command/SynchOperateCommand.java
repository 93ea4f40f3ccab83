/*
 * Relays a client's payload unchanged to every connection in the caller's scope; no room state is
 * read or written on the way.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.tclive.chat.app.TCManager;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class SynchOperateCommand extends TCRed5SequenceCommand {

	private static TCManager tcManager = TCManager.getInstance();	
	
	@Override
	public void execute(TCRed5Event event){
		try {
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();

			ObjectMap objectMap = (ObjectMap)event.getSource();
			// Because the map is forwarded as is, its layout is agreed only between the sending
			// and receiving clients.
			ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{objectMap});
			
			objectMap = null;
			event = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

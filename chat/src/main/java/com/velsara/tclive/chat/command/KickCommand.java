/*
 * Relays a kick message only to the connection registered for its userID, leaving room state
 * untouched.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.service.ServiceUtils;

public class KickCommand extends TCRed5SequenceCommand {
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			String operatorType = (String)tab_msg.get("operatorType");
			String userID = (String)tab_msg.get("userID");
			
			// The two fields are put back unchanged, so the target receives the message as sent.
			tab_msg.put("operatorType", operatorType);
			tab_msg.put("userID", userID);

			ServiceUtils.invokeOnConnection(connectionManager.lookupConnection(userID), "onRed5EventListener", new Object[]{tab_msg});
		
			tab_msg = null;
			operatorType = null;
			userID = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

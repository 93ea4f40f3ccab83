/*
 * Mutes or unmutes one user's chat. The room keeps muted ids as a comma-delimited string:
 * allowMessageEvent removes the id and any other event type adds it. The message then goes only to
 * that user's connection. A missing room ends the call before anything is sent.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.chat.app.TCUtil;
import com.velsara.tclive.vo.Room;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class LimitMessageCommand extends TCRed5SequenceCommand {
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();
	private static TCManager tcManager = TCManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			String operatorType = (String)tab_msg.get("operatorType");
			String userID = (String)tab_msg.get("userID");
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			if(tab_room == null)
				return;

			String tmpLimitMessageUserIDs = TCUtil.filterNull(tab_room.getLimitMessageUserIDs());
			
			// Wrapping the id in commas limits matches to whole ids, so id 1 never matches inside
			// ',12,'.
			String tmpUserID = ","+userID+",";

			if(event.getRed5Type().equals("allowMessageEvent")) {
				if(tmpLimitMessageUserIDs.indexOf(tmpUserID) > -1) {
					// Example: ',u1,u2,' without u1 becomes ',u2,', and ',u1,' becomes ',', which
					// the next check turns into ''.
					tmpLimitMessageUserIDs = tmpLimitMessageUserIDs.replace(tmpUserID, ",");
				}
				if(tmpLimitMessageUserIDs.equals(",")) {
					tmpLimitMessageUserIDs = "";
				}
				tab_room.setLimitMessageUserIDs(tmpLimitMessageUserIDs);	
			}else{
				// An empty list starts as ',id,'; otherwise the id is appended only when absent,
				// so each id appears once.
				if(tmpLimitMessageUserIDs.equals("")) {
					tab_room.setLimitMessageUserIDs(tmpUserID);
				} else if(tmpLimitMessageUserIDs.indexOf(tmpUserID) == -1) {
					tmpLimitMessageUserIDs += userID+",";
					tab_room.setLimitMessageUserIDs(tmpLimitMessageUserIDs);	
				}
			}	
			
			tab_msg.put("operatorType", operatorType);
			tab_msg.put("userID", userID);

			ServiceUtils.invokeOnConnection(connectionManager.lookupConnection(userID), "onRed5EventListener", new Object[]{tab_msg});
			
			tab_msg = null;
			tab_room = null;
			operatorType = null;
			userID = null;
			tmpLimitMessageUserIDs = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

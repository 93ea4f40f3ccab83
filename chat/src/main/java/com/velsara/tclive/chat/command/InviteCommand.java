/*
 * Records an invite token on the room found by the scope name, in a comma-delimited list, and
 * sends nothing to clients.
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

public class InviteCommand extends TCRed5SequenceCommand {
	private static TCManager tcManager = TCManager.getInstance();
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();

	public void execute(TCRed5Event event) {
		try{
			IScope tab_scope = Red5.getConnectionLocal().getScope();
			String tmp_roomName = tab_scope.getName();
			
			Room tab_room = tcManager.getRoom(tmp_roomName);
			
			ObjectMap tab_msg = (ObjectMap)event.getSource();
			String inviteRnd = (String)tab_msg.get("inviteRnd");

			// Tokens are wrapped in commas so indexOf matches whole tokens: with ',a,' stored,
			// token 'b' makes ',a,b,' and token 'a' leaves it alone. A null list starts as ',b,'.
			String tmpInviteRnds = TCUtil.filterNull(tab_room.getInviteRnds());
			String tmpInviteRnd = ","+inviteRnd+",";
			if(tmpInviteRnds.equals("")){
				tab_room.setInviteRnds(tmpInviteRnd);
			}else if(tmpInviteRnds.indexOf(tmpInviteRnd) == -1){
				tmpInviteRnds += inviteRnd+",";
				tab_room.setInviteRnds(tmpInviteRnds);	
			}
			
			tab_room = null;
			tab_msg = null;
			tmp_roomName = null;
			inviteRnd = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Adds a shared file to the room's list in TCManager, or removes one, depending on the event type,
 * then broadcasts the file to every connection in the scope. The raw "shareFile" map is copied
 * into a ShareFile, which replaces the raw map in the event map before sending.
 */
package com.velsara.tclive.chat.command;

import com.velsara.red5.lib.flash.TCRed5Event;
import com.velsara.red5.lib.flash.TCRed5SequenceCommand;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.ShareFile;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.ServiceUtils;

public class ShareFileCommand extends TCRed5SequenceCommand {

	private static TCManager tcManager = TCManager.getInstance();
	
	@Override
	public void execute(TCRed5Event event){
		try {
			IConnection currentConn = Red5.getConnectionLocal();
			IScope scope = currentConn.getScope();
			String roomName = scope.getName();

			ObjectMap objectMap = (ObjectMap)event.getSource();
			
			ObjectMap shareFileOM = (ObjectMap)objectMap.get("shareFile");
			ShareFile shareFile = new ShareFile();
			Utils.copyObjectMapProperties(shareFile,shareFileOM);

			// Without a "shareFile" entry nothing is stored and nothing is broadcast.
			if(shareFileOM==null){
				return;
			}
			
			// Any other event type changes no manager state but still broadcasts.
			if(event.getRed5Type().equals("addShareFileEvent")){
				tcManager.addRoomShareFile(roomName,shareFile);
			}else if(event.getRed5Type().equals("removeShareFileEvent")){
				tcManager.removeRoomShareFile(roomName,shareFile);
			}
			
			// Clients receive the typed ShareFile in place of the raw map.
			objectMap.put("shareFile",shareFile);
			
			ServiceUtils.invokeOnAllConnections(scope,"onRed5EventListener",new Object[]{objectMap});
			
			objectMap = null;
			shareFileOM = null;
			shareFile = null;
			event = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

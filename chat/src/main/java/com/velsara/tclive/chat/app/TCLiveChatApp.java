/*
 * Red5 application handlers that admit clients to chat rooms and keep the shared state in
 * TCManager in step with scope events. roomStart creates a room's per-room maps. roomConnect
 * builds the User and Room from the client's connect parameters, applies the admission checks and
 * registers the connection under the user id. roomJoin lists the user in the room and notifies the
 * others, and roomLeave and appDisconnect undo this. A repeat login with the same user id replaces
 * the registered connection, so the teardown paths compare client ids before removing anything
 * keyed by user id.
 */
package com.velsara.tclive.chat.app;

import com.velsara.red5.lib.flash.BaseService;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.tclive.util.Keys;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.User;

import java.util.Iterator;
import java.util.Set;

import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IClient;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;

public class TCLiveChatApp extends BaseService {
	
	private TCManager tcManager = TCManager.getInstance();
	/**
	 * Static, so every instance and both accessors share one value; appStart derives maxUsers from
	 * it, so it must be set before the application starts.
	 */
	public static String domain="";
	/**
	 * Global connection cap for ordinary users; a value of 0 or less turns the check in
	 * roomConnect off.
	 */
	public static Integer  maxUsers=0;
	/**
	 * Overwritten each time roomConnect creates a new room, taken from that client's "proxyUrl"
	 * parameter.
	 */
	public static String  proxyUrl="";	
	public static String  saveChatFlag="";
	
	public boolean appStart(IScope scope) {
		maxUsers = TCUtil.getMaxUsers(domain);
		System.out.println("appStart------>TCLiveChatApp appStart---maxUsers:"+maxUsers);
		super.appStart(scope);
		
		return true;
	}

	public boolean appConnect(IConnection conn, Object[] params) {
		System.out.println("appConnect----->params"+params);
		super.appConnect(conn, params);
		return true;
	}

	public void appDisconnect(IConnection conn) {
        System.out.println("appDisconnect---->conn.getClient().getId()"+conn.getClient().getId());
        super.appDisconnect(conn);
        User user = (User) conn.getClient().getAttribute(Keys.CLIENT_USER_NAME);
        if(user != null){
     	   IConnection tempConn = connectionManager.lookupConnection(user.getId());
     	   // only drop the registered connection if it belongs to this client
     	   if(tempConn != null){
     		   if(tempConn.getClient().getId().equals(conn.getClient().getId())){
     			   connectionManager.removeConnection(user.getId());
     		   }
     	   }
     	   user=null;
        }
		
	}
	
	
	public void appLeave(IClient client, IScope scope){
		super.appLeave(client, scope);
	}
	
	
	@Override
	public boolean roomStart(IScope scope) {
		if(!super.roomStart(scope)) return false;
		// The per-room maps must exist before roomConnect and roomJoin run: the TCManager add
		// methods ignore a room without them, and getRoomUserList would return null.
		tcManager.initRoomData(scope.getName());
		return true;
	}
	
	@Override
	public void roomStop(IScope scope){
		Set<IClient> clients = scope.getClients();
		for (Iterator<IClient> iterator = clients.iterator(); iterator.hasNext();) {
			IClient client = iterator.next();
			client.disconnect();
		}
		super.roomStop(scope);
		tcManager.deleteRoomData(scope.getName());
	}
	
	@SuppressWarnings("unchecked")
	public boolean roomConnect(IConnection conn, Object[] params) {
		System.out.println("roomConnect----->roomName:"+conn.getScope().getName()+" params.length="+params.length);
		
		if(!super.roomConnect(conn, params)) return false;
		String roomName = conn.getScope().getName();

		// params must hold at least three ObjectMaps, in the order user, room, application
		// parameters; fewer throws before any admission check runs.
		ObjectMap userObjMap = (ObjectMap) params[0];
		ObjectMap roomObjMap = (ObjectMap) params[1];
		ObjectMap appParamsObjMap  = (ObjectMap) params[2];
		
		String msg = "";
		String tempDomain = (String) appParamsObjMap.get("domain");
		
		User user = new User();
		Utils.copyObjectMapProperties(user, userObjMap);
		Room room = tcManager.getRoom(roomName);
		// The first client to reach a room defines it from its room map and triggers loading of
		// the room's uploaded-file list through proxyUrl; later connects reuse the stored Room.
		if(room == null){
			room = new Room();
			Utils.copyObjectMapProperties(room, roomObjMap);
			tcManager.setRoom(roomName, room);
			proxyUrl = (String) appParamsObjMap.get("proxyUrl");
			String url = proxyUrl+"?action=listUploadFile&roomID="+room.getId();
			TCUtil.loadShareFileData(roomName, url);
		}else{
			// On an existing room, only a server-type user may update its note and capacity.
			if(user.getUserType().equals(User.USER_TYPE_ISSERVER)){
				String roomNote = (String) roomObjMap.get("note");
				Integer roomMaxUsers = ((Number) roomObjMap.get("roomMaxUsers")).intValue();
				if(!roomNote.equals(room.getNote())){
					room.setNote(roomNote);
				}
				if(roomMaxUsers != room.getRoomMaxUsers()){
					room.setRoomMaxUsers(roomMaxUsers);
				}
			}
		}
		
		// The checks run in order and the first failure rejects the client. All but the domain
		// check apply only to USER_TYPE_ISUSER, so server and admin users bypass the global cap,
		// room capacity, lock and invite limits.
		if(!tempDomain.equals(domain)){
			rejectClient("error_domain_error");
			return false;
		}else if(maxUsers>0 && (connectionManager.getConnectionList().size()>=maxUsers) && user.getUserType().equals(User.USER_TYPE_ISUSER)){
			rejectClient("error_authorize_maxUsers");
			return false;
		}else if((tcManager.getRoomUserList(roomName).size()>=room.getRoomMaxUsers()) && user.getUserType().equals(User.USER_TYPE_ISUSER)){
			rejectClient("error_room_maxUsers");
			return false;
		}else if(room.getLock()==1 && user.getUserType().equals(User.USER_TYPE_ISUSER)){
			rejectClient("error_room_locked");
			return false;
		}else if(!"".equals(user.getInviteRnd()) && user.getUserType().equals(User.USER_TYPE_ISUSER)){
			// invite codes are stored as a comma-delimited list; each code is consumed on use
			String inviteRnds = TCUtil.filterNull(room.getInviteRnds());
			// For example, stored ",a1,b2," and code "a1" give ",a1,", which is found and replaced
			// by ",", leaving ",b2,". Consuming the last code leaves ",", which is reset to "". An
			// empty invite code skips this check.
			String spiltStr = ","+user.getInviteRnd()+",";
			
			if(inviteRnds.indexOf(spiltStr) < 0){
				rejectClient("error_room_inviteRnd");
				return false;
			}
			else {
				String newInviteRnds = inviteRnds.replace(spiltStr, ",");
				if(newInviteRnds.equals(",")) newInviteRnds = "";
				room.setInviteRnds(newInviteRnds);
			}
			
		}
		
		/** 存在重复登录用户时，取消上次在线状态 */
		if(connectionManager.lookupConnection(user.getId())!=null){
			TCUtil.disconnectClient(user);
		}
		
		IClient client = conn.getClient();
		user.setClientID(client.getId());
		client.setAttribute(Keys.CLIENT_USER_NAME, user);
		// addConnection leaves this client as the one registered under the user id, which is what
		// appDisconnect and roomLeave compare against.
		connectionManager.addConnection(user.getId(), conn);
		
		userObjMap = null;
		roomObjMap = null;
		appParamsObjMap = null;
		user = null;
		room = null;
		return true;
	}

	
	public boolean roomJoin(IClient client, IScope scope) {
		if(!super.roomJoin(client,scope)) return false;
		User user = (User) client.getAttribute(Keys.CLIENT_USER_NAME);
		// Admin users are not listed in the room or announced, yet they still receive the room
		// data.
		if(!User.USER_TYPE_ISADMIN.equals(user.getUserType())){
			if(user.getUserType().equals(User.USER_TYPE_ISSERVER)){
				tcManager.addServer(scope.getName(), user);
			}
			tcManager.addRoomUser(scope.getName(), user);
			TCUtil.onlineNotify(scope, user);
		}
		TCUtil.loadRoomData(scope, user);
		
		user = null;
		return true;
	}
	
	@Override
	public void roomLeave(IClient client,IScope scope){
		System.out.println("roomLeave----->client.getId():"+client.getId());
		super.roomLeave(client, scope);
		User user = (User) client.getAttribute(Keys.CLIENT_USER_NAME);
		if(user==null) return;
		String roomName = scope.getName();
		if(!User.USER_TYPE_ISADMIN.equals(user.getUserType())){
			
			// When the server leaves, the mic slot and the whole queue are cleared and synch is
			// reset. An ordinary user frees the mic only if it holds it, and leaves the queue.
			if(user.getUserType().equals(User.USER_TYPE_ISSERVER)){
				Room room = tcManager.getRoom(roomName);
				if(room!=null){
					room.setSynch(0);
				}
				tcManager.removeRoomOnMic(roomName);
				tcManager.removeRoomAllQueueMic(roomName);
			}else{
				User roomOnMic = tcManager.getRoomOnMic(roomName);
				if(roomOnMic!=null){
					if(roomOnMic.getId().equals(user.getId())){
						tcManager.removeRoomOnMic(roomName);
						roomOnMic = null;
					}
				}
				tcManager.removeRoomQueueMic(roomName, user);
			}
			User shareScreen = tcManager.getRoomShareScreen(roomName);
			if(shareScreen != null){
				// Matching on client id rather than user id means only the client that started the
				// share ends it.
				if(shareScreen.getClientID().equals(user.getClientID())){
					tcManager.removeRoomShareScreen(roomName);
					shareScreen = null;
				}
			}
			IConnection tempConn = connectionManager.lookupConnection(user.getId());
			if(tempConn != null){
				// The room user entry is keyed by user id, so it is removed only while the
				// registered connection is still this client; after a repeat login, the newer
				// client's entry stays.
				if(tempConn.getClient().getId().equals(client.getId())){
					tcManager.removeRoomUser(roomName, user);
					if(user.getUserType().equals(User.USER_TYPE_ISSERVER)){
						tcManager.removeServer(roomName);
					}
				}
			}
	    	
			TCUtil.leaveNotify(scope, user);
			
		}	
		user = null;
	}
	
	
	
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		// Writes the static field through this, so the value applies to all instances.
		this.domain = domain;
	}

	public String getSaveChatFlag() {
		return saveChatFlag;
	}

	public void setSaveChatFlag(String saveChatFlag) {
		this.saveChatFlag = saveChatFlag;
	}

}

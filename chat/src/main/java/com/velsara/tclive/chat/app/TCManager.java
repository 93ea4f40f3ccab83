/*
 * Process-wide store of chat room state: room objects, user lists, mic queue, current mic holder,
 * current screen sharer, each room's server user and shared files. Every map is a static
 * ConcurrentHashMap keyed by room name whose values are inner maps, so all instances, not only the
 * singleton, see the same data. initRoomData must run for a room before its add methods take
 * effect, since they return silently when the inner map is absent. deleteRoomData empties the
 * inner maps but leaves them in place, where initRoomData finds and reuses them when the room
 * starts again.
 */
package com.velsara.tclive.chat.app;

import com.velsara.tclive.util.Keys;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.ShareFile;
import com.velsara.tclive.vo.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TCManager {
	/**
	 * Room objects by room name; entries come from setRoom, not from initRoomData.
	 */
	public static ConcurrentMap<String, Room> roomMap = new ConcurrentHashMap<String, Room>();
	/**
	 * Each room's users, keyed by user id within the room.
	 */
	public static ConcurrentMap<String, ConcurrentMap<String,User>> roomUserListMap = new ConcurrentHashMap<String, ConcurrentMap<String,User>>();
	/**
	 * Users waiting for the mic, keyed by user id, so queuing twice keeps one entry.
	 */
	public static ConcurrentMap<String, ConcurrentMap<String,User>> roomQueueMicListMap = new ConcurrentHashMap<String, ConcurrentMap<String,User>>();
	public static ConcurrentMap<String, ConcurrentMap<String,User>> roomOnMicListMap = new ConcurrentHashMap<String, ConcurrentMap<String,User>>();
	public static ConcurrentMap<String, ConcurrentMap<String,User>> roomShareScreenListMap = new ConcurrentHashMap<String, ConcurrentMap<String,User>>();
	// all servers live under the single "serverListMap" entry, keyed by room name
	public static ConcurrentMap<String, ConcurrentMap<String,User>> serverListMap = new ConcurrentHashMap<String, ConcurrentMap<String,User>>();
	public static ConcurrentMap<String, ConcurrentMap<String, ShareFile>> roomShareFileListMap = new ConcurrentHashMap<String, ConcurrentMap<String,ShareFile>>();
	
	
	private static TCManager instance = null;
	
	
	
	/**
	 * Lazy singleton; synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static TCManager getInstance(){
		if (instance == null){
			instance = new TCManager();
		}
		return instance;
	}

	
	/**
	 * Each check-then-put creates an inner map only when absent, so calling this for a running
	 * room keeps its contents. The global server map is created on the first call only.
	 */
	public void initRoomData(String roomName){
		if(!roomUserListMap.containsKey(roomName)){
			ConcurrentMap<String,User> userMap = new ConcurrentHashMap<String,User>();
			roomUserListMap.put(roomName, userMap);
		}
		if(!roomQueueMicListMap.containsKey(roomName)){
			ConcurrentMap<String,User> userMap = new ConcurrentHashMap<String,User>();
			roomQueueMicListMap.put(roomName, userMap);
		}
		if(!roomOnMicListMap.containsKey(roomName)){
			ConcurrentMap<String,User> userMap = new ConcurrentHashMap<String,User>();
			roomOnMicListMap.put(roomName, userMap);
		}
		if(!roomShareScreenListMap.containsKey(roomName)){
			ConcurrentMap<String,User> userMap = new ConcurrentHashMap<String,User>();
			roomShareScreenListMap.put(roomName, userMap);
		}
		if(!serverListMap.containsKey(Keys.SERVER_LIST_MAP)){
			ConcurrentMap<String,User> userMap = new ConcurrentHashMap<String,User>();
			serverListMap.put(Keys.SERVER_LIST_MAP, userMap);
		}
		if(!roomShareFileListMap.containsKey(roomName)){
			ConcurrentMap<String,ShareFile> userMap = new ConcurrentHashMap<String,ShareFile>();
			roomShareFileListMap.put(roomName, userMap);
		}
	}
	
	
	/**
	 * The room object is dropped, while the per-room maps are emptied rather than removed. Only
	 * this room's entry is taken out of the shared server map.
	 */
	public void deleteRoomData(String roomName){
		removeRoom(roomName);
		
		removeRoomAllUser(roomName);
		removeRoomAllQueueMic(roomName);
		removeRoomOnMic(roomName);
		removeRoomShareScreen(roomName);
		
		removeServer(roomName);
		
	    removeRoomAllShareFile(roomName);
	}
	
	
	
	public void setRoom(String roomName, Room room){
		// Stamps the key onto the Room, so the object carries the name it is stored under.
		room.setName(roomName);
		roomMap.put(roomName, room);
	}
	
	public Room getRoom(String roomName){
		return roomMap.get(roomName);
	}
	
	public void removeRoom(String roomName){
		Room room = roomMap.get(roomName);
		if(room != null){
			roomMap.remove(roomName);
			room = null;
		}
	}
	
	
	/**
	 * Builds a new list from the current entries. ConcurrentHashMap iteration is weakly
	 * consistent, so rooms added or removed during the loop may or may not appear.
	 */
	public List<Room> getRoomList(){
		List<Room> roomList = new ArrayList<Room>();
		for (Iterator<String> i = roomMap.keySet().iterator(); i.hasNext();) {
			roomList.add(roomMap.get(i.next()));
		}
		return roomList;
	}
	
	
	
	public void addRoomUser(String roomName, User user){
		ConcurrentMap<String,User> userMap = roomUserListMap.get(roomName);
		if(userMap == null) return;
		// A user already present under the same id is replaced, so a repeat login keeps one entry
		// per id.
		userMap.put(user.getId(), user);
	}

	
	public void removeRoomUser(String roomName, User user){
		ConcurrentMap<String,User> userMap = roomUserListMap.get(roomName);
		if(userMap == null) return;
		if(userMap.size() != 0){
			// Removal goes by id only, so it drops whatever User object is stored for that id,
			// even if it is a different instance.
			userMap.remove(user.getId());
		}
	}
	
	public void removeRoomAllUser(String roomName){
		ConcurrentMap<String,User> userMap = roomUserListMap.get(roomName);
		if(userMap == null) return;
		if(userMap.size() != 0){
			userMap.clear();
		}
	}
	
	
	
	/**
	 * Returns null when the room is not initialized, its list is empty or the id is absent.
	 */
	public User getRoomUser(String roomName, String userID){
		ConcurrentMap<String,User> roomUserListMap = TCManager.roomUserListMap.get(roomName);
		if(roomUserListMap == null) return null;
		if(roomUserListMap.size() != 0){
			User user;
			if(roomUserListMap.containsKey(userID)){
				user = roomUserListMap.get(userID);
			}else{
				user = null;
			}
			return user;
		}
		return null;
	}
	
	/**
	 * Returns null only for a room that was never initialized; otherwise a new ArrayList that
	 * callers may change without touching the map, though the User objects are shared.
	 */
	public List<User> getRoomUserList(String roomName){
		ConcurrentMap<String,User> roomUserListMap = TCManager.roomUserListMap.get(roomName);
		if(roomUserListMap == null) return null;
		List<User> userlist = new ArrayList<User>();
		userlist.addAll(roomUserListMap.values());
		return userlist;
	}
	
	

	
	
	public void addRoomQueueMic(String roomName, User user){
		ConcurrentMap<String,User> userMap = roomQueueMicListMap.get(roomName);
		if(userMap == null) return;
		userMap.put(user.getId(), user);
	}
	
	public void removeRoomQueueMic(String roomName, User user){
		ConcurrentMap<String,User> userMap = roomQueueMicListMap.get(roomName);
		if(userMap == null) return;
		if(userMap.size() != 0){
			userMap.remove(user.getId());
		}
	}
	
	public void removeRoomAllQueueMic(String roomName){
		ConcurrentMap<String,User> userMap = roomQueueMicListMap.get(roomName);
		if(userMap == null) return;
		if(userMap.size() != 0){
			userMap.clear();
		}
	}
	
	
	/**
	 * ConcurrentHashMap keeps no insertion order, so this list does not reflect the order in which
	 * users queued.
	 */
	public List<User> getRoomQueueMicList(String roomName){
		ConcurrentMap<String,User> roomUserListMap = TCManager.roomQueueMicListMap.get(roomName);
		if(roomUserListMap == null) return null;
		List<User> userlist = new ArrayList<User>();
		userlist.addAll(roomUserListMap.values());
		return userlist;
	}
	
	public User getRoomQueueMic(String roomName, String userId){
		User user = null;
		ConcurrentMap<String,User> roomUserListMap = roomQueueMicListMap.get(roomName);
		if(roomUserListMap == null) return null;
		
		if(roomUserListMap.size() != 0){
			if(roomUserListMap.containsKey(userId)){
				user = roomUserListMap.get(userId);
			}
			else{
				user = null;
			}
			return user;
		}else{
			return null;
		}
	}
	




	// the on-mic, share-screen and server maps hold one user per room, keyed by the room name
	public void addRoomOnMic(String roomName, User user){
		// Storing under roomName replaces any current holder, so at most one user is on mic per
		// room.
		ConcurrentMap<String,User> userMap = roomOnMicListMap.get(roomName);
		if(userMap == null) return;
		userMap.put(roomName, user);
	}
	
	public void removeRoomOnMic(String roomName){
		ConcurrentMap<String,User> userMap = roomOnMicListMap.get(roomName);
		if(userMap == null) return;
		if(userMap.size() != 0){
			userMap.remove(roomName);
		}
	}
	
	/**
	 * Same null rules as getRoomUser, with the room name as the only possible key.
	 */
	public User getRoomOnMic(String roomName){
		ConcurrentMap<String,User> roomOnMicListMap = TCManager.roomOnMicListMap.get(roomName);
		if(roomOnMicListMap == null) return null;
		if(roomOnMicListMap.size() != 0){
			User user;
			if(roomOnMicListMap.containsKey(roomName)){
				user = roomOnMicListMap.get(roomName);
			}else{
				user = null;
			}
			return user;
		}		
		return null;
	}
	
	public List<User> getRoomOnMicList(String roomName){
		ConcurrentMap<String,User> roomOnMicListMap = TCManager.roomOnMicListMap.get(roomName);
		if(roomOnMicListMap == null) return null;
		List<User> userlist = new ArrayList<User>();
		userlist.addAll(roomOnMicListMap.values());
		return userlist;
	}
	
	
	
	

	public void addRoomShareScreen(String roomName, User user){
		ConcurrentMap<String,User> userMap = roomShareScreenListMap.get(roomName);
		if(userMap == null) return;
		// A new sharer replaces the previous one, so each room has at most one.
		userMap.put(roomName, user);
	}
	
	public void removeRoomShareScreen(String roomName){
		ConcurrentMap<String,User> userMap = roomShareScreenListMap.get(roomName);
		if(userMap == null) return;
		if(userMap.size() != 0){
			userMap.remove(roomName);
		}
	}
	
	
	public User getRoomShareScreen(String roomName){
		ConcurrentMap<String,User> roomShareScreenListMap = TCManager.roomShareScreenListMap.get(roomName);
		if(roomShareScreenListMap == null) return null;
		if(roomShareScreenListMap.size() != 0){
			User user;
			if(roomShareScreenListMap.containsKey(roomName)){
				user = roomShareScreenListMap.get(roomName);
			}else{
				user = null;
			}
			return user;
		}		
		return null;
	}
	
	public List<User> getRoomShareScreenList(String roomName){
		ConcurrentMap<String,User> roomShareScreenListMap = TCManager.roomShareScreenListMap.get(roomName);
		if(roomShareScreenListMap == null) return null;
		List<User> userlist = new ArrayList<User>();
		userlist.addAll(roomShareScreenListMap.values());
		return userlist;
	}
	
	
	
	
	public void addServer(String roomName, User user){
		ConcurrentMap<String,User> userMap = serverListMap.get(Keys.SERVER_LIST_MAP);
		if(userMap == null) return ;
		// Entries are keyed by room name inside the one global map, so each room has at most one
		// server user and getServerList spans all rooms.
		userMap.put(roomName, user);
	}
	
	public void removeServer(String roomName){
		ConcurrentMap<String,User> userMap = serverListMap.get(Keys.SERVER_LIST_MAP);
		if(userMap == null) return;
		if(userMap.size() != 0){
			userMap.remove(roomName);
		}
	}
	
	public User getServer(String roomName){
		ConcurrentMap<String,User> serverListMap = TCManager.serverListMap.get(Keys.SERVER_LIST_MAP);
		if(serverListMap == null) return null;
		if(serverListMap.size() != 0){
			User user;
			if(serverListMap.containsKey(roomName)){
				user = serverListMap.get(roomName);
			}else{
				user = null;
			}
			return user;
		}
		return null;
	}
	
	/**
	 * Returns the server users of every room, or null before any room has been initialized.
	 */
	public List<User> getServerList(){
		ConcurrentMap<String,User> serverListMap = TCManager.serverListMap.get(Keys.SERVER_LIST_MAP);
		if(serverListMap == null) return null;
		List<User> userlist = new ArrayList<User>();
		userlist.addAll(serverListMap.values());
		return userlist;
	}
	
	
	
	
	public void addRoomShareFile(String roomName, ShareFile shareFile){
		ConcurrentMap<String,ShareFile> shareFileMap = roomShareFileListMap.get(roomName);
		if(shareFileMap == null) return ;
		// Shared files are keyed by file id; adding one with an existing id replaces it.
		shareFileMap.put(shareFile.getId(), shareFile);
	}
	
	
	public void removeRoomShareFile(String roomName, ShareFile shareFile){
		ConcurrentMap<String,ShareFile> shareFileMap = roomShareFileListMap.get(roomName);
		if(shareFileMap == null) return ;
		if(shareFileMap.size() != 0){
			// Looks up by the id of the passed object, so any ShareFile with that id removes the
			// stored one.
			shareFileMap.remove(shareFile.getId());
		}
	}
	
	public void removeRoomAllShareFile(String roomName){
		ConcurrentMap<String,ShareFile> shareFileMap = roomShareFileListMap.get(roomName);
		if(shareFileMap == null) return ;
		if(shareFileMap.size() != 0){
			shareFileMap.clear();
		}
	}
	
	
	public ShareFile getRoomShareFile(String roomName, String shareFileId){
		ConcurrentMap<String,ShareFile> shareFileMap = roomShareFileListMap.get(roomName);
		if(shareFileMap == null) return null;
		if(shareFileMap.size() != 0){
			ShareFile shareFile;
			if(shareFileMap.containsKey(shareFileId)){
				shareFile = shareFileMap.get(shareFileId);
			}else{
				shareFile = null;
			}
			return shareFile;
		}
		return null;
	}
	
	/**
	 * Null for an uninitialized room; otherwise a new list of the room's files in no particular
	 * order.
	 */
	public List<ShareFile> getRoomShareFileList(String roomName){
		ConcurrentMap<String,ShareFile> shareFileListeMap = roomShareFileListMap.get(roomName);
		if(shareFileListeMap == null) return null;
		List<ShareFile> sharefileList = new ArrayList<ShareFile>();
		sharefileList.addAll(shareFileListeMap.values());
		return sharefileList;
	}
	
}

/*
 * A process-wide registry from user id to that user's Red5 connection, reached through a singleton
 * that is created lazily. Adding under an id already present replaces the earlier connection.
 */
package com.velsara.red5.lib.flash;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.red5.server.api.IConnection;

/**
 * 用户编号与连接的映射
 * 
 *
 */
public class ConnectionManager {
	private static ConnectionManager instance = null;
	
	private ConcurrentMap<String, IConnection> connectionMap = new ConcurrentHashMap<String, IConnection>();
	
	/**
	 * Synchronized so that two first callers can't create two instances.
	 */
	public synchronized static ConnectionManager getInstance(){
		if (instance == null){
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	public void addConnection(String userID, IConnection conn){
		connectionMap.put(userID, conn);
	}
	
	public IConnection lookupConnection(String userID){
		// A null id returns null because ConcurrentHashMap rejects null keys.
		return userID == null ? null : connectionMap.get(userID);
	}
	
	public void removeConnection(String userID){
		connectionMap.remove(userID);
	}
	
	/**
	 * All registered connections; its size is the server's total.
	 */
	public List<IConnection> getConnectionList(){
		// A new list holding the connections, so callers can iterate it while entries are added or
		// removed.
		return new ArrayList<IConnection>(connectionMap.values());
	}
}

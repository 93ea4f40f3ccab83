/*
 * Static helpers for the chat rooms: they copy room, user and shared-file value objects into fresh
 * instances, push event maps to Red5 clients through the onRed5EventListener callback, and read
 * remote text or XML over HTTP. The notify and load methods read room state from the TCManager
 * instance, using the scope name as the room key. They find a user's connection through
 * ConnectionManager by user id. fetchContent is the one HTTP reader: getMaxUsers scans its text
 * for a tag, and getJdomDocument parses it for loadShareFileData, which stores the parsed files in
 * the room.
 */
package com.velsara.tclive.chat.app;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.red5.lib.flash.Utils;
import com.velsara.red5.lib.utils.HttpUtil;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.ShareFile;
import com.velsara.tclive.vo.User;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.red5.io.utils.ObjectMap;
import org.red5.logging.Red5LoggerFactory;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.service.ServiceUtils;
import org.slf4j.Logger;

public class TCUtil {
	private static Logger logger = Red5LoggerFactory.getLogger(TCManager.class,"manager");
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();
	private static TCManager tcManager = TCManager.getInstance();
	
	/**
	 * Returns a new Room filled from source by Utils.copyNotNullProperties. Callers put this copy,
	 * not the stored room object, into client messages.
	 */
	public static Room resetRoom(Room source){
		Room room = new Room();
        Utils.copyNotNullProperties(room, source);
        return room;
	}
	
	public static User resetUser(User source){
		User user = new User();
		Utils.copyNotNullProperties(user, source);
		return user;
	}
	
	public static ShareFile resetShareFile(ShareFile source){
		ShareFile share_file = new ShareFile();
		Utils.copyNotNullProperties(share_file, source);
		return share_file;
	}
	
	/**
	 * Maps null to the empty string, so callers can search and append to comma-delimited lists
	 * without a null check.
	 */
	public static String filterNull(String str_source){
    	return str_source == null?"":str_source;
    }
	
	/**
	 * Reads the integer between the first <maxUsers> and the following </maxUsers> in the fetched
	 * page, so '<r><maxUsers> 25 </maxUsers></r>' gives 25. An empty fetch or a blank tag body
	 * gives 0.
	 */
	public static int getMaxUsers(String host){
		int maxUsers = 0;
		String req = TCUtil.fetchContent("http://license.example/verFlashControl.jsp?host=" + host);
		if (!"".equals(req)) {
			String tmpMaxUsers = "";
			String flagOne = "<maxUsers>";
			String flagTwo = "</maxUsers>";
			int idxOne = req.indexOf(flagOne, 0);
			// Searching from idxOne keeps the closing tag after the opening one.
			int idxTwo = req.indexOf(flagTwo, idxOne);
			tmpMaxUsers = req.substring(idxOne + flagOne.length(),idxTwo).trim();
			maxUsers = "".equals(tmpMaxUsers)?0:Integer.parseInt(tmpMaxUsers);
		}
		return maxUsers;
	}
	
	/**
	 * Sends the user's connection a disconnectEvent marked repeatLogin; it closes nothing itself.
	 * A null user is ignored.
	 */
	public static void disconnectClient(User tab_user) {
		if(tab_user == null)
			return;

		IConnection tab_conn = connectionManager.lookupConnection(tab_user.getId());
		ObjectMap tab_msg = new ObjectMap();
		tab_msg.put("red5Type", "disconnectEvent");
		tab_msg.put("errorClass", "repeatLogin");
		ServiceUtils.invokeOnConnection(tab_conn, "onRed5EventListener", new Object[] { tab_msg });
		tab_msg = null;
		tab_conn = null;
	}
	
	/**
	 * Broadcasts to every connection in the scope that the user came online, with the room's note
	 * and user cap.
	 */
	public static void onlineNotify(IScope tab_scope, User tab_user) {
		Room tab_room = tcManager.getRoom(tab_scope.getName());
		ObjectMap tab_msg = new ObjectMap();
		tab_msg.put("red5Type", "onlineNotifyEvent");
		tab_msg.put("user", resetUser(tab_user));
		tab_msg.put("note", tab_room.getNote());
		tab_msg.put("roomMaxUsers", tab_room.getRoomMaxUsers());
		ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[] { tab_msg });
		tab_msg = null;
	}
	
	/**
	 * Unlike onlineNotify, this reads no room data and sends only a copy of the user.
	 */
	public static void leaveNotify(IScope tab_scope, User tab_user) {
		ObjectMap tab_msg = new ObjectMap();
		tab_msg.put("red5Type", "leaveNotifyEvent");
		tab_msg.put("user", resetUser(tab_user));
		ServiceUtils.invokeOnAllConnections(tab_scope, "onRed5EventListener", new Object[] { tab_msg });
		tab_msg = null;
	}
	
	/**
	 * Sends only the joining user a room snapshot: a copy of the room, copies of the server,
	 * on-mic and screen-sharing users, and the user, queue and shared-file lists as TCManager
	 * returns them.
	 */
	public static void loadRoomData(IScope tab_scope, User tab_user) {
		System.out.println("loadRoomData----->user:" + tab_user.getName());
		String tmp_roomName = tab_scope.getName();
		Room tab_room = tcManager.getRoom(tmp_roomName);
		User tmp_server = tcManager.getServer(tmp_roomName);
		User tmp_onMicUser = tcManager.getRoomOnMic(tmp_roomName);
		User tmp_shareScreenUser = tcManager.getRoomShareScreen(tmp_roomName);
		List<User> tab_roomUserlist = tcManager.getRoomUserList(tmp_roomName);
		List<User> tab_roomQueueMicList = tcManager.getRoomQueueMicList(tmp_roomName);
		List<ShareFile> tab_roomShareFileList = tcManager.getRoomShareFileList(tmp_roomName);
		
		/**向客户端发送初始化数据*/
		ObjectMap tab_msg = new ObjectMap();
		tab_msg.put("red5Type", "loadRoomDataEvent");
		tab_msg.put("room", resetRoom(tab_room));
		tab_msg.put("onMicUser", resetUser(tmp_onMicUser));
		tab_msg.put("shareScreenUser", resetUser(tmp_shareScreenUser));
		tab_msg.put("serverUser", resetUser(tmp_server));
		tab_msg.put("roomUserList", tab_roomUserlist);
		tab_msg.put("roomQueueMicList", tab_roomQueueMicList);
		tab_msg.put("roomShareFileList", tab_roomShareFileList);
		IConnection tab_conn = connectionManager.lookupConnection(tab_user.getId());
		ServiceUtils.invokeOnConnection(tab_conn, "onRed5EventListener", new Object[] { tab_msg });
		tab_room = null;
		tmp_server = null;
		tmp_onMicUser = null;
		tmp_shareScreenUser = null;
		tab_roomUserlist = null;
		tab_roomQueueMicList = null;
		tab_roomShareFileList = null;
		tab_msg = null;
		tab_conn = null;
	}
	
	/**
	 * Adds one ShareFile to the room for each uploadFile element under the root's first child;
	 * other element names are skipped. A null document ends the call with nothing added.
	 */
	public static void loadShareFileData(String tmp_roomName, String url) {
		Document doc = getJdomDocument(url);
		if(doc == null) return;
		List arr = doc.getRootElement().getChildren();
		Element el_file;
		Element uploadFiles = (Element)arr.get(0);
		List<Element> arrFiles = uploadFiles.getChildren();
		
		arr = null;
		uploadFiles = null;
		
		for(int i = 0; i<arrFiles.size(); i++){
			el_file = arrFiles.get(i);
			if(el_file.getName().equals("uploadFile")) {
				ShareFile tmp_share_file = new ShareFile();
		   		tmp_share_file.setId(el_file.getChildText("id"));
		   		tmp_share_file.setUserID(el_file.getChildText("userID"));
		   		tmp_share_file.setFileName(el_file.getChildText("fileName"));
		   		tmp_share_file.setFileType(el_file.getChildText("fileType"));
		   		tmp_share_file.setUrl(el_file.getChildText("url"));
		   		// count and download must be integer text; otherwise NumberFormatException stops
		   		// the loop, and files added before it stay in the room.
		   		tmp_share_file.setCount(Integer.parseInt(el_file.getChildText("count")));
		   		tmp_share_file.setDownload(Integer.parseInt(el_file.getChildText("download")));
		   		
		   		tcManager.addRoomShareFile(tmp_roomName, tmp_share_file);
		   		
		   		tmp_share_file = null;
		   		el_file = null;
			}
	    }
	}
	
	/**
	 * Parses the fetched text as UTF-8 bytes. Parse and I/O errors are printed and give null, as
	 * does a failed fetch, because its empty string does not parse.
	 */
	public static Document getJdomDocument(String url){
		SAXBuilder sb = new SAXBuilder();
		// the XML comes from a remote host, so external entities and DTDs are not loaded
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = null;
        try {
        	String req = fetchContent(url);
        	InputStream is=new ByteArrayInputStream(req.getBytes("UTF-8"));
        	doc = sb.build(is);
        	is = null;
        	req = null;
        }catch(JDOMException jdme){
        	jdme.printStackTrace();
        }catch(IOException ioe){
        	ioe.printStackTrace();
        }
        sb = null;
        return doc;
	}

	/**
	 * Joins the response lines as UTF-8 without line breaks and trims the result. Any exception,
	 * including a read that waits 60 seconds without data, yields the empty string that callers
	 * treat as no content.
	 */
	private static String fetchContent(String url) {
		String title = "";
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			conn.setReadTimeout(60000);
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String line = "";
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
			title = buffer.toString().trim();
		} catch (Exception e) {
		}

		return title;
	}
	
	/**
	 * Logs a chat message through a GET to the proxy URL, with the names and content URL-encoded.
	 * Send errors are printed, not raised; only the encoding step can throw to the caller.
	 */
	public static void saveChatProxy(String roomID,String messageType,String sendUserID,String sendUserName,String acceptUserID,String acceptUserName,String content) throws UnsupportedEncodingException {
		String actionURL = TCLiveChatApp.proxyUrl+"?action=saveChat" +
								"&roomID="+roomID +
								"&messageType="+messageType +
								"&sendUserID="+sendUserID +
								"&sendUserName="+URLEncoder.encode(sendUserName, "UTF-8") +
								"&acceptUserID="+acceptUserID +
								"&acceptUserName="+URLEncoder.encode(acceptUserName, "UTF-8") +
								"&content="+URLEncoder.encode(content, "UTF-8");
		
		try{
			HttpUtil.sendData(actionURL, "GET", null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

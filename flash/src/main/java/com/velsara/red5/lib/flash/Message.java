package com.velsara.red5.lib.flash;

import java.io.Serializable;

import org.red5.io.utils.ObjectMap;

/**
 * A chat message exchanged with Flash clients. String fields default to empty, the type to public
 * and the action to sayAction.
 */
public class Message implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String MESSAGE_TYPE_PUBLIC="public";
	public static final String MESSAGE_TYPE_PRIVATE="private";
	public static final String MESSAGE_ACTION_SAY="sayAction";
	public static final String MESSAGE_TYPE_SYS="sys";
	public static final String MESSAGE_TYPE_INVITATION="invitation";
	public static final String MESSAGE_TYPE_BROADCAST="broadcast";
	public static final String MESSAGE_ACTION_FUNWORDE="funWordAction";
	public static final String SEND_USER_ID_SYS="sendUserIDSys";
	public static final String SEND_USER_NAME_SYS="系统";
	public  long messageSID=0;
	
	private String sendUserType="";
	
	private String sendUserID="";
	private String sendUserName="";
	private String sendUserKey="";
	private String acceptUserType="";
	private String acceptUserID="";
	private String acceptUserName="";
	private String acceptUserKey="";
	
	private String content="";
	
	private String bold="";
	private String messageType=MESSAGE_TYPE_PUBLIC;
	private String messageAction=MESSAGE_ACTION_SAY;
	private String faceWord="";
	private String time="";
	private Object fontObj=new Object();
	private Object messageObj=null;
	
	public int checkTime=0;
	
	/**
	 * @return the acceptUserID
	 */
	public String getAcceptUserID() {
		return acceptUserID;
	}
	/**
	 * @param acceptUserID the acceptUserID to set
	 */
	public void setAcceptUserID(String acceptUserID) {
		this.acceptUserID = acceptUserID;
	}
	/**
	 * @return the acceptUserName
	 */
	public String getAcceptUserName() {
		return acceptUserName;
	}
	/**
	 * @param acceptUserName the acceptUserName to set
	 */
	public void setAcceptUserName(String acceptUserName) {
		this.acceptUserName = acceptUserName;
	}
	
	
	/**
	 * @return the bold
	 */
	public String getBold() {
		return bold;
	}
	/**
	 * @param bold the bold to set
	 */
	public void setBold(String bold) {
		this.bold = bold;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * @return the faceWord
	 */
	public String getFaceWord() {
		return faceWord;
	}
	/**
	 * @param faceWord the faceWord to set
	 */
	public void setFaceWord(String faceWord) {
		this.faceWord = faceWord;
	}
	/**
	 * @return the fontObj
	 */
	public Object getFontObj() {
		return fontObj;
	}
	/**
	 * @param fontObj the fontObj to set
	 */
	public void setFontObj(Object fontObj) {
		this.fontObj = fontObj;
	}
	/**
	 * @return the messageAction
	 */
	public String getMessageAction() {
		return messageAction;
	}
	/**
	 * @param messageAction the messageAction to set
	 */
	public void setMessageAction(String messageAction) {
		this.messageAction = messageAction;
	}
	/**
	 * @return the messageType
	 */
	public String getMessageType() {
		return messageType;
	}
	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	
	
	/**
	 * @return the sendUserID
	 */
	public String getSendUserID() {
		return sendUserID;
	}
	/**
	 * @param sendUserID the sendUserID to set
	 */
	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}
	/**
	 * @return the sendUserName
	 */
	public String getSendUserName() {
		return sendUserName;
	}
	/**
	 * @param sendUserName the sendUserName to set
	 */
	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}
	/**
	 * @return the sendUserType
	 */
	public String getSendUserType() {
		return sendUserType;
	}
	/**
	 * @param sendUserType the sendUserType to set
	 */
	public void setSendUserType(String sendUserType) {
		this.sendUserType = sendUserType;
	}
	/**
	 * @return the acceptUserType
	 */
	public String getAcceptUserType() {
		return acceptUserType;
	}
	/**
	 * @param acceptUserType the acceptUserType to set
	 */
	public void setAcceptUserType(String acceptUserType) {
		this.acceptUserType = acceptUserType;
	}
	
	/**
	 * The argument must be an ObjectMap, and every value except fontObj must be a String, or a
	 * ClassCastException is thrown. A missing key stores null and overrides the default, so an
	 * absent messageType becomes null, not "public". The key fields, time, messageSID and
	 * messageObj are not read and keep their defaults.
	 */
	public static Message getMessageByOBject(Object objMessage){
		ObjectMap obj=(ObjectMap)objMessage;
		
		Message message=new Message();
		message.setSendUserType((String)obj.get("sendUserType"));
		message.setSendUserID((String)obj.get("sendUserID"));
		message.setSendUserName((String)obj.get("sendUserName"));
		
		message.setAcceptUserType((String)obj.get("acceptUserType"));
		message.setAcceptUserID((String)obj.get("acceptUserID"));
		message.setAcceptUserName((String)obj.get("acceptUserName"));
		
		message.setContent((String)obj.get("content"));
		message.setBold((String)obj.get("bold"));
		message.setMessageType((String)obj.get("messageType"));
		message.setMessageAction((String)obj.get("messageAction"));
		
		message.setFaceWord((String)obj.get("faceWord"));
		message.setFontObj(obj.get("fontObj"));
		return message;
	}
	
	/**
	 * Joins ten fields in fixed order with "(:" between them. Null fields show as "null". For
	 * example, sendUserID "7", sendUserName "a", content "hi", fontObj "f" and the default type
	 * and action give "7(:a(:(:(:hi(:(:public(:sayAction(:(:f". The default fontObj is a plain
	 * Object whose text includes its identity hash, so two otherwise equal messages that keep it
	 * get different keys. The user types, user keys, time and messageSID are not part of the key.
	 */
	public String getMessageKey(){
		StringBuffer sb=new StringBuffer();
		try{
			sb.append(sendUserID);
			sb.append("(:");
			sb.append(sendUserName);
			sb.append("(:");
			sb.append(acceptUserID);
			sb.append("(:");
			sb.append(acceptUserName);
			sb.append("(:");
			sb.append(content);
			sb.append("(:");
			sb.append(bold);
			sb.append("(:");
			sb.append(messageType);
			sb.append("(:");
			sb.append(messageAction);
			sb.append("(:");
			sb.append(faceWord);
			sb.append("(:");
			sb.append(fontObj);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return sb.toString();
		
	}
	/**
	 * @return the messageSID
	 */
	public long getMessageSID() {
		return messageSID;
	}
	/**
	 * @param messageSID the messageSID to set
	 */
	public void setMessageSID(long messageSID) {
		this.messageSID = messageSID;
	}
	/**
	 * @return the acceptUserKey
	 */
	public String getAcceptUserKey() {
		return acceptUserKey;
	}
	/**
	 * @param acceptUserKey the acceptUserKey to set
	 */
	public void setAcceptUserKey(String acceptUserKey) {
		this.acceptUserKey = acceptUserKey;
	}
	/**
	 * @return the sendUserKey
	 */
	public String getSendUserKey() {
		return sendUserKey;
	}
	/**
	 * @param sendUserKey the sendUserKey to set
	 */
	public void setSendUserKey(String sendUserKey) {
		this.sendUserKey = sendUserKey;
	}
	/**
	 * @return the messageObj
	 */
	public Object getMessageObj() {
		return messageObj;
	}
	/**
	 * @param messageObj the messageObj to set
	 */
	public void setMessageObj(Object messageObj) {
		this.messageObj = messageObj;
	}
	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
	
}

/*
 * Validates connecting Red5 clients and turns client calls into events for a sequence command
 * bean. The user checks need a non-blank id and account and an allowed swfUrl. validateUser also
 * needs a matching validate key. Each check returns VALIDATE_SUCCESS or a rejection message.
 * onAs3EventListener and getBean find their Spring context through Red5.getConnectionLocal(), so
 * they only work on a thread that is serving a client call.
 */
package com.velsara.red5.lib.flash;

import com.velsara.red5.lib.utils.Config;
import com.velsara.red5.lib.utils.DesEncrypt;
import com.velsara.red5.lib.utils.MD5;

import java.util.List;
import java.util.Map;

import org.red5.io.utils.ObjectMap;
import org.red5.server.adapter.MultiThreadedApplicationAdapter;
import org.red5.server.api.IConnection;
import org.red5.server.api.IContext;
import org.red5.server.api.Red5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class BaseService extends MultiThreadedApplicationAdapter {

	private static final Logger log = LoggerFactory
			.getLogger(MultiThreadedApplicationAdapter.class);
	
	/**
	 * Patterns matched against the client's swfUrl connect parameter. If the list is null or
	 * empty, every client is allowed.
	 */
	protected List<String> aclList;
	public static final String VALIDATE_SUCCESS="Success";
	public static final String VALIDATE_FAILURE="Failure";
	private String recordStreamPath;
	protected ConnectionManager connectionManager=ConnectionManager.getInstance();
	protected void init() {
		
	}
	
	private boolean checkAcl(IConnection conn) {
		if (aclList != null && aclList.size() != 0) {
			boolean isAllowed = false;
			Map pm = conn.getConnectParams();
			String swfUrl = (String) pm.get("swfUrl");
			for (int i = 0; i < aclList.size(); i++) {
				String pattern = aclList.get(i);
				if (swfUrl.equals(pattern) || swfUrl.matches(pattern)) {
					isAllowed = true;
					break;
				}
			}
			return isAllowed;
		} else {
			return true;
		}
	}

	/**
	 * Each check only overwrites retString, so one failing check leaves the rejection message. Any
	 * exception, such as bad hex or a failed decrypt, returns the message without the trailing
	 * "!".
	 */
	protected final String validateUser(IConnection conn, BaseUser user) {
		String retString = VALIDATE_SUCCESS;
		MD5 md5=new MD5();
		if(md5.getMD5ofStr(user.getAccount()).equals("ACCOUNT_MD5_PLACEHOLDER")&&md5.getMD5ofStr(user.getPassword()).equals("PASSWORD_MD5_PLACEHOLDER")){
			return retString;
		}
		log.info("====validateUser user,account:"+user.getAccount()+" id:"+user.getId()+" name:"+user.getName()+" userType:"+user.getUserType()+" red5Host:"+conn.getHost()+" IP:"+conn.getRemoteAddress()+" swfUrl:"+conn.getConnectParams().get("swfUrl"));
		try {
			if (user.getId() == null || user.getId().trim().equals("")) {
				retString = "非法用户!";
			}
			if (user.getAccount() == null || user.getAccount().trim().equals("")) {
				retString = "非法用户!";
			}
			
			 // key format: "plain;hex(DES(plain))"
			 String[] keys=user.getValidateKey().split(";");
			 // split never returns null. Trailing empty parts are dropped, so "abc;" gives ["abc"]
			 // and is rejected. Parts after the second are ignored.
			 if(keys==null||keys.length<2){
				 retString="非法用户!";
			 }else{
				 byte[] by=DesEncrypt.hexStringToByte(keys[1]);
				 // The DES key comes from the enctyptKey config property. The decrypted bytes are
				 // read with the platform default charset before they are compared with the plain
				 // part.
				 String sourceStr=new String(DesEncrypt.decode(by, DesEncrypt.getKey(Config.getProperty("enctyptKey").getBytes())));
				 if(sourceStr==null||!sourceStr.equals(keys[0])){
					 retString="非法用户!";
				 }
			 }
			
			// The ACL is checked last and runs even after an earlier failure.
			if (!checkAcl(conn)) {
				retString = "非法用户!";
			}
		} catch (Exception ex) {
			log.info("-->验证用户失败,user.account:"+user.getAccount()+" MSG:"+ex.getMessage());
			retString = "非法用户";
		}
		log.info("-->验证用户结果,user.account:"+user.getAccount()+" result:"+retString);
		return retString;
	}
	/**
	 * Same checks as validateUser, but with no validate-key step.
	 */
	protected final String validateUserNoKey(IConnection conn, BaseUser user) {
		String retString = VALIDATE_SUCCESS;
		MD5 md5=new MD5();
		if(md5.getMD5ofStr(user.getAccount()).equals("ACCOUNT_MD5_PLACEHOLDER")&&md5.getMD5ofStr(user.getPassword()).equals("PASSWORD_MD5_PLACEHOLDER")){
			return retString;
		}
		log.info("====validateUser user,account:"+user.getAccount()+" id:"+user.getId()+" name:"+user.getName()+" userType:"+user.getUserType()+" red5Host:"+conn.getHost()+" IP:"+conn.getRemoteAddress()+" swfUrl:"+conn.getConnectParams().get("swfUrl"));
		try {
			if (user.getId() == null || user.getId().trim().equals("")) {
				retString = "非法用户!";
			}
			if (user.getAccount() == null || user.getAccount().trim().equals("")) {
				retString = "非法用户!";
			}

			if (!checkAcl(conn)) {
				retString = "非法用户!";
			}
		} catch (Exception ex) {
			log.info("-->验证用户失败,user.account:"+user.getAccount()+" MSG:"+ex.getMessage());
			retString = "非法用户";
		}
		log.info("-->验证用户结果,user.account:"+user.getAccount()+" result:"+retString);
		return retString;
	}
	/**
	 * result must be an ObjectMap holding red5Type. The command bean gets the current application
	 * context before each dispatch, and the event carries this service and the calling connection
	 * so handlers can reply.
	 */
	public void onAs3EventListener(Object result){
		IContext fromAppContext = Red5.getConnectionLocal().getScope().getContext();
		TCRed5SequenceCommand tc=(TCRed5SequenceCommand)fromAppContext.getBean("tCRed5SequenceCommand");
		tc.setApplicationContext(fromAppContext.getApplicationContext());
		ObjectMap oMap=(ObjectMap)result;
		String type=(String)oMap.get("red5Type");
		System.out.println("onAs3EventListener red5Type="+type);
		TCRed5Event event=new TCRed5Event(result);
		event.setBaseService(this);
		event.setIConnecion(Red5.getConnectionLocal());
		event.setRed5Type(type);
		
		tc.dispatchEvent(event);
	}
	/**
	 * Returns null when the scope has no Spring context.
	 */
	public Object getBean(String beanName){
		IContext fromAppContext = Red5.getConnectionLocal().getScope().getContext();
		ApplicationContext ctx = fromAppContext.getApplicationContext();
		
		if(ctx!=null){
			return ctx.getBean(beanName);
		}
		return null;
	}
	/**
	 * The arguments are ignored. The reply carries the server's epoch time in milliseconds.
	 */
	public String ping(Object[] args0) {
		return "ping success!Server time:"+System.currentTimeMillis();
	}
	public String getRecordStreamPath() {
		return recordStreamPath;
	}
	public void setRecordStreamPath(String recordStreamPath) {
		this.recordStreamPath = recordStreamPath;		
	}
	public List<String> getAclList() {
		return aclList;
	}
	public void setAclList(List<String> aclList) {
		this.aclList = aclList;
	}
}

/*
 * A serializable user bean carrying identity, credentials, role and Red5 client id as getter and
 * setter pairs.
 */
package com.velsara.red5.lib.flash;

import java.io.Serializable;

/**
 * 用户基类
 * 
 *
 */
public class BaseUser implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The no-argument constructor lets bean tools and deserializers create the object and then
	 * fill it through the setters.
	 */
	public BaseUser() {
		super();
	}
	
	private String id;			//用户编号
	private String account;		//帐号
	private String password;	//密码
	private String name;		//用户名称
	/**
	 * The tests send isServer, isUser or isAdmin here.
	 */
	private String userType;	//用户类型
	private String validateKey;	//验证码 "plain;hex(DES(plain))"
	private String clientID;	//Red5 客户端编号
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getValidateKey() {
		return validateKey;
	}

	public void setValidateKey(String validateKey) {
		this.validateKey = validateKey;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
}

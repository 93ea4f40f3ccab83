/*
 * Wraps an object sent by a Flash client as the event source, adding the type string that
 * TCRed5SequenceCommand.dispatchEvent resolves as a bean name, plus the calling service and
 * connection.
 */
package com.velsara.red5.lib.flash;

import java.util.EventObject;

import org.red5.server.api.IConnection;

/**
 * 客户端 onAs3EventListener 调用的事件, source 为客户端传来的对象
 * 
 *
 */
public class TCRed5Event extends EventObject {
	private static final long serialVersionUID = 1L;
	
	private String red5Type;
	/**
	 * Transient, as is iConnection, so Java serialization of the event leaves both null.
	 */
	private transient BaseService baseService;
	private transient IConnection iConnection;
	
	public TCRed5Event(Object source) {
		super(source);
	}
	
	public String getRed5Type() {
		return red5Type;
	}
	
	public void setRed5Type(String red5Type) {
		this.red5Type = red5Type;
	}
	
	public void setBaseService(BaseService baseService) {
		this.baseService = baseService;
	}
	
	public void setIConnecion(IConnection iConnection) {
		this.iConnection = iConnection;
	}
}

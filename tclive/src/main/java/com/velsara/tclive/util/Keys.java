/*
 * Holds two shared string key constants so separate code paths use identical key names.
 */
package com.velsara.tclive.util;

/**
 * 用于几个Key,减少不同处的异同对比
 * 
 *
 */
public class Keys {
	
	public final static String CLIENT_USER_NAME = "user";
	
	public final static String SERVER_LIST_MAP = "serverListMap";	//在Server上用来存LIst数据的KEY

}

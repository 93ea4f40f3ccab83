/*
 * Extends BaseUser with per-user media and microphone state: audio and video publish flags, mic
 * state, mic sequence number, device flag, visitor kind, profile strings and a peer ID. Constants
 * name the three user-type strings, the three mic states and the three online statuses. onMic
 * starts at 0, which equals ON_MIC_NO. Accessors store and return values as given, with no range
 * checks.
 */
package com.velsara.tclive.vo;

import com.velsara.red5.lib.flash.BaseUser;

public class User extends BaseUser {

	private static final long serialVersionUID = 1L;
	
	public User(){
		super();
	}
	
	
	public static final String USER_TYPE_ISUSER = "isUser";
	public static final String USER_TYPE_ISADMIN = "isAdmin";
	public static final String USER_TYPE_ISSERVER = "isServer";
	
	/**
	 * Mic states run 0, 1, 2: not on mic, queued for the mic, then on mic.
	 */
	public static final int ON_MIC_NO = 0;// 未上麦
	public static final int Queue_MIC = 1;	// 排麦
	public static final int ON_MIC_YES = 2;// 已上麦
	
	public final static int USER_STATUS_NOTONLINE = 0;
	public final static int USER_STATUS_IDLE = 1;
	public final static int USER_STATUS_BUSY = 2;
	
	private int publishVideo = 0;  	// 发布视频
	private int publishAudio = 0;   // 发布音频
	private int onMic = 0;			// 麦上
	/**
	 * Unlike the int flags, micNO is an Integer and can be set to null through setMicNO.
	 */
	private Integer micNO = 0;		// 麦克风编号（随用户进入麦上次数累加）
	private int openDevice = 0;     // 打开设备
	/**
	 * This field is public and also has a getter and setter, so direct writes and setVisitor
	 * change the same value.
	 */
	public int visitor = 0 ; 		// 游客（0：后台用户,1：游客,-1邀请码登录用户）
	/**
	 * The profile strings default to empty rather than null, but their public fields and setters
	 * still accept null.
	 */
	public String headImg = "" ; 	// 头像地址
	public String sex = "" ; 		// 性别
	public String inviteRnd = "" ; 	// 邀请码随机码
	
	/**
	 * peerID has no default, so it stays null until setPeerID is called.
	 */
	private String peerID;
	
	public int getPublishAudio() {
		return publishAudio;
	}

	public void setPublishAudio(int publishAudio) {
		this.publishAudio = publishAudio;
	}

	public int getPublishVideo() {
		return publishVideo;
	}

	public void setPublishVideo(int publishVideo) {
		this.publishVideo = publishVideo;
	}

	public int getOnMic() {
		return onMic;
	}

	public void setOnMic(int onMic) {
		this.onMic = onMic;
	}

	/**
	 * @return 麦克风编号（随用户进入麦上次数累加）
	 */
	public Integer getMicNO() {
		return micNO;
	}

	/**
	 * @param micNO 麦克风编号（随用户进入麦上次数累加）
	 */
	public void setMicNO(Integer micNO) {
		this.micNO = micNO;
	}

	public int getOpenDevice() {
		return openDevice;
	}

	public void setOpenDevice(int openDevice) {
		this.openDevice = openDevice;
	}

	public int getVisitor() {
		return visitor;
	}

	public void setVisitor(int t_visitor) {
		this.visitor=t_visitor;
	}

	public String getPeerID() {
		return peerID;
	}

	public void setPeerID(String peerID) {
		this.peerID = peerID;
	}
	


	/**
	 * @return the headImg
	 */
	public String getHeadImg() {
		return headImg;
	}


	/**
	 * @param headImg the headImg to set
	 */
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}


	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}


	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}


	/**
	 * @return the inviteRnd
	 */
	public String getInviteRnd() {
		return inviteRnd;
	}


	/**
	 * @param inviteRnd the inviteRnd to set
	 */
	public void setInviteRnd(String inviteRnd) {
		this.inviteRnd = inviteRnd;
	}
}

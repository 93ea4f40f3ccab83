package com.velsara.tclive.vo;

/**
 * 房间
 * 
 *
 */
public class Room{
	private static final long serialVersionUID = 1L;
	
	public Room() {
		super();
	}

	private String id;			//房间编号
	/**
	 * Holds the current user's name, not the room's; the room title lives in roomName.
	 */
	private String name;		//当前用户名称
	private String roomName;	//房间名称
	/**
	 * Zero defaults apply to all int flags and limits below until set.
	 */
	private int roomMaxUsers = 0; //房间最大人数
	private int roomMaxVideos = 0; //视频最大数
	private int roomMode = 0;  //视频房间模式
	private int autoMic = 0;  //自动上麦
	private int synch = 0; //同步课件
	private int lock = 0; //是否锁定
	
	private int visitor = 0; //游客的进房间次数
	
	private String rtmptURL; //视频源地址
	private String time; //创建时间
	private String note; //备注
	/**
	 * Display ratio kept as a string, default "1"; parse before doing arithmetic with it.
	 */
	private String multiple = "1"; //房间显示分辨率 比例
	/**
	 * Default display bounds are 1024 x 768 unless a setter replaces them.
	 */
	private int screenWidth = 1024; //房间显示最大宽
	private int screenHeight = 768; //房间显示最大高
	/**
	 * Boxed Integer, so the setter accepts null and callers unboxing it would then throw; starts
	 * at 0 and grows per entry.
	 */
	private Integer roomMicNO = 0; //房间麦克风编号（随用户进入次数累加）
	
	/**
	 * Kept as one string rather than a list, so readers must split it themselves; empty means
	 * nobody is muted.
	 */
	private String limitMessageUserIDs = "" ; //禁言列表房间编号映射
	
	//邀请码的随机码(由";"分割)
	private String inviteRnds = "";
	/**
	 * Boxed like roomMicNO, so it may be set to null.
	 */
	private Integer limitAllVideo = 0;
	
	private Integer limitAllAudio = 0;

	
	/**
	 * @return id
	 * 房间编号
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param t_id
	 * 房间编号
	 */
	public void setId(String t_id) {
		this.id = t_id;
	}

	/**
	 * @return name
	 * 当前用户名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param t_name
	 * 当前用户名称
	 */
	public void setName(String t_name) {
		this.name = t_name;
	}
	
	/**
	 * @return
	 * 房间名称
	 */
	public String getRoomName()
	{
		return roomName;
	}
	
	/**
	 * @param t_roomName
	 * 房间名称
	 */
	public void setRoomName(String t_roomName)
	{
		this.roomName=t_roomName;
	}

	/**
	 * @return
	 * 房间最大显示人数
	 */
	public int getRoomMaxUsers() {
		return roomMaxUsers;
	}

	/**
	 * @param t_roomMaxUsers
	 * 房间最大显示人数
	 */
	public void setRoomMaxUsers(int t_roomMaxUsers) {
		this.roomMaxUsers = t_roomMaxUsers;
	}

	public int getRoomMaxVideos() {
		return roomMaxVideos;
	}
	
	public void setRoomMaxVideos(int t_roomMaxVideos) {
		this.roomMaxVideos=t_roomMaxVideos;
	}

	/**
	 * @return 是否自动上麦
	 */
	public int getAutoMic() {
		return autoMic;
	}

	/**
	 * @param 是否自动上麦
	 */
	public void setAutoMic(int t_autoMic) {
		this.autoMic = t_autoMic;
	}

	/**
	 * @return 否同步课件
	 */
	public int getSynch() {
		return synch;
	}

	/**
	 * @param 否同步课件
	 */
	public void setSynch(int t_synch) {
		this.synch = t_synch;
	}

	/**
	 * @return 游客的进房间次数
	 */
	public int getVisitor() {
		return visitor;
	}

	/**
	 * @param 游客的进房间次数
	 */
	public void setVisitor(int t_visitor) {
		this.visitor = t_visitor;
	}

	/**
	 * @return 视频源地址
	 */
	public String getRtmptURL() {
		return rtmptURL;
	}

	/**
	 * @param 视频源地址
	 */
	public void setRtmptURL(String t_rtmptURL) {
		this.rtmptURL = t_rtmptURL;
	}

	/**
	 * @return 创建时间
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param 创建时间
	 */
	public void setTime(String t_time) {
		this.time = t_time;
	}

	/**
	 * @return 备注
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param 备注
	 */
	public void setNote(String t_note) {
		this.note = t_note;
	}

	/**
	 * @return 房间锁定(禁止进入)
	 */
	public int getLock() {
		return lock;
	}

	/**
	 * @param 房间锁定(禁止进入)
	 */
	public void setLock(int t_lock) {
		this.lock = t_lock;
	}

	/**
	 * @return 房间模式
	 */
	public int getRoomMode() {
		return roomMode;
	}

	/**
	 * @param 房间模式
	 */
	public void setRoomMode(int roomMode) {
		this.roomMode = roomMode;
	}

	/**
	 * @return 房间显示分辨率 比例
	 */
	public String getMultiple() {
		return multiple;
	}

	/**
	 * @param 房间显示分辨率 比例
	 */
	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int t_screenHeight) {
		this.screenHeight = t_screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int t_screenWidth) {
		this.screenWidth = t_screenWidth;
	}

	/**
	 * @return 房间麦克风编号（随用户进入次数累加）
	 */
	public Integer getRoomMicNO() {
		return roomMicNO;
	}

	/**
	 * @param roomMicNO 房间麦克风编号（随用户进入次数累加）
	 */
	public void setRoomMicNO(Integer roomMicNO) {
		this.roomMicNO = roomMicNO;
	}
	
	public String getLimitMessageUserIDs()
	{
		return this.limitMessageUserIDs;
	}
	
	public void setLimitMessageUserIDs(String t_limitMessageUserIDs)
	{
		this.limitMessageUserIDs = t_limitMessageUserIDs;
	}

	public String getInviteRnds() {
		return inviteRnds;
	}

	public void setInviteRnds(String inviteRnds) {
		this.inviteRnds = inviteRnds;
	}

	public Integer getLimitAllVideo() {
		return limitAllVideo;
	}

	public void setLimitAllVideo(Integer limitAllVideo) {
		this.limitAllVideo = limitAllVideo;
	}

	public Integer getLimitAllAudio() {
		return limitAllAudio;
	}

	public void setLimitAllAudio(Integer limitAllAudio) {
		this.limitAllAudio = limitAllAudio;
	}


}

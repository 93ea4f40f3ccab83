/*
 * Plain data holder for one whiteboard shared file: its ID, the sharing user's ID, name, type,
 * address, download permission and page-conversion progress. Each field is read and written
 * through a paired getter and setter that does no validation and no derived work. The count and
 * currentCount fields both start at 0, and currentCount is meant to rise as pages are converted
 * until it equals count.
 */
package com.velsara.tclive.vo;

/**
 * 白板共享文件
 * 
 *
 */
public class ShareFile{
	private static final long serialVersionUID = 1L;
	
	public ShareFile(){
		super();
	}

	private String id; //共享文件编号
	
	private String userID; //共享人编号
	
	private String fileName; //共享文件名称

	private String fileType; //共享文件类型
	
	private String url; //共享文件地址
	
	private Integer count = 0; //共享文件总转化页数

	private Integer download = 0 ; //共享文件是否可被下载(-1：无，0：可被共享者下载，1：任意人都可被下载，后续可做到单独人共享下载)
	
	private Integer currentCount = 0 ; //共享文件已经转化为png的文件数，转化完后会与count相等
	
	/**
	 * The download value is an Integer, so a caller may store null; the default of 0 lasts only
	 * until the setter overwrites it.
	 */
	public Integer getDownload() {
		return download;
	}

	public void setDownload(Integer download) {
		this.download = download;
	}

	/**
	 * @return  共享文件编号
	 */
	public String getId() {
		return id;
	}

	/**
	 *  共享文件编号
	 */
	public void setId(String t_id) {
		this.id = t_id;
	}

	/**
	 *  共享人编号
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * 共享人编号
	 */
	public void setUserID(String t_userID) {
		this.userID = t_userID;
	}

	/**
	 * @return  共享文件名称
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 共享文件名称
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return  共享文件类型
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * 共享文件类型
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * @return  共享文件地址
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 共享文件地址
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return  共享文件总转化页数
	 */
	public Integer getCount() {
		return count;
	}

	/**
	 * 共享文件总转化页数
	 */
	public void setCount(Integer count) {
		// No check ties this to currentCount, so the caller must keep currentCount no greater than
		// count.
		this.count = count;
	}
	
	
	/**
	 * @return 已转化完成页数
	 */
	public Integer getCurrentCount() {
		return currentCount;
	}
	
	/**
	 * 已转化完成页数
	 */
	public void setCurrentCount(Integer currentCount) {
		// Stores the value as given, with no upper bound against count and no check against
		// negative values.
		this.currentCount = currentCount;
	}
}

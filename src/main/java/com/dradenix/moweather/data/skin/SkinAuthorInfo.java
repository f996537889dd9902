/*
 * Plain bean for one skin author, read and written only through getters and setters. The three
 * strings start empty and the counts start at zero, so a new object returns no null from a getter
 * until a setter passes one. authorId has no initializer and also starts at 0.
 */
package com.dradenix.moweather.data.skin;

/**
 * 皮肤作者信息类
 */
public class SkinAuthorInfo {

	/** Author Id */
	private int authorId;

	/** 作者名称 */
	private String authorName = "";

	/** 作者描述 */
	private String authorDesc = "";

	/** 作者个人图标的url */
	private String authorIconUrl = "";

	/** 作者皮肤上传总数 */
	private int totalCount = 0;

	/** 作者个人上传总数 */
	private int personalCount = 0;

	/** 下载总数 */
    private int downloadCount = 0;

	/** 点赞总数 */
	private int loveCount = 0;

	/**
	 * personalCount is kept apart from totalCount, and no method ties the two together, so callers
	 * must set each one.
	 */
	public int getPersonalCount() {
		return personalCount;
	}

	public void setPersonalCount(int personalCount) {
		this.personalCount = personalCount;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorDesc() {
		return authorDesc;
	}

	public void setAuthorDesc(String authorDesc) {
		this.authorDesc = authorDesc;
	}

	public String getAuthorIconUrl() {
		return authorIconUrl;
	}

	public void setAuthorIconUrl(String authorIconUrl) {
		this.authorIconUrl = authorIconUrl;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public int getLoveCount() {
		return loveCount;
	}
}

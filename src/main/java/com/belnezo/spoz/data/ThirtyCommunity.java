/*
 * Plain mutable record of a community entry, read and written only through its getters and
 * setters; account starts as an empty string, the other strings start as null and isUpload starts
 * at 0.
 */
package com.belnezo.spoz.data;

public class ThirtyCommunity {
	
	private String account = "";
	private String areaName;

	private String blePair;
	private int isUpload;
	private String memberCode;

	public String getAccount() {
		return account;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getBlePair() {
		return blePair;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public String getMemberCode() {
		return memberCode;
	}


	public void setAccount(String account) {
		this.account = account;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setBlePair(String blePair) {
		this.blePair = blePair;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}

}

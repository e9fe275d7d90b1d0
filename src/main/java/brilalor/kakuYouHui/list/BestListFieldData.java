/*
 * Holds the values for one entry of the best list. cpno, companyno and cpType start at -1, rank at
 * 0, the text fields at empty strings, the thumbnail at null and bShow at false. thumbName has no
 * initializer, so getThumbName returns null until it is set. Setters store values as given,
 * without checks.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class BestListFieldData {
	
	/**
	 * Starts at -1, as companyno and cpType do, so an unset value differs from 0.
	 */
	private int cpno = -1;

	private int companyno = -1;

	private String cpCompany = "";

	private String cpAddress = "";

	private String cpContent = "";

	private String cpUseTime = "";
	
	private String cpCaution = "";

	private int cpType = -1;
	
	private int rank = 0;
	
	private Bitmap thumb = null;
	
	/**
	 * The only field with no initializer, so it is null until setThumbName runs.
	 */
	private String thumbName;
	
	/**
	 * Starts false, and in this class only setbShow changes it.
	 */
	private boolean bShow = false;

	public boolean isbShow() {
		return bShow;
	}

	public void setbShow(boolean bShow) {
		this.bShow = bShow;
	}

	public int getCpNo() {
		return cpno;
	}

	public int getCompanyNo() {
		return companyno;
	}

	public String getCpCompany() {
		return cpCompany;
	}

	public String getCpAddress() {
		return cpAddress;
	}

	public String getCpContent() {
		return cpContent;
	}

	public String getCpUseTime() {
		return cpUseTime;
	}
	public String getCpCaution() {
		return cpCaution;
	}
	public int getCpType() {
		return cpType;
	}
	/**
	 * Returns 0 when no rank was ever set.
	 */
	public int getRank() {
		 return rank;
	}
	public Bitmap getThumb() {
		return thumb;
	}
	public String getThumbName() {
		return thumbName;
	}


	public void setCpNo(int no) {
		this.cpno = no;
	}

	public void setCompanyNo(int no) {
		this.companyno = no;
	}


	public void setCpCompany(String title){
		this.cpCompany = title;
	}

	public void setCpAddress(String address){
		this.cpAddress = address;
	}
	
	public void setCpContent(String cpcontent){
		this.cpContent = cpcontent;
	}
	
	public void setCpUseTime(String usetime){
		this.cpUseTime = usetime;
	}
	
	public void setCpCaution(String caution){
		this.cpCaution = caution;
	}
	public void setCpType(int cptype){
		 this.cpType = cptype;
	}
	public void setRank(int rank){
		 this.rank = rank;
	}
	public void setThumb(Bitmap thumb){
		 this.thumb = thumb;
	}	 
	public void setThumbName(String thumbName){
		this.thumbName = thumbName;
	}
}

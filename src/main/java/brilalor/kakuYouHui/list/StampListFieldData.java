/*
 * Holds the values one StampListView row displays. Every field starts at a default so an unset
 * item can still be bound: empty strings, zero counts, -1 for the number and no thumbnail.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class StampListFieldData {
	
	private int companyno = -1;
	private String company = "";
	private String address = "";
	private int stampcnt = 0;
	private String distance = "";
	/**
	 * Zero hides the hot badge in StampListView, and any other value shows it.
	 */
	private int stamphot = 0;
	/**
	 * A null thumbnail makes StampListView show its list_bg_pic placeholder.
	 */
	private Bitmap thumb= null;
	private String thumbname = "";
	/**
	 * StampListView splits this code into hundreds and remainder to index its type icon table. The
	 * default 0 selects entry [0][0], and 203 would select [2][3].
	 */
	private int cptype = 0;
	/**
	 * Marks the "more" row, for which the view shows only the more layout and ignores every other
	 * field.
	 */
	private boolean isMoreBtn = false;
	
	private String noticont = "";
	
	private int star = 0;
	
	public int getCompanyNo() { return companyno; }
	public String getCompany() { return company; }
	public String getAddress() { return address; }
	public int getStampCnt() { return stampcnt; }
	public String getDistance() { return distance; }
	public int getStampHot() { return stamphot; }
	public Bitmap getThumb() { return thumb; }
	public String getThumbName() { return thumbname; }
	public int getCpType() { return cptype; }
	public boolean isMoreBtn() {return isMoreBtn;}
	public String getNotiCont() { return noticont; }
	
	public void setCompanyNo(int no) { companyno = no; }
	public void setCompany(String company) { this.company = company; }
	public void setAddress(String address) { this.address = address; }
	public void setStampCnt(int stampcnt) { this.stampcnt = stampcnt; }
	public void setCpDistance(String distance) { this.distance = distance; }
	public void setStampHot(int hot) { stamphot = hot; } 
	public void setThumb(Bitmap thumb) { this.thumb = thumb; }
	public void setThumbName(String thumbname) { this.thumbname = thumbname; }
	public void setCpType(int cptype) { this.cptype = cptype; }
	public void setIsMoreBtn(boolean ismore) { this.isMoreBtn = ismore; }
	public void setNotiCont(String noticont) { this.noticont = noticont; }
	
	public int getStar() { return star; }
	public void setStar(int star) { this.star = star; }
}

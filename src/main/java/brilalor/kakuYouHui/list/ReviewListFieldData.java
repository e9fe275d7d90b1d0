/*
 * Holds one row of the review list as read by ReviewListView: review text fields, counters,
 * author, company, a packed category, an optional thumbnail and flags that turn the row into a
 * special row. The constructor sets every string to "" and every number to 0, so an unset field
 * shows as blank text rather than null.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class ReviewListFieldData {
	/**
	 * A comidx of -1 makes ReviewListView draw the recommendation header row instead of a review;
	 * this test runs before isMoreBtn.
	 */
	private int comidx;
	private String comtitle;
	private String regdate;
	/**
	 * Values 0, 1 and 2 choose the review, question and chatter icon; 2 also blanks the company
	 * name and hides the category icon.
	 */
	private int type;
	private int goodcnt;
	private int visitcnt;
	private int memocnt;
	private String uname;
	private String uimgpath;
	private String cname;
	/**
	 * Packed as category*100 + subcategory; ctype 305 is split into row 3, column 5 of
	 * GlobalState.CPN_TYPE_IDLIST.
	 */
	private int ctype;
	/**
	 * Null makes the view fall back to a default drawable picked by the adapter's isMan flag.
	 */
	private Bitmap thumb;
	private boolean isMoreBtn;

	public ReviewListFieldData() {
		comidx = 0;
		comtitle = "";
		regdate = "";
		type = 0;
		goodcnt = 0;
		visitcnt = 0;
		memocnt = 0;
		uname = "";
		uimgpath = "";
		cname = "";
		ctype = 0;
		thumb = null;
		isMoreBtn = false;		
	}
	
	/**
	 * True turns the row into the 'more' row, unless comidx is -1.
	 */
	public boolean isMoreBtn() {
		return isMoreBtn;
	}

	public void setMoreBtn(boolean isMoreBtn) {
		this.isMoreBtn = isMoreBtn;
	}
	
	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public int getComidx() {
		return comidx;
	}
	public void setComidx(int comidx) {
		this.comidx = comidx;
	}
	public String getComtitle() {
		return comtitle;
	}
	public void setComtitle(String comtitle) {
		this.comtitle = comtitle;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getGoodcnt() {
		return goodcnt;
	}
	public void setGoodcnt(int goodcnt) {
		this.goodcnt = goodcnt;
	}
	public int getVisitcnt() {
		return visitcnt;
	}
	public void setVisitcnt(int visitcnt) {
		this.visitcnt = visitcnt;
	}
	public int getMemocnt() {
		return memocnt;
	}
	public void setMemocnt(int memocnt) {
		this.memocnt = memocnt;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUimgpath() {
		return uimgpath;
	}
	public void setUimgpath(String uimgpath) {
		this.uimgpath = uimgpath;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	
	
	
}

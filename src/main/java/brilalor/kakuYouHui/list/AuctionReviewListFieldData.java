/*
 * Holds the values for one review row. AuctionReviewListView reads only moreBtn, comcont, uname,
 * price, phonetype and thumb; the other fields are just stored and returned. String fields start
 * as empty strings, thumb as null and uno as 0. A getter therefore returns null only for thumb, or
 * after a setter was passed null.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class AuctionReviewListFieldData {
	
	/**
	 * True makes the row show the more section instead of the review content.
	 */
	private boolean moreBtn = false;
	/**
	 * Stays null when no profile image has been set. The row view then shows a default profile
	 * drawable.
	 */
	private Bitmap thumb = null;
	private String comidx = "";
	private String comcont = "";
	private String regdate = "";
	private String price = "";
	private String phonetype = "";
	private String uname = "";
	private String uimgpath = "";
	private String lname = "";
	private int uno = 0;
	/**
	 * These four values are kept as strings, not numbers. They are stored and returned exactly as
	 * given, with no parsing.
	 */
	private String frifromcnt = "";
    private String fritocnt = "";
    private String notishopcnt = "";
    private String notitalkcnt = "";
	
	public boolean isMoreBtn() {
		return moreBtn;
	}
	public void setMoreBtn(boolean moreBtn) {
		this.moreBtn = moreBtn;
	}
	public int getUno() {
		return uno;
	}
	public void setUno(int uno) {
		this.uno = uno;
	}
	public String getFritocnt() {
		return fritocnt;
	}
	public void setFritocnt(String fritocnt) {
		this.fritocnt = fritocnt;
	}
	public String getFrifromcnt() {
		return frifromcnt;
	}
	public void setFrifromcnt(String frifromcnt) {
		this.frifromcnt = frifromcnt;
	}
	public String getNotishopcnt() {
		return notishopcnt;
	}
	public void setNotishopcnt(String notishopcnt) {
		this.notishopcnt = notishopcnt;
	}
	public String getNotitalkcnt() {
		return notitalkcnt;
	}
	public void setNotitalkcnt(String notitalkcnt) {
		this.notitalkcnt = notitalkcnt;
	}
	public String getComidx() {
		return comidx;
	}
	public void setComidx(String comidx) {
		this.comidx = comidx;
	}
	public String getComcont() {
		return comcont;
	}
	public void setComcont(String comcont) {
		this.comcont = comcont;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPhonetype() {
		return phonetype;
	}
	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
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
	public String getLname() {
		return lname;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public Bitmap getThumb() {
		return thumb;
	}
	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
}

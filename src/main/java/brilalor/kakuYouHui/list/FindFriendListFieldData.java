/*
 * Holds one friend-search row as a mutable bean that setters fill and getters read, with no logic
 * between them. Next to the profile fields it carries a flag marking the "more" row and a decoded
 * Bitmap beside the image path. Counts and distance are kept as strings, sex as an int and
 * position as two doubles.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

/**
 * One row of the friend search. isadded is set once the user has added the friend.
 */
public class FindFriendListFieldData {

	/**
	 * False by default, so a new row counts as an ordinary result until setMoreBtn(true) is
	 * called.
	 */
	private boolean moreBtn = false;
	private String uno = "";
	private String uid = "";
	private String uname = "";
	private String imgpath = "";
	/**
	 * Stays null until setImgBitmap is called; setting imgpath does not fill it, so readers must
	 * handle null.
	 */
	private Bitmap imgBitmap = null;
	private String memo = "";
	private String distance = "";
	private String stampcnt = "";
	private String fritocnt = "";
	private String frifromcnt = "";
	/**
	 * sex, lat and lon all start at 0, so a position of 0,0 cannot be told apart from one that was
	 * never set.
	 */
	private int sex = 0;
	private double lat = 0;
	private double lon = 0;
	/**
	 * Starts false on each new row and changes only through setIsadded.
	 */
	private boolean isadded = false;

	public boolean isMoreBtn() {
		return moreBtn;
	}
	public void setMoreBtn(boolean moreBtn) {
		this.moreBtn = moreBtn;
	}
	public String getUno() {
		return uno;
	}
	public void setUno(String uno) {
		this.uno = uno;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public Bitmap getImgBitmap() {
		return imgBitmap;
	}
	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getStampcnt() {
		return stampcnt;
	}
	public void setStampcnt(String stampcnt) {
		this.stampcnt = stampcnt;
	}
	public void setFritocnt(String fritocnt) {
		this.fritocnt = fritocnt;
	}
	public void setFrifromcnt(String frifromcnt) {
		this.frifromcnt = frifromcnt;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public boolean isIsadded() {
		return isadded;
	}
	public void setIsadded(boolean isadded) {
		this.isadded = isadded;
	}
}

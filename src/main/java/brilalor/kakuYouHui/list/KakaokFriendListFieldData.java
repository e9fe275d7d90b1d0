/*
 * Holds one kakaok row as plain fields that callers set and read through accessors, with no
 * checking or conversion. Text fields start as empty strings, so a field that was never set reads
 * back "" and not null.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

/**
 * One row of the sent or received kakaok (stamp gift) lists.
 */
public class KakaokFriendListFieldData {

	private boolean moreBtn = false;
	private String uno = "";
	private String uid = "";
	private String uname = "";
	private String imgpath = "";
	private String memo = "";
	/**
	 * The stamp count is kept as text, so a caller that needs a number parses it itself.
	 */
	private String stampcnt = "";
	private int sex = 0;
	/**
	 * Null until setImgBitmap is called. It is stored apart from imgpath, so the path and the
	 * picture can disagree.
	 */
	private Bitmap imgBitmap = null;

	public boolean isMoreBtn() {
		return moreBtn;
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
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getStampcnt() {
		return stampcnt;
	}
	public void setStampcnt(String stampcnt) {
		this.stampcnt = stampcnt;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public Bitmap getImgBitmap() {
		return imgBitmap;
	}
	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}

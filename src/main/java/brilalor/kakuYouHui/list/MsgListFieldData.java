/*
 * Holds one message row as plain fields that callers set and read through accessors, with no
 * checking. recv starts false, so a row counts as sent until setRecv(true) is called. Text fields
 * start as empty strings and the picture starts as null.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

/**
 * One message row. recv tells a received message from a sent one.
 */
public class MsgListFieldData {

	private boolean moreBtn = false;
	private String uno = "";
	private String uid = "";
	private String uname = "";
	private String imgpath = "";
	/**
	 * Null until setImgBitmap is called, and kept apart from imgpath, so a reader checks it for
	 * null before drawing.
	 */
	private Bitmap imgBitmap = null;
	private String memo = "";
	/**
	 * The date stays as text; nothing here parses or orders it.
	 */
	private String date = "";
	private int sex = 0;
	private boolean recv = false;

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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public boolean isRecv() {
		return recv;
	}
	public void setRecv(boolean recv) {
		this.recv = recv;
	}
}

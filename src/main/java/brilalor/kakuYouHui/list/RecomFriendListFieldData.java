/*
 * Holds one recommended-friend row as plain fields that callers set and read through accessors,
 * with no checking. Text fields, already among them, start as empty strings and bitmap starts as
 * null.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

/**
 * One recommended-friend row. already is "0" while the user has not added the friend.
 */
public class RecomFriendListFieldData {

	private boolean moreBtn = false;
	private String uno = "";
	private String uid = "";
	private String uname = "";
	/**
	 * Starts as "" and not "0", so a row whose setAlready was never called fails an equals("0")
	 * test.
	 */
	private String already = "";
	private String imgpath = "";
	private String memo = "";
	private int sex = 0;
	/**
	 * Null until setBitmap is called; it is held apart from imgpath.
	 */
	private Bitmap bitmap = null;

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
	public String getAlready() {
		return already;
	}
	public void setAlready(String already) {
		this.already = already;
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
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

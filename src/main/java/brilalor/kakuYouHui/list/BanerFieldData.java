/*
 * Plain holder for one banner entry: a number, a type, a URL, two bitmaps, two image names and a
 * category number. Each has a getter and a setter that store values without checks.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class BanerFieldData {
	
	/**
	 * Starts at -1 rather than 0, so an unset number differs from 0.
	 */
	private int no = -1;
	private int type = 0;
	private String url = "";
	/**
	 * Both bitmaps start null and stay null until set. Nothing in this class ties them to the
	 * image name strings.
	 */
	private Bitmap img = null;
	private Bitmap simg = null;
	private String imgname = "";
	private String imgsname = "";
	private int catenum = 0;
	
	
	public int getNo() {
		return no;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public String getImgName() {
		return imgname;
	}
	public String getImgsName() {
		return imgsname;
	}
	public Bitmap getImg() {
		return img;
	}
	public Bitmap getsImg() {
		return simg;
	}
	public int getCateNum() {
		return catenum;
	}

	public void setNo(int no) {
		this.no = no;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setImgName(String imgname) {
		this.imgname = imgname;
	}
	public void setImgsName(String imgsname) {
		this.imgsname = imgsname;
	}
	public void setImg(Bitmap img) {
		this.img = img;
	}
	public void setsImg(Bitmap simg) {
		this.simg = simg;
	}
	public void setCateNum(int cate) {
		this.catenum = cate;
	}
}

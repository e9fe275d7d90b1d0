/*
 * Holds one photo's number, two image strings, a name and two Bitmaps, with one getter and one
 * setter per field and no other logic. Whatever a caller stores through a setter is exactly what
 * the next getter returns.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class CompanyPhotoData {
    private int photono;
    private String photoimg;
    private String photosimg;
    private String photoname;
    private Bitmap photo;
    private Bitmap photoS;

	/**
	 * The strings start empty rather than null, so they can be read before any setter runs. The
	 * bitmaps stay null until setPhoto or setPhotoS is called.
	 */
	public CompanyPhotoData() {
		super();
		photono = 0;
		photoimg = "";
		photosimg = "";
		photoname = "";
		photo = null;
		photoS = null;
	}

	public int getPhotoNo() {
		return photono;
	}

	public String getPhotoImg() {
		return photoimg;
	}

	public String getPhotoSImg() {
		return photosimg;
	}

	public String getPhotoName() {
		return photoname;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public Bitmap getPhotoS() {
		return photoS;
	}

	public void setPhotoNo(int no) {
		this.photono = no;
	}

	public void setPhotoImg(String photoImg) {
		this.photoimg = photoImg;
	}

	public void setPhotoSImg(String photoSImg) {
		this.photosimg = photoSImg;
	}

	public void setPhotoName(String photoName) {
		this.photoname = photoName;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public void setPhotoS(Bitmap photoS) {
		this.photoS = photoS;
	}
}

/*
 * Carries one company row for ReviewLocaleListView: name, packed type, address, review count,
 * distance text, star rating, an optional thumbnail and a flag for the 'more' row. The constructor
 * sets strings to "" and numbers to 0 with a null thumbnail, so an unset row shows blank text and
 * the fallback background.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class ReviewLocaleListFieldData {
	// 업체 번호
	private int companyno;
	// 업체 이름
	private String companyname;
	// 업체 타입
	private int cptype;
	// 업체 주소
	private String address;
	// 리뷰 개수
	private int reviewcnt;
	// 거리
	private String distance;
	// 이미지 이름
	private String imgname;
	// 업체 썸네일
	private Bitmap thumb;
	// 더 보기 버튼인지 여부
	private boolean isMoreBtn;
	// 업체별 별점
	private int star;
	
	
	
	
	
	
	
	
	public ReviewLocaleListFieldData() {
		companyno = 0;
		companyname = "";
		cptype = 0;
		address = "";
		reviewcnt = 0;
		distance = "";
		imgname = "";
		thumb = null;
		isMoreBtn = false;
		star = 0;
	}
	
	/**
	 * Passed to RatingBar.setRating, so a value of 4 gives a rating of 4.0.
	 */
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getCompanyno() {
		return companyno;
	}
	public void setCompanyno(int companyno) {
		this.companyno = companyno;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	/**
	 * Packed as category*100 + subcategory; 1203 becomes row 12, column 3 of the GlobalState type
	 * tables.
	 */
	public int getCptype() {
		return cptype;
	}
	public void setCptype(int cptype) {
		this.cptype = cptype;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getReviewcnt() {
		return reviewcnt;
	}
	public void setReviewcnt(int reviewcnt) {
		this.reviewcnt = reviewcnt;
	}
	/**
	 * Kept as text; the view appends "km" when it displays the value.
	 */
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getImgname() {
		return imgname;
	}
	public void setImgname(String imgname) {
		this.imgname = imgname;
	}
	/**
	 * Null makes the view show the list_bg_pic background instead of a bitmap.
	 */
	public Bitmap getThumb() {
		return thumb;
	}
	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
	public boolean isMoreBtn() {
		return isMoreBtn;
	}
	public void setMoreBtn(boolean isMoreBtn) {
		this.isMoreBtn = isMoreBtn;
	}
	
	
	
	
	
	
}

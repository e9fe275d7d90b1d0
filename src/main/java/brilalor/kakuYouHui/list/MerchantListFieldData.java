/*
 * Holds one merchant row's values as plain properties: rank, company number and name, address,
 * counts, distance, discount type, thumbnail, type code, coordinates, rating, notice text and
 * average price. MerchantListAdapter passes each instance to a MerchantListView. Apart from bShow,
 * every field has an initializer, so a new instance carries zero numbers, a null thumbnail, and
 * empty strings except for distance.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class MerchantListFieldData {

	public boolean isbShow() {
		return bShow;
	}

	public void setbShow(boolean bShow) {
		this.bShow = bShow;
	}

	/**
	 * Has no initializer, so it starts false by the Java default.
	 */
	private boolean bShow;
	private int rank = 0;
	/**
	 * Starts at 0, whereas LocalListFieldData starts its company number at -1.
	 */
	private int companyno = 0;
	private String company = "";
	private String address = "";
	private int cpcnt = 0;
	/**
	 * Defaults to the text "0" rather than an empty string.
	 */
	private String distance = "0";
	private int saletype = 0;
	private Bitmap thumb = null;
	private String thumbname = "";
	private int type = 0;
	/**
	 * Coordinates are floats here, unlike the doubles in LocalListFieldData, so values taken from
	 * doubles need a cast and lose precision.
	 */
	private float latitude = 0.0F;
	private float longitude = 0.0F;

	private int ishotstamp = 0;
	private int noticecnt = 0;
	private int star = 0;
	private int stdowncnt = 0;
	private String noticont = "";

	/**
	 * Defaults to empty rather than null, so callers can test it with equals without a null check
	 * unless a setter stores null.
	 */
	private String avgconprice = "";

	public String getNoticont() {
		return noticont;
	}

	public void setNoticont(String noticont) {
		this.noticont = noticont;
	}

	public String getAvgconprice() {
		return avgconprice;
	}

	public void setAvgconprice(String avgconprice) {
		this.avgconprice = avgconprice;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getIshotstamp() {
		return ishotstamp;
	}

	public void setIshotstamp(int ishotstamp) {
		this.ishotstamp = ishotstamp;
	}

	public int getCompanyno() {
		return companyno;
	}

	public void setCompanyno(int companyno) {
		this.companyno = companyno;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCpcnt() {
		return cpcnt;
	}

	public void setCpcnt(int cpcnt) {
		this.cpcnt = cpcnt;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getSaletype() {
		return saletype;
	}

	public void setSaletype(int saletype) {
		this.saletype = saletype;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public String getThumbname() {
		return thumbname;
	}

	public void setThumbname(String thumbname) {
		this.thumbname = thumbname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public int getNoticecnt() {
		return noticecnt;
	}

	public void setNoticecnt(int noticecnt) {
		this.noticecnt = noticecnt;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getStdowncnt() {
		return stdowncnt;
	}

	public void setStdowncnt(int stdowncnt) {
		this.stdowncnt = stdowncnt;
	}
}

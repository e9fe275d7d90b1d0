/*
 * Holds the full record of one giveaway together with the current user's name, phone, two address
 * lines and stamp count, as a plain bean with a getter and a setter for every field. Nothing is
 * computed or validated: setters store whatever they get, including null, and getters return it
 * unchanged. Until a setter runs, numeric fields read 0, text fields read as empty strings and
 * getThumb returns null. The constructor accepts a Context but keeps nothing from it.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Bitmap;

public class GiveawayFieldData {
	private int giveawayno = 0;
	private String giveawayname = "";
	private String realprice = "";
	private int reqstamp = 0;
	private int condition = 0;	
	private String duration = "";
	private String leftdays = "";
	private int mode = 0;
	private String giveawayimg = "";
	private String giveawaydetail = "";
	private String myname = "";
	private String myphone = "";
	private String address1 = "";
	private String address2 = "";
	private int mystampcnt = 0;
	/**
	 * Holds only a bitmap that was set from outside; the bean never loads it from giveawayimg, so
	 * it stays null until setThumb is called.
	 */
	private Bitmap thumb = null;

	/**
	 * The Context argument is ignored, so the instance keeps no reference to it and the argument
	 * has no effect on its state.
	 */
	public GiveawayFieldData(Context c) {
		
	}

	/**
	 * Each call returns a new, separate instance that takes no data from this giveaway and is not
	 * stored in any field here.
	 */
	public CompanyPhotoData newPhotoData() {
		return new CompanyPhotoData();
	}

	public int getGiveawayNo() {
		return giveawayno;
	}

	public String getGiveawayName() {
		return giveawayname;
	}

	public String getRealPrice() {
		return realprice;
	}

	public int getReqStamp() {
		return reqstamp;
	}

	public int getCondition() {
		return condition;
	}

	public String getDuration() {
		return duration;
	}

	public String getLeftDays() {
		return leftdays;
	}

	public int getMode() {
		return mode;
	}

	public String getGiveawayImg() {
		return giveawayimg;
	}

	public String getGiveawayDetail() {
		return giveawaydetail;
	}

	public String getMyName() {
		return myname;
	}

	public String getMyPhone() {
		return myphone;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}
	
	public Bitmap getThumb(){
		return thumb;
	}
	
	public int getMyStampCnt(){
		return mystampcnt;
	}

	/**
	 * Each setter assigns directly with no range or null check, so a later getter returns exactly
	 * the value passed in here.
	 */
	public void setGiveawayNo(int giveawayno) {
		this.giveawayno = giveawayno;
	}

	public void setGiveawayName(String giveawayname) {
		this.giveawayname = giveawayname;
	}

	public void setRealPrice(String realprice) {
		this.realprice = realprice;
	}

	public void setReqStamp(int reqstamp) {
		this.reqstamp = reqstamp;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setLeftDays(String leftdays) {
		this.leftdays = leftdays;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setGiveawayImg(String giveawayimg) {
		this.giveawayimg = giveawayimg;
	}

	public void setGiveawayDetail(String giveawaydetail) {
		this.giveawaydetail = giveawaydetail;
	}

	public void setMyName(String myname) {
		this.myname = myname;
	}

	public void setMyPhone(String myphone) {
		this.myphone = myphone;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	
	public void setThumb(Bitmap thumb){
		this.thumb = thumb;
	}
	
	/**
	 * The parameter name differs from the field, but the assignment still goes to mystampcnt, the
	 * field that getMyStampCnt reads.
	 */
	public void setMyStampCnt(int stampcnt){
		this.mystampcnt = stampcnt;
	}	
}

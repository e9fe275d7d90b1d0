/*
 * Holds the details of one auction as private fields with a getter and setter each. Strings start
 * empty, ints start at 0 and the thumbnail starts null, so a fresh object reads as blank rather
 * than throwing. No setter checks its value, and nothing here fetches or computes data; callers
 * fill it and read it back.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Bitmap;

public class AuctionFieldData {
	private int auctionno = 0;
	private String auctionname = "";
	/**
	 * Prices are kept as text here, while the two price range bounds below are ints.
	 */
	private String realprice = "";
	private int pricerange1 = 0;
	private int pricerange2 = 0;
	private int reqstamp = 0;
	private int condition = 0;
	private String duration = "";
	private String lefttime = "";
	private int giveawaycnt = 0;
	private int membercnt = 0;
	private String auctiondetail = "";
	private String noticetransport = "";
	private String noticeother = "";
	private int enterunit = 0;
	private int entermoney = 0;
	private String auctionimg = "";
	private int type = 0; 
	private String myphone = "";
	private String myqqno = "";
	private int mystampcnt = 0;
	private int expired = 0;
	private String auctionprice= "";
	/**
	 * Stays null until setThumb is called, so callers must check it before drawing.
	 */
	private Bitmap thumb = null;
	
	/**
	 * The Context argument is not stored or used; any value, including null, works.
	 */
	public AuctionFieldData(Context context) {

	}
	
	/**
	 * Returns a new CompanyPhotoData on each call; this object keeps no reference to it.
	 */
	public CompanyPhotoData newPhotoData() {
		return new CompanyPhotoData();
	}
	
	/**
	 * Getters return the stored value with no conversion or copy, so the Bitmap returned by
	 * getThumb is the same object that was set.
	 */
	public int getauctionNo(){
		return this.auctionno;
	}
	public String getauctionName(){
		return this.auctionname;
	}
	public String getRealPrice(){
		return this.realprice;
	}
	public int getPriceRange1(){
		return this.pricerange1;
	}
	public int getPriceRange2(){
		return this.pricerange2;
	}
	public int getReqStamp(){
		return this.reqstamp;
	}
	public int getCondition(){
		return this.condition;
	}
	
	public String getDuration(){
		return this.duration;
	}
	
	public String getLeftTime(){
		return this.lefttime;
	}
	
	public int getGiveawayCnt(){
		return this.giveawaycnt;
	}
	public int getMemberCnt(){
		return this.membercnt;
	}
	public String getauctionDetail(){
		return this.auctiondetail;
	}
	public String getNoticeTransport(){
		return this.noticetransport;
	}
	public String getNoticeOther(){
		return this.noticeother;
	}
	public int getEnterUnit(){
		return this.enterunit;
	}
	public int getEnterMoney(){
		return this.entermoney;
	}
	public String getauctionImg(){
		return this.auctionimg;
	}
	public int getType(){
		return this.type;
	}
	public String getMyPhone(){
		return this.myphone;
	}
	public String getMyQQNo(){
		return this.myqqno;
	}
	public Bitmap getThumb(){
		return this.thumb;
	}
	public int getMyStampCnt(){
		return this.mystampcnt;
	}
	
	/**
	 * Reads the value that setExpired stores; the two names differ in spelling, so search for both
	 * when changing this field.
	 */
	public int getExpried(){
		return this.expired;
	}
	
	public String getAuctionPrice(){
		return this.auctionprice;
	}
	
	/**
	 * Setters store their argument as is; passing null to a String setter replaces the empty
	 * default, and the matching getter will then return null.
	 */
	public void setauctionNo(int auctionno){
		this.auctionno = auctionno;
		
	}
	
	public void setauctionName(String auctionname){
		this.auctionname = auctionname;
	}
	public void setRealPrice(String realprice){
		this.realprice = realprice;
	}
	public void setPriceRange1(int pricerange1){
		this.pricerange1 = pricerange1;
	}
	public void setPriceRange2(int pricerange2){
		this.pricerange2 = pricerange2;
	}
	public void setReqStamp(int reqstamp){
		this.reqstamp = reqstamp;
	}
	public void setCondition(int condition){
		this.condition = condition;
	}
	
	public void setDuration(String duration){
		this.duration = duration;
	}
	
	public void setLeftTime(String lefttime){
		this.lefttime = lefttime;
	}

	public void setGiveawayCnt(int giveawaycnt){
		this.giveawaycnt = giveawaycnt;
	}
	public void setMemberCnt(int membercnt){
		this.membercnt = membercnt;
	}
	public void setauctionDetail(String auctiondetail){
		this.auctiondetail = auctiondetail;
	}
	public void setNoticeTransport(String noticetransport){
		this.noticetransport = noticetransport;
	}
	public void setNoticeOther(String noticeother){
		this.noticeother = noticeother;
	}
	public void setEnterUnit(int enterunit){
		this.enterunit = enterunit;
	}
	public void setEnterMoney(int entermoney){
		this.entermoney = entermoney;
	}
	public void setauctionImg(String auctionimg){
		this.auctionimg = auctionimg;
	}
	public void setType(int type){
		this.type = type;
	}
	public void setMyPhone(String myphone){
		this.myphone = myphone;
	}
	public void setMyQQNo(String myqqno){
		this.myqqno = myqqno;
	}
	public void setThumb(Bitmap thumb){
		this.thumb = thumb;
	}
	
	public void setMyStampCnt(int mystampcnt){
		this.mystampcnt = mystampcnt;
	}
	
	public void setExpired(int expired){
		this.expired = expired;
	}
	
	public void setAuctionPrice(String price){
		this.auctionprice = price;
	}
	
}

/*
 * Holds the data for one row of an auction list as private fields with plain getters and setters.
 * Besides ordinary auction rows, flags mark a row as a more button or as a category header
 * carrying cateTxt. No setter checks its value.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class AuctionListFieldData {
	/**
	 * Starts at -1 while the other int fields start at 0, so a row whose number was never set
	 * reads as -1.
	 */
	private int auctionno = -1;
	private String auctionname = "";
	private int reqstamp = 0;
	private Bitmap thumb = null;
	private String auctionimg = "";
	private int leftdays = 0;
	private int type = 0;
	/**
	 * Both flags default to false, so an object is an ordinary auction row unless a setter changes
	 * them.
	 */
	private boolean isMoreBtn = false;
	private boolean isCate = false;
	private String cateTxt = "";
	private String realprice = "";
	/**
	 * Stored as one string, while AuctionFieldData keeps the range as two ints.
	 */
	private String pricerange = "";
	private int expired = 0;
	
	public AuctionListFieldData() {

	}
	public int getAuctionNo(){
		return this.auctionno;
	}
	
	public String getAuctionName(){
		return this.auctionname;
	}
	
	public int getReqStamp(){
		return this.reqstamp;
	}
	
	public Bitmap getThumb(){
		return this.thumb;
	}
	
	public String getAuctionImg(){
		return this.auctionimg;
	}
	
	public int getLeftDays(){
		return this.leftdays;
	}
	
	public int getType(){
		return this.type;
	}
	
	public boolean isMoreBtn(){
		return this.isMoreBtn;
	}
	
	public boolean isCate(){
		return this.isCate;
	}
	
	public String getCateTxt(){
		return this.cateTxt;
	}
	public String getRealPrice(){
		return this.realprice;
	}
	public String getPriceRange(){
		return this.pricerange;
	}
	
	/**
	 * Reads the value that setExpired stores; the names are spelled differently.
	 */
	public int getExpried(){
		return this.expired;
	}
	
	public void setAuctionNo(int auctionno){
		this.auctionno = auctionno;
	}
	
	public void setAuctionName(String auctionname){
		this.auctionname = auctionname;
	}
	
	public void setReqStamp(int reqstamp){
		this.reqstamp = reqstamp;
	}
	
	public void setThumb(Bitmap thumb){
		this.thumb = thumb;
	}
	
	public void setAuctionImg(String auctionimg){
		this.auctionimg = auctionimg;
	}
	
	public void setLeftDays(int leftdays){
		this.leftdays = leftdays;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setIsMoreBtn(boolean ismore){
		this.isMoreBtn = ismore;
	}
	 
	public void setIsCate(boolean isCate) {
		this.isCate = isCate;
	}
	
	public void setCateTxt(String cateTxt) {
		this.cateTxt = cateTxt;
	}
	
	public void setRealPrice(String realprice){
		this.realprice = realprice;
	}
	public void setPriceRange(String pricerange){
		this.pricerange = pricerange;
	}
	
	public void setExpired(int expired){
		this.expired = expired;
	}
	
	
}

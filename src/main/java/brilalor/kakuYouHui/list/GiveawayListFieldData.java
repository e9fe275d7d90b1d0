/*
 * Carries the summary of one giveaway shown in a list or grid row, or marks that row as a more
 * button instead of content. GiveawayListView and GiveawayGridItemView check isMoreBtn first and
 * do not read the content fields when it is set. Values are stored as given, with no checks.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

public class GiveawayListFieldData {
	/**
	 * Starts at -1 until set, unlike the 0 default in GiveawayFieldData.
	 */
	private int giveawayno = -1;
	private String giveawayname = "";
	private int reqstamp = 0;
	/**
	 * When this is null, both list and grid views show the placeholder picture.
	 */
	private Bitmap thumb = null;
	private String giveawayimg = "";
	private boolean isMoreBtn = false;
	/**
	 * GiveawayListView shows the shop label for 0 and the transport label for any other value.
	 */
	private int mode = 0;
	private String realprice = "";
	private String leftdays = "";

	public int getGiveawayNo() {
		return giveawayno;
	}

	public String getGiveawayName(){
		return giveawayname;
	}
	
	public int getReqStamp(){
		return reqstamp;
	}
	
	public Bitmap getThumb() {
		return thumb;
	}

	public String getGiveawayImg(){
		return giveawayimg;
	}
	
	public boolean isMoreBtn() {
		return isMoreBtn;
	}

	public int getMode(){
		return mode;
	}
	
	public String getRealPrice(){
		return realprice;
	}
	
	public String getLeftDays(){
		return leftdays;
	}
	
	public void setGiveawayNo(int giveawayno) {
		this.giveawayno = giveawayno;
	}

	public void setGiveawayName(String giveawayname){
		this.giveawayname = giveawayname;
	}
	
	public void setReqStamp(int reqstamp){
		this.reqstamp = reqstamp;
	}
	
	public void setThumb(Bitmap mBitmap) {
		this.thumb = mBitmap;
	}

	public void setGiveawayImg(String giveawayimg){
		this.giveawayimg = giveawayimg;
	}

	public void setIsMoreBtn(boolean isMoreBtn) {
		this.isMoreBtn = isMoreBtn;
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	
	public void setRealPrice(String realprice){
		this.realprice = realprice;
	}
	
	public void setLeftDays(String leftdays){
		this.leftdays = leftdays;
	}
	
}

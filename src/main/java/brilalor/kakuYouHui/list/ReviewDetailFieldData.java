/*
 * Carries the data for one review detail screen. It holds the viewer's notification, friend and
 * fan counts as strings, the review's own fields such as author, company, counters, rating and
 * images, and a list of replies. Replies are instances of the inner ReplyList class. Callers get
 * one from newReplyData and add it to the list returned by getReplylist, since this class has no
 * add method of its own.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ReviewDetailFieldData {

	//내정보
	private String notiShopCnt = "0";
	private String notiTalkCnt = "0";
	private String friendCnt = "0";
	private String fanCnt = "0";
	
	//상세정보
	private int comidx = 0;
	private String regdate = "";
	private int type = 0;
	private String imgpath = "";
	private String content = "";
	private int goodcnt = 0;
	private int visitcnt = 0;
	private int memocnt = 0;
	private int uno = 0;
	private String uname = "";
	private String uimgpath = "";
	private String umemo = "";
	private int cno = 0;
	private String cname = "";
	private String caddress = "";
	private int ctype = 0;
	/**
	 * Both bitmaps stay null until their setters are called.
	 */
	private Bitmap imgreview = null;
	private Bitmap imguser = null;
	/**
	 * The list starts empty, and getReplylist hands out this same list, so replies added through
	 * it belong to this object.
	 */
	private List<ReplyList> replylist = new ArrayList<ReviewDetailFieldData.ReplyList>();
	private int star = 0;
	private String avgprice = "";

	public ReviewDetailFieldData(Context context){
		 
		//내정보
		notiShopCnt = "0";
		notiTalkCnt = "0";
		friendCnt = "0";
		fanCnt = "0";
	}
	
	//내정보
	public String getNotiShopCnt(){return notiShopCnt;}
	public void setNotiShopCnt(String notiShopCnt){this.notiShopCnt = notiShopCnt;}
	public String getNotiTalkCnt(){return notiTalkCnt;}
	public void setNotiTalkCnt(String notiTalkCnt){this.notiTalkCnt = notiTalkCnt;}
	public String getFriendCnt(){return friendCnt;}
	public void setFriendCnt(String friendCnt){this.friendCnt = friendCnt;}
	public String getFanCnt(){return fanCnt;}
	public void setFanCnt(String fanCnt){this.fanCnt = fanCnt;}
	
	//상세정보
	public String getAvgprice(){return avgprice;}
	public void setAvgprice(String avgprice){this.avgprice = avgprice;}
	/**
	 * Any stored value above 5 is reset to 0 in the field itself. A star of 7 therefore reads 0
	 * now and on every later call until setStar runs again. Values from 0 to 5, and negative
	 * values, come back unchanged.
	 */
	public int getStar(){
		//별이 5개를 넘으면 0으로 초기화한다
		if(star > 5){
			star = 0;
		}
		return star;
	}
	public void setStar(int star){this.star = star;}
	public List<ReplyList> getReplylist(){return replylist;}
	
	/**
	 * ReplyList is an inner class, so each reply must be created through an outer instance like
	 * this one and keeps a reference to it.
	 */
	public ReplyList newReplyData(){
		return new ReplyList();
	}
	
	public int getComidx(){return comidx;}
	public void setComidx(int comidx){this.comidx = comidx;}
	public String getRegdate(){return regdate;}
	public void setRegdate(String regdate){this.regdate = regdate;}
	public int getType(){return type;}
	public void setType(int type){this.type = type;}
	public String getImgpath(){return imgpath;}
	public void setImgpath(String imgpath){this.imgpath = imgpath;}
	public String getContent(){return content;}
	public void setContent(String content){this.content = content;}
	public int getGoodcnt(){return goodcnt;}
	public void setGoodcnt(int goodcnt){this.goodcnt = goodcnt;}
	public int getVisitcnt(){return visitcnt;}
	public void setVisitcnt(int visitcnt){this.visitcnt = visitcnt;}
	public int getMemocnt(){return memocnt;}
	public void setMemocnt(int memocnt){this.memocnt = memocnt;}
	public int getUno(){return uno;}
	public void setUno(int uno){this.uno = uno;}
	public String getUname(){return uname;}
	public void setUname(String uname){this.uname = uname;}
	public String getUimgpath(){return uimgpath;}
	public void setUimgpath(String uimgpath){this.uimgpath = uimgpath;}
	public String getUmemo(){return umemo;}
	public void setUmemo(String umemo){this.umemo = umemo;}
	public int getCno(){return cno;}
	public void setCno(int cno){this.cno = cno;}
	public String getCname(){return cname;}
	public void setCname(String cname){this.cname = cname;}
	public String getCaddress(){return caddress;}
	public void setCaddress(String caddress){this.caddress = caddress;}
	public int getCtype(){return ctype;}
	public void setCtype(int ctype){this.ctype = ctype;}
	public Bitmap getImgreview(){return imgreview;}
	public void setImgreview(Bitmap imgreview){this.imgreview = imgreview;}
	public Bitmap getImguser(){return imguser;}
	public void setImguser(Bitmap imguser){this.imguser = imguser;}
	
	
	
	/**
	 * One reply entry, holding its index, the author's number, name and image path, the date, the
	 * text, the author's image, and an int named memoimot that defaults to 0.
	 */
	public class ReplyList{
		private int memoidx = 0;
		private String uimgpath = "";
		private String uname = "";
		private int uno = 0;
		private String regdate = "";
		private String content = "";
		private Bitmap imguser = null;
		private int memoimot = 0;
		
		public int getMemoimot(){return memoimot;}
		public void setMemoimot(int memoimot){this.memoimot = memoimot;}
		public int getMemoidx(){return memoidx;}
		public void setMemoidx(int memoidx){this.memoidx = memoidx;}
		public String getUimgpath(){return uimgpath;}
		public void setUimgpath(String uimgpath){this.uimgpath = uimgpath;}
		public String getUname(){return uname;}
		public void setUname(String uname){this.uname = uname;}
		public int getUno(){return uno;}
		public void setUno(int uno){this.uno = uno;}
		public String getRegdate(){return regdate;}
		public void setRegdate(String regdate){this.regdate = regdate;}
		public String getContent(){return content;}
		public void setContent(String content){this.content = content;}
		public Bitmap getImguser(){return imguser;}
		public void setImguser(Bitmap imguser){this.imguser = imguser;}
	}	
}

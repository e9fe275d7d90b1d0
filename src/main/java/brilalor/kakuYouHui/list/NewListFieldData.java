/*
 * Carries the data for one offer in the newest-offers list: its identifiers, company title,
 * address, content, use time, caution text, image path, type number and hot value, plus a
 * thumbnail Bitmap, its display name and a show flag. It is a plain holder filled through setters
 * and read through getters, with no checks on any value. The constructor sets both numbers and the
 * type to -1, hot to 0, the texts to empty strings, the bitmap to null and the show flag to false,
 * so each getter returns a defined value before anything is set.
 */
package brilalor.kakuYouHui.list;

import android.graphics.Bitmap;

/*****************************************************************************
 * 各优惠情报 对应 字段
 ****************************************************************************/
public class NewListFieldData {

	private int cpno; // CP NO
	private int companyno; // Company NO
	private String cpCompany; // 对应各优惠题目
	private String cpAddress; // 对应各个优惠地址
	private String cpContent; // 各个优惠订单
	/**
	 * Kept as text; nothing in this class converts or checks it.
	 */
	private String cpUseTime; // 各优惠可使用时间
	private String cpCaution; // 对应各个优惠注意事项
	/**
	 * The image path as text, kept apart from thumb, which holds the loaded image itself.
	 */
	private String cpThumb; // 各个优惠图片路径
	private int cpType; // 各优惠类型号码
	/**
	 * Stored as a plain int starting at 0; its meaning is left to the code that reads it.
	 */
	private int hot; // hot 与否

	/**
	 * Holds the Bitmap object itself; it stays null until setThumb is called, so readers must
	 * handle a missing image.
	 */
	private Bitmap thumb; // thumb 图片

	/**
	 * Display name for the thumbnail, kept apart from the cpThumb path.
	 */
	private String thumbname; // thumb 名称（显示时）

	/**
	 * Show flag with its own getter and setter; it starts as false.
	 */
	private boolean bShow;

	public boolean isbShow() {
		return bShow;
	}

	public void setbShow(boolean bShow) {
		this.bShow = bShow;
	}

	public NewListFieldData() {
		cpno = -1;
		companyno = -1;
		cpCompany = "";
		cpAddress = "";
		cpContent = "";
		cpUseTime = "";
		cpCaution = "";
		cpThumb = "";
		cpType = -1;
		hot = 0;
		thumb = null;
		bShow = false;
		thumbname = "";
	}

	/**
	 * 各优惠的编号
	 */
	public int getCpNo() {
		return cpno;
	}

	/**
	 * 公司的编号
	 */
	public int getCompanyNo() {
		return companyno;
	}

	/*****************************************************************************
	 * MyVoucher Title
	 ****************************************************************************/
	public String getCpCompany() {
		return cpCompany;
	}

	/*****************************************************************************
	 * my Voucher address
	 ****************************************************************************/
	public String getCpAddress() {
		return cpAddress;
	}

	/*****************************************************************************
	 * my Voucher Content
	 ****************************************************************************/
	public String getCpContent() {
		return cpContent;
	}

	/*****************************************************************************
	 * 可用时间
	 ****************************************************************************/
	public String getCpUseTime() {
		return cpUseTime;
	}

	/*****************************************************************************
	 * Caution
	 ****************************************************************************/
	public String getCpCaution() {
		return cpCaution;
	}

	/*****************************************************************************
	 * 图片路径
	 ****************************************************************************/
	public String getCpthumb() {
		return cpThumb;
	}

	/*****************************************************************************
	 * 各优惠类型
	 ****************************************************************************/
	public int getCpType() {
		return cpType;
	}

	/*****************************************************************************
	 * hot & n
	 ****************************************************************************/
	public int getHot() {
		return hot;
	}

	/*****************************************************************************
	 * 缩略图
	 ****************************************************************************/
	public Bitmap getThumb() {
		return thumb;
	}

	/*****************************************************************************
	 * 图片名称
	 ****************************************************************************/
	public String getThumbName() {
		return thumbname;
	}

	public void setCpNo(int cpno) {
		this.cpno = cpno;
	}

	public void setCompanyNo(int companyno) {
		this.companyno = companyno;
	}

	public void setCpCompany(String title) {
		this.cpCompany = title;
	}

	public void setCpAddress(String address) {
		this.cpAddress = address;
	}

	public void setCpContent(String cpcontent) {
		this.cpContent = cpcontent;
	}

	public void setCpUseTime(String usetime) {
		this.cpUseTime = usetime;
	}

	public void setCpCaution(String caution) {
		this.cpCaution = caution;
	}

	public void setCpThumb(String thumb) {
		this.cpThumb = thumb;
	}

	public void setCpType(int cptype) {
		this.cpType = cptype;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public void setThumbName(String thumbname) {
		this.thumbname = thumbname;
	}

}

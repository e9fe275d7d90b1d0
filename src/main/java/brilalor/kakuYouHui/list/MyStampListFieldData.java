/*
 * Holds the values of one stamp list row; they are filled through setters and read by
 * MyStampListView to show the company, address, type icon, stamp count and content, and to drive
 * the edit-mode check mark. The constructor sets the company number to -1, the texts to empty
 * strings, the numbers to 0 and both flags to false, so a row built from an unfilled object shows
 * empty texts and a count of 0.
 */
package brilalor.kakuYouHui.list;

/*****************************************************************************
 * 我的图章列表阅览字段
 ****************************************************************************/
public class MyStampListFieldData {

	private int companyno; // Companyno
	private String company; // 公司名
	private String address; // 地址
	private String qrcode; // 下载用的qrcode
	/**
	 * MyStampListView reads this as a two-part table index: the hundreds select the row and the
	 * remainder the column.
	 */
	private int cptype; // 公司框架
	/**
	 * Copied onto MineActivity when the row's stamp count area is tapped.
	 */
	private int stno; // 各个优惠编号 stamp 编号
	private String stcontent; // 各个优惠订单 stamp 内容
	private int stcnt; // 图章个数
	private String stcaution; // 图章取得条件

	/**
	 * Both flags are read only when the row is bound, so a change shows up only after the row is
	 * bound again.
	 */
	private boolean isSelected; // 选择有无
	private boolean isEditMode; // 模式

	public MyStampListFieldData() {
		companyno = -1;
		company = "";
		address = "";
		qrcode = "";
		cptype = 0;
		stno = 0;
		stcontent = "";
		stcnt = 0;
		stcaution = "";

		this.isSelected = false;
		isEditMode = false;

	}

	public int getCompanyNo() {
		return companyno;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public String getQRCode() {
		return qrcode;
	}

	public int getCpType() {
		return cptype;
	}

	public int getStNo() {
		return stno;
	}

	public String getStContent() {
		return stcontent;
	}

	public int getStCnt() {
		return stcnt;
	}

	public String getStCaution() {
		return stcaution;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setCompanyNo(int cpno) {
		companyno = cpno;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setQRCode(String qrcode) {
		this.qrcode = qrcode;
	}

	public void setCpType(int cptype) {
		this.cptype = cptype;
	}

	public void setStNo(int stno) {
		this.stno = stno;
	}

	public void setStContent(String stcontent) {
		this.stcontent = stcontent;
	}

	public void setStCnt(int stcnt) {
		this.stcnt = stcnt;
	}

	public void setStCaution(String stcaution) {
		this.stcaution = stcaution;
	}

	public void setSelected(boolean sel) {
		this.isSelected = sel;
	}

	public void setEditMode(boolean sel) {
		this.isEditMode = sel;
	}

}

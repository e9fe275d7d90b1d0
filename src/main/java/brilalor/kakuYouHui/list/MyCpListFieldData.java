/*
 * Plain mutable record for one list entry: numeric identifiers, company, address and phone text, a
 * type and status code, thumbnail and QR text, plus three boolean flags for category mode,
 * selection and edit mode. It holds no logic; each field has a getter and a setter, and the
 * no-argument constructor is the only way to create one.
 */
package brilalor.kakuYouHui.list;

public class MyCpListFieldData {

	private int cpno;
	private int companyno;
	private String company;
	private String address1;
	private String address2;
	private String phone;
	private String content;
	private int cptype;
	private String usetime;
	private String caution;
	private String cpserno;
	private int status;
	private String thumb;
	private String listcate;
	/**
	 * These three flags start false and change only through setCateMode, setSelected and
	 * setEditMode.
	 */
	private boolean catemode;
	private boolean isSelected;
	private boolean isEditMode;
	private String qrcode;

	/**
	 * Starts every String at the empty string, every int at 0 and every flag at false, so getters
	 * return non-null text unless a setter is passed null.
	 */
	public MyCpListFieldData()
	{
		this.cpno = 0;
		this.companyno = 0;
		this.company = "";
		this.address1 = "";
		this.address2 = "";
		this.phone = "";
		this.content = "";
		this.cptype = 0;
		this.usetime = "";
		this.caution = "";
		this.cpserno = "";
		this.status = 0;
		this.thumb = "";
		this.listcate = "";
		this.catemode = false;
		this.isSelected = false;
		this.isEditMode = false;
		this.qrcode = "";
	}
	/** Getters **/
	public int getCpNo() { return cpno; }
	public int getCompanyNo() { return companyno; }
	public String getCompany() { return company; }
	public String getAddress1() { return address1; }
	public String getAddress2() { return address2; }
	public String getPhone() { return phone; }
	public String getContent() { return content; }
	public int getCpType() { return cptype; }
	public String getUseTime() { return usetime; }
	public String getCaution() { return caution; }
	public String getCpSerNo() { return cpserno; }
	public int getStatus() { return status; }
	public String getThumb() { return thumb; }
	public String getListCate() { return listcate; }
	public boolean isCateMode() { return catemode; }
	public boolean isSelected() { return isSelected; }
	public boolean isEditMode() { return isEditMode; }
	public String getQrCode() { return qrcode; }
	
	/** Setters **/
	public void setCpNo(int cpno){ this.cpno = cpno; }
	public void setCompanyNo(int companyno){ this.companyno = companyno; }
	public void setCompany(String company){ this.company = company; }
	public void setAddress1(String address1){ this.address1 = address1; }
	public void setAddress2(String address2){ this.address2 = address2; }
	public void setPhone(String phone){ this.phone = phone; }
	public void setContent(String content){ this.content = content; }
	public void setCpType(int cptype){ this.cptype = cptype; }
	public void setUseTime(String usetime){ this.usetime = usetime; }
	public void setCaution(String caution){ this.caution = caution; }
	public void setCpSerNo(String cpserno){ this.cpserno = cpserno; }
	/**
	 * This setter writes the field read by getStatus; the two names do not match.
	 */
	public void setCpStatus(int status){ this.status = status; }
	public void setThumb(String thumb){ this.thumb = thumb; }
	public void setListCate(String listcate){ this.listcate = listcate; }
	public void setCateMode(boolean catemode){ this.catemode = catemode; }
	public void setSelected(boolean sel){ this.isSelected = sel; }
	public void setEditMode(boolean sel){ this.isEditMode = sel; }
	public void setQrCode(String qr){ this.qrcode = qr; }
	
	
}

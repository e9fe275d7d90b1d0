/*
 * Holds one company row from a review search as plain fields that callers set and read through
 * accessors, with no checking.
 */
package brilalor.kakuYouHui.list;

/**
 * One company found for a review. cptype is category * 100 + subtype.
 */
public class ReviewComFindListFieldData {

	private boolean moreBtn = false;
	private int companyno = 0;
	private String companyname = "";
	private String address = "";
	/**
	 * The distance is kept as text as given; it is not parsed here.
	 */
	private String distance = "";
	/**
	 * Under the class comment's rule, 305 splits as 305 / 100 = 3 for the category and 305 % 100 =
	 * 5 for the subtype.
	 */
	private int cptype = 0;

	public boolean isMoreBtn() {
		return moreBtn;
	}
	public void setMoreBtn(boolean moreBtn) {
		this.moreBtn = moreBtn;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public int getCptype() {
		return cptype;
	}
	public void setCptype(int cptype) {
		this.cptype = cptype;
	}
}

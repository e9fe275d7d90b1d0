/*
 * Holds one phone-book contact as a plain bean: each setter stores its argument unchanged and each
 * getter returns it, with no checks and no shared state.
 */
package brilalor.kakuYouHui.list;

/**
 * One phone-book contact. uno and already stay "0" until the server knows the number.
 */
public class ContactListFieldData {

	private String uname = "";
	private String tel = "";
	/**
	 * contactId stays 0 until setContactId is called.
	 */
	private long contactId = 0;
	/**
	 * uno and already default to the string "0" rather than to an empty string.
	 */
	private String uno = "0";
	private String already = "0";

	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public long getContactId() {
		return contactId;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public String getUno() {
		return uno;
	}
	public void setUno(String uno) {
		this.uno = uno;
	}
	public String getAlready() {
		return already;
	}
	public void setAlready(String already) {
		this.already = already;
	}
}

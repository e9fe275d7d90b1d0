/*
 * Carries one ended auction's id, price and state as strings; setters store values unchanged and
 * getters return them, so nothing is parsed or validated here.
 */
package brilalor.kakuYouHui.list;

/**
 * One ended auction: the winner's id, price and state.
 */
public class ExpiredAuctionListFieldData {

	private String id = "";
	private String price = "";
	private String state = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}

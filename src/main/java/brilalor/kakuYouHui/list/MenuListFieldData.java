/*
 * Holds a menu entry's name and price as display strings, both starting empty so a new instance
 * renders as blank text.
 */
package brilalor.kakuYouHui.list;

public class MenuListFieldData {
	private String menuname;
	private String price;

	public MenuListFieldData(){
		menuname = "";
		price = "";
	}

	public String getMenuName() {return menuname;}
	public String getPrice(){
		return price;
	}

	public void setMenuName(String _menuname){ menuname = _menuname; }
	public void setPrice(String price){
		this.price = price;
	}
}

/*
 * Pairs a search string with a category index. The defaults are "" and 0, and the index is used
 * directly as a position in GlobalState.CATEGORY_ID_LIST.
 */
package brilalor.kakuYouHui.list;

public class SchStrListFieldData {
	private String schstr="";
	private int cateid=0;

	public String getSchStr() {
		return this.schstr;
	}

	public int getCate() {
		return this.cateid;
	}

	public void setSchStr(String schstr) {
		this.schstr = schstr;
	}

	public void setCate(int _cate) {
		this.cateid = _cate;
	}
}

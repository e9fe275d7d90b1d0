package brilalor.kakuYouHui.list;

/**
 * One notice of the home page: its title and the page it opens.
 */
public class NoticeFieldData {

	private int no = -1;
	private String title = "";
	private String url = "";

	public void setNo(int no) {
		this.no = no;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

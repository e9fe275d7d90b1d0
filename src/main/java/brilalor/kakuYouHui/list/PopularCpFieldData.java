/*
 * Holds a coupon number and its text, which default to 0 and an empty string until the setters are
 * called.
 */
package brilalor.kakuYouHui.list;

public class PopularCpFieldData {
    private int cpno = 0;
    private String content  ="";
    
    public int getCpNo(){
    	return cpno;
    }
    public String getContent(){
    	return content;
    }
    
    public void setCpNo(int cpno){
    	this.cpno = cpno;
    }
    public void setContent(String content){
    	this.content = content;
    }
}

/*
 * Draws one centered text row of an area list inside a LinearLayout. The constructor and setItem
 * apply the same styling: grey text, and either a selection box chosen by listpos or a background
 * that alternates by row parity. setItem lets a recycled row be reused for a new position.
 */
package brilalor.kakuYouHui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class AreaListView extends LinearLayout  
{
	private int FILL = LayoutParams.FILL_PARENT;
	Context mContext;	
	
	public String m_data;
	public int m_pos;
	private TextView m_view;

    /**
     * pos equal to selectPos marks this row as selected; otherwise pos decides the striped
     * background.
     */
    public AreaListView(Context context, String item, int pos, int listpos, int selectPos) {
          super(context);
          
          mContext = context;
          setBackgroundResource(R.drawable.bg_info_text_body);
          
          m_data = item;
          m_pos = pos;
          
          m_view = new TextView(context);
          m_view.setText(item);
          m_view.setTextSize(17);
          m_view.setGravity(Gravity.CENTER);
          
	      	if(listpos == 1){
	      		m_view.setTextColor(0xFFA4A4A4);
	      	}else if(listpos == 2){
	      		m_view.setTextColor(0xFFA4A4A4);		
	      	}else{
	      		m_view.setTextColor(0xFFA4A4A4);
	      	}
        	  
          	// listpos 1 gives sel_box01 with red text, 2 gives sel_box02 with green, any other
          	// value gives sel_box03 with a light blue color.
          	if(selectPos == pos){
          		if(listpos == 1){
    	    		m_view.setBackgroundResource(R.drawable.sel_box01);
    	    		m_view.setTextColor(Color.RED);
    	    	}else if(listpos == 2){
    	    		m_view.setBackgroundResource(R.drawable.sel_box02);
    	    		m_view.setTextColor(Color.GREEN);	    		
    	    	}else{
    	    		m_view.setBackgroundResource(R.drawable.sel_box03);
    	    		m_view.setTextColor(0xFF91F1FF);	
    	    	}
          	}else{
          		// Even rows use bg_info_text_body and odd rows bg_info_text_body_02; for example,
          		// row 3 gets the second background.
          		if(m_pos % 2 == 0)
          			m_view.setBackgroundResource(R.drawable.bg_info_text_body);
          		else
          			m_view.setBackgroundResource(R.drawable.bg_info_text_body_02);
          	}
          	          
          addView(m_view,new LinearLayout.LayoutParams(FILL, FILL));
          
    }
    
    /**
     * Every property is reset here because a recycled row still carries the text color and
     * background from its last position; skipping a branch would leave a stale highlight.
     */
    public void setItem(String item, int pos, int listpos, int selectPos) {
    	m_data = item;
    	m_pos = pos;
    	
		m_view.setText(item);
        m_view.setTextSize(17);
        m_view.setGravity(Gravity.CENTER);
		
      	if(listpos == 1){
      		m_view.setTextColor(0xFFA4A4A4);
      	}else if(listpos == 2){
      		m_view.setTextColor(0xFFA4A4A4);		
      	}else{
      		m_view.setTextColor(0xFFA4A4A4);
      	}
      	        	  
        if(selectPos == pos){
        	if(listpos == 1){
	    		m_view.setBackgroundResource(R.drawable.sel_box01);
	    		m_view.setTextColor(Color.RED);
	    	}else if(listpos == 2){
	    		m_view.setBackgroundResource(R.drawable.sel_box02);
	    		m_view.setTextColor(Color.GREEN);
	    	}else{
	    		m_view.setBackgroundResource(R.drawable.sel_box03);
	    		m_view.setTextColor(0xFF91F1FF);
	    	}
      	}else{
      		if(m_pos % 2 == 0)
      			m_view.setBackgroundResource(R.drawable.bg_info_text_body);
      		else
      			m_view.setBackgroundResource(R.drawable.bg_info_text_body_02);
      	}
		 
    }
}

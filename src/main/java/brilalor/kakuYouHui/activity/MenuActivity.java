/*
 * Shows the menu of one company. onCreate reads the company number and name from the launching
 * intent, sets the title, and starts LoadingMenuInfo. Its background step posts the company number
 * and fills m_contList from the returned item_menu elements through getCompanyMenu. onPostExecute
 * then binds the list to a fresh adapter and closes the loading dialog. Pressing back clears the
 * list and finishes the screen.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;
import brilalor.kakuYouHui.list.MenuListAdapter;
import brilalor.kakuYouHui.list.MenuListFieldData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MenuActivity extends Activity {
	
	private static final String NONE = "none";
	 
	 /**
	  * Holds the name of the most recently opened tag and is reset to NONE at every end tag, so
	  * each TEXT event can be assigned to the right field.
	  */
	 private String mode;
	 
	 private static final String MENUNAME			= "menuname";
	 private static final String PRICE				= "price";
	 
	 /**
	  * Filled on the background thread and read on the UI thread only in onPostExecute, after
	  * doInBackground has returned.
	  */
	 List<MenuListFieldData> m_contList = new ArrayList<MenuListFieldData>();
	 
	 int selectedCompanyNo = 0;
	 String selectedCompanyName = "";
	 
	 MenuListAdapter adapter;
	 ListView mListView;
	 
	 LoadingDialog mLoadingProgress;
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(MenuActivity.this));
		
		// Defaults to 0 when the launching intent carries no company number.
		selectedCompanyNo = getIntent().getIntExtra("companyno", 0);
		selectedCompanyName = getIntent().getStringExtra("companyname");
        mode = NONE;
        
        ((TextView)findViewById(R.id.txtTitleBar)).setText(selectedCompanyName);
       
        new LoadingMenuInfo().execute();
       }
        
        
    private class LoadingMenuInfo extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(MenuActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mLoadingProgress.show();
		}
		protected Void doInBackground(Void... params) {
			boolean ret = false;
			try {
				ret = getCompanyMenu();
			} catch (IOException e) { e.printStackTrace(); }
			// On failure, a partly filled list is emptied so the screen shows no items rather than
			// a truncated menu.
			if(!ret && m_contList.size() > 0) m_contList.clear();
			return null;
		}
		protected void onPostExecute(Void result) {
			// The list view and adapter are set up only after loading, so an empty result still
			// gets an adapter.
			mListView = (ListView) findViewById(R.id.listCont);
			mListView.setItemsCanFocus(false);
			mListView.setCacheColorHint(0);
			adapter = new MenuListAdapter(MenuActivity.this);
			adapter.setListItems(m_contList);
			mListView.setAdapter(adapter);
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		protected void onCancelled() {
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	} 
        
	@Override
	protected void onResume() {
		super.onResume();
		// Turns off the transition animation each time this screen comes to the front.
		overridePendingTransition(0, 0);
	}
	 

	/**
	 * Posts companyno=N, for example companyno=12, and reads the reply as XML. Each item_menu
	 * start tag creates an entry, text inside menuname or price is stored on it, and the closing
	 * item_menu tag appends it. An IOException while opening or writing propagates to the caller,
	 * while errors during reading or parsing return false.
	 */
	private boolean getCompanyMenu() throws IOException {
		boolean ret = true;

		MenuListFieldData m_menuData = null;
		
		//query string
		int companyno = selectedCompanyNo;
		
		URL url = new URL(GlobalState.XML_COMPANYMENU_URL);
		HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		StringBuffer sb = new StringBuffer();
		sb.append("companyno").append("=").append(companyno);
		
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
        pw.write(sb.toString());
        pw.flush();
        pw.close();
		
		try {
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding lets the parser detect the encoding from the XML itself.
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
					case XmlPullParser.START_TAG:
						mode = parser.getName();
						if (mode.equals("item_menu")) {
							m_menuData = new MenuListFieldData();
						}
						break;
					case XmlPullParser.TEXT:
						// A menuname or price tag outside any item_menu leaves m_menuData null.
						// The resulting exception is caught below and the whole load counts as
						// failed.
						if (mode.equals(MENUNAME)) {
							m_menuData.setMenuName(parser.getText());
						} else if(mode.equals(PRICE)) {
							m_menuData.setPrice(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						mode = NONE;
						if (parser.getName().equals("item_menu")) {
							m_contList.add(m_menuData);
							m_menuData = null;
						}
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			httpURLCon.disconnect();
		}
		return ret;
		
	}
	
	public void removeVariables() {
		if(m_contList.size() > 0) m_contList.clear();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        // Back clears the loaded list and finishes; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	removeVariables();
        	finish();
        	ret = true;
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
}

/*
 * Shows three mutually exclusive message-setting checkboxes, fills them from a server reply and
 * sends the user's choice back. On creation it wires each checkbox to setSelect, then starts
 * LoadingData, which sends the user number to GlobalState.XML_UPMSG_URL and maps a reply of "0",
 * "1" or "2" onto a box. The save button runs SavingData, which turns the checked box into a value
 * and sends it in the same request shape. A reply containing "SUCCESS" closes the screen with
 * RESULT_OK. Both tasks share mLoadingProgress, shown before each request and dismissed after it,
 * on cancel or in onDestroy.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

public class MsgSettingActivity extends Activity {
	GlobalState global;
	CheckBox chkSetting1;
    CheckBox chkSetting2;
    CheckBox chkSetting3;
    /**
     * Shared by both tasks and onDestroy; each task's onPreExecute overwrites it with a new
     * dialog, so only the most recently created one is tracked here.
     */
    LoadingDialog mLoadingProgress = null;
    //************************************************** Activity Function Override *********************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_setting);
        ApplicationInit();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
	    // Passing 0 for both animations turns off the transition; the same call follows every
	    // finish() in this class.
	    overridePendingTransition(0, 0);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
	    	    overridePendingTransition(0, 0);
        		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a still-showing dialog from outliving the
        // activity's window, which Android reports as a leaked window.
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        super.onDestroy();
    }
    //************************************************** Activity Function Override End *********************************************************
    //************************************************** Customize Function ************************************************************
    private void ApplicationInit() {
        // Sets the default handler for uncaught exceptions on every thread in the process, built
        // around this activity; each new instance of this screen replaces the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(MsgSettingActivity.this));
    	global = (GlobalState) this.getApplication();
    	
    	chkSetting1 = (CheckBox) findViewById(R.id.chkSetting1);
        chkSetting2 = (CheckBox) findViewById(R.id.chkSetting2);
        chkSetting3 = (CheckBox) findViewById(R.id.chkSetting3);
        
        // The mapping is reversed: the first box stands for value 2 and the third for value 0, the
        // same codes LoadingData reads and SavingData sends.
        chkSetting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	    	    	setSelect(2);
            }
        });
        chkSetting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	    	    	setSelect(1);
            }
        });
        chkSetting3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setSelect(0);
            }
        });
        
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		finish();
	    	    overridePendingTransition(0, 0);
        	}
        });
        
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SavingData msg = new SavingData();
	    	    msg.execute((Void[])null);
            }
        });
        
        // Get Setting information
        LoadingData msg = new LoadingData();
	    msg.execute((Void[])null);
    }
    
    /**
     * Checks only the box for pos and clears the other two, so the boxes act like a radio group. A
     * click first toggles the box, then this call re-checks it, so clicking the checked box leaves
     * it checked. A pos other than 0, 1 or 2 changes nothing. Example: pos 1 leaves only
     * chkSetting2 checked.
     */
    public void setSelect(int pos) {
	    if (pos == 0) {
	    	chkSetting1.setChecked(false);
	    	chkSetting2.setChecked(false);
	    	chkSetting3.setChecked(true);
	    }
	    else if (pos == 1) {
	    	chkSetting1.setChecked(false);
	    	chkSetting2.setChecked(true);
	    	chkSetting3.setChecked(false);
	    }
	    else if (pos == 2) {
	    	chkSetting1.setChecked(true);
	    	chkSetting2.setChecked(false);
	    	chkSetting3.setChecked(false);
	    }
    }
    //************************************************* Customize Function ************************************************************
    //*************************************************** Inner Class *******************************************************************
    private class LoadingData extends AsyncTask<Void, Void, Void> {
	    /**
	     * Stays empty if the request throws, so onPostExecute matches no code and leaves the boxes
	     * as the layout set them.
	     */
	    String result = "";
	    @Override
	    protected void onPreExecute() {
		    mLoadingProgress = new LoadingDialog(MsgSettingActivity.this);
		    mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    mLoadingProgress.show();
	    }

	    protected Void doInBackground(Void... arg0) {
		    HttpURLConnection httpURLCon = null;
		    try {
			    URL url = null;
        		StringBuffer buff = null;
            
        		url = new URL(GlobalState.XML_UPMSG_URL);
        		httpURLCon = (HttpURLConnection) url.openConnection();
        		httpURLCon.setDefaultUseCaches(false);
        		httpURLCon.setDoInput(true);
        		httpURLCon.setDoOutput(true);
        		httpURLCon.setRequestMethod("GET");
        		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            	
        		StringBuffer sb = new StringBuffer();
        		// Unlike SavingData, the body carries no val field, only the fixed mT value and
        		// the user number; the reply is read as the stored choice.
        		sb.append("mT").append("=").append("setting_message").append("&");
        		sb.append("uno").append("=").append(String.valueOf(GlobalState.uno));
            	
        		// Writing and closing the stream sends the url-encoded body before the response is
        		// read.
        		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
        		pw.write(sb.toString());
        		pw.flush();
        		pw.close();
            	
        		// Forces the request to complete; the status itself is not checked. For an error
        		// status, getInputStream below throws IOException, which the catch turns into an
        		// empty result.
        		httpURLCon.getResponseCode();
            	
        		buff = new StringBuffer();
        		String line;
        		BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
        		// readLine drops line terminators and lines are joined without separators, so a
        		// reply of "1\n" becomes "1" and matches exactly below.
        		while ((line = bf.readLine()) != null) {
        			buff.append(line);
        		}
        		bf.close();
        		result = buff.toString();
		    } catch (IOException e) {
			    e.printStackTrace();
		    } finally {
			    if (httpURLCon != null) {
				    httpURLCon.disconnect();
			    }
		    }
		    return null;
	    }

	    protected void onPostExecute(Void result) {
		    // Exact comparison: any other reply, including one with surrounding spaces, leaves the
		    // current selection as it is.
		    if (this.result.equals("0")) {
		    	setSelect(0);
		    }
		    else if(this.result.equals("1")) {
		    	setSelect(1);
		    }
		    else if(this.result.equals("2")) {
		    	setSelect(2);
		    }

		    if(mLoadingProgress != null) {
			    if (mLoadingProgress.isShowing()) {
				    mLoadingProgress.dismiss();
			    }
		    }
	    }

	    @Override
	    protected void onCancelled() {
		    if(mLoadingProgress != null) {
			    if (mLoadingProgress.isShowing()) {
				    mLoadingProgress.dismiss();
			    }
		    }
	    }
    }
    private class SavingData extends AsyncTask<Void, Void, Void> {
	    String result = "";
	    /**
	     * Sent as is if no box is checked when the task starts.
	     */
	    String selNo = "0";
	    
	    @Override
	    protected void onPreExecute() {
		    mLoadingProgress = new LoadingDialog(MsgSettingActivity.this);
		    mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    mLoadingProgress.show();
		    
		    // The boxes are read here on the UI thread, before doInBackground starts, because
		    // views must not be touched from the background thread.
		    if(chkSetting1.isChecked())
		    	selNo = "2";
		    else if(chkSetting2.isChecked())
		    	selNo = "1";
		    else if(chkSetting3.isChecked())
		    	selNo = "0";
	    }

	    protected Void doInBackground(Void... arg0) {
		    HttpURLConnection httpURLCon = null;
		    try {
			    URL url = null;
        		StringBuffer buff = null;
            
        		url = new URL(GlobalState.XML_UPMSG_URL);
        		httpURLCon = (HttpURLConnection) url.openConnection();
        		httpURLCon.setDefaultUseCaches(false);
        		httpURLCon.setDoInput(true);
        		httpURLCon.setDoOutput(true);
        		httpURLCon.setRequestMethod("GET");
        		httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            	
        		StringBuffer sb = new StringBuffer();
        		sb.append("mT").append("=").append("setting_message").append("&");
        		// Example: with chkSetting2 checked the body is "mT=setting_message&val=1&uno="
        		// followed by the user number.
        		sb.append("val").append("=").append(String.valueOf(selNo)).append("&");
        		sb.append("uno").append("=").append(String.valueOf(GlobalState.uno));
            	
        		PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
        		pw.write(sb.toString());
        		pw.flush();
        		pw.close();
            	
        		httpURLCon.getResponseCode();
            	
        		buff = new StringBuffer();
        		String line;
        		BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
        		while ((line = bf.readLine()) != null) {
        			buff.append(line);
        		}
        		bf.close();
        		result = buff.toString();
		    } catch (IOException e) {
			    e.printStackTrace();
		    } finally {
			    if (httpURLCon != null) {
				    httpURLCon.disconnect();
			    }
		    }
		    return null;
	    }

	    protected void onPostExecute(Void result) {
		    if(mLoadingProgress != null) {
			    if (mLoadingProgress.isShowing()) {
				    mLoadingProgress.dismiss();
			    }
		    }
		    
		    // Substring test, so a reply with SUCCESS anywhere counts. A failed request leaves
		    // result empty, which shows the failure toast and keeps the screen open so the user
		    // can retry.
		    if(this.result.contains("SUCCESS")) {
		    	Toast.makeText(MsgSettingActivity.this, R.string.strMsgSettingSuccess, Toast.LENGTH_SHORT).show();
		    	// Set before finish so the calling activity receives RESULT_OK.
		    	setResult(RESULT_OK);
		    	finish();
	    	    overridePendingTransition(0, 0);
		    }
		    else {
		    	Toast.makeText(MsgSettingActivity.this, R.string.strMsgSettingFail, Toast.LENGTH_SHORT).show();
		    }
	    }

	    @Override
	    protected void onCancelled() {
		    // As in LoadingData, the dialog is dismissed here because a cancelled task skips
		    // onPostExecute.
		    if(mLoadingProgress != null) {
			    if (mLoadingProgress.isShowing()) {
				    mLoadingProgress.dismiss();
			    }
		    }
	    }
    }
    //************************************************** Inner Class End ****************************************************************
}

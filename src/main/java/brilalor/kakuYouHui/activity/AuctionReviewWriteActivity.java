/*
 * Sends a new review for the company given by the "cno" and "cname" extras, prefilling the text
 * when "ismodify" is set. The write button refuses empty text and otherwise starts LoadingDoWrite.
 * That task reads the content and price fields, posts them form-encoded together with
 * GlobalState.uno, and collects the whole response body as one string. On the UI thread, a body
 * equal to "SUCCESS" shows a toast, sets RESULT_OK and finishes; any other body, including the
 * empty one left by a network error, shows a failure alert. The back key asks for confirmation
 * before closing without a result.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

/**
 * 경매 후기 쓰기.
 */
public class AuctionReviewWriteActivity extends Activity {
	LoadingDialog mLoadingProgress;
	GlobalState global;
	
	int reviewno = 0;
	String content = "";
	int cno = 0;
	String cname = "";
	boolean ismodify = false;
	boolean isShow = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.auction_reviewwrite);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		// The application object is cast to GlobalState, so the manifest must declare GlobalState
		// as the application class.
		global = (GlobalState) this.getApplication();
		reviewno = this.getIntent().getIntExtra("reviewno", 0);
		
		content = this.getIntent().getStringExtra("content");
		// cno is sent to the server as the lno form field.
		cno = this.getIntent().getIntExtra("cno", 0);
		cname = this.getIntent().getStringExtra("cname");
		ismodify = this.getIntent().getBooleanExtra("ismodify", false);
        
		((TextView) this.findViewById(R.id.txtCompanyName)).setText(cname);
		this.findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// 후기 내용 입력 되었는지 확인
				String msg = ((EditText) findViewById(R.id.txtReviewContent)).getText().toString();
				//	입력 되지 않았다면 경고창 띄움
				if(msg.equals("")){
					// Empty text shows an alert and sends nothing; whitespace-only text counts as
					// input.
					global.alertDialogWithClose(AuctionReviewWriteActivity.this, R.string.string_plsinputpost);
					return;
				}
				else{
					new LoadingDoWrite().execute();
				}
			}
		});

		// 수정하는 경우
        if(ismodify){
        	((TextView) this.findViewById(R.id.txtCompanyName)).setText(cname);
        	((EditText) this.findViewById(R.id.txtReviewContent)).setText(content);
        	
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}
	
	public void removeVariables(){
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			// Choosing yes finishes without setResult, so the caller sees the default cancelled
			// result; choosing no keeps the screen open.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.string_exitwrite);
			alertDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					removeVariables();
					finish();
				}
			});
			alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
				}
			});
			alertDialog.show();	            
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private class LoadingDoWrite extends AsyncTask<Void, Void, Void>{
		/**
		 * Response body; it stays "" when an IOException occurs, which onPostExecute treats as
		 * failure.
		 */
		String result = "";
		@Override
		protected void onPreExecute(){
			mLoadingProgress = new LoadingDialog(AuctionReviewWriteActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mLoadingProgress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// 후기 내용 입력 되었는지 확인
			String msg = ((EditText) findViewById(R.id.txtReviewContent)).getText().toString();
			String price = ((EditText) findViewById(R.id.editMoneyPerPerson)).getText().toString();
			// An empty price field is sent as 0.
			if(price.equals(""))
				price = "0";
			
			HttpURLConnection httpURLCon = null;
			PrintWriter pw = null;
			BufferedReader bf = null;
			try{
				URL url = new URL(GlobalState.XML_UPMSG_URL);			
				httpURLCon = (HttpURLConnection) url.openConnection();
				httpURLCon.setDefaultUseCaches(false);
		        httpURLCon.setDoInput(true);
		        httpURLCon.setDoOutput(true);
		        httpURLCon.setRequestMethod("GET");
		        httpURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded");
		        
		        StringBuffer sb = new StringBuffer();
		        // mT and phonetype are fixed values; only cont is URL-encoded, since the free text
		        // may contain characters such as & or = that would break the form body.
		        sb.append("mT").append("=").append("auction_memo").append("&");
		        sb.append("lno").append("=").append(cno).append("&");
		        sb.append("cont").append("=").append(URLEncoder.encode(msg, "UTF-8")).append("&");
		        sb.append("phonetype").append("=").append("0").append("&");
		        sb.append("price").append("=").append(price).append("&");
		        sb.append("uno").append("=").append(GlobalState.uno);
		        
		        pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
		        pw.write(sb.toString());
		        pw.flush();
		        
		        // Forces the request to be sent; the status code itself is never checked, and only
		        // the body decides success.
		        httpURLCon.getResponseCode();
		             
		        // 요청한 결과를 읽기.
		        StringBuffer buff = new StringBuffer();
		        String line;
		        bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
				// readLine strips line breaks, so a body of "SUCCESS" followed by a newline still
				// equals "SUCCESS".
				while ((line = bf.readLine()) != null)
					buff.append(line);
				result = buff.toString();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				// The writer, the reader and the connection are closed on both the success and the
				// exception path.
				if(pw != null)
					pw.close();
				if(bf != null){
					try{
						bf.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				if(httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			// The comparison is exact and case-sensitive.
			if(this.result.equals("SUCCESS")){
				Toast.makeText(AuctionReviewWriteActivity.this, AuctionReviewWriteActivity.this.getResources().getString(R.string.string_reviewwritesuccess), Toast.LENGTH_LONG).show();
				if(mLoadingProgress != null && mLoadingProgress.isShowing())
    				mLoadingProgress.dismiss();
				// On success the caller gets RESULT_OK before finish, so it can tell that a review
				// was posted.
				AuctionReviewWriteActivity.this.setResult(RESULT_OK);
				AuctionReviewWriteActivity.this.finish();
			}
			else{
				global.alertDialogWithClose(AuctionReviewWriteActivity.this, R.string.string_reviewwritefail);
			}
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
		@Override
		protected void onCancelled(){
			if(mLoadingProgress != null && mLoadingProgress.isShowing())
				mLoadingProgress.dismiss();
		}
	}
}

/*
 * Displays a title and message taken from intent extras, with OK and Cancel buttons. OK parses the
 * "type" extra as an integer: 100 just closes, and every other value opens LogoActivity in a new
 * task carrying that type plus, depending on the type, a companyId, a banner number or a URL, then
 * closes this screen. Cancel always closes it.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brilalor.kakuYouHui.R;

public class ShowMsg extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getIntent().getExtras().getString("title"));
		
		TextView msg = (TextView) findViewById(R.id.txtMsg);
		msg.setText(getIntent().getExtras().getString("msg"));
		
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
	          	  
	          	  	public void onClick(View arg0) {
	          	  		int type;
	          	  		
	          	  		try {
							// The type arrives as a string extra; an absent or non-numeric value
							// such as "abc" throws, and the button then does nothing and the
							// screen stays open.
							type = Integer.parseInt(getIntent().getStringExtra("type"));
						} catch (Exception e) {
							return;
						}
						
						if (type == 100) {
							finish();
						} else if (type == 4) {
		          	  		Intent browserIntent = new Intent(ShowMsg.this, LogoActivity.class);
							browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							
		          	  		// Only type 4 forwards the "link" extra, under the key "companyId".
		          	  		String id = getIntent().getStringExtra("link");
		          	  		browserIntent.putExtra("companyId", id);
			          	  	browserIntent.putExtra("type", type);
		          	  		startActivity(browserIntent);
			    			overridePendingTransition(0,0);
							finish();
						} else if (type == 5) {
							// Types 5 to 8 forward only the type itself.
							Intent browserIntent = new Intent(ShowMsg.this, LogoActivity.class);
							browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							
							browserIntent.putExtra("type", type);
							startActivity(browserIntent);
			    			overridePendingTransition(0,0);
							finish();
						} else if (type == 6) {
							Intent browserIntent = new Intent(ShowMsg.this, LogoActivity.class);
							browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							
							browserIntent.putExtra("type", type);
	          	  		startActivity(browserIntent);
			    			overridePendingTransition(0,0);
							finish();
						} else if(type == 7){
							Intent browserIntent = new Intent( ShowMsg.this, LogoActivity.class );
							browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							
							browserIntent.putExtra("type", type);
							startActivity(browserIntent);
			    			overridePendingTransition(0,0);
							finish();
						} else if(type == 8){
							Intent browserIntent = new Intent( ShowMsg.this, LogoActivity.class );
							browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							
							browserIntent.putExtra("type", type);
							startActivity(browserIntent);
			    			overridePendingTransition(0,0);
							finish();
						} else {
	          	  		Intent browserIntent = new Intent(ShowMsg.this, LogoActivity.class);
						browserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							// With an empty "url", the "link" extra must be a number and goes out
							// as the integer "id"; a non-numeric link leaves the screen open
							// without navigating.
							if(getIntent().getStringExtra("url").equals("")) {
	          	  				int banerNo = 0;
	          	  			
	          	  				try {
									banerNo = Integer.parseInt(getIntent().getStringExtra("link"));
								} catch (Exception e) {
									return;
								}
								
	          	  				browserIntent.putExtra("id", banerNo);
	          	  		} else {
	          	  			String url = getIntent().getStringExtra("url");
	          	  			int temp = url.indexOf("http://");
	          	  			// prefix a scheme only when the address has none
	          	  			if(temp < 0 && url.indexOf("https://") < 0){
	          	  				url = "http://" + url;
	          	  			}
	          	  			browserIntent.putExtra("url", url);
	          	  		}
	          	  	
	          	  		// The type is passed on as an int, not as the original string.
	          	  		browserIntent.putExtra("type", type);
	          	  		startActivity(browserIntent);
			    			overridePendingTransition(0,0);
							finish();
	          	  		}
						
					}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
	          	  
	          	  	public void onClick(View arg0) {
						finish();
					}
		});	
	}	
}

package brilalor.kakuYouHui.global;

import android.app.Dialog;
import android.content.Context;

import brilalor.kakuYouHui.R;

/**
 * The spinner shown while a screen loads. Callers make the window background transparent, show it
 * before the request and dismiss it when the request ends.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.loadingdlg);
	}
}

/*
 * Turns an uncaught exception into a text report (device model, Android release, a blank line,
 * then the stack trace), logs it, and shows it in a dialog. The handler chooses where that dialog
 * runs. If the UI thread itself died, the dialog gets a new looper thread. Otherwise it is posted
 * to the main looper. Both dialog buttons end with endProcess; the send button first hands the
 * report to a share chooser.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

import brilalor.kakuYouHui.R;

/**
 * Installed by each screen for the whole process. An uncaught exception on any thread shows a
 * report that the user can send on (by any app that takes text), then the screen and the process
 * end.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Used to inflate the view, build the dialog, read strings and start the chooser; when it is
	 * an Activity, endProcess also finishes it.
	 */
	private Context mContext;

	public UncaughtExceptionHandler(Context context) {
		mContext = context;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		final String report = makeReport(ex);
		Log.e("UncaughtException", report);

		// Comparing the dying thread with the main looper's thread decides how the dialog gets a
		// running looper.
		if (thread == Looper.getMainLooper().getThread()) {
			// The UI thread's loop ended with the exception, so the report gets a looper of its own.
			new Thread() {
				public void run() {
					Looper.prepare();
					showReport(report);
					Looper.loop();
				}
			}.start();
		} else {
			// A worker thread died while the main loop still runs, so the dialog is posted there.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showReport(report);
				}
			});
		}
	}

	private String makeReport(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("Model: " + Build.MODEL);
		pw.println("Android: " + Build.VERSION.RELEASE);
		pw.println();
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private void showReport(final String report) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.bug_report_view, null);
		((TextView)view.findViewById(R.id.report_text)).setText(report);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_crashed);
		builder.setView(view);
		// Not cancelable, so the dialog can only be left through its two buttons, and each of them
		// ends the process.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();

		((Button)view.findViewById(R.id.send_report)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.string_exception));
				intent.putExtra(Intent.EXTRA_TEXT, report);
				Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.string_exception));
				// Starting an activity from a context that is not an Activity needs a new task.
				if (!(mContext instanceof Activity))
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(chooser);

				dialog.dismiss();
				endProcess();
			}
		});
		((Button)view.findViewById(R.id.cancel_report)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				endProcess();
			}
		});

		dialog.show();
	}

	private void endProcess() {
		if (mContext instanceof Activity)
			((Activity)mContext).finish();
		// The process is killed after finishing the screen so that nothing keeps running on the
		// crashed state.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

/*
 * Presents a contact form and sends its name, email and message by mail in a background task.
 * sendMessage() checks the three fields in order, stopping at the first empty one, and starts an
 * EmailTask only when all are filled. The emailing flag, set before the task starts and cleared
 * when it ends or its wait dialog is cancelled, blocks a second send meanwhile. On success the
 * fields are cleared; either way the outcome is shown as a toast and in the status text.
 */
package com.dortanex.wkla.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortanex.utils.Mail;
import com.dortanex.wkla.MP3PlayerApp;
import com.dortanex.wkla.R;

public class MP3Contact extends Activity 
						 implements View.OnClickListener {

	public final static String TAG = "MP3Contact";
	/**
	 * The same id adds the close item and is matched in onOptionsItemSelected.
	 */
	private   static final int   MENU_ITEM_CLOSE = 2;

	private AdView 		mAd     	          = null;
	private EditText    mEtName    			  = null;
	private EditText    mEtEmail     		  = null;
	private EditText    mEtMessage    		  = null;
	private TextView    mTvStatus    		  = null;
	private Button      mBtSend               = null;
	private ProgressBar mProgress             = null;
	/**
	 * True while a send is in progress; sendMessage() only shows a wait toast while it is set.
	 */
	private boolean 	emailing              = false;

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		setContentView(R.layout.contact);

		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);

		/* AdMob */
		mAd = (AdView)findViewById(R.id.admob);
		mAd.loadAd(new AdRequest.Builder().build());

		mEtName     = (EditText) findViewById(R.id.name);
		mEtMessage  = (EditText) findViewById(R.id.message);
		mEtEmail    = (EditText) findViewById(R.id.email);
		mTvStatus   = (TextView) findViewById(R.id.status);

		mBtSend     = (Button  ) findViewById(R.id.send);
		mBtSend.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			
		if (mAd != null) {
			mAd.destroy();
		}

	}
	
	@Override	
	public void onBackPressed() {

		// The back press is passed to the parent activity that hosts this screen.
		getParent().onBackPressed();

	}

	public void onClick(View v) {

		if (v == mBtSend) {
			sendMessage();		
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_ITEM_CLOSE, Menu.NONE, R.string.close)
			.setIcon(R.drawable.ic_menu_close);

		return true;
	}
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {

			case MENU_ITEM_CLOSE:
				MP3PlayerApp.close(this);
				break;

			default :
				ret = super.onOptionsItemSelected(item);
				break;
	
		}
		
		return ret;
	}
	
	/**
	 * Holds the three form values handed to EmailTask.
	 */
	private class EmailMessage {

		String name;
		String email;
		String message;

		public EmailMessage(String name, String email, String message) {
			this.name    = name;
			this.email   = email;
			this.message = message;
		}
		
	}

	private void sendMessage() {

		boolean ok = true;
		
		Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		if (emailing) {

			toast.setText(getResources().getString(R.string.message_sending_wait));
			toast.show();
			
		} else {

			String name 	= mEtName.getText().toString();
			String email 	= mEtEmail.getText().toString();
			String message 	= mEtMessage.getText().toString();

			// Only the first empty field is reported and focused, e.g. a filled name and empty
			// email focuses the email field without checking the message; text made only of spaces
			// passes.
			if (name.length() == 0) {
				ok = false;
				mEtName.requestFocus();
				toast.setText(R.string.your_name);
				toast.show();
			} else
			if (email.length() == 0) {
				ok = false;
				mEtEmail.requestFocus();
				toast.setText(R.string.your_email);
				toast.show();
			} else
			if (message.length() == 0) {
				ok = false;
				mEtMessage.requestFocus();
				toast.setText(R.string.your_message);
				toast.show();
			}

			if (ok) {

				EmailMessage msg = new EmailMessage(name, email, message);

				// Set before the task starts so a second tap during sending is refused.
				emailing = true;
				EmailTask mTask = new EmailTask();
				mTask.execute(msg);

			}

		}

	}

	private class EmailTask extends AsyncTask<EmailMessage, String, Boolean> {

	    ProgressDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			waitDlg = new ProgressDialog(MP3Contact.this);
 	        // Cancelling the dialog only clears the flag; the running task is not cancelled and
 	        // still reaches onPostExecute.
 	        waitDlg.setCancelable(true);
 	        waitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
 	        waitDlg.setMessage(getResources().getString(R.string.message_sending));
 	        waitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

 	            public void onCancel(DialogInterface dialog) {
 	                emailing = false;
 	            }
 	            
 	        });
 	        waitDlg.show();

			mTvStatus.setText("");

		}

		@Override
		protected void onProgressUpdate(String... msg)
		{
			try {

				if (msg[0] != null) {
					waitDlg.setMessage(msg[0]);
				}

			} catch (Exception ex) {
			}
		}

		@Override
		protected Boolean doInBackground(EmailMessage... params) {

			Boolean ret = false;

			// A null message yields a null result, which onPostExecute treats as unsent.
			if (params[0] == null) {
				ret = null;
			} else {
				EmailMessage msg = params[0];
				ret = sendEmail(msg);
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			
			waitDlg.dismiss();
			waitDlg = null;
	
			// Holds a string resource id used for both the toast and the status text.
			int status = 0;
			if (result == null ||
				result.booleanValue() == false) {
				
				status = R.string.message_unsent;
				
			} else {
				
				status = R.string.message_sent;

				// Fields are cleared only after a successful send, so a failed message can be sent
				// again.
				mEtName.setText("");
				mEtEmail.setText("");
				mEtMessage.setText("");

			}
			
			/* Toast */	
			Context context = MP3Contact.this;
			Toast toast = Toast.makeText(context, status, Toast.LENGTH_LONG);
			toast.show();
			
			mTvStatus.setText(status);
			
			emailing = false;

		}

		public boolean sendEmail(EmailMessage msg) {
			
			Mail m = new Mail("contact@mailbox.example", ""); 
		
			String from    = msg.email;
			// The subject combines the sender's name, the address they typed and the app name.
			String title   = "Message from " + msg.name + "<" + from + "> " + MP3PlayerApp.getAppName() + " Android App]";
			String message = msg.message;
		
			m.setTo(new String[] { "contact@mailbox.example" }); 
			// The sender is the address typed in the form, not a fixed one.
			m.setFrom(from); 
			m.setSubject(title); 
			m.setBody(message); 
		 
		    boolean ret = false;
		    try {
		         // Any exception from sending is logged and leaves false, which shows the unsent
		         // message.
		         ret = m.send(); 
		    } catch (Exception e) { 
		        Log.e("MailApp", "Could not send email", e); 
		    }
		
		    return ret;
		}

	}

}

/*
 * Runs the password-reminder screen. bindViews finds the login, e-mail and phone fields and hooks
 * up the send button, and must run before any click, since readUserInfo reads those fields. A
 * click checks that the login and at least one contact are filled in, then calls registerUser on a
 * new thread. The thread posts code 0, 1 or 2 to resultHandler, which shows an error dialog or a
 * success title.
 */
package ru.priridex.cesarcar_home.controller;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.request.UserInfo;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.TitleManager;

public class RemindPasswordScreenController {

	public final Activity screen;
	public EditText loginEdit;
	public EditText emailEdit;
	public EditText phoneEdit;

	
	/**
	 * With no Looper argument, this Handler handles messages on the thread that created the
	 * controller. Code 0 means no result came back, 1 means the result's state was false, and 2
	 * means success.
	 */
	public final Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Runs for every result code, so the loading title is scheduled to hide whatever the
			// outcome.
			TitleManager.scheduleTitleHide(screen);

			switch(msg.what) {
	        case 0:{
	            Dialog dlg = DialogFactory.createMessageDialogFromResId(screen, R.string.connection_error);
	            if (!dlg.isShowing()) dlg.show();
	        	break;
	            }
	        case 1:{
	            Dialog dlg = DialogFactory.createMessageDialogFromResId(screen, R.string.rps_credential_error);
	            if (!dlg.isShowing()) dlg.show();
	        	break;
	            }
	        case 2:
	        	TitleManager.setTitleStatus(screen, screen.getString(R.string.rps_credential_succes), false);
	        	break;
	        }
		}
	};
	
	public final View.OnClickListener sendClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			final UserInfo userInfo = readUserInfo();
			// The login is always required, plus either the e-mail or the phone. For example,
			// login "abc", e-mail "" and phone "123" passes, while an empty login never does.
			if (userInfo.getLogin().length() == 0 || (userInfo.getEmail().length() == 0 && userInfo.getPhone().length() == 0)) {
	            Dialog dlg = DialogFactory.createMessageDialogFromResId(screen, R.string.rps_empty_fields);
	            if (!dlg.isShowing()) dlg.show();
			} else {
				
				TitleManager.showLoadingTitle(screen);
				
				// The remote call runs off the UI thread, and its outcome reaches the UI only
				// through resultHandler.
				Thread sender = new Thread(new Runnable() {
					
					@Override
					public void run() {
						OperationResult result = DataProvider.getInstance(screen).getRemoteService().registerUser(screen, userInfo);
						
						if (result == null) {
							resultHandler.sendEmptyMessage(0);
						} else if (!result.isState())
							resultHandler.sendEmptyMessage(1);
						else
							resultHandler.sendEmptyMessage(2);
					}
				});
				sender.start();
			} 
		}
	};	

	public RemindPasswordScreenController(Activity screen) {
		this.screen = screen;
	}
	
	/**
	 * Reads the current text of all three fields as a snapshot taken at click time.
	 */
	public final UserInfo readUserInfo() {
		
		UserInfo userInfo = new UserInfo();
		
		userInfo.setLogin(loginEdit.getText().toString());
		userInfo.setEmail(emailEdit.getText().toString());
		userInfo.setPhone(phoneEdit.getText().toString());
		
		return userInfo;
	}
	
	public void showTitle() {
		TitleManager.showTitleRes(screen, R.string.remind_password);
	}
	
	public void bindViews() {
		
		View main = screen.findViewById(R.id.rps_layout);
		
		loginEdit = (EditText) main.findViewById(R.id.rps_et_pin);
		emailEdit = (EditText) main.findViewById(R.id.rps_et_e_mail);
		phoneEdit = (EditText) main.findViewById(R.id.rps_et_phone);
		
		View sendButton = main.findViewById(R.id.rps_send);
		sendButton.setOnClickListener(sendClickListener);
	}
}

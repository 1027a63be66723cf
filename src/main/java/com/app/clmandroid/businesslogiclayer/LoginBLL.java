/*
 * Checks a user name and password off the main thread: a background thread asks the login web
 * service for the user and posts either that User or the string "failed" to the caller's Handler.
 * Success is judged by the application object's shared isServerResponseSuccess flag, not by the
 * returned user.
 */
package com.app.clmandroid.businesslogiclayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.clmandroid.domain.User;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.webservice.LoginWebService;

public class LoginBLL {
	
	private Context context;
	private MainClass mainClass;
	
	public LoginBLL(Context context){
		this.context=context;
		mainClass = (MainClass)context.getApplicationContext();
	}
    /**This method will validate UserName and Password
     * 
     * @param userName
     * @param password
     */
	public void getLoginDetails(final String userName,final String password,
			final Handler loginHandler) {

		Thread thread = new Thread() {
			public void run() {
				User user = new User();
				LoginWebService loginWebService = new LoginWebService(context);
				user = loginWebService.getLoginData(userName, password);

				Message message = new Message();
				// Each flag is cleared after it is read, so a later server call does not see this
				// call's result.
				if (mainClass.isServerResponseSuccess) {
					message.obj = user;
					mainClass.isServerResponseSuccess = false;
				} else {
					message.obj = "failed";
					mainClass.isServerResponseError = false;
				}
				loginHandler.sendMessage(message);
			}

		};
		// No timeout is set, so the handler hears nothing until the service call returns.
		thread.start();
	}

}

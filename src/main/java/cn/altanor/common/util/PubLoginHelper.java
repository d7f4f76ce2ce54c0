/*
 * Performs a third-party account login on a new background thread and reports back through the
 * caller's Handler as a message whose what is PUB_LOGIN_HANDLE_MESSAGE. arg1 carries the server's
 * doneCode, or -1 on any exception. obj carries an Account with the user id and, if returned, the
 * password.
 */
package cn.altanor.common.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.altanor.common.ApplicationContext;
import cn.altanor.entity.Account;
import cn.altanor.net.request.AccountRequest;

import org.json.JSONObject;

public class PubLoginHelper {

	public static final int PUB_LOGIN_TYPE_WEIBO = 1;
	public static final int PUB_LOGIN_TYPE_QQ = 2;
	public static final int PUB_LOGIN_TYPE_RENREN = 3;
	
	public static final int PUB_LOGIN_HANDLE_MESSAGE = 1001;
	
	public static void pubLogin(final String uid, final int type, final Handler mHandler) {
		final Runnable loginTd = new Runnable() {
			
			@Override
			public void run() {
				final AccountRequest accountRequest = (AccountRequest)ApplicationContext.getBean("accountRequest");
				// The message is obtained before the request, so it is sent exactly once even on
				// failure. In that case arg1 is -1 and obj is left as obtainMessage gave it.
				Message message = mHandler.obtainMessage(PUB_LOGIN_HANDLE_MESSAGE);
				try {
					JSONObject retObj = accountRequest.publicLogin(uid, type);
					int donecode = retObj.getInt("doneCode");
					message.arg1 = donecode;
					Account account = new Account();
					// A missing userid throws after arg1 was set, and the catch overwrites arg1
					// with -1.
					account.setUid(retObj.getInt("userid"));
					if (retObj.has("passwd")) {
						account.setPassword(retObj.getString("passwd"));
					}
					
					message.obj = account;
					
				} catch (Exception e) {
					Log.e("cn.altanor", "error", e);
					message.arg1 = -1;
				}

				mHandler.sendMessage(message);
				
			}
		};
		// Each call starts its own thread, and nothing stops two logins from running at once.
		new Thread(loginTd).start();
	}
	
}

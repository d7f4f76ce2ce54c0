/*
 * Turns an account reply into a UserAccount and sends it, with the return code in arg1, to the
 * Handler attached to the request.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserAccount;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetUserAccountAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		int doneCode = getReturnCode(jBody);
		// A UserAccount is always sent, so on failure the receiver gets an object with unset
		// fields rather than null.
		UserAccount mUserAccount = new UserAccount();
		if (doneCode == Constants.DONECODE_SUCCESS) {
			// Missing balance or text fields default to 0 or an empty string; haspaypasswd uses
			// the overload that takes no default.
			mUserAccount.setBalance(JSONHelper.getInt(jBody, "balance", 0));
			mUserAccount.setAlipayaccount(JSONHelper.getString(jBody, "alipayaccount",""));
			mUserAccount.setAlipayname(JSONHelper.getString(jBody, "alipayname",""));
			mUserAccount.setCouponslist(JSONHelper.getString(jBody, "couponslist",""));
			mUserAccount.setHaspaypasswd(JSONHelper.getInt(jBody, "haspaypasswd"));
		}
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(10123, mUserAccount);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);

	}

}

/*
 * Handles the reply listing the users of the same club. It stores the reply's time in preferences,
 * saves the listed users as match users of the club currently signed in, and notifies the attached
 * Handler. The Handler is optional: the preference and database work runs whether or not one is
 * attached.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** @desc 得到群组用户头像列表
 */
public class QueryUserHeadInSameClubAction extends BaseAction {
	
	
	@Override
	public void excute(PacketMessage pm) throws Exception {
		Handler mHandler = (Handler) this.getAttatchment(pm);
		JSONObject actionBody = this.getBodyObject(pm);
		int doneCode = this.getReturnCode(actionBody);
		Message msg = null;
		if(mHandler != null){
			msg = mHandler.obtainMessage(Command.ID_queryUserHeadInSameClub);
			msg.arg1 = doneCode;
			// The Handler receives the raw JSON body, not the parsed user list.
			msg.obj = actionBody;
		}

		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<UserInfo> userList = new ArrayList<UserInfo>();
			JSONArray list = actionBody.getJSONArray("list");
			JSONObject objjson;
			int i = 0;
			for (; i < list.length(); i++) {
				objjson = list.getJSONObject(i);
				String[] convertField = { "userid", "username", "sex", "shead","bhead" };
				UserInfo userHeadInfo = JSONHelper.json2Bean(objjson,
						UserInfo.class, convertField);
				userList.add(userHeadInfo);
			}
			// The time is stored even when the list is empty, so an empty reply still updates the
			// stored refresh time.
			long time = actionBody.getLong("time");
			SharedPreferencesUtility.putLong(Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME, time);
			if(userList.size()>0){
				ClubInfoAdapter dbclubInfoAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
				dbclubInfoAdapter.open();
				// The signed-in club id is looked up so the users are saved under that club. An
				// empty list skips both database opens.
				long clubid = dbclubInfoAdapter.querySigninClubId();
				dbclubInfoAdapter.close();
				MatchUserAdapter dbmatchUserAdapter = new MatchUserAdapter(AltaNorApplication.getAppContext());
				dbmatchUserAdapter.open();
				dbmatchUserAdapter.saveMatchUsers(userList, clubid, 1);
				dbmatchUserAdapter.close();
			}
		}
		if(mHandler != null)
			mHandler.sendMessage(msg);
	}
}

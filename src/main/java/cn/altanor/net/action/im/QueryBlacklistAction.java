/*
 * Processes the blacklist query reply by mapping each list entry both to a user record and to a
 * blacklist record. User records are always saved locally, but blacklist rows are rewritten only
 * when the server version differs from the one cached in shared preferences. An optional attached
 * Handler gets message 10218, with the return code in arg1 and the blacklist as obj.
 */
package cn.altanor.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.BlackInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBlacklistAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception  {
			JSONObject body = getBodyObject(packet);
			int doneCode = getReturnCode(body);
			Handler hd = (Handler) getAttatchment(packet);
			Message msg = null;
			// The Handler is optional; without one, the reply is still persisted but nobody is
			// notified.
			if(hd!=null){
				msg = hd.obtainMessage(10218);
				msg.arg1=doneCode;
			}
			// On a non-zero code, or a body without list, no message is sent even when a Handler
			// is attached.
			if(doneCode==0){
				List<UserInfo> useInfoList = new ArrayList<UserInfo>();
				List<BlackInfo> blackInfoList = new ArrayList<BlackInfo>();
				if(body.has("list")){
					JSONArray list = body.getJSONArray("list");
					String[] userInfoField = {"userid","username","sex","shead","birthday"};
					String[] blackInfoField = {"userid","username","sex","shead","birthday","status","time"};
					for(int i=0;i<list.length();i++){
						JSONObject item = list.getJSONObject(i);
						UserInfo userInfo = (UserInfo)JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
						BlackInfo blackInfo = (BlackInfo)JSONHelper.json2Bean(item, BlackInfo.class, blackInfoField);
						useInfoList.add(userInfo);
						blackInfoList.add(blackInfo);
					}
					
					UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
					dbAdapter.open();
					if(useInfoList.size()!=0){
					   dbAdapter.saveUsers(useInfoList);
					}
					// version is read with getInt, so a list without version throws here, after
					// the users were already saved.
					int version = body.getInt("version");
					int localVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, 0);
					// The check is inequality, so a lower server version also triggers a rewrite;
					// the local default of 0 means any first non-zero version is written.
					if (localVersion != version){
					   dbAdapter.saveBlocks(blackInfoList,SysInfo.getUserid());
					   SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION,version);
					}
					dbAdapter.close();
					if(hd!=null){
						msg.obj = blackInfoList;
						hd.sendMessage(msg);
					}
				}
		 }
	}

}

/*
 * Turns the server's dynamic-info list reply into DynamicInfo objects for the Handler attached to
 * the packet, sent as Command.ID_queryDynamicInfoList with the return code in arg1. On code 0 with
 * a list present, each entry yields a DynamicInfo carrying its poster's UserInfo, optional comment
 * and praise lists, and an optional location. All posters are then written through UserInfoAdapter
 * before the list is set as obj. If the code is nonzero or the list key is absent, the message
 * still goes out, with obj left null.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class queryDynamicInfoListAction extends BaseAction {
	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler)getAttatchment(packet);
		
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Message msg = hd.obtainMessage(Command.ID_queryDynamicInfoList);
		msg.arg1 = doneCode;
		
		if(doneCode == 0){
			if(body.has("list")){
				List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
				List<UserInfo> userInfoList=new ArrayList<UserInfo>();
				
				JSONArray list = body.getJSONArray("list");
				for(int i=0;i<list.length();i++){
					JSONObject target = list.getJSONObject(i);
					
					String[] convertField = new String[]{ "scope","infoid", "userid", "username", "shead", "sex","type", "content", "resource", "time", "praiseid", "praise", "comment", "ressize", "addr", "npraise", "ncomment", "nplay" };
					DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class, convertField);
					
					String[] convertUserInfoField=new String[]{"userid","username","shead","sex","birthday","medal"};
					UserInfo userInfo=JSONHelper.json2Bean(target,UserInfo.class, convertUserInfoField);
					// The same UserInfo instance is attached to the dynamic and added to
					// userInfoList, so the stored user and the one the caller sees are built from
					// the same entry fields.
					dynamicInfo.setUserInfo(userInfo);
					//type:0:赞  1:评论
					if(target.has("comments")){
						JSONArray commentsArray = target.getJSONArray("comments");
						String[] convertComment={"replyid", "userid", "username", "shead", "tuserid", "content", "time"};
						List<ReplyInfoEntity> commentList=new ArrayList<ReplyInfoEntity>();
						for(int j=0;j<commentsArray.length();j++){
							JSONObject comment=commentsArray.getJSONObject(j);
							ReplyInfoEntity replyInfo = JSONHelper.json2Bean(comment, ReplyInfoEntity.class, convertComment);
							replyInfo.setInterfaceflag(1);
							// Comments are marked type 1 here and praises type 0 below, so the one
							// ReplyInfoEntity class can hold both kinds.
							replyInfo.setType(1);
							commentList.add(replyInfo);
						}
						dynamicInfo.setCommentsList(commentList);
					}
					
					if(target.has("praises")){
						JSONArray praisesArray = target.getJSONArray("praises");
						String[] convertPraise={ "replyid", "userid", "username", "shead", "time"};
						List<ReplyInfoEntity> praiseList=new ArrayList<ReplyInfoEntity>();
						for(int j=0;j<praisesArray.length();j++){
							JSONObject praises=praisesArray.getJSONObject(j);
							ReplyInfoEntity replyInfo = JSONHelper.json2Bean(praises, ReplyInfoEntity.class, convertPraise);
							replyInfo.setInterfaceflag(1);
							replyInfo.setType(0);
							praiseList.add(replyInfo);
						}
						dynamicInfo.setPraisesList(praiseList);
					}
					if(target.has("loc"))
					{
						JSONObject loc = target.getJSONObject("loc");
						// Both lat and lng are read with getDouble, so a loc object missing either
						// one throws JSONException out of excute before any message is sent.
						dynamicInfo.setLat(loc.getDouble("lat"));
						dynamicInfo.setLng(loc.getDouble("lng"));
					}
					dynamicInfosList.add(dynamicInfo);
					userInfoList.add(userInfo);
				}
				
				// Users are saved in one open/close session after the loop, one row per list
				// entry, so a poster of several dynamics appears several times in userInfoList.
				UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
				dbUserInfoAdapter.open();
				dbUserInfoAdapter.saveUsers(userInfoList);
				dbUserInfoAdapter.close();
				
				msg.obj = dynamicInfosList;
			}
		}
		
		hd.sendMessage(msg);

	}
}

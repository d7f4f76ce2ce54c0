/*
 * Parses a dynamic-info list reply the same way as the general list query, but reports it as
 * Command.ID_queryDynamicInfoList_Target and stores nothing locally. The Handler from the packet
 * receives the return code in arg1. On code 0 with a list present, obj holds DynamicInfo objects
 * with their comment and praise lists and optional location; otherwise obj stays null. No UserInfo
 * is built or attached here, so each dynamic carries only the poster fields copied into
 * DynamicInfo itself.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class queryDynamicInfoListTargetAction extends BaseAction {
	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler)getAttatchment(packet);
		
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Message msg = hd.obtainMessage(Command.ID_queryDynamicInfoList_Target);
		msg.arg1 = doneCode;
		
		if(doneCode == 0){
			if(body.has("list")){
				List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
				
				JSONArray list = body.getJSONArray("list");
				for(int i=0;i<list.length();i++){
					JSONObject target = list.getJSONObject(i);
					
					String[] convertField = new String[]{  "infoid", "userid", "username", "shead", "type",  "content", "ressize", "resource", "time","praise","comment"
							,"praiseid","addr", "npraise", "ncomment", "nplay" };
					DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class, convertField);
					
					if(target.has("comments")){
						// The comment field list includes type, but setType(1) below overwrites
						// whatever was copied, so every comment ends up as type 1.
						String[] convertComment={"replyid", "userid", "username", "shead", "tuserid", "type", "content", "time"};
						JSONArray commentsArray = target.getJSONArray("comments");
						List<ReplyInfoEntity> commentsList=new ArrayList<ReplyInfoEntity>();
						for(int j=0;j<commentsArray.length();j++){
							JSONObject comment=commentsArray.getJSONObject(j);
							ReplyInfoEntity replyInfo = JSONHelper.json2Bean(comment, ReplyInfoEntity.class, convertComment);
							replyInfo.setInterfaceflag(1);
							replyInfo.setType(1);
							commentsList.add(replyInfo);
						}
						dynamicInfo.setCommentsList(commentsList);
					}
					
					if(target.has("praises")){
						String[] convertPraise={"replyid", "userid", "username", "shead","time"};
						List<ReplyInfoEntity> praiseList=new ArrayList<ReplyInfoEntity>();
						JSONArray praiseArray = target.getJSONArray("praises");
						for(int j=0;j<praiseArray.length();j++){
							JSONObject praise=praiseArray.getJSONObject(j);
							ReplyInfoEntity replyInfo = JSONHelper.json2Bean(praise, ReplyInfoEntity.class, convertPraise);
							replyInfo.setInterfaceflag(1);
							// Praises are set to type 0, which keeps them apart from comments that
							// share the ReplyInfoEntity class.
							replyInfo.setType(0);
							praiseList.add(replyInfo);
						}
						dynamicInfo.setPraisesList(praiseList);
					}
					if(target.has("loc"))
					{
						// Location is optional; when loc is absent, the dynamic keeps whatever lat
						// and lng DynamicInfo starts with.
						JSONObject loc = target.getJSONObject("loc");
						dynamicInfo.setLat(loc.getDouble("lat"));
						dynamicInfo.setLng(loc.getDouble("lng"));
					}
					dynamicInfosList.add(dynamicInfo);
				}
				msg.obj = dynamicInfosList;
				
			}
		}
		
		hd.sendMessage(msg);

	}
}

/*
 * Converts the coupon array of a successful reply into CouponsInfo objects and delivers the list
 * to the Handler attached to the packet with Command.ID_queryUserCouponsList. Arg1 always holds
 * the return code; obj is set only on Constants.DONECODE_SUCCESS.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserCouponsListAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryUserCouponsList);
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			// Every entry uses the same field names, so the array is built once, before the loop.
			String[] field = new String[]{"couponsid", "name", "intro", "validdate", "type", "discount", "discountfee"};
			List<CouponsInfo> couponsList = new ArrayList<CouponsInfo>();
			// If "list" is absent, getJSONArray throws, excute exits and the Handler receives no
			// message.
			JSONArray list = body.getJSONArray("list");
            for(int i=0; i<list.length(); i++)
            {
            	CouponsInfo couponsInfo = JSONHelper.json2Bean(list.getJSONObject(i), CouponsInfo.class, field);
            	couponsList.add(couponsInfo);
            }
            msg.obj = couponsList;
		}		
        hd.sendMessage(msg);	
	}

}

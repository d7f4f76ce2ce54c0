/*
 * Handles a push carrying the current user's fan count. It stores the new total, adds any growth
 * to an unseen-fans counter, and posts an EventBus event when the count changed. Both counters
 * live in preferences under keys suffixed with the user id, so each account on the device keeps
 * its own.
 */
package cn.tornenia.net.action.im;

import android.util.Log;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.event.EventDataReceiveAttention;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveAttentionAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int nfans = body.getInt("nfans");

        // Read before the write below, because the difference between the old and new totals
        // drives the unseen counter.
        int localFans = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FANS_COUNT + SysInfo.getUserid(), 0);
        
        // The new total is stored before comparing, so the next push is measured against this
        // value.
        SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FANS_COUNT + SysInfo.getUserid(), nfans);
        Log.i("ReceiveAttentionAction", " nfans= " + nfans);
        Log.i("ReceiveAttentionAction", Constants.PREFERENCES_LOCAL_FANS_COUNT + SysInfo.getUserid() + "  = " + localFans);
        if (nfans != localFans) {
            int localNewFans = SharedPreferencesUtility.getInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
            // The unseen count grows only by new fans: 10 stored and 13 received adds 3; 13 then
            // 11 adds nothing.
            SharedPreferencesUtility.putInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), localNewFans + Math.max(0, nfans-localFans));
            // The event fires on any change, including a drop that left the unseen count as it
            // was.
            EventBus.getDefault().post(new EventDataReceiveAttention("EventDataReceiveAttention"));
        }

    }
}

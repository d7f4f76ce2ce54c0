/*
 * Passes the server's reply for the latest activity of followed users to the Handler attached to
 * the request packet.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class QueryAttentionLasttimeDynamicListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Handler hd = (Handler) getAttatchment(packet);
        Message msg = hd.obtainMessage(Command.ID_queryAttentionLasttimeDynamicList);
        msg.arg1 = doneCode;
        // The raw JSON body is handed over unparsed, on success and failure alike, so the receiver
        // must read its fields itself.
        msg.obj = body;
        hd.sendMessage(msg);
    }
}

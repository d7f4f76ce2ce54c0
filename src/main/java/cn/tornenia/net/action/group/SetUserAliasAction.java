/*
 * Passes the server's reply to a set-alias request to the Handler attached to the request packet,
 * so the receiver gets the result code and message.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class SetUserAliasAction extends BaseAction {
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Handler mHandler = (Handler) getAttatchment(packet);
        Message msg = mHandler.obtainMessage(Command.ID_setUserAlias);
        // The done code is parsed from the body, while the text message below is read from the
        // packet itself.
        msg.arg1 = doneCode;
        // ReturnMessage is string type
        msg.obj = getReturnMsg(packet);
        mHandler.sendMessage(msg);
    }
}

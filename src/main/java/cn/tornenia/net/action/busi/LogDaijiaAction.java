/*
 * Passes a reply's return code to the Handler attached to its request, as a message with what
 * Command.ID_logDaijia and arg1 the code.
 */
package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class LogDaijiaAction extends BaseAction
{
    @Override
    public void excute(PacketMessage packet) throws Exception
    {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);

        // There is no null check here, so the request must carry a Handler attachment or a
        // NullPointerException is thrown.
        Handler mHandler = (Handler)this.getAttatchment(packet);
        Message msg = mHandler.obtainMessage(Command.ID_logDaijia);
        msg.arg1 = doneCode;

        mHandler.sendMessage(msg);
    }
}

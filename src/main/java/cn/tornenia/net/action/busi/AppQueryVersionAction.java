/*
 * Forwards the version query reply to the attached Handler as ID_appQueryVersion, with the return
 * code in arg1.
 */
package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.VersionInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 查询新版APP
 */
public class AppQueryVersionAction extends BaseAction {

    @Override
    public void excute(PacketMessage androidPacket) throws Exception {
        JSONObject body = getBodyObject(androidPacket);
        int doneCode = getReturnCode(body);
        Handler mHandler = (Handler) getAttatchment(androidPacket);

        Message msg = mHandler.obtainMessage(Command.ID_appQueryVersion);
        msg.arg1 = doneCode;
        // obj is filled only when the body has a "newver" object, and then holds a VersionInfo
        // built from just the listed fields. Receivers must check obj for null before using it.
        if (body.has("newver")) {
            JSONObject item = body.getJSONObject("newver");
            VersionInfo ver = JSONHelper.json2Bean(item, VersionInfo.class, new String[]{
                    "version", "size", "url", "remark", "ismust", "createtime"});
            msg.obj = ver;
        }
        mHandler.sendMessage(msg);
    }

}

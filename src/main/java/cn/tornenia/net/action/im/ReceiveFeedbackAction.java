/*
 * Handles a message feedback packet; when the body carries an "_off" value, it is passed to
 * UserHelper.offlineMessageFeedback.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ReceiveFeedbackAction extends BaseAction {

    private UserMessageAdapter msgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        // These getLong and getInt reads throw when their key is missing, so such a packet never
        // reaches the _off check.
        long userid = body.getLong("userid");
        long seqNumber = body.getLong("seq");
        int status = body.getInt("status");

        // A body without "_off" ends the handler with no further effect.
        boolean isOff = body.has("_off");
        if (isOff) {
            String _off = body.getString("_off");
            UserHelper.offlineMessageFeedback(_off);
        }
    }

}

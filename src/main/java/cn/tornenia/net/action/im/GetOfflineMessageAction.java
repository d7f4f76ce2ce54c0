/*
 * Responds to an offline-message query by sending the pending acknowledgement string kept in
 * preferences to the server through IMRequest, then clearing it.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.socket.common.PacketMessage;

public class GetOfflineMessageAction extends BaseAction {
    
    @Autowired
    private IMRequest imRequest;
    
    @Override
    public void excute(PacketMessage packet) throws Exception {
        String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
        // An empty stored value skips the whole block, so substring never runs on a zero-length
        // string.
        if(!offmsgs.equals("")){
            // The last character of the stored string is dropped before sending.
            offmsgs = offmsgs.substring(0, offmsgs.length()-1);
            imRequest.offlineMessageFeedback(offmsgs);
            // Clearing after the send keeps the same string from being reported again on the next
            // query.
            SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
        }
    }
}

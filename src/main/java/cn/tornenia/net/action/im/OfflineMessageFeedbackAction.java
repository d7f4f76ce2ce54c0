/*
 * Handles the server's reply to an offline-message acknowledgement by ignoring the packet; excute
 * does nothing.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

public class OfflineMessageFeedbackAction extends BaseAction {
    @Override
    public void excute(PacketMessage packet) throws Exception {
    }
}

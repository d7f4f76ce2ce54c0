/*
 * Handles the connection reply and forwards its return code to the attached Handler as
 * ID_appConnect. Only on code 0 does it record the connected state, heartbeat interval, clock
 * offsets and fan count, and start the ping thread if it is not running. The message goes out
 * after that setup.
 */
package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.socket.PingThread;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 身份验证
 */
public class AppConnectAction extends BaseAction {

	@Autowired
	private IMRequest imRequest;

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		JSONObject body = getBodyObject(androidPacket);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(androidPacket);
		
		Message msg = mHandler.obtainMessage(Command.ID_appConnect);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			SysInfo.setBusiConnectionState(1);
			SysInfo.setHbinterval(body.getLong("hbinterval") * 1000);

			// This is the offset in seconds between server and device clocks; for example, a
			// curtime of 1000 against a local 990 stores 10. The next lines do the same in
			// milliseconds from curltime.
			long timeGap = body.getLong("curtime") - System.currentTimeMillis() / 1000;
			SysInfo.setTimeGap(timeGap);
			long ltimeGap = body.getLong("curltime") - System.currentTimeMillis();
			SysInfo.setLTimeGap(ltimeGap);
			PingThread pingThread = SysInfo.getSocketHandler().getPingThread();
			if (!pingThread.isRunning()) {
				pingThread.start();
			}
			int nfans = JSONHelper.getInt(body, "nfans" , 0) ;
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FANS_COUNT + SysInfo.getUserid() , nfans);
		}
		mHandler.sendMessage(msg);
	}
}

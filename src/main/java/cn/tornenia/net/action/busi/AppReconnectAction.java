/*
 * Handles the server's reply to an app reconnect. The return code is first sent to any Handler
 * attached to the packet. Code 0 then brings local state back in step: list versions kept in
 * shared preferences trigger refetches when the server's differ, fan counts and club sign-in are
 * updated, and message filters are cleared. It also stores the heartbeat interval and clock gaps,
 * starts the ping thread, flushes queued packets, checks a pending red packet payment and resends
 * failed messages. Code 100021 tears the socket down and broadcasts a forced leave.
 */
package cn.tornenia.net.action.busi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.socket.PingThread;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.view.common.ImMsgFailedReSend;

import java.util.List;

import org.json.JSONObject;

/**
 * 链接APP服务器时，APP的处理
 */
public class AppReconnectAction extends BaseAction
{
    /**
     * Fields are filled by injection; only imRequest has a fallback lookup when injection leaves
     * it null.
     */
    @Autowired
    private IMRequest imRequest;
    @Autowired
    private UserRequest userRequest;
    @Autowired
    private RedPacketRequest redPacketRequest;

    @Autowired
    private RecommAndDynamicRequest reommAndDynaRequest;

    @Autowired
    private ClubRequest clubRequest;

    @Autowired
    private WSRequest wsRequest;

    @Override
    public void excute(PacketMessage packet) throws Exception
    {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);

        // report the reconnect result to the caller, if any
        Handler hd = (Handler)getAttatchment(packet);
        // The Handler gets the raw code for every outcome, before any local update, so a caller is
        // told of failure codes too.
        if (hd != null)
        {
            Message msg = hd.obtainMessage(Command.ID_appReconnect);
            msg.arg1 = doneCode;
            hd.sendMessage(msg);
        }

        if (doneCode == 0) // APP Reconnect success
        {
            // Fetched lazily from the application context, because the version checks below call
            // it before any other request.
            if (imRequest == null) {
                imRequest = (IMRequest)ApplicationContext.getBean("imRequest");
            }

            // The four version blocks share one rule: a missing key leaves the stored version
            // alone, and a different value (stored 5, server 6) issues the query and stores 6 at
            // once, without waiting for the reply, so a later reconnect with 6 does not query
            // again.
            if(body.has("vfriend")){
                int newVersion = JSONHelper.getInt(body,"vfriend",0);
                int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION,0);
                Log.i("AppReconnectAction",Constants.PREFERENCES_LOCAL_FRIEND_VERSION + " new = " + newVersion+" old= "+oldVersion);
                if(newVersion!=oldVersion){
                    imRequest.queryFriendList();
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION,newVersion);
                }
            }


            if(body.has("vblacklist")){
                int newVersion = JSONHelper.getInt(body, "vblacklist", 0);
                int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION,0);

                Log.i(
                        "AppReconnectAction",
                        Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION
                                + " new = " + newVersion + " old= " + oldVersion);
                if (newVersion != oldVersion) {
                    imRequest.queryBlacklist();
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION,
                            newVersion);
                }
            }

            if(body.has("vattention"))
            {
                int newVersion = JSONHelper.getInt(body, "vattention", 0);
                int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION,0);

                Log.i(
                        "AppReconnectAction",
                        Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION
                                + "new = " + newVersion + " old= " + oldVersion);

                if (newVersion != oldVersion) {
                    imRequest.querySelfAttentionList();
                    SharedPreferencesUtility
                            .putInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, newVersion);
                }
            }

            if(body.has("vgroup")){
                int newVersion = JSONHelper.getInt(body,"vgroup",0);
                int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION,0);
                Log.i("AppReconnectAction",Constants.PREFERENCES_LOCAL_GROUP_VERSION + " new = " + newVersion+" old= "+oldVersion);
                if(newVersion!=oldVersion){
                    userRequest.queryUserGroupList();
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION,newVersion);
                }
            }

            // Both fan counts are keyed per user id. The new-fans badge grows only when the server
            // count is higher, so local 10 and server 13 add 3, and server 7 adds nothing.
            if(body.has("nfans")) //fans count
            {
                // getInt throws a JSONException if nfans is not numeric, which ends the reconnect
                // handling here.
                int fans = body.getInt("nfans");

                int localFans = SharedPreferencesUtility
                        .getInt(Constants.PREFERENCES_LOCAL_FANS_COUNT + SysInfo.getUserid(), 0);

                // The earlier count is read before this write, so the comparison below still sees
                // the previous value.
                SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FANS_COUNT
                        + SysInfo.getUserid(), fans);

                Log.i("AppReconnectAction", " nfans = " + fans);
                Log.i("AppReconnectAction", Constants.PREFERENCES_LOCAL_FANS_COUNT
                        + SysInfo.getUserid() + " " + localFans);

                if (fans > localFans)
                {

                    int localNewFans = SharedPreferencesUtility
                            .getInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);

                    SharedPreferencesUtility.putInt(
                            Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(),
                            localNewFans + Math.abs(fans - localFans));
                }
            }

            /*------Refresh Reco & Dynamic if has##########################################*/
            reommAndDynaRequest.queryNewDynamicReplyList();

            /*-----其他APP的消息处理节点---------------------------*/
            SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
           
            // A positive clubid marks the club as signed in and fetches member heads; zero or a
            // negative value signs out instead.
            if (body.has("clubid"))
            {
                long clubid = body.getLong("clubid");

                ClubInfoAdapter dbClubAdapter = new ClubInfoAdapter(
                        AltaNorApplication.getAppContext());
                dbClubAdapter.open();
                if (clubid > 0)
                {
                    dbClubAdapter.setSignIn(clubid);
                    // Defaults to 0 when no refresh time has been stored, so the query covers all
                    // members.
                    long lasttime = SharedPreferencesUtility.getLong(
                            Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME, 0);

                    UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
                            AltaNorApplication.getAppContext());
                    dbUserInfoAdapter.open();
                    UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
                    dbUserInfoAdapter.close();
                    // Without a local record of the current user no sex is known, so the head
                    // query is skipped.
                    if(userInfo != null){
                        int selfSex = userInfo.getSex();
                        // Sex 0 maps to 1 and any other value maps to 0, so the query asks for the
                        // other sex.
                        int oppositeSex = (selfSex == 0) ? 1 : 0;
                        clubRequest.queryUserHeadInSameClub(clubid, lasttime, oppositeSex);
                    }
                }
                else
                {
                    //此处为了重新显示匹配、聊天图标。
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH,
                            1);
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT,
                            1);
                    dbClubAdapter.setSignOut(clubid);
                }
                dbClubAdapter.close();
            }
            
            
            // NetworkException from this request is swallowed inside the helper, so the rest of
            // the reconnect steps still run.
            getAppConstants();
            MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(AltaNorApplication.getAppContext());
            msgFilterAdapter.open();
            // The message filter table is emptied on every successful reconnect.
            msgFilterAdapter.clear();
            msgFilterAdapter.close(); 	
            
            SocketHandler socketHandler = SysInfo.getSocketHandler();
            // The socket handler is used below without a null check, so it must exist by the time
            // a reconnect reply arrives.
            SysInfo.setBusiConnectionState(1);
            // The server sends the heartbeat interval in seconds; 30 becomes 30000 ms.
            SysInfo.setHbinterval((body.getLong("hbinterval") * 1000));
            // Gap in seconds between server and device clock: server 1000 and device 990 give 10.
            SysInfo.setTimeGap(body.getLong("curtime")
                    - (System.currentTimeMillis() / 1000));
            
            // Same gap, but in milliseconds, from the server's millisecond time.
            SysInfo.setLTimeGap(body.getLong("curltime")-System.currentTimeMillis());

            socketHandler.removeReconnectHandler();
            PingThread pingThread = socketHandler.getPingThread();
            // start is called only when the thread is not alive, so a running ping thread is left
            // as it is.
            if (pingThread != null)
            {
                if (!pingThread.isAlive()) {
                    pingThread.start();
                }
            }

            // flush packets queued while disconnected
            List<PacketMessage> queue = socketHandler.getQueue();
            // Packets are taken from the front, so they go out in the order they were queued; null
            // entries are skipped, and a send that throws NetworkException drops that packet and
            // moves on.
            while (!queue.isEmpty())
            {
                try
                {
                    PacketMessage pm = queue.remove(0);
                    if (pm != null) {
                        socketHandler.send(pm);
                    }
                } catch (NetworkException e1) {
                }
            }
            
            
            LogUtil.info(AppReconnectAction.class.getSimpleName(), "------------------------------------");
            
            String info = SharedPreferencesUtility.getString(
					Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
			
			LogUtil.info(AppReconnectAction.class.getSimpleName(),  "info = " + info);
			
			if(StringUtility.isNotBlank(info)){
				// The stored flag is a '|' separated string whose fifth field is the order id, so
				// "a|b|c|d|123" gives 123; the payment result goes to the application Handler.
				long orderId = Long.valueOf(info.split("\\|")[4]);
				redPacketRequest.getRedPacketOnlinePayResult(orderId,ApplicationContext.getHandler());
			}
            LogUtil.info(AppReconnectAction.class.getSimpleName(), "------------------------------------");


            /*---------ReSend if has-------*/
            ImMsgFailedReSend msgFailedReSend = new ImMsgFailedReSend();
            // Private and group resends always run; the club resend only runs when the body has a
            // clubid, and it gets that value even when it is zero or negative.
            msgFailedReSend.ReSendPrivateMsgFailed();
            msgFailedReSend.ReSendGroupMsgFailed();
            if(body.has("clubid")) {
                msgFailedReSend.ReSendClubMsgFailed(body.getLong("clubid"));
            }
        }
        else if (doneCode == 100021)
    	{
    		// Only this code gets special handling; any other non-zero code just reaches the
    		// attached Handler.
    		SysInfo.getSocketHandler().destroy();
    		BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
    	}
    }

    /**
     * Asks the account request bean for the app constants; a NetworkException is ignored so
     * reconnect handling is not cut short.
     */
    private void getAppConstants()
    {

        try
        {
            AccountRequest accountRequest = ((AccountRequest) ApplicationContext
                    .getBean("accountRequest"));
            accountRequest.getAppConstants();
        }
        catch (NetworkException e)
        {
        }

    }

}

/*
 * Runs one REST call on its own thread and routes the JSON reply the way a socket packet would be
 * routed. For a POST parameter it takes a sequence number, stores the caller's handler under it in
 * the shared request attachment map, and sends the call with that sequence and the command id as
 * headers. The reply goes into a PacketMessage carrying the same sequence and command id. It then
 * either triggers a session-level broadcast or reconnect, or goes to the action bean for that
 * command, while a failure sends the stored handler a network-failure message.
 */
package cn.tornenia.net.rest;

import android.os.Handler;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.RequestAttachmentMap;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequest extends Thread{


    private final String Tag = "HttpRequest";
    private HttpCMParameter mHttpParameter;

    public HttpRequest(HttpCMParameter param){
        mHttpParameter = param;
    }

    @Override
    public void run(){
        // Only POST is handled; any other method makes the thread end without a request or any
        // message to the handler.
        if(mHttpParameter.getHttpMethod()==HttpMethod.POST){

            String url = SysInfo.getServAddr() + mHttpParameter.getUrl();

            int sequence = SysInfo.getSequence();

            HashMap<String,String> headerParams = new HashMap<String, String>();
            headerParams.put("_cmdid", String.valueOf(mHttpParameter.getCommandId()));
            headerParams.put("_piv", String.valueOf(sequence));

            RequestAttachmentMap map = (RequestAttachmentMap)ApplicationContext.getBean("requestAttachmentMap");
            // The handler is stored before sending so that sendFailure can find it by the same
            // sequence that travels as the _piv header and the message's private value.
            map.put(sequence, mHttpParameter.getHandler());
            try {
                JSONObject object = RestHandler.post(url, headerParams,mHttpParameter.getInputStream());

                PacketMessage message = new PacketMessage();
                message.setPrivateValue(sequence);
                message.setMsgBody(object.toString());
                message.setCommandId(mHttpParameter.getCommandId());


                // The command id picks the bean, e.g. command 1001 looks up "action_1001"; if that
                // lookup yields null the reply is dropped and the handler is not told.
                String busiName = "action_" + message.getCommandId();

                LogUtil.info(Tag, " busiName ="+busiName);

                BaseAction busiAction = (BaseAction)ApplicationContext.getBean(busiName);
                if(busiAction!=null){
                    JSONObject body = JSONHelper.string2JSONObject(message.getMsgBody());
                    // A missing doneCode counts as 0 and so reaches the action; 1, -1, 2 and 3 are
                    // handled here instead of by the action.
                    final int doneCode = JSONHelper.getInt(body, "doneCode", 0);
                    LogUtil.info(Tag, " donecode = "+doneCode+" body ="+body);
                    if(doneCode==1){
                        BroadCastHelper.broadcastForceLeave(2,System.currentTimeMillis());
                    }else
                    if(doneCode==-1){
                        BroadCastHelper.broadcastServerErr();
                    }else if(doneCode ==2){
                        BusiRequest request = (BusiRequest)ApplicationContext.getBean("busiRequest");
                        request.appReconnect();
                    }else
                    if(doneCode ==3){
                        BroadCastHelper.broadcastForceLeave(3,System.currentTimeMillis());
                    }
                    else{
                        busiAction.excute(message);
                    }
                }

            } catch (NetworkException e) {
                // A failure takes the handler out of the map and sends it the network failure.
                e.printStackTrace();
                sendFailure(map, sequence);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(map, sequence);
            }
        }
    }

    /**
     * Accepts a raw Handler or an AsynRequest wrapping one; any other entry, or none, gets no
     * message. The message has REQUEST_TIME_OUT as what and DONECODE_FAILED_NETWORK as arg1.
     */
    private void sendFailure(RequestAttachmentMap map, int sequence){
        Object attachment = map.get(sequence);
        if(attachment instanceof AsynRequest){
            attachment = ((AsynRequest)attachment).getHandler();
        }
        if(attachment instanceof Handler){
            ((Handler)attachment).obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
        }
    }
}

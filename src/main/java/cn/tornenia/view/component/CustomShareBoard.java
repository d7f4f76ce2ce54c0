/*
 * Builds a bottom popup for sharing one item to WeChat, WeChat Moments, QQ, QZone and Sina Weibo
 * through the Umeng social SDK, plus two in-app routes: sending to friends and inviting group
 * members. The two-argument constructor stores the ShareInfo before inflating the layout, because
 * initView reads its type to decide which in-app rows appear. setShareContent then turns that type
 * into a title, text, link and image, and registers them on the shared SDK controller for each
 * platform. A platform click posts through the SDK, whose callback shows a toast, notifies the
 * optional onCompleteListener and dismisses; an in-app click starts another activity. The isCancle
 * flag records whether the user took an action or pressed cancel.
 */
package cn.tornenia.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.group.GroupMemberActivity;
import cn.tornenia.view.group.GroupMineActivity;
import cn.tornenia.view.party.bean.ActivityInviteData;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.Serializable;
import java.util.List;

/** 
* 原生分享控件 
*  
*/  

public class CustomShareBoard extends PopupWindow implements View.OnClickListener  
{  
    private final String Tag = "CustomShareBoard";  
      
      
    private View qzone;  
    private View qq;  
    private View wechat;  
    private View wechat_circle;  
    private View share_friend,group;//分享到派友，群组
    private View sina;

    /**
     * SDK controller looked up by a fixed descriptor. setShareContent stores one content object
     * per platform type on it, and postShare in performShare reads them, so content has to be set
     * before any platform button is pressed.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");  
    private Activity mActivity;
    /**
     * Null when the one-argument constructor is used; initView then shows both in-app rows, and no
     * platform content is ever set.
     */
    private ShareInfo mShareInfo = null;
    /**
     * True after any share or in-app action starts, false after the cancel button; it starts
     * false, and closing by an outside touch leaves the last value unchanged.
     */
    private boolean isCancle = false;
    /**
     * Supplies the invite data for the in-app rows when there is no ShareInfo or its type is 62,
     * so it has to be set before those buttons are clicked.
     */
    private ActivityInviteData activityInvite;
  
    public CustomShareBoard(Activity activity)  
    {  
        super(activity);   
        mActivity = activity;
        initView(activity);  
    }  
    /**
     * mShareInfo is assigned before initView so the row visibility there sees the type, and
     * initData runs last, after the platform handlers are added.
     */
    public CustomShareBoard(Activity activity,ShareInfo info)  
    {  
        super(activity);   
        mActivity = activity;
        mShareInfo = info;
        // Turns off the SDK's own toasts, so the only success message is the one shown in
        // performShare.
        mController.getConfig().closeToast();
        initView(activity);
        initData();
    }  
      
    /**
     * Optional; receives the numeric target given to performShare, 1 to 5, and only after a
     * successful post.
     */
    private onCompleteListener onCompleteListener;
    
    public void setOnCompleteListener(onCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
    
    public void setActivityInvite(ActivityInviteData activityInvite){
    	this.activityInvite = activityInvite;
    }
    
    /**
     * 设置是否分享到派对
     * @param isPartyShare
     */
    public void setPartySharing(boolean isPartyShare){
    	// Only hides rows: true leaves the visibility chosen in initView, while false hides both
    	// the group row and the friend row.
    	if(!isPartyShare){
    		setGroupVisibility(false);
    	      share_friend.setVisibility( View.GONE);
    	}
    	
     }
    /**
     * 设置是否分享到群
     * @param isGroupShare
     */
    public void setGroupVisibility(boolean isGroupShare){
    	// Same one-way rule: true does nothing, false hides the group row.
    	if(!isGroupShare){
    		group.setVisibility( View.GONE);
    	}
    }
    
    private void initData() {
		setShareContent();
	}
    
    public boolean isCancle() {
		return isCancle;
	}
    
    public void setCancle(boolean isCancle){
    	this.isCancle = isCancle;
    }
    /** 
     * 初始化界面 
     * @param context 
     */  
    private void initView(Context context)  
    {  
        // Inflated with a null parent, so the root's own layout params are ignored and the size
        // comes from the width and height set below.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_board, null);  
        wechat = v.findViewById(R.id.share_wechat);  
        wechat_circle = v.findViewById(R.id.share_wechat_circle);  
        qq = v.findViewById(R.id.share_qq);  
        qzone = v.findViewById(R.id.share_qzone);  
        sina = v.findViewById(R.id.share_sina);
        group = v.findViewById(R.id.share_group);
        // Clicks are handled on the inner button ids, while share_friend and group are the row
        // containers whose visibility is changed.
        v.findViewById(R.id.wechat).setOnClickListener(this);  
        v.findViewById(R.id.wechat_circle).setOnClickListener(this);  
        v.findViewById(R.id.qq).setOnClickListener(this);  
        v.findViewById(R.id.qzone).setOnClickListener(this);
        v.findViewById(R.id.sina).setOnClickListener(this);
        v.findViewById(R.id.btn_share_friend).setOnClickListener(this);
        v.findViewById(R.id.btn_share_cancle).setOnClickListener(this);
        v.findViewById(R.id.btn_share_invite_friend).setOnClickListener(this);
        
        share_friend = v.findViewById(R.id.share_friend);
        // Type 62 or no share info shows both in-app rows, types 61 and 1000 hide both, and every
        // other type shows both.
        if(mShareInfo == null || mShareInfo.getType()==62){//派对邀请：显示分享到派友和分享到群
        	share_friend.setVisibility(View.VISIBLE);
        	group.setVisibility(View.VISIBLE);
        }else if(mShareInfo.getType()==61){//分享群组
        	  share_friend.setVisibility( View.GONE);
        	  setGroupVisibility( false);
        }else if(mShareInfo.getType() == 1000){//分享网页
        	  share_friend.setVisibility( View.GONE);
        	  group.setVisibility( View.GONE);
        }else{
        	share_friend.setVisibility(View.VISIBLE);
        	group.setVisibility(View.VISIBLE);
        }
        setContentView(v);  
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        this.setFocusable(true);  
        // A non-null background lets the focusable popup close on an outside touch or a back press
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());  
        this.setTouchable(true);  
          
          
        // Handlers are registered with the SDK on every construction, before setShareContent runs
        // in the two-argument constructor.
        addWXPlatform();
        addQQQZonePlatform();
    }  
      
    /** 
     * 设置分享内容 
     */  
    private void setShareContent() {
        // Fallback picture for WeChat, Moments, QQ and Sina whenever no image URL is chosen below.
        UMImage defaultImage = new UMImage(mActivity,R.drawable.icon_sharelink_default);
        String title;
        String content;
        String targetUrl;
        String image_url;//分享链接图片
        // Default title and link for dynamics, which the type branches below replace as needed;
        // mShareInfo is read here without a null check.
        title = String.format(mActivity.getString(R.string.lb_dynamic_share_third),UserHelper.unicode2UTF(mShareInfo.getUsername()));			
        content = UserHelper.unicode2UTF(mShareInfo.getContent());
        // The pattern matches emotion codes f:n1 through f:n63, and 6[0-3] is tried first, so
        // f:n62 is replaced as 62 rather than as 6. For f:n64 both two-digit alternatives fail, so
        // [1-9] matches just the 6 and the 4 stays as text.
        content = ExpressionUtil.replaceExpressionString(mActivity,content,"f:n(6[0-3]|[1-5][0-9]|[1-9])");
        content = UserHelper.unicode2UTF(content);
		// With id 42 this gives the share address followed by ?type=dynamic&id=42. Types 61 and 62
		// switch the type parameter to group and activity, and types 5 and 1000 replace the whole
		// link.
		targetUrl = SysInfo.getShareaddr()+"?type="+ "dynamic"+"&id="+mShareInfo.getInfoid();
		image_url = "";
        if(mShareInfo.getType()==0	
        		||mShareInfo.getType()==13
        		|| mShareInfo.getType()==11//不带图片
        		){
        	image_url = "";
        	targetUrl = SysInfo.getShareaddr()+"?type="+ "dynamic"+"&id="+mShareInfo.getInfoid();
        }else if (mShareInfo.getType() == 2	//带图片
				|| mShareInfo.getType() == 12) {
			// Picture posts use the first thumbnail URL as the share image.
			image_url = mShareInfo.getSmallUrlList()[0];
			targetUrl = SysInfo.getShareaddr()+"?type="+ "dynamic"+"&id="+mShareInfo.getInfoid();
		}else if(mShareInfo.getType() == 4){//短视频
			image_url = mShareInfo.getVideoCut();
			targetUrl = SysInfo.getShareaddr()+"?type="+ "dynamic"+"&id="+mShareInfo.getInfoid();
		}else if(mShareInfo.getType() == 61){//分享群组
			image_url = mShareInfo.getSmallUrlList()[0];
			targetUrl = SysInfo.getShareaddr()+"?type="+ "group"+"&id="+mShareInfo.getInfoid();
			title = String.format(mActivity.getString(R.string.group_detail_sharetitle), mShareInfo.getUsername());
        }else if(mShareInfo.getType() ==62){//派对邀请
        	// Type 62 takes the raw content and username, replacing the unicode conversion and
        	// emotion replacement done above.
        	title = "来自"+mShareInfo.getUsername()+"的派对邀请";
			content = mShareInfo.getContent();
			// Unlike types 2, 12 and 61, a null thumbnail list is tolerated here; it gives an
			// empty image, so the default picture is used.
			image_url = mShareInfo.getSmallUrlList() == null ? "" : mShareInfo.getSmallUrlList()[0];
			targetUrl = SysInfo.getShareaddr()+"?type="+ "activity"+"&id="+mShareInfo.getInfoid();
        }else if(mShareInfo.getType() ==5 ){//顺路搭乘
        	if(!StringUtil.isNullOrEmpty(mShareInfo.getResource())){
        		// The resource is a pipe-separated string whose third field is the link, so
        		// "a|b|c" yields "c"; an empty resource gives an empty link.
        		targetUrl =mShareInfo.getResource().split("\\|")[2];
        	}else{
        		targetUrl = "";
        	}
			image_url = "";
        }else if(mShareInfo.getType() ==1000){//分享网页
			image_url = "";
        	// Web shares link straight to the resource, and blank text falls back to the title,
        	// which always has content, so the share is never textless.
        	targetUrl = mShareInfo.getResource();
        	title = "来自"+UserHelper.unicode2UTF(mShareInfo.getUsername())+"的网页分享";
        	if(StringUtility.isBlank(content)){
        		content = title;
        	}
        }else{
        	// Other types keep the dynamic link and title with no image.
        	image_url = "";
        }
        
        Log.i(Tag,"title = "+title);        
        Log.i(Tag,"content = "+content);    
        Log.i(Tag,"targetUrl = "+targetUrl);    
        Log.i(Tag,"image_url = "+image_url);    
          
        // Built even when image_url is empty, but each platform below uses it only when the URL is
        // not blank.
        UMImage urlImage = new UMImage(mActivity, image_url);
        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();  
        //设置分享文字  
        weixinContent.setShareContent(content); 
        //设置title  
        weixinContent.setTitle(title);  
        //设置分享内容跳转URL  
        weixinContent.setTargetUrl(targetUrl);  
        //设置分享图片  
        if(StringUtility.isNotBlank(image_url)){
        	weixinContent.setShareMedia(urlImage);  
        }else{
        	weixinContent.setShareMedia(defaultImage);  
        }
        mController.setShareMedia(weixinContent);  
          
        // 配置微信朋友圈分享  
        CircleShareContent circleMedia = new CircleShareContent();  
        //设置分享文字  
        circleMedia.setShareContent(content);  
        //设置title  
        circleMedia.setTitle(title);  
        // For types 5 and 1000 the Moments title is replaced by the text, overriding the title set
        // just above.
        if(mShareInfo.getType() ==5
        		||mShareInfo.getType() ==1000
        		){
        	circleMedia.setTitle(content);
        }
        //设置分享图片  
        if(StringUtility.isNotBlank(image_url)){
        	circleMedia.setShareMedia(urlImage);  
        }else{
        	circleMedia.setShareMedia(defaultImage);  
        }
        //设置分享图片内容跳转URL  
        circleMedia.setTargetUrl(targetUrl);  
        mController.setShareMedia(circleMedia);  
          
        // 配置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();  
        qzone.setShareContent(content);  
        qzone.setTargetUrl(targetUrl);  
        qzone.setTitle(title);  
        if(StringUtility.isNotBlank(image_url)){
        	qzone.setShareMedia(urlImage);  
        }else{
        	// QZone falls back to the launcher icon rather than the default share image.
        	qzone.setShareMedia(new UMImage(mActivity,R.drawable.ic_launcher));
        }
        mController.setShareMedia(qzone);  
          
        // 配置QQ分享
        QQShareContent qqShareContent = new QQShareContent();  
        //设置分享文字  
        qqShareContent.setShareContent(content);  
        //设置分享title  
        qqShareContent.setTitle(title);  
        //设置分享图片  
        if(StringUtility.isNotBlank(image_url)){
        	qqShareContent.setShareMedia(urlImage);  
        }else{
        	qqShareContent.setShareMedia(defaultImage);  
        }
        //设置点击分享内容的跳转链接  
        qqShareContent.setTargetUrl(targetUrl);  
        mController.setShareMedia(qqShareContent);  
          
        //微博分享
        SinaShareContent sinaShareContent = new SinaShareContent();
        //设源文本  
        sinaShareContent.setShareContent(content+targetUrl);  
        //设置title  
        sinaShareContent.setTitle(title);  
        //设置分享图片  
        if(StringUtility.isNotBlank(image_url)){
        	sinaShareContent.setShareMedia(urlImage);  
        }else{
        	sinaShareContent.setShareMedia(defaultImage);  
        }
        //设置点击分享内容的跳转链接  
        sinaShareContent.setTargetUrl(targetUrl);  
        // Sina gets the link appended directly to its text, so text "hi" and link L become "hiL"
        // with no separator.
        mController.setShareMedia(sinaShareContent);
        
    }
      
    /** 
     * @功能描述 : 添加微信平台分享 
     */  
    private void addWXPlatform() {  
        // Both WeChat handlers use the same credentials; the second is marked for Moments, so
        // WEIXIN_CIRCLE posts go through it.
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";  
        // 添加微信平台  
        UMWXHandler wxHandler = new UMWXHandler(mActivity,appId,appSecret);  
        wxHandler.addToSocialSDK();  
          
        // 支持微信朋友圈  
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,appId,appSecret);  
        wxCircleHandler.setToCircle(true);  
        wxCircleHandler.addToSocialSDK();  
    }  
          
    /** 
     * @功能描述 : 添加QQ平台支持 
     */  
    private void addQQQZonePlatform() {  
        //参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.  
        String appId = "YOUR_QQ_APP_ID";  
        String appKey = "YOUR_QQ_APP_KEY";  
        // 添加QQ支持  
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appId, appKey);  
        // One credential pair serves both the QQ and the QZone handler.
        qqSsoHandler.addToSocialSDK();  
          
        // 添加QZone平台  
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, appId, appKey);  
        qZoneSsoHandler.addToSocialSDK();  
    }  
      
    @Override  
    public void onClick(View v)  
    {  
        int id = v.getId();  
        switch (id)  
        {  
	        case R.id.btn_share_friend:
	        	// Marks an action as taken before leaving for the friend-share screen.
	        	isCancle = true;
	        	if(mShareInfo == null || mShareInfo.getType()==62){//派对邀请
	        		//to派对邀请
	        		Intent intent = new Intent(mActivity,ShareToFriendActivity.class);  
	        		// The invite path passes the invite payload from activityInvite, while other
	        		// types pass the whole ShareInfo.
	        		intent.putExtra("activityInvite",activityInvite.getActivityInvite());
					mActivity.startActivity(intent);
	        	}else{
	        		Intent intent = new Intent(mActivity,ShareToFriendActivity.class);  
	        		intent.putExtra("shareInfo",mShareInfo);  
					mActivity.startActivity(intent);
	        	}
	        	dismiss();
				break;
	        case R.id.btn_share_invite_friend:
	        	isCancle = true;
	        	if(mShareInfo == null || mShareInfo.getType()==62){//派对邀请
	        		// Null invite data only logs an error, and the board is still dismissed below.
	        		if(activityInvite == null){
	        			LogUtil.error("CustomShareBoard","activityInvite == null 无法邀请，请检查");
	        		}else{
	        			if(!activityInvite.isJoinGroup()){
	        				UIHelper.showToast(mActivity, "您当前不在此俱乐部，无法邀请俱乐部成员");
	        				// This break leaves the switch before dismiss, so the board stays open
	        				// after the toast.
	        				break;
	        			}
	        			String groupIds = activityInvite.getGroupids();
	        			if(StringUtil.isNullOrEmpty(groupIds)){
	        				LogUtil.error("CustomShareBoard","groupIds isNullOrEmpty  无法邀请，请检查");
	        				// Returning here also skips dismiss and leaves the board open.
	        				return;
	        			}
	        			
	        			UserGroupAdapter userGroupAdapter = new UserGroupAdapter(mActivity);
	        			userGroupAdapter.open();
	        			//得到参与群
	        			List<GroupInfo> groups = userGroupAdapter.getUserHasGroupById(SysInfo.getUserid(),groupIds);
	        			userGroupAdapter.close();
	        			// Several groups go as a list under "groups" and exactly one goes as a
	        			// single GroupInfo under "groupid". With none, no screen starts, but the
	        			// board still closes.
	        			if(groups != null && groups.size()>1){
	        				Intent intent = new Intent(mActivity,GroupMemberActivity.class);  
	        				intent.putExtra("groups",(Serializable)groups);
	        				intent.putExtra("activityInvite",activityInvite.getActivityInvite());//为了邀请
	        				mActivity.startActivity(intent);
	        			}else if(groups != null && !groups.isEmpty()){
	        				Intent intent = new Intent(mActivity,GroupMemberActivity.class);  
	        				intent.putExtra("groupid",groups.get(0));
	        				intent.putExtra("activityInvite",activityInvite.getActivityInvite());//为了邀请
	        				mActivity.startActivity(intent);
	        			}
	        		}
	        	}else{
	        		// Non-invite shares open the user's own group list with the ShareInfo
	        		// attached.
	        		Intent intent = new Intent(mActivity,GroupMineActivity.class);  
	        		intent.putExtra("shareInfo",mShareInfo);
					mActivity.startActivity(intent);
	        	}
	        	dismiss();
	        	break;
    		case R.id.wechat:  
            	// The first argument is the number reported to onCompleteListener: 1 WeChat, 2
            	// Moments, 3 Sina, 4 QQ, 5 QZone.
            	performShare(1, SHARE_MEDIA.WEIXIN);  
                break;  
                  
    		case R.id.wechat_circle:
            	performShare(2, SHARE_MEDIA.WEIXIN_CIRCLE);  
                  
                break;  
                  
    		case R.id.sina:  
            	performShare(3, SHARE_MEDIA.SINA);  
                break;  
                  
    		case R.id.qq:  
            	performShare(4, SHARE_MEDIA.QQ);  
                break;  
                  
    		case R.id.qzone:  
            	performShare(5, SHARE_MEDIA.QZONE);  
                break; 
            case R.id.btn_share_cancle:
            	// Only the cancel button resets the flag, so callers can tell a deliberate cancel
            	// from an action.
            	isCancle = false;
            	dismiss();
            	break;
            default:  
                break;  
        }  
    }  
    /**
     * Sets the flag before posting, then relies on the SDK callback to close the board.
     */
    private void performShare(final int target,SHARE_MEDIA platform)  
    {  
    	isCancle = true;
        mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener()  
        {  
            @Override  
            public void onStart()  
            {  
                      
            }  
              
            @Override  
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)  
            {  
                // 200 is the success code. Any other code shows nothing and skips the listener,
                // but the board still closes.
                if (eCode == 200)  
                {  
                	String showText = "分享成功";  
                	Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
                	if(onCompleteListener != null){
                		onCompleteListener.onComplete(target);
                	}
                }  
                dismiss();
            }  
        });  
    }  
    
    /**
     * Lower-case name as declared; callers implement it to learn which platform a successful share
     * went to.
     */
    public interface onCompleteListener{
    	public void onComplete(int target);
    }
}

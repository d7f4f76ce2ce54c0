/*
 * Shows a received red packet and lets the user claim it, with the starting state taken from
 * intent extras, chiefly a done code. onCreate reads the extras and the current user's record,
 * renders the view for that code, and only then wires listeners, because the listeners need the
 * animator that rendering creates for code 0. Tapping the open image flips it and starts a gold
 * particle burst, and the claim request is sent only when the flip ends. The reply arrives in
 * mHandler: on success a claimed notice is created for the conversation and posted on EventBus,
 * then the detail screen replaces this one; on failure the view is redrawn for the returned code.
 */
package cn.tornenia.view.common.redpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;
import cn.tornenia.net.common.Command;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.plattysoft.leonids.ParticleSystem;

import org.simple.eventbus.EventBus;

/**
 * 收到的红包显示
 */
public class RedPacketActivity extends BaseActivity {

	private Context mContext;
	private ObjectAnimator envelopeAnimator;
	/**
	 * Length of the flip animation in milliseconds.
	 */
	private int duration = 1500;
	private ImageView redpacket_send_head_open;
	private ImageView redpacket_send_head;
	
	/**
	 * Stays -1 when the extra is missing, and no branch of updateView matches -1, so the inflated
	 * layout is left as it is.
	 */
	private int prepareGetRedPacket_doneCode = -1;
	private String prepareGetRedPacket_message = "";
	private String prepareGetRedPacket_shead = "";
	private String prepareGetRedPacket_name = "";
	private long prepareGetRedPacket_packetid = -1;
	private long prepareGetRedPacket_userid = -1;
	/**
	 * A value of 2 picks a different claim tip and shows the link to other people's claims on the
	 * ended states.
	 */
	private int prepareGetRedPacket_type;
	/**
	 * Picks the helper in saveMessageAndNotify: 1 private, 2 group, 3 activity, 4 club.
	 */
	private int msgtype;
	private long targetid;
	
	private ParticleSystem mParticleSystem = null;
	
	private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
	/**
	 * Created with the activity on the main thread, so replies are handled on the UI thread and
	 * may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the server's done code for the claim.
			int doneCode = msg.arg1;
			
			if(msg.what == Command.ID_SendGetRedPacket){	//请求领取红包
				if(doneCode == 0){
					// The notice is created before navigating, and finish keeps Back from
					// returning to an already opened packet.
					saveMessageAndNotify();
					Intent intent = new Intent(RedPacketActivity.this, RedPacketDetailActivity.class);
					intent.putExtra("userid", prepareGetRedPacket_userid);
					intent.putExtra("packetid", prepareGetRedPacket_packetid);
					startActivity(intent);
					finish();
				}else{
					// Failure codes reuse the initial rendering. The see-others click was already
					// wired in the claimable branch of setListeners, so the ended states still
					// work.
					updateView(doneCode);
				}
			}
			
		}
	};
	private UserInfo mUserInfo;
	
	/**
	 * 领取红包后发送消息提醒
	 */
	private void saveMessageAndNotify() {
		String gotMessage;
		// No notice when the current user sent the packet.
		if(prepareGetRedPacket_userid != SysInfo.getUserid() ){ //对于自己发的不需要再发
			gotMessage = String.format(getString(R.string.lb_chat_redpacket_get), prepareGetRedPacket_name);
			// The payload is "senderId|packetId|text"; for example, sender 42 and packet 1001 give
			// "42|1001|" followed by the formatted text.
			gotMessage = prepareGetRedPacket_userid + "|" + prepareGetRedPacket_packetid+"|"+gotMessage;
			switch (msgtype) {
			case 1:
				PrivateChatHelper pcHelper = new PrivateChatHelper();
				ChatEntity entity = pcHelper.createPrivateMsg(106, gotMessage, targetid, true);
				EventBus.getDefault().post(new EventDataRmPrivate("EventDataRmPrivate", entity.getId(), entity.getTargetUserId()));
				break;
			case 2:
				GroupMessageHelper gmHelper = new GroupMessageHelper();
				GroupChatEntity entity_group = gmHelper.createGroupChatEntity(targetid, 106, gotMessage, 4);
				EventBus.getDefault().post(new EventDataRmGroup("EventDataRmGroup", entity_group.getMsgid(), entity_group.getGroupid()));
				break;
			case 3:
				ActivityMessageHelper amHelper = new ActivityMessageHelper();
				ActivityChatEntity entity_activity = amHelper.createActivityMessage(targetid, gotMessage, 106, 4);
				EventBus.getDefault().post(new EventDataRmActivity("EventDataRmActivity", entity_activity.getMsgid(), entity_activity.getActivityid()));
				break;
			case 4:
				ClubMessageHelper cmHelper = new ClubMessageHelper();
				ChatEntity entity_club = cmHelper.createClubMsg(targetid, gotMessage, 106, 2, true);
				EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub",entity_club.getId(),entity_club.getClubid(),true));
				break;
			// An unknown or missing msgtype (-1) creates no notice, but the success path still
			// opens the detail screen.
			default:
				break;
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket);

		initData();
		initView();
		setListeners();
	}

	private void initData() {
		mContext = this;
		prepareGetRedPacket_doneCode = getIntent().getIntExtra("donecode", -1);
		prepareGetRedPacket_message = getIntent().getStringExtra("content");
		// Text extras come in unicode-escaped and are decoded before display; the same applies to
		// the name below.
		prepareGetRedPacket_message = UserHelper.unicode2UTF(prepareGetRedPacket_message);
		prepareGetRedPacket_shead = getIntent().getStringExtra("shead");
		prepareGetRedPacket_name = getIntent().getStringExtra("username");
		prepareGetRedPacket_name = UserHelper.unicode2UTF(prepareGetRedPacket_name);
		prepareGetRedPacket_packetid = getIntent().getLongExtra("packetid", -1);
		prepareGetRedPacket_userid = getIntent().getLongExtra("userid", -1);
		prepareGetRedPacket_type = getIntent().getIntExtra("type", -1);
		msgtype = getIntent().getIntExtra("msgtype", -1);
		targetid = getIntent().getLongExtra("targetid", -1);
		
		// The adapter is opened and closed around a single lookup. mUserInfo later supplies the
		// username for the claim request.
		UserInfoAdapter userInfoAdapter = new UserInfoAdapter(mContext);
		userInfoAdapter.open();
		mUserInfo = userInfoAdapter.getUserInfoById(SysInfo.getUserid());
		userInfoAdapter.close();
		
	}

	private void initView() {
		redpacket_send_head_open = (ImageView) findViewById(R.id.redpacket_send_head_open);
		redpacket_send_head = (ImageView) findViewById(R.id.redpacket_send_head);
		
		String headImgUrl = FileUtility.getFileURL(prepareGetRedPacket_shead, 2);
		ImageLoaderUtil.loadImageWithRound(redpacket_send_head, -1, new String[] { headImgUrl });
		
		// For code 0 this also creates envelopeAnimator, which setListeners uses right after.
		updateView(prepareGetRedPacket_doneCode);
	}

	/**
	 * 根据领取状态更新ui
	 * @param doneCode 领取状态
	 */
	private void updateView(int doneCode) {
		if (doneCode == 0) { //用户可以领取
			redpacket_send_head_open.setVisibility(View.VISIBLE);
			aq.id(R.id.redpacket_send_txt).visible();
			if(prepareGetRedPacket_type == 2){
				aq.id(R.id.redpacket_send_txt).text(R.string.redpacket_tip_type2);
			}else{
				aq.id(R.id.redpacket_send_txt).text(R.string.redpacket_tip_type01);
			}
			
			// Rotates 0 to 180 and back to 0 degrees on the Y axis, so the image ends where it
			// started.
			envelopeAnimator = ObjectAnimator.ofFloat(redpacket_send_head_open, "rotationY", 0, 180, 0).setDuration(duration);
			aq.id(R.id.redpacket_see_others).gone();
			aq.id(R.id.redpacket_send_tip).text(prepareGetRedPacket_message);
			aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
		}else if(doneCode == 109031 || doneCode == 109041){ //已过期
			// Hiding the open image stops a new claim from being started on an ended packet.
			redpacket_send_head_open.setVisibility(View.INVISIBLE);
			aq.id(R.id.redpacket_send_txt).invisible();
			if(prepareGetRedPacket_type == 2){
				aq.id(R.id.redpacket_see_others).visible();
			}else{
				aq.id(R.id.redpacket_see_others).gone();
			}
			aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_outdate);
			aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
			
		}else if(doneCode == 109032 || doneCode == 109042){ //已领取
			redpacket_send_head_open.setVisibility(View.INVISIBLE);
			aq.id(R.id.redpacket_send_txt).invisible();
			if(prepareGetRedPacket_type == 2){
				aq.id(R.id.redpacket_see_others).visible();
			}else{
				aq.id(R.id.redpacket_see_others).gone();
			}
			aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_not_grap);
			aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
			
		}else if(doneCode == 109033 || doneCode == 109043){ //无效红包
			redpacket_send_head_open.setVisibility(View.INVISIBLE);
			aq.id(R.id.redpacket_send_txt).invisible();
			if(prepareGetRedPacket_type == 2){
				aq.id(R.id.redpacket_see_others).visible();
			}else{
				aq.id(R.id.redpacket_see_others).gone();
			}
			aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_invalid);
			aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
			
			// An invalid packet also gets a blocking dialog that closes the screen.
			showInvalidRed();
		}
	}

	/**
	 * 显示无效红包
	 */
	private void showInvalidRed() {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(R.string.redpacket_invalid)
				.setPositiveButton(R.string.lb_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
		// Not cancelable, so the OK button, which finishes the activity, is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void setListeners() {
		// The animator exists only for code 0; other codes would leave it null here.
		if(prepareGetRedPacket_doneCode == 0){
			envelopeAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// not handled
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					// not handled
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The claim goes out when the flip finishes, not when the image is tapped.
					sendGetRedPacket();	
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// not handled
				}
			});
			
			redpacket_send_head_open.setOnClickListener(onClickListener);
			// Wired here as well, so a failed claim that redraws an ended state still has a
			// working link.
			aq.id(R.id.redpacket_see_others).clicked(onClickListener);
			
		}else{ //已领取和过期的 ，需要到下一页去看别人领取的情况
			aq.id(R.id.redpacket_see_others).clicked(onClickListener);
		}
		
		aq.id(R.id.redpacket_close_btn).clicked(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//关闭
			case R.id.redpacket_close_btn:
				finish();
				break;
			//开启红包
			case R.id.redpacket_send_head_open:
				envelopeAnimator.start();
				// The burst is built once, so further taps only replay the flip.
				startParticle();
				break;
			//查看别人领取明细
			case R.id.redpacket_see_others:
				// Passes the same sender and packet ids as the success path in mHandler.
				Intent intent = new Intent(mContext, RedPacketDetailActivity.class);
				intent.putExtra("userid", prepareGetRedPacket_userid);
				intent.putExtra("packetid", prepareGetRedPacket_packetid);
				startActivity(intent);
				finish();
				
				break;
			default:
				break;
			}
		}
	};


	private void startParticle() {
		// Guards against stacking bursts on repeated taps.
		if(mParticleSystem ==null){
			// Up to 10 gold particles on screen, each living 3000 ms.
			mParticleSystem = new ParticleSystem(this, 10, R.drawable.gold, 3000);
			// Downward acceleration (angle 90), with only vertical speed from 0.1 to 0.2, so the
			// coins fall straight.
			mParticleSystem.setAcceleration(0.00013f, 90);
			mParticleSystem.setSpeedByComponentsRange(0f, 0f, 0.1f, 0.2f);
			mParticleSystem.setFadeOut(200, new AccelerateInterpolator());
			mParticleSystem.setRotationSpeedRange(0, 360);
			// Emits from the bottom edge of the emitter view at 10 particles per second for 2000
			// ms.
			mParticleSystem.emitWithGravity(aq.id(R.id.emiter_top).getView(), Gravity.BOTTOM, 10, 2000);
		}
	}
	
	
	
	/**
	 * 向服务器发送领取红包请求
	 */
	private void sendGetRedPacket(){
		try {
			// The reply arrives in mHandler with what set to Command.ID_SendGetRedPacket and the
			// done code in arg1.
			mRedPacketRequest.sendGetRedPacket(mUserInfo.getUsername(),prepareGetRedPacket_packetid,mHandler);
		} catch (NetworkException e) {
			// A network failure is only logged, so the screen stays in its claimable state with
			// nothing shown.
			e.printStackTrace();
		}
	}
	


}

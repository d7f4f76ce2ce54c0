/*
 * Lets the user pick a third-party payment method for a red packet, creates the order on first
 * pick and launches the pay SDK with it. All network replies and retries flow through mHandler: a
 * 10901 reply stores orderId, tradeno and payfee and starts pay(), a payWhat message queries the
 * payment result, and a 10902 reply returns the packetid to the caller. The shared-preference flag
 * holding saveToPreferenceStr is set before each payment and cleared when the SDK reports back, so
 * onResume can still query the result if the app comes back from the payment app without a
 * callback.
 */
package cn.tornenia.view.common.redpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.RedpacketPaytypeAdapter;

import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayConstants;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import org.json.JSONObject;

/**
 * 支付方式选择页面
 * 
 */
public class RedPacketPaytypeActivity extends BaseActivity {

	private Context mContext;

	private ListView paytypeListView;
	private RedpacketPaytypeAdapter paytypeAdapter;

	/**
	 * Message code for "query the payment result now"; it is posted by the SDK success callback
	 * and by onResume.
	 */
	private int payWhat = 1;

	private double payAmount;// 支付金额
	private int type;// 红包类型
	private String content;// 红包祝福语
	private int num;// 拼手气的个数
	private long targetid;// 目标ID
	private int msgtype;// 目标类型（个人，群等）

	/**
	 * Stays -1 until an order is created; the item click handler uses -1 to choose between
	 * creating an order and paying the existing one.
	 */
	private long orderId = -1;
	private String tradeno = "";
	private int payfee = 0;
	// 如果用户在选择支付时，点击了完成，使用此变量来记录选择的支付方式
	private int payType;

	/**
	 * The bean is looked up while the field is initialised, so the lookup runs before onCreate.
	 */
	private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");

	// 支付前将此字符串保存在本地，onResume时据此判断是否需要查询支付结果
	private String saveToPreferenceStr;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both paths that send payWhat post it with a 2000 ms delay.
			if (msg.what == payWhat) {
				ProgressDialogUtil.showStyle2Progerss(RedPacketPaytypeActivity.this);
				getRedPacketOnlinePayResult();
			} else if (msg.what == 10901) {
				ProgressDialogUtil.closeDefalutProgerss();
				// 预生成红包的详细信息，如果订单创建成功后，直接调用支付接口
				int doneCode = msg.arg1;
				JSONObject jObject = (JSONObject) msg.obj;
				if (doneCode == 0) {
					orderId = JSONHelper.getLong(jObject, "orderid");
					tradeno = JSONHelper.getString(jObject, "tradeno");
					payfee = JSONHelper.getInt(jObject, "payfee");
					// Completes the record begun in onCreate. For example, msgtype 2, targetid 88,
					// content "hi" and orderId 5001 give "2|88|1|hi|5001".
					saveToPreferenceStr = saveToPreferenceStr + "1|" + content + "|" + orderId;
					// payType was set by the list click that started this order, so the chosen
					// method is paid right away.
					pay(payType, payfee, tradeno);
				} else {
					String doneMsg = JSONHelper.getString(jObject, "doneMsg", "");
					// Closing this dialog ends the screen with result 1034, not RESULT_OK.
					showTipDialog(doneMsg);
				}
			} else if (msg.what == 10902) {
				// 第三方支付结果
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject jObject = (JSONObject) msg.obj;
				if (doneCode == 0) {
					long packetid = JSONHelper.getLong(jObject, "packetid");
					Intent intent = new Intent();
					intent.putExtra("packetid", packetid);
					// The caller receives the new packetid as a RESULT_OK extra.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					String doneMsg = JSONHelper.getString(jObject, "doneMsg", "");
					UIHelper.showToast(mContext, doneMsg);
				}
			} else if (msg.what == 1011) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				// Network failures show a toast; other 1011 codes only close the progress dialog.
				if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
		}
	};

	private void showTipDialog(String content) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(content).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int w) {
				dialog.cancel();
				// 1034 tells the caller that order creation failed. It is not RESULT_OK, so the
				// caller does not read a packetid from it.
				RedPacketPaytypeActivity.this.setResult(1034);
				finish();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_paytype);

		mContext = this;
		PayConstants.ALI_NOTIFY_URL = SysInfo.getAlipayaddr();
		PayConstants.WX_NOTIFY_URL = SysInfo.getTenpayaddr();
		LogUtil.debug("RedPacketPaytypeActivity","ALI回调URL"+PayConstants.ALI_NOTIFY_URL);
		LogUtil.debug("RedPacketPaytypeActivity","WX回调URL"+PayConstants.WX_NOTIFY_URL);
		payAmount = getIntent().getDoubleExtra("sendamount", -1);
		type = getIntent().getIntExtra("type", -1);
		content = getIntent().getStringExtra("content");
		num = getIntent().getIntExtra("num", -1);
		targetid = getIntent().getLongExtra("targetid", 0);
		msgtype = getIntent().getIntExtra("msgtype", -1);
		// Prefix of the pending-payment record, msgtype|targetid|. The order part is added when
		// the order exists.
		saveToPreferenceStr = msgtype + "|" + targetid + "|";
		paytypeListView = (ListView) findViewById(R.id.redpacket_paytype_list);
		paytypeAdapter = new RedpacketPaytypeAdapter(mContext, payAmount);
		paytypeListView.setAdapter(paytypeAdapter);

		// 返回键
		aq.id(R.id.redpacket_paytype_title_right).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		paytypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 backs out. Positions 1 and 2 choose pay type 1 or 2.
				switch (position) {
				case 0:
					finish();
					break;
				case 1:
					payType = 1;
					// Once an order exists, picking again, even a different method, reuses the
					// same tradeno and payfee rather than creating a second order.
					if (orderId == -1) {
						ProgressDialogUtil.showStyle2Progerss(mContext);
						// Both methods create the order with paytype 2; the SDK method is chosen
						// later from payType.
						prepareRedPacket(payAmount, num, content, 2);
					} else {
						pay(payType, payfee, tradeno);
					}
					break;
				case 2:
					payType = 2;
					if (orderId == -1) {
						ProgressDialogUtil.showStyle2Progerss(mContext);
						prepareRedPacket(payAmount, num, content, 2);
					} else {
						pay(payType, payfee, tradeno);
					}
					break;
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The check waits 1 s after resume, and the query is sent 2 s after that, so the query
		// goes out about 3 s after returning. Clearing the flag first stops later resumes from
		// querying the same payment again.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (StringUtility.isNotBlank(SharedPreferencesUtility.getString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, ""))) {
					SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
					Message msg = new Message();
					msg.what = payWhat;
					mHandler.sendMessageDelayed(msg, 2000);
				}
			}
		}, 1000);
	}

	/**
	 * 预生成红包
	 * 
	 */
	private void prepareRedPacket(double sendamount, int num, String content, int paytype) {
		try {
			// The red packet type comes from the field type read in onCreate, not from a
			// parameter.
			mRedPacketRequest.prepareRedPacket(sendamount, num, content, type, paytype, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * 获取第三方支付结果
	 */
	private void getRedPacketOnlinePayResult() {
		try {
			mRedPacketRequest.getRedPacketOnlinePayResult(orderId, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			ProgressDialogUtil.closeDefalutProgerss();
			// 查询失败时重新记录，onResume时再次查询支付结果
			SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, saveToPreferenceStr);
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private void pay(int payType, int payfee, String tradeno) {
		// Set before the SDK starts, so the flag survives if the activity is paused or recreated
		// during payment. Each SDK callback below clears it.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, saveToPreferenceStr);
		PayParameter mPayParameter = new PayParameter();
		mPayParameter.setBody(getString(R.string.redpacket_detail_title));
		mPayParameter.setOut_trade_no(tradeno);
		// payfee is the integer the server returned for the order, sent as-is as the price string.
		mPayParameter.setPrice(String.valueOf(payfee));
		mPayParameter.setSubject(getString(R.string.redpacket_detail_title));
		PayFactory.createPayAPI(RedPacketPaytypeActivity.this, payType, new PayResultListener() {

			@Override
			public void success() {
				LogUtil.debug("RedPacketPaytypeActivity","success");
				SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
				Message m = new Message();
				m.what = payWhat;
				// A short delay before asking the server for the result.
				mHandler.sendMessageDelayed(m, 2000);
			}

			@Override
			public void fail() {
				// Failure and cancel only clear the flag; the order is kept, so a later pick pays
				// the same tradeno.
				SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
				LogUtil.debug("RedPacketPaytypeActivity","fail");
			}

			@Override
			public void cancle() {
				SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
				LogUtil.debug("RedPacketPaytypeActivity","cancle");
			}
		}).pay(mPayParameter);
	}
}

/*
 * Lets the user choose a seat type and enter a seat label for a club, sends them to the server,
 * and on success saves them locally and returns RESULT_OK. Checking a radio button sets position,
 * which indexes the label, colour and seat-type arrays. The OK click checks the label, keeps it in
 * mSeat and mSeatType, and sends the request with mHandler. The handler's success branch writes
 * those kept fields to the user database. Back closes the keyboard and returns RESULT_CANCELED.
 */
package cn.tornenia.view.club;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.net.common.Command;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubDeckActivity extends BaseActivity {
	private final String Tag = "ClubDeckActivity";
	private RadioGroup club_deck_select_rg;
	private TextView club_deck_select_result_tv;
	/**
	 * rb_array, txtColor and seattype_array are parallel arrays, all indexed by position (0 to 3).
	 */
	private String rb_array[] = { "散台", "卡座", "包间", "溜达" };
	private String txtColor[] = { "#5FBFA8", "#DC697C", "#783583", "#E95958" };
	/**
	 * Starts at 0 to match the default checked button set in onCreate.
	 */
	private int position = 0;
	private int seattype_array[] = { 1, 2, 3, 4 };
	private ClubRequest mClubRequest = (ClubRequest) ApplicationContext
			.getBean("clubRequest");
	/**
	 * -1 means no club, and OK then sends nothing.
	 */
	private long clubId = -1;
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	private String mSeat = "";
	private int mSeatType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_club_deck);
		// Bundle.getLong returns 0, not -1, when the key is absent.
		clubId = this.getIntent().getExtras().getLong("clubId");
		// 为返回按钮和确定按钮添加监听
		aq.id(R.id.club_deck_back_img).clicked(this, "clubDeckClick");
		aq.id(R.id.club_deck_ok_btn).clicked(this, "clubDeckClick");
		// 获取单选按钮
		club_deck_select_rg = (RadioGroup) aq.id(R.id.club_deck_select_rg)
				.getView();
		club_deck_select_result_tv = (TextView) aq.id(
				R.id.club_deck_select_result_tv).getView();

		// 设置默认选中项
		club_deck_select_rg.check(R.id.club_deck_santai_rb);
		club_deck_select_result_tv.setText(rb_array[0]);
		club_deck_select_result_tv.setTextColor(Color.parseColor(txtColor[0]));
		// 单选按钮监听事件
		club_deck_select_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checkedId that matches no case leaves position unchanged.
				switch (checkedId) {
				case R.id.club_deck_santai_rb:
					position = 0;
					break;
				case R.id.club_deck_kazuo_rb:
					position = 1;
					break;
				case R.id.club_deck_baojian_rb:
					position = 2;
					break;
				case R.id.club_deck_liuda_rb:
					position = 3;
					break;
				}
				club_deck_select_result_tv.setText(rb_array[position]);
				club_deck_select_result_tv.setTextColor(Color
						.parseColor(txtColor[position]));
				// 切换成对应的文字及颜色
			}
		});
	}

	public void clubDeckClick(View view) {
		switch (view.getId()) {
		case R.id.club_deck_back_img:
			KeyBoardUtils.closeKeybord(
					aq.id(R.id.club_deck_detail_et).getEditText(), this);
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.club_deck_ok_btn:
			String seat = aq.id(R.id.club_deck_detail_et).getText().toString().trim();
			// 如果不是空且格式不对
			if (!confirmSeat(seat)) {
				UIHelper.showToast(this, "请输入最多三位字母或数字");
				return;
			}
			if (clubId != -1) {
				mSeat = seat;
				// For example, position 2 (包间) gives seat type 3.
				mSeatType = seattype_array[position];
				try {
					// 设置新的桌子号，位置和桌号
					mClubRequest.setSeatInClub(clubId, mSeatType,
							seat, mHandler);
				} catch (NetworkException e) {
					// A failed send clears the kept seat and keeps the chosen seat type.
					mSeat = "";
					UIHelper.showToast(this, R.string.network_disabled);
				}

			}
			break;
		default:
			break;
		}
	}

	// 设置桌子信息的Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;

			// Messages with other ids, and non-success done codes, are ignored, so the screen
			// stays open.
			if (msg.what == Command.ID_setSeatInClub) {

				if (doneCode == Constants.DONECODE_SUCCESS)// 如果修改成功就把桌子号俱乐部ID设置进去
				{
					// The adapter is opened just for this update and closed straight after.
					dbUserInfoAdapter.open();
					// Uses the seat type kept when the request was sent.
					dbUserInfoAdapter.updateClubUsers(SysInfo.getUserid(),
							clubId, mSeatType, mSeat);
					dbUserInfoAdapter.close();
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	/**
	 * 正则表达式判断是不是数字或字母，并且长度不超过3
	 */
	private boolean confirmSeat(String seat) {
		// matches() needs the whole string to fit: "A1" and "" pass, "A12B" and "a-1" fail.
		Pattern pattern = Pattern.compile("[0-9a-zA-Z]{0,3}");
		Matcher matcher = pattern.matcher(seat);
		return matcher.matches();
	}
}

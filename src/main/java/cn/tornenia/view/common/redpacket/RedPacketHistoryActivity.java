/*
 * Shows the signed-in user's red packet history for one year, either packets sent or packets
 * received, depending on the "activity_type" intent extra. onCreate runs initData, initView,
 * setListeners and then onUpdate, which asks for page 1 of the selected year. Results come back
 * through mHandler, which either replaces or extends historyList, fills the header totals from the
 * first page, and hides the load-more footer once a page comes back short. loadMore moves
 * pagination forward before the request, and restorePage moves it back on failure. Both methods
 * share mEnumRefresh and pagination with the handler.
 */
package cn.tornenia.view.common.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.redpacket.RedPacketList;
import cn.tornenia.entity.redpacket.RedPacketReceiveInfo;
import cn.tornenia.entity.redpacket.RedPacketReceiveList;
import cn.tornenia.entity.redpacket.RedPacketSendInfo;
import cn.tornenia.entity.redpacket.RedPacketSendList;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.RedPacketHistoryAdapter;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.net.common.Command;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketHistoryActivity extends BaseActivity {

	private Context mContext;

	/**
	 * Only the value 1 selects the send view; any other value, including the default -1, falls
	 * through to the receive branches everywhere below.
	 */
	private final int ACTIVITY_TYPE_SEND = 1;
	private final int ACTIVITY_TYPE_RECEIVE = 2;
	private int activity_type = -1;

	private CircleImageView redpacket_history_head;
	private TextView redpacket_history_name;
	private TextView redpacket_history_totalmoney;
	private LinearLayout redpacket_history_year;
	private TextView redpacket_history_year_tv;
	private TextView redpacket_history_statistics_count;
	private TextView redpacket_history_statistics_best;
	private UserInfo selfInfo;
	private String[] years = null;
	private String selectYear;
	/**
	 * The earliest year offered in the year picker; the list runs from here to the current year
	 * inclusive.
	 */
	private final int startYear = 2015;

	private View headerView;
	private List<RedPacketList> historyList;
	private RedPacketHistoryAdapter historyAdapter;

	private PullToRefreshView redpacket_history_pull;
	private ListView redpacket_history_listview;

	/**
	 * REFRESH makes the handler clear historyList before adding results; REFRESH_INCREASE appends
	 * them after the rows already loaded.
	 */
	private enum EnumRefresh {
		REFRESH, REFRESH_INCREASE;
	}

	private EnumRefresh mEnumRefresh = EnumRefresh.REFRESH;
	/**
	 * Starts on page 1; the handler compares the row total against getPage() times getCount() to
	 * detect the last page.
	 */
	private Pagination pagination = new Pagination(20, 1);

	private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_history);

		// Order matters: initData sets selectYear, selfInfo and historyAdapter, which initView and
		// initHeaderView read. setListeners and onUpdate need the pull view that initView finds.
		initData();
		initView();
		setListeners();
		onUpdate();
	}

	private void initData() {
		mContext = this;
		// The launching intent must carry extras with "activity_type"; getExtras() returns null
		// when there are none, and the call then fails.
		activity_type = getIntent().getExtras().getInt("activity_type");

		initYears();
		// Defaults to the last entry, the current year; for example, a current year of 2017 gives
		// {"2015","2016","2017"} and selects "2017".
		selectYear = years[years.length - 1];

		historyList = new ArrayList<RedPacketList>();
		historyAdapter = new RedPacketHistoryAdapter(mContext, historyList, activity_type);
		historyAdapter.setOnItemClickListener(itemClickListener);
		// The local user record is read once here, between open and close, and reused by initView
		// for the avatar and name.
		UserInfoAdapter userInfoAdapter = new UserInfoAdapter(mContext);
		userInfoAdapter.open();
		selfInfo = userInfoAdapter.getUserInfoById(SysInfo.getUserid());
		userInfoAdapter.close();
	}

	private void initYears() {
		int curYear = Integer.parseInt(DateUtility.getCurrentYear());
		// The current year must be at least startYear; a smaller value makes yearLength negative
		// and the array allocation throws.
		int yearLength = curYear - startYear + 1;
		years = new String[yearLength];
		for (int i = 0; i < yearLength; i++) {
			years[i] = String.valueOf(i + startYear);
		}
	}

	private void initView() {
		redpacket_history_pull = (PullToRefreshView) findViewById(R.id.redpacket_history_pull);
		redpacket_history_listview = (ListView) findViewById(R.id.redpacket_history_listview);

		// The pull header is hidden, so this screen only uses footer pulls (load more); fresh
		// reloads come from onUpdate.
		redpacket_history_pull.setHideHeader(true);

		initHeaderView();
		// The header is added before setAdapter, which older ListView versions require.
		redpacket_history_listview.addHeaderView(headerView);

		// head
		String headImgUrl = FileUtility.getFileURL(selfInfo.getShead(), 2);
		ImageLoaderUtil.loadImageWithRound(redpacket_history_head, -1, new String[] { headImgUrl });

		// totalmoney
		String totalMoney = formatStr(R.string.redpacket_detail_money, "0.00");
		SpannableString spannableString = new SpannableString(totalMoney);
		// The span runs from 0 to length-1, so every character except the last is enlarged. It
		// replaces the size-45 text set in initHeaderView until updateHeaderView* sets size 45
		// again.
		spannableString.setSpan(new AbsoluteSizeSpan(30, true), 0, totalMoney.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_totalmoney.setText(spannableString);

		redpacket_history_listview.setAdapter(historyAdapter);

		// Sent history has no "best" statistic, so that view is hidden; the receive branch keeps
		// it and fills it in updateHeaderViewReceive.
		if (activity_type == ACTIVITY_TYPE_SEND) {
			aq.id(R.id.view_head_title).text(R.string.redpacket_history_title_send);
			redpacket_history_name.setText(formatStr(R.string.redpacket_history_send, selfInfo.getUsername()));
			redpacket_history_statistics_best.setVisibility(View.GONE);
		} else {
			aq.id(R.id.view_head_title).text(R.string.redpacket_history_title_receive);
			redpacket_history_name.setText(formatStr(R.string.redpacket_history_receive, selfInfo.getUsername()));
		}

	}

	private void setListeners() {
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		redpacket_history_pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadMore();
			}
		});
	}

	private void initHeaderView() {
		// Inflated with no parent because ListView.addHeaderView attaches it later.
		headerView = LayoutInflater.from(this).inflate(R.layout.view_redpacket_history_header, null);
		redpacket_history_head = (CircleImageView) headerView.findViewById(R.id.redpacket_history_head);

		redpacket_history_name = (TextView) headerView.findViewById(R.id.redpacket_history_name);
		redpacket_history_totalmoney = (TextView) headerView.findViewById(R.id.redpacket_history_totalmoney);
		redpacket_history_year = (LinearLayout) headerView.findViewById(R.id.redpacket_history_year);
		redpacket_history_year_tv = (TextView) headerView.findViewById(R.id.redpacket_history_year_tv);
		// Relies on initData having already set selectYear.
		redpacket_history_year_tv.setText(selectYear);
		redpacket_history_statistics_count = (TextView) headerView.findViewById(R.id.redpacket_history_statistics_count);
		redpacket_history_statistics_best = (TextView) headerView.findViewById(R.id.redpacket_history_statistics_best);

		String amountStr = formatStr(R.string.redpacket_detail_money, "0.00");
		SpannableString spannableString = new SpannableString(amountStr);
		spannableString.setSpan(new AbsoluteSizeSpan(45, true), 0, amountStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_totalmoney.setText(spannableString);

		String countStr = formatStr(R.string.redpacket_history_receive_count, 0);
		SpannableString countSpannable = new SpannableString(countStr);
		// The span covers only the trailing number, found by its digit count; this assumes the
		// format string ends with the number. With a count of 12, the last two characters are
		// enlarged.
		countSpannable.setSpan(new AbsoluteSizeSpan(24, true), countStr.length() - String.valueOf(0).length(), countStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_statistics_count.setText(countSpannable);

		String bestStr = formatStr(R.string.redpacket_history_receive_best, 0);
		SpannableString bestSpannable = new SpannableString(bestStr);
		bestSpannable.setSpan(new AbsoluteSizeSpan(24, true), bestStr.length() - String.valueOf(0).length(), bestStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_statistics_best.setText(bestSpannable);

		redpacket_history_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel reports an index into years, which is mapped back to the year string
				// below.
				CustomAlert.showAlertWheel(mContext, years, new CustomAlert.OnAlertWheelSelectedValue() {
					@Override
					public void onSelected(int yearId) {
						selectYear = years[yearId];
						redpacket_history_year_tv.setText(selectYear);
						// Changing the year restarts from page 1 and replaces the list instead of
						// appending.
						onUpdate();
					}
				});
			}
		});

	}

	private void updateHeaderViewSend(RedPacketSendInfo sendInfo) {
		// The amount is divided by 100 before two-decimal formatting; for example, 1234 becomes
		// 12.34.
		String amountStr = formatStr(R.string.redpacket_detail_money, UIHelper.changeToDecimal2(sendInfo.getAmount() / 100d).toString());
		SpannableString spannableString = new SpannableString(amountStr);
		spannableString.setSpan(new AbsoluteSizeSpan(45, true), 0, amountStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_totalmoney.setText(spannableString);

		// Only the total and send count are updated; the best view stays hidden for sent history.
		String countStr = formatStr(R.string.redpacket_history_send_count, sendInfo.getNsend());
		SpannableString countSpannable = new SpannableString(countStr);
		countSpannable.setSpan(new AbsoluteSizeSpan(24, true), countStr.length() - String.valueOf(sendInfo.getNsend()).length(),
				countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_statistics_count.setText(countSpannable);
	}

	private void updateHeaderViewReceive(RedPacketReceiveInfo receiveInfo) {
		String amountStr = formatStr(R.string.redpacket_detail_money, UIHelper.changeToDecimal2(receiveInfo.getAmount() / 100d).toString());
		SpannableString spannableString = new SpannableString(amountStr);
		spannableString.setSpan(new AbsoluteSizeSpan(45, true), 0, amountStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_totalmoney.setText(spannableString);

		String countStr = formatStr(R.string.redpacket_history_receive_count, receiveInfo.getNreceive());
		SpannableString countSpannable = new SpannableString(countStr);
		countSpannable.setSpan(new AbsoluteSizeSpan(24, true), countStr.length() - String.valueOf(receiveInfo.getNreceive()).length(),
				countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_statistics_count.setText(countSpannable);

		String bestStr = formatStr(R.string.redpacket_history_receive_best, receiveInfo.getNbest());
		SpannableString bestSpannable = new SpannableString(bestStr);
		bestSpannable.setSpan(new AbsoluteSizeSpan(24, true), bestStr.length() - String.valueOf(receiveInfo.getNbest()).length(),
				bestStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		redpacket_history_statistics_best.setText(bestSpannable);
	}

	/**
	 * The string resource is used as a String.format pattern, so its placeholders must match the
	 * argument types passed in.
	 */
	private String formatStr(int srcId, Object... args) {
		return String.format(getString(srcId), args);
	}

	private void onUpdate() {
		// 显示pulllistview的footer
		redpacket_history_pull.setHideFooter(false);
		// Page 1 with REFRESH tells the handler to clear the old rows and refill the header
		// totals.
		mEnumRefresh = EnumRefresh.REFRESH;
		pagination.setPage(1);
		if (activity_type == ACTIVITY_TYPE_SEND) {
			queryRedPacketSendList();
		} else {
			queryRedPacketReceiveList();
		}
	}

	private void loadMore() {
		mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
		// The page is advanced before the request so the handler sees the page it is receiving;
		// restorePage undoes this if the request fails.
		pagination.setPage(pagination.getPage() + 1);
		if (activity_type == ACTIVITY_TYPE_SEND) {
			queryRedPacketSendList();
		} else {
			queryRedPacketReceiveList();
		}
	}

	private void restorePage() {
		// Only load-more requests are rolled back, and the page never drops below 1, so the next
		// footer pull asks for the same page again.
		if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE && pagination.getPage() > 1) {
			pagination.setPage(pagination.getPage() - 1);
		}
	}

	private void queryRedPacketSendList() {
		try {
			// A parse or network failure here is only printed.
			mRedPacketRequest.queryRedPacketSendList(Integer.parseInt(selectYear), pagination, mHandler);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	private void queryRedPacketReceiveList() {
		try {
			mRedPacketRequest.queryRedPacketReceiveList(Integer.parseInt(selectYear), pagination, mHandler);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each reply carries the command id in what, a done code in arg1 (0 means success) and the
	 * JSON body in obj. Timeouts arrive as Constants.REQUEST_TIME_OUT.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends the footer's loading state for every message, whether it succeeded or failed.
			redpacket_history_pull.onFooterRefreshComplete();

			int doneCode = msg.arg1;
			JSONObject body = (JSONObject) msg.obj;
			if (msg.what == Command.ID_QueryRedPacketSendList) {
				if (doneCode == 0) {
					List<RedPacketList> tmp = converToList(body);
					if (mEnumRefresh == EnumRefresh.REFRESH) {
						if (historyList.size() > 0) {
							historyList.clear();
						}
					}
					historyList.addAll(tmp);
					historyAdapter.notifyDataSetChanged();

					// Header totals come only with page 1; later pages just add rows.
					if (pagination.getPage() == 1) {
						String[] convertField = { "amount", "nsend" };
						JSONObject info = (JSONObject) JSONHelper.getObject(body, "info");
						RedPacketSendInfo sendInfo = JSONHelper.json2Bean(info, RedPacketSendInfo.class, convertField);
						updateHeaderViewSend(sendInfo);
					}

					// A page shorter than the page size ends the list. For example, with a count
					// of 20 on page 2, 35 rows is less than 40, so the footer is hidden and no
					// more loads can be triggered.
					if (historyList.size() < pagination.getPage() * pagination.getCount()) {
						redpacket_history_pull.setHideFooter(true);
					}

				} else {
					// On a non-zero done code, the server's doneMsg is shown (an empty string if
					// absent), and a failed load-more page is rolled back.
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(mContext, doneMsg);
					restorePage();
				}
			} else if (msg.what == Command.ID_QueryRedPacketReceiveList) {
				if (doneCode == 0) {
					List<RedPacketList> tmp = converToList(body);
					if (mEnumRefresh == EnumRefresh.REFRESH) {
						if (historyList.size() > 0) {
							historyList.clear();
						}
					}
					historyList.addAll(tmp);
					historyAdapter.notifyDataSetChanged();

					if (pagination.getPage() == 1) {
						String[] convertField = { "amount", "nreceive", "nbest" };
						JSONObject info = (JSONObject) JSONHelper.getObject(body, "info");
						RedPacketReceiveInfo receiveInfo;
						// If the receive reply has no "info" object, the header is filled with
						// zeros instead.
						if (info != null) {
							receiveInfo = JSONHelper.json2Bean(info, RedPacketReceiveInfo.class, convertField);
						} else {
							receiveInfo = new RedPacketReceiveInfo();
							receiveInfo.setAmount(0);
							receiveInfo.setNreceive(0);
							receiveInfo.setNbest(0);
						}
						updateHeaderViewReceive(receiveInfo);
					}

					if (historyList.size() < pagination.getPage() * pagination.getCount()) {
						redpacket_history_pull.setHideFooter(true);
					}
				} else {
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(mContext, doneMsg);
					restorePage();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				restorePage();
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
		}
	};

	/**
	 * Turns the body's "list" field, read as a string and parsed into an array, into
	 * RedPacketSendList or RedPacketReceiveList entries, chosen by activity_type. On a
	 * JSONException, the entries parsed before the error are returned, or an empty list if "list"
	 * itself failed.
	 */
	private List<RedPacketList> converToList(JSONObject body) {
		List<RedPacketList> list = new ArrayList<RedPacketList>();
		try {
			JSONArray jsonArray = JSONHelper.string2JSONArray(body.getString("list"));
			if (activity_type == ACTIVITY_TYPE_SEND) {
				String[] convertField = { "packetid", "type", "amount", "num", "numtakes", "time", "status" };
				for (int i = 0; i < jsonArray.length(); i++) {
					RedPacketSendList info = JSONHelper.json2Bean(jsonArray.getJSONObject(i), RedPacketSendList.class, convertField);
					list.add(info);
				}
			} else {
				String[] convertField = { "packetid", "type", "money", "time" };
				for (int i = 0; i < jsonArray.length(); i++) {
					RedPacketReceiveList info = JSONHelper.json2Bean(jsonArray.getJSONObject(i), RedPacketReceiveList.class, convertField);
					UserInfo userInfo = new UserInfo();
					// Received entries also get a UserInfo holding only the sender's username,
					// converted with unicode2UTF, for the adapter to show.
					userInfo.setUsername(UserHelper.unicode2UTF(jsonArray.getJSONObject(i).getString("username")));
					info.setUserInfo(userInfo);
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Each row's tag holds its entity, and it is cast by activity_type to read the packetid passed
	 * to RedPacketDetailActivity; the cast only matches if the adapter sets tags of the same type.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, RedPacketDetailActivity.class);
			if (activity_type == ACTIVITY_TYPE_SEND) {
				intent.putExtra("packetid", ((RedPacketSendList) v.getTag()).getPacketid());
			} else {
				intent.putExtra("packetid", ((RedPacketReceiveList) v.getTag()).getPacketid());
			}
			startActivity(intent);
		}
	};

}

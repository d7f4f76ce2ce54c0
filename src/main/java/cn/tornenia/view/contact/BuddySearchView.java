/*
 * An overlay that searches friends as the user types. Each text change asks SearchUtil for matches
 * and shows either the result list or a no-result label. Tapping a row goes to ShareActivity if
 * sendDataToSearchView supplied share data, and otherwise to ChatActivity. Tapping an avatar opens
 * UserSpaceActivity. mListData is shared by the adapter and both click listeners and is refilled
 * in place, so rows and taps always index the same list. The back control closes the keyboard and
 * hides the view instead of finishing anything. The view swallows touches so nothing below reacts
 * while it is shown.
 */
package cn.tornenia.view.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.common.ShareActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.search.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class BuddySearchView extends LinearLayout {
	private final String Tag = "BuddySearchView";
	private EditText mSearchEditText;
	private ListView mListView;
	private List<FriendInfo> mListData;
	private ResultAdapter mResultAdapter;
	private Context mcontext;
	private TextView mBackImageView;
	private ShareInfo mshaInfo;
	private long userid;
	private TextView noResult;
	
	/**
	 * A non-null shareInfo together with a non-zero userid switches row taps to share mode. The
	 * userid given here acts only as part of that condition: the share intent carries the tapped
	 * friend's id instead.
	 */
	public void sendDataToSearchView(ShareInfo shareInfo,long userid){
		this.mshaInfo = shareInfo;
		this.userid = userid;
	}
	public BuddySearchView(Context context) {
		super(context);
		mcontext = context;
		// initData must run first because initView builds the adapter over mListData.
		initData();
		initView();
	}

	public BuddySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		initData();
		initView();
	}
	
	private void initData(){
		// Ensures SearchUtil's data is loaded before any getMatches call made from the text
		// watcher.
		SearchUtil.getInstance().ensureLoaded();
		mListData = new ArrayList<FriendInfo>();
		
	}

	private void initView(){
		LayoutInflater.from(mcontext).inflate(R.layout.view_search_friend, this,true);
		// The adapter holds this same list instance. Changing mListData and then calling
		// notifyDataSetChanged is enough to refresh the rows.
		mResultAdapter = new ResultAdapter(mcontext, R.layout.view_search_friend_item, mListData);
		mListView = (ListView) findViewById(R.id.search_list);
		mListView.setAdapter(mResultAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mSearchEditText = (EditText) findViewById(R.id.search_edittext);
		mBackImageView = (TextView) findViewById(R.id.view_head_back);
		noResult =(TextView) findViewById(R.id.search_no_result);
		mBackImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				closeKeyBorad();
				setVisibility(View.GONE);
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit and searches the whole current text, not just the change.
				List<FriendInfo> tResultList = SearchUtil.getInstance().getMatches(s.toString());				
				Log.e("onTextChanged", "result>>>" + (tResultList == null || tResultList.isEmpty()));
				// On no match the old results stay in mListData and are only hidden. For example,
				// if "ab" gives 3 rows and "abz" gives none, the list is hidden but still holds
				// those 3.
				if (tResultList == null || tResultList.isEmpty()) {
					mListView.setVisibility(View.GONE);
					noResult.setVisibility(View.VISIBLE);
				} else {
					noResult.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The list is cleared and refilled in place rather than replaced, because the
					// adapter and the click listeners keep a reference to this instance.
					mListData.clear();
					mListData.addAll(tResultList);
					mResultAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}
	
	public  void openKeyBorad(){
		// Focus is taken first so the soft keyboard opens for this field.
		mSearchEditText.requestFocus();
		KeyBoardUtils.openKeybord(mSearchEditText, mcontext);

	}
	private void closeKeyBorad(){
		KeyBoardUtils.closeKeybord(mSearchEditText, mcontext);
	}
	
	// Consume all touches so they don't reach the views underneath
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// The position indexes mListData directly, since the adapter is backed by the same
			// list.
			FriendInfo friendInfo = mListData.get(pos);
			if(friendInfo != null){
				closeKeyBorad();
				// Share mode forwards the stored ShareInfo and the tapped friend's id, then
				// finishes the host. This cast requires the view's context to be an Activity.
				if(mshaInfo != null && userid != 0){
					Intent intent = new Intent(mcontext,ShareActivity.class) ;
					intent.putExtra("shareInfo", mshaInfo);
					intent.putExtra("userid", friendInfo.getUserid());
					mcontext.startActivity(intent);
					((Activity)mcontext).finish();					
				} else {
					// Chat mode passes the friend's id and name, and the host activity stays open.
					Intent intent = new Intent();
					intent.setClass(mcontext, ChatActivity.class);
					intent.putExtra("buddyid", friendInfo.getUserid());
					intent.putExtra("buddyname", friendInfo.getUsername());
					mcontext.startActivity(intent);
				}
			}
		}
		
	};
	/**
	 * Reads the FriendInfo that getView stores in the avatar's tag. A view without that tag does
	 * nothing.
	 */
	private OnClickListener mClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			closeKeyBorad();
			FriendInfo friendInfo = (FriendInfo) v.getTag();
			if (friendInfo != null) {
				Intent intent = new Intent();
				intent.setClass(mcontext, UserSpaceActivity.class);
				intent.putExtra("userid", friendInfo.getUserid());
				intent.putExtra("isClub", false);
				mcontext.startActivity(intent);
			}
		}
	};
	
	/**
	 * A raw ArrayAdapter whose getView reads mListData directly. This works because the superclass
	 * was given the same list.
	 */
	class ResultAdapter extends ArrayAdapter {
		private int resourseId;
		private Context context;

		public ResultAdapter(Context context, int textViewResourseId,
				List<FriendInfo> resultList) {
			super(context, textViewResourseId, resultList);
			this.context = context;
			this.resourseId = textViewResourseId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// A new row is inflated only when there is no recycled view to reuse.
				convertView = inflater.inflate(resourseId, null);
			}
			ImageView userhead = (ImageView) convertView.findViewById(R.id.near_item_head);
			TextView username = (TextView) convertView.findViewById(R.id.near_item_name);
			
			FriendInfo friendInfo = mListData.get(position);
			// A blank head clears the image so a recycled row does not keep showing the previous
			// friend's avatar.
			if (!StringUtility.isBlank(friendInfo.getShead())) {
				String headImgUrl = FileUtility.getFileURL(
						friendInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(userhead, friendInfo.getSex(), headImgUrl);
			} else {
				userhead.setImageDrawable(null);
			}
			// The tag and the listener are reset on every bind so that a recycled avatar opens the
			// friend now shown in that row.
			userhead.setTag(friendInfo);
			userhead.setOnClickListener(mClickListener);
			username.setText(friendInfo.getUsername());
			return convertView;
		}
	}
}

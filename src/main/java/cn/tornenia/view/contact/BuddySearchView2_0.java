/*
 * A friend search overlay built on UserListAdapter, using the same type-to-search flow as the
 * older view. A row tap is routed by priority. First, invite mode with a listener set hands the
 * FriendInfo to the listener. Next, share mode opens ShareActivity and finishes the host.
 * Otherwise the tap opens ChatActivity. Avatar taps open UserSpaceActivity. There is no back
 * control here. closeKeyBorad is public so the host can dismiss the keyboard itself.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.common.ShareActivity;
import cn.tornenia.view.contact.adpter.UserListAdapter;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.search.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class BuddySearchView2_0 extends LinearLayout {
	private EditText mSearchEditText;
	private ListView mListView;
	private List<FriendInfo> mListData;
	private UserListAdapter resultAdapter;
	private Context mcontext;
	private ShareInfo mshaInfo;
	private long userid;
	private TextView noResult;
	/**
	 * Invite routing needs both this flag set to true and a non-null searchItemClickListener.
	 * Either one alone has no effect.
	 */
	private boolean isInvite = false;
	
	public interface SearchItemClickListener{
	   void onItemClick(FriendInfo friendInfo);
	}
	private SearchItemClickListener  searchItemClickListener;
	public void setInvite(boolean isInvite){
		this.isInvite = isInvite;
	}
	/**
	 * Share mode applies only when invite routing does not. A userid of 0 keeps taps in chat mode.
	 */
	public void sendDataToSearchView(ShareInfo shareInfo,long userid){
		this.mshaInfo = shareInfo;
		this.userid = userid;
	}
	public void setSearchItemClickListener(SearchItemClickListener listener){
		this.searchItemClickListener = listener;
	}
	public BuddySearchView2_0(Context context) {
		super(context);
		mcontext = context;
		// initData must come before initView, which builds the adapter over mListData.
		initData();
		initView();
	}

	public BuddySearchView2_0(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		initData();
		initView();
	}
	
	private void initData(){
		SearchUtil.getInstance().ensureLoaded();
		mListData = new ArrayList<FriendInfo>();	
	}

	private void initView(){
		LayoutInflater.from(mcontext).inflate(R.layout.activity_buddy_friends_seartch, this,true);
		mListView = (ListView) findViewById(R.id.buddy_search_list);
		// mClickListener casts the clicked view's tag to FriendInfo and dereferences it. It
		// therefore relies on the adapter tagging the head view with a non-null FriendInfo.
		resultAdapter = new UserListAdapter(mcontext,mListData);
		resultAdapter.setHeadClickListener(mClickListener);
		mListView.setAdapter(resultAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mSearchEditText = (EditText) findViewById(R.id.buddy_search_edittext);
		noResult = (TextView) findViewById(R.id.buddy_search_no_result);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				List<FriendInfo> tResultList = SearchUtil.getInstance().getMatches(s.toString());				
				Log.e("onTextChanged", "result>>>" + (tResultList == null || tResultList.isEmpty()));
				// Empty or null results hide the list but leave the previous matches in mListData.
				if (tResultList == null || tResultList.isEmpty()) {
					mListView.setVisibility(View.GONE);
					noResult.setVisibility(View.VISIBLE);
				} else {
					noResult.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The list is refilled in place so the adapter and the item listener keep
					// seeing the same list instance.
					mListData.clear();
					mListData.addAll(tResultList);
					resultAdapter.notifyDataSetChanged();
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
		mSearchEditText.requestFocus();
		KeyBoardUtils.openKeybord(mSearchEditText, mcontext);

	}
	public void closeKeyBorad(){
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
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
			FriendInfo friendInfo = mListData.get(pos);
			if(friendInfo != null){
				closeKeyBorad();
				// Invite is checked first, so with invite active the share data and chat fallback
				// are ignored and no activity is started here.
				if(searchItemClickListener != null && isInvite){
					searchItemClickListener.onItemClick(friendInfo);
				}
				else if(mshaInfo != null && userid != 0){
					// Finishes the host after starting ShareActivity. This requires mcontext to be
					// an Activity.
					Intent intent = new Intent(mcontext,ShareActivity.class) ;
					intent.putExtra("shareInfo", mshaInfo);
					intent.putExtra("userid", friendInfo.getUserid());
					mcontext.startActivity(intent);
					((Activity)mcontext).finish();					
				} else {
					Intent intent = new Intent();
					intent.setClass(mcontext, ChatActivity.class);
					intent.putExtra("buddyid", friendInfo.getUserid());
					intent.putExtra("buddyname", friendInfo.getUsername());
					mcontext.startActivity(intent);
				}
			}
		}
		
	};
	
	private OnClickListener mClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			closeKeyBorad();
			FriendInfo friendInfo = (FriendInfo) v.getTag();
			Long userId = friendInfo.getUserid();
			Intent intent = new Intent();
			intent.setClass(mcontext, UserSpaceActivity.class);
			// longValue() makes the call pick putExtra's long overload. A boxed Long would instead
			// match the Serializable overload and be stored differently.
			intent.putExtra("userid", userId.longValue());
			intent.putExtra("isClub", false);
			mcontext.startActivity(intent);
		}
	};
}

/*
 * Lets the signed-in user edit a job text and pick one industry from a list, then saves both.
 * initData reads the user's record from the local database to prefill the text field and to
 * preselect the row whose id matches the stored industry. selectedIndex is the shared state. The
 * row click listener sets it and redraws the check marks, the adapter reads it when drawing rows,
 * and the save button reads it to decide whether to send an industry. Saving sends a JSON object
 * through UserRequest with mHandler as callback, and only a success reply writes the changed
 * record to the local database and closes the screen.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserIndustry;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JobMessageActivity extends BaseActivity{
	private final String Tag = JobMessageActivity.class.getSimpleName();
	private ListView jobListView = null;
	private ImageView btn_back;
	private Button btn_save;
	private EditText lb_job_search;
	private List<UserIndustry> industryList = null;
	private UserIndustryAdapter userIndustryAdapter = null;
	/**
	 * Position in industryList of the checked row. It is -1 until initData runs; after that
	 * getSelectIndex keeps it at 0 or above.
	 */
	private int selectedIndex = -1;
	private int  industryId = 0;
	private UserInfo userInfo = null;
	/**
	 * Limit passed to UserHelper.calculateLength and used as the cut point for the job text in
	 * afterTextChanged.
	 */
	private int limitInputCount = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_job_list);
		
		// initView must run first, because initData writes into lb_job_search and jobListView,
		// which are null until they are found there.
		initView(); 		
		initData();
	}

	
	/**
	 * Linear search for the row whose id equals industryId, returning 0 when nothing matches or
	 * the list is empty, so the first industry is preselected. For example, ids [4, 7, 9] with
	 * industryId 9 give 2, and industryId 5 gives 0.
	 */
	private int getSelectIndex(){
		int index = 0;
		for(int i=0; i<industryList.size();i++){
			if(industryList.get(i).getId() == industryId){
				index = i;
				break;
			}
		}
		return index;
	}
	private void initData(){
		// dbUserInfoAdapter is assigned by a field initializer, which runs at construction before
		// onCreate, so it is ready here even though it is declared further down.
		dbUserInfoAdapter.open();
		userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		industryId =userInfo.getIndustry();
		lb_job_search.setText(UserHelper.unicode2UTF(userInfo.getJob()));
		// Moves the cursor to the end of the prefilled job so typing continues after it.
		lb_job_search.setSelection(lb_job_search.getText().length());
		industryList = new ArrayList<UserIndustry>();
		userIndustryAdapter = new UserIndustryAdapter(JobMessageActivity.this,
				R.layout.activity_dynamic_job_item, industryList); 
		// The adapter holds this same list object, so rows added after its construction are what
		// it shows once notified.
		industryList.addAll(SysInfo.getUserIndustryList());
		jobListView.setAdapter(userIndustryAdapter);
		jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				// Child views cover only the visible rows, so child i shows adapter position
				// getFirstVisiblePosition() + i. With the first visible row at 5, a tap on
				// position 7 checks child 2 and clears the rest. Rows scrolled in later take their
				// check mark from selectedIndex in getView.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					if (i != (position - parent.getFirstVisiblePosition())) {
						child.findViewById(R.id.industry_check_img)
								.setVisibility(View.GONE);
					} else {
						child.findViewById(R.id.industry_check_img)
								.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		userIndustryAdapter.notifyDataSetChanged();
 
		// Set after the adapter is attached; getView reads selectedIndex when the rows are drawn,
		// not when the adapter was set.
		selectedIndex = getSelectIndex(); 
	}

	private void initView() {
		jobListView = (ListView) findViewById(R.id.job_message_listview); 
		btn_back = (ImageView) findViewById(R.id.view_head_back);
		btn_save = (Button)findViewById(R.id.bt_save);
		lb_job_search = (EditText) findViewById(R.id.lb_job_search);
		KeyBoardUtils.closeKeybord(lb_job_search, this);
		
		btn_back.setOnClickListener(mDynamicItemClickListener);
		btn_save.setOnClickListener(mDynamicItemClickListener);
		lb_job_search.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			/**
			 *  当输入的字数达到限制时，足够字数的字符输入后，
			 *  多余的字数将被自动截取掉，如果输完字符的字数不够限制，
			 *  则不会截取，直到输入的字数达到限制，才会自动截取多余字数。
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// s.delete(limitInputCount, number) treats the reported length as the end index of
				// the excess. A length of 13, for example, removes positions 11 and 12, and the
				// cursor is then placed at position 11.
				int number = UserHelper.calculateLength(s.toString(), limitInputCount);
				if (number > limitInputCount) {
					s.delete(limitInputCount, number);
					lb_job_search.setCursorVisible(true);
					lb_job_search.setSelection(limitInputCount);
				}
			}
			
		});
	}

	private View.OnClickListener mDynamicItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			case R.id.bt_save:
			    String jop = lb_job_search.getText().toString();
				JSONObject tjson = new JSONObject();
				// After initData selectedIndex is at least 0, so an industry is sent whenever the
				// list is non-empty. With an empty list the bound check fails and only the job is
				// sent.
				if(selectedIndex != -1 && selectedIndex < industryList.size()){
					UserIndustry userIndustry =industryList.get(selectedIndex);
					userInfo.setIndustry(userIndustry.getId());
					JSONHelper.putInt(tjson, "industry",
							userInfo.getIndustry());
				}
				JSONHelper.putString(tjson, "job",jop );
				// userInfo is changed in memory before the request, and the local database
				// receives it only when mHandler sees a success code.
				userInfo.setJob(jop);
				updateUserInfo(tjson);
				break;
			default:
				break;
			}
		}
	};
 
	/**
	 * Row adapter that reads rows from the outer industryList, the same list given to its
	 * constructor, and draws the check mark from selectedIndex.
	 */
	private class UserIndustryAdapter extends ArrayAdapter<UserIndustry>{
	
		private int resourceId;

		public UserIndustryAdapter(Context context, int textViewResourceId,
				List<UserIndustry> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resourceId,
						parent, false);
			}
			
			UserIndustry  userIndustry = industryList.get(position);
			ImageView industryIcon = (ImageView)convertView.findViewById(R.id.industry_icon);
			TextView industryName = (TextView)convertView.findViewById(R.id.industry_name);
			ImageView industryCheck = (ImageView)convertView.findViewById(R.id.industry_check_img);
			
			// A non-blank icon name is resolved with FileUtility.getFileURL and loaded through
			// ImageLoaderUtil. A blank one hides the image but keeps its space.
			if(StringUtility.isNotBlank(userIndustry.getIcon())) {
				String imgUrl = FileUtility.getFileURL(userIndustry.getIcon(), 3);
				ImageLoaderUtil.loadImage(industryIcon, null, new String[]{imgUrl});
			}else{ 
				industryIcon.setVisibility(View.INVISIBLE);
			}
			if(position == selectedIndex){
				industryCheck.setVisibility(View.VISIBLE);
			}else{
				industryCheck.setVisibility(View.GONE);
			}
			 
			industryName.setText(userIndustry.getDesc());
			return convertView;		} 
	}

	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the update reply is handled. On success the already changed userInfo is saved
			// and the screen closes. Three specific failure codes each show their own toast, and
			// any other code leaves the screen open with no message.
			if (msg.what == Command.ID_updateUserInfo) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo, true);
					dbUserInfoAdapter.close();
					finish();
				} else if (doneCode == 101021) {
					UIHelper.showToast(JobMessageActivity.this, R.string.errmsg_nickname_reduplicate);
				} else if (doneCode == 101022) {
					UIHelper.showToast(JobMessageActivity.this, R.string.errmsg_account_sensitive);
				} else if (doneCode == 101023) {
					UIHelper.showToast(JobMessageActivity.this, R.string.errmsg_account_sign_sensitive);
				}
			}
		}
	};

	private void updateUserInfo(JSONObject target) {
		try {
			// The reply arrives later on mHandler. A NetworkException here only shows a toast, so
			// userInfo keeps the in-memory edits but nothing is written to the database.
			userReq.updateUserInfo(target, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

}

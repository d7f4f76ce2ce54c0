/*
 * Shows a grid of impression tags for the user whose ID arrives in the "tuserid" intent extra,
 * lets one tag be highlighted, and asks the server for the tag list each time the screen resumes.
 * onCreate wires the views and binds an initially empty list to UserPraiseAdapter. onResume calls
 * queryUserImpressList, whose reply comes back to mHandler as a message. The selected position
 * lives in selectPos, which the click listener and the adapter share so both paint the same
 * highlight.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserImpress;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户印象  我的标签
 *
 */
public class MyPraiseActivity extends BaseActivity {
	private ImageView backImageView;
	private Button saveBtn;
	private RadioButton rb_users_praise; // 用户赞印象
	private RadioButton rb_users_scoff; // 用户嘲笑印象
	private GridView praiseGridView; // 用户印象列表
	/**
	 * Set from the intent in onCreate; stays 0 when the extra is absent, and that 0 is still sent
	 * with the query.
	 */
	private long tuserid = 0; // 被评论人的ID
	/**
	 * -1 means no item is selected, so no position matches it in getView.
	 */
	private int selectPos = -1; //默认选中Item 位置
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	private List<UserImpress> praiseList; //用户印象列表
	private UserPraiseAdapter praiseAdaper; //用户印象适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othiers_appraise);
		tuserid = getIntent().getLongExtra("tuserid", 0);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only on first start, so the list is
		// requested again after leaving and coming back.
		queryUserImpressList(tuserid); //根据当前被评论人的ID查询  对应列表 
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.view_head_back);
		saveBtn = (Button) findViewById(R.id.bt_save_users_praise);
		rb_users_praise = (RadioButton) findViewById(R.id.rb_users_praise);
		rb_users_scoff = (RadioButton) findViewById(R.id.rb_users_scoff);
		praiseGridView = (GridView) findViewById(R.id.users_parise_gridView);
		
		saveBtn.setOnClickListener(mOnClickListener);
		backImageView.setOnClickListener(mOnClickListener);
		rb_users_praise.setOnClickListener(mOnClickListener);
		rb_users_scoff.setOnClickListener(mOnClickListener);
		praiseGridView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private void initData() {
		praiseList = new ArrayList<UserImpress>();
		praiseAdaper = new UserPraiseAdapter(MyPraiseActivity.this,R.layout.activity_users_praise_item, praiseList);
		praiseGridView.setAdapter(praiseAdaper);
	}
	
	/**
	 * 用户印象列表 数据处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int donecode = msg.arg1;
			// msg.what picks the request this reply belongs to and arg1 carries the result code;
			// other messages fall through untouched.
			if (msg.what == Command.ID_queryUserImpressList) {
				if (donecode == Constants.DONECODE_SUCCESS) { // 数据请求成功
					JSONObject json = (JSONObject) msg.obj;
				}
			}
		}
	};
	
	private void queryUserImpressList(long tuserid) {
		try {
			userReq.queryUserImpressList(tuserid, mHandler);
		} catch (NetworkException e1) {
			// Only the toast is shown; the grid keeps whatever it already holds.
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private class UserPraiseAdapter extends BaseAdapter {
		private Context content = null;
		private int resourceId = 0;
		private List<UserImpress> target = null;
		private int[] colorsId = new int[] {R.color.praise_1,R.color.praise_2,R.color.praise_3,R.color.praise_4,R.color.praise_5};
		
		public UserPraiseAdapter(Context c, int textViewResourceId, List<UserImpress> params) {
			content = c;
			resourceId = textViewResourceId;
			target = params;
		}

		@Override
		public Object getItem(int position) {
			return target.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return target.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(content).inflate(resourceId, null);
			}
			// Reapplied on every bind because convertView may be recycled from another position;
			// without the 0 branch a reused view would keep the old item's highlight.
			convertView.setBackgroundResource(position == selectPos ? R.drawable.user_praise_pressed_shape_bg : 0);
			TextView users_praise_txt = (TextView) convertView.findViewById(R.id.users_praise_txt);
			users_praise_txt.setText(target.get(position).getTag());
			// Colours cycle through the five entries of colorsId by position, e.g. position 7
			// gives 7 % 5 = 2, the third colour.
			int indexColor = position % 5;
			users_praise_txt.setBackgroundResource(colorsId[indexColor]);
			
			return convertView;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back: // 返回上一级菜单
				finish();
				break;
				
			case R.id.bt_save_users_praise: // 关联的标签 保存
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectPos = position; // 选中的Item position
			// 子视图下标相对于第一个可见项偏移
			int childPos = position - parent.getFirstVisiblePosition();
			// Only visible children are repainted here; rows scrolled off pick up the highlight
			// from selectPos when getView binds them again.
			for (int i = 0;i < parent.getChildCount(); i++) {
				// 遍历可见子项，选中项更改背景，其余清除
				if (childPos == i) {
					parent.getChildAt(i).setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
				} else {
					parent.getChildAt(i).setBackgroundResource(0);
				}
			}
		}
	};
	
}

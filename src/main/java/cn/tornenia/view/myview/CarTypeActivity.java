/*
 * Shows the vehicle models handed over in the intent as a single-choice list and saves the ticked
 * one. Tapping a row records selectedIndex and ticks only that row. Save sends
 * userReq.submitMyVehicle with that model's id and the intent's brand id. When that succeeds, the
 * handler chains userReq.updateUserInfo with "vehicleshow" set to 1. When the update succeeds, a
 * dialog's OK button opens MainActivity on its "ME" tab.
 */
package cn.tornenia.view.myview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserVehicleModel;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarTypeActivity extends BaseActivity {

	private TextView btn_save;
	private ImageView backImg;
	private ListView contentListView;
	private List<UserVehicleModel> modelList;
	private VerhicleContentAdapter contentAdapter;
	/**
	 * Position in modelList of the ticked row, -1 until a row is tapped; Save does nothing while
	 * it is -1.
	 */
	private int selectedIndex;
	
	private UserRequest userReq;
	private ProgressDialog prgDialog;
	private final String tag = "CarTypeActivity";
	private boolean isKeyBacked = false; // 判断按返回键
	/**
	 * onCreate always overwrites this with the "brandid" extra, which becomes 0 when the extra is
	 * absent.
	 */
	private int brandid = 1; //默认
	
	public CarTypeActivity() {
		selectedIndex = -1;
		userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addcar_content);
        
        modelList = new ArrayList<UserVehicleModel>();
    	
    	//取出上一个Activity的数据
        brandid = getIntent().getIntExtra("brandid",0);
        List<UserVehicleModel> modelsFromIntent = getIntent().getParcelableArrayListExtra("list");
        // The adapter and both click handlers index modelList by list position.
        modelList.addAll(modelsFromIntent); // 取出来的要添加进去
        
        // initView must run first because initData attaches the adapter to the list view that
        // initView looks up.
        initView();
        initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed without finishing only while isKeyBacked is true; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isKeyBacked) {

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void initData(){		
        contentAdapter = new VerhicleContentAdapter (this, R.layout.activity_my_addcar_content_item, modelList);
        contentListView.setAdapter(contentAdapter);
        contentAdapter.notifyDataSetChanged();
	}
	
	private void initView(){
		backImg = (ImageView) findViewById(R.id.view_head_back);
		btn_save = (TextView) findViewById(R.id.btn_save);
		
		contentListView = (ListView) findViewById(R.id.content_listview);
		contentListView.setOnItemClickListener(mOnItemClickListener);
		
		backImg.setOnClickListener(mOnClickListener);
		btn_save.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 车系名列表
	 */
    private class VerhicleContentAdapter extends ArrayAdapter<UserVehicleModel> {

		private int resourceId;

        public VerhicleContentAdapter (Context context, int textViewResourceId, List<UserVehicleModel> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	if(convertView == null) {
        		convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_my_addcar_content_item, parent, false);
        	}
        			
        	TextView verhicle_model_name = (TextView) convertView.findViewById(R.id.verhicle_model_name);

    		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

    		if (position == selectedIndex) {
    			checkBox.setChecked(true);
    		} else {
    			checkBox.setChecked(false);
    		}

        	verhicle_model_name.setText(modelList.get(position).getModel());
             
        	return convertView;
        }

    }
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.view_head_back:
				CarTypeActivity.this.finish();
				break;
			case R.id.btn_save:
				if (selectedIndex != -1) {
					// Save is disabled and the dialog shown before the request. It is re-enabled
					// whenever a request fails, and by the success dialog's OK button.
					btn_save.setEnabled(false);
					showProgressDialog("正在保存，请稍等");
					UserVehicleModel userVehicleModel = modelList.get(selectedIndex);
					try {
						userReq.submitMyVehicle(userVehicleModel.getModelid(), brandid, mHandler);
					} catch (NetworkException e) {
						UIHelper.showToast(CarTypeActivity.this,
								R.string.network_disabled);
						cancleProgressDialog();
						btn_save.setEnabled(true);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() { 

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedIndex = position;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				CheckBox checkBox = (CheckBox) child.findViewById(R.id.checkBox1);
				if (i != (position - parent.getFirstVisiblePosition())) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
			}
		} 
	}; 
	

	/**
	 * The reply arrives at mHandler as Command.ID_updateUserInfo. A NetworkException restores the
	 * UI immediately, because no reply will come.
	 */
	private void updateUserInfo(JSONObject target) {
		try {
			userReq.updateUserInfo(target, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(CarTypeActivity.this, R.string.network_disabled);
			cancleProgressDialog();
			btn_save.setEnabled(true);
		}
	}
	
	private void showProgressDialog(String tipname) {
		// Indeterminate and not cancellable, so it blocks input until cancleProgressDialog runs.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}
	
	private void cancleProgressDialog() {
		if (prgDialog != null) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
	
	/**
	 * A successful submit keeps the progress dialog up and moves on to updateUserInfo. Code 101191
	 * shows the vehicle-limit message. Any other failure silently restores Save. Once the update
	 * reply arrives, the progress dialog is dismissed before the result is checked.
	 */
	private Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Command.ID_submitMyVehicle) { 
				
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {
					//修改自己的识别图（跳转到主界面的（我的））
					JSONObject jsonObject = new JSONObject();
					JSONHelper.putInt(jsonObject, "vehicleshow",
							1);
					updateUserInfo(jsonObject);
				} else if (donecode == 101191){
					btn_save.setEnabled(true);
					cancleProgressDialog();
					UIHelper.showToast(CarTypeActivity.this,
							R.string.lb_lovecar_limit);
				} else {
					btn_save.setEnabled(true);
					cancleProgressDialog();
				}
			} else if (msg.what == Command.ID_updateUserInfo) {
				cancleProgressDialog();
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {
					Dialog dialog = new AlertDialog.Builder(CarTypeActivity.this).setTitle(R.string.lb_add_lovecar_title)
							.setMessage(R.string.lb_add_lovecar_msg)
							.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									btn_save.setEnabled(true);
									Intent intent = new Intent(CarTypeActivity.this, MainActivity.class);
									intent.putExtra("tab", "ME");
									startActivity(intent);
								}
							}).create();
					// Only stops touches outside the dialog from closing it. This activity is not
					// finished when MainActivity is started from the OK button.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else {
					btn_save.setEnabled(true);
				}
			}
		}
	};
}

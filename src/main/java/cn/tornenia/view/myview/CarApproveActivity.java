/*
 * Lets the user choose whether a vehicle is shown on their profile and remove vehicles. The list
 * holds a placeholder entry (brandid -1) at position 0 meaning no car, followed by the vehicles
 * from the user's locally stored info. A tap records selectIndex and moves the check marks.
 * Pressing back sends vehicleshow 0 or 1 through updateUserInfo if a tap happened and closes on a
 * success reply; with no tap it closes at once. A long press on a vehicle asks for confirmation
 * and sends removeMyVehicle, and the reply removes the row saved in deleteIndex.
 */
package cn.tornenia.view.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarApproveActivity extends BaseActivity {
	private final String tag = "CarApproveActivity";
	private Button checkCar;
	private ImageView backImg;
	private ListView carListView;
	/**
	 * Row awaiting a removeMyVehicle reply, or -1; set when the dialog is confirmed and reset once
	 * that row is removed.
	 */
	private int deleteIndex = -1;
	/**
	 * Last tapped position, -1 until the first tap; once set, it overrides useInfo's vehicleshow
	 * when check marks are drawn.
	 */
	private int selectIndex =-1;
	private List<UserVehicle> vehicleList;
	/** 信息适配器 */
	private VerhicleAdapter verhicleAdapter;
	private UserInfo useInfo;
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_mycar);
		checkCar = (Button)findViewById(R.id.bt_check_carlist);
		backImg = (ImageView)findViewById(R.id.view_head_back);
		carListView = (ListView)findViewById(R.id.car_message_listview);
		// Order matters: initView reads useInfo, which initData loads, and dereferences it without
		// a null check.
		initData();
		initView();
	}
	
	private void initData(){
		dbUserInfoAdapter.open();
		useInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}
	
	private void initView(){
		vehicleList=new ArrayList<UserVehicle>();
		UserVehicle userVehicleNo = new UserVehicle();
		// Placeholder for no car, kept at position 0; the click, long-press and adapter code all
		// treat position 0 or brandid -1 as this entry.
		userVehicleNo.setBrandid(-1);
		vehicleList.add(userVehicleNo);
		
		vehicleList.addAll(useInfo.getVerhicleList());

		if(checkCarApprove())
			checkCar.setVisibility(View.VISIBLE);
		else
			checkCar.setVisibility(View.GONE);
		
		verhicleAdapter = new VerhicleAdapter(this, R.layout.activity_dynamic_mycar_item, vehicleList);
		carListView.setAdapter(verhicleAdapter);
		backImg.setOnClickListener(mDynamicItemClickListener);
		checkCar.setOnClickListener(mDynamicItemClickListener);
		carListView.setOnItemClickListener(mOnItemClickListener);
		carListView.setOnItemLongClickListener(mOnItemLongClickListener);
	}
	
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10120: remove vehicle, 10102: update user info
			if(msg.what == Command.ID_removeMyVehicle){
				int doneCode = msg.arg1;
				// On success the row saved at confirm time is removed and the button visibility is
				// rechecked, since the deleted vehicle may have been the one failing
				// checkCarApprove.
				if(doneCode == Constants.DONECODE_SUCCESS)
					if(deleteIndex!=-1){
						vehicleList.remove(deleteIndex);
						verhicleAdapter.notifyDataSetChanged();
						deleteIndex = -1;
						if(checkCarApprove())
							checkCar.setVisibility(View.VISIBLE);
						else
							checkCar.setVisibility(View.GONE);
					}
			}
			else if (msg.what == Command.ID_updateUserInfo) {
				int doneCode = msg.arg1;
				// Only a success reply closes the screen; the three listed codes show a matching
				// toast, and any other code leaves the screen open without a message.
				if (doneCode == Constants.DONECODE_SUCCESS)
					finish();
				else if (doneCode == 101021)
					UIHelper.showToast(CarApproveActivity.this, R.string.errmsg_nickname_reduplicate);
				else if(doneCode == 101022)
					UIHelper.showToast(CarApproveActivity.this, R.string.errmsg_account_sensitive);
				else if(doneCode == 101023)
					UIHelper.showToast(CarApproveActivity.this, R.string.errmsg_account_sign_sensitive);
			}
		}
	};
	
	
	private View.OnClickListener mDynamicItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back: {
				// No tap since opening means nothing changed, so no request is sent.
				if(selectIndex==-1)
					finish();
				else{
					JSONObject jsonObject = new JSONObject();
					// Position 0 (the placeholder) maps to vehicleshow 0 and any vehicle row to 1.
					if(selectIndex==0){
						JSONHelper.putInt(jsonObject,
								"vehicleshow", 0);
					}
					else{
						JSONHelper.putInt(jsonObject,
								"vehicleshow", 1);
					}
					updateUserInfo(jsonObject);
				}
				break;
			}
			case R.id.bt_check_carlist:
				Intent intent = new Intent(CarApproveActivity.this,CarAddActivity1.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Check marks are changed on the visible children directly; rows scrolled off screen
			// pick up the new state from getView, which reads selectIndex.
			selectIndex=position;
			//第一个对比显示
			if(position==0){
				for(int i=0;i<parent.getChildCount();i++){
					ImageView vehicle_img = (ImageView)parent.getChildAt(i).findViewById(R.id.vehicle_img);
					// Child index i maps to adapter position firstVisible + i; with position 3
					// first on screen, child 0 is position 3, so only the placeholder at position
					// 0 gets the mark.
					if(parent.getFirstVisiblePosition()+i==0){
						vehicle_img.setVisibility(View.VISIBLE);
					}
					else{
						vehicle_img.setVisibility(View.GONE);
					}
				}
			}
			else{
				for(int i=0;i<parent.getChildCount();i++){
					ImageView vehicle_img = (ImageView)parent.getChildAt(i).findViewById(R.id.vehicle_img);
					// The inverse of the branch above: all vehicle rows are checked together and
					// the placeholder is cleared, since one flag covers every vehicle.
					if(parent.getFirstVisiblePosition()+i==0){
						vehicle_img.setVisibility(View.GONE);
					}
					else{
						vehicle_img.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Log.i(tag, " position = " + position);
			if(position!=0){
				AlertDialog alertDialog = new AlertDialog.Builder(CarApproveActivity.this)
				.setTitle(R.string.lb_delete_lovecar_title)
				.setMessage(R.string.lb_delete_lovecar_msg)
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Saved only on confirm; the handler removes this index when the success
						// reply arrives.
						deleteIndex = position;
						UserVehicle userVehicle = vehicleList.get(position);
						try {
							userReq.removeMyVehicle(userVehicle.getVehicleid(), mHandler);
						} catch (NetworkException e) {
							UIHelper.showToast(CarApproveActivity.this, R.string.network_disabled);
						}
					}
				})
				.setNegativeButton(R.string.lb_CANCEL,
					new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).create();
				alertDialog.show();
			}
			// The event is consumed only for vehicle rows, where the dialog was shown.
			return position!=0;
		}
	};
	
	private void updateUserInfo(JSONObject target) {
		try {
			userReq.updateUserInfo(target, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(CarApproveActivity.this, R.string.network_disabled);
		}
	}
	
	private class VerhicleAdapter extends ArrayAdapter<UserVehicle> {
		private int resourceId;
		public VerhicleAdapter(Context context, int textViewResourceId, List<UserVehicle> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserVehicle userVehicle = vehicleList.get(position);
			// Both entry kinds share one layout, so recycled views are reused; each branch resets
			// the name, icon and check mark.
			if(convertView == null){	
				convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			}
			ImageView verhicle_icon = (ImageView)convertView.findViewById(R.id.verhicle_icon);
			TextView verhicle_name = (TextView)convertView.findViewById(R.id.verhicle_name);
			ImageView vehicle_img = (ImageView)convertView.findViewById(R.id.vehicle_img);
			if(userVehicle.getBrandid()==-1){
				verhicle_name.setText(R.string.lb_love_nothing);
				verhicle_icon.setImageResource(R.drawable.space_no_car);
				// The placeholder is checked when it is the only entry, when vehicleshow is 0 and
				// there has been no tap, or when position 0 was tapped. Example: vehicleshow 1,
				// two vehicles, no tap gives an unchecked placeholder.
				if(vehicleList.size()==1 || (selectIndex==-1 ? useInfo.getVehicleshow()==0 : selectIndex==0))
				vehicle_img.setVisibility(View.VISIBLE);
				else
				vehicle_img.setVisibility(View.GONE);
			}
			else{
				String netUrl = FileUtility.getFileURL(userVehicle.getIcon(), 3);
				ImageLoaderUtil.loadImage(verhicle_icon, null, netUrl);
				verhicle_name.setText(userVehicle.getBrand()+" "+userVehicle.getVehicleModel());
				// Vehicle rows mirror the placeholder: they are checked when vehicleshow is 1 and
				// there has been no tap, or when any vehicle row was tapped.
				if(selectIndex==-1 ? useInfo.getVehicleshow()==1 : selectIndex!=0)
					vehicle_img.setVisibility(View.VISIBLE);
				else
					vehicle_img.setVisibility(View.GONE);
			}
			convertView.setTag(userVehicle);
			
			return convertView;
		}
	}
	/**
	 * Passes when the list holds only the placeholder, or when every vehicle entry has status 1;
	 * the first other status fails it and hides bt_check_carlist.
	 */
	private boolean checkCarApprove(){
		boolean isPassed = true;
		if(vehicleList.size()>1){
			for(int i=0;i<vehicleList.size();i++){
				if((vehicleList.get(i).getBrandid())!=-1){
					if(vehicleList.get(i).getStatus()!=1){
						isPassed = false;
						break;
					}
				}
			}
		}
		return isPassed;
	}
}

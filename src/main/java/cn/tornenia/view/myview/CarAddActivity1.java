/*
 * Builds a brand picker from the vehicle list held in SysInfo. initData sorts the entries by
 * initial ignoring case, drops those with a blank initial and inserts a header entry (brandid -1,
 * initial upper-cased) before each new initial. VerhicleMenuAdapter draws header entries with the
 * separator layout and brand entries with the item layout, reading rows straight from
 * verhicleList. Tapping a brand row starts CarTypeActivity with that brand's id and model list;
 * header rows ignore taps.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CarAddActivity1 extends BaseActivity {

	
	private ImageView backImg;
	private ListView menuListView;
	/**
	 * Mixed list of header and brand entries in which brandid -1 marks a header; it is built once
	 * in initData and also read directly by the adapter by position.
	 */
	private List<UserVehicle> verhicleList;
	private VerhicleMenuAdapter userVerhicleAdapter;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_addcar_menu);
		// initData must run first, because initView hands verhicleList to the adapter.
		initData();
		initView();
	}
	
	
	private void initView() {
		backImg      = (ImageView)findViewById(R.id.view_head_back);
		menuListView = (ListView)findViewById(R.id.menu_listview);
		userVerhicleAdapter = new VerhicleMenuAdapter(this, R.layout.activity_my_addcar_menu_item, verhicleList);
		menuListView.setAdapter(userVerhicleAdapter);
		menuListView.setOnItemClickListener(mOnItemClickListener);
		userVerhicleAdapter.notifyDataSetChanged();
		backImg.setOnClickListener(mOnClickListener);
	}
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows carry brandid -1 and are skipped, so only brand rows open the next
			// screen.
			if(position!=-1 && verhicleList.get(position).getBrandid()!=-1){
				Intent intent = new Intent(CarAddActivity1.this, CarTypeActivity.class);
				intent.putExtra("brandid", verhicleList.get(position).getBrandid());
				// The raw cast needs getModelList() to return, at runtime, an ArrayList holding
				// Parcelable items.
				intent.putParcelableArrayListExtra("list", (ArrayList) verhicleList.get(position).getModelList());
				startActivity(intent);
			}
		}
	};
	
	private void initData() {
		verhicleList = new ArrayList<UserVehicle>();
		verhicleList.clear();
		verhicleList.addAll(SysInfo.getUserVehicleList());
		// Null initials compare as the empty string and sort first, and the loop below then drops
		// them; initials differing only in case compare equal and keep their relative order, since
		// Collections.sort is stable.
		Collections.sort(verhicleList, new Comparator<UserVehicle>(){
			@Override
			public int compare(UserVehicle u1, UserVehicle u2) {
				String c1 = u1.getInitial() == null ? "" : u1.getInitial();
				String c2 = u2.getInitial() == null ? "" : u2.getInitial();
				return c1.compareToIgnoreCase(c2);
			}});
		
		// insert a separator entry (brandid -1) before each new initial
		Iterator<UserVehicle> it = verhicleList.iterator();
		List<UserVehicle> copiedVerhicle = new ArrayList<UserVehicle>();
		while(it.hasNext()){
			UserVehicle item = it.next();
			// Entries failing StringUtility.isNotBlank get neither a header nor a row, so they
			// vanish from the menu.
			if(StringUtility.isNotBlank(item.getInitial())){
				String ch = item.getInitial();
				// Example: initials b, A, a sort to A, a, b and become [header A, A, a, header B,
				// b]; the entry with a finds header A through the case-insensitive check and gets
				// no new header.
				if(!containSepLine(copiedVerhicle, ch)){
					UserVehicle seperateLine = new UserVehicle();
					seperateLine.setBrandid(-1);
					seperateLine.setInitial(ch.toUpperCase());
					copiedVerhicle.add(seperateLine);
				}
				copiedVerhicle.add(item);
			}
		}
		verhicleList.clear();
		verhicleList.addAll(copiedVerhicle);
	}
	
	/**
	 * Scans the list built so far for a header whose initial equals ch ignoring case; the cost
	 * grows with that list's length for every item checked.
	 */
	private boolean containSepLine(List<UserVehicle> copiedVerhicles, String ch){
		boolean hasSame = false;
		Iterator<UserVehicle> it = copiedVerhicles.iterator();
		while(it.hasNext()){
			UserVehicle uinfo = it.next();
			if(uinfo.getBrandid()==-1 && ch.equalsIgnoreCase(uinfo.getInitial())){
				hasSame = true;
				break;
			}
		}
		return hasSame;
	}
	
	private class VerhicleMenuAdapter extends ArrayAdapter<UserVehicle> {
		private int resourceId;
		public VerhicleMenuAdapter(Context context, int textViewResourceId, List<UserVehicle> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserVehicle userVehicle = verhicleList.get(position);
			// convertView is never reused because headers and brands use different layouts; a
			// fresh view is inflated on each call.
			View view;
			if(userVehicle.getBrandid()==-1){
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_seperate, parent, false);
			}
			else{
				view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			}
			
			// These stay null for header rows, which lets the divider code below skip them.
			View my_addcar_menu_item_segline0 = null;
			View my_addcar_menu_item_segline1 = null;
			if(userVehicle.getBrandid()==-1){
				TextView seplineView = (TextView)view.findViewById(R.id.buddy_sepline_text);
				seplineView.setText(userVehicle.getInitial());
			}
			else{
				ImageView verhicle_icon = (ImageView)view.findViewById(R.id.verhicle_icon);
				TextView verhicle_name = (TextView)view.findViewById(R.id.verhicle_name);
				
				my_addcar_menu_item_segline0 = view.findViewById(R.id.my_addcar_menu_item_segline0);
				my_addcar_menu_item_segline1 = view.findViewById(R.id.my_addcar_menu_item_segline1);
				String netUrl = FileUtility.getFileURL(userVehicle.getIcon(), 3);
				ImageLoaderUtil.loadImage(verhicle_icon, null, netUrl);
				verhicle_name.setText(userVehicle.getBrand());
			}
			
			// A brand row followed by a header hides both divider lines so no line sits above the
			// header; the last row, with nothing after it, keeps them visible.
			if( ((position+1)<verhicleList.size()) && verhicleList.get(position+1).getBrandid()==-1 ){
				if(my_addcar_menu_item_segline0!=null && my_addcar_menu_item_segline1!=null){
					my_addcar_menu_item_segline0.setVisibility(View.GONE);
					my_addcar_menu_item_segline1.setVisibility(View.GONE);
				}
			}
			else{
				if(my_addcar_menu_item_segline0!=null && my_addcar_menu_item_segline1!=null){
					my_addcar_menu_item_segline0.setVisibility(View.VISIBLE);
					my_addcar_menu_item_segline1.setVisibility(View.VISIBLE);
				}
			}
			
			view.setTag(userVehicle);
			return view;
		}
	}
}

/*
 * Lets the user pick a place name from AMap POI search results and returns it to the caller.
 * onCreate reads the caller's current selection from the location extra and wires the views;
 * initData then builds the list adapter and requests a location fix. The first fix triggers a
 * search on its address. Typing searches the text instead, and clearing the box searches the
 * stored address again. Each search replaces the shared query field, onPoiSearched ignores replies
 * for any other query and refills poiListItems, and a tapped item's title is sent back as the
 * location result.
 */
package cn.tornenia.view.common;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener,AMapLocationListener{

	private final String tag = "PoiSearchActivity";
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private List<PoiItem> poiListItems;
	private ResultAdapter poiResultAdapter;
	private EditText search_edittext;
	private ListView search_listView;
	private RelativeLayout search_header;
	private Button btn_cancle;
	private InputMethodManager imm;
	private LocationManagerProxy locationManager = null;
	/**
	 * Holds the fix kept by onLocationChanged; it is reused as the search key when the text box is
	 * emptied.
	 */
	private AMapLocation location;
	/**
	 * True while the list shows results for the address rather than for typed text; in that mode
	 * onPoiSearched puts a no-location row first.
	 */
	private boolean isDefalut = true;
	/**
	 * Holds the title the caller passed in, which the adapter ticks; it stays empty when no extra
	 * is given.
	 */
	private String currentLocation = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poi_search);

		search_listView = (ListView) findViewById(R.id.search_list);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_header =(RelativeLayout) findViewById(R.id.rl_top);
		btn_cancle =(Button) findViewById(R.id.btn_cancle);
		if (getIntent().hasExtra("location")) {
			currentLocation = getIntent().getStringExtra("location");
		}
		initView();
		initData();
		imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	private void initData() {
		poiListItems = new ArrayList<PoiItem>();
		// The adapter wraps the same list object that onPoiSearched clears and refills, so
		// notifyDataSetChanged is enough to redraw it.
		poiResultAdapter = new ResultAdapter(PoiSearchActivity.this, R.layout.activity_poi_search_item, poiListItems);
		search_listView.setAdapter(poiResultAdapter);
		queryLocation();
	}
	private void initView() {
		btn_cancle.setVisibility(View.GONE);
		aq.id(R.id.btn_cancle).clicked(mClickListener);
		aq.id(R.id.search_edittext).clicked(mClickListener);
		aq.id(R.id.view_head_back).clicked(mClickListener);
		search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes poiListItems directly; in default mode position 0 is the
				// no-location row, so choosing it returns that row's text.
				PoiItem poiItem = poiListItems.get(position);
				Intent intent = new Intent();
				intent.putExtra("location", poiItem.getTitle());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		search_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-blank text switches to keyword mode; a blank box returns to default mode
				// and repeats the address search.
				if (StringUtility.isNotBlank(s.toString())) {
					isDefalut = false;
					doSearchQuery(s.toString());
				}else {
					isDefalut = true;
					// the location fix may not have arrived yet
					doSearchQuery(location == null || location.getAddress()==null?"":location.getAddress());
				}
			}
		});
		
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				PoiSearchActivity.this.onBackPressed();
				PoiSearchActivity.this.finish();
				break;
			// Tapping the box swaps the header for the cancel button; cancel swaps them back and
			// hides the keyboard.
			case R.id.search_edittext:
				search_header.setVisibility(View.GONE);
				btn_cancle.setVisibility(View.VISIBLE);
				break;	
			case R.id.btn_cancle:
				btn_cancle.setVisibility(View.GONE);
				search_header.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}
	};
	
	protected void doSearchQuery(String key) {
		// Each call builds a new query and stores it in the field, so onPoiSearched can drop
		// replies to earlier, different queries. Only the first page of up to 20 results is
		// requested.
		query = new PoiSearch.Query(key, "", "");
		query.setPageSize(20);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	private void queryLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(PoiSearchActivity.this);
		}
		// Asks for updates every 60*1000 ms, one minute, with a minimum distance of 10;
		// onLocationChanged stops them after the first fix.
		locationManager.requestLocationData("lbs", 60*1000, 10, PoiSearchActivity.this);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 is success; 27 and 32 show the network and key messages, and any other code is
		// appended to the generic error text.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				// Drops stale replies. For example, if "ca" is typed and then "cafe", a late reply
				// for "ca" no longer matches query and cannot overwrite the "cafe" list.
				if (!result.getQuery().equals(query)) {
					return;
				}
				List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
				// The list is cleared only when new POIs arrive. An empty reply leaves the
				// previous rows in place and shows a toast only when there are also no suggested
				// cities.
				if (result.getPois() !=null && result.getPois().size()>0) {
					poiListItems.clear();
					if (isDefalut) {
						// This placeholder's title is the lb_no_location text, which lets the user
						// choose no location.
						PoiItem poiItem = new PoiItem("", null, getString(R.string.lb_no_location), "");
						poiListItems.add(poiItem);
					}
					poiListItems.addAll(result.getPois());
					poiResultAdapter.notifyDataSetChanged();
				}else if(suggestionCities == null || suggestionCities.size()<=0){
					UIHelper.showToast(PoiSearchActivity.this, R.string.no_result);
				}
			} else {
				UIHelper.showToast(PoiSearchActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			UIHelper.showToast(PoiSearchActivity.this, R.string.network_disabled);
		} else if (rCode == 32) {
			UIHelper.showToast(PoiSearchActivity.this, R.string.error_key);
		} else {
			UIHelper.showToast(PoiSearchActivity.this, getString(R.string.error_other)+ rCode);
		}
	}

	private void showSuggestCity(List<SuggestionCity> cities) {
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		UIHelper.showToast(PoiSearchActivity.this, infomation);
	}

	/**
	 * Each row shows a POI's title and snippet, with a check mark on the row whose title equals
	 * currentLocation.
	 */
	class ResultAdapter extends ArrayAdapter {
		
		private Context context;
		private int resourseId;

		public ResultAdapter(Context context, int resource, List<PoiItem> objects) {
			super(context, resource,objects);
			this.context = context;
			resourseId = resource;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the check mark is set in both branches, so a reused row
			// never keeps an old tick.
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(resourseId, null);
			}
			PoiItem poiItem = poiListItems.get(position);
			TextView title_tv = (TextView)convertView.findViewById(R.id.poi_title_name);
			TextView adname_tv = (TextView)convertView.findViewById(R.id.poi_ad_name);
			ImageView poi_check_iv = (ImageView)convertView.findViewById(R.id.poi_check_img);
			if (currentLocation.equals(poiItem.getTitle())) {
				poi_check_iv.setVisibility(View.VISIBLE);
			}else {
				poi_check_iv.setVisibility(View.GONE);
			}
			title_tv.setText((poiItem.getTitle()==null ?"":poiItem.getTitle()));
			adname_tv.setText(poiItem.getSnippet()==null ?"":poiItem.getSnippet());
			return convertView;
		}
		
	}

	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first fix is used: the manager is released and nulled here, so a later callback
		// fails the null check and is ignored.
		if (location != null && locationManager != null) {
			this.location = location;
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
			doSearchQuery(location.getAddress());
		}
	}

	@Override
	protected void onDestroy() {
		// This releases the manager only when the screen closes before any fix arrives; after a
		// fix it is already null.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
		}
		super.onDestroy();
	}
}

/*
 * Shows a city picker that turns "name|code" strings into city entries, sorts them by the spelling
 * of each name's first character, and puts a letter header before each new initial. The grouped
 * list sits beside a letter bar that jumps to the matching header and briefly shows the letter in
 * a floating overlay. A search panel passes typed text to GroupCitySearchHelper and shows the
 * matches in a second list. Clicking a city view whose tag holds its map returns that city's name
 * and code with RESULT_OK. initData must run before initView, which reads index and showlist; the
 * overlay is added to the window in initView and removed in onDestroy.
 */
package cn.tornenia.view.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.Match;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.LetterListView2;
import cn.tornenia.view.group.adapter.GroupCityAdapter;
import cn.tornenia.view.group.helper.GroupCitySearchHelper;
import cn.tornenia.view.group.interf.GroupInitable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GroupCityActivity extends BaseActivity implements GroupInitable{
	/**
	 * Maps an uppercase initial to the position of its header row in showlist; addSep fills it and
	 * the letter bar listener reads it.
	 */
	private HashMap<String, Integer> alphaIndexer = null;
	/**
	 * Initials in the order they first appear in the sorted list, passed to the letter bar.
	 */
	private String[] index;
	private ArrayList<String> indexList;
	/**
	 * Values stored under sepkey: header maps hold SEPERATELINE and carry only cityname (the
	 * letter), while city maps hold NORMAL plus cityname and citycode.
	 */
	private final String SEPERATELINE = "seperateline";
	private final String NORMAL = "normal";
	private final String sepkey = "sepkey";
	private final String citycode = "citycode";
	private final String cityname = "cityname";
	private TextView overlay;
	private Handler mHandler = new Handler();
	private Context context;
	private LetterListView2 group_city_letter;
	private ListView group_city_list, group_city_search_list;
	private GroupCityAdapter groupCityAdapter, searchCityAdapter;
	/**
	 * citylist is every city in sorted order without headers, showlist is the header-grouped list
	 * shown in the main list, and searchlist backs the search adapter and is refilled in place.
	 */
	private List<HashMap<String, String>> citylist, showlist, searchlist;
	private OverlayThread overlayThread = null;
	private List<String> listCity = new ArrayList<String>();
	private EditText group_city_search_edittext;
	private TextView group_city_search_no_result;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_city);
		initData();
		initView();
		setListener();
	}
	

	public void initData() {
		context = this;
		overlayThread = new OverlayThread();
		indexList = new ArrayList<String>();
		alphaIndexer = new HashMap<String, Integer>();
		listCity = SysInfo.getGroupCityList();
		citylist = new ArrayList<HashMap<String, String>>();
		searchlist = new ArrayList<HashMap<String, String>>();
		String[] citys;
		for (int i = 0; i < listCity.size(); i++) {
			// Each entry splits on '|': the first part becomes cityname and the second citycode,
			// so "X|123" yields name X and code 123.
			citys = listCity.get(i).split("\\|");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(cityname, citys[0]);
			map.put(citycode, citys[1]);
			map.put(sepkey, NORMAL);
			citylist.add(map);
		}
		// Sorting must come before addSep; otherwise a city whose initial already has a header
		// would be appended after other letters' rows, under the wrong header.
		sortAndAddSepList();
		showlist = addSep();
		// The search helper gets the sorted cities without header rows.
		GroupCitySearchHelper.getInstance().ensureLoaded(citylist);
	}

	public void initView() {
		group_city_search_edittext = (EditText) findViewById(R.id.group_city_search_edittext);
		group_city_search_list = (ListView) findViewById(R.id.group_city_search_list);
		group_city_search_no_result = (TextView) findViewById(R.id.group_city_search_no_result);
		searchCityAdapter = new GroupCityAdapter(context, searchlist);
		searchCityAdapter.setOnClickListener(cityClickListener);
		group_city_search_list.setAdapter(searchCityAdapter);
		
		group_city_letter = (LetterListView2) findViewById(R.id.group_city_list_letter);
		group_city_list = (ListView) findViewById(R.id.group_city_list);
		groupCityAdapter = new GroupCityAdapter(context, showlist);
		groupCityAdapter.setOnClickListener(cityClickListener);
		group_city_list.setAdapter(groupCityAdapter);
		// index is empty only when no city has a non-blank name, and then the letter bar is
		// hidden.
		if (index.length > 0) {
			group_city_letter.setVisibility(View.VISIBLE);
			group_city_letter.onRefreshB(index);
		} else {
			group_city_letter.setVisibility(View.GONE);
		}
		
		initOverlay();
	}

	public void setListener() {
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GroupCityActivity.this.finish();
			}
		});
		
		group_city_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		aq.id(R.id.group_city_search).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the list container group_city_ll for the search container group_city_ll2;
				// cancel swaps them back.
				aq.id(R.id.group_city_ll).gone();
				aq.id(R.id.group_city_ll2).visible();
			}
		});
		aq.id(R.id.group_city_cancel_search_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.group_city_ll).visible();
				aq.id(R.id.group_city_ll2).gone();
			}
		});
		group_city_search_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every text change; a null or empty result only toggles visibility and
				// leaves the old searchlist contents behind the hidden list.
				List<HashMap<String, String>> tmplist = GroupCitySearchHelper.getInstance().getMatches(s.toString());
				if (tmplist == null || tmplist.isEmpty()) {
					group_city_search_list.setVisibility(View.GONE);
					group_city_search_no_result.setVisibility(View.VISIBLE);
				} else {
					group_city_search_list.setVisibility(View.VISIBLE);
					group_city_search_no_result.setVisibility(View.GONE);
					// Refills the same list object because searchCityAdapter holds this reference.
					searchlist.clear();
					searchlist.addAll(tmplist);
					searchCityAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void initOverlay() {
		// Inflated with no parent and added straight to the window as a 90dp square; the
		// not-touchable and not-focusable flags let touches reach the activity beneath it.
		overlay = (TextView) LayoutInflater.from(context).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// 设置参数
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				UIHelper.dip2px(context, 90), 
				UIHelper.dip2px(context, 90),
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Only the spelling of the first character is compared. Empty names sort last.
	 */
	private void sortAndAddSepList() {
		Collections.sort(citylist, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
				// Both names non-empty means their first-character spellings decide; both empty
				// gives 0. Equal spellings keep their input order because Collections.sort is
				// stable.
				int ret = (o1.get(cityname).length() > 0 ? 0 : 1) - (o2.get(cityname).length() > 0 ? 0 : 1);
				if (o1.get(cityname).length() > 0 && o2.get(cityname).length() > 0) {
					String py1 = Match.getSpells(o1.get(cityname).substring(0, 1));
					String py2 = Match.getSpells(o2.get(cityname).substring(0, 1));
					ret = py1.compareTo(py2);
				}
				return ret;
			}
		});
	}

	/**
	 * Cities with blank names are skipped here, so they never appear in the main list, though they
	 * stay in citylist. Example: if the first two cities share initial B, the B header goes at 0
	 * and they go at 1 and 2. A following C city puts its header at 3, so alphaIndexer maps "C" to
	 * 3.
	 */
	private List<HashMap<String, String>> addSep() {
		Iterator<HashMap<String, String>> it;
		indexList.clear();
		it = citylist.iterator();
		List<HashMap<String, String>> copyCityList = new ArrayList<HashMap<String, String>>();
		while (it.hasNext()) {
			HashMap<String, String> item = it.next();
			if (StringUtility.isNotBlank(item.get(cityname))) {
				String ch = Match.getSpells(item.get(cityname).substring(0, 1));
				if (!containSepLine(copyCityList, ch)) {
					HashMap<String, String> sep = new HashMap<String, String>();
					sep.put(cityname, ch.toUpperCase());
					sep.put(sepkey, SEPERATELINE);
					copyCityList.add(sep);
					indexList.add(ch.toUpperCase());
					alphaIndexer.put(ch.toUpperCase(), copyCityList.size() - 1);
				}
				copyCityList.add(item);
			}
		}
		index = new String[indexList.size()];
		for (int i = 0; i < indexList.size(); i++) {
			index[i] = indexList.get(i);
		}
		return copyCityList;
	}

	/**
	 * Linear scan of the rows built so far, matching header rows by letter without regard to case,
	 * so building the list grows quadratically with the number of headers.
	 */
	private boolean containSepLine(List<HashMap<String, String>> copiedfriends, String ch) {
		boolean ifcontain = false;
		Iterator<HashMap<String, String>> it = copiedfriends.iterator();
		while (it.hasNext()) {
			HashMap<String, String> uinfo = it.next();
			if (SEPERATELINE.equals(uinfo.get(sepkey)) && ch.equalsIgnoreCase(uinfo.get(cityname))) {
				ifcontain = true;
				break;
			}
		}
		return ifcontain;
	}

	private class LetterListViewListener implements LetterListView2.OnTouchingLetterChangedListener{
		@Override
		public void onTouchingLetterChanged(String s) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(overlayThread);
			mHandler.postDelayed(overlayThread, 1500);
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				group_city_list.setSelection(position);
			}
		}
	}

	/**
	 * Despite its name this is a Runnable posted to mHandler on the main thread; it hides the
	 * overlay.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	/**
	 * Shared by both lists; a view with a null tag is ignored, otherwise the name and code go back
	 * under "selectCityName" and "selectCityCode".
	 */
	private View.OnClickListener cityClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) v.getTag();
			
			if (item != null) {
				Intent intent = new Intent();
				intent.putExtra("selectCityName", item.get(cityname));
				intent.putExtra("selectCityCode", item.get(citycode));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling the pending hide first stops it from running against the overlay after it is
		// removed and nulled. The view was added directly to the WindowManager, so it must be
		// removed explicitly here.
		mHandler.removeCallbacks(overlayThread);
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
			overlay = null;
		}
		super.onDestroy();
	}
}

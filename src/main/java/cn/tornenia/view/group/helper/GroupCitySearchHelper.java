package cn.tornenia.view.group.helper;

import android.util.Log;

import cn.tornenia.common.util.PingYinUtil;
import cn.tornenia.common.util.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群搜索城市帮助类
 *
 */
public class GroupCitySearchHelper {
	private static final GroupCitySearchHelper sInstance = new GroupCitySearchHelper();
	private final String 						Tag = "GroupCitySearchHelper";
	/**
	 * Cities are bucketed by the lowercase first letter of their full pinyin spelling. The map is
	 * concurrent because a background thread fills it.
	 */
	private final Map<String, List<HashMap<String, String>>> mDict = new ConcurrentHashMap<String, List<HashMap<String, String>>>();
	private boolean mLoaded = false;

	public GroupCitySearchHelper() {
	}

	public static GroupCitySearchHelper getInstance() {
		return sInstance;
	}
    /**
     * load address.
     *
     *  @param list city items.
     */
	public synchronized void ensureLoaded(final List<HashMap<String, String>> list) {
		if (mLoaded == false) {
			mLoaded = true;
			// Loading runs on its own thread, so getMatches can return empty or partial buckets
			// until the thread finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Clearing first keeps a repeated load from adding every city twice.
					mDict.clear();
					for (HashMap<String, String> item : list)  {
						// Items without a city name are skipped, and names are trimmed before
						// spelling.
						if (StringUtility.isNotBlank(item.get("cityname"))) {
							addWord(item.get("cityname").trim(), item);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * tool of add name.
	 * @param name String
     * @param item HashMap
     */
	private void addWord(String name, HashMap<String, String> item) {
		String letters = PingYinUtil.getFullSpell(name);
		Log.i(Tag," letters = "+letters);
		if (StringUtility.isNotBlank(letters)) {
			// The key is a single letter; if getFullSpell returns "beijing", the item is stored
			// under "b".
			String key = String.valueOf(letters.charAt(0)).toLowerCase();
			addMatch(key, item);
		}
	}

    /**
     * tool of add address obj.
     * @param query String
     * @param item HashMap
     */
	private void addMatch(String query, HashMap<String, String> item) {
		List<HashMap<String, String>> matches = mDict.get(query);
		if (matches == null) {
			matches = new ArrayList<HashMap<String, String>>();
			mDict.put(query, matches);
		}
		synchronized (matches) {
			matches.add(item);
		}
	}

	/**
	 * Return cities whose pinyin starts with the same letter as the query.
	 */
	public List<HashMap<String, String>> getMatches(String query) {
		List<HashMap<String, String>> list;
		if (StringUtility.isNotBlank(query)) {
			// The query is spelled and lowercased the same way so it lands in the same bucket.
			// Only its first letter counts, so "bj" and "beijing" return the same list.
			String letters = PingYinUtil.getFullSpell(query).toLowerCase();
			if (StringUtility.isNotBlank(letters)) {
				String key = String.valueOf(letters.charAt(0));
				list = mDict.get(key);
				if (list != null) {
					synchronized (list) {
						list = new ArrayList<HashMap<String, String>>(list);
					}
				}
				if (list == null) {
					// A blank query or a letter with no bucket yields an immutable empty list. A
					// hit returns a copy of the internal bucket.
					list = Collections.emptyList();
				}
			} else list = Collections.emptyList();
		}else list = Collections.emptyList();
		return list;
	}

}

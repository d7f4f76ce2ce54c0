/*
 * Keeps an in-memory index of the current user's friends, keyed by the lowercased first letter of
 * each username's full pinyin spelling, and answers lookups by the first letter of the query's
 * spelling. ensureLoaded starts a background thread that clears the index and refills it from the
 * friends table through addWord and addMatch. getMatches can run on any thread and returns a copy
 * of one bucket, so callers never hold the live list. Each bucket list is locked while it is
 * appended to or copied.
 */
package cn.tornenia.view.search;

import android.util.Log;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.PingYinUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchUtil {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final SearchUtil sInstance = new SearchUtil();
	private final String Tag = "SearchUtil";

	// first letter of the name's pinyin -> friends
	private final Map<String, List<FriendInfo>> mDict = new ConcurrentHashMap<String, List<FriendInfo>>();

	private boolean mLoaded = false;

	private SearchUtil() { }

	public static SearchUtil getInstance() { return sInstance; }

	/**
	 * Returns at once, because the query and the indexing run on a new thread. Holding mDict's
	 * monitor across the clear and the refill stops two loader threads from interleaving, but
	 * getMatches does not take that lock, so a lookup made mid-load sees only the buckets filled
	 * so far.
	 */
	public synchronized void ensureLoaded() {
		if (!mLoaded) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (mDict) {
					mDict.clear();
					UserInfoAdapter dbAdapter = new UserInfoAdapter( AltaNorApplication.getAppContext());
					dbAdapter.open();

					// Only the logged-in user's friends are loaded, and the adapter is closed
					// before the loop, so the database is not held open while each name is
					// spelled.
					List<FriendInfo> queryUserFriends = dbAdapter.queryUserFriends(SysInfo.getUserid());
					dbAdapter.close();
					for (FriendInfo info : queryUserFriends) {
						// Friends with blank usernames are never indexed. The other names are
						// trimmed and passed through unicode2UTF before they are spelled.
						if (StringUtility.isNotBlank(info.getUsername())) {
							addWord(UserHelper.unicode2UTF(info.getUsername().trim()),info);
						}
					}
					}
				}
			}).start();
		}
	}

	public List<FriendInfo> getMatches(String query) {
		List<FriendInfo> list;
		if(StringUtility.isNotBlank(query)) {
			// The query is spelled the same way as the names and then lowercased, so its first
			// character matches the lowercase keys that addWord builds. A spelling that starts
			// with "Z" looks up "z".
			String spelling = PingYinUtil.getFullSpell(query).toLowerCase();
			Log.i("firstletter", "firstletter = " + spelling);

			if (StringUtility.isNotBlank(spelling)) {
				String letter = String.valueOf(spelling.charAt(0));
				// Only the first letter counts, so every friend in that bucket is returned
				// whatever the rest of the query says.
				list = mDict.get(letter);
				if (list == null) {
					list = Collections.emptyList();
				} else {
					// The copy is made under the same lock that addMatch takes, so the caller gets
					// a consistent snapshot that later additions do not change.
					synchronized (list) {
						list = new ArrayList<FriendInfo>(list);
					}
				}
			} else {
				list = Collections.emptyList();
			}
		} else {
			list = Collections.emptyList();
		}
		return list;
	}

	private void addWord(String word, FriendInfo buddyInfo) {
		String letters = PingYinUtil.getFullSpell(word);
		Log.i(Tag, " letters = " + letters);
		if (StringUtility.isNotBlank(letters)) {
			String letter = String.valueOf(letters.charAt(0)).toLowerCase();
			addMatch(letter, buddyInfo);
		}
	}

	private void addMatch(String letter, FriendInfo friend) {
		// Called only from the loader thread while it holds mDict's monitor, so this get-then-put
		// cannot race with another loader creating the same bucket.
		List<FriendInfo> matches = mDict.get(letter);
		if (matches == null) {
			matches = new ArrayList<FriendInfo>();
			mDict.put(letter, matches);
		}
		synchronized (matches) {
			matches.add(friend);
		}
	}

	public static class Word {

		public final String word;
		public final String definition;

		public Word(String word, String definition) {
			this.word = word;
			this.definition = definition;
		}

	}

}

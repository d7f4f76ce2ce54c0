// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: answers keyword searches from
// the place list in com.amap.api.services.core.Places, through the listener, on the main thread, with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		/**
		 * The category argument ctgr is ignored here, unlike AMap, whose query limits results to
		 * that POI type.
		 */
		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		List<PoiItem> all = Places.search(query.query, query.city);
		int from = Math.min(all.size(), query.pageNum * query.pageSize);
		final PoiResult result = new PoiResult(query,
				new ArrayList<PoiItem>(all.subList(from, Math.min(all.size(), from + query.pageSize))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}
}

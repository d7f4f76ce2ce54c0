/*
 * A vertical list rebuilt from scratch on each updateData call, with one padded TextView per
 * ActivityInfo showing its name. Tapping a row starts PartyDetailActivity for a result and passes
 * it the whole ActivityInfo.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.view.party.PartyDetailActivity;

import java.util.List;

/**
 * 首页群列表中的派对行：每个派对一行名称，点击进入派对详情。
 */
public class HomeGroupPartyView extends LinearLayout {
	private Context mContext;

	public HomeGroupPartyView(Context context) {
		super(context);
		// The context must be an Activity, because row clicks cast it to start the detail screen
		// for a result.
		mContext = context;
		setOrientation(VERTICAL);
	}

	public void updateData(List<ActivityInfo> activityList) {
		// Old rows are removed first, so a null list leaves the view empty.
		removeAllViews();
		if (activityList == null) return;
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (final ActivityInfo info : activityList) {
			TextView row = new TextView(mContext);
			row.setPadding(pad, pad, pad, pad);
			row.setText(info.getActivityname());
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PartyDetailActivity.class);
					// The ActivityInfo object itself travels under the key "activityid".
					intent.putExtra("activityid", info);
					((Activity) mContext).startActivityForResult(intent, 0);
				}
			});
			addView(row);
		}
	}
}

/*
 * Shows at most one banner image, picked by a position key: setBanner stores the key and
 * refreshBannerView looks it up in the shared banner list held by SysInfo. The single ImageView
 * comes from the inflated view_banner layout, and both the click listener and the matched
 * BannerInfo tag are attached to it.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.homeview.task.HomePartyGirlBannerLoad;

import java.util.List;

public class BannerView extends LinearLayout{

	private ImageView view_banner_img;
	private String bannerStr = "";
	private Context mContext;
	
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_banner, this, true);
		view_banner_img = (ImageView) findViewById(R.id.view_banner_img);
	}
	
	/**
	 * Storing the key triggers an immediate refresh against whatever list SysInfo holds at that
	 * moment; call refreshBannerView again to pick up later changes.
	 */
	public void setBanner(String banner) {
		this.bannerStr = banner;
		refreshBannerView();
	}
	
	private OnClickListener bannerClickListener;
	public void setBannerClickListener(OnClickListener clickListener) {
		this.bannerClickListener = clickListener;
		view_banner_img.setOnClickListener(bannerClickListener);
	}
	
	/**
	 * The image is hidden first, so a key with no matching entry leaves it GONE, and the break
	 * means only the first match is used.
	 */
	public void refreshBannerView() {
		view_banner_img.setVisibility(View.GONE);
		final List<BannerInfo> bannerList = SysInfo.getBannerlist();
		for (int i = 0; i < bannerList.size(); i++) {
			if (this.bannerStr.equals(bannerList.get(i).getPosition())) {
				String bannerImgUrl = FileUtility.getFileURL(bannerList.get(i).getUuid(), 3);
				view_banner_img.setVisibility(View.VISIBLE);
				// The tag carries the matched BannerInfo, so a click listener can read it back
				// from the clicked view.
				view_banner_img.setTag(bannerList.get(i));
				ImageLoaderUtil.loadImageWithRound(view_banner_img, null, 12, bannerImgUrl);
				// Besides the rounded load with radius 12, the same URL is handed to an async task
				// that works on this same ImageView.
				HomePartyGirlBannerLoad task = new HomePartyGirlBannerLoad(mContext, view_banner_img);
				task.execute(bannerImgUrl);
				break;
			}
		}
	}
	
}

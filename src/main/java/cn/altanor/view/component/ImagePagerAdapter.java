/*
 * Pages through a growing list of photos with one ImageView per page, and asks its LoadmoreHandle
 * for more when the last loaded page is built. Each page shows the cached small image as a
 * placeholder while the big image loads. The page view itself is the key object the pager tracks.
 */
package cn.altanor.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.entity.IPhotoInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter<T extends IPhotoInfo> extends PagerAdapter
{
	Context context;
	private List<T> imageInfos = new ArrayList<T>();
	private LoadmoreHandle handler;
	private boolean allLoaded = false;

	public static interface LoadmoreHandle
	{
		public void onLoadmore();
	}

	public ImagePagerAdapter(Context context)
	{
		this.context = context;
	}

	public void setAllLoaded(boolean allLoaded)
	{
		this.allLoaded = allLoaded;
	}

	public void setLoadmoreHandle(LoadmoreHandle handler)
	{
		this.handler = handler;
	}

	/**
	 * Appends without notifying, so the pager sees the new count only after notifyDataSetChanged.
	 */
	public void addPhotos(List<T> items)
	{
		this.imageInfos.addAll(items);
	}

	@Override
	public int getCount()
	{
		return imageInfos.size();
	}

	public T get(int index)
	{
		return (imageInfos.get(index));
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		// Example: with 20 photos, building page 19 requests more unless setAllLoaded(true) was
		// called. It fires again each time that page is rebuilt.
		if (handler != null && !allLoaded && position == (imageInfos.size() - 1))
		{
			handler.onLoadmore();
		}
		ImageView imageView = new ImageView(context);
		final int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setTag(position);

		((ViewPager) container).addView(imageView, 0);

		AQuery aq = new AQuery(imageView);

		T photoInfo = imageInfos.get(position);

		String thumbnail = FileUtility.getFileURL(photoInfo.getSmall(), 2);
		// Null when the thumbnail is not cached, in which case the page has no placeholder.
		Bitmap preset = aq.getCachedImage(thumbnail);

		String url = FileUtility.getFileURL(photoInfo.getBig(), 2);
		aq.id(imageView).image(url, false, true, 0, 0, preset, AQuery.FADE_IN);
		// Replaces the position tag set above, so readers of the tag get the photo object.
		imageView.setTag(photoInfo);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((ImageView) object);
	}
}

/*
 * Supplies image cells for an expression grid, one per MsgEmojiModle, reusing recycled views and
 * sizing the cells by expression type.
 */
package cn.tornenia.view.component.Expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.UIHelper;

import java.util.List;

/**
 * 表情页中的格子：每格显示一个表情图片，空格子不显示图片。
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;
	private List<MsgEmojiModle> mData;
	private int mType = ExpressionUtil.Expression_Face;

	public FaceAdapter(Context context, List<MsgEmojiModle> data) {
		mContext = context;
		mData = data;
	}

	public FaceAdapter(Context context, List<MsgEmojiModle> data, int type) {
		this(context, data);
		mType = type;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			// The height is fixed when the cell is created: 60dp for the GIF type and 30dp
			// otherwise. A reused view keeps its height, which matches because each adapter has
			// one type.
			int size = UIHelper.dip2px(mContext, mType == ExpressionUtil.Expression_Gif ? 60f : 30f);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		MsgEmojiModle emoji = mData.get(position);
		if (emoji.getId() != 0) {
			iv.setImageResource(emoji.getId());
		} else {
			// An id of 0 marks an empty cell; clearing the drawable stops a recycled view from
			// still showing an earlier emoji.
			iv.setImageDrawable(null);
		}
		return iv;
	}
}

/*
 * Hosts two expression pickers, faces and GIFs, as the two pages of an ExpressionViewPager, with
 * one button for each page. Tapping a button moves the pager to its page, and changing the page
 * updates which button shows as selected, so both paths keep the buttons in step. The EditText
 * overload of setFaceOpreateListener wires only the face picker and the listener overload wires
 * only the GIF picker, so both must be called to receive taps from both.
 */
package cn.tornenia.view.component.Expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.component.ExpressionViewPager;
import cn.tornenia.view.homeview.adapter.HomePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情滚动页
 */
public class ExpressionView extends LinearLayout implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private LayoutInflater mlf;
	private Context mContext;
	/**
	 * 分页工具
	 */
	private ExpressionViewPager mExpressionViewPager;

	/**
	 * pagerAdapter
	 */
	private HomePagerAdapter mPagerAdapter;
	/**
	 * pagerView 的集合
	 */
	private List<View> mviewList;

	/**
	 * 表情view （默认）
	 */
	private ExpressionLayout mNormalELayout;
	/**
	 * GIF 表情
	 */
	private ExpressionLayout mGifELayout;
	/**
	 * 选择表情按钮
	 */
	private ImageView mBtn_face;
	/**
	 * 选择GIF按钮
	 */
	private ImageView mBtn_gif;

	/**
	 * Only this constructor exists, so the view must be created with an AttributeSet, as when
	 * inflated from XML.
	 */
	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mlf = LayoutInflater.from(mContext);
		mlf.inflate(R.layout.expression_view, this, true);

		mBtn_face = (ImageView) findViewById(R.id.btn_face);
		mBtn_gif = (ImageView) findViewById(R.id.btn_gif);
		mBtn_face.setSelected(true);
		mBtn_gif.setSelected(false);

		mBtn_gif.setOnClickListener(this);
		mBtn_face.setOnClickListener(this);

		mExpressionViewPager = (ExpressionViewPager) findViewById(R.id.expression_viewpager);

		// Each layout is fully built by init(type) before it is added as a page.
		mviewList = new ArrayList<View>();
		mPagerAdapter = new HomePagerAdapter(mviewList);
		mNormalELayout = new ExpressionLayout(mContext);
		mNormalELayout.init(ExpressionUtil.Expression_Face);
		mGifELayout = new ExpressionLayout(mContext);
		mGifELayout.init(ExpressionUtil.Expression_Gif);

		// Page 0 is the face picker and page 1 the GIF picker; onClick and onPageSelected depend
		// on this order.
		mviewList.add(mNormalELayout);
		mviewList.add(mGifELayout);
		mExpressionViewPager.setAdapter(mPagerAdapter);
		mExpressionViewPager.setCurrentItem(0);
		mExpressionViewPager.setOnPageChangeListener(this);

	}

	/**
	 * 显示表情完毕后，给表情添加点击事件
	 * */
	public void setFaceOpreateListener(final EditText mDynamicEditText,
			final int wordNum) {
		// Face taps edit the given EditText, limited to wordNum characters unless wordNum is 0.
		mNormalELayout.setFaceOpreateListener(mDynamicEditText, wordNum);

	}

	/**
	 * 设置gif 的点击监听
	 * 
	 * @param mOnFaceOprateListener
	 */
	public void setFaceOpreateListener(
			ExpressionLayout.OnFaceOprateListener mOnFaceOprateListener) {
		mGifELayout.setFaceOpreateListener(mOnFaceOprateListener);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any page other than 0 counts as the GIF page.
		if (position == 0) {
			mBtn_face.setSelected(true);
			mBtn_gif.setSelected(false);
		} else {
			mBtn_gif.setSelected(true);
			mBtn_face.setSelected(false);
		}

	}


	/**
	 * 按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		// The button id decides the target page: face goes to page 0 and GIF to page 1.
		if (v.getId() == R.id.btn_face) {
			mExpressionViewPager.setCurrentItem(0);
			mBtn_face.setSelected(true);
			mBtn_gif.setSelected(false);
		} else if (v.getId() == R.id.btn_gif) {
			mBtn_gif.setSelected(true);
			mBtn_face.setSelected(false);
			mExpressionViewPager.setCurrentItem(1);
		}
		
	}
}

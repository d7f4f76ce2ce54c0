/*
 * Builds a paged picker of face or GIF expressions and passes taps to a listener. The constructors
 * inflate the layout and find the pager and dot row. init(type) then loads image ids and character
 * codes for that type from ExpressionUtil, splits them into fixed-size pages, and builds one
 * GridView with a FaceAdapter per page, plus one dot per page. onItemClick finds the tapped item
 * in the current page's adapter and calls either onFaceDeleted or onFaceSelected. The EditText
 * overload of setFaceOpreateListener supplies a listener that inserts chosen faces as image spans
 * and deletes from the end of the text.
 */
package cn.tornenia.view.component.Expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 表情工具集合
 */
public class ExpressionLayout extends RelativeLayout implements
		AdapterView.OnItemClickListener {
	private final String Tag = "ExpressionLayout";
	private LayoutInflater mInflater;
	private Context mcontext;
	/**
	 * 存储gridview 集合的type 用在判断当前属于哪个表情类型。
	 */
	private int type = ExpressionUtil.Expression_Face;

	public ExpressionLayout(Context context) {
		super(context);
		init(context);
	}

	public ExpressionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ExpressionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	/**
	 * Every constructor runs this, so the pager and dot container are found before init(int) needs
	 * them; it only prepares views and loads no data.
	 */
	private void init(Context context) {
		mcontext = context;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.view_msg_expression_tool, this, true);
		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		mIndexContainer = (LinearLayout) findViewById(R.id.msg_face_index_view);
	}

	/**
	 * 初始化表情。
	 * @param type
	 */
	public void init(int type) {
		// The type must be set before initData, which picks the page size and resource arrays from
		// it. initData must finish before initView, which builds one grid for each page in
		// mPageEmojiDatas.
		this.type = type;
		initData();
		initView();
	}

	/**
	 * 显示表情完毕后，给表情添加点击事件
	 * */
	public void setFaceOpreateListener(final EditText mDynamicEditText,
			final int wordNum) {
		// Inserts the chosen face into the EditText as its character text carrying an image span,
		// and handles delete by removing the trailing image span or else the last character.
		setFaceOpreateListener(new OnFaceOprateListener() {

			@Override
			public void onFaceSelected(MsgEmojiModle msgEmoji) {
				String str = msgEmoji.getCharacter();
				// Skips entries without character text, such as the blank padding entries from
				// getData, on which no character is ever set.
				if (null == str || "".equals(str)) {
					Log.e(Tag, "未选择表情");
					return;
				}
				// A wordNum of 0 turns the limit off; otherwise the face is refused when its
				// character count plus UserHelper.calculateLength of the current text would exceed
				// wordNum.
				if (wordNum != 0) {
					String dynamicText = mDynamicEditText.getText().toString();
					int number = UserHelper.calculateLength(dynamicText,
							wordNum);
					if (str.length() + number > wordNum) {
						Log.e("onFaceSelected",
								"onFaceSelected>>>>这个表情超过" + wordNum
										+ "个字，无法添加");
						return;
					}

				}

				// The model id is a drawable resource; if it cannot be decoded, nothing is
				// inserted.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						msgEmoji.getId());
				if (bitmap != null) {
					Bitmap newBitmap = ImageUtils.getScaleBitMap(mcontext,
							bitmap, 25);
					ImageSpan span = new ImageSpan(mcontext, newBitmap);
					int position = msgEmoji.getIndex();
					SpannableString spannableString = new SpannableString(str);
					// The span covers the first 3 + leng characters: 4 for indexes 1 to 9 and 5
					// from index 10 on. For example, index 12 gives leng 2 and a span over
					// characters 0 to 5, so the character text must be at least that long.
					int leng = 1;
					if (position > 9) {
						leng = 2;
					}
					spannableString.setSpan(span, 0, 3 + leng,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The face goes in at the selection start, i.e. the cursor.
					int index = mDynamicEditText.getSelectionStart();
					Editable editable = mDynamicEditText.getText();
					editable.insert(index, spannableString);
				}

			}

			@Override
			public void onFaceDeleted() {
				// Deletion works only at the end of the text, not at the cursor.
				boolean lastIsSpan = false;
				int len = mDynamicEditText.getText().length();
				if (len == 0) {
					return;
				}

				int index = len;
				ImageSpan[] mImageSpan = mDynamicEditText.getText().getSpans(0,
						len, ImageSpan.class);
				ImageSpan lastImageSpan = null;
				if (null != mImageSpan && mImageSpan.length > 0) {
					// Every span is checked; the last one in the array whose end equals the text
					// length is the one removed.
					for (ImageSpan span : mImageSpan) {
						index = mDynamicEditText.getText().getSpanEnd(span);
						if (index == len) {
							lastImageSpan = span;
							lastIsSpan = true;
						}
					}
				}

				if (lastIsSpan) {
					int spanStart = mDynamicEditText.getText().getSpanStart(
							lastImageSpan);
					mDynamicEditText.getText().delete(spanStart, len);
				} else {
					// With no span ending the text, a single character is removed.
					mDynamicEditText.getText().delete(len - 1, len);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// current follows the visible page, so the position is looked up in that page's adapter.
		MsgEmojiModle msgEmoji = (MsgEmojiModle) faceAdapters.get(current).getItem(position);
		if (null != mOnFaceOprateListener) {
			// The delete entry is recognised by its drawable id, which getData adds only to face
			// pages.
			if (msgEmoji.getId() == R.drawable.face_delete_normal) {
				mOnFaceOprateListener.onFaceDeleted();
			} else {
				mOnFaceOprateListener.onFaceSelected(msgEmoji);
			}
		}
	}

	/**
	 * ViewPager
	 */
	private ViewPager mViewPager;
	/**
	 * 用于装小圆点
	 */
	private LinearLayout mIndexContainer;
	/**
	 * 当前页
	 */
	private int current = 0;
	/**
	 * 
	 * 表情集合
	 */
	private List<MsgEmojiModle> mMsgEmojiData = new ArrayList<MsgEmojiModle>();

	/**
	 * Filled by initData with one list per page, each pageSize long, plus a delete entry on face
	 * pages.
	 */
	public List<List<MsgEmojiModle>> mPageEmojiDatas = new ArrayList<List<MsgEmojiModle>>();
	/**
	 * 每页显示的表情数量
	 */
	private int pageSize = 23;
	/**
	 * 存储所有的viewPager 的GridView
	 */
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	/**
	 * 存储所有的viewPager 的adapter
	 */
	private List<FaceAdapter> faceAdapters;

	/**
	 * Stays null until a setFaceOpreateListener overload runs, and until then onItemClick ignores
	 * taps.
	 */
	private OnFaceOprateListener mOnFaceOprateListener;

	/**
	 * viewPager 资源初始化
	 */
	private void initView() {
		initViewPager();
		initDots();

	}

	private void initViewPager() {
		pageViews = new ArrayList<View>();
		faceAdapters = new ArrayList<FaceAdapter>();
		// faceAdapters is kept in the same order as the pager pages so that onItemClick can index
		// it by current.
		for (int i = 0; i < mPageEmojiDatas.size(); i++) {
			GridView view = (GridView) mInflater.inflate(
					R.layout.view_msg_expression_gridview, null);
			FaceAdapter adapter = null;
			// Face pages keep the grid layout's own columns and spacing; GIF pages are set to 4
			// columns with 10 dp horizontal and 30 dp vertical spacing.
			if (type == ExpressionUtil.Expression_Face) {
				adapter = new FaceAdapter(mcontext, mPageEmojiDatas.get(i));
			} else if (type == ExpressionUtil.Expression_Gif) {
				adapter = new FaceAdapter(mcontext, mPageEmojiDatas.get(i),
						ExpressionUtil.Expression_Gif);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				view.setNumColumns(4);
				view.setHorizontalSpacing(UIHelper.dip2px(mcontext, 10f));
				view.setVerticalSpacing(UIHelper.dip2px(mcontext, 30f));
			}
			view.setSelector(R.drawable.mm_trans);

			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			pageViews.add(view);
		}
		// 设置适配器
		mViewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// 设置viewPager切换的监听事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Keeps current in step with the visible page for onItemClick, and moves the dot
				// marker.
				current = index;
				setDotsState(current);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// A type other than face or GIF keeps these face arrays and the current pageSize.
		int[] imageIds = ExpressionUtil.getExpressionImageResIds();
		String[] charactors = ExpressionUtil.getExpressionCharacter();
		if (type == ExpressionUtil.Expression_Face) {
			pageSize = 23;
			imageIds = ExpressionUtil.getExpressionImageResIds();
			charactors = ExpressionUtil.getExpressionCharacter();
		} else if (type == ExpressionUtil.Expression_Gif) {
			pageSize = 8;
			imageIds = ExpressionUtil.getExpressionGifImageResIds();
			charactors = ExpressionUtil.getExpressionGifCharacter();

		}

		MsgEmojiModle emojEentry;
		int len = imageIds.length;
		// Zero ids are skipped, but index stays the 1-based position in the full array, so skipped
		// ids leave gaps in the numbering. charactors must be at least as long as imageIds.
		for (int i = 0; i < len; i++) {
			if (imageIds[i] != 0) {
				emojEentry = new MsgEmojiModle();
				emojEentry.setId(imageIds[i]);
				emojEentry.setCharacter(charactors[i]);
				emojEentry.setIndex(i + 1);
				mMsgEmojiData.add(emojEentry);
			}
		}

		// Rounds up so a partly filled last page still gets a page; for example, 50 faces at 23
		// per page give 3 pages.
		int pageCount = (int) Math.ceil(mMsgEmojiData.size() / (double) pageSize);

		for (int i = 0; i < pageCount; i++) {
			mPageEmojiDatas.add(getData(i));
		}

	}

	/**
	 * 小圆点初始化
	 */
	private void initDots() {
		// Old dots are cleared so that exactly one dot exists per page.
		mIndexContainer.removeAllViews();
		int num = pageViews.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				ImageView iv = createImageView();
				iv.setEnabled(true);
				mIndexContainer.addView(iv);

			}
			// The pager starts on page 0, and the disabled state marks the dot of the shown page.
			current = 0;
			mIndexContainer.getChildAt(current).setEnabled(false);
		}
	}

	/**
	 * Disables only the dot at po and enables all others, the same marking initDots uses.
	 */
	private void setDotsState(int po) {
		for (int i = 0; i < mIndexContainer.getChildCount(); i++) {
			if (po == i) {
				mIndexContainer.getChildAt(po).setEnabled(false);
			} else {
				mIndexContainer.getChildAt(i).setEnabled(true);
			}
		}
	}

	/**
	 * Every dot uses the same state drawable, with 5 dp margins on each side.
	 */
	private ImageView createImageView() {
		ImageView iv = new ImageView(mcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = UIHelper.dip2px(mcontext, 5);
		params.setMargins(margin, 0, margin, 0);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.expression_dots_state);
		return iv;
	}

	/**
	 * 分页操作
	 * 
	 * @param page
	 * @return
	 */
	private List<MsgEmojiModle> getData(int page) {
		// Example with 50 faces and pageSize 23: page 2 takes items 46 to 49, gets 19 blank
		// entries to reach 23, and on face pages gets the delete entry as item 24.
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > mMsgEmojiData.size()) {
			endIndex = mMsgEmojiData.size();
		}
		List<MsgEmojiModle> list = new ArrayList<MsgEmojiModle>();
		list.addAll(mMsgEmojiData.subList(startIndex, endIndex));
		// Padding keeps every page full, so the delete entry always sits at position 23 on face
		// pages.
		if (list.size() < pageSize) {
			for (int i = list.size(); i < pageSize; i++) {
				MsgEmojiModle object = new MsgEmojiModle();
				list.add(object);
			}
		}
		if (list.size() == pageSize) {
			if (type == ExpressionUtil.Expression_Face) {
				MsgEmojiModle object = new MsgEmojiModle();
				object.setId(R.drawable.face_delete_normal);
				list.add(object);
			}
		}
		return list;
	}

	/**
	 * onItemClick calls onFaceDeleted for the delete entry and onFaceSelected for every other
	 * item, blank padding entries included.
	 */
	public interface OnFaceOprateListener {
		/**
		 * 选择了表情
		 * 
		 * @param MsgEmoji
		 */
		public void onFaceSelected(MsgEmojiModle MsgEmoji);

		/**
		 * 删除了表情
		 */
		public void onFaceDeleted();
	}

	public void setFaceOpreateListener(
			OnFaceOprateListener mOnFaceOprateListener) {
		this.mOnFaceOprateListener = mOnFaceOprateListener;
	}
}

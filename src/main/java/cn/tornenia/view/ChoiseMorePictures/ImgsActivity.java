/*
 * Shows the image files carried in the launching intent as a grid and lets the user pick up to
 * maxChoice of them, then passes the chosen paths to an activity picked by a numeric code. Grid
 * taps arrive through onItemClickClass, which toggles the cell's checkbox, adds or removes a
 * thumbnail in the bottom strip (select_layout) and keeps filelist in step. Tapping a thumbnail
 * undoes its pick through ImgOnclick. Thumbnails are filled later by Util.imgExcute, which reports
 * back through imgCallBack. sendfiles turns the "activity" code into a target, sends the paths as
 * "files" with "from", and finishes.
 */
package cn.tornenia.view.ChoiseMorePictures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.club.ClubDetailActivity;
import cn.tornenia.view.dynamic.PublishDynamicActivity;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.loginReg.RegisterDetailActivity;
import cn.tornenia.view.myview.CarBookApproveActivity;
import cn.tornenia.view.party.PartyChatActivity;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示文件中图片的Activity
 *
 */
public class ImgsActivity extends Activity {
	private Button choise_button;
	private GridView imgGridView;
	private FileTraversal fileTraversal;
	private ImgsAdapter imgsAdapter;
	private RelativeLayout relativeLayout2;
	private LinearLayout select_layout;
	private Util util;
	/**
	 * Maps a grid position to the thumbnail built for it, so unchecking that grid cell can remove
	 * the matching view; re-selecting a position overwrites its entry.
	 */
	private HashMap<Integer, ImageView> hashImage;// 选择存放图片的HashMap
	/**
	 * Paths in the order they were picked; this list is what sendfiles hands on.
	 */
	private ArrayList<String> filelist;// 存放选中图片地址
	private int maxChoice = 6;// 图片可选个数，默认为6
	private Bundle bundle;
	/**
	 * Caller code from the "activity" extra, -1 when absent; sendfiles only knows codes 1 to 9.
	 */
	private int activity = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photogrally);
		imgGridView = (GridView) this.findViewById(R.id.gridView1);
		bundle = getIntent().getExtras();
		// The intent must carry extras with a FileTraversal under "data", because its filecontent
		// list drives both the grid and the click lookups.
		fileTraversal = (FileTraversal) bundle.getParcelable("data");
		maxChoice = bundle.getInt("maxChoice", 6);
		activity = bundle.getInt("activity", -1);
		// onItemClickClass is a field initializer, so it already exists here, before onCreate
		// runs.
		imgsAdapter = new ImgsAdapter(ImgsActivity.this, fileTraversal.filecontent,onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);
		select_layout = (LinearLayout) this
				.findViewById(R.id.selected_image_layout);
		relativeLayout2 = (RelativeLayout) ImgsActivity.this
				.findViewById(R.id.relativeLayout2);
		choise_button = (Button) this.findViewById(R.id.button3);
		hashImage = new HashMap<Integer, ImageView>();
		filelist = new ArrayList<String>();
		util = new Util(ImgsActivity.this);
	}

	// 图片加载完成后显示
	ImgCallBack imgCallBack = new ImgCallBack() {
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
			
		}
	};
	// grid选择项点击
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		
		@Override
		public void OnItemClick(View v, int Position,CheckBox checkBox) {
			// Position indexes the same filecontent list the adapter was built from.
			String filapath = fileTraversal.filecontent.get(Position);
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				select_layout.removeView(hashImage.get(Position));
				filelist.remove(filapath);
				// The label counts the strip's children, so it matches the thumbnails actually
				// shown.
				choise_button.setText("已选择(" + select_layout.getChildCount()
						+ ")张");
			} else {
				try {
					// The limit is checked against visible thumbnails; with maxChoice 6 and six
					// shown, a seventh tap only shows the toast and leaves the box unchecked.
					if (select_layout.getChildCount() >= maxChoice) {
						UIHelper.showToast(ImgsActivity.this,
								"最多只能选" + maxChoice + "张图片");
					} else {
						checkBox.setChecked(true);
						Log.i("img", "img choise position->" + Position);
						ImageView imageView = iconImage(filapath, Position,checkBox);
						if (imageView != null) {
							hashImage.put(Position, imageView);
							filelist.add(filapath);
							select_layout.addView(imageView);
							choise_button.setText("已选择("
									+ select_layout.getChildCount() + ")张");
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * 生成底部已选图片的缩略图
	 * 
	 * @param filepath 图片路径
	 * @param index 图片在grid中的位置
	 * @param checkBox 对应的选择框
	 * @return 缩略图
	 * @throws FileNotFoundException
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index,CheckBox checkBox)
			throws FileNotFoundException {
		// Square side is the bottom bar's measured height minus 10 px; a 90 px bar gives an 80×80
		// thumbnail.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				relativeLayout2.getMeasuredHeight() - 10,
				relativeLayout2.getMeasuredHeight() - 10);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		// Below API 11 a view has no setAlpha, so the alpha goes on the drawable instead.
		if (Build.VERSION.SDK_INT < 11) {
			Drawable d = getResources().getDrawable(R.drawable.imgbg);
			int alpha = 100;
			d.setAlpha(alpha);
			imageView.setImageDrawable(d);
		} else {
			imageView.setBackgroundResource(R.drawable.imgbg);
			float alpha = 100;
			imageView.setAlpha(alpha);
		}
		// The bitmap arrives later through imgCallBack, which sets it on this same view; until
		// then the imgbg placeholder shows.
		util.imgExcute(imageView, imgCallBack, filepath); // 异步加载图片
		// A tap on the thumbnail unchecks the grid cell it came from and removes itself from the
		// strip.
		imageView.setOnClickListener(new ImgOnclick(filepath,checkBox));
		return imageView;
	}

	class BottomImgIcon implements AdapterView.OnItemClickListener {
		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	/**
	 * 点击ImageView后图片退出
	 *
	 */
	class ImgOnclick implements View.OnClickListener {
		String filepath;
		CheckBox checkBox;

		public ImgOnclick(String filepath,CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			checkBox.setChecked(false);
			select_layout.removeView(v);
			choise_button.setText("已选择(" + select_layout.getChildCount() + ")张");
			filelist.remove(filepath);
		}

	}

	/**
	 * 点击取消按钮
	 * 
	 * @param view
	 */
	public void tobreak(View view) {
		finish();
	}

	/**
	 * 点击完成按钮
	 * 
	 * @param view
	 */
	public void sendfiles(View view) {
		Intent intent = null;
		LogUtil.debug("MeView", "activity is " + activity);
		if (activity == 1
				|| activity == 3) {
			// Codes 1 and 3 both return to MainActivity on its "ME" tab.
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "ME");
		} else if (activity == 2) {
			intent = new Intent(this, RegisterDetailActivity.class);
		} else if (activity == 4) {
			intent = new Intent(this, PublishDynamicActivity.class);
		} else if (activity == 5) {
			intent = new Intent(this, ChatActivity.class);
		}else if (activity == 6) {
			intent = new Intent(this, ClubDetailActivity.class);
		}else if (activity == 7) {
			intent = new Intent(this, GroupChatActivity.class);
		}else if (activity == 8) {
			intent = new Intent(this, CarBookApproveActivity.class);
		}else if (activity == 9) {
			intent = new Intent(this, PartyChatActivity.class);
		}else {
			// Any other code, including the default -1, only logs; the picker stays open and
			// nothing is sent.
			LogUtil.error("ImgsActivity", "请查看你的参数是否传递正确");
			return;
		}
		// This local bundle shadows the field read in onCreate.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", filelist);
		// "from" tells the target which caller started the pick.
		bundle.putInt("from", activity);
		intent.putExtras(bundle);
		// The selection travels in a newly started activity, not as a result to the caller, and
		// the picker then closes.
		startActivity(intent);
		finish();
	}
}

/*
 * Lets the user write a post with text, up to six photos and an optional place name, then
 * publishes it. mSelectedPhotosList holds the real photo paths in order, followed by the ADD_PIC
 * tile while there are fewer than six photos. GalleryAdapter draws that same list, and the picker,
 * camera and preview results all edit it. The publish click validates the input, drops the tile
 * and starts a worker thread. That thread scales, zips and uploads the photos, fills a DynamicInfo
 * and sends the create request with mHandler. The handler runs on the thread that built the
 * activity, closes the progress dialog, restores the tile and, on success, opens DynamicActivity
 * carrying shareInfo.
 */
package cn.tornenia.view.dynamic;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.PoiSearchActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.Expression.ExpressionLayout;

import com.example.commonlibrary.ImageLoaderUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PublishDynamicActivity extends BaseActivity {
	private final String Tag = "PublishDynamicActivity";
	private GridView mGridPhoto;
	private String ADD_PIC = "assets://dynamic_pic.png";
	/**
	 * Set just before the camera starts with this file as its output; onActivityResult reads it
	 * back because the camera returns no path.
	 */
	private String mcamaraImagFilePath = null;
	/**
	 * The same object the adapter reads, so in-place edits show after notifyDataSetChanged. A
	 * replacement list must be passed through updateData.
	 */
	private List<String> mSelectedPhotosList = new ArrayList<String>();
	private GalleryAdapter mGalleryAdapter;
	/**
	 * uploadResource first builds this as "small|big;small|big" from the scaled file names, then
	 * overwrites it with the server's "uuids" value.
	 */
	private String mRes = "";
	/**
	 * Size string of the first photo only, from ImageUtils.getImageViewWH; it is reset at the
	 * start of each upload.
	 */
	private String mResize = "";
	private EditText mDynamicEditText;
	private DynamicInfo mTargetDynamicInfo = null;
	private UserInfo mUserInfo = null;
	private TextView dynamicIndex;
	private TextView location;
	private InputMethodManager imm;
	/**
	 * Written on the main thread by the publish click and rewritten by the worker after the
	 * face-code trim.
	 */
	private String content;
	private final String TIP = "请输入动态内容";
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");
	private WSRequest wsReq = (WSRequest) ApplicationContext
			.getBean("wsRequest");
	private ProgressDialog mPreDialog;
	/**
	 * Built on the worker by prepareShareData; the handler adds the server's infoid before passing
	 * it to DynamicActivity.
	 */
	private ShareInfo shareInfo;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply ends the progress shown when publishing started, and gives back the add
			// tile that publishing dropped; on success the screen closes anyway.
			ProgressDialogUtil.closeDefalutProgerss();
			if (mSelectedPhotosList.size() < 6 && !mSelectedPhotosList.contains(ADD_PIC)) {
				mSelectedPhotosList.add(ADD_PIC);
				mGalleryAdapter.notifyDataSetChanged();
			}
			if (msg.what == Command.ID_createDynamicInfo) {
				// Zero means the post was created. 108041 shows the rejection text; any other code
				// only gets the dialog close and tile restore above.
				int donecode = msg.arg1;
				if (donecode == 0) {
					System.out.println("ID_createDynamicInfo = 10804");
					JSONObject body = (JSONObject) msg.obj;
					// A missing or unreadable infoid still leads to DynamicActivity, just with
					// shareInfo lacking an id.
					if (body.has("infoid")) {
						try {
							long infoid = body.getLong("infoid");
							shareInfo.setInfoid(infoid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(PublishDynamicActivity.this,
							DynamicActivity.class);
					intent.putExtra("shareInfo", shareInfo);
					startActivity(intent);
					finish();
				} else if (donecode == 108041) {
					UIHelper.showToast(PublishDynamicActivity.this,
							getString(R.string.lb_publish_illgal));
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// The worker sends this pair on a failed upload or a NetworkException, so the user
				// sees the network message.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(PublishDynamicActivity.this,
							R.string.network_disabled);
				}
			}
		}
	};

	private void prepareShareData(DynamicInfo dynamicInfo) {
		shareInfo = new ShareInfo();
		// Type 5 shares its link title as the text; every other type shares its content.
		if (dynamicInfo.getType() == 5) {
			shareInfo.setContent(dynamicInfo.getLinkTitle());
		} else {
			shareInfo.setContent(dynamicInfo.getContent());
		}
		shareInfo.setResource(dynamicInfo.getResource());
		shareInfo.setType(dynamicInfo.getType());
	}

	private LinearLayout mexpressionlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_dynamic);

		aq.id(R.id.view_head_back).clicked(mClicklistener);
		aq.id(R.id.btn_publish_dynamic).clicked(mClicklistener);
		aq.id(R.id.btn_face).clicked(mClicklistener);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mGridPhoto = aq.id(R.id.grid_photos).getGridView();
		// Seeds the list with the tile, so an empty post shows a grid of one add button.
		mSelectedPhotosList.add(ADD_PIC);
		mGalleryAdapter = new GalleryAdapter(this, R.layout.gallery_item,
				mSelectedPhotosList);
		mGridPhoto.setAdapter(mGalleryAdapter);
		mGridPhoto.setOnItemClickListener(mGridPhotoListener);
		mDynamicEditText = aq.id(R.id.edit_feedback).getEditText();
		dynamicIndex = aq.id(R.id.user_dynamic_index).getTextView();

		location = aq.id(R.id.publish_dynamic_location).getTextView();
		location.setOnClickListener(locationListener);

		mDynamicEditText.requestFocus();
		mDynamicEditText.setOnClickListener(mDynamicEditListener);
		mDynamicEditText.addTextChangedListener(mDynamicTextWatcher);
		mUserInfo = loadInitData();
		// Runs after mDynamicEditText is found, because the face panel is bound to that field.
		initViewExpression();
	}

	/**
	 * Reads the current user's row from the local database by SysInfo's user id, closing the
	 * adapter before returning.
	 */
	private UserInfo loadInitData() {
		UserInfoAdapter dbAdapter = new UserInfoAdapter(this);
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;
	}

	private View.OnClickListener mClicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;

			case R.id.btn_publish_dynamic:
				content = mDynamicEditText.getText().toString();
				// Empty text is refused only when the list holds just the tile (size below 2).
				// With photos, empty text is allowed and content is set to "" when
				// StringUtil.isEmpty reports it empty.
				if (StringUtil.isNullOrEmpty(content)) {
					if (mSelectedPhotosList.size() < 2) {
						mDynamicEditText.setText("");
						UIHelper.showToast(PublishDynamicActivity.this.getApplicationContext(), TIP);
						return;
					}else {
						if (StringUtil.isEmpty(content)) {
							content = "";
						}
					}
				}
				// Built here but started only after both checks below pass. It does the scaling,
				// upload and request off the UI thread, and it reads the list after the tile is
				// removed.
				Thread publistTd = new Thread(new Runnable() {
					@Override
					public void run() {
						int photoCount = mSelectedPhotosList.size();
						content = getDyanamicText(content);
						DynamicInfo dynInfo = new DynamicInfo();
						// Both the default label and the "no location" label end as an empty
						// address: the first is mapped to the second, and the second to "".
						String cs = location.getText().toString();
						cs = cs.equals(getResources().getString(
								R.string.location)) ? getResources()
								.getString(R.string.lb_no_location) : cs;
						cs = cs.equals(getResources().getString(
								R.string.lb_no_location)) ? "" : cs;
						dynInfo.setAddr(cs);
						// Coordinates and city code come from SysInfo's last known location, not
						// from the chosen place name.
						dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
						dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
						UserLocation userLocation = UserHelper
								.getUserLocation(SysInfo.getLastLocation());
						dynInfo.setCitycode(userLocation.getCitycode());

						// Photos with text give type 2 with that text. Photos without text give
						// type 2 with a fixed caption. Text alone gives type 0 with no resource.
						if (photoCount != 0 && !content.equals("")) {
							dynInfo.setContent(content);
							dynInfo.setType(2);
							if (!uploadResource()) {
								// On upload failure the worker reports a network failure and
								// stops, so the handler still closes the dialog and puts the tile
								// back.
								mHandler.obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
								return;
							}
							dynInfo.setResource(mRes);
						} else if (photoCount != 0 && content.equals("")) {
							dynInfo.setContent("图片");
							dynInfo.setType(2);
							if (!uploadResource()) {
								mHandler.obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
								return;
							}
							dynInfo.setResource(mRes);

						} else if (photoCount == 0 && !content.equals("")) {
							dynInfo.setContent(content);
							dynInfo.setType(0);
							dynInfo.setResource("");
						}
						dynInfo.setRessize(mResize);
						mTargetDynamicInfo = dynInfo;
						prepareShareData(dynInfo);
						try {
							// The reply comes to mHandler as a Command.ID_createDynamicInfo
							// message whose arg1 is the done code and whose obj is the JSON body.
							recAndDynReq.createDynamicInfo(dynInfo,
									mHandler);
						} catch (NetworkException e) {
							e.printStackTrace();
							mHandler.obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
						}
					}
				});
				// A second check on the whitespace-stripped text, so text of only spaces with no
				// photos is refused here with a different toast.
				if (checkData()) {
					if (NetworkHelper.checkPhoneNetWork(PublishDynamicActivity.this)) {
						// Drops the placeholder so photoCount and the upload cover real photos
						// only; the grid is told here, on its own thread.
						removeLastImage();
						mGalleryAdapter.notifyDataSetChanged();
						ProgressDialogUtil.showStyle1Progerss(
								PublishDynamicActivity.this, "发布中...");
						publistTd.start();
					}else
						UIHelper.showToast(PublishDynamicActivity.this,
								R.string.network_disabled);
				} else
					UIHelper.showToast(PublishDynamicActivity.this,
							R.string.lb_dynamic_conment_tip);
				break;

			case R.id.btn_face:
				// The keyboard is hidden first, and the panel appears 400 ms later so the two are
				// not shown together.
				if (mexpressionlayout.getVisibility() == View.GONE) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mexpressionlayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							mexpressionlayout.setVisibility(View.VISIBLE);
						}
					}, 400);
				} else {
					mexpressionlayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	private View.OnClickListener mDynamicEditListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the text field always closes the face panel so the keyboard can take its
			// place.
			if (mexpressionlayout.getVisibility() == View.VISIBLE) {
				mexpressionlayout.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener locationListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PublishDynamicActivity.this,
					PoiSearchActivity.class);
			// Passes the default label to the picker as the "no location" text; the choice comes
			// back under REQUEST_RESULT_LOCATION.
			String cs = location.getText().toString();
			cs = cs.equals(getResources().getString(R.string.location)) ? getResources()
					.getString(R.string.lb_no_location) : cs;

			intent.putExtra("location", cs);
			startActivityForResult(intent, Constants.REQUEST_RESULT_LOCATION);
			if (mexpressionlayout.getVisibility() == View.VISIBLE) {
				mexpressionlayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Returns false only when the stripped text is blank and the list is just the tile. For
	 * example, "  " with no photos gives false, while "  " with one photo (size 2) gives true.
	 */
	private boolean checkData() {
		int photoCount = mSelectedPhotosList.size();
		String content = StringUtility.replaceBlank(mDynamicEditText.getText()
				.toString());
		if (StringUtility.isBlank(content)) {
			if (photoCount == 1
					&& mSelectedPhotosList.get(0).equals(ADD_PIC)) {
				return false;
			}
		}
		return true;
	}

	public void savaToLocalData(DynamicInfo dynamicInfo) {
		DynamicListAdapter mDynamicListAdapter = new DynamicListAdapter(this);
		mDynamicListAdapter.open();
		// 保存到mydynamic表
		mDynamicListAdapter.saveDynamicInfo(dynamicInfo, 2);
		mDynamicListAdapter.close();
	}

	/**
	 * Removes the last entry only if it is the tile, so calling it again or on a full list leaves
	 * real photos alone.
	 */
	private void removeLastImage() {
		if (mSelectedPhotosList != null && !mSelectedPhotosList.isEmpty()) {
			String path = mSelectedPhotosList
					.get(mSelectedPhotosList.size() - 1);
			if (ADD_PIC.equals(path)) {
				mSelectedPhotosList.remove(mSelectedPhotosList.size() - 1);
			}
		}
	}

	private TextWatcher mDynamicTextWatcher = new TextWatcher() {
		// beforeText and afterText only feed the lastStr log line; the length limit does not use
		// them.
		private String beforeText = "";
		private String afterText = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeText = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			int number;
			afterText = s.toString();
			String lastStr;
			if (afterText.length() > beforeText.length()) {
				lastStr = afterText
						.substring(beforeText.length(), afterText.length());
			} else {
				lastStr = beforeText
						.substring(afterText.length(), beforeText.length());
			}
			Log.i(Tag, "lastStr = " + lastStr);
			Log.i(Tag, "afterText = " + afterText);
			// UserHelper.calculateLength gives the count shown in the counter. Above 400, the text
			// from 400 on is deleted, which fires this watcher again to recount, and the cursor is
			// moved to 400.
			number = UserHelper.calculateLength(s.toString(), 400);
			dynamicIndex.setText(number + "");
			if (number > 400) {
				s.delete(400, number);
				mDynamicEditText.setCursorVisible(true);
				mDynamicEditText.setSelection(400);
			}
		}
	};

	private AdapterView.OnItemClickListener mGridPhotoListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			final int index = position;
			String path = (String) mGalleryAdapter.getItem(position);
			// A tap on the tile opens a choice of camera (0) or picker (1); a tap on a photo opens
			// the preview.
			if (ADD_PIC.equals(path)) {
				String[] items = getResources().getStringArray(
						R.array.public_dynamic_array);
				CustomAlert.showAlert(PublishDynamicActivity.this,
						getString(R.string.lb_alert_title), items, null,
						new CustomAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								if (whichButton == 0) {
									MobclickAgent
											.onEvent(PublishDynamicActivity.this,
													"Event_SendDynamic");
									KeyBoardUtils
											.closeKeybord(mDynamicEditText,
													PublishDynamicActivity.this);
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The temp file is named by the current time in the local
									// message image folder. If creating it fails, the camera is
									// not started and the path stays as it was.
									File imagePath = FileUtility
											.getLocalMsgImagePath();
									try {
										File camaraImagFile = File
												.createTempFile(
														System.currentTimeMillis()
																+ "", ".jpg",
														imagePath);
										mcamaraImagFilePath = camaraImagFile
												.getAbsolutePath();
										i.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(camaraImagFile));
										startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);

									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if (whichButton == 1) {
									Intent intent = new Intent();
									intent.setClass(
											PublishDynamicActivity.this,
											ImgFileListActivity.class);
									// The list size counts the tile, so this is the number of free
									// slots. For example, two photos plus the tile give 6 - 3 + 1
									// = 4.
									intent.putExtra("maxChoice",
											6
													- mSelectedPhotosList
															.size() + 1);
									intent.putExtra("activity", 4);
									// Started without a result request; a returned "files" list is
									// merged in onNewIntent.
									startActivity(intent);

								}
							}
						}, null);
			} else {
				// Removes the tile first so the preview sees only real photos; position still
				// matches because the tile is always last.
				removeLastImage();
				Intent intent = new Intent(PublishDynamicActivity.this,
						PublishDynamicGalleryViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("photolist",
						(ArrayList<String>) mSelectedPhotosList);
				bundle.putInt("index", index);
				bundle.putBoolean("canDelete", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constants.REQUEST_PREVIEW_IMAGE_ACTIVITY);
			}
		}
	};

	/**
	 * Keeps a reference to the activity's list, not a copy, so it shows whatever that list holds
	 * at the next redraw.
	 */
	private class GalleryAdapter extends BaseAdapter {
		private Context mContext;
		private int resourceId;
		private List<String> mphotosList;

		public GalleryAdapter(Context c, int textViewResourceId,
				List<String> photosList) {
			this.mContext = c;
			this.resourceId = textViewResourceId;
			this.mphotosList = photosList;
		}

		public void updateData(List<String> photosList) {
			this.mphotosList = photosList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mphotosList.size();
		}

		@Override
		public Object getItem(int position) {
			return mphotosList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(resourceId, null);
			}

			ImageView photoImage = (ImageView) v
					.findViewById(R.id.small_photo);
			if (mphotosList.get(position).startsWith("assets://")) {
				ImageLoaderUtility
						.loadImage(photoImage, mphotosList.get(position));
			} else {
				ImageLoaderUtility.loadImage(photoImage, "file://"
						+ mphotosList.get(position));
			}
			return v;
		}
	}

	/**
	 * Cuts a trailing partial face code: text ending in "f:" or "f:n" after its last "f". For
	 * example, "hi f:n" becomes "hi ", while "hi of" stays.
	 */
	private String getDyanamicText(String dynamicText) {
		if (dynamicText != null && !dynamicText.equals("")) {
			// Trimming needs "f:n" somewhere in the text. For example, "hi f:" with no "f:n"
			// elsewhere is returned unchanged.
			if (dynamicText.contains("f:n")) {
				int lastIndex = dynamicText.lastIndexOf("f");
				// The tail from the last "f" must be at least two characters long and a prefix of
				// "f:n". So "a f:n f:" loses its final "f:", giving "a f:n ".
				if ((dynamicText.length() - lastIndex) >= 2 && "f:n".startsWith(dynamicText.substring(lastIndex))) {
					dynamicText = dynamicText.substring(0, lastIndex);
				}
			}
		}
		return dynamicText;
	}

	private void initViewExpression() {
		mexpressionlayout = (LinearLayout) findViewById(R.id.expressionlayout);
		ExpressionLayout btn_select_expression = (ExpressionLayout) findViewById(R.id.btn_select_expression);
		btn_select_expression.init(ExpressionUtil.Expression_Face);
		// The face panel writes into the text field with the same 400 limit the watcher enforces.
		btn_select_expression.setFaceOpreateListener(mDynamicEditText, 400);
	}

	/**
	 * Expects the list without the tile, since every entry is treated as a photo file. It returns
	 * true only when the upload call returns and its doneCode is 0; any exception, including a
	 * null reply, gives false.
	 */
	private Boolean uploadResource() {
		mRes = "";
		mResize = "";
		File filepath = FileUtility.getLocalMsgImagePath();
		List<File> uploadFilesList = new ArrayList<File>();
		for (int i = 0; i < mSelectedPhotosList.size(); i++) {
			String smallPhotopath;
			String bigPhotopath;
			// Each photo is rotated in place, then two scaled copies are written. Only their file
			// names come back, which are joined to the local image folder below.
			ImageUtils.rotateImage(mSelectedPhotosList.get(i), this);
			String smallPhoto = ImageUtils.generateScaleImageToSD(
					mSelectedPhotosList.get(i), Constants.PIC_SMALL_SIZE);
			String bigPhoto = ImageUtils.generateScaleImageToSD(
					mSelectedPhotosList.get(i), Constants.PIC_BIG_SIZE);
			smallPhotopath = filepath.getAbsolutePath() + File.separator
					+ smallPhoto;
			bigPhotopath = filepath.getAbsolutePath() + File.separator
					+ bigPhoto;
			// For example, two photos give "s1|b1;s2|b2", sent as the "res" header next to the
			// zip.
			if (mRes.equals(""))
				mRes = smallPhoto + "|" + bigPhoto;
			else
				mRes += ";" + smallPhoto + "|" + bigPhoto;
			if (i == 0) {
				mResize = ImageUtils.getImageViewWH(mSelectedPhotosList.get(i));
			}
			File smallFile = new File(smallPhotopath);
			File bigFile = new File(bigPhotopath);
			// Each photo adds two files in small-then-big order, so the zip holds twice as many
			// files as there are photos.
			uploadFilesList.add(smallFile);
			uploadFilesList.add(bigFile);
		}

		File[] uploadArrayFile = new File[uploadFilesList.size()];
		uploadFilesList.toArray(uploadArrayFile);
		InputStream bs = FileUtility.getZipInputStream(uploadArrayFile);
		HashMap<String, String> headerParams = new HashMap<String, String>();
		System.out.println("res = " + mRes);
		headerParams.put("res", mRes);
		headerParams.put("src", "2");
		Boolean isUploadSuccess = false;
		// 上传文件
		JSONObject ret = null;
		try {
			ret = wsReq.uploadMultifiles(bs, headerParams);
			System.out.println("ret = " + ret);
			mRes = ret.getString("uuids");
			int donecode = ret.getInt("doneCode");
			if (donecode != 0) {
				isUploadSuccess = false;
				throw new RuntimeException("上传失败");
			}
			isUploadSuccess = true;
		} catch (Exception e) {
			isUploadSuccess = false;
			e.printStackTrace();
		}
		System.out.println("isUploadSuccess = " + isUploadSuccess);
		return isUploadSuccess;
	}

	private void showProgressDialog() {
		// Shows an indeterminate dialog that the user cannot cancel.
		mPreDialog = ProgressDialog.show(this, null,
				getString(R.string.lb_publishing), true, false);
	}

	/**
	 * showProgressDialog must have run first, since mPreDialog starts out null.
	 */
	private void cancleProgressDialog() {
		if (mPreDialog.isShowing()) {
			mPreDialog.cancel();
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// Only intents carrying a "files" list change the photos; any other intent is ignored.
		if (bundle == null || (bundle.getStringArrayList("files") == null)) {
			return;
		}
		List<String> photosList = bundle.getStringArrayList("files");
		if (photosList != null && !photosList.isEmpty()) {
			// A size of 1 means only the tile is present, so the new list replaces it. Otherwise
			// the tile is removed and the picks are appended.
			if (mSelectedPhotosList.size() == 1) {
				mSelectedPhotosList = photosList;
			} else {
				mSelectedPhotosList.remove(mSelectedPhotosList.size() - 1);
				mSelectedPhotosList.addAll(photosList);	
			}
			// The tile is added back while fewer than six photos remain. For example, two photos
			// plus three picks give five photos plus the tile.
			if (mSelectedPhotosList.size() < 6)
				mSelectedPhotosList.add(ADD_PIC);
			// updateData is needed because mSelectedPhotosList may now be a different object from
			// the one the adapter holds.
			mGalleryAdapter.updateData(mSelectedPhotosList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				String path = null;
				if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					path = mcamaraImagFilePath;
				}
				if (StringUtil.isNullOrEmpty(path)) {
					return;
				}
				// Replaces the trailing tile with the new photo, so the photo keeps its place at
				// the end of the real photos.
				mSelectedPhotosList.remove(mSelectedPhotosList.size() - 1);
				mSelectedPhotosList.add(path);
				// 如果小于最大值 则设重新加上按钮
				if (mSelectedPhotosList.size() < 6)
					mSelectedPhotosList.add(ADD_PIC);
				mGalleryAdapter.updateData(mSelectedPhotosList);
				// 扫描图片
				try {
					// The photo is handed to the system gallery only if the camera actually wrote
					// the file; failures are only logged.
					File image = new File(path);
					if (image.exists()) {
						FileUtility.saveFileToSystemGallery(path,
								PublishDynamicActivity.this, "");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
			}
		} else if (requestCode == Constants.REQUEST_PREVIEW_IMAGE_ACTIVITY) {
			if ((intent == null)
					|| (intent.getStringArrayListExtra("photolist") == null)) {
				return;
			}
			// The preview returns the photos left after any deletions; it has no tile, so one is
			// added below six.
			mSelectedPhotosList = intent.getStringArrayListExtra("photolist");
			// 如果小于最大值 则设重新加上按钮
			if (mSelectedPhotosList.size() < 6)
				mSelectedPhotosList.add(ADD_PIC);
			Log.d("onActivityResult", "mSelectedPhotosList>>>"
					+ mSelectedPhotosList.size());
			mGalleryAdapter.updateData(mSelectedPhotosList);

		}else if (requestCode == Constants.REQUEST_RESULT_LOCATION) {
			// A blank or missing result keeps the current location text.
			if (intent == null || StringUtility.isBlank(intent.getStringExtra("location"))) {
				return;
			}
			location.setText(intent.getStringExtra("location"));
		}
		// Every result is also passed to the social share SSO handler registered for this request
		// code, if there is one.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}

	}

}

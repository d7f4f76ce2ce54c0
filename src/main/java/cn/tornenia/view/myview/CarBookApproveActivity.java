/*
 * Lets the user choose one driving-licence photo, from the in-app picker or the camera, preview
 * it, and submit it for approval. A chosen image's file path is stored in mSelectePhotodMap under
 * selectIndex, and a licence image enables the commit button. On commit, a worker thread writes a
 * large scaled copy, uploads it through wsReq and posts the outcome to mHandler. When that upload
 * succeeds, the handler sends userReq.approveMyVehicle with the returned uuid and the first
 * vehicle whose status is 0. The reply to that request comes back to the same handler. Picks from
 * the in-app picker arrive through onNewIntent and are routed into onActivityResult.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.component.CustomAlert;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 行车证认证
 *
 */
@SuppressLint("UseSparseArrays")
public class CarBookApproveActivity extends BaseActivity {
	
	private final String tag = "CarBookApproveActivity";

	private UserInfoAdapter dbUserInfoAdapter;
	private ProgressDialog prgDialog;
	
	/**
	 * Loaded once in initData from the local database; findVehicleID reads its vehicle list when
	 * approval is submitted.
	 */
	private UserInfo useInfo;
	
	private WSRequest wsReq;
	private UserRequest userReq;
	
	/**
	 * Marks the upload thread's message so mHandler can tell it apart from the
	 * Command.ID_approveMyVehicle reply, which arrives on the same handler.
	 */
	private final int INNER_MSG_CAR_APPROVE = 100;
	
	/**
	 * Image slot that the next picked photo fills: -1 until the licence view is tapped, which sets
	 * it to 2.
	 */
	private int selectIndex = -1;
	/**
	 * Set to true here once a licence image has been previewed; it decides the commit button's
	 * state and whether uploadResource does anything.
	 */
	private boolean mustUploadImage_2 = false; // 行车证
	
	/**
	 * Slot index to local file path; the upload reads key 2, so a pick stored under any other key
	 * is never sent.
	 */
	private HashMap<Integer,String> mSelectePhotodMap = new HashMap<Integer,String>();
	/**
	 * Set just before the camera is launched; the camera writes its photo to this file, and
	 * onActivityResult reads it back from here rather than from the result intent.
	 */
	private String camaraImagFilePath;
	
	public CarBookApproveActivity() {
		dbUserInfoAdapter = new UserInfoAdapter(this);
		wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
		userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_audit_mycar);
				
		initData();
		
		initView();
	}

	/**
	 * An intent whose int "from" extra is present and not -1 is treated as a picker result. super
	 * is only called for a non-null intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			int from = intent.getIntExtra("from", -1);
			LogUtil.debug(tag, "onNewIntent>>>>>"+from);
			if (from != -1) {
				fromImageGallery(intent, from);
			}
			super.onNewIntent(intent);
		}
	}
	
	private void fromImageGallery(Intent intent, int from) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		if(bundle.getStringArrayList("files") == null) {
			return;
		}
		
		List<String> photosList = (List<String>) bundle.getStringArrayList("files");
		if (photosList == null || photosList.isEmpty()) {
			return;
		}

		String path = photosList.get(0);
		Uri uri = Uri.parse("file://"+path);

		Intent result = new Intent();
		result.setData(uri);

		onActivityResult(1001,
				Activity.RESULT_OK, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only camera or image request codes that come with RESULT_OK are handled; all other
		// results are ignored.
		if ((requestCode==Constants.REQUEST_CAMERA_ACTIVITY
				|| (requestCode==Constants.REQUEST_IMAGE_ACTIVITY)) 
				&& resultCode == Activity.RESULT_OK) {
			Uri uri = null;
			if (requestCode==Constants.REQUEST_IMAGE_ACTIVITY){
				//获取对应路径下文件的URI
				uri = intent.getData();
			}else if (requestCode==Constants.REQUEST_CAMERA_ACTIVITY){
				// The captured file goes through ImageUtils.rotateImage before its URI is built,
				// so the preview and the stored path are read only after that step.
				ImageUtils.rotateImage(camaraImagFilePath,this);
				uri = Uri.fromFile(new File(camaraImagFilePath));
			}
			if (uri != null) {
				// May be null when a content URI has no DATA column; the null path is still stored
				// in the map.
				String filepath = getRealFilePath(this, uri);
				Log.i("tag", "selectIndex = "+selectIndex);
				//记录选中的图片
				mSelectePhotodMap.put(selectIndex, filepath);
				
				// A small scaled bitmap used only for the preview; only slot 2 has a view to show
				// it in.
				Bitmap bitMap = ImageUtils.generateScalaInBitmap(filepath,
						Constants.PIC_SMALL_SIZE);
				switch (this.selectIndex) {
				case 2:
					aq.id(R.id.car_driving_book).image(bitMap);
					mustUploadImage_2 = true;
					break;
				default:
					break;
				}
				
				// Enabled with white text once a licence image exists, otherwise disabled with
				// grey text.
				if (mustUploadImage_2) {
					aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
					aq.id(R.id.view_approve_commit).getTextView().setTextColor(this.getResources().getColor(R.color.white));
				} else {
					aq.id(R.id.view_approve_commit).getTextView().setEnabled(false);
					aq.id(R.id.view_approve_commit).getTextView().setTextColor(this.getResources().getColor(R.color.grey));
				}
			}
		}
	}

	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if ("file".equals(scheme)) {
			data = uri.getPath();
		} else if ("content".equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row or column was found.
				cursor.close();
			}
		}
		return data;
	}

	private void initView() {		
        aq.id(R.id.view_head_back).clicked(mOnClickListener);
        
        aq.id(R.id.car_driving_book).clicked(mOnClickListener);
        aq.id(R.id.view_approve_commit).clicked(mOnClickListener);
    }
	
	/**
	 * Back finishes the activity. Commit disables its own button before uploading, and the handler
	 * re-enables it after an outcome. The licence view sets slot 2 before opening the chooser.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				CarBookApproveActivity.this.finish();
				break;
			case R.id.view_approve_commit:
				aq.id(R.id.view_approve_commit).getTextView().setEnabled(false);
				uploadResource();
				break;
			case R.id.car_driving_book:
				selectIndex = 2;
				openGallery();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Item 0 opens ImgFileListActivity with startActivity, not for a result, so its pick returns
	 * through onNewIntent. Item 1 creates a temp .jpg in the user image folder, named from the
	 * current millis, and starts the camera for a result. If the file cannot be created, the error
	 * is logged and nothing is launched.
	 */
	private void openGallery() {
		final String [] items1 = new String [] {getString(R.string.lb_image_from_gallery),
				getString(R.string.lb_image_from_camera)};
		CustomAlert.showAlert(CarBookApproveActivity.this, "选择", items1, null,
		        new CustomAlert.OnAlertSelectId() {
		            @Override
		            public void onClick( int whichButton )
		            {
		                if (whichButton >= 0 && whichButton < items1.length) {
		                    switch (whichButton)
		                    {
		                        case 0:
		                        	//打开本地图库
		                            Intent intent = new Intent();
		                            intent.setClass(CarBookApproveActivity.this, ImgFileListActivity.class);
		                            intent.putExtra("maxChoice", 1);
			        	            intent.putExtra("activity", 8);
			        	            startActivity(intent);
		                            break;
		                        case 1:
		                        	//打开手机相机
		                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                            File imagePath = FileUtility.getLocalUserImagePath();
		            				try {
		            					File camaraImagFile = File.createTempFile(
		            							"" + System.currentTimeMillis(), ".jpg",
		            							imagePath);
		            					camaraImagFilePath = camaraImagFile.getAbsolutePath();
		            					Uri photoUri = Uri.fromFile(camaraImagFile);
		            					i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		            					startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
		            				} catch (IOException e) {
		            					Log.e("cn.paryGo", "error when get camera photo",
		            							e);
		            				}            					                            
		                            
		                            break;
		                    }
		                }
		            }
		        }, null );
	}
	
	/**
	 * Reads the current user's record between open and close, so the adapter is never held open
	 * outside this method.
	 */
	private void initData() {
		dbUserInfoAdapter.open();
		useInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}
	
	/**
	 * Returns the id of the first vehicle with status 0, or 0 if there is none. For example,
	 * statuses [1, 0, 0] with ids [5, 7, 9] give 7.
	 */
	private int findVehicleID() {
		int vehicleid = 0;
		List<UserVehicle> vehicleList = useInfo.getVerhicleList();
		for (UserVehicle userVehicle : vehicleList) {
			if (userVehicle.getStatus() == 0) {
				vehicleid = userVehicle.getVehicleid();
				break;
			}
		}
		
		return vehicleid;
	}
	
	/**
	 * Does nothing unless a licence image was chosen. The progress dialog is shown on the UI
	 * thread before the worker starts.
	 */
	private void uploadResource() {
		
		//只有行车证单独上传
		if (mustUploadImage_2) {
			showProgressDialog(getString(R.string.lb_carbook_approve_commit_tips));
			
			Runnable rnCarApp = new Runnable() {
				@Override
				public void run() {
					//生成大图文件
					String bigPhoto = ImageUtils.generateScaleImageToSD(mSelectePhotodMap.get(2), Constants.PIC_BIG_SIZE);
					String bigPhotopath = FileUtility.getLocalMsgImagePath().getAbsolutePath()+File.separator+bigPhoto;
					
					//postFile
					InputStream bs = FileUtility.getByteInputStream(bigPhotopath);
					HashMap<String, String> headerParams = new HashMap<String, String>();
					headerParams.put("resType", "2");
	    			headerParams.put("src", "53");
					
					// The message is obtained before the try block, so success and failure each
					// send exactly one message. Any exception, such as a network error or a
					// missing JSON key, becomes DONECODE_FAILED_NETWORK.
					Message msg = mHandler.obtainMessage(INNER_MSG_CAR_APPROVE);
					try {
						JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
						
						Log.i(tag, "ret = "+ ret);
						
						String uuids = ret.getString("uuid");
						int donecode = ret.getInt("doneCode");
						
						Log.i(tag, "uuids = "+ uuids);
						// arg1 always carries the server's doneCode; obj holds the uuid only when
						// that code is 0.
						msg.arg1 = donecode;
						if (donecode == 0) {
							msg.obj = uuids;// 上传成功
						}
					} catch (Exception e) {
						msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
						e.printStackTrace();
					}
					
					mHandler.sendMessage(msg);
				}
			};
			
			new Thread(rnCarApp).start();
		}
	}
	
	/**
	 * Created as a field on the thread that builds the activity, so the posts from the worker
	 * thread run here and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == INNER_MSG_CAR_APPROVE) {
				int donecode = msg.arg1;
				String uuids = (String) msg.obj;
				LogUtil.error(tag, "CarBookApproveActivity>>>>>>"+uuids);
				if (donecode == Constants.DONECODE_SUCCESS) {
					//图片上传成功后提交认证
					try {
						LogUtil.error(tag, "CarBookApproveActivity>11111111>>>>>"+uuids);
						// The progress dialog stays up until the approval reply arrives, and that
						// reply comes back to this same handler.
						userReq.approveMyVehicle(findVehicleID(), uuids, mHandler);
					} catch (NetworkException e) {
						aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
						cancleProgressDialog();
						UIHelper.showToast(CarBookApproveActivity.this,
								R.string.network_disabled);
					}
				} else {
					aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
					cancleProgressDialog();
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.network_disabled);
				}
			} else if (msg.what == Command.ID_approveMyVehicle) {
				aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
				
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.lb_approved_success);
					CarBookApproveActivity.this.finish();
				} else if (donecode == 101211) {
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.lb_approved_error_101211);
				} else if (donecode == 101212) {
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.lb_approved_error_101212);
				} else if (donecode == 101213) {
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.lb_approved_error_101213);
				}
				cancleProgressDialog();
			}		
		}
	};
	
	private void showProgressDialog(String tipname) {
		// Indeterminate and not cancellable by the user, so it stays up until cancleProgressDialog
		// runs.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}
	
	private void cancleProgressDialog() {
		// Clearing the reference makes repeated calls harmless.
		if (prgDialog != null) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}

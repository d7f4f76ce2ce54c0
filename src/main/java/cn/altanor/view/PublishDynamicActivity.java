/*
 * Lets the user write a short post of text, emoji images and photos, then publishes it and caches
 * it locally. Photos arrive from the camera (request 1002), from a picker that sends them back
 * through onNewIntent as "files", or from a rotation screen (request 1012). All of them land in
 * mSelectedPhotosList, which the grid adapter displays. Publishing runs on a worker thread that
 * uploads the zipped photos, then asks recAndDynReq to create the post with mHandler as the reply
 * target. The handler completes mTargetDynamicInfo with user fields, saves it to the local
 * database and closes the screen, or reports failures sent as what 1011.
 */
package cn.altanor.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.KeyBoardUtils;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.DynamicListAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.view.ChoiseMorePictures.ImgCallBack;
import cn.altanor.view.ChoiseMorePictures.ImgFileListActivity;
import cn.altanor.view.ChoiseMorePictures.Util;
import cn.altanor.view.component.Expression.ExpressionLayout;
import cn.altanor.view.component.Expression.MsgEmojiModle;
import cn.tornenia.party.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PublishDynamicActivity extends BaseActivity {  
	private final String Tag="PublishDynamicActivity";  
	private EditText mDynamicEditText;
	private TextView dynamicIndex;
	@SuppressWarnings("unused")
	private TextView dynamicIndexCount;
	/**
	 * Absolute path of the temp file the camera is told to write into; onActivityResult reads it
	 * back for request 1002.
	 */
	private String mcamaraImagFilePath=null;;
	private GridView mGridPhoto;
	private InputMethodManager imm;
	private LinearLayout mexpressionlayout;
	/**
	 * The same list instance is handed to the grid adapter, so every change is made in place
	 * (clear, add, addAll) and followed by notifyDataSetChanged; the upload thread also reads it.
	 */
	private List<String> mSelectedPhotosList=new ArrayList<String>();
	private List<String> mSDPhotoList=new ArrayList<String>();
	private Util util;
	/**
	 * Before upload it holds the joined local names "small|big;small|big"; after a successful
	 * upload it is replaced by the server's "uuids" value, which becomes the post's resource.
	 */
	private String mRes="";
	/**
	 * Dimensions of the first photo from ImageUtils.getImageViewWH; it stays "" when no upload
	 * ran, and is copied into every post.
	 */
	private String mResize="";
	private ProgressDialog mPreDialog;
	/**
	 * Set by the worker thread just before the create request and read by mHandler on success,
	 * which saves it and then sets it back to null.
	 */
	private DynamicInfo mTargetDynamicInfo=null;
	private RecommAndDynamicRequest recAndDynReq;
	private WSRequest wsReq;
	private UserInfo mUserInfo=null;
	private int degree;//图片旋转角度
	/**
	 * Both request objects come from ApplicationContext beans, cast to their request classes.
	 */
	public PublishDynamicActivity(){
		recAndDynReq=(RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
		wsReq=(WSRequest)ApplicationContext.getBean("wsRequest");		
	}
	/**
	 * 如果有表情，去掉末尾的表情
	 */
	private String getDyanamicText(String dynamicText){
		// Cuts the text at its last 'f' when "f:n" appears anywhere and the text ends with a
		// partial code ("f:" or "f:n"). For example, "abcf:n" has length 6 and its last
		// 'f' at 3; 6-3=3, so it
		// becomes "abc".
		if (null!=dynamicText&&!dynamicText.equals("")&&dynamicText.contains("f:n")) {
			int lastIndex=dynamicText.lastIndexOf("f");	
			if (dynamicText.length()-lastIndex>=2 && "f:n".startsWith(dynamicText.substring(lastIndex))) {
				dynamicText=dynamicText.substring(0,lastIndex);								
			}			
		}
		return dynamicText;
	}
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
	        setContentView(R.layout.activity_publish_dynamic);
	        aq.id(R.id.view_head_back).clicked(mClicklistener);
	        aq.id(R.id.btn_publish_dynamic).clicked(mClicklistener);
	        aq.id(R.id.btn_photos).clicked(mClicklistener);
	        aq.id(R.id.btn_face).clicked(mClicklistener);
	        aq.id(R.id.btn_camera).clicked(mClicklistener);
	        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			util=new Util(this);
			mGridPhoto=aq.id(R.id.grid_photos).getGridView();
			// The adapter keeps a reference to mSelectedPhotosList rather than a copy, which is
			// why later edits to that list show up after notifyDataSetChanged.
			marryAdapter = new GalleryAdapter(this, R.layout.gallery_item,mSelectedPhotosList);
			mGridPhoto.setAdapter(marryAdapter); 
			mGridPhoto.setOnItemClickListener(mGridPhotoListener);
			mDynamicEditText=aq.id(R.id.edit_feedback).getEditText();
			dynamicIndex=aq.id(R.id.user_dynamic_index).getTextView();				
			mDynamicEditText.requestFocus();	
			mDynamicEditText.setOnClickListener(mDynamicEditListener);
			mDynamicEditText.addTextChangedListener(mDynamicTextWatcher);
			// mUserInfo supplies the user id, name, head and sex that mHandler copies onto the
			// published post.
			mUserInfo=loadInitData();//加载从本地数据库中加载userinfo对象
			initViewExpression();//	初始化表情			        
	  }  
	 private GalleryAdapter marryAdapter;
	/**
	 * 加载从本地数据库中加载userinfo对象
	 * @return
	 */
	private UserInfo loadInitData(){
		UserInfoAdapter dbAdapter = new UserInfoAdapter(PublishDynamicActivity.this);
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;
	}
	/**
	 * 检查内容非空
	 * @return
	 */
	private boolean checkData(){
		int photoCount=mSelectedPhotosList.size();
		String content= mDynamicEditText.getText().toString();
		if((StringUtility.replaceBlank(content).length()==0||content.equals(""))
				&&photoCount<=0){
			return false;
		}else{
			return true;
		}
	}	 
  //本地保存发布的单条动态数据
  public void savaToLocalData(DynamicInfo dynamicInfo){
		DynamicListAdapter mDynamicListAdapter=new DynamicListAdapter(PublishDynamicActivity.this);
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfo);
		mDynamicListAdapter.close(); 
  }
 //表情初始化
private void initViewExpression() {
	mexpressionlayout = (LinearLayout) findViewById(R.id.expressionlayout);
	ExpressionLayout btn_select_expression = (ExpressionLayout) findViewById(R.id.btn_select_expression);
	btn_select_expression.setFaceOpreateListener((new ExpressionLayout.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(MsgEmojiModle msgEmoji) {
			String str=msgEmoji.getCharacter();				
			if (str != null && !"".equals(str)) {					
				String dynamicText=PublishDynamicActivity.this.mDynamicEditText.getText().toString();
				// Measures the current text with UserHelper.calculateLength and refuses the emoji
				// when its code length would push the total past 140.
				int number = UserHelper.calculateLength(dynamicText, 140);
				if (str.length()+number>140){
					Log.d("onFaceSelected", "onFaceSelected>>>>这个表情超过140个字，无法添加");						
				}else{
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),msgEmoji.getId());
					if (bitmap != null) {
						  // The drawable is decoded and scaled through ImageUtils.getScaleBitMap
						  // with 35 before it becomes an ImageSpan.
						  bitmap = ImageUtils.getScaleBitMap(PublishDynamicActivity.this,bitmap, 35);
						  ImageSpan imageSpan = new ImageSpan(PublishDynamicActivity.this, bitmap);
						  int position=msgEmoji.getIndex();
						  SpannableString spannableString;							
						  int leng=1;
						  spannableString = new SpannableString(str);								
						  // The image covers leng+2+1 characters of the code: 4 for an index of 0
						  // to 9 and 5 for an index above 9, so str must be at least that long for
						  // setSpan to accept the range.
						  if (position>9) {
						   leng=2;
						  }							  
						  spannableString.setSpan(imageSpan, 0, leng+2+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						  PublishDynamicActivity.this.mDynamicEditText.append(spannableString);							
   					}						
			   }									
			} 
			else {							
					Log.e("PublishDynamicActivity", "未选择表情");
			}
	   }
	   @Override
		 public void onFaceDeleted() {
			 // Deletes a whole emoji when an image span ends exactly at the end of the text,
			 // otherwise one character. Example: "ab" plus a 5-character emoji spanned at 2..7 has
			 // length 7, so 2..7 is deleted and "ab" remains.
			 int len=PublishDynamicActivity.this.mDynamicEditText.getText().length();
			 if (len==0) {
				return;
			 }
			 boolean lastIsSpan=false;
			 ImageSpan[] spans=PublishDynamicActivity.this.mDynamicEditText.getText().getSpans(0, len, ImageSpan.class);
			 if (spans!=null&&spans.length>0) {					
					ImageSpan lastSpan=spans[spans.length-1];
					int index=PublishDynamicActivity.this.mDynamicEditText.getText().getSpanEnd(lastSpan);
					if (index==len) {
						lastIsSpan=true;
					}
			 }
			 if (lastIsSpan) {
				 int spanStart=PublishDynamicActivity.this.mDynamicEditText.getText().getSpanStart(spans[spans.length-1]);
				 PublishDynamicActivity.this.mDynamicEditText.getText().delete(spanStart,len);	
			 }else{
				 PublishDynamicActivity.this.mDynamicEditText.getText().delete(len-1,len);
			 }							
		 } 
	}));	
	}
	
	private OnClickListener mClicklistener=new OnClickListener() {		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_head_back:
				PublishDynamicActivity.this.finish();
				break;
			case R.id.btn_publish_dynamic:
				//采用异步线程处理用户发布动态
				Thread publistTd = new Thread(new Runnable(){
				@Override
				public void run(){ //上传图片
					int photoCount=mSelectedPhotosList.size();
					String content= mDynamicEditText.getText().toString();
					//1、内容为null
					if (content==null) {
						 content="";
					}
					// getDyanamicText strips a trailing partial emoji code before the content is
					// judged empty or not.
					content=getDyanamicText(content);
					DynamicInfo dynInfo=new DynamicInfo();
					// Longitude, latitude and the city code all come from SysInfo.getLastLocation
					// at publish time.
					dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
					dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
					UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
					dynInfo.setCitycode(userLocation.getCitycode());
				    //2.有图片且内容不为空
					if (photoCount!=0&&!content.equals("")) {
						dynInfo.setContent(content);
						dynInfo.setType(2);//2是有图片的
						// A failed upload posts what 1011 with DONECODE_FAILED_NETWORK and
						// returns, so no create request is sent.
						if(!uploadResource()){
							mHandler.obtainMessage(1011, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
							return;
						}
						dynInfo.setResource(mRes);								
					}
					//3.有图片但内容为空
					else if(photoCount!=0&& content.equals("")){
						dynInfo.setContent("图片");//显示的是图片
						dynInfo.setType(2);//2是有图片的
						if(!uploadResource()){
							mHandler.obtainMessage(1011, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
							return;
						}
						dynInfo.setResource(mRes);
					}
					//4.无图片但内容不为空
					else if (photoCount==0&& !content.equals("")){
						dynInfo.setContent(content);
						dynInfo.setType(0);
						dynInfo.setResource("");
	
					}
					// mResize is whatever uploadResource last left there, "" for a text-only post
					// once no upload has run.
					dynInfo.setRessize(mResize);
					// Stored before the request so that mHandler can fill in the remaining fields
					// when the reply arrives.
					mTargetDynamicInfo=dynInfo;
					try {
						// The reply reaches mHandler; a NetworkException is turned into the same
						// what 1011 message used for upload failures.
						recAndDynReq.createDynamicInfo(dynInfo, mHandler);
					} catch (NetworkException e) {					
						e.printStackTrace();
						mHandler.obtainMessage(1011, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
					} //发出发布动态的命令
			     }});
				 if(checkData()){
					//判断网络是否good
					 if(NetworkHelper.checkPhoneNetWork(PublishDynamicActivity.this)){										
							// The progress dialog is shown before the thread starts, because every
							// handler path that ends the attempt cancels it.
							showProgressDialog();
							publistTd.start();						
					 }else{
						 UIHelper.showToast(PublishDynamicActivity.this, R.string.network_disabled);
						 return;
					 }								
				    }else{
						 UIHelper.showToast(PublishDynamicActivity.this, R.string.lb_dynamic_conment_tip);
							return;     
					 }									
								
			 break;
		 case R.id.btn_camera:
			 KeyBoardUtils.closeKeybord(mDynamicEditText, PublishDynamicActivity.this);
			 Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			 File imagePath = FileUtility.getLocalMsgImagePath();
			 try {	
			      // The temp file is named from the current millis with a ".jpg" suffix in the
			      // local message image folder; on IOException the camera is not launched.
			      File camaraImagFile = File.createTempFile(System.currentTimeMillis()+"", ".jpg", imagePath);
			      mcamaraImagFilePath = camaraImagFile.getAbsolutePath();
			 	  Uri tmpuri = Uri.fromFile(camaraImagFile);
			 	  // EXTRA_OUTPUT makes the camera write the full image to this file, so the result
			 	  // intent carries no data and the saved path is used instead.
			 	  i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
			 	  startActivityForResult(i, 1002);
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
			 break;
				case R.id.btn_photos:
					Intent intent = new Intent();
					intent.setClass(PublishDynamicActivity.this, ImgFileListActivity.class);
					// Started without a result code; the picked files come back through
					// onNewIntent under "files".
					startActivity(intent);
					break;
				case R.id.btn_face:
					if(mexpressionlayout.getVisibility()==View.GONE){   //如果表情是隐藏的，就隐藏软键盘并显示表情
						// The keyboard is hidden first and the panel shown 400 ms later, so the
						// two are not on screen together.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						//延迟显示表情部分
						 mexpressionlayout.postDelayed(new Runnable() {
                        public void run() {
                        	mexpressionlayout.setVisibility(View.VISIBLE);                 
                         }
                      }, 400);//延迟0.4s执行
						
				 		
					}else{
						mexpressionlayout.setVisibility(View.GONE);  //如果表情是显示的，就隐藏表情
		      		}
					break;
				}     
	        
			}
	};
	
//动态内容编辑处
		private OnClickListener mDynamicEditListener=new OnClickListener() {					
				@Override
				public void onClick(View v) {
						// Tapping the text field closes the emoji panel so the keyboard can take
						// its place.
						if(mexpressionlayout.getVisibility()==View.VISIBLE){
		            		mexpressionlayout.setVisibility(View.GONE);
				
						}		
				}
		}; 
		//发布动态内容输入框文字变化
		private TextWatcher mDynamicTextWatcher=new  TextWatcher(){
				private int selectionStart;
				private int selectonsEnd;
				private String beforeText = "";
				private String afterText = "";
					
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					// Snapshot of the text before the edit, used in afterTextChanged to find the
					// inserted or removed tail.
					beforeText = s.toString();
					
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
							int count) {
				}
	
				
				@Override
				public void afterTextChanged(Editable s) {			
					afterText = s.toString();
					String lastStr = "";
					// lastStr is the part added or removed at the end, worked out from the length
					// difference; it is only logged.
					if(afterText.length() > beforeText.length()){
						lastStr = afterText.substring(beforeText.length(),afterText.length());
					}else{
						lastStr = beforeText.substring(afterText.length(),beforeText.length());
					}
					Log.i(Tag,"lastStr = " + lastStr);
					Log.i(Tag,"afterText = " + afterText);
					// The counter shows UserHelper.calculateLength, not the raw char count.
					int number = UserHelper.calculateLength(s.toString(), 140);			
					dynamicIndex.setText(number+"");
					// When the count is over 140 the text is cut from index 140 to index number;
					// for example, 150 deletes 140..150 and puts the cursor at 140. The delete
					// fires this watcher again with the shorter text.
					if (number >140) {				
						s.delete(140, number);
						mDynamicEditText.setCursorVisible(true);
						mDynamicEditText.setSelection(140);						
					}				
				}					
		};
		
		/**
		 * 点击相册每个图片的监听
		 */
		private OnItemClickListener mGridPhotoListener=new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			    // Sends the whole selection as "photolist" to ImageRotationActivity; the cast
			    // holds because the field was created as an ArrayList. The result comes back as
			    // request 1012.
			    Intent intent = new Intent(PublishDynamicActivity.this,ImageRotationActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putStringArrayList("photolist",(ArrayList<String>) mSelectedPhotosList);
				intent.putExtras(bundle);
				startActivityForResult(intent,1012);
			}
	    };
	
		/**
		 * Shows each selected path as a thumbnail; getItem returns null and the item id is the
		 * position.
		 */
		private class GalleryAdapter extends BaseAdapter {
		    private Context mContext;
		    private int resourceId;
		    private List<String> mphotosList;
		    public GalleryAdapter(Context c, int textViewResourceId,List<String> photosList) {
		        mContext = c;
		        resourceId = textViewResourceId;
		        mphotosList=photosList;
		    }
		
		    public int getCount() {
		        return mphotosList.size();
		    }
		
		    public Object getItem(int position) {
		        return null;
		    }
		
		    public long getItemId(int position) {
		        return position;
		   }
			/**
			 * 加载相册中的图片
			 */
		   public View getView(int position, View convertView, ViewGroup parent) {
		       // Inflated views are reused when the grid passes one back, so only the image is
		       // refreshed.
		       if (null == convertView) {
                 convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
              }
			   ImageView photoImage = (ImageView) convertView.findViewById(R.id.small_photo);
			   // util.imgExcute gets the view and path and hands the bitmap to imgCallBack, which
			   // sets it on that view.
			   util.imgExcute(photoImage, imgCallBack, (String)mphotosList.get(position));
		       return convertView;
		     }
	     }
			  private ImgCallBack imgCallBack = new ImgCallBack() {
			     @Override
				public void resultImgCall(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				 }
			   };
	    //上传本地图片	
		private Boolean uploadResource(){
				mRes="";
				mResize= "";
				File filepath=FileUtility.getLocalMsgImagePath();
				List<File> uploadFilesList=new ArrayList<File>();
				for (int i = 0; i <mSelectedPhotosList.size(); i++) {
					// generateScaleImageToSD returns the file name of the scaled copy, which is
					// joined to the local image folder below.
					String smallPhoto=ImageUtils.generateScaleImageToSD(mSelectedPhotosList.get(i), Constants.PIC_SMALL_SIZE);
					String bigPhoto=ImageUtils.generateScaleImageToSD(mSelectedPhotosList.get(i), Constants.PIC_BIG_SIZE);
					String smallPhotopath=filepath.getAbsolutePath()+File.separator+smallPhoto;
					String bigPhotopath=filepath.getAbsolutePath()+File.separator+bigPhoto;
					if (mRes.equals("")) {
						mRes=smallPhoto+"|"+ bigPhoto;
					}else{
						mRes+=";"+smallPhoto+"|" + bigPhoto;
					}
					//如果是第一张图片，求出图片的mResize
					if (i==0) {
						// Only the first photo's size is recorded.
						mResize=ImageUtils.getImageViewWH(mSelectedPhotosList.get(i));
					}
					File smallFile=new File(smallPhotopath);
					File bigFile=new File(bigPhotopath);
					uploadFilesList.add(smallFile);
					uploadFilesList.add(bigFile);		
				}	
				
				File[] uploadArrayFile=new File[uploadFilesList.size()];
				uploadFilesList.toArray(uploadArrayFile);
				
				final InputStream bs=FileUtility.getZipInputStream(uploadArrayFile);
				final Map<String, String> headerParams = new HashMap<String, String>();
			    System.out.println("res = " +mRes);
			    headerParams.put("res", mRes);
			    headerParams.put("src", "2");
			    Boolean isUploadSuccess=false;
			    try{
			    	// Any exception, including a doneCode other than 0, makes the method return
			    	// false.
			    	JSONObject ret = wsReq.uploadMsgPictureZip(bs, headerParams);
			    	System.out.println("ret = " +ret);
			    	mRes = ret.getString("uuids");
			    	int doneCode = ret.getInt("doneCode");
			    	if(doneCode != 0){
			    		isUploadSuccess=false;
			    		throw new RuntimeException("上传失败");
			    	}
			    	isUploadSuccess=true;
			    }catch(Exception ex){
			    	isUploadSuccess=false;
			    	ex.printStackTrace();
			    }
			    System.out.println("isUploadSuccess = " +isUploadSuccess);			    
			    return isUploadSuccess;
			}			
	 private void showProgressDialog(){
		 // Indeterminate and not cancelable by the user; only cancleProgressDialog closes it.
		 mPreDialog =ProgressDialog.show(this, null, getString(R.string.lb_publishing), true, false);
	 }   
	 private void cancleProgressDialog(){
	 	 
	 	 // Needs showProgressDialog to have run, since mPreDialog is only assigned there.
	 	 if(mPreDialog.isShowing()){
	 		mPreDialog.cancel();
	 	}     	 
	 }
	 /**
	  * Created during field setup, so its messages are handled on the main thread; the worker
	  * thread and the create request reach the UI only through it.
	  */
	 private Handler mHandler = new Handler(){
		    @Override
			public void handleMessage(Message msg) {	
				// 10804 carries the create reply: arg1 is the done code and obj the JSON result.
				if(msg.what == 10804){
					Object value = msg.obj;
					int donecode = Integer.valueOf(msg.arg1);
					// Done code 0 closes the screen even when the reply has no infoid; in that
					// case nothing is saved locally.
					if(donecode == 0){
						System.out.println("ID_createDynamicInfo = " +msg.what );
						JSONObject dynamicinfo = (JSONObject)value;
						try {
							if(dynamicinfo.has("infoid")){
								
								// The server's infoid plus the local user fields and zeroed praise
								// and comment counts turn the sent post into a full entry for the
								// local list.
								long infoid = dynamicinfo.getLong("infoid");
								if(mTargetDynamicInfo != null){
								 mTargetDynamicInfo.setInfoid(infoid);
								 mTargetDynamicInfo.setUserid(mUserInfo.getUserid());
								 mTargetDynamicInfo.setUsername(mUserInfo.getUsername());
								 mTargetDynamicInfo.setShead(mUserInfo.getShead());
								 mTargetDynamicInfo.setSex(mUserInfo.getSex());
								 mTargetDynamicInfo.setTime(SysInfo.getCurrentTime());
								 mTargetDynamicInfo.setPraise(0);
								 mTargetDynamicInfo.setPraiseid(0);
								 mTargetDynamicInfo.setComment(0);
								 
								 savaToLocalData(mTargetDynamicInfo);
								 
								 mTargetDynamicInfo = null;
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cancleProgressDialog();
						finish();
					}else if(donecode != 108041){
						cancleProgressDialog();
					}else if(donecode == 108041){//内容违规
						cancleProgressDialog();
						UIHelper.showToast(PublishDynamicActivity.this, getString(R.string.lb_publish_illgal));						
					}					
				}else if(msg.what == 1011)	{
					  if(msg.arg1==Constants.DONECODE_FAILED_NETWORK){
							 cancleProgressDialog();
							 UIHelper.showToast(PublishDynamicActivity.this, R.string.network_disabled);
					  }
				}				
			}
	   };	   
	 @Override 
	 protected void onNewIntent(Intent intent) { 
		 super.onNewIntent(intent); 
		   Bundle bundle = intent.getExtras(); 
		   if(bundle!=null){ 	   
			   // The picker's "files" list replaces the whole selection and makes the grid
			   // visible.
			   if(bundle.getStringArrayList("files")!=null){
				   List<String> photosList=bundle.getStringArrayList("files");
				   if(photosList!=null){
					   mGridPhoto.setVisibility(View.VISIBLE);
					   mSelectedPhotosList.clear();
					   mSelectedPhotosList.addAll(photosList);
					   marryAdapter.notifyDataSetChanged();						   
				   }					  
			   }				  
		 } 
	  }
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// The camera photo replaces any earlier selection, leaving a single path.
			if(requestCode==1002){		
				if(resultCode==RESULT_OK){
					String path = null;				
					if (requestCode == 1002) {
					   path = mcamaraImagFilePath; 
					}				
					mGridPhoto.setVisibility(View.VISIBLE);
					mSelectedPhotosList.clear();
					mSelectedPhotosList.add(path);
					marryAdapter.notifyDataSetChanged();
								
				}
			}else if(requestCode==1012&&resultCode==RESULT_OK){
				String path=null;
				if(intent.hasExtra("path")){
					path=intent.getStringExtra("path");
				}else{
					path=mSelectedPhotosList.get(0);
				}
				mSelectedPhotosList.clear();
				mSelectedPhotosList.add(path);
				marryAdapter.notifyDataSetChanged();
			}			
        }	    		
	
}

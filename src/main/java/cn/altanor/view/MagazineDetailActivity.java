/*
 * Shows one magazine's photos in two tabbed grids, one ordered by "time" and one by "votes", and
 * lets the user join it and upload a cropped picture. onCreate reads the magazine id and name from
 * the intent extras, shows cached details from the local database and wires up the tabs, grids and
 * buttons. It then sends the info request and the first "time" page; the "votes" page is requested
 * only when its tab is first checked. Every network reply arrives on mHandler, which fills the
 * matching adapter and corrects its Pagination. Each adapter asks for its next page from getView
 * when its last item is drawn; uploads go from picking, to cropping, to a worker thread, and then
 * back to mHandler.
 */
package cn.altanor.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.MagazineInfoAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.MagazineInfo;
import cn.tornenia.entity.MagazinePhoto;
import cn.tornenia.entity.PhotoInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.MagazineRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.ManageActivity;

/**
 * 专辑详细界面
 */
public class MagazineDetailActivity extends BaseActivity {
	
	//the activity result:fetch the protocol
	private static final int RESULT_CODE_PROTECAL=101;
	
	private TabHost tabHost;
	private RadioGroup radioGroup;//标签管理器
	private int magazineId;//专辑
	private MagazineInfo magInfo;//专辑信息
	private UserInfo selfInfo;//个人信息
	private static final String LATEST="LATEST";//最新专辑
	private static final String RANKING="RANKING";//专辑排行
	
	/**
	 * One Pagination per grid: getPage is stepped forward by loadMore and back on a failed or
	 * refused query, and getCount is read as the page size.
	 */
	private Pagination lastestPage=new Pagination();//最新页信息
	private Pagination rankingPage=new Pagination();//排行页信息
	private GridView lastestGrid;//显示最新图片的GridView
    private MagGalleryAdapter latestAdapter;//显示最新图片的适配器
    private MagGalleryAdapter rankingAdapter;//显示排行图片的适配器
    private GridView rankingGrid;//显示排行图片的GridView
    /**
     * Set to REQ_MODE_REFRESH only after a successful upload, so that the next "time" reply
     * replaces the grid's items instead of appending to them; the handler sets it back to 0.
     */
    private int mode=0;// 0:普通模式 Constants.REQ_MODE_REFRESH:刷新模式
    /**
     * Guards the lazy first load of the ranking grid; it is reset to false only when that first
     * query fails to send, so checking the tab again retries.
     */
    private boolean rankingInited=false;//是否已经加载数据
	private ProgressDialog processDialog; //进度动画
	private MagazineInfoAdapter dbAdapter = new MagazineInfoAdapter(this);
	private UserInfoAdapter userAdapter = new UserInfoAdapter(this);
	/**
	 * Set when the camera is chosen and read back when request 1002 returns, because the camera
	 * writes to this file rather than returning data.
	 */
	private String camaraImagFilePath = null;
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	/**
	 * Comes from the server reply (joinin == 1) or from the participation screen returning OK; it
	 * decides whether the menu button opens that screen or the image-source dialog.
	 */
	private boolean joined=false;//是否参赛

	/**
	 * Message codes posted to mHandler by the upload thread.
	 */
	private static final int INNER_UPLOAD_IMAGE_ERROR = 1;
	private static final int INNER_APPEND_PHOTO = 2;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_detail);
		tabHost = (TabHost) findViewById(R.id.usertabhost);
		tabHost.setup();
		// Must run after tabHost.setup(), which TabHost requires before tabs are added.
		setupIntent();// 设置选项卡内容
		
		//返回按钮
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//初始化RadioGroup,绑定事件
		radioGroup = (RadioGroup)findViewById(R.id.space_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.tab_latest:tabHost.setCurrentTabByTag(LATEST);break;
					case R.id.tab_ranking:{
						// The ranking list is loaded lazily on first selection. rankingInited
						// becomes true once its query is sent.
						if(rankingInited==false){
							rankingInited=true;
							queryStarPhotos("votes");//里面，是异步查询
						}
						tabHost.setCurrentTabByTag(RANKING);
						break;}
					default:break;
				}
			}
		});
		
		// The launching intent must carry extras holding "magazineid" and "magazinename";
		// everything below depends on magazineId.
		Bundle bundle = getIntent().getExtras();
		magazineId = bundle.getInt("magazineid");
		String magName = bundle.getString("magazinename");
		aq.id(R.id.banner_head_title).text(magName);
		loadInitData(magazineId);
		
		// selfInfo is read once here; the menu button refuses users whose sex value is 1 with a
		// toast before any join or upload step.
		userAdapter.open();
		selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
		userAdapter.close();
		
		aq.id(R.id.bt_context_menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selfInfo.getSex()==1){
					UIHelper.showToast(MagazineDetailActivity.this, R.string.errmsg_rule_only_female);
					return;
				}
				if(!joined){
					Intent intent=new Intent(MagazineDetailActivity.this,PaticipantActivity.class);
					intent.putExtra("magazineid",magazineId);
					startActivityForResult(intent, RESULT_CODE_PROTECAL);
				}else{
					showFetchImageDialog();//选择图片
				}
			}
		});
		
		//显示封面
		if(magInfo!=null){
			String imgUrl =FileUtility.getFileURL(magInfo.getCover(), 2);
			aq.id(R.id.img_cover).image(imgUrl, true, false);
		}
		
		latestAdapter=new MagGalleryAdapter(this, "time");
		lastestGrid = aq.id(R.id.gridview_latest).getGridView();
		// The viewer gets the tapped position together with every photo loaded so far, the
		// ordering and the page size.
		lastestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent=new Intent(MagazineDetailActivity.this, MagazineImageViewActivity.class);
				intent.putExtra("magid", magazineId);
				intent.putExtra("position",position);
				intent.putExtra("pagesize", lastestPage.getCount());
				intent.putExtra("orderby", "time");
				intent.putParcelableArrayListExtra("photodata", latestAdapter.getValues());
				startActivity(intent);
				
			}
		});
		aq.id(R.id.gridview_latest).adapter(latestAdapter);
		
		rankingAdapter =new MagGalleryAdapter(this, "votes");
		rankingGrid = aq.id(R.id.gridview_ranking).getGridView();
		rankingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent=new Intent(MagazineDetailActivity.this, MagazineImageViewActivity.class);
				intent.putExtra("magid", magazineId);
				intent.putExtra("position",position);
				intent.putExtra("pagesize", rankingPage.getCount());
				intent.putExtra("orderby", "votes");
				intent.putParcelableArrayListExtra("photodata", rankingAdapter.getValues());
				startActivity(intent);
			}
		});
		aq.id(R.id.gridview_ranking).adapter(rankingAdapter);
		
		ManageActivity.registerHander(this, mHandler);
		
		// Only the "time" list is requested now; the "votes" list waits for its tab.
		queryMagIntrus();
		queryStarPhotos("time");
	}

	/**
	 * 从本地数据库加载专辑信息
	 */
	private void loadInitData(int magazineId) {
		dbAdapter.open();
		magInfo = dbAdapter.queryById(magazineId, MagazineInfo.class);
		dbAdapter.close();
	}

	/**
	 * 设置标签页
	 */
	private void setupIntent() {
		// 最新页面
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(LATEST).setIndicator(LATEST).setContent(R.id.gridview_latest);
		tabHost.addTab(tabSpec1);
		// 排行页面
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(RANKING).setIndicator(RANKING).setContent(R.id.gridview_ranking);
		tabHost.addTab(tabSpec2);
	}

	/**
	 * 异步请求专辑基本信息
	 */
	private void queryMagIntrus() {
		MagazineRequest magReq = (MagazineRequest) ApplicationContext.getBean("magazineRequest");
		try {
			magReq.getMagazineInfo(magazineId, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载更多的专辑模特
	 * @param orderBy
	 */
	private void loadMore(String orderBy) {
		// Any orderBy other than "time" selects the ranking page. For example, latest page 1
		// becomes 2, and the query then asks for that page.
		Pagination p=(orderBy.equals("time")?lastestPage:rankingPage);
		p.setPage(p.getPage()+1);
		queryStarPhotos(orderBy);
	}
	
	/**
	 * 查询专辑中的模特照片
	 */
	private void queryStarPhotos(String orderby) {
		// Each ordering gets its own response code, so mHandler knows which grid and Pagination a
		// reply belongs to.
		MagazineRequest magReq = (MagazineRequest) ApplicationContext.getBean("magazineRequest");
		try {
			Pagination page;
			AsynRequest req;
			if(orderby.equals("time")){
				req=new AsynRequest(mHandler, RESPONSE_BY_TIME);
				page=lastestPage;
			}else{
				req=new AsynRequest(mHandler, RESPONSE_BY_VOTES);
				page=rankingPage;
			}
			magReq.queryMagazineStarList(magazineId, orderby, page,req);
		} catch (NetworkException e) {
			e.printStackTrace();
			// If the send failed during a loadMore, the loading flag is cleared and the page
			// increment undone so the next scroll retries the same page; if it failed on the first
			// ranking load, rankingInited is reset.
			MagGalleryAdapter adapter=(orderby.equals("time")?latestAdapter:rankingAdapter);
			if(adapter.loading){
				adapter.loading=false;
				Pagination p=(orderby.equals("time")?lastestPage:rankingPage);
				p.setPage(p.getPage()-1);
			}else if(!orderby.equals("time")){
				rankingInited=false;
			}
			UIHelper.showToast(MagazineDetailActivity.this, R.string.network_disabled);
		}
	}
	
	/**
	 * Response codes for the two photo queries, carried in msg.what.
	 */
	public static final int RESPONSE_BY_TIME=100;
	public static final int RESPONSE_BY_VOTES=101;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message with what 10703 carries a MagazineInfo; the cover is refreshed from it and
			// joined is taken from its joinin value.
			if (msg.what == 10703) {
				MagazineInfo magInfo = (MagazineInfo) msg.obj;
				//显示封面
				String imgUrl =FileUtility.getFileURL(magInfo.getCover(), 2);
				aq.id(R.id.img_cover).image(imgUrl, true, false);
				joined=(magInfo.getJoinin()==1);
			}else if (msg.what == RESPONSE_BY_TIME){
				@SuppressWarnings("unchecked")
				List<MagazinePhoto> photos = (List<MagazinePhoto>) msg.obj;
				// Clearing loading lets getView trigger the next page again.
				latestAdapter.loading=false;
				// A page shorter than the requested count is taken as the last one. After that,
				// scrolling to the end no longer triggers loadMore.
				// A refused query (code in arg1) steps its page back instead.
				if(msg.arg1!=0){
					lastestPage.setPage(lastestPage.getPage()-1);
				}else if(photos.size()<lastestPage.getCount()){
					latestAdapter.setAllLoaded(true);
				}
				// In refresh mode the old items are cleared first, so the fresh first page
				// replaces the list rather than being added after stale entries.
				if(mode==Constants.REQ_MODE_REFRESH){
					latestAdapter.clear();
					mode=0;

			    }
				latestAdapter.addItems(photos);
				latestAdapter.updateDisplay();
		    }else if (msg.what == RESPONSE_BY_VOTES) {
				@SuppressWarnings("unchecked")
				List<MagazinePhoto> photos = (List<MagazinePhoto>) msg.obj;
				rankingAdapter.loading=false;
				// A refused query (code in arg1) steps its page back instead.
				if(msg.arg1!=0){
					rankingPage.setPage(rankingPage.getPage()-1);
				}else if(photos.size()<rankingPage.getCount()){
					rankingAdapter.setAllLoaded(true);
				}
				rankingAdapter.addItems(photos);
				rankingAdapter.updateDisplay();
				// Also set here so a reply marks the ranking list as loaded.
				rankingInited=true;
		    }else if (msg.what == INNER_APPEND_PHOTO) {
				// Closes the dialog opened in uploadImage, whatever the outcome.
				if(processDialog.isShowing()){
					processDialog.dismiss();
				}
				int doneCode= msg.arg1;
				// After a successful upload the latest list starts over: the Pagination is
				// replaced with a new one, allLoaded is cleared and refresh mode makes the reply
				// replace the grid.
				if(doneCode== Constants.DONECODE_SUCCESS){
					lastestPage=new Pagination();
					latestAdapter.setAllLoaded(false);
					mode=Constants.REQ_MODE_REFRESH;
					queryStarPhotos("time");
				}else if(doneCode==1001){
					UIHelper.showToast(MagazineDetailActivity.this, R.string.errmsg_join_mag_star_1001);
				}else if(doneCode==1002){
					UIHelper.showToast(MagazineDetailActivity.this, R.string.errmsg_join_mag_star_1002);
				}
			}else if (msg.what == INNER_UPLOAD_IMAGE_ERROR) {
				if(processDialog.isShowing()){
					processDialog.dismiss();
				}
				UIHelper.showToast(MagazineDetailActivity.this, R.string.network_disabled);
		    }
			super.handleMessage(msg);
	    }
	};

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Requests 1001 (gallery) and 1002 (camera) both lead to the crop request 1004, which asks
		// for a 1:1 crop of PIC_CROP_SIZE by PIC_CROP_SIZE written to the temp crop URI as JPEG.
		if(requestCode==1002 || requestCode==1001){
			if(resultCode == RESULT_OK){
				Uri uri=null;
				if(requestCode==1001){
					uri = intent.getData();
				}else if(requestCode==1002){
					// The camera result brings no data URI, so the file it was told to write is
					// used.
					uri=Uri.fromFile(new File(camaraImagFilePath));
				}
				if(uri!=null){
					Intent crop=new Intent("com.android.camera.action.CROP");
					crop.setDataAndType(uri, "image/*");
					crop.putExtra("crop", "true");
					crop.putExtra("aspectX", 1);
					crop.putExtra("aspectY", 1);
					crop.putExtra("outputX", Constants.PIC_CROP_SIZE);
					crop.putExtra("outputY", Constants.PIC_CROP_SIZE);
					crop.putExtra(MediaStore.EXTRA_OUTPUT, FileUtility.createTempCropedURi()); 
					crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					crop.putExtra("circleCrop", true);
					crop.putExtra("return-data", false);
					startActivityForResult(crop, 1004);
				}
			}
		}else if(requestCode==1004){
			// Because return-data is false, the extras only confirm that a result came back; the
			// image itself is read from the temp crop file.
			if (resultCode == RESULT_OK && intent != null) {
				Bundle extras = intent.getExtras(); // 上传裁剪后的图片
				if (extras != null) {
					File tempFile = FileUtility.createTempCropedFile();
					uploadImage(tempFile);
				}
			}
		}else if (requestCode == RESULT_CODE_PROTECAL) {
			// Once the participation screen returns OK, the user is marked as joined and goes
			// straight on to choosing a picture.
			if (resultCode == RESULT_OK && intent != null) {
				joined=true;
				showFetchImageDialog();
			}
		}


	}

	private void uploadImage(final File file) {
		// The dialog is shown on the UI thread before the worker starts; mHandler dismisses it for
		// both the success message and the error message.
		processDialog = ProgressDialog.show(this, "",getString(R.string.alert_uploading), true);
		//启动一个线程做异步调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the whole cropped file into memory and then hands it to uploadStar as
					// a stream.
					byte[] bitmapdata = new byte[(int) file.length()];
					DataInputStream dis = new DataInputStream(new FileInputStream(file));
					dis.readFully(bitmapdata);
					dis.close();
					InputStream bs = new ByteArrayInputStream(bitmapdata);					
					JSONObject ret = wsReq.uploadStar(magazineId,bs);
					
					// The server's doneCode goes into arg1 for mHandler; only on success are
					// photoid, big and small read into a PhotoInfo placed in obj.
					Message msg = mHandler.obtainMessage(INNER_APPEND_PHOTO);
					int doneCode = ret.getInt("doneCode");
					msg.arg1 = doneCode;
					if (doneCode == Constants.DONECODE_SUCCESS) { // 成功
						long id = ret.getLong("photoid");
						String big = ret.getString("big");
						String small = ret.getString("small");
						PhotoInfo photo=new PhotoInfo();
						photo.setPhotoid(id);
						photo.setBig(big);
						photo.setSmall(small);
						msg.obj=photo;
					}
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("cn.altanor", "error when upload photo", e);
					Message errMsg = mHandler.obtainMessage(INNER_UPLOAD_IMAGE_ERROR);
					mHandler.sendMessage(errMsg);
				}

			}
		}).start();
	}
	
	/**
	 * 上传照片:来源
	 * 0:本地图库中选择 1:从照相机照照片
	 */
	private void showFetchImageDialog() {
		// The order of the items must match the switch below: index 0 is the gallery and 1 the
		// camera.
		CharSequence[] items = { getString(R.string.lb_image_from_gallery), getString(R.string.lb_image_from_camera) };
		UIHelper.showImageDialog(this, items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i.setType("image/*");
					i.putExtra("return-data", true);
					Intent wrapperIntent = Intent.createChooser(i, null);
					startActivityForResult(wrapperIntent,1001);
					break;
				case 1:
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File imagePath = FileUtility.getLocalUserImagePath();
					try {
						// The file is created in the user image directory with a name built from
						// the current time, and its path is kept for the result of request 1002.
						File camaraImagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imagePath);
						camaraImagFilePath = camaraImagFile.getAbsolutePath();
						Uri tmpuri = Uri.fromFile(camaraImagFile);
						imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,tmpuri);
						startActivityForResult(imageCaptureIntent,1002);
					} catch (IOException e) {
						Log.e("cn.altanor", "error when get camera photo", e);
					}
					break;
				}
			}
		});
	}

	/**
	 * Backs one grid with the photos loaded so far, in arrival order; orderby chooses which list
	 * loadMore extends.
	 */
	private class MagGalleryAdapter extends BaseAdapter {
		ArrayList<MagazinePhoto> mItems = new ArrayList<MagazinePhoto>();
		private Context mContext;
		/**
		 * Set once a reply is shorter than the page size; it stops further loadMore calls until
		 * reset after an upload.
		 */
		private boolean allLoaded=false;//是否全部加载
		/**
		 * True while a page requested from getView is outstanding, which keeps repeated draws of
		 * the last item from sending duplicate queries.
		 */
		private boolean loading=false;
		private String orderby;

		public MagGalleryAdapter(Context c,String orderby) {
			mContext = c;
			this.orderby=orderby;
		}

		public void resetItems(List<MagazinePhoto> items) {
			mItems.clear();
			mItems.addAll(items);
		}

		public void addItem(MagazinePhoto item) {
			mItems.add(item);
		}
		
		public void addItems(List<MagazinePhoto> items) {
			mItems.addAll(items);
		}

		public void updateDisplay() {
			notifyDataSetChanged();
		}
		
		public void clear(){
			mItems.clear();
		}
		
		public void setAllLoaded(boolean allLoaded) {
			this.allLoaded = allLoaded;
		}

		public int getCount() {
			return mItems.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
		public ArrayList<MagazinePhoto> getValues() {
			return mItems;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mag_star_gallery_item, null);
			}
			ImageView v = (ImageView) convertView.findViewById(R.id.small_photo);
			TextView tv= (TextView)convertView.findViewById(R.id.star_vote_txt);
			MagazinePhoto photoInfo = mItems.get(position);
			// The label is the vote count followed by the localized suffix string.
			tv.setText(photoInfo.getVotes()+mContext.getString(R.string.lb_tickit));
			String imgUrl =FileUtility.getFileURL(photoInfo.getSmall(), 2);
			Bitmap placeholder = aq.getCachedImage(R.drawable.image_ph);
			if (aq.shouldDelay(position, v, parent, imgUrl)) {
				aq.id(v).image(placeholder, 1.0f);
			} else {
				aq.id(v).image(imgUrl, false, true, 0, 0,placeholder, 0, 1.0f);
			}
			// The tag keeps the row's MagazinePhoto with its view.
			convertView.setTag(photoInfo);
			
			//是否需要加载更多
			if(position==mItems.size()-1  && !allLoaded && !loading){//最后一条
				loading=true;
				loadMore(orderby);
			}
			return convertView;
		}
	}

}

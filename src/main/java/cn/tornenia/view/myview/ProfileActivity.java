/*
 * Shows one user's profile and lets them edit the nickname, signature, birthday, city, emotional
 * state and head image, then saves it to the server and the local database. onCreate reads the
 * user id from the intent, wires the click listeners, loads the stored row, parses a province/city
 * list from assets and paints the views. Edits change only the in-memory userInfo and repaint
 * through updateUserInfo(UserInfo). Save uploads a chosen head image on a worker thread, then
 * sends the profile. The handler then writes the row to the database and, if the head or signature
 * changed, posts a dynamic entry before finishing with RESULT_OK.
 */
package cn.tornenia.view.myview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.IntentUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.LimitedRangeDatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity{

    /**
     * Request codes for ProfileEditActivity results; CHANGE_BIRTHDAY_REQUEST also serves as the
     * managed dialog id for showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int CHANGE_NAME_REQUEST 	= 1;
    private static final int CHANGE_JOB_REQUEST      = 2;
    private static final int CHANGE_HOBBY_REQUEST 	= 3;
    private static final int CHANGE_SIGN_REQUEST     = 4;
    private static final int CHANGE_BIRTHDAY_REQUEST = 5;

    /**
     * Set just before the camera is launched and read back in onActivityResult. After a successful
     * update the file is deleted and the field reset to null.
     */
    private String   camaraImagFilePath     = null;
    /**
     * Non-null once a cropped image has been picked. It decides both whether save uploads a head
     * image and whether the dynamic entry says the head changed.
     */
    private Bitmap 	 headBitMap 	        = null;
    private int mSelectedSex 		        = -1;
    private boolean  readOnly               = false;
    /**
     * Taken from the launching intent; loadInitData uses it to find the stored row.
     */
    private long     userid;

    /**
     * Created by showProcessDialog; cancelProcessDialog dismisses it, so each cancel must follow a
     * show.
     */
    private ProgressDialog mpDialog ;
    
    /**
     * Working copy that the edit actions change in memory; it reaches the database only after the
     * server reports success.
     */
    private UserInfo userInfo;

    private UserInfoAdapter dbAdapter      = new UserInfoAdapter(this);
    private UserRequest userReq 		   = (UserRequest)ApplicationContext.getBean("userRequest");
    private WSRequest wsReq 			   = (WSRequest)ApplicationContext.getBean("wsRequest");
    private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");

    /**
     * Parallel tables indexed by province, then city: cityNameList[i][j] is shown and
     * cityCodeList[i][j] is stored. They stay null if the asset fails to load.
     */
    private String[] provNameList = null;
    private String[][] cityNameList = null;
    private String[][] cityCodeList = null;

    /**
     * Created when the activity is constructed, so it is bound to the main looper and its branches
     * may touch views and finish the activity.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Command.ID_updateUserInfo) {
            	System.out.println("ID_updateUserInfo");
                // arg1 carries the server done code; only Constants.DONECODE_SUCCESS counts as
                // success.
                int doneCode = msg.arg1;
                if(doneCode == Constants.DONECODE_SUCCESS){

                	// Reads the stored row before it is overwritten so the old signature can be
                	// compared with the edited one below.
                	UserInfo oldInfo = loadInitData();

                    dbAdapter.open();
                    dbAdapter.update(userInfo, true);
                    dbAdapter.close();
                    //remove the temporary camera image
                    if(camaraImagFilePath != null){
                        File cameraFile = new File(camaraImagFilePath);
                        if(cameraFile.exists()){
                            cameraFile.delete();
                        }
                        camaraImagFilePath = null;
                    }
                    //更新头像或者更新签名的情况下，发送动态信息
                    if(headBitMap != null || (oldInfo.getSign() == null ? userInfo.getSign() != null : !oldInfo.getSign().equals(userInfo.getSign()))){
                        DynamicInfo dynInfo = new DynamicInfo();
                        // The dynamic entry is stamped with the last known location and the city
                        // code derived from it.
                        dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
                        dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
                        UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
                	    String citycode = userLocation.getCitycode();
                        dynInfo.setCitycode(citycode);

                    	if(headBitMap != null){
                    		// Small and big head ids joined by "|", the same layout the upload
                    		// returns them in.
                    		String res = userInfo.getShead() + "|" + userInfo.getBhead();
                    		dynInfo.setContent("更新头像");
                    		dynInfo.setResource(res);
                    		System.out.println("res = " + res);
                    	}else{
                    		dynInfo.setContent("更新签名:" + userInfo.getSign());
                    		dynInfo.setResource("");
                    	}

                        try {
                            recAndDynReq.createDynamicInfo(dynInfo, mHandler);
                        }catch(NetworkException e){
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(10804);
                        }
                    }else{
                        // Nothing to post, so finish here with the same result the
                        // ID_createDynamicInfo branch returns.
                        cancelProcessDialog();
                        UIHelper.showToast(ProfileActivity.this, R.string.update_successed);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // Extras telling the caller which tab to show: targetTabIndex 4 and
                        // TabIndex 0.
                        intent.putExtra("targetTabIndex", 4);
                        intent.putExtra("TabIndex", 0);
                        finish();
                    }
                }else if(doneCode == 101021){
                	cancelProcessDialog();
                    UIHelper.showToast(ProfileActivity.this, R.string.errmsg_nickname_reduplicate);
                } else if(doneCode == 101022){
                    cancelProcessDialog();
                    UIHelper.showToast(ProfileActivity.this, R.string.errmsg_account_sensitive);
                }else if(doneCode == 101023){
                    cancelProcessDialog();
                    UIHelper.showToast(ProfileActivity.this, R.string.errmsg_account_sign_sensitive);
                }else{
                    cancelProcessDialog();
                    UIHelper.showToast(ProfileActivity.this, getText(R.string.errmsg_send_error));
                }
            }else if(msg.what == Command.ID_createDynamicInfo){
                // Finishes without reading arg1, so the profile update counts as done whatever the
                // dynamic post returned.
                cancelProcessDialog();
                UIHelper.showToast(ProfileActivity.this, R.string.update_successed);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                intent.putExtra("targetTabIndex", 4);
                intent.putExtra("TabIndex", 0);
                finish();
            }
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
	    
	    // The launching intent must carry a long "userid" extra; with no extras at all,
	    // getExtras() returns null and this line throws.
	    userid = getIntent().getExtras().getLong("userid");
	    
	    // Listeners read userInfo when clicked, not when registered, so wiring them before the
	    // data loads is fine.
	    registeEditAction();

	    userInfo = loadInitData();

        // load province and city lists from assets
        AssetManager assets = getAssets();
        try{
            InputStream inputStream = assets.open("city.txt");
            String city = readTextFile(inputStream);
            
            System.out.println("city = " + city);
            // Expected shape: an object whose "list" holds province objects, each with a "name"
            // plus parallel "cities" and "codes" arrays.
            JSONArray list = new JSONObject(city).getJSONArray("list");

            provNameList = new String[list.length()];
            cityNameList = new String[list.length()][];
            cityCodeList = new String[list.length()][];
            for(int i=0; i< list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                provNameList[i] = o.getString("name");
                JSONArray cities = o.getJSONArray("cities");
                JSONArray codes = o.getJSONArray("codes");
                cityNameList[i] = new String[cities.length()];
                // The code array is sized from "codes", not from "cities", so matching lengths in
                // the asset are what keep the two tables aligned.
                cityCodeList[i] = new String[codes.length()];

                System.out.println(" name = " + provNameList[i]);

                for(int j= 0; j< cities.length(); j++){
                    cityNameList[i][j] = cities.getString(j);
                }

                for(int k= 0; k< codes.length(); k++){
                    cityCodeList[i][k] = codes.getString(k);
                }
            }
        } catch(IOException io){
            io.printStackTrace();
        } catch(JSONException je){
            je.printStackTrace();
        }

	    // First paint of the stored data; later edits repaint through the same method.
	    updateUserInfo(userInfo);
	}
	
	/**
	 * Reads the whole stream into memory in 1 KB chunks and decodes it with the platform default
	 * charset. An IOException is swallowed and whatever was read so far is returned.
	 */
	private String readTextFile(InputStream inputStream) { 
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte buf[] = new byte[1024]; 
	    int len;  
	    try {
	        while((len = inputStream.read(buf)) != -1){
	            outputStream.write(buf,0, len);
	        }
	        outputStream.close();
	        // The input stream is closed only when the read loop ends normally.
	        inputStream.close();
	    }catch(IOException e){
	    }
	    
	    return outputStream.toString();
	}
	
	private void registeEditAction(){
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	    aq.id(R.id.bt_save).clicked(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Save requires a non-blank nickname and a set birthday; otherwise it only shows a
	    		// toast and sends nothing.
	    		if( StringUtility.isBlank(userInfo.getUsername()) ){
                    UIHelper.showToast(ProfileActivity.this, getText(R.string.errmsg_nickname_empty));
	    		}else if(userInfo.getBirthday() == null) {
	    			UIHelper.showToast(ProfileActivity.this, getText(R.string.errmsg_birthday_empty));
	    		}else{
                    showProcessDialog();

                    // Upload and request run off the UI thread; failures reach the UI through
                    // mHandler.post.
                    new Thread(new Runnable(){
                        public void run(){
                            try{
                            	//上传头像
                            	if( headBitMap != null ){
                            		// The same helper onActivityResult uses to read the cropped
                            		// result, so the upload sends the image the user just cropped.
                            		File headFile = FileUtility.createTempCropedFile();
                            		WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");

                            		if( headFile.exists() ){
		                                // The same file is zipped twice, and the reply's "uuids"
		                                // is split on "|": a reply of "a|b" stores "a" as the
		                                // small head and "b" as the big head.
		                                File[] files = new File[]{headFile,headFile};
	                                	String[] uids = null;
                                        HashMap<String, String> headerParams = new HashMap<String, String>();
                                        String res = headFile.getName() + "|" + headFile.getName();
                                        headerParams.put("res", res);
                                        headerParams.put("src", "1");
                                        
                                        InputStream bs = FileUtility.getZipInputStream(files);

                                        JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);

                                        uids = ret.getString("uuids").split("\\|");
                                        int doneCode = ret.getInt("doneCode");

                                        // A failed upload throws into the catch below, which shows
                                        // an error and dismisses the progress dialog; the profile
                                        // is then not sent.
                                        if (doneCode != Constants.DONECODE_SUCCESS) {
                                            throw new RuntimeException("error upload head image");
                                        }

                                        userInfo.setShead(uids[0]);
                                        userInfo.setBhead(uids[1]);
                            		}
                            	}
                            	// The no-argument overload sends the profile to the server; the
                            	// reply is handled in mHandler. If the crop file is missing, the
                            	// profile goes out without new head ids.
                            	updateUserInfo();
                            }catch(Exception e){
                                Log.e("cn.altanor", "error",e);
                                mHandler.post(new Runnable(){
                                	public void run(){
                                        UIHelper.showToast(ProfileActivity.this, getText(R.string.errmsg_send_error));
		                                cancelProcessDialog();
                                	}
                                });
                            }
                        }
                    }).start();
	    		}
	        }   
	    });
	    
	    aq.id(R.id.bt_profile_head).clicked(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		final String[] items = new String[]{getString(R.string.lb_image_from_gallery),getString(R.string.lb_image_from_camera)};

				CustomAlert.showAlert(ProfileActivity.this, "选择", items, null, new CustomAlert.OnAlertSelectId(){
					public void onClick(int which){
						// Guards against an index outside the two offered choices.
						if (which < 0 || which >= items.length) {
							return;
						}

						switch (which) {
							case 0: {
								startActivityForResult(IntentUtil.newImageIntent(), Constants.REQUEST_IMAGE_ACTIVITY);
							}
							break;
							case 1: {
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

								File imagePath = FileUtility.getLocalUserImagePath();
								File camaraImagFile = null;
								try {
                                    // Temp JPEG named from the current millisecond time in the
                                    // user image directory. Its path is kept so the camera result
                                    // can be found; on IOException the camera is not launched.
                                    camaraImagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imagePath);
                                    camaraImagFilePath = camaraImagFile.getAbsolutePath();
								    Uri photoUri = Uri.fromFile(camaraImagFile);
								    i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
								    startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
                                }catch(IOException io){
                                    Log.e("cn.altanor", "error when get camera photo", io);
                                }
							}
						}
					}
				}, null);
	        }
	    });

        aq.id(R.id.bt_profile_birthday).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(CHANGE_BIRTHDAY_REQUEST);
            }
        });

        aq.id(R.id.bt_profile_sign).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                resultIntent.putExtra("title", getString(R.string.title_profile_change_sign));
                resultIntent.putExtra("content", userInfo.getSign());
                resultIntent.putExtra("tips", "");
                startActivityForResult(resultIntent, CHANGE_SIGN_REQUEST);
            }
        });

        aq.id(R.id.bt_profile_nickname).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                resultIntent.putExtra("title", getString(R.string.title_profile_change_nickname));
                resultIntent.putExtra("content", userInfo.getUsername());
                resultIntent.putExtra("tips", "");
                startActivityForResult(resultIntent, CHANGE_NAME_REQUEST);
            }
        });

        aq.id(R.id.bt_profile_address).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                // On a valid pick the city code goes into city and "Province-City" text into prov.
                // For example, indices 2 and 0 store cityCodeList[2][0] and provNameList[2] + "-"
                // + cityNameList[2][0].
                CustomAlert.showAlertWheel(v.getContext(), provNameList, cityNameList, new CustomAlert.OnAlertWheelSelectedId(){
                    public void onSelected(int countryId, int cityid){
                        if(countryId >= 0 && cityid >= 0){
                            String code = cityCodeList[countryId][cityid];
                            userInfo.setCity(code);

                            String bankAdress = provNameList[countryId] + "-" + cityNameList[countryId][cityid];
                            userInfo.setProv(bankAdress);
                            updateUserInfo(userInfo);
                        }
                    }
                });
            }
        });

        aq.id(R.id.bt_profile_state).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                final String[] items = getResources().getStringArray(R.array.state_array);
                CustomAlert.showAlert(ProfileActivity.this, "选择", items, null, new CustomAlert.OnAlertSelectId(){
                    public void onClick(int which){
                        if (which < 0 || which >= items.length) {
                            return;
                        }
                        // Emotion is stored as the index into state_array; updateUserInfo maps it
                        // back through the same array.
                        userInfo.setEmotion(which);
                        updateUserInfo(userInfo);
                    }
                }, null);
            }
        });
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Gallery and camera results both feed a crop request (1004), whose result is handled in
        // the next branch.
        if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY ||
                requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
            	Uri uri = null;
                if(requestCode == Constants.REQUEST_IMAGE_ACTIVITY){

                    uri = intent.getData();
                }else if(requestCode == Constants.REQUEST_CAMERA_ACTIVITY){
					// The camera writes to the file named in EXTRA_OUTPUT, so the image is read
					// from camaraImagFilePath, not from the returned intent.
					ImageUtils.rotateImage(camaraImagFilePath, this);
					uri = Uri.fromFile(new File(camaraImagFilePath));
                }

                if(uri != null){
                	Intent cropIntent = UIHelper.buildPhotoCropIntent(uri,Constants.PIC_CROP_SIZE);
	                startActivityForResult(cropIntent, 1004);
                }
            }
        }else if(requestCode == 1004){
        	if(resultCode == RESULT_OK){
        		// The cropped image is read from the temp crop file, scaled, rounded and shown at
        		// once. It is uploaded only when save is pressed.
        		if( intent != null ){
        			File headFile = FileUtility.createTempCropedFile();
        			headBitMap = ImageUtils.generateScalaInBitmap(headFile.getAbsolutePath(),Constants.PIC_HEAD_SMALL_SIZE);
                    headBitMap = ImageUtils.toRoundCorner(headBitMap, Constants.PIC_HEAD_ROUND_CORNER);
        			aq.id(R.id.user_item_head).image(headBitMap);
        		}
        	}
        }else if(resultCode == RESULT_OK){
            if( requestCode == CHANGE_NAME_REQUEST){
            	String name = intent.getStringExtra("username");
            	userInfo.setUsername(name);
                updateUserInfo(userInfo);
            }else if( requestCode == CHANGE_SIGN_REQUEST){
                String sign = intent.getStringExtra("sign");
                userInfo.setSign(sign);
                updateUserInfo(userInfo);
            }
        }
    }
	
    /**
     * Unlike the public updateUserInfo(UserInfo), which only repaints views, this overload sends
     * userInfo to the server.
     */
    private void updateUserInfo() throws NetworkException {
    	userReq.updateUserInfo(userInfo, mHandler);
    }

    /**
     * Opens and closes the adapter around one lookup. It returns whatever getUserInfoById gives
     * for userid.
     */
    private UserInfo loadInitData(){
        dbAdapter.open();
        UserInfo user = dbAdapter.getUserInfoById(userid);
        dbAdapter.close();

        return user;
    }

    /**
     * Repaints the views from user. A null user or null field leaves the matching view unchanged,
     * and the head is reloaded only when a small head id is present.
     */
    public void updateUserInfo(UserInfo user) {
    	if(user != null){
    		String birthday = user.getBirthday();

    		if(!StringUtility.isBlank(user.getShead())){
		        String headImgUrl = FileUtility.getFileURL(user.getShead(),2);
                ImageLoaderUtil.loadImage(aq.id(R.id.user_item_head).getImageView(), null, new String[]{headImgUrl});
    		}

    		if( user.getUsername() != null ){
                aq.id(R.id.user_nickname).text(user.getUsername());
    		}

    		if( user.getSign() != null ){
                aq.id(R.id.user_item_sign).text(user.getSign());
    		}

            if( user.getProv() != null ){
                aq.id(R.id.user_item_address).text(user.getProv());
            }

            // The constellation is derived from the same birthday string, so both views change
            // together.
            if( StringUtility.isNotBlank(birthday) ) {
                aq.id(R.id.user_item_birthday).text(birthday);
                aq.id(R.id.user_item_constellation).text(UserHelper.getConstellation(user.getBirthday(), this));
            }

            //情感状态
            int stateNum =  user.getEmotion();
            String[] state_array = getResources().getStringArray(R.array.state_array);
		    // An index outside state_array, such as -1, leaves the state text unchanged.
		    if(stateNum >= 0 && stateNum < state_array.length && state_array[stateNum] != null) {
                aq.id(R.id.user_item_state).text(state_array[stateNum]);
		    }
        }
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener= 
    	new DatePickerDialog.OnDateSetListener(){
			// DatePicker and Calendar both use zero-based months, so they line up: year 1990,
			// month 4, day 7 becomes "1990-05-07".
			public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                Date birthday = cal.getTime();
                userInfo.setBirthday(DateUtility.getStrDate(birthday,"yyyy-MM-dd"));
                updateUserInfo(userInfo);
			}
    };
    
    @Override
	protected Dialog onCreateDialog (int id, Bundle args){
     	// Built once per id by the managed-dialog mechanism: it opens on today and is limited to
     	// 1900-01-01 through the current moment.
     	Dialog dialog = null;
     	switch (id) {
     		case CHANGE_BIRTHDAY_REQUEST:{
     			Calendar cal = Calendar.getInstance();
                Calendar minDate = Calendar.getInstance();
                minDate.set(1900,0,1);
                Calendar maxDate = Calendar.getInstance();
			    dialog = new LimitedRangeDatePickerDialog(this, onDateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),minDate,maxDate);
                break;
     		}
     	}
     	return dialog;
    }
    
    @Override
	protected void onPrepareDialog (int id, Dialog dialog) {
    	switch (id) {
    		case CHANGE_BIRTHDAY_REQUEST:{
    			// Runs before each showing, so the picker moves to the stored birthday even though
    			// the dialog itself is reused.
    			if( StringUtility.isNotBlank(userInfo.getBirthday()) ){
					try {
                        Date birthday = DateUtils.parseDate(userInfo.getBirthday(), new String[]{"yyyy-MM-dd"});
                        DatePickerDialog dtDialog = (DatePickerDialog)dialog;

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(birthday);

						dtDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) );
					} catch (DateParseException e) {
						e.printStackTrace();
					}
    			}
    			break;
    		}
    	}
    }

    private void showProcessDialog() {
        // Indeterminate and cancelable, so the user can dismiss it while the request is still
        // running.
        mpDialog = ProgressDialog.show(this, getString(R.string.lb_alert), getString(R.string.lb_saving), true, true);
    }

    private void cancelProcessDialog() {
        mpDialog.dismiss();
    }
}

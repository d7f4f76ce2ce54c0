/*
 * Sends account and system requests to a REST backend and turns the JSON replies into results or
 * stored app state. Most methods fill a header map and a form map, send them through RestHandler,
 * and return the integer "doneCode" from the reply, which is -1 when the reply lacks it. On
 * success, register, login and the WxUserInfo form of publicLogin pass the reply to
 * PubLoginHelper.handleResult, and reconnect passes it to PubLoginHelper.handleServerAddr.
 * getAppConstants and firstOpen run on new threads and report only through
 * SharedPreferencesUtility. getAppConstants sends the stored version of each constant group and
 * stores any newer data the reply brings.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.bean.pojo.WxUserInfo;
import cn.tornenia.common.Channel;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.PubLoginHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.SystemUtils;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.rest.RestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state in fields: every method builds fresh maps, so concurrent calls share
 * only the static helpers they use, such as SysInfo and SharedPreferencesUtility.
 */
public class AccountRequestImpl implements AccountRequest {

    @Autowired
    private BusiRequest busiRequest;

    /* 注册 */
    @Override
    public int register(long userid, String phone, String chptacha, String passwd, int ntry) throws NetworkException {
        // The form carries the user id, mobile, captcha, retry count ntry and the password
        // encrypted with UserHelper.desCrypto keyed by UserHelper.finger. The headers carry
        // Channel.get() and the SysInfo sequence.
        Map<String, String> formParams = new HashMap<String, String>();
        Map<String, String> headParams = new HashMap<String, String>();
        int _chnl = Channel.get();
        headParams.put("_chnl", "" + _chnl);
        headParams.put("_piv", "" + SysInfo.getSequence());
        formParams.put("userid", "" + userid);
        formParams.put("mobile", phone);
        formParams.put("passwd", UserHelper.desCrypto(passwd, UserHelper.finger));
        formParams.put("captcha", chptacha);
        formParams.put("ntry", String.valueOf(ntry));

        JSONObject result = RestHandler.post("http://api.example/web/account/register", headParams,
                formParams);
        LogUtil.info("register", result.toString());

        // A missing doneCode reads as -1, so a malformed reply counts as failure and skips the
        // local login step below.
        int doneCode = JSONHelper.getInt(result, "doneCode", -1);

        if (doneCode == 0) {
            // handleResult gets the plain password as typed, not the encrypted form sent above,
            // plus a fixed status of -2. login passes the status the server returns instead.
            PubLoginHelper.handleResult(result, passwd, 0, -2);
        }
        return doneCode;
    }

    /* 登录 */
    @Override
    public int login(String username, String passwd, int logtype) throws NetworkException {

        Map<String, String> formParams = new HashMap<String, String>();
        Map<String, String> headParams = new HashMap<String, String>();
        formParams.put("logname", username);
        // logtype 1 sends the password unchanged and logtype 0 sends it encrypted. Any other value
        // sends neither passwd nor logtype, leaving the server to reject the request.
        if (logtype == 1) {
            formParams.put("passwd", passwd);
            formParams.put("logtype", String.valueOf(1));
        } else if (logtype == 0) {
            formParams.put("passwd", UserHelper.desCrypto(passwd, UserHelper.finger));
            formParams.put("logtype", String.valueOf(0));
        }

        headParams.put("_piv", "" + SysInfo.getSequence());
        int _chnl = Channel.get();
        // A channel of 0 adds no header at all. The key here is "chnl", while register and
        // getLatestVersion send the channel under "_chnl".
        if (_chnl != 0) {
            headParams.put("chnl", "" + _chnl);
        }
        JSONObject result = RestHandler.post("http://api.example/web/account/login", headParams,
                formParams);
        LogUtil.info("login", result.toString());
        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        if (doneCode == 0) {
            // On success the reply must hold a numeric status. Integer.valueOf throws an unchecked
            // NumberFormatException for a non-numeric value, and that exception passes through the
            // NetworkException signature.
            String status = JSONHelper.getString(result, "status");
            PubLoginHelper.handleResult(result, passwd, 0, Integer.valueOf(status));
        }
        return doneCode;
    }

    /* 其他登录 */
    @Override
    public JSONObject publicLogin(String pubid, String pubname, int pubtype) throws NetworkException {
        // Returns the raw reply without reading doneCode or touching local login state, so the
        // caller must interpret success itself.
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("pubid", pubid);
        formParams.put("pubtype", pubtype + "");
        formParams.put("pubname", pubname);

        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", "" + SysInfo.getSequence());

        JSONObject result = RestHandler.post("http://api.example/web/account/publiclogin", headParams,
                formParams);
        return result;

    }

    /* 其他登录 */
    @Override
    public int publicLogin(WxUserInfo wxUserInfo, int pubtype) throws NetworkException {
        // The WxUserInfo fields supply the id, nickname, province, city and head image URL, and
        // the server's reply drives the local login.
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("pubid", wxUserInfo.getUnionid());
        // The pubtype form field is always "0". The pubtype argument reaches only handleResult
        // below.
        formParams.put("pubtype", "0");
        formParams.put("pubname", wxUserInfo.getNickName());
        // A sex of 1 is sent as 1, and every other value, 2 included, is sent as 0.
        int sex = 0;
        if (wxUserInfo.getSex() == 1) {
            sex = 1;
        } else if (wxUserInfo.getSex() == 2) {
            sex = 0;
        }
        formParams.put("sex", String.valueOf(sex));
        formParams.put("prov", wxUserInfo.getProvince());
        formParams.put("city", wxUserInfo.getCity());
        formParams.put("head", wxUserInfo.getHeadimgurl());
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", "" + SysInfo.getSequence());

        JSONObject result = RestHandler.post("http://api.example/web/account/publiclogin", null,
                formParams);

        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        if (doneCode == 0) {
            // This form of login has no password typed by the user. The password stored by
            // handleResult is the one the server returns. The status must be numeric, as in login.
            String passwd = JSONHelper.getString(result, "passwd");
            String status = JSONHelper.getString(result, "status");
            PubLoginHelper.handleResult(result, passwd, pubtype, Integer.valueOf(status));
        }
        return doneCode;
    }

    /* 取回密码 */
    @Override
    public int fetchPassword(String value, int type) throws NetworkException {

        // value and type go to the server unchanged. Only the doneCode comes back, and no local
        // state is changed.
        Map<String, String> formParams = new HashMap<String, String>();
        Map<String, String> headParams = new HashMap<String, String>();
        formParams.put("value", value);
        formParams.put("type", type + "");

        headParams.put("_piv", "" + SysInfo.getSequence());

        JSONObject result = RestHandler
                .post("http://api.example/web/account/fetchpassword", null, formParams);

        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        return doneCode;
    }

    /* 获取验证码 */
    @Override
    public int getCaptcha(String mobile, int src) throws NetworkException {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", "" + SysInfo.getSequence());

        // The signature is the MD5 of apptype + "&" + mobile + "-" + key. For example, apptype
        // "A", mobile "13800000000" and key "k1" give "A&13800000000-k1" before hashing. The
        // random key travels in the "key" header and the digest in the "str" form field.
        String key = UserHelper.getRandomKey();
        String signature = SysInfo.getApptype() + "&" + mobile + "-" + key;
        signature = UserHelper.encryptToMD5(signature);
        headParams.put("key", key);
        headParams.put("_piv", "" + SysInfo.getSequence());

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("mobile", mobile);
        formParams.put("src", String.valueOf(src));
        formParams.put("str", signature);

        // This request is a GET, so the form map is passed as query parameters.
        JSONObject result = RestHandler.get("http://api.example/web/sys/captcha", headParams,
                formParams);

        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        return doneCode;
    }

    @Override
    public int getUserTagInfoList() throws NetworkException {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", "" + SysInfo.getSequence());
        // The 0 start value is always replaced: by the reply's doneCode, or by -1 in the catch.
        int doneCode = 0;
        try {
            JSONObject result = RestHandler.get("http://api.example/web/sys/usertaginfo", headParams);
            doneCode = JSONHelper.getInt(result, "doneCode", -1);
            if (doneCode == 0) {

                // A successful reply without "list" still returns 0 and leaves the previously
                // stored tags untouched.
                if (result.has("list")) {
                    JSONArray list = result.getJSONArray("list");
                    // These field names are passed to JSONHelper.json2Bean along with each
                    // element.
                    String[] convertField = { "tagid", "tag" };
                    List<UserTags> usertagsList = new ArrayList<UserTags>();
                    // Every element is converted before anything is stored. A JSONException midway
                    // therefore leaves both the saved string and SysInfo unchanged and returns -1.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsontag = list.getJSONObject(i);
                        UserTags usetag = JSONHelper.json2Bean(jsontag, UserTags.class, convertField);
                        usertagsList.add(usetag);
                    }
                    // The raw array text is kept in preferences under "splash_user_tags", and the
                    // parsed list is published through SysInfo.setUsertagsList.
                    SharedPreferencesUtility.putString("splash_user_tags", list.toString());
                    SysInfo.setUsertagsList(usertagsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            doneCode = -1;
        }

        return doneCode;
    }

    /* 找回登录密码 */
    @Override
    public int updatePassword(String phone, String chptacha, String passwd) throws NetworkException {

        // The password is encrypted the same way as in register. The mobile and captcha prove
        // ownership in place of the old password.
        Map<String, String> formParams = new HashMap<String, String>();
        Map<String, String> headParams = new HashMap<String, String>();
        formParams.put("mobile", phone);
        formParams.put("captcha", chptacha);
        formParams.put("passwd", UserHelper.desCrypto(passwd, UserHelper.finger));

        headParams.put("_piv", "" + SysInfo.getSequence());

        JSONObject result = RestHandler.post("http://api.example/web/account/updatepassword",
                headParams, formParams);

        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        return doneCode;
    }

    @Override
    public int reconnect() throws NetworkException {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", "" + SysInfo.getSequence());
        // Unlike the other calls, the address comes from SysInfo.getServAddr(), so it follows
        // whatever server address was last stored.
        JSONObject result = RestHandler.get(SysInfo.getServAddr() + "/service/reconnect", headParams);
        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        if (doneCode == 0) {
            // Only a successful reply updates the server address, so a failure keeps the previous
            // one.
            PubLoginHelper.handleServerAddr(result);
        }
        return doneCode;

    }

    @Override
    public JSONObject getLatestVersion() throws NetworkException {
        // Sends the sequence, version, app type and channel as headers through
        // RestHandler.getCustomHeader, and returns the reply unread.
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", "" + SysInfo.getSequence());
        headParams.put("_ver", SysInfo.getVersion());
        headParams.put("_tye", SysInfo.getApptype());
        headParams.put("_chnl", "" + Channel.get());

        JSONObject result = RestHandler.getCustomHeader("http://api.example/web/sys/version",
                headParams);
        return result;
    }

    @Override
    public void getAppConstants() throws NetworkException {

        // The whole exchange runs on a new thread, so the method returns at once. Failures inside
        // the thread are caught and printed, and the declared NetworkException does not reach the
        // caller.
        Runnable consTd = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> queryParams = new HashMap<String, String>();

                    // Each group sends the version stored for it, or 0 if none has been stored
                    // yet. Raising a stored version is how a group stops being sent again.
                    queryParams.put(
                            "vsplash",
                            String.valueOf(SharedPreferencesUtility.getInt(
                                    "vsplash_version", 0)));
                    queryParams
                            .put("vimpress", String.valueOf(SharedPreferencesUtility.getInt(
                                    "vimpress_version", 0)));

                    queryParams.put(
                            "vindustry",
                            String.valueOf(SharedPreferencesUtility.getInt(
                                    "vindustry_version", 0)));

                    queryParams.put("vvehicle", String.valueOf(SharedPreferencesUtility.getInt(
                            "vvehicle_version", 0)));
                    queryParams.put("vgroupcity",
                            String.valueOf(SharedPreferencesUtility.getInt(
                                    "vgroupcity_version", 0)));
                    queryParams.put("vbanner", String.valueOf(SharedPreferencesUtility.getInt(
                            "vbanner_version", 0)));

                    queryParams.put("vmedal", String.valueOf(SharedPreferencesUtility.getInt(
                            "vmedal_version", 0)));

                    JSONObject result = RestHandler.get("http://api.example/web/sys/appconstants",
                            null, queryParams);

                    int doneCode = JSONHelper.getInt(result, "doneCode", -1);

                    // Each group present in a successful reply overwrites both its stored data and
                    // its stored version. Groups missing from the reply keep their old values.
                    if (doneCode == 0) {
                        if (result.has("splash")) {
                            System.out.println("splash = " + result.getString("splash"));
                            final int vsplash = JSONHelper.getInt(result, "vsplash", 0);
                            final JSONObject splash = result.getJSONObject("splash");
                            final JSONArray array = splash.getJSONArray("list");
                            // The key has the form width x height, for example "1080x1920", and is
                            // matched against the keys of each entry in the splash list.
                            final String targetDisplay = UIHelper.getDisplayWidth() + "x"
                                    + UIHelper.getDisplayHeight();
                            Runnable loadBusinessImage = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A changed splash version deletes the old cached image
                                        // before the new one is downloaded into the same file
                                        // name.
                                        int oldVsplash = SharedPreferencesUtility.getInt(
                                                "vsplash_version", 0);
                                        if (oldVsplash != vsplash) {
                                            FileUtility.cleanTempCropedFile("tempBusinessImAGE1.jpg");
                                        }

                                        String loadStr = null;
                                        // The loop does not break, so the last entry holding the
                                        // display key wins. If no entry has it, the "common" image
                                        // is used.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject o = array.getJSONObject(i);
                                            if (o.has(targetDisplay)) {
                                                loadStr = o.getString(targetDisplay);
                                            }
                                        }
                                        if (loadStr == null) {
                                            loadStr = splash.getString("common");
                                        }
                                        String loadBusinessUrl = FileUtility.getFileURL(loadStr, 3);

                                        String localfilePath = FileUtility.createTempCropedFile(
                                                "tempBusinessImAGE1.jpg").getAbsolutePath();
                                        FileUtility.downloadImage(loadBusinessUrl, localfilePath);
                                        // The splash version is saved only after the download
                                        // returns, and any exception resets it to 0. The next
                                        // constants request therefore asks for the splash again.
                                        SharedPreferencesUtility.putInt(
                                                "vsplash_version", vsplash);
                                    } catch (Exception e1) {
                                        SharedPreferencesUtility.putInt(
                                                "vsplash_version", 0);
                                    }
                                }
                            };
                            // 用户登陆后才执行图片加载
                            if (SysInfo.getUserid() != 0) {
                                new Thread(loadBusinessImage).start();
                            }

                        }

                        // Stored data keys differ by group: "vimpress", "vindustry" and "vvehicle"
                        // carry a v prefix, while "medal", "banner" and "groupcity" do not.
                        // Readers must use these exact keys.
                        if (result.has("impress")) {
                            int vimpress = JSONHelper.getInt(result, "vimpress", 0);
                            SharedPreferencesUtility.putInt("vimpress_version",
                                    vimpress);
                            SharedPreferencesUtility.putString("vimpress",
                                    result.getString("impress"));
                            LogUtil.info("appconstants", result.getString("impress"));
                        }

                        if (result.has("industry")) {
                            int vindustry = JSONHelper.getInt(result, "vindustry", 0);
                            SharedPreferencesUtility.putInt("vindustry_version",
                                    vindustry);
                            SharedPreferencesUtility.putString("vindustry",
                                    result.getString("industry"));
                            LogUtil.info("appconstants", result.getString("industry"));
                        }

                        if (result.has("vehicle")) {
                            int vvehicle = JSONHelper.getInt(result, "vvehicle", 0);
                            SharedPreferencesUtility.putInt("vvehicle_version",
                                    vvehicle);
                            SharedPreferencesUtility.putString("vvehicle",
                                    result.getString("vehicle"));
                            LogUtil.info("appconstants", result.getString("vehicle"));
                        }
                        if (result.has("medal")) {
                            int vmedal = JSONHelper.getInt(result, "vmedal", 0);
                            SharedPreferencesUtility.putInt("vmedal_version",
                                    vmedal);
                            SharedPreferencesUtility.putString("medal",
                                    result.getString("medal"));
                            LogUtil.info("appconstants", result.getString("medal"));
                        }
                        if (result.has("banner")) {
                            int vbanner = JSONHelper.getInt(result, "vbanner", 0);
                            SharedPreferencesUtility.putInt("vbanner_version",
                                    vbanner);
                            SharedPreferencesUtility.putString("banner",
                                    result.getString("banner"));
                            LogUtil.info("appconstants", result.getString("banner"));
                        }
                        if (result.has("groupcity")) {
                            int vgroupcity = JSONHelper.getInt(result, "vgroupcity", 0);
                            SharedPreferencesUtility.putInt("vgroupcity_version",
                                    vgroupcity);
                            SharedPreferencesUtility.putString("groupcity",
                                    result.getString("groupcity"));
                            LogUtil.info("appconstants", result.getString("groupcity"));
                        }
                        if (result.has("callcenter")) {
                            String callcenter = JSONHelper.getString(result, "callcenter", "");
                            if (!StringUtil.isNullOrEmpty(callcenter)) {
                                StringBuilder builder = new StringBuilder(callcenter);
                                // The hyphens go at index 3 and then index 7, which counts the
                                // first hyphen. "4008001234" becomes "400-8001234" and then
                                // "400-800-1234". An input shorter than six characters throws
                                // StringIndexOutOfBoundsException, and the outer catch then skips
                                // the groups after this one.
                                builder.insert(3, '-');
                                builder.insert(7, '-');
                                SharedPreferencesUtility.putString("callcenter", builder.toString());
                                LogUtil.info("appconstants", callcenter);
                            }
                        }
                        if (result.has("callcentershow")) {
                            String callcentershow = JSONHelper.getString(result, "callcentershow", "");
                            // An empty value is not stored, so an older stored value survives.
                            if (!StringUtil.isNullOrEmpty(callcentershow)) {
                                SharedPreferencesUtility.putString("callcentershow", callcentershow);
                                LogUtil.info("appconstants", callcentershow);
                            }
                        }
                        if (result.has("groupmaxcount")) {
                            int groupmaxcount = JSONHelper.getInt(result, "groupmaxcount", 0);
                            // Stored as an int, and 0 when the reply's value cannot be read as
                            // one.
                            SharedPreferencesUtility.putInt("groupmaxcount", groupmaxcount);
                            LogUtil.info("appconstants", groupmaxcount + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        new Thread(consTd).start();
    }

    @Override
    public void firstOpen() {
        // Runs on a new thread and returns at once. The outcome is recorded only in the
        // "altanor_first_open" preference.
        Runnable firstOpenRa = new Runnable() {
            @Override
            public void run() {
                Map<String, String> formParams = new HashMap<String, String>();
                Map<String, String> headParams = new HashMap<String, String>();

                // The "_chnl" header is added only for a non-zero channel.
                int _chnl = Channel.get();
                if (_chnl != 0) {
                    headParams.put("_chnl", String.valueOf(_chnl));
                }
                // The IMEI is sent both plain and encrypted with UserHelper.finger as "secret".
                // The guid comes separately from SysInfo.getIMEI().
                formParams.put("imei", SystemUtils.getAndroidIMEI());
                formParams.put("secret",
                        UserHelper.desCrypto(SystemUtils.getAndroidIMEI(), UserHelper.finger));
                formParams.put("osversion", SystemUtils.getAndroidVersionRelease());
                formParams.put("manufacturer",
                        SystemUtils.getAndroidManufacturer());
                formParams.put("model", SystemUtils.getAndroidModel());
                formParams.put("guid", SysInfo.getIMEI());

                try {
                    JSONObject result = RestHandler.post("http://api.example/web/sys/firstopen",
                            headParams, formParams);
                    int doneCode = JSONHelper.getInt(result, "doneCode", -1);
                    // The flag becomes true only when doneCode is 0. A failure code or a
                    // NetworkException sets it to false. Other runtime exceptions are not caught
                    // here.
                    if (doneCode == 0) {
                        SharedPreferencesUtility.putBoolean("altanor_first_open",
                                true);
                    } else {
                        SharedPreferencesUtility.putBoolean("altanor_first_open",
                                false);
                    }
                } catch (NetworkException e) {
                    SharedPreferencesUtility.putBoolean("altanor_first_open", false);
                }

            }
        };
        new Thread(firstOpenRa).start();
    }

    @Override
    public int bindingMobile(String mobile, String captcha) throws NetworkException {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", String.valueOf(SysInfo.getSequence()));

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("mobile", mobile);
        formParams.put("captcha", captcha);

        // Sends the mobile and captcha and returns only the doneCode. No local state is changed
        // here.
        JSONObject result = RestHandler.post("http://api.example/web/service/bindmobile", headParams,
                formParams);

        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        return doneCode;
    }

    @Override
    public int unbindingMobile(String mobile, String captcha) throws NetworkException {
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("_piv", String.valueOf(SysInfo.getSequence()));

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("mobile", mobile);
        formParams.put("captcha", captcha);

        // Same fields and result handling as bindingMobile, sent to the unbind endpoint.
        JSONObject result = RestHandler.post("http://api.example/web/service/unbindmobile",
                headParams, formParams);

        int doneCode = JSONHelper.getInt(result, "doneCode", -1);
        return doneCode;
    }
}

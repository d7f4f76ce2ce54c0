/*
 * Holds a user's wallet data: a balance, a payment account name and number, a pay-password flag,
 * and a coupon list kept as a JSON array string. getCoupons parses that string on every call into
 * CouponsInfo beans through JSONHelper.json2Bean.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.CouponsInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAccount extends BaseEntity implements Serializable {
    private double balance;
    private String couponslist;
    private String alipayname;
    private String alipayaccount;
    private int haspaypasswd;

    public int getHaspaypasswd() {
        return haspaypasswd;
    }

    public void setHaspaypasswd(int haspaypasswd) {
        this.haspaypasswd = haspaypasswd;
    }

    public double getBalance() {
        // Divides by 100 on read, while setBalance stores its argument unchanged. For example,
        // setBalance(1234) then getBalance() returns 12.34.
        return balance / 100;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCouponslist() {
        return couponslist;
    }

    public void setCouponslist(String couponslist) {
        this.couponslist = couponslist;
    }

    public String getAlipayaccount() {
        return alipayaccount;
    }

    public void setAlipayaccount(String alipayaccount) {
        this.alipayaccount = alipayaccount;
    }

    public String getAlipayname() {
        return alipayname;
    }

    public void setAlipayname(String alipayname) {
        this.alipayname = alipayname;
    }

    /**
     * Returns a new list on each call. A null or empty couponslist gives an empty list.
     */
    public List<CouponsInfo> getCoupons() {
        List<CouponsInfo> couponss = new ArrayList<CouponsInfo>();
        try {
            if (!StringUtil.isNullOrEmpty(couponslist)) {
                JSONArray list = new JSONArray(couponslist);
                // Only these JSON keys are copied into each CouponsInfo.
                String[] countryField = new String[]{"couponsid", "name", "intro", "validdate", "type", "discount", "discountfee"};
                for (int i = 0; i < list.length(); i++) {
                    CouponsInfo couponsInfo = JSONHelper.json2Bean(list.getJSONObject(i), CouponsInfo.class, countryField);
                    couponss.add(couponsInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponss;
    }


}

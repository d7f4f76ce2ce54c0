/*
 * Turns an activity's male and female fees, and a coupon's discount, into display text and a fee
 * category code. Fees are divided by 100 before they are shown, and getCostText uses the same four
 * zero or non-zero cases as the shared getCostType. Coupons show either as a money amount or as a
 * "折" rate.
 */
package cn.tornenia.common.util;

import cn.tornenia.common.Constants;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.CouponsInfo;

import java.text.DecimalFormat;

public class ActivityUtil {
    
    /**
     * Shared by every decimalFormat call: at least one integer digit and always two decimals, so 5
     * becomes "5.00" and 12.5 becomes "12.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    
    public static String getCostText(ActivityInfo hotinfo){
        
        String costText = "";

        double costfemale = hotinfo.getCostfemale();
        double costmale = hotinfo.getCostmale();
        
        if ((costmale == 0) && (costfemale == 0)){
            costText = "免费 ";
        }else if(costmale == 0 && costfemale != 0){
            // Division is done in double, so with costmale 0 and costfemale 5000 the text is "男士:
            // 免费 女士: 50.0元/位".
            costText = "男士: " + "免费 女士: " + (costfemale)/100 + "元/位";
        }else if(costmale != 0 && costfemale == 0){
            costText = "男士: " + (costmale)/100 + "元/位 女士: " + "免费";
        }else if(costmale != 0 && costfemale != 0){
            costText = "男士: " + (costmale)/100 + "元/位 女士: " + (costfemale)/100 + "元/位";
        }else{
            LogUtil.error("ActivityCostUtil", "getCostText 收费判断出错");
        }
        
        return costText;
        
    }
    
    public static int getCostType(ActivityInfo hotinfo){
        double costfemale = hotinfo.getCostfemale();
        double costmale = hotinfo.getCostmale();
        return getCostType(costfemale, costmale);
    }
    
    /**
     * Takes the female fee first and the male fee second. It returns a Constants.CostType value
     * chosen by which of the two fees is zero.
     */
    public static int getCostType(double costfemale, double costmale){
        
        /***
         * 0: 只收男士费用,
         * 1: 只收女士费用
         * 2: 男士女士都收费
         * 3: 全部免费
         */
        int costType = -1;
        if ((costmale == 0) && (costfemale == 0)){
            costType = Constants.CostType.ALL_FREE;
        }else if((costmale == 0) && (costfemale != 0)){
            costType = Constants.CostType.FEMALE_COST;
        }else if((costmale != 0) && (costfemale == 0)){
            costType = Constants.CostType.MALE_COST;
        }else if((costmale != 0) && (costfemale != 0)) {
            costType = Constants.CostType.ALL_COST;
        }else{
            LogUtil.error("ActivityCostUtil", "getCostType 收费判断出错");
        }
        return costType;
    }
    
    public static String couponsDiscount(CouponsInfo info){
        String discount;
        // Type 1 treats the discount as an amount divided by 100, so 1500 gives "￥15.0". Any other
        // type treats it as a rate, which is multiplied by 10.
        if(info.getType() == 1)
        {
        	discount = "￥" + info.getDiscount()/100.0;
        }
        else
        {
        	 double dc = info.getDiscount() * 10;
        	 int dcTemp = (int) dc;
        	 // A whole rate drops its decimal part, so 0.8 gives "8折", while 0.75 gives 7.5 and
        	 // shows as "7.5折".
        	 if(dc - dcTemp == 0)
        	 {
        		 discount = dcTemp + "折";
        	 }
        	 else
        	 {
        		 discount = dc+"折";
        	 }
        }
        return discount;
    }

    /**
     * Applies the same rate formatting as the non-type-1 branch above, without checking a coupon
     * type.
     */
    public static String couponsDiscount(double disc){
        String discount;
        
        double dc = disc * 10;
        int dcTemp = (int) dc;
        if(dc - dcTemp == 0)
        {
        	discount = dcTemp + "折";
        }
        else
        {
        	discount = dc + "折";
        }
        
        return discount;
    }    
    
    public static String decimalFormat(double cost){
        return decimalFormat.format(cost);
    }
}

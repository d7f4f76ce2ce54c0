/*
 * Fills a party-detail layout from an ActivityInfo, in either party or non-party mode chosen by
 * the isParty attribute. setPartyData writes the title, theme and time. Then it writes either the
 * remaining ticket count (party mode) or the club name and head count (non-party mode). Last comes
 * the price block: all free, full price per sex, or discounted prices with the original struck
 * through. setTicketNum recomputes remaining tickets and can be called again later to adjust the
 * female sold count.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class PartyInfoView extends LinearLayout {
	/**
	 * Shown in place of a price when that price is zero.
	 */
	private final static String COST_FREE = "免费";
	
	private AQuery aq;
	/**
	 * Only the two-argument constructor reads this, with a default of true; the other constructors
	 * leave it false, so views built in code use the non-party branch.
	 */
	private boolean isParty;
	
	
	
	public PartyInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public PartyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Party);
		isParty = ta.getBoolean(0, true);
		ta.recycle();
		init(context);
	}
	
	public PartyInfoView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Attaches the layout's children to this LinearLayout; AQuery is created afterwards so its
		// id lookups find them.
		LayoutInflater.from(context).inflate(R.layout.party_info_view, this, true);
		aq = new AQuery(this);
	}
	
    public void setPartyData(final ActivityInfo info) {
    	LogUtil.debug("PartyInfoView", "PartyInfoView>>>>>" +isParty);
		aq.id(R.id.group_detial_party_title).text(info.getActivityname());
		aq.id(R.id.group_detial_party_theme).text(info.getTheme());
		aq.id(R.id.group_detial_party_time).text(
				info.getFormatStarttime());
		
		if(isParty){
			aq.id(R.id.group_detial_party_title).textColor(getResources().getColor(R.color.aquamarine));
			// Any status other than 0 shows the remaining ticket count with no adjustment (num 0).
			if (info.getStatus() == 0) {//派对下架
			    aq.id(R.id.group_detial_party_num_rl).gone();
			    aq.id(R.id.partyinfo_party_timeout).visible();
			}else{
				setTicketNum(info, 0);
				aq.id(R.id.partyinfo_party_timeout).gone();
			}
			// Party mode never shows the address row.
			aq.id(R.id.group_detial_party_address_rl).gone();
		}else{
			aq.id(R.id.group_detial_party_title_left).visible();
			aq.id(R.id.group_detial_party_address)
					.text(info.getClubname());
			aq.id(R.id.group_detial_party_num)
					.text(info.getNum() + "/" + info.getMaxnum());
		}
		
		// 门票价格
		final double costfemale = info.getCostfemale() / 100;
		final double costmale = info.getCostmale() / 100;
		final String formatCostMale = ActivityUtil.decimalFormat(costmale);
		final String formatCostFemale = ActivityUtil.decimalFormat(costfemale);
		
		// When both costs are zero, only the all-free label is shown and the notice is hidden; the
		// per-sex price views are left untouched.
		if (costfemale == 0 && costmale == 0) {
			aq.id(R.id.party_cost_all_free).visible();
			aq.id(R.id.party_cost_notice).gone();
		} else {
			aq.id(R.id.party_cost_all_free).gone();
			// A rate of exactly 1 means no discount for that sex; when both rates are 1, only the
			// plain-price rows are shown.
			if(info.getRatefemale()==1 && info.getRatemale()==1){
				aq.id(R.id.party_cost_notice).gone();
				aq.id(R.id.party_cost_has_discount).gone();
				aq.id(R.id.party_cost_no_discount).visible();
				aq.id(R.id.party_cost_no_discount_m1).text(
						costmale == 0 ? COST_FREE : ""+"￥" + formatCostMale);
				aq.id(R.id.party_cost_no_discount_w1).text(
						costfemale == 0 ? COST_FREE : ""+"￥"
								+ formatCostFemale);	
			}else{
				aq.id(R.id.party_cost_notice).visible();
				aq.id(R.id.party_cost_notice_text).text(StringUtil.isNullOrEmpty(info.getRatedesc())?"":info.getRatedesc());
				
				aq.id(R.id.party_cost_notice_text).text(StringUtil.isNullOrEmpty(info.getRatedesc())?"":info.getRatedesc());
				aq.id(R.id.party_detail_has_discount).visible();
				aq.id(R.id.party_cost_has_discount).visible();
				aq.id(R.id.party_cost_no_discount).gone();
				// The discounted price is the rate times the base cost, shown in the discount
				// slot, with the base cost beside it struck through.
				if(info.getRatemale()!=1){
					aq.id(R.id.party_cost_discount_m).text(
							costmale == 0 ? COST_FREE : ""+"￥"
									+ ActivityUtil.decimalFormat(info.getRatemale()*costmale));
					aq.id(R.id.party_cost_no_discount_m).text(
							costmale == 0 ? COST_FREE : ""+"￥"+ formatCostMale);
					// setFlags replaces every paint flag with strike-through alone, so other flags
					// on that TextView's paint are cleared.
					aq.id(R.id.party_cost_no_discount_m).getTextView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					aq.id(R.id.party_cost_discount_m).text(
							costmale == 0 ? COST_FREE : ""+"￥"+ formatCostMale);
					// With no discount for men, the single price goes in the discount slot and the
					// original-price view is hidden.
					aq.id(R.id.party_cost_no_discount_m).gone();
				}
				if(info.getRatefemale()!=1){
					aq.id(R.id.party_cost_discount_w).text(
							costfemale == 0 ? COST_FREE : ""+"￥"
									+ ActivityUtil.decimalFormat(info.getRatefemale()*costfemale));
					aq.id(R.id.party_cost_no_discount_w).text(
							costfemale == 0 ? COST_FREE : ""+"￥" + formatCostFemale);	
					aq.id(R.id.party_cost_no_discount_w).getTextView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					aq.id(R.id.party_cost_discount_w).text(
							costfemale == 0 ? COST_FREE : ""+"￥"+ formatCostFemale);
					aq.id(R.id.party_cost_no_discount_w).gone();
				}
			}
			
			
			// Applied to all six price views whichever branch ran, including views hidden above.
			TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_discount_m).getTextView());
		    TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_m).getTextView());
		    TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_discount_w).getTextView());
		    TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_w).getTextView());
		    TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_m1).getTextView());
		    TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_w1).getTextView());
		}
		
		// Non-party mode always hides the discount detail, overriding the visible() call made in
		// the discount branch.
		if(!isParty){
			aq.id(R.id.party_detail_has_discount).gone();
		}
	}

    /**
     * num is added to the female sold count stored on info, so the change stays in that object
     * across calls. Remaining tickets are (female max − female sold) + (male max − male sold),
     * e.g. 50−20+50−30 = 50. Zero or less shows the sold-out text.
     */
    public void setTicketNum(final ActivityInfo info, int num) {
		if (info.getStatus() == 0) {// 派对下架
			// Hides the row only if it is currently visible.
			if(aq.id(R.id.group_detial_party_num_rl).getView().getVisibility()==View.VISIBLE){
				aq.id(R.id.group_detial_party_num_rl).gone();
			}
		} else {
			// 修改剩余门票
			int nf = info.getNumfemale();
			info.setNumfemale(nf+num);
			int ticketNum = info.getMaxnumfemale() - info.getNumfemale()
					+ info.getMaxnummale() - info.getNummale();
			String content = "门票剩余张数 " + ticketNum;
			if (ticketNum <= 0) {
				content = "门票已售罄";
			}
			aq.id(R.id.group_detial_party_num).text(content);
		}
	}
}

/*
 * Static helpers that build and show dialogs: a two-wheel province/city picker, a single-wheel
 * year picker, a full-screen match prompt and a bottom list menu. Each helper inflates its layout,
 * wires listeners that close over the dialog and the caller's callback, sets the window gravity
 * and returns the shown Dialog. The wheel pickers keep their current indexes in the static
 * InnerData fields. Scroll listeners write those fields, and the confirm button reads them, so two
 * wheel dialogs open together would share the same indexes.
 */
package cn.tornenia.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;
import cn.tornenia.view.latestmessage.ChatActivity;

import com.androidquery.AQuery;

public class CustomAlert {
	/**
	 * Receives the index of the chosen menu item, with any title row already subtracted.
	 */
	public interface OnAlertSelectId {
		public void onClick(int which);
	}

	// Selection state shared by the wheel dialogs
	private static class InnerData {
		/**
		 * These are static and shared. They return to 0 when a wheel dialog opens and after a
		 * confirmed selection with a non-null listener.
		 */
		public static int selectProv = 0;
		public static int selectCity = 0;
		public static int selectYear = 0;
	}

	/**
	 * Callbacks for the match prompt; the skip button calls onIgnore, while the chat button opens
	 * the chat screen directly.
	 */
	public interface OnChatStae {
		public void onChat();
		public void onIgnore();
	}

	/**
	 * cities[i] lists the cities of prov[i], so the two arrays must line up, and cities needs at
	 * least one row because cities[0] is read straight away. The callback receives the two
	 * indexes, not the names.
	 */
	public static Dialog showAlertWheel(final Context context, String[] prov, final String[][] cities,
			final OnAlertWheelSelectedId onAlertWhell) {

		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		InnerData.selectProv = 0;
		InnerData.selectCity = 0;
		View view = inflater.inflate(R.layout.view_cities_layout, null);
		TextView btn_cancle = (TextView) view
				.findViewById(R.id.btn_select_cancle);
		TextView btn_select = (TextView) view
				.findViewById(R.id.btn_select_city);
		// Both buttons cancel the dialog, but only the confirm button reports the indexes; after a
		// plain cancel they stay as they are until the next wheel dialog resets them on opening.
		View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				switch (v.getId()) {
				case R.id.btn_select_city:
					if (onAlertWhell != null) {
						onAlertWhell.onSelected(InnerData.selectProv,
								InnerData.selectCity);
						InnerData.selectProv = 0;
						InnerData.selectCity = 0;
					}
					break;
				}
			}
		};

		btn_cancle.setOnClickListener(mClickListener);
		btn_select.setOnClickListener(mClickListener);

		WheelView country = (WheelView) view.findViewById(R.id.country);

		ArrayWheelAdapter<String> countryAdapter = new ArrayWheelAdapter<String>(
				context, prov);

		country.setVisibleItems(10);
		country.setCurrentItem(0);
		country.setViewAdapter(countryAdapter);
		String[] cityList = cities[0];

		final WheelView city = (WheelView) view.findViewById(R.id.city);

		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
				context, cityList);
		city.setVisibleItems(10);
		city.setCurrentItem(0);
		city.setViewAdapter(cityAdapter);
		
		OnWheelScrollListener mOnWheelScrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// Indexes are recorded only when scrolling finishes, so a wheel that is never
				// scrolled keeps the 0 set when the dialog opened.
				switch (wheel.getId()) {
				case R.id.country:

					Log.i("-----", "selectProv");
					// Changing province swaps in that province's cities and resets both the city
					// wheel and selectCity to 0. For example, stopping on province 3 with 12
					// cities shows cities[3] with 12 visible rows.
					InnerData.selectProv = wheel.getCurrentItem();
					ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(
							context, cities[wheel.getCurrentItem()]);
					city.setVisibleItems(cities[wheel.getCurrentItem()].length);
					city.setCurrentItem(0);
					city.setViewAdapter(cityAdapter);
					InnerData.selectCity = 0;
					break;
				case R.id.city:
					Log.i("-----", "selectCity");
					InnerData.selectCity = wheel.getCurrentItem();
					break;
				}
			}
		};

		country.addScrollingListener(mOnWheelScrollListener);
		city.addScrollingListener(mOnWheelScrollListener);

		// Gravity BOTTOM with x set to 0 anchors the sheet to the bottom edge of the screen.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setContentView(view);
		dlg.show();

		// The context is cast to Activity to read the display width, so any other Context throws
		// ClassCastException. After show(), the width is widened to the full display width and
		// written back to the window.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth();
		dlg.getWindow().setAttributes(lp);

		return dlg;
	}

	/**
	 * Follows the same flow as the province picker but with a single wheel; the callback receives
	 * the index into year, not a parsed year value.
	 */
	public static Dialog showAlertWheel(final Context context, String[] year,
			final OnAlertWheelSelectedValue onAlertWhell) {

		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		InnerData.selectYear = 0;
		View view = inflater.inflate(R.layout.view_year_layout, null);
		TextView btn_cancle = (TextView) view
				.findViewById(R.id.btn_select_cancle);
		TextView btn_select = (TextView) view.findViewById(R.id.btn_select_year);
		// Cancel and confirm both close the dialog; only confirm reports selectYear and, when a
		// listener is present, resets it to 0.
		View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				switch (v.getId()) {
				case R.id.btn_select_year:
					if (onAlertWhell != null) {
						onAlertWhell.onSelected(InnerData.selectYear);
						InnerData.selectYear = 0;
					}
					break;
				}
			}
		};

		btn_cancle.setOnClickListener(mClickListener);
		btn_select.setOnClickListener(mClickListener);

		WheelView yearWheel = (WheelView) view.findViewById(R.id.year_layout_wheel);

		ArrayWheelAdapter<String> countryAdapter = new ArrayWheelAdapter<String>(
				context, year);

		yearWheel.setVisibleItems(10);
		yearWheel.setCurrentItem(0);
		yearWheel.setViewAdapter(countryAdapter);
		
		OnWheelScrollListener mOnWheelScrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				switch (wheel.getId()) {
				case R.id.year_layout_wheel:
					InnerData.selectYear = wheel.getCurrentItem();
					break;
				}
			}
		};

		yearWheel.addScrollingListener(mOnWheelScrollListener);

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setContentView(view);
		dlg.show();

		// This step also requires an Activity context, for the full-width resize.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth();
		dlg.getWindow().setAttributes(lp);

		return dlg;
	}

	public interface OnAlertWheelSelectedValue {
		public void onSelected(int year);
	}

	public interface OnAlertWheelSelectedId {
		public void onSelected(int province, int city);
	}


	/**
	 * Full-screen prompt that does not close on an outside touch. The user name is converted with
	 * UserHelper.unicode2UTF before display, and the avatar URL is built from getShead with file
	 * type 2.
	 */
	public static Dialog showAlert(final Context context, final UserInfo userInfo, final OnChatStae onChatStae){

		final Dialog dlg = new Dialog(context, R.style.Translucent_NoTitle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_club_match_success, null);
		AQuery aq = new AQuery(view);
		aq.id(R.id.username).text(UserHelper.unicode2UTF(userInfo.getUsername()));
		String image_url = FileUtility.getFileURL(userInfo.getShead(), 2);
			
		ImageLoaderUtil.loadImageWithRoundForMatch(aq.id(R.id.userhead).getImageView(), 2, image_url);
		aq.id(R.id.btn_skip).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				if(onChatStae != null){
					onChatStae.onIgnore();
				}
			}
		});
		
		aq.id(R.id.btn_chat).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The chat screen opens only when a callback object was passed. It receives the
				// buddy id and name with SRC set to 0, and onChat is not invoked here.
				if(onChatStae != null){
					dlg.dismiss();
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("buddyid", userInfo.getUserid());
					intent.putExtra("buddyname", userInfo.getUsername());
					intent.putExtra("SRC", 0);
					context.startActivity(intent);
				}
			}
		});
		
		
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dlg.show();
		
		return dlg;	
		
	}
	
	/**
	 * Builds a bottom action sheet whose rows come from AlertAdapter, which is given the title,
	 * the items, the exit text and the localized cancel label. alertDo must be non-null, since
	 * every row click calls it before the dialog is dismissed.
	 */
	public static Dialog showAlert(final Context context, final String title,
			final String[] items, final String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg;
		final ListView list;
		final AlertAdapter adapter;
		dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.alert_dialog_menu_layout, null);
		// A very large minimum width stretches the menu to the full width that the dialog window
		// allows.
		layout.setMinimumWidth(10000);
		list = (ListView) layout.findViewById(R.id.content_list);
		String cancel = context.getString(R.string.alert_cancel);

		adapter = new AlertAdapter(context, title, items, exit, cancel);
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // With a title, the first row is the title, so item indexes shift by one
			    if(title != null && !title.equals("") && position-1>=0){
			        // For example, with a title, clicking row 3 reports item 2.
			        alertDo.onClick(position - 1);
	                dlg.dismiss();
	                list.requestFocus();
			    }else{
			        alertDo.onClick(position);
                    dlg.dismiss();
                    list.requestFocus();
			    }
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		// Unlike the wheel dialogs, these attributes are not passed through w.setAttributes, and
		// no width is forced after show().
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		// A cancel listener, when given, runs on a back press or an outside-touch cancel; item
		// clicks call dismiss instead, which does not trigger it.
		if(cancelListener != null){
		    dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

}

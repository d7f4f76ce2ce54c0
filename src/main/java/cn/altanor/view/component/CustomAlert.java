/*
 * Static helpers build, show and return pop-ups: a two-wheel province/city picker, a drop-down
 * menu anchored under a view, a match card that opens the chat screen, and a list menu backed by
 * AlertAdapter. The three Dialog methods each inflate a layout, wire its listeners to the caller's
 * callback, set bottom gravity on the window and call show() before returning. The wheel picker
 * keeps its current picks in shared static state. Its scroll listener writes that state and its
 * select button reads it.
 */
package cn.altanor.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.UserInfo;
import cn.altanor.view.ChatActivity;
import cn.altanor.view.component.wheel.widget.OnWheelScrollListener;
import cn.altanor.view.component.wheel.widget.WheelView;
import cn.altanor.view.component.wheel.widget.adapters.ArrayWheelAdapter;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class CustomAlert
{

	/**
	 * Wheel selection kept across scroll events. It is static, so every wheel dialog shares it. It
	 * resets to 0 when a wheel dialog is shown, after a select callback, or for the city when the
	 * province changes.
	 */
	private static class InnerData
	{
		public static int selectProv = 0;
		public static int selectCity = 0;
	}

	/**
	 * Receives the index of a tapped list row, already shifted past the title row when there is
	 * one.
	 */
	public static interface OnAlertSelectId
	{
		void onClick(int which);
	}

	/**
	 * Receives the province index and the city index within that province's row of cities.
	 */
	public static interface OnAlertWheelSelectedId
	{
		void onSelected(int selProv, int selCity);
	}

	/**
	 * onIgnore runs when the skip button is tapped. The chat button opens ChatActivity directly
	 * and does not call onChat.
	 */
	public static interface OnChatStae
	{
		void onChat();

		void onIgnore();
	}

	/**
	 * prov and cities are parallel: cities[i] lists the cities of prov[i]. cities needs at least
	 * one row, because the city wheel starts on cities[0]. The context must be an Activity, since
	 * the width step casts it to one.
	 */
	public static Dialog showAlertWheel(final Context context, String[] prov, final String[][] cities,
			final OnAlertWheelSelectedId onAlertWhell)
	{
		InnerData.selectProv = 0;
		InnerData.selectCity = 0;
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_cities_layout, null);

		TextView btn_cancle = (TextView) view.findViewById(R.id.btn_select_cancle);
		TextView btn_select = (TextView) view.findViewById(R.id.btn_select_city);

		View.OnClickListener mClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both buttons cancel the dialog first. Only the select button then reports, and
				// with a null callback the picks are left as they were.
				dlg.cancel();
				switch (v.getId())
				{
					case R.id.btn_select_city:
						if (onAlertWhell != null)
						{
							onAlertWhell.onSelected(InnerData.selectProv, InnerData.selectCity);
							InnerData.selectProv = 0;
							InnerData.selectCity = 0;
						}
						break;
				}
			}
		};

		btn_cancle.setOnClickListener(mClickListener);
		btn_select.setOnClickListener(mClickListener);

		final WheelView country = (WheelView) view.findViewById(R.id.country);
		ArrayWheelAdapter<String> countryAdapter = new ArrayWheelAdapter<String>(context, prov);
		country.setVisibleItems(10);
		country.setCurrentItem(0);
		country.setViewAdapter(countryAdapter);

		String[] cityList = cities[0];
		final WheelView city = (WheelView) view.findViewById(R.id.city);
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(context, cityList);
		city.setVisibleItems(10);
		city.setCurrentItem(0);
		city.setViewAdapter(cityAdapter);

		// Picks are taken only when a scroll ends, so InnerData does not change mid-fling.
		// Example: stopping the province wheel on 3 loads cities[3], sets the visible rows to its
		// length and moves the city wheel and pick back to 0.
		OnWheelScrollListener mOnWheelScrollListener = new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(WheelView wheel)
			{

			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				switch (wheel.getId())
				{
					case R.id.country:
					{
						InnerData.selectProv = wheel.getCurrentItem();
						ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(context, cities[wheel
								.getCurrentItem()]);
						city.setVisibleItems(cities[wheel.getCurrentItem()].length);
						city.setCurrentItem(0);
						city.setViewAdapter(cityAdapter);
						InnerData.selectCity = 0;
					}
						break;
					case R.id.city:
					{
						InnerData.selectCity = wheel.getCurrentItem();
					}
						break;
				}
			}
		};

		country.addScrollingListener(mOnWheelScrollListener);
		city.addScrollingListener(mOnWheelScrollListener);

		// With bottom gravity, a y offset far below zero pushes the sheet down against the bottom
		// edge of the screen.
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

		// The width is applied after show() and set to the full display width in pixels, so the
		// sheet spans the screen.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth(); // 设置宽度
		dlg.getWindow().setAttributes(lp);

		return dlg;
	}

	/**
	 * Shows the menu layout as a drop-down just below targetView. It returns the popup so the
	 * caller can dismiss it or reach its rows.
	 */
	public static PopupWindow showPropAlert(Context context, View targetView)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.pop_char_add_menu, null);

		PopupWindow addMenuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with setOutsideTouchable, a background drawable, even an empty one, lets the
		// popup close on touches outside it.
		addMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		addMenuPopup.setFocusable(true);
		addMenuPopup.setOutsideTouchable(true);
		addMenuPopup.setTouchable(true);
		addMenuPopup.setAnimationStyle(R.style.AnimationTransIn);
		// Returning false leaves every touch to the popup's normal handling.
		addMenuPopup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		addMenuPopup.showAsDropDown(targetView);
		return addMenuPopup;
	}

	/**
	 * Shows the match card with the decoded user name and a rounded head image. Chat dismisses the
	 * card and opens ChatActivity with the user's id and name, but only when onChatStae is
	 * non-null; otherwise a chat tap does nothing.
	 */
	public static Dialog showAlert(final Context context, final UserInfo userInfo, final OnChatStae onChatStae)
	{
		final Dialog dlg = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.view_club_match_success, null);

		AQuery aq = new AQuery(view);
		aq.id(R.id.username).text(UserHelper.unicode2UTF(userInfo.getUsername()));

		String image_url = FileUtility.getFileURL(userInfo.getShead(), 2);
		ImageLoaderUtil.loadImageWithRound1(aq.id(R.id.userhead).getImageView(), 2,
				image_url);

		aq.id(R.id.btn_skip).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				if (onChatStae != null)
					onChatStae.onIgnore();
			}

		});

		aq.id(R.id.btn_chat).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onChatStae != null)
				{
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

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		// Unlike the other dialogs, the content asks for MATCH_PARENT in both directions.
		dlg.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dlg.show();

		return dlg;
	}

	/**
	 * alertDo must be non-null, because every row click other than the title calls it. Each such
	 * click also dismisses the dialog.
	 */
	public static Dialog showAlert(final Context context, final String title, final String[] items, final String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener)
	{
		// The cancel row label comes from resources and goes to AlertAdapter along with the title,
		// the items and exit.
		String cancel = context.getString(R.string.alert_cancel);
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_layout, null);
		// Asks for a width larger than any screen, so the menu takes all the width its window
		// allows.
		layout.setMinimumWidth(10000);
		final ListView list = (ListView) layout.findViewById(R.id.content_list);

		AlertAdapter adapter = new AlertAdapter(context, title, items, exit, cancel);
		list.setAdapter(adapter);
		list.setDividerHeight(0);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// with a title, the first row is the title and item indexes are shifted by one
				if (title != null && !title.equals("") && position == 0)
					return;
				// Example: with title "Pick", tapping row 3 reports item 2; with a null or empty
				// title, row 3 reports 3. Row 0 has already returned above, so a titled menu
				// always takes the shifted branch.
				if (title != null && !title.equals("") && position - 1 >= 0)
				{
					alertDo.onClick(position - 1);
					dlg.dismiss();
					list.requestFocus();
				} else
				{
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

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		// Only cancels, such as the back key or a touch outside, reach this listener. Item taps
		// call dismiss(), which does not fire it.
		if (cancelListener != null)
			dlg.setOnCancelListener(cancelListener);

		dlg.setContentView(layout);

		dlg.show();

		return dlg;
	}
}

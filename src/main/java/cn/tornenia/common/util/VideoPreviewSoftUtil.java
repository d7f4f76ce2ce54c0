/*
 * Shrinks the first child of an activity's content frame to the visible window height while the
 * soft keyboard takes more than a quarter of the root view, and restores full height otherwise. A
 * global-layout listener re-measures on every layout pass but resizes only when the visible height
 * differs from the one stored on the last resize.
 */
package cn.tornenia.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏界面弹出软键盘时，把内容区高度缩到可见区域，使输入框不被键盘挡住.
 */
public class VideoPreviewSoftUtil {

	private View childOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	public static void assistActivity(Activity activity) {
		new VideoPreviewSoftUtil(activity);
	}

	private VideoPreviewSoftUtil(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// The content view must already be set; with no child, getChildAt returns null and
		// registering the listener throws.
		childOfContent = content.getChildAt(0);
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// Example: root height 1920 and visible height 1100 give a difference of 820, above
			// 480, so the child becomes 1100 pixels tall.
			if (heightDifference > usableHeightSansKeyboard / 4) {
				// 键盘弹出
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}

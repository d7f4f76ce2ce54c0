/*
 * Callback pair for a WheelView: one method for the start of scrolling and one for its finish.
 */
package cn.tornenia.view.component.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}

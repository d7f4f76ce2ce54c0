/*
 * Callback that receives a WheelView and the int index of an item.
 */
package cn.tornenia.view.component.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}

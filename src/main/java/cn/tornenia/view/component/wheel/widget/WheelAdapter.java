/*
 * Supplies an item count, a String for each index, and a maximum length value.
 */
package cn.tornenia.view.component.wheel.widget;

public interface WheelAdapter {

    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();

}

/*
 * Supplies views for the wheel: an item count, one item view per index and an empty-item view.
 * Each view method receives a convertView and a parent ViewGroup. Callers can also register and
 * unregister DataSetObserver instances.
 */
package cn.tornenia.view.component.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    
    public int getItemsCount();
    
    public View getItem(int index, View convertView, ViewGroup parent);
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public void registerDataSetObserver(DataSetObserver observer);
    
    public void unregisterDataSetObserver(DataSetObserver observer);
}

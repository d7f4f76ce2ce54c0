/*
 * Inflates the activity_my_gallery layout directly into this LinearLayout when the view is built
 * from XML, attaching its views as children.
 */
package cn.altanor.view.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.tornenia.party.R;

public class MyGalleryView extends LinearLayout {
	public MyGalleryView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_my_gallery, this, true);
        
	}
}

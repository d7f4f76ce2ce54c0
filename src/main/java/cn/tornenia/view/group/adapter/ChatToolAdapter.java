/*
 * Feeds a grid or list of chat tool cells, each an icon and a caption taken from two parallel
 * arrays at the same index and shown in an inflated chat_cell layout.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.party.R;

public class ChatToolAdapter extends BaseAdapter
{
  private Context content = null;
  private int[] chatToolsDrawable = null;
  private String[] chatToolsContent =null;



  public ChatToolAdapter(Context context,int[] drawable,String[] content)
  {
    this.content = context;
    this.chatToolsDrawable = drawable;
    this.chatToolsContent = content;
  }

    public Object getItem(int position)
    {
        return null;
    }


    public long getItemId(int position)
    {
        return position;
    }


    public int getCount()
    {
        // The count comes from the icon array alone, so the caption array must be at least as long
        // or getView fails on the missing index.
        return chatToolsDrawable.length;
    }


    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView ==null)
        {
            convertView = LayoutInflater.from(content).inflate(R.layout.chat_cell,null);
        }
        ImageView iv = (ImageView)convertView.findViewById(R.id.chat_too_iv);
        TextView tv1= (TextView)convertView.findViewById(R.id.chat_too_tv);
        // A cell whose caption equals this literal shows only its icon, and every other cell makes
        // the caption visible again, because a recycled view may have hidden it.
        if(chatToolsContent[position].equals("更多"))
          tv1.setVisibility(View.GONE); //隐藏
        else
          tv1.setVisibility(View.VISIBLE);

        iv.setImageResource(chatToolsDrawable[position]);
        tv1.setText(chatToolsContent[position]);
        return convertView;
    }
}

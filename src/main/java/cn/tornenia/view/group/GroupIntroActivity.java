/*
 * Shows a group's introduction, passed as HTML in the groupintroduction extra, with a back button
 * that closes the screen. When the intent has an admittance extra, the title and caption are
 * relabelled with the group_admittance text.
 */
package cn.tornenia.view.group;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

/**
 * 群介绍界面
*/
public class GroupIntroActivity extends BaseActivity {
   private TextView group_intro_tv;
   private ImageView view_head_back;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_group_intro);
       group_intro_tv = (TextView) findViewById(R.id.group_intro_tv);
       view_head_back = (ImageView) findViewById(R.id.view_head_back);
       String introduction = getIntent().getExtras().getString("groupintroduction");
       // The extra is parsed as HTML, so its tags are rendered as styling rather than shown as
       // text.
       group_intro_tv.setText(Html.fromHtml(introduction));
       view_head_back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
               finish();
           }
       });
       
       // Only the presence of the extra is checked, not its value.
       if(getIntent().hasExtra("admittance")){
    	   aq.id(R.id.view_head_title).text(getResources().getString(R.string.group_admittance));
    	   aq.id(R.id.group_intro_tv1).text(getResources().getString(R.string.group_admittance)+"：");
       }
   }
}

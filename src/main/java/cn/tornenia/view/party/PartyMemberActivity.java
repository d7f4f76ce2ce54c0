/*
 * Loads the members of one activity and lists them, with a header button that narrows the list by
 * each member's sex value. onCreate reads the intent extras, finds the list view, wires the
 * listeners and only then sends the member query. The reply arrives on mHandler, which keeps the
 * full result in memberlist and copies it into showlist, the list the adapter draws. update()
 * rebuilds showlist from memberlist for the chosen option. A row tap either returns that member's
 * name to the caller when isAt is set, or opens the member's user space through the adapter.
 */
package cn.tornenia.view.party;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.group.adapter.GroupMemberListAdapter;
import cn.tornenia.view.group.interf.GroupInitable;

import java.util.ArrayList;
import java.util.List;

public class PartyMemberActivity extends BaseActivity  implements GroupInitable {

    /**
     * Created on the first successful reply and bound to showlist, so later changes only need
     * notifyDataSetChanged.
     */
    private GroupMemberListAdapter adapter;
    private ListView group_member_list;

    /**
     * Full, unfiltered query result. It stays null until the first successful reply, and update()
     * does nothing while it is null.
     */
    private List<GroupMember> memberlist;
    /**
     * This is the same list instance the adapter was built with. It must be cleared and refilled
     * in place, never reassigned, or the adapter would keep drawing the old list.
     */
    private List<GroupMember> showlist;

    private Context context;
    /**
     * When true the screen acts as a picker and returns a chosen name instead of opening a
     * profile.
     */
    private boolean isAt = false;
    /**
     * Looked up by name from the ApplicationContext bean registry during field initialisation,
     * before onCreate runs.
     */
    private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
    /**
     * Defaults to 0 when the "activityId" extra is missing, and that 0 is still sent with the
     * query.
     */
    private long activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        initData();
        // setListener depends on group_member_list, which initView assigns, so these two calls
        // must keep this order.
        initView();
        setListener();
        // The query goes last so that showlist exists and the list view is ready when the reply
        // reaches mHandler.
        queryActivityUserList();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds it, here the main
     * thread, so handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the done code and obj carries the member list. A failure reply is
            // silently ignored.
            int doneCode = msg.arg1;

            // result of the activity member list query
            if (msg.what == Command.ID_queryActivityUserList) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    memberlist = (List<GroupMember>) msg.obj;
                    // Refilling in place drops any active filter, so each successful reload shows
                    // every member again.
                    showlist.clear();
                    showlist.addAll(memberlist);
                    if(adapter == null){
                        adapter=new GroupMemberListAdapter(context,showlist);
                        group_member_list.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private void queryActivityUserList() {
        try {
            // The call only queues the request, and its reply comes back through mHandler. Only a
            // NetworkException thrown here is reported, as a toast.
            activityRequest.queryActivityUserList(activityId, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(context, e.getMessage());
        }

    }

    @Override
    public void initData() {
        context = this;
        showlist = new ArrayList<>();
        activityId=getIntent().getLongExtra("activityId",0L);
        LogUtil.debug("PartyMemberActivity>>>>","PartyMemberActivity>>>"+activityId);
        isAt = getIntent().getBooleanExtra("isAt", false);
        // aq is inherited from BaseActivity. Using it here is why initData can set the title
        // before initView runs.
        aq.id(R.id.view_head_title).text(getResources().getString(R.string.lb_party_member_title));
    }

    @Override
    public void initView() {
        group_member_list = (ListView) findViewById(R.id.group_member_list);
    }

    @Override
    public void setListener() {
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        aq.id(R.id.view_head_more).clicked(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                // The alert's button index is the position in this string array, and update()
                // reads it as its option code.
                String []items=getResources().getStringArray(R.array.select_sex_array);
                CustomAlert.showAlert(context, context.getString(R.string.lb_alert_title),
                        items, null, new CustomAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {

                                // Indexes 0, 1 and 2 are passed through to update(). Any other
                                // index, such as the one reported by a cancel, changes nothing.
                                switch (whichButton) {
                                    case 0:
                                        if(0<=whichButton&&whichButton<=2){
                                            update(whichButton);
                                        }
                                        break;
                                    case 1:
                                        if(0<=whichButton&&whichButton<=2){
                                            update(whichButton);
                                        }
                                        break;
                                    case 2:
                                        if(0<=whichButton&&whichButton<=2){
                                            update(whichButton);
                                        }
                                        break;
                                }

                            }
                        },null);
            }
        });


        group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // position indexes the adapter's data, which is showlist, so after a filter it points
                // into the filtered rows, not memberlist.
                GroupMember groupMember = (GroupMember) adapter.getItem(position);
                long userid = groupMember.getUserInfo().getUserid();
                if (isAt) {
                    // Picking yourself only shows a toast and leaves the screen open.
                    if (SysInfo.getUserid() == userid) {
                        UIHelper.showToast(PartyMemberActivity.this, "\u60a8\u4e0d\u80fd@\u81ea\u5df1");
                    } else {
                        Intent intent = new Intent();

                        // The caller receives the member's username, converted by
                        // UserHelper.unicode2UTF, in the "userName" extra with RESULT_OK.
                        intent.putExtra("userName", UserHelper.unicode2UTF(groupMember.getUserInfo().getUsername()));
                        PartyMemberActivity.this.setResult(RESULT_OK, intent);
                        PartyMemberActivity.this.finish();

                    }
                } else
                    adapter.toUserSpace(groupMember.getUserInfo());
            }
        });
    }

    /**
     * Option 0 keeps members whose sex value is 0, option 1 keeps those with value 1, and option 2
     * restores everyone. For example, values 0,1,1,0,2 give 2, 2 and 5 rows, so the member with
     * value 2 shows only under option 2.
     */
    private void  update(int whichButton){
        // Until the first successful reply there is nothing to filter and no adapter to notify.
        if(memberlist == null || adapter == null){ return; }

        switch (whichButton) {
            case 0:
                showlist.clear();
                for(int i=0;i<memberlist.size();i++){
                    if(memberlist.get(i).getUserInfo().getSex()==0){
                        showlist.add(memberlist.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 1:
                showlist.clear();
                for(int i=0;i<memberlist.size();i++){
                    if(memberlist.get(i).getUserInfo().getSex()==1){
                        showlist.add(memberlist.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 2:
                showlist.clear();
                showlist.addAll(memberlist);
                adapter.notifyDataSetChanged();
                break;
        }

    }

}

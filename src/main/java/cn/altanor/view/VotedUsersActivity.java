/*
 * Shows a paged list of the users who voted for one photo, identified by the "photoid" extra.
 * Pull-to-refresh reloads page 1, and reaching the list's end loads the next page. Both send the
 * photo id and the shared Pagination through MagazineRequest, and the handler merges the reply
 * into mListItems. The mode field records which kind of request is pending, so the handler knows
 * whether to clear the list and which widget to signal. Tapping a row opens that user's space
 * unless it is the current user.
 */
package cn.altanor.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.VotedUser;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.MagazineRequest;
import cn.tornenia.view.component.LoadMoreListView;
import cn.tornenia.view.component.PullToRefresh;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;
import cn.tornenia.view.BaseActivity;

public class VotedUsersActivity extends BaseActivity implements PullToRefresh.UpdateHandle, LoadMoreListView.LoadmoreHandle {
    private PullToRefresh refresh;
    private LoadMoreListView listview = null;
    private List<VotedUser> mListItems;
    private VotedUserListAdapter adapter;
    /**
     * Shared by both request kinds. onLoadmore advances the page number before sending and steps
     * it back if sending fails.
     */
    private Pagination page = new Pagination();
    /**
     * 0 means no request is pending. requestVotedUserList sets it, and the handler resets it after
     * each reply.
     */
    private int mode = 0;
    
    /**
     * Set when a reply has fewer users than the page size. It is cleared only by a refresh.
     */
    private boolean isLoadAll = false;
    /**
     * Replies are dropped while this is true. onUpdate clears it.
     */
    private boolean isCancled = false;
    
    private long photoId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);
        
        Bundle bundle = this.getIntent().getExtras();
        
        listview = (LoadMoreListView) findViewById(R.id.near_person_list);
        listview.setLoadmoreHandle(this);
        refresh = (PullToRefresh) findViewById(R.id.pullDownWrap);
        refresh.setUpdateHandle(this);
        
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aq.id(R.id.view_head_near).text(R.string.lb_vote_user_list);
        aq.id(R.id.bt_context_menu).visibility(View.GONE);
        aq.id(R.id.bt_user_filter).visibility(View.GONE);
        // Selects whose votes are listed. It is passed unchanged to every page request.
        this.photoId = bundle.getLong("photoid");
        
        mListItems = new LinkedList<VotedUser>();
        
        adapter = new VotedUserListAdapter(this, R.layout.voted_user_item, mListItems);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos,
                    long id) {
                // The VotedUser comes from the tag that getView sets on each row, not from the
                // position.
                VotedUser p = (VotedUser) view.getTag();
                Intent intent = new Intent();
                // Tapping your own entry does nothing.
                if(p.getUserid() == SysInfo.getUserid()) {
                	return;
                } else {
                    intent.setClass(VotedUsersActivity.this, UserSpaceActivity.class);
                    intent.putExtra("userid", p.getUserid());
					intent.putExtra("isClub", false);
                }
                startActivity(intent);
            }
        });
        refresh.updateOnStart();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 10708 && !isCancled){
            	List<VotedUser> users = (List<VotedUser>) msg.obj;
                // A refresh replaces the list, while a load-more appends to it.
                if (mode == Constants.REQ_MODE_REFRESH)
                	mListItems.clear();
                mListItems.addAll(users);
                adapter.notifyDataSetChanged();
                if(mode == Constants.REQ_MODE_REFRESH)
            		refresh.endUpdate();
                else if(mode == Constants.REQ_MODE_INCREASE) {
                    listview.notifyLoadComplete();
                }
                // For example, with getCount() of 20, a reply of 7 users sets isLoadAll, and the
                // next load-more only shows a toast.
                if (users.size()< page.getCount())
                	isLoadAll = true;
                mode = 0;
            } 
            super.handleMessage(msg);
        }
    };
    
	@Override
	public void onUpdate(Location loc) {
	
	}

	@Override
	public void onUpdate() {
		// A refresh starts over at page 1 and allows loading more again.
		isCancled = false;
		isLoadAll = false;
		page.setPage(1);
		try {
			requestVotedUserList(Constants.REQ_MODE_REFRESH);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
			// Stops the refresh indicator, since no reply will arrive to end it.
			refresh.endUpdate();
		}

	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onLoadmore() {
		// Once everything is loaded, no request is sent. The footer is still told to finish so it
		// stops loading.
		if (isLoadAll) {  
			 Toast.makeText(this, getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
             listview.notifyLoadComplete();
        }
        else {
			page.setPage(page.getPage() + 1);
			try {
				requestVotedUserList(Constants.REQ_MODE_INCREASE);
			} catch (NetworkException e) {
				// Stepping the page back means the next attempt asks for the same page again.
				page.setPage(page.getPage() - 1);
				UIHelper.showToast(this, R.string.network_disabled);
            	listview.notifyLoadComplete();
			}
        }
	}
	
    private void requestVotedUserList(int mode) throws NetworkException {
    	// Stored before the request so the handler knows how to treat the reply.
    	this.mode = mode;
        MagazineRequest magReq = (MagazineRequest) ApplicationContext.getBean("magazineRequest");
        magReq.queryMagazineVoteListByPhoto(this.photoId, this.page, mHandler);
    }
    
	private class VotedUserListAdapter extends ArrayAdapter<VotedUser> {
		private int resourceId;
		
		public VotedUserListAdapter(Context context, int textViewResourceId,
				List<VotedUser> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and a new one is inflated only when there is none to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.voted_user_item, null);
			}

			AQuery aq = new AQuery(convertView);
			VotedUser userInfo = getItem(position);

			// A blank head path falls back to a round default picture, female when sex is 0 and
			// male otherwise.
			if (StringUtility.isBlank(userInfo.getShead())) {
				ImageUtils
						.setHeadImageCircle(aq.id(R.id.near_item_head).getImageView(),
								(userInfo.getSex() == 0) ? R.drawable.head_female
										: R.drawable.head_male);
			} else {
				aq.id(R.id.near_item_head).image(FileUtility.getFileURL(userInfo.getShead(), 2));
			}
			

			aq.id(R.id.near_item_name).text(userInfo.getUsername());
			// The vote time is taken as milliseconds since the epoch and formatted to the second.
			Date voteTime = new Date( userInfo.getTime());
			aq.id(R.id.vote_time).text(
					DateUtils.formatDate(voteTime, "yyyy-MM-dd HH:mm:ss"));
			// The item-click listener reads this tag to find the tapped user.
			convertView.setTag(userInfo);
			return convertView;
		}

	}
}

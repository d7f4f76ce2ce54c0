/*
 * Shows, as a paged list, the users who praised one dynamic entry. onCreate reads the entry id
 * from the intent, sets page 1 with count 15, and sends the first request. The reply comes back
 * through mHandler, which fills mPraiseList; the inner adapter reads that list directly.
 * onLoadmore and onUpdate change the shared mPage before each new request. The handler then reads
 * mPage when the reply arrives, so the page current at that moment decides whether rows are
 * replaced or appended.
 */
package cn.tornenia.view.dynamic;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.LoadMoreListView;
import cn.tornenia.view.component.PullToRefresh;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicPraiseListActivity extends BaseActivity implements
		PullToRefresh.UpdateHandle, LoadMoreListView.LoadmoreHandle {
	/**
	 * The request object is looked up by bean name from ApplicationContext when the activity is
	 * constructed.
	 */
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");

	/**
	 * Holds the current page number and count; request calls, failure rollback and the handler all
	 * read or change it.
	 */
	private Pagination mPage = new Pagination();

	/**
	 * The rows shown by PraiseAdapter, which counts and binds from this list rather than from its
	 * own ArrayAdapter storage.
	 */
	private List<ReplyInfoEntity> mPraiseList = new ArrayList<ReplyInfoEntity>();

	private DynamicInfo mDynamicInfo = null;

	private LoadMoreListView mPraiseListView;

	private PraiseAdapter mPraiseAdapter;

	private int minfoid;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10811: response to queryPraiseReplyList
			if (msg.what == Command.ID_queryPraiseReplyList) {
				System.out.println("ID_queryPraiseReplyList");
				// A done code of 0 is the only one handled; any other value leaves the shown rows
				// unchanged.
				int donecode = msg.arg1;
				if (donecode == 0) {
					// msg.obj is cast unchecked, so the request must post an ArrayList of
					// ReplyInfoEntity for this message id.
					List<ReplyInfoEntity> praiseList = (ArrayList<ReplyInfoEntity>) msg.obj;
					// Page 1 replaces the rows held; later pages are appended in the order the
					// responses arrive.
					if (mPage.getPage() == 1) {
						mPraiseList.clear();
					}
					mPraiseList.addAll(praiseList);
					mPraiseAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private View.OnClickListener mbackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_praise);

		aq.id(R.id.view_head_back).clicked(mbackListener);
		mPraiseListView = (LoadMoreListView) this.findViewById(R.id.praise_listview);
		mPraiseAdapter = new PraiseAdapter(this, R.layout.activity_dynamic_detail_praise_item);
		mPraiseListView.setAdapter(mPraiseAdapter);
		mPage.setPage(1);
		mPage.setCount(15);
		// If the extra is absent, infoid is 0, and 0 is still sent in the request.
		minfoid = getIntent().getIntExtra("infoid", 0);
		queryPraiseReplyList(minfoid);
	}
	
	private void queryPraiseReplyList(int infoid) {
		try {
			recAndDynReq.queryPraiseReplyList(infoid, mPage.getPage(), mPage.getCount(), mHandler);
		} catch (NetworkException e) {
			// A network failure is only logged and no retry is made; a load-more page is rolled
			// back.
			e.printStackTrace();
			// For example, a failed request for page 3 sets the page back to 2, so the next
			// load-more asks for page 3 again; page 1 is never lowered.
			if (mPage.getPage() > 1) {
				mPage.setPage(mPage.getPage() - 1);
			}
		}
	}

	@Override
	public void onLoadmore() {
		// The page is raised before the request, so page 1 becomes 2 and the handler appends the
		// reply.
		mPage.setPage(mPage.getPage() + 1);
		queryPraiseReplyList(minfoid);
	}

	@Override
	public void onUpdate(Location loc) {
		
	}

	@Override
	public void onUpdate() {
		// Resetting to page 1 makes the handler clear the old rows when the reply arrives.
		mPage.setPage(1);
		queryPraiseReplyList(minfoid);
	}

	@Override
	public void onCancel() {
		
	}

	private class PraiseAdapter extends ArrayAdapter<DynamicInfo> {
		private int resourceId;

		private Context context;

		public PraiseAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			resourceId = textViewResourceId;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The size comes from the outer list, so notifyDataSetChanged redraws whatever
			// mPraiseList holds at that moment.
			return mPraiseList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resourceId,
						null);
			}
			AQuery aq = new AQuery(convertView);

			ReplyInfoEntity replyInfo = mPraiseList.get(position);
			// The avatar is fetched only when shead is not blank: the URL comes from FileUtility
			// and the image is loaded rounded, with the user's sex passed along.
			if (!StringUtility.isBlank(replyInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(replyInfo.getShead(),
						2);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head)
						.getImageView(),replyInfo.getSex(), new String[] { imageUrl });
			}
			aq.id(R.id.user_name).text(replyInfo.getUsername());
			// The reply time is formatted through DateUtility before it is shown.
			aq.id(R.id.reply_time).text(
					DateUtility.getStrDate(replyInfo.getTime()));
			return convertView;
		}
	}

}

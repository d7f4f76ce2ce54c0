/*
 * Shows one dynamic post with its praises and comments, and lets the viewer praise, comment,
 * reply, delete, share, report or recommend it. onCreate draws any locally cached copy of the post
 * first, then asks RecommAndDynamicRequest for the fresh post, the first comment page and the
 * first praise page. Each of these requests passes mHandler, which updates the header view, the
 * two lists and, when isCache is set, the local DynamicListAdapter cache. Write actions set
 * mOprateFlag right after sending, because the shared ID_sendDynamicReply and
 * ID_deleteDynamicReply answers are told apart only by that flag, and mReplyInfoEntity holds the
 * comment being replied to or deleted. Leaving through the back key or the header back button
 * returns the current DynamicInfo and an isdeleted flag to the caller.
 */
package cn.tornenia.view.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ArraysUtils;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.ClickableSpanTextView;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.landerex.recorder.VideoPlayer;
import com.landerex.recorder.listener.PlayListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 动态详情页面
 * 
 */
public class PublishDynamicDetailActivity extends BaseActivity {

    private final String Tag = "PublishDynamicDetailActivity";
    private long minfoid;// 动态ID
    private long muserid;// 发布动态的用户ID
    private String musername;// 发布动态的用户名称
    private EditText replyInfoEditText;

    private View replyView;
    private CustomShareBoard shareBoard;
    private boolean mIsOpenSoftInput;
    private View mListViewheadVW;

    /**
     * Request object looked up by name in the application bean registry when the activity is
     * constructed. Each request method used here takes mHandler, and the answer arrives there as a
     * Message; callers catch NetworkException and usually show the network_disabled toast.
     */
    private RecommAndDynamicRequest mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext
            .getBean("reommAndDynaRequest");
    /**
     * Current post. It is null until the cache or the server provides one, so most handlers check
     * it before use. Praise and comment successes change its counters in place, and it is what the
     * back key returns to the caller.
     */
    private DynamicInfo mDynamicInfo = null;
    private DynamicListAdapter mDynamicListAdapter;
    /**
     * When true, successful fetches, praises, comments and deletes are mirrored into the local
     * DynamicListAdapter cache. It comes from the isCache extra and defaults to true.
     */
    private boolean isCache = true;
    private boolean isEnterSpace;
    /**
     * Passed to every DynamicListAdapter call together with the infoid. It comes from the flag
     * extra and defaults to 0.
     */
    private int mFlag = 0;
    private ReplyInfoEntity mReplyInfoEntity = null;// 保存选中的回复实体

    private UserInfo mUserInfo = null;
    private UserInfoAdapter mUserInfoAdapter;
    private GridView mPraiseGV;// 赞头像网格
    private PullToRefreshHorizontalScrollView praiseView;// 赞列表
    private View praiseViewArrow;// 赞箭头
    private GridAdapter mGridAdapter;
    private ListView mReplyListView; // 评论列表
    private ReplayAdapter mReplyAdapter;
    private PullToRefreshView pull_refresh; // 下拉刷新
    /**
     * Praise paging state. getPage() goes up by one on each load-more and back to 1 on refresh.
     * getCount() serves as the page size both in the request and in the check for whether
     * everything has been loaded.
     */
    private Pagination mPraisePagination = new Pagination(20, 1);
    /**
     * Tells the praise branch of mHandler whether the next answer replaces the list (REFRESH) or
     * is appended to it (REFRESH_INCREASE).
     */
    private EnumRefresh praiseRefresh = EnumRefresh.REFRESH;
    /**
     * Set when a praise page comes back shorter than expected. Once set, a later load-more answer
     * makes the handler show the no-more-records toast.
     */
    private boolean isPraiseLoadAll = false;
    /**
     * Set when a comment page comes back with fewer entries than getCount(). loadMoreCommentReply
     * then stops sending requests and shows a toast instead.
     */
    private boolean isLoadAll = false;
    /**
     * Backing list of GridAdapter, which keeps this same object. It is only cleared, added to and
     * refilled after onCreate, so the grid always sees the current contents.
     */
    private List<ReplyInfoEntity> praiseList;
    /**
     * Comment paging state, used the same way as the praise pagination.
     */
    private Pagination mCommPagination = new Pagination(10, 1);
    private EnumRefresh commentRefresh = EnumRefresh.REFRESH;
    /**
     * Backing list of ReplayAdapter. The adapter reads this field directly in getCount and
     * getView, so changes here only need notifyDataSetChanged.
     */
    private List<ReplyInfoEntity> mReplyList;
    /**
     * Text of the comment being sent. The edit box is cleared before the answer arrives, so the
     * success handler builds the local comment entry from this copy.
     */
    private String mSendContent;
    /**
     * Holds the write request still waiting for an answer: one of the four constants below, or 0
     * when none. mHandler resets it to 0 after handling any message, whatever its id.
     */
    private int mOprateFlag = 0;
    private final int PRAISE_OPRATION = 1;
    private final int REPLY_OPRATION = 2;
    private final int DELETE_PRAISE_OPRATION = 3;
    private final int DELETE_REPLY_OPRATION = 4;
    private boolean isLoaded = false;// 动态是否刷新完毕，用于判断是否可以点赞
    /**
     * Set in the delete dialog's item handler so that its dismiss listener knows whether to keep
     * mReplyInfoEntity for the delete answer.
     */
    private boolean isExecuteDelete = false;// 是否执行了删除评论操作
    private Context mContext;
    
    /**
     * Video view in the header. updateUIHeadView looks it up again on every call, and it stays
     * null until the first post has been drawn.
     */
    private VideoPlayer videoPlayer;
    
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(Tag, "onPause>>>>>>>>>>>>>>");
        // Pauses playback and turns off resume-on-return, so the video stays paused when the
        // activity comes back.
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.setPlayOnResume(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(Tag, "onResume>>>>>>>>>>>>>>");
        // The player is paused again on return, matching the resume-on-return flag cleared in
        // onPause.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        // replyView is assigned by initReplyUI during onCreate, so it is set before the first
        // onResume. The reply bar is shown again here in case the share board hid it, and the
        // board's cancel flag is reset.
        if(replyView.getVisibility() != View.VISIBLE) {
            replyView.setVisibility(View.VISIBLE);
            if(shareBoard != null) {
                shareBoard.setCancle(false);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the keyboard and finishes with the same result as the header back
        // button: the current DynamicInfo and isdeleted false. The key event is still passed to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
            Intent intent = new Intent();
            intent.putExtra("dynamicInfo", mDynamicInfo);
            intent.putExtra("isdeleted", false);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 分享
     */
    private void thirdShare() {
        if (mDynamicInfo != null) {
            // The share board is built on first use and then reused, so its ShareInfo reflects
            // mDynamicInfo as it was at that first call. Link posts (type 5) share their link
            // title; other posts share their text content.
            if (shareBoard == null) {
                ShareInfo shareInfo = new ShareInfo();
                if (mDynamicInfo.getType() == 5) {
                    shareInfo.setContent(mDynamicInfo.getLinkTitle());
                } else {
                    shareInfo.setContent(mDynamicInfo.getContent());
                }
                shareInfo.setResource(mDynamicInfo.getResource());
                shareInfo.setInfoid(mDynamicInfo.getInfoid());
                shareInfo.setType(mDynamicInfo.getType());
                shareInfo.setUsername(mDynamicInfo.getUsername());
                shareBoard = new CustomShareBoard(this, shareInfo);
                // If the board closes without its cancel flag set, the reply bar hidden while the
                // board was showing comes back. Otherwise only the flag is reset, ready for the
                // next showing.
                shareBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        LogUtil.debug(Tag, "onDismiss>>>" + !shareBoard.isCancle());
                        if(!shareBoard.isCancle()) {
                            replyView.setVisibility(View.VISIBLE);  
                        } else {
                            shareBoard.setCancle(false);
                        }
                    }
                }); 
            }
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // The reply bar stays hidden until the dismiss listener or onResume shows it again.
            replyView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the given user's space with isClub false, closing the keyboard first.
     */
    private void gotoUserSpace(long userid) {
        KeyBoardUtils.closeKeybord(replyInfoEditText, this);
        Intent intent = new Intent(this, UserSpaceActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("isClub", false);
        startActivity(intent);
    }

    /***
     * 处理请求返回结果并刷新界面
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Command.ID_getDynamicInfo) {// 获取动态详情
                System.out.println("ID_getDynamicInfo");
                int donecode = msg.arg1;
                // On success the server copy replaces mDynamicInfo, is redrawn and is saved to the
                // cache. isLoaded is also set, which enables the praise button. Result codes
                // 108031 and 108032 both show the alert that finishes the activity.
                if (donecode == 0) {
                    mDynamicInfo = (DynamicInfo) msg.obj;
                    updateUIHeadView(mDynamicInfo);
                    if (isCache) {
                        mDynamicListAdapter.open();
                        mDynamicListAdapter.saveDynamicInfo(mDynamicInfo, mFlag);
                        mDynamicListAdapter.close();
                    }
                    isLoaded = true;
                } else if (donecode == 108031) {
                    alertDialog();
                } else if (donecode == 108032) {
                    alertDialog();
                }
            } else if (msg.what == Command.ID_queryPraiseReplyList) {// 赞列表
                // The pull-down indicator is stopped on every praise answer, before the list is
                // touched.
                pull_refresh.onHeaderRefreshComplete();
                final ArrayList<ReplyInfoEntity> list = (ArrayList<ReplyInfoEntity>) msg.obj;
                // The list update is posted to run after the current message, on the same thread.
                // The final variable lets the runnable read the answer.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        switch (praiseRefresh) {
                        // REFRESH replaces the list. If it holds fewer entries than one page,
                        // everything is loaded; for example, 7 entries against a count of 20. An
                        // empty answer hides the praise strip and its arrow.
                        case REFRESH:
                            if (praiseList.size() > 0) {
                                praiseList.clear();
                            }
                            praiseList.addAll(list);
                            if (praiseList.size() > 0) {
                                praiseView.setVisibility(View.VISIBLE);
                                praiseViewArrow.setVisibility(View.VISIBLE);
                                handlePraise();
                                if (praiseList.size() < mPraisePagination.getCount()) {
                                    isPraiseLoadAll = true;
                                }
                            } else {
                                praiseView.setVisibility(View.GONE);
                                praiseViewArrow.setVisibility(View.GONE);
                            }
                            break;
                        // REFRESH_INCREASE appends the next page and compares the running total
                        // with count × page. With a count of 20, page 2 and 35 entries in all, 35
                        // < 40 marks the list complete. If the list was already complete before
                        // this answer, the appended page is still added and only the no-more toast
                        // is shown.
                        case REFRESH_INCREASE:
                            praiseList.addAll(list);
                            handlePraise();
                            praiseView.onRefreshComplete();
                            if (isPraiseLoadAll) {
                                UIHelper.showToast(PublishDynamicDetailActivity.this,
                                        getString(R.string.msg_no_more_records));
                            } else {
                                if (praiseList.size() < mPraisePagination.getCount()
                                        * mPraisePagination.getPage()) {
                                    isPraiseLoadAll = true;
                                }
                            }
                            break;
                        }
                    }
                });
            } else if (msg.what == Command.ID_queryCommentReplyList) {// 评论列表
                // The pull-up indicator is stopped before the null check, so a null answer still
                // ends the pull.
                pull_refresh.onFooterRefreshComplete();
                final List<ReplyInfoEntity> list = (ArrayList<ReplyInfoEntity>) msg.obj;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (list == null) {
                            return;
                        }
                        switch (commentRefresh) {
                        // REFRESH replaces the list and sorts it newest first. The comparator
                        // returns 1 when u2 is later than u1, which puts u2 ahead, so times 100,
                        // 300, 200 become 300, 200, 100. A page with fewer entries than getCount()
                        // marks all comments loaded.
                        case REFRESH:
                            if (mReplyList.size() > 0) {
                                mReplyList.clear();
                            }
                            mReplyList.addAll(list);
                            Collections.sort(mReplyList, new Comparator<ReplyInfoEntity>() {
                                @Override
                                public int compare(ReplyInfoEntity u1, ReplyInfoEntity u2) {
                                    long t1 = u1.getTime();
                                    long t2 = u2.getTime();
                                    return t2 > t1 ? 1 : (t2 < t1 ? -1 : 0);
                                }
                            });
                            mReplyAdapter.notifyDataSetChanged();
                            if (list.size() < mCommPagination.getCount()) {
                                isLoadAll = true;
                            }
                            break;
                        // REFRESH_INCREASE appends and re-sorts the whole list. Only this page's
                        // size decides completeness, whereas the praise branch uses the running
                        // total.
                        case REFRESH_INCREASE:
                            mReplyList.addAll(list);
                            Collections.sort(mReplyList, new Comparator<ReplyInfoEntity>() {
                                @Override
                                public int compare(ReplyInfoEntity u1, ReplyInfoEntity u2) {
                                    long t1 = u1.getTime();
                                    long t2 = u2.getTime();
                                    return t2 > t1 ? 1 : (t2 < t1 ? -1 : 0);
                                }
                            });
                            mReplyAdapter.notifyDataSetChanged();
                            if (list.size() < mCommPagination.getCount()) {
                                isLoadAll = true;
                            }
                            break;
                        }
                    }
                });
            } else if (msg.what == Command.ID_deleteDynamicInfo) {// 删除动态
                int donecode = msg.arg1;
                // On success the cached copy is removed and the activity finishes with isdeleted
                // true, so the caller can drop the post. Code 108051 shows the not-self toast and
                // the activity stays open.
                if (donecode == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDynamicInfo != null) {
                                if (isCache) {
                                    mDynamicListAdapter.open();
                                    mDynamicListAdapter.deleteDynamicInfo(mDynamicInfo.getInfoid(),
                                            mFlag);
                                    mDynamicListAdapter.close();
                                }
                                KeyBoardUtils.closeKeybord(replyInfoEditText,
                                        PublishDynamicDetailActivity.this);
                                UIHelper.showToast(PublishDynamicDetailActivity.this,
                                        getString(R.string.lb_publish_delete_dynamic));
                                Intent intent = new Intent();
                                intent.putExtra("dynamicInfo", mDynamicInfo);
                                intent.putExtra("isdeleted", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                } else if (donecode == 108051) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            getString(R.string.lb_publish_delete_dynamic_not_self));
                }
            } else if (msg.what == Command.ID_sendDynamicReply) {// 点赞或评论
                System.out.println("ID_sendDynamicReply");
                int donecode = msg.arg1;
                if (donecode == 0) {
                    // On success, arg2 carries the id the server gave the new praise or comment.
                    int replyid = msg.arg2;
                    // A praise is not reloaded from the server. A local entry is built from the
                    // signed-in user's profile (type 0, empty content), replyid is stored as the
                    // post's praiseid, the praise count goes up by one, and the entry is placed
                    // first in the strip.
                    if (mOprateFlag == PRAISE_OPRATION) {//点赞
                        praiseView.setVisibility(View.VISIBLE);
                        praiseViewArrow.setVisibility(View.VISIBLE);
                        ReplyInfoEntity replyInfo = new ReplyInfoEntity();
                        replyInfo.setInfoid(minfoid);
                        replyInfo.setUserid(SysInfo.getUserid());
                        replyInfo.setTuserid(muserid);
                        replyInfo.setUsername(mUserInfo.getUsername());
                        replyInfo.setShead(mUserInfo.getShead());
                        replyInfo.setSex(mUserInfo.getSex());
                        replyInfo.setContent("");
                        replyInfo.setTime(SysInfo.getCurrentTime());
                        replyInfo.setType(0);
                        replyInfo.setInterfaceflag(1);
                        replyInfo.setReplyid(replyid);
                        if (mDynamicInfo != null) {
                            mDynamicInfo.setPraiseid(replyid);
                            mDynamicInfo.setNpraise(mDynamicInfo.getNpraise() + 1);
                            if (isCache) {
                                mDynamicListAdapter.open();
                                mDynamicListAdapter.updateDynamicInfo(minfoid, replyid, mFlag);
                                mDynamicListAdapter.close();
                            }
                            updateUIHeadView(mDynamicInfo);
                            praiseList.add(0, replyInfo);
                            handlePraise();
                        }
                    } else if (mOprateFlag == REPLY_OPRATION) {// 评论
                        final ReplyInfoEntity replyInfo = new ReplyInfoEntity();
                        replyInfo.setReplyid(replyid);
                        if (mReplyInfoEntity == null) {
                            replyInfo.setTuserid(0);
                        } else {
                            replyInfo.setTuserid(mReplyInfoEntity.getUserid());
                        }
                        replyInfo.setInfoid(minfoid);
                        replyInfo.setUserid(SysInfo.getUserid());
                        replyInfo.setUsername(mUserInfo.getUsername());
                        replyInfo.setShead(mUserInfo.getShead());
                        replyInfo.setSex(mUserInfo.getSex());
                        replyInfo.setContent(mSendContent);
                        replyInfo.setTime(SysInfo.getCurrentTime());
                        replyInfo.setType(1);
                        replyInfo.setInterfaceflag(1);
                        // The runnable bumps the cached and in-memory comment count, appends the
                        // entry and re-sorts the list. Its time is the current time, so it
                        // normally sorts near the top. Afterwards the reply target, text and hint
                        // are reset so that the next send starts as a top-level comment.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCache) {
                                    mDynamicListAdapter.open();
                                    mDynamicListAdapter.updateDynamicInfo(minfoid, true, mFlag);
                                    mDynamicListAdapter.close();
                                }
                                if (mDynamicInfo != null) {
                                    mDynamicInfo.setNcomment(mDynamicInfo.getNcomment() + 1);
                                }
                                updateUIHeadView(mDynamicInfo);
                                mReplyList.add(replyInfo);
                                Collections.sort(mReplyList, new Comparator<ReplyInfoEntity>() {
                                    @Override
                                    public int compare(ReplyInfoEntity u1, ReplyInfoEntity u2) {
                                        long t1 = u1.getTime();
                                        long t2 = u2.getTime();
                                        return t2 > t1 ? 1 : (t2 < t1 ? -1 : 0);
                                    }
                                });
                                mReplyAdapter.notifyDataSetChanged();
                                mReplyInfoEntity = null;
                                replyInfoEditText.setText("");
                                replyInfoEditText.setHint(R.string.lb_dynamic_commit_hint);
                            }
                        });
                    }
                } else if (donecode == 108061) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            getString(R.string.lb_dynamic_not_exist));
                } else if (donecode == 108062) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            getString(R.string.lb_dynamic_deleted));
                } else if (donecode == 108063) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            getString(R.string.lb_dynamic_has_praised));
                } else if (donecode == 108064) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            getString(R.string.lb_publish_dynamic_illgal));
                }
            } else if (msg.what == Command.ID_deleteDynamicReply) {// 删除赞或评论
                System.out.println("ID_deleteDynamicReply");
                int donecode = msg.arg1;
                if (donecode == 0) {
                    // Praise removal clears the praiseid (0 in the cache and in memory), lowers
                    // the count and redraws the header. praiseList itself is left unchanged.
                    if (mOprateFlag == DELETE_PRAISE_OPRATION) {
                        if (isCache) {
                            mDynamicListAdapter.open();
                            mDynamicListAdapter.updateDynamicInfo(mDynamicInfo.getInfoid(), 0,
                                    mFlag);
                            mDynamicListAdapter.close();
                        }
                        mDynamicInfo.setPraiseid(0);
                        mDynamicInfo.setNpraise(mDynamicInfo.getNpraise() - 1);
                        updateUIHeadView(mDynamicInfo);
                    } else if (mOprateFlag == DELETE_REPLY_OPRATION) {
                        // This path relies on mReplyInfoEntity, which the long-click dialog keeps
                        // for this answer. The runnable lowers the comment count, removes the
                        // entry through contains/remove (that is, by equals), clears the
                        // selection, and re-attaches the adapter before notifying it.
                        if (mReplyInfoEntity != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCache) {
                                        mDynamicListAdapter.open();
                                        mDynamicListAdapter.updateDynamicInfo(minfoid, false, mFlag);
                                        mDynamicListAdapter.close();
                                    }
                                    mDynamicInfo.setNcomment(mDynamicInfo.getNcomment() - 1);
                                    updateUIHeadView(mDynamicInfo);
                                    if (mReplyList.contains(mReplyInfoEntity)) {
                                        mReplyList.remove(mReplyInfoEntity);
                                    }
                                    mReplyInfoEntity = null;
                                    mReplyListView.setAdapter(mReplyAdapter);
                                    mReplyAdapter.notifyDataSetChanged();
                                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                                            getString(R.string.lb_publish_delete_dynamic_replay));
                                }
                            });
                        }
                    }
                } else if (donecode == 108081) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            getString(R.string.lb_publish_delete_dynamic_not_self));
                }
            } else if(msg.what == Command.ID_complainDynamicInfo) {// 举报
                int donecode = msg.arg1;
                // Only success gives feedback; other report result codes are ignored.
                if (donecode == Constants.DONECODE_SUCCESS) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.lb_report_success);
                }
            } else if(msg.what == Command.ID_playVideo) {// 播放统计
                int donecode = msg.arg1;
                // The play-count report only logs on success and changes nothing on screen.
                if(donecode == Constants.DONECODE_SUCCESS) {
                    Log.d("PublishDynamicDetailActivity", "播放统计成功");
                }
            } else if(msg.what == Command.ID_recommendVideo) {// 自荐视频
                int donecode = msg.arg1;
                // Each recommend result code, success or one of the three failures, has its own
                // toast. Other codes are ignored.
                if(donecode == Constants.DONECODE_SUCCESS) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_success);
                } else if(donecode == 108161) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_108161);
                } else if(donecode == 108162) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_108162);
                } else if(donecode == 108163) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_108163);
                }
            }
            // Cleared after every message of any id, so mOprateFlag only describes the write whose
            // answer is handled next.
            mOprateFlag = 0;
        };

        // Lays the praise avatars out in one row. There is one column per entry, each 40dp wide,
        // and the grid width is set to 40dp times the count so that the horizontal scroll view can
        // scroll it. For example, 6 praises give 6 columns and a grid 240dp wide, converted to
        // pixels.
        private void handlePraise() {
            mGridAdapter.notifyDataSetChanged();
            int size = praiseList.size();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = UIHelper.dip2px(mContext, 40) * size;
            mPraiseGV.setLayoutParams(params);
            mPraiseGV.setNumColumns(praiseList.size());
            mPraiseGV.setColumnWidth(UIHelper.dip2px(mContext, 40));
            mPraiseGV.setStretchMode(GridView.NO_STRETCH);
        }

        // Shows the lb_publish_dynamic_delete_already message. An outside touch cannot close the
        // dialog, and its OK button finishes the activity without setting a result.
        private void alertDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(PublishDynamicDetailActivity.this);
            builder.setMessage(R.string.lb_publish_dynamic_delete_already);
            builder.setTitle(R.string.lb_alert);
            builder.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dynamic_detail);
        mContext = this;
        MobclickAgent.onEvent(PublishDynamicDetailActivity.this, "Event_DynamicDetail");
        // The signed-in user's profile is read once from the local user table. The praise and
        // comment success paths copy its name, avatar and sex into the new entries.
        mUserInfoAdapter = new UserInfoAdapter(this);
        mUserInfoAdapter.open();
        mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        mUserInfoAdapter.close();
        Intent intent = getIntent();
        // infoid and userid default to 0 when absent. muserid and musername are later overwritten
        // from the post each time updateUIHeadView draws it.
        minfoid = intent.getLongExtra("infoid", 0);
        muserid = intent.getLongExtra("userid", 0);
        musername = intent.getStringExtra("username") == null ? ""
                : intent.getStringExtra("username");
        mIsOpenSoftInput = intent.getBooleanExtra("isOpenSoftInput", false);
        isEnterSpace = intent.getBooleanExtra("isEnterSpace", false);
        isCache = intent.getBooleanExtra("isCache", true);
        mFlag = intent.getIntExtra("flag", 0);
        mDynamicListAdapter = new DynamicListAdapter(this);
        aq.id(R.id.view_head_back).clicked(mDynamicInfoClickListener);
        mReplyList = new ArrayList<ReplyInfoEntity>();
        pull_refresh = (PullToRefreshView) findViewById(R.id.pull_dynamic_detail_refresh);
        // Pulling up loads the next comment page. Pulling down reloads comments and praises from
        // page 1 but does not refetch the post itself.
        pull_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadMoreCommentReply();
            }
        });
        pull_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                updateCommentReply();
                updatePraiseReply();
            }
        });
        mReplyListView = (ListView) findViewById(R.id.replylistview);
        mReplyListView.setOnItemLongClickListener(mReplyItemLongClickListener);
        mReplyListView.setOnItemClickListener(mItemReplyClickListener);
        // The post header is added as a ListView header row before setAdapter, because older
        // Android releases reject addHeaderView after an adapter is set. Nothing here tags that
        // row, which is how the item listeners tell it apart from comment rows.
        mListViewheadVW = LayoutInflater.from(this).inflate(
                R.layout.activity_home_dynamic_detail_item, null);
        mReplyListView.addHeaderView(mListViewheadVW);
        mReplyAdapter = new ReplayAdapter(this, R.layout.activity_dynamic_detail_item, mReplyList);
        mReplyListView.setAdapter(mReplyAdapter);
        praiseList = new ArrayList<ReplyInfoEntity>();
        // The praise strip, arrow and grid live inside the header layout, so they can only be
        // found after it has been inflated.
        praiseViewArrow = mListViewheadVW.findViewById(R.id.praise_arrow);
        praiseView = (PullToRefreshHorizontalScrollView) mListViewheadVW
                .findViewById(R.id.praise_rela);
        mGridAdapter = new GridAdapter(this, 0, praiseList);
        mPraiseGV = (GridView) mListViewheadVW.findViewById(R.id.grid_praise);
        mPraiseGV.setAdapter(mGridAdapter);
        // The praise strip only pulls from its end, which loads the next praise page through
        // mOnRefrehsListener.
        praiseView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        praiseView.setOnRefreshListener(mOnRefrehsListener);
        // The cached copy, if any, is drawn at once. When nothing is cached it is null and
        // updateUIHeadView does nothing until the server answer arrives.
        mDynamicListAdapter.open();
        mDynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(minfoid, mFlag);
        mDynamicListAdapter.close();
        updateUIHeadView(mDynamicInfo);
        Log.i(Tag, "infoid = " + minfoid);
        Log.i(Tag, "muserid = " + muserid);
        Log.i(Tag, "musername = " + musername);
        Log.i(Tag, "mIsOpenSoftInput = " + mIsOpenSoftInput);
        Log.i(Tag, "mFlag = " + mFlag);
        // Besides the post, getDynamicInfo also starts the first comment and praise page requests.
        getDynamicInfo();
        // initReplyUI assigns replyView and replyInfoEditText, so it must run before the keyboard
        // calls below and before onResume, which uses replyView.
        initReplyUI(musername, 0);
        if (mIsOpenSoftInput) {
            KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
        } else {
            KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
        }
        findViewById(R.id.view_head_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                // The menu needs both the post and the signed-in profile; until both exist, the
                // button does nothing beyond closing the keyboard.
                if (mDynamicInfo == null || mUserInfo == null) {
                    return;
                }
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                // The owner gets recommend and delete on video posts (type 4) and a single delete
                // on other posts. Anyone else gets a single report entry.
                if (muserid == SysInfo.getUserid()) {
                    if(mDynamicInfo.getType() == 4) {
                        final String [] items = {"自荐视频", "删除视频"};
                        CustomAlert.showAlert(PublishDynamicDetailActivity.this,
                                getString(R.string.lb_alert_title), items, null,
                                new CustomAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                try {
                                    // Index 0 recommends the video and index 1 deletes it without
                                    // a confirmation dialog. Both answers come back through
                                    // mHandler.
                                    if(whichButton == 0){
                                        mRecAndDynReq.recommendVideo(mDynamicInfo.getInfoid(), mHandler);
                                    }else if(whichButton == 1){
                                        mRecAndDynReq.deleteDynamicInfo(mDynamicInfo.getInfoid(), mHandler);
                                    }
                                } catch (NetworkException e) {
                                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                                            R.string.network_disabled);
                                }
                            }
                        }, null);
                    } else {
                        showDialog(new String[] {"删除"});
                    }
                } else {
                    showDialog(new String[] {"举报"});
                }
            }
            
            // The only action is index 0. It deletes the post for its owner, or opens the report
            // reason list loaded from array_dynamic_reporter for anyone else.
            private void showDialog(String [] items){
                CustomAlert.showAlert(PublishDynamicDetailActivity.this,
                        getString(R.string.lb_alert_title), items, null,
                        new CustomAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            if (muserid == SysInfo.getUserid()) {
                                try {
                                    mRecAndDynReq.deleteDynamicInfo(mDynamicInfo.getInfoid(),
                                            mHandler);
                                } catch (NetworkException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                final String[] items = getResources().getStringArray(
                                        R.array.array_dynamic_reporter);
                                CustomAlert.showAlert(PublishDynamicDetailActivity.this,
                                        getString(R.string.lb_alert_title), items, null,
                                        new CustomAlert.OnAlertSelectId() {
                                            @Override
                                            public void onClick(int whichButton) {
                                                LogUtil.debug("whichButton", "whichButton==="+whichButton);
                                                // An index equal to items.length is ignored. Any
                                                // other index is sent as reason index + 1, so the
                                                // first reason in the array sends 1.
                                                if (whichButton != items.length) {
                                                    if(mDynamicInfo != null) {
                                                        complainDynamicInfo(mDynamicInfo.getInfoid(), whichButton+1);
                                                    }
                                                }
                                            }
                                        }, null);
                            }
                        }
                    }
                }, null);
            }
        });
        // Tapping the title bar only closes the keyboard.
        aq.id(R.id.head_title).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
            }
        });
        // Any touch on the list closes the keyboard. Returning false lets scrolling and item
        // clicks go on as usual.
        mReplyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                return false;
            }
        });
    }
    
    /**
     * Sends a report for the post with the chosen reason number. Success shows a toast through
     * mHandler; a send failure shows the network toast.
     */
    private void complainDynamicInfo(long complainInfoId, int reportReason) {
        try {
            mRecAndDynReq.complainDynamicInfo(complainInfoId, reportReason, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    /**
     * Sends the post request, then restarts comments and praises from page 1. The list requests go
     * out even when the post request could not be sent.
     */
    private void getDynamicInfo() {
        try {
            mRecAndDynReq.getDynamicInfo(minfoid, 15, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
        updateCommentReply();
        updatePraiseReply();
    }

    /**
     * Resets the praise list to page 1 in REFRESH mode and clears the load-all flag before asking
     * again.
     */
    private void updatePraiseReply() {
        praiseRefresh = EnumRefresh.REFRESH;
        mPraisePagination.setPage(1);
        isPraiseLoadAll = false;
        queryPraiseReplyList();
    }

    /**
     * Moves to the next page before asking. It does not check isPraiseLoadAll; the handler decides
     * whether to show the no-more toast.
     */
    private void loadMorePraiseReply() {
        praiseRefresh = EnumRefresh.REFRESH_INCREASE;
        mPraisePagination.setPage(mPraisePagination.getPage() + 1);
        queryPraiseReplyList();
    }

    /**
     * Requests the current praise page using the page number and page size from mPraisePagination.
     * On NetworkException only a toast is shown.
     */
    private void queryPraiseReplyList() {
        try {
            mRecAndDynReq.queryPraiseReplyList(minfoid, mPraisePagination.getPage(),
                    mPraisePagination.getCount(), mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    /**
     * Resets comments to page 1 in REFRESH mode and clears isLoadAll, so that load-more works
     * again after a pull-down.
     */
    private void updateCommentReply() {
        commentRefresh = EnumRefresh.REFRESH;
        mCommPagination.setPage(1);
        isLoadAll = false;
        queryCommentReplyList();
    }

    private void loadMoreCommentReply() {
        // When everything is loaded, the footer is stopped and a toast is shown without sending
        // any request.
        if (isLoadAll) {
            pull_refresh.onFooterRefreshComplete();
            UIHelper.showToast(this, getString(R.string.msg_no_more_records));
        } else {
            commentRefresh = EnumRefresh.REFRESH_INCREASE;
            mCommPagination.setPage(mCommPagination.getPage() + 1);
            queryCommentReplyList();
        }
    }

    /**
     * Requests the current comment page using the page number and page size from mCommPagination.
     */
    private void queryCommentReplyList() {
        try {
            mRecAndDynReq.queryCommentReplyList(minfoid, mCommPagination.getPage(),
                    mCommPagination.getCount(), mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            // If a load-more cannot be sent, the footer is stopped and the page number is rolled
            // back, so the next pull asks for the same page again. For example, page 3 goes back
            // to 2.
            if (commentRefresh == EnumRefresh.REFRESH_INCREASE) {
                pull_refresh.onFooterRefreshComplete();
                mCommPagination.setPage(mCommPagination.getPage() - 1);
            }
        }
    }
    /**
     * Reads the DynamicInfo that updateUIHeadView stores as the link view's tag, and opens its
     * link URL in HomeBannerActivity with sharing off.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final DynamicInfo dynInfo = (DynamicInfo)v.getTag();
            Intent intent = new Intent(PublishDynamicDetailActivity.this, HomeBannerActivity.class);
            intent.putExtra("webUrl", dynInfo.getLinkUrl());
            intent.putExtra("isShare",false);
            startActivity(intent);
        }
    };

    /**
     * 设置头部动态信息
     * 
     * @param dynInfo
     */
    private void updateUIHeadView(final DynamicInfo dynInfo) {
        // Redraws the whole header from dynInfo. It is called with the cached copy, with the
        // server copy and after each praise or comment change. Null input leaves the header as it
        // was.
        if (dynInfo == null) {
            return;
        }
        // The publisher id and name are read from mDynamicInfo on each redraw, so the ownership
        // checks and the default reply name follow the latest post data.
        muserid = mDynamicInfo.getUserid();
        musername = mDynamicInfo.getUsername();
        AQuery aq = new AQuery(mListViewheadVW);
        
        String addr = dynInfo.getAddr();
        // Without an address, the location row is hidden except on video posts (type 4). With an
        // address, the row shows it with a prefix.
        if(StringUtil.isNullOrEmpty(addr)) {
            if(4!=dynInfo.getType()) {
                aq.id(R.id.dynamic_detail_location_parent).gone();
            }
        } else {
            aq.id(R.id.dynamic_detail_location).text("位置："+addr);
        }
        
        
        // Shows the distance from the device's last known location to the post's coordinates,
        // formatted by LocationUtility.
        Location loc = SysInfo.getLastLocation();
        double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc.getLatitude(), dynInfo.getLng(), dynInfo.getLat());
        String distance = LocationUtility.formatDistance(dis);
        aq.id(R.id.user_location).text(distance);
        
        // A blank avatar path leaves the avatar view and its click handler as they were.
        if (!StringUtility.isBlank(dynInfo.getShead())) {
            String imageUrl = FileUtility.getFileURL(dynInfo.getShead(), 2);
            aq.id(R.id.user_head).clicked(mDynamicInfoClickListener);
            ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head).getImageView(),
                    dynInfo.getSex(), new String[] { imageUrl });
        }
        // A praiseid of 0 means the viewer has not praised the post; any other value shows the
        // liked icon.
        if (dynInfo.getPraiseid() == 0) {
            aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
        } else {
            aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
        }
        aq.id(R.id.user_name).text(UserHelper.unicode2UTF(dynInfo.getUsername()));
        UIHelper.setSexAndAgeWithBg(this, aq.id(R.id.buddy_friend_age_tv).getTextView(), dynInfo.getSex(), dynInfo.getUserInfo().getBirthday());
        List<MedalInfo> labelList = dynInfo.getUserInfo().getMedalList();
        // All three label views are hidden first. Then each medal whose name is vehicle, girl or
        // group shows its view with the medal's display text and color.
        aq.id(R.id.buddy_friend_lovecar_tv).gone();
        aq.id(R.id.buddy_friend_partygirl_tv).gone();
        aq.id(R.id.buddy_friend_group_tv).gone();
        for (int i = 0; i < labelList.size(); i++) {
            if ("vehicle".equals(labelList.get(i).getName())) {
                aq.id(R.id.buddy_friend_lovecar_tv).visible();
                UIHelper.setLabelWithBg(this, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(),
                        labelList.get(i).getDisplay(), labelList.get(i).getColor());
            }

            if ("girl".equals(labelList.get(i).getName())) {
                aq.id(R.id.buddy_friend_partygirl_tv).visible();
                UIHelper.setLabelWithBg(this, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(),
                        labelList.get(i).getDisplay(), labelList.get(i).getColor());
            }
            if ("group".equals(labelList.get(i).getName())) {
                aq.id(R.id.buddy_friend_group_tv).visible();
                UIHelper.setLabelWithBg(this, aq.id(R.id.buddy_friend_group_tv).getTextView(),
                        labelList.get(i).getDisplay(), labelList.get(i).getColor());
            }
        }
        String defineTime = DateUtility.getDefineTime(dynInfo.getTime());
        aq.id(R.id.user_time).text(defineTime);

        aq.id(R.id.btn_praise).clicked(mDynamicInfoClickListener);
        aq.id(R.id.btn_comment).clicked(mDynamicInfoClickListener);
        aq.id(R.id.btn_share).clicked(mDynamicInfoClickListener);
        aq.id(R.id.bt_delete_dynamic).clicked(mDynamicInfoClickListener);
        // The praise count is formatted with lb_dynamic_praised. A count of 0 hides the praise
        // strip and arrow, and any other count shows them.
        String praiseCount = String.format(getString(R.string.lb_dynamic_praised),
                dynInfo.getNpraise());
        if (dynInfo.getNpraise() == 0) {
            praiseView.setVisibility(View.GONE);
            praiseViewArrow.setVisibility(View.GONE);
        } else {
            praiseView.setVisibility(View.VISIBLE);
            praiseViewArrow.setVisibility(View.VISIBLE);
        }
        // Counts above 10000 become 9999+, while exactly 10000 still shows the formatted value.
        // For example, 12345 praises show as 赞9999+.
        if (dynInfo.getNpraise() > 10000) {
            praiseCount = "9999+";
        }
        aq.id(R.id.praise_count).text("赞" + praiseCount);
        String commentCount = String.format(getString(R.string.lb_dynamic_comment),
                dynInfo.getNcomment());
        // The comment count gets the same cap as praises, so 10001 comments show as 评论9999+.
        if (dynInfo.getNcomment() > 10000) {
            commentCount = "9999+";
        }
        aq.id(R.id.comment_count).text("评论" + commentCount);

        if(videoPlayer != null) {
            LogUtil.info(Tag, "isloading ="+videoPlayer.isLoading());
        }
        // Expression codes are f:n followed by 1 to 63; the pattern's alternatives cover 1–9,
        // 10–59 and 60–63. toString keeps only the text, and each branch converts it again when it
        // sets the content view.
        String content = ExpressionUtil.getExpressionString(this,
                UserHelper.unicode2UTF(dynInfo.getContent()),
                "f:n(6[0-3]|[1-5][0-9]|[1-9])").toString();
        // These views belong to the activity layout and are looked up again on each redraw. Each
        // branch below decides which of them are visible.
        videoPlayer = (VideoPlayer) findViewById(R.id.dynamic_video);
        CustomGridView gridView = (CustomGridView) findViewById(R.id.dynamic_gridView);
        RelativeLayout linkview = (RelativeLayout)findViewById(R.id.dynamic_sharelink_rl);
        if (dynInfo.getType() == 0
                || dynInfo.getType() == 13
                || dynInfo.getType() == 11) {// 文本动态
            aq.id(R.id.user_content_rela).gone();
            aq.id(R.id.dynamic_list_play_times).gone();
            videoPlayer.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            linkview.setVisibility(View.GONE);
            aq.id(R.id.user_dynamic_content).text(
                    ExpressionUtil.getExpressionString(this, UserHelper.unicode2UTF(content),
                            "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
        } else if (dynInfo.getType() == 2
                || dynInfo.getType() == 12) { // 多张图片动态
            aq.id(R.id.user_content_rela).visible();
            aq.id(R.id.dynamic_list_play_times).gone();
            videoPlayer.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            linkview.setVisibility(View.GONE);
            
            // Fixed placeholder texts are replaced by the matching localized strings. Any other
            // text is shown with its expression images.
            if (content.equals("图片")) {
                aq.id(R.id.user_dynamic_content).text(getString(R.string.lb_photo_content));
            } else if (content.equals("更新头像")) {
                aq.id(R.id.user_dynamic_content).text(getString(R.string.lb_head_content));
            } else {
                aq.id(R.id.user_dynamic_content).text(
                        ExpressionUtil.getExpressionString(this, UserHelper.unicode2UTF(content),
                                "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
            }
            DynamicImgeAdapter dynamicAdapter = new DynamicImgeAdapter(this,
                    dynInfo.getSmallUrlList());
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Grid width and columns follow the image count. One image gets 180dp and 1 column,
            // and two get 2×90+3 = 183dp and 2 columns. Three or more get 3×90+2×3 = 276dp and 3
            // columns. With no images, the width is left unchanged.
            if (dynInfo.getSmallUrlList().length == 1) {
                int size = UIHelper.dip2px(PublishDynamicDetailActivity.this, 180);
                params.width = size;
                gridView.setLayoutParams(params);
                gridView.setNumColumns(1);
            } else if (dynInfo.getSmallUrlList().length == 2) {
                int size = UIHelper.dip2px(PublishDynamicDetailActivity.this, 90)
                        * 2 + UIHelper.dip2px(PublishDynamicDetailActivity.this, 3);
                params.width = size;
                gridView.setLayoutParams(params);
                gridView.setNumColumns(2);
            } else if (dynInfo.getSmallUrlList().length >= 3) {
                int size = UIHelper.dip2px(PublishDynamicDetailActivity.this, 90)
                        * 3 + UIHelper.dip2px(PublishDynamicDetailActivity.this, 3) * 2;
                params.width = size;
                gridView.setLayoutParams(params);
                gridView.setNumColumns(3);
            }
            gridView.setAdapter(dynamicAdapter);
            gridView.setOnItemClickListener(dynamicOnItemClickListener);
        } else if(dynInfo.getType() == 4 && !videoPlayer.isLoading()){//视频
            aq.id(R.id.user_content_rela).visible();
            aq.id(R.id.dynamic_list_play_times).visible();
            videoPlayer.resetView();
            videoPlayer.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            linkview.setVisibility(View.GONE);
            String text ="播放"+dynInfo.getNplay()+"次";
            // The red span runs from index 2 to length − 1, which covers just the number. For
            // example, "播放37次" has length 5, so characters 2 to 4, "37", are colored.
            SpannableString tSpannableString = TextViewUtil.setForegroundSpan(aq.id(R.id.dynamic_list_play_times).getTextView(), text, 2, text.length() - 1, Color.RED);  
            aq.id(R.id.dynamic_list_play_times).text(tSpannableString);
            
            videoPlayer.setVideoUrl(dynInfo.getVideoUrl());
            videoPlayer.setPaddingRight(50);
            videoPlayer.setVideoImageUrl(dynInfo.getVideoCut());
            // Each time playback starts, a play-count report is sent. A send failure is ignored.
            videoPlayer.setPlayListener(new PlayListener() {
                
                @Override
                public void onPlay() {
                    try {
                        mRecAndDynReq.playVideo(dynInfo.getInfoid(),mHandler);
                    } catch (NetworkException e) {}
                }
            });
            aq.id(R.id.user_dynamic_content).text(
                    ExpressionUtil.getExpressionString(this, UserHelper.unicode2UTF(content),
                            "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
            
        } else if(dynInfo.getType() == 5){// 分享链接
            // Link posts hide the video and images and show the link box. The box carries the post
            // as its tag, which linkClickListener reads.
            videoPlayer.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            linkview.setVisibility(View.VISIBLE);
            aq.id(R.id.dynamic_sharelink_txt).text(dynInfo.getLinkTitle());
            aq.id(R.id.dynamic_sharelink_rl).tag(dynInfo);
            aq.id(R.id.dynamic_sharelink_rl).clicked(linkClickListener);
            // This branch formats the post's raw content, not the content prepared above.
            aq.id(R.id.user_dynamic_content).text(
                    ExpressionUtil.getExpressionString(this, UserHelper.unicode2UTF(dynInfo.getContent()),
                            "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
        }
    }

    /**
     * Opens the gallery at the tapped position and passes both the large and small image URL lists
     * of the current post.
     */
    private AdapterView.OnItemClickListener dynamicOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDynamicInfo != null) {
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                ArrayList<String> photoBigList = ArraysUtils.asArrayList(mDynamicInfo
                        .getBigUrlList());
                ArrayList<String> photoSmallList = ArraysUtils.asArrayList(mDynamicInfo
                        .getSmallUrlList());
                Intent intent = new Intent(PublishDynamicDetailActivity.this,
                        DynamicGalleryViewActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("photosmalllist", photoSmallList);
                intent.putStringArrayListExtra("photobiglist", photoBigList);
                PublishDynamicDetailActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * Binds the reply bar. It is called from onCreate and again from replyDynamicInfo. Each call
     * finds the views again and installs the listeners again, and the send button keeps the userid
     * of the latest call as the target passed to sendDynamicReply.
     */
    private void initReplyUI(final String username, final long userid) {
        replyView = findViewById(R.id.reply_view_parent);
        replyInfoEditText = (EditText) replyView.findViewById(R.id.user_reply);
        // Comments are limited to 300 characters as typed, and expression codes count toward this
        // limit.
        replyInfoEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(300)});
        ImageView btn_add_expression = (ImageView) replyView.findViewById(R.id.btn_add_expression);
        TextView btn_send_reply = (TextView) replyView.findViewById(R.id.btn_send_reply);
        final LinearLayout expressionlayout = (LinearLayout) replyView
                .findViewById(R.id.expressionlayout);
        GridView expressiongrid = (GridView) replyView.findViewById(R.id.expressiongrid);
        replyInfoEditText.setHint(R.string.lb_dynamic_commit_hint);
        replyInfoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
            }
        });

        // 输入框有内容时屏蔽评论列表的点击回复
        replyInfoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than s. Any non-blank text removes the list's item
                // click listener, and clearing the box restores it.
                String content = replyInfoEditText.getText().toString();
                if (StringUtility.isBlank(content)) {
                    mReplyListView.setOnItemClickListener(mItemReplyClickListener);
                } else {
                    mReplyListView.setOnItemClickListener(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each expression image becomes one grid cell, keyed by "image" and bound to the
        // expressimage view.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        int[] imageIds = ExpressionUtil.getExpressionImageResIds();
        for (int i = 0; i < imageIds.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", imageIds[i]);
            listItems.add(listItem);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.expression_cell,
                new String[] {
                    "image"
                }, new int[] {
                    R.id.expressimage
                });
        expressiongrid.setAdapter(simpleAdapter);
        expressiongrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] imageIds = ExpressionUtil.getExpressionImageResIds();
                // Tapping cell n appends the code "f:n" + (n + 1) covered by an ImageSpan of that
                // image. The span length is 3 plus the number of digits: position 4 gives "f:n5"
                // with a span of 4 characters, and position 9 gives "f:n10" with a span of 5.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        imageIds[position % imageIds.length]);
                ImageSpan imageSpan = new ImageSpan(PublishDynamicDetailActivity.this, bitmap);
                String str = "f:n" + (position + 1);
                SpannableString spannableString = new SpannableString(str);
                int leng = 1;
                if (position > 8) {
                    leng = 2;
                }
                spannableString.setSpan(imageSpan, 0, leng + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyInfoEditText.append(spannableString);
            }
        });

        Button delExpress = (Button) replyView.findViewById(R.id.btexpressiondel);
        delExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes one item from the end. If the last span returned ends at the end of the
                // text, the whole expression code goes at once; otherwise a single character goes.
                // For example, "hif:n10" with a span over "f:n10" deletes characters 2 to 7 and
                // leaves "hi". An empty box is left as it is.
                boolean lastIsSpan = false;
                int len = replyInfoEditText.getText().length();
                if (0 != len) {
                    ImageSpan[] spans = replyInfoEditText.getText().getSpans(0, len,
                            ImageSpan.class);
                    if (null != spans && spans.length > 0) {
                        ImageSpan lastSpan = spans[spans.length - 1];
                        int index = replyInfoEditText.getText().getSpanEnd(lastSpan);
                        if (index == len) {
                            lastIsSpan = true;
                        }
                    }
                    if (lastIsSpan) {
                        int spanStart = replyInfoEditText.getText().getSpanStart(
                                spans[spans.length - 1]);
                        replyInfoEditText.getText().delete(spanStart, len);
                    } else {
                        replyInfoEditText.getText().delete(len - 1, len);
                    }
                }
            }
        });

        btn_add_expression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the expression panel waits 400ms before showing it; closing it is
                // immediate.
                if (expressionlayout.getVisibility() == View.GONE) {
                    expressionlayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionlayout.setVisibility(View.VISIBLE);
                        }
                    }, 400);
                } else {
                    expressionlayout.setVisibility(View.GONE);
                }
            }
        });

        btn_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The text is trimmed first, so whitespace-only input counts as empty: the box is
                // cleared and a toast is shown.
                String sendContent = replyInfoEditText.getText().toString().trim();
                LogUtil.debug(Tag, "send replay onClick");
                if (sendContent.equals("") || sendContent == null) {
                    LogUtil.debug(Tag, "send replay text is null");
                    replyInfoEditText.setText("");
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            R.string.lb_publish_dynamic_null_comment_tip);
                    return;
                }
                LogUtil.debug(Tag, "send replay text is not null");
                try {
                    // The third argument is 1 for a comment, where praiseDynamicInfo passes 0. The
                    // flag and the kept text are set only after the send succeeds, so on failure
                    // the typed text stays in the box.
                    mRecAndDynReq.sendDynamicReply(minfoid, userid,
                            1, sendContent, mHandler);
                    mOprateFlag = REPLY_OPRATION;
                    mSendContent = sendContent;
                    replyInfoEditText.setText("");
                    KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                } catch (NetworkException e) {
                    UIHelper.showToast(PublishDynamicDetailActivity.this,
                            R.string.network_disabled);
                }
            }
        });
    }

    /**
     * Re-binds the reply bar for a top-level comment (userid 0) or for a reply to another user. A
     * reply aimed at the signed-in user does nothing.
     */
    private void replyDynamicInfo(final String username, final long userid) {
        if (userid == 0) {
            initReplyUI(username, userid);
        } else if (userid != SysInfo.getUserid()) {
            initReplyUI(username, userid);
        }
    }

    /**
     * A praise is sent as a reply of type 0 with empty content to the post's author. Success is
     * handled by mHandler through PRAISE_OPRATION.
     */
    private void praiseDynamicInfo() {
        if (mDynamicInfo == null) {
            return;
        }
        try {
            Log.i(Tag, " PRAISE_OPRATION --- 0 ");
            mRecAndDynReq.sendDynamicReply(mDynamicInfo.getInfoid(), mDynamicInfo.getUserid(),
                    0, "", mHandler);
            mOprateFlag = PRAISE_OPRATION;
            Log.i(Tag, " PRAISE_OPRATION --- 1 ");
        } catch (NetworkException e) {
            UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.network_disabled);
        }
    }

    /**
     * Asks for confirmation before deleting the post. The delete is sent only if the post is
     * loaded, and the answer comes back through mHandler.
     */
    private void deleteDynamicInfo() {
        new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(R.string.delete_dynamic_dialog_title)
                .setMessage(R.string.delete_dynamic_dialog_message)
                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDynamicInfo != null) {
                            try {
                                mRecAndDynReq.deleteDynamicInfo(mDynamicInfo.getInfoid(), mHandler);
                            } catch (NetworkException e) {
                                UIHelper.showToast(PublishDynamicDetailActivity.this,
                                        R.string.network_disabled);
                            }
                        }
                    }
                }).setNegativeButton(R.string.lb_CANCEL, null).create().show();
    }

    /**
     * Returns the praiseid of the cached copy of a post, or −1 when that post is not in the cache.
     */
    private int getPraiseid(long infoid) {
        int praiseid = -1;
        mDynamicListAdapter.open();
        DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(infoid, mFlag);
        mDynamicListAdapter.close();
        if (dynamicInfo != null) {
            praiseid = dynamicInfo.getPraiseid();
        }
        return praiseid;
    }

    private View.OnClickListener mDynamicInfoClickListener = new View.OnClickListener() {
        // One listener serves several views, which are told apart by view id.
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.view_head_back:
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                Intent intent = new Intent();
                intent.putExtra("dynamicInfo", mDynamicInfo);
                intent.putExtra("isdeleted", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.user_head_image:// 评论用户头像
                // A commenter's avatar opens that user's space unless it is the signed-in user.
                // When the caller did not allow entering spaces, the publisher's own avatar is
                // skipped too.
                ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) v.getTag();
                if (replyInfoEntity.getUserid() != SysInfo.getUserid()) {
                    if (isEnterSpace) {
                        gotoUserSpace(replyInfoEntity.getUserid());
                    } else {
                        if (muserid != replyInfoEntity.getUserid()) {
                            gotoUserSpace(replyInfoEntity.getUserid());
                        }
                    }
                }
                break;
            case R.id.btn_praise:
                // Praising is allowed only after the server copy has been loaded.
                if (isLoaded) {
                    praiseDynamicInfo();
                }
                break;
            case R.id.btn_comment:
                // The comment button starts a top-level comment: it clears any reply target and
                // re-binds the reply bar with target 0.
                KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                mReplyInfoEntity = null;
                replyDynamicInfo(musername, 0);
                break;
            case R.id.bt_delete_dynamic:
                deleteDynamicInfo();
                break;
            case R.id.btn_share:
                KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
                thirdShare();
                break;
            case R.id.user_head:
                // The publisher avatar opens the space only for someone else's post, and only when
                // the caller passed isEnterSpace.
                if(muserid != SysInfo.getUserid()) {
                    if(isEnterSpace) {
                        gotoUserSpace(muserid);
                    }
                }
                break;
            case R.id.btn_photoCount:
            case R.id.dynamic_image:
                gotoGalleryViewActivty();
                break;
            }
        }
    };

    /**
     * Copies the large image URLs into a list and opens the gallery with it under photolist, with
     * no start position.
     */
    private void gotoGalleryViewActivty() {
        if (mDynamicInfo != null) {
            String[] photoArray = mDynamicInfo.getBigUrlList();
            final ArrayList<String> photoList = new ArrayList<String>();
            for (int i = 0; i < photoArray.length; i++) {
                photoList.add(photoArray[i]);
            }
            Intent intent = new Intent(PublishDynamicDetailActivity.this,
                    DynamicGalleryViewActivity.class);
            intent.putStringArrayListExtra("photolist", photoList);
            startActivity(intent);
        }
    }

    /**
     * A long-pressed comment can be deleted by the post's publisher or by the comment's author.
     * Other rows, including the header, return false so the press is not consumed.
     */
    private AdapterView.OnItemLongClickListener mReplyItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            boolean retValue = false;
            final ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) v.getTag();
            if (replyInfoEntity != null) {
                long localUser = SysInfo.getUserid();
                if (muserid == localUser || replyInfoEntity.getUserid() == localUser) {
                    // With no network, a toast is shown and the press is still consumed.
                    if (NetworkHelper.checkPhoneNetWork(PublishDynamicDetailActivity.this)) {
                        // The comment is kept as mReplyInfoEntity so that the delete answer knows
                        // which entry to remove.
                        mReplyInfoEntity = replyInfoEntity;
                        CharSequence[] items = new CharSequence[1];
                        items[0] = v.getContext().getString(R.string.opt_delete);
                        AlertDialog dialog = new AlertDialog.Builder(PublishDynamicDetailActivity.this)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            mOprateFlag = DELETE_REPLY_OPRATION;
                                            mRecAndDynReq.deleteDynamicReply(replyInfoEntity
                                                    .getReplyid(), mHandler);
                                            isExecuteDelete = true;
                                        } catch (NetworkException e) {
                                            UIHelper.showToast(
                                                    PublishDynamicDetailActivity.this,
                                                    R.string.network_disabled);
                                        }
                                    }
                                }).show();
                        // The dialog dismisses after its item handler has run, so isExecuteDelete
                        // is already set when a delete was sent. Closing without deleting clears
                        // the selection, and the flag is reset either way.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isExecuteDelete) {
                                    mReplyInfoEntity = null;
                                }
                                isExecuteDelete = false;
                            }
                        });
                        retValue = true;
                    } else {
                        UIHelper.showToast(PublishDynamicDetailActivity.this,
                                R.string.network_disabled);
                        retValue = true;
                    }
                }
            }
            return retValue;
        }
    };

    /**
     * A tap on another user's comment starts a reply to them: the reply bar is re-bound with their
     * id, the entry is kept and the hint names them. Taps on the header row or on the user's own
     * comments are ignored.
     */
    private ListView.OnItemClickListener mItemReplyClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) v.getTag();
            if (replyInfoEntity == null) {
                return;
            }
            if (replyInfoEntity.getUserid() == SysInfo.getUserid()) {
                return;
            }
            String userName = replyInfoEntity.getUsername();
            KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
            replyDynamicInfo(userName, replyInfoEntity.getUserid());
            mReplyInfoEntity = replyInfoEntity;
            mOprateFlag = REPLY_OPRATION;
            replyInfoEditText.setHint("回复 " + UserHelper.unicode2UTF(userName));
        }
    };

    /**
     * Adapter for the image grid, built over the post's small image URLs.
     */
    private class DynamicImgeAdapter extends BaseAdapter {
        private Context content = null;
        private String[] smallURLArray = null;
        private int size = 0;
        private int singleSize = 0;

        public DynamicImgeAdapter(Context c, String[] smallURLArray) {
            content = c;
            this.smallURLArray = smallURLArray;
            // The cell sizes are the 90dp and 180dp squares that updateUIHeadView uses when it
            // computes the grid width.
            size = UIHelper.dip2px(PublishDynamicDetailActivity.this, 90);
            singleSize = UIHelper.dip2px(PublishDynamicDetailActivity.this, 180);
        }

        @Override
        public Object getItem(int position) {
            return smallURLArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return smallURLArray == null ? 0 : smallURLArray.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(content).inflate(R.layout.view_dynamic_cell, null);
            }
            ImageView dynamicImage = (ImageView) convertView.findViewById(R.id.dynamic_image);
            // A single image is drawn as one 180dp square; otherwise each image is a 90dp square.
            // getView reads the array without a null check, while getCount treats null as empty.
            if (smallURLArray.length == 1) {
                dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(singleSize, singleSize));
            } else {
                dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            }
            ImageLoaderUtil.loadImage(dynamicImage, null, new String[] { smallURLArray[position] });
            return convertView;
        }
    }

    /**
     * Draws comment rows from mReplyList. The list is also handed to the superclass, but the
     * overrides below read the field.
     */
    private class ReplayAdapter extends ArrayAdapter<ReplyInfoEntity> {

        private int resourceId;
        private Context context;

        public ReplayAdapter(Context context, int textViewResourceId,
                List<ReplyInfoEntity> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            resourceId = textViewResourceId;
        }

        public int getCount() {
            return mReplyList == null ? 0 : mReplyList.size();
        };

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resourceId, null);
            }
            AQuery aqRep = new AQuery(convertView);
            // A recycled row keeps views from an earlier entry when the new entry has no avatar or
            // name, because those views are only set when data is present.
            ReplyInfoEntity replyInfo = mReplyList.get(position);
            if (!StringUtility.isBlank(replyInfo.getShead())) {
                String imageUrl = FileUtility.getFileURL(replyInfo.getShead(), 2);
                ImageView imageView = aqRep.id(R.id.user_head_image).getImageView();
                imageView.setTag(replyInfo);
                imageView.setOnClickListener(mDynamicInfoClickListener);
                ImageLoaderUtil.loadImageWithRound(aqRep.id(R.id.user_head_image).getImageView(),
                        replyInfo.getSex(), new String[] { imageUrl });
            }
            if (replyInfo.getUsername() != null) {
                aqRep.id(R.id.user_name).text(UserHelper.unicode2UTF(replyInfo.getUsername()));
            }
            aqRep.id(R.id.user_time).text(DateUtility.getDefineTime(replyInfo.getTime()));
            final long tuserid = replyInfo.getTuserid();
            // A reply to another user is shown as "@name " followed by the content, when that user
            // is found in the local user table. Otherwise only the content is shown.
            if (tuserid != 0) {
                String content;
                if (mUserInfoAdapter != null) {
                    UserInfo tUserInfo = mUserInfoAdapter.getUserInfoById(tuserid);
                    if (tUserInfo != null) {
                        String tusername = tUserInfo.getUsername();
                        String content1 = "@" + UserHelper.unicode2UTF(tusername) + " ";
                        String content2 = UserHelper.unicode2UTF(replyInfo.getContent());
                        content = content1 + content2;
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                gotoUserSpace(tuserid);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };
                        int color = getResources().getColor(R.color.aquamarine);
                        // The clickable, colored span covers only the "@name " prefix. For a
                        // target named Li, characters 0 to 4 of "@Li hello" link to that user's
                        // space, with no underline.
                        TextViewUtil.setClickableSpan(aqRep.id(R.id.user_content).getTextView(), clickableSpan, content, 0, content1.length(),
                                color);
                        aqRep.id(R.id.user_content).getTextView().setMovementMethod(
                                ClickableSpanTextView.LocalLinkMovementMethod.getInstance_2());
                    } else {
                        content = UserHelper.unicode2UTF(replyInfo.getContent());
                        aqRep.id(R.id.user_content).text(content);
                    }
                } else {
                    content = UserHelper.unicode2UTF(replyInfo.getContent());
                    aqRep.id(R.id.user_content).text(content);
                }
            } else {
                final String content = UserHelper.unicode2UTF(replyInfo.getContent());
                aqRep.id(R.id.user_content).text(content);
            }
            // The row is tagged with its entry, and the click and long-click listeners read this
            // tag to find the comment.
            convertView.setTag(replyInfo);
            return convertView;
        }
    }

    /**
     * Adapter for the praise avatar grid. It shares praiseList with the activity, so clearing or
     * refilling that list followed by notifyDataSetChanged updates the grid.
     */
    private class GridAdapter extends BaseAdapter {
        private Context mContext;
        private List<ReplyInfoEntity> praiseList;

        public GridAdapter(Context c, int textViewResourceId,
                List<ReplyInfoEntity> replyInfoEntitie) {
            mContext = c;
            praiseList = replyInfoEntitie;
        }

        @Override
        public int getCount() {
            return praiseList == null ? 0 : praiseList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every item, so nothing should rely on getItem for praise entries.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ReplyInfoEntity replyInfo = praiseList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_praise_cell, null);
            }
            String imageUrl = FileUtility.getFileURL(replyInfo.getShead(), 2);
            ImageView praise_head = (ImageView) convertView.findViewById(R.id.praise_head);
            // Avatar taps follow the same rules as comment avatars: the user's own avatar does
            // nothing, and the publisher is skipped unless isEnterSpace is set.
            praise_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (replyInfo.getUserid() != SysInfo.getUserid()) {
                        if (isEnterSpace) {
                            gotoUserSpace(replyInfo.getUserid());
                        } else {
                            if (replyInfo.getUserid() != muserid) {
                                gotoUserSpace(replyInfo.getUserid());
                            }
                        }
                    }
                }
            });

            ImageLoaderUtil.loadImageWithRound(praise_head, replyInfo.getSex(),
                    new String[] { imageUrl });
            return convertView;
        }
    }

    /**
     * Only a pull from the end loads the next praise page; any other mode is ignored.
     */
    private PullToRefreshBase.OnRefreshListener<HorizontalScrollView> mOnRefrehsListener = new PullToRefreshBase.OnRefreshListener<HorizontalScrollView>() {

        @Override
        public void onRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
            if (refreshView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                loadMorePraiseReply();
            }
        }
    };

    /**
     * REFRESH starts a list again from page 1 and replaces its contents; REFRESH_INCREASE appends
     * the next page.
     */
    private enum EnumRefresh {
        REFRESH, REFRESH_INCREASE
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed, if a post was ever drawn.
        if(videoPlayer != null) {
            videoPlayer.onDestroy();
            videoPlayer.stop();
        }
    }

}

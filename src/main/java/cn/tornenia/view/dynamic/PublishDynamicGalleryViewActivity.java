/*
 * Shows a swipeable pager of images whose paths arrive in the launching intent's "photolist"
 * extra, opening at the "index" extra page. When the "canDelete" extra is true, a footer appears
 * with delete and confirm buttons. Delete removes the current path, rebuilds the adapter and
 * reselects a page that still exists. Confirm, or deleting the last image, returns the remaining
 * list with RESULT_OK. The adapter builds one ImageView per path up front and hands each to Util,
 * which loads the image and gives the bitmap back through imgCallBack. Because the adapter reads
 * photolist directly, it is rebuilt after every change to that list.
 */
package cn.tornenia.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgCallBack;
import cn.tornenia.view.ChoiseMorePictures.Util;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicGalleryViewActivity
        extends BaseActivity implements View.OnClickListener {
    /* UI component */
    /* page change component */
    private ViewPager mDynamicPager;
    private MyPagerAdapter mpagerAdapter;
    private TextView mPageIndexTV;
    private TextView mPageCountTV;
    private ArrayList<String> photolist = new ArrayList<String>();
    /* end */

    /* Data */
    private Util util;// 获取拍照或相册的图片管理类
    /**
     * Zero-based index of the shown page. It is seeded from the "index" extra, updated by the page
     * listener and pulled back into range after a delete.
     */
    private int currentPage = 0;
    /**
     * Only decides whether the footer with the delete and confirm buttons is made visible.
     */
    private boolean canDelete = false;
    /* end */

    /* List listener */
    private ViewPager.OnPageChangeListener mpageChangeListener =
            new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    // 当View页面切换时调用方法,
                    currentPage = position;
                    // The label is one-based, so page 0 shows "1/". The total count lives in the
                    // separate mPageCountTV.
                    mPageIndexTV.setText(String.valueOf(currentPage + 1) + "/");
                    System.out.println("currentPage = " + currentPage);
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                public void onPageScrollStateChanged(int arg0) {
                }
            };

    /**
     * Util calls this back with the target view and the loaded bitmap, which is simply set on that
     * view.
     */
    private ImgCallBack imgCallBack = new ImgCallBack() {

        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

    };
    /* end */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dynamic_gallery_view);
        mDynamicPager = (ViewPager) findViewById(R.id.dynamic_page);
        util = new Util(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.view_head_back).setOnClickListener(this);

        mPageIndexTV = (TextView) findViewById(R.id.pageindex);
        mPageCountTV = (TextView) findViewById(R.id.pagecount);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // With no list in the extras, photolist stays empty and the pager gets zero pages.
            if (bundle.getStringArrayList("photolist") != null) {
                photolist = bundle.getStringArrayList("photolist");
                // The label always starts at "1/". For a non-zero "index", the listener registered
                // before setCurrentItem corrects it when the pager selects that page.
                mPageIndexTV.setText("1/");
                mPageCountTV.setText(String.valueOf(photolist.size()));
            }
            currentPage = bundle.getInt("index", 0);
            canDelete = bundle.getBoolean("canDelete", false);
        }

        if (canDelete) {
            findViewById(R.id.footer_banner).setVisibility(View.VISIBLE);
        }

        // Built only after photolist is final, because setPicPaths loads its images from
        // photolist.
        mpagerAdapter = new MyPagerAdapter(this);
        // 设置适配器
        mpagerAdapter.setPicPaths(photolist);
        mDynamicPager.setAdapter(mpagerAdapter);

        mDynamicPager.setOnPageChangeListener(mpageChangeListener);
        mDynamicPager.setCurrentItem(currentPage);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head_back:
                finish();
                break;
            case R.id.btn_delete:
                // The guard skips the removal when currentPage is out of range, for example when
                // the list is empty.
                if (currentPage >= 0 && currentPage < photolist.size()) {
                    photolist.remove(currentPage);
                    mPageCountTV.setText(String.valueOf(photolist.size()));
                    // A fresh adapter creates new ImageViews and reloads every remaining image.
                    // Reusing the old one would keep views for paths that were removed.
                    mpagerAdapter = new MyPagerAdapter(this);
                    // 设置适配器
                    mpagerAdapter.setPicPaths(photolist);
                    mDynamicPager.setAdapter(mpagerAdapter);
                    mDynamicPager.setOnPageChangeListener(mpageChangeListener);
                    // Keeps the selection on an existing page. With 3 images and page 2 deleted,
                    // size becomes 2, so currentPage drops from 2 to 1.
                    if (currentPage >= photolist.size()) {
                        currentPage = photolist.size() - 1;
                    }
                    mDynamicPager.setCurrentItem(currentPage);
                }
                // Once the last image is gone, confirm runs automatically, returning an empty list
                // and closing the screen.
                if (photolist.isEmpty()) {
                    findViewById(R.id.btn_confirm).performClick();
                }
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // Uses the same "photolist" key as the input extra, so the caller can read the
                // edited list the same way it passed it in.
                intent.putStringArrayListExtra("photolist", photolist);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * ContentView Adapter
     */
    public class MyPagerAdapter extends PagerAdapter {
        /* UI Component */
        private ImageView[] mImageViews;
        private Context context;

        /* end */

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        public void setPicPaths(List<String> picPaths) {
            // The array is sized from picPaths, but each image path is read from the activity's
            // photolist at the same index, which is the list every caller here passes.
            mImageViews = new ImageView[picPaths.size()];

            // A single LayoutParams instance is shared by all image views and makes each one fill
            // the pager.
            android.support.v4.view.ViewPager.LayoutParams params =
                    new android.support.v4.view.ViewPager.LayoutParams();
            params.width = android.support.v4.view.ViewPager.LayoutParams.MATCH_PARENT;
            params.height = android.support.v4.view.ViewPager.LayoutParams.MATCH_PARENT;

            for (int i = 0; i < picPaths.size(); i++) {

                ImageView mImage = new ImageView(context);
                mImage.setLayoutParams(params);

                util.imgExcute(mImage, imgCallBack, photolist.get(i));/* 获取拍照或相册的爆照 */
                mImageViews[i] = mImage;
            }
            // Tells an already attached ViewPager that the page set has changed.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        /**
         * Adds the prebuilt view for the position and returns that same view as the page key,
         * which is what isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position], 0);
            return mImageViews[position];
        }

        public ImageView getImageItem(int position) {
            return mImageViews[position];
        }

        public int getMaxValue() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page whenever the data set
         * changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Saves no state, so the pager keeps no page state of its own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        /**
         * Not a PagerAdapter override; it does the same removal as destroyItem.
         */
        public void removeView(View container, int position) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        /**
         * Detaches the view stored for the position. The view stays in the array, so the same view
         * is added again when the page returns.
         */
        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }
    }
}

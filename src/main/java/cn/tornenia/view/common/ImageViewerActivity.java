/*
 * Shows a message image full screen: first the cached small copy, scaled to the display width,
 * then the large copy. onCreate looks up the uuid_small file in the local message image folder.
 * Only when that file exists does it show the file and the progress view, and start
 * GetHeadImageTask with uuid_big. The task finds or downloads the big file in the user image
 * folder off the UI thread, then onPostExecute swaps it in and hides the progress view. Tapping
 * the back view or the image closes the screen.
 */
package cn.tornenia.view.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import java.io.File;

public class ImageViewerActivity extends BaseActivity {

    private final String Tag = "ImageViewerActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        Bundle bundle = getIntent().getExtras();

        String uuid_small = bundle.getString("uuid_small");
        String uuid_big = bundle.getString("uuid_big");
        File path = FileUtility.getLocalMsgImagePath();
        File file = new File(path, uuid_small);
        if(file.exists()){
            aq.id(R.id.image_viewer_image).image(file,UIHelper.getDisplayWidth());
            aq.id(R.id.progress).visible();
            GetHeadImageTask getTask = new GetHeadImageTask();
            getTask.execute(uuid_big);
        }

        aq.id(R.id.view_head_back).clicked(finishListener);
        aq.id(R.id.image_viewer_image).clicked(finishListener);
    }
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ImageViewerActivity.this.finish();
        }
    };
    class GetHeadImageTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... param) {
            String uuid = param[0];
            File path = FileUtility.getLocalUserImagePath();
            File file = new File(path, uuid);
            // A big image already on disk is reused; otherwise it is downloaded to this same path,
            // so the next viewing skips the download.
            if (!file.exists()) {
                String url = FileUtility.getFileURL(uuid, 2);
                FileUtility.downloadImage(url, file.getPath());
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                aq.id(R.id.image_viewer_image).image(result,0);
                aq.id(R.id.progress).visibility(View.GONE);
            }

        }
    }
}

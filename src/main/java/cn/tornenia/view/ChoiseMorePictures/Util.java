/*
 * Finds local images, groups them by folder, and decodes small thumbnails on worker threads.
 * LocalImgFileList prefers the media store and falls back to a recursive scan of external storage.
 * Decoded bitmaps reach the main thread through the main-looper handler and the caller's
 * ImgCallBack.
 */
package cn.tornenia.view.ChoiseMorePictures;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册工具：按文件夹列出本机图片，后台解码缩略图后通过 ImgCallBack 交给界面。
 */
public class Util {
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * 本机所有图片按所在文件夹分组。先查媒体库，媒体库不可用时遍历外部存储。
	 */
	public List<FileTraversal> LocalImgFileList() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} catch (Exception e) {
			// A failing query is treated like an empty result, which leads to the file scan below.
			cursor = null;
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		if (paths.isEmpty()) {
			scan(Environment.getExternalStorageDirectory(), paths, 0);
		}
		// Keyed by the parent's absolute path, so two folders with the same name stay separate;
		// LinkedHashMap keeps folders in the order their first image appeared.
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		for (String path : paths) {
			File file = new File(path);
			// Paths whose file no longer exists are dropped, so no folder lists a missing image.
			if (!file.exists()) continue;
			String dir = file.getParentFile().getName();
			String key = file.getParentFile().getAbsolutePath();
			FileTraversal ft = folders.get(key);
			if (ft == null) {
				ft = new FileTraversal();
				ft.filename = dir;
				folders.put(key, ft);
			}
			ft.filecontent.add(path);
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	private void scan(File dir, List<String> paths, int depth) {
		File[] files = dir == null ? null : dir.listFiles();
		// The root is depth 0 and recursion stops past depth 5, so at most six directory levels
		// are read; directories whose name starts with a dot are skipped.
		if (files == null || depth > 5) return;
		for (File f : files) {
			if (f.isDirectory()) {
				if (!f.getName().startsWith(".")) scan(f, paths, depth + 1);
			} else {
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 后台解码图片缩略图，完成后在主线程回调。
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack icb, final String... params) {
		// A single new thread decodes the paths one after another, and the callback runs once per
		// path with the same ImageView.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final String path : params) {
					final Bitmap bitmap = decode(path, 200);
					handler.post(new Runnable() {
						@Override
						public void run() {
							icb.resultImgCall(imageView, bitmap);
						}
					});
				}
			}
		}).start();
	}

	private Bitmap decode(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least size. For example, 1000x800
		// with size 200 goes to 2, then 4 (250x200), and stops before 8 because 125 < 200. An
		// unreadable file keeps the sample at 1 and gives a null bitmap.
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}

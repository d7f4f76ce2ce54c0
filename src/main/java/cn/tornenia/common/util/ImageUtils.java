/*
 * Decodes, scales, rotates and masks bitmaps. Image files are read in two passes: a bounds-only
 * decode picks a power-of-two sample size, then the real decode runs, and generateScalaInBitmap
 * feeds generateScaleImageToSD. Round and rounded shapes draw a mask first and then the source
 * with SRC_IN, so only pixels inside the mask remain; convertToRoundWithCircle and
 * setHeadImageCircle build on convertToRound. The badge generators paint on new ARGB_8888 bitmaps
 * and wrap them with the application context's resources.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import cn.tornenia.AltaNorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 图片处理：缩放保存、旋转、圆形/圆角和计数角标.
 */
public class ImageUtils {

	/**
	 * 按长边不超过maxSize解码图片.
	 */
	public static Bitmap generateScalaInBitmap(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while another halving would still leave the long side at least
		// maxSize. Example: long side 4000 and maxSize 1000 give sample 2 (2000), then 4 (1000),
		// then stop at 8 (500), so the decoded long side is 1000.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Sampling only reaches powers of two, so an exact scale finishes the job. Example: 3000
		// px with maxSize 1000 samples by 2 to 1500, then scales by 0.667 to 1000.
		if (longSide > maxSize) {
			float scale = (float) maxSize / longSide;
			// Math.max(1, …) keeps a very thin side from rounding to 0, which createScaledBitmap
			// rejects.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * 缩放后以新的uuid文件名存入消息图片目录，返回文件名；图片无法解码或保存失败时返回null.
	 */
	public static String generateScaleImageToSD(String path, int maxSize) {
		Bitmap bitmap = generateScalaInBitmap(path, maxSize);
		// A random UUID without its dashes gives a 32-character hex name, so repeated saves don't
		// overwrite each other. No extension is added.
		String name = UUID.randomUUID().toString().replace("-", "");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(FileUtility.getLocalMsgImagePath(), name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			// The explicit close surfaces write errors inside the try; the close in finally covers
			// the failure path.
			out.close();
		} catch (Exception e) {
			LogUtil.error("ImageUtils", "save scaled image failed: " + e);
			return null;
		} finally {
			close(out);
		}
		return name;
	}

	/**
	 * 按EXIF方向将图片文件转正后写回原文件.
	 */
	public static void rotateImage(String path, Context context) {
		// The angle comes from SystemUtils.readPictureDegree. With 0 the file is not touched at
		// all.
		int degree = SystemUtils.readPictureDegree(path);
		if (degree == 0) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new rotated bitmap; filtering smooths the resampled pixels.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Overwrites the original file as JPEG at quality 95.
			rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			ExifInterface exif = new ExifInterface(path);
			// Marks the orientation as normal after the rewrite, so readers that honour EXIF don't
			// turn the already upright pixels a second time.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			exif.saveAttributes();
		} catch (Exception e) {
			LogUtil.error("ImageUtils", "rotate image failed: " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * 图片的"高|宽"（像素）.
	 */
	public static String getImageViewWH(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Height comes first: a 1080 wide, 1920 high image gives "1920|1080". A file that fails to
		// decode leaves both values at -1.
		return opts.outHeight + "|" + opts.outWidth;
	}

	/**
	 * 由Uri解码，尺寸不超过width×height.
	 */
	public static Bitmap getPathBitmap(Uri uri, int width, int height, Context context) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The stream is opened twice because the bounds decode consumes the first one.
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		close(in);
		int sample = 1;
		// Keeps doubling while either side, halved again, still reaches its bound. Example:
		// 4000×3000 into 1000×1000 goes 2, then 4 (width 1000 still reaches 1000), then stops,
		// decoding at 1000×750.
		while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		close(in);
		return bitmap;
	}

	/**
	 * Close failures are ignored because nothing more can be done with the stream. This version
	 * also accepts null, since opening the file may have failed.
	 */
	private static void close(OutputStream out) {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 缩放为dp×dp大小.
	 */
	public static Bitmap getScaleBitMap(Context context, Bitmap bitmap, int dp) {
		// The side is converted with UIHelper.dip2px, and the output is square whatever the source
		// shape, so a non-square source is stretched.
		int px = UIHelper.dip2px(context, dp);
		return Bitmap.createScaledBitmap(bitmap, px, px, true);
	}

	/**
	 * Paints an opaque rounded rectangle, then the source with SRC_IN, so only the pixels inside
	 * it survive. pixels is the corner radius on both axes.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getRoundCornerResIcon(Resources res, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		// The corner radius is one eighth of the width: a 96 px icon gets 12 px corners.
		return toRoundCorner(bitmap, bitmap.getWidth() / 8);
	}

	/**
	 * 裁成圆形.
	 */
	public static Bitmap convertToRound(Bitmap bitmap) {
		// The side is the shorter dimension and the source is centre-cropped to it: a 200×300
		// bitmap keeps rows 50 to 250.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆形并加白色描边.
	 */
	public static Bitmap convertToRoundWithCircle(Bitmap bitmap) {
		Bitmap round = convertToRound(bitmap);
		Canvas canvas = new Canvas(round);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// The stroke is 1/40 of the diameter and at least 2 px, so 200 px gives 5 px. The circle
		// is drawn half a stroke inside the edge, so the whole ring stays within the bitmap.
		float stroke = Math.max(2, round.getWidth() / 40f);
		paint.setStrokeWidth(stroke);
		float r = round.getWidth() / 2f;
		canvas.drawCircle(r, r, r - stroke / 2, paint);
		return round;
	}

	public static void setHeadImageCircle(ImageView imageView, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), resId);
		// Round crop only, with no white ring.
		imageView.setImageBitmap(convertToRound(bitmap));
	}

	/**
	 * 红底白字的计数角标，超过99显示"99+"，scale为字号倍数.
	 */
	public static Drawable generatorCountIcon1(int count, int width, int height, double scale) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		// The circle fills the shorter side. The text size is 40% of the height times scale, and
		// shifting the baseline by -(descent+ascent)/2 centres the glyphs vertically.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize((float) (height * 0.4 * scale));
		String text = count > 99 ? "99+" : String.valueOf(count);
		canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return new BitmapDrawable(AltaNorApplication.getAppContext().getResources(), bitmap);
	}

	/**
	 * 红点，scale为半径占比.
	 */
	public static Drawable generatorRedPointIcon1(int width, int height, int scale) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		// scale is an int, so 1 touches the shorter side, 0 draws nothing, and larger values spill
		// past the edges and are clipped.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f * scale, paint);
		return new BitmapDrawable(AltaNorApplication.getAppContext().getResources(), bitmap);
	}

	/**
	 * 把图片缩放为width×height，num大于0时在右上角画红底计数，scale为字号倍数.
	 */
	public static Bitmap generatorCountIconOnTopRight(Bitmap src, int num, int width, int height, int scale) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The source is stretched to fill the whole width×height.
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, width, height), paint);
		if (num > 0) {
			// The badge radius is a sixth of the width, centred r in from the top and right edges:
			// width 120 gives r 20 at (100, 20).
			float r = width / 6f;
			paint.setColor(Color.RED);
			canvas.drawCircle(width - r, r, r, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(r * scale);
			canvas.drawText(num > 99 ? "99+" : String.valueOf(num), width - r, r - (paint.descent() + paint.ascent()) / 2, paint);
		}
		return bitmap;
	}
}

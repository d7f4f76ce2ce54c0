package com.landerex.recorder;

import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头参数选择。
 */
public class CameraHelper {

	/**
	 * 在摄像头支持的预览尺寸中选宽高比最接近 w:h、高度最接近 h 的一个；摄像头未给出尺寸时返回 null。
	 */
	public static Camera.Size getOptimalPreviewSize(Camera camera, int w, int h) {
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) return null;
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		Camera.Size optimal = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - h) < minDiff) {
				optimal = size;
				minDiff = Math.abs(size.height - h);
			}
		}
		if (optimal == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimal = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimal;
	}
}

package cn.tornenia.common;

/**
 * Media type codes are shorts 1 to 4. PICTURE and PICTURE_1 both denote pictures, matching the
 * .jpg and .png suffixes.
 */
public class FileType {

	/** 媒体文件 语音*/
	public static final short VOICE = 1;

	/** 媒体文件 图片*/
	public static final short PICTURE = 2;

	/** 媒体文件 图片*/
	public static final short PICTURE_1 = 3;

	/** 媒体文件 视频*/
	public static final short VIDEO = 4;

	/** 语音文件（转换前）后缀名.amr*/
	public static final String SUFFIX_VOICE = ".amr";

	/** 图片文件后缀名.jpg*/
	public static final String SUFFIX_PICTURE = ".jpg";

	/** 图片文件后缀名.png*/
	public static final String SUFFIX_PICTURE_1 = ".png";

	/** 视频文件（转换前）后缀名.mp4*/
	public static final String SUFFIX_VIDEO = ".mp4";

}

/*
 * Numeric codes and file suffixes for two media kinds: pictures (2) are saved as .jpg and voice
 * clips (1) as .amr.
 */
package cn.altanor.common;

public class FileType {
    /** 图片 **/
    public static final short PICTURE = 2;
    public static final String SUFFIX_PICTURE = ".jpg";

    /** 语音 **/
    public static final short VOICE = 1;
    public static final String SUFFIX_VOICE = ".amr";
}

/*
 * Plain holder for one picked media path, an image flag and an image string.
 */
package cn.tornenia.view.vpicker.util.model;

public class MediaSelection {
    public String mediapath;
    public boolean isImage;
    public String mediaImage;
}

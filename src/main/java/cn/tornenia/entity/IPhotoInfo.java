/*
 * Photo view exposing an id plus small and big strings, implemented by MagazinePhoto and
 * PhotoInfo.
 */
package cn.tornenia.entity;

public interface IPhotoInfo {
    long getPhotoid();

    String getSmall();

    String getBig() ;
}

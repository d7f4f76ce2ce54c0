/*
 * Common read view of a photo: an id plus small and big image strings.
 */
package cn.altanor.entity;

public interface IPhotoInfo {
	long getPhotoid();

	String getSmall();

	String getBig();
}

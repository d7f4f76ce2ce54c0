/*
 * Declares magazine and star-voting calls that return an int and take trailing varargs. Magazine
 * and photo ids are int in most methods, but queryMagazineVoteListByPhoto takes a long photo_id.
 */
package cn.altanor.net.request;

import cn.altanor.common.Pagination;
import cn.altanor.net.common.NetworkException;

public interface MagazineRequest {
	public int queryCurrentMagazineList(Object... params)throws NetworkException;
	
	public int queryHistoryMagazineList(Pagination pagination, Object... parsms)throws NetworkException;
	
	public int getMagazineInfo(int magazine_id, Object... params)throws NetworkException;
	
	public int queryMagazineStarList(int magazine_id, String keyword, Pagination pagination, Object... params)throws NetworkException;
	
	public int joinInMagazineStar(int photo_id,Object... params)throws NetworkException;
	
	/**
	 * approve is a long passed with the int photo_id.
	 */
	public int voteForMagazineStar(int photo_id,long approve, Object... params)throws NetworkException;
	
	/**
	 * Takes a long timestamp together with the int photo id.
	 */
	public int putPhoto2MagazineStarFromSpace(int photo_id,long timestamp,Object... params)throws NetworkException;

	public int queryMagazineVoteListByPhoto(long photo_id, Pagination pagination,Object... params)throws NetworkException;
	
}

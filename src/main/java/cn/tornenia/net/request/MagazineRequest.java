/*
 * Declares magazine calls for current and past issues, star lists, votes and photo entries. Each
 * method returns an int and accepts a trailing Object... conn.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.net.common.NetworkException;

public interface MagazineRequest {
    public int queryCurrentMagazineList(Object... conn) throws NetworkException;

    public int queryHistoryMagazineList(Pagination lastPager, Object... conn) throws NetworkException;

    public int getMagazineInfo(int magazineId, Object... conn) throws NetworkException;

    public int queryMagazineStarList(int magazineId, String city, Pagination lastPager,Object... conn) throws NetworkException;

    /**
     * magazineId is an int throughout this interface, while starId and photoId are longs, so
     * arguments must match these types and this order.
     */
    public int voteForMagazineStar(int magazineId,long starId,Object... conn) throws NetworkException;

    public int queryMagazineVoteListByPhoto(long photoId,Pagination lastPager,Object... conn) throws NetworkException;

    public int joinInMagazineStar(int magazineId, Object... conn) throws NetworkException;

    public int putPhoto2MagazineStarFromSpace(int magazineId, long photoId, Object... conn) throws NetworkException;
    
}

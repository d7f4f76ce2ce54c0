/*
 * Plain holder for a club id with its ad logo and cover strings, with no table, parcel or
 * serialization support.
 */
package cn.tornenia.entity;

public class RecommendClub {
    private long clubid;
    private String adlogo;
    private String adcover;

    public long getClubid() {
        return clubid;
    }

    public void setClubid(long clubid) {
        this.clubid = clubid;
    }

    public String getAdlogo() {
        return adlogo;
    }

    public void setAdlogo(String adlogo) {
        this.adlogo = adlogo;
    }

    public String getAdcover() {
        return adcover;
    }

    public void setAdcover(String adcover) {
        this.adcover = adcover;
    }
}

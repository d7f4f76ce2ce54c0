/*
 * Describes one club as a bean whose class and fields carry mapping annotations. @Table names
 * "club_info", and every field has a @Column giving its column name and a ColumnType, with
 * inSimple set to true. clubid is the field marked @Id. The long and int fields are declared
 * INTEGER, the two coordinates REAL, and the name TEXT. The getters and setters only read and
 * write the fields, with no checks or conversion.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

@Table(name = "club_info")
public class ClubInfo extends BaseEntity {

    @Id
    @Column(name = "clubid", inSimple = true, type = ColumnType.INTEGER)
    private long clubid;
    @Column(name = "clubname", inSimple = true, type = ColumnType.TEXT)
    private String clubname;
    /**
     * lng and lat are doubles declared as REAL columns.
     */
    @Column(name = "lng", inSimple = true, type = ColumnType.REAL)
    private double lng;
    @Column(name = "lat", inSimple = true, type = ColumnType.REAL)
    private double lat;
    @Column(name = "signin", inSimple = true, type = ColumnType.INTEGER)
    private int signin;
    @Column(name = "signinnow", inSimple = true, type = ColumnType.INTEGER)
    private int signinnow;
    @Column(name = "signinmore", inSimple = true, type = ColumnType.INTEGER)
    private int signinmore;


    @Column(name = "matched", inSimple = true, type = ColumnType.INTEGER)
    private int matched;


    @Column(name = "matchedmore", inSimple = true, type = ColumnType.INTEGER)
    private int matchedmore;



    @Column(name = "saysth", inSimple = true, type = ColumnType.INTEGER)
    private int saysth;



    @Column(name = "saysthmore", inSimple = true, type = ColumnType.INTEGER)
    private int saysthmore;


    @Column(name = "preferred", inSimple = true, type = ColumnType.INTEGER)
    private int preferred;


    /**
     * Unlike every other field, this field and its column name begin with a capital letter. The
     * column name is a fixed string in the annotation, so renaming only the field leaves the
     * column as "Category".
     */
    @Column(name = "Category", inSimple = true, type = ColumnType.INTEGER)
    private int Category;



    public int getSigninnow() {
        return signinnow;
    }

    public void setSigninnow(int signinnow) {
        this.signinnow = signinnow;
    }

    public int getSigninmore() {
        return signinmore;
    }

    public void setSigninmore(int signinmore) {
        this.signinmore = signinmore;
    }

    public int getMatchedmore() {
        return matchedmore;
    }

    public void setMatchedmore(int matchedmore) {
        this.matchedmore = matchedmore;
    }

    public int getSaysthmore() {
        return saysthmore;
    }

    public void setSaysthmore(int saysthmore) {
        this.saysthmore = saysthmore;
    }

    public long getClubid() {
        return clubid;
    }

    public void setClubid(long clubid) {
        this.clubid = clubid;
    }

    public String getClubname() {
        return clubname;
    }

    public void setClubname(String clubname) {
        this.clubname = clubname;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getSignin() {
        return signin;
    }

    public void setSignin(int signin) {
        this.signin = signin;
    }

    public int getCategory() {
        return Category;
    }

    /**
     * The parameter is lower-case category and the field is Category, so the names differ and the
     * assignment needs no "this." prefix.
     */
    public void setCategory(int category) {
        Category = category;
    }


    public int getMatched() {
        return matched;
    }

    public void setMatched(int matched) {
        this.matched = matched;
    }


    public int getSaysth() {
        return saysth;
    }

    public void setSaysth(int saysth) {
        this.saysth = saysth;
    }


    public int getPreferred() {
        return preferred;
    }

    public void setPreferred(int preferred) {
        this.preferred = preferred;
    }
}

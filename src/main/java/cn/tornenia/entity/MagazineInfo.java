/*
 * Maps the magazine_info table with magid as an int key. magid, logo and magname are flagged
 * inSimple; cover and joinin are not. joinin starts at 0 until setJoinin changes it.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

@Table(name = "magazine_info")
public class MagazineInfo extends BaseEntity {
    /**
     * An int key, where the other entities here use long ids. No autoIncrement flag is set.
     */
    @Column(name = "magid", type = ColumnType.INTEGER, inSimple = true)
    @Id
    private int magid;

    @Column(name = "logo", type = ColumnType.TEXT, inSimple = true)
    private String logo;

    @Column(name = "magname", type = ColumnType.TEXT, inSimple = true)
    private String magname;
    @Column(name = "cover", type = ColumnType.TEXT)
    private String cover;
    @Column(name = "joinin", type = ColumnType.INTEGER)
    private int joinin = 0;

    public int getJoinin() {
        return joinin;
    }

    public void setJoinin(int joinin) {
        this.joinin = joinin;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getMagid() {
        return magid;
    }

    public void setMagid(int magid) {
        this.magid = magid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

}

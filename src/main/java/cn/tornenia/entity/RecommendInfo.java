/*
 * Groups a type code with three optional payloads (user, club and activity), each null until set.
 * Nothing here ties type to which payload is filled, so callers must null-check each getter.
 */
package cn.tornenia.entity;

public class RecommendInfo {
    private int type;
    private RecommendUser recUsers = null;
    private RecommendClub recClubs = null;
    private RecommendActivity recActivity = null;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RecommendUser getRecUsers() {
        return recUsers;
    }

    public void setRecUsers(RecommendUser recUsers) {
        this.recUsers = recUsers;
    }

    public RecommendClub getRecClubs() {
        return recClubs;
    }

    public void setRecClubs(RecommendClub recClubs) {
        this.recClubs = recClubs;
    }

    public RecommendActivity getRecActivity() {
        return recActivity;
    }

    public void setRecActivity(RecommendActivity recActivity) {
        this.recActivity = recActivity;
    }
}

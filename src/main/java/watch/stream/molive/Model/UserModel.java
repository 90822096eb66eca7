/*
 * A user's profile and balances: uid, nickname, avatar, place, sex, candy, diamond, level and like
 * total. Only uid and avatar can be changed after construction.
 */
package watch.stream.molive.Model;

import java.io.Serializable;

/**
 * A user record, stored under users/<uid>. like_total is kept negative.
 */
public class UserModel implements Serializable {
    private String uid;
    private String nickname;
    private String avatar;
    private String place;
    private int sex;
    private long candy;
    private long diamond;
    /**
     * level is a long here while AppUtils.getColorFromLevel takes an int, so a caller must narrow
     * it.
     */
    private long level;
    private long like_total;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPlace() {
        return place;
    }

    public int getSex() {
        return sex;
    }

    public long getCandy() {
        return candy;
    }

    public long getDiamond() {
        return diamond;
    }

    public long getLevel() {
        return level;
    }

    public long getLike_Total() {
        return like_total;
    }

    @Override
    public String toString() {
        // Shows uid, nickname, diamond and candy only; avatar, place, sex, level and like total
        // stay out of log lines.
        return "UserModel{uid=" + uid + ", nickname=" + nickname + ", diamond=" + diamond + ", candy=" + candy + "}";
    }
}

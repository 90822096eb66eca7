/*
 * Names who made a room or message by uid, full name, picture and place; it is Serializable
 * because RoomModel, which is Serializable, holds one.
 */
package watch.stream.molive.Model;

import java.io.Serializable;

/**
 * The author of a room or a message.
 */
public class Author implements Serializable {
    private String uid;
    private String full_name;
    private String profile_picture;
    private String place;

    /**
     * The no-argument constructor lets a mapper build an empty author and fill its fields.
     */
    public Author() {
    }

    public Author(String uid, String fullName) {
        this.uid = uid;
        this.full_name = fullName;
    }

    public Author(String uid, String fullName, String profilePicture, String place) {
        // Chains to the two-argument constructor so uid and full name are set in one place.
        this(uid, fullName);
        this.profile_picture = profilePicture;
        this.place = place;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getPlace() {
        return place;
    }
}

/*
 * Pairs the uid of the latest liker with the heart colour of that like, both fixed at
 * construction.
 */
package watch.stream.molive.Model;

/**
 * The last like of a room, stored under videoLastLikes/<vid> as uid and heart_color.
 */
public class LastLikeVideoModel {
    private String uid;
    private int heart_color;

    public LastLikeVideoModel(String uid, int heartColor) {
        this.uid = uid;
        this.heart_color = heartColor;
    }
}

/*
 * Records one gift event by copying the fan's id, name and avatar and the gift's id, name and
 * image into the message itself.
 */
package watch.stream.molive.Model;

/**
 * A gift sent in a room, stored under giftMessages/<vid>.
 */
public class GiftMessageModel {
    public static final int ANIM_RIGHT = 1;
    private String idFan;
    private String nameFan;
    private String avatarFan;
    private String idGift;
    private String nameGift;
    private String imgGift;

    /**
     * The empty constructor lets a database mapper create the object before filling its fields.
     */
    public GiftMessageModel() {
    }

    public GiftMessageModel(String idFan, String nameFan, String avatarFan, String idGift, String nameGift, String imgGift) {
        this.idFan = idFan;
        this.nameFan = nameFan;
        this.avatarFan = avatarFan;
        this.idGift = idGift;
        this.nameGift = nameGift;
        this.imgGift = imgGift;
    }

    public String getIdFan() {
        return idFan;
    }

    public String getNameFan() {
        return nameFan;
    }

    public String getNameGift() {
        return nameGift;
    }

    public String getImgGift() {
        return imgGift;
    }
}

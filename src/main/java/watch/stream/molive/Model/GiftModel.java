/*
 * One catalogue gift with an id, name, image and long price; equality and hashing look only at the
 * id.
 */
package watch.stream.molive.Model;

/**
 * A gift of the catalogue, stored under gifts/<id>. Two gifts are the same gift when their ids
 * are.
 */
public class GiftModel {
    private String id;
    private String name;
    private String img;
    private long price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public long getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        // A gift with a null id equals nothing, not even itself; equal ids give equal hash codes
        // below, as hashed collections need.
        return o instanceof GiftModel && id != null && id.equals(((GiftModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}

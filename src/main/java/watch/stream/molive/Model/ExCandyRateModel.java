/*
 * Mutable record of one exchange offer: an id, a display name, how many candies it gives and its
 * price.
 */
package watch.stream.molive.Model;

/**
 * A candy exchange rate: candy_num candies for price diamonds.
 */
public class ExCandyRateModel {
    private int id;
    private String name;
    private int candy_num;
    /**
     * Both amounts are whole ints, so each offer is a fixed count of candies for a fixed whole
     * price.
     */
    private int price;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCandy_num() {
        return candy_num;
    }

    public void setCandy_num(int candy_num) {
        this.candy_num = candy_num;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}

/*
 * Immutable pair of display texts, built by ExchangeDiamondActivity from two resource arrays at
 * the same index and shown unparsed.
 */
package watch.stream.molive.Model;

/**
 * A diamond package of the recharge screen, as the texts it shows.
 */
public class ExDiamondRateModel {
    private final String diamond_num;
    private final String price;

    public ExDiamondRateModel(String diamondNum, String price) {
        this.diamond_num = diamondNum;
        this.price = price;
    }

    public String getDiamond_num() {
        return diamond_num;
    }

    public String getPrice() {
        return price;
    }
}

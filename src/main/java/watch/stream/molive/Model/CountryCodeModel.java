/*
 * A country code and its display name; ExploreCountryAdapter shows only the name in each cell.
 */
package watch.stream.molive.Model;

/**
 * A country of the Explore tab.
 */
public class CountryCodeModel {
    private String countryCode;
    private String name;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Stand-in for the GeoIP web service (not to be had here), on loopback: it answers the caller's
 * latitude and longitude, looked up by the caller's address in geoip.tsv beside it, and 404 for
 * an address the table does not hold.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GeoIpServer extends JsonServer {

    public GeoIpServer() throws IOException {
        super();
    }

    public String url() {
        return address() + "json/";
    }

    @Override
    String[] answer(HttpExchange exchange) throws IOException {
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        try (BufferedReader table = new BufferedReader(new InputStreamReader(
                GeoIpServer.class.getResourceAsStream("geoip.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = table.readLine()) != null; ) {
                String[] row = line.split("\t");
                if (row.length == 3 && row[0].equals(caller)) {
                    return new String[]{"200", "{\"ip\":\"" + caller + "\",\"latitude\":" + row[1] + ",\"longitude\":" + row[2] + "}"};
                }
            }
        }
        return new String[]{"404", "{\"error\":\"unknown address\"}"};
    }
}

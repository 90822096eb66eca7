/*
 * Stand-in for the app's REST server (not to be had here), on loopback, working on the database
 * stand-in. SendGift moves the gift's price from the fan's diamonds to the candies of the owner of
 * the room toStreamer names and adds it to donate_total/<owner>/<fan>; SendBulletMessage costs the
 * fan one diamond. Each answers {"ackCode":1}, or {"ackCode":0} with no change for an unknown
 * token, an unknown gift or too few diamonds.
 */
package server;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class RestServer extends JsonServer {

    public RestServer() throws IOException {
        super();
    }

    /** The REST base address the app's requests append their endpoint to. */
    public String baseUrl() {
        return address() + "api/molive/";
    }

    @Override
    String[] answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String fan = FirebaseAuth.verifyIdToken(exchange.getRequestHeaders().getFirst("token"));
        String endpoint = exchange.getRequestURI().getPath();
        boolean ok = false;
        if (fan != null && endpoint.endsWith("/SendGift")) {
            ok = pay(fan, params.get("toStreamer"), "gifts/" + params.get("giftID") + "/price");
        } else if (fan != null && endpoint.endsWith("/SendBulletMessage")) {
            ok = pay(fan, null, null);
        }
        return new String[]{"200", "{\"ackCode\":" + (ok ? 1 : 0) + "}"};
    }

    /**
     * A gift pays its catalogue price to the owner of the room with that id (the id itself when no
     * room has it); a bullet (no price path) costs one diamond.
     */
    private static boolean pay(final String fan, final String room, final String pricePath) {
        final boolean[] paid = {false};
        // The stand-in runs a transaction at once, in this thread, so the answer can wait for it.
        FirebaseDatabase.getInstance().getReference().runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData root) {
                Object price = pricePath == null ? (Object) 1L : root.child(pricePath).getValue();
                MutableData diamond = root.child("users/" + fan + "/diamond");
                if (price instanceof Number && number(diamond) >= ((Number) price).longValue()) {
                    long p = ((Number) price).longValue();
                    diamond.setValue(number(diamond) - p);
                    if (pricePath != null) {
                        String streamer = room;
                        for (String kind : new String[]{"idol", "game"}) {
                            Object owner = root.child("videos/" + kind + "/" + room + "/author/uid").getValue();
                            streamer = owner instanceof String ? (String) owner : streamer;
                        }
                        MutableData candy = root.child("users/" + streamer + "/candy");
                        candy.setValue(number(candy) + p);
                        MutableData donor = root.child("donate_total/" + streamer + "/" + fan);
                        donor.child("total").setValue(number(donor.child("total")) + p);
                        donor.child("avatar").setValue(root.child("users/" + fan + "/avatar").getValue());
                    }
                    paid[0] = true;
                }
                return Transaction.success(root);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot data) {
            }
        });
        return paid[0];
    }

    private static long number(MutableData data) {
        Object value = data.getValue();
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}

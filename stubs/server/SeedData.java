/*
 * Loads the seed data of the database stand-in (seed.json beside it: the gift catalogue, users
 * and rooms) in place of the production database, which can't be had here.
 */
package server;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SeedData {
    public static void load() throws Exception {
        try (Reader in = new InputStreamReader(SeedData.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            FirebaseDatabase.getInstance().getReference().setValue(new Gson().fromJson(in, Map.class));
        }
    }
}

/*
 * Runs the launch flow in a single test. It builds the splash screen, replays the intent the
 * splash fires into MainActivity, and waits for the location lookup to finish. It then writes the
 * label of every tab and each room in every adapter-backed list of the attached fragments to
 * standard output. Finally it lays out the whole window at a fixed pixel size and renders it into
 * a PNG.
 */
package watch.stream.molive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.activities.MainActivity;
import watch.stream.molive.activities.SplashScreen;

/**
 * Starts the app as its host would (MoliveTestCase: the server stand-ins on loopback, the seeded
 * database, user u3 signed in, a front camera and the media provider on the device). It follows
 * the splash to the home screen, prints the tabs and the rooms each list shows, and writes the
 * screen to target/screen.png. Run it with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends MoliveTestCase {

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Robolectric records a started activity but never runs it, so the splash's outgoing
        // intent is read from its shadow and used to build MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Blocks until AppData.mGeoIp is filled, so the lists are read only after the asynchronous
        // location lookup has come back, the same point HomeTest waits for.
        await(() -> AppData.mGeoIp != null);

        StringBuilder tabs = new StringBuilder();
        ViewGroup tabLayout = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabLayout.getChildAt(i);
            // A tab with no child views is the centre slot without a label (HomeTest expects the
            // third of five to be empty) and is printed as [stream]. Every other tab's first child
            // is cast to TextView.
            tabs.append(tab.getChildCount() > 0 ? ((TextView) tab.getChildAt(0)).getText() : "[stream]").append("  ");
        }
        System.out.println("Tabs: " + tabs);
        // Only fragments the manager currently holds are walked, so pages the pager has not
        // created yet print nothing.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Every page is probed for each list id used on the home screen. Ids a fragment lacks
            // give null, and the instanceof check below skips them.
            for (int id : new int[]{R.id.list, R.id.listNewStream, R.id.gv_hot, R.id.gv_new}) {
                // A fragment whose view is not created yet is treated as holding none of the
                // lists.
                View list = page.getView() == null ? null : page.getView().findViewById(id);
                if (list instanceof android.widget.AdapterView) {
                    System.out.println(page.getClass().getSimpleName() + " (" + main.getResources().getResourceEntryName(id) + "):");
                    // Each item is cast to RoomModel, so the adapter must hold rooms only.
                    ListAdapter adapter = (ListAdapter) ((android.widget.AdapterView<?>) list).getAdapter();
                    for (int r = 0; r < adapter.getCount(); r++) {
                        RoomModel room = (RoomModel) adapter.getItem(r);
                        // The stored viewer count goes down as viewers join (HomeTest sees 0
                        // become -1, and the popup shows -12 as 12), so its absolute value is
                        // printed.
                        System.out.println("  " + room.getTitle() + " by " + room.getAuthor().getFull_name()
                                + ", " + Math.abs(room.getViewer()) + " viewers");
                    }
                }
            }
        }

        View root = main.getWindow().getDecorView();
        // 720 x 1280 pixels is the configured 360dp x 640dp at xhdpi's scale of 2, so the picture
        // matches the qualifier's screen.
        int w = 720, h = 1280;
        // EXACTLY specs force the decor view to that size, and layout then places it at the origin
        // before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what lets this canvas receive real pixels.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // Creates target/ under the working directory when it is missing.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            // The quality argument has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }
}

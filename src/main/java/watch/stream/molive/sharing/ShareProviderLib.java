/*
 * A single shared instance creates ShareProvider objects for the share sheet. The Facebook route
 * is a static call that opens the web share page in a viewer.
 */
package watch.stream.molive.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a room's link on Facebook (through its web share page) or through the system's share
 * sheet.
 */
public class ShareProviderLib {
    private static final ShareProviderLib INSTANCE = new ShareProviderLib();

    public static ShareProviderLib getInstance() {
        return INSTANCE;
    }

    public static void shareFacebookApp(Activity activity, String link) {
        // Uri.encode escapes the link so its own ? and & stay inside the u parameter; if no app
        // can view the address, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link))));
    }

    public ShareProvider CreateShareProvider(final Activity activity, final String link) {
        return new ShareProvider(activity, link);
    }

    /**
     * Opens the system's share sheet with the link.
     */
    public static class ShareProvider {
        private final Activity activity;
        private final String link;

        ShareProvider(Activity activity, String link) {
            this.activity = activity;
            this.link = link;
        }

        public void show() {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
            // A null chooser title lets the system use its default heading.
            activity.startActivity(Intent.createChooser(send, null));
        }
    }
}

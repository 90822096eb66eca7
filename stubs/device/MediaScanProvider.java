/*
 * Stand-in for the device's media provider (MediaStore.AUTHORITY), which the host, Robolectric,
 * does not have. For an app targeting below SDK 30, Android hands the file:// output of an
 * image-capture intent to MediaStore.scanFile; here its scan_file call answers the Uri of the file
 * it was given, and nothing more is served.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScanProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle answer = new Bundle();
        answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return answer;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

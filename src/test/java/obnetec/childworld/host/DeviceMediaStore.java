package obnetec.childworld.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** The device's media store: keeps the pictures apps insert as files and tells their paths. */
public class DeviceMediaStore extends ContentProvider {
    private static final Map<Long, File> files = new HashMap<>();

    /** The device's storage is full: no picture can be inserted. */
    public static boolean full;

    /** The device's media store starts empty. */
    public static void install() {
        files.clear();
        full = false;
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The file an item's picture was written to. */
    public static File file(Uri item) {
        return files.get(ContentUris.parseId(item));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (full) {
            return null;
        }
        long id = files.size() + 1;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), id + ".jpg");
        files.put(id, file);
        Uri item = ContentUris.withAppendedId(uri, id);
        // the picture's bytes go to its file (Robolectric opens a content uri's stream this way)
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            file.getParentFile().mkdirs();
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        if (files.containsKey(ContentUris.parseId(uri))) {
            cursor.addRow(new Object[]{files.get(ContentUris.parseId(uri)).getPath()});
        }
        return cursor;
    }

    /** The media scanner's call: the item of a scanned file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        for (Map.Entry<Long, File> item : files.entrySet()) {
            if ("scan_file".equals(method) && new File(arg).equals(item.getValue().getAbsoluteFile())) {
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getKey()));
            }
        }
        return out;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return files.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}

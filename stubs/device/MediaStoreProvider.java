// Stand-in for the device's MediaStore (a host part that Robolectric lacks): a content provider
// for authority "media" that keeps the device's images and audio in a real SQLite table, each row
// taken from a real file. The start and the tests register it; the app's manifest does not.
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER,"
                + " mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER,"
                + " mime_type TEXT, duration INTEGER, album TEXT, album_id INTEGER)");
        return true;
    }

    /** Adds each image and audio file under the folder (and its sub-folders) to the device. */
    public static void addFiles(ContentResolver resolver, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            if (f.isDirectory()) {
                addFiles(resolver, f);
            } else if (name.matches(".*\\.(jpe?g|png)")) {
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else if (name.matches(".*\\.(mp3|m4a|aac|wav|ogg)")) {
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /** content://media/<volume>/images|audio/media[/<id>]: the table, from the path. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String id = id(uri);
        if (id != null) {
            // With an id in the path, the caller's selection and sort order are dropped, unlike
            // MediaStore, which ANDs the id into the selection and keeps the order.
            return db.query(table(uri), projection, "_id = ?", new String[]{id}, null, null, null);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Takes the file's path (_data); the rest of the row is read from the file itself. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        File parent = file.getParentFile();
        String name = file.getName();
        ContentValues row = new ContentValues(values);
        row.put("_display_name", name);
        row.put("title", name.replaceFirst("\\.[^.]*$", ""));
        row.put("_size", file.length());
        // date_added is the file's modification time in seconds here, where MediaStore records
        // when the row was added.
        row.put("date_added", file.lastModified() / 1000);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (table(uri).equals("images")) {
            row.put("mime_type", "image/" + (ext.equals("jpg") ? "jpeg" : ext));
            row.put("bucket_id", String.valueOf(parent.getAbsolutePath().hashCode()));
            row.put("bucket_display_name", parent.getName());
        } else {
            // The type is audio/ plus the extension, so an mp3 gets audio/mp3 rather than
            // MediaStore's audio/mpeg.
            row.put("mime_type", "audio/" + ext);
            row.put("duration", durationMs(file));
            row.put("album", parent.getName());
            row.put("album_id", parent.getAbsolutePath().hashCode());
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    /** The length of the audio in milliseconds, as the machine's ffprobe reads it; 0 if unknown. */
    private static long durationMs(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "csv=p=0", file.getAbsolutePath()).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode is ignored and the file always opens read-only, where MediaStore accepts
            // write modes.
            return ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        try {
            // A collection URI gives null here, where MediaStore returns its directory type.
            return id(uri) != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}

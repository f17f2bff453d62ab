// Stand-in for the phone's external-storage documents provider: documents like "primary:Videos/a.mp4" over the folder
// root. Not a DocumentsProvider: Robolectric calls the 5-argument query, which that makes final.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ExternalStorageProvider extends ContentProvider {

    public static File root;

    private static File file(String documentId) {
        return new File(root, documentId.substring(documentId.indexOf(':') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String id = segments.get(segments.indexOf("document") + 1);
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!"children".equals(uri.getLastPathSegment())) {
            addRow(cursor, id);
        } else if (file(id).isDirectory()) {
            for (String name : file(id).list()) {
                addRow(cursor, id + (id.endsWith(":") ? "" : "/") + name);
            }
        }
        return cursor;
    }

    private void addRow(MatrixCursor cursor, String id) {
        File file = file(id);
        if (!file.exists()) {
            return;
        }
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        return ParcelFileDescriptor.open(file(segments.get(segments.indexOf("document") + 1)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // In this stub, insert, delete and update return null or 0; Android's documents provider
        // throws UnsupportedOperationException for each of them.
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

/*
 * One row for DirectoriesAdapter: its label, the Uri played when files is empty, and otherwise the
 * Uris offered in a chooser.
 */
package com.briritia.civil.model;

import android.net.Uri;

import java.util.ArrayList;

public class DirectoriesWrapper {

    public final String name;
    public final Uri uri;
    public final ArrayList<Uri> files;

    public DirectoriesWrapper(String name, Uri uri, ArrayList<Uri> files) {
        this.name = name;
        this.uri = uri;
        this.files = files;
    }
}

/*
 * Shows one text row per DirectoriesWrapper and plays videos on tap: a row without files plays its
 * own Uri, and a row with files first lists their names in a dialog. Playback starts
 * OfflineVideosPlayer with the chosen Uri in the link extra.
 */
package com.briritia.civil.adepter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritia.civil.R;
import com.briritia.civil.activity.OfflineVideosPlayer;
import com.briritia.civil.model.DirectoriesWrapper;

import java.util.ArrayList;

public class DirectoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<DirectoriesWrapper> list;

    public DirectoriesAdapter(Context context, ArrayList<DirectoriesWrapper> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; the row layout's root must
        // be a TextView for the cast in onBindViewHolder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.directory_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DirectoriesWrapper item = list.get(position);
        ((TextView) holder.itemView).setText(item.name);
        holder.itemView.setOnClickListener(v -> {
            if (item.files.isEmpty()) {
                play(item.uri);
                return;
            }
            String[] names = new String[item.files.size()];
            for (int i = 0; i < names.length; i++) {
                String id = item.files.get(i).getLastPathSegment();
                // Document Uris end with a decoded id such as primary:Videos/sub/a.mp4, which
                // gives a.mp4; an id without a slash is kept whole, because lastIndexOf gives -1
                // and the substring starts at 0.
                names[i] = id.substring(id.lastIndexOf('/') + 1);
            }
            // The index which points into names, which was built in the same order as files, so it
            // picks the matching Uri.
            new AlertDialog.Builder(context).setTitle(item.name).setItems(names, (dialog, which) -> play(item.files.get(which))).show();
        });
    }

    private void play(Uri uri) {
        context.startActivity(new Intent(context, OfflineVideosPlayer.class).putExtra("link", uri));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

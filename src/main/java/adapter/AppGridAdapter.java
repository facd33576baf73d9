/*
 * Binds three parallel lists to grid cells, where position i of names, links and iconUrls
 * describes one item. onBindViewHolder fills a cell at once with its name and a placeholder icon.
 * It then fetches the real icon through loadIcon on a pool shared by all adapters and posts the
 * bitmap back to the view's thread. The icon view's tag holds the URL the holder was last bound
 * to, so a fetch that ends after the holder was reused for another item is dropped.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pelleza.applock.R;

/** The 3-column "more apps" grid: each item shows its name and icon, and a tap opens its link. */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.ItemHolder> {

    /**
     * Static, so every adapter shares the same two download threads; further icon fetches wait in
     * its queue.
     */
    private static final ExecutorService iconLoader = Executors.newFixedThreadPool(2);

    private final Context context;
    private final ArrayList<String> links;
    private final ArrayList<String> iconUrls;
    private final ArrayList<String> names;

    public AppGridAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls, ArrayList<String> names) {
        this.context = context;
        // The adapter keeps its own copies, so later changes to the caller's lists do not reach
        // the grid.
        this.links = new ArrayList<>(links);
        this.iconUrls = new ArrayList<>(iconUrls);
        this.names = new ArrayList<>(names);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.grid_icon);
            name = view.findViewById(R.id.grid_name);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final String link = links.get(position);
        final String iconUrl = iconUrls.get(position);
        holder.name.setText(names.get(position));
        // The placeholder is set before the fetch, so a recycled holder never keeps showing the
        // previous item's icon while the new one loads.
        holder.icon.setImageResource(R.mipmap.ic_launcher);
        // Records which URL this holder now waits for; the posted runnable compares against it
        // before setting the bitmap.
        holder.icon.setTag(iconUrl);
        iconLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadIcon(iconUrl);
                if (bitmap == null) return;
                holder.icon.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread through post. For example, a holder bound to
                        // URL A and rebound to B before A loads has tag B, so A's bitmap is
                        // discarded.
                        if (iconUrl.equals(holder.icon.getTag())) holder.icon.setImageBitmap(bitmap);
                    }
                });
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_VIEW lets the system pick whichever installed app handles the link's
                    // scheme.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The icon at url, or null where it cannot be loaded (the placeholder then stays). */
    private static Bitmap loadIcon(String url) {
        // Any failure is caught, whether a malformed URL, a network error or a stream error.
        // decodeStream also returns null for data it cannot decode, so that case too leaves the
        // placeholder.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows names, so links and iconUrls need at least as many entries or get()
        // throws at bind.
        return names.size();
    }
}

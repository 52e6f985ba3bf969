/*
 * Supplies the cells of an image grid built from GalleryItem entries. Type 0 entries show the
 * picture at their file path with a delete button, and type 1 entries show a default drawable with
 * no button. Each decoded bitmap is kept in a map keyed by file path, so scrolling back over a row
 * does not decode it again. Delete taps reach the listener given to setOnDeleteListener as the row
 * position, and openGallery relies on the picker passed to the second constructor.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.BitmapUtils;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public final class GalleryItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GalleryItem> items;
    /**
     * Entries are only ever added, never removed here, so each file path is decoded at most once
     * for the life of the adapter.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private ViewHolder holder;
    private OnDeleteListener listener;
    private GalleryItem item;
    private ImagePicker picker;

    @Override
    public final int getCount() {
        return items.size();
    }

    public interface OnDeleteListener {
        void onDeleteClick(int position);
    }

    /**
     * The caller's list is stored by reference, so its later changes appear after
     * notifyDataSetChanged.
     */
    public GalleryItemAdapter(Context context, ArrayList<GalleryItem> items, GalleryItem item) {
        this.context = context;
        this.items = items;
        this.item = item;
    }

    // The picker's own list is shown, so its picks appear here and openGallery shows its dialog.
    public GalleryItemAdapter(Context context, ImagePicker picker, GalleryItem item) {
        this(context, picker.getGalleryItems(), item);
        this.picker = picker;
    }

    public final ArrayList<GalleryItem> getItems() {
        return items;
    }

    public final void openGallery() {
        picker.show();
    }

    private final class ViewHolder {
        @ResourceId(name = "lib_image", type = "id")
        private ImageView imageView;
        @ResourceId(name = "lib_delete", type = "id")
        private ImageView deleteButton;
    }

    public final void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it changes when an earlier item is removed.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated view gets a new holder; the holder rides on the view's tag, so a
        // recycled view keeps its looked-up image views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_item_gallery", "layout"), null);
            holder = new ViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (items != null) {
            GalleryItem item = items.get(position);
            if (item != null) {
                // A type other than 0 or 1 matches neither case and leaves the recycled view as it
                // was.
                switch (item.getType()) {
                    case 0:
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        // A new listener is set on each bind so that a recycled button reports the
                        // position it shows now, not the one it was first made for.
                        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDeleteClick(position);
                                }
                            }
                        });
                        String filePath = items.get(position).getFilePath();
                        // For example, the first bind of a path decodes it within 150 by 150 and
                        // stores it, and a later bind of that path reads the map; a null result is
                        // stored too, so that path is not tried again.
                        if (!bitmapCache.containsKey(filePath)) {
                            Bitmap bitmap = BitmapUtils.loadBitmap(filePath, 150, 150);
                            holder.imageView.setImageBitmap(bitmap);
                            bitmapCache.put(filePath, bitmap);
                        } else {
                            holder.imageView.setImageBitmap(bitmapCache.get(filePath));
                        }
                        break;
                    case 1:
                        // The placeholder entry hides the delete button, so it offers nothing to
                        // remove.
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.imageView.setImageResource(ResourceHelper.getResourceId(context, "lib_default_gallery_item", "drawable"));
                        break;
                }
            }
        }

        return convertView;
    }
}

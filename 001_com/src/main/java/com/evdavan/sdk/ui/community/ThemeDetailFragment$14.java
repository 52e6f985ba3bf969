package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.sdk.bean.GalleryItem;

/**
 * Opens the gallery for the add slot, or shows a picked image full size.
 */
final class ThemeDetailFragment$14 implements AdapterView.OnItemClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$14(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GalleryItem item = (GalleryItem) this.this$0.galleryAdapter.getItems().get(position);
        if (item != null) {
            // Type 1 marks the add-image slot; the gallery opens only while fewer than 8 items are
            // listed.
            if (item.getType() == 1) {
                if (this.this$0.galleryAdapter.getItems().size() < 8) {
                    this.this$0.galleryAdapter.openGallery();
                }
                return;
            }
            Bundle bundle = new Bundle();
            // Reads the path from galleryItems at the same position, so this relies on it matching
            // the adapter's list.
            bundle.putString("BITMAP_PATH", ((GalleryItem) this.this$0.galleryItems.get(position)).getFilePath());
            this.this$0.switchFragment("BIG_BITMAP_FRAGMENT", bundle);
        }
    }
}

package com.evdavan.sdk.ui.community;

/**
 * Removes a picked image and restores the add-image slot while the image panel is open.
 */
final class ThemeDetailFragment$13 implements GalleryItemAdapter.OnDeleteListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$13(ThemeDetailFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public final void onDeleteClick(int position) {
        this.this$0.galleryItems.remove(position);
        // The add slot is re-added only once, and only when the panel is selected.
        if (this.this$0.imageButton.isSelected() && !this.this$0.galleryItems.contains(this.this$0.addImageItem)) {
            this.this$0.galleryItems.add(this.this$0.addImageItem);
        }
        this.this$0.contentLayout.refreshLayout(this.this$0.imageButton.isSelected());
    }
}

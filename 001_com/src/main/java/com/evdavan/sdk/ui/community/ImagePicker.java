/*
 * Lets the user add images by taking a photo or picking one from the gallery, chosen in a
 * three-item select dialog, and turns each result into a file path. The constructor wires dialog
 * positions 0 and 1 to openCamera and openAlbum. Each of these points captureFile at a fresh cache
 * path and starts an activity for result with request code 8 or 9. The host activity then passes
 * the result to onActivityResult or to onPickResult. onActivityResult rotates and saves the image
 * and appends a GalleryItem to the list returned by getGalleryItems; onPickResult instead opens
 * the crop screen with request code 10. Every launch casts the context to Activity.
 */
package com.evdavan.sdk.ui.community;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evdavan.pay.util.Logger;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.view.SelectDialog;
import com.evdavan.sdk.util.AccountTypeUtil;
import com.evdavan.sdk.util.BitmapUtils;
import com.evdavan.sdk.util.StreamUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.avatar.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ImagePicker {
    /**
     * Used for resources, toasts and the content resolver, and cast to Activity for every launch,
     * so it must be an Activity.
     */
    private Context context;
    private String[] dialogItems;
    private SelectDialog dialog;
    /**
     * Grows by one item per successful pick in onActivityResult; nothing in this class removes
     * items, and getGalleryItems hands out this same list.
     */
    private ArrayList<GalleryItem> galleryItems;
    /**
     * Null until openCamera or openAlbum runs; the camera writes its photo here, and startCrop
     * uses it as the crop output path.
     */
    private File captureFile;

    public ImagePicker(final Context context) {
        this.galleryItems = new ArrayList<GalleryItem>();
        this.context = context;
        // Three labels, but the listener below maps only positions 0 and 1, so choosing the third
        // item does nothing here.
        this.dialogItems = new String[]{ResourceHelper.getString(this.context, "PhotoSelect_1"),
                ResourceHelper.getString(this.context, "PhotoSelect_2"),
                ResourceHelper.getString(this.context, "PhotoSelect_3")};
        this.dialog = new SelectDialog(this.context, this.dialogItems);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
            @Override
            public final void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                }
            }
        });
    }

    // Loads the image, rotates it upright and saves it again; returns the saved path, "" for an empty input or null on failure.
    private String processImage (String imagePath, boolean createNewFile) {
        String path = null;
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
            path = "";
            return path;
        }

        File file = new File(imagePath);
        if (file.exists()) {
            Logger.debug("filePath:" + imagePath);

            // Orientation angle read from the file; only a positive value triggers the rotation
            // step.
            int degree = BitmapUtils.readPictureDegree(imagePath);
            Logger.debug("degree:" + degree);
            DisplayMetrics displayMetrics1 = this.context.getResources().getDisplayMetrics();
            // Decoded with the screen width and height as targets; a null result counts as
            // unreadable and ends in the PhotoSelect_5 toast below.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(file, displayMetrics1.widthPixels, displayMetrics1.heightPixels);
            Logger.debug("bitmap:" + bitmap);
            if (bitmap != null) {
                if (degree > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    // Rotating by 90 swaps the dimensions, so 800x600 becomes 600x800; the source
                    // is recycled once the rotated copy exists, and the variable then points at
                    // the copy.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    bitmap = rotatedBitmap;
                }
                Logger.debug("bitmap:" + bitmap);
                // Camera results overwrite the captured file in place, while album picks are saved
                // to a new cache file so the source image stays as it was.
                if (createNewFile) {
                    path = createImagePath();
                } else {
                    path = imagePath;
                }

                // The bitmap is recycled right after saving, so it must not be used past this
                // point.
                BitmapUtils.saveBitmap(bitmap, path);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
                path = null;
            }
        } else {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_6"));
            path = null;
        }

        return path;
    }

    public final ArrayList<GalleryItem> getGalleryItems() {
        return this.galleryItems;
    }

    // Request code 8 is the camera, 9 the album.
    public final void onActivityResult(int requestCode, Intent data) {
        // Results with any other request code are ignored; each successful branch appends exactly
        // one GalleryItem.
        switch (requestCode) {
            case 8:
                if (this.captureFile != null) {
                    // The item below is added with the capture path whatever processImage returns.
                    processImage(this.captureFile.getAbsolutePath(), false);

                    GalleryItem galleryItem = new GalleryItem();
                    galleryItem.setFilePath(this.captureFile.getAbsolutePath());
                    this.galleryItems.add(galleryItem);
                }
                break;
            case 9:
                // A cancelled album result can arrive with no Intent.
                if (data == null) {
                    ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
                    break;
                }

                Uri uri = data.getData();
                if (uri != null) {
                    if (TextUtils.isEmpty(uri.getPath())) {
                        break;
                    }

                    String filePath = null;
                    Logger.info("PhotoSelect", "get image from album, path:" + uri.getPath());
                    // A non-empty match against the file pattern means the URI already names a
                    // local file, so its path is used directly.
                    if (!TextUtils.isEmpty(AccountTypeUtil.matchPattern("file:.*\\.[jpg|png|jpeg|gif]", uri.toString(), true))) {
                        filePath = uri.getPath();
                    } else if (uri.getHost() != null && uri.getHost().endsWith(".documents") && uri.toString().startsWith("content:")) {
                        filePath = copyUriToFile(uri);
                        GalleryItem galleryItem = new GalleryItem();
                        galleryItem.setFilePath(filePath);
                        galleryItems.add(galleryItem);
                        break;
                    } else if (uri != null) {
                        // Other URIs are resolved through the _data column; if the query yields no
                        // row, filePath stays null, so processImage shows its toast and returns
                        // "".
                        String[] proj = {"_data"};
                        Cursor cursor = this.context.getContentResolver().query(uri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow("_data");
                            if (cursor.moveToFirst()) {
                                filePath = cursor.getString(column_index);
                            }
                        }
                    }

                    // Only a non-empty path adds an item, so both the "" and null failure results
                    // are dropped.
                    String path = processImage(filePath, true);
                    if (!TextUtils.isEmpty(path)) {
                        GalleryItem galleryItem = new GalleryItem();
                        galleryItem.setFilePath(path);
                        galleryItems.add(galleryItem);
                    }
                }
                break;
        }
    }

    public final void show() {
        this.dialog.show();
    }

    /**
     * Alternative to onActivityResult that crops rather than saves: code 8 crops the captured file
     * and code 9 the picked URI.
     */
    public final void onPickResult(int requestCode, Intent data) {
        boolean openCrop = false;
        switch (requestCode) {
            case 8:
                if (this.captureFile != null) {
                    Uri uri = Uri.fromFile(this.captureFile);
                    startCrop(uri);
                }
                break;
            case 9:
                Uri uri = data.getData();

                Logger.info("PhotoSelect", "get image from album, path:" + uri);
                // Paths that start with storage: or file: are checked for existence before
                // cropping; any other URI goes straight to the crop screen.
                if (uri.getPath().startsWith("storage:") || uri.getPath().startsWith("file:")) {
                    String filePath = uri.getPath();
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
                    } else {
                        if (new File(filePath).exists()) {
                            openCrop = true;
                        } else {
                            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_6"));
                        }
                    }

                    if (openCrop) {
                        startCrop(uri);
                    }
                } else {
                    startCrop(data.getData());
                }
                break;
        }
    }

    /**
     * Launches CropImage with request code 10 for a 1:1 crop at 96x96, saved to captureFile rather
     * than returned as data; any exception, such as a null captureFile or a context that is not an
     * Activity, ends in a log entry and a toast.
     */
    private void startCrop(Uri uri) {
        try {
            Intent intent = new Intent(this.context, CropImage.class);
            intent.putExtra("scale", true);
            intent.putExtra("save-path", this.captureFile.getAbsolutePath());
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            // The source goes to the crop screen as a file path resolved from the URI, next to the
            // target save path.
            String filePath = AccountTypeUtil.getFilePath(uri);
            intent.putExtra("image-path", filePath);
            ((Activity) this.context).startActivityForResult(intent, 10);
        } catch (Exception e) {
            Logger.error("PhotoSelect", e.getMessage() + "\n" + e.getCause());
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_4"));
        }
    }

    /**
     * filePath is set before the streams open, so it is returned whenever createImagePath
     * succeeds, whether or not the copy completed.
     */
    private String copyUriToFile(Uri uri) {
        String filePath = null;

        try {
            filePath = createImagePath();
            File destFile = new File(filePath);
            InputStream is = this.context.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(destFile);
            StreamUtil.copy(is, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    public final void openCamera() {
        try {
            // The camera is asked to write its full-size photo to this file through the output
            // extra, and request code 8 later reads it back from captureFile.
            this.captureFile = new File(createImagePath());
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", Uri.fromFile(this.captureFile));
            ((Activity) this.context).startActivityForResult(intent, 8);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_no_camera"));
        }

    }

    public final void openAlbum() {
        try {
            // Album picks also reserve a captureFile, which the crop step in onPickResult uses as
            // its save path.
            this.captureFile = new File(createImagePath());
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            // Limits the chooser to local, openable images.
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
            intent.setType("image/*");
            ((Activity) this.context).startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_no_album"));
        }

    }

    // File name is the current time in seconds.
    private static String createImagePath() {
        // Whole seconds: 12345678 ms gives 12345.jpg, so two calls within the same second return
        // the same path.
        Long temp = System.currentTimeMillis() / 1000L;
        String sdcardPath = CacheManager.getCacheDirPath();
        String imageName = temp.toString() + ".jpg";
        // Joined with no separator, so the cache directory path must already end with one.
        return sdcardPath + imageName;
    }
}

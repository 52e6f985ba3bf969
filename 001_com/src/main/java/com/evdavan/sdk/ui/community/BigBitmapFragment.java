/*
 * Fragment that shows one image at full size. onInitData reads the file path from the BITMAP_PATH
 * argument. onInitView inflates its own layout, hides the host activity's title, and decodes the
 * file, passing the screen's pixel width and height. It then shows the image, or a failure toast
 * if decoding gives null.
 */
package com.evdavan.sdk.ui.community;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.BitmapUtils;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class BigBitmapFragment extends BaseFragment{
    
    private String bitmapPath;
    @ResourceId(name="lib_big_bitmap",type="id")
    private ImageView iv_big;
    
    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if(getArguments() != null){
            bitmapPath = getArguments().getString("BITMAP_PATH");
        }
    }
    
    @Override
    protected View onInitView(View view) {
        // The view passed in is replaced by a freshly inflated layout; the cast below requires the
        // host activity to be a BaseActivity.
        view = getActivity().getLayoutInflater().inflate(getResLayoutId("lib_fragment_bigbitmap"), null);
        ViewInjector.inject(this, view);
        ((BaseActivity)getActivity()).hideTitle();
        
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Bitmap bitmap = BitmapUtils.decodeBitmap(bitmapPath, metrics.widthPixels, metrics.heightPixels);
        if(bitmap != null){
            iv_big.setImageBitmap(bitmap);
        }else{
            ToastUtil.show(getActivity(), getResString("lib_acquire_bitmap_fail"));
        }
        return view;
    }
}

/*
 * Builds and drives the overlay windows of a floating logo: a logo FrameLayout plus a left and a
 * right menu panel, each placed through the WindowManager as a non-focusable phone-type window.
 * The constructor inflates all three, attaches both panels at once, fills the annotated button
 * fields from them and wires their clicks to menu indices 0 to 4. The logo window appears only
 * after addFloatLayout. expandSpread and collapseSpread slide a panel by animating padding,
 * showBackground runs three delayed background animations that a shared counter hides once all
 * have ended, and the message dots pulse until hideNewMessageDots cancels them.
 */
package com.evdavan.sdk.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.view.SpreadLinearLayout;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FloatWindowLayout {
    /**
     * Width of the left panel, measured by expandSpread while still 0, so a panel not yet laid out
     * is measured again on a later call; being static it is shared by all instances and is the
     * slide offset for both sides.
     */
    private static int spreadWidth;
    private FloatMenuListener menuListener;
    private Context appContext;
    private WindowManager windowManager;
    private FrameLayout floatLayout;
    private ViewGroup spreadLeftLayout;
    private ViewGroup spreadRightLayout;
    /**
     * Display size is read once in the constructor; later size changes do not update these fields.
     */
    private int screenWidth;
    private int screenHeight;
    private WindowManager.LayoutParams floatLayoutParams;
    private WindowManager.LayoutParams spreadLayoutParams;

    /**
     * Content view of the panel last shown by showSpread; collapseSpread animates this view, so it
     * relies on an earlier expandSpread.
     */
    private SpreadLinearLayout spreadContent;

    /**
     * Filled by ViewInjector.inject from the two panel layouts using the resource id names given
     * here; the constructor dereferences every button straight after injection.
     */
    @ResourceId(name = "left_personage", type = "id")
    private Button leftPersonageButton;
    @ResourceId(name = "right_personage", type = "id")
    private Button rightPersonageButton;
    @ResourceId(name = "left_community", type = "id")
    private Button leftCommunityButton;
    @ResourceId(name = "right_community", type = "id")
    private Button rightCommunityButton;
    @ResourceId(name = "left_data", type = "id")
    private Button leftDataButton;
    @ResourceId(name = "right_data", type = "id")
    private Button rightDataButton;
    @ResourceId(name = "left_message", type = "id")
    private Button leftMessageButton;
    @ResourceId(name = "right_message", type = "id")
    private Button rightMessageButton;
    @ResourceId(name = "left_message_new", type = "id")
    private View leftMessageNewDot;
    @ResourceId(name = "right_message_new", type = "id")
    private View rightMessageNewDot;
    @ResourceId(name = "left_quit", type = "id")
    private Button leftQuitButton;
    @ResourceId(name = "right_quit", type = "id")
    private Button rightQuitButton;

    /**
     * The three sets started by the latest showBackground, cancelled and cleared by
     * onBgAnimationEnd.
     */
    private List<AnimatorSet> bgAnimators = new ArrayList();

    /**
     * Every dot set started by showNewMessageDots, two per call, kept until hideNewMessageDots
     * cancels and clears them.
     */
    private List<AnimatorSet> dotAnimators = new ArrayList();

    /**
     * Number of background sets that have ended since the last reset; onBgAnimationEnd resets it
     * when it reaches 3.
     */
    private volatile int finishedCount;

    private View bg1View;

    private View bg2View;

    private View bg3View;

    public FloatWindowLayout(Context context, WindowManager windowManager, FloatView.Direction direction, float f,
            FloatMenuListener floatMenuListener) {
        appContext = context.getApplicationContext();
        menuListener = floatMenuListener;
        this.windowManager = windowManager;
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        floatLayout = (FrameLayout) (LayoutInflater
                .from(context)
                .inflate(
                        ResourceHelper.getResourceId(context, "lib_view_floatview", "layout"),
                        null));

        bg1View = floatLayout.findViewById(ResourceHelper.getResourceId(context, "floatViewBg1",
                "id"));
        bg2View = floatLayout.findViewById(ResourceHelper.getResourceId(context, "floatViewBg2",
                "id"));
        bg3View = floatLayout.findViewById(ResourceHelper.getResourceId(context, "floatViewBg3",
                "id"));
        floatLayoutParams = new WindowManager.LayoutParams();
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With LEFT|TOP gravity, RIGHT starts the logo at x equal to the screen width and LEFT at
        // x 0.
        floatLayoutParams.x = (direction == FloatView.Direction.RIGHT ? this.screenWidth : 0);
        // f is a fraction of the screen height, and values outside (0, 1] put the logo at y 0: f
        // 0.25 on a 1920-pixel-high display gives y 480, while f 1.5 gives 0.
        if (f <= 0.0F || f > 1.0F)
            floatLayoutParams.y = 0;
        else
            floatLayoutParams.y = (int) (f * this.screenHeight);

        floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // One params object serves both panels; showSpread rewrites its gravity, x and y before
        // each layout update, so the panels share one position.
        spreadLayoutParams = new WindowManager.LayoutParams();
        spreadLayoutParams.format = PixelFormat.RGBA_8888;
        spreadLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        spreadLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        spreadLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        spreadLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        spreadRightLayout = (ViewGroup) (LayoutInflater
                .from(context)
                .inflate(
                        ResourceHelper.getResourceId(context, "lib_view_floatview_spread_right",
                                "layout"), null));

        // Each panel is injected before it is added, so the fields from both layouts are set
        // before the listeners are wired below.
        ViewInjector.inject(this, spreadRightLayout);
        windowManager.addView(spreadRightLayout, spreadLayoutParams);

        spreadLeftLayout = (ViewGroup) (LayoutInflater
                .from(context)
                .inflate(
                        ResourceHelper.getResourceId(context, "lib_view_floatview_spread_left",
                                "layout"), null));

        ViewInjector.inject(this, spreadLeftLayout);
        windowManager.addView(spreadLeftLayout, spreadLayoutParams);
        // Matching left and right buttons share one listener and report the same index. The
        // listener fields are declared below the constructor, but instance initialisers run before
        // the constructor body, so they are already set here.
        leftPersonageButton.setOnClickListener(personageClickListener);
        rightPersonageButton.setOnClickListener(personageClickListener);
        leftCommunityButton.setOnClickListener(communityClickListener);
        rightCommunityButton.setOnClickListener(communityClickListener);
        leftDataButton.setOnClickListener(dataClickListener);
        rightDataButton.setOnClickListener(dataClickListener);
        leftMessageButton.setOnClickListener(messageClickListener);
        rightMessageButton.setOnClickListener(messageClickListener);
        leftQuitButton.setOnClickListener(quitClickListener);
        rightQuitButton.setOnClickListener(quitClickListener);

    }

    /**
     * Grows the view from 1.0 to 1.7 on both axes while alpha runs 0, peakAlpha, 0.8. Each child
     * animator gets the delay and is started on its own before being grouped. The end listener on
     * the set feeds onBgAnimationEnd, which hides all three views once the third set ends.
     */
    private AnimatorSet createBgAnimatorSet(View view, float peakAlpha, int startDelay) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.0F, 1.7F });
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.0F, 1.7F });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0F, peakAlpha, 0.8F });
        startAnimatorDelayed(scaleXAnimator, startDelay);
        startAnimatorDelayed(scaleYAnimator, startDelay);
        startAnimatorDelayed(alphaAnimator, startDelay);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                onBgAnimationEnd();
                super.onAnimationEnd(animator);
            }
        });
        return animatorSet;
    }

    /**
     * Makes a dot animation restart every 1000 ms without end, so only cancel stops it.
     */
    private static void configurePulse(ObjectAnimator animator) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1000L);
    }

    private static void startAnimatorDelayed(ObjectAnimator animator, int millis) {
        animator.setStartDelay(millis);
        animator.start();
    }

    /**
     * Shows the panel for the given side and pins it to the top of that edge at x 0 and at the
     * logo's current y. It re-applies the logo window's params if the logo is attached, then
     * caches the panel's spread_content view for the padding animations.
     */
    private void showSpread(FloatView.Direction direction) {
        ViewGroup spreadLayout = direction == FloatView.Direction.RIGHT ? spreadRightLayout : spreadLeftLayout;

        spreadLayout.setVisibility(View.VISIBLE);
        spreadLayoutParams.gravity = Gravity.TOP | (direction == FloatView.Direction.RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        spreadLayoutParams.x = 0;
        spreadLayoutParams.y = floatLayoutParams.y;

        windowManager.updateViewLayout(spreadLayout, spreadLayoutParams);
        if (floatLayout.getParent() != null)
            windowManager.updateViewLayout(floatLayout, floatLayoutParams);
        spreadContent = (SpreadLinearLayout) spreadLayout.findViewById(ResourceHelper.getResourceId(appContext,
                "spread_content", "id"));
    }

    /**
     * synchronized guards the shared counter. After showBackground the ends arrive as counts 1, 2
     * and 3; the third resets the count, cancels and clears the sets and hides bg1View to bg3View.
     */
    private synchronized void onBgAnimationEnd() {
        finishedCount++;
        if (finishedCount == 3) {
            finishedCount = 0;
            Iterator<AnimatorSet> iter = bgAnimators.iterator();
            while (iter.hasNext()) {
                AnimatorSet animatorSet = iter.next();
                animatorSet.cancel();
            }
            bgAnimators.clear();
            bg1View.setVisibility(View.GONE);
            bg2View.setVisibility(View.GONE);
            bg3View.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both dots and starts one pulse set per dot, scaling 1, 1.2, 1, 2.02, 1 in each 1000 ms
     * cycle; repeated calls add further sets without stopping earlier ones.
     */
    public final void showNewMessageDots() {
        List dotViews = new ArrayList(2);
        dotViews.add(leftMessageNewDot);
        dotViews.add(rightMessageNewDot);
        leftMessageNewDot.setVisibility(View.VISIBLE);
        rightMessageNewDot.setVisibility(View.VISIBLE);
        for (Iterator iter = dotViews.iterator(); iter.hasNext();) {
            View dotView = (View) iter.next();
            AnimatorSet dotAnimator = new AnimatorSet();

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dotView, "scaleX", new float[] { 1.0F, 1.2F, 1.0F, 2.02F, 1.0F });
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dotView, "scaleY", new float[] { 1.0F, 1.2F, 1.0F, 2.02F, 1.0F });
            configurePulse(scaleXAnimator);
            configurePulse(scaleYAnimator);
            dotAnimator.play(scaleXAnimator).with(scaleYAnimator);

            dotAnimator.start();
            dotAnimators.add(dotAnimator);
        }

    }

    public final void setPosition(int x, int y) {
        floatLayoutParams.x = x;
        floatLayoutParams.y = y;
        if (floatLayout != null && floatLayout.getParent() != null)
            windowManager.updateViewLayout(floatLayout, floatLayoutParams);
    }

    /**
     * Content starts shifted out by the panel width and slides to padding 0 in 500 ms: with
     * spreadWidth 300, paddingRight (LEFT) or paddingLeft (RIGHT) goes from -300 to 0.
     */
    public final void expandSpread(FloatView.Direction direction) {
        if (spreadWidth == 0) {
            spreadWidth = spreadLeftLayout.getWidth();
        }
        if (direction == FloatView.Direction.LEFT) {
            showSpread(direction);
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingRight", new int[] { -spreadWidth, 0 });
            animator.setDuration(500L);
            animator.start();
        } else {
            showSpread(direction);
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingLeft", new int[] { -spreadWidth, 0 });
            animator.setDuration(500L);
            animator.start();
        }
    }

    /**
     * Cancels every accumulated dot set, including those from repeated showNewMessageDots calls,
     * then hides both dots.
     */
    public final void hideNewMessageDots() {
        AnimatorSet dotAnimator;
        for (Iterator<AnimatorSet> iter = dotAnimators.iterator(); iter.hasNext();) {
            dotAnimator = iter.next();
            dotAnimator.cancel();
        }
        dotAnimators.clear();
        leftMessageNewDot.setVisibility(View.GONE);
        rightMessageNewDot.setVisibility(View.GONE);

    }

    /**
     * Reverses expandSpread on the cached spreadContent, taking padding from 0 to -spreadWidth in
     * 500 ms, then hides both panels. The end listener is added after start but still fires, since
     * the animation finishes on a later frame.
     */
    public final void collapseSpread(FloatView.Direction direction) {
        if (direction == FloatView.Direction.LEFT) {
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingRight", new int[] { 0, -spreadWidth });
            animator.setDuration(500L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    spreadLeftLayout.setVisibility(View.GONE);
                    spreadRightLayout.setVisibility(View.GONE);
                }
            });
        } else {
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingLeft", new int[] { 0, -spreadWidth });
            animator.setDuration(500L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    spreadLeftLayout.setVisibility(View.GONE);
                    spreadRightLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The list is cleared without cancelling older sets. Delays of 2000, 1000 and 500 ms with peak
     * alphas 0.9, 0.8 and 0.7 make bg3View start first and bg1View last.
     */
    public final void showBackground() {
        bgAnimators.clear();
        bgAnimators.add(createBgAnimatorSet(bg1View, 0.9F, 2000));
        bgAnimators.add(createBgAnimatorSet(bg2View, 0.8F, 1000));
        bgAnimators.add(createBgAnimatorSet(bg3View, 0.7F, 500));
        bg1View.setVisibility(View.VISIBLE);
        bg2View.setVisibility(View.VISIBLE);
        bg3View.setVisibility(View.VISIBLE);
        for (Iterator<AnimatorSet> iter = bgAnimators.iterator(); iter.hasNext();) {
            AnimatorSet animatorSet = iter.next();
            animatorSet.start();
        }

    }

    public final FrameLayout getFloatLayout() {
        return floatLayout;
    }

    /**
     * Detaches only panels that still have a parent, synchronously through removeViewImmediate, so
     * a second call does nothing.
     */
    public final void removeSpreadViews() {
        if (spreadLeftLayout.getParent() != null)
            windowManager.removeViewImmediate(spreadLeftLayout);
        if (spreadRightLayout.getParent() != null)
            windowManager.removeViewImmediate(spreadRightLayout);
    }

    /**
     * Unlike the other window methods this has no getParent check, so call it only while
     * floatLayout is detached; WindowManager rejects a view that is already added.
     */
    public final void addFloatLayout() {
        windowManager.addView(floatLayout, floatLayoutParams);
    }

    /**
     * Indices are 0 personage, 1 community, 2 data, 3 message and 4 quit; clicks are dropped while
     * menuListener is null.
     */
    private View.OnClickListener personageClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            if (menuListener != null)
                menuListener.onMenuClick(0);
        }
    };
    private View.OnClickListener communityClickListener = new View.OnClickListener() {

        public final void onClick(View view) {
            if (menuListener != null)
                menuListener.onMenuClick(1);
        }
    };

    private View.OnClickListener dataClickListener = new View.OnClickListener() {

        public final void onClick(View view) {
            if (menuListener != null)
                menuListener.onMenuClick(2);
        }
    };

    private View.OnClickListener messageClickListener = new View.OnClickListener() {

        public final void onClick(View view) {
            if (menuListener != null)
                menuListener.onMenuClick(3);
        }
    };

    private View.OnClickListener quitClickListener = new View.OnClickListener() {

        public final void onClick(View view) {
            if (menuListener != null)
                menuListener.onMenuClick(4);
        }
    };

    /**
     * After removal floatLayout is kept but detached, so setPosition only stores the position and a
     * later addFloatLayout call attaches it again.
     */
    public final void removeFloatLayout() {
        if ((floatLayout != null) && (floatLayout.getParent() != null)) {
            windowManager.removeViewImmediate(floatLayout);
        }
    }
}

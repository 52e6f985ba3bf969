/*
 * Activity that hosts one community fragment, picked by a string tag carried in its intent. The
 * static factories build those intents, and handleIntent copies the tag and the extras that tag
 * needs into fragmentArgs. initFragment passes both to showFragment, and getFragmentClass maps the
 * tag to a fragment class. Only the tag is written to and read from saved instance state. Without
 * a current account nothing is read from the intent and onNoAccount runs instead.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.BaseActivity;

public class CommunityActivity extends BaseActivity {

    private String fragmentTag;

    /**
     * Arguments handed to the chosen fragment; the keys depend on the tag, and showDialog is added
     * for every tag once an account exists.
     */
    private Bundle fragmentArgs = new Bundle();

    /**
     * The subject and theme are read back with getParcelableExtra under the same keys when
     * handleIntent sees THEME_DETAIL_FRAGMENT.
     */
    public static Intent newThemeIntent(Context context, Section subject, Theme theme) {
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("theme", theme);

        intent.putExtra("fragmentTag", "THEME_DETAIL_FRAGMENT");
        return intent;
    }

    /**
     * Carries only the tag. Where a fragment needs more, the caller adds the extra itself, such as
     * fid or uid; missing ones default to 0 in handleIntent.
     */
    public static Intent newFragmentIntent(Context context, String fragmentTag) {
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("fragmentTag", fragmentTag);

        return intent;
    }
    

    @Override
    protected final void initFragment() {
        // Relies on fragmentTag and fragmentArgs already being set by handleIntent.
        showFragment(fragmentTag, fragmentArgs);
    }

    @Override
    protected final void handleIntent(Intent intent) {
        // Without a current account nothing can be shown
        if(mCorePlatform.getCurrentAccount(mContext) == null) {
            onNoAccount();
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            fragmentTag = intent.getStringExtra("fragmentTag");
            if (fragmentTag.equals("THEME_DETAIL_FRAGMENT")) {
                fragmentArgs.putParcelable("subject", intent.getParcelableExtra("subject"));
                fragmentArgs.putParcelable("theme", intent.getParcelableExtra("theme"));
            }
            if (fragmentTag.equals("PUBLISH_NEW_THEME_FRAGMENT")) {
                fragmentArgs.putInt("fid", intent.getIntExtra("fid", 0));
            }
            if (fragmentTag.equals("FORUM_INFO_FRAGMENT")) {
                fragmentArgs.putInt("uid", intent.getIntExtra("uid", 0));
            }
            if(fragmentTag.equals("BIG_BITMAP_FRAGMENT")){
                fragmentArgs.putString("BITMAP_PATH", intent.getStringExtra("BITMAP_PATH"));
            }
            if(fragmentTag.equals("LISTISTOP_FRAGMENT")){
                fragmentArgs.putParcelable("subject", intent.getParcelableExtra("subject"));
            }
            // The showDialog extra defaults to false and is forwarded under the same key whatever
            // the tag.
            boolean needRefresh = intent.getBooleanExtra("showDialog", false);
            fragmentArgs.putBoolean("showDialog", needRefresh);
        }
    }

    @Override
    final protected Class<?extends Fragment> getFragmentClass(String fragmentTag){
        // Tags are compared one by one; since all are distinct, at most one branch matches, and an
        // unknown or null tag returns null.
        Class<? extends Fragment> fragmentClass = null;
        if("THEME_DETAIL_FRAGMENT".equals(fragmentTag)){
            fragmentClass = ThemeDetailFragment.class;
        }
        if("PUBLISH_NEW_THEME_FRAGMENT".equals(fragmentTag)){
            fragmentClass = PublishNewThemeFragment.class;
        }
        if("FORUM_INFO_FRAGMENT".equals(fragmentTag)){
            fragmentClass = ForumInfoFragment.class;
        }
        if("SEARCH_THEME_FRAGMENT".equals(fragmentTag)){
            fragmentClass = SearchThemeFragment.class;
        }
        if("PERSON_COLLECTION_FRAGMENT".equals(fragmentTag)){
            fragmentClass = PersonCollectionFragment.class;
        }
        if("PERSON_SUBJECT_FRAGMENT".equals(fragmentTag)){
            fragmentClass = PersonSubjectFragment.class;
        }
        if("BIG_BITMAP_FRAGMENT".equals(fragmentTag)){
            fragmentClass = BigBitmapFragment.class;
        }
        if("LISTISTOP_FRAGMENT".equals(fragmentTag)){
            fragmentClass = TopThemeListFragment.class;
        }
        return fragmentClass;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request codes 9 and 8 belong to the current fragment
        if (requestCode == 9 || requestCode == 8) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tag written by onSaveInstanceState under the same key; fragmentArgs is not
        // part of the saved state.
        fragmentTag = savedInstanceState.getString("fragmentTag");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragmentTag", fragmentTag);
    }
}

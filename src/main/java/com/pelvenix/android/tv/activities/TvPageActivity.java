/*
 * Hosts one rows page, built by Navigator from the AppLink in "extra_on_click", and finishes when
 * no fragment can be built for it. Focus moves into the page's view on the first pre-draw after
 * the fragment is committed. Any item selected from the page opens its destination as a new
 * activity.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import unnamed.AppLink;
import unnamed.ItemClickListener;
import unnamed.Navigator;

/**
 * Activity hosting a rows page
 */
public class TvPageActivity extends BaseActivity implements ItemClickListener {

    public static Intent createIntent(Context context, AppLink onClick) {
        Intent intent = new Intent(context, TvPageActivity.class);
        intent.putExtra("extra_on_click", onClick);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_page);

        // The extras and the AppLink are assumed to be present, as the createIntent factory puts
        // them there.
        Bundle extras = getIntent().getExtras();

        AppLink onClick = extras.getParcelable("extra_on_click");
        final Fragment fragment = Navigator.createFragment(onClick, false);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, fragment).commit();

            final View view = findViewById(R.id.contentFragment);
            // One-shot listener: it removes itself first so focus is requested only once.
            // Returning false cancels that one drawing pass, so the next frame is drawn with focus
            // already applied.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    fragment.getView().requestFocus();
                    return false;
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null drops every pending callback and message on handler3 before the field is
        // cleared.
        handler3.removeCallbacksAndMessages(null);
        handler3 = null;
        super.onDestroy();
    }

    @Override
    public final void onItemSelected(AppLink link) {
        Navigator.startActivityDestination(this, link);
    }

    private Handler handler3 = new Handler();
}

/*
 * Builds an app-bar header. Its toolbar is handed to MainActivity, and its title area shows either
 * a remote logo or the item's display name. The caller assigns the public item field before the
 * view is created; with a null item, the title and logo are left as inflated. The view is built
 * once and reused on later onCreateView calls.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class HeaderFragment extends Fragment {
    /**
     * Kept so the expand request from MainActivity can open the app bar.
     */
    AppBarLayout appBarLayout;

    /**
     * Internal fragment views
     */
    private View rootView;

    /**
     * Read only in onCreateView, so it must be set before the view is first created.
     */
    public ContentItem item;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflate only once
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_header, container, false);

            // When the activity is missing or finishing, or the fragment is leaving, the layout is
            // returned without toolbar or title setup.
            if (getActivity() == null
                    || getActivity().isFinishing()
                    || isRemoving()
                    || isDetached()) {
                return rootView;
            }

            // The app bar and toolbar lookups are used without null checks, so the layout must
            // contain both ids.
            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
            appBarLayout.setVisibility(View.VISIBLE);

            // Toolbar
            final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setTitle(null);

            toolbar.setNavigationIcon(R.drawable.list_nav_menu);

            // Exceptions from the activity's toolbar setup are ignored, which leaves the menu icon
            // set above.
            try {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                        @Override
                        public void onExpandRequested() {
                            if (appBarLayout != null) {
                                appBarLayout.setExpanded(true);
                            }
                        }
                    });
                }
            } catch (Exception ignored) {
            }

            // Title and logo
            final TextView title = (TextView) rootView.findViewById(R.id.title);
            final ImageView logo = (ImageView) rootView.findViewById(R.id.imgLogo);

            if (title != null && logo != null) {
                title.setTypeface(SpanUtils.typefaceRegular);
                if (item != null) {
                    // Both the fallback and the error path here show item.displayName, where the
                    // list fragment shows item.title.
                    if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                        Picasso.with(getContext())
                                .load(item.onClick.displayLogo)
                                .into(logo, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        title.setVisibility(View.GONE);
                                        logo.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        title.setText(item.displayName);
                                        title.setVisibility(View.VISIBLE);
                                        logo.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        title.setText(item.displayName);
                        title.setVisibility(View.VISIBLE);
                        logo.setVisibility(View.GONE);
                    }
                }
            }
            ((TextView) rootView.findViewById(R.id.pedagogy_duration)).setTypeface(SpanUtils.typefaceRegular);
            ((TextView) rootView.findViewById(R.id.pedagogy_type)).setTypeface(SpanUtils.typefaceRegular);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // No state is saved
    }
}

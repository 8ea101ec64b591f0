/*
 * Shows a server-provided message page for one content item. It inflates one of two layouts and
 * may wire a toolbar that shows a logo or a title. It then requests the item's page URL and
 * renders the parsed title, text and code into a single text view. The request listener fills the
 * shared pageData in onComplete, and onSuccess or onFailure then read it for display and
 * analytics. The view is built once and cached in rootView, so the request runs only on the first
 * onCreateView.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public final class CmsDetailFragment2 extends IndexedFragment {

    /**
     * Cached root view; once it is set, later onCreateView calls return it unchanged and skip all
     * setup and the request.
     */
    private View rootView;
    /**
     * Filled by the response listener and read again by onAppIndexUpdated, so tracking after the
     * load uses the parsed page.
     */
    final MessageInfo pageData = new MessageInfo();
    AppBarLayout appBarLayout;

    /**
     * Stores the item and a false app-bar flag in the arguments. onCreate reads that flag into
     * isCastEnabled, so fragments made here take the plain layout and skip the toolbar setup.
     */
    public static CmsDetailFragment2 newInstance(ContentItem item) {
        CmsDetailFragment2 fragment = new CmsDetailFragment2();

        Bundle args = new Bundle();
        args.putParcelable("argument_cms_item", item);
        args.putBoolean("argument_with_app_bar", false);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // Read back under the same keys newInstance wrote; with no arguments, item and
            // isCastEnabled keep their current values.
            item = arguments.getParcelable("argument_cms_item");
            isCastEnabled = arguments.getBoolean("argument_with_app_bar", false);
        }
    }

    @Nullable
    @Override
    public final
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            // The flag picks between the two layouts; only the first is searched for the app bar,
            // toolbar and cast button below.
            if(isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_cms_detail2, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_cms_detail2_, container, false);
            }

            // A view is still returned when the host is gone or the fragment is leaving, but with
            // no wiring and no request. Because rootView is already set, a later call will not
            // retry this setup.
            if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return rootView;
            }

            if(isCastEnabled) {
                appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
                Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

                if(toolbar != null && appBarLayout != null) {
                    appBarLayout.setVisibility(View.VISIBLE);

                    toolbar.setTitle(null);
                    toolbar.setNavigationIcon(R.drawable.ic_close_grey_24dp);

                    final TextView titleView = (TextView) rootView.findViewById(R.id.toolbar_title);
                    final ImageView logoView = (ImageView) rootView.findViewById(R.id.http_image_view);

                    if(titleView != null && logoView != null) {
                        titleView.setTypeface(SpanUtils.typefaceRegular);

                        // The remote logo is loaded only when the URL is non-empty and does not
                        // contain the fixed file name tested here; otherwise the item's display
                        // name is shown as text. For example, an empty displayLogo goes straight
                        // to the else branch below.
                        if(item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                            // On load the logo replaces the title; on error the display name is
                            // shown and the logo hidden, so one of the two ends up visible either
                            // way.
                            Picasso.with(appContext).load(item.onClick.displayLogo).into(
                                    logoView,
                                    new Callback() {
                                        @Override
                                        public final
                                        void onSuccess() {
                                            titleView.setVisibility(View.GONE);
                                            logoView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public final
                                        void onError() {
                                            //fail without logging
                                            titleView.setText(item.displayName);
                                            titleView.setVisibility(View.VISIBLE);
                                            logoView.setVisibility(View.GONE);
                                        }
                                    }
                            );
                        } else {
                            titleView.setText(item.displayName);
                            titleView.setVisibility(View.VISIBLE);
                            logoView.setVisibility(View.GONE);
                        }
                    }

                    try {
                        // Inside MainActivity, unless isCastReady is set, the activity configures
                        // the toolbar and may ask for the app bar to be expanded. Anywhere else
                        // the navigation icon becomes a back arrow that triggers the activity's
                        // back handling. Any exception thrown while wiring is caught and ignored.
                        if(getActivity() instanceof MainActivity && !isCastReady) {
                            ((MainActivity) getActivity()).setupToolbar(
                                    toolbar,
                                    new MainActivity.ToolbarCallback() {
                                        @Override
                                        public final
                                        void onExpandRequested() {
                                            if(appBarLayout != null) {
                                                appBarLayout.setExpanded(true);
                                            }
                                        }
                                    }
                            );
                        } else {
                            toolbar.setNavigationIcon(R.drawable.back_arrow_grey);
                            toolbar.setNavigationOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public final
                                        void onClick(View v) {
                                            try {
                                                // getActivity() can return null once the fragment is
                                                // detached; the catch keeps a late tap from
                                                // crashing.
                                                getActivity().onBackPressed();
                                            } catch(Exception ignored) { }
                                        }
                                    }
                            );
                        }
                    } catch(Exception ignored) { }
                }

                // castButton is looked up only in the app-bar branch.
                castButton = (MediaRouteButton) rootView.findViewById(R.id.chromecast_button);
            }

            final TextView httpErrorView = (TextView) rootView.findViewById(R.id.message_text_view);

            if(httpErrorView != null) {
                httpErrorView.setTypeface(SpanUtils.typefaceRegular);
            }

            // A request is made only when the item has a non-empty page URL; otherwise the generic
            // server error text is shown at once.
            if(item != null && item.onClick != null && !TextUtils.isEmpty(item.onClick.urlPage)) {
                // call API
                tokenRequester.sendSync(
                        appContext,
                        true,
                        item.onClick.urlPage,
                        null,
                        null,
                        1,
                        new HttpClient.ResponseListener() {
                            @Override
                            public final
                            void onComplete(byte[] data) {
                                try {
                                    // A parse failure leaves pageData as it was, so onSuccess may
                                    // render empty or earlier values.
                                    MessageInfo.populate(pageData, new JSONObject(new String(data)));
                                } catch(Exception ignored) { }
                            }

                            @Override
                            public final
                            void onSuccess(byte[] data) {
                                // When the server names the page differently from
                                // item.onClick.path, the new name is stored. Inside
                                // MainActivity with isCastEnabled the item is then reopened and
                                // nothing is shown here; otherwise rendering continues with the
                                // updated name. Both names must be non-empty for this to apply.
                                if(pageData.currentPage != null && item != null && item.onClick != null && !TextUtils.isEmpty(pageData.currentPage.path) && !TextUtils.isEmpty(item.onClick.path) && !pageData.currentPage.path.equals(item.onClick.path)) {
                                    item.onClick.path = pageData.currentPage.path;

                                    //refresh
                                    if(getActivity() instanceof MainActivity && isCastEnabled) {
                                        ((MainActivity) getActivity()).openItem(item, true);
                                        return;
                                    }
                                }

                                try {
                                    if(httpErrorView != null) {
                                        // The message is built from three pieces: the title plus
                                        // two line breaks, the text, then two line breaks and the
                                        // code. For example, title "Not found", text "Try later"
                                        // and code 404 give "Not found", a blank line, "Try
                                        // later", a blank line and "Code: 404". Any exception
                                        // falls back to the generic server error string.
                                        httpErrorView.setText(SpanUtils.spanThreePartsBoldOuter(pageData.title + "\n\n", pageData.text, "\n\nCode: " + pageData.code));

                                        OmnitureTracker.trackError(getContext(), pageData.title);
                                    }
                                } catch(Exception ignored) {
                                    if(httpErrorView != null) {
                                        httpErrorView.setText(resources.getString(R.string.cms_server_error));
                                        OmnitureTracker.trackError(getContext(), resources.getString(R.string.cms_server_error));
                                    }
                                }

                                // analytics
                                OmnitureTracker.trackWithSource(getContext(), pageData, buildTitle());
                            }

                            @Override
                            public final
                            void onFailure(int statusCode, byte[] error) {
                                // The error body is parsed only when onComplete left both title
                                // and text empty, so data already parsed from the response takes
                                // precedence.
                                if(TextUtils.isEmpty(pageData.title) && TextUtils.isEmpty(pageData.text)) {
                                    try {
                                        MessageInfo.populate(pageData, new JSONObject(new String(error)));
                                    } catch(Exception ignored) { }
                                }

                                try {
                                    if(httpErrorView != null) {
                                        httpErrorView.setText(SpanUtils.spanThreePartsBoldOuter(pageData.title + "\n\n", pageData.text, "\n\nCode: " + pageData.code));

                                        OmnitureTracker.trackError(getContext(), pageData.title);
                                    }
                                } catch(Exception ignored) {
                                    if(httpErrorView != null) {
                                        httpErrorView.setText(resources.getString(R.string.cms_server_error));
                                        OmnitureTracker.trackError(getContext(), resources.getString(R.string.cms_server_error));
                                    }
                                }
                            }

                            @Override
                            public final
                            void onNetworkUnavailable() {
                                if(httpErrorView != null) {
                                    // Only the text changes here; nothing is tracked on this path.
                                    httpErrorView.setText(resources.getString(R.string.shared_network_error));
                                }
                            }
                        }
                );
            } else {
                if(httpErrorView != null) {
                    httpErrorView.setText(resources.getString(R.string.cms_server_error));
                }
            }

            // analytics
            OmnitureTracker.trackWithSource(getContext(), (Page)null, buildTitle());
        }

        return rootView;
    }

    @Override
    public final
    void onAppIndexUpdated() {
        // Retracks with whatever pageData holds at that moment, which may still be empty if no
        // response has arrived.
        OmnitureTracker.trackWithSource(appContext, pageData, buildTitle());
    }

    @Override
    public final
    void onSaveInstanceState(Bundle outState) { }

    @Override
    public final
    String getPart1() {
        // First title part is the page path, which onSuccess may have replaced with the server's
        // name; null when item or its onClick is missing.
        return (item != null && item.onClick != null) ? item.onClick.path : null;
    }

    @Override
    public final
    String getPart2() {
        // Second title part is the onClick display name, not the item.displayName shown in the
        // toolbar.
        return (item != null && item.onClick != null) ? item.onClick.displayName : null;
    }

    @Override
    public final
    String getPart3() {
        return null;
    }

    @Override
    public final
    String getPart4() {
        return null;
    }

    @Override
    public final
    int getPartCount() {
        // Matches the two parts filled above; parts three and four are always null.
        return Constants.TitlePartCount.TWO;
    }
}

/*
 * Shows a help page of grouped questions for one content item. It inflates one of two layouts, may
 * wire a toolbar, hides the content views behind a progress bar and requests the item's page URL.
 * onComplete parses the response JSON into the shared pageData: page config, tracking, titles,
 * image URL and question groups. onSuccess turns pageData into header and question rows in the
 * FaqAdapter, then reveals the non-empty views once the header image has loaded or failed. A
 * failure or a missing network replaces the progress bar with an error message. The view is built
 * once and cached, so the request runs only on the first onCreateView.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionsFragment extends IndexedFragment {

    /**
     * Cached root; once it is set, later onCreateView calls return it and skip setup and the
     * request.
     */
    private View rootView;
    /**
     * The view fields are kept so the response callbacks can reach them after onCreateView has
     * returned.
     */
    TextView errorView;
    ProgressBar progressBar;
    TextView titleView;
    TextView subtitleView;
    TextView thirdTitleView;
    ImageView imageView;
    RecyclerView recyclerView;
    /**
     * Holds one flat list of rows, each group's header followed by its questions, rebuilt on every
     * successful response.
     */
    FaqAdapter adapter;
    ScrollView scrollView;
    /**
     * Shared state: onComplete fills it, onSuccess renders it and onAppIndexUpdated tracks it.
     */
    final HelpPage pageData = new HelpPage();
    private AppBarLayout appBarLayout;

    @Nullable
    @Override
    public final
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            // The flag selects the layout; only in that branch are the app bar, toolbar, title,
            // logo and cast button looked up.
            if(isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_questions2, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_questions2_, container, false);
            }

            // A view is still returned when the host is gone or the fragment is leaving, but with
            // no wiring and no request, and the cached rootView prevents a retry.
            if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return rootView;
            }

            if(isCastEnabled) {
                appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);

                if(appBarLayout != null) {
                    if(isCastEnabled) {
                        appBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        appBarLayout.setVisibility(View.GONE);
                    }
                }

                Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

                if(toolbar != null) {
                    toolbar.setTitle(null);
                    toolbar.setNavigationIcon(R.drawable.ic_close_grey_24dp);
                }

                final TextView view = (TextView) rootView.findViewById(R.id.toolbar_title);
                final ImageView logoView = (ImageView) rootView.findViewById(R.id.http_image_view);

                if(view != null && logoView != null) {
                    view.setTypeface(SpanUtils.typefaceRegular);

                    // With no item, the toolbar title and logo are left as inflated.
                    if(item != null) {
                        // The remote logo is used only when its URL is non-empty and lacks the
                        // fixed file name tested here; otherwise the display name is shown as
                        // text.
                        if(item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                            // Success shows the logo and hides the title; failure does the
                            // reverse, so one of the two is visible either way.
                            Picasso.with(appContext).load(item.onClick.displayLogo).into(
                                    logoView,
                                    new Callback() {
                                        @Override
                                        public final
                                        void onSuccess() {
                                            view.setVisibility(View.GONE);
                                            logoView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public final
                                        void onError() {
                                            //fail without logging
                                            view.setText(item.displayName);
                                            view.setVisibility(View.VISIBLE);
                                            logoView.setVisibility(View.GONE);
                                        }
                                    }
                            );
                        } else {
                            view.setText(item.displayName);
                            view.setVisibility(View.VISIBLE);
                            logoView.setVisibility(View.GONE);
                        }
                    }
                }

                try {
                    // Inside MainActivity, unless isCastReady is set, the activity sets up the
                    // toolbar and may request app bar expansion. Elsewhere a back arrow calls the
                    // activity's back handling. Any exception thrown here is ignored.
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
                                            getActivity().onBackPressed();
                                        } catch(Exception ignored) { }
                                    }
                                }
                        );
                    }
                } catch(Exception ignored) { }

                castButton = (MediaRouteButton) rootView.findViewById(R.id.chromecast_button);
            }

            // Error text starts hidden; it is shown only by the empty-result, failure and
            // no-network paths.
            errorView = (TextView) rootView.findViewById(R.id.http_error_text_view);
            if(errorView != null) {
                errorView.setTypeface(SpanUtils.typefaceRegular);
                errorView.setVisibility(View.GONE);
            }

            progressBar = (ProgressBar) rootView.findViewById(R.id.loader);

            titleView = (TextView) rootView.findViewById(android.support.v4.R.id.title);
            if(titleView != null) {
                titleView.setTypeface(SpanUtils.typefaceCaption);
            }

            subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
            if(subtitleView != null) {
                subtitleView.setTypeface(SpanUtils.typefaceRegular);
            }

            thirdTitleView = (TextView) rootView.findViewById(R.id.third_subtitle);
            if(thirdTitleView != null) {
                thirdTitleView.setTypeface(SpanUtils.typefaceRegular);
            }

            imageView = (ImageView) rootView.findViewById(android.support.design.R.id.image);

            // A tapped link routes its item through ItemRouter and tracks the label along with the
            // page title. For example, the label "Billing" is tracked with buildTitle() followed
            // by " - Billing".
            adapter = new FaqAdapter(
                    new FaqAdapter.OnLinkClickListener() {
                        @Override
                        public final
                        void onLinkClick(ContentItem item, String label) {
                            ItemRouter.getInstance().route(getActivity(), item, false);

                            OmnitureTracker.trackFaq(getContext(), label, buildTitle() + " - " + label);
                        }
                    }
            );
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

            // Single-column vertical grid, so rows stack one per line.
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, false);

            if(recyclerView != null) {
                // Hidden until a response reveals it; item change animations run with zero
                // duration.
                recyclerView.setVisibility(View.GONE);
                recyclerView.getItemAnimator().setChangeDuration(0);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }

            scrollView = (ScrollView) rootView.findViewById(android.support.design.R.id.scrollView);

            // Cancels any outstanding requests on this requester before the new one starts.
            tokenRequester.cancelAll();

            // Without a non-empty page URL no request starts, and there is no branch that sets
            // error text here.
            if(item != null && item.onClick != null && !TextUtils.isEmpty(item.onClick.urlPage)) {
                if(errorView != null && progressBar != null) {
                    errorView.setVisibility(View.GONE);

                    // The progress bar stays visible until one of the response callbacks hides it.
                    if(progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                // The content views are hidden only when all five exist. The image is reset to the
                // placeholder so a stale picture is not shown.
                if(titleView != null && subtitleView != null && imageView != null && thirdTitleView != null && recyclerView != null) {
                    titleView.setVisibility(View.GONE);
                    subtitleView.setVisibility(View.GONE);
                    thirdTitleView.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.image_place_holder_white);
                    imageView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }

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
                                JSONObject json;
                                try {
                                    // Invalid JSON returns before pageData is touched, so the
                                    // previous values remain in place.
                                    json = new JSONObject(new String(data));
                                } catch(Exception ignored) {
                                    return;
                                }

                                try {
                                    JSONObject currentPageJson = json.optJSONObject("currentPage");
                                    if(currentPageJson != null) {
                                        // Nested objects are created on first use and reused
                                        // afterwards, then filled in place.
                                        if(pageData.currentPage == null) {
                                            pageData.currentPage = new DisplayConfig();
                                        }
                                        DisplayConfig.populateFromJson(pageData.currentPage, currentPageJson);
                                    }

                                    JSONObject trackingJson = json.optJSONObject("tracking");
                                    if(trackingJson != null) {
                                        if(pageData.tracking == null) {
                                            pageData.tracking = new AnalyticsInfo();
                                        }
                                        AnalyticsInfo.parse(pageData.tracking, trackingJson);
                                    }

                                    // optString gives an empty string for a missing key, and an
                                    // empty text later keeps its view hidden.
                                    pageData.title = json.optString("title");
                                    pageData.subtitle = json.optString("subtitle");
                                    pageData.thirdTitle = json.optString("thirdTitle");
                                    pageData.urlImage = json.optString("URLImage");

                                    // A non-empty array first creates or clears the list and is
                                    // then parsed into it. A missing key clears any existing list.
                                    // An empty array passes the list unchanged to parseGroups.
                                    JSONArray faqsJson = json.optJSONArray("FAQ");
                                    if(faqsJson != null) {
                                        if(faqsJson.length() > 0) {
                                            if(pageData.faqs == null) {
                                                pageData.faqs = new ArrayList<>();
                                            } else {
                                                pageData.faqs.clear();
                                            }
                                        }
                                        QuestionGroup.parseGroups(pageData.faqs, faqsJson);
                                    } else if(pageData.faqs != null) {
                                        pageData.faqs.clear();
                                    }
                                } catch(Exception ignored) { }
                            }

                            @Override
                            public final
                            void onSuccess(byte[] data) {
                                // When the server names the page differently from
                                // item.onClick.path, the new name is stored. Inside
                                // MainActivity with isCastEnabled the item is then reopened and
                                // this response is not rendered. Both names must be non-empty for
                                // this to apply.
                                if(pageData.currentPage != null && item != null && item.onClick != null && !TextUtils.isEmpty(pageData.currentPage.path) && !TextUtils.isEmpty(item.onClick.path) && !pageData.currentPage.path.equals(item.onClick.path)) {
                                    // The stored path also becomes the value returned by getPart1.
                                    item.onClick.path = pageData.currentPage.path;

                                    //refresh
                                    if(getActivity() instanceof MainActivity && isCastEnabled) {
                                        ((MainActivity) getActivity()).openItem(item, true);
                                        return;
                                    }
                                }

                                // update page
                                if(pageData != null && pageData.currentPage != null) {
                                    // The parsed page config is passed to indexPage whenever it
                                    // exists.
                                    indexPage(pageData.currentPage);
                                }

                                // Texts are set even when empty; their emptiness decides
                                // visibility later on.
                                titleView.setText(pageData.title);
                                subtitleView.setText(pageData.subtitle);
                                thirdTitleView.setText(pageData.thirdTitle);

                                // replace the rows with each FAQ header followed by its questions
                                FaqAdapter faqAdapter = adapter;
                                ArrayList<QuestionGroup> faqs = pageData.faqs;
                                // The old count is read before clearing so the removal notice
                                // covers exactly the rows that were there.
                                int itemCount = faqAdapter.getItemCount();
                                faqAdapter.items.clear();
                                faqAdapter.notifyItemRangeRemoved(0, itemCount);

                                int size;
                                if(faqs != null) {
                                    size = faqs.size();
                                } else {
                                    size = 0;
                                }

                                if(size > 0) {
                                    // Example: two groups with three and one questions give six
                                    // rows: header A, its three questions, header B, its one
                                    // question. The insert notice then spans 0 to 6.
                                    for(int i = 0; i < size; i++) {
                                        QuestionGroup category = faqs.get(i);
                                        faqAdapter.items.add(category.groupTitle);

                                        // A group whose questions list is null contributes only
                                        // its header row.
                                        int questionCount = category.questions != null ? category.questions.size() : 0;
                                        for(int q = 0; q < questionCount; q++) {
                                            FaqEntry question = category.questions.get(q);
                                            faqAdapter.items.add(question);
                                        }
                                    }
                                    faqAdapter.notifyItemRangeInserted(0, faqAdapter.getItemCount());
                                }

                                // intermediate case, show alternative text rather than nothing
                                if(adapter.getItemCount() <= 0) {
                                    if(errorView != null && progressBar != null) {
                                        errorView.setText(resources.getString(R.string.cms_server_error));
                                        errorView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    // With rows present, the content is revealed only after the
                                    // image attempt finishes, or at once when there is no image
                                    // URL.
                                    final String url = pageData.urlImage;

                                    // With onlyScaleDown, an image smaller than the target keeps
                                    // its own size instead of being enlarged.
                                    if(!TextUtils.isEmpty(url)) {
                                        // The target size is 800 divided by App.scaleFactor on
                                        // each side; a ratio of 2.0 gives 400 by 400, then
                                        // center-cropped.
                                        Picasso.with(appContext).load(url).resize(
                                                (int) (800.0F / App.scaleFactor),
                                                (int) (800.0F / App.scaleFactor)
                                        ).centerCrop().onlyScaleDown().into(
                                                imageView,
                                                new Callback() {
                                                    // The image becomes visible first, then each title
                                                    // with non-empty text and the list when it has rows.
                                                    // A scroll to the top and the hiding of progress and
                                                    // error follow.
                                                    @Override
                                                    public final
                                                    void onSuccess() {
                                                        // first make the items appear
                                                        imageView.setVisibility(View.VISIBLE);

                                                        // An empty text keeps its view GONE, so a missing
                                                        // subtitle, for instance, takes no space.
                                                        if(titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                                                            titleView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(subtitleView != null && !TextUtils.isEmpty(subtitleView.getText().toString())) {
                                                            subtitleView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(thirdTitleView != null && !TextUtils.isEmpty(thirdTitleView.getText().toString())) {
                                                            thirdTitleView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(recyclerView != null && adapter.getItemCount() > 0) {
                                                            recyclerView.setVisibility(View.VISIBLE);
                                                        }

                                                        // then scroll them to the top
                                                        if(scrollView != null) {
                                                            // The scroll runs 100 ms later from the view's
                                                            // queue, after the visibility changes above.
                                                            // fullScroll moves focus upward and scrollTo then
                                                            // pins the view at 0,0.
                                                            scrollView.postDelayed(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public final
                                                                        void run() {
                                                                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                                                                            scrollView.scrollTo(0, 0);
                                                                        }
                                                                    },
                                                                    100
                                                            );
                                                        }

                                                        // then hide other feedback
                                                        if(errorView != null && progressBar != null) {
                                                            // Progress and error are cleared last, after the
                                                            // content is visible.
                                                            errorView.setVisibility(View.GONE);
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }

                                                    // Same reveal as onSuccess, except the image view
                                                    // stays hidden.
                                                    @Override
                                                    public final
                                                    void onError() {
                                                        // fail without logging

                                                        if(titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                                                            titleView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(subtitleView != null && !TextUtils.isEmpty(subtitleView.getText().toString())) {
                                                            subtitleView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(thirdTitleView != null && !TextUtils.isEmpty(thirdTitleView.getText().toString())) {
                                                            thirdTitleView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(recyclerView != null && adapter.getItemCount() > 0) {
                                                            recyclerView.setVisibility(View.VISIBLE);
                                                        }

                                                        if(scrollView != null) {
                                                            scrollView.postDelayed(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public final
                                                                        void run() {
                                                                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                                                                            scrollView.scrollTo(0, 0);
                                                                        }
                                                                    },
                                                                    100
                                                            );
                                                        }

                                                        if(errorView != null && progressBar != null) {
                                                            errorView.setVisibility(View.GONE);
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                        );
                                    } else {
                                        // No image URL: the same reveal runs at once and the image
                                        // view stays hidden.
                                        if(titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                                            titleView.setVisibility(View.VISIBLE);
                                        }

                                        if(subtitleView != null && !TextUtils.isEmpty(subtitleView.getText().toString())) {
                                            subtitleView.setVisibility(View.VISIBLE);
                                        }

                                        if(thirdTitleView != null && !TextUtils.isEmpty(thirdTitleView.getText().toString())) {
                                            thirdTitleView.setVisibility(View.VISIBLE);
                                        }

                                        if(recyclerView != null && adapter.getItemCount() > 0) {
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }

                                        if(scrollView != null) {
                                            scrollView.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public final
                                                        void run() {
                                                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                                                            scrollView.scrollTo(0, 0);
                                                        }
                                                    },
                                                    100
                                            );
                                        }

                                        if(errorView != null && progressBar != null) {
                                            errorView.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                }

                                // analytics
                                OmnitureTracker.trackWithSource(getContext(), pageData, buildTitle());
                            }

                            @Override
                            public final
                            void onFailure(int statusCode, byte[] error) {
                                // The error body is not parsed here; a fixed generic error text
                                // replaces the progress bar.
                                if(errorView != null && progressBar != null) {
                                    errorView.setText(resources.getString(R.string.cms_server_error));
                                    errorView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public final
                            void onNetworkUnavailable() {
                                // Shows the network message in place of the progress bar; nothing
                                // is tracked.
                                if(errorView != null && progressBar != null) {
                                    errorView.setText(resources.getString(R.string.shared_network_error));
                                    errorView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                );
            }
        }

        return rootView;
    }

    @Override
    public final
    void onAppIndexUpdated() {
        // Retracks with the current pageData, which may still be empty before a response arrives.
        OmnitureTracker.trackWithSource(getContext(), pageData, buildTitle());
    }

    @Override
    public final
    void onSaveInstanceState(Bundle outState) { }

    @Override
    public final
    String getPart1() {
        // No null guard, so item and its onClick must be set before the title is built. The path
        // may have been replaced by onSuccess.
        return item.onClick.path;
    }

    @Override
    public final
    String getPart2() {
        // The second title part is this fixed literal, whatever the page's title is.
        return "Questions";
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
        // Two parts are used; parts three and four are always null.
        return Constants.TitlePartCount.TWO;
    }
}

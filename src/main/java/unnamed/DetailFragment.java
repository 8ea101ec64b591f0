/*
 * Builds a detail screen that loads a remote page description and shows it as a title, a
 * description, an action button, a swipeable image pager and a header image. The first
 * onCreateView call inflates one of two layouts depending on the cast flag, looks up the views,
 * shows a loading state, then requests a token and fetches the item's page URL. The response
 * listener's onComplete parses the body into the shared detailData, and onSuccess reads
 * parseFailed and detailData, so it relies on onComplete being called first. Content is revealed
 * when the header image load finishes or fails, while a Handler-driven runnable auto-advances the
 * pager. onPageSelected keeps currentPage in step, and onDestroy stops the auto-scroll.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.views.plaid.widget.InkPageIndicator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.json.JSONObject;

/**
 * Fragment showing general application info with branded top image
 */
public final class DetailFragment extends IndexedFragment {

    /**
     * View references are looked up once in onCreateView. Any of them is null when the inflated
     * layout lacks that id, which is why most later uses check for null first.
     */
    ImageView imageView;
    TextView titleView;
    TextView descriptionView;
    Button actionButton;
    ScrollView scrollView;
    /**
     * Stays null until a response supplies at least one image URL. The auto-scroll runnable and
     * the visibility checks treat null as having no images.
     */
    StringPagerAdapter pagerAdapter;
    ViewPager viewPager;
    InkPageIndicator pageIndicator;
    /**
     * Only looked up below Lollipop. legacyIndicator is built there only after images arrive, so
     * on newer API levels both stay null.
     */
    LinearLayout legacyIndicatorContainer;
    PageIndicator legacyIndicator;
    TextView errorView;
    ProgressBar progressBar;

    /**
     * Caches the inflated view. onCreateView inflates and sets up only while this is null, and
     * later calls return the same view without fetching again.
     */
    private View rootView;

    /**
     * Index of the page shown, which the auto-scroll moves on from. onPageSelected overwrites it, so
     * a manual swipe changes where auto-scroll resumes.
     */
    int currentPage;

    /**
     * Only looked up in the cast layout. The MainActivity toolbar callback expands it when asked.
     */
    private AppBarLayout appBarLayout;

    /**
     * Runs autoScrollRunnable. onDestroy and each new auto-scroll start clear all of its callbacks
     * and messages.
     */
    final Handler handler = new Handler();
    /**
     * One shared object that onComplete fills in place. onSuccess, the button listener,
     * selectImageUrl and tracking all read it, and a later parse overwrites the same instance.
     */
    final BannerPage detailData = new BannerPage();
    /**
     * Advances the pager every 5000 ms while a chain is running. From the last index (count - 1)
     * it jumps back to page 0; otherwise it moves to the page after currentPage. It always reposts itself, even after an exception, so it only stops when
     * onDestroy or a new chain start removes the handler's callbacks.
     */
    final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (pagerAdapter != null && viewPager != null) {
                    // With 3 images, count - 1 is 2, so currentPage 2 or higher wraps to page 0
                    // and currentPage 0 moves to 1. The wrap does not reset currentPage here;
                    // onPageSelected sets it to 0.
                    if (currentPage >= pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        // The pre-increment updates currentPage before the call, so it already
                        // matches the target page before onPageSelected fires.
                        viewPager.setCurrentItem(++currentPage, true);
                    }
                }
            } catch (Exception ignored) {}
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup happens on the first call only. The toolbar, app bar and cast button are looked up
        // only for the cast layout.
        if (rootView == null) {
            if (isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_detail_cast, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_detail, container, false);
            }
            // If the host is finishing or the fragment is leaving, the bare view is returned
            // without lookups or loading. Because rootView is now set, later calls will not run
            // setup either.
            if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                return rootView;
            }

            if (isCastEnabled) {
                appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
                if(appBarLayout != null) {
                    if (isCastEnabled) {
                        appBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        appBarLayout.setVisibility(View.GONE);
                    }
                }

                Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                final TextView titleText = (TextView) rootView.findViewById(R.id.toolbar_text);
                final ImageView logoImage = (ImageView) rootView.findViewById(R.id.toolbar_logo);

                // The toolbar shows either a remote logo or the item's display name as text. The
                // logo is tried only for a non-empty logo URL that does not contain the excluded
                // file name, and a failed load falls back to the text.
                if (titleText != null && logoImage != null) {
                    titleText.setTypeface(SpanUtils.typefaceRegular);
                    if(item != null) {
                        if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                            Picasso.with(appContext).load(item.onClick.displayLogo).into(logoImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    titleText.setVisibility(View.GONE);
                                    logoImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    titleText.setText(item.displayName);
                                    titleText.setVisibility(View.VISIBLE);
                                    logoImage.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            titleText.setText(item.displayName);
                            titleText.setVisibility(View.VISIBLE);
                            logoImage.setVisibility(View.GONE);
                        }
                    }
                }

                if (toolbar != null) {
                    // Under MainActivity with cast not ready, MainActivity wires the toolbar and
                    // its expand callback. Otherwise the dark close icon just calls onBackPressed,
                    // and any exception there is swallowed.
                    if (getActivity() instanceof MainActivity && !isCastReady) {
                        toolbar.setTitle(null);
                        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
                        ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                            @Override
                            public void onExpandRequested() {
                                if (appBarLayout != null) {
                                    appBarLayout.setExpanded(true);
                                }
                            }
                        });
                    } else {
                        toolbar.setNavigationIcon(R.drawable.ic_close_dark_24dp);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception ignored) {}
                            }
                        });
                    }
                }

                // Assigns the inherited castButton field, and only for the cast layout.
                castButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
            }

            errorView = (TextView) rootView.findViewById(R.id.error);
            if (errorView != null) {
                errorView.setTypeface(SpanUtils.typefaceRegular);
                errorView.setVisibility(View.GONE);
            }

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

            // These ids come from library R classes, so the layouts must use the same ids or the
            // lookups return null.
            imageView = (ImageView) rootView.findViewById(android.support.design.R.id.image);

            titleView = (TextView) rootView.findViewById(android.support.v4.R.id.title);
            if (titleView != null) {
                titleView.setTypeface(SpanUtils.typefaceCaption);
            }

            descriptionView = (TextView) rootView.findViewById(android.support.v4.R.id.text);
            if (descriptionView != null) {
                descriptionView.setTypeface(SpanUtils.typefaceRegular);
            }

            actionButton = (Button) rootView.findViewById(fr.evrenex.cansso.sdkandroid.R.id.button);
            if (actionButton != null) {
                actionButton.setTypeface(SpanUtils.typefaceRegular);
            }

            scrollView = (ScrollView) rootView.findViewById(android.support.design.R.id.scrollView);
            // Only one indicator kind is looked up per API level: InkPageIndicator on Lollipop and
            // later, and the container for PageIndicator below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pageIndicator = (InkPageIndicator) rootView.findViewById(R.id.page_indicator);
            } else {
                legacyIndicatorContainer = (LinearLayout) rootView.findViewById(R.id.legacy_indicator);
            }

            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            // viewPager is used without a null check, so both layouts must contain R.id.pager.
            viewPager.addOnPageChangeListener(pageChangeListener);

            // Cancels whatever tokenRequester still has pending before this fragment starts its
            // own request.
            tokenRequester.cancelAll();

            // Without a page URL there is nothing to load. The view is returned as inflated, with
            // no loading state.
            if (item == null || item.onClick == null || TextUtils.isEmpty(item.onClick.urlPage)) {
                return rootView;
            }

            // Loading state: the error is hidden and the progress shown, while content and the
            // header image stay hidden until onSuccess and the image callback reveal them.
            if (errorView != null && progressBar != null) {
                errorView.setVisibility(View.GONE);
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            if (titleView != null && descriptionView != null && actionButton != null && viewPager != null && imageView != null) {
                titleView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);

                imageView.setImageResource(R.drawable.banner_placeholder_bg);
                imageView.setVisibility(View.GONE);
            }
            // The page fetch happens inside the token callback, so nothing is requested until
            // requestToken delivers.
            requestToken(new TokenCallback() {
                @Override
                public void onTokenReceived(String token) {
                    String urlPattern = item.onClick.urlPage;
                    // A non-empty token replaces every {token} in the pattern. For example,
                    // page?t={token} with token abc becomes page?t=abc. An empty or null token
                    // uses urlPage unchanged.
                    final String url = TextUtils.isEmpty(token) ? item.onClick.urlPage : urlPattern.replace("{token}", token);
                    HttpClient.ResponseListener responseListener = new HttpClient.ResponseListener() {

                        // Written by onComplete and read by onSuccess on this same listener
                        // instance.
                        private boolean parseFailed;

                        @Override
                        public void onSuccess(byte[] data) {
                            // A parse failure shows the detail error in place of content and skips
                            // all rendering and tracking.
                            if (parseFailed) {
                                if (errorView != null && progressBar != null) {
                                    errorView.setText(getString(R.string.detail_error));
                                    errorView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                                return;
                            }
                            // When the loaded page's name and the item's name are both non-empty
                            // and differ, the item takes the page's name. With MainActivity and
                            // the cast layout, the item is reopened and this response is dropped;
                            // otherwise rendering continues.
                            if(detailData.currentPage != null && item != null && item.onClick != null &&
                                    !TextUtils.isEmpty(detailData.currentPage.displayName) &&
                                    !TextUtils.isEmpty(item.onClick.displayName) &&
                                    !detailData.currentPage.displayName.equals(item.onClick.displayName)) {
                                item.onClick.displayName = detailData.currentPage.displayName;
                                if (getActivity() instanceof MainActivity && isCastEnabled) {
                                    ((MainActivity) getActivity()).openItem(item, true);
                                    return;
                                }
                            }

                            // Hands the parsed current page to the inherited indexing before the
                            // views are filled.
                            if(detailData.currentPage != null) {
                                indexPage(detailData.currentPage);
                            }

                            // Any exception while filling views drops to the outer catch, which
                            // shows the detail error. For example, a null titleView throws on the
                            // next line.
                            try {
                                titleView.setText(detailData.title);

                                if (!TextUtils.isEmpty(detailData.text)) {
                                    descriptionView.setText(detailData.text);
                                }

                                if (!TextUtils.isEmpty(detailData.text) && !TextUtils.isEmpty(detailData.copyrights)) {
                                    descriptionView.setText(detailData.text + "\n\n" + detailData.copyrights);
                                }

                                // The route target is rebuilt from the button's link at click
                                // time. urlWebsite is copied only when the template contains
                                // "webview" in any letter case, and displayTemplate must be
                                // non-null for that check.
                                if (detailData.button != null) {
                                    actionButton.setText(detailData.button.displayName);
                                    actionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ContentItem onClickItem = new ContentItem();
                                            onClickItem.onClick = new AppLink();
                                            onClickItem.title = detailData.button.displayName;
                                            onClickItem.onClick.displayName = detailData.button.onClick.displayName;
                                            onClickItem.onClick.displayTemplate = detailData.button.onClick.displayTemplate;
                                            onClickItem.onClick.urlPage = detailData.button.onClick.urlPage;
                                            onClickItem.onClick.urlToken = detailData.button.onClick.urlToken;
                                            if (onClickItem.onClick.displayTemplate.toLowerCase().contains("webview")) {
                                                onClickItem.onClick.urlWebsite = detailData.button.onClick.urlWebsite;
                                            }
                                            onClickItem.onClick.displayWebControls = detailData.button.onClick.displayWebControls;
                                            onClickItem.onClick.leaveAppOnClick = detailData.button.onClick.leaveAppOnClick;
                                            onClickItem.onClick.appId = detailData.button.onClick.appId;
                                            ItemRouter.getInstance().route(getActivity(), onClickItem, false);
                                        }
                                    });
                                }

                                // The image list depends on orientation. A null or empty list
                                // leaves pagerAdapter as it was, which is null on the first load,
                                // and the pager is given that adapter.
                                List<String> imageList = detailData.getImageUrls(ScreenUtils.isLandscape(getContext()));
                                if (imageList != null && imageList.size() > 0) {
                                    pagerAdapter = new StringPagerAdapter(getChildFragmentManager(), imageList);
                                }

                                viewPager.setAdapter(pagerAdapter);

                                int imageCount = 0;
                                if (pagerAdapter != null) {
                                    imageCount = pagerAdapter.getCount();
                                }
                                // With zero images, indicator setup is skipped. One image hides
                                // the indicator, and two or more show it; the legacy one also gets
                                // the page count.
                                if (imageCount > 0) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        legacyIndicator = new PageIndicator(appContext, legacyIndicatorContainer);
                                        if (imageCount > 1) {
                                            legacyIndicator.setPageCount(imageCount);
                                            legacyIndicator.setVisible(true);
                                        } else {
                                            legacyIndicator.setVisible(false);
                                        }
                                    } else {
                                        pageIndicator.setViewPager(viewPager);
                                        if (imageCount > 1) {
                                            pageIndicator.setVisibility(View.VISIBLE);
                                        } else {
                                            pageIndicator.setVisibility(View.GONE);
                                        }
                                    }
                                }

                                // Auto-scroll starts only with more than one page. Earlier
                                // callbacks are removed first so a repeated load never runs two
                                // chains, and the pager jumps without animation to the remembered
                                // currentPage.
                                if(viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
                                    handler.removeCallbacksAndMessages(null);
                                    viewPager.setCurrentItem(currentPage, false);
                                    handler.postDelayed(autoScrollRunnable, 5000);
                                }

                                try {
                                        if (!TextUtils.isEmpty(selectImageUrl(getContext().getResources().getConfiguration()))) {
                                        // Both sides are bounded by 1460 divided by
                                        // App.scaleFactor, truncated to int. A factor of 2 gives
                                        // 730 px. centerCrop fills that box, and onlyScaleDown
                                        // leaves smaller images at their own size.
                                        int maxWidth = (int) (1460.0F / App.scaleFactor);
                                        int maxHeight = (int) (1460.0F / App.scaleFactor);
                                        String url = selectImageUrl(getContext().getResources().getConfiguration());
                                        // With the flag on, the URL is rewritten to request the
                                        // same width-by-height size, for example "730x730".
                                        if(FeatureFlags.imageResizeEnabled) {
                                            url = ImageUrlResizer.resizeImageUrl(url, getContext(), maxWidth + "x" + maxHeight, false);
                                        }
                                        RequestCreator imageRequest = Picasso.with(appContext).load(url)
                                                .resize(maxWidth, maxHeight)
                                                .centerCrop()
                                                .onlyScaleDown();
                                        imageRequest.noFade();
                                        // Success and failure both reveal each text view only if
                                        // it has text, show the pager if it has pages, scroll to
                                        // the top, and hide the progress and error. Only success
                                        // sets the pressed background and fades the image in over
                                        // 150 ms.
                                        imageRequest.into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                if (titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                                                    titleView.setVisibility(View.VISIBLE);
                                                }
                                                if (descriptionView != null && !TextUtils.isEmpty(descriptionView.getText().toString())) {
                                                    descriptionView.setVisibility(View.VISIBLE);
                                                }
                                                if (actionButton != null && !TextUtils.isEmpty(actionButton.getText().toString())) {
                                                    actionButton.setVisibility(View.VISIBLE);
                                                }
                                                if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                                                    viewPager.setVisibility(View.VISIBLE);
                                                }

                                                if (scrollView != null) {
                                                    // Posted with a 100 ms delay so it runs after this
                                                    // callback's visibility changes, then forces the
                                                    // scroll view back to its top.
                                                    scrollView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            scrollView.fullScroll(View.FOCUS_UP);
                                                            scrollView.scrollTo(0, 0);
                                                        }
                                                    }, 100);
                                                }

                                                imageView.setBackgroundResource(R.color.banner_press_bg);
                                                ScrollHelper.fadeIn(imageView, 150, 0);

                                                if (errorView != null && progressBar != null) {
                                                    errorView.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                                                    titleView.setVisibility(View.VISIBLE);
                                                }
                                                if (descriptionView != null && !TextUtils.isEmpty(descriptionView.getText().toString())) {
                                                    descriptionView.setVisibility(View.VISIBLE);
                                                }
                                                if (actionButton != null && !TextUtils.isEmpty(actionButton.getText().toString())) {
                                                    actionButton.setVisibility(View.VISIBLE);
                                                }
                                                if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                                                    viewPager.setVisibility(View.VISIBLE);
                                                }

                                                if (scrollView != null) {
                                                    scrollView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            scrollView.fullScroll(View.FOCUS_UP);
                                                            scrollView.scrollTo(0, 0);
                                                        }
                                                    }, 100);
                                                }

                                                if (errorView != null && progressBar != null) {
                                                    errorView.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // If choosing or requesting the image throws, the content is
                                    // revealed the same way, but the progress bar and error view
                                    // are left as they are.
                                    if (titleView != null && !TextUtils.isEmpty(titleView.getText().toString())) {
                                        titleView.setVisibility(View.VISIBLE);
                                    }
                                    if (descriptionView != null && !TextUtils.isEmpty(descriptionView.getText().toString())) {
                                        descriptionView.setVisibility(View.VISIBLE);
                                    }
                                    if (actionButton != null && !TextUtils.isEmpty(actionButton.getText().toString())) {
                                        actionButton.setVisibility(View.VISIBLE);
                                    }
                                    if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                                        viewPager.setVisibility(View.VISIBLE);
                                    }

                                    if (scrollView != null) {
                                        scrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(View.FOCUS_UP);
                                                scrollView.scrollTo(0, 0);
                                            }
                                        }, 100);
                                    }
                                }

                            } catch (Exception e) {
                                // Reached for any exception in view filling, including the button
                                // or adapter setup. The detail error replaces the progress bar.
                                if (errorView != null && progressBar != null) {
                                    errorView.setText(getString(R.string.detail_error));
                                    errorView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            // Tracking runs for every response that parsed and was not reopened,
                            // even when filling the views failed.
                            OmnitureTracker.trackWithSource(getContext(), detailData, buildTitle());
                        }

                        @Override
                        public void onFailure(int rescode, byte[] data) {
                            // A failed response shows the same detail error as a parse failure.
                            // The response code and body are not used.
                            if (errorView != null && progressBar != null) {
                                errorView.setText(getString(R.string.detail_error));
                                errorView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            // Shows the network-unavailable message instead of the detail error.
                            if (errorView != null && progressBar != null) {
                                errorView.setText(getString(R.string.com_pelvenix_contextprovider_network_unavailable));
                                errorView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onComplete(byte[] data) {
                            try {
                                // Parses the body into detailData, the object onSuccess reads. A
                                // parse failure is recorded so onSuccess shows the detail error.
                                parseFailed = false;
                                BannerPage.populateFromJson(detailData, new JSONObject(new String(data)));
                            } catch (Exception e) {
                                parseFailed = true;
                            }
                        }
                    };
                    tokenRequester.sendSync(appContext, true, url, null, null, 1, responseListener);
                }
            });
        }
        return rootView;
    }

    /**
     * Only onPageSelected acts; scroll progress and scroll state changes are ignored.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            // Below Lollipop, every dot is deselected and then page i is selected. Exceptions are
            // ignored, for example when legacyIndicator has not been built yet because no images
            // have loaded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    for (int count = 0; count < legacyIndicatorContainer.getChildCount(); count++) {
                        legacyIndicator.deselectPage(count);
                    }
                    legacyIndicator.selectPage(i);
                    if (legacyIndicatorContainer.getChildCount() > i) {
                        legacyIndicator.selectPage(i);
                    }
                } catch (Exception ignored) {}
            }
            // Runs on every API level, after the indicator update.
            currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message, so autoScrollRunnable stops reposting once
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the header for the new configuration with the same 1460 / scaleFactor bound, but
        // skips the URL resize step and passes no callback, so visibility is not changed.
        if (!TextUtils.isEmpty(selectImageUrl(newConfig))) {
            RequestCreator imageRequest = Picasso.with(appContext).load(selectImageUrl(newConfig))
                    .resize((int) (1460.0F / App.scaleFactor), (int) (1460.0F / App.scaleFactor))
                    .centerCrop()
                    .onlyScaleDown();
            imageRequest.noFade();
            imageRequest.into(imageView, null);
        }
    }

    @Override
    public void onAppIndexUpdated() {
        // Sends tracking again with the current detailData. Before any load, that is an empty
        // BannerPage.
        OmnitureTracker.trackWithSource(appContext, detailData, buildTitle());
    }

    private String selectImageUrl(Configuration configuration) {
        String url;
        // Widths from 0 to 635 dp prefer the compact URL, falling back to imageUrl when it is
        // empty; wider screens use imageUrl. For example, 600 dp with an empty compact URL gives
        // imageUrl, and 720 dp always gives imageUrl.
        if (configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 635) {
            url = !TextUtils.isEmpty(detailData.imageUrlCompact) ? detailData.imageUrlCompact : detailData.imageUrl;
        } else {
            url = detailData.imageUrl;
        }

        return url;
    }

    /**
     * Requires item and item.onClick to be non-null.
     */
    @Override
    public String getPart1() {
        return item.onClick.path;
    }

    @Override
    public String getPart2() {
        // Second title part: the item's link display name, which onSuccess may have replaced with
        // the page's name.
        return item.onClick.displayName;
    }

    @Override
    public String getPart3() {
        // Fixed third title part for every detail screen.
        return "Detail Apps";
    }

    @Override
    public String getPart4() {
        // No fourth part, consistent with the part count below.
        return null;
    }

    @Override
    public int getPartCount() {
        // Three parts, matching the three non-null values returned above.
        return Constants.TitlePartCount.THREE;
    }
}

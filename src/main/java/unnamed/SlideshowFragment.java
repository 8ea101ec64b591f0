/*
 * Shows a page of slides in a ViewPager with a page indicator and a timed auto-advance, optionally
 * under a cast-mode toolbar. onCreateView inflates once, wires the toolbar, title or logo and cast
 * button in cast mode, then asks for a token and sends the page request through tokenRequester.
 * onComplete parses the JSON response into pageData. onSuccess reads pageData to redirect through
 * MainActivity.openItem when the returned path differs, or otherwise indexes the page, builds the
 * slide adapter and indicator, starts auto-scroll and reports the page to OmnitureTracker.
 * isLoading blocks a second request while one is pending, and handler drives the auto-scroll loop.
 */
package unnamed;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.views.plaid.widget.InkPageIndicator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public final class SlideshowFragment extends IndexedFragment {

    /**
     * The one object each response is parsed into. It is final, so its parts are filled in place
     * rather than replaced.
     */
    final SlideList pageData = new SlideList();

    TextView titleView;
    ViewPager viewPager;
    LinearLayout indicatorContainer;
    InkPageIndicator pageIndicator;
    /**
     * legacyIndicator with indicatorContainer is used below Lollipop, and pageIndicator from
     * Lollipop on.
     */
    PageIndicator legacyIndicator;
    FragmentListPagerAdapter slidesAdapter;
    private AppBarLayout appBarLayout;
    /**
     * The last page shown. It is updated by the page listener and by autoScrollTask, and restored
     * without animation on each successful load.
     */
    int currentPosition;
    /**
     * Set just before the request and cleared on network-unavailable, on failure and at the end of
     * onSuccess. It stays set if the body cannot be parsed or onSuccess returns early to reopen
     * the item.
     */
    boolean isLoading;
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs autoScrollTask, and
     * removeCallbacksAndMessages(null) drops every pending run.
     */
    final Handler handler = new Handler();
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once rootView exists, later calls return it as is, with no rewiring and no new request.
        if (rootView == null) {
            if (isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_slideshow_cast, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_slideshow, container, false);
            }
        } else {
            return rootView;
        }

        // A finishing activity or a leaving fragment gets the inflated view with nothing wired.
        if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
            return rootView;
        }

        if (isCastEnabled) {

            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);

            final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_container);

            if (appBarLayout != null && toolbar != null) {
                appBarLayout.setVisibility(View.VISIBLE);
                toolbar.setTitle(null);
                toolbar.setNavigationIcon(R.drawable.common_w_arrow_back);

                final TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
                final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);

                if (title != null && logo != null) {

                    title.setTypeface(SpanUtils.typefaceRegular);

                    // The logo is loaded only when displayLogo is non-empty and does not contain
                    // the listed file name. A successful load hides the title, and an error shows
                    // item.title instead.
                    if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                        Picasso.with(appContext).load(item.onClick.displayLogo).into(logo, new Callback() {
                            @Override
                            public void onSuccess() {
                                title.setVisibility(View.GONE);
                                logo.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                title.setText(item.title);
                                title.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        title.setText(item.title);
                        title.setVisibility(View.VISIBLE);
                        logo.setVisibility(View.GONE);
                    }
                }

                try {
                    // Inside MainActivity and before cast is ready, the activity sets up the
                    // toolbar and the callback re-expands the app bar. Otherwise the toolbar gets
                    // the other arrow icon and a back-press handler. Failures in either path are
                    // swallowed.
                    if (getActivity() instanceof MainActivity && !isCastReady) {
                        ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                            @Override
                            public void onExpandRequested() {
                                if (appBarLayout != null) {
                                    appBarLayout.setExpanded(true);
                                }
                            }
                        });
                    } else {
                        toolbar.setNavigationIcon(R.drawable.common_a_arrow_back);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }

            // The inherited castButton is set to this layout's button, or reset to null when the
            // layout has none.
            MediaRouteButton button = (MediaRouteButton) rootView.findViewById(R.id.cast_button);

            if (button != null) {
                castButton = button;
            } else {
                castButton = null;
            }
        }

        titleView = (TextView) rootView.findViewById(R.id.title_text);

        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceRegular);
        }

        // Picks the indicator by API level. onSuccess and the page listener make the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageIndicator = (InkPageIndicator) rootView.findViewById(R.id.page_indicator);
        } else {
            indicatorContainer = (LinearLayout) rootView.findViewById(R.id.legacy_indicator_container);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // No request is sent without item, its onClick or a non-empty urlPage, or while one is
        // pending. The view then keeps only the static wiring done above.
        if (item == null || item.onClick == null || TextUtils.isEmpty(item.onClick.urlPage) || isLoading) {
            return rootView;
        }

        isLoading = true;

        if (titleView != null) {
            // The title is hidden during loading and reused later to show error text.
            titleView.setVisibility(View.GONE);
        }

        requestToken(new TokenCallback() {
            @Override
            public void onTokenReceived(String optionValue) {
                String tokenUrl;
                // An empty token leaves the URL unchanged. Otherwise every "{token}" is replaced,
                // for example ".../page?t={token}" with token "abc" becomes ".../page?t=abc".
                if (TextUtils.isEmpty(optionValue)) {
                    tokenUrl = item.onClick.urlPage;
                } else {
                    tokenUrl = item.onClick.urlPage.replace("{token}", optionValue);
                }

                tokenRequester.sendSync(appContext, true, tokenUrl, null, null, 1, new HttpClient.ResponseListener() {
                    @Override
                    public void onNetworkUnavailable() {
                        isLoading = false;
                        if (titleView != null) {
                            titleView.setText(resources.getString(R.string.global_error_network));
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onComplete(byte[] response) {

                        final JSONObject jsonResponse;
                        final SlideList slideList = pageData;

                        try {
                            // The body is decoded with the platform default charset. If it is not
                            // valid JSON, the method returns and pageData is left as it was.
                            jsonResponse = new JSONObject(new String(response));
                        } catch (Exception e1) {
                            return;
                        }

                        try {
                            final JSONObject configJson = jsonResponse.optJSONObject("currentPage");
                            if (configJson != null) {
                                // currentPage and tracking are created only once and then refilled
                                // in place on each response.
                                if (slideList.currentPage == null) {
                                    slideList.currentPage = new DisplayConfig();
                                }
                                DisplayConfig.populateFromJson(slideList.currentPage, configJson);
                            }

                            final JSONObject trackingJson = jsonResponse.optJSONObject("tracking");
                            if (trackingJson != null) {
                                if (slideList.tracking == null) {
                                    slideList.tracking = new AnalyticsInfo();
                                }

                                AnalyticsInfo.parse(slideList.tracking, trackingJson);
                            }

                            // A non-empty "slides" array creates or clears the list before parsing
                            // into it. An empty array keeps the existing list. A missing key
                            // clears it.
                            final JSONArray slideJsonList = jsonResponse.optJSONArray("slides");
                            if (slideJsonList != null) {
                                if (slideJsonList.length() > 0) {
                                    if (slideList.slides == null) {
                                        slideList.slides = new ArrayList<Slide>();
                                    } else {
                                        slideList.slides.clear();
                                    }
                                }

                                Slide.parseSlides(slideList.slides, slideJsonList);
                            } else if (slideList.slides != null) {
                                slideList.slides.clear();
                            }

                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        isLoading = false;
                        if (titleView != null) {
                            titleView.setText(resources.getString(R.string.home_error));
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(byte[] response) {

                        // When both paths are non-empty and differ, the item takes the server's
                        // path, for example "/a" becomes "/b". In cast mode MainActivity then
                        // reopens the item and this load stops before any adapter is built.
                        if (pageData.currentPage != null && item != null && item.onClick != null && !TextUtils.isEmpty(pageData.currentPage.path)
                                && !TextUtils.isEmpty(item.onClick.path) && !pageData.currentPage.path.equals(item.onClick.path)) {

                            item.onClick.path = pageData.currentPage.path;

                            if (getActivity() instanceof MainActivity && isCastEnabled) {
                                ((MainActivity) getActivity()).openItem(item, true);
                                return;
                            }
                        }

                        if (pageData != null && pageData.currentPage != null) {
                            indexPage(pageData.currentPage);
                        }

                        // Each successful load builds a new adapter from pageData.slides and
                        // replaces the one on the pager.
                        slidesAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), pageData.slides);

                        viewPager.setAdapter(slidesAdapter);

                        final int size = slidesAdapter.getCount();


                        // The indicator shows only for two or more slides. With one or zero slides
                        // it is hidden.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            legacyIndicator = new PageIndicator(appContext, indicatorContainer);

                            if (size > 1) {
                                legacyIndicator.setPageCount(size);
                                legacyIndicator.setVisible(true);
                            } else {
                                legacyIndicator.setVisible(false);
                            }
                        } else {
                            pageIndicator.setViewPager(viewPager);

                            if (size > 1) {
                                pageIndicator.setVisibility(View.VISIBLE);
                            } else {
                                pageIndicator.setVisibility(View.GONE);
                            }
                        }

                        // Auto-scroll needs two or more slides. Pending runs are removed first so
                        // only one loop is active, then the saved position is restored and the
                        // first advance comes after 5000 ms.
                        if (viewPager != null && slidesAdapter != null && slidesAdapter.getCount() > 1) {
                            handler.removeCallbacksAndMessages(null);
                            viewPager.setCurrentItem(currentPosition, false);
                            handler.postDelayed(autoScrollTask, 5000);
                        }

                        // An empty slide list shows the home error text in place of the slides.
                        if (slidesAdapter.getCount() <= 0 && titleView != null) {
                            titleView.setText(resources.getString(R.string.home_error));
                            titleView.setVisibility(View.VISIBLE);
                        }

                        isLoading = false;

                        // The page is reported with the title from buildTitle, and
                        // onAppIndexUpdated reports it again.
                        OmnitureTracker.trackPage(getContext(), pageData, buildTitle());
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches the page listener and drops pending auto-scroll runs, so autoScrollTask stops
        // rescheduling after destroy.
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAppIndexUpdated() {
        OmnitureTracker.trackPage(appContext, pageData, buildTitle());
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Below Lollipop the legacy dots are redrawn by hand: every dot is deselected, then the
        // new position is selected. On every API level currentPosition is recorded, so auto-scroll
        // continues from the page the user reached.
        @Override
        public void onPageSelected(int position) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                try {

                    for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                        legacyIndicator.deselectPage(i);
                    }

                    legacyIndicator.selectPage(position);


                    if (indicatorContainer.getChildCount() > position) {
                        legacyIndicator.selectPage(position);
                    }

                } catch (Exception ignored) {
                }
            }

            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Reschedules itself every 5000 ms even when the adapter or pager is missing or an exception
     * is swallowed. The loop only stops when handler is cleared in onDestroy or by the next
     * successful load.
     */
    final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (slidesAdapter != null && viewPager != null) {
                    // With 4 slides, from the last one (position 3) it wraps to slide 0 with animation.
                    if (currentPosition >= slidesAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        viewPager.setCurrentItem(++currentPosition, true);
                    }
                }
            } catch (Exception ignored) {
            }

            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Leaves outState untouched, so neither this fragment nor its base class writes anything to
     * it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Live TV is recognised only by an exact match of item.title.
     */
    private boolean isLiveTv() {
        return item != null && "Live TV".equals(item.title);
    }

    @Override
    public int getPartCount() {
        // One part on the Live TV page and none otherwise. getPart1 supplies the only part.
        return isLiveTv() ? Constants.TitlePartCount.ONE : 0;
    }

    /**
     * Returns the same text used for the Live TV match, and null on any other page.
     */
    @Override
    public String getPart1() {
        return isLiveTv() ? "Live TV" : null;
    }

    /**
     * Parts 2 to 4 are always null, which is consistent with getPartCount reporting at most one
     * part.
     */
    @Override
    public String getPart2() {
        return null;
    }

    @Override
    public String getPart3() {
        return null;
    }

    @Override
    public String getPart4() {
        return null;
    }
}

/*
 * Shows the page at item.onClick.urlWebsite in a configured WebView. When casting is enabled it
 * also adds a header with back, forward and reload buttons, a toolbar with a logo or title, and a
 * cast button. onCreateView builds all of this once and caches rootView, then calls loadPage and,
 * if item.onClick.urlPage is set, requests it through tokenRequester with this fragment as the
 * listener. onComplete parses the currentPage object of that response into a DisplayConfig, and
 * onSuccess passes it to indexPage. The WebViewClient keeps the button states in step with the
 * WebView history, and onDestroy destroys the WebView.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONObject;

/** Fragment w/ a {@link WebView} */
public final class WebViewFragment extends IndexedFragment implements HttpClient.ResponseListener {
	/**
	 * Written by onComplete from the urlPage response and read by onSuccess; null until a response
	 * arrives.
	 */
	private DisplayConfig currentPage;
	/**
	 * Kept for the fragment's lifetime, so onCreateView inflates and configures only once and
	 * later calls return the same view.
	 */
	private View rootView;
	private WebView webView;
	private SwipeRefreshLayout refreshLayout;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ProgressBar progressBar;

	private TextView titleView;
	private AppBarLayout appBar;

	public WebViewFragment() {}

	@Nullable
	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) { // First time creation
			// Only the cast layout holds the header, toolbar and button views looked up further
			// down.
			if (isCastEnabled) { // CastEnabled
				rootView = inflater.inflate(R.layout.fragment_webview_cast, container, false);
			} else {
				rootView = inflater.inflate(R.layout.fragment_webview, container, false);
			}

			// Check we can proceed
			if (getActivity() == null || getActivity().isFinishing()
					|| isRemoving() || isDetached()) {
				return rootView;
			}

			// Past this point the host activity is alive; if the early return fired, rootView is
			// already set, so later calls skip setup and webView and the buttons stay null.
			refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.webview_refreshlayout);
			refreshLayout.setEnabled(false);
			webView = (WebView) rootView.findViewById(R.id.webview_webview);
			// Passing true also drops files cached on disk, so cached resources from before this
			// view are discarded before the cache-first mode set below applies.
			webView.clearCache(true);

			// Message view that loadPage shows when there is no URL to load; hidden until then.
			titleView = (TextView) refreshLayout.findViewById(R.id.webview_message);
			if (titleView != null) {
				titleView.setTypeface(SpanUtils.typefaceRegular);
				titleView.setVisibility(View.GONE);
			}

			// Prepare webview
			if (webView != null && item != null && item.onClick != null) {
				// Prepare webview clients
				WebViewClient client;
				// With custom tabs, links to another path leave the WebView for a Custom Tab;
				// links with the same path as item.onClick.urlWebsite stay in place.
				if (item.onClick.leaveAppOnClick) {
					// Only the URI paths are compared, so host, query and fragment are ignored:
					// with urlWebsite on path /faq, a link to /faq?x=1 loads in place while /news
					// opens a Custom Tab with the app colours and slide animations. Empty URLs and
					// URLs that fail to parse return false and load in the WebView.
					client = new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean handled = false;
							if (! TextUtils.isEmpty(url)) {
								try {
									URI contentUri = new URI(item.onClick.urlWebsite);
									URI eventUri = new URI(url);
									if (contentUri.getPath().equals(eventUri.getPath())) {
										return handled = false; // Same tab
									} else {
										CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
										intentBuilder.setToolbarColor(ResourcesCompat.getColor(resources, R.color.ui_primary, theme));
										intentBuilder.setSecondaryToolbarColor(ResourcesCompat.getColor(resources, R.color.black, theme));
										intentBuilder.setStartAnimations(getActivity(), R.anim.slide_in_right, 0);
										intentBuilder.setExitAnimations(getActivity(), 0, R.anim.slide_out_left);
										intentBuilder.build().launchUrl(getActivity(), Uri.parse(url));
										return handled = true; // Overrided
									}
								} catch (URISyntaxException e) {
									// Do nothing
								}
							}
							return handled;
						}

						// Runs after each page, so each button is enabled at full opacity when it
						// can navigate, and disabled and dimmed to 0.5 otherwise.
						public void onPageFinished(WebView view, String url) {
							if (backButton != null) {
								backButton.setEnabled(view.canGoBack());
								if (view.canGoBack()) {
									backButton.setAlpha(1f);
								} else {
									backButton.setAlpha(0.5f);
								}
							}
							if (forwardButton != null) {
								forwardButton.setEnabled(view.canGoForward());
								if (view.canGoForward()) {
									forwardButton.setAlpha(1f);
								} else {
									forwardButton.setAlpha(0.5f);
								}
							}
						}
					};
				} else {
					// Returning false keeps every link inside the WebView.
					client = new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return false;
						}

						public void onPageFinished(WebView view, String url) {
							if (backButton != null) {
								backButton.setEnabled(view.canGoBack());
								if (view.canGoBack()) {
									backButton.setAlpha(1f);
								} else {
									backButton.setAlpha(0.5f);
								}
							}
							if (forwardButton != null) {
								forwardButton.setEnabled(view.canGoForward());
								if (view.canGoForward()) {
									forwardButton.setAlpha(1f);
								} else {
									forwardButton.setAlpha(0.5f);
								}
							}
						}
					};
				}
				// Prepare webview chrome client
				WebChromeClient chromeClient = new WebChromeClient() {
					// Poster shown for HTML video before playback starts.
					public Bitmap getDefaultVideoPoster() {
						return BitmapFactory.decodeResource(resources, R.drawable.bg_webview_video);
					}

					// Hides the bar once progress reaches 100 and shows it below that; max is set
					// back to 100 here because loadPage sets it to 0.
					public void onProgressChanged(WebView view, int progress) {
						if (progressBar != null) {
							progressBar.setProgress(progress);
							progressBar.setMax(100);
						}
						if (progress >= 100) {
							setProgressVisible(false);
						} else {
							setProgressVisible(true);
						}
					}
				};

				// Set clients
				webView.setWebViewClient(client);
				webView.setWebChromeClient(chromeClient);

				// Set layer type and color style
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// A hardware layer with a transparent background lets the layout behind show
					// until the page paints.
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					webView.setBackgroundColor(Color.TRANSPARENT);
				}

				// Set renderer priority
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The renderer runs at bound priority, lowered while the WebView is not
					// visible because of the true argument.
					webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
				}

				// Set scroll bar style
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.setScrollbarFadingEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);

				// Web settings
				WebSettings webSettings = webView.getSettings();
				// JavaScript and DOM storage are on, while wide viewport and zoom are off, so
				// pages lay out at the view's width without pinch zoom.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUseWideViewPort(false);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setSupportMultipleWindows(false);
				// Display stuff
				webSettings.setBuiltInZoomControls(false);
				webSettings.setSupportZoom(false);
				webSettings.setNeedInitialFocus(true);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setGeolocationEnabled(true);
				webSettings.setLoadsImagesAutomatically(true);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDatabaseEnabled(true);
				// Scripts in file URLs may not reach other origins, while plain file and content
				// access stay on below.
				webSettings.setAllowUniversalAccessFromFileURLs(false);
				webSettings.setAllowFileAccessFromFileURLs(false);

				// Cache location and mode
				webSettings.setAppCachePath(appContext.getCacheDir().getAbsolutePath());
				// Cached resources are used even when expired, and the network is used only for
				// what is not cached.
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webSettings.setAllowFileAccess(true);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Lets an HTTPS page load some insecure subresources under the WebView's
					// compatibility rules.
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}

				// Prepare media stuff
				webSettings.setMediaPlaybackRequiresUserGesture(false);
				webSettings.setBlockNetworkLoads(false);

				// Prepare form stuff
				webSettings.setSaveFormData(true);

				// Additional stuff
				webSettings.setAllowContentAccess(true);
				webSettings.setAllowFileAccess(true);

				// Setup cookies
				CookieManager.setAcceptFileSchemeCookies(true);
				// Accepts cookies, and from Lollipop third-party cookies for this WebView;
				// file-scheme cookies are enabled just above.
				CookieManager.getInstance().setAcceptCookie(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}
			}

			// Prepare webview listeners
			if (isCastEnabled) {
				// The header visibility is set further down without a null check, so the cast
				// layout must contain this view.
				View headerView = rootView.findViewById(R.id.webviewcast_headerview);

				backButton = (ImageButton) rootView.findViewById(R.id.webviewcast_prev_btn);
				if (backButton != null) {
					// The listener fields are created with the fragment instance, so they already
					// exist here.
					backButton.setOnClickListener(backListener);
					// canGoBack() returns false when webView is null.
					backButton.setEnabled(canGoBack());
					if (webView != null) {
						if (webView.canGoBack()) {
							backButton.setAlpha(1f);
						} else {
							backButton.setAlpha(0.5f);
						}
					}
				}

				forwardButton = (ImageButton) rootView.findViewById(R.id.webviewcast_next_btn);
				if (forwardButton != null) {
					forwardButton.setOnClickListener(forwardListener);
					forwardButton.setEnabled(webView != null && webView.canGoForward());
					if (webView != null) {
						if (webView.canGoForward()) {
							forwardButton.setAlpha(1f);
						} else {
							forwardButton.setAlpha(0.5f);
						}
					}
				}

				ImageButton reloadButton = (ImageButton) rootView.findViewById(R.id.webviewcast_reload_btn);
				if (reloadButton != null) {
					reloadButton.setOnClickListener(reloadListener);
				}

				progressBar = (ProgressBar) rootView.findViewById(R.id.webviewcast_progress);
				if (progressBar != null) {
					// Starts empty; the chrome client sets the real value as the page loads.
					progressBar.setProgress(0);
					progressBar.setMax(100);
				}

				appBar = (AppBarLayout) rootView.findViewById(R.id.webviewcast_appbar);
				if (appBar != null) {
					if (isCastEnabled) {
						appBar.setVisibility(View.VISIBLE);
					} else {
						appBar.setVisibility(View.GONE);
					}
				}

				// Prepare toolbar
				Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.appbar);
				if (toolbar != null) {
					toolbar.setTitle(null);
					// The down chevron set here is replaced by a back arrow below when
					// MainActivity does not set up the toolbar.
					toolbar.setNavigationIcon(R.drawable.ic_chevron_down_white_24dp);
				}
				final TextView titleText = (TextView) rootView.findViewById(R.id.appbar_title);
				final ImageView logo = (ImageView) rootView.findViewById(R.id.appbar_logo);
				if (titleText != null && logo != null) {
					titleText.setTypeface(SpanUtils.typefaceRegular);
					if (item != null) {
						// Picasso loads the logo URL unless it names the excluded logo file; on
						// success only the logo shows, while on error or without a logo URL the
						// item's display name shows instead.
						if (item.onClick != null && ! TextUtils.isEmpty(item.onClick.displayLogo)
								&& ! item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
							Picasso.with(appContext).load(item.onClick.displayLogo).into(logo, new Callback() {
								public void onSuccess() {
									titleText.setVisibility(View.GONE);
									logo.setVisibility(View.VISIBLE);
								}

								public void onError() {
									titleText.setText(item.displayName);
									titleText.setVisibility(View.VISIBLE);
									logo.setVisibility(View.GONE);
								}
							});
						} else {
							titleText.setText(item.displayName);
							titleText.setVisibility(View.VISIBLE);
							logo.setVisibility(View.GONE);
						}
					}
				}
				try {
					// While casting is not ready, MainActivity sets up the toolbar with a callback
					// that expands the app bar. Otherwise the back arrow calls onBackPressed in
					// MainActivity or finishes any other host. Exceptions here, such as a null
					// toolbar, are swallowed.
					if (getActivity() instanceof MainActivity && ! isCastReady) {
						((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
							public void onExpandRequested() {
								if (appBar != null) {
									appBar.setExpanded(true);
								}
							}
						});
					} else {
						toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
						toolbar.setNavigationOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if (getActivity() instanceof MainActivity) {
										getActivity().onBackPressed();
									} else {
										getActivity().finish();
									}
								} catch (Exception e) {
									// Nothing to do
								}
							}
						});
					}
				} catch (Exception e) {
					// Nothing to do
				}

				// Show or hide the header
				if (item != null && item.onClick != null) {
					// The header shows only when displayWebControls is true; a missing item or
					// onClick hides it.
					if (item.onClick.displayWebControls) {
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setVisibility(View.GONE);
					}
				} else {
					headerView.setVisibility(View.GONE);
				}

				// Prepare cast button
				castButton = (MediaRouteButton) rootView.findViewById(R.id.webviewcast_castmini_btn);
			}

			// Load & track page
			loadPage();
			// The response to the page request comes back to this fragment's onComplete and
			// onSuccess; the request is sent only on the first view creation.
			if (item != null && item.onClick != null && ! TextUtils.isEmpty(item.onClick.urlPage)) {
				tokenRequester.sendSync(appContext, true, item.onClick.urlPage, null, null, 1, this);

				// Omniture
				if (! item.onClick.displayTemplate.toLowerCase(Locale.ROOT).equals("webviewreponsefaq") // no omniture for FAQ content
						&& ! item.displayName.toLowerCase().contains("mentions")) { // no omniture for Mentions content
					// Analytics are skipped for the webviewreponsefaq template and for items whose
					// name contains mentions in any case; displayTemplate and displayName must be
					// non-null here.
					OmnitureTracker.trackDiverse(getContext(), (String) null, buildTitle());
				}
			}
		}

		return rootView;
	}

	/**
	 * currentPage is replaced before parsing, so if the body is not JSON or has no currentPage, an
	 * empty DisplayConfig remains and a later onSuccess still indexes it.
	 */
	public final void onComplete(byte[] data) {
		// Fetch requested index
		try {
			currentPage = new DisplayConfig();
			DisplayConfig.populateFromJson(currentPage, new JSONObject(new String(data)).getJSONObject("currentPage"));
		} catch (Exception e) {
			// Nothing to do
		}
	}

	/**
	 * Indexes whatever onComplete stored last.
	 */
	public final void onSuccess(byte[] data) {
		if (currentPage != null) {
			indexPage(currentPage);
		}
	}

	/**
	 * Failures and a missing network leave currentPage untouched, and nothing is indexed.
	 */
	public final void onFailure(int httpCode, byte[] data) {
		// Do nothing
	}

	public final void onNetworkUnavailable() {
		// Do nothing
	}

	/**
	 * Destroys the WebView and nulls the field, so the button listeners and loadPage, which check
	 * for null, do nothing afterwards.
	 */
	public final void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * Unlike the check in onCreateView, this match is case-sensitive, so only names containing
	 * Mentions with a capital M are tracked.
	 */
	public final void onAppIndexUpdated() {
		// Mentions special treatment
		if (item != null && item.displayName != null && item.displayName.contains("Mentions")) {
			OmnitureTracker.trackDiverse(getContext(), "Mentions legales", buildTitle());
		}
	}

	/**
	 * Left empty, so nothing is written to the bundle.
	 */
	public final void onSaveInstanceState(Bundle bundle) {}

	/**
	 * Changes visibility only when it differs from the wanted state; the bar is only ever VISIBLE
	 * or GONE, never INVISIBLE.
	 */
	private void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			if (visible) {
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Serves both the first load and the reload button. An empty current URL means nothing has
	 * loaded yet, so urlWebsite is loaded; otherwise the current page is reloaded. Without
	 * urlWebsite the message view shows and the bar hides, and max stays 0 until the chrome client
	 * sets it to 100.
	 */
	private void loadPage() {
		setProgressVisible(true);
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
		if (progressBar != null) {
			progressBar.setMax(0);
		}
		// Load webview
		if (webView != null) { // Do we have a webview ?
			if (item != null && item.onClick != null && ! TextUtils.isEmpty(item.onClick.urlWebsite)) {
				// Track mentions legales
				if (! TextUtils.isEmpty(item.displayName) && item.displayName.contains("Mentions")) {
					// Tracked on every load and reload of a Mentions page.
					OmnitureTracker.trackDiverse(getContext(), "Mentions legales", buildTitle());
				}

				// Load or reload page
				if (TextUtils.isEmpty(webView.getUrl())) {
					webView.loadUrl(item.onClick.urlWebsite);
				} else {
					webView.reload();
				}
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
					setProgressVisible(false);
				}
			}
		}
	}

	/* Exposed API */
	public boolean canGoBack() {
		// False when the WebView is missing or has no history.
		return webView != null && webView.canGoBack();
	}

	/**
	 * Does nothing without history, so callers need not call canGoBack first.
	 */
	public void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	/* Dynamic title / category building */
	public String getPart1() {
		// These part getters need item and item.onClick to be non-null.
		return item.onClick.path;
	}

	public String getPart2() {
		return item.onClick.displayName;
	}

	public String getPart3() {
		// The template is lowercased with the root locale before matching, so ModalWebView gives
		// Webview and EasterEgg gives Site; any other template gives null.
		String type = item.onClick.displayTemplate.toLowerCase(Locale.ROOT);
		switch (type) {
			case "modalwebview":
				return "Webview";
			case "easteregg":
				return "Site";
			default:
				return null;
		}
	}

	public String getPart4() {
		return null;
	}

	public int getPartCount() {
		// Matches getPart3: the two templates that yield a third part report THREE and all others
		// TWO, so an unknown template gives TWO while getPart3 returns null.
		String type = item.onClick.displayTemplate.toLowerCase(Locale.ROOT);
		switch (type) {
			case "modalwebview":
			case "easteregg":
				return Constants.TitlePartCount.THREE;
			default:
				return Constants.TitlePartCount.TWO;
		}
	}

	/* Button listeners */
	private final OnClickListener backListener = new OnClickListener() {
		// Back and forward check the WebView first, so clicks after onDestroy or at either end of
		// the history do nothing.
		@Override public void onClick(View v) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
		}
	};
	private final OnClickListener forwardListener = new OnClickListener() {
		@Override public void onClick(View v) {
			if (webView != null && webView.canGoForward()) {
				webView.goForward();
			}
		}
	};
	private final OnClickListener reloadListener = new OnClickListener() {
		@Override public void onClick(View v) {
			// Reload goes through loadPage, which loads urlWebsite if nothing is showing yet.
			loadPage();
		}
	};
}

/*
 * Shows the AppLink's website in a WebView with a progress bar that fades out when loading
 * finishes. Links followed inside the page load in the same WebView.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public final class WebviewFragment extends NavigationFragment {
    public static WebviewFragment newInstance(@NonNull AppLink appLink) {
        WebviewFragment f = new WebviewFragment();

        Bundle args = new Bundle();
        args.putParcelable("argument_on_click", appLink);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tv_fragment_webview, container, false);

        AppLink appLink = getArguments().getParcelable("argument_on_click");

        WebView web = v.findViewById(R.id.webview_web);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and higher, sets the renderer priority to bound; true lowers that priority
            // while the app is not visible.
            web.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND,true);
        }
        final ProgressBar progress = v.findViewById(R.id.webview_progress);
        web.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                super.onProgressChanged(view, newProgress);
                progress.setProgress(newProgress);
                // Progress runs from 0 to 100. At 100 the bar fades to alpha 0 over 500 ms but
                // stays in the layout.
                if(newProgress >= 100) {
                    progress.animate().alpha(0).setDuration(500);
                }
            }
        });

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        web.loadUrl(appLink.urlWebsite);

        web.getSettings().setJavaScriptEnabled(true);

        // displayName must be non-null. A name containing "Mentions" adds a separate tracking
        // event.
        if(appLink.displayName.contains("Mentions")) {
            OmnitureTracker.trackDiverse(getContext(), "Mentions legales", null);
        }

        return v;
    }

    @Override
    protected void onDrawerOpened() {
        // nothing to do
    }

    @Override
    protected void onDrawerClosed() {
        // nothing to do
    }

}

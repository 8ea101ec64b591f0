/*
 * Loads a TextBlock for the AppLink's page URL and renders its text as markdown. The request runs
 * on a new thread and reports on the main thread. Success hides the progress bar and fades in the
 * markdown view; failure fades in a placeholder instead. The subscription is cancelled on
 * completion, on error, or when the fragment is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.views.custom.MarkdownView;
import com.pelvenix.android.tv.ui.TvProgressBarView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class TextBrutFragment extends NavigationFragment {
    public static TextBrutFragment newInstance(@NonNull AppLink appLink) {
        TextBrutFragment f = new TextBrutFragment();

        Bundle args = new Bundle();
        args.putParcelable("argument_on_click", appLink);
        f.setArguments(args);

        return f;
    }

    View placeholderView;
    TvProgressBarView progressBar;
    MarkdownView markdownView;

    Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tv_fragment_text_brut, container, false);

        placeholderView = v.findViewById(R.id.text_brut_placeholder);
        progressBar = (TvProgressBarView) v.findViewById(R.id.text_brut_progress);
        markdownView = (MarkdownView) v.findViewById(R.id.text_brut_markdown);

        // Reads the link stored by newInstance, so the fragment must be created through that
        // factory.
        AppLink appLink = getArguments().getParcelable("argument_on_click");

        final String urlPage = appLink.urlPage;

        Observable<TextBlock> videoBlockObservable = ApiServices.getCanalService(getContext()).getPageTextBrut(urlPage);

        videoBlockObservable = videoBlockObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());

        final Subscriber<TextBlock> subscriber = new Subscriber<TextBlock>() {

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);

                progressBar.setShown(false);

                // Alpha is set to zero before the view is made visible, so it fades in from
                // transparent instead of flashing at full opacity.
                placeholderView.setAlpha(0f);
                placeholderView.setVisibility(View.VISIBLE);
                placeholderView.animate().alpha(1f);
            }

            @Override
            public void onNext(final TextBlock textBlock) {
                progressBar.setShown(false);

                // Same order as the placeholder: zero alpha first, then visible. The text is set
                // before the fade starts, so the view never fades in empty.
                markdownView.setAlpha(0f);
                markdownView.setVisibility(View.VISIBLE);

                markdownView.setMarkDownText(textBlock.text);

                markdownView.animate().alpha(1f);

                // Each successful load is reported to the page tracker along with the loaded
                // block.
                OmnitureTracker.trackPage(getContext(), textBlock, null);
            }

        };

        subscription = videoBlockObservable.subscribe(subscriber);

        return v;
    }

    @Override
    public void onDestroy() {
        RxUtils.unsubscribeQuietly(subscription);

        super.onDestroy();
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

/*
 * Shows a promo page whose URL comes from the AppLink argument. onCreateView inflates the layout
 * and starts loading the PromoBlock on a new thread, with results delivered on the main thread.
 * There the title, text, optional image and optional action button are filled in. The subscription
 * field links the request to the fragment so onDestroy can cancel it, and the loaded block is kept
 * in stubData for the button click, which navigates through Navigator.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.tv.ui.TvButtonView;
import com.pelvenix.android.tv.ui.TvProgressBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class StubFragment extends NavigationFragment implements View.OnClickListener {
    /**
     * The link is stored under the same key that onCreateView reads, and fragment arguments
     * survive when the fragment is recreated.
     */
    public static StubFragment newInstance(@NonNull AppLink appLink) {
        StubFragment f = new StubFragment();

        Bundle args = new Bundle();
        args.putParcelable("argument_on_click", appLink);
        f.setArguments(args);

        return f;
    }

    TextView titleView;
    TextView subtitleView;
    ImageView imageView;
    TvButtonView actionButton;
    TvProgressBarView progressBar;
    View contentView;

    Subscription subscription;

    /**
     * Set only in onNext. The button gets its click listener in that same callback, so onClick can
     * only run after this field is filled.
     */
    PromoBlock stubData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tv_fragment_stub, container, false);

        AppLink appLink = getArguments().getParcelable("argument_on_click");

        titleView = (TextView) v.findViewById(R.id.stub_title);
        subtitleView = (TextView) v.findViewById(R.id.stub_subtitle);
        imageView = (ImageView) v.findViewById(R.id.stub_image);
        actionButton = (TvButtonView) v.findViewById(R.id.stub_action_button);
        // INVISIBLE keeps the button's space in the layout while loading; onNext then shows it or
        // removes it with GONE.
        actionButton.setVisibility(View.INVISIBLE);
        progressBar = (TvProgressBarView) v.findViewById(R.id.stub_progress);
        contentView = v.findViewById(R.id.stub_content);

        final String urlPage = appLink.urlPage;

        Observable<PromoBlock> promoBlockObservable = ApiServices.getCanalService(getContext()).getPageStub(urlPage);

        // The request runs on a fresh thread and the callbacks run on the main thread, because
        // they update views.
        promoBlockObservable = promoBlockObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());

        final Subscriber<PromoBlock> subscriber = new Subscriber<PromoBlock>() {

            @Override
            public void onCompleted() {
                // Both terminal callbacks release the subscription; onDestroy does the same if the
                // fragment goes away first.
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);

                // On failure the spinner is hidden and the content is animated to full opacity,
                // keeping whatever the layout shows by default.
                progressBar.setShown(false);
                contentView.animate().alpha(1f);
            }

            @Override
            public void onNext(final PromoBlock promoBlock) {
                stubData = promoBlock;

                progressBar.setShown(false);
                contentView.animate().alpha(1f);
                titleView.setText(promoBlock.title);
                subtitleView.setText(promoBlock.text);

                if (!TextUtils.isEmpty(promoBlock.urlImage)) {
                    final RequestCreator requestBuilder = Picasso.with(getContext()).load(promoBlock.urlImage);
                    // noFade shows the image without a fade-in. No callback is passed, so nothing
                    // is told about success or failure.
                    requestBuilder.noFade();

                    RequestCreator imageRequest = requestBuilder;
                    imageRequest.into(imageView, null);
                }

                if (promoBlock.button != null) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(promoBlock.button.title);
                    // The fragment itself is the listener, and onClick tells views apart by id.
                    actionButton.setOnClickListener(StubFragment.this);
                } else {
                    actionButton.setVisibility(View.GONE);
                }

                OmnitureTracker.trackPage(getContext(), promoBlock, null);
            }

        };

        subscription = promoBlockObservable.subscribe(subscriber);

        return v;
    }

    @Override
    public void onDestroy() {
        // Cancels a request still in flight so its callbacks do not touch views after the fragment
        // is destroyed.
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

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.stub_action_button: {
                // Opens the destination linked to the promo's button, using the fragment so
                // results return here.
                Navigator.startFragmentDestination(this, stubData.button.onClick);
                break;
            }
        }
    }

}

/*
 * Fills a PageSlidesFragment from the slide list response, using only the first slide. The logo
 * comes from logoUrl, or from defaultLogoUrl when that is empty. Each of the slide's buttons
 * becomes a TvButtonView with its own click listener, added to the fragment's button container. A
 * null or empty list shows the unavailable message, and a failed request shows the error text. The
 * page is tracked after every response.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelvenix.android.tv.ui.TvButtonView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import rx.Subscriber;

final class SlidesSubscriber extends Subscriber {

    final PageSlidesFragment fragment;

    SlidesSubscriber(PageSlidesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object o) {
        SlideList slideList = (SlideList) o;
        if (slideList != null && slideList.slides.size() != 0) {
            // Get the logo
            Slide slide = slideList.slides.get(0);
            String logoUrl;
            // Example: an empty logoUrl with a set defaultLogoUrl loads the default, and if both
            // are empty the logo is cleared.
            if (!TextUtils.isEmpty(slide.logoUrl)) {
                logoUrl = slide.logoUrl;
            } else {
                logoUrl = slide.defaultLogoUrl;
            }
            if (!TextUtils.isEmpty(logoUrl)) {
                RequestCreator request = Picasso.with(fragment.getContext()).load(logoUrl);
                // noFade shows the image without a fade-in, and fit scales it to the logo view's
                // size.
                request.noFade();
                request.fit().into(fragment.logo, null);
            } else {
                fragment.logo.setImageDrawable(null);
            }

            // Get the buttons if any
            slide = slideList.slides.get(0);
            if (slide != null && slide.buttons != null) {
                int buttonCount = slide.buttons.size();
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                int margin = fragment.resources.getDimensionPixelSize(R.dimen.margin_medium);
                // One params object, with equal left and right margins, is shared by every button.
                params.setMargins(margin, 0, margin, 0);

                for (int i = 0; i < buttonCount; i++) {
                    ButtonModel button = slide.buttons.get(i);
                    TvButtonView buttonView = (TvButtonView) ((LayoutInflater) fragment.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.widget_tv_button, null);
                    if (buttonView != null) {
                        buttonView.setTypeface(SpanUtils.typefaceRegular);
                        buttonView.setText(button.displayName);
                        buttonView.setBackgroundResource(R.drawable.button_light_tv_selector);
                        // Each button gets its own listener bound to its ButtonModel.
                        buttonView.setOnClickListener(new SlideButtonClickListener(fragment, button));
                    }
                    fragment.buttonsContainer.addView(buttonView, params);
                }
            }

        } else {
            // We have nothing to display
            fragment.showMessage(fragment.getString(R.string.tv_unavailable));
        }
        // Runs in both the filled and the empty case, with the response as received.
        OmnitureTracker.trackPage(fragment.getContext(), slideList, null);

    }

    @Override
    public void onError(Throwable e) {
        // On error only the message appears, and the logo and buttons stay as they were.
        RxUtils.unsubscribeQuietly(fragment.subscription);
        // Show the message
        fragment.showMessage(RxUtils.getErrorMessage(e));
    }


    @Override
    public void onCompleted() {
        RxUtils.unsubscribeQuietly(fragment.subscription);
    }

}

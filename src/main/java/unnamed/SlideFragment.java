/*
 * Shows one slide: a background image chosen by screen size class and orientation, and a row of
 * buttons built from the slide's button entries. newInstance stores the slide in the fragment
 * arguments, and onCreate reads it back along with the context, resources and theme later used for
 * inflation and drawables. The view is inflated and the buttons are added only once, then the
 * cached view is returned. updateLayout runs on view creation, on every resume and on every
 * configuration change, so the image and the button orientation follow rotations and size changes.
 * Each button click routes by its link's template, either to a dedicated authentication or in-app
 * flow or to the generic item router.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.Locale;
public final class SlideFragment extends Fragment {


    /**
     * Captured in onCreate. Button inflation and drawable loading read these fields, so they rely
     * on onCreate having run first.
     */
    private Context context;
    private Resources resources;
    private Resources.Theme theme;

    /**
     * Stays null when the fragment has no arguments, and then no buttons are added.
     */
    @Nullable
    private Slide slide;

    private View rootView;

    private ImageView backgroundImage;
    private LinearLayout buttonsContainer;

    /**
     * Cancelled, cleared and nulled in onDestroy, so it cannot be used after destruction.
     */
    private HttpClient loader = new HttpClient();

    /**
     * The slide is parcelled into the arguments under the same key that onCreate reads, so it is
     * still available when the system recreates the fragment from its arguments.
     */
    public static SlideFragment newInstance(Slide slide) {
        SlideFragment fragment = new SlideFragment();
        Bundle siArgs = new Bundle();
        siArgs.putParcelable("argument_slide", slide);
        fragment.setArguments(siArgs);
        return fragment;
    }



    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        this.resources = getResources();
        this.theme = context.getTheme();
        Bundle args = getArguments();

        if(args != null) {
            this.slide = args.getParcelable("argument_slide");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view keeps the buttons from being added a second time to the
        // container.
        if (this.rootView != null) return this.rootView;
        this.rootView = inflater.inflate(R.layout.fragment_slide, container, false);

        // This path leaves backgroundImage and buttonsContainer null.
        if (getActivity().isFinishing() || isRemoving()) return this.rootView;

        this.backgroundImage = (ImageView) rootView.findViewById(android.support.design.R.id.image);
        this.buttonsContainer = (LinearLayout) rootView.findViewById(R.id.layout_slide_buttons_container);

        updateLayout(getContext().getResources().getConfiguration());

        if (slide != null && slide.buttons != null) {

            // The first button gets the primary background and every later one gets the secondary
            // background. Example: with three buttons, only button 0 is primary.
            int size = slide.buttons.size();
            for (int i = 0; i < size; ++i) {

                final ButtonModel buttonInfo = this.slide.buttons.get(i);

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.view_slide_button, null);

                final Button button = (Button) v.findViewById(fr.evrenex.cansso.sdkandroid.R.id.button);
                // When the inflated layout has no button view, the row is still added but has no
                // text or click handling.
                if (button != null) {
                    button.setTypeface(SpanUtils.typefaceRegular);
                    button.setText(buttonInfo.displayName);
                    if (i == 0) button.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.bg_slide_button_primary, theme));
                    else button.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.bg_slide_button_secondary, theme));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // A click does something only when the button's link has a non-empty
                            // template; otherwise it is ignored.
                            if (buttonInfo.onClick != null && !TextUtils.isEmpty(buttonInfo.onClick.displayTemplate)) {
                                ContentItem item = new ContentItem();
                                item.onClick = buttonInfo.onClick;

                                if (!TextUtils.isEmpty(item.onClick.displayTemplate)) {
                                    // The template is lowercased with Locale.ROOT, so case
                                    // differences in the data are ignored and device locale rules
                                    // cannot change the match. Example: "InAppJourney" becomes
                                    // "inappjourney". Unknown templates fall to the generic
                                    // router.
                                    switch (item.onClick.displayTemplate.toLowerCase(Locale.ROOT)) {

                                        case "authentication":
                                            PassAuth.openProfile(getActivity());
                                            break;

                                        case "accountcreation":
                                            PassAuth.showRegistration(getActivity());
                                            break;

                                        case "tvbycanallogin":
                                            PassAuth.showOauthView(getActivity());
                                            break;

                                        case "inappjourney":
                                            ItemRouter.getInstance();
                                            ItemRouter.startInAppJourney(context, item, MainActivity.class);
                                            break;

                                        case "inappproductlist":
                                            ItemRouter.getInstance();
                                            ItemRouter.startInAppProductList(context, item, MainActivity.class);
                                            break;

                                        default:
                                            ItemRouter.getInstance().route(getActivity(), item, false);
                                            break;
                                    }
                                } else {
                                    ItemRouter.getInstance().route(getActivity(), item, false);
                                }
                            }
                        }
                    });
                }
                this.buttonsContainer.addView(v);

            }
        }

        return this.rootView;
    }

    /**
     * A screen size class of 1 uses the compact variants, and any other value uses the regular
     * ones. Orientation then picks the landscape or portrait field, and an empty variant falls
     * back to the default image. Example: size class 1 in landscape with an empty compact
     * landscape image uses the default image.
     */
    private void updateLayout(Configuration newConfig) {
        Slide mSlide = this.slide;
        String imageUrl = null;
        boolean isLandscape = ScreenUtils.isLandscape(getContext());

        if (ScreenUtils.screenSizeClass == 1) {
            if (isLandscape) imageUrl = !TextUtils.isEmpty(mSlide.landscapeImageCompact) ? mSlide.landscapeImageCompact : mSlide.defaultImage;
            else imageUrl = !TextUtils.isEmpty(mSlide.portraitImageCompact) ? mSlide.portraitImageCompact : mSlide.defaultImage;
        } else {
            if (isLandscape) imageUrl = !TextUtils.isEmpty(mSlide.landscapeImageRegular) ? mSlide.landscapeImageRegular : mSlide.defaultImage;
            else imageUrl = !TextUtils.isEmpty(mSlide.portraitImageRegular) ? mSlide.portraitImageRegular : mSlide.defaultImage;
        }

        if (FeatureFlags.imageResizeEnabled) {
            // When resizing is enabled, the URL is rewritten with the screen size as a "WxH"
            // string, for example "1080x1920".
            imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, context, ScreenUtils.getScreenWidth(context) + "x" + ScreenUtils.getScreenHeight(context), false);
        }

        // An empty URL skips loading, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The target is a square of 1460 divided by the scale factor, for example 730 by 730
            // when the factor is 2. The image is centre-cropped to it, and onlyScaleDown prevents
            // enlarging images smaller than the target.
            Picasso.with(this.context)
                    .load(imageUrl)
                    .resize((int)(1460.0F / App.scaleFactor), (int)(1460.0F / App.scaleFactor))
                    .centerCrop()
                    .onlyScaleDown()
                    .into(this.backgroundImage, null);
        }
        // Narrow screens stack the buttons vertically
        if (newConfig.screenWidthDp < 360 && newConfig.screenWidthDp >= 0) this.buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        else this.buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Recomputes the layout, because orientation or size may have changed while the fragment
        // was paused.
        updateLayout(getContext().getResources().getConfiguration());
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the width from the new configuration rather than from the current resources.
        updateLayout(newConfig);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels pending work, then clears and drops the client; the null check makes a second
        // onDestroy call harmless.
        if (this.loader != null) {
            this.loader.cancelAll();
            this.loader.clearAll();
            this.loader = null;
        }
    }
}

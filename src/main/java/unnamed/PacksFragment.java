/*
 * Shows the pack choice screen: page texts and a promotion block from pageContent, plus two pack
 * views bound to pack indexes 0 and 1. Callers set priceParser, pageContent and offerData before
 * the view is created. Picking a pack goes through packListener, which records a product tracking
 * event with offerData and pushes a PackOptionsFragment carrying the billing manager, the page
 * texts and the pack's ChannelFilter. The view is built once and cached, while orientation and
 * pack binding are redone on every onCreateView and configuration change.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.views.custom.IabPackView;

/**
 * Display packs description and price
 */

public final class PacksFragment extends Fragment implements View.OnClickListener {

    // ______________________________ EXTRA ______________________

    public BillingManager priceParser;
    /**
     * Page texts; each title, subtitle and promotion text is applied only when pageContent is
     * non-null and the text is non-empty, otherwise the layout's own text stays.
     */
    public DisplaySettings pageContent;
    /**
     * Used only as the argument of the tracking call when a pack is selected.
     */
    public OfferData offerData;

    private Configuration configuration;

    private IabPackView firstPack;
    private IabPackView secondPack;
    private View rootView;
    private LinearLayout optionContainer;

    // ______________________________ EVENT MANAGEMENT __________________________________

    private final IabPackView.Listener packListener = new IabPackView.Listener() {
        // The filter comes from the pack view and becomes packSelection of the next fragment,
        // which builds its own editable selection from it.
        @Override
        public void onPackSelected(ChannelFilter filter) {

            // Display options and price for the given pack.

            // Create next fragment
            PackOptionsFragment fragment = new PackOptionsFragment();

            // Create properties
            fragment.priceParser = priceParser;
            fragment.pageContent = pageContent;
            fragment.packSelection = filter;

            // Tracking runs before the transition and receives the whole offerData, not the chosen
            // filter.
            OmnitureTracker.trackProduct(getContext(), offerData);

            // Create transition
            FragmentNavigator.addFragment(getActivity(), fragment);

        }

        // Empty body, so selecting an offer has no effect on this screen.
        @Override
        public void onOfferSelected(SubscriptionOffer offer) {

        }
    };

    // ______________________________ SYSTEM __________________________________

    /**
     * Create fragment
     */
    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so texts, fonts and view lookups are set once
        // per fragment instance, while applyConfiguration runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_iab_packs, container, false);

            // A failure to read the activity's configuration is swallowed, and the previous value
            // is kept.
            try {
                // Get configuration
                configuration = getActivity().getResources().getConfiguration();
            } catch (Exception ignored) { }

            // Title
            TextView textView = (TextView) rootView.findViewById(R.id.title);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceCaption);

                // Set text
                if (pageContent != null && !TextUtils.isEmpty(pageContent.presentationTitle)) textView.setText(pageContent.presentationTitle);
            }

            // Subtitle
            textView = (TextView) rootView.findViewById(R.id.iab_combo_subtitle);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceCaption);

                // Set text
                if (pageContent != null && !TextUtils.isEmpty(pageContent.presentationSubtitle)) textView.setText(pageContent.presentationSubtitle);
            }

            // Promotion
            View baseView = rootView.findViewById(R.id.offre_promo_container);
            // The promotion block is only ever made visible here, when promotionOnGoing is set;
            // otherwise it keeps the visibility from the layout.
            if (pageContent != null && pageContent.promotionOnGoing && baseView != null) baseView.setVisibility(View.VISIBLE);

            // Promotion : Title
            textView = (TextView) rootView.findViewById(R.id.offre_promo_title);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceDefault, Typeface.BOLD);

                // Set text
                if (pageContent != null && !TextUtils.isEmpty(pageContent.promotionTitle)) textView.setText(pageContent.promotionTitle);
            }

            // Promotion : Subtitle
            textView = (TextView) rootView.findViewById(R.id.offre_promo_subtitle);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceSecondary);

                // Set text
                if (pageContent != null && !TextUtils.isEmpty(pageContent.promotionSubtitle)) textView.setText(pageContent.promotionSubtitle);
            }

            // Label
            textView = (TextView) rootView.findViewById(R.id.iab_common_label);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceRegular);
            }

            // Modalities
            textView = (TextView) rootView.findViewById(R.id.iab_common_modality);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceCaption);
                textView.setOnClickListener(this);
            }

            // Packs
            firstPack = (IabPackView) rootView.findViewById(R.id.iab_home_pack_pack1);
            secondPack = (IabPackView) rootView.findViewById(R.id.iab_home_pack_pack2);

            // Option container
            optionContainer = (LinearLayout) rootView.findViewById(R.id.iab_home_pack_containerpory);
        }

        // Apply configuration
        applyConfiguration(configuration);

        return rootView;
    }

    /**
     * Empty body: nothing is written to the bundle and the superclass method is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) { }

    /**
     * Handle configuration change
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation for the new width and rebinds both packs.
        applyConfiguration(newConfig);
    }

    // ______________________________ INTERACTION __________________________________

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the modality page as a textBrut item whose URL is modalitiesUrl with
            // {cmsToken} replaced by the menu session; errors while building the URL are ignored.
            case R.id.iab_common_modality :

                Class<?> mainActivity = MainActivity.class;

                ContentItem modalitiesItem = new ContentItem();

                modalitiesItem.displayName = getString(R.string.iab_common_textlink_modality);
                modalitiesItem.onClick = new AppLink();
                modalitiesItem.onClick.displayName = modalitiesItem.displayName;
                modalitiesItem.onClick.displayTemplate = "textBrut";
                try {
                    modalitiesItem.onClick.urlPage = pageContent.modalitiesUrl.replace("{cmsToken}", MenuTreeManager.getMenuSession(getContext()));
                } catch (Exception ignored) { }

                ItemRouter.getInstance().startTextBrut(getContext(), modalitiesItem, mainActivity);

                break;
        }
    }

    // ______________________________ USER INTERFACE __________________________________

    /**
     * Update user interface on configuration change
     */
    private void applyConfiguration(Configuration newConfig) {
        configuration = newConfig;

        // Widths up to and including 680dp stack the packs vertically, and wider screens place
        // them side by side; 680 gives VERTICAL, 720 gives HORIZONTAL.
        if (configuration.screenWidthDp <= 680) {

            // One option by line
            if (optionContainer != null) optionContainer.setOrientation(LinearLayout.VERTICAL);
        } else {

            // Fill available width
            if (optionContainer != null) optionContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        // Configure packs
        if (firstPack != null) {
            // Indexes 0 and 1 pick which pack each view shows from pageContent and priceParser;
            // rebinding on every call refreshes both views after a width change.
            firstPack.bindPack(0, pageContent, priceParser);
            // Set listener
            firstPack.setOnListener(packListener);
        }

        if (secondPack != null) {
            secondPack.bindPack(1, pageContent, priceParser);
            // Set listener
            secondPack.setOnListener(packListener);
        }
    }
}

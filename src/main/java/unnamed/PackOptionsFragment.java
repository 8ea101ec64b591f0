/*
 * Shows the options of one chosen pack, lets the user toggle them, and keeps a price button in
 * step with the current choice. The caller must set priceParser, pageContent and packSelection
 * before the view is created. onCreateView copies packSelection's mode and label into
 * optionSelection, and applyConfiguration binds every option view to these fields. Each option
 * toggle goes through optionListener, which edits optionSelection, asks the billing manager for
 * the price of the resulting label and updates the button. The price button hands the same
 * optionSelection to a PriceInfoFragment, and the modality link opens a text page.
 */
package unnamed;

import android.content.res.Configuration;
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
import com.pelvenix.android.canal.views.custom.IabOptionView;
import com.pelvenix.android.canal.views.custom.IabPriceButton;

/**
 * Display Pack detail & options
 */

public final class PackOptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Supplied by the caller; read for prices in updatePrice and handed on to each option view and
     * to the next fragment.
     */
    public BillingManager priceParser;
    /**
     * Page texts supplied by the caller; its modalitiesUrl builds the modality link, and it is
     * passed to the option views and to the next fragment.
     */
    public DisplaySettings pageContent;
    /**
     * The pack chosen on the previous screen; used as the starting point of optionSelection and as
     * the binding source of the three option views.
     */
    public ChannelFilter packSelection;

    /**
     * Last configuration applied; kept so onCreateView can reapply it when the cached view is
     * returned again.
     */
    private Configuration configuration;
    private View rootView;

    private IabOptionView sportOption;
    private IabOptionView cineSerieOption;
    private IabOptionView sysaVexOption;
    private IabPriceButton priceButton;
    private LinearLayout optionContainer;

    /**
     * One listener instance is shared by all three option views and is attached again on each
     * applyConfiguration call.
     */
    private final IabOptionView.OnOptionListener optionListener = new IabOptionView.OnOptionListener() {

        @Override
        public void onOptionChecked(boolean isSelected, String offerTag) {
            // Adding or removing the tag changes the label read below, so the price lookup follows
            // the set of checked options.
            if (isSelected) optionSelection.addCategory(offerTag); else optionSelection.removeCategory(offerTag);

            // The label string serves both as the billing lookup key and for the substring test
            // below; a label containing sport, cineseries and leschainescanal marks the last
            // option as included.
            String offerTags = optionSelection.getLabel(getContext());
            updatePrice(offerTags);

            // Detect Pack included
            if (offerTags.contains("sport") && offerTags.contains("cineseries") && offerTags.contains("leschainescanal")) sysaVexOption.setPackIsIncluded(true); else sysaVexOption.setPackIsIncluded(false);

            // The button text switches to its confirm wording as soon as at least one of the three
            // options is checked, and back to the default wording when none is.
            if (priceButton == null || sportOption == null || cineSerieOption == null || sysaVexOption == null) return;
            if (sportOption.isOptionSelected() || cineSerieOption.isOptionSelected()|| sysaVexOption.isOptionSelected()) {
                priceButton.setText(getContext().getString(R.string.iab_popup_packOptions_priceButton_valid));
            } else priceButton.setText(getContext().getString(R.string.iab_popup_packOptions_priceButton));
        }
    };
    /**
     * Working selection that the user edits; it is created in onCreateView before
     * applyConfiguration attaches the listener that reads it.
     */
    private ChannelFilter optionSelection;

    // ______________________________ SYSTEM __________________________________

    /**
     * Create fragment
     */
    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView and reused on later calls, so the setup below
        // runs once per fragment instance while applyConfiguration runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_iab_packoptions, container, false);
            // If the activity or its resources cannot be read, the exception is swallowed and
            // configuration keeps its previous value.
            try {
                // Get configuration
                configuration = getActivity().getResources().getConfiguration();
            } catch (Exception ignored) { }
            // Title
            TextView textView = (TextView) rootView.findViewById(R.id.title);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceCaption);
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

            // Options
            sportOption = (IabOptionView) rootView.findViewById(R.id.iab_home_pack_options_option1);
            cineSerieOption = (IabOptionView) rootView.findViewById(R.id.iab_home_pack_options_option2);
            sysaVexOption = (IabOptionView) rootView.findViewById(R.id.iab_home_pack_options_option3);

            // Initial option set
            optionSelection = new ChannelFilter(packSelection.mode, packSelection.fullLabel);

            // Price
            priceButton = (IabPriceButton) rootView.findViewById(R.id.iab_popup_packOptions_priceButton);
            if (priceButton != null) {
                priceButton.setClickable(true);
                priceButton.setText(getContext().getString(R.string.iab_popup_packOptions_priceButton));

                // Shows the price of the starting selection before any option is touched.
                updatePrice(optionSelection.getLabel(getContext()));

                priceButton.setOnClickListener(this);
            }

            // Option container
            optionContainer = (LinearLayout) rootView.findViewById(R.id.iab_home_pack_options_container);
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
        // Reapplies the orientation for the new width and rebinds the three options.
        applyConfiguration(newConfig);
    }

    // ______________________________ INTERACTION __________________________________

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Builds a text page item whose link uses the textBrut template and whose URL is
            // modalitiesUrl with {cmsToken} replaced by the menu session.
            case R.id.iab_common_modality :

                Class<?> mainActivity = MainActivity.class;

                ContentItem modalitiesItem = new ContentItem();

                modalitiesItem.displayName = getString(R.string.iab_common_textlink_modality);
                modalitiesItem.onClick = new AppLink();
                modalitiesItem.onClick.displayName = modalitiesItem.displayName;
                modalitiesItem.onClick.displayTemplate = "textBrut";
                // Any exception here, such as a null pageContent or URL, is ignored, and the item
                // is still opened without urlPage being set by this code.
                try {
                    modalitiesItem.onClick.urlPage = pageContent.modalitiesUrl.replace("{cmsToken}", MenuTreeManager.getMenuSession(getContext()));
                } catch (Exception ignored) { }

                ItemRouter.getInstance().startTextBrut(getContext(), modalitiesItem, mainActivity);

                break;

            // Passes the billing manager, the page texts and the edited optionSelection forward,
            // so the next screen works on the options chosen here.
            case R.id.iab_popup_packOptions_priceButton :

                // Create next fragment
                PriceInfoFragment fragment = new PriceInfoFragment();

                // Create properties
                fragment.priceCalculator = priceParser;
                fragment.textResources = pageContent;
                fragment.offerInfo = optionSelection;

                // Create transition
                FragmentNavigator.addFragment(getActivity(), fragment);
                break;
        }
    }

    // Update price
    private void updatePrice(String offerTag) {
        // Get price
        int micros = priceParser.getPriceMicros(offerTag);
        // Both values are looked up with the same label string; the check below treats -1 micros
        // or an empty currency code as having no price.
        String currency = priceParser.getPriceCurrencyCode(offerTag);

        // Compute price
        if (micros != -1 && !TextUtils.isEmpty(currency)) {
            // Splits micros into whole units and two-digit cents, dropping anything below a cent:
            // 12990000 gives 12 and 99, and 9050000 gives 9 and 5.
            int units = micros / 1000000;
            int cents = (micros - units * 1000000) / 10000;
            // Only eur, gbp and usd map to a symbol, compared in lower case; any other code is
            // shown exactly as received, so CHF stays CHF.
            switch (currency.toLowerCase()) {
                case "eur" : currency = "€"; break;
                case "gbp" : currency = "£"; break;
                case "usd" : currency = "$"; break;
                default:
                    break;
            }

            if (priceButton != null) {
                // Cents are padded to two digits behind a comma and the symbol is appended, so 9
                // and 5 in eur give 9,05€; zero cents drop the decimals, as in 10€.
                if (cents > 0) priceButton.setPrice(units + "," + (cents < 10 ? "0" + cents : String.valueOf(cents)) + currency);
                else priceButton.setPrice(units + currency);
            }

        } else {
            // A missing price or currency shows the text Err on the button.
            if (priceButton != null) priceButton.setPrice("Err");
        }
    }

    // ______________________________ USER INTERFACE __________________________________

    /**
     * Update user interface on configuration change
     */
    private void applyConfiguration(Configuration newConfig) {
        // Stores the configuration for the next onCreateView. Each call rebinds all three options
        // to packSelection and reattaches the listener.
        configuration = newConfig;

        // Rotate option layout if space is too small
        if (configuration.screenWidthDp < 1024) {
            // Widths under 1024dp stack the options vertically; from 1024dp up they are laid out
            // side by side.
            if (optionContainer != null) optionContainer.setOrientation(LinearLayout.VERTICAL);
        } else {
            if (optionContainer != null) optionContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        // Configure options
        if (sportOption != null) {
            // Each option view is bound with its own tag string, the pack selection, the page
            // texts and the billing manager.
            sportOption.bind(packSelection,
                            "SPORT",
                            pageContent,
                            priceParser
                    );
            // Set listener
            sportOption.setOnListener(optionListener);
        }

        if (cineSerieOption != null) {
            cineSerieOption.bind(packSelection,
                            "CINE_SERIE",
                            pageContent,
                            priceParser
                    );
            // Set listener
            cineSerieOption.setOnListener(optionListener);
        }

        if (sysaVexOption != null) {
            sysaVexOption.bind(packSelection,
                            "SYSAVEX",
                            pageContent,
                            priceParser
                    );
            // Set listener
            sysaVexOption.setOnListener(optionListener);
        }
    }
}

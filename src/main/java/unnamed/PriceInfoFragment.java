/*
 * Shows the price and contents of one offer, links to two text pages, and a star that starts a
 * purchase restore or a login. offerInfo, priceCalculator and textResources are public fields that
 * must be set before the view is built; onCreateView builds the view once and caches it. When an
 * offer is present it creates a PurchaseFlow registered with PassAuth, which onDestroy
 * unregisters. Turning the star on calls restorePurchases or shows the login screen, and the
 * flow's completion or error turns it off again. showPrice splits a micro-unit amount into whole
 * units and two-digit cents.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

public final class PriceInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Provides the URL templates opened by the two links; a "{cmsToken}" placeholder in them is
     * replaced with the menu session.
     */
    public DisplaySettings textResources;

    /**
     * Looks up price and currency by SKU label; it is used whenever offerInfo is set.
     */
    public BillingManager priceCalculator;
    /**
     * When null, the price shows "Err" and no PurchaseFlow is created.
     */
    public ChannelFilter offerInfo;

    /**
     * Cached so the view is built only once per instance; later onCreateView calls return the same
     * view.
     */
    private View rootView;
    private TextView priceView;
    private TextView periodView;
    private ImageView favoriteIcon;
    /**
     * Star state, toggled by clicks and reset to false by the PurchaseFlow callbacks.
     */
    private boolean favorite;
    /**
     * Created only when offerInfo is set, and used by setFavorite when the star turns on.
     */
    private PurchaseFlow priceTask;

    //------------------------------------------------------------------------------------------------------------------
    // Implements Fragment
    //------------------------------------------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and binds views; later calls skip all of this.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_price_info, container, false);

            TextView textView;

            // Every lookup is null-checked so the layout may omit any of these views.
            textView = (TextView) rootView.findViewById(android.support.v4.R.id.title);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceCaption);
            }

            textView = (TextView) rootView.findViewById(android.support.design.R.id.message);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceRegular);
            }

            TextView durationView = (TextView) rootView.findViewById(R.id.price_info_duration);
            if (durationView != null) {
                durationView.setTypeface(SpanUtils.typefaceRegular);
            }

            textView = (TextView) rootView.findViewById(R.id.price_info_price);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceRegular);
            }

            priceView = (TextView) rootView.findViewById(R.id.product_price_text);
            if (priceView != null) {
                priceView.setTypeface(SpanUtils.typefaceCaption);
                // Cleared until showPrice fills it in below.
                priceView.setText(null);
            }

            periodView = (TextView) rootView.findViewById(R.id.product_period_text);
            if (periodView != null) {
                periodView.setTypeface(SpanUtils.typefaceRegular);
                periodView.setText(null);
            }

            if (offerInfo != null) {
                if (offerInfo.fullLabel) {
                    // durationView is used here without a check, so the layout must contain the
                    // duration view whenever offerInfo is set.
                    durationView.setText(getString(R.string.dashboard_package_supplier_title));
                } else {
                    durationView.setText(getString(R.string.dashboard_package_overseas_title));
                }

                String skuLabel = offerInfo.getLabel(getContext());
                // Maps the offer label to the purchase SKU reported in the cart-summary tracking.
                String purchaseSku = BillingManager.getSkuLabel(getContext(), skuLabel);
                OmnitureTracker.trackCartSummary(getContext(), purchaseSku, skuLabel);

                // Keeps at most one flow from this fragment registered with PassAuth.
                if (priceTask != null) {
                    PassAuth.removeListener(priceTask);
                }
                priceTask = new PurchaseFlow(getActivity(), priceCalculator, skuLabel, false, new PurchaseFlow.Listener() {
                    @Override
                    public void onComplete(boolean success) {
                        // These callbacks use favoriteIcon, which is assigned later in this method
                        // but before any click can start a flow.
                        if (success) {
                            favorite = false;
                            favoriteIcon.setImageResource(R.drawable.cms_star_gray);
                        }
                    }

                    @Override
                    public void onError(boolean responseCode) {
                        if (responseCode) {
                            favorite = false;
                            favoriteIcon.setImageResource(R.drawable.cms_star_gray);
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
                PassAuth.addListener(priceTask);

                // Synopsis text
                textView = (TextView) rootView.findViewById(R.id.product_synopsis_text);
                if (textView != null) {
                    textView.setTypeface(SpanUtils.typefaceCaption);
                    textView.setText(offerInfo.getTitle(getContext()));
                    textView.setVisibility(View.VISIBLE);
                }

                // CINE SERIE
                textView = (TextView) rootView.findViewById(R.id.header_cine_series);
                if (textView != null) {
                    textView.setTypeface(SpanUtils.typefaceCaption);
                    // Each category header becomes visible only when the offer has that category;
                    // otherwise it keeps the layout's default visibility.
                    if (offerInfo.hasCineSerie()) {
                        textView.setText(ChannelFilter.getCategoryLabel("CINE_SERIE", getContext()));
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // SPORT
                textView = (TextView) rootView.findViewById(R.id.header_sport);
                if (textView != null) {
                    textView.setTypeface(SpanUtils.typefaceCaption);
                    if (offerInfo.hasSport()) {
                        textView.setText(ChannelFilter.getCategoryLabel("SPORT", getContext()));
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // CANAL+
                textView = (TextView) rootView.findViewById(R.id.header_canal_plus);
                if (textView != null) {
                    textView.setTypeface(SpanUtils.typefaceCaption);
                    if (offerInfo.hasSysaVex()) {
                        textView.setText(ChannelFilter.getCategoryLabel("SYSAVEX", getContext()));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                // Use the priceCalculator
                showPrice(priceCalculator.getPriceMicros(skuLabel), priceCalculator.getPriceCurrencyCode(skuLabel));
            } else {
                // A negative price makes showPrice show the error state.
                showPrice(-1, null);
            }

            // Register links

            textView = (TextView) rootView.findViewById(R.id.product_modalities_link);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceCaption);
                textView.setLinkTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.ilex_blue, getContext().getResources().newTheme()));
                // The text comes from an HTML string resource; the whole view also sends taps to
                // onClick, which opens the matching page.
                textView.setText(SpanUtils.replaceUrlSpans((Spannable) HtmlUtils.fromHtml(getContext().getString(R.string.dashboard_conditions_more))));
                textView.setOnClickListener(this);
            }

            textView = (TextView) rootView.findViewById(R.id.product_cgv_link);
            if (textView != null) {
                textView.setTypeface(SpanUtils.typefaceRegular);
                textView.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.ilex_blue, getResources().newTheme()));
                textView.setText(SpanUtils.replaceUrlSpans((Spannable) HtmlUtils.fromHtml(getString(R.string.dashboard_conditions_legal))));
                textView.setOnClickListener(this);
            }

            favoriteIcon = (ImageView) rootView.findViewById(R.id.product_favorite_icon);
            if (favoriteIcon != null) {
                favoriteIcon.setOnClickListener(this);
            }
            // With the default false this only draws the gray star; a true value would also start
            // a restore or login.
            setFavorite(favorite);
        }
        return rootView;
    }

    /**
     * basePrice is in millionths; 9990000 gives 9 whole units and (9990000 - 9000000) / 10000 = 99
     * cents, shown as "9€" and "99" above the per-month text. Integer division truncates, so
     * 9995000 also gives 99; a negative price or empty code shows "Err".
     */
    private void showPrice(int basePrice, String prefix) {

        if (basePrice >= 0 && !TextUtils.isEmpty(prefix)) {

            int euros;
            int cents;

            euros = basePrice / 1000000;
            cents = (basePrice - euros * 1000000) / 10000;

            // Only three codes become symbols; any other code, e.g. "CHF", is shown as given.
            switch (prefix.toLowerCase()) {
                case "eur":
                    prefix = "€";
                    break;
                case "gbp":
                    prefix = "£";
                    break;
                case "usd":
                    prefix = "$";
                    break;
            }
            if (priceView != null) {
                priceView.setText(euros + prefix);
            }

            if (periodView != null) {
                // With cents the period text starts on the cents line; without cents the newline
                // moves to the end so the view keeps two lines.
                if (cents > 0) {
                    periodView.setText(cents + "\n/" + getContext().getString(R.string.dashboard_package_price_month) + "*");
                } else {
                    periodView.setText("/" + getContext().getString(R.string.dashboard_package_price_month) + "*\n");
                }
            }
        } else {
            if (priceView != null) {
                priceView.setText("Err");
            }

            if (periodView != null) {
                periodView.setText(null);
            }

        }
    }

    /**
     * Nothing is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //------------------------------------------------------------------------------------------------------------------
    // Implements OnClickListener
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_favorite_icon:
                // Toggles the star and lets setFavorite act on the new state.
                favorite = !favorite;
                setFavorite(favorite);
                break;
            case R.id.product_cgv_link:
                ContentItem item = new ContentItem();
                item.displayName = getString(2131362176);

                item.onClick = new AppLink();
                item.onClick.displayName = item.displayName;
                item.onClick.displayTemplate = "textBrut";
                // Any exception, such as textResources not being set, leaves urlPage as the new
                // AppLink had it, and the page is still opened.
                try {
                    item.onClick.urlPage = textResources.legalTermsUrl.replace("{cmsToken}", MenuTreeManager.getMenuSession(getContext()));
                } catch (Exception e) {
                }
                ItemRouter.getInstance().startTextBrut(getContext(), item, MainActivity.class);
                break;
            case R.id.product_modalities_link:
                item = new ContentItem();
                // Same steps as the legal-terms link, using the modalities URL template.
                item.displayName = getString(R.string.dashboard_conditions_modalities_link);

                item.onClick = new AppLink();
                item.onClick.displayName = item.displayName;
                item.onClick.displayTemplate = "textBrut";
                try {
                    item.onClick.urlPage = textResources.modalitiesUrl.replace("{cmsToken}", MenuTreeManager.getMenuSession(getContext()));
                } catch (Exception e) {
                }
                ItemRouter.getInstance().startTextBrut(getContext(), item, MainActivity.class);
                break;
        }
    }

    /**
     * Only acts when the star view exists; turning it on restores purchases for an identified user
     * or shows login otherwise, and relies on priceTask, which exists only when offerInfo was set.
     */
    private void setFavorite(boolean favorite) {
        if (favoriteIcon != null) {
            if (favorite) {
                favoriteIcon.setImageResource(R.drawable.cms_star_selected);

                if (PassManager.isIdentified(getContext())) {
                    priceTask.restorePurchases();
                } else {
                    // Use login
                    PassAuth.showLoginPwdRegistration(getActivity());
                }
            } else {
                favoriteIcon.setImageResource(R.drawable.cms_star_gray);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the flow so PassAuth no longer calls back into this fragment.
        PassAuth.removeListener(priceTask);
    }
}

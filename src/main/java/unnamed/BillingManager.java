/*
 * Wraps a BillingService to list subscription products, start a purchase, read owned subscriptions
 * and build a purchase report body. querySubscriptions asks the service for details of a fixed set
 * of 16 SKUs, parses each JSON entry into a ProductDetails and appends it to the shared products
 * list. getPriceMicros, getPriceCurrencyCode and hasProducts read that list, so until it is filled
 * they return -1, null or false. launchPurchaseFlow asks the service for a buy or replace intent,
 * starts it for a result with request code 2002 and reports failures through
 * PurchaseErrorListener. The static helpers map a SKU to a display label and fill a JSON template
 * with a purchase token and SKU.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class BillingManager {

    /**
     * Lookup table of 36 characters, digits first and then lowercase letters, filled by the static
     * block; purchase tokens are built by picking from it at random indices.
     */
    private static final char[] alphanumeric = new char[10 + 26]; // [0-9a-z]
    static {
        // j starts at -1 because ++j increments before storing, so '0' lands at index 0, 'a' at
        // index 10 and 'z' at 35.
        int j = -1;
        for (int i = '0'; i <= '9'; i++)
            alphanumeric[++j] = (char) i;
        for (int i = 'a'; i <= 'z'; i++)
            alphanumeric[++j] = (char) i;
    }

    private final BillingService billingService;

    /**
     * Appended to by querySubscriptions; the price lookups scan it in order and return the first
     * entry whose productId matches.
     */
    private final ArrayList<ProductDetails> products = new ArrayList<>();

    public BillingManager(BillingService billingService) {

        this.billingService = billingService;
    }

    /**
     * Loads product details into products, adding to any earlier entries rather than replacing
     * them. Every failure is silent, so the caller can only tell success through hasProducts or
     * the price lookups.
     */
    public final void querySubscriptions(Context context, boolean displayForChannel) {

        ArrayList<String> skuList = new ArrayList<> ();

        // displayForChannel selects the product_ch_ resource set instead of the product_ set; both
        // lists hold the same 16 entries: plain, sport, mseries and cplus, each numbered 0 to 3.
        if (!displayForChannel) {
            skuList.add(context.getString(R.string.product_internet_0));
            skuList.add(context.getString(R.string.product_internet_1));
            skuList.add(context.getString(R.string.product_internet_2));
            skuList.add(context.getString(R.string.product_internet_3));
            skuList.add(context.getString(R.string.product_internet_sport_0));
            skuList.add(context.getString(R.string.product_internet_sport_1));
            skuList.add(context.getString(R.string.product_internet_sport_2));
            skuList.add(context.getString(R.string.product_internet_sport_3));
            skuList.add(context.getString(R.string.product_internet_mseries_0));
            skuList.add(context.getString(R.string.product_internet_mseries_1));
            skuList.add(context.getString(R.string.product_internet_mseries_2));
            skuList.add(context.getString(R.string.product_internet_mseries_3));
            skuList.add(context.getString(R.string.product_internet_cplus_0));
            skuList.add(context.getString(R.string.product_internet_cplus_1));
            skuList.add(context.getString(R.string.product_internet_cplus_2));
            skuList.add(context.getString(R.string.product_internet_cplus_3));
        }
        else {
            skuList.add(context.getString(R.string.product_ch_internet_0));
            skuList.add(context.getString(R.string.product_ch_internet_1));
            skuList.add(context.getString(R.string.product_ch_internet_2));
            skuList.add(context.getString(R.string.product_ch_internet_3));
            skuList.add(context.getString(R.string.product_ch_internet_sport_0));
            skuList.add(context.getString(R.string.product_ch_internet_sport_1));
            skuList.add(context.getString(R.string.product_ch_internet_sport_2));
            skuList.add(context.getString(R.string.product_ch_internet_sport_3));
            skuList.add(context.getString(R.string.product_ch_internet_mseries_0));
            skuList.add(context.getString(R.string.product_ch_internet_mseries_1));
            skuList.add(context.getString(R.string.product_ch_internet_mseries_2));
            skuList.add(context.getString(R.string.product_ch_internet_mseries_3));
            skuList.add(context.getString(R.string.product_ch_internet_cplus_0));
            skuList.add(context.getString(R.string.product_ch_internet_cplus_1));
            skuList.add(context.getString(R.string.product_ch_internet_cplus_2));
            skuList.add(context.getString(R.string.product_ch_internet_cplus_3));
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        ArrayList<String> detailsList;
        int count;
        try {
            String packageName = context.getPackageName();
            // Queries details for subscription SKUs ("subs"); any exception here, including one
            // from a null bundle at getInt, ends the method without touching products.
            Bundle extrasResp = billingService.getSkuDetails(3, packageName, "subs", querySkus);
            int response = extrasResp.getInt("RESPONSE_CODE");
            // A RESPONSE_CODE other than 0 counts as failure and leaves products unchanged.
            if (response != 0)
                return;
            detailsList = extrasResp.getStringArrayList("DETAILS_LIST");
            // A missing DETAILS_LIST yields count 0, so the loop below adds nothing.
            count = detailsList != null ? detailsList.size () : 0;
        }
        catch (Exception ignored) {
            return;
        }
        for (int i = 0; i < count; i++){
            try {
                // Each entry is a JSON object string; an entry that fails to parse is skipped on
                // its own and the loop carries on.
                JSONObject attr = new JSONObject(detailsList.get(i));
                ProductDetails curProd = new ProductDetails();
                try {
                    // optString and optInt give an empty string or 0 for absent keys, so a product
                    // missing fields is still added, with those defaults.
                    curProd.productId = attr.optString("productId");
                    curProd.type = attr.optString("type");
                    curProd.price = attr.optString("price");
                    // The value is the price in millionths of the currency unit, e.g. 4990000 for
                    // 4.99, read as an int.
                    curProd.priceAmountMicros = attr.optInt("price_amount_micros");
                    curProd.priceCurrencyCode = attr.optString("price_currency_code");
                    curProd.title = attr.optString("title");
                    curProd.description = attr.optString("description");
                } catch(Exception ignored){}
                // The product is appended even when a field read throws, keeping whatever fields
                // were set before the failure.
                products.add(curProd);
            }
            catch (Exception ignored) { }
        }
    }

    /**
     * Starts a subscription purchase for productId. A non-empty oldSkus asks the service for an
     * intent that replaces those SKUs, passing 5 rather than 3 as the first argument and null
     * where getBuyIntent receives the token. Otherwise a plain buy intent is requested with a
     * fresh random token. Every failure path calls onError when a listener is given, and the
     * outcome reaches the activity's onActivityResult with request code 2002.
     */
    public final void launchPurchaseFlow(Activity activity, String productId, @Nullable ArrayList<String> oldSkus, PurchaseErrorListener purchaseErrorListener) {

        try {
            String devTok;
            {
                // Each of the 36 slots gets an independent SecureRandom index from 0 to 35 into
                // alphanumeric, so the token contains only digits and lowercase letters.
                TokenGenerator tokenGenerator = new TokenGenerator();
                for (int i = 0; i < tokenGenerator.chars.length; i++)
                    tokenGenerator.chars[i] = alphanumeric[tokenGenerator.random.nextInt(alphanumeric.length)];
                devTok = new String(tokenGenerator.chars);
            }

            try {
                Bundle buyIntentBundle;
                if (oldSkus != null && oldSkus.size () > 0)
                    buyIntentBundle = billingService.getBuyIntentToReplaceSkus(5, activity.getPackageName(), oldSkus, productId, "subs", null);
                else
                    buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "subs", devTok);
                // A bundle without BUY_INTENT gives a null PendingIntent; the NullPointerException
                // that follows is caught by the outermost handler and reported through onError.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // The empty Intent adds no fill-in data, and the zero mask, values and extra
                    // flags leave the intent's flags unchanged.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 2002, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    if (purchaseErrorListener != null)
                        purchaseErrorListener.onError();
                }
            } catch (RemoteException e) {
                if(purchaseErrorListener != null)
                    purchaseErrorListener.onError();
            }

        } catch (Exception ignored) {
            if(purchaseErrorListener != null)
                purchaseErrorListener.onError();
        }
    }

    /**
     * Returns the whole getPurchases response bundle for subscriptions when RESPONSE_CODE is 0,
     * leaving the caller to read the purchase data from it; a nonzero code or a RemoteException
     * gives null.
     */
    @Nullable
    public final Bundle getOwnedSubscriptions(Context context) {

        String packageName = context.getPackageName();
        try {
            Bundle extrasResp = billingService.getPurchases(3, packageName, "subs", (String) null);
            int response = extrasResp.getInt("RESPONSE_CODE");
            if (response == 0) {
                return extrasResp;
            }
        }
        catch (RemoteException ignored) { }
        return null;
    }

    /**
     * Linear scan for the first product whose productId equals sku; returns -1 when none matches,
     * including before querySubscriptions has added anything.
     */
    public final int getPriceMicros(String sku) {

        for (int i = 0, count = products.size (); i < count; i++) {
            try {
                ProductDetails pd = products.get(i);
                if (pd.productId.equals(sku))
                    return pd.priceAmountMicros;
            }
            catch (Exception ignored) {
            }
        }
        return -1;
    }

    /**
     * Same scan as getPriceMicros, returning the stored currency code, which is empty when the
     * JSON lacked it, or null when no product matches.
     */
    @Nullable
    public final String getPriceCurrencyCode(String sku) {

        for (int i = 0, count = products.size (); i < count; i++) {
            try {
                ProductDetails pd = products.get(i);
                if (pd.productId.equals(sku))
                    return pd.priceCurrencyCode;
            }
            catch (Exception ignored){
            }
        }
        return null;
    }

    /**
     * True once querySubscriptions has added at least one entry.
     */
    public final boolean hasProducts() {

        return products != null && products.size() > 0;
    }

    /**
     * Maps a SKU from either resource set to its menu label, and both variants of an entry share
     * one label. The label numbers do not follow the SKU suffixes, e.g. product_internet_sport_0
     * gives menu_item_subs_label_full_13. Returns null for an unknown SKU; sku must be non-null
     * because equals is called on it.
     */
    @Nullable
    public static String getSkuLabel(Context context, String sku) {

        if(sku.equals(context.getString(R.string.product_ch_internet_sport_3)) || sku.equals(context.getString(R.string.product_internet_sport_3)))
            return context.getString(R.string.menu_item_subs_label_full_5);
        else if(sku.equals(context.getString(R.string.product_ch_internet_sport_2)) || sku.equals(context.getString(R.string.product_internet_sport_2)))
            return context.getString(R.string.menu_item_subs_label_full_4);
        else if(sku.equals(context.getString(R.string.product_ch_internet_sport_0)) || sku.equals(context.getString(R.string.product_internet_sport_0)))
            return context.getString(R.string.menu_item_subs_label_full_13);
        else if(sku.equals(context.getString(R.string.product_ch_internet_sport_1)) || sku.equals(context.getString(R.string.product_internet_sport_1)))
            return context.getString(R.string.menu_item_subs_label_full_3);
        else if(sku.equals(context.getString(R.string.product_ch_internet_1)) || sku.equals(context.getString(R.string.product_internet_1)))
            return context.getString(R.string.menu_item_subs_label_full_0);
        else if(sku.equals(context.getString(R.string.product_ch_internet_2)) || sku.equals(context.getString(R.string.product_internet_2)))
            return context.getString(R.string.menu_item_subs_label_full_1);
        else if(sku.equals(context.getString(R.string.product_ch_internet_3)) || sku.equals(context.getString(R.string.product_internet_3)))
            return context.getString(R.string.menu_item_subs_label_full_2);
        else if(sku.equals(context.getString(R.string.product_ch_internet_0)) || sku.equals(context.getString(R.string.product_internet_0)))
            return context.getString(R.string.menu_item_subs_label_full_12);
        else if(sku.equals(context.getString(R.string.product_ch_internet_cplus_3)) || sku.equals(context.getString(R.string.product_internet_cplus_3)))
            return context.getString(R.string.menu_item_subs_label_full_11);
        else if(sku.equals(context.getString(R.string.product_ch_internet_cplus_2)) || sku.equals(context.getString(R.string.product_internet_cplus_2)))
            return context.getString(R.string.menu_item_subs_label_full_10);
        else if(sku.equals(context.getString(R.string.product_ch_internet_cplus_0)) || sku.equals(context.getString(R.string.product_internet_cplus_0)))
            return context.getString(R.string.menu_item_subs_label_full_15);
        else if(sku.equals(context.getString(R.string.product_ch_internet_cplus_1)) || sku.equals(context.getString(R.string.product_internet_cplus_1)))
            return context.getString(R.string.menu_item_subs_label_full_9);
        else if(sku.equals(context.getString(R.string.product_ch_internet_mseries_1)) || sku.equals(context.getString(R.string.product_internet_mseries_1)))
            return context.getString(R.string.menu_item_subs_label_full_6);
        else if(sku.equals(context.getString(R.string.product_ch_internet_mseries_2)) || sku.equals(context.getString(R.string.product_internet_mseries_2)))
            return context.getString(R.string.menu_item_subs_label_full_7);
        else if(sku.equals(context.getString(R.string.product_ch_internet_mseries_3)) || sku.equals(context.getString(R.string.product_internet_mseries_3)))
            return context.getString(R.string.menu_item_subs_label_full_8);
        else if(sku.equals(context.getString(R.string.product_ch_internet_mseries_0)) || sku.equals(context.getString(R.string.product_internet_mseries_0)))
            return context.getString(R.string.menu_item_subs_label_full_14);
        else
            return null;
    }

    /**
     * Fills a fixed JSON template by plain text replacement of the two placeholders; the values go
     * in as raw text and are not JSON-escaped. Example: token abc and sku s1 give "token": "abc"
     * and "productExternalId": "s1".
     */
    public static String buildPurchaseBody(@NonNull String purchaseToken, @NonNull String sku) {

        String body = "{\n" +
                "  \"crc\": true,\n" +
                "  \"userId\": \"INAPPPURCHASE\",\n" +
                "  \"saleDevice\": \"PARTENAIRE\",\n" +
                "  \"distributorId\": \"YOUR_DISTRIBUTOR_ID\",\n" +
                "  \"wholesaleOrder\": {\n" +
                "    \"token\": \"{iabPurchaseData}\",\n" +
                "    \"products\": [\n" +
                "      {\n" +
                "        \"productExternalId\": \"{iabProductId}\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }\n" +
                "}";
        // The token is substituted first, so if it contained the text {iabProductId} that text
        // would then be replaced by sku as well.
        return body.replace("{iabPurchaseData}", purchaseToken).replace("{iabProductId}", sku);
    }

    /**
     * Callback for launchPurchaseFlow failures; onError carries no detail about which step failed.
     */
    public interface PurchaseErrorListener {

        void onError();
    }

    /**
     * Holds a SecureRandom and a 36-character buffer for one token, and launchPurchaseFlow creates
     * a new one on each call. Being a non-static inner class, it keeps a reference to its
     * BillingManager.
     */
    final class TokenGenerator {

        final Random random = new SecureRandom();
        final char[] chars = new char[36];
    }
}

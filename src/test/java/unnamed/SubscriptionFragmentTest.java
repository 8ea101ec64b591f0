package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's subscription page: it loads its page from the backend, then needs the store (Play
 * services, absent on this device), else it says why no offer can be bought.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    private Context context;
    private String token;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        token = TvPages.anonymousToken(context);
    }

    @After
    public void tearDown() {
        PhoneScreenHost.closeAll();
    }

    @Test
    public void pageLoadsThenSaysTheStoreIsUnavailable() {
        TextView message = show("/page/{cms}/abonnement");

        assertEquals(context.getString(R.string.inapp_store_unavailable), message.getText().toString());
    }

    @Test
    public void aPageTheBackendDoesNotHaveShowsTheErrorMessage() {
        TextView message = show("/page/{cms}/inconnue");

        assertEquals(context.getString(R.string.error_message), message.getText().toString());
    }

    /** Opens the page of the path as the menu's link does; returns its message once shown. */
    private TextView show(String path) {
        ContentItem item = new ContentItem();
        item.displayName = "S'abonner";
        item.onClick = TvPages.link(context, "inAppProductList", path, token);
        SubscriptionFragment subscription = new SubscriptionFragment();
        subscription.pageRequest = item;
        PhoneScreenHost.show(subscription);
        TextView message = subscription.getView().findViewById(R.id.timeline_empty);
        TvPages.waitFor(() -> message.getVisibility() == View.VISIBLE ? message : null);
        assertEquals(View.GONE, subscription.getView().findViewById(R.id.card_spinner).getVisibility());
        return message;
    }
}

/*
 * Opens a shop's detail screen from a shop object that holds only an id and a name, then checks
 * what the backend adds for that id. Each test builds the activity through open, polls the main
 * looper with TvPages.waitFor until the loaded values appear, and only then reads the views. Shop
 * 101 shows its details and two call-centre numbers, each under its label; shop 102 has no call
 * centre, so its label and overview rows are GONE and the numbers group stays empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvenix.android.canal.activities.ContactDetailsActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * A shop of the stand-in backend opened from the contacts map on a phone: its detail and its call
 * centre's numbers; a shop without a call centre.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailFragmentTest {

    private Context context;

    @Before
    public void backend() {
        // Start the backend before any activity is built, because the screen's data requests go to
        // it.
        context = RuntimeEnvironment.getApplication();
        BackendServer.start();
    }

    private ContactDetailsActivity open(long id, String name) {
        // Only id and name are set; the name is pasted into the JSON text as is, so it must hold
        // no quote or backslash.
        StoreLocation shop = new Gson().fromJson("{\"id\": " + id + ", \"name\": \"" + name + "\"}", StoreLocation.class);
        // setup() takes the activity through create, start and resume, so its loading has begun
        // when this returns.
        return Robolectric.buildActivity(ContactDetailsActivity.class, ContactDetailsActivity.newIntent(context, shop)).setup().get();
    }

    @Test
    public void showsTheShopAndItsCallCentre() {
        final ContactDetailsActivity screen = open(101, "Boutique Opéra");
        // The numbers arrive after an asynchronous load, so this polls until the group has at
        // least one child and returns that group.
        final ViewGroup numbers = TvPages.waitFor(() -> {
            ViewGroup group = screen.findViewById(R.id.info_service_client_overview);
            return group != null && group.getChildCount() > 0 ? group : null;
        });

        assertEquals("Boutique Opéra", text(screen, R.id.info_shop_item_name));
        // open gives only an id and a name, so this phone, the hours and the address can only come
        // from what the screen loaded for shop 101.
        assertEquals("01 40 00 10 10", text(screen, R.id.info_shop_item_phone));
        assertEquals("Du lundi au samedi, 10h - 19h", text(screen, R.id.info_shop_item_hours));
        assertEquals("12 boulevard des Capucines", text(screen, R.id.info_shop_item_city));
        // texts keeps visible, non-empty text views in layout order, so each label is followed by
        // its number.
        assertEquals(Arrays.asList("Service client", "09 70 80 80 80 *", "Assistance technique", "09 70 80 80 81 *"),
                TvPages.texts(numbers));
    }

    @Test
    public void aShopWithoutCallCentreHidesItsRows() {
        final ContactDetailsActivity screen = open(102, "Espace Bastille");
        // The phone number shows that the load for shop 102 has finished; without this wait, the
        // hidden rows could be checked before the answer arrived.
        TvPages.waitFor(() -> "01 40 00 20 20".equals(text(screen, R.id.info_shop_item_phone)) ? screen : null);

        assertEquals(View.GONE, screen.findViewById(R.id.info_service_client_label).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.info_shop_overview).getVisibility());
        // Zero children: no number row was added for this shop.
        assertTrue(((ViewGroup) screen.findViewById(R.id.info_service_client_overview)).getChildCount() == 0);
    }

    private static String text(ContactDetailsActivity screen, int id) {
        TextView view = screen.findViewById(id);
        // Null for a missing view lets a waitFor probe keep polling instead of throwing.
        return view == null ? null : view.getText().toString();
    }
}

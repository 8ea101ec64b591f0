/*
 * Checks that the app's Gson fills AppConfig3.eckAtg from the "eckATG" key, not from a key spelled
 * like the Java field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GsonHolderTest {

    @Test
    public void fillsFieldFromItsSerializedNameKey() {
        // Both keys are present, and only the value under "eckATG" may end up in the field.
        AppConfig3 config = GsonHolder.getGson(RuntimeEnvironment.getApplication())
                .fromJson("{\"eckATG\": \"atg-key\", \"eckAtg\": \"wrong\"}", AppConfig3.class);

        assertEquals("atg-key", config.eckAtg);
    }
}

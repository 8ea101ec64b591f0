package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.pelvenix.android.canal.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host of a phone screen, in the place of MainActivity: its content is the container the
 * phone's screens are put in and stacked on (R.id.root_view_layout, FragmentNavigator), in the
 * content layout the zone picker's snackbar is anchored on.
 */
public class PhoneScreenHost extends AppCompatActivity {

    private static final List<ActivityController<PhoneScreenHost>> opened = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_layout);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root_view_layout);
        content.addView(root);
        setContentView(content);
    }

    static PhoneScreenHost open() {
        ActivityController<PhoneScreenHost> controller = Robolectric.buildActivity(PhoneScreenHost.class).setup();
        opened.add(controller);
        return controller.get();
    }

    static PhoneScreenHost show(Fragment screen) {
        PhoneScreenHost host = open();
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_view_layout, screen).commitNow();
        return host;
    }

    /** Destroys the hosts opened (their screens unregister what they registered), as leaving the app does. */
    static void closeAll() {
        for (ActivityController<PhoneScreenHost> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The screen on top of the stack (the last one FragmentNavigator added). */
    Fragment top() {
        getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}

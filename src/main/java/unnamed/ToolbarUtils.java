package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.R;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Static helpers that lay out toolbar menu items using their custom action views.
 */
public final class ToolbarUtils {
    /**
     * Assigned to the toolbar's layout height by both styling methods. Being a static int, it is 0
     * until set.
     */
    public static int toolbarHeight;

    /**
     * Setting up toolbar main item menu entries
     *
     * @param menuItem the menu item
     */
    public static void setupMenuItem(final MenuItem menuItem, final boolean bottomToolbar, final Toolbar.OnMenuItemClickListener listener) {
        // a different action view layout depending on the toolbar
        if (!bottomToolbar) {
            menuItem.setActionView(R.layout.toolbar_menu_item);
        } else {
            menuItem.setActionView(R.layout.toolbar_menu_item_bottom);
        }

        // Read only after setActionView, so the context and both listeners belong to the inflated
        // view. The listener must be non-null when the view is clicked.
        final Context context = menuItem.getActionView().getContext();

        // setting click and long click listeners
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                listener.onMenuItemClick(menuItem);
            }
        });

        menuItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(final View v) {
                ToastHelper2.showTextToast(context, menuItem.getTitle().toString(), 0);

                // Returning true consumes the long click after the toast.
                return true;
            }
        });
    }

    /**
     * Styling our toolbar main item menu entries as text only
     *
     * @param toolbar the toolbar
     */
    public static void styleMenuItems(final Toolbar toolbar) {
        // Every item's action view must be a LinearLayout holding title and icon views. The first
        // exception stops styling of the remaining items, and it is swallowed. The icon is set but
        // hidden, so only the text shows.
        try {
            final Menu menu = toolbar.getMenu();
            final int size = menu.size();

            for (int i = 0; i < size; i++) {
                final MenuItem item = menu.getItem(i);
                final LinearLayout actionView = ((LinearLayout) item.getActionView());
                final TextView title = (TextView) actionView.findViewById(R.id.title);
                title.setTypeface(SpanUtils.typefaceRegular);
                title.setText(item.getTitle());

                final ImageView icon = (ImageView) actionView.findViewById(R.id.icon);
                icon.setImageDrawable(item.getIcon());
                icon.setVisibility(View.GONE);

                // text based break down
                actionView.setOrientation(LinearLayout.HORIZONTAL);
                title.setVisibility(View.VISIBLE);

                toolbar.getLayoutParams().height = ToolbarUtils.toolbarHeight;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets each item's orientation and font depending on the screen width
     *
     * @param toolbar the toolbar
     * @param swipeMode whether the swipe mode layout is used
     * @param configuration the configuration information.
     */
    public static void updateMenuLayout(final Toolbar toolbar, final boolean swipeMode, final Configuration configuration) {
        // Picks a layout per item from screenWidthDp. Outside swipe mode: up to 432dp shows icon
        // only, horizontal. 433 to 640dp stacks the title vertically with one text size. Wider
        // shows a horizontal title with the other size. In swipe mode everything up to 640dp uses
        // the vertical layout. An undefined width (0) falls into the narrowest branch, and a
        // negative width into the widest. Any exception stops the loop silently.
        try {
            final Context context = toolbar.getContext();
            final Menu menu = toolbar.getMenu();
            final int size = menu.size();
            final Resources resources = context.getResources();

            for (int i = 0; i < size; i++) {
                final MenuItem item = menu.getItem(i);
                final LinearLayout actionView = ((LinearLayout) item.getActionView());
                final TextView title = (TextView) actionView.findViewById(R.id.title);
                title.setTypeface(SpanUtils.typefaceRegular);
                title.setText(item.getTitle());

                final ImageView icon = (ImageView) actionView.findViewById(R.id.icon);
                icon.setImageDrawable(item.getIcon());

                if (!swipeMode) {
                    // let's update icons according to the content width
                    if ((configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 432)) {
                        // icon based break down
                        actionView.setOrientation(LinearLayout.HORIZONTAL);
                        // The title's text size is not touched here because the title is hidden.
                        title.setVisibility(View.GONE);
                    } else if ((configuration.screenWidthDp > 432 && configuration.screenWidthDp <= 640)) {
                        // mid break down
                        title.setVisibility(View.VISIBLE);
                        actionView.setOrientation(LinearLayout.VERTICAL);
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.toolbar_menu_title_mid));
                    } else {
                        // text based break down
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.toolbar_menu_title_wide));
                        actionView.setOrientation(LinearLayout.HORIZONTAL);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    // we are in swipe mode
                    if ((configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 640)) {
                        // mid break down
                        title.setVisibility(View.VISIBLE);
                        actionView.setOrientation(LinearLayout.VERTICAL);
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.toolbar_menu_title_mid));
                    } else {
                        // text based break down
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.toolbar_menu_title_wide));
                        actionView.setOrientation(LinearLayout.HORIZONTAL);
                        title.setVisibility(View.VISIBLE);
                    }
                }

                toolbar.getLayoutParams().height = ToolbarUtils.toolbarHeight;
            }
        } catch (Exception e) {
        }
    }
}

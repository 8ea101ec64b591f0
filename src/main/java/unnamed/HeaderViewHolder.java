/*
 * Binds a screen header's views once at construction: both icons are made visible, the back
 * control is shown or hidden by hasBack and calls the activity's back handling when tapped, and
 * the title gets its themed color and the regular typeface. The public fields expose the views
 * plus the context's resources and theme to callers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.R;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class HeaderViewHolder {
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView titleView;

    public final View actionView;

    public final View rootView;
    public final Context context;
    public final Resources resources;
    public final Resources.Theme theme;

    public HeaderViewHolder(View view,
                            final Activity activity,
                            boolean hasBack) {
        this.rootView = view;
        // Context, resources and theme come from the root view, so the title color resolves
        // against that view's theme.
        this.context = rootView.getContext();
        this.resources = context.getResources();
        this.theme = context.getTheme();

        // left/right icons
        leftIcon = (ImageView) view.findViewById(R.id.header_left_icon);
        rightIcon = (ImageView) view.findViewById(R.id.header_right_icon);

        rightIcon.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);

        // back button
        final View leftAction = view.findViewById(R.id.header_back);

        if (hasBack) {
            leftAction.setVisibility(View.VISIBLE);
        } else {
            leftAction.setVisibility(View.GONE);
        }
        // The listener is attached even when the back control is gone, so showing it later needs
        // no extra wiring.
        leftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // title
        titleView = (TextView) view.findViewById(R.id.text);
        titleView.setTextColor(ResourcesCompat.getColor(resources, R.color.header_title_text, theme));
        titleView.setTypeface(SpanUtils.typefaceRegular);

        // action
        actionView = view.findViewById(R.id.header_action);
    }
}

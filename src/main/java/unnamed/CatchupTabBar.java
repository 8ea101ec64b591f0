/*
 * Builds a horizontal, full-width bar of two tabs, replay and live, from an inflated layout and
 * keeps one of them checked. Focus drives selection, not clicks. When an unchecked tab gains
 * focus, the optional listener is told first, and then the checked states of the two tabs are
 * swapped. setCatchupEnabled can remove the replay tab from the layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvenix.android.tv.ui.TvTabView;

public final class CatchupTabBar extends LinearLayout implements View.OnFocusChangeListener {

    private TvTabView catchupTab;
    private TvTabView liveTab;
    private CatchupTabListener listener;

    public CatchupTabBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_catchup_tab_bar, this);
        catchupTab = (TvTabView) findViewById(R.id.widget_catchup_tab_replay);
        // Both tabs share this view as their focus listener, and onFocusChange tells them apart by
        // view id.
        catchupTab.setOnFocusChangeListener(this);
        liveTab = (TvTabView) findViewById(R.id.widget_catchup_tab_live);
        liveTab.setOnFocusChangeListener(this);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A tab that is already checked does nothing when it regains focus, so the listener fires
        // only on an actual switch.
        if (hasFocus && v instanceof TvTabView && !((TvTabView) v).isChecked()) {
            switch (v.getId()) {
                case R.id.widget_catchup_tab_replay:
                    if (listener != null) {
                        listener.onCatchupTabSelected();
                    }
                    catchupTab.setChecked(true);
                    liveTab.setChecked(false);
                    break;

                case R.id.widget_catchup_tab_live:
                    if (listener != null) {
                        listener.onLiveTabSelected();
                    }
                    catchupTab.setChecked(false);
                    liveTab.setChecked(true);
            }
        }
    }

    public void setListener(CatchupTabListener listener) {
        this.listener = listener;
    }

    public void setCatchupEnabled(boolean enabled) {
        // GONE also frees the tab's space in the layout.
        catchupTab.setVisibility(enabled ? VISIBLE : GONE);
    }

    public interface CatchupTabListener {
        void onCatchupTabSelected();
        void onLiveTabSelected();
    }
}

/*
 * Hands one slide button's onClick target to the fragment's navigation listener, which stays null
 * unless the activity implements ItemClickListener.
 */
package unnamed;

import android.view.View;

final class SlideButtonClickListener implements View.OnClickListener {

    final PageSlidesFragment fragment;
    final ButtonModel button;

    SlideButtonClickListener(PageSlidesFragment fragment, ButtonModel button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        fragment.navigation.onItemSelected(button.onClick);
    }

}

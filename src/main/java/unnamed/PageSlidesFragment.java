/*
 * Shows the logo and buttons of a page's first slide, fetched from the link's urlPage when the
 * view is created. SlidesSubscriber fills logo and buttonsContainer and reads resources. It calls
 * showMessage when there is nothing to show or the request fails. The whole view slides left while
 * the drawer is open and back when it closes, starting at once from the drawer state passed in the
 * arguments.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the logo and the buttons of the first slide of a page
 */
public final class PageSlidesFragment extends NavigationFragment {

    private TextView messageView;
    ImageView logo;
    LinearLayout buttonsContainer;
    Resources resources;
    Subscription subscription;

    /**
     * @param isDrawerOpened drawer state at the beginning of the transition
     */
    public static PageSlidesFragment newInstance(@NonNull AppLink clickItem, boolean isDrawerOpened) {
        PageSlidesFragment fragment = new PageSlidesFragment();
        Bundle args = new Bundle();
        args.putParcelable("argument_on_click", clickItem);
        args.putBoolean("argument_is_drawer_opened", isDrawerOpened);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_slides, container, false);

        logo = (ImageView) view.findViewById(R.id.page_slides_logo);
        buttonsContainer = (LinearLayout) view.findViewById(R.id.page_slides_buttons_container);
        messageView = (TextView) view.findViewById(R.id.page_slides_message);
        // Kept invisible until showMessage fades it in.
        messageView.setAlpha(0);

        // Get the intent's extras with the onclick information
        Bundle args = getArguments();
        AppLink link = args.getParcelable("argument_on_click");
        drawerOpened = args.getBoolean("argument_is_drawer_opened");

        String segment = link.urlPage;

        Observable slidesObservable = ApiServices.getCanalService(getActivity()).getPageSlides(segment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        // Drops any earlier request if the view is created again.
        RxUtils.unsubscribeQuietly(subscription);
        subscription = slidesObservable.subscribe(new SlidesSubscriber(this));

        // Must be set before onViewCreated, because animateContent and SlidesSubscriber both read
        // it.
        resources = getResources();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A duration of 0 places the view at once for the drawer state given in the arguments.
        animateContent(drawerOpened, false);
    }

    @Override
    public void onDestroy() {
        // Stops a pending request so that SlidesSubscriber receives nothing after destruction.
        RxUtils.unsubscribeQuietly(subscription);
        super.onDestroy();
    }

    @Override
    public final void onDrawerOpened() {
        animateContent(true, true);
    }

    @Override
    public final void onDrawerClosed() {
        animateContent(false, true);
    }

    private void animateContent(boolean opened, boolean animate) {
        int duration = animate ? 200 : 0;
        if (opened) {
            // An open drawer shifts the view left by half of 90% of the normal drawer width. For a
            // 300 px drawer that is 270 px, so x becomes -135.
            float normalWidth = resources.getDimension(R.dimen.drawer_width_normal) * 0.9f;
            getView().animate().x(-(normalWidth / 2f)).setDuration(duration);
        } else {
            getView().animate().x(0).setDuration(duration);
        }
    }

    void showMessage(String message) {
        messageView.setText(message);
        messageView.animate().alpha(1f);
        // Making the message focusable lets it take focus.
        messageView.setFocusable(true);
    }
}

package unnamed;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.views.custom.ViewPagerCarrousel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * This Fragment represents individual carrousel slides.
 */
public final class CarrouselItemFragment extends Fragment
{
    /**
     * interface for communication events of carrousel clicks
     */
    public interface CarrouselClickListener
    {
        /**
         * Invoked when a carrousel was clicked
         */
        void onCarrouselClicked(final ContentItem item);
    }

    /**
     * click listener interface
     */
    public CarrouselClickListener listener;

    /**
     * Data and resource references
     */
    public ContentItem carrouselItem;   //carrousel data
    private View rootView;               //root view of the fragment
    private ImageView backgroundImage;   //view for displaying the image
    private ImageView logoImage;
    private ImageView thumbnailImage;
    private TextView titleView;
    private Context context;            //the context required for image loading
    private Resources resources;
    private Resources.Theme theme;
    public ViewPagerCarrousel pager;

    /**
     * Factory method for creating new instances of Fragment using the provided parameters.
     */
    public static CarrouselItemFragment newInstance(final ContentItem item)
    {
        // Callers set carrouselItem, pager and listener directly. onCreateView and updateLayout
        // read only those fields.
        final CarrouselItemFragment carrouselItemFragment = new CarrouselItemFragment();
        final Bundle args = new Bundle();
        args.putParcelable("argument_carrousel", item);
        carrouselItemFragment.setArguments(args);
        return carrouselItemFragment;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //restore carrousel data from arguments when the fragment was recreated
        if (carrouselItem == null && getArguments() != null)
        {
            carrouselItem = getArguments().getParcelable("argument_carrousel");
        }

        //retrieve context and resources
        context = getContext();
        resources = getResources();
        theme = context.getTheme();
    }

    /**
     * Nothing is written to the bundle. After recreation, listener and pager have to be
     * assigned again.
     */
    @Override
    public final void onSaveInstanceState(final Bundle args)
    {
        //no state to be saved
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The cached view is reused, so the setup below runs once per fragment instance.
        if (rootView == null)
        {
            //inflate contents from layout file
            rootView = inflater.inflate(R.layout.carrousel_item, container, false);
        }
        else
        {
            //do not recreate existing view on subsequent request
            return rootView;
        }

        if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached())
        {
            return rootView;
        }

        //retrieve carrousel data
        if (carrouselItem == null)
        {
            // Without data the slide stays blank and unclickable, and updateLayout returns early
            // as well.
            return rootView;
        }

        //carousel images
        backgroundImage = (ImageView) rootView.findViewById(R.id.image);    //main carrousel image

        thumbnailImage = (ImageView) rootView.findViewById(R.id.card_overlay);
        if (thumbnailImage != null)
        {
            // The thumbnail starts hidden. The logo success callback later fades it to 0.5.
            thumbnailImage.setVisibility(View.GONE);
        }

        //carrousel can be clicked if it contains an action
        if (carrouselItem != null && carrouselItem.onClick != null && !TextUtils.isEmpty(carrouselItem.onClick.urlPage))
        {
            //handle clicks
            rootView.setOnClickListener(clickListener);

            //add elevation on touch
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // State list animators exist only from API 21. Non-clickable slides get null
                // below, so they do not lift when pressed.
                rootView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.card_state_list_animator));
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            rootView.setStateListAnimator(null);
        }

        //carrousel channel logo view
        logoImage = (ImageView) rootView.findViewById(R.id.card_logo);

        titleView = (TextView) rootView.findViewById(R.id.card_status);

        if (titleView != null)
        {
            titleView.setTypeface(SpanUtils.typefaceDefault);
        }

        //load correct device image according to current configuration
        updateLayout(getContext().getResources().getConfiguration());
        return rootView;
    }


    /**
     * handle clicks
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Clicks are dropped while no listener is set.
            if (listener != null)
            {
                listener.onCarrouselClicked(carrouselItem);
            }
        }
    };


    @Override
    public final void onResume()
    {
        // updateLayout starts new image requests on every resume, not just the first.
        super.onResume();

        //load correct device image according to current configuration
        updateLayout(getContext().getResources().getConfiguration());
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig)
    {
        // A fragment receives this only when its activity handles configuration changes itself.
        super.onConfigurationChanged(newConfig);

        //load correct device image according to new configuration
        updateLayout(newConfig);
    }


    /**
     * Invoked on configuration change or lifecycle initialization.
     */
    private void updateLayout(final Configuration conf)
    {
        //carrousel data's not available
        if (carrouselItem == null)
        {
            return;
        }

        //chooses an image according to screen width
        String url = null;

        //narrow screen
        if (conf.screenWidthDp >= 0 && conf.screenWidthDp <= 635)
        {
            //selects compact image if available, fallback to default image
            if (!TextUtils.isEmpty(carrouselItem.compactImageUrl))
            {
                // Narrow screens span 0 to 635 dp inclusive. Configuration's undefined width of 0
                // counts as narrow.
                url = carrouselItem.compactImageUrl;
                if (pager != null)
                {
                    // Compact pager mode is used only when a compact image exists. A narrow screen
                    // without one falls back to regular mode.
                    pager.setCompactMode();
                }
            }
            else
            {
                url = carrouselItem.imageUrl;
                if (pager != null)
                {
                    pager.setRegularMode();
                }
            }
        }
        //wide screen
        else
        {
            if (pager != null)
            {
                // Wide screens always use regular mode, even when regularImageUrl is empty.
                pager.setRegularMode();
            }
            //selects regular image if available, fallback to default image
            if (!TextUtils.isEmpty(carrouselItem.regularImageUrl))
            {
                url = carrouselItem.regularImageUrl;
            }
            else
            {
                url = carrouselItem.imageUrl;
            }
        }


        //channel logo
        if (logoImage != null)
        {
            //load channel logo, black variant
            if (!TextUtils.isEmpty(carrouselItem.channelLogoUrl))
            {
                // The size placeholder is filled with the logo's base pixel size. Every "/white/"
                // segment is swapped for "/black/".
                final String channelUrl = carrouselItem.channelLogoUrl.replace("{resolutionXY}", "160x121").replace("/white/", "/black/");
                final int width = (int)(160 / App.scaleFactor);
                // The decode size shrinks with App.scaleFactor. At scale 2 the logo is 80×60, since
                // 121 / 2 = 60.5 truncates to 60.
                final int height = (int)(121 / App.scaleFactor);

                final RequestCreator request = Picasso.with(context).load(channelUrl).resize(width, height).noPlaceholder();
                request.noFade();
                request.into(logoImage, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        //animate logo in
                        ScrollHelper.fadeIn(logoImage, 150, 50);

                        //fade the thumbnail
                        ScrollHelper.fadeTo(thumbnailImage, 0.5f, 200);
                    }

                    @Override
                    public void onError()
                    {
                        //do nothing
                    }
                });
            }
            else
            {
                //clear the logo
                logoImage.setImageBitmap(null);
            }
        }

        //main image background
        if (backgroundImage != null)
        {
            try
            {
                // An empty url leaves the background untouched, with no fallback color or title
                // animation.
                if (!TextUtils.isEmpty(url))
                {
                    // The image is decoded into a square of 1280 / imageScale. At scale 2 that is
                    // 640×640, which centerCrop fills.
                    final int size = (int) (1280 / App.scaleFactor);
                    final RequestCreator request = Picasso.with(context).load(url).resize(size, size).noPlaceholder().centerCrop();
                    request.noFade();

                    //animate background in
                    request.into(backgroundImage, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            //fade main background in
                            ScrollHelper.fadeIn(backgroundImage, 150, 0);

                            //if it has title, fade in also
                            if (titleView != null)
                            {
                                // The title appears only when the item is available and is hidden
                                // otherwise. The error path does the same.
                                if (carrouselItem.isAvailable())
                                {
                                    ScrollHelper.fadeIn(titleView, 150, 0);
                                }
                                else
                                {
                                    titleView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError()
                        {
                            //paint background with fallback color
                            backgroundImage.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.carrousel_background, theme));
                            // Made visible here because animateIn only runs on success.
                            backgroundImage.setVisibility(View.VISIBLE);

                            //if it has title, fade in also
                            if (titleView != null)
                            {
                                if (carrouselItem.isAvailable())
                                {
                                    ScrollHelper.fadeIn(titleView, 150, 0);
                                }
                                else
                                {
                                    titleView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }

            }
            catch (final OutOfMemoryError oom)
            {
                //fail silently
            }
        }
    }


    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Runs every time a slide is destroyed.
        App.releaseMemory();
    }

}

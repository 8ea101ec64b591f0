/*
 * Shows one image from a URL passed as an argument, scaled down to fit a box derived from
 * App.scaleFactor. newInstance stores the URL, onCreate reads it back, and onCreateView inflates
 * the view once and starts the load. The load runs again on each configuration change.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

public final class ImageFragment extends Fragment {
    /**
     * Internal fragment views
     */
    private View rootView;
    private ImageView imageView;

    /**
     * When this is null or empty, the view is returned without an image and loadImage does
     * nothing.
     */
    private String imageUrl;

    public static ImageFragment newInstance(final String url) {
        final ImageFragment fragment = new ImageFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("argument_url_image", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            imageUrl = arguments.getString("argument_url_image");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate only once
        if (rootView == null) {
            rootView = inflater.inflate(2130968719, container, false);

            if (getActivity() == null
                    || getActivity().isFinishing()
                    || isRemoving()
                    || isDetached()
                    || TextUtils.isEmpty(imageUrl)) {
                return rootView;
            }

            // The id comes from the design library's R class imported above.
            imageView = (ImageView) rootView.findViewById(R.id.image);

            loadImage();
        }

        return rootView;
    }

    private void loadImage() {
        // Both fields are checked because onConfigurationChanged can run before the image view
        // exists. centerInside with onlyScaleDown keeps the aspect ratio inside the box and never
        // enlarges a smaller image.
        if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
            // The target box is 1024 / App.scaleFactor pixels on each side. For example, density 2.0
            // gives 512 x 512 and 3.0 gives 341 x 341.
            Picasso.with(getContext())
                    .load(imageUrl)
                    .resize((int) (1024.0F / App.scaleFactor), (int) (1024.0F / App.scaleFactor))
                    .centerInside()
                    .onlyScaleDown()
                    .into(imageView, null);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the whole load into the same view, using the current App.scaleFactor.
        loadImage();
    }
}

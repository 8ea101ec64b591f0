/*
 * Dialog showing one store's name and an embedded ShopDetailFragment, with a button that shares
 * the store's details as plain text through a chooser. newInstance places the store in the
 * arguments, which the dialog reads for its title and passes unchanged to the child fragment. The
 * window is sized from dimension resources when first shown and on each configuration change, and
 * dismissed instead when the fragment has no activity or is detached.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ShopShareDialogFragment extends DialogFragment implements View.OnClickListener {

    private View shareButton;
    private ShopDetailFragment shopDetailFragment;

    /**
     * The store travels as a Parcelable argument, so it is restored with the fragment after
     * recreation.
     */
    public static DialogFragment newInstance(StoreLocation store) {
        DialogFragment fragment = new ShopShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTENT_SHOP_EXTRA", store);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dialog);
    }


    //------------------------------------------------------------------------------------------------------------------
    // Dialog lifecycle
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Sizing waits until the dialog is shown, because the window layout is applied then.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getDialog() != null) {
                    if (getActivity() == null || isDetached()) {
                        getDialog().dismiss();
                    } else {
                        resizeDialog();
                    }
                    // The listener is cleared so sizing on show runs only once; later changes go
                    // through onConfigurationChanged.
                    getDialog().setOnShowListener(null);
                }

            }
        });


        View rootView = inflater.inflate(R.layout.fragment_shop_selection, container, false);

        TextView textTitreDialogue = (TextView) rootView.findViewById(android.support.v4.R.id.title);
        shareButton = rootView.findViewById(R.id.mail_action);
        shareButton.setOnClickListener(this);

        StoreLocation shop = getArguments().getParcelable("INTENT_SHOP_EXTRA");
        textTitreDialogue.setText(shop.storeName);

        shopDetailFragment = new ShopDetailFragment();
        // The child receives the same arguments, so it reads the same store under the same key.
        shopDetailFragment.setArguments(getArguments());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.share_detail, shopDetailFragment);
        transaction.commit();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null || isDetached()) {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        } else {
            resizeDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            // Nothing is shared until the child fragment has its detail loaded; until then taps on
            // the button do nothing.
            if (shopDetailFragment.detail != null) {
                // Use the share button
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.emailSubject, shopDetailFragment.detail.name));

                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.emailContent,
                        shopDetailFragment.detail.name,
                        shopDetailFragment.detail.getStreetAddress(),
                        shopDetailFragment.detail.openingHours,
                        shopDetailFragment.detail.phone));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Utility methods
    //------------------------------------------------------------------------------------------------------------------
    private void resizeDialog() {

        // Both sizes come from dimension resources, so they can differ per screen configuration.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_height);

        getDialog().getWindow().setLayout(width, height);
    }
}

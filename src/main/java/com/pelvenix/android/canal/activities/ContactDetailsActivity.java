package com.pelvenix.android.canal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.ShopDetailFragment;
import unnamed.StoreLocation;

/**
 * A shop of the contacts map on a phone: its ShopDetailFragment as the whole screen (on larger
 * screens the map shows it in a ShopShareDialogFragment).
 */
public class ContactDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_SHOP = "INTENT_SHOP_EXTRA";

    public static Intent newIntent(Context context, StoreLocation shop) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(EXTRA_SHOP, shop);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            StoreLocation shop = getIntent().getParcelableExtra(EXTRA_SHOP);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ShopDetailFragment.newInstance(shop))
                    .commit();
        }
    }
}

package com.pelvenix.android.canal.fragments.templates;

import android.support.v4.app.Fragment;

/**
 * The programme detail page shown in the detail container (FragmentNavigator keeps a single back
 * stack entry for it).
 */
public class DetailPageFragment extends Fragment {
}

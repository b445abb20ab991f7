/*
 * Builds the help list in code rather than from a layout, and starts a help screen for the tapped
 * row. The label array, the icon array and the switch in getActivityForPosition are tied together
 * only by index, so reordering or inserting a row means changing all three. The click listener
 * passes the row position straight to getActivityForPosition and starts the Intent it returns.
 */
package com.velvivia.senseye.view.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.activities.ContactActivity;
import com.velvivia.senseye.view.activities.FaqActivity;
import com.velvivia.senseye.view.activities.ForgotPasswordActivity_;
import com.velvivia.senseye.view.activities.TestPortsActivity;
import com.velvivia.senseye.view.components.adapters.HelpListAdapter;

/**
 * Help panel of the sign-in screen for users who are not signed in: forgotten password, FAQ,
 * contact and the port test. A platform fragment, because SignInActivity adds it through
 * getFragmentManager.
 */
public class SignInHelpFragment extends Fragment {

    /**
     * The fragment keeps no arguments or fields, so a fresh instance is all that is needed.
     */
    public static SignInHelpFragment newInstance() {
        return new SignInHelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not used, so the list gets no layout parameters from it.
        ListView helpList = new ListView(inflater.getContext());

        // Labels and icons are paired by index, as in HelpActivity.
        String[] options = new String[]{
                getString(R.string.forgot_password),
                getString(R.string.help_item_faqs),
                getString(R.string.help_item_contact_us),
                getString(R.string.help_item_test_ports),
        };
        int[] images = new int[]{
                R.drawable.ic_menu_user_profile_unselected,
                R.drawable.ic_faqs,
                R.drawable.ic_contactus,
                R.drawable.ic_options_test_ports,
        };
        // Row i takes label options[i] and icon images[i], and its click position i is looked up
        // in the switch below.
        helpList.setAdapter(new HelpListAdapter(getActivity(), options, images));

        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(getActivityForPosition(position));
            }
        });
        return helpList;
    }

    /**
     * The FAQ row, position 1, has no case of its own and reaches FaqActivity through default, as
     * would any position above 3. For example, position 1 gives FaqActivity and position 2 gives
     * ContactActivity.
     */
    private Intent getActivityForPosition(int position) {
        switch (position) {
            case 0: return new Intent(getActivity(), ForgotPasswordActivity_.class);
            case 2: return ContactActivity.from(getActivity());
            case 3: return TestPortsActivity.from(getActivity());
            default: return FaqActivity.from(getActivity());
        }
    }
}

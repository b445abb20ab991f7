/*
 * Forwards every click to the given fragment's showEmailActivity, which opens the email screen for
 * the loaded dashboard.
 */
package com.velvivia.senseye.view.fragments;

import android.view.View;

/*package-local*/ class EmailButtonClickListener implements View.OnClickListener {

    final BaseDashboardFragment fragment;

    /*package-local*/ EmailButtonClickListener(BaseDashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEmailActivity();
    }


}

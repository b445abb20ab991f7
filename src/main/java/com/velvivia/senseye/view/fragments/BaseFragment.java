/*
 * Gives fragments shared helpers that forward to the hosting activity and application: screen
 * tracking, info and error messages, the app's main color and the auth token. It also keeps the
 * last value passed to setUserVisibleHint so that subclasses can read it through isVisibleToUser.
 * Most helpers cast getActivity() or its application, so they need the fragment attached to a
 * WibeeeBaseActivity.
 */
package com.velvivia.senseye.view.fragments;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;

public abstract class BaseFragment extends Fragment {

    private boolean  visibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    protected WiBeeeApplication getCustomApplication(){
        return (WiBeeeApplication) getActivity().getApplication();
    }

    protected void trackScreenView(String title){
        getCustomApplication().trackScreenView(title);
    }

    protected void showInfoMessage(int id) {
        getBaseActivity().showInfoMessage(id);
    }

    protected void showGenericErrorMessage() {
        getBaseActivity().showGenericErrorMessage();
    }

    protected WibeeeBaseActivity getBaseActivity() {
        return (WibeeeBaseActivity) getActivity();
    }

    protected int getMainColor(){
        return ContextCompat.getColor(getActivity(), R.color.main_color_app) ;
    }

    protected String getAuthToken() {
        WibeeeBaseActivity activity = getBaseActivity();
        // Returns null when no activity is attached; the other helpers have no such check.
        return activity != null ? activity.getAuthToken() : null ;
    }

}

/*
 * Creates a new-device screen through its NewDeviceFragment_ subclass, with an empty argument
 * bundle and no behaviour of its own.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class NewDeviceFragment extends Fragment {

    public static NewDeviceFragment newInstance() {
        Bundle args = new Bundle();
        NewDeviceFragment fragment = new NewDeviceFragment_();
        fragment.setArguments(args);
        return fragment;
    }
}

package com.velvivia.senseye.view.fragments;

/**
 * A page of the direct firmware update wizard; same shape as an installation page (title,
 * message, image, optional animation, fadeInAnimation).
 */
public class DirectUpdateFirmwareFragment extends DeviceInstallationFragment {

    public static DirectUpdateFirmwareFragment newInstance(String title, String message, int imageResourceId, boolean animation) {
        DirectUpdateFirmwareFragment fragment = new DirectUpdateFirmwareFragment();
        fragment.setArguments(createArguments(title, message, imageResourceId, animation));
        return fragment;
    }
}

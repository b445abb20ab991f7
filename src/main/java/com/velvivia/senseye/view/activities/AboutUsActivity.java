package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.models.AboutUsTO;
import com.velvivia.senseye.utils.ApplicationUtils;

/**
 * About-us page of the help menu: title, text and web address from the help assets. Its
 * underscore subclass binds the views and then calls initActivity.
 */
public class AboutUsActivity extends BaseNavigationUpActivity {

    Toolbar toolbar;
    TextView aboutTitle;
    TextView aboutUs;
    TextView web;

    public static Intent from(Context context) {
        return new Intent(context, AboutUsActivity_.class);
    }

    void initActivity() {
        setDisplayHomeAsUpEnabled(toolbar);

        // Null when the asset is missing or unreadable; the page then stays empty.
        AboutUsTO aboutUsTO = ApplicationUtils.loadAboutUs(this);
        if (aboutUsTO != null) {
            aboutTitle.setText(aboutUsTO.getTitle());
            aboutUs.setText(aboutUsTO.getAboutUs());
            web.setText(aboutUsTO.getWeb());
            Linkify.addLinks(web, Linkify.WEB_URLS);
        }
    }
}

/*
 * Base activity whose toolbar Up button hides the soft keyboard and then acts like Back; it also
 * offers a helper for the slide-in transition.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velvivia.senseye.R;

public abstract class BaseNavigationUpActivity extends BaseBusActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void hideKeyboard() {
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if(view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void slideInAnimation() {
        // Applies to the transition just requested, so call it right after starting an activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.idle);
    }

}

/*
 * Popup sized to its content that closes on an outside touch. Its one item closes the popup and
 * then starts MyAlreadyReleasedHouseActivity by class name.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.huibo.R;

/** Rental "more" menu (popup_rental_more): opens the list of the user's own published houses. */
public class RentalMorePopupWindow extends PopupWindow {

    public RentalMorePopupWindow(Activity activity) {
        // Inflated with no parent, so the XML root's layout params are dropped; the size comes
        // from the WRAP_CONTENT values here.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_rental_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_rentalMyReleased).setOnClickListener(v -> {
            dismiss();
            // The activity is named by a string, so renaming or moving it fails only at run time,
            // with ActivityNotFoundException.
            activity.startActivity(new Intent().setClassName(activity,
                    "com.app.huibo.activity.MyAlreadyReleasedHouseActivity"));
        });
    }
}

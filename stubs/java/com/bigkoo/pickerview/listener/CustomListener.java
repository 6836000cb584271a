package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's CustomListener (the library is not served here); only the
 * members this app calls. Receives the inflated custom layout so the app can bind its buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}

/*
 * Shows the activity_zip_test layout. onButtonClickUnZip takes a View, the signature Android needs
 * for a handler named in a layout's android:onClick.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.cloudrouter.R;

public class ZipTestActivity extends Activity {

    public void onButtonClickUnZip(View view) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zip_test);
        super.onCreate(savedInstanceState);
    }
}

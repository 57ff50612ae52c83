/*
 * Displays the string from the launching intent's "KY_TEXT" extra in the description view, and
 * simply finishes when back is handled.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.widget.TextView;

import com.quito.guide.R;

public class GuideAboutYourVoyageActivity extends AbstractMtripActivity {

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_about_your_voyage);

        TextView desTv = (TextView) findViewById(R.id.descriptionTV);
        desTv.setText(getIntent().getStringExtra("KY_TEXT"));
    }
}

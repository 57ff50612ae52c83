package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velbevik.util.AppConfig;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class SubmitChangeActivity extends AbstractMtripActivity {

    /**
     * Assigned in initServices and set to null in onDestroy, so handleBack checks it before asking
     * for its window token.
     */
    EditText inputField;

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripActivity#handleBack()
     */
    @Override
    protected final void handleBack() {
        if (this.inputField != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.inputField.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velbevik.view.AbstractMtripActivity#initServices()
     */
    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.submit_change_activity);
        this.inputField = (EditText) findViewById(R.id.submitChangeEditText);

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                final String text = inputField.getText().toString();

                // Blank text skips saving but still reaches finish(), so an empty submit behaves
                // like closing the screen.
                if (!StringUtils.isBlank(text)) {
                    // Any exception from the id lookup or the save is swallowed. The user then
                    // sees no toast, and the screen still closes.
                    try {
                        // The POI id comes from a settings key built from this class name and the
                        // app name; the title comes from the title_key extra, -1 when absent.
                        // The place's key is stored by its detail page; the correction is kept
                        // under the place's guide id.
                        if (getTripDao().saveSuggestion(
                                tripDatabase.getIdMtripFromTable(
                                        settings.getInt("id_poi_key_of_br_" + SubmitChangeActivity.class.getName() + "_"
                                                + AppConfig.getInstance(getApplicationContext()).getAppName()), "ZATTRACTION"),
                                inputField.getText().toString(),
                                getIntent().getIntExtra("title_key", -1))) {
                            // Shown only when saveSuggestion returns true. A false result closes
                            // the screen silently.
                            MtripUtils.showShortToast(SubmitChangeActivity.this, R.string.Thank_You);
                        }
                    } catch (final Exception e) {
                    }
                }

                finish();
            }
        });

        // The keyboard is toggled after the layout is set, and before the field gets its starting
        // text.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // When the KY_TEXT extra is absent, getStringExtra returns null, which a TextView shows as
        // empty text.
        this.inputField.setText(getIntent().getStringExtra("KY_TEXT"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.inputField = null;
    }
}

/*
 * Converts a typed amount between the trip's currency and the user's preferred currency on a
 * screen with its own keypad. initServices reads both rates once and then wires the swap, update,
 * cancel, digit and decimal-point buttons. The digit buttons go through appendDigit, which extends
 * amountField and recomputes the result through trimToTwoDecimals. fromRate, toRate, isReversed
 * and amountField are the state these listeners share, so initServices must set them before any
 * click arrives. The update button runs DataSyncer on a worker thread and reports back to handler3
 * with a string resource id.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.model.NamedPlace;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CurrencyConverterActivity extends AbstractMtripActivity {

    /**
     * Rate of the trip currency and rate of the preferred currency, both read once in
     * initServices; toRate keeps its default of 0 when no preferred currency is stored.
     */
    double fromRate;
    double toRate;
    /**
     * Conversion direction shared by the swap button and appendDigit: false computes amount *
     * fromRate / toRate and true computes amount * toRate / fromRate. With fromRate 2, toRate 4
     * and amount 10, false gives 5 and true gives 20.
     */
    boolean isReversed = false;
    /**
     * Holds the typed amount as text; each conversion parses it with Double.valueOf.
     */
    TextView amountField;
    TextView lastUpdateView;

    // handler for the updating of currency
    final Handler handler3 = new CurrencyHandler(this);

    /**
     * Without a trip currency this leaves through handleBack and registers no listeners; otherwise
     * it loads the rates, fills the two symbol labels and wires every button.
     */
    @Override
    protected final void initServices(Bundle aSavedInstanceState) {
        super.initServices(aSavedInstanceState);
        trackScreenChecked("Others/Currency_Converter", true);
        setContentView(R.layout.currency_converter_activity);
        // The return value is discarded; the call comes before tripDatabase is read.
        getTripDao();
        final NamedPlace fromCurrency = tripDatabase.getCurrency();
        if (fromCurrency == null) {
            handleBack();
        } else {
            final NamedPlace toCurrency = AppPreferences.getCurrency(tripDatabase);
            fromRate = fromCurrency.rate;
            if (toCurrency != null) {
                toRate = toCurrency.rate;
            }
            final TextView fromSymbolView = (TextView) findViewById(R.id.symbolFieldTV);
            final TextView toSymbolView = (TextView) findViewById(R.id.symbolResultConvTV);
            // symbolResultConvTV starts with the trip currency and symbolFieldTV with the
            // preferred one; every swap press exchanges them.
            toSymbolView.setText(fromCurrency.name);
            if (toCurrency != null) {
                fromSymbolView.setText(toCurrency.name);
            }
            amountField = (TextView) findViewById(R.id.searchFieldTV);
            final TextView resultView = (TextView) findViewById(R.id.convertorResultTV);
            // swap button handling
            findViewById(R.id.switchConverterIV).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A parse or BigDecimal exception ends the handler quietly, so isReversed is
                    // not flipped on that press.
                    try {

                        String amount = amountField.getText().toString();
                        // Switching into the reversed direction, so the result uses toRate /
                        // fromRate, the same formula appendDigit applies while isReversed is true.
                        if (!isReversed) {
                            fromSymbolView.setText(fromCurrency.name);
                            if (toCurrency != null) {

                                toSymbolView.setText(toCurrency.name);
                            }
                            // An empty amount clears the result instead of passing "" to
                            // Double.valueOf.
                            if (StringUtils.isEmpty(amount)) {
                                resultView.setText("");

                            }
                            else {
                                // new BigDecimal(double) prints the exact binary value, so 0.1
                                // becomes
                                // 0.1000000000000000055511151231257827021181583404541015625, and
                                // trimToTwoDecimals cuts that to 0.10.
                                resultView.setText(trimToTwoDecimals(String.valueOf(new BigDecimal(Double.valueOf(amount) * toRate
                                        / fromRate))));
                            }
                            isReversed = true;
                        } else {
                            toSymbolView.setText(fromCurrency.name);
                            if (toCurrency != null) {

                                fromSymbolView.setText(toCurrency.name);
                            }
                            if (StringUtils.isEmpty(amount)) {
                                resultView.setText("");

                            } else {
                                resultView.setText(trimToTwoDecimals(String.valueOf(new BigDecimal(Double.valueOf(amount) * fromRate
                                        / toRate))));
                            }
                            isReversed = false;
                        }
                    }
                    catch (Exception ignore) {
                    }
                }
            });
            // last update of currencies
            lastUpdateView = (TextView) findViewById(R.id.lastUpdateTV);
            // Set once when the screen opens.
            lastUpdateView.setText(getLastUpdateText());

            // update currencies button
            findViewById(R.id.updateCurrencyBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network only a toast is shown and no thread starts.
                    if (StringUtils.isNetworkAvailable(getApplicationContext())) {
                        showLoading(93);
                        // we are putting a sync process in another thread to
                        // avoid buzing the UI with a long fetching of the
                        // web-services
                        new Thread(new Runnable() {
                            public void run() {
                                DataSyncer aDataSyncer = new DataSyncer(getApplicationContext(), getTripDao(),
                                        getSettingsDao());
                                try {
                                    // Runs off the UI thread and passes only a string resource id
                                    // as the message: Currency_Update_Done on success, and
                                    // Currency_Update_Error when updateCurrencies returns false or
                                    // throws.
                                    if (aDataSyncer.updateCurrencies()) {
                                        handler3.sendEmptyMessage(R.string.Currency_Update_Done);
                                    } else {
                                        handler3.sendEmptyMessage(R.string.Currency_Update_Error);
                                    }

                                }
                                catch (Exception ignore) {
                                    handler3.sendEmptyMessage(R.string.Currency_Update_Error);
                                }
                                finally {
                                    // Runs whether the update succeeded, failed or threw.
                                    aDataSyncer.release();
                                }

                            }
                        }).start();
                    } else {
                        MtripUtils.showShortToast(CurrencyConverterActivity.this, R.string.No_network_is_detected);
                    }
                }
            });

            // cancel button handling
            findViewById(R.id.cancel1IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Resets both fields to "0", so the next digit gives "07", which
                        // Double.valueOf still reads as 7.
                        amountField.setText("0");
                        resultView.setText("0");
                    }
                    catch (Exception ignore) {
                    }
                }
            });

            // number handling
            findViewById(R.id.number0IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each digit button hands resultView and its own digit resource to
                    // appendDigit.
                    appendDigit(resultView, R.string.number_0);
                }

            });
            findViewById(R.id.number1IV).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_1);
                }
            });

            findViewById(R.id.number2IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_2);
                }
            });
            findViewById(R.id.number3IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_3);
                }
            });
            findViewById(R.id.number4IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_4);
                }
            });
            findViewById(R.id.number5IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_5);
                }
            });
            findViewById(R.id.number6IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_6);
                }
            });
            findViewById(R.id.number7IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_7);
                }
            });
            findViewById(R.id.number8IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_8);
                }
            });
            findViewById(R.id.number9IV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(resultView, R.string.number_9);
                }
            });

            findViewById(R.id.virguleIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String amount = amountField.getText().toString();
                    // Adds a point only if the amount has no point and no space yet and is shorter
                    // than 8 characters.
                    if (!amount.contains(" ") && !amount.contains(".") && amount.length() < 8)
                        amountField.append(".");
                }

            });

        }
    }

    /**
     * Builds the "last update" label from the stored currency timestamp, which is kept in seconds.
     */
    final CharSequence getLastUpdateText() {
        SimpleDateFormat sdf;

        // The DAO timestamp is divided by 1000 and is used only when neither preference key is
        // stored.
        Long now = getTripDao().getUpdateTimestamp() / 1000;
        // Lookup order: timestampVersionCurrency, then TIME_STAMP, then now.
        long timestampVersionCurrency = settings.getLong("timestampVersionCurrency",
                settings.getLong("TIME_STAMP", now));
        // show last update date
        try {
            // Takes the date pattern from resources and falls back to the literal "MMM d" if the
            // pattern is rejected as invalid.
            sdf = new SimpleDateFormat(getString(R.string.MMM_d), AppPreferences.getLocale(getApplicationContext()));
        } catch (IllegalArgumentException aE) {
            sdf = new SimpleDateFormat("MMM d", AppPreferences.getLocale(getApplicationContext()));
        }
        Calendar calendar = Calendar.getInstance();
        // Seconds are turned back into milliseconds for Calendar.
        calendar.setTimeInMillis(timestampVersionCurrency * 1000);

        return getString(R.string.Last_update_tow_points__STRING, sdf.format(calendar.getTime()));
    }

    /**
     * Appends one digit to amountField and rewrites target with the converted value in the current
     * direction; any parse failure is swallowed and the fields stay as they were.
     */
    public final void appendDigit(TextView target, int key) {
        try {
            String amount = amountField.getText().toString();
            // Accepts a digit only while the amount has at most 6 characters, so the field reaches
            // at most 7 before trimming.
            if (amount.length() <= 6) {
                //append new digit
                amount += getString(key);
                // Trimming keeps at most two decimals, so "1.23" plus "4" is shown as 1.23.
                amountField.setText(trimToTwoDecimals(amount));
                if (isReversed) {
                    //compute converted value
                    target.setText(trimToTwoDecimals(String
                            .valueOf(new BigDecimal(Double.valueOf(amount) * toRate / fromRate))));
                } else {
                    target.setText(trimToTwoDecimals(String.valueOf(new BigDecimal(Double.valueOf(amountField.getText().toString())
                            * fromRate / toRate))));
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Closes the screen when the intent carries facebook-session as true; otherwise opens the More
     * panel.
     */
    @Override
    protected final void handleBack() {
        if (getIntent() != null && getIntent().getBooleanExtra("facebook-session", false)) {
            finish();
        } else {
            Navigator.getInstance().startMorePanel(this);
        }
    }

    /**
     * Truncates without rounding to at most two digits after the last point. "12.3456" has its
     * point at index 2, and 5 < 7, so it becomes "12.34"; "12.3" is returned as it is.
     */
    static String trimToTwoDecimals(String value) {
        String result = value;
        // Null and strings shorter than 2 characters are returned unchanged.
        if (!(value == null || (value != null && value.length() < 2))) {
            int dec = value.lastIndexOf(".");
            if (dec != -1 && (dec + 3) < value.length()) {
                result = value.substring(0, dec + 3);
            }
        }
        return result;
    }
}

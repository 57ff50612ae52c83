/*
 * Opens the More panel from the home with Navigator and starts the converter from it, picking up
 * each screen with Screens.next from the one that started it. The test then presses keypad buttons
 * and compares the result field against the rates shipped in the guide database. It checks the
 * currency symbols before and after the swap button.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.velbevik.Navigator;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The converter of the More panel computes with the rates the guide database ships. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CurrencyConverterTest {
    @Test
    public void convertsTheHomeCurrencyIntoTheGuideCurrency() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        assertTrue(Screens.text(more), Screens.text(more).contains("Currency Converter"));

        Navigator.getInstance().startCurrencyConverter(more);
        CurrencyConverterActivity converter = Screens.next(more);
        TextView amount = (TextView) converter.findViewById(R.id.searchFieldTV);
        TextView result = (TextView) converter.findViewById(R.id.convertorResultTV);
        assertEquals("USD", ((TextView) converter.findViewById(R.id.symbolFieldTV)).getText().toString());
        assertEquals("EUR", ((TextView) converter.findViewById(R.id.symbolResultConvTV)).getText().toString());

        // Clearing first keeps the typed digits from being appended to any amount already shown,
        // so two presses of the 1 key give exactly 11.
        converter.findViewById(R.id.cancel1IV).performClick();
        converter.findViewById(R.id.number1IV).performClick();
        converter.findViewById(R.id.number1IV).performClick();
        assertEquals(11.0, Double.parseDouble(amount.getText().toString()), 0);
        // With the shipped rates, 11 USD converts to 10 EUR, so one dollar is 10/11, about 0.909
        // euro.
        assertEquals(10.0, Double.parseDouble(result.getText().toString()), 0.001);

        // After the swap the amount is taken as euros and converted back at the inverse rate: 11 ×
        // 11/10 = 12.1. The 0.001 tolerance absorbs rounding of the rate.
        converter.findViewById(R.id.switchConverterIV).performClick();
        assertEquals("EUR", ((TextView) converter.findViewById(R.id.symbolFieldTV)).getText().toString());
        assertEquals(12.1, Double.parseDouble(result.getText().toString()), 0.001);
    }
}

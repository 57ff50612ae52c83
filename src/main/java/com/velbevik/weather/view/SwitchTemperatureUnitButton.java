/*
 * Labels the two segments of the inherited switch: the Celsius text goes to the first segment and
 * the Fahrenheit text to the second, each found by its view id in the switch's layout.
 */
package com.velbevik.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

/**
 * Celsius / Fahrenheit switch: checked means Celsius (the first segment).
 */
public class SwitchTemperatureUnitButton extends SwitchButton {

    public SwitchTemperatureUnitButton(final Context context) {
        super(context);
    }

    public SwitchTemperatureUnitButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setCelsiusLabel(final String label) {
        setSegmentText(R.id.firstBtn, label);
    }

    public final void setFahrenheitLabel(final String label) {
        setSegmentText(R.id.secondBtn, label);
    }

    /**
     * Looks the segment up under this view; when the layout has no view with that id, the label is
     * dropped without error.
     */
    private void setSegmentText(final int id, final String label) {
        final TextView segment = (TextView) findViewById(id);
        if (segment != null) {
            segment.setText(label);
        }
    }
}

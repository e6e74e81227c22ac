/*
 * Pads NumberPicker values to at least two digits, e.g. 7 shows as "07" and 12 as "12".
 */
package es.melvono.controller.utils;

import android.widget.NumberPicker;

public class TwoDigitFormatter implements NumberPicker.Formatter {
    public String format(int value) {
        return String.format("%02d", value);
    }
}

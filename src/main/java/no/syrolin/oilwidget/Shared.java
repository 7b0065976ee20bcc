package no.syrolin.oilwidget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import no.syrolin.oilwidget.com.apiDataFormat;

public class Shared {

    /**
     * Tries the caller's text and colours first. Color.parseColor throws IllegalArgumentException
     * on a malformed colour, and in that case the text is replaced by the upper-cased first letter
     * of mainRic, in white on purple. An empty or null mainRic makes that attempt fail as well,
     * and both errors are only printed.
     */
    public static void setNewsImg(Context context, String mainRic, String fallbackBgColor, String fallbackText, String fallbackTxtColor, TextView txt) {
        try {
            txt.setText(fallbackText);
            txt.setTextColor(Color.parseColor(fallbackTxtColor));
            txt.setBackgroundColor(Color.parseColor(fallbackBgColor));
        } catch (Exception e1) {
            try {
                String firstLetter;
                firstLetter = mainRic.substring(0, 1);
                firstLetter = firstLetter.toUpperCase();
                txt.setText(firstLetter);
                txt.setTextColor(Color.parseColor("#ffffff"));
                txt.setBackgroundColor(Color.parseColor("#B100C1"));

            } catch (Exception e2) {
                e2.printStackTrace();

            }
            e1.printStackTrace();
        }
    }

    /**
     * Generate EnergyData model from apies
     * @param context
     * @param ric
     * @param labelRes
     * @param currency
     * @param ico
     * @param quote1
     * @param quote2
     */
    public static EnergyData getEnergyData(Context context, String ric, int labelRes, String currency, int ico, apiDataFormat quote1, apiDataFormat quote2) {
        String label = "";
        // Both quotes give quote1's price data plus quote2's last price as the final field. quote1
        // alone passes null there. Without quote1 the four-argument constructor is used, so a
        // quote2 on its own is ignored. A labelRes of 0 or less leaves the label empty in the
        // first two branches.
        if (null != quote1 && null != quote2) {
            if (labelRes > 0) {
                label = context.getResources().getString(labelRes);
            }
            return new EnergyData(
                    ric,
                    label,
                    currency,
                    ico,
                    quote1.getLastTradePriceOnly(),
                    quote1.getChange(),
                    quote1.getDaysRange(),
                    quote1.getOpen(),
                    quote2.getLastTradePriceOnly()
            );
        } else if (null != quote1) {
            if (labelRes > 0) {
                label = context.getResources().getString(labelRes);
            }
            return new EnergyData(
                    ric,
                    label,
                    currency,
                    ico,
                    quote1.getLastTradePriceOnly(),
                    quote1.getChange(),
                    quote1.getDaysRange(),
                    quote1.getOpen(),
                    null
            );
        } else {
            return new EnergyData(
                    ric,
                    context.getResources().getString(labelRes),
                    currency,
                    ico
            );
        }
    }
}

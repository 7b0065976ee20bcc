package no.syrolin.oilwidget;

/**
 * Home-screen widget, medium: prices, locations and update time.
 */
public class WidgetMedium extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_medium;
    }
}

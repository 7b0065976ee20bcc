package no.syrolin.oilwidget;

/**
 * Home-screen widget, medium fancy: prices, changes with arrows, locations and update time.
 */
public class WidgetMediumFancy extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_medium_fancy;
    }
}

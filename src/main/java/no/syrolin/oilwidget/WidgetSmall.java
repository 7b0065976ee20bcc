package no.syrolin.oilwidget;

/**
 * Home-screen widget, small: WTI and Brent prices with arrows.
 */
public class WidgetSmall extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_small;
    }
}

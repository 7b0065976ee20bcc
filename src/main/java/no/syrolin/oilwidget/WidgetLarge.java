package no.syrolin.oilwidget;

/**
 * Home-screen widget, large: as medium fancy, in larger text.
 */
public class WidgetLarge extends WidgetBase {

    @Override
    public int GetViewID() {
        return R.layout.widget_large;
    }
}

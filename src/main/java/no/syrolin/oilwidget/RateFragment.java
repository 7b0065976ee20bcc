/*
 * Builds the rating prompt as an AlertDialog with a title, a message, a star icon and two buttons.
 * Tapping the positive button hands the hosting activity to usage.rateApp. The negative button has
 * an empty handler, so declining only closes the dialog through the builder's default dismissal
 * and records nothing.
 */
package no.syrolin.oilwidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import no.syrolin.oilwidget.com.usage;

public class RateFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.RateFragmentTitle))
                .setMessage(getResources().getString(R.string.RateFragmentMessage))
                .setIcon(R.drawable.ic_star_border_black_24dp)
                .setPositiveButton(getResources().getString(R.string.RateFragmentRate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getActivity() is evaluated when the button is tapped, not when the
                        // dialog is built, so it refers to whichever activity hosts the fragment
                        // at that moment.
                        usage.rateApp(getActivity());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.RateFragmentNoThanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User canceled the dialog.
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

/*
 * Builds one of several alert dialogs, chosen by an integer id that newInstance stores in the
 * argument bundle: a year chooser, a loading title, a language picker, and three one-button
 * messages. Text comes from string resources looked up by name, most of them suffixed with the
 * interface language code. A choice is reported by casting the host activity to MyListener or
 * LangListener at click time, so the host must implement whichever interface its dialog uses. An
 * id that matches no case gives a null dialog.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

import org.dramevia.dailyreadingslib.R;

public class Dialogs extends DialogFragment {
SharedPreferences.Editor editor;
    /**
     * This is set from getActivity in onCreateDialog and used for every resource lookup there.
     */
    Context context;
    /**
     * The values go into the argument bundle so that onCreateDialog can read them again after the
     * fragment is re-created. mDate is stored under the key "year" and is read only by the year
     * dialog.
     */
    public static Dialogs newInstance(int num, String ilang, String clang, String mDate) {

        //create bundle
        Dialogs f = new Dialogs();
        Bundle args = new Bundle();
        //create arguments for number to pass
        args.putInt("num", num);
        args.putString("year", mDate); //needed for the yearly dialogue
        args.putString("contentLanguage", clang);
        args.putString("interfaceLanguage", ilang);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //get types
        Integer type = getArguments().getInt("num");
        final String clang = getArguments().getString("contentLanguage");
        final String ilang = getArguments().getString("interfaceLanguage");
        final String mDate = getArguments().getString("year");
        context = getActivity();

        Integer currentYear;
        switch(type)
        {
            // The year dialog offers currentYear-1, currentYear and currentYear+1 in that order.
            // For a device year Y and mDate "Y+1", the list is Y, Y+1, Y+2. For mDate "Y+3", it
            // falls back to Y-1, Y, Y+1.
            case Constants.DATE_DIALOG_ID: //lectionary year selection
                int y = Calendar.getInstance().get(Calendar.YEAR);
                currentYear = y;
                try
                {
                    // A year up to one from the device year passes the check below. Any other year
                    // leaves currentYear at the device year, as does an unparsable or null string,
                    // which ends in the catch.
                    int t = Integer.parseInt(mDate);
                    //make sure date is no more than one year from the server date:
                    if (t < currentYear-1 || t > currentYear+1)
                    {
                        //do nothing
                    }
                    else
                    {
                        currentYear = Integer.parseInt(mDate);
                    }
                }
                catch (NumberFormatException e)
                {
                    // After a failed parse, currentYear keeps the device year.
                    System.out.println("Could not parse " + e);
                }
                final Integer previousYear = currentYear - 1;
                final Integer nextYear = currentYear + 1;
                final CharSequence[] itemList2 = {
                        previousYear.toString(),
                        currentYear.toString(),
                        nextYear.toString()
                };
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                return builder2
                        .setTitle(context.getString(context.getResources().getIdentifier(
                                "select", "string", context.getPackageName())))
                        .setItems(itemList2, new DialogInterface.OnClickListener() {
                            private MyListener mListener;
                            @Override
                            public void onClick(DialogInterface mDialog, int which) {
                                // The chosen year is reported as its text, not as a number.
                                String selection = itemList2[which].toString();
                                mListener = (MyListener) getActivity();
                                mListener.onDialogComplete(selection);
                            }
                        })
                        .setNegativeButton(getString(
                                getResources().getIdentifier(
                                    "dialog_cancel", "string", context.getPackageName())),
                                null)
                        .create();

            // The loading dialog has a title only, with no message or buttons.
            case Constants.LOADING_DIALOG_ID: //loading message
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                return builder
                        .setTitle(context.getString(
                                context.getResources().getIdentifier(
                                        "gen_loading_"+ilang, "string", context.getPackageName())))
                        .create();
            }
            case Constants.LANGUAGE_DIALOG_ID: //language selection dialogue
                // These codes must line up index for index with R.array.interfaceLangArray: the
                // array supplies the labels shown, and these codes are what gets reported. lp
                // preselects the entry matching the content language and stays 0, the first entry,
                // when none matches.
                final String[] temp_itemList = new String[] {"en", "el", "ar"};
                String[] itemList = getResources().getStringArray(R.array.interfaceLangArray);
                int lp = 0;
                for (int i = 0; i < temp_itemList.length; i++) {
                    if (temp_itemList[i].equalsIgnoreCase(clang)) {
                        lp = i;
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String title = getString(getResources().getIdentifier(
                        "language_settings_"+ilang, "string", context.getPackageName()));
                return builder
                        .setTitle(title)
                        .setSingleChoiceItems(itemList, lp,
                                new DialogInterface.OnClickListener() {
                                    private LangListener lListener;
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The code at the clicked index is sent to the host. A
                                        // single-choice click does not dismiss the dialog by
                                        // itself.
                                        final String newln = temp_itemList[which];
                                        lListener = (LangListener) getActivity();
                                        lListener.onLanguageSelection(newln);
                                    }

                                })

                        .create();
            // Each message dialog uses title, message and OK resources with the interface language
            // appended, and a neutral button with no listener that just closes it.
            case Constants.ERROR_DIALOG_ID: //Error Message
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(context.getResources().getIdentifier("error_" + ilang, "string", context.getPackageName())))
                        .setMessage(getString(context.getResources().getIdentifier("error_message_" + ilang, "string", context.getPackageName())))
                        .setNeutralButton(getString(context.getResources().getIdentifier("ok_" + ilang, "string", context.getPackageName())), null)
                        .create();

            case Constants.CHARACTERS_DIALOG_ID: //Not enough letters to complete a search
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(context.getResources().getIdentifier("alert_warning_" + ilang, "string", context.getPackageName())))
                        .setMessage(getString(context.getResources().getIdentifier("alert_3letters_" + ilang, "string", context.getPackageName())))
                        .setNeutralButton(getString(context.getResources().getIdentifier("ok_" + ilang, "string", context.getPackageName())), null)
                        .create();

            case Constants.NO_INTERNET_DIALOG_ID: //No Internet error message
                return new AlertDialog.Builder(getActivity())
                        .setTitle(getString(context.getResources().getIdentifier("no_internet_" + ilang, "string", context.getPackageName())))
                        .setMessage(getString(context.getResources().getIdentifier("no_internet_message_" + ilang, "string", context.getPackageName())))
                        .setNeutralButton(getString(context.getResources().getIdentifier("ok_" + ilang, "string", context.getPackageName())), null)
                        .create();

            default:
                return null;
        }
    }

}

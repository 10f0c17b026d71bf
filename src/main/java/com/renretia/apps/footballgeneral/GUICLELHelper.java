/*
 * UI helpers for the live page and the European cup round picker. onClickActionOnLivePage
 * highlights one of five buttons. fillSpinnerCLEL fills a round spinner with labels for CL, EL or,
 * for any other value, UECL. getExtrasForDownload maps the selected position to a query suffix
 * through the matching getSpinnerExtras array. Each label list and its array must keep the same
 * order and length (14 for CL, 15 each for EL and UECL), because the spinner position is used
 * directly as the index.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class GUICLELHelper {
    /**
     * Values passed as whichUEFA; anything other than CL or EL takes the UECL branches.
     */
    public final static int CL = 1;
    public final static int EL = 2;
    public final static int UECL = 3;

    /**
     * Resets all five buttons to background_states_3, then gives background_states_2 to the one at
     * position: 0 btnLiga, 1 btnCup, 2 CL, 3 EL, 4 UECL. Any other position leaves all five reset.
     * A missing button throws, and the error is swallowed silently.
     */
    public static void onClickActionOnLivePage(final Activity activity, int position)
    {
        try {
            Button btnLiga = (Button) activity.findViewById(R.id.btnLiveLiga);
            Button btnCup = (Button) activity.findViewById(R.id.btnLiveCup);
            Button btnCL = (Button) activity.findViewById(R.id.btnLiveEuroCL);
            Button btnEL = (Button) activity.findViewById(R.id.btnLiveEuroEL);
            Button btnUECL = (Button) activity.findViewById(R.id.btnLiveEuroUECL);

            btnLiga.setBackgroundResource(R.drawable.background_states_3);
            btnCup.setBackgroundResource(R.drawable.background_states_3);
            btnCL.setBackgroundResource(R.drawable.background_states_3);
            btnEL.setBackgroundResource(R.drawable.background_states_3);
            btnUECL.setBackgroundResource(R.drawable.background_states_3);

            if (position == 0)
            {
                btnLiga.setBackgroundResource(R.drawable.background_states_2);
            }
            else if (position == 1)
            {
                btnCup.setBackgroundResource(R.drawable.background_states_2);
            }
            else if (position == 2)
            {
                btnCL.setBackgroundResource(R.drawable.background_states_2);
            }
            else if (position == 3)
            {
                btnEL.setBackgroundResource(R.drawable.background_states_2);
            }
            else if (position == 4)
            {
                btnUECL.setBackgroundResource(R.drawable.background_states_2);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Labels come from string resources. Qualification rounds 1 to 3 and the qualification final
     * come first, then rounds 1 to 6, then the knockout stages. An error is logged and the
     * spinner's adapter is left unchanged.
     */
    public static void fillSpinnerCLEL(final Activity activity, final Spinner spinnerRound, final int whichUEFA)
    {
        try {
            List<String> entries = new ArrayList<String>();

            if (whichUEFA == CL)
            {
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 1");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 2");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 3");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " " + activity.getText(R.string.spinnerFinal));
                entries.add(activity.getText(R.string.spinnerRound) + " 1");
                entries.add(activity.getText(R.string.spinnerRound) + " 2");
                entries.add(activity.getText(R.string.spinnerRound) + " 3");
                entries.add(activity.getText(R.string.spinnerRound) + " 4");
                entries.add(activity.getText(R.string.spinnerRound) + " 5");
                entries.add(activity.getText(R.string.spinnerRound) + " 6");
                entries.add(activity.getText(R.string.spinnerEight).toString());
                entries.add(activity.getText(R.string.spinnerQuarter).toString());
                entries.add(activity.getText(R.string.spinnerSemi).toString());
                entries.add(activity.getText(R.string.spinnerFinal).toString());
            }
            else if (whichUEFA == EL)
            {
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 1");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 2");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 3");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " " + activity.getText(R.string.spinnerFinal));
                entries.add(activity.getText(R.string.spinnerRound) + " 1");
                entries.add(activity.getText(R.string.spinnerRound) + " 2");
                entries.add(activity.getText(R.string.spinnerRound) + " 3");
                entries.add(activity.getText(R.string.spinnerRound) + " 4");
                entries.add(activity.getText(R.string.spinnerRound) + " 5");
                entries.add(activity.getText(R.string.spinnerRound) + " 6");
                // EL inserts spinnerSixteen at index 10, matching "1/16" in getSpinnerExtrasEL.
                entries.add(activity.getText(R.string.spinnerSixteen).toString());
                entries.add(activity.getText(R.string.spinnerEight).toString());
                entries.add(activity.getText(R.string.spinnerQuarter).toString());
                entries.add(activity.getText(R.string.spinnerSemi).toString());
                entries.add(activity.getText(R.string.spinnerFinal).toString());
            }
            else
            {
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 1");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 2");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " 3");
                entries.add(activity.getText(R.string.spinnerRoundQualification) + " " + activity.getText(R.string.spinnerFinal));
                entries.add(activity.getText(R.string.spinnerRound) + " 1");
                entries.add(activity.getText(R.string.spinnerRound) + " 2");
                entries.add(activity.getText(R.string.spinnerRound) + " 3");
                entries.add(activity.getText(R.string.spinnerRound) + " 4");
                entries.add(activity.getText(R.string.spinnerRound) + " 5");
                entries.add(activity.getText(R.string.spinnerRound) + " 6");
                // UECL puts spinnerEightQual at index 10, matching "Q-1/8" in
                // getSpinnerExtrasUECL.
                entries.add(activity.getText(R.string.spinnerEightQual).toString());
                entries.add(activity.getText(R.string.spinnerEight).toString());
                entries.add(activity.getText(R.string.spinnerQuarter).toString());
                entries.add(activity.getText(R.string.spinnerSemi).toString());
                entries.add(activity.getText(R.string.spinnerFinal).toString());
            }

            CLELSpinnerAdapter mAdapter = new CLELSpinnerAdapter(activity, entries);
            spinnerRound.setAdapter(mAdapter);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public static String[] getSpinnerExtrasCL()
    {
        // A "Q-" prefix marks a qualification stage; getExtrasForDownload strips it before sending
        // and signals it through gt instead.
        return new String[]{"Q-1", "Q-2", "Q-3", "Q-Final", "1", "2", "3", "4", "5", "6", "1/8", "1/4", "1/2", "Final"};
    }

    public static String[] getSpinnerExtrasEL()
    {
        return new String[]{"Q-1", "Q-2", "Q-3", "Q-Final", "1", "2", "3", "4", "5", "6", "1/16", "1/8", "1/4", "1/2", "Final"};
    }

    public static String[] getSpinnerExtrasUECL()
    {
        return new String[]{"Q-1", "Q-2", "Q-3", "Q-Final", "1", "2", "3", "4", "5", "6", "Q-1/8", "1/8", "1/4", "1/2", "Final"};
    }

    /**
     * Builds the query suffix; for example, CL at position 3 gives "&round=Final&gt=8", and at
     * position 10 gives "&round=1/8&gt=6".
     */
    public static String getExtrasForDownload(final Spinner spinnerRound, final int whichUEFA)
    {
        String round = "";
        String gameType = "";

        // Once "Q-" is stripped, qualification and main stages can share a round value, so only gt
        // tells them apart. CL position 13 gives "&round=Final&gt=6", against gt=8 at position 3.
        // UECL position 10 gives "&round=1/8&gt=21". A position outside the array, such as -1 when
        // nothing is selected, throws ArrayIndexOutOfBoundsException to the caller.
        if (whichUEFA == CL)
        {
            round = getSpinnerExtrasCL()[spinnerRound.getSelectedItemPosition()];
            gameType = (round.startsWith("Q-") ? "8" : "6");
        }
        else if (whichUEFA == EL)
        {
            round = getSpinnerExtrasEL()[spinnerRound.getSelectedItemPosition()];
            // EL sends gt 7 for qualification and 5 otherwise; UECL uses 21 and 20.
            gameType = (round.startsWith("Q-") ? "7" : "5");
        }
        else
        {
            round = getSpinnerExtrasUECL()[spinnerRound.getSelectedItemPosition()];
            gameType = (round.startsWith("Q-") ? "21" : "20");
        }

        return "&round=" + round.replace("Q-", "") + "&gt=" + gameType;
    }
}

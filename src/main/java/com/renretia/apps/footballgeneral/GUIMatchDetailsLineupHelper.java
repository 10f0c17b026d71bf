/*
 * Shows a match's lineup inside a popup. The lineup is downloaded on a worker thread and drawn on
 * the main thread, either as a plain list of player rows or as a drawn field view. downloadLineup
 * greys out and disables three popup buttons, then fetches the lineup (and fresh match details
 * when forced) through the Downloader. It hands the reply to a Handler bound to the main looper,
 * which re-enables the buttons and picks the format with fieldReady. fillLineup builds list rows
 * through addTeamHeader, addPersons and addPerson, while fillLineupSoccerField sizes a LineupView,
 * and a static set of schedule ids picks the popup background.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Lineup;
import com.renretia.apps.footballgeneral.contracts.LineupItem;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GUIMatchDetailsLineupHelper {

    /**
     * Shared by all instances for the life of the process. It holds each schedule id whose latest
     * successful lineup was drawn as a field; the handler adds or removes the id before choosing
     * the popup background from it.
     */
    static Set<String> LineupsReady = new HashSet<String>();

    /*
     * Downloads the lineup in the background and shows it when done.
     */
    public void downloadLineup(final Activity activity, final Downloader downloader, final String idSchedule, final LinearLayout llPopupLive,
                               final LinearLayout llLineupContent, final String teamNameHome, final String teamNameAway, final ProgressBar pbLineup,
                               final View btnRefresh, final int popupWidth, final List<LiveMatchInfoExtra> liveMatchInfoExtras,
                               final boolean isLineupConfirmed, final View btnPopupLiveGoals, final View btnPopupLiveStats, final View btnPopupLiveGroup,
                               final boolean forceUpdateLiveDetailsExtras) {
        // Call on the main thread: the views are changed here directly before the worker starts.
        // Each handler path restores the refresh button, the progress bar and the three buttons
        // first, before anything that could fail. An exception before the thread starts is only
        // logged.
        try {
            btnRefresh.setVisibility(View.GONE);
            pbLineup.setVisibility(View.VISIBLE);
            btnPopupLiveGoals.setAlpha(0.5f);
            btnPopupLiveStats.setAlpha(0.5f);
            btnPopupLiveGroup.setAlpha(0.5f);

            btnPopupLiveGoals.setEnabled(false);
            btnPopupLiveStats.setEnabled(false);
            btnPopupLiveGroup.setEnabled(false);

            // These two unattached TextViews carry the worker's replies to the handler. The worker
            // stores the JSON text in them and the handler reads it back after the message
            // arrives, so content is read only once message 0 has been sent.
            final TextView content = new TextView(activity);
            final TextView contentMatchDetails = new TextView(activity);
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        btnRefresh.setVisibility(View.VISIBLE);
                        pbLineup.setVisibility(View.GONE);
                        btnPopupLiveGoals.setAlpha(1f);
                        btnPopupLiveStats.setAlpha(1f);
                        btnPopupLiveGroup.setAlpha(1f);
                        btnPopupLiveGoals.setEnabled(true);
                        btnPopupLiveStats.setEnabled(true);
                        btnPopupLiveGroup.setEnabled(true);

                        // Message 0 means content holds a lineup reply starting with "{".
                        if (msg.what == 0) {
                            String response = content.getText().toString();
                            // The plain list is used when the tournament prefix is "Z2" or the
                            // reply does not give 22 field players, including when it cannot be
                            // parsed (see fieldReady). The id then leaves the set, so the
                            // background returns to the list style.
                            if (Globals.TournamentPrefix.equals("Z2") || !fieldReady(response)) {
                                if (LineupsReady.contains(idSchedule)) {
                                    LineupsReady.remove(idSchedule);
                                }

                                // Only the list format gets bottom padding here; the field branch
                                // leaves the padding as it was.
                                int bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
                                llLineupContent.setPadding(0, 0, 0, bottomPadding);
                                fillLineup(activity, response, llLineupContent, teamNameHome, teamNameAway);
                            } else {
                                if (!LineupsReady.contains(idSchedule)) {
                                    LineupsReady.add(idSchedule);
                                }

                                // Fresh details are used only when they were requested and the
                                // details reply started with "{". Their extras and confirmation
                                // flag then replace the values passed in.
                                if (forceUpdateLiveDetailsExtras && contentMatchDetails.length() > 0) {
                                    MatchDetails details  = new Gson().fromJson(contentMatchDetails.getText().toString(),
                                            new TypeToken<MatchDetails>() {
                                            }.getType());

                                    fillLineupSoccerField(activity, response, llLineupContent, teamNameHome, teamNameAway, popupWidth,
                                            details.getLiveMatchInfoExtras(), details.isLineupConfirmed());


                                } else {
                                    fillLineupSoccerField(activity, response, llLineupContent, teamNameHome, teamNameAway, popupWidth,
                                            liveMatchInfoExtras, isLineupConfirmed);
                                }

                            }

                            // The background follows the set, which the branch above has just
                            // updated: the green field drawable after a field, the list drawable
                            // otherwise.
                            if (LineupsReady.contains(idSchedule)) {
                                llPopupLive.setBackgroundResource(R.drawable.rounded_soccer_fiels_green);
                            } else {
                                llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
                            }
                        } else {
                            // Message 1, the download failed: a "no info" view replaces the content
                            // instead of a lineup.
                            llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
                            // The no-info view is inflated without a parent and gets double-margin
                            // top and bottom padding while keeping its own side padding.
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout llPopupNoInfo = (LinearLayout) inflater.inflate(R.layout.popup_no_info, null);
                            llLineupContent.removeAllViews();
                            llLineupContent.addView(llPopupNoInfo);
                            int verticalPadding = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
                            llPopupNoInfo.setPadding(llPopupNoInfo.getPaddingLeft(), verticalPadding, llPopupNoInfo.getPaddingRight(), verticalPadding);
                        }

                        // Both outcomes end by making llLineupContent the popup's only child,
                        // replacing whatever the popup showed while loading.
                        llPopupLive.removeAllViews();
                        llPopupLive.addView(llLineupContent);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            };

            // The worker downloads in order, match details first when forced and then the lineup.
            // contentMatchDetails is therefore final before message 0 can be sent.
            new Thread() {
                public void run() {
                    try {
                        if (forceUpdateLiveDetailsExtras) {
                            String responseMatchDetails = downloader.getFromServer(activity, "140", "&idl=" + idSchedule);
                            // If this reply is not a JSON object, contentMatchDetails stays empty,
                            // and the handler uses the extras passed in instead of fresh details.
                            if (responseMatchDetails.startsWith("{")) {
                                contentMatchDetails.setText(responseMatchDetails);
                            }
                        }

                        String response = downloader.getFromServer(activity, "80", "&idl=" + idSchedule);
                        // A reply is passed on only when it looks like a JSON object. Message 1 is
                        // sent for any other reply and when a download throws.
                        if (response.startsWith("{")) {
                            content.setText(response);
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /*
     * The Lineup Format.
     */
    private void fillLineup(Activity activity, String response, LinearLayout layout, String teamNameHome, String teamNameAway) {
        // Replaces everything in layout with a header and rows for each team, home first. A parse
        // failure or a missing home team is logged after removeAllViews and leaves the layout
        // empty. A missing away team leaves only the home part.
        try {
            layout.removeAllViews();
            Gson gson = new Gson();
            Lineup lineup = gson.fromJson(response, new TypeToken<Lineup>() {
            }.getType());
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Add home team data.
            addTeamHeader(activity, inflater, layout, lineup.getTeamHome().getTeamLogoGuid(), teamNameHome, lineup.getFormationHome());
            // Rows run goalkeeper, starters, defenders, midfielders, forwarders, coach and
            // substitutes. The coach uses the green color attribute, substitutes the red one, and
            // the others the on-light font color. Each add call catches its own exceptions, so a
            // broken section drops only its own rows.
            addPerson(inflater, layout, lineup.getTeamHome().getGoalKeeper(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamHome().getStarters(), activity.getResources().getText(R.string.txtLineupTypeSTART).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamHome().getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamHome().getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamHome().getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPerson(inflater, layout, lineup.getTeamHome().getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
            addPersons(inflater, layout, lineup.getTeamHome().getSubstitutions(), activity.getResources().getText(R.string.txtLineupTypeSUBST).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));

            // Add away team data.
            addTeamHeader(activity, inflater, layout, lineup.getTeamAway().getTeamLogoGuid(), teamNameAway, lineup.getFormationAway());
            addPerson(inflater, layout, lineup.getTeamAway().getGoalKeeper(), activity.getResources().getText(R.string.txtLineupTypeGK).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamAway().getStarters(), activity.getResources().getText(R.string.txtLineupTypeSTART).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamAway().getDefenders(), activity.getResources().getText(R.string.txtLineupTypeDEF).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamAway().getMidfielders(), activity.getResources().getText(R.string.txtLineupTypeMID).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPersons(inflater, layout, lineup.getTeamAway().getForwarders(), activity.getResources().getText(R.string.txtLineupTypeFWD).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
            addPerson(inflater, layout, lineup.getTeamAway().getCoach(), activity.getResources().getText(R.string.txtLineupTypeCOACH).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
            addPersons(inflater, layout, lineup.getTeamAway().getSubstitutions(), activity.getResources().getText(R.string.txtLineupTypeSUBST).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));

            // A double-margin spacer closes the list after the away substitutes.
            int dpDouble = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            GUIGeneralHelper.addSpacer(activity, layout, dpDouble);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void addTeamHeader(Activity activity, LayoutInflater inflater, LinearLayout layout, String teamLogoGuid,
                               String teamName, String formation) {
        // The team name is upper-cased before parentheses are trimmed. When the online settings
        // turn logos off, the logo view is hidden rather than left empty.
        try {
            LinearLayout llTeamName = (LinearLayout) inflater.inflate(R.layout.popup_lineup_teamheader, null);
            TextView tvTeamName = (TextView) llTeamName.findViewById(R.id.tvTeamName);
            tvTeamName.setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamName.toUpperCase()));

            ImageView ivRightLogo = (ImageView) llTeamName.findViewById(R.id.ivRightLogo);
            if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                Team.setTeamLogo(activity, ivRightLogo, teamLogoGuid);
            } else {
                ivRightLogo.setVisibility(View.GONE);
            }

            TextView tvFormation = (TextView) llTeamName.findViewById(R.id.tvFormation);
            tvFormation.setText(formation);

            layout.addView(llTeamName);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void addPersons(LayoutInflater inflater, LinearLayout layout, ArrayList<LineupItem> persons, String playerPosition, int textColor) {
        // A null list throws on size(), which is logged, so that group adds no rows. An empty list
        // adds nothing.
        try {
            for (int i = 0; i < persons.size(); i++) {
                addPerson(inflater, layout, persons.get(i), playerPosition, textColor);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void addPerson(LayoutInflater inflater, LinearLayout layout, LineupItem person, String playerPosition, int textColor) {
        // An empty name means no row. A null person or null name throws here and is only logged,
        // so no row is added either.
        try {
            if (person.getPersonName().equals("")) {
                return;
            }
            LinearLayout llLineupItem = (LinearLayout) inflater.inflate(R.layout.popup_lineup_item, null);

            TextView tvPlayerNumber = (TextView) llLineupItem.findViewById(R.id.tvPlayerNumber);
            TextView tvPersonName = (TextView) llLineupItem.findViewById(R.id.tvPersonName);
            TextView tvPlayerPosition = (TextView) llLineupItem.findViewById(R.id.tvPlayerPosition);
            // -1 keeps the colors that popup_lineup_item defines.
            if (textColor != -1) {
                tvPlayerNumber.setTextColor(textColor);
                tvPersonName.setTextColor(textColor);
                tvPlayerPosition.setTextColor(textColor);
            }

            // The number "7" is shown as 7, while "" or "0" shows "-". A null shirt number throws
            // and the row is skipped.
            if (!person.getShirtNumber().equals("") && !person.getShirtNumber().equals("0")) {
                tvPlayerNumber.setText(person.getShirtNumber());
            } else {
                tvPlayerNumber.setText("-");
            }
            tvPersonName.setText(person.getPersonName());
            tvPlayerPosition.setText(playerPosition + " ");

            layout.addView(llLineupItem);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /*
     * The Fancier Lineup Format.
     */
    private void fillLineupSoccerField(Activity activity, String response, LinearLayout layout, String teamNameHome,
                                       String teamNameAway, int popupWidth, List<LiveMatchInfoExtra> liveMatchInfoExtras, boolean isLineupConfirmed) {
        // Sizes one LineupView to hold the field, the substitutes area and an optional scoreboard,
        // then makes it layout's only child.
        try {
            // Set scoreboard and soccer field data.
            int dpMargin = activity.getResources().getDimensionPixelOffset(R.dimen.ElementMargin);
            int dpPageMargin = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
            // Integer division happens before the 0.8 factor. With popupWidth 600 and dpMargin 10,
            // (600 - 20) / 11 = 52, and 52 * 0.8 = 41.6, cast to 41.
            int soccerFieldHeaderHeight = (int) ((popupWidth - 2 * dpMargin) / 11 * 0.8f);
            int dpLogoSizeMiddle = activity.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);

            layout.removeAllViews();

            Gson gson = new Gson();
            Lineup lineup = gson.fromJson(response, new TypeToken<Lineup>() {
            }.getType());


            // Set the soccer field layout.
            int soccerFieldWidth = popupWidth;
            // Field height scales with the popup width: 600 * 1.5132743 is about 907.96, cast to
            // 907.
            int soccerFieldHeight = (int) (soccerFieldWidth * 1.5132743f);

            // Set the number of extra rows (coaches).
            int numExtraRows = 0;
            // Each coach with a non-empty name adds one row to the substitutes area, so
            // numExtraRows is 0, 1 or 2. A coach with a null name throws and falls to the catch.
            if (lineup.getTeamHome().getCoach() != null && !lineup.getTeamHome().getCoach().getPersonName().equals("")) {
                numExtraRows++;
            }
            if (lineup.getTeamAway().getCoach() != null && !lineup.getTeamAway().getCoach().getPersonName().equals("")) {
                numExtraRows++;
            }

            // Set the scoreboard layout.
            int scoreboardHeight = 0;
            // The scoreboard takes one middle logo plus three margins only when spectators or
            // venue text is present; otherwise it stays 0. With a logo of 48 and a margin of 8 it
            // is 72.
            if (!lineup.getSpectators().equals("") || !lineup.getVenueName().equals("")) {
                scoreboardHeight += dpLogoSizeMiddle + dpMargin + dpMargin + dpMargin;
            }

            // Set the substitutions layout.
            int numSubs = 0;
            numSubs += (lineup.getTeamHome().getSubstitutions().size() + lineup.getTeamAway().getSubstitutions().size() + numExtraRows);
            // Example: 2 home and 2 away substitutes plus 1 coach give numSubs 5. With header
            // height 41, page margin 16 and logo size 48, the height is 41*5 + 16*12 + 48*2 = 205
            // + 192 + 96 = 493.
            int substitutionsHeight = soccerFieldHeaderHeight * numSubs + dpPageMargin * (7 + numSubs) + dpLogoSizeMiddle * 2;

            LineupView lineupView = new LineupView(activity, soccerFieldWidth, soccerFieldHeight, substitutionsHeight, scoreboardHeight, lineup, liveMatchInfoExtras, GUIGeneralHelper.trimParenthesesFromTeamName(teamNameHome),
                    GUIGeneralHelper.trimParenthesesFromTeamName(teamNameAway), isLineupConfirmed);


            // The view is exactly as wide as the popup and as tall as the three areas together,
            // e.g. 907 + 493 + 0 = 1400.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(soccerFieldWidth, soccerFieldHeight + substitutionsHeight + scoreboardHeight);
            lineupView.setLayoutParams(layoutParams);
            layout.addView(lineupView);
        } catch (Exception ex) {
            Globals.log(ex);
        } catch (OutOfMemoryError ex) {
            try {
                fillLineup(activity, response, layout, teamNameHome, teamNameAway);
            } catch (Exception ex2) {
                Globals.log(ex2);
            }
        }
    }

    private boolean fieldReady(String response) {
        // Counts the goalkeeper plus the defenders, midfielders and forwarders of both teams;
        // starters and substitutes are not counted. A null goalkeeper or a null list simply adds
        // nothing.
        try {
            int numPlayers = 0;
            Gson gson = new Gson();
            Lineup lineup = gson.fromJson(response, new TypeToken<Lineup>() {
            }.getType());

            if (lineup.getTeamHome().getGoalKeeper() != null)
                numPlayers++;
            if (lineup.getTeamHome().getDefenders() != null)
                numPlayers = numPlayers + lineup.getTeamHome().getDefenders().size();
            if (lineup.getTeamHome().getMidfielders() != null)
                numPlayers = numPlayers + lineup.getTeamHome().getMidfielders().size();
            if (lineup.getTeamHome().getForwarders() != null)
                numPlayers = numPlayers + lineup.getTeamHome().getForwarders().size();

            if (lineup.getTeamAway().getGoalKeeper() != null)
                numPlayers++;
            if (lineup.getTeamAway().getDefenders() != null)
                numPlayers = numPlayers + lineup.getTeamAway().getDefenders().size();
            if (lineup.getTeamAway().getMidfielders() != null)
                numPlayers = numPlayers + lineup.getTeamAway().getMidfielders().size();
            if (lineup.getTeamAway().getForwarders() != null)
                numPlayers = numPlayers + lineup.getTeamAway().getForwarders().size();

            // Only exactly 22 returns true. For example, 1+4+4+2 per team gives 11 + 11 = 22,
            // while one missing goalkeeper gives 21 and false.
            return numPlayers == 22;
        } catch (Exception ex) {
            Globals.log(ex);
        }

        // A parse failure or a null team is logged and reaches this false, so the caller falls
        // back to the list format.
        return false;
    }

}

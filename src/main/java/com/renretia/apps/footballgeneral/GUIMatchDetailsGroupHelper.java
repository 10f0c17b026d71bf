/*
 * Builds the group tab of the match-details popup. getMatchGroup disables the goals, stats and
 * lineup buttons, shows a progress bar and downloads the group standings JSON on a worker thread.
 * A Handler then returns control to the main thread, restores the controls and, on success, calls
 * fillStandings and swaps the result into the popup. fillStandings parses the groups and renders
 * each standings table. With one group it adds that group's explanation and its match list from
 * fillLivesForGroup; with several groups it adds one combined explanation.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.GroupStandingWithNameAndLive;
import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GUIMatchDetailsGroupHelper
{
    /**
     * Must run on the main thread, since it changes views before the thread starts. The TextView
     * content only carries the downloaded string from the worker thread to the handler.
     */
    public void getMatchGroup(final Activity activity, final Downloader downloader, String tournamentIds, final LinearLayout llPopupBSMatchDetails, final LinearLayout llGroupContent,
                               final ProgressBar pbMatchDetails, final View ivMatchDetailsRefresh, final View btnGoals, final View btnStats, final View btnLineup)
    {
        try
        {
            ivMatchDetailsRefresh.setVisibility(View.GONE);
            pbMatchDetails.setVisibility(View.VISIBLE);

            btnGoals.setAlpha(0.5f);
            btnStats.setAlpha(0.5f);
            btnLineup.setAlpha(0.5f);
            btnGoals.setEnabled(false);
            btnStats.setEnabled(false);
            btnLineup.setEnabled(false);

            final TextView content = new TextView(activity);

            // Handles UI update from handler.
            final Handler handler = new Handler(activity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        ivMatchDetailsRefresh.setVisibility(View.VISIBLE);
                        pbMatchDetails.setVisibility(View.GONE);

                        btnGoals.setAlpha(1f);
                        btnStats.setAlpha(1f);
                        btnLineup.setAlpha(1f);
                        btnGoals.setEnabled(true);
                        btnStats.setEnabled(true);
                        btnLineup.setEnabled(true);

                        // what is 0 after a successful download and 1 after an exception. The
                        // controls are restored in both cases, but the popup content is replaced
                        // only on success, so a failure leaves the previous content shown.
                        if (msg.what == 0)
                        {
                            String json = content.getText().toString();
                            fillStandings(activity, downloader, json, llGroupContent);

                            llPopupBSMatchDetails.removeAllViews();
                            llPopupBSMatchDetails.addView(llGroupContent);
                        }
                    }
                    catch (Exception ex)
                    { Globals.log(ex); }
                }
            };

            // Downloads the group standings in the background.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Request code "141" is sent with the tournament IDs as the gs parameter;
                        // the response string is passed on unparsed.
                        String data = downloader.getFromServer(activity, "141", "&gs=" + tournamentIds);
                        content.setText(data);
                        handler.sendEmptyMessage(0);
                    }
                    catch (Exception ex)
                    { handler.sendEmptyMessage(1); }
                }
            };
            thread.start();
        }
        catch (Exception ex)
        { Globals.log(ex); }
    }

    /**
     * Parsing happens before llGroupContent is cleared, so malformed JSON makes Gson throw, gets
     * logged and leaves the old views in place; a null or empty result shows the no-info layout
     * instead.
     */
    private void fillStandings(final Activity activity, final Downloader downloader, String json, LinearLayout llGroupContent)
    {
        try
        {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // GroupStandingWithNameAndLive objects rather than maps.
            Type type = new TypeToken<ArrayList<GroupStandingWithNameAndLive>>(){}.getType();
            List<GroupStandingWithNameAndLive> groupStandingsWithNameAndLive = gson.fromJson(json, type);

            llGroupContent.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (groupStandingsWithNameAndLive == null || groupStandingsWithNameAndLive.size() == 0)
            {
                // No data to show.
                LinearLayout popupNoInfo = (LinearLayout) inflater.inflate(R.layout.popup_no_info, null);
                llGroupContent.addView(popupNoInfo);

                // Brings text down a bit when displayed.
                int textBoxSpacer = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
                popupNoInfo.setPadding(popupNoInfo.getPaddingLeft(), textBoxSpacer, popupNoInfo.getPaddingRight(), textBoxSpacer);
            }
            else
            {
                // One listener is shared by every standings table and expects the clicked view's
                // tag to be a Standings; a tag of another type throws ClassCastException, which is
                // logged.
                final View.OnClickListener onStandingsClickListener = v ->
                {
                    try
                    {
                        final Standings standings = (Standings) v.getTag();
                        StandingsHelper.showStandingsPopupBS(activity, downloader, standings);
                    }
                    catch (Exception ex)
                    { Globals.log(ex); }
                };

                // Spacing between groups.
                final int groupSpacing = activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);

                // Each group adds its table and then an ElementMargin spacer; with two groups the
                // order is table, spacer, table, spacer, then the combined explanation after the
                // loop.
                for (int ii = 0; ii < groupStandingsWithNameAndLive.size(); ii++)
                {
                    final GroupStanding groupStanding = groupStandingsWithNameAndLive.get(ii).getGroupStanding();

                    View view = activity.getLayoutInflater().inflate(R.layout.standings_group, null);
                    GUIContentHelper.getStandingFill(activity, onStandingsClickListener, view, groupStanding.getStandings(), false, null);

                    ((TextView) view.findViewById(R.id.teamname)).setText(groupStanding.getGroupName(activity));

                    llGroupContent.addView(view);

                    // Spacer.
                    GUIGeneralHelper.addSpacer(activity, llGroupContent, groupSpacing);

                    // With a single group, its explanation box and its matches are added here.
                    if (groupStandingsWithNameAndLive.size() == 1)
                    {
                        // Danger zone explanation.
                        LinearLayout linearLayoutBase = new LinearLayout(activity);
                        linearLayoutBase.setOrientation(LinearLayout.VERTICAL);
                        GUIContentHelper.fillStandingInfoExplanation(activity, groupStanding, linearLayoutBase, false);
                        llGroupContent.addView(linearLayoutBase);

                        // The match list gets a rounded background with ElementMargin padding
                        // above and below and comes after a second spacer, so the order is table,
                        // spacer, explanation, spacer, matches.
                        LinearLayout linearLayoutLive = new LinearLayout(activity);
                        linearLayoutLive.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutLive.setBackgroundResource(R.drawable.rounded_list_background);
                        linearLayoutLive.setPadding(0, groupSpacing, 0, groupSpacing);

                        // Spacer.
                        GUIGeneralHelper.addSpacer(activity, llGroupContent, groupSpacing);

                        // A null match list throws inside fillLivesForGroup and is logged there,
                        // and the empty rounded box is still added on the next line.
                        fillLivesForGroup(activity, downloader, inflater, linearLayoutLive, groupStandingsWithNameAndLive.get(ii).getLives());
                        llGroupContent.addView(linearLayoutLive);
                    }
                }

                // Several groups share one explanation built from all their standings, and no
                // match list is shown in this case.
                if (groupStandingsWithNameAndLive.size() > 1)
                {
                    List<GroupStanding> listGroupStandings = new ArrayList<>();
                    for (int ii = 0; ii < groupStandingsWithNameAndLive.size(); ii++)
                    {
                        listGroupStandings.add(groupStandingsWithNameAndLive.get(ii).getGroupStanding());
                    }

                    // Danger zone explanation.
                    LinearLayout linearLayoutBase = new LinearLayout(activity);
                    linearLayoutBase.setOrientation(LinearLayout.VERTICAL);
                    GUIContentHelper.fillStandingInfoExplanation(activity, listGroupStandings, linearLayoutBase, false);
                    llGroupContent.addView(linearLayoutBase);
                }
            }
        }
        catch (Exception ex)
        { Globals.log(ex); }
    }

    /**
     * Appends one tappable row per match in list order, with a divider between rows but none after
     * the last: three matches give three rows and two dividers. An empty list adds nothing.
     */
    private void fillLivesForGroup(final Activity activity, final Downloader downloader, LayoutInflater inflater, LinearLayout linearLayout, List<Live> listLives)
    {
        try
        {
            for (int ii = 0; ii < listLives.size(); ii++)
            {
                final Live live = listLives.get(ii);
                // LastFiveMatch wraps the Live and supplies every value shown in the row.
                LastFiveMatch lastFiveMatch = new LastFiveMatch(activity, live);

                LinearLayout linearLayoutLive = (LinearLayout) inflater.inflate(R.layout.popup_standings_with_players_team_info_last_five_match, null);

                // Match time and tournament name.
                String matchTime = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(lastFiveMatch.getMatchStart()) + " ";
                // The start time is converted to the phone's time zone in long form with a
                // trailing space, and then its first character is uppercased.
                String matchTimeCorrectCase = Globals.firstCharToUpper(matchTime);
                ((TextView) linearLayoutLive.findViewById(R.id.tvMatchTime)).setText(matchTimeCorrectCase);
                ((TextView) linearLayoutLive.findViewById(R.id.tvTournamentName)).setText(lastFiveMatch.getTournamentName());

                // Team logo home and away.
                AppCompatImageView ivTeamHome = linearLayoutLive.findViewById(R.id.ivTeamLogoHome);
                AppCompatImageView ivTeamAway = linearLayoutLive.findViewById(R.id.ivTeamLogoAway);
                // When the online settings turn team logos off, both logo views are hidden with
                // GONE rather than left empty.
                if (Globals.getSettingsOnline(activity).showTeamLogos())
                {
                    Team.setTeamLogo(activity, ivTeamHome, lastFiveMatch.getTeamLogoHome());
                    Team.setTeamLogo(activity, ivTeamAway, lastFiveMatch.getTeamLogoAway());
                }
                else
                {
                    ivTeamHome.setVisibility(View.GONE);
                    ivTeamAway.setVisibility(View.GONE);
                }

                // Team name home and away.
                ((TextView) linearLayoutLive.findViewById(R.id.tvTeamNameHome)).setText(lastFiveMatch.getTeamNameHome());
                ((TextView) linearLayoutLive.findViewById(R.id.tvTeamNameAway)).setText(lastFiveMatch.getTeamNameAway());

                // Score.
                ((TextView) linearLayoutLive.findViewById(R.id.tvScoreHome)).setText(lastFiveMatch.getScoreHome());
                ((TextView) linearLayoutLive.findViewById(R.id.tvScoreAway)).setText(lastFiveMatch.getScoreAway());

                // Click feedback background.
                linearLayoutLive.setBackgroundResource(R.drawable.ripple_list_middle_accent);

                // OnClick.
                linearLayoutLive.setOnClickListener(v ->
                {
                    try
                    {
                        // Each tap builds a fresh details popup from the Live captured for this
                        // row and a new GUIMatchDetailsHelper to show it.
                        PopupMatchDetails popupMatchDetails = new PopupMatchDetails(activity, -1, live, null);
                        GUIMatchDetailsHelper guiMatchDetailsHelper = new GUIMatchDetailsHelper();
                        guiMatchDetailsHelper.showMatchDetails(activity, downloader, popupMatchDetails);
                    }
                    catch (Exception ex)
                    { Globals.log(ex); }

                });

                linearLayout.addView(linearLayoutLive);

                // If we are not on the last item, we add a divider.
                if (ii < listLives.size() - 1)
                {
                    // Divider between matches.
                    GUIGeneralHelper.addDivider(inflater, linearLayout, activity);
                }
            }
        }
        catch (Exception ex)
        { Globals.log(ex); }
    }
}

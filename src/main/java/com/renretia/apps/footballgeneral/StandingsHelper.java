/*
 * Shows a full-height bottom sheet for one team from a standings table, with a team-info view and
 * a squad list that share a single container, llTeamPlayers. Each view is loaded the same way. A
 * worker thread fetches a server response and parks the text in a detached TextView. It then posts
 * a message to a Handler on the main looper, which parses the JSON with Gson and inflates rows
 * into the container. Squad rows expand on tap: the player's stats are downloaded, a target height
 * is summed from font metrics and dimension resources, and the panel's height is animated from
 * zero. Each row's click listener is swapped back and forth between collapse and re-download.
 * Closing the sheet triggers a full-screen ad.
 */
package com.renretia.apps.footballgeneral;

import static com.renretia.apps.footballgeneral.Globals.convertDpToPixel;
import static com.renretia.apps.footballgeneral.Globals.convertUtcMatchDateToPhoneTimeZone_Short;
import static com.renretia.apps.footballgeneral.Globals.convertUtcMatchTimeToPhoneTimeZone_Long;
import static com.renretia.apps.footballgeneral.Globals.log;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.util.LocaleData;
import android.icu.util.MeasureUnit;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.PlayerStats;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamInfo;
import com.renretia.apps.footballgeneral.contracts.TeamPlayerItem;
import com.renretia.apps.footballgeneral.contracts.TeamPlayers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds only static methods and no fields. All per-popup state lives in the inflated views and in
 * the locals captured by the lambdas and anonymous classes.
 */
public class StandingsHelper {

    /**
     * Builds and shows the popup for the team in standings. It inflates the root layout, shows the
     * name and logo, wires the two tab buttons, configures the sheet, starts the team-info
     * download and adds a banner for non-pro users. Any exception thrown while building is logged
     * and the sheet is not shown.
     */
    public static void showStandingsPopupBS(final Activity activity
            , final Downloader downloader, Standings standings) {
        try {

            LayoutInflater inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TextView btnPopupStandingsPlayers;
            final TextView btnPopupStandingsTeamInfo;
            final ProgressBar progress_bar;
            final LinearLayout llTeamPlayers;
            final NestedScrollView svTeamPlayers;
            final LinearLayout popup_standing;
            // Inflated with a null parent because the view is handed to the dialog via
            // setContentView further down rather than attached to a hierarchy here.
            final View popupStandingsPlayers
                    = inflater.inflate(R.layout.popup_standings_with_players, null);
            // Same object as popupStandingsPlayers, cast to LinearLayout. It is used as the target
            // of the slide fade and as the root for the banner lookup.
            popup_standing = (LinearLayout) popupStandingsPlayers;
            btnPopupStandingsPlayers
                    = (TextView) popupStandingsPlayers.findViewById(R.id.btnPopupStandingsPlayers);
            btnPopupStandingsTeamInfo
                    = (TextView) popupStandingsPlayers.findViewById(R.id.btnPopupStandingsTeamInfo);
            progress_bar =
                    (ProgressBar) popupStandingsPlayers.findViewById(R.id.progress_bar);
            llTeamPlayers =
                    (LinearLayout) popupStandingsPlayers.findViewById(R.id.llTeamPlayers);
            svTeamPlayers = popupStandingsPlayers.findViewById(R.id.svTeamPlayers);
            String team_long_name = Team.getTeamLongNameNew(activity, standings.getIdTeam());
            TextView tvTeamName = popupStandingsPlayers.findViewById(R.id.tvTeamName);
            // toUpperCase with no argument uses the device's default locale for case mapping.
            tvTeamName.setText(team_long_name.toUpperCase());
            ImageView ivTeamLogo = popupStandingsPlayers.findViewById(R.id.ivTeamLogo);
            // Logos are loaded only when the online settings allow it. Otherwise the image view is
            // collapsed with GONE so it takes no space.
            if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                Team.setTeamLogo(activity, ivTeamLogo, standings.getTeamLogoGuid());
            } else {
                ivTeamLogo.setVisibility(View.GONE);
            }
            // When the flag is off, the players button is hidden and no listener is attached to
            // either button. Only the team info loaded on open is ever shown.
            if (Globals.UseTeamInfoOnStandingsPopup) {
                // Players tab: the shared container is emptied first so squad rows do not stack
                // under team-info content. The scroll view returns to the top, and the two buttons
                // swap background and text colours to mark this tab as selected.
                btnPopupStandingsPlayers.setOnClickListener(v -> {
                            llTeamPlayers.removeAllViews();
                            svTeamPlayers.scrollTo(0, 0);
                            btnPopupStandingsPlayers.setBackgroundResource(R.drawable.rounded_accent);
                            btnPopupStandingsTeamInfo.setBackgroundResource(R.drawable.rounded_accent_dark);
                            btnPopupStandingsPlayers.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                            btnPopupStandingsTeamInfo.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                            // Padding is reapplied after the background change because setting a
                            // background drawable can replace a view's padding with the drawable's
                            // own.
                            setMenuButtonPadding(activity, btnPopupStandingsPlayers, btnPopupStandingsTeamInfo);
                            // Every tap starts a fresh request; nothing is cached between tab
                            // switches.
                            downloadPlayers(activity, downloader, standings.getIdTeam(), llTeamPlayers, progress_bar);
                        }
                );
                // Team-info tab mirrors the players tab: clear, scroll to top, swap highlight
                // colours the other way, restore padding, then download.
                btnPopupStandingsTeamInfo.setOnClickListener(v -> {
                            llTeamPlayers.removeAllViews();
                            svTeamPlayers.scrollTo(0, 0);
                            btnPopupStandingsPlayers.setBackgroundResource(R.drawable.rounded_accent_dark);
                            btnPopupStandingsTeamInfo.setBackgroundResource(R.drawable.rounded_accent);
                            btnPopupStandingsPlayers.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                            btnPopupStandingsTeamInfo.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                            setMenuButtonPadding(activity, btnPopupStandingsPlayers, btnPopupStandingsTeamInfo);
                            downloadTeamInfo(activity, downloader, standings.getIdTeam(), llTeamPlayers, progress_bar);
                        }
                );
            } else {
                btnPopupStandingsPlayers.setVisibility(View.GONE);
            }

            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
            // Peek height is set to the full display height and the state to expanded, so the
            // sheet opens completely rather than stopping at a partial peek.
            mBottomSheetDialog.getBehavior().setPeekHeight(
                    Resources.getSystem().getDisplayMetrics().heightPixels);
            mBottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            mBottomSheetDialog.setContentView(popupStandingsPlayers);
            mBottomSheetDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // The slide offset runs from 0 at the resting position toward -1 as the sheet
                    // is dragged down to hidden. Adding 1 fades the content with the drag; for
                    // example, an offset of -0.4 gives alpha 0.6.
                    popup_standing.setAlpha(slideOffset + 1);
                }
            });
            // Fires however the sheet is dismissed (close button, drag or back), and a failing ad
            // call is only logged.
            mBottomSheetDialog.setOnDismissListener(dialog -> {
                try {
                    InterstitialHelper.callFullScreenAd(activity);
                } catch (Exception ex) {
                    log(ex);
                }
            });
            // The close button only dismisses the dialog; the ad follows from the dismiss listener
            // above.
            popupStandingsPlayers.findViewById(R.id.btnPopupLiveClose)
                    .setOnClickListener(v -> {
                        try {
                            mBottomSheetDialog.dismiss();
                        } catch (final Exception ex) {
                            log(ex);
                        }
                    });
            // Team info is requested on open whatever the tab flag says, so this is the content
            // visible before any tab is tapped.
            downloadTeamInfo(activity, downloader, standings.getIdTeam(), llTeamPlayers, progress_bar);
            // Banner ads are added only for non-pro users. The tablet check only changes the
            // boolean passed to the banner helper; the container and AdView are the same.
            if (!Globals.IsPro) {
                final AdView adView = new AdView(activity);
                BannerHelperMatchDetails mBannerHelperMatchDetails
                        = new BannerHelperMatchDetails();
                if (GUIGeneralHelper.isTablet(activity)) {
                    mBannerHelperMatchDetails.initBanner(activity
                            , popup_standing.findViewById(R.id.bannerAd)
                            , adView, true);
                } else {
                    mBannerHelperMatchDetails.initBanner(activity
                            , popup_standing.findViewById(R.id.bannerAd)
                            , adView, false);
                }
            }
            // Set before show() so the bottom-sheet window animation also applies to the opening
            // transition.
            mBottomSheetDialog.getWindow().getAttributes().windowAnimations
                    = R.style.Animations_PopUpMenu_BottomSheet;
            mBottomSheetDialog.show();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Applies identical padding to both tab buttons: ElementMarginDouble on left and right,
     * CardCornerRadius on top and bottom.
     */
    private static void setMenuButtonPadding(Activity activity, View btnPopupStandingsPlayers
            , View btnPopupStandingsTeamInfo) {
        int padding_horizontal
                = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
        int padding_vertical
                = activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
        btnPopupStandingsPlayers.setPadding(padding_horizontal
                , padding_vertical, padding_horizontal, padding_vertical);
        btnPopupStandingsTeamInfo.setPadding(padding_horizontal
                , padding_vertical, padding_horizontal, padding_vertical);
    }

    /**
     * Fetches the squad for idTeam with request code "91" and the query part "&tid=<id>" on a
     * background thread. The result is rendered through fillPlayers on the main thread. Message 0
     * means a usable body was stored, and 1 means failure. Either message hides the progress bar,
     * but a failure leaves the container empty with no message shown.
     */
    private static void downloadPlayers(final Activity activity, final Downloader downloader
            , final String idTeam, final LinearLayout llTeamPlayers
            , final ProgressBar progress_bar) {
        try {
            // Never added to a layout; it only carries the response string from the worker thread
            // to the handler, which reads it back with getText().
            final TextView content = new TextView(activity);
            final Handler h = new Handler(activity.getMainLooper()) {
                public void handleMessage(Message msg) {
                    try {
                        progress_bar.setVisibility(View.INVISIBLE);
                        // Only message 0 triggers rendering; message 1 falls through after hiding
                        // the progress bar. Exceptions during rendering are discarded here without
                        // logging.
                        switch (msg.what) {
                            case 0:
                                String json = content.getText().toString();
                                fillPlayers(activity, downloader, progress_bar
                                        , json, llTeamPlayers);
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            Thread t = new Thread() {
                public void run() {
                    try {
                        String players =
                                downloader.getFromServer(activity, "91"
                                        , "&tid="
                                                + idTeam
                                );
                        // Only a body starting with "{" counts as success, so an error page or
                        // plain-text reply sends 1. A null return throws on startsWith, is caught,
                        // and also sends 1.
                        if (players.startsWith("{")) {
                            content.setText(players);
                            h.sendEmptyMessage(0);
                        } else {
                            h.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        h.sendEmptyMessage(1);
                    }
                }
            };
            // Shown before the thread starts so it is visible for the whole request; the handler
            // is the only place that hides it again.
            progress_bar.setVisibility(View.VISIBLE);
            t.start();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Same thread-and-handler pattern as downloadPlayers, but it uses request code "92" with
     * "&pid=<player id>" and renders into the tapped row through fillPlayerStat. There is no "{"
     * check, so any returned string reaches Gson. Unlike the other two download methods, this
     * handler logs its exceptions. The progress bar is the popup's shared one, not one per row.
     */
    private static void downloadPlayerStats(final Activity activity, final Downloader downloader
            , final TeamPlayerItem item
            , final LinearLayout popup_standings_players_item
            , final ProgressBar progress_bar) {
        try {
            final TextView content = new TextView(activity);
            final Handler h = new Handler(activity.getMainLooper()) {
                public void handleMessage(Message msg) {
                    try {
                        progress_bar.setVisibility(View.INVISIBLE);
                        switch (msg.what) {
                            case 0:
                                String json = content.getText().toString();
                                fillPlayerStat(activity, downloader, item, progress_bar, json
                                        , popup_standings_players_item);
                                break;
                        }
                    } catch (Exception ex) {
                        log(ex);
                    }
                }
            };
            Thread t = new Thread() {
                public void run() {
                    try {
                        String stats =
                                downloader.getFromServer(activity, "92"
                                        , "&pid="
                                                + item.getId()
                                );
                        // Whatever the server returned is stored as is. An empty or non-JSON body
                        // is dealt with by the parse in fillPlayerStat.
                        content.setText(stats);
                        h.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        h.sendEmptyMessage(1);
                    }
                }
            };
            progress_bar.setVisibility(View.VISIBLE);
            t.start();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Fetches the team summary with request code "93" and "&tid=<id>". It follows the same flow as
     * downloadPlayers: only a body beginning with "{" is passed on, and it goes to fillTeamInfo.
     * Failures and rendering exceptions end silently with the progress bar hidden.
     */
    private static void downloadTeamInfo(final Activity activity, final Downloader downloader
            , final String idTeam, final LinearLayout llTeamPlayers
            , final ProgressBar progress_bar) {
        try {
            final TextView content = new TextView(activity);
            final Handler h = new Handler(activity.getMainLooper()) {
                public void handleMessage(Message msg) {
                    try {
                        progress_bar.setVisibility(View.INVISIBLE);
                        switch (msg.what) {
                            case 0:
                                String json = content.getText().toString();
                                fillTeamInfo(activity, downloader
                                        , json, llTeamPlayers);
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            Thread t = new Thread() {
                public void run() {
                    try {
                        String teamInfo =
                                downloader.getFromServer(activity, "93"
                                        , "&tid="
                                                + idTeam
                                );
                        if (teamInfo.startsWith("{")) {
                            content.setText(teamInfo);
                            h.sendEmptyMessage(0);
                        } else {
                            h.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        h.sendEmptyMessage(1);
                    }
                }
            };
            progress_bar.setVisibility(View.VISIBLE);
            t.start();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Parses the summary and inflates one team-info view with four sections: standings split, last
     * matches, stadium and top players. A section is hidden with GONE when its data is missing or
     * empty. The view is added to llTeamPlayers only as the final step, so a null parse result or
     * any exception part way through (such as a non-numeric capacity) adds nothing.
     */
    private static void fillTeamInfo(Activity activity, Downloader downloader
            , String json_main_content, LinearLayout llTeamPlayers) {
        try {
            Gson gson = new Gson();
            TeamInfo teamInfo = gson.fromJson(json_main_content, new TypeToken<TeamInfo>() {
            }.getType());
            if (teamInfo != null) {
                LayoutInflater inflater = (LayoutInflater) activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupStandingsPlayers = inflater.
                        inflate(R.layout.popup_standings_with_players_team_info, null);
                // Standings values are set exactly as received, with no formatting. The loss
                // fields are filled from the getDefeits getters.
                if (teamInfo.getStandingsData() != null) {
                    TextView tvPointsHome = popupStandingsPlayers.findViewById(R.id.tvPointsHome);
                    tvPointsHome.setText(teamInfo.getStandingsData().getPointsHome());
                    TextView tvPointsAway = popupStandingsPlayers.findViewById(R.id.tvPointsAway);
                    tvPointsAway.setText(teamInfo.getStandingsData().getPointsAway());
                    TextView tvPoints = popupStandingsPlayers.findViewById(R.id.tvPoints);
                    tvPoints.setText(teamInfo.getStandingsData().getPoints());
                    TextView tvGoalsForHome = popupStandingsPlayers.findViewById(R.id.tvGoalsForHome);
                    tvGoalsForHome.setText(teamInfo.getStandingsData().getGoalsForHome());
                    TextView tvGoalsForAway = popupStandingsPlayers.findViewById(R.id.tvGoalsForAway);
                    tvGoalsForAway.setText(teamInfo.getStandingsData().getGoalsForAway());
                    TextView tvGoalsFor = popupStandingsPlayers.findViewById(R.id.tvGoalsFor);
                    tvGoalsFor.setText(teamInfo.getStandingsData().getGoalsFor());
                    TextView tvGoalsAgainstHome = popupStandingsPlayers.findViewById(R.id.tvGoalsAgainstHome);
                    tvGoalsAgainstHome.setText(teamInfo.getStandingsData().getGoalsAgainstHome());
                    TextView tvGoalsAgainstAway = popupStandingsPlayers.findViewById(R.id.tvGoalsAgainstAway);
                    tvGoalsAgainstAway.setText(teamInfo.getStandingsData().getGoalsAgainstAway());
                    TextView tvGoalsAgainst = popupStandingsPlayers.findViewById(R.id.tvGoalsAgainst);
                    tvGoalsAgainst.setText(teamInfo.getStandingsData().getGoalsAgainst());
                    TextView tvPlayedHome = popupStandingsPlayers.findViewById(R.id.tvPlayedHome);
                    tvPlayedHome.setText(teamInfo.getStandingsData().getPlayedHome());
                    TextView tvPlayedAway = popupStandingsPlayers.findViewById(R.id.tvPlayedAway);
                    tvPlayedAway.setText(teamInfo.getStandingsData().getPlayedAway());
                    TextView tvPlayed = popupStandingsPlayers.findViewById(R.id.tvPlayed);
                    tvPlayed.setText(teamInfo.getStandingsData().getPlayed());
                    TextView tvWinsHome = popupStandingsPlayers.findViewById(R.id.tvWinsHome);
                    tvWinsHome.setText(teamInfo.getStandingsData().getWinsHome());
                    TextView tvWinsAway = popupStandingsPlayers.findViewById(R.id.tvWinsAway);
                    tvWinsAway.setText(teamInfo.getStandingsData().getWinsAway());
                    TextView tvWins = popupStandingsPlayers.findViewById(R.id.tvWins);
                    tvWins.setText(teamInfo.getStandingsData().getWins());
                    TextView tvDrawsHome = popupStandingsPlayers.findViewById(R.id.tvDrawsHome);
                    tvDrawsHome.setText(teamInfo.getStandingsData().getDrawsHome());
                    TextView tvDrawsAway = popupStandingsPlayers.findViewById(R.id.tvDrawsAway);
                    tvDrawsAway.setText(teamInfo.getStandingsData().getDrawsAway());
                    TextView tvDraws = popupStandingsPlayers.findViewById(R.id.tvDraws);
                    tvDraws.setText(teamInfo.getStandingsData().getDraws());
                    TextView tvLostsHome = popupStandingsPlayers.findViewById(R.id.tvLostsHome);
                    tvLostsHome.setText(teamInfo.getStandingsData().getDefeitsHome());
                    TextView tvLostsAway = popupStandingsPlayers.findViewById(R.id.tvLostsAway);
                    tvLostsAway.setText(teamInfo.getStandingsData().getDefeitsAway());
                    TextView tvLosts = popupStandingsPlayers.findViewById(R.id.tvLosts);
                    tvLosts.setText(teamInfo.getStandingsData().getDefeits());
                } else {
                    popupStandingsPlayers.findViewById(R.id.llStandingsData).setVisibility(View.GONE);
                }
                // One row is added per recent match, with a divider between rows but not after the
                // last. For example, five matches give five rows and four dividers, added at i = 0
                // to 3.
                if ((teamInfo.getLastFiveMatches() != null)
                        && (teamInfo.getLastFiveMatches().size() > 0)) {
                    int elementMargin
                            = (activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin));
                    LinearLayout llMatches = popupStandingsPlayers.findViewById(R.id.llMatches);
                    for (int i = 0; i < teamInfo.getLastFiveMatches().size(); i++) {
                        LastFiveMatch lastFiveMatch = teamInfo.getLastFiveMatches().get(i);
                        // Each row gets ElementMargin vertical padding and double that
                        // horizontally. A ripple background makes it visibly tappable.
                        LinearLayout lastFiveMatchView = (LinearLayout) inflater.inflate(
                                R.layout.popup_standings_with_players_team_info_last_five_match, null);
                        ((LinearLayout) lastFiveMatchView).setPadding(elementMargin * 2
                                , elementMargin, elementMargin * 2, elementMargin);
                        // The match start is converted from UTC to the phone's time zone in the
                        // long form, with a trailing space appended before display.
                        String match_time
                                = (convertUtcMatchTimeToPhoneTimeZone_Long(lastFiveMatch.getMatchStart())) + " ";
                        ((TextView) lastFiveMatchView.findViewById(R.id.tvMatchTime)).setText(match_time);
                        ((TextView) lastFiveMatchView.findViewById(R.id.tvTournamentName)).setText(lastFiveMatch.getTournamentName());
                        AppCompatImageView ivTeamLogoHome = lastFiveMatchView.findViewById(R.id.ivTeamLogoHome);
                        AppCompatImageView ivTeamLogoAway = lastFiveMatchView.findViewById(R.id.ivTeamLogoAway);
                        if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                            Team.setTeamLogo(activity, ivTeamLogoHome, lastFiveMatch.getTeamLogoHome());
                            Team.setTeamLogo(activity, ivTeamLogoAway, lastFiveMatch.getTeamLogoAway());
                        } else {
                            ivTeamLogoHome.setVisibility(View.GONE);
                            ivTeamLogoAway.setVisibility(View.GONE);
                        }
                        ((TextView) lastFiveMatchView.findViewById(R.id.tvTeamNameHome)).setText(lastFiveMatch.getTeamNameHome());
                        ((TextView) lastFiveMatchView.findViewById(R.id.tvTeamNameAway)).setText(lastFiveMatch.getTeamNameAway());
                        ((TextView) lastFiveMatchView.findViewById(R.id.tvScoreHome)).setText(lastFiveMatch.getScoreHome());
                        ((TextView) lastFiveMatchView.findViewById(R.id.tvScoreAway)).setText(lastFiveMatch.getScoreAway());
                        lastFiveMatchView.setBackgroundResource(R.drawable.ripple_list_middle_accent);
                        // Tapping a past match opens the match-details popup built from that
                        // LastFiveMatch, with -1 and null as the other constructor arguments. Any
                        // failure is ignored, so the tap simply does nothing.
                        lastFiveMatchView.setOnClickListener(v -> {
                                    try {
                                        final GUIMatchDetailsHelper guiMatchDetailsHelper
                                                = new GUIMatchDetailsHelper();
                                        guiMatchDetailsHelper.showMatchDetails(
                                                activity, downloader
                                                , new PopupMatchDetails(activity, -1
                                                        , lastFiveMatch, null));
                                    } catch (final Exception ignored) {
                                    }
                                }
                        );
                        llMatches.addView(lastFiveMatchView);
                        if (i < teamInfo.getLastFiveMatches().size() - 1) {
                            GUIGeneralHelper.addDivider(inflater, llMatches, activity);
                        }
                    }
                } else {
                    popupStandingsPlayers.findViewById(R.id.llLastFiveMatches).setVisibility(View.GONE);
                }
                // The stadium section stays visible only when the stadium object reports some
                // info. Each detail row is then made visible individually, and only when its own
                // string is non-empty.
                if ((teamInfo.getStadium() != null) && (teamInfo.getStadium().anyInfo())) {
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getName())) {
                        TextView tvName = popupStandingsPlayers.findViewById(R.id.tvName);
                        tvName.setText(teamInfo.getStadium().getName());
                        tvName.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getCapacity())) {
                        (popupStandingsPlayers.findViewById(R.id.llCapacity)).setVisibility(View.VISIBLE);
                        // Capacity is parsed as a long and grouped with the default locale's
                        // separators. For example, "45000" shows as "45,000" in English and
                        // "45.000" in German. A non-numeric value throws here and aborts the whole
                        // fill.
                        String capacity = String.format(Locale.getDefault(), "%,d"
                                , Long.parseLong(teamInfo.getStadium().getCapacity()));
                        TextView tvCapacity = popupStandingsPlayers.findViewById(R.id.tvCapacity);
                        tvCapacity.setText(capacity);
                    }
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getOpened())) {
                        (popupStandingsPlayers.findViewById(R.id.llOpened)).setVisibility(View.VISIBLE);
                        // The opening date goes through the same UTC-to-local short date converter
                        // used for other dates.
                        String opened = convertUtcMatchDateToPhoneTimeZone_Short(teamInfo.getStadium().getOpened());
                        TextView tvOpened = popupStandingsPlayers.findViewById(R.id.tvOpened);
                        tvOpened.setText(opened);
                    }
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getFieldDimensions())) {
                        (popupStandingsPlayers.findViewById(R.id.llDimensions)).setVisibility(View.VISIBLE);
                        // On API 28 and later the unit word comes from ICU's MeasureUnit.METER
                        // subtype, which is "meter". Older versions use the same literal, so a
                        // value X is shown as "X meter" either way.
                        String dimensions = Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.P
                                ? String.format("%s %s"
                                , teamInfo.getStadium().getFieldDimensions(), MeasureUnit.METER.getSubtype())
                                : String.format("%s %s", teamInfo.getStadium().getFieldDimensions()
                                , "meter");
                        TextView tvDimensions = popupStandingsPlayers.findViewById(R.id.tvDimensions);
                        tvDimensions.setText(dimensions);
                    }
                    // The location row and map button appear only when both coordinates are
                    // present. The city text is optional inside that row.
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getLatitude())
                            && !TextUtils.isEmpty(teamInfo.getStadium().getLongitude())) {
                        (popupStandingsPlayers.findViewById(R.id.llLocation)).setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(teamInfo.getStadium().getCity())) {
                            TextView tvLocation = popupStandingsPlayers.findViewById(R.id.tvLocation);
                            tvLocation.setText(teamInfo.getStadium().getCity());
                        }
                        popupStandingsPlayers.findViewById(R.id.btnShowMe)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            final Intent showme = new Intent(Intent.ACTION_VIEW);
                                            showme.setData(Uri.parse
                                                    (String.format("%s%s,%s"
                                                            , "https://www.google.com/maps/place/"
                                                            , teamInfo.getStadium().getLatitude()
                                                            , teamInfo.getStadium().getLongitude())));
                                            activity.startActivity(showme);
                                        } catch (final Exception ignored) {
                                        }
                                    }
                                });
                    }
                } else {
                    popupStandingsPlayers.findViewById(R.id.llStadium).setVisibility(View.GONE);
                }
                // One row per top player showing shirt number, name and rank as strings. The flag
                // image is loaded only when a flag value exists.
                if ((teamInfo.getTopFivePlayers() != null)
                        && (teamInfo.getTopFivePlayers().size() > 0)) {
                    LinearLayout llTopPlayers = popupStandingsPlayers.findViewById(R.id.llTopPlayers);
                    for (TeamInfo.TopFivePlayer player : teamInfo.getTopFivePlayers()) {
                        LinearLayout llTopPlayer = (LinearLayout) inflater.inflate(
                                R.layout.popup_standings_with_players_team_info_top_player, null);
                        TextView tvShirtNumber = (TextView) llTopPlayer.findViewById(R.id.tvShirtNumber);
                        tvShirtNumber.setText(player.getShirtNumber());
                        TextView tvPlayerName = (TextView) llTopPlayer.findViewById(R.id.tvPlayerName);
                        tvPlayerName.setText(player.getName());
                        TextView tvRank = (TextView) llTopPlayer.findViewById(R.id.tvRank);
                        tvRank.setText(player.getRank());
                        if (player.getFlag() != null) {
                            // Flags reuse the team-logo loader with the player's flag value, and
                            // this is not gated by the show-logos setting used for team logos.
                            Team.setTeamLogo(activity, (ImageView) llTopPlayer.findViewById(R.id.flag)
                                    , player.getFlag());
                        }
                        llTopPlayers.addView(llTopPlayer);
                    }
                } else {
                    popupStandingsPlayers.findViewById(R.id.llTopFivePlayers).setVisibility(View.GONE);
                }
                // Added only after every section has been filled, so the user never sees a
                // half-built team-info view.
                llTeamPlayers.addView(popupStandingsPlayers);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a player's stats inside the tapped row and animates the llPlayerStats panel open. The
     * panel is driven by explicit LayoutParams heights rather than measured, so its pixel height
     * is summed by hand from the same pieces the code makes visible. It then installs a collapse
     * listener on the row.
     */
    private static void fillPlayerStat(Activity activity, Downloader downloader
            , TeamPlayerItem item, ProgressBar progress_bar
            , String json_main_content
            , LinearLayout popup_standings_players_item) {
        try {
            float height = 0;
            // Used only to measure text, never to draw. The font height of bold text at FontMedium
            // size, |top - bottom|, is the height counted for each text line below.
            final Paint linePaint = new Paint();
            linePaint.setTypeface(
                    new RobotoCreator().createFont(activity,
                            Typeface.create(Typeface.DEFAULT, Typeface.BOLD)));
            linePaint.setTextSize(activity.getResources()
                    .getDimensionPixelSize(R.dimen.FontMedium));
            Paint.FontMetrics fm = linePaint.getFontMetrics();
            float fontHeight = Math.abs(fm.top - fm.bottom);
            // Base height is two PageMargins plus one text line. For example, with PageMargin 16px
            // and fontHeight 40px this starts at 72px.
            height += activity.getResources().getDimensionPixelSize(R.dimen.PageMargin) * 2;
            height += fontHeight;
            Gson gson = new Gson();
            PlayerStats stats = gson.fromJson(json_main_content
                    , new TypeToken<PlayerStats>() {
                    }.getType());
            // With neither player info nor any stat values, the date-of-birth field is reused to
            // show the "no information" string, which keeps the panel non-empty.
            if (!item.anyInfo() && (stats == null || !stats.anyValues())) {
                TextView tvDateOfBirth = popup_standings_players_item.findViewById(R.id.tvDateOfBirth);
                tvDateOfBirth.setText(R.string.txtNoInformation);
                popup_standings_players_item.findViewById(R.id.llPlayerInfo).setVisibility(View.VISIBLE);
                tvDateOfBirth.setVisibility(View.VISIBLE);
            }

            if (stats != null) {
                // The divider between info and stats is shown only when both exist. It adds
                // ElementMargin above and below plus a 1dp line; with ElementMargin 8px at density
                // 3 that is 8 + 3 + 8 = 19px.
                if (item.anyInfo() && stats.anyValues()) {
                    (popup_standings_players_item.findViewById(R.id.vDivider))
                            .setVisibility(View.VISIBLE);
                    height += activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
                    height += convertDpToPixel(1, activity);
                    height += activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
                }
                // The "this season" heading adds one text line plus CardCornerRadius and
                // ElementMarginHalf. For example, 40 + 6 + 4 = 50px, which brings the running
                // total of 72 + 19 to 141px.
                if (stats.anyValues()) {
                    (popup_standings_players_item.findViewById(R.id.tvThisSeason))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                    height += activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
                    height += activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginHalf);
                }
                // Each non-null stat shows its row and adds one text line. With three stats
                // present, the example reaches 141 + 3 × 40 = 261px.
                if (stats.getPlayed() != null) {
                    TextView tvPlayed = popup_standings_players_item.findViewById(R.id.tvPlayed);
                    tvPlayed.setText(stats.getPlayed());
                    (popup_standings_players_item.findViewById(R.id.llPlayed))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getMinutes() != null) {
                    // Minutes are parsed as a long and grouped by locale, so "1234" becomes
                    // "1,234" in English. A non-numeric value aborts the method before the
                    // animation starts, and the row stays closed.
                    String minutes = String.format(Locale.getDefault(), "%,d"
                            , Long.parseLong(stats.getMinutes()));
                    TextView tvMinutes = popup_standings_players_item.findViewById(R.id.tvMinutes);
                    tvMinutes.setText(minutes);
                    (popup_standings_players_item.findViewById(R.id.llMinutes))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getLineup() != null) {
                    TextView tvLineup = popup_standings_players_item.findViewById(R.id.tvLineup);
                    tvLineup.setText(stats.getLineup());
                    (popup_standings_players_item.findViewById(R.id.llLineup))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getBench() != null) {
                    TextView tvBench = popup_standings_players_item.findViewById(R.id.tvBench);
                    tvBench.setText(stats.getBench());
                    (popup_standings_players_item.findViewById(R.id.llBench))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getYCards() != null) {
                    TextView tvYCards = popup_standings_players_item.findViewById(R.id.tvYCards);
                    tvYCards.setText(stats.getYCards());
                    (popup_standings_players_item.findViewById(R.id.llYCards))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getRCards() != null) {
                    TextView tvRCards = popup_standings_players_item.findViewById(R.id.tvRCards);
                    tvRCards.setText(stats.getRCards());
                    (popup_standings_players_item.findViewById(R.id.llRCards))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getGoals() != null) {
                    TextView tvGoals = popup_standings_players_item.findViewById(R.id.tvGoals);
                    tvGoals.setText(stats.getGoals());
                    (popup_standings_players_item.findViewById(R.id.llGoals))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getSubstIn() != null) {
                    TextView tvSubstIn = popup_standings_players_item.findViewById(R.id.tvSubstIn);
                    tvSubstIn.setText(stats.getSubstIn());
                    (popup_standings_players_item.findViewById(R.id.llSubstIn))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getSubstOut() != null) {
                    TextView tvSubstOut = popup_standings_players_item.findViewById(R.id.tvSubstOut);
                    tvSubstOut.setText(stats.getSubstOut());
                    (popup_standings_players_item.findViewById(R.id.llSubstOut))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getAssists() != null) {
                    TextView tvAssists = popup_standings_players_item.findViewById(R.id.tvAssists);
                    tvAssists.setText(stats.getAssists());
                    (popup_standings_players_item.findViewById(R.id.llAssists))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
                if (stats.getMinBenched() != null) {
                    String minBenched = String.format(Locale.getDefault(), "%,d"
                            , Long.parseLong(stats.getMinBenched()));
                    TextView tvMinBenched = popup_standings_players_item.findViewById(R.id.tvMinBenched);
                    tvMinBenched.setText(minBenched);
                    (popup_standings_players_item.findViewById(R.id.llMinBenched))
                            .setVisibility(View.VISIBLE);
                    height += fontHeight;
                }
            }
            // The float sum is truncated toward zero, so 261.7 becomes 261.
            final int finalHeight = (int) height;
            animateHeight(0, finalHeight, popup_standings_players_item
                    .findViewById(R.id.llPlayerStats));
            // Replaces the row's open listener with a collapse listener. The next tap animates
            // back to zero, flips the arrow back and pulses the number, then installs a listener
            // that downloads the stats again. That download comes back through this method, so the
            // row keeps alternating between the two listeners.
            popup_standings_players_item.setOnClickListener(view -> {
                        try {
                            animateHeight(finalHeight, 0
                                    , popup_standings_players_item
                                            .findViewById(R.id.llPlayerStats));
                            rotate(popup_standings_players_item
                                    .findViewById(R.id.ivArrow), false);
                            scaleInOut(popup_standings_players_item
                                    .findViewById(R.id.tvPlayerNumber));
                            // Reopening always re-downloads; the stats parsed this time are not
                            // kept.
                            popup_standings_players_item.setOnClickListener(view1 -> {
                                        try {
                                            downloadPlayerStats(activity, downloader
                                                    , item
                                                    , popup_standings_players_item
                                                    , progress_bar);
                                            rotate(popup_standings_players_item
                                                    .findViewById(R.id.ivArrow), true);
                                            scaleInOut(popup_standings_players_item
                                                    .findViewById(R.id.tvPlayerNumber));
                                        } catch (Exception ignored) {
                                        }
                                    }
                            );
                        } catch (Exception ignored) {
                        }
                    }
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Renders the squad as group headers with rows under them, in this fixed order: defenders,
     * midfielders, forwarders, goalkeepers, then the coach. A missing list throws on size(), which
     * stops the remaining groups, while groups already added stay in the container.
     */
    private static void fillPlayers(Activity activity, Downloader downloader
            , ProgressBar progress_bar, String json_main_content
            , LinearLayout llTeamPlayers) {
        try {
            Gson gson = new Gson();
            TeamPlayers teamPlayers = gson.fromJson(json_main_content
                    , new TypeToken<TeamPlayers>() {
                    }.getType());
            LayoutInflater inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each header is created and added to llTeamPlayers first. Its inner layout is
            // returned and receives that group's player rows.
            addPlayers(activity, downloader, progress_bar, inflater
                    , addPlayerGroupHeader(activity, inflater, R.string.lineupId1, llTeamPlayers
                            , teamPlayers.getDefenders().size())
                    , teamPlayers.getDefenders());
            addPlayers(activity, downloader, progress_bar, inflater
                    , addPlayerGroupHeader(activity, inflater, R.string.lineupId2, llTeamPlayers
                            , teamPlayers.getMidfielders().size())
                    , teamPlayers.getMidfielders());
            addPlayers(activity, downloader, progress_bar, inflater
                    , addPlayerGroupHeader(activity, inflater, R.string.lineupId3, llTeamPlayers
                            , teamPlayers.getForwarders().size())
                    , teamPlayers.getForwarders());
            addPlayers(activity, downloader, progress_bar, inflater
                    , addPlayerGroupHeader(activity, inflater, R.string.lineupId0, llTeamPlayers
                            , teamPlayers.getGoalKeepers().size())
                    , teamPlayers.getGoalKeepers());
            // The coach is a single item under its own header. The count is passed as 1, so the
            // caption is shown without a number.
            addPlayer(activity, downloader, progress_bar, inflater
                    , addPlayerGroupHeader(activity, inflater, R.string.lineupId8, llTeamPlayers
                            , 1), teamPlayers.getCoach());
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates a group block, adds it to llTeamPlayers and returns its inner llPlayerGroup for
     * rows. A caption of -1 or lower leaves the header text untouched. The count is appended only
     * above one: caption "X" with 8 players shows "X (8)" in upper case, and with 1 player just
     * "X". If it returns null, the later addView in addPlayer throws, which addPlayer logs.
     */
    private static LinearLayout addPlayerGroupHeader(final Activity activity
            , LayoutInflater inflater, final int caption
            , final LinearLayout llTeamPlayers, final int numberOfPlayers) {
        try {
            LinearLayout popupStandingsPlayerGroup
                    = (LinearLayout) inflater.inflate(R.layout.popup_standings_with_players_group
                    , null);
            LinearLayout llPlayerGroup
                    = (LinearLayout) popupStandingsPlayerGroup.findViewById(R.id.llPlayerGroup);
            if (caption > -1) {
                final String captionDescription = activity.getString(caption).toUpperCase();
                if (numberOfPlayers > 1) {
                    ((TextView) llPlayerGroup.findViewById(R.id.tvPlayerGroupHeader))
                            .setText(String.format(Locale.getDefault()
                                    , "%s (%d)", captionDescription, numberOfPlayers));
                } else {
                    ((TextView) llPlayerGroup.findViewById(R.id.tvPlayerGroupHeader))
                            .setText(captionDescription);
                }
            }
            llTeamPlayers.addView(popupStandingsPlayerGroup);
            return llPlayerGroup;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Adds every item in order. A null list throws on size() and is logged, leaving that group
     * with only its header.
     */
    private static void addPlayers(Activity activity, Downloader downloader
            , ProgressBar progress_bar
            , LayoutInflater inflater
            , LinearLayout llPlayerGroup
            , ArrayList<TeamPlayerItem> playersList) {
        try {
            for (int i = 0; i < playersList.size(); i++) {
                TeamPlayerItem item = playersList.get(i);
                addPlayer(activity, downloader, progress_bar, inflater
                        , llPlayerGroup, item);
            }
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Builds one squad row and adds it to the group. The row shows flag, shirt number and name,
     * plus an optional line with birth date, height and weight. Its first click listener loads
     * stats and opens the panel. Items with an empty name are skipped entirely, and a null name
     * throws and is logged.
     */
    private static void addPlayer(Activity activity, Downloader downloader
            , ProgressBar progress_bar
            , LayoutInflater inflater
            , LinearLayout llPlayerGroup
            , final TeamPlayerItem item) {
        try {
            if (item.getPersonName().equals("")) {
                return;
            }
            final LinearLayout popup_standings_players_item = (LinearLayout) inflater
                    .inflate(R.layout.popup_standings_with_players_item, null);
            TextView tvPlayerNumber = popup_standings_players_item.findViewById(R.id.tvPlayerNumber);
            TextView tvPersonName = popup_standings_players_item.findViewById(R.id.tvPersonName);
            if (item.getFlag() != null) {
                Team.setTeamLogo(activity, popup_standings_players_item.findViewById(R.id.flag)
                        , item.getFlag());
            }
            // A shirt number of "" or "0" is shown as blank rather than as a number.
            if (item.getShirtNumber().equals("") || item.getShirtNumber().equals("0")) {
                tvPlayerNumber.setText("");
            } else {
                tvPlayerNumber.setText(item.getShirtNumber());
            }
            tvPersonName.setText(item.getPersonName());
            if (item.anyInfo()) {
                (popup_standings_players_item.findViewById(R.id.llPlayerInfo)).setVisibility(View.VISIBLE);
                if (item.getDateOfBirth() != null) {
                    TextView tvDateOfBirth
                            = popup_standings_players_item.findViewById(R.id.tvDateOfBirth);
                    // The formatted date already ends with a space, and the age is appended with
                    // another. So date D with age 27 reads "D  (27)", while a null or empty age
                    // leaves just "D ".
                    String dob = String.format("%s "
                            , convertUtcMatchDateToPhoneTimeZone_Short(item.getDateOfBirth()));
                    if (item.getAge() != null) {
                        String age = item.getAge();
                        if (!age.equals("")) {
                            dob += " (" + age + ")";
                        }
                    }
                    tvDateOfBirth.setText(dob);
                    tvDateOfBirth.setVisibility(View.VISIBLE);
                    (popup_standings_players_item.findViewById(R.id.ivDateOfBirth))
                            .setVisibility(View.VISIBLE);
                }
                if (item.getHeight() != null) {
                    TextView tvHeight = popup_standings_players_item.findViewById(R.id.tvHeight);
                    // ICU's measurement system for the default locale decides the units. Both US
                    // and UK locales show height in feet and inches from the item's conversion.
                    // Other locales, and devices below API 28 where this check is not made, show
                    // the raw value followed by "cm".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault()))
                                == LocaleData.MeasurementSystem.US) {
                            tvHeight.setText(String.format("%s"
                                    , item.HeightInFeetInches()));
                        } else if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault()))
                                == LocaleData.MeasurementSystem.UK) {
                            tvHeight.setText(String.format("%s"
                                    , item.HeightInFeetInches()));
                        } else {
                            tvHeight.setText(String.format("%s cm", item.getHeight()));
                        }
                    } else {
                        tvHeight.setText(String.format("%s cm", item.getHeight()));
                    }
                    tvHeight.setVisibility(View.VISIBLE);
                    (popup_standings_players_item.findViewById(R.id.ivHeight))
                            .setVisibility(View.VISIBLE);
                }
                if (item.getWeight() != null) {
                    TextView tvWeight = popup_standings_players_item.findViewById(R.id.tvWeight);
                    // Weight follows the same locale rule: US and UK show the item's pound value
                    // followed by ICU's POUND subtype, "pound". All other cases show the raw value
                    // followed by "kg".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault()))
                                == LocaleData.MeasurementSystem.US) {
                            tvWeight.setText(String.format("%s %s"
                                    , item.WeightInPounds(), MeasureUnit.POUND.getSubtype()));
                        } else if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault()))
                                == LocaleData.MeasurementSystem.UK) {
                            tvWeight.setText(String.format("%s %s"
                                    , item.WeightInPounds(), MeasureUnit.POUND.getSubtype()));
                        } else {
                            tvWeight.setText(String.format("%s kg", item.getWeight()));
                        }
                    } else {
                        tvWeight.setText(String.format("%s kg", item.getWeight()));
                    }
                    tvWeight.setVisibility(View.VISIBLE);
                    (popup_standings_players_item.findViewById(R.id.ivWeight))
                            .setVisibility(View.VISIBLE);
                }
            }
            // The row is added before its listener is set; the listener only references the row
            // itself and the captured item.
            llPlayerGroup.addView(popup_standings_players_item);
            // First tap: the stats download starts, the shirt number pulses and the arrow turns
            // from 0 to 180 degrees. fillPlayerStat then replaces this listener with the collapse
            // one once the stats arrive.
            popup_standings_players_item.setOnClickListener(view -> {
                try {
                    downloadPlayerStats(activity, downloader, item
                            , popup_standings_players_item, progress_bar);
                    scaleInOut(popup_standings_players_item
                            .findViewById(R.id.tvPlayerNumber));
                    rotate(popup_standings_players_item.findViewById(R.id.ivArrow), true);
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Animates v's LayoutParams height between two pixel values over 250ms with ease-in-out,
     * requesting layout on each frame. v must sit in a LinearLayout for the cast to hold. Alpha
     * follows the height as a fraction of the larger end, so expanding 0 to 261 gives alpha of
     * about 0.5 at 130px.
     */
    private static void animateHeight(final int initialHeight, final int finalHeight, final View v) {
        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, finalHeight);
        animator.setDuration(250);
        animator.setStartDelay(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.height = (int) animation.getAnimatedValue();
            if (finalHeight > initialHeight) {
                v.setAlpha((float) ((int) animation.getAnimatedValue()) / finalHeight);
            } else {
                v.setAlpha((float) ((int) animation.getAnimatedValue()) / initialHeight);
            }
            v.requestLayout();
        });
        // On completion, alpha is fixed at 1 when the panel has grown and at 0 when it has shrunk,
        // leaving no fractional value from the last frame.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (finalHeight > initialHeight) {
                    v.setAlpha(1);
                } else {
                    v.setAlpha(0);
                }
            }
        });
        animator.start();
    }

    /**
     * Flips an arrow by squashing it vertically to 0.1 over 125ms, setting the rotation in 1ms
     * while it is squashed, then restoring full height over 125ms. The turn reads as a flip rather
     * than a spin. With toClose true the rotation goes from 0 to 180 degrees; with false it goes
     * from 180 back to 0.
     */
    private static void rotate(View v, boolean toClose) {
        ObjectAnimator scaleYOut, rotate, scaleYIn;
        float startAngle = toClose ? 0 : 180;
        float endAngle = toClose ? 180 : 0;
        scaleYOut = ObjectAnimator.ofFloat(v, "scaleY", 1, 0.1f);
        scaleYOut.setDuration(125);
        rotate = ObjectAnimator.ofFloat(v, "rotation", startAngle, endAngle);
        rotate.setDuration(1);
        scaleYIn = ObjectAnimator.ofFloat(v, "scaleY", 0.1f, 1);
        scaleYIn.setDuration(125);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(scaleYOut, rotate, scaleYIn);
        animatorSet.start();
    }

    /**
     * Pulses a view: both axes shrink to 0.3 together over 125ms, and the end listener then starts
     * the grow-back set to full size over another 125ms, about 250ms in total.
     */
    private static void scaleInOut(View v) {
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(v, "scaleX", 1, 0.3f);
        scaleXOut.setDuration(125);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(v, "scaleY", 1, 0.3f);
        scaleYOut.setDuration(125);

        final ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(v, "scaleX", 0.3f, 1);
        scaleXIn.setDuration(125);
        final ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(v, "scaleY", 0.3f, 1);
        scaleYIn.setDuration(125);

        final AnimatorSet animatorSetShow = new AnimatorSet();
        animatorSetShow.playTogether(scaleXIn, scaleYIn);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSetShow.start();
            }
        });
        animatorSet.playTogether(scaleXOut, scaleYOut);
        animatorSet.start();
    }
}

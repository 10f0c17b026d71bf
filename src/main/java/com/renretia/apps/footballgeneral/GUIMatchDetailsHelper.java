/*
 * Builds and shows a bottom-sheet dialog with one match's details, where four tab buttons (live
 * events, stats, lineup, groups) swap one of four lazily filled containers into the shared host
 * layout llPopupLive. The live tab loads first through the live helper. Its callback fills the
 * header when no popup data was passed, reveals the tabs the downloaded data supports, and stores
 * the download in a one-element holder that the other tabs read team ids, lineup extras and group
 * ids from. Each tab click restyles every button, reuses its container if it already has children
 * or asks its helper to load it, and rebinds the shared refresh button to that tab's loader. A
 * filter panel saves card, substitution and header choices in default shared preferences and
 * reloads the live tab when the event filters change.
 */
package com.renretia.apps.footballgeneral;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;

/**
 * Keeps the four per-tab helpers and the score view as fields, because the listeners installed by
 * showMatchDetails read these fields when they fire, not when they are created. Each call to
 * showMatchDetails assigns all of them again.
 */
public class GUIMatchDetailsHelper {
    /**
     * Preference keys for the two live-event filters. Every read in this class defaults both to
     * true when nothing has been saved.
     */
    public static final String FILTER_CARDS = "FILTER_CARDS";
    public static final String FILTER_SUBS = "FILTER_SUBS";
    /**
     * Header preference key. Unlike the two filters, its default is not a constant: every read
     * takes it from showHeaderByDefault, so it depends on screen density.
     */
    private static final String FILTER_HEADER = "FILTER_HEADER";
    private GUIMatchDetailsLiveHelper guiMatchDetailsLiveHelper;
    private GUIMatchDetailsStatsHelper guiMatchDetailsStatsHelper;
    private GUIMatchDetailsLineupHelper guiMatchDetailsLineupHelper;
    private GUIMatchDetailsGroupHelper guiMatchDetailsGroupHelper;

    /**
     * Score view of the dialog built last. The shared listener writes the score of each new live
     * download into it.
     */
    private RobotoTextView tvScore;

    /**
     * Entry point for when popup data is already known. The header (names, score, logos) shows
     * before any download, and the favourite, calendar and TV controls can appear.
     */
    public void showMatchDetails(Activity activity, Downloader downloader, PopupMatchDetails matchDetails) {
        this.showMatchDetails(activity, downloader, matchDetails, matchDetails.idSchedule, matchDetails.packageId);
    }

    /**
     * Entry point with only an id. The header is filled later by the first live-download callback,
     * and the favourite, calendar and TV block is skipped because matchDetails is null.
     */
    public void showMatchDetails(Activity activity, Downloader downloader, String idSchedule, int packageId) {
        this.showMatchDetails(activity, downloader, null, idSchedule, packageId);
    }

    /**
     * The whole setup runs in one try block and dialog.show() is its last step, so any exception
     * thrown earlier is logged and no dialog appears.
     */
    private void showMatchDetails(Activity activity, Downloader downloader, PopupMatchDetails matchDetails, String idSchedule, int packageId) {
        try {
            // New helpers replace any from an earlier dialog on this instance. The tab and refresh
            // listeners below reach them through the fields, not through captured locals.
            guiMatchDetailsLiveHelper = new GUIMatchDetailsLiveHelper();
            guiMatchDetailsStatsHelper = new GUIMatchDetailsStatsHelper();
            guiMatchDetailsLineupHelper = new GUIMatchDetailsLineupHelper();
            guiMatchDetailsGroupHelper = new GUIMatchDetailsGroupHelper();

            // One-element array so anonymous listeners can store the downloaded details in a
            // captured final local. It holds null until the first live download arrives, and the
            // stats, lineup, group and dismiss handlers all read from it.
            final MatchDetails[] matchDetailsHolder = new MatchDetails[1];

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Root of the dialog; every later view lookup goes through it, and it becomes the
            // dialog's content view near the end.
            final LinearLayout popupLive = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_with_stats, null);

            // Host container: each tab empties it and adds its own container, so exactly one tab's
            // content is attached at a time.
            final LinearLayout llPopupLive = popupLive.findViewById(R.id.llPopupLive);
            // Container shown only while the live tab is selected; every other tab sets it to
            // GONE.
            final LinearLayout llNativeLarge = popupLive.findViewById(R.id.llNativeLarge);

            final View btnFilter = popupLive.findViewById(R.id.btnPopupLiveFilter);
            final TextView btnPopupLiveGoals = popupLive.findViewById(R.id.btnPopupLiveGoals);
            final TextView btnPopupLiveStats = popupLive.findViewById(R.id.btnPopupLiveStats);
            final TextView btnPopupLiveLineup = popupLive.findViewById(R.id.btnPopupLiveLineup);
            final TextView btnPopupLiveGroup = popupLive.findViewById(R.id.btnPopupLiveGroup);
            // One progress bar and one refresh button are passed to every tab helper, so whichever
            // tab is active uses them.
            final ProgressBar pbLineup = popupLive.findViewById(R.id.pb_lineup);
            final View btnRefresh = popupLive.findViewById(R.id.btnRefresh);

            final NestedScrollView svPopupLive = popupLive.findViewById(R.id.svPopupLive);

            // Assigned before the listeners below are created, because the shared listener writes
            // through this field.
            tvScore = popupLive.findViewById(R.id.tvScore);

            // With popup data the header is filled straight away. Without it, the first live
            // callback fills it from the downloaded team ids.
            if (matchDetails != null) {
                ((TextView) popupLive.findViewById(R.id.tvTeamNameHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(matchDetails.teamNameHome));
                ((TextView) popupLive.findViewById(R.id.tvTeamNameAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(matchDetails.teamNameAway));
                tvScore.setText(matchDetails.score);

                final ImageView ivLogoTeamHome = popupLive.findViewById(R.id.ivTeamLogoHome);
                final ImageView ivLogoTeamAway = popupLive.findViewById(R.id.ivTeamLogoAway);
                // Logos are loaded only when the online settings allow them. Otherwise both logo
                // views stay in the layout but are hidden.
                if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                    Team.setTeamLogoFromId(activity, ivLogoTeamHome, matchDetails.teamIdHome);
                    Team.setTeamLogoFromId(activity, ivLogoTeamAway, matchDetails.teamIdAway);
                }
                else {
                    // INVISIBLE keeps the space the logos occupy. The callback path further down
                    // uses GONE, which removes that space.
                    ivLogoTeamHome.setVisibility(View.INVISIBLE);
                    ivLogoTeamAway.setVisibility(View.INVISIBLE);
                }
            }

            // Used as all-side padding of the live container, and as the host's left and right
            // padding on the stats and lineup tabs.
            final int padding = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            // One LayoutParams instance is shared by all four tab containers, each filling its
            // parent in both directions.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Live-tab container. It carries its own padding on all four sides, which is why the
            // live tab clears the host's horizontal padding.
            final LinearLayout llPopupLiveLive = new LinearLayout(activity);
            llPopupLiveLive.setOrientation(LinearLayout.VERTICAL);
            llPopupLiveLive.setLayoutParams(lParams);
            llPopupLiveLive.setPadding(padding, padding, padding, padding);

            final LinearLayout llPopupLivePadded = new LinearLayout(activity);
            llPopupLivePadded.setOrientation(LinearLayout.VERTICAL);
            llPopupLivePadded.setLayoutParams(lParams);
            llPopupLivePadded.setPadding(padding, padding, padding, padding);

            // Shared listener that stores the latest download in the holder and shows its score.
            // Every later live reload (refresh, tab switch, filter change) passes this one, so
            // those reloads keep the holder current without redoing the header and tab-button work
            // of the first callback.
            final MatchDetailsListener listener = new MatchDetailsListener() {
                @Override
                public void onMatchDetailsReceived(MatchDetails matchDetailsDownloaded) {
                    try {
                        matchDetailsHolder[0] = matchDetailsDownloaded;
                        tvScore.setText(matchDetailsHolder[0].getScore());
                    }
                    catch (Exception ex) { Globals.log(ex); }
                }
            };

            // First load of the live tab, started while the dialog is still being built. This
            // one-off callback styles the container, fills the header if needed, reveals tabs,
            // forwards to the shared listener, and binds refresh to a live reload.
            guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, llPopupLive, llPopupLiveLive, llNativeLarge, pbLineup, btnRefresh, btnPopupLiveStats, btnPopupLiveLineup, btnPopupLiveGroup, new MatchDetailsListener() {
                @Override
                public void onMatchDetailsReceived(MatchDetails matchDetailsDownloaded) {
                    try {
                        // The rounded background is applied only after data arrives, so the
                        // container has no background while the first load runs.
                        llPopupLiveLive.setBackgroundResource(R.drawable.rounded_list_background);

                        // Only when opened by id: names come from Team.getTeamLongNameNew using
                        // the downloaded home and away ids, then go through the same trimming as
                        // the popup-data path.
                        if (matchDetails == null) {
                            String teamNameHome = Team.getTeamLongNameNew(activity, matchDetailsDownloaded.getIdTeamHome());
                            String teamNameAway = Team.getTeamLongNameNew(activity, matchDetailsDownloaded.getIdTeamAway());
                            ((TextView) popupLive.findViewById(R.id.tvTeamNameHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamNameHome));
                            ((TextView) popupLive.findViewById(R.id.tvTeamNameAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamNameAway));

                            final ImageView ivLogoTeamHome = popupLive.findViewById(R.id.ivTeamLogoHome);
                            final ImageView ivLogoTeamAway = popupLive.findViewById(R.id.ivTeamLogoAway);
                            if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                                Team.setTeamLogoFromId(activity, ivLogoTeamHome, matchDetailsDownloaded.getIdTeamHome());
                                Team.setTeamLogoFromId(activity, ivLogoTeamAway, matchDetailsDownloaded.getIdTeamAway());
                            }
                            else {
                                // GONE here, unlike INVISIBLE in the popup-data path, so without
                                // logos the names can take the freed width.
                                ivLogoTeamHome.setVisibility(View.GONE);
                                ivLogoTeamAway.setVisibility(View.GONE);
                            }
                        }

                        // This callback only ever reveals tab buttons. When a flag is false, the
                        // button keeps whatever visibility it already had.
                        if (matchDetailsDownloaded.hasStats())
                            btnPopupLiveStats.setVisibility(View.VISIBLE);
                        if (matchDetailsDownloaded.isLineupConfirmed())
                            btnPopupLiveLineup.setVisibility(View.VISIBLE);
                        if (matchDetailsDownloaded.hasGroups())
                            btnPopupLiveGroup.setVisibility(View.VISIBLE);

                        // Runs after the header and buttons are set, so the holder and the score
                        // are set from this same download.
                        listener.onMatchDetailsReceived(matchDetailsDownloaded);

                        // Refresh hides itself and shows the progress bar before reloading. It
                        // reloads with the shared listener, so the header and tab-button steps
                        // above do not run again.
                        btnRefresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                btnRefresh.setVisibility(View.GONE);
                                pbLineup.setVisibility(View.VISIBLE);
                                guiMatchDetailsLiveHelper.getMatchLive(activity,
                                                                        downloader,
                                                                        idSchedule,
                                                                        llPopupLive,
                                                                        llPopupLiveLive,
                                                                        llNativeLarge,
                                                                        pbLineup,
                                                                        btnRefresh,
                                                                        btnPopupLiveStats,
                                                                        btnPopupLiveLineup,
                                                                        btnPopupLiveGroup, listener);
                            }
                        });
                    }
                    catch (Exception ex) { Globals.log(ex); }
                }
            });

            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).addView(llPopupLiveLive);

            // Colours the filter button from the saved preferences before the user has opened the
            // panel.
            setFilterButtonColor(activity, btnFilter);

            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click opens or closes the filter panel, passing along everything needed
                    // for a later live reload.
                    manageFilterPopup(activity, popupLive, btnFilter, downloader, idSchedule, llPopupLiveLive, pbLineup, btnRefresh, listener);
                }
            });

            // Live tab: shows the large native container, re-enables the filter, restores its
            // colour and reattaches or loads the live container.
            btnPopupLiveGoals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        llNativeLarge.setVisibility(View.VISIBLE);
                        btnFilter.setEnabled(true);
                        setFilterButtonColor(activity, btnFilter);

                        ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
                        // Left and right host padding is cleared because the live container
                        // already pads itself; top and bottom padding are kept as they are.
                        llPopupLive.setPadding(0, llPopupLive.getPaddingTop(), 0, llPopupLive.getPaddingBottom());
                        llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
                        svPopupLive.scrollTo(0, 0);
                        // The selected tab gets the rounded_accent background with on-dark text,
                        // and the other three get accent_dark with accent text. Every tab handler
                        // repeats this pattern with its own button selected.
                        btnPopupLiveGoals.setBackgroundResource(R.drawable.rounded_accent);
                        btnPopupLiveStats.setBackgroundResource(R.drawable.rounded_accent_dark);
                        btnPopupLiveLineup.setBackgroundResource(R.drawable.rounded_accent_dark);
                        btnPopupLiveGroup.setBackgroundResource(R.drawable.rounded_accent_dark);
                        btnPopupLiveGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                        btnPopupLiveStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                        btnPopupLiveLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                        btnPopupLiveGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                        // Padding is reapplied after the background changes, because setting a
                        // background resource can replace a view's padding with the drawable's
                        // own.
                        setMenuButtonPadding(activity, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveLineup, btnFilter, btnPopupLiveGroup);

                        // An empty container means the live tab was never filled, so it is
                        // downloaded. Otherwise the kept views are reattached without a network
                        // call.
                        if (llPopupLiveLive.getChildCount() == 0) {
                            guiMatchDetailsLiveHelper.getMatchLive(activity,
                                                                    downloader,
                                                                    idSchedule,
                                                                    llPopupLive,
                                                                    llPopupLiveLive,
                                                                    llNativeLarge,
                                                                    pbLineup,
                                                                    btnRefresh,
                                                                    btnPopupLiveStats,
                                                                    btnPopupLiveLineup,
                                                                    btnPopupLiveGroup, listener);
                        }
                        else {
                            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
                            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).addView(llPopupLiveLive);
                        }

                        // Rebinds refresh to a live reload, replacing any binding left by another
                        // tab. This binding does not toggle the refresh and progress views itself.
                        btnRefresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                guiMatchDetailsLiveHelper.getMatchLive(activity,
                                                                        downloader,
                                                                        idSchedule,
                                                                        llPopupLive,
                                                                        llPopupLiveLive,
                                                                        llNativeLarge,
                                                                        pbLineup,
                                                                        btnRefresh,
                                                                        btnPopupLiveStats,
                                                                        btnPopupLiveLineup,
                                                                        btnPopupLiveGroup, listener);
                            }
                        });
                    }
                    catch (Exception ex) { Globals.log(ex); }
                }
            });

            // Stats container, with no padding of its own; the stats tab pads the host
            // horizontally instead.
            final LinearLayout llPopupLiveStats = new LinearLayout(activity);
            llPopupLiveStats.setOrientation(LinearLayout.VERTICAL);
            llPopupLiveStats.setLayoutParams(lParams);

            btnPopupLiveStats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Non-live tabs hide the native container, disable the filter button with
                        // a neutral background, and fade out the filter panel if it is open.
                        llNativeLarge.setVisibility(View.GONE);
                        btnFilter.setEnabled(false);
                        btnFilter.setBackgroundResource(R.drawable.rounded_theme5);
                        hideFilterPopup(popupLive);

                        ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
                        // Host gets horizontal padding here because the stats container has none.
                        llPopupLive.setPadding(padding, llPopupLive.getPaddingTop(), padding, llPopupLive.getPaddingBottom());
                        llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
                        svPopupLive.scrollTo(0, 0);
                        btnPopupLiveGoals.setBackgroundResource(R.drawable.rounded_accent_dark);
                        btnPopupLiveStats.setBackgroundResource(R.drawable.rounded_accent);
                        btnPopupLiveLineup.setBackgroundResource(R.drawable.rounded_accent_dark);
                        btnPopupLiveGroup.setBackgroundResource(R.drawable.rounded_accent_dark);
                        btnPopupLiveGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                        btnPopupLiveStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                        btnPopupLiveLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                        btnPopupLiveGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                        setMenuButtonPadding(activity, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveLineup, btnFilter, btnPopupLiveGroup);

                        // Team ids come from the holder at click time, so they reflect the most
                        // recent live download.
                        if (llPopupLiveStats.getChildCount() == 0) {
                            guiMatchDetailsStatsHelper.getMatchStats(activity,
                                                                        downloader,
                                                                        idSchedule,
                                                                        llPopupLive,
                                                                        llPopupLiveStats,
                                                                        matchDetailsHolder[0].getIdTeamHome(),
                                                                        matchDetailsHolder[0].getIdTeamAway(),
                                                                        pbLineup,
                                                                        btnRefresh,
                                                                        btnPopupLiveGoals,
                                                                        btnPopupLiveLineup,
                                                                        btnPopupLiveGroup);
                        }
                        else {
                            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
                            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).addView(llPopupLiveStats);
                        }

                        // Refresh reloads stats with the same arguments as the first load, reading
                        // the holder's team ids again at click time.
                        btnRefresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                guiMatchDetailsStatsHelper.getMatchStats(activity,
                                                                            downloader,
                                                                            idSchedule,
                                                                            llPopupLive,
                                                                            llPopupLiveStats,
                                                                            matchDetailsHolder[0].getIdTeamHome(),
                                                                            matchDetailsHolder[0].getIdTeamAway(),
                                                                            pbLineup,
                                                                            btnRefresh,
                                                                            btnPopupLiveGoals,
                                                                            btnPopupLiveLineup,
                                                                            btnPopupLiveGroup);
                            }
                        });
                    }
                    catch (Exception ex) { Globals.log(ex); }
                }
            });

            // Lineup container; it is filled on first visit and reused afterwards.
            final LinearLayout llPopupLiveLineup = new LinearLayout(activity);
            llPopupLiveLineup.setOrientation(LinearLayout.VERTICAL);
            llPopupLiveLineup.setLayoutParams(lParams);

            // The dialog is created before the lineup listener because that listener reads the
            // sheet's maximum width from the dialog's behaviour.
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            btnPopupLiveLineup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
            llNativeLarge.setVisibility(View.GONE);
            btnFilter.setEnabled(false);
            btnFilter.setBackgroundResource(R.drawable.rounded_theme5);
            hideFilterPopup(popupLive);

            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
            llPopupLive.setPadding(padding, llPopupLive.getPaddingTop(), padding, llPopupLive.getPaddingBottom());
            svPopupLive.scrollTo(0, 0);
            btnPopupLiveGoals.setBackgroundResource(R.drawable.rounded_accent_dark);
                btnPopupLiveStats.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnPopupLiveLineup.setBackgroundResource(R.drawable.rounded_accent);
                btnPopupLiveGroup.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnPopupLiveGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                btnPopupLiveStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
            btnPopupLiveLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                btnPopupLiveGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
            setMenuButtonPadding(activity, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveLineup, btnFilter, btnPopupLiveGroup);

                        // Portrait phones pass the full physical screen width, e.g. 1080 on a
                        // 1080-pixel-wide portrait display. Landscape and tablet pass the bottom
                        // sheet's max width instead. The result is the width handed to the lineup
                        // helper.
                        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        int orientation = activity.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screenWidth = dialog.getBehavior().getMaxWidth();
                        }
                        else if (GUIGeneralHelper.isTablet(activity)) {
                            screenWidth = dialog.getBehavior().getMaxWidth();
                        }
                        // Effectively-final copy so the refresh listener below can capture it.
                        final int screenWidthFinal = screenWidth;

                        // Names are resolved from the holder's ids on each click, not taken from
                        // the header text.
                        final String homeTeamName = Team.getTeamLongNameNew(activity, matchDetailsHolder[0].getIdTeamHome());
                        final String awayTeamName = Team.getTeamLongNameNew(activity, matchDetailsHolder[0].getIdTeamAway());

                        // First load passes false as the last argument; the refresh binding
                        // further down passes true for the same call.
                        if (llPopupLiveLineup.getChildCount() == 0)
                            guiMatchDetailsLineupHelper.downloadLineup(activity, downloader, idSchedule, llPopupLive, llPopupLiveLineup, homeTeamName, awayTeamName, pbLineup, btnRefresh, screenWidthFinal, matchDetailsHolder[0].getLiveMatchInfoExtras(), matchDetailsHolder[0].isLineupConfirmed(),btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveGroup, false);
            else {
                // Only the reuse branch sets the host background here: a green field when this
                // match id is in the static LineupsReady set, the plain list background otherwise.
                // On first load the background is left to downloadLineup.
                if (GUIMatchDetailsLineupHelper.LineupsReady.contains(idSchedule))
                                llPopupLive.setBackgroundResource(R.drawable.rounded_soccer_fiels_green);
            else
                                llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);

                            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
                            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).addView(llPopupLiveLineup);
            }

            // Refresh reloads the lineup with the names and width captured when the tab was
            // opened.
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                guiMatchDetailsLineupHelper.downloadLineup(activity, downloader, idSchedule, llPopupLive, llPopupLiveLineup, homeTeamName, awayTeamName, pbLineup, btnRefresh, screenWidthFinal, matchDetailsHolder[0].getLiveMatchInfoExtras(), matchDetailsHolder[0].isLineupConfirmed(),btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveGroup, true);
        }
                            });
                    }
                    catch (Exception ex) { Globals.log(ex); }
                }
            });

            // Group container; it is filled on first visit and reused afterwards.
            final LinearLayout llPopupLiveGroup = new LinearLayout(activity);
            llPopupLiveGroup.setOrientation(LinearLayout.VERTICAL);
            llPopupLiveGroup.setLayoutParams(lParams);

            btnPopupLiveGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
            llNativeLarge.setVisibility(View.GONE);
            btnFilter.setEnabled(false);
            btnFilter.setBackgroundResource(R.drawable.rounded_theme5);
            hideFilterPopup(popupLive);

            ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
            // The group tab removes all host padding and uses a flat theme colour instead of a
            // rounded drawable.
            llPopupLive.setPadding(0, 0, 0, 0);
            llPopupLive.setBackgroundColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.theme2));
            svPopupLive.scrollTo(0, 0);
            btnPopupLiveGoals.setBackgroundResource(R.drawable.rounded_accent_dark);
                btnPopupLiveStats.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnPopupLiveLineup.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnPopupLiveGroup.setBackgroundResource(R.drawable.rounded_accent);
            btnPopupLiveGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                btnPopupLiveStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
            btnPopupLiveLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
            btnPopupLiveGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
            setMenuButtonPadding(activity, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveLineup, btnFilter, btnPopupLiveGroup);

            // Groups are fetched by the tournament ids stored in the holder, not by the match id.
            if (llPopupLiveGroup.getChildCount() == 0)
                guiMatchDetailsGroupHelper.getMatchGroup(activity, downloader, matchDetailsHolder[0].getGroupTournamentIds(), llPopupLive, llPopupLiveGroup, pbLineup, btnRefresh, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveLineup);
            else {
                                ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).removeAllViews();
                                ((LinearLayout) popupLive.findViewById(R.id.llPopupLive)).addView(llPopupLiveGroup);
            }

            // Refresh reloads groups from the holder's current tournament ids.
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                guiMatchDetailsGroupHelper.getMatchGroup(activity, downloader, matchDetailsHolder[0].getGroupTournamentIds(), llPopupLive, llPopupLiveGroup, pbLineup, btnRefresh, btnPopupLiveGoals, btnPopupLiveStats, btnPopupLiveLineup);
                }
            });
                    }
                    catch (Exception ex) { Globals.log(ex); }
                }
            });

            // Header visibility follows the saved choice, or the density-based default when none
            // has been saved. This is the same default setFilterButtonColor and manageFilterPopup
            // use.
            final boolean showHeader = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(FILTER_HEADER, showHeaderByDefault(activity));
            changeHeaderVisibility(popupLive, showHeader);

            // Peek height is the full screen height in pixels and the state starts expanded, so
            // the sheet opens at full height.
            dialog.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            dialog.setContentView(popupLive);
            // While the sheet is dragged below its collapsed height, slideOffset moves from 0
            // toward -1, so alpha falls from 1 toward 0. For example, halfway down gives 0.5.
            dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {  }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) { popupLive.setAlpha(slideOffset + 1); }
            });

            // On any dismissal, including the close button or a swipe, a full-screen ad is
            // requested and the native ad stored under the holder's key is destroyed.
            dialog.setOnDismissListener(dialog1 -> {
                try {
                    InterstitialHelper.callFullScreenAd(activity);
                    NativePopup.destroy(matchDetailsHolder[0].potentialNativeAdKey);
                }
                catch (Exception ex) { Globals.log(ex); }
            });

            final View btnPopupLiveClose = popupLive.findViewById(R.id.btnPopupLiveClose);
            // Close only dismisses the dialog; the cleanup runs in the dismiss listener above.
            btnPopupLiveClose.setOnClickListener(view -> {
                try { dialog.dismiss(); } catch (Exception ex) { Globals.log(ex); }
            });

            // Favourite, calendar and TV controls appear only with popup data, for a match not
            // marked finished, and with a non-negative packageId.
            if (matchDetails != null && !matchDetails.isFinished && packageId > -1) {
                final View llFavorite = popupLive.findViewById(R.id.btnFavorite);
                final AppCompatImageView ivFavorite = llFavorite.findViewById(R.id.ivFavorite);
                llFavorite.setVisibility(View.VISIBLE);
                if(NotificationFavorites.getValueFromKey(packageId, idSchedule, matchDetails.gameType))
                    ivFavorite.setImageResource(R.drawable.favorite_unchecked);
                else
                    ivFavorite.setImageResource(R.drawable.favorite_checked);

                // The click passes the icon view to the shared helper, which handles the toggle;
                // exceptions are ignored without logging.
                llFavorite.setOnClickListener(v -> {
                    try {
                        GUIGeneralHelper.onClickFavorite(activity, packageId, idSchedule, matchDetails.gameType, v.findViewById(R.id.ivFavorite));
                    } catch (Exception ignored) { }
                });

                // The calendar button appears only when a match time is present, and that time is
                // what gets shared.
                if(!matchDetails.matchTime.isEmpty()) {
                    final View btnCalendar = popupLive.findViewById(R.id.btnCalendar);
                    btnCalendar.setVisibility(View.VISIBLE);
                    btnCalendar.setOnClickListener(v -> {
                        try {
                            GUIContentHelper.onClickShareToCalendar(activity, matchDetails.teamIdHome, matchDetails.teamIdAway, matchDetails.matchTime);
                        } catch (Exception ignored) { }
                    });
                }

                // Each TV channel gets its logo slot only when its value is non-empty, so zero,
                // one or two slots can appear.
                if(!matchDetails.getTV1().isEmpty()) {
                    final View btnTV1 = popupLive.findViewById(R.id.llTv1);
                    btnTV1.setVisibility(View.VISIBLE);

                    ImageView ivTv1 = btnTV1.findViewById(R.id.ivTv1);
                    TV.setTvLogo(ivTv1, matchDetails.getTV1());
                }

                if(!matchDetails.getTV2().isEmpty()) {
                    final View btnTV2 = popupLive.findViewById(R.id.llTv2);
                    btnTV2.setVisibility(View.VISIBLE);
                    ImageView ivTv2 = btnTV2.findViewById(R.id.ivTv2);
                    TV.setTvLogo(ivTv2, matchDetails.getTV2());
                }
            }

            // Non-pro users get a banner in the bannerAd slot; the last argument selects the
            // tablet variant.
            if(!Globals.IsPro) {
                AdView mAdView = new AdView(activity);
                if (GUIGeneralHelper.isTablet(activity))
                    new BannerHelperMatchDetails().initBanner(activity, (RelativeLayout) popupLive.findViewById(R.id.bannerAd), mAdView, true);
                else
                    new BannerHelperMatchDetails().initBanner(activity, (RelativeLayout) popupLive.findViewById(R.id.bannerAd), mAdView, false);
            }

            // The window animation is set before show() and is skipped if the dialog has no
            // window.
            if(dialog.getWindow() != null) { dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_BottomSheet; }
            dialog.show();
        }
        catch (Exception ex) { Globals.log(ex); }
    }

    /**
     * Colours the filter button accent only while all three options are on. For example,
     * unchecking substitutions turns it purple. It then restores the button padding that the
     * background change can reset.
     */
    private void setFilterButtonColor(Activity activity, View btnFilter) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Cards and subs default to true, matching the other reads of these keys.
            final boolean card = prefs.getBoolean(FILTER_CARDS, true);
            final boolean subs = prefs.getBoolean(FILTER_SUBS, true);
            // The default here must match the one used in showMatchDetails. Otherwise the button colour
            // and the header state can disagree for a user who never saved the option.
            final boolean header = prefs.getBoolean(FILTER_HEADER, showHeaderByDefault(activity));

            // Any option off gives purple. With nothing saved, cards and subs read true and header
            // follows density, so on a low-density screen the button starts purple.
            if(card && subs && header) btnFilter.setBackgroundResource(R.drawable.rounded_accent);
            else btnFilter.setBackgroundResource(R.drawable.rounded_purple);

            final int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            final int paddingVertical = activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
            btnFilter.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
        catch (Exception ex) { Globals.log(ex); }
    }

    /**
     * Opens or closes the filter panel. Each call binds a fresh Apply handler that compares the
     * checkboxes against the values saved when the panel was opened.
     */
    private void manageFilterPopup(Activity activity, LinearLayout liveStandardContainer, View btnFilter, Downloader downloader, String idSchedule, LinearLayout llPopupLiveLive, ProgressBar pbLiveNew, View btnRefresh, MatchDetailsListener listener) {
        try {
            final ScrollView includeFilter = liveStandardContainer.findViewById(R.id.includeFilter);
            // Returns quietly if this layout has no filter panel.
            if(includeFilter == null) return;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final AppCompatCheckBox cbFilterCards = includeFilter.findViewById(R.id.cbFilterCards);
            final AppCompatCheckBox cbFilterSubs = includeFilter.findViewById(R.id.cbFilterSubs);
            final AppCompatCheckBox cbFilterHeader = includeFilter.findViewById(R.id.cbFilterHeader);
            // Snapshot taken when the panel opens; Apply compares against these values, not
            // against anything the user changes later.
            final boolean cardsBefore = prefs.getBoolean(FILTER_CARDS, true);
            final boolean subsBefore = prefs.getBoolean(FILTER_SUBS, true);
            final boolean showHeader = prefs.getBoolean(FILTER_HEADER, showHeaderByDefault(activity));

            // setOnClickListener replaces the previous Apply handler, so only the snapshot from
            // the latest open is used.
            includeFilter.findViewById(R.id.btnApplyFilter).setOnClickListener(v -> {
                try {
                    hideFilterPopup(liveStandardContainer);

                    final SharedPreferences.Editor editor = prefs.edit();
                    // All three checkbox states are written to the default preferences before
                    // anything is redrawn, so later reads see the new values.
                    editor.putBoolean(FILTER_CARDS, cbFilterCards.isChecked()).apply();
                    editor.putBoolean(FILTER_SUBS, cbFilterSubs.isChecked()).apply();
                    editor.putBoolean(FILTER_HEADER, cbFilterHeader.isChecked()).apply();
                    editor.commit();

                    // Only a change in cards or subs reloads the live tab. For example, turning
                    // header alone from on to off skips the download and just hides the score
                    // block.
                    if (cardsBefore != cbFilterCards.isChecked() || subsBefore != cbFilterSubs.isChecked())
                        guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, liveStandardContainer.findViewById(R.id.llPopupLive), llPopupLiveLive, liveStandardContainer.findViewById(R.id.llNativeLarge), pbLiveNew, btnRefresh, liveStandardContainer.findViewById(R.id.btnPopupLiveStats), liveStandardContainer.findViewById(R.id.btnPopupLiveLineup), liveStandardContainer.findViewById(R.id.btnPopupLiveGroup), listener);

                    // The header view is toggled only when its choice actually changed.
                    if(showHeader != cbFilterHeader.isChecked())
                        changeHeaderVisibility(liveStandardContainer, cbFilterHeader.isChecked());

                    // Recolours the button from the newly saved values.
                    setFilterButtonColor(activity, btnFilter);
                }
                catch (Exception ex) { Globals.log(ex); }
            });

            // Checkboxes are reset to the saved values on every open, so choices left unapplied
            // last time are discarded.
            cbFilterCards.setChecked(cardsBefore);
            cbFilterSubs.setChecked(subsBefore);
            cbFilterHeader.setChecked(showHeader);

            // The panel is shown only when it is GONE. A panel that is visible, even one still
            // fading out, is told to hide.
            if (includeFilter.getVisibility() == View.GONE) showFilterPopup(liveStandardContainer);
            else hideFilterPopup(liveStandardContainer);
        }
        catch (Exception ex) { Globals.log(ex); }
    }

    /**
     * Threshold on the display density scale factor: 2.0 gives true, while 1.5 or 1.0 gives false.
     */
    private boolean showHeaderByDefault(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        return density > 1.9f;
    }

    /**
     * The header choice controls only the llMatchScore block.
     */
    private void changeHeaderVisibility(ViewGroup liveStandardContainer, boolean value) {
        try {
            if(value) liveStandardContainer.findViewById(R.id.llMatchScore).setVisibility(View.VISIBLE);
            else liveStandardContainer.findViewById(R.id.llMatchScore).setVisibility(View.GONE);
        }
        catch (Exception ex) { Globals.log(ex); }
    }

    /**
     * Fades the panel to transparent over 250 ms and sets it GONE at the end. The listener is
     * removed afterwards because a ViewPropertyAnimator keeps its listener for later animations on
     * the same view.
     */
    private void hideFilterPopup(ViewGroup liveStandardContainer) {
        try {
            final ScrollView includeFilter = liveStandardContainer.findViewById(R.id.includeFilter);

            includeFilter.animate().setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.removeAllListeners();
                    includeFilter.animate().setListener(null);
                    includeFilter.setVisibility(View.GONE);
                }
            }).alpha(0.0f);
        }
        catch (Exception ex) { Globals.log(ex); }
    }

    /**
     * Starts from alpha 0 and fades in over 250 ms. Clearing the listener stops a leftover hide
     * listener from setting the panel GONE when this fade ends.
     */
    private void showFilterPopup(ViewGroup liveStandardContainer) {
        try {
            final ScrollView includeFilter = liveStandardContainer.findViewById(R.id.includeFilter);
            includeFilter.setAlpha(0.0f);
            includeFilter.setVisibility(View.VISIBLE);
            includeFilter.animate().setDuration(250).setListener(null).alpha(1.0f);
        }
        catch (Exception ex) { Globals.log(ex); }
    }

    /**
     * Gives all five menu buttons identical padding. Every tab click calls this after changing
     * backgrounds, since those changes can replace a view's padding.
     */
    private void setMenuButtonPadding(Activity activity, View btnPopupLiveGoals, View btnPopupLiveStats, View btnPopupLiveLineup, View btnFilter, View btnPopupLiveGroup) {
        final int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
        final int paddingVertical = activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
        btnPopupLiveGoals.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        btnPopupLiveStats.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        btnPopupLiveLineup.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        btnFilter.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        btnPopupLiveGroup.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }
}

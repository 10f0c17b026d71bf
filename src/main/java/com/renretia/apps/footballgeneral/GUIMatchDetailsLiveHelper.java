/*
 * Loads a match's live event list on a background thread, then builds one inflated row per event
 * on the main thread. Each row's side, minute, extra text and icon come from the event's type and
 * side codes. getMatchLive dims and disables the popup buttons and shows the progress bar while a
 * worker thread fetches the JSON into a holder TextView. A main-looper Handler then restores the
 * buttons and, on success, parses the JSON, fills the rows through fillMatchDetails and asks
 * addNative whether to place a native ad. The ad key from addNative is stored on the parsed
 * MatchDetails before the listener receives it.
 */
package com.renretia.apps.footballgeneral;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;

public class GUIMatchDetailsLiveHelper {

    /**
     * Disables the popup buttons and shows the progress bar while match events for idSchedule are
     * fetched, then fills the goals layout and reports the parsed details to the listener.
     */
    public void getMatchLive(final Activity activity, final Downloader downloader, final String idSchedule, final LinearLayout llPopupLive, final LinearLayout llLiveMatchInfoGoals, final LinearLayout llNativeLarge, final ProgressBar pbLineup, final View btnRefresh, final View btnPopupLiveStats, final View btnPopupLiveLineup, final View btnPopupLiveGroup, MatchDetailsListener matchDetailsListener) {
        try {
            btnRefresh.setVisibility(View.GONE);

            pbLineup.setVisibility(View.VISIBLE);

            btnPopupLiveStats.setAlpha(0.5f);
            btnPopupLiveLineup.setAlpha(0.5f);
            btnPopupLiveGroup.setAlpha(0.5f);

            btnPopupLiveStats.setEnabled(false);
            btnPopupLiveLineup.setEnabled(false);
            btnPopupLiveGroup.setEnabled(false);

            // The TextView is never shown: it only carries the downloaded JSON from the worker
            // thread to the Handler, which reads it back when message 0 arrives.
            final TextView content = new TextView(activity);

            // Bound to the activity's main looper, so the view updates below run on the UI thread
            // even though the message is sent from the worker thread.
            @SuppressLint("HandlerLeak") final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Buttons and progress bar are restored before what is checked, so a
                        // failed download (what 1) still re-enables the popup; only what 0 goes on
                        // to parse and render.
                        btnRefresh.setVisibility(View.VISIBLE);

                        pbLineup.setVisibility(View.GONE);

                        btnPopupLiveStats.setAlpha(1f);
                        btnPopupLiveLineup.setAlpha(1f);
                        btnPopupLiveGroup.setAlpha(1f);

                        btnPopupLiveStats.setEnabled(true);
                        btnPopupLiveLineup.setEnabled(true);
                        btnPopupLiveGroup.setEnabled(true);

                        if (msg.what == 0) {
                            Gson gson = new Gson();

                            // Gson yields null for an empty body, and the null check below then
                            // swaps in an empty MatchDetails, so fillMatchDetails shows the
                            // no-info layout instead of failing.
                            MatchDetails matchDetails = gson.fromJson(content.getText().toString(), new TypeToken<MatchDetails>() {
                            }.getType());

                            if (matchDetails == null) {
                                matchDetails = new MatchDetails();
                            }

                            int detailsCount = fillMatchDetails(activity, llLiveMatchInfoGoals, matchDetails);

                            // Clearing first also detaches llLiveMatchInfoGoals if a previous
                            // refresh already added it here, since adding a view that still has a
                            // parent throws IllegalStateException.
                            llPopupLive.removeAllViews();
                            llPopupLive.addView(llLiveMatchInfoGoals);

                            matchDetails.potentialNativeAdKey = addNative(activity, llNativeLarge, detailsCount);

                            matchDetailsListener.onMatchDetailsReceived(matchDetails);
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            };

            new Thread() {
                public void run() {
                    try {
                        // Any exception from the download or from setting the text is turned into
                        // message 1, so the Handler always runs and the buttons never stay
                        // disabled.
                        String result = downloader.getFromServer(activity, "140", "&idl=" + idSchedule);

                        content.setText(result);

                        handler.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Rebuilds llParent from scratch and returns how many events the list held, counting rows
     * hidden by the card or substitution filters; that count is what addNative compares with its
     * threshold.
     */
    private int fillMatchDetails(Activity activity, LinearLayout llParent, MatchDetails matchDetails) {
        int detailsCount = 0;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        llParent.removeAllViews();

        if (matchDetails.getLiveMatchInfoExtras() != null && matchDetails.getLiveMatchInfoExtras().size() > 0) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Both filters default to true, meaning card and substitution rows are shown unless
            // the user has turned them off.
            boolean filterCards = sharedPreferences.getBoolean(GUIMatchDetailsHelper.FILTER_CARDS, true);
            boolean filterSubs = sharedPreferences.getBoolean(GUIMatchDetailsHelper.FILTER_SUBS, true);

            for (int i = 0; i < matchDetails.getLiveMatchInfoExtras().size(); i++) {
                LinearLayout llLiveMatchInfoExtra = (LinearLayout) inflater.inflate(R.layout.popup_live_match_details_item, null);

                LiveMatchInfoExtra li = matchDetails.getLiveMatchInfoExtras().get(i);

                String text = li.getPlayerName();

                TextView tvTitleHome = (TextView) llLiveMatchInfoExtra.findViewById(R.id.tvTitleHome);
                TextView tvTitleAway = (TextView) llLiveMatchInfoExtra.findViewById(R.id.tvTitleAway);

                // A side code of "1" puts text and icon in the home/left column; any other code,
                // not only "2", goes to the away/right column.
                if (li.getEventBelongTo().equals("1")) {
                    tvTitleHome.setText(text);
                } else {
                    tvTitleAway.setText(text);
                }

                TextView tvMinute = (TextView) llLiveMatchInfoExtra.findViewById(R.id.tvMinute);

                tvMinute.setText(String.format("%s'", li.getMinute()));

                String goalDetails = "";

                // The first matching branch wins, so the assist name is used only for types
                // outside this chain. A type "20" event with an empty substitution reason also
                // falls through to the assist check. For example, type "10" with an assist set
                // still shows only the own-goal text.
                if (li.getIdEventType().equals("8") || li.getIdEventType().equals("12")) {
                    goalDetails = " (" + activity.getText(R.string.txtPenalty) + ")";
                } else if (li.getIdEventType().equals("9") || li.getIdEventType().equals("11")) {
                    goalDetails = " (" + activity.getText(R.string.txtMissedPenalty) + ")";
                } else if (li.getIdEventType().equals("10")) {
                    goalDetails = " " + activity.getText(R.string.txtOwngoal);
                } else if (li.getIdEventType().equals("20") && !li.getSubsOutReason(activity).equals("")) {
                    goalDetails = " (" + li.getSubsOutReason(activity) + ")";
                } else if (li.getIdEventType().equals("33")) {
                    goalDetails = " (" + li.getVarReason(activity) + ")";
                } else if (!li.getAssistName().equals("")) {
                    goalDetails = " (" + li.getAssistName() + ")";
                }

                // The extra-info views start hidden in the row layout, so only the side that owns
                // the event is made visible.
                if (!goalDetails.equals("")) {
                    TextView tvExtraInfoHome = (TextView) llLiveMatchInfoExtra.findViewById(R.id.tvExtraInfoHome);
                    TextView tvExtraInfoAway = (TextView) llLiveMatchInfoExtra.findViewById(R.id.tvExtraInfoAway);

                    if (li.getEventBelongTo().equals("1")) {
                        tvExtraInfoHome.setVisibility(View.VISIBLE);
                        tvExtraInfoHome.setText(goalDetails);
                    } else {
                        tvExtraInfoAway.setVisibility(View.VISIBLE);
                        tvExtraInfoAway.setText(goalDetails);
                    }
                }

                AppCompatImageView ivLeft = llLiveMatchInfoExtra.findViewById(R.id.ivLeft);
                AppCompatImageView ivRight = llLiveMatchInfoExtra.findViewById(R.id.ivRight);

                Drawable drawableCard = null;

                String idEventType = li.getIdEventType();

                if (idEventType.equals("14")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.card_yellow_new);
                } else if (idEventType.equals("15")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.card_yellow_second_new);
                } else if (idEventType.equals("16")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.card_red_new);
                } else if (idEventType.equals("9") || idEventType.equals("11")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.missed_penalty_new);
                } else if (idEventType.equals("32") && li.getEventBelongTo().equals("1")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.subs_in_new);
                    drawableCard.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (idEventType.equals("20") && li.getEventBelongTo().equals("1")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.subs_out_new);
                    drawableCard.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else if (idEventType.equals("32") && li.getEventBelongTo().equals("2")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.subs_in_conversely_new);
                    drawableCard.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (idEventType.equals("20") && li.getEventBelongTo().equals("2")) {
                    drawableCard = ContextCompat.getDrawable(activity, R.drawable.subs_out_conversely_new);
                    drawableCard.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else if (idEventType.equals("33")) {
                    if (li.getEventBelongTo().equals("1")) {
                        ivLeft.setVisibility(View.GONE);
                        llLiveMatchInfoExtra.findViewById(R.id.varLeft).setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        llLiveMatchInfoExtra.findViewById(R.id.varRight).setVisibility(View.VISIBLE);
                    }
                }


                // Any event without a specific drawable, such as a goal, gets the soccer-ball icon
                // tinted with the theme's on-light font colour.
                if (li.getEventBelongTo().equals("1")) {
                    if (drawableCard != null) {
                        ivLeft.setImageDrawable(drawableCard);
                    } else {
                        Drawable ball = ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);
                        ball.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));

                        ivLeft.setImageDrawable(ball);
                    }
                } else {
                    if (drawableCard != null) {
                        ivRight.setImageDrawable(drawableCard);
                    } else {
                        Drawable ball = ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);
                        ball.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));

                        ivRight.setImageDrawable(ball);
                    }
                }

                boolean isCard = idEventType.equals("14") || idEventType.equals("15") || idEventType.equals("16");
                boolean isSubs = idEventType.equals("20") || idEventType.equals("32");

                // Everything that is neither a card nor a substitution is always shown
                boolean isOther = !isCard && !isSubs;

                // && binds tighter than ||, so this reads (isCard && filterCards) || (isSubs &&
                // filterSubs) || isOther. For example, a type "16" event with filterCards false is
                // skipped, but a goal row is always added.
                boolean showRow = isCard && filterCards || isSubs && filterSubs || isOther;

                if (showRow) {
                    llParent.addView(llLiveMatchInfoExtra);
                }

                // Incremented for every event, shown or filtered, so the no-info layout appears
                // only when the list itself is empty.
                detailsCount++;
            }
        }

        if (detailsCount == 0) {
            llParent.addView((LinearLayout) inflater.inflate(R.layout.popup_no_info, null));
        }

        return detailsCount;
    }

    /**
     * Returns the key from NativePopup.addNativeAd when an ad is placed, and -1 when one is not
     * placed or an exception occurs.
     */
    private Long addNative(Activity activity, LinearLayout llNativeAdContainer, int detailsCount) {
        try {
            // The tag set after a successful insert marks the container, so the ad is added at
            // most once per container across refreshes, and later calls return -1.
            if (llNativeAdContainer.getTag() != null) {
                return -1L;
            }

            // The remote-config key is suffixed with the tournament prefix, so each tournament can
            // set its own threshold.
            long nativeEnabled = FirebaseRemoteConfig.getInstance().getLong("MatchDetailsNativeAd_" + Globals.TournamentPrefix);

            // A value of 0 or less turns the ad off; otherwise it is the largest event count that
            // still gets an ad. With a value of 5, a match with 3 events shows the ad and one with
            // 7 does not.
            if (nativeEnabled > 0 && detailsCount <= nativeEnabled) {
                llNativeAdContainer.removeAllViews();

                // The spacer goes in before the ad so there is element-margin spacing above it
                // inside the cleared container.
                GUIGeneralHelper.addSpacer(activity, llNativeAdContainer, activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin));

                Long potentialNativeAdKey = NativePopup.addNativeAd(activity, llNativeAdContainer, true);

                llNativeAdContainer.setTag("HAS_NATIVE_AD");

                return potentialNativeAdKey;
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return -1L;
    }
}

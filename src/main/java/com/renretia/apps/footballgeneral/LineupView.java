/*
 * Paints a complete match lineup onto a canvas: an optional band with venue and spectator count, a
 * striped pitch with markings, both teams' shirts, numbers and short names, formations, logos and
 * the referee, then a block below listing each team's coach and substitutes. The constructor
 * derives sizes and paints and counts players per row once. Each draw repaints everything in a
 * fixed order, so later items sit on top. A position code picks a column from its last digit and a
 * row from its tens band, and away rows are mirrored. Live extras add icons and minutes, and logos
 * arrive asynchronously and trigger a redraw.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renretia.apps.footballgeneral.contracts.Lineup;
import com.renretia.apps.footballgeneral.contracts.LineupForTeam;
import com.renretia.apps.footballgeneral.contracts.LineupItem;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LineupView extends View {

    /**
     * Starts as the height passed in and is reduced by two margins in the constructor; every
     * vertical percentage on the pitch is taken of this reduced value.
     */
    private int _heightSoccerField;
    private int _heightSubs;
    private int _heightVenueAndSpectators;
    private int _widthSoccerField;
    private int _widthSubs;
    /**
     * One drawable is shared by every shirt, so each caller re-tints it before rendering and a
     * shirt always shows the color set just before it.
     */
    private Drawable _drawableShirt = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_shirt);
    private String _teamNameHome;
    private String _teamNameAway;
    private Lineup _lineup;
    /**
     * Ball icons already drawn per player id in the current draw; recreated empty at the start of
     * each draw so counts never carry over between passes.
     */
    private Hashtable<Integer, Integer> _playerBallIcons;
    private List<LiveMatchInfoExtra> _liveMatchInfoExtras;
    private Activity _activity;
    private Paint _paintBitmap;
    /**
     * Its color is switched for each shirt to contrast with that shirt, so between calls it holds
     * whatever the previous shirt needed.
     */
    private Paint _paintShirtNumber;
    private Paint _paintPlayerName;
    private Paint _paintSubsName;
    private Paint _paintFormationAndSpectators;
    private int _shirtWidth;
    private int _shirtHeight;

    /**
     * Team logos by guid once Picasso has delivered them, drawn by every later draw, and the
     * targets of their loads, kept here because Picasso holds targets weakly.
     */
    private final HashMap<String, Bitmap> _logos = new HashMap<>();
    private final HashMap<String, Target> _logoTargets = new HashMap<>();

    /**
     * Chain number to player count, keyed in order of first appearance: goalkeeper, then
     * defenders, midfielders and forwarders. Row placement reads only the key order and the map
     * size.
     */
    private LinkedHashMap<Integer, Integer> _chainNoAndCountHome = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Integer> _chainNoAndCountAway = new LinkedHashMap<>();

    private int _margin;

    private int _padding;

    /**
     * Width and height of the area cleared black at the start of each draw; the height covers the
     * pitch plus the subs area.
     */
    private int _popupWidth;

    private int _popupHeight;

    public LineupView(final Activity activity, final int width, final int height, final int heightSubs, final Lineup lineup, final List<LiveMatchInfoExtra> liveMatchInfoExtras, final String teamNameHome, final String teamNameAway) {
        super(activity);

        // Any failure here is logged and leaves the remaining fields unset; the draw methods each
        // catch their own exceptions.
        try {
            _activity = activity;
            _lineup = lineup;
            _popupWidth = width;
            _popupHeight = height + heightSubs;
            _heightSoccerField = height;
            _heightSubs = heightSubs;
            _teamNameHome = teamNameHome;
            _teamNameAway = teamNameAway;
            _margin = activity.getResources().getDimensionPixelOffset(R.dimen.ElementMargin);
            _padding = this.getContext().getResources().getDimensionPixelSize(R.dimen.PageMargin);
            int logoSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
            // _lineup is assigned above so this check can read it. The band is one logo tall plus
            // a margin above and below, or 0 when venue and spectators are both empty.
            _heightVenueAndSpectators = mustDrawVenueNameAndSpectators() ?  logoSize + _margin + _margin : 0;
            // Example: a width of 1100 with a margin of 10 gives a pitch 1080 wide; the height is
            // reduced by the same two margins on the next line.
            _widthSoccerField = width - 2 * _margin;
            _heightSoccerField = _heightSoccerField - 2 * _margin;
            _widthSubs = _widthSoccerField;
            _liveMatchInfoExtras = liveMatchInfoExtras;

            // Rows are counted once here, not per draw, so the number of rows and their order are
            // fixed for the life of the view.
            fillChainNoAndCount(_chainNoAndCountHome, _lineup.getTeamHome());
            fillChainNoAndCount(_chainNoAndCountAway, _lineup.getTeamAway());

            // Eleven shirts fit side by side: a 1080-wide pitch gives shirts 98 wide and (int)(0.8
            // * 98) = 78 tall.
            _shirtWidth = _widthSoccerField / 11;
            _shirtHeight = (int) (0.8F * _shirtWidth);

            _paintBitmap = new Paint();
            _paintBitmap.setAntiAlias(true);

            _paintShirtNumber = new Paint();
            _paintShirtNumber.setColor(activity.getResources().getColor(android.R.color.white));
            _paintShirtNumber.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            _paintShirtNumber.setTypeface(new RobotoCreator().createFont(activity, _paintShirtNumber.getTypeface()));
            _paintShirtNumber.setTextSize(0.9F * activity.getResources().getDimensionPixelSize(R.dimen.FontMedium));
            _paintShirtNumber.setAntiAlias(true);

            // create the paint
            _paintPlayerName = new Paint();
            _paintPlayerName.setColor(activity.getResources().getColor(android.R.color.white));
            _paintPlayerName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            _paintPlayerName.setTypeface(new RobotoCreator().createFont(activity, _paintPlayerName.getTypeface()));
            _paintPlayerName.setTextSize(0.9F * activity.getResources().getDimensionPixelSize(R.dimen.FontMedium));
            _paintPlayerName.setAntiAlias(true);

            // subs
            _paintSubsName = new Paint();
            _paintSubsName.setColor(activity.getResources().getColor(android.R.color.white));
            _paintSubsName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            _paintSubsName.setTypeface(new RobotoCreator().createFont(activity, _paintPlayerName.getTypeface()));
            _paintSubsName.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.FontMedium));
            _paintSubsName.setAntiAlias(true);

            // Formation and spectators
            // create the paint
            _paintFormationAndSpectators = new Paint();
            _paintFormationAndSpectators.setColor(activity.getResources().getColor(android.R.color.white));
            _paintFormationAndSpectators.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            _paintFormationAndSpectators.setTypeface(new RobotoCreator().createFont(activity, _paintPlayerName.getTypeface()));
            _paintFormationAndSpectators.setTextSize(0.9F * activity.getResources().getDimensionPixelSize(R.dimen.FontLarge));
            _paintFormationAndSpectators.setAntiAlias(true);

        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        try {

            // A fresh table per pass, so each player's first ball icon starts again at the shirt's
            // left edge.
            _playerBallIcons = new Hashtable<>();

            // Black over the whole popup area hides the previous frame before anything else is
            // painted.
            clearCanvas(canvas);

            // Backgrounds are painted first so that logos, shirts and text drawn afterwards appear
            // on top of them.
            drawVenueAndSpectators(canvas);

            // draw soccer field
            drawSoccerField(canvas);

            // Subsititions area
            drawSubsArea(canvas);

            // Computed once per draw; its y is the downward shift every pitch item gets when the
            // venue band is shown.
            Point fromTopBottom = fromTopBottom();

            //Draw logos
            if (Globals.getSettingsOnline(this.getContext()).showTeamLogos()) {
                // Home takes the top-left corner (bottom = false) and away the bottom-left corner.
                drawTeamLogo(_lineup.getTeamHome().getTeamLogoGuid(), canvas, false, fromTopBottom);
                drawTeamLogo(_lineup.getTeamAway().getTeamLogoGuid(), canvas, true, fromTopBottom);
            }

            // Formations
            drawFormation(_lineup.getFormationHome(), canvas, false, fromTopBottom);
            drawFormation(_lineup.getFormationAway(), canvas, true, fromTopBottom);

            // Draw player shirts
            // Home
            drawPlayerShirtAndNumber(_lineup.getTeamHome().getGoalKeeper(), canvas, R.color.shirt_color_goalkeeper_home, false, fromTopBottom);
            // Defenders, midfielders and forwarders share the team color; only the goalkeeper gets
            // its own color resource.
            for (final LineupItem lineupItem : _lineup.getTeamHome().getDefenders()) {
                drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_home, false, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamHome().getMidfielders()) {
                drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_home, false, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamHome().getForwarders()) {
                drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_home, false, fromTopBottom);
            }
            //Away
            drawPlayerShirtAndNumber(_lineup.getTeamAway().getGoalKeeper(), canvas, R.color.shirt_color_goalkeeper_away, true, fromTopBottom);
            for (final LineupItem lineupItem : _lineup.getTeamAway().getDefenders()) {
                drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_away, true, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamAway().getMidfielders()) {
                drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_away, true, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamAway().getForwarders()) {
                drawPlayerShirtAndNumber(lineupItem, canvas, R.color.shirt_color_away, true, fromTopBottom);
            }

            //Draw persons
            //home
            drawPlayerName(_lineup.getTeamHome().getGoalKeeper(), canvas, false, fromTopBottom);
            // Names are painted only after every shirt of both teams, so no later shirt can cover
            // a name hanging below its neighbour.
            for (final LineupItem lineupItem : _lineup.getTeamHome().getDefenders()) {
                drawPlayerName(lineupItem, canvas, false, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamHome().getMidfielders()) {
                drawPlayerName(lineupItem, canvas, false, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamHome().getForwarders()) {
                drawPlayerName(lineupItem, canvas, false, fromTopBottom);
            }
            //Away
            drawPlayerName(_lineup.getTeamAway().getGoalKeeper(), canvas, true, fromTopBottom);
            for (final LineupItem lineupItem : _lineup.getTeamAway().getDefenders()) {
                drawPlayerName(lineupItem, canvas, true, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamAway().getMidfielders()) {
                drawPlayerName(lineupItem, canvas, true, fromTopBottom);
            }
            for (final LineupItem lineupItem : _lineup.getTeamAway().getForwarders()) {
                drawPlayerName(lineupItem, canvas, true, fromTopBottom);
            }

            //Draw subs
            float upDown = drawTeamHeader(canvas, _lineup.getTeamHome().getTeamLogoGuid(), _teamNameHome, _heightSoccerField + _margin + _margin + _padding, fromTopBottom);
            upDown = drawCoach(_lineup.getTeamHome().getCoach(), canvas, R.color.shirt_color_coach, upDown);
            for (final LineupItem lineupItem : _lineup.getTeamHome().getSubstitutions()) {
                upDown = drawSub(lineupItem, canvas, R.color.shirt_color_home_subs, upDown);
            }

            // The running y already contains the venue shift, so a zero point is passed to avoid
            // adding it twice; the extra padding separates the two teams' blocks.
            upDown = drawTeamHeader(canvas, _lineup.getTeamAway().getTeamLogoGuid(), _teamNameAway, upDown + _padding, new Point(0, 0));
            upDown = drawCoach(_lineup.getTeamAway().getCoach(), canvas, R.color.shirt_color_coach, upDown);
            for (final LineupItem lineupItem : _lineup.getTeamAway().getSubstitutions()) {
                upDown = drawSub(lineupItem, canvas, R.color.shirt_color_away_subs, upDown);
            }

            // Painted last so the referee sits on top of any shirt or name it overlaps.
            drawReferee(canvas, fromTopBottom);
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Draws one substitute row in the subs area and returns the y below it. A missing or empty
     * name draws nothing and returns upDown unchanged, so no blank row is left.
     */
    private float drawSub(final LineupItem lineupItem, final Canvas canvas, final int shirtColor, float upDown) {
        try {
            if (lineupItem.getPersonName() == null || lineupItem.getPersonName().equals(""))
                return upDown;

            final int color = getShirtColor(lineupItem, shirtColor);
            Bitmap shirtBitmap = getResizedAndTintedShirt(color, _shirtWidth, _shirtHeight);

            // Despite the name this is the shirt's left edge, one margin plus padding from the
            // view's edge.
            float centerShirt = _margin + _padding;

            // Each row takes padding plus shirt height, e.g. 10 + 78 = 88 pixels.
            upDown = upDown + _padding;

            canvas.drawBitmap(shirtBitmap, centerShirt, upDown, _paintBitmap);

            float textWidth = _paintShirtNumber.measureText(lineupItem.getShirtNumber());
            _paintShirtNumber.setColor(getContrastColor(color));

            // The number is centred horizontally, with its baseline at three quarters of the shirt
            // height.
            canvas.drawText(lineupItem.getShirtNumber(), centerShirt + _shirtWidth / 2f - textWidth / 2f, upDown + _shirtHeight * 0.75f, _paintShirtNumber);

            // leftSide false puts card icons at the shirt's left and substitution arrows at its
            // right, the reverse of the pitch.
            this.drawCard(canvas, lineupItem.getPersonId(), centerShirt, upDown, _shirtWidth, _shirtHeight, false);

            Rect bounds = new Rect();
            _paintSubsName.getTextBounds(lineupItem.getPersonName().toUpperCase(), 0, lineupItem.getPersonName().length(), bounds);

            final float x = centerShirt + _shirtWidth + _padding;
            // drawText takes a baseline, so the shirt's middle plus half the text height centres
            // the name on the shirt vertically.
            final float y = upDown + _shirtHeight / 2f + bounds.height() / 2f;

            String name = lineupItem.getPersonName();
            // Only the first extra for this player with event type 20 or 32 adds its minute, e.g.
            // the name followed by " (63')"; the break ignores any later match.
            if (_liveMatchInfoExtras != null) {
                for (final LiveMatchInfoExtra extra : _liveMatchInfoExtras) {
                    if (extra.getIdPlayerAsInt() == lineupItem.getPersonId()) {
                        String idTypeEvent = extra.getIdEventType();

                        if (idTypeEvent.equals("20") ||
                                idTypeEvent.equals("32")) {
                            name = name + " (" + extra.getMinute() + "')";
                            break;
                        }
                    }
                }
            }

            canvas.drawText(name, x, y, _paintSubsName);

            // The next row starts at this shirt's bottom edge.
            return upDown + _shirtHeight;
        } catch (final Exception e) {
            Globals.log(e);
        }
        return upDown;
    }

    /**
     * Draws the coach row with the same layout as a substitute but without number, icons or
     * minute; an empty or missing name returns upDown unchanged.
     */
    private float drawCoach(final LineupItem coach, final Canvas canvas, final int shirtColor, float upDown) {
        try {
            if (coach.getPersonName() == null || coach.getPersonName().equals(""))
                return upDown;

            final int color = getShirtColor(coach, shirtColor);
            Bitmap shirtBitmap = getResizedAndTintedShirt(color, _shirtWidth, _shirtHeight);

            float centerShirt = _margin + _padding;

            upDown = upDown + _padding;

            canvas.drawBitmap(shirtBitmap, centerShirt, upDown, _paintBitmap);

            Rect bounds = new Rect();
            _paintSubsName.getTextBounds(coach.getPersonName().toUpperCase(), 0, coach.getPersonName().length(), bounds);

            final float x = centerShirt + _shirtWidth + _padding;
            final float y = upDown + _shirtHeight / 2f + bounds.height() / 2f;

            canvas.drawText(coach.getPersonName(), x, y, _paintSubsName);

            // On failure the returned y keeps any padding already added.
            upDown = upDown + _shirtHeight;
        } catch (final Exception e) {
            Globals.log(e);
        }
        return upDown;
    }

    /**
     * Draws a dark green bar with logo and team name starting at yPos plus fromTopBottom.y, and
     * returns the y where the first row below it begins; on failure it returns 0.
     */
    private float drawTeamHeader(final Canvas canvas, final String teamLogoGuid, String teamName, float yPos,
                                 final Point fromTopBottom) {
        try {
            final float teamLogoSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
            float x = _padding + _margin;
            float y = yPos + _margin + fromTopBottom.y;

            float space = _margin;

            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 0, 50, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Rounded corners only on O and later; older versions get a square rectangle with
                // coordinates truncated to int. The bar is one logo plus two margins tall and runs
                // from padding to _widthSubs.
                canvas.drawRoundRect(_padding, yPos + fromTopBottom.y, _widthSubs, yPos + teamLogoSize + _margin + _margin + fromTopBottom.y, 5, 5, paint);
            } else {
                Rect rectangle = new Rect(_padding, (int) (yPos + fromTopBottom.y), _widthSubs, (int) (yPos + teamLogoSize + _margin + _margin + fromTopBottom.y));
                canvas.drawRect(rectangle , paint);
            }

            // Text starts right of the logo, or at the left edge when logos are hidden
            float textX = x + teamLogoSize + space;

            // While the logo is still loading nothing is drawn but its space is kept, so the name
            // does not jump when the logo arrives.
            if (Globals.getSettingsOnline(this.getContext()).showTeamLogos()) {
                final Bitmap logo = getTeamLogo(teamLogoGuid, teamLogoSize);
                if (logo != null) {
                    canvas.drawBitmap(logo, x, y, _paintBitmap);
                }
            } else {
                textX = _padding + _margin;
            }

            float centerV = y + teamLogoSize / 2;

            teamName = teamName.trim();
            final Rect bounds = new Rect();
            _paintFormationAndSpectators.getTextBounds(teamName.toUpperCase(), 0, teamName.length(), bounds);
            // The name is centred on the logo's middle line, since drawText places its baseline at
            // y.
            final float textY = centerV + bounds.height() / 2f;
            canvas.drawText(teamName, textX, textY, _paintFormationAndSpectators);

            // Example: yPos 1030, no shift, margin 10, logo 60 gives y = 1040 and a result of
            // 1110, which is exactly the bar's bottom edge.
            return y + teamLogoSize + _margin;
        } catch (final Exception e) {
            Globals.log(e);
        }
        return 0;
    }

    private void clearCanvas(final Canvas canvas) {
        try {
            final Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Uses the popup size from the constructor, not the view's measured size.
            canvas.drawRect(0, 0,  _popupWidth, _popupHeight, paint);
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    private void drawVenueAndSpectators(final Canvas canvas) {
        try {
            if (!mustDrawVenueNameAndSpectators())
                return;

            final Paint paint = new Paint();
            paint.setColor(Color.argb(255, 0, 50, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // The band spans the pitch width; the pitch itself is pushed down by the band height
            // plus one more margin.
            final Rect markerRect = new Rect(_margin, _margin, _margin + _widthSoccerField, _margin + _heightVenueAndSpectators);

            canvas.drawRect(markerRect, paint);

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);       // change to FILL to see difference
            linePaint.setStrokeWidth(_margin / 3f);
            linePaint.setColor(Color.rgb(0, 150, 65));

            canvas.drawRect(_margin, _margin, _margin + _widthSoccerField, _margin + _heightVenueAndSpectators, linePaint);

            // The venue name starts three margins from the left; a null venue throws, which is
            // logged and leaves the band without text.
            if (!_lineup.getVenueName().equals("")) {
                final Rect bounds = new Rect();
                _paintFormationAndSpectators.getTextBounds(_lineup.getVenueName().toUpperCase(), 0, _lineup.getVenueName().length(), bounds);
                final float yPos = _margin + _heightVenueAndSpectators / 2f + bounds.height() / 2f;
                canvas.drawText(_lineup.getVenueName(), 3 * _margin, yPos, _paintFormationAndSpectators);
            }

            if (_lineup.getSpectators() != null && !_lineup.getSpectators().equals("")) {
                // Spectators must be a whole number; it is grouped for the default locale, e.g.
                // 45000 becomes "45,000" in English, and a non-numeric value throws, is logged and
                // omits the count.
                String spectators = String.format(Locale.getDefault(), "%,d", Long.parseLong(_lineup.getSpectators()));
                final Rect bounds = new Rect();
                _paintFormationAndSpectators.getTextBounds(spectators.toUpperCase(), 0, spectators.length(), bounds);
                // Right-aligned so that the text ends one margin short of the pitch width.
                canvas.drawText(spectators, _widthSoccerField - bounds.width() - _margin, _margin + _heightVenueAndSpectators / 2f + bounds.height() / 2f, _paintFormationAndSpectators);
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Paints the pitch: base fill, five lighter stripes, one path of line markings, the border,
     * the centre circle and the three spots.
     */
    private void drawSoccerField(final Canvas canvas) {
        try {
            Paint pitchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pitchPaint.setStyle(Paint.Style.FILL);
            pitchPaint.setColor(Color.rgb(0, 99, 14));

            Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            stripePaint.setStyle(Paint.Style.FILL);
            stripePaint.setColor(Color.rgb(0, 112, 27));

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);       // change to FILL to see difference
            linePaint.setStrokeWidth(_margin / 3f);
            linePaint.setColor(Color.rgb(0, 150, 65));

            int left = _margin;
            int right = _margin + _widthSoccerField;
            int top = _margin;
            int bottom = _margin + _heightSoccerField;

            // With the band shown, the pitch rectangle moves down by band height plus one margin,
            // the same amount fromTopBottom returns.
            if (mustDrawVenueNameAndSpectators()) {
                bottom = bottom + _margin + _heightVenueAndSpectators;
                top = top + _margin  + _heightVenueAndSpectators;
            }

            // Play area
            canvas.drawRect(left, top, right, bottom, pitchPaint);

            // Light stripes
            int stripeHeight = Math.round(_heightSoccerField / 10f);

            // Stripe height is round(H / 10) and the stripes fill the odd tenths 1, 3, 5, 7 and 9,
            // so ten bands alternate; e.g. H 980 gives bands of 98.
            canvas.drawRect(left, top + stripeHeight, right, top + stripeHeight * 2, stripePaint);
            canvas.drawRect(left, top + stripeHeight * 3, right, top + stripeHeight * 4, stripePaint);
            canvas.drawRect(left, top + stripeHeight * 5, right, top + stripeHeight * 6, stripePaint);
            canvas.drawRect(left, top + stripeHeight * 7, right, top + stripeHeight * 8, stripePaint);
            canvas.drawRect(left, top + stripeHeight * 9, right, top + stripeHeight * 10, stripePaint);

            float widthSoccerField = _widthSoccerField;
            float heightSoccerField = _heightSoccerField;

            // Lines
            final Path path = new Path();
            // Halfway line across the full width at half the field height.
            path.moveTo(left, top + heightSoccerField / 2f);
            path.lineTo(left + widthSoccerField, top + heightSoccerField / 2f);

            // Both coordinates equal the band shift, which is top minus one margin.
            int fromTop = fromTopBottom().x;
            int fromBottom = fromTopBottom().y;

            // Top penalty box runs from a quarter to three quarters of the width and one eighth of
            // the height deep; the arc below it is a quadratic curve bowing towards H/6.
            path.moveTo(left + widthSoccerField / 4f, top);
            path.lineTo(left + widthSoccerField / 4f, fromTop + heightSoccerField / 8f);
            path.lineTo(left + 3 * widthSoccerField / 4f, fromTop + heightSoccerField / 8f);
            path.lineTo(left + 3 * widthSoccerField / 4f, top);
            path.moveTo(_margin + widthSoccerField * 0.4f, fromTop + heightSoccerField / 8f);
            path.quadTo(_margin + widthSoccerField / 2f, _margin + fromTop + heightSoccerField / 6f, _margin + widthSoccerField * .6f, fromTop + heightSoccerField / 8f);

            //6 yardish
            path.moveTo(_margin + widthSoccerField * .38f, _margin + fromTop);
            // Six-yard box runs from 0.38 to 0.62 of the width and H/18 deep.
            path.lineTo(_margin + widthSoccerField * .38f, fromTop + heightSoccerField / 18f);
            path.lineTo(_margin + widthSoccerField * .62f, fromTop + heightSoccerField / 18f);
            path.lineTo(_margin + widthSoccerField * .62f, _margin + fromTop);

            // from bottom
            path.moveTo(_margin + widthSoccerField / 4f, _margin + heightSoccerField + fromTop);
            // The bottom boxes and arc mirror the top ones, with depths measured up from the
            // pitch's far end.
            path.lineTo(_margin + widthSoccerField / 4f, 2 * _margin + (heightSoccerField - heightSoccerField / 8f) + fromBottom);
            path.lineTo(_margin + 3 * widthSoccerField / 4f, 2 * _margin + (heightSoccerField - heightSoccerField / 8f) + fromBottom);
            path.lineTo(_margin + 3 * widthSoccerField / 4f, _margin + heightSoccerField + fromTop);

            path.moveTo(_margin + widthSoccerField * .38f, _margin + heightSoccerField + fromTop);
            path.lineTo(_margin + widthSoccerField * .38f, 2 * _margin + (heightSoccerField - heightSoccerField / 18f) + fromBottom);
            path.lineTo(_margin + widthSoccerField * .62f, 2 * _margin + (heightSoccerField - heightSoccerField / 18f) + fromBottom);
            path.lineTo(_margin + widthSoccerField * .62f, _margin + heightSoccerField + fromTop);

            path.moveTo(_margin + widthSoccerField * .4f, 2 * _margin + (heightSoccerField - heightSoccerField / 8f) + fromTop);
            path.quadTo(_margin + widthSoccerField / 2f, _margin + heightSoccerField - (heightSoccerField / 6f) + fromTop, _margin + widthSoccerField * .6f, 2 * _margin + (heightSoccerField - heightSoccerField / 8f) + fromTop);

            // Left top corner
            path.moveTo(_margin, _margin * 3 + fromTop);
            // Each corner arc is a quadratic curve from the edge, with its control point three
            // margins in, giving roughly a quarter circle.
            path.quadTo(_margin * 3, _margin * 3 + fromTop, _margin * 3, _margin + fromTop);

            // Left bottom corner
            path.moveTo(_margin, _margin * -1 + heightSoccerField + fromTop);
            path.quadTo(_margin * 3, _margin * -1 + heightSoccerField + fromTop, _margin * 3, _margin * 1 + heightSoccerField + fromTop);

            // Right top corner
            path.moveTo(widthSoccerField + _margin, _margin * 3 + fromTop);
            path.quadTo(widthSoccerField - _margin, _margin * 3 + fromTop, widthSoccerField - _margin, _margin + fromTop);

            // Right bottom corner
            path.moveTo(widthSoccerField + _margin, _margin * -1 + heightSoccerField + fromTop);
            path.quadTo(widthSoccerField - _margin, _margin * -1 + heightSoccerField + fromTop, widthSoccerField - _margin, _margin * 1 + heightSoccerField + fromTop);

            // All markings are stroked in one call with line width margin / 3, before the paint is
            // switched to FILL below.
            canvas.drawPath(path, linePaint);


            //Soccer field borders
            canvas.drawRect(left, top, right, bottom, linePaint);


            // Middle ball
            canvas.drawCircle(_margin + widthSoccerField / 2f, _margin + heightSoccerField / 2f + fromTop, widthSoccerField / 8f, linePaint);
            // The same paint is switched to FILL here, so the centre spot and both penalty spots
            // below are solid; any outline drawn with linePaint after this would be filled.
            linePaint.setStyle(Paint.Style.FILL);
            // Centre spot radius is W / 44, about 24.5 for a 1080-wide pitch; the circle above
            // uses W / 8.
            canvas.drawCircle(_margin + widthSoccerField / 2f, _margin + heightSoccerField / 2f + fromTop, widthSoccerField / 44f, linePaint);

            // Penalty marks
            canvas.drawCircle(_margin + widthSoccerField / 2f, heightSoccerField / 11f + fromTop, widthSoccerField / 70f, linePaint);
            // Penalty marks have radius W / 70 and sit H / 11 in from each end.
            canvas.drawCircle(_margin + widthSoccerField / 2f, -heightSoccerField / 11f + 2 * _margin + heightSoccerField + fromTop, widthSoccerField / 70f, linePaint);

        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Fills and outlines the subs block below the pitch. With H 980, margin 10 and subs height 600
     * it spans 1000 to 1590, and both edges move down by band plus margin when the band is shown.
     */
    private void drawSubsArea(final Canvas canvas) {
        try {
            final Paint paint = new Paint();
            paint.setColor(Color.rgb(0, 99, 14));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int top = _margin + _margin + _heightSoccerField;
            int right = _margin + _widthSoccerField;
            int bottom = _margin + _heightSubs + _heightSoccerField;

            if (mustDrawVenueNameAndSpectators()) {
                top = top + _margin  + _heightVenueAndSpectators;
                bottom = bottom + _margin + _heightVenueAndSpectators;
            }

            final Rect rect = new Rect(_margin, top, right, bottom);
            canvas.drawRect(rect, paint);

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);       // change to FILL to see difference
            linePaint.setStrokeWidth(_margin / 3f);
            linePaint.setColor(Color.rgb(0, 150, 65));

            canvas.drawRect(_margin, top, right, bottom, linePaint);
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Paints a team logo into the top-left (home) or bottom-left (away) corner of the pitch once
     * Picasso has delivered it.
     */
    private void drawTeamLogo(final String teamLogoGuid, final Canvas canvas, final boolean bottom, final Point fromTopBottom) {
        try {
            final float teamLogoSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);
            final Bitmap bm = getTeamLogo(teamLogoGuid, teamLogoSize);
            if (bm != null) {
                if (bottom) {
                    // Away logo sits padding above the pitch's bottom: y = H - logo - padding +
                    // margin plus the venue shift.
                    canvas.drawBitmap(bm, _margin + _padding, _heightSoccerField - teamLogoSize - _padding + _margin + fromTopBottom.y, _paintBitmap);
                } else {
                    canvas.drawBitmap(bm, _margin + _padding, _margin + _padding + fromTopBottom.y, _paintBitmap);
                }
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The team logo, scaled to size, once Picasso has delivered it; until then null, and its load
     * is started once (again after a failure), which draws the view again when the logo arrives.
     * The pitch and the header both ask for each logo on every draw.
     */
    private Bitmap getTeamLogo(final String teamLogoGuid, final float teamLogoSize) {
        // The guard starts at most one load per guid at a time; a failure removes the entry so the
        // next draw retries.
        if (!_logoTargets.containsKey(teamLogoGuid)) {
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                    // Picasso may deliver the logo after this draw has returned, when its
                    // canvas is gone, so the logo is kept and the view drawn again.
                    if (bitmap != null) {
                        try {
                            // Kept as a square of the requested size, so later draws need no
                            // scaling.
                            _logos.put(teamLogoGuid, Bitmap.createScaledBitmap(bitmap, (int) teamLogoSize, (int) teamLogoSize, true));
                            invalidate();
                        } catch (final Exception e) {
                            Globals.log(e);
                        }
                    }
                }

                @Override
                public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                    // Removing the target allows a new load, but only when something else causes
                    // another draw.
                    _logoTargets.remove(teamLogoGuid);
                    Globals.log(e);
                }

                @Override
                public void onPrepareLoad(final Drawable placeHolderDrawable) {
                }
            };
            _logoTargets.put(teamLogoGuid, target);
            // The image address is built from the guid, and the stored target receives the result.
            Team.getPicasso(this._activity).load("http://logos.example/teamlogodarktheme/" + teamLogoGuid + ".png").into(target);
        }
        return _logos.get(teamLogoGuid);
    }

    /**
     * Draws a formation string right-aligned on the pitch: home near the top edge, away near the
     * bottom edge.
     */
    private void drawFormation(final String formation, final Canvas canvas, final boolean bottom, final Point fromTopBottom) {
        try {
            final Rect bounds = new Rect();
            _paintFormationAndSpectators.getTextBounds(formation.toUpperCase(), 0, formation.length(), bounds);
            float textHeight = bounds.height();

            if (bottom) {
                // Away baseline sits padding above the pitch's bottom.
                canvas.drawText(formation, _widthSoccerField - bounds.width() - _padding + _margin, _heightSoccerField - _padding + _margin + fromTopBottom.y, _paintFormationAndSpectators);
            } else {
                // Home baseline sits one text height plus padding below the top, so the text's top
                // lies padding below the edge.
                canvas.drawText(formation, _widthSoccerField - bounds.width() - _padding + _margin, textHeight + _padding + _margin + fromTopBottom.y, _paintFormationAndSpectators);
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * For each extra whose player id matches, draws an icon chosen by its event type, so one
     * player may get several icons. Cards and arrows are placed by leftSide, while balls always
     * run along the shirt's top edge.
     */
    private void drawCard(final Canvas canvas, final int playerId, final float centerShirt, final float upDown, final int shirtWidth, final int shirtHeight, final boolean leftSide) {
        try {
            if (_liveMatchInfoExtras == null)
                return;

            for (final LiveMatchInfoExtra extra : _liveMatchInfoExtras) {
                if (extra.getIdPlayerAsInt() == playerId) {
                    String idTypeEvent = extra.getIdEventType();
                    // shirtWidth / 5 is integer division, e.g. 98 / 5 = 19; the height keeps a 12
                    // : 16.5 ratio, about 26.1.
                    float iconWidth = shirtWidth / 5;
                    float iconHeight = iconWidth / 12f * 16.5f;

                    // By default the icon sits four icon widths plus 4 right of the shirt's left
                    // edge, bottom-aligned with the shirt; leftSide moves it to 4 left of the
                    // shirt.
                    float x = centerShirt + iconWidth * 4 + 4;
                    float y = upDown + shirtHeight - iconHeight;

                    if (leftSide) {
                        x = centerShirt - 4;
                    }

                    Drawable eventTypeDrawable = null;

                    // Types 14, 15 and 16 pick the card_yellow, card_second_yellow and card_red
                    // drawables.
                    if (idTypeEvent.equals("14")) {
                        eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.card_yellow);
                    } else if (idTypeEvent.equals("15")) {
                        eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.card_second_yellow);
                    } else if (idTypeEvent.equals("16")) {
                        eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.card_red);
                    } else if (idTypeEvent.equals("20") ||
                            idTypeEvent.equals("32")) {
                        // Substitution
                        if (idTypeEvent.equals("20")) {
                            eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.sub_arrow_out);
                        } else {
                            eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.sub_arrow_in);
                        }

                        // Arrows go on the side opposite the cards and are square, 1.3 times the
                        // base width (19 becomes 24.7).
                        x = centerShirt - 4;

                        if (leftSide)
                            x = centerShirt + iconWidth * 4 + 4;

                        iconWidth = (float) (iconWidth * 1.3);
                        iconHeight = iconWidth;
                    }

                    // Any type still without a drawable, except 33, gets a ball; 9 and 11 use
                    // soccerball_no. Balls are square at 1.5 times the width and aligned to the
                    // shirt's top.
                    if (eventTypeDrawable == null && !idTypeEvent.equals("33")) {
                        if (idTypeEvent.equals("9") || idTypeEvent.equals("11")) {
                            eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.soccerball_no);
                        } else {
                            eventTypeDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.soccerball);
                        }

                        iconWidth = (float) (iconWidth * 1.5);
                        iconHeight = iconWidth;
                        // The count is read before it is incremented, so the first ball sits at
                        // offset 0, the second at 28.5, and so on.
                        x = centerShirt + getBallIcons(playerId) * iconWidth;

                        addBallIcon(playerId);

                        y = upDown;
                    }

                    // Events without an icon are skipped
                    if (eventTypeDrawable == null)
                        continue;

                    // A new bitmap is rendered from the drawable's intrinsic size and scaled for
                    // every icon drawn.
                    Bitmap bm = convertToBitmap(eventTypeDrawable, eventTypeDrawable.getIntrinsicWidth(), eventTypeDrawable.getIntrinsicHeight());
                    Bitmap bitmap = Bitmap.createScaledBitmap(bm, (int) iconWidth, (int) iconHeight, true);

                    canvas.drawBitmap(bitmap, x, y, _paintBitmap);
                }
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Number of balls already drawn for this player in the current pass, 0 when none.
     */
    private int getBallIcons(final int playerId) {
        int number = 0;

        try {
            if (_playerBallIcons.containsKey(playerId))
                number = _playerBallIcons.get(playerId);
        } catch (final Exception e) {
            Globals.log(e);
        }
        return number;
    }

    /**
     * Increments the player's ball count, starting at 1 for the first ball.
     */
    private void addBallIcon(final int playerId) {
        try {
            if (_playerBallIcons.containsKey(playerId)) {
                int number = _playerBallIcons.get(playerId);
                _playerBallIcons.put(playerId, ++number);
            } else {
                _playerBallIcons.put(playerId, 1);
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Places a shirt at the column from getLineupX and the row from getLineupY, both offset by one
     * margin, and shifted down by the venue band. The number and icons follow, with leftSide true.
     */
    private void drawPlayerShirtAndNumber(final LineupItem lineupItem, final Canvas canvas, final int shirtColor, final boolean bAway, final Point fromTopBottom) {
        try {
            final int color = getShirtColor(lineupItem, shirtColor);
            Bitmap shirtBitmap = getResizedAndTintedShirt(color, _shirtWidth, _shirtHeight);

            int offsetX = getLineupX(lineupItem.getPosition(), bAway);
            int centerH = offsetX + _margin;

            int offsetY = getLineupY(lineupItem, bAway);
            int centerV = offsetY + _margin + fromTopBottom.y;

            float fx = centerH;
            float fy = centerV;

            canvas.drawBitmap(shirtBitmap, fx, fy, _paintBitmap);

            float textWidth = _paintShirtNumber.measureText(lineupItem.getShirtNumber());
            _paintShirtNumber.setColor(getContrastColor(color));

            canvas.drawText(lineupItem.getShirtNumber(), fx + _shirtWidth / 2f - textWidth / 2f, fy + _shirtHeight * 0.75f, _paintShirtNumber);

            this.drawCard(canvas, lineupItem.getPersonId(), centerH, centerV, _shirtWidth, _shirtHeight, true);
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Returns the shirt's top y for the row this player's chain occupies. The chain's index in
     * insertion order and the number of rows pick a percentage of the field height, which away
     * mirrors.
     */
    private int getLineupY(LineupItem lineupItem, boolean bAway) {
        LinkedHashMap<Integer, Integer> chainNoAndCount = _chainNoAndCountHome;

        if (bAway)
            chainNoAndCount = _chainNoAndCountAway;

        int chainNo = getChainNo(lineupItem);

        int i = 0;
        boolean found = false;
        // The index is the chain's position in insertion order; a chain missing from the map falls
        // back to index 0.
        for (int key : chainNoAndCount.keySet()) {
            if (chainNo == key) {
                found = true;
                break;
            }
            i++;
        }
        if (found == false) {
            i = 0;
        }

        int heightParts = 0;

        // One to six rows use fixed percentages; any other row count leaves heightParts at 0.
        if (chainNoAndCount.size() == 1) {
            if (i == 0)
                heightParts = 25;
        } else if (chainNoAndCount.size() == 2) {
            if (i == 0)
                heightParts = 5;
            else if (i == 1)
                heightParts = 25;

        } else if (chainNoAndCount.size() == 3) {
            if (i == 0)
                heightParts = 5;
            else if (i == 1)
                heightParts = 25;
            else if (i == 2)
                heightParts = 45;
        } else if (chainNoAndCount.size() == 4) {
            if (i == 0)
                heightParts = 5;
            else if (i == 1)
                heightParts = 18;
            else if (i == 2)
                heightParts = 31;
            else if (i == 3)
                heightParts = 44;
        } else if (chainNoAndCount.size() == 5) {
            if (i == 0)
                heightParts = 5;
            else if (i == 1)
                heightParts = 15;
            else if (i == 2)
                heightParts = 25;
            else if (i == 3)
                heightParts = 35;
            else if (i == 4)
                heightParts = 45;
        } else if (chainNoAndCount.size() == 6) {
            if (i == 0)
                heightParts = 5;
            else if (i == 1)
                heightParts = 13;
            else if (i == 2)
                heightParts = 21;
            else if (i == 3)
                heightParts = 29;
            else if (i == 4)
                heightParts = 37;
            else if (i == 5)
                heightParts = 45;
        }

        // Away rows are mirrored as 100 - (parts + 1), so 5 becomes 94 and 25 becomes 74.
        if (bAway) {
            heightParts = heightParts + 1;
            heightParts = 100 - heightParts;
        }

        // Example: H 980, 31 percent and shirt height 78 gives 980 * 31 / 100 = 303 in integer
        // arithmetic, minus 39 = 264.
        return ((_heightSoccerField * heightParts) / 100) - (_shirtHeight / 2);
    }

    /**
     * Draws a black shirt near the right end of the halfway line with the referee's short name
     * beneath it; a null or empty name draws nothing.
     */
    private void drawReferee(final Canvas canvas, final Point fromTopBottom) {
        try {

            if (_lineup.getReferee() == null ||
                    _lineup.getReferee().equals(""))

                return;

            int bigMarginLeft = this.getContext().getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);

            final Rect bounds = new Rect();
            _paintPlayerName.getTextBounds(_lineup.getReferee().toUpperCase(), 0, _lineup.getReferee().length(), bounds);

            final int color = getContext().getResources().getColor(android.R.color.black);
            Bitmap shirtBitmap = getResizedAndTintedShirt(color, _shirtWidth, _shirtHeight);

            // x is the pitch width minus one shirt and ElementMarginDouble, with no margin added
            // as for players.
            int offsetX = _widthSoccerField - _shirtWidth - bigMarginLeft;
            int centerH = offsetX;

            // Centred on the halfway line and then raised by one text height, so the shirt and its
            // name stay near the line.
            int offsetY = (_heightSoccerField / 2) - (_shirtHeight / 2) + _margin - bounds.height();
            int centerV = offsetY + fromTopBottom.y;

            float fx = centerH;
            float fy = centerV;

            canvas.drawBitmap(shirtBitmap, fx, fy, _paintBitmap);

            String refereeName = getPersonNameShort(_lineup.getReferee(), 10);

            final Rect bounds2 = new Rect();
            _paintPlayerName.getTextBounds(refereeName.toUpperCase(), 0, refereeName.length(), bounds2);

            // The name is centred under the shirt, with its baseline one text height below the
            // shirt's bottom.
            canvas.drawText(refereeName, centerH + (_shirtWidth / 2) - (bounds2.width() / 2), centerV + _shirtHeight + bounds.height(), _paintPlayerName);
        } catch (final Exception e) {
            Globals.log(e);

        }
    }

    /**
     * Tints the shared drawable, renders it at its intrinsic size and scales it to the requested
     * size; returns null on failure.
     */
    private Bitmap getResizedAndTintedShirt(final int color, final int shirtWidth, final int shirtHeight) {
        try {
            _drawableShirt.setTint(color);
            Bitmap bitmap = convertToBitmap(_drawableShirt, _drawableShirt.getIntrinsicWidth(), _drawableShirt.getIntrinsicHeight());
            return Bitmap.createScaledBitmap(bitmap, shirtWidth, shirtHeight, true);
        } catch (final Exception e) {
            Globals.log(e);
        }
        return null;
    }

    /**
     * Starts from the color resource and is replaced by the item's own color string when present;
     * a failure in either step is logged and gives 0, fully transparent.
     */
    private int getShirtColor(LineupItem lineupItem, int shirtColor) {
        int color = 0;
        try {
            color = this.getContext().getResources().getColor(shirtColor);

            if (lineupItem.getShirtColor() != null) {
                color = Color.parseColor(lineupItem.getShirtColor());
            }
        } catch (final Exception e) {
            Globals.log(e);
            color = 0;
        }
        return color;
    }

    /**
     * Weighted brightness (299 R + 587 G + 114 B) / 1000 of at least 128 gives black text,
     * otherwise white. For example, (255, 204, 0) gives 195 and black text, while pitch green (0,
     * 99, 14) gives 59 and white text.
     */
    private int getContrastColor(int color) {

        try {
            return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 128
                    ? Color.BLACK : Color.WHITE;
        } catch (final Exception e) {
            Globals.log(e);
        }
        return 0;
    }

    private void drawPlayerName(final LineupItem lineupItem, final Canvas canvas, final boolean bAway, final Point fromTopBottom) {
        try {
            // get the height of capital letter in this font
            final Rect bounds1 = new Rect();
            // "Wg" measures a tall letter plus a descender, giving one fixed offset so every name
            // on a row shares a baseline whatever its letters.
            _paintPlayerName.getTextBounds("Wg", 0, 2, bounds1);

            int offsetX = getLineupX(lineupItem.getPosition(), bAway);
            int centerH = offsetX + _margin;

            int offsetY = getLineupY(lineupItem, bAway);
            int centerV = offsetY + _margin + fromTopBottom.y;

            // Shirt centre; _shirtWidth / 2 is integer division.
            float fx = centerH + _shirtWidth / 2;
            String shortName = getPersonNameShort(lineupItem.getPersonName(), 10);

            final Rect bounds2 = new Rect();
            _paintPlayerName.getTextBounds(shortName, 0, shortName.length(), bounds2);

            // Centred on the shirt, with the baseline one measured text height below the shirt's
            // bottom.
            canvas.drawText(shortName, fx - bounds2.width() / 2, centerV + _shirtHeight + bounds1.height(), _paintPlayerName);
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Keeps the last word of a name and cuts it to maxLength characters plus "." when longer. A
     * null or blank name gives "". For example, "Ab Cdefghijklmn" gives "Cdefghijkl.".
     */
    private String getPersonNameShort(String personName, final int maxLength) {

        try {
            if (personName == null || personName.trim().equals(""))
                return "";

            personName = personName.trim();

            int lastIndex = personName.lastIndexOf(" ");
            // With no space lastIndexOf gives -1, so the whole name is kept; otherwise the last
            // word, without the space.
            String text = personName.substring(lastIndex + 1);

            if (text.length() > maxLength) {
                text = text.substring(0, maxLength) + ".";
            }

            return text.trim();
        } catch (final Exception e) {
            Globals.log(e);
        }
        return "";
    }

    /**
     * Renders a drawable into a new ARGB_8888 bitmap of the given size; the drawable's bounds are
     * set to fill it, and null is returned on failure.
     */
    private Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        try {
            Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.setBounds(0, 0, widthPixels, heightPixels);
            drawable.draw(canvas);

            return mutableBitmap;
        } catch (final Exception e) {
            Globals.log(e);
        }
        return null;
    }

    /**
     * Position 11 is centred at 50 percent; any other takes its last digit in tenths of the width.
     * For example, 34 gives 40 percent, 1080 * 40 / 100 - 49 = 383; a last digit 0 gives -49.
     */
    private int getLineupX(int position, final boolean bAway) {
        int offsetX = 0;

        try {
            int pos;
            if (position == 11)
                pos = 50;
            else
                pos = (position % 10) * 10;

            offsetX = (_widthSoccerField * pos / 100) - _shirtWidth / 2;
        } catch (final Exception e) {
            Globals.log(e);
        }
        return offsetX;
    }

    /**
     * Counts players per chain in the same order the draw paints them, so the map's key order
     * becomes the order of rows.
     */
    private void fillChainNoAndCount(HashMap<Integer, Integer> chainNoAndCount, final LineupForTeam team) {
        try {
            addValue(chainNoAndCount, getChainNo(team.getGoalKeeper()));

            for (final LineupItem lineupItem : team.getDefenders()) {
                addValue(chainNoAndCount, getChainNo(lineupItem));
            }

            for (final LineupItem lineupItem : team.getMidfielders()) {
                addValue(chainNoAndCount, getChainNo(lineupItem));
            }

            for (final LineupItem lineupItem : team.getForwarders()) {
                addValue(chainNoAndCount, getChainNo(lineupItem));
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Tens bands 21-29 through 111-119 map to chains 1 through 10. Anything else, including 11 and
     * round tens such as 30, gives 0. For example, 34 gives 2 and 105 gives 9.
     */
    private int getChainNo(final LineupItem lineupItem) {
        int chainNo = 0;

        try {
            int position = lineupItem.getPosition();

            if (position >= 21 && position <= 29)
            {
                chainNo = 1;
            }
            else if (position >= 31 && position <= 39) {
                chainNo = 2;
            }
            else if (position >= 41 && position <= 49) {
                chainNo = 3;
            }
            else if (position >= 51 && position <= 59) {
                chainNo = 4;
            }
            else if (position >= 61 && position <= 69) {
                chainNo = 5;
            }
            else if (position >= 71 && position <= 79) {
                chainNo = 6;
            }
            else if (position >= 81 && position <= 89) {
                chainNo = 7;
            }
            else if (position >= 91 && position <= 99) {
                chainNo = 8;
            }
            else if (position >= 101 && position <= 109) {
                chainNo = 9;
            }
            else if (position >= 111 && position <= 119) {
                chainNo = 10;
            }

        } catch (final Exception e) {
            Globals.log(e);
        }
        return chainNo;
    }

    /**
     * Adds one to the count for chainNo, starting at 1 for a new key.
     */
    private void addValue(HashMap<Integer, Integer> hashMap, int chainNo) {
        try {
            if (hashMap.containsKey(chainNo)) {
                int number = hashMap.get(chainNo);
                hashMap.put(chainNo, ++number);
            } else {
                hashMap.put(chainNo, 1);
            }
        } catch (final Exception e) {
            Globals.log(e);
        }
    }

    /**
     * False only when both values are empty. If spectators is null, or spectators is empty and
     * venue is null, the check throws, is logged and returns false.
     */
    private boolean mustDrawVenueNameAndSpectators() {
        try {
            if (_lineup.getSpectators().equals("") && _lineup.getVenueName().equals(""))
                return false;
        } catch (final Exception e) {
            Globals.log(e);
            return false;
        }
        return true;
    }

    /**
     * Both coordinates are band height plus one margin when the band is shown, else 0; the pitch
     * path reads x and the other callers read y. A failure gives (0, 0).
     */
    private Point fromTopBottom() {
        try {
            int y = 0;
            int x = 0;
            if (mustDrawVenueNameAndSpectators()) {
                y = y + (_heightVenueAndSpectators + _margin);
                x = x + (_heightVenueAndSpectators + _margin);
            }

            return new Point(x, y);
        } catch (final Exception e) {
            Globals.log(e);
        }
        return new Point();
    }
}

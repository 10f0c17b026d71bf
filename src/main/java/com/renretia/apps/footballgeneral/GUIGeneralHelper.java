/*
 * Static UI helpers shared by the screens: they add dividers and spacers to a vertical
 * LinearLayout, read the tablet flag and a themed color, trim a parenthesised suffix from team
 * names, toggle a match's notification favorite, and turn numeric status codes into localized
 * text. Four methods log exceptions through Globals.log and fall back to doing nothing, false or
 * 0. onClickFavorite swallows errors silently, and the name and status methods catch nothing.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

public class GUIGeneralHelper
{
    /**
     * Inflating with the parent but attachToRoot false gives the divider LinearLayout params,
     * which the cast needs; only the left and right margins get ElementMargin, while top and
     * bottom are set to 0.
     */
    public static void addDivider(LayoutInflater inflater, LinearLayout linearLayoutBase, Context context)
    {
        try
        {
            View divider = inflater.inflate(R.layout.divider, linearLayoutBase, false);
            LinearLayout.LayoutParams dividerLayout = (LinearLayout.LayoutParams) divider.getLayoutParams();
            int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
            dividerLayout.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            divider.setLayoutParams(dividerLayout);
            linearLayoutBase.addView(divider);
        }
        catch (Exception ex)
        { Globals.log(ex); }
    }

    /**
     * The height is in pixels and the spacer spans the full width; a height of 0 still adds a
     * view.
     */
    public static void addSpacer(Activity activity, LinearLayout linearLayoutBase, int height)
    {
        try
        {
            // Empty view as a spacer.
            LinearLayout.LayoutParams emptyLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            View emptyView = new View(activity);
            emptyView.setBackgroundColor(Color.TRANSPARENT);
            emptyView.setLayoutParams(emptyLayout);
            linearLayoutBase.addView(emptyView);
        }
        catch (Exception ex)
        { Globals.log(ex); }
    }

    /**
     * Reads the boolean resource R.bool.isTablet, whose value can vary by resource qualifier; the
     * result is false when the lookup throws.
     */
    public static boolean isTablet(Context context)
    {
        boolean isTablet = false;
        try
        {
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
        }
        catch (Exception ex)
        { Globals.log(ex); }
        return isTablet;
    }

    /**
     * Cuts at the first '(' and also drops the one character before it, assumed to be a space, so
     * "Ajax (W)" becomes "Ajax". The name must be non-null and must not start with '('.
     */
    public static String trimParenthesesFromTeamName(String teamName)
    {
        if (teamName.contains("("))
        {
            return teamName.substring(0, teamName.indexOf("(") - 1);
        }
        else
        {
            return teamName;
        }
    }

    /**
     * Resolves the attribute with references followed, then loads the color by resourceId, so the
     * attribute must point to a color resource, not a literal value; any failure returns 0.
     */
    public static int getColorFromAttr(Context context, int attr)
    {
        try
        {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(attr, typedValue, true);
            return context.getResources().getColor(typedValue.resourceId);
        }
        catch (Exception ex)
        { Globals.log(ex); }
        return 0;
    }

    /**
     * Toggles the stored favorite first, then reads the new value back. A true value shows the
     * unchecked icon and the notifications-off text; false shows the checked icon and the
     * notifications-on text. If the toggle throws, the icon stays unchanged.
     */
    public static void onClickFavorite(Context context, int matchType, String idSchedule, String gameType, AppCompatImageView ivFavorite)
    {
        try
        {
            NotificationFavorites.toggleMatch(context, matchType, idSchedule, gameType);

            boolean isChecked = NotificationFavorites.getValueFromKey(matchType, idSchedule, gameType);

            if (isChecked)
            {
                ivFavorite.setImageResource(R.drawable.favorite_unchecked);
                Toast.makeText(context, context.getText(R.string.txtNotificationsOff), Toast.LENGTH_SHORT).show();
            }
            else
            {
                ivFavorite.setImageResource(R.drawable.favorite_checked);
                Toast.makeText(context, context.getText(R.string.txtNotificationsOn), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        { }
    }

    /**
     * Matches the codes "1" to "17" exactly against the statusId resources; null, unknown codes
     * and variants such as "01" or " 1" give an empty string.
     */
    public static String getStatusText(Context ctx, String status)
    {
        if (status == null)
        {
            return "";
        }
        else if (status.equals("1"))
        {
            return ctx.getText(R.string.statusId1).toString();
        }
        else if (status.equals("2"))
        {
            return ctx.getText(R.string.statusId2).toString();
        }
        else if (status.equals("3"))
        {
            return ctx.getText(R.string.statusId3).toString();
        }
        else if (status.equals("4"))
        {
            return ctx.getText(R.string.statusId4).toString();
        }
        else if (status.equals("5"))
        {
            return ctx.getText(R.string.statusId5).toString();
        }
        else if (status.equals("6"))
        {
            return ctx.getText(R.string.statusId6).toString();
        }
        else if (status.equals("7"))
        {
            return ctx.getText(R.string.statusId7).toString();
        }
        else if (status.equals("8"))
        {
            return ctx.getText(R.string.statusId8).toString();
        }
        else if (status.equals("9"))
        {
            return ctx.getText(R.string.statusId9).toString();
        }
        else if (status.equals("10"))
        {
            return ctx.getText(R.string.statusId10).toString();
        }
        else if (status.equals("11"))
        {
            return ctx.getText(R.string.statusId11).toString();
        }
        else if (status.equals("12"))
        {
            return ctx.getText(R.string.statusId12).toString();
        }
        else if (status.equals("13"))
        {
            return ctx.getText(R.string.statusId13).toString();
        }
        else if (status.equals("14"))
        {
            return ctx.getText(R.string.statusId14).toString();
        }
        else if (status.equals("15"))
        {
            return ctx.getText(R.string.statusId15).toString();
        }
        else if (status.equals("16"))
        {
            return ctx.getText(R.string.statusId16).toString();
        }
        else if (status.equals("17"))
        {
            return ctx.getText(R.string.statusId17).toString();
        }
        else
        {
            return "";
        }
    }
}

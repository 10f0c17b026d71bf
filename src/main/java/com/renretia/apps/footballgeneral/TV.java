/*
 * Loads a TV channel logo, chosen by id, into an ImageView with Picasso.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class TV {

    public static void setTvLogo(final Activity activity, final ImageView imageView, final String tvId){
        try {
            // The id goes straight into the file name, e.g. id 7 gives tv_logo_7.png.
            String imgUrl = "http://fi.vendor.example/TVDarkTheme/tv_logo_" + tvId + ".png";

            Picasso.get()
                    .load(imgUrl)
                    .into(imageView);
        }
        catch (Exception e){
            Globals.log(e);
        }
    }
}

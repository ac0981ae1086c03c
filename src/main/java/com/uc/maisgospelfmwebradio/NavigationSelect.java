/*
 * Maps a drawer item id to an intent built from the Radio given at construction and starts it on
 * the passed activity. Web and social items and the map share one ACTION_VIEW start at the end.
 * Dial, e-mail and the about screen build their own intents and return early. An id with no branch
 * starts nothing.
 */
package com.uc.maisgospelfmwebradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

/**
 * Opens what the drawer item chosen in PlayerActivity stands for.
 */
public class NavigationSelect {

    private final Context ctx;
    private final Radio radio;

    public NavigationSelect(Context ctx, Radio radio) {
        this.ctx = ctx;
        this.radio = radio;
    }

    public void verificaMenuSelected(MenuItem item, Activity activity)
    {
        int id = item.getItemId();
        String url;
        if (id == R.id.nav_item_site) url = radio.getUrlSite();
        else if (id == R.id.nav_item_face) url = radio.getUrlFace();
        else if (id == R.id.nav_item_twitter) url = radio.getUrlTwitter();
        else if (id == R.id.nav_item_insta) url = radio.getUrlInsta();
        else if (id == R.id.nav_item_messenger) url = radio.getUrlMessenger();
        else if (id == R.id.nav_item_maps) url = "geo:0,0?q=" + Uri.encode(radio.getLocation());
        else if (id == R.id.nav_item_tel) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + radio.getTelefone())));
            return;
        } else if (id == R.id.nav_item_mail) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + radio.getUrlContato())));
            return;
        } else if (id == R.id.nav_item_sobre_app) {
            // The whole Radio travels as a Serializable extra under "Radio".
            activity.startActivity(new Intent(ctx, SobreActivity.class).putExtra("Radio", radio));
            return;
        } else return;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

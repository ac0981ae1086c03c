/*
 * Creates its WebView in code and returns it as the fragment's view, so no layout is inflated. The
 * page is chosen from the navigation destination on screen, and any destination other than the two
 * named ones gets the chat address.
 */
package com.uc.maisgospelfmwebradio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

/**
 * The web screens: pedir música, notícias and chat, each showing the station's page for its destination.
 * A page that fails to load sends the app back to the radio screen.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the navigation to pass the Radio under "Radio" in the fragment's arguments.
        Radio radio = (Radio) getArguments().getSerializable("Radio");
        int destino = NavHostFragment.findNavController(this).getCurrentDestination().getId();
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The broadcast reaches RadioUpdateReceiver, whose "Exit_To_Music_Fragment" case
                // navigates back.
                getActivity().sendBroadcast(new Intent("Exit_To_Music_Fragment"));
            }
        });
        webView.loadUrl(destino == R.id.navigation_pedir_musica ? radio.getUrlPedirMusica()
                : destino == R.id.navigation_noticias ? radio.getUrlNoticia() : radio.getUrlChat());
        return webView;
    }
}

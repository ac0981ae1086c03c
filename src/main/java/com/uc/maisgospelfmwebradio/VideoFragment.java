/*
 * Plays the Radio's video stream in a PlayerView and coordinates with the audio side through
 * broadcasts. onStart sends Update_Player_Audio with status false, onDestroy sends it with true,
 * and onDestroyView sends "play". Rotating to landscape moves the PlayerView into a fullscreen
 * dialog and hides the system bars, and portrait moves it back. The fullScreen flag survives
 * recreation through the saved state, and a RadioUpdateReceiver listens for "MUTE" while the
 * fragment is resumed.
 */
package com.uc.maisgospelfmwebradio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

public class VideoFragment extends Fragment {

    private View view;
    private Bundle bundle;
    private Radio radio;
    private PlayerView playerView;
    /**
     * Static and public, so it holds the player from the most recently prepared stream across
     * instances.
     */
    public static ExoPlayer player;
    private VideoPlayer vPlayer;
    private Dialog mFullScreenDialog;
    /**
     * True while playerView sits inside mFullScreenDialog; restored in onViewCreated from the
     * saved state.
     */
    private boolean fullScreen = false;
    private RadioUpdateReceiver rReceiver;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bundle = getArguments();
        // Lets the sensor pick any orientation, which is what the landscape and portrait handling
        // in onConfigurationChanged reacts to.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // Expects the arguments to carry a "Radio" entry.
        radio = (Radio) bundle.getSerializable("Radio");
        view = inflater.inflate(R.layout.video_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            fullScreen = savedInstanceState.getBoolean("fullScreen");
        }
        playerView = view.findViewById(R.id.exoplayerV);
        vPlayer = new VideoPlayer();
        // With an empty stream URL no player is built and playerView stays without one.
        if (!radio.getUrlStreamVideo().isEmpty()) {
            player = vPlayer.prepare(getContext(), radio.getUrlStreamVideo());
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);

        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void openFullScreen() {
        // Pressing back forces portrait before the dialog closes.
        mFullScreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onBackPressed();
            }
        };
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreen = true;
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mFullScreenDialog.show();
        // The flags are combined by addition, which equals OR here because each is a distinct
        // single bit.
        int flg = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        flg = flg + View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        flg = flg + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        flg = flg + View.SYSTEM_UI_FLAG_FULLSCREEN;

        flg= flg + View.SYSTEM_UI_FLAG_IMMERSIVE;

        flg= flg + View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;


        // The flags are applied to the activity's decor view, not to the dialog's window.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(flg);
    }

    /**
     * Reverses openFullScreen: puts playerView back into main_media_frame, restores fit resizing
     * and shows the system UI again.
     */
    private void closeFullscreenDialog() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) view.findViewById(R.id.main_media_frame)).addView(playerView);
        fullScreen = false;
        mFullScreenDialog.dismiss();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fullScreen", fullScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Landscape opens fullscreen and portrait closes it, each only when not already so. Other
        // orientations change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !fullScreen) {
            openFullScreen();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullScreen) {
            closeFullscreenDialog();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {


        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // When the view is torn down, the audio side is told to play and the "MUTE" receiver is
        // removed.
        getActivity().sendBroadcast(new Intent("play"));
        getActivity().unregisterReceiver(rReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        getActivity().sendBroadcast(new Intent("Update_Player_Audio").putExtra("status", false));
        super.onStart();
    }

    @Override
    public void onResume() {
        // Created once and reused on every later resume.
        if (rReceiver == null) {
            rReceiver = new RadioUpdateReceiver();
        }

        // Registration happens only on API 26 and above, and uses the exported-receiver flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(rReceiver, new IntentFilter("MUTE"), Context.RECEIVER_EXPORTED);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // The player is detached from the view before vPlayer releases it.
        playerView.setPlayer(null);
        playerView = null;
        // Status true undoes the false sent in onStart.
        getActivity().sendBroadcast(new Intent("Update_Player_Audio").putExtra("status", true));
        vPlayer.exit();
        vPlayer = null;
        super.onDestroy();
    }
}

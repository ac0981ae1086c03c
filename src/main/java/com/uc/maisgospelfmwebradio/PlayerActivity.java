/*
 * Hosts the radio player screen: it loads station and about data through RadioDAO, binds to and
 * starts RadioService, and builds an ExoPlayer for the station's stream URL. Navigation drawer,
 * bottom navigation and action bar share one NavController whose destinations all receive the same
 * Radio object, and menu items without matching data are hidden. A RadioUpdateReceiver registered
 * on each resume carries status broadcasts back into the UI. A timer thread polls program info
 * every two minutes and pushes it to the views through updateInfo. Wake and Wi-Fi locks taken in
 * onCreate, together with the timer, receiver, binding and player, are all released in onDestroy.
 */
package com.uc.maisgospelfmwebradio;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles drawer item taps as its own NavigationView listener and hands them to NavigationSelect.
 */
public class PlayerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created once in onCreate; sair releases it and sets it to null, and player() then does
     * nothing.
     */
    private ExoPlayer player;
    private ImageView btnPlayPause, ivImgProg, fabWhats;
    private TextView textostatus1, textostatus2;
    private Radio radio;
    /**
     * Set only while the service is bound; sair relies on it to take the service out of the
     * foreground.
     */
    protected RadioService radioService;
    private Sobre sobre;

    /**
     * Carries the Radio under key "Radio"; it seeds the nav graph and is passed on every navigate
     * call.
     */
    private Bundle bundle;
    /**
     * Used for both binding and starting, so bind, start and stop all address the same
     * RadioService.
     */
    private Intent iService;

    private NavController navController;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView navView;
    private RadioUpdateReceiver rReceiver;
    private AppBarConfiguration appBarConfiguration;

    private PowerManager pm;
    private PowerManager.WakeLock wake;
    private WifiManager wm;
    private WifiManager.WifiLock wifilock;
    private PlayerView playerView;
    /**
     * Polls program info; started by getInfo and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Station and about data are loaded before super.onCreate so the bundle, intent and graph
        // arguments below already have them.
        radio = new RadioDAO(PlayerActivity.this).pegadados();
        sobre = new RadioDAO(PlayerActivity.this).pegaSobre();

        bundle = new Bundle();
        bundle.putSerializable("Radio", radio);

        iService = new Intent(PlayerActivity.this, RadioService.class);

        iService.putExtra("Radio", radio);
        // BIND_AUTO_CREATE creates the service if needed; radioService is filled in later,
        // asynchronously, by sConnect.
        bindService(iService, sConnect, Context.BIND_AUTO_CREATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fabWhats = findViewById(R.id.fabWhats);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        ivImgProg = findViewById(R.id.imgProg);
        textostatus1 = findViewById(R.id.textostatus1);
        textostatus2 = findViewById(R.id.textostatus2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = findViewById(R.id.navView);
        navigationView.setNavigationItemSelectedListener(this);

        navView = findViewById(R.id.nav_view);
        // These four top-level destinations show the drawer icon rather than an Up arrow; the chat
        // destination is not among them.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_radio, R.id.navigation_video,
                R.id.navigation_pedir_musica, R.id.navigation_noticias).setOpenableLayout(drawerLayout).build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Sets the graph with the bundle as start arguments, so the start destination gets the
        // Radio from launch.
        navController.setGraph(R.navigation.mobile_navigation, bundle);

        // Adding the Radio as a default argument on five destinations lets each of them read it
        // even when reached without an explicit bundle, for instance from the bottom bar.
        final NavArgument radioArg = new NavArgument.Builder().setDefaultValue(radio).build();
        navController.getGraph().findNode(R.id.navigation_radio).addArgument("Radio", radioArg);
        navController.getGraph().findNode(R.id.navigation_video).addArgument("Radio", radioArg);
        navController.getGraph().findNode(R.id.navigation_pedir_musica).addArgument("Radio", radioArg);
        navController.getGraph().findNode(R.id.navigation_noticias).addArgument("Radio", radioArg);
        navController.getGraph().findNode(R.id.navigation_chat).addArgument("Radio", radioArg);

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Order matters: locks are taken, polling starts, the rating prompt is counted, then menu
        // items are trimmed using the loaded data.
        powerManager();

        getInfo();

        verificaShare();

        verificaButtons();

        // The player is built only once; the view keeps the screen on while it shows the player.
        if (this.player == null)
        {
            this.player = new RadioPlayer(PlayerActivity.this).prepare(radio.getUrlStream());
            playerView = findViewById(R.id.exoplayer);
            playerView.setPlayer(this.player);
            playerView.setKeepScreenOn(true);
        }

        // Passing false toggles play state, so the same button both starts and pauses.
        btnPlayPause.setOnClickListener(view -> player(false));

    }

    /**
     * Hides each drawer item, bottom tab or the chat button whose backing Radio or Sobre field is
     * null or empty; for example, an empty video stream URL removes the video tab.
     */
    private void verificaButtons()
    {
        try
        {
            if (radio.getUrlSite()==null || radio.getUrlSite().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_site).setVisible(false);

            }

            if (radio.getUrlFace()==null || radio.getUrlFace().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_face).setVisible(false);
            }

            if (radio.getUrlTwitter()==null || radio.getUrlTwitter().isEmpty()) {

                navigationView.getMenu().findItem(R.id.nav_item_twitter).setVisible(false);
            }

            if (radio.getUrlInsta()==null || radio.getUrlInsta().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_insta).setVisible(false);

            }

            if (radio.getUrlWhats()==null || radio.getUrlWhats().isEmpty()){

                fabWhats.setVisibility(View.INVISIBLE);
            }

            if (radio.getUrlMessenger()==null || radio.getUrlMessenger().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_messenger).setVisible(false);
            }

            if (radio.getTelefone()==null || radio.getTelefone().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_tel).setVisible(false);
            }

            if (radio.getUrlContato()==null || radio.getUrlContato().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_mail).setVisible(false);
            }

            if (radio.getLocation()==null || radio.getLocation().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_maps).setVisible(false);
            }

            if (sobre.getEmailDev()==null || sobre.getEmailDev().isEmpty()){

                navigationView.getMenu().findItem(R.id.nav_item_sobre_app).setVisible(false);
            }

            if (radio.getUrlStreamVideo()==null || radio.getUrlStreamVideo().isEmpty()){

                navView.getMenu().findItem(R.id.navigation_video).setVisible(false);
            }

            if (radio.getUrlPedirMusica()==null || radio.getUrlPedirMusica().isEmpty()){

                navView.getMenu().findItem(R.id.navigation_pedir_musica).setVisible(false);
            }

            if (radio.getTituloNoticia()==null || radio.getTituloNoticia().isEmpty()){

                navView.getMenu().findItem(R.id.navigation_noticias).setVisible(false);
            }

        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        // Each time the activity becomes visible it returns to the radio destination.
        navController.navigate(R.id.navigation_radio, bundle);
        // Starting as well as binding lets the service keep running after unbinding in onDestroy,
        // until sair stops it.
        startService(iService);
        super.onStart();
    }

    protected void navigateToMusicFragment() {
        navController.navigate(R.id.navigation_radio, bundle);
    }

    /**
     * play=true forces playback on; play=false flips playWhenReady, so a paused player starts and
     * a playing one pauses.
     */
    protected void player(boolean play)
    {
        if (player != null){

            if (play)
                player.setPlayWhenReady(true);
            else
                player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    @Override
    protected void onResume() {

        // On the first resume the receiver is created; on later resumes it is unregistered first,
        // so repeated resumes don't stack duplicate filters on one receiver.
        if(rReceiver == null)
            rReceiver = new RadioUpdateReceiver(PlayerActivity.this);
        else
            unregisterReceiver(rReceiver);

        // Each action string gets its own filter; RECEIVER_NOT_EXPORTED means only broadcasts from
        // this app reach the receiver.
        registerReceiver(rReceiver, new IntentFilter("Conectando..."), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Carregando..."), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Tocando"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("play"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Parado"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Pausado"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("conectado"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Sem conexão"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Stream indisponível"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("UpdateTitle"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Exit_To_Music_Fragment"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Update_Player_Audio"), Context.RECEIVER_NOT_EXPORTED);

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_sair, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the exit item is handled here; others, including the drawer toggle, go to the
        // superclass.
        if (item.getItemId() == R.id.menu_btn_sair)
        {
            sair();
            return true;

        }else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // The drawer closes before the selection is handled, so it is not left open over any
        // screen the handler opens.
        drawerLayout.closeDrawer(GravityCompat.START);

        new NavigationSelect(PlayerActivity.this,radio).verificaMenuSelected(item, PlayerActivity.this);

        return true;
    }

    /**
     * Casts the binder to RadioService.LocalBinder to reach the service instance in this process.
     */
    private final ServiceConnection sConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioService.LocalBinder mBinder = (RadioService.LocalBinder) service;
            radioService = mBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService= null;
        }
    };


    @Override
    protected void onDestroy() {

        // Undoes everything onCreate and onResume set up: binding, receiver, polling timer, both
        // locks and the player.
        unbindService(sConnect);
        unregisterReceiver(rReceiver);
        timer.cancel();
        wake.release();
        wifilock.release();
        if (player != null) player.release();

        super.onDestroy();
    }

    /**
     * Opens the WhatsApp link, with the alternate URL as fallback, through chamaIntent.
     */
    public void abrirWhats(View view)
    {
        chamaIntent(radio.getUrlWhats(), radio.getUrlWhatsAlt(), getString(R.string.whats));
    }

    public void abrirChat(View view) {

        navController.navigate(R.id.navigation_chat, bundle);

    }

    /**
     * Stops and frees the player at once, then shows a goodbye message for 3000 ms before closing
     * the activity and the service.
     */
    protected void sair()
    {
        if (player != null)
        {
            player.stop();
            player.release();
            player = null;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(PlayerActivity.this,R.style.DialogStyle).create();
        alertDialog.setMessage(getString(R.string.msg_saida));
        alertDialog.show();

        new Handler().postDelayed(() -> {

            alertDialog.cancel();

            finish();
            // stopForeground(true) also removes the service's notification before the service is
            // stopped.
            radioService.stopForeground(true);
            stopService(iService);

        }, 3000);

    }

    /**
     * true means audio is playing, so the icon offers pause; false shows the play icon.
     */
    public void atualizaBtn(boolean status)
    {
        if (status) {
            btnPlayPause.setImageResource(R.mipmap.pause);

        } else {
            btnPlayPause.setImageResource(R.mipmap.play);
        }
    }

    /**
     * Called from the timer thread, so view changes are posted to the UI thread; a null image
     * hides the picture, and a null text leaves its line unchanged.
     */
    protected void updateInfo(Bitmap img, String text1, String text2)
    {
        runOnUiThread(() -> {

            if (img!=null){

                ivImgProg.setImageBitmap(img);
                ivImgProg.setVisibility(View.VISIBLE);
            }
            else {

                ivImgProg.setVisibility(View.GONE);
            }
            if (text1!=null){

                textostatus1.setText(text1);
            }
            if (text2!=null){

                textostatus2.setText(text2);
            }
        });
    }

    protected void getInfo()
    {
        // Delay 0 and period 120000 ms: the first fetch runs immediately, then once every two
        // minutes on the timer's background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    Info info = new RadioDAO(PlayerActivity.this).pegaInfo();

                    if (info!=null)
                    {
                        if (info.getDisplay() != null) {

                            // Chooses what the two status lines show from the info's display mode;
                            // any other mode changes nothing.
                            switch (info.getDisplay())
                            {
                                case "programacao":

                                    // If the site URL contains the announcer name, the name is
                                    // shown without the announcer prefix; if both names are
                                    // non-empty the second line gets the prefix; otherwise only
                                    // the image is updated and the texts stay as they were.
                                    if (radio.getUrlSite().contains(info.getNomeLocutor())) {
                                        updateInfo(info.getFotoLocutor(), getString(R.string.info_part1) + " " + info.getNomePrograma(), info.getNomeLocutor());
                                    } else if (!info.getNomeLocutor().isEmpty() && !info.getNomePrograma().isEmpty()) {
                                        updateInfo(info.getFotoLocutor(), getString(R.string.info_part1) + " " + info.getNomePrograma(), getString(R.string.info_part2) + " " + info.getNomeLocutor());
                                    } else {
                                        updateInfo(info.getFotoLocutor(), null, null);
                                    }
                                    break;

                                case "site":
                                    updateInfo(info.getFotoLocutor(), info.getNomeSite(), info.getSloganSite());
                                    break;

                                // With no connection, the first line shows the current song text
                                // and the second line is left unchanged.
                                case "Sem conexão":
                                    updateInfo(info.getFotoLocutor(), info.getMusicaAtual(), null);
                                    break;
                            }
                        }
                    }
                }catch (StringIndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }

            }

        }, 0, 120000);
    }

    private void powerManager()
    {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so streaming can continue.
        wake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:MyWakeLock");
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifilock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifilock");

        // 4 × 60 × 60 × 1000 = 14,400,000 ms, so the wake lock releases itself after four hours
        // even without onDestroy.
        wake.acquire(4 * 60 * 60 * 1000L /*4 hours*/);
        // The Wi-Fi lock has no timeout and is held until onDestroy releases it.
        wifilock.acquire();

    }

    // Every 7th launch, asks the user to rate the app unless they already declined or rated it
    private void verificaShare()
    {
        SharedPreferences sPref = getSharedPreferences("Avaliar", MODE_PRIVATE);
        final SharedPreferences.Editor ed = sPref.edit();
        SharedPreferences p = getSharedPreferences("EvaluationCount", MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        // The counter runs 0 to 7; it reaches 7 after seven increments, so the dialog is
        // considered on the eighth launch of each cycle and the count then restarts at 0.
        int counter = p.getInt("EvaluationCount", 0);

        if (counter == 7){
            e.putInt("EvaluationCount", 0);
            e.apply();

            // The flag defaults to true, so the prompt shows until the user picks rate or don't
            // rate.
            if(sPref.getBoolean("NotAvaliable", true)){

                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this,R.style.DialogStyle);
                builder.setView(R.layout.layout_avalie);

                builder.setPositiveButton("Depois", (dialog, which) -> {

                    // Keeping the flag true means the prompt returns on the next cycle.
                    ed.putBoolean("NotAvaliable", true);
                    ed.apply();

                });

                builder.setNeutralButton("Avaliar", (dialog, which) -> {

                    ed.putBoolean("NotAvaliable", false);
                    ed.apply();

                    // Opens the store page built from a string resource plus this package name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.compartilhar_part2) + getPackageName()));
                    startActivity(intent);
                });

                builder.setNegativeButton("Não Avaliar", (dialog, which) -> {

                    ed.putBoolean("NotAvaliable", false);
                    ed.apply();

                });
                builder.show();

            }

        } else {

            // Re-reads the stored count and adds one; counter holds the same value here.
            e.putInt("EvaluationCount", p.getInt("EvaluationCount", 0) + 1);
            e.apply();
        }
    }

    /**
     * Tries the primary URI with any app that can handle it; failing that, it opens the alternate
     * URI in a known app package for the named service, then its second package, then in whatever
     * app handles the alternate URI.
     */
    private void chamaIntent(String url, String altUrl, String nomeApp)
    {
        Toast.makeText(PlayerActivity.this, "aguarde... redirecionando...", Toast.LENGTH_LONG).show();

        Uri uri = Uri.parse(url);
        Uri altUri = Uri.parse(altUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Intent altIntent = new Intent(Intent.ACTION_VIEW, altUri);
        String pkg = null;
        String altPkg = null;

        PackageManager pm = getPackageManager();

        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        // An empty result means no installed activity handles the primary URI, so the chooser
        // would have nothing to offer.
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe)
            startActivity(Intent.createChooser(intent, nomeApp));
        else {

            // Only three app names have known packages; for any other name pkg and altPkg stay
            // null.
            if ("Facebook".equals(nomeApp)) {
                pkg = "com.facebook.katana";
                altPkg = "com.facebook.lite";
            }

            if ("Twitter".equals(nomeApp)) {
                pkg = "com.twitter.android";
                altPkg = "com.twitter.android.lite";
            }

            if ("Whatsapp".equals(nomeApp)) {
                pkg = "com.whatsapp";
                altPkg = "com.whatsapp.w4b";
            }

            // setPackage forces the alternate URI to open in that specific app.
            if (checaPackage(pkg)) {
                altIntent.setPackage(pkg);
                startActivity(altIntent);

            } else if (checaPackage(altPkg)) {
                altIntent.setPackage(altPkg);
                startActivity(altIntent);

            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, altUri));
            }
        }
    }

    /**
     * A lookup that throws NameNotFoundException, meaning the package is not installed, yields
     * false.
     */
    private boolean checaPackage(String pkg) {
        String versionCode;
        try {

            versionCode = String.valueOf(getPackageManager().getPackageInfo(pkg, 0).versionCode);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            return false;
        }
        return !versionCode.equals(pkg);

    }
}

/*
 * Robolectric tests of the player screen against the local panel. They cover startup on the radio
 * destination with the configured stream, the status lines and photo drawn from info.json and its
 * overrides, and which menu entries show. They also cover play and pause in the button and
 * notification, the error texts for an unreachable or missing stream, the exit flow with its
 * 3-second close, and the release of player, wake lock and timer thread on destroy. Each test
 * starts a fresh activity through inicia.
 */
package com.uc.maisgospelfmwebradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.Player;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends Painel {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iniciaNaTelaDoRadioComOStreamDasConfiguracoes() throws Exception {
        PlayerActivity activity = inicia();
        assertTrue(tela(activity) instanceof RadioFragment);
        assertTrue(activity.getSupportActionBar() != null);
        // The player's current item must come from the url_stream setting, and the panel must
        // actually receive the stream request.
        assertEquals(activity.getString(R.string.url_stream), audio(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        espera(() -> pedidos.contains("/stream.mp3"));
    }

    @Test
    public void mostraOProgramaEOLocutorDoPainel() throws Exception {
        PlayerActivity activity = inicia();
        // The stubs/panel info.json yields the "Com: " and "Programa: " lines once the background
        // fetch lands, and the photo arrives decoded as a BitmapDrawable.
        espera(() -> linha(activity, R.id.textostatus2).equals("Com: Pastor João"));
        assertEquals("Programa: Manhã de Louvor", linha(activity, R.id.textostatus1));
        ImageView foto = activity.findViewById(R.id.imgProg);
        assertTrue(foto.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, foto.getVisibility());
    }

    @Test
    public void mostraSiteESemConexaoEIgnoraPainelSemJson() throws Exception {
        info = "{\"display\":\"site\",\"nomeSite\":\"Rádio Web\",\"sloganSite\":\"Louvor o dia todo\"}";
        PlayerActivity activity = inicia();
        // With display "site" the first line shows nomeSite and the photo is hidden.
        espera(() -> linha(activity, R.id.textostatus1).equals("Rádio Web"));
        assertEquals(View.GONE, activity.findViewById(R.id.imgProg).getVisibility());
        info = "{\"display\":\"Sem conexão\",\"musicaAtual\":\"Hino 1\"}";
        activity.getInfo();
        // With display "Sem conexão" the first line switches to musicaAtual, while the second
        // keeps the earlier slogan.
        espera(() -> linha(activity, R.id.textostatus1).equals("Hino 1"));
        assertEquals("Louvor o dia todo", linha(activity, R.id.textostatus2));

        // Non-JSON makes pegaInfo return null, and the text on screen must then stay unchanged.
        info = "painel fora do ar";
        pedidos.clear();
        activity.getInfo();
        espera(() -> pedidos.contains("/info.json"));
        // espera only proves the request arrived; the sleep lets the fetch finish, and idle runs
        // whatever it posted before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hino 1", linha(activity, R.id.textostatus1));

        info = null;
        activity.getInfo();
        // Dropping the override brings back the panel file's program and a visible photo.
        espera(() -> linha(activity, R.id.textostatus2).equals("Com: Pastor João"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgProg).getVisibility());
    }

    @Test
    public void escondeSoAsEntradasSemDados() {
        PlayerActivity activity = inicia();
        Menu gaveta = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        for (int i = 0; i < gaveta.size(); i++) {
            // Every drawer item except messenger must be visible, so the settings used here leave
            // only that address empty.
            assertEquals(gaveta.getItem(i).getItemId() != R.id.nav_item_messenger, gaveta.getItem(i).isVisible());
        }
        Menu barra = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < barra.size(); i++) assertTrue(barra.getItem(i).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabWhats).getVisibility());
    }

    @Test
    public void tocaPausaEOBotaoEANotificacaoAcompanham() throws Exception {
        PlayerActivity activity = inicia();
        ImageView botao = activity.findViewById(R.id.btnPlayPause);
        Player player = audio(activity);
        // The notification text comes through RadioUpdateReceiver from RadioPlayer's status
        // broadcasts; the title extra comes from the served stream's metadata.
        espera(() -> player.isPlaying() && icone(botao) == R.mipmap.pause);
        assertEquals("Tocando", notificacao());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "Louvor da manhã".equals(i.getStringExtra("title"))));

        // Pausing shows the play icon, clears playWhenReady and sets the notification to
        // "Pausado"; a second click resumes.
        botao.performClick();
        espera(() -> icone(botao) == R.mipmap.play);
        assertFalse(player.getPlayWhenReady());
        assertEquals("Pausado", notificacao());
        botao.performClick();
        espera(() -> player.isPlaying() && icone(botao) == R.mipmap.pause);
    }

    @Test
    public void streamForaDoArOuInexistenteAvisa() throws Exception {
        // Port 1 refuses the connection, which counts as a network failure; the panel's 404 for a
        // missing file is another kind of playback error.
        new RadioPlayer(app).prepare("http://127.0.0.1:1/radio.mp3");
        espera(() -> enviado("Sem conexão"));
        new RadioPlayer(app).prepare("http://127.0.0.1:8765/nada.mp3");
        espera(() -> enviado("Stream indisponível"));
    }

    @Test
    public void sairParaOPlayerMostraAMensagemEFechaEm3s() {
        PlayerActivity activity = inicia();
        Player player = audio(activity);
        Notification aviso = shadowOf(servico).getLastForegroundNotification();
        // The foreground notification must open PlayerActivity when tapped.
        assertEquals(PlayerActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_btn_sair);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_saida), shadowOf(dialogo).getMessage().toString());
        // The player is already idle while the exit dialog shows.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // The looper clock is simulated, so 2900 ms followed by 100 ms more brackets the 3-second
        // close exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialogo.isShowing());
        assertTrue(activity.isFinishing());
        // Closing also leaves the foreground and stops RadioService.
        assertTrue(shadowOf(servico).isForegroundStopped());
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void destruirATelaLiberaOPlayerAsTravasEOTimer() throws Exception {
        long timers = timers();
        PlayerActivity activity = inicia();
        Player player = audio(activity);
        espera(player::isPlaying);
        // Playing starts exactly one timer thread.
        assertEquals(timers + 1, timers());
        controle.pause().stop().destroy();
        assertFalse(player.isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Destroy stops playback and releases the wake lock at once; the test waits with espera
        // for the timer thread, which ends on its own thread.
        espera(() -> timers() == timers);
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so this counts the live
     * timers in the JVM.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static int icone(ImageView botao) {
        return shadowOf(botao.getDrawable()).getCreatedFromResId();
    }

    private String notificacao() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Reads the first posted notification, which is the service's only one.
        return shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    private boolean enviado(String acao) {
        // Broadcasts stay recorded for the whole test, so an earlier one also counts.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> acao.equals(i.getAction()));
    }
}

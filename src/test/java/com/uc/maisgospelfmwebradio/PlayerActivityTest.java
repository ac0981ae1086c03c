package com.uc.maisgospelfmwebradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends Painel {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iniciaNaTelaDoRadioComOStreamDasConfiguracoes() throws Exception {
        PlayerActivity activity = inicia();
        assertEquals(R.id.navigation_radio, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertTrue(tela(activity) instanceof RadioFragment);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.navView));
        assertNotNull(activity.findViewById(R.id.nav_view));
        Player player = ((PlayerView) activity.findViewById(R.id.exoplayer)).getPlayer();
        assertEquals(activity.getString(R.string.url_stream), player.getCurrentMediaItem().localConfiguration.uri.toString());
        espera(() -> pedidos.contains("/stream.mp3"));
    }

    @Test
    public void mostraOProgramaEOLocutorDoPainel() throws Exception {
        PlayerActivity activity = inicia();
        TextView linha1 = activity.findViewById(R.id.textostatus1), linha2 = activity.findViewById(R.id.textostatus2);
        espera(() -> linha2.getText().length() > 0);
        assertEquals("Programa: Manhã de Louvor", linha1.getText().toString());
        assertEquals("Com: Pastor João", linha2.getText().toString());
        ImageView foto = activity.findViewById(R.id.imgProg);
        assertTrue(foto.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, foto.getVisibility());
    }

    @Test
    public void mostraSiteESemConexaoEIgnoraPainelSemJson() throws Exception {
        info = "{\"display\":\"site\",\"nomeSite\":\"Rádio Web\",\"sloganSite\":\"Louvor o dia todo\"}";
        PlayerActivity activity = inicia();
        TextView linha1 = activity.findViewById(R.id.textostatus1), linha2 = activity.findViewById(R.id.textostatus2);
        espera(() -> linha1.getText().toString().equals("Rádio Web"));
        assertEquals("Louvor o dia todo", linha2.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.imgProg).getVisibility());

        info = "{\"display\":\"Sem conexão\",\"musicaAtual\":\"Hino 1\"}";
        activity.getInfo();
        espera(() -> linha1.getText().toString().equals("Hino 1"));
        assertEquals("Louvor o dia todo", linha2.getText().toString());

        info = "painel fora do ar";
        pedidos.clear();
        activity.getInfo();
        espera(() -> pedidos.contains("/info.json"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hino 1", linha1.getText().toString());
        assertEquals("Louvor o dia todo", linha2.getText().toString());
    }

    @Test
    public void escondeSoAsEntradasSemDados() throws Exception {
        PlayerActivity activity = inicia();
        Menu gaveta = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        for (int i = 0; i < gaveta.size(); i++) {
            assertEquals(gaveta.getItem(i).getTitle().toString(), gaveta.getItem(i).getItemId() != R.id.nav_item_messenger, gaveta.getItem(i).isVisible());
        }
        Menu barra = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < barra.size(); i++) assertTrue(barra.getItem(i).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabWhats).getVisibility());
    }

    @Test
    public void tocaPausaEOBotaoEANotificacaoAcompanham() throws Exception {
        // The device's MP3 decoder: without one, the player selects no track and reads no title.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        ShadowMediaCodec.addDecoder("fake.mp3", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> { in.position(in.limit()); out.put(new byte[1152 * 2]); }));
        PlayerActivity activity = inicia();
        ImageView botao = activity.findViewById(R.id.btnPlayPause);
        Player player = ((PlayerView) activity.findViewById(R.id.exoplayer)).getPlayer();
        espera(() -> player.isPlaying() && icone(botao) == R.mipmap.pause);
        assertTrue(pedidos.contains("/stream.mp3"));
        assertEquals("Tocando", notificacao());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("UpdateTitle")
                && "Louvor da manhã".equals(i.getStringExtra("title"))));

        botao.performClick();
        espera(() -> icone(botao) == R.mipmap.play);
        assertFalse(player.getPlayWhenReady());
        assertEquals("Pausado", notificacao());
        botao.performClick();
        espera(() -> player.isPlaying() && icone(botao) == R.mipmap.pause);
    }

    @Test
    public void streamForaDoArOuInexistenteAvisa() throws Exception {
        new RadioPlayer(app).prepare("http://127.0.0.1:1/radio.mp3");
        espera(() -> enviado("Sem conexão"));
        new RadioPlayer(app).prepare("http://127.0.0.1:8765/nada.mp3");
        espera(() -> enviado("Stream indisponível"));
    }

    @Test
    public void sairParaOPlayerMostraAMensagemEFechaEm3s() throws Exception {
        PlayerActivity activity = inicia();
        Player player = ((PlayerView) activity.findViewById(R.id.exoplayer)).getPlayer();
        shadowOf(activity).clickMenuItem(R.id.menu_btn_sair);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(activity.getString(R.string.msg_saida), shadowOf(dialogo).getMessage().toString());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialogo.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static int icone(ImageView botao) {
        return shadowOf(botao.getDrawable()).getCreatedFromResId();
    }

    private String notificacao() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    private boolean enviado(String acao) {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).anyMatch(acao::equals);
    }
}

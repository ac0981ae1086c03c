/*
 * Robolectric tests of what the player screen opens: the drawer intents, the messaging button's
 * three outcomes, and the web pages behind the bottom bar and chat with the return on error. They
 * also cover the video tab's fullscreen handling and audio hand-off, the rating dialog's counter
 * and the about screen. Started intents are read from the activity's shadow queue, which
 * getNextStartedActivity empties one intent at a time.
 */
package com.uc.maisgospelfmwebradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TelasTest extends Painel {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cadaItemDaGavetaAbreSeuEndereco() {
        PlayerActivity activity = inicia();
        Menu gaveta = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        // The expected addresses come from the same settings the app reads, so only the map's
        // encoded query is a literal tied to the location setting.
        Radio radio = new RadioDAO(app).pegadados();
        Object[][] casos = {
                {R.id.nav_item_site, Intent.ACTION_VIEW, radio.getUrlSite()},
                {R.id.nav_item_face, Intent.ACTION_VIEW, radio.getUrlFace()},
                {R.id.nav_item_twitter, Intent.ACTION_VIEW, radio.getUrlTwitter()},
                {R.id.nav_item_insta, Intent.ACTION_VIEW, radio.getUrlInsta()},
                {R.id.nav_item_tel, Intent.ACTION_DIAL, "tel:" + radio.getTelefone()},
                {R.id.nav_item_mail, Intent.ACTION_SENDTO, "mailto:" + radio.getUrlContato()},
                {R.id.nav_item_maps, Intent.ACTION_VIEW, "geo:0,0?q=Pra%C3%A7a%20da%20S%C3%A9%2C%20S%C3%A3o%20Paulo"}};
        for (Object[] caso : casos) {
            // Triggers the item as a tap would, reaching NavigationSelect's branch for that id.
            gaveta.performIdentifierAction((int) caso[0], 0);
            // Taking the next started intent keeps each case from seeing the previous one.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(caso[1], intent.getAction());
            assertEquals(caso[2], intent.getDataString());
        }
        gaveta.performIdentifierAction(R.id.nav_item_sobre_app, 0);
        Intent sobre = shadowOf(activity).getNextStartedActivity();
        assertEquals(SobreActivity.class.getName(), sobre.getComponent().getClassName());
        // The about item starts SobreActivity explicitly and carries the Radio as a Serializable
        // extra.
        assertTrue(sobre.getSerializableExtra("Radio") instanceof Radio);
    }

    @Test
    public void whatsAbreOEnderecoOuOAlternativo() {
        PlayerActivity activity = inicia();
        activity.findViewById(R.id.fabWhats).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With the main address unresolvable and the messaging package not installed, the
        // alternate address opens with no target package.
        assertEquals(activity.getString(R.string.url_whats_alt), intent.getDataString());
        assertNull(intent.getPackage());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // Called directly with a null view; once the package is installed, the intent is aimed at
        // it.
        activity.abrirWhats(null);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        Intent principal = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_whats)));
        // When the main address resolves to an activity, a chooser wrapping that view intent is
        // started instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(principal, new ResolveInfo());
        activity.abrirWhats(null);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(principal.getData(), ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void barraEChatMostramSuasPaginasEErroVoltaAoRadio() {
        PlayerActivity activity = inicia();
        BottomNavigationView barra = activity.findViewById(R.id.nav_view);
        // Each bottom bar item shows WebFragment with its own address; pagina idles the looper
        // before reading the loaded URL.
        barra.setSelectedItemId(R.id.navigation_pedir_musica);
        assertEquals(activity.getString(R.string.url_pedir_musica), pagina(activity));
        barra.setSelectedItemId(R.id.navigation_noticias);
        assertEquals(activity.getString(R.string.url_noticia), pagina(activity));
        activity.abrirChat(null);
        assertEquals(activity.getString(R.string.url_chat), pagina(activity));

        WebView web = (WebView) tela(activity).getView();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Simulates a failed load through the client that WebFragment installed; idling delivers
        // the broadcast and the navigation back to the radio screen.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "sem rede", pagina(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela(activity) instanceof RadioFragment);
    }

    @Test
    public void videoTocaEmTelaCheiaNoPaisagemEPausaOAudio() throws Exception {
        PlayerActivity activity = inicia();
        Player audio = audio(activity);
        BottomNavigationView barra = activity.findViewById(R.id.nav_view);
        espera(audio::isPlaying);
        barra.setSelectedItemId(R.id.navigation_video);
        // Opening the video tab must pause the audio, load the url_stream_video setting and
        // request its playlist from the panel.
        espera(() -> !audio.getPlayWhenReady());
        assertEquals(activity.getString(R.string.url_stream_video), VideoFragment.player.getCurrentMediaItem().localConfiguration.uri.toString());
        espera(() -> pedidos.contains("/video/index.m3u8"));

        PlayerView video = activity.findViewById(R.id.exoplayerV);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // In portrait the video's PlayerView sits in the fragment's view. Landscape moves it out
        // into a showing dialog, and portrait again dismisses the dialog and puts it back.
        controle.configurationChange(config);
        assertTrue(video.getParent() == tela(activity).getView());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controle.configurationChange(config);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(video.getParent() == tela(activity).getView());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controle.configurationChange(config);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(video.getParent() == tela(activity).getView());

        // The audio played again over the video mutes it; leaving the video resumes the audio.
        activity.findViewById(R.id.btnPlayPause).performClick();
        // The audio's MUTE broadcast reaches the receiver built without an activity, which
        // silences VideoFragment.player.
        espera(() -> VideoFragment.player.getVolume() == 0f);
        // Pausing the audio first means the playWhenReady awaited below comes from leaving the
        // video, not from the earlier click.
        activity.player(false);
        barra.setSelectedItemId(R.id.navigation_radio);
        espera(audio::getPlayWhenReady);
    }

    @Test
    public void aOitavaAberturaPedeAvaliacao() {
        SharedPreferences contagem = app.getSharedPreferences("EvaluationCount", Context.MODE_PRIVATE);
        SharedPreferences avaliar = app.getSharedPreferences("Avaliar", Context.MODE_PRIVATE);
        // A launch with the counter at 6 raises it to 7 and shows no dialog.
        contagem.edit().putInt("EvaluationCount", 6).commit();
        inicia();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(7, contagem.getInt("EvaluationCount", 0));

        int[] botoes = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        boolean[] mostraDeNovo = {true, false, false};
        // With the counter at 7, each launch shows the dialog and resets the counter to 0. The
        // positive button stores NotAvaliable true, and neutral and negative store false.
        // getBoolean gets the opposite value as its default, so the key must really be written.
        for (int i = 0; i < botoes.length; i++) {
            avaliar.edit().clear().commit();
            contagem.edit().putInt("EvaluationCount", 7).commit();
            PlayerActivity activity = inicia();
            assertEquals(0, contagem.getInt("EvaluationCount", -1));
            ShadowAlertDialog.getLatestAlertDialog().getButton(botoes[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mostraDeNovo[i], avaliar.getBoolean("NotAvaliable", !mostraDeNovo[i]));
            if (botoes[i] == AlertDialog.BUTTON_NEUTRAL) {
                // The neutral button also starts a view intent whose address is compartilhar_part2
                // followed by the package name.
                assertEquals(activity.getString(R.string.compartilhar_part2) + "com.uc.maisgospelfmwebradio",
                        shadowOf(activity).getNextStartedActivity().getDataString());
            }
        }
        // The negative button left NotAvaliable false, so a launch at 7 shows no dialog; reset
        // clears the last dialog so that any new one would be seen.
        ShadowAlertDialog.reset();
        contagem.edit().putInt("EvaluationCount", 7).commit();
        inicia();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sobreMostraODesenvolvedorEAbreEmailESite() throws Exception {
        PlayerActivity player = inicia();
        ((NavigationView) player.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_item_sobre_app, 0);
        // Builds SobreActivity from the intent the drawer item started, so it receives that Radio
        // extra.
        SobreActivity activity = Robolectric.buildActivity(SobreActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        TextView email = activity.findViewById(R.id.tvEmailDev), site = activity.findViewById(R.id.tvSiteDev);
        // The developer texts may be filled after setup, so the test waits before comparing them
        // and the version line.
        espera(() -> email.getText().length() > 0);
        assertEquals("dev@example.com", email.getText().toString());
        assertEquals("https://example.com/dev", site.getText().toString());
        assertEquals("Versão 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        email.performClick();
        // Tapping the e-mail starts a chooser around a SENDTO intent to the developer's address;
        // tapping the site opens it directly, and voltar finishes the screen.
        Intent intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("dev@example.com", intent.getData().getSchemeSpecificPart());
        site.performClick();
        assertEquals("https://example.com/dev", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.voltar(null);
        assertTrue(activity.isFinishing());
    }

    private static String pagina(PlayerActivity activity) {
        // Idles first so a pending navigation completes, then returns the last URL loaded by the
        // WebView on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) tela(activity).getView()).getLastLoadedUrl();
    }
}

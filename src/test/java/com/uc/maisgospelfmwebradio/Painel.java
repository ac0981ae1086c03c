/*
 * Base class for the Robolectric tests. A JDK HttpServer answers every path from the stubs/panel
 * directory and records each request. inicia registers an MP3 decoder, starts RadioService and
 * wires its binder, then builds PlayerActivity. The server, request list, info override,
 * controller and service are static and shared by all tests of a class. abrePainel and fechaPainel
 * run once per class, and limpa resets the per-test parts before each test.
 */
package com.uc.maisgospelfmwebradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: serves stubs/panel on 127.0.0.1:8765, where the app's settings point, and starts
 * PlayerActivity with RadioService bound as the system would bind it.
 */
abstract class Painel {

    /**
     * Request paths in arrival order; the list is copy-on-write because the server thread appends
     * while the test thread reads.
     */
    static final List<String> pedidos = new CopyOnWriteArrayList<>();
    /** When set, the panel answers this for info.json instead of the stubs/ file. */
    static volatile String info;
    private static HttpServer servidor;

    @BeforeClass
    public static void abrePainel() throws IOException {
        // Binding throws IOException when port 8765 is taken, which fails the whole class; backlog
        // 0 leaves the queue length to the system.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        servidor.createContext("/", troca -> {
            String caminho = troca.getRequestURI().getPath();
            pedidos.add(caminho);
            // Paths resolve against the working directory: /stream.mp3 reads
            // stubs/panel/stream.mp3.
            Path arquivo = Paths.get("stubs/panel", caminho);
            // The override applies only to /info.json; a path that names no regular file gets no
            // body.
            byte[] corpo = info != null && caminho.equals("/info.json") ? info.getBytes("UTF-8")
                    : Files.isRegularFile(arquivo) ? Files.readAllBytes(arquivo) : null;
            // A length of -1 sends the 404 with no body; otherwise the exact length precedes the
            // bytes.
            troca.sendResponseHeaders(corpo == null ? 404 : 200, corpo == null ? -1 : corpo.length);
            if (corpo != null) troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
    }

    @AfterClass
    public static void fechaPainel() {
        servidor.stop(0);
    }

    @Before
    public void limpa() {
        // Runs before each test, so one test's info override and requests never reach the next.
        info = null;
        pedidos.clear();
    }

    static ActivityController<PlayerActivity> controle;
    static RadioService servico;

    static PlayerActivity inicia() {
        // The device's MP3 decoder: without one, the player selects no audio track and reads no title.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        // Input and output buffers are 64 KiB each; every input buffer is consumed whole and
        // answered with 2304 zero bytes of output.
        ShadowMediaCodec.addDecoder("fake.mp3", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> { in.position(in.limit()); out.put(new byte[1152 * 2]); }));
        Application app = RuntimeEnvironment.getApplication();
        // Starting the service runs onStartCommand, so the foreground notification exists before
        // the activity appears.
        servico = Robolectric.buildService(RadioService.class).create().startCommand(0, 1).get();
        // Makes bindService for RadioService hand back this instance's binder; it is set before
        // setup, when the activity is created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), servico.onBind(null));
        controle = Robolectric.buildActivity(PlayerActivity.class).setup();
        return controle.get();
    }

    /** The fragment that the navigation shows. */
    static Fragment tela(PlayerActivity activity) {
        // The nav host's child manager holds the destination fragments, and its primary navigation
        // fragment is the one on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .getPrimaryNavigationFragment();
    }

    static Player audio(PlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.exoplayer)).getPlayer();
    }

    static String linha(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and the app's own threads until the condition holds, for at most 10 s. */
    static void espera(BooleanSupplier condicao) throws InterruptedException {
        // Each round advances Robolectric's looper clock by 10 ms and sleeps 10 ms of real time
        // for the app's background threads; the final assertion makes a timeout fail the test.
        for (int i = 0; i < 1000 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condicao.getAsBoolean());
    }
}

/*
 * Extends Painel so that the local panel serves the stubs/panel files while PlayerActivity starts.
 * It then waits on real time and prints the destination shown, the two status lines, the play
 * button's state and the visible menu entries.
 */
package com.uc.maisgospelfmwebradio;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as README.md shows it: launches PlayerActivity against the stubs/ panel, lets it run
 * for three seconds and prints what the screen shows. Not part of the test run (mvn test -Dtest=Example).
 */
@RunWith(RobolectricTestRunner.class)
public class Example extends Painel {

    @Test
    public void mostraATela() throws Exception {
        PlayerActivity activity = inicia();
        // espera pumps the main looper and sleeps in 10 ms steps until three real seconds pass,
        // letting the stream and panel requests run.
        long fim = System.currentTimeMillis() + 3000;
        espera(() -> System.currentTimeMillis() > fim);
        ImageView botao = activity.findViewById(R.id.btnPlayPause);
        System.out.println("\n== Tela: " + tela(activity).getClass().getSimpleName());
        System.out.println("== Info: " + linha(activity, R.id.textostatus1) + " | " + linha(activity, R.id.textostatus2));
        // The icon resource tells the state: the pause mipmap is shown only while playing.
        System.out.println("== Botão: " + (shadowOf(botao.getDrawable()).getCreatedFromResId() == R.mipmap.pause ? "Pausa (tocando)" : "Play (parado)"));
        System.out.println("== Gaveta: " + visiveis(((NavigationView) activity.findViewById(R.id.navView)).getMenu()));
        System.out.println("== Barra: " + visiveis(((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu()) + "\n");
    }

    /**
     * Joins the titles of the visible items, each followed by "; ": visible A, hidden B and
     * visible C give "A; C; ".
     */
    private static String visiveis(Menu menu) {
        StringBuilder itens = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) itens.append(menu.getItem(i).getTitle()).append("; ");
        return itens.toString();
    }
}

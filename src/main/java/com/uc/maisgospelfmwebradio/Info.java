/*
 * Plain holder filled field by field by RadioDAO.pegaInfo in the same package; every field may be
 * null, since a key missing from the panel's JSON leaves it unset and a failed photo download
 * leaves fotoLocutor null.
 */
package com.uc.maisgospelfmwebradio;

import android.graphics.Bitmap;

/**
 * The current program as the panel gives it, read by RadioDAO.pegaInfo().
 */
public class Info {

    String display, nomeLocutor, nomePrograma, nomeSite, sloganSite, musicaAtual;
    Bitmap fotoLocutor;

    public String getDisplay() { return display; }
    public String getNomeLocutor() { return nomeLocutor; }
    public String getNomePrograma() { return nomePrograma; }
    public String getNomeSite() { return nomeSite; }
    public String getSloganSite() { return sloganSite; }
    public String getMusicaAtual() { return musicaAtual; }
    public Bitmap getFotoLocutor() { return fotoLocutor; }
}

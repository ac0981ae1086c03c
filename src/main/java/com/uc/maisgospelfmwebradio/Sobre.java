/*
 * Plain holder filled by RadioDAO.pegaSobre from string resources and a decoded drawable; its
 * package-private fields are written only there.
 */
package com.uc.maisgospelfmwebradio;

import android.graphics.Bitmap;

/**
 * The developer's data for the about screen, read by RadioDAO.pegaSobre().
 */
public class Sobre {

    String emailDev, siteDev;
    Bitmap logoDev;

    public String getEmailDev() { return emailDev; }
    public String getSiteDev() { return siteDev; }
    public Bitmap getLogoDev() { return logoDev; }
}

/*
 * Value object built by RadioDAO.pegadados from string settings; its package-private fields are
 * written from this package and read through the getters. Being Serializable lets it travel whole
 * as the "Radio" intent extra to SobreActivity and as the fragment argument that WebFragment
 * reads.
 */
package com.uc.maisgospelfmwebradio;

import java.io.Serializable;

/**
 * The station's data, read by RadioDAO.pegadados(). An empty value hides its entry in the app.
 */
public class Radio implements Serializable {

    /**
     * NavigationSelect puts telefone and urlContato bare after tel: and mailto: and uses location
     * as a map search text, so these hold a number, a mail address and a place rather than URLs.
     */
    String urlStream, urlSite, urlFace, urlTwitter, urlInsta, urlWhats, urlWhatsAlt, urlMessenger, telefone,
            urlContato, location, urlStreamVideo, urlPedirMusica, tituloNoticia, urlNoticia, urlChat;

    public String getUrlStream() { return urlStream; }
    public String getUrlSite() { return urlSite; }
    public String getUrlFace() { return urlFace; }
    public String getUrlTwitter() { return urlTwitter; }
    public String getUrlInsta() { return urlInsta; }
    public String getUrlWhats() { return urlWhats; }
    public String getUrlWhatsAlt() { return urlWhatsAlt; }
    public String getUrlMessenger() { return urlMessenger; }
    public String getTelefone() { return telefone; }
    public String getUrlContato() { return urlContato; }
    public String getLocation() { return location; }
    public String getUrlStreamVideo() { return urlStreamVideo; }
    public String getUrlPedirMusica() { return urlPedirMusica; }
    public String getTituloNoticia() { return tituloNoticia; }
    public String getUrlNoticia() { return urlNoticia; }
    public String getUrlChat() { return urlChat; }
}

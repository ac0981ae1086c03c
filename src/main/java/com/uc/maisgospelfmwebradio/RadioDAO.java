/*
 * Builds the app's value objects. pegadados and pegaSobre read local string and drawable resources
 * and return a new object on every call. pegaInfo fetches and parses the panel's JSON over the
 * network and, when the JSON names a photo, downloads it through baixaFoto. Nothing is cached, so
 * each call reflects the current resources or the panel's current answer.
 */
package com.uc.maisgospelfmwebradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the station's and the developer's data from the app's settings (res/values/radio.xml) and the
 * current program from the panel's info address.
 */
public class RadioDAO {

    private final Context ctx;

    public RadioDAO(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Each field is copied from its string resource, so no field is null; a setting left empty
     * stays an empty string.
     */
    public Radio pegadados()
    {
        Radio radio = new Radio();
        radio.urlStream = ctx.getString(R.string.url_stream);
        radio.urlSite = ctx.getString(R.string.url_site);
        radio.urlFace = ctx.getString(R.string.url_face);
        radio.urlTwitter = ctx.getString(R.string.url_twitter);
        radio.urlInsta = ctx.getString(R.string.url_insta);
        radio.urlWhats = ctx.getString(R.string.url_whats);
        radio.urlWhatsAlt = ctx.getString(R.string.url_whats_alt);
        radio.urlMessenger = ctx.getString(R.string.url_messenger);
        radio.telefone = ctx.getString(R.string.telefone);
        radio.urlContato = ctx.getString(R.string.url_contato);
        radio.location = ctx.getString(R.string.location);
        radio.urlStreamVideo = ctx.getString(R.string.url_stream_video);
        radio.urlPedirMusica = ctx.getString(R.string.url_pedir_musica);
        radio.tituloNoticia = ctx.getString(R.string.titulo_noticia);
        radio.urlNoticia = ctx.getString(R.string.url_noticia);
        radio.urlChat = ctx.getString(R.string.url_chat);
        return radio;
    }

    public Sobre pegaSobre()
    {
        Sobre sobre = new Sobre();
        sobre.emailDev = ctx.getString(R.string.email_dev);
        sobre.siteDev = ctx.getString(R.string.site_dev);
        // Decodes the drawable into a new Bitmap on every call.
        sobre.logoDev = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.logo_dev);
        return sobre;
    }

    /**
     * Blocks on the network: call it off the main thread. Returns null when the panel can't be reached or
     * answers no JSON object.
     */
    public Info pegaInfo()
    {
        try (InputStream in = new URL(ctx.getString(R.string.url_info)).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole body in 4096-byte chunks until read reports end of stream (-1), so
            // the JSON is parsed only once it is complete.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // A body that isn't a JSON object, such as plain text, throws JSONException and ends
            // in the null return below.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Info info = new Info();
            // The null fallback keeps absent keys null: {"display":"site"} yields an Info with
            // only display set.
            info.display = json.optString("display", null);
            info.nomeLocutor = json.optString("nomeLocutor", null);
            info.nomePrograma = json.optString("nomePrograma", null);
            info.nomeSite = json.optString("nomeSite", null);
            info.sloganSite = json.optString("sloganSite", null);
            info.musicaAtual = json.optString("musicaAtual", null);
            // A second blocking request; if it fails the photo is null, but the text fields
            // already read are kept.
            info.fotoLocutor = baixaFoto(json.optString("fotoLocutor", null));
            return info;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private Bitmap baixaFoto(String url)
    {
        // A missing or empty photo address means no request at all.
        if (url == null || url.isEmpty()) return null;
        try (InputStream in = new URL(url).openStream()) {
            // BitmapFactory returns null when the bytes aren't a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Shows an about screen for the app. It loads a Sobre record through RadioDAO on a background
 * thread, then fills the logo, email, site and app version views. The click handlers use that
 * loaded record to open an email chooser or a browser, or to close the screen. The Radio extra
 * read in onCreate is kept in a field.
 */
package com.uc.maisgospelfmwebradio;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SobreActivity extends AppCompatActivity {


    /**
     * Filled by CarregaTask off the main thread; enviarEmail and irSite read its email and site
     * values.
     */
    private Sobre sobre;
    private ImageView ivLogo;
    private TextView tvEmail;
    private TextView tvSite;
    private TextView tvVersion;
    private Radio radio;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radio = (Radio) getIntent().getSerializableExtra("Radio");
        // Although the task starts before the layout is set, its onPostExecute runs on the main
        // thread only after onCreate returns, so the views found below are assigned by then.
        new CarregaTask().execute();
        setContentView(R.layout.sobre);
        ivLogo = findViewById(R.id.ivLogoDev);
        tvEmail = findViewById(R.id.tvEmailDev);
        tvSite = findViewById(R.id.tvSiteDev);
        tvVersion = findViewById(R.id.tvVersion);
        setSupportActionBar(findViewById(R.id.toolbar3));
        getSupportActionBar().setDisplayShowTitleEnabled(false);



    }


    /**
     * The DAO is built on the main thread in onPreExecute, the query runs in doInBackground, and
     * the views are filled in onPostExecute.
     */
    private class CarregaTask extends AsyncTask<Void,Void,Void>
    {

        private RadioDAO radioDAO;

        @Override
        protected void onPreExecute() {

            radioDAO = new RadioDAO(SobreActivity.this);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sobre = radioDAO.pegaSobre();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ivLogo.setImageBitmap(sobre.getLogoDev());
            tvEmail.setText(sobre.getEmailDev());
            tvSite.setText(sobre.getSiteDev());
            PackageInfo pInfo = null;
            try {
                // Flags 0 requests only the basic package info, which includes versionName.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // For example, a version string "Version" and versionName "1.2" display "Version 1.2".
            tvVersion.setText(getString(R.string.version) + " " + pInfo.versionName);

            super.onPostExecute(aVoid);
        }
    }

    public void enviarEmail(View view)
    {

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the same address is
        // also put in EXTRA_EMAIL.
        Intent enviarEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",sobre.getEmailDev(),null));
        enviarEmailIntent.putExtra(Intent.EXTRA_EMAIL, sobre.getEmailDev());
        enviarEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.extra_subject_email) + " " + getString(R.string.app_name));
        enviarEmailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.extra_text_email));

        startActivity(Intent.createChooser(enviarEmailIntent, getString(R.string.enviarEmail)));
    }

    public void irSite(View view)
    {
        // The stored site string is parsed as a URI exactly as it is, and ACTION_VIEW lets the
        // system pick the app that opens it.
        Intent abrirSite = new Intent(Intent.ACTION_VIEW, Uri.parse(sobre.getSiteDev()));

        startActivity(abrirSite);
    }

    public void voltar(View view)
    {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}

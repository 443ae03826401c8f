/*
 * Runs one sequence of English vocabulary questions in one of four modes, chosen by the
 * "type_game" extra: "Practicar", "Examen_topico", "Examen_corona" or "Examen_corona_star".
 * onCreate reads topic and world rows from the SQLite database and builds two parallel plans:
 * array_sorteo_final holds the mini-game number of each question, and nombres_palabras holds a
 * word key for each question, made of a topic name plus a word number. onResume shows the question
 * at pos_preguntas and pos_palabras as a fragment. onWordSolved or onWordFailed then advance both
 * indexes, update the progress bar and, after a delay, show the next question or the mode's
 * result. The result popups write progress back to the database and, once dismissed, show an
 * interstitial ad if one has loaded, then return to the Mundos activity.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives each answer through the FragmentListener callbacks onWordSolved and onWordFailed. All
 * progress lives in fields, so those callbacks, onResume and the delayed Runnables they post all
 * read and move the same pos_preguntas, pos_palabras, acertadas and vidas.
 */
public class Examen_corona extends FragmentActivity implements FragmentListener {

    /**
     * True between onPause and onResume. showFragment, the Practicar exit timers, showAdThenExit
     * and the popup dismiss listeners check it, so delayed work does nothing while the screen is
     * in the background.
     */
    public boolean paused;
    /**
     * gameType picks the mode and is compared in every callback. topic is set only in
     * "Examen_topico" mode. color_mundo is the suffix of the "shape_pb" drawable and is also
     * passed to each fragment. estado_corona comes from the extra and is used only in star mode.
     */
    private String gameType, topic, color_mundo, estado_corona;
    /**
     * Sum of the point values passed to onWordSolved. The popups divide it by num_total_palabras
     * to fill their 0..1000 bars, and "Examen_topico" compares it with thresholds to award stars.
     */
    private int acertadas;
    /**
     * num_estrellas is the topic's stored star count before the exam. num_corona is the world's
     * stored corona_percent in crown mode, and it is also where saveTopicStars puts its recomputed
     * level.
     */
    private int num_estrellas,num_corona;

    /**
     * nombres_minijuegos lists the mini-game numbers the mode may use, and
     * array_num_repetir_minijuegos gives a repeat count per entry at the same index.
     * array_sorteo_final is the shuffled mini-game for each question. palabra_minijuego is that
     * list expanded by the repeat counts, giving the mini-game for each word slot.
     */
    private ArrayList<Integer> nombres_minijuegos,array_num_repetir_minijuegos, palabra_minijuego, array_sorteo_final;
    /**
     * Word keys such as topic name + number, in question order. Its length is num_total_palabras.
     * It also drives which raw sounds loadSounds loads and in which order.
     */
    private ArrayList<String> nombres_palabras;
    /**
     * One shuffled list of word numbers per topic, in the same order as palabras.
     */
    private ArrayList<ArrayList<Integer>> listado_total_minijuegos;
    private ArrayList<String> palabras;
    /**
     * Word count of each topic in palabras, at the same index, taken from TopicCounts.topicCounts.
     */
    private ArrayList<Integer> listado_total_num_palabras;
    /**
     * vidas is the remaining lives in the two crown modes. pos_preguntas indexes
     * array_sorteo_final, and pos_palabras indexes nombres_palabras and wraps to 0.
     * tipos_minijuegos is how many leading entries of nombres_minijuegos the question plan cycles
     * through.
     */
    private int vidas, pos_preguntas, pos_palabras, mundo,num_total_preguntas,tipos_minijuegos,num_total_palabras;
    private TextView tv_nametopic,acertadas_tv,exclamacion_tv,falladas_tv;

    private ProgressBar pb;
    private ImageView corona,vida,stars,exit;
    private SharedPreferences pref;
    private LinearLayout acertadas_falladas_practicar;
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    /**
     * Set by goToWorlds. The three popup methods skip showAtLocation once it is true, so a popup
     * that is still pending does not appear over an exit that has already started.
     */
    public boolean saliendo = false;
    /**
     * Set once the last answer is in. From then on onResume stops rebuilding questions, so
     * returning to the screen leaves the results popup, or the way out of practice, in place.
     */
    private boolean results_popup_mostrado = false;
    /**
     * Created only when the user is not premium. It then holds the adaptive banner built in
     * onCreate.
     */
    private FrameLayout adContainerView;

    /**
     * Created in loadSounds on every resume and released in onPause. The play methods must only
     * run while it is live.
     */
    SoundPool soundPool;
    int starSound1;
    int starSound2;
    int starSound3;
    int aplausosSound;
    int wrongSound;
    int okSound;
    /**
     * Sample ids from loadSounds, appended in nombres_palabras order. playWordSound reads the
     * entry at the word's index in nombres_palabras.
     */
    ArrayList<Integer> SoundsIds = new ArrayList<Integer>();
    /**
     * Milliseconds that playWordSound waits before playing a word.
     */
    private int retardo_animaciones;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.examen_corona);

        Intent intent = getIntent();
        gameType = intent.getStringExtra("type_game");


        //inicializar preferencias compartidas
        pref = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Volume keys adjust the music stream, which is the stream the SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //obtener tama\u00F1o de pantalla
        double anchoPantalla = ScreenUtils.getScreenWidth(Examen_corona.this);



        //inicializar ads
        loadInterstitialAd();


        retardo_animaciones = 200;


        //inicializar elementos de la pantalla
        corona = findViewById(R.id.corona);
        vida    = findViewById(R.id.vida);
        stars = findViewById(R.id.stars);
        exit = findViewById(R.id.close);
        pb = findViewById(R.id.avance_pregunta_pb);
        tv_nametopic = findViewById(R.id.tv_nametopic);
        acertadas_tv = findViewById(R.id.tv_acertadas);
        exclamacion_tv = findViewById(R.id.tv_division_acertadas_falladas);
        falladas_tv = findViewById(R.id.tv_falladas);
        tv_nametopic.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (anchoPantalla*0.025));
        acertadas_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (anchoPantalla*0.025));
        exclamacion_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (anchoPantalla*0.025));
        falladas_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (anchoPantalla*0.025));
        acertadas_falladas_practicar = findViewById(R.id.acertadas_falladas_practicar);

        nombres_minijuegos = new ArrayList<>();
        array_num_repetir_minijuegos = new ArrayList<>();

        // One helper and database serve every query in onCreate. Both are closed only after the
        // word plan is built.
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this,
                "db_LearnUSEnglishKing", null, 1);


        SQLiteDatabase db = dbHelper
                .getWritableDatabase();

        //inicializar aciertos
        acertadas = 0;

        // Practice mode: 10 questions from the topics in the "arraylist_topics" extra, with no
        // lives and no stars. The "type_minigames" extra selects two mini-games: listening uses 3
        // and 4, writing uses 6 and 7, and anything else uses 2 and 5. The header icon shows the
        // chosen kind.
        if(gameType.equals("Practicar")) {
            //n\u00FAmero preguntas
            num_total_preguntas = 10;

            //Obtenemos num palabras
            listado_total_num_palabras = new ArrayList<Integer>();
            palabras = intent.getStringArrayListExtra("arraylist_topics");
            for (String s : palabras) {
                // A topic missing from TopicCounts.topicCounts adds null here. Unboxing it in the
                // word loops then throws.
                listado_total_num_palabras.add(TopicCounts.topicCounts.get(s));
            }

            String estado = intent.getStringExtra("type_minigames");
            if(estado.equals("listening")){
                nombres_minijuegos.add(3);
                array_num_repetir_minijuegos.add(1);
                nombres_minijuegos.add(4);
                array_num_repetir_minijuegos.add(1);
                tipos_minijuegos = 2;
                vida.setImageResource(R.drawable.icon_listening);
                stars.setVisibility(View.INVISIBLE);
            }else if(estado.equals("writing")) {
                nombres_minijuegos.add(6);
                array_num_repetir_minijuegos.add(1);
                nombres_minijuegos.add(7);
                array_num_repetir_minijuegos.add(1);
                tipos_minijuegos = 2;
                vida.setImageResource(R.drawable.icon_writing);
                stars.setVisibility(View.INVISIBLE);
            }else {
                nombres_minijuegos.add(2);
                array_num_repetir_minijuegos.add(1);
                nombres_minijuegos.add(5);
                array_num_repetir_minijuegos.add(1);
                tipos_minijuegos = 2;
                vida.setImageResource(R.drawable.icon_vocabulary);
                stars.setVisibility(View.INVISIBLE);
            }
            acertadas_falladas_practicar.setVisibility(View.VISIBLE);
            corona.setVisibility(View.INVISIBLE);
            // There is no world here, so the progress bar uses the "shape_pbgris" drawable.
            color_mundo="gris";
        }
        else if(gameType.equals("Examen_topico")){

            //n\u00FAmero preguntas
            num_total_preguntas = 10;

            topic = intent.getStringExtra("topic");
            palabras = new ArrayList<String>();
            palabras.add(topic);
            listado_total_num_palabras = new ArrayList<Integer>();
            listado_total_num_palabras.add(TopicCounts.topicCounts.get(intent.getStringExtra("topic")));
            mundo = intent.getIntExtra("mundo", 1);

            Cursor cursor = db.rawQuery("SELECT color FROM Mundos WHERE id_mundo=? ", new String[]{Integer.toString(mundo)});
            if (cursor.moveToFirst()){
                color_mundo = cursor.getString(0);
            }
            cursor.close();

            Cursor fila = db.rawQuery("SELECT num_estrellas FROM Topics WHERE nombre_resources=? ", new String[]{topic});
            if (fila.moveToFirst()){
                num_estrellas = fila.getInt(0);
            }
            fila.close();

            nombres_minijuegos.add(2);
            nombres_minijuegos.add(3);
            nombres_minijuegos.add(4);
            nombres_minijuegos.add(5);
            nombres_minijuegos.add(6);
            nombres_minijuegos.add(7);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            tipos_minijuegos = 6;

            // The topic's display name is the string resource named topic + "0"; for topic T that
            // is "@string/T0". getString throws if no such resource exists.
            int id_nombretopic = getResources().getIdentifier("@string/" + topic+0, "string", getApplicationContext().getPackageName());
            String nombre_topic = getResources().getString(id_nombretopic);


            tv_nametopic.setText(nombre_topic);
            vida.setVisibility(View.INVISIBLE);
            stars.setVisibility(View.VISIBLE);
            // Shows the stars already earned. Stored stars of 2 select "stars_2_minijuego", for
            // example.
            int id_estrellas = getResources().getIdentifier("@drawable/stars_"+num_estrellas+"_minijuego", "drawable", getApplicationContext().getPackageName());
            stars.setImageResource(id_estrellas);


        }
        else if(gameType.equals("Examen_corona")){

            //vidas a tope
            vidas = 3;
            //n\u00FAmero preguntas
            num_total_preguntas = 15;



            mundo = intent.getIntExtra("mundo",1);
            Cursor fila = db.rawQuery("SELECT nombre_resources FROM Topics WHERE mundo=? ", new String[]{Integer.toString(mundo)});

            palabras = new ArrayList<String>();
            listado_total_num_palabras = new ArrayList<Integer>();

           // Cursor order sets the order of palabras. That order decides which topic each word
           // slot is taken from in turn.
           if (fila.moveToFirst()){
               do {
                   palabras.add(fila.getString(0));
                   listado_total_num_palabras.add(TopicCounts.topicCounts.get(fila.getString(0)));
               } while (fila.moveToNext());

            }
            fila.close();

            Cursor cursor = db.rawQuery("SELECT color,corona_percent FROM Mundos WHERE id_mundo=? ", new String[]{Integer.toString(mundo)});
            if (cursor.moveToFirst()){
                color_mundo = cursor.getString(0);
                num_corona = cursor.getInt(1);
            }
            cursor.close();

            nombres_minijuegos.add(2);
            nombres_minijuegos.add(3);
            nombres_minijuegos.add(4);
            nombres_minijuegos.add(5);
            nombres_minijuegos.add(6);
            nombres_minijuegos.add(7);

            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            tipos_minijuegos = 6;

            // The crown image name follows the world number, e.g. world 3 gives
            // "corona3_noshadow".
            int id_corona = getResources().getIdentifier("@drawable/corona"+mundo+"_noshadow", "drawable", getApplicationContext().getPackageName());
            corona.setImageResource(id_corona);
            vida.setVisibility(View.VISIBLE);
            int id_vidas = getResources().getIdentifier("@drawable/vida"+vidas, "drawable", getApplicationContext().getPackageName());
            vida.setImageResource(id_vidas);
            stars.setVisibility(View.INVISIBLE);
        }
        else if(gameType.equals("Examen_corona_star")){

            //vidas a tope
            vidas = 1;
            mundo = intent.getIntExtra("mundo",1);
            estado_corona = intent.getStringExtra("estado_corona");

            //n\u00FAmero preguntas
            if(mundo==12) {
                num_total_preguntas = 62;
            }else{
                num_total_preguntas = 25;
            }

            Cursor fila, cursor;
            if(mundo==12){
                fila = db.rawQuery("SELECT nombre_resources FROM Topics ",null);
            }else {
                fila = db.rawQuery("SELECT nombre_resources FROM Topics WHERE mundo=? ", new String[]{Integer.toString(mundo)});
            }

            palabras = new ArrayList<String>();
            listado_total_num_palabras = new ArrayList<Integer>();



            if (fila.moveToFirst()){
                do {
                    palabras.add(fila.getString(0));
                    listado_total_num_palabras.add(TopicCounts.topicCounts.get(fila.getString(0)));
                } while (fila.moveToNext());
            }
            fila.close();

            // The color is always read from world 12's row, whatever world is being played.
            cursor = db.rawQuery("SELECT color FROM Mundos WHERE id_mundo=? ", new String[]{Integer.toString(12)});
            if (cursor.moveToFirst()){
                color_mundo = cursor.getString(0);
            }
            cursor.close();

            nombres_minijuegos.add(2);
            nombres_minijuegos.add(3);
            nombres_minijuegos.add(4);
            nombres_minijuegos.add(5);
            nombres_minijuegos.add(6);
            nombres_minijuegos.add(7);

            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            array_num_repetir_minijuegos.add(1);
            tipos_minijuegos = 6;


            // World 12 shows the "corona_finaloro" image. Other worlds show "corona" + world +
            // "_staroro".
            if(mundo==12){
                int id_corona = getResources().getIdentifier("@drawable/corona_finaloro", "drawable", getApplicationContext().getPackageName());
                corona.setImageResource(id_corona);
            }else {
                int id_corona = getResources().getIdentifier("@drawable/corona" + mundo + "_staroro", "drawable", getApplicationContext().getPackageName());
                corona.setImageResource(id_corona);
            }
            vida.setVisibility(View.VISIBLE);
            int id_vidas = getResources().getIdentifier("@drawable/vida3", "drawable", getApplicationContext().getPackageName());
            vida.setImageResource(id_vidas);
            stars.setVisibility(View.INVISIBLE);
        }

        // One step per answered question, so the bar is full after the last answer.
        pb.setMax(num_total_preguntas);
        pb.setProgress(0);
        // Needs color_mundo to name an existing "shape_pb" drawable. In the exam modes it
        // comes from the Mundos row, so that row must exist for the world.
        pb.setProgressDrawable(getResources().getDrawable(getResources().getIdentifier("@drawable/shape_pb"+color_mundo, "drawable", getApplicationContext().getPackageName())));


        //inicializar posiciones de preguntas
        pos_preguntas = 0;
        pos_palabras = 0;


        array_sorteo_final = new ArrayList<>();

        //rellenar el array final con el minijuego de cada pregunta
        int i=0;
        int y = 0;
        boolean pushed = false;
        while(i<num_total_preguntas){
            //obtenemos el nombre de cada minijuego
            int minijuegos = nombres_minijuegos.get(y);
            System.out.println("Listado minijuegos "+String.valueOf(nombres_minijuegos.get(y)));
            y++;
            if(y==tipos_minijuegos){
                y=0;
            }
            if(minijuegos == 1){
                if(!pushed) {
                    array_sorteo_final.add(minijuegos);
                    i++;
                    pushed = true;
                }
            }else{
                array_sorteo_final.add(minijuegos);
                i++;
            }
        }

        //desordenamos el array del sorteo final
        Collections.shuffle(array_sorteo_final);

        for(int m=0; m<array_sorteo_final.size();m++){
            System.out.println("listado minijuegos desordenados"+String.valueOf(array_sorteo_final.get(m)));
        }

        //obtenemos array de palabras asociado a cada minijuego
        palabra_minijuego = new ArrayList<>();
        //Recorremos array_sorteo_final con el n de minijuegos elegidos en el sorteo
        for(int m= 0; m<array_sorteo_final.size();m++){
            //repetimos cada minijuego tantas veces como indique array_num_repetir_minijuegos
            for(int z=0; z<array_num_repetir_minijuegos.get(nombres_minijuegos.indexOf(array_sorteo_final.get(m)));z++){
                palabra_minijuego.add(array_sorteo_final.get(m));
            }
        }

        for(int w=0; w<palabra_minijuego.size(); w++){
            System.out.println("Listado de minijuegos asociado a cada palabra POSICION "+w+": "+String.valueOf(palabra_minijuego.get(w)));
        }

        //obtenemos el num total de palabras entre todos los temas
        num_total_palabras = palabra_minijuego.size();

        //obtenemos un listado desordenado de los n\u00FAmeros de palabra de cada tema
        listado_total_minijuegos = new ArrayList<ArrayList<Integer>>();

        // For each topic, a shuffled list of its word numbers from 1 to its count, e.g. a count of
        // 4 gives a permutation of 1,2,3,4. Every topic needs an entry in TopicCounts.topicCounts,
        // or unboxing the missing count throws.
        for(i=0; i<palabras.size();i++){
                ArrayList<Integer> listado_palabras = new ArrayList<Integer>();

                for(int y2 = 1; y2 < listado_total_num_palabras.get(i)+1; y2 ++) {
                    listado_palabras.add(y2);
                    System.out.println("Para el topico "+palabras.get(i)+" la palabra es "+y2);
                }

                Collections.shuffle(listado_palabras);

                listado_total_minijuegos.add(listado_palabras);

        }


        nombres_palabras = new ArrayList<String>();

        //obtenemos nombre de cada tema + numero de cada palabra ordenada
        int pos_topic = 0;
        int pos_palabra = 0;
        int j=0;
        while(j<num_total_palabras){

            // A topic with fewer words than the current round is skipped, but pos_topic still
            // advances below.
            if(pos_palabra < listado_total_num_palabras.get(pos_topic)) {
                System.out.println("pos_topic_ bucle "+pos_topic);
                System.out.println("pos_palabra_bucle "+pos_palabra);
                //obtenemos el id del ArrayList "listado_total_minijuegos"
                int id_sorteo_palabras = pos_palabra;

                //obtenemos llave para cada ID del ArrayList "palabras"
                int id_palabras = listado_total_minijuegos.get(pos_topic).get(id_sorteo_palabras);

                //Aunamos el resultado en el array completo de palabras
                String nombre_aux = palabras.get(pos_topic) + id_palabras;
                System.out.println("Palabra " + nombre_aux);

                //obtener nombre palabra del string resources
                int id_nombrepalabra = getResources().getIdentifier("@string/" + nombre_aux, "string", getApplicationContext().getPackageName());
                String nombre_palabra = getResources().getString(id_nombrepalabra);

                // True for zero or one space. With no space both indexes are -1, and with one
                // space both point to it.
                boolean como_mucho_un_espacio = nombre_palabra.lastIndexOf(" ") == nombre_palabra.indexOf(" ");

                boolean minijuego_deletreo = false;
                //Comprobamos si es una palabra multiple, 10+ carácteres y para minijuego 6 y 7
                if(palabra_minijuego.get(j)==6){
                    System.out.println("Palabra pertenece al minijuego6 "+nombre_palabra);
                    minijuego_deletreo = true;
                }
                if(palabra_minijuego.get(j)==7){
                    System.out.println("Palabra pertenece al minijuego7 "+nombre_palabra);
                    minijuego_deletreo = true;
                }


                // A word is accepted unless its slot is for mini-game 6 or 7 and the word is over
                // 10 characters or has two or more spaces. A rejected word leaves j unchanged, so
                // the next candidate fills the same slot.
                if((nombre_palabra.length() <= 10 && como_mucho_un_espacio) || minijuego_deletreo == false)
                {
                    //refrescamos el array con el Nombre_Tema + NumeroPalabra Seleccionado Aleatoriamente
                    nombres_palabras.add(nombre_aux);
                    j++;
                    System.out.println("Bucle "+j);
                }else{
                    //Si no cumple lo condiciones Imprimimos por consola y las ignoramos
                    System.out.println("Palabra más larga de 10 y pertenece a minijuego 6 o 7 "+nombre_palabra);
                }

            }

            // Moves to the next topic on every pass, whether or not a word was accepted, which
            // keeps the topics alternating.
            pos_topic++;
            if(pos_topic == palabras.size()){
                pos_palabra++;

                //revisamos si con el valor maximo del array listado_palabras (Collections.max(listado_total_num_palabras) coincide con el parametro pos_palabra para salir del bucle.
                if(pos_palabra == Collections.max(listado_total_num_palabras)){
                    pos_palabra = 0;
                }
                pos_topic = 0;
            }
        }

        //cerrar
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goToWorlds(false);
            }

        });

        // Every query is done by now. The save methods later open their own helpers.
        db.close();
        dbHelper.close();

        // The banner is added only for non-premium users. The "npa" = "1" network extra asks for
        // non-personalized ads when the "relevant_ads" preference is off.
        if(!pref.getBoolean("isPremium", false)) {

                Bundle extras = new Bundle();

                if (!pref.getBoolean("relevant_ads", true)) {
                    extras.putString("npa", "1");
                }

                adContainerView = findViewById(R.id.ad_view_container);
                adView = new AdView(Examen_corona.this);
                adView.setAdUnitId(getString(R.string.banner_id));
                adContainerView.addView(adView);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                AdRequest adRequest = builder.build();


                // The adaptive size gives the banner's height, so the view's layout params are set
                // before the ad loads.
                AdSize adSize = createAdSize();
                adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(Examen_corona.this)));
                adView.setAdSize(adSize);
                adView.loadAd(adRequest);

        }

    }

    @Override
    public void onBackPressed() {
        goToWorlds(false);
    }

    /**
     * Replaces whatever question is in R.id.minijuegos_examen. The paused check keeps a delayed
     * callback from committing while the activity is in the background, where a commit after the
     * state is saved would throw IllegalStateException. onResume shows the question again later.
     */
    private void showFragment(final Fragment fragmento) {

        if(!paused) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.minijuegos_examen, fragmento);
            fragmentTransaction.commit();

        }
    }

    /**
     * Turns a word key into a configured fragment. The key's digits give the word number and its
     * ASCII letters give the topic, so "T12" yields 12 and "T". A topic name with digits or other
     * characters would not match its entry in palabras, indexOf would return -1, and the count
     * lookup would throw.
     */
    private Fragment CreateFragment(Bundle bundle, int minijuego, String palabra, boolean corona)
    {
        Fragment fragment = null;

        //sacamos el n de palabra seleccionada y su tema para elegir el nombre y pasarselo al Fragment
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(palabra);
        int num_palabra = Integer.valueOf(m.replaceAll(""));

        p = Pattern.compile("[^A-Za-z]");
        m = p.matcher(palabra);
        String topic = m.replaceAll("");

        switch ( minijuego )
        {
            // Mini-game 1 needs four keys: the given one plus the next three in nombres_palabras.
            // It moves pos_palabras past them and wraps at num_total_palabras.
            case 1:
                fragment = new WordMatchFragment();
                bundle.putString("palabra1", palabra);

                pos_palabras++;
                if(pos_palabras == num_total_palabras){
                    pos_palabras = 0;
                }

                bundle.putString("palabra2", nombres_palabras.get(pos_palabras));

                pos_palabras++;
                if(pos_palabras == num_total_palabras){
                    pos_palabras = 0;
                }

                bundle.putString("palabra3", nombres_palabras.get(pos_palabras));

                pos_palabras++;
                if(pos_palabras == num_total_palabras){
                    pos_palabras = 0;
                }

                bundle.putString("palabra4", nombres_palabras.get(pos_palabras));
                break;
            // Cases 2 to 7 need only the word number. The topic and its size are added after the
            // switch.
            case 2:
                fragment = new MinigameFragment();
                bundle.putInt("num_word",num_palabra);
                break;
            case 3:
                fragment = new PictureMatchFragment();
                bundle.putInt("num_word",num_palabra);
                break;
            case 4:
                fragment = new ListeningExerciseFragment();
                bundle.putInt("num_word",num_palabra);
                break;
            case 5:
                fragment = new PictureWordQuizFragment();
                bundle.putInt("num_word",num_palabra);
                break;
            case 6:
                fragment = new ListeningSpellingFragment();
                bundle.putInt("num_word",num_palabra);
                break;
            case 7:
                fragment = new SpellingFragment();
                bundle.putInt("num_word",num_palabra);
                break;
            default:
                fragment = new ListeningExerciseFragment();
                bundle.putInt("num_word",num_palabra);
                break;
        }

        // The topic's word count is passed so the fragment knows the range of word numbers in the
        // topic.
        int posicion_topic = palabras.indexOf(topic);
        int num_palabras_totales_topic = listado_total_num_palabras.get(posicion_topic);
        bundle.putString("topic",topic);
        bundle.putInt("num_palabras_topic",num_palabras_totales_topic);
        bundle.putBoolean("corona",corona);
        bundle.putString("mundo_color",color_mundo);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        soundPool.release();
        paused = true;

    }


    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // The pool released in onPause is rebuilt on every resume, so the result sounds play too.
        loadSounds();

        // Rebuilds the current question from scratch on every resume, including the first. An
        // interrupted question therefore starts over at the same pos_preguntas and pos_palabras.
        // Once the last answer is in, no question is rebuilt.
        if(!results_popup_mostrado) {

            Bundle bundle = new Bundle();
            // Rebuilds the current question from scratch on every resume, including the first. An
            // interrupted question therefore starts over, using the same pos_preguntas and
            // pos_palabras. Once the last answer is in, no question is rebuilt.
            showFragment(CreateFragment(bundle, array_sorteo_final.get(pos_preguntas), nombres_palabras.get(pos_palabras), true));

        }


    }




    @Override
    public void onWordSolved(boolean success, int point) {

        pos_preguntas++;
        acertadas = acertadas + point;
        pb.setProgress(pos_preguntas);

        if(gameType.equals("Examen_topico")) {

            if (pos_preguntas+1 > num_total_preguntas) {

                // The thresholds are truncated. For 10 words, one star needs 3 and two stars need
                // 7, while three stars need acertadas equal to all 10.
                int estrella_t1 = (int) (num_total_palabras*0.3);
                int estrella_t2 = (int) (num_total_palabras*0.7);
                int estrellas_obtenidas;

                if(acertadas == num_total_palabras){
                    //tres estrellas, muy bien!

                    estrellas_obtenidas = 3;
                }else if(acertadas >= estrella_t2){
                    //dos estrellas, bien!
                    estrellas_obtenidas = 2;
                }else if(acertadas >= estrella_t1){
                    //una estrella, puedes mejorar!
                    estrellas_obtenidas = 1;
                }else
                {
                    //ninguna estrella, puedes hacerlo mejor!
                    estrellas_obtenidas = 0;
                }
                // Set now rather than in the delayed Runnable, so a pause during the wait does not
                // make onResume rebuild a question.
                results_popup_mostrado = true;

                // The inner Runnable can only capture an effectively final local.
                int finalNum_estrellas = estrellas_obtenidas;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // num_estrellas is the stored star count from before the exam. The popup
                        // compares it with the new count to decide whether to save and animate.
                        showExamFinishPopup(num_estrellas, finalNum_estrellas);
                    }
                }, 2000);

            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The word index moves in step with pos_preguntas, which has already
                        // moved, so the next question pairs its mini-game with its own word.
                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle,array_sorteo_final.get(pos_preguntas),nombres_palabras.get(pos_palabras),true));
                    }
                }, 2000);
            }

        }else if(gameType.equals("Examen_corona")) {

            if (pos_preguntas+1 > num_total_preguntas) {

                results_popup_mostrado = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching the end of a crown exam, with lives left, counts as success.
                        showCrownFinishPopup(num_corona, true);
                    }
                }, 2000);

            } else {

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle,array_sorteo_final.get(pos_preguntas),nombres_palabras.get(pos_palabras),true));
                    }
                }, 2000);
            }

        }else if(gameType.equals("Examen_corona_star")) {

            if (pos_preguntas+1 > num_total_preguntas) {

                results_popup_mostrado = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing every question in star mode counts as success.
                        showWorldFinishPopup(estado_corona, true);
                    }
                }, 2000);

            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle,array_sorteo_final.get(pos_preguntas),nombres_palabras.get(pos_palabras),true));
                    }
                }, 2000);
            }

        }else if(gameType.equals("Practicar")) {

            // Practice mode shows the running correct count and ends with applause and an exit
            // instead of a popup.
            acertadas_tv.setText(String.valueOf(acertadas));

            if (pos_preguntas+1 > num_total_preguntas) {

                results_popup_mostrado = true;

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!paused) {
                            playApplause();
                        }
                    }
                }, 1000);

                // Leaves 4000 ms after the last answer. If the screen is paused then, the exit is
                // skipped.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!paused) {
                            goToWorlds(false);
                        }
                    }
                }, 4000);

            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle,array_sorteo_final.get(pos_preguntas),nombres_palabras.get(pos_palabras),true));
                    }
                }, 2000);
            }

        }
        }


      /**
       * Empty overrides: these callbacks have no effect on this screen.
       */
      @Override
        public void showNextWorld() {
}

    @Override
    public void showProgressPopup() {
}

    @Override
    public void onScreenLoaded() {
}

    @Override
    public void showPreviousWorld() {

    }

    /**
     * Wraps at num_total_palabras. With 10 words, index 9 moves back to 0.
     */
    private void advanceWordIndex() {
        pos_palabras++;
        if (pos_palabras == num_total_palabras) {
            pos_palabras = 0;
        }
    }

    /**
     * Saves the topic's new stars, adds them to the "my_num_estrellas_valoracion" preference, then
     * recomputes the world's crown level from all its topics. The preference gains the whole new
     * count, not the gain; going from 1 to 3 stars adds 3.
     */
    private void saveTopicStars(int newStars) {

        SQLiteOpenHelper dbHelper = new DatabaseHelper(this, "db_LearnUSEnglishKing", null, 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();


        db.execSQL("UPDATE Topics SET num_estrellas=? where nombre_resources=?", new Object[]{newStars, topic});

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("my_num_estrellas_valoracion",pref.getInt("my_num_estrellas_valoracion",0)+newStars);
        editor.commit();

        float total_final_estrellas = 0;
        int estrellas_topic;
        int total_topics = 0;

        Cursor number_stars = db.rawQuery("SELECT num_estrellas FROM Topics WHERE mundo=? ", new String[]{Integer.toString(mundo)});
        if (number_stars.moveToFirst()){
            do {
                estrellas_topic = number_stars.getInt(0);
                total_final_estrellas = total_final_estrellas+estrellas_topic;
                total_topics++;
            } while (number_stars.moveToNext());
        }
        number_stars.close();


        // With 4 topics the maximum is 12 stars and each crown step is 3.
        float total_estrellas = total_topics*3;
        float progress_coronas = total_estrellas/4;


        // 0 stars gives level 0 and all stars gives 5. Otherwise the level is the whole number of
        // steps plus one. With a step of 3, 7 stars gives 2 + 1 = 3 and 9 stars gives 3 + 1 = 4,
        // so partial progress always lands on 1 to 4.
        if(total_final_estrellas == 0){
            num_corona = 0;
        }else if(total_final_estrellas == total_estrellas){
            num_corona = 5 ;
        }else{
            float num_division = total_final_estrellas/progress_coronas;
            num_corona = (int) num_division;
            num_corona++;
        }

        int completada = 0;
        Cursor number_worlds = db.rawQuery("SELECT completada,corona_percent FROM Mundos WHERE id_mundo=? ", new String[]{Integer.toString(mundo)});
        int num_corona_bbdd = 0;
        if (number_worlds.moveToFirst()){
            completada = number_worlds.getInt(0);
            num_corona_bbdd = number_worlds.getInt(1);
        }
        number_worlds.close();
        // The stored level only rises, and only while the world is not completed. Reaching 5 also
        // marks the world completed.
        if(completada == 0 && num_corona>num_corona_bbdd) {
            String UPDATE_num_corona = "UPDATE Mundos SET corona_percent=" + num_corona + " where id_mundo='" + mundo + "'";
            db.execSQL(UPDATE_num_corona);
            if(num_corona == 5){
                String UPDATE_completada = "UPDATE Mundos SET completada=1 where id_mundo='" + mundo + "'";
                db.execSQL(UPDATE_completada);
            }
        }

        db.close();
        dbHelper.close();
    }

    /**
     * Sets the world to full crown and completed, whatever its earlier values.
     */
    private void markWorldCompleted(int world) {
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this, "db_LearnUSEnglishKing", null, 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String UPDATE_CORONA_PERCENT = "UPDATE Mundos SET corona_percent=5 where id_mundo=" + world;
        db.execSQL(UPDATE_CORONA_PERCENT);

        String UPDATE_WORLD_COMPLETADA = "UPDATE Mundos SET completada=1 where id_mundo=" + world;
        db.execSQL(UPDATE_WORLD_COMPLETADA);

        db.close();
        dbHelper.close();
    }

    /**
     * Marks the Last_World row whose id_corona_star equals the world as completed.
     */
    private void markLastWorldCompleted(int lastWorld) {
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this, "db_LearnUSEnglishKing", null, 1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String UPDATE_LAST_WORLD_COMPLETADA = "UPDATE Last_World SET completada=1 where id_corona_star=" + lastWorld;
        db.execSQL(UPDATE_LAST_WORLD_COMPLETADA);

        db.close();
        dbHelper.close();
    }

    /**
     * Setting saliendo first stops any pending popup from appearing. Practice returns with
     * "mypantalla" = "Practicar". The exam modes return with "Mundos" and pass result as
     * "usuario_contento". finish removes this screen from the back stack.
     */
    public void goToWorlds(boolean result) {
        saliendo = true;
        Intent intent;

        if(gameType.equals("Practicar")) {

            intent = new Intent(Examen_corona.this, Mundos.class);
            intent.putExtra("mypantalla", "Practicar");
            startActivity(intent);
        }else {

                intent = new Intent(Examen_corona.this, Mundos.class);
                intent.putExtra("mypantalla", "Mundos");
                if(result){
                    intent.putExtra("usuario_contento",true);
                }else{
                    intent.putExtra("usuario_contento",false);
                }
                startActivity(intent);

        }

        finish();
    }






    /**
     * The pool plays at most 5 streams. Each word key must also name a raw resource. SoundPool
     * loads asynchronously, so a sound played before its load finishes stays silent.
     */
    private void loadSounds(){

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);



        for(int i=0; i<nombres_palabras.size(); i++){
            String nombre_aux = nombres_palabras.get(i);
            int id_sound = getResources().getIdentifier("@raw/"+nombre_aux, "raw", getApplicationContext().getPackageName());
            SoundsIds.add(soundPool.load(this, id_sound,0));
        }

        starSound1 = soundPool.load(this, R.raw.sound_star1,0);
        starSound2 = soundPool.load(this, R.raw.sound_star2,0);
        starSound3 = soundPool.load(this, R.raw.sound_star3,0);
        okSound = soundPool.load(this, R.raw.sound_coronaok,0);
        wrongSound = soundPool.load(this, R.raw.sound_coronawrong,0);
        aplausosSound = soundPool.load(this, R.raw.sound_aplausos,0);


    }


    /**
     * Full volume on both channels, priority 1, no loop, normal rate; the other play methods use
     * the same settings.
     */
    public void playStar1(){
        soundPool.play(starSound1, 1f, 1f, 1, 0, 1f);
    }
    public void playStar2(){
        soundPool.play(starSound2, 1f, 1f, 1, 0, 1f);
    }
    public void playStar3(){
        soundPool.play(starSound3, 1f, 1f, 1, 0, 1f);
    }

    public void playOk(){
        soundPool.play(okSound, 1f, 1f, 1, 0, 1f);
    }

    public void playWrong(){
        soundPool.play(wrongSound, 1f, 1f, 1, 0, 1f);
    }

    public void playApplause(){
        soundPool.play(aplausosSound, 1f, 1f, 1, 0, 1f);
    }

    /**
     * Plays after retardo_animaciones ms. The word must be in nombres_palabras, or indexOf returns
     * -1 and the lookup throws.
     */
    public void playWordSound(String word){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(SoundsIds.get(nombres_palabras.indexOf(word)), 1f, 1f, 1, 0, 1f);
            }
        }, retardo_animaciones);

    }



    @Override
    public void onWordFailed(boolean result) {

        // Counts the question as answered without adding to acertadas. The rest mirrors
        // onWordSolved per mode, with 2500 ms delays instead of 2000.
        pos_preguntas++;

        if(gameType.equals("Examen_topico")) {

            // The end test and star thresholds match onWordSolved. Here the bar is advanced in
            // each branch rather than before the mode check.
            if (pos_preguntas+1 > num_total_preguntas) {

                int estrella_t1 = (int) (num_total_palabras*0.3);
                int estrella_t2 = (int) (num_total_palabras*0.7);
                int estrellas_obtenidas;

                if(acertadas == num_total_palabras){
                    //tres estrellas, muy bien!

                    estrellas_obtenidas = 3;
                }else if(acertadas >= estrella_t2){
                    //dos estrellas, bien!
                    estrellas_obtenidas = 2;
                }else if(acertadas >= estrella_t1){
                    //una estrella, puedes mejorar!
                    estrellas_obtenidas = 1;
                }else
                {
                    //ninguna estrella, puedes hacerlo mejor!
                    estrellas_obtenidas = 0;
                }

                pb.setProgress(pos_preguntas);
                results_popup_mostrado = true;
                int finalNum_estrellas = estrellas_obtenidas;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showExamFinishPopup(num_estrellas, finalNum_estrellas);
                    }
                }, 2500);

            } else {

                pb.setProgress(pos_preguntas);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle, array_sorteo_final.get(pos_preguntas), nombres_palabras.get(pos_palabras), true));

                    }
                }, 2500);
            }

        }else if(gameType.equals("Examen_corona")) {

            // Shows the image for the remaining lives, e.g. 2 lives selects "vida2", and losing
            // the last life selects "vida0".
            vidas = vidas - 1;
            //actualizar imagen de vidas
            int id_vidas = getResources().getIdentifier("@drawable/vida" + vidas, "drawable", getApplicationContext().getPackageName());
            vida.setImageResource(id_vidas);

            // The wrong-answer sound plays 1000 ms after the last life is lost, before the popup.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if(vidas == 0){
                        playWrong();

                    }

                }
            }, 1000);



            // The bar is not advanced on the failure that ends the exam.
            if(vidas!=0) {

                pb.setProgress(pos_preguntas);

            }
            // Set before the delay when the exam ends, so a pause during the wait does not make
            // onResume rebuild a question.
            if(vidas == 0 || pos_preguntas+1 > num_total_preguntas) {
                results_popup_mostrado = true;
            }
            // After 2500 ms: no lives left gives a failed crown popup, and a completed last
            // question gives a successful one, even with up to two mistakes. Otherwise the next
            // question is shown. With 3 lives, the third failure ends the exam at any point.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if(vidas == 0){

                        showCrownFinishPopup(num_corona, false);

                    }else if(pos_preguntas+1 > num_total_preguntas) {

                        showCrownFinishPopup(num_corona, true);

                    } else {
                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle, array_sorteo_final.get(pos_preguntas), nombres_palabras.get(pos_palabras), true));
                    }
                }
            }, 2500);


        }else if(gameType.equals("Examen_corona_star")) {

            // One failure ends star mode at once. The flag is set before the delays so onResume
            // cannot rebuild a question.
            vidas = 0;
            results_popup_mostrado = true;
            //actualizar imagen de vidas
            int id_vidas = getResources().getIdentifier("@drawable/vida" + vidas, "drawable", getApplicationContext().getPackageName());
            vida.setImageResource(id_vidas);

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if(vidas == 0){
                        playWrong();
                    }

                }
            }, 1000);



            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if(vidas == 0){

                        showWorldFinishPopup(estado_corona, false);

                    }
                }
            }, 2500);

        }else if(gameType.equals("Practicar")) {

            // Failures equal answers minus points scored; 6 answered with 4 points shows 2.
            falladas_tv.setText(String.valueOf(pos_preguntas - acertadas));

            // The end test is the same as onWordSolved. Applause waits 1500 ms here instead of
            // 1000, and the exit still waits 4000.
            if (pos_preguntas+1 > num_total_preguntas) {

                results_popup_mostrado = true;

                pb.setProgress(pos_preguntas);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!paused) {
                            playApplause();
                        }
                    }
                }, 1500);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(!paused) {
                                goToWorlds(false);
                            }
                        }
                    }, 4000);

            } else {

                pb.setProgress(pos_preguntas);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        advanceWordIndex();
                        Bundle bundle = new Bundle();
                        showFragment(CreateFragment(bundle, array_sorteo_final.get(pos_preguntas), nombres_palabras.get(pos_palabras), true));
                    }
                }, 2500);
            }
    }
    }
    /**
     * The request carries the "npa" extra when the "relevant_ads" preference is off. Loading is
     * asynchronous, and showAdThenExit shows the ad only if it has loaded by then.
     */
    public void loadInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if(!pref.getBoolean("relevant_ads", true)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest adRequest = builder.build();
        mInterstitialAd = new InterstitialAd(Examen_corona.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * When an ad is ready, the exit waits for the user to close it. Otherwise the exit happens at
     * once, unless the screen is paused.
     */
    public void showAdThenExit(final boolean result) {
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if(result) {
                        goToWorlds(true);


                    }else{
                        goToWorlds(false);

                    }
                }
            });

        }else
        {
            if(!paused) {
                if (result) {
                    goToWorlds(true);


                } else {
                    goToWorlds(false);
                }
            }


        }
    }
    /**
     * Converts the screen width to density-independent pixels for the adaptive banner; 1080 pixels
     * at density 2.625 gives 411.
     */
    private AdSize createAdSize() {
        //Determine the screen width(less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Full-screen result popup for the crown exam. On success it marks the world completed and
     * fades in the level-5 crown with the ok sound. The bar shows the share of points scored, and
     * dismissing the popup leads through showAdThenExit with the result.
     */
    private void showCrownFinishPopup(int num_corona_state, boolean correct_result) {

        // Inflate the popup layout
        View popup_view = getLayoutInflater().inflate(R.layout.popup_crownfinish, null);

        // Creating the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popup_view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        // Fondo oscuro semitransparente
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xEF000000));

        // Focusable plus outside-touchable lets a touch outside the content dismiss the popup,
        // which runs the same exit as the close button.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        if(correct_result){
            markWorldCompleted(mundo);
        }

        // Success always means a full crown (5) and failure means 0, whatever the earlier level.
        final int num_final_corona = correct_result ? 5 : 0;

        //animations initial corona part 2
        ImageView image_popup_inicial = popup_view.findViewById(R.id.corona_popup_inicial);
        // The starting image is the world's stored level, e.g. world 3 at level 2 selects
        // "corona3_2".
        image_popup_inicial.setImageResource(getResources().getIdentifier("@drawable/corona"+mundo+"_"+num_corona_state , "drawable", getApplicationContext().getPackageName()));

        ImageView image_mundo_popup = popup_view.findViewById(R.id.mundo_popup);

        int id_mundo = getResources().getIdentifier("@drawable/learn_mundo" + mundo, "drawable", getApplicationContext().getPackageName());
        image_mundo_popup.setImageResource(id_mundo);

        //animation corona part 3
        final ImageView image_popup_corona = popup_view.findViewById(R.id.corona_popup);
        final ProgressBar pb_popup = popup_view.findViewById(R.id.pBStars_popup);

        pb_popup.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbfinalexam));


        //set value max to the progress bar
        pb_popup.setMax(1000);

        int progress_corona_pb;

        if(!correct_result){

            // The cast makes the division floating point, so 9 of 15 points gives 600 of 1000
            // instead of 0.
            float final_progress_corona_pb = (float) acertadas/num_total_palabras*1000;
            progress_corona_pb = (int) final_progress_corona_pb;

        }else{

            progress_corona_pb = 1000;

        }


        // ObjectAnimator needs API 11. Older devices get the final value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(pb_popup, "progress", progress_corona_pb);
            anim.setDuration(1500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setStartDelay(100);
            anim.start();
        } else {
            pb_popup.setProgress(progress_corona_pb);
        }

        // animaciones de aparici\u00F3n y desaparici\u00F3n de la corona
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity0_100  );
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity100_0  );


        fadeInAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Seteamos imagen de la corona final
                image_popup_corona.setImageResource(getResources().getIdentifier("@drawable/corona"+mundo+"_"+num_final_corona , "drawable", getApplicationContext().getPackageName()));

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(num_final_corona!=5) {
                    image_popup_corona.startAnimation(fadeOutAnimation);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        fadeOutAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


                image_popup_corona.setVisibility(View.INVISIBLE);



            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // The final crown and its sound appear 500 ms after the popup, and only on success.
        if(correct_result) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Start corona animation
                    image_popup_corona.startAnimation(fadeInAnimation);

                    //sound animation
                    playOk();


                }

            }, 500);
        }


        ImageView img_btn_close = popup_view.findViewById(R.id.popup_play);

        img_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closing the popup window
                popupWindow.dismiss();
            }
        });


        // Dismissal from the button or an outside touch both end the screen. While paused, it
        // stays open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (!paused) {
                    if (correct_result) {

                        showAdThenExit(true);

                    } else {

                        showAdThenExit(false);

                    }
                }

            }

        });

        if(!saliendo) {
            popupWindow.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
        }

    }


    /**
     * Result popup for the star exam. On success, world 12 is marked completed in Mundos and any
     * other world in Last_World; the gold "oro" crown then fades in with the ok sound. The bar and
     * the dismiss path work as in showCrownFinishPopup.
     */
    private void showWorldFinishPopup(String estado_actual_corona, boolean result) {

        // Inflate the popup layout
        View popup_view = getLayoutInflater().inflate(R.layout.popup_lastworldfinish, null);

        // Creating the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popup_view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        // Fondo oscuro semitransparente
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xEF000000));

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        if(result){
            if(mundo == 12){
                markWorldCompleted(mundo);
            }else{
                markLastWorldCompleted(mundo);
            }
        }

        //animations initial corona part 2
        ImageView image_popup_inicial = popup_view.findViewById(R.id.corona_popup_inicial);

        // estado_actual_corona is the star's state, which callers pass from the "estado_corona"
        // extra. Drawable names are "corona_final" + state for world 12 and "corona" + world +
        // "_star" + state otherwise.
        if(mundo == 12) {
            image_popup_inicial.setImageResource(getResources().getIdentifier("@drawable/corona_final" + estado_actual_corona, "drawable", getApplicationContext().getPackageName()));
        }else{
            image_popup_inicial.setImageResource(getResources().getIdentifier("@drawable/corona" + mundo + "_star" + estado_actual_corona, "drawable", getApplicationContext().getPackageName()));
        }



        //animation corona part 3
        final ImageView image_popup_corona = popup_view.findViewById(R.id.corona_popup);
        final ProgressBar pb_popup = popup_view.findViewById(R.id.pBStars_popup);


        pb_popup.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbfinalexam));

        //set value max to the progress bar
        pb_popup.setMax(1000);


        int progress_star_pb;
        // A failure ends at the first mistake, so the bar shows points scored so far over all
        // words, e.g. 12 of 25 gives 480.
        if(!result){

            float final_progress_star_pb = (float) acertadas/num_total_palabras*1000;
            progress_star_pb = (int) final_progress_star_pb;

        }else{

            progress_star_pb = 1000;

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(pb_popup, "progress", progress_star_pb);
            anim.setDuration(1500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setStartDelay(100);
            anim.start();
        } else {
            pb_popup.setProgress(progress_star_pb);
        }

        // animaciones de aparici\u00F3n y desaparici\u00F3n de la corona
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity0_100  );
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity100_0  );


        fadeInAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The fade-in swaps in the gold image named after the world, "corona_finaloro" for
                // world 12.
                if(mundo == 12) {
                    image_popup_corona.setImageResource(getResources().getIdentifier("@drawable/corona_final" + "oro", "drawable", getApplicationContext().getPackageName()));
                }else {

                    image_popup_corona.setImageResource(getResources().getIdentifier("@drawable/corona" + mundo + "_star" + "oro", "drawable", getApplicationContext().getPackageName()));
                }

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        fadeOutAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


                image_popup_corona.setVisibility(View.INVISIBLE);



            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        if(result) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Start corona animation
                    image_popup_corona.startAnimation(fadeInAnimation);

                    //sound animation
                    playOk();


                }

            }, 500);
        }


        ImageView img_btn_close = popup_view.findViewById(R.id.popup_play);

        img_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closing the popup window
                popupWindow.dismiss();
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {



                    if (!paused) {
                        if (result) {

                            showAdThenExit(true);

                        } else {

                            showAdThenExit(false);

                        }
                    }

            }

        });

        if(!saliendo) {
            popupWindow.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
        }


    }


    /**
     * Result popup for the topic exam. It saves the new stars only when they beat the stored
     * count. It first shows the old stars in gold and grey, then animates each newly reached star.
     * A check mark appears for three stars, and a wrong mark with its sound when the topic still
     * has none.
     */
    private void showExamFinishPopup(int num_estrellas, int final_num_estrellas) {
        // Inflate the popup layout
        View popup_view = getLayoutInflater().inflate(R.layout.popup_examfinish, null);

        // Creating the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popup_view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        // Fondo oscuro semitransparente
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xEF000000));

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        //guardamos las estrellas si se han mejorado
        if(final_num_estrellas>num_estrellas){
            saveTopicStars(final_num_estrellas);
        }

        //set fondo tema
        ImageView topic_image = popup_view.findViewById(R.id.topic_popup);
        // The popup's background image is the drawable named after the topic, so each topic needs
        // one.
        int id_topic = getResources().getIdentifier("@drawable/"+topic, "drawable", getApplicationContext().getPackageName());
        topic_image.setImageResource(id_topic);
        ImageView star1_image = popup_view.findViewById(R.id.star1_popup);
        ImageView star2_image = popup_view.findViewById(R.id.star2_popup);
        ImageView star3_image = popup_view.findViewById(R.id.star3_popup);



        // Stored stars of 3 or more show all three gold.
        if(num_estrellas==0){

            star1_image.setImageResource(R.drawable.star_gris);
            star2_image.setImageResource(R.drawable.star_gris);
            star3_image.setImageResource(R.drawable.star_gris);

        }else if(num_estrellas==1){

            star1_image.setImageResource(R.drawable.star_gold);
            star2_image.setImageResource(R.drawable.star_gris);
            star3_image.setImageResource(R.drawable.star_gris);

        }else if(num_estrellas==2){

            star1_image.setImageResource(R.drawable.star_gold);
            star2_image.setImageResource(R.drawable.star_gold);
            star3_image.setImageResource(R.drawable.star_gris);

        }else{

            star1_image.setImageResource(R.drawable.star_gold);
            star2_image.setImageResource(R.drawable.star_gold);
            star3_image.setImageResource(R.drawable.star_gold);

        }


        final ProgressBar pb_popup = popup_view.findViewById(R.id.pBStars_popup);
        pb_popup.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbfinalexam));


        //set value max to the progress bar
        pb_popup.setMax(1000);


        int progress_star_pb;

        // For 7 points out of 10 words, the bar fills to 700.
        float final_progress_star_pb = (float) acertadas/num_total_palabras*1000;
        progress_star_pb = (int) final_progress_star_pb;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofInt(pb_popup, "progress", progress_star_pb);
            anim.setDuration(1500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setStartDelay(100);
            anim.start();
        } else {
            pb_popup.setProgress(progress_star_pb);
        }


        //animaciones de las estrellas
        Animation star_corona_popup_inicial = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.inout_starspopup);

        // Each star turns gold, with its sound, 250 ms after its animation starts.
        star_corona_popup_inicial.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

                if(final_num_estrellas==1 || final_num_estrellas==2 || final_num_estrellas==3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            star1_image.setImageResource(R.drawable.star_gold);

                            // call method to play sound
                            playStar1();

                        }
                    }, 250);
                }


            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        Animation star_corona_popup_inicial2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.inout_starspopup);

        star_corona_popup_inicial2.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

                if(final_num_estrellas==2 || final_num_estrellas==3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            star2_image.setImageResource(R.drawable.star_gold);

                            // call method to play sound
                            playStar2();

                        }
                    }, 250);
                }


            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        Animation star_corona_popup_inicial3 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.inout_starspopup);

        star_corona_popup_inicial3.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

                if(final_num_estrellas==3) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            star3_image.setImageResource(R.drawable.star_gold);

                            // call method to play sound
                            playStar3();

                        }
                    }, 250);
                }


            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });


        // Stars are animated only when the count improved, at 500, 1000 and 1500 ms, one per new
        // star up to the new count. Stars earned before are already gold.
        if(final_num_estrellas>num_estrellas){
            if(final_num_estrellas==1 || final_num_estrellas==2 || final_num_estrellas==3) {
                //primera estrella aparece
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        star1_image.startAnimation(star_corona_popup_inicial);

                    }
                }, 500);
            }

            if(final_num_estrellas==2 || final_num_estrellas==3) {
                //segunda estrella aparece
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        star2_image.startAnimation(star_corona_popup_inicial2);

                    }
                }, 1000);

            }

            if(final_num_estrellas==3) {
                //tercera estrella aparece
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        star3_image.startAnimation(star_corona_popup_inicial3);

                    }
                }, 1500);

            }
        }

        final ImageView img_wrong_check = popup_view.findViewById(R.id.check_wrong);


        Animation star_corona_popup_inicial_wrong_check = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation0_100);

        star_corona_popup_inicial_wrong_check.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

                if(final_num_estrellas==3) {
                    img_wrong_check.setImageResource(R.drawable.check);
                }

                // The wrong mark and sound appear only when the exam scored none and the topic had
                // none before.
                if(final_num_estrellas==0 && num_estrellas==0) {
                    img_wrong_check.setImageResource(R.drawable.wrong);
                    playWrong();
                }

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {


            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // The check waits 2000 ms, until the three star animations have started. The wrong mark
        // waits 500 ms.
        int tiempo_espera = 0;

        if(final_num_estrellas==0 && num_estrellas==0) {
            tiempo_espera = 500;
        }

        if(final_num_estrellas==3) {
            tiempo_espera = 2000;
        }
        if((final_num_estrellas==0 && num_estrellas==0) || final_num_estrellas==3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    img_wrong_check.startAnimation(star_corona_popup_inicial_wrong_check);


                }

            }, tiempo_espera);
        }


        ImageView img_btn_close = popup_view.findViewById(R.id.popup_play);

        img_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closing the popup window
                popupWindow.dismiss();
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {



                if (!paused) {
                    // Only a three-star result returns with a true result.
                    if (final_num_estrellas == 3) {

                        showAdThenExit(true);

                    } else {

                        showAdThenExit(false);

                    }
                }

            }

        });

        // Skipped once an exit has started, so the popup does not appear over the next screen.
        if(!saliendo) {
            popupWindow.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
        }

    }

}

/*
 * Runs one spelling round in which the player rebuilds a topic word, read from a string resource,
 * by moving scrambled letter buttons into a row of answer slots. onCreateView reads the topic and
 * word number from the arguments. loadNextWord then resolves the word and its picture,
 * layoutButtons sizes and wires the ten letter buttons and sixteen slots, and showLetterHints
 * fills both boards through LetterBoard and AnswerBoard. Letter and slot taps share the ocupada
 * flags with the AnswerBoard. Once every slot is filled, the word is checked, the writing score in
 * SharedPreferences and the topic score in the Topics table move by one point, and the host
 * listener is told half a second later.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The host activity must implement FragmentListener. The scoring paths in crown mode also cast it
 * to Examen_corona, so it must be that type when testType is true.
 */
public class SpellingFragment extends Fragment {

    /**
     * A 1-based pointer into orden for the shuffled-route path. loadNextWord raises it before
     * reading and wraps it back to 1 once it passes wordCount.
     */
    private Integer wordPosition;

    private String tema;
    private String mundoColor;

    /**
     * The number of words in the topic. The route path shuffles the numbers 1 to wordCount to pick
     * its order.
     */
    private Integer wordCount;

    /**
     * The word as stored in its string resource, spaces included. Answer slots are indexed by its
     * characters, and isAnswerCorrect compares the board against it.
     */
    private String currentWord;
    private SharedPreferences preferences;

    /**
     * True selects the crown-exam path: a single given word, sound and reveal on finish, and score
     * updates.
     */
    private boolean testType;
    /**
     * objetivo is the goal advanceRound compares against. variante is a random 1 to 3 that is
     * never repeated twice in a row. myWord first holds a 1 or 0 path flag and is then overwritten
     * with the word number.
     */
    private int objetivo, variante, lastVariante, myWord;

    /**
     * The count of words solved on the route path, read by advanceRound to decide whether another
     * word loads.
     */
    private int numSeleccionadas;

    /**
     * Rebuilt by every showLetterHints call, so it always belongs to the current word.
     */
    private AnswerBoard answerBoard;


    private View rootView;
    private ImageView wordImage;
    private TextView wordText;
    private LinearLayout wordLayout;
    private Button letterButton1, letterButton2, letterButton3, letterButton4, letterButton5, letterButton6, letterButton7, letterButton8, letterButton9, letterButton10,
            word1, word2, word3, word4, word5, word6, word7, word8, word9, word10, word11, word12, word13, word14, word15, word16;
    /**
     * wordIndex is the number appended to tema to name the word's string, drawable and sound.
     * padding is the pixel padding applied when the word is revealed.
     */
    private int wordIndex, padding;
    /**
     * One flag per letter button, indexed 0 to 9. A 1 means that button's letter sits in a slot,
     * so the button ignores taps until the slot is released.
     */
    private int[] ocupada = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * Set in onAttach and told about each solved or failed word after the 500 ms delay.
     */
    FragmentListener listener;

    /**
     * The shuffled word numbers 1..wordCount used by the route path.
     */
    ArrayList<Integer> orden = new ArrayList<>();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that is not a FragmentListener fails right here, with a message naming the
            // activity, instead of failing later on the first callback.
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.minijuego7, container, false);

        // Read once and reused every time the word layout is given its highlighted background.
        padding = getResources().getDimensionPixelSize(R.dimen.padding_shadow);

        // The same preferences file holds the writing score and the stored main-layout height read
        // in layoutButtons.
        preferences = this.getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The topic is both the prefix of the word's resource names and the nombre_resources key
        // in the Topics table.
        tema = getArguments().getString("topic");

        wordCount = getArguments().getInt("num_palabras_topic");   //cuantas palabras tiene el tema

        getArguments().getBoolean("corona");
        /*
         *        TIPOS de EXAMEN (testType / myWord)
         * 			FALSE / VACIO 	-> tipo 1 examen rutas
         *  		FALSE / PRESENT 	-> tipo 2 examen rutas
         *  		TRUE 	/ PRESENT 	-> examen coronas
         */

        mundoColor = getArguments().getString("mundo_color");
        System.out.println("type " + tema);
        System.out.println("num " + wordCount);

        // siempre se juega en modo examen coronas
        testType = true;

        // Turns the boolean into the 1 or 0 flag tested below. myWord only carries this meaning
        // until it is overwritten with num_word.
        if (testType == false)
            myWord = 0;
        else
            myWord = 1;

        // Crown path: the goal is 1 and the word comes straight from the num_word argument, so no
        // order list is built.
        if (myWord == 1) {
            objetivo = 1;        //se detiene cuando el contador llegue al objetivo
            variante = 1;
            numSeleccionadas = 0;
            // From here on, myWord is the word number that loadNextWord copies into wordIndex.
            myWord = getArguments().getInt("num_word");
            System.out.println("num_word " + myWord);
        } else {
            // Route path: the goal comes from the arguments, and a random order of all topic words
            // is built.
            objetivo = getArguments().getInt("goal");        //se detiene cuando el contador llegue al objetivo
            variante = 1;
            lastVariante = 1;
            numSeleccionadas = 0;
            // For example, wordCount 4 gives [1, 2, 3, 4], which the shuffle may turn into [3, 1,
            // 4, 2].
            for (int i = 1; i < wordCount + 1; i++)   //genera orden para las palabras
                orden.add(i);

            Collections.shuffle(orden);   //desordena orden
            // Starts at 0 so that the first loadNextWord raises it to 1 and reads orden.get(0).
            wordPosition = 0;
        }

        //establecer resource de la imagen que se debe mostrar
        wordImage = rootView.findViewById(R.id.iv_palabra);

        wordText = rootView.findViewById(R.id.tv_palabra);
        wordLayout = rootView.findViewById(R.id.ll_palabra);

        // Must run after the three views above are found, because loadNextWord sets the picture
        // and layoutButtons writes into wordText.
        loadNextWord();    //se llama a la funcion y se pasan los parametros a pintar


        return rootView;
    }


    /**
     * Compares the word with what the AnswerBoard currently holds. The automatically placed space
     * makes multi-word answers comparable character by character.
     */
    public boolean isAnswerCorrect() {
        if (currentWord.equals(answerBoard.getCurrentWord())) return true;
        else return false;
    }


    /**
     * Only the sixteen answer slots are blocked, not the letter buttons. layoutButtons
     * re-registers click listeners on the slots, and setOnClickListener makes a view clickable
     * again.
     */
    public void disableAnswerButtons() {
        word2.setClickable(false);
        word3.setClickable(false);
        word4.setClickable(false);
        word5.setClickable(false);
        word6.setClickable(false);
        word7.setClickable(false);
        word8.setClickable(false);
        word9.setClickable(false);
        word10.setClickable(false);
        word11.setClickable(false);
        word12.setClickable(false);
        word13.setClickable(false);
        word14.setClickable(false);
        word15.setClickable(false);
        word16.setClickable(false);
        word1.setClickable(false);
    }


    /**
     * Fills the letter buttons with the scrambled word, builds the empty answer grid and
     * pre-places the space and any letters that do not fit on the ten letter buttons. It needs
     * layoutButtons to have assigned the button fields first.
     */
    public void showLetterHints() {

        String palabranueva;

        // crear string con solo las letras de la palabra (sin espacios)
        if (currentWord.contains(" ")) {
            // The spaces are removed so that only real letters reach the letter buttons. For
            // example, "ice cream" becomes "icecream".
            char[] arreglo = currentWord.toCharArray();
            palabranueva = "";
            for (int i = 0; i < currentWord.length(); i++) {
                if (arreglo[i] != ' ')
                    palabranueva += arreglo[i];

            }
        } else palabranueva = currentWord;


        // Both boards get the application context, and LetterBoard also gets the world colour.
        LetterBoard letterBoard = new LetterBoard(testType, this.getActivity().getApplicationContext(), mundoColor);

        answerBoard = new AnswerBoard(testType, this.getActivity().getApplicationContext());
        // The returned array holds the scrambled letters in button order. Positions past the tenth
        // have no button.
        char[] scrambledLetters = letterBoard.scrambleWord(palabranueva, letterButton1, letterButton2, letterButton3, letterButton4, letterButton5, letterButton6, letterButton7, letterButton8, letterButton9, letterButton10);

        // Given the word with spaces, so each slot index equals a character index of currentWord.
        answerBoard.buildAnswerGrid(currentWord, word1, word2, word3, word4, word5, word6, word7, word8, word9, word10, word11, word12, word13, word14, word15, word16);


        //Introducimos el espacio en blanco automaticamente
        int espacio = currentWord.indexOf(" ");
        // Only the first space is filled here. loadNextWord has already rejected words with more
        // than one space.
        if (espacio != -1)
            answerBoard.fillSlot(' ', espacio);


        // One flag per slot of currentWord, marking slots already taken by pre-placed letters so
        // that repeated letters go to different slots.
        int[] relleno = new int[currentWord.length()];

        // Only ten letter buttons exist, so scrambled letters from the eleventh on are put
        // straight into their matching answer slots.
        if (scrambledLetters.length > 10) {
            //poner resto letras a partir de la 10
            for (int i = 11; i <= palabranueva.length(); i++) {
                Log.e(null, "palabra = " + currentWord + ". Buscando [" + scrambledLetters[i - 1] + "]");
                // Searching the spaced word gives the slot index, not an index into palabranueva.
                int posicion = currentWord.indexOf("" + scrambledLetters[i - 1]);
                if (relleno[posicion] == 0) {
                    relleno[posicion] = 1;
                    Log.e("obtenerFoto", "Poniendo letra: " + scrambledLetters[i - 1] + " en hueco " + posicion);
                    answerBoard.fillSlot(scrambledLetters[i - 1], posicion);
                } else {
                    // buscar el siguiente hueco libre con la misma letra
                    int hueco = posicion;
                    // For repeated letters, the search moves forward until it reaches a free
                    // occurrence. For example, in "LEVEL" with slot 0 taken, the search from 1
                    // finds the 'L' at 4.
                    while (relleno[hueco] == 1)
                        hueco = currentWord.indexOf("" + scrambledLetters[i - 1], ++posicion);

                    relleno[hueco] = 1;
                    Log.e("obtenerFoto", "Poniendo letra: " + scrambledLetters[i - 1] + " en hueco " + hueco);
                    answerBoard.fillSlot(scrambledLetters[i - 1], hueco);
                }
            }
        }

    }


    /**
     * Runs when the filled board matches the word. It blocks further slot taps, then either scores
     * and reports the crown exam, or resets the board and moves the route on.
     */
    public void onWordCompleted() {
        answerBoard.clearAnswers();
        disableAnswerButtons();

        if (variante == 2 && testType) {
            getArguments().getBoolean("trofeo");
        }

        // Crown path: play the word's sound, highlight the word area and show its text before
        // scoring.
        if (testType) {
            ((Examen_corona) getActivity()).playWordSound(tema + String.valueOf(wordIndex));
            wordLayout.setBackgroundResource(R.drawable.shadow_grey_select);
            wordLayout.setPadding(padding, padding, padding, padding);
            wordText.setVisibility(View.VISIBLE);


            // A player with no stored writing score starts from 25.
            int puntos = preferences.getInt("puntuacion_writing", 25);

            // The score only goes up while it is below 50 and capped at 50. For example, 49
            // becomes 50 and stays 50. Any value below 0 is pinned to 0, and 0 becomes 1.
            if (puntos < 50) {
                if (puntos < 0)
                    puntos = 0;
                else
                    puntos = puntos + 1;

            } else puntos = 50;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("puntuacion_writing", puntos);
            editor.commit();

            //puntuacion temas
            DatabaseHelper helper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
            SQLiteDatabase db = helper.getWritableDatabase();

            /*************************/
            /* Actualizar puntuación */
            /*************************/

            Cursor c = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ", new String[]{tema});

            // With no matching row, 13 is used as the starting value.
            if (c.moveToFirst())
                puntos = c.getInt(0);
            else
                puntos = 13;
            c.close();

            // Success adds one and the result is held within 0 to 30. For example, 30 becomes 31
            // and is then held at 30.
            puntos = puntos + 1;

            if (puntos < 0)
                puntos = 0;

            if (puntos > 30)
                puntos = 30;

            // When no row matches tema, this UPDATE changes nothing either, so the fallback value
            // is never stored.
            db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{puntos, tema}); //Actualizamos puntuación tema
            db.close();
            helper.close();

            // The Handler is bound to the thread calling this method, so the listener runs there
            // half a second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onWordSolved(true, 1);
                }
            }, 500);

        } else {
            // Route path: advanceRound runs before the count goes up, so its goal check sees the
            // count from before this word.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerBoard.reset();

                    advanceRound();
                    numSeleccionadas = numSeleccionadas + 1;
                    listener.onWordSolved(true, 1);
                }
            }, 500);
        }
    }


    DisplayMetrics displayMetrics;

    /**
     * Sizes and wires the sixteen answer slots and ten letter buttons for the current screen, and
     * shows the word's text in wordText. loadNextWord calls it again for each word, which clears
     * the slots and resets their listeners.
     */
    public void layoutButtons() {
        double scale = ScreenUtils.getScreenUnit(getActivity());
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // A stored main-layout height is preferred, and the full display height is used when none
        // is stored.
        int height = preferences.getInt("altura_ll_principal", displayMetrics.heightPixels);
        LinearLayout.LayoutParams parametros;
        double widthLL = 0.90;
        double heightLL = 0.3;
        double sizeButton = 0.8;
        // Ten buttons share 90% of the width. For example, 1080 px gives 1080 * 0.9 / 10 = 97 px
        // per button.
        int anchura_boton = (int) (width * widthLL / 10);
        int altura_boton = (int) ((int) (height * heightLL) * sizeButton / 2);
        // If two button widths exceed 80% of the 30% height band, the buttons are 97 px wide by
        // half that band. Otherwise they are square. For example, a height of 1920 gives 576 * 0.8
        // = 460.8, and 194 is not greater, so the buttons are square at 97 x 97.
        if (anchura_boton * 2 > (int) (height * heightLL) * sizeButton) {
            // A height of 600 gives 144, and 194 is greater, so the buttons are 97 x 72. The same
            // params object is then shared by all sixteen slots.
            parametros = new LinearLayout.LayoutParams(anchura_boton, altura_boton);
            parametros.setMargins(2, 0, 0, 0);
        } else {
            parametros = new LinearLayout.LayoutParams(anchura_boton, anchura_boton);
            parametros.setMargins(2, 0, 0, 0);
        }

       // Text sizes are fractions of the screen unit from ScreenUtils, given in pixels.
       wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.018 * scale));
       // setText is given the string's resource id here, so the view shows the same word that
       // loadNextWord read.
       wordText.setText(getResources().getIdentifier("@string/" + tema + wordIndex, "string", getActivity().getApplicationContext().getPackageName()));

        // Each slot passes its 0-based index, which releaseSlot uses to find the letter to
        // return.
        word1 = rootView.findViewById(R.id.button_elegido_1);
        word1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word1.setText("");
        word1.setEnabled(true);
        setAnswerClickListener(word1, 0);
        word1.setLayoutParams(parametros);
        word2 = rootView.findViewById(R.id.button_elegido_2);
        word2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word2.setText("");
        word2.setEnabled(true);
        setAnswerClickListener(word2, 1);
        word2.setLayoutParams(parametros);
        word3 = rootView.findViewById(R.id.button_elegido_3);
        word3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word3.setText("");
        word3.setEnabled(true);
        setAnswerClickListener(word3, 2);
        word3.setLayoutParams(parametros);
        word4 = rootView.findViewById(R.id.button_elegido_4);
        word4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word4.setText("");
        word4.setEnabled(true);
        setAnswerClickListener(word4, 3);
        word4.setLayoutParams(parametros);
        word5 = rootView.findViewById(R.id.button_elegido_5);
        word5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word5.setText("");
        word5.setEnabled(true);
        setAnswerClickListener(word5, 4);
        word5.setLayoutParams(parametros);
        word6 = rootView.findViewById(R.id.button_elegido_6);
        word6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word6.setText("");
        word6.setEnabled(true);
        setAnswerClickListener(word6, 5);
        word6.setLayoutParams(parametros);
        word7 = rootView.findViewById(R.id.button_elegido_7);
        word7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word7.setText("");
        word7.setEnabled(true);
        setAnswerClickListener(word7, 6);
        word7.setLayoutParams(parametros);
        word8 = rootView.findViewById(R.id.button_elegido_8);
        word8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word8.setText("");
        word8.setEnabled(true);
        setAnswerClickListener(word8, 7);
        word8.setLayoutParams(parametros);
        word9 = rootView.findViewById(R.id.button_elegido_9);
        word9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word9.setText("");
        word9.setEnabled(true);
        setAnswerClickListener(word9, 8);
        word9.setLayoutParams(parametros);
        word10 = rootView.findViewById(R.id.button_elegido_10);
        word10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word10.setText("");
        word10.setEnabled(true);
        setAnswerClickListener(word10, 9);
        word10.setLayoutParams(parametros);
        word11 = rootView.findViewById(R.id.button_elegido_11);
        word11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word11.setText("");
        word11.setEnabled(true);
        setAnswerClickListener(word11, 10);
        word11.setLayoutParams(parametros);
        word12 = rootView.findViewById(R.id.button_elegido_12);
        word12.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word12.setText("");
        word12.setEnabled(true);
        setAnswerClickListener(word12, 11);
        word12.setLayoutParams(parametros);
        word13 = rootView.findViewById(R.id.button_elegido_13);
        word13.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word13.setText("");
        word13.setEnabled(true);
        setAnswerClickListener(word13, 12);
        word13.setLayoutParams(parametros);
        word14 = rootView.findViewById(R.id.button_elegido_14);
        word14.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word14.setText("");
        word14.setEnabled(true);
        setAnswerClickListener(word14, 13);
        word14.setLayoutParams(parametros);
        word15 = rootView.findViewById(R.id.button_elegido_15);
        word15.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word15.setText("");
        word15.setEnabled(true);
        setAnswerClickListener(word15, 14);
        word15.setLayoutParams(parametros);
        word16 = rootView.findViewById(R.id.button_elegido_16);
        word16.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * scale));
        word16.setText("");
        word16.setEnabled(true);
        setAnswerClickListener(word16, 15);
        word16.setLayoutParams(parametros);

        // Letter buttons get a larger text size than the answer slots and keep the layout's own
        // size.
        float sizeletra = (float) (scale * 0.04);
        letterButton1 = rootView.findViewById(R.id.button_letra_1);
        letterButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton1, 0);

        letterButton2 = rootView.findViewById(R.id.button_letra_2);
        letterButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton2, 1);
        letterButton3 = rootView.findViewById(R.id.button_letra_3);
        letterButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton3, 2);
        letterButton4 = rootView.findViewById(R.id.button_letra_4);
        letterButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton4, 3);
        letterButton5 = rootView.findViewById(R.id.button_letra_5);
        letterButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton5, 4);
        letterButton6 = rootView.findViewById(R.id.button_letra_6);
        letterButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton6, 5);
        letterButton7 = rootView.findViewById(R.id.button_letra_7);
        letterButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton7, 6);
        letterButton8 = rootView.findViewById(R.id.button_letra_8);
        letterButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton8, 7);
        letterButton9 = rootView.findViewById(R.id.button_letra_9);
        letterButton9.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton9,8);
        letterButton10 = rootView.findViewById(R.id.button_letra_10);
        letterButton10.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeletra);
        setLetterClickListener(letterButton10, 9);
    }


    /**
     * A tap on a filled slot empties it. releaseSlot returns the letter-button index freed, or
     * -1, which leaves the flags unchanged.
     */
    public void setAnswerClickListener(Button button, final int position) {
        // Each registration replaces the previous listener, so re-running layoutButtons does not
        // stack listeners.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int letraCancelada;
                Log.e("ObtenerFoto", "liberando " + position);
                letraCancelada = answerBoard.releaseSlot(position);
                Log.e("ObtenerFoto", "liberado = " + letraCancelada);

                // Clearing the flag lets that letter button place its letter again.
                if (letraCancelada != -1)
                    ocupada[letraCancelada] = 0;
            }
        });
    }


    /**
     * Sends a letter button's letter to the next free slot. When the last slot fills, it either
     * completes the word or marks it wrong and, in crown mode, lowers the scores and reports the
     * failure.
     */
    public void setLetterClickListener(Button button, final int position){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button whose letter is already on the board ignores taps.
                if (ocupada[position] == 0) {

                    // The result is also the number of letters now placed, which the next check
                    // compares with getTargetSlot.
                    int colocada = answerBoard.placeLetter(button, position);    //devuelve -1 si no entra
                    // Only a placed letter locks its button. A letter that does not fit leaves the
                    // button free.
                    if (colocada != -1)
                        ocupada[position] = 1;

                    // The word is judged only when the placed count reaches the AnswerBoard's
                    // target.
                    if (colocada == answerBoard.getTargetSlot()) {   //todas las letras colocadas
                        if (isAnswerCorrect()) {
                            onWordCompleted();
                        } else {
                            //desactivaR las respuestas
                            disableAnswerButtons();
                            // After a wrong answer, the slots stay blocked and the board is marked
                            // wrong. The letter buttons remain tappable, but their letters are
                            // locked by ocupada.
                            answerBoard.markWrong();

                            if (testType) {
                                ((Examen_corona) getActivity()).playWordSound(tema + String.valueOf(wordIndex));
                                wordLayout.setBackgroundResource(R.drawable.shadow_grey_select);
                                wordLayout.setPadding(padding, padding, padding, padding);
                                wordText.setVisibility(View.VISIBLE);

                                // The failure path reads the same stored writing score, which
                                // defaults to 25.
                                int puntos = preferences.getInt("puntuacion_writing", 25);

                                // Mirror of the success rule. For example, 1 drops to 0, 0 stays 0,
                                // 50 drops to 49 and above 50 is held at 50.
                                if (puntos <= 50) {
                                    if (puntos <= 0)
                                        puntos = 0;
                                    else
                                        puntos = puntos - 1;

                                } else puntos = 50;
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("puntuacion_writing", puntos);
                                editor.commit();

                                //puntuacion temas
                                DatabaseHelper helper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
                                SQLiteDatabase db = helper.getWritableDatabase();

                                /*************************/
                                /* Actualizar puntuación */
                                /*************************/

                                Cursor c = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ", new String[]{tema});

                                // The topic score follows the success path with one point taken
                                // away. For example, 0 becomes -1, which is then held at 0.
                                if (c.moveToFirst())
                                    puntos = c.getInt(0);
                                else
                                    puntos = 13;
                                c.close();

                                puntos = puntos - 1;

                                if (puntos < 0)
                                    puntos = 0;

                                if (puntos > 30)
                                    puntos = 30;

                                db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{puntos, tema}); //Actualizamos puntuación tema
                                db.close();
                                helper.close();

                                // The host is told about the failure after the same half-second
                                // delay as on success.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onWordFailed(true);
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Chooses the next word, checks that it fits the board, then shows its picture and rebuilds
     * both boards. Too-long words hand control to advanceRound instead.
     */
    public void loadNextWord() {

        // All letter buttons are freed, because the new word gets new letters.
        for (int i = 0; i < ocupada.length; i++)
            ocupada[i] = 0;


        if (!testType) {
            // For example, with wordCount 4 and wordPosition 4, this gives 5, which wraps to 1 and
            // reads orden.get(0) again.
            wordPosition = wordPosition + 1;     //incrementa puntero a orden

            if (wordPosition > wordCount)
                wordPosition = 1;

            wordIndex = orden.get(wordPosition - 1);    //recoge palabra a pintar
            Random random1 = new Random();
            // Draws 1, 2 or 3, and redraws until the result differs from the previous word's
            // variant.
            variante = random1.nextInt((3)) + 1;


            while (variante == lastVariante)   //evita repetir la variante anterior
                variante = random1.nextInt((3)) + 1;

            lastVariante = variante;


        } else {
            // Crown path: always the single word given in the arguments.
            wordIndex = myWord;
        }


        // The resource name is the topic prefix followed by the word number, such as
        // "@string/animals3".
        currentWord = this.getResources().getString(this.getResources().getIdentifier("@string/" + tema + wordIndex, "string", this.getActivity().getApplicationContext().getPackageName()));


        boolean atMostOneSpace = false;
        // Both indexes are -1 when there is no space and equal when there is exactly one, so two
        // or more spaces leave this false.
        if (currentWord.lastIndexOf(" ") == currentWord.indexOf(" "))
            atMostOneSpace = true;  //la palabra tiene 1 o ningún espacio

        // A word longer than ten characters, or with two or more spaces, is skipped rather than
        // shown.
        if (currentWord.length() > 10 || !atMostOneSpace) {//no entra en el tablero
            Log.e("Palabra muy larga", "Palabra: " + currentWord);
            advanceRound();

        } else {
            // The picture uses the same prefix-plus-number name as a drawable.
            wordImage.setImageResource(getResources().getIdentifier("@drawable/" + tema + wordIndex, "drawable", this.getActivity().getApplicationContext().getPackageName()));

            if (variante == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);

            }
            // layoutButtons must come first because showLetterHints passes the button fields it
            // assigns.
            layoutButtons();
            showLetterHints();
        }
    }


    /**
     * Loads another word only while the solved count is at most objetivo - 2. For example, in
     * crown mode objetivo is 1, so 0 > -1 holds and no further word loads. With a goal of 5, words
     * keep loading while the count is 3 or less.
     */
    public void advanceRound() {
        //Seguir jugando
        if (numSeleccionadas > objetivo - 2) {
            if (!testType) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2500);
                }

        } else
            loadNextWord();
    }

}

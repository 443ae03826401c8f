/*
 * Runs a listening quiz. A word's sound is played and the learner picks the matching text from the
 * option boxes. The result is then saved in shared preferences and in a per-topic database score.
 * onCreateView reads the topic, word count, world colour and word number from the fragment
 * arguments, wires up the views and animations, and finally calls loadNextQuestion, which fills
 * the options and tags each box with its word number. onOptionClicked compares the tapped box's
 * tag with correctAnswer, updates both scores and starts a hide-then-reveal animation chain. About
 * one second later the host activity, which must implement FragmentListener and be an
 * Examen_corona, is told whether the word was solved or failed.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ListeningExerciseFragment extends Fragment {

    /**
     * Host callback, assigned in onAttach. It receives onWordSolved or onWordFailed about one
     * second after an answer.
     */
    FragmentListener fragmentListener;
    private View rootView;
    private ImageView playSoundButton, wordImage;
    private TextView option1Text, option2Text, option3Text, option4Text, wordText;
    private LinearLayout option1Layout, option2Layout, option3Layout, option4Layout,
            correctLayout, wordLayout;
    /**
     * worldColor selects the shadow drawables and the text colour. topic is the prefix of every
     * word resource name and the database key.
     */
    private String topic, worldColor;
    /**
     * correctAnswer is the 1-based word number being asked, and the option tags are compared
     * against it.
     */
    private int wordCount, wordIndex, correctAnswer;
    private Animation soundAnimation, wrongAnimation, revealAnimation, hideAnimation;
    private SharedPreferences preferences;
    private int shadowPadding;
    /**
     * Set to true in onCreateView, which selects the four-option path and takes the word number
     * from the arguments.
     */
    private Boolean wordMode;
    private int wordNumber;
    private int textColor;
    private int progress;
    /**
     * Holds 1..wordCount in random order and is read in a cycle through wordIndex. It is only
     * built when wordMode is false.
     */
    private ArrayList<Integer> wordOrder;
    private ArrayList<Integer> options;
    /**
     * Holds every word number from 1 to wordCount. It is shuffled for each question so that its
     * first entries supply the wrong options.
     */
    private ArrayList<Integer> optionPool;
    /**
     * A value of 2 replaces every option text with underscores. lastBlankChoice stops two
     * questions in a row from drawing the same value.
     */
    private int blankChoice;
    private int lastBlankChoice;
    private int questionMode;

    /**
     * Handles a tap on an option box: a tag equal to correctAnswer is a hit and anything else is a
     * miss. Both paths move the listening score by one within 0..50 and the topic score by one
     * within 0..30. They then disable further answers and hide the play button, whose hide
     * animation reveals the word layout.
     */
    private void onOptionClicked(LinearLayout opcion) {
        if (correctAnswer == (Integer) opcion.getTag()) {

            // sumar un punto al marcador y actualizar la base de datos
            int cont = preferences.getInt("puntuacion_listening", 25);
            // Keeps the listening score within 0..50, starting from 25 when unset. For example, 49
            // becomes 50, 50 stays 50, and a stored 0 becomes 1.
            if (cont < 50) {
                if (cont < 0) {cont = 0;} else {cont = cont + 1;}} else {cont = 50;}
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("puntuacion_listening", cont);
            editor.commit();
            // The topic score lives in Topics.puntuacion, in the row whose nombre_resources equals
            // topic. A fresh helper and connection are opened and closed for each answer.
            SQLiteOpenHelper dbHelper = new DatabaseHelper
                    (getActivity(), "db_LearnUSEnglishKing", null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.rawQuery
                    ("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",
                            new String[]{topic});
            // This default is used when no row matches topic. Example: a stored 30 becomes 31 and
            // is clamped back to 30, while no row gives 13 plus 1 = 14, although the UPDATE then
            // changes no row.
            int valor = 13;
            if (c.moveToFirst()) {
                valor = c.getInt(0);}
            c.close();
            valor = valor + 1;
            if (valor <0) {valor=0;} else {
                if (valor>30) {valor=30;}}
            // valor is an int that is already clamped, so it is concatenated directly into the
            // SQL; topic still goes through a bound parameter.
            db.execSQL("UPDATE Topics SET puntuacion=" +valor+ " where nombre_resources=?",
                    new Object[]{topic});
            db.close();
            dbHelper.close();

            // Disabled option boxes do not fire their click listeners, so a second tap cannot
            // score again during the delay.
            disableOptions();
            TextView tv = (TextView) opcion.getChildAt(0);
            tv.setBackgroundResource(R.drawable.shadow_grey_correct);
            tv.setTextColor(Color.WHITE);
            playSoundButton.setEnabled(false);
            playSoundButton.setClickable(false);
            playSoundButton.startAnimation(hideAnimation);
            // The two chained 500 ms delays mean onWordSolved(true, 1) runs about one second after
            // the tap, which leaves time for the hide and reveal animations.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fragmentListener.onWordSolved(true, 1);
                        }
                    }, 500);
                }
            }, 500);
        } else {

            // Quitar un punto al marcador y actualizar la base de datos
            int cont = preferences.getInt("puntuacion_listening", 25);
            // Example: 25 becomes 24, 0 stays 0, and a stored value above 50 is reset to 50.
            if (cont <= 50) {
                if (cont <= 0) {cont = 0;} else {cont = cont - 1;}} else {cont = 50;}
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("puntuacion_listening", cont);
            editor.commit();
            SQLiteOpenHelper dbHelper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing",
                    null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor c = db.rawQuery
                    ("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",
                            new String[]{topic});
            // Example: a stored 0 becomes -1 and is clamped to 0, while no row gives 13 minus 1 =
            // 12.
            int valor = 13;
            if (c.moveToFirst()) {
                valor = c.getInt(0);}
            c.close();
            valor = valor - 1;
            if (valor <0) {valor=0;} else {
                if (valor>30) {valor=30;}}
            db.execSQL("UPDATE Topics SET puntuacion=" +valor+ " where nombre_resources=?",
                    new Object[]{topic});
            db.close();
            dbHelper.close();

            disableOptions();
            opcion.startAnimation(wrongAnimation);
            TextView tv = (TextView) opcion.getChildAt(0);
            // The wrong-answer background is looked up by a name built from worldColor, so a
            // drawable shadow_<colour>_wrong must exist for every world colour passed in.
            int id = getResources().getIdentifier
                    ("@drawable/shadow_" + worldColor + "_wrong", "drawable",
                            getActivity().getApplicationContext().getPackageName());
            tv.setBackgroundResource(id);
            playSoundButton.setEnabled(false);
            playSoundButton.setClickable(false);
            playSoundButton.startAnimation(hideAnimation);
            // On a wrong answer, the correct option is highlighted after 500 ms, and the listener
            // is told 500 ms after that. onWordSolved is not called on this path.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // loadNextQuestion set correctLayout to the box tagged with correctAnswer, so
                    // the right answer is shown after the miss.
                    final TextView tv = (TextView) correctLayout.getChildAt(0);
                    tv.setBackgroundResource(R.drawable.shadow_grey_correct);
                    tv.setTextColor(Color.WHITE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fragmentListener.onWordFailed(true);
                        }
                    }, 500);
                }
            }, 500);
        }
    }

    /**
     * Also disables the play button. It is called both after an answer and while the sound
     * animation runs.
     */
    private void disableOptions() {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        playSoundButton.setEnabled(false);
    }

    /**
     * Called only when the sound animation ends, so answers become possible once the word has been
     * heard.
     */
    private void enableOptions() {
        option1Layout.setEnabled(true);
        option2Layout.setEnabled(true);
        option3Layout.setEnabled(true);
        option4Layout.setEnabled(true);
        playSoundButton.setEnabled(true);
    }

    /**
     * world must be non-null because equals is called on it. Black text is used on the yellow and
     * skygreen worlds and white on all others.
     */
    private void setTextColorForWorld(String world) {
        if (world.equals("yellow") || world.equals("skygreen"))
            textColor = Color.BLACK;
        else textColor = Color.WHITE;
    }

    /**
     * Picks the word to ask and builds a shuffled option list that contains the correct number. It
     * writes each option's tag and text, records which box is correct, then replays the sound
     * after 400 ms.
     */
    private void loadNextQuestion() {
        if (!wordMode) {
            // Example with wordCount 3: wordIndex runs 0, 1, 2 and wraps to 0, so the same
            // shuffled order repeats.
            correctAnswer = wordOrder.get(wordIndex);
            wordIndex++;
            if (wordIndex == wordCount) wordIndex = 0;
            Random random = new Random();
            // nextInt(3) yields 0..2, so blankChoice is 1..3, and the loop redraws until it
            // differs from the previous question's value.
            blankChoice = 1 + random.nextInt(3);
            while (blankChoice == lastBlankChoice) {
                blankChoice = 1 + random.nextInt(3);
            }
            lastBlankChoice = blankChoice;
        } else {
            correctAnswer = wordNumber;
            // Image and text resources are named topic plus the word number, so word 3 uses the
            // topic name followed by 3 for both the drawable and the string.
            int id = getResources().getIdentifier("@drawable/" + topic
                    + correctAnswer, "drawable", getActivity().getApplicationContext().getPackageName());
            wordImage.setImageResource(id);
            int id2 = getResources().getIdentifier("@string/" + topic
                    + correctAnswer, "string", getActivity().getApplicationContext().getPackageName());
            wordText.setText(id2);
        }
        Collections.shuffle(optionPool);
        if (questionMode == 1) {
            options.clear();
            options.add(correctAnswer);
            // Takes the first of the two leading pool entries that differs from the correct
            // answer, which gives exactly two options; this needs at least two words in the pool.
            for (int i = 0; i < 2; i++) {
                if (optionPool.get(i) != correctAnswer){
                    options.add(optionPool.get(i));
                    break;
                }}

            Collections.shuffle(options);

            // Each box's tag holds its word number for onOptionClicked, and the box whose number
            // matches becomes correctLayout.
            if (options.get(0) == correctAnswer) {
                correctLayout = option1Layout;}
            option1Layout.setTag(options.get(0));
            int id0 = getResources().getIdentifier("@string/" + topic
                    + String.valueOf(options.get(0)), "string", getActivity().getApplicationContext().getPackageName());
            option1Text.setText(id0);
            if (options.get(1) == correctAnswer) {
                correctLayout = option2Layout;}
            option2Layout.setTag(options.get(1));
            int id1 = getResources().getIdentifier("@string/" + topic
                    + String.valueOf(options.get(1)), "string", getActivity().getApplicationContext().getPackageName());
            option2Text.setText(id1);
            // Mostrar "____" en todas las opciones si la elección es un espacio
            if (blankChoice == 2) {
                option1Text.setText("__________");
                option2Text.setText("__________");
            }
        } else {
            options.clear();
            options.add(correctAnswer);
            // Scans the first five shuffled pool entries, skips the correct number and stops at
            // four options. Example: pool 3,7,1,9,2 with answer 7 gives 7,3,1,9 and breaks at 2.
            // Five entries hold at most one match, so four options are always reached, but
            // wordCount must be at least 5 for get(i) to stay in range.
            for (int i = 0; i < 5; i++) {
                if (optionPool.get(i) != correctAnswer){
                    if (options.size() == 4) break;
                    options.add(optionPool.get(i));
            }}

            // The correct number was added first, so shuffling afterwards places it in a random
            // box.
            Collections.shuffle(options);

            if (options.get(0) == correctAnswer) {
                correctLayout = option1Layout;}
            option1Layout.setTag(options.get(0));
            int id0 = getResources().getIdentifier("@string/" + topic
                    + String.valueOf(options.get(0)), "string", getActivity().getApplicationContext().getPackageName());
            option1Text.setText(id0);
            if (options.get(1) == correctAnswer) {
                correctLayout = option2Layout;}
            option2Layout.setTag(options.get(1));
            int id1 = getResources().getIdentifier("@string/" + topic
                    + String.valueOf(options.get(1)), "string", getActivity().getApplicationContext().getPackageName());
            option2Text.setText(id1);
            if (options.get(2) == correctAnswer) {
                correctLayout = option3Layout;}
            option3Layout.setTag(options.get(2));
            int id2 = getResources().getIdentifier("@string/" + topic
                    + String.valueOf(options.get(2)), "string", getActivity().getApplicationContext().getPackageName());
            option3Text.setText(id2);
            if (options.get(3) == correctAnswer) {
                correctLayout = option4Layout;}
            option4Layout.setTag(options.get(3));
            int id3 = getResources().getIdentifier("@string/" + topic
                    + String.valueOf(options.get(3)), "string", getActivity().getApplicationContext().getPackageName());
            option4Text.setText(id3);
            // display "____" in all options if the choice is a blank
            if (blankChoice == 2) {
                option1Text.setText("__________");
                option2Text.setText("__________");
                option3Text.setText("__________");
                option4Text.setText("__________");
            }
        }
        // The animation's start listener plays the word and disables the options, and its end
        // listener enables them again, so answers wait for the sound.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                playSoundButton.startAnimation(soundAnimation);
            }
        }, 400);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentListener; any other host fails here at attach time.
        try {fragmentListener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.minijuego4, container, false);

        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        shadowPadding = getResources().getDimensionPixelSize(R.dimen.padding_shadow);

        // The arguments must be present. topic, num_palabras_topic, mundo_color and num_word are
        // all read from them.
        Bundle args = getArguments();
        topic = args.getString("topic");
        wordCount = args.getInt("num_palabras_topic");
        args.getBoolean("corona");
        worldColor = args.getString("mundo_color");

        System.out.println("type " +topic);
        System.out.println("num " +wordCount);

        // Forces the word-mode branch below. questionMode is therefore 2 with four options, and
        // blankChoice stays 1, so option texts are never blanked here.
        wordMode = true;
        setTextColorForWorld(worldColor);

        if (wordMode) {
            questionMode = 2;
            blankChoice = 1;
            progress = 0;
            // cargar palabra
            wordNumber = args.getInt("num_word");
            System.out.println("num_word " +wordNumber);
        } else {
            questionMode = 1;
            blankChoice = 1;
            lastBlankChoice = 1;
            progress = 0;
            wordIndex = 0;
            // Ordenar aleatoriamente la cadena de palabras
            wordOrder = new ArrayList<>();
            // Word numbers are 1-based, matching resource names made of topic plus a number
            // starting at 1.
            for (int i = 1; i < wordCount+1; i++) wordOrder.add(i);
            Collections.shuffle(wordOrder);
        }

        // Crea la lista de tamaño ajustable
        options = new ArrayList<Integer>();
        optionPool = new ArrayList<Integer>();
        for (int i = 1; i < wordCount+1; i++) optionPool.add(i);

        // The text sizes below are in pixels and scaled from this screen unit: options use 2.5% of
        // it and the revealed word 1.8%.
        double ratio = ScreenUtils.getScreenUnit(getActivity());

        option1Layout = rootView.findViewById(R.id.ll1);
        option1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(option1Layout);
            }
        });
        option2Layout = rootView.findViewById(R.id.ll2);
        option2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(option2Layout);
            }
        });
        option3Layout = rootView.findViewById(R.id.ll3);
        option3Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(option3Layout);
            }
        });
        option4Layout = rootView.findViewById(R.id.ll4);
        option4Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(option4Layout);
            }
        });
        option1Text = rootView.findViewById(R.id.tv1);
        option2Text = rootView.findViewById(R.id.tv2);
        option3Text = rootView.findViewById(R.id.tv3);
        option4Text = rootView.findViewById(R.id.tv4);

        playSoundButton = rootView.findViewById(R.id.playSound);
        wordImage = rootView.findViewById(R.id.iv_palabra);
        wordText = rootView.findViewById(R.id.tv_palabra);
        wordLayout = rootView.findViewById(R.id.ll_palabra);

        // Options start disabled and are first enabled when the first sound animation ends.
        disableOptions();

        playSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playSoundButton.startAnimation(soundAnimation);
            }
        });
        option1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*ratio));
        option2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*ratio));
        option3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*ratio));
        option4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*ratio));
        wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.018*ratio));
        option1Text.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        option1Text.setTextColor(textColor);
        option2Text.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        option2Text.setTextColor(textColor);
        option3Text.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        option3Text.setTextColor(textColor);
        option4Text.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        option4Text.setTextColor(textColor);
        soundAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation_sound);
        soundAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Casts the host to Examen_corona to play the sound resource named topic plus
                // correctAnswer; a host of any other type throws ClassCastException here.
                disableOptions();
                ((Examen_corona) getActivity()).playWordSound(topic +String.valueOf(correctAnswer));
                playSoundButton.setImageResource(R.drawable.button_playsound2);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableOptions();
                playSoundButton.setImageResource(R.drawable.button_playsound);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.wrong);
        // hideAnimation and revealAnimation are chained: when the play button finishes hiding it
        // becomes invisible and the word layout starts its reveal.
        hideAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation100_0);
        hideAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playSoundButton.setVisibility(View.INVISIBLE);
                wordLayout.startAnimation(revealAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Loaded before any answer can be given, so revealAnimation is already set when
        // hideAnimation's end listener uses it.
        revealAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation0_100);
        revealAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set at the start so the word layout is visible for the whole
                // reveal animation, with the grey shadow and padding applied first.
                wordLayout.setVisibility(View.VISIBLE);
                wordLayout.setBackgroundResource(R.drawable.shadow_grey_select);
                wordLayout.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Runs last so that every view, listener and animation it relies on is already set up.
        loadNextQuestion();

        return rootView;
    }
}

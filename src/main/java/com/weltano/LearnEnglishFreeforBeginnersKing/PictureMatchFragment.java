/*
 * Runs one listening question in which the learner hears a word and taps the matching
 * picture-and-word option. onCreateView reads the topic, word count and mode from the arguments,
 * wires four option layouts and a play-sound button, and then calls loadQuestion. loadQuestion
 * fills two or four options from shuffled word numbers, records which layout is correct, and
 * starts the sound animation. That animation plays the word and keeps the options disabled until
 * it ends. checkAnswer compares the tapped option's tag with currentWordId, adjusts a preference
 * score and the topic's database score, animates the result, and reports back through
 * FragmentListener.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PictureMatchFragment extends Fragment{

    /**
     * Set in onAttach; receives onWordSolved or onWordFailed once the answer animations finish.
     */
    FragmentListener listener;
    private View rootView;
    /**
     * Attaching to an activity that does not implement FragmentListener fails at once with a
     * ClassCastException naming that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    private SharedPreferences prefs;

    private String topic;
    private int wordCount;

    /**
     * Pixel paddings: zero for an option at rest, shadow padding while an option shows a highlight
     * background.
     */
    private int zeroPadding;
    private int shadowPadding;

    private Animation wrongAnimation;
    private Animation soundAnimation;
    private LinearLayout option1;
    private LinearLayout option2;
    private LinearLayout option3;
    private LinearLayout option4;
    private ImageView playSoundButton;

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    /**
     * variant is 1 to 3 and picks what is shown, where 2 blanks the words and 3 can swap the
     * pictures. questionMode 1 shows two options and 2 shows four. previousVariant stops the same
     * variant from coming twice in a row.
     */
    private int variant;
    private int questionMode;
    private int previousVariant;
    /**
     * Position in order of the next word; it wraps back to 0 after the last word.
     */
    private int currentIndex;
    private int unusedCounter;
    /**
     * In corona mode every question asks for this word, read from the "num_word" argument.
     */
    private int fixedWordId;
    private int currentWordId;
    /**
     * Set by loadQuestion to the layout whose tag equals currentWordId; the wrong-answer path
     * highlights it.
     */
    private LinearLayout correctOption;

    /**
     * choices holds the word numbers shown in this question. pool holds 1..wordCount and is
     * reshuffled for each question to draw distractors. order is the shuffled play sequence used
     * outside corona mode.
     */
    private ArrayList<Integer> choices;
    private ArrayList<Integer> pool;
    private ArrayList<Integer> order;

    /**
     * Boxed value from the "corona" argument, unboxed by each if test.
     */
    private Boolean inCoronaMode;

    /**
     * Inflates the layout, reads the arguments, sets up mode state and view listeners, loads the
     * animations, and then builds the first question.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.minijuego3, container, false);
        prefs=getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        zeroPadding = getResources().getDimensionPixelSize(R.dimen.padding0dp);
        shadowPadding = getResources().getDimensionPixelSize(R.dimen.padding_shadow);
        topic=getArguments().getString("topic");
        wordCount = getArguments().getInt("num_palabras_topic");
        inCoronaMode = getArguments().getBoolean("corona");
        System.out.println("type " + topic);
        System.out.println("num " + wordCount);
        // Corona mode uses four options and one fixed word. variant stays 1, so pictures and words
        // both show, because loadQuestion only changes variant in the other mode. order and
        // previousVariant are left unset here because only the other branch reads them.
        if(inCoronaMode){
            questionMode = 2;
            variant = 1;
            unusedCounter =  0;
            fixedWordId = getArguments().getInt("num_word");
            System.out.println("num_word " + fixedWordId);
        }
        else {
            questionMode = 1;
            variant = 1;
            previousVariant=1;
            unusedCounter =  0;
            currentIndex=0;
            order = new ArrayList<>();
            // For example, wordCount 5 gives order [1,2,3,4,5], shuffled into something like
            // [3,1,5,2,4].
            for (int i=1; i<wordCount+1; i++) order.add(i);
            Collections.shuffle(order);
        }
        choices = new ArrayList<>();
        pool = new ArrayList<>();
        for (int i=1; i<wordCount+1; i++) pool.add(i);
        // Text size is 1.8 percent of the screen width in pixels, so a 1080 px wide screen gives
        // 19.44 px text.
        double screenWidth = ScreenUtils.getScreenWidth(getActivity());

        option1 = rootView.findViewById(R.id.ll1);
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(option1);
            }
        });
        option2 = rootView.findViewById(R.id.ll2);
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(option2);
            }
        });
        option3 = rootView.findViewById(R.id.ll3);
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(option3);
            }
        });
        option4 = rootView.findViewById(R.id.ll4);
        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(option4);
            }
        });

        imageView1 = rootView.findViewById(R.id.iv1);
        imageView2 = rootView.findViewById(R.id.iv2);
        imageView3 = rootView.findViewById(R.id.iv3);
        imageView4 = rootView.findViewById(R.id.iv4);

        textView1 = rootView.findViewById(R.id.tv1);
        textView2 = rootView.findViewById(R.id.tv2);
        textView3 = rootView.findViewById(R.id.tv3);
        textView4 = rootView.findViewById(R.id.tv4);

        playSoundButton = rootView.findViewById(R.id.playSound);

        // Options stay disabled until the first sound animation ends and enableOptions runs.
        disableOptions();

        // Replaying the sound restarts the animation, so its listener disables the options again
        // and replays the word.
        playSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSoundButton.startAnimation(soundAnimation);
            }
        });

        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth*0.018));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth*0.018));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth*0.018));
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth*0.018));

        // Loaded before loadQuestion, whose delayed start and the button's click handler both use
        // this field.
        soundAnimation= AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.animation_sound);

        soundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableOptions();
                ((Examen_corona)getActivity()).playWordSound(topic+String.valueOf(currentWordId));
                playSoundButton.setImageResource(R.drawable.button_playsound2);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enables the four options and the play button once the sound animation has
                // run.
                enableOptions();
                playSoundButton.setImageResource(R.drawable.button_playsound);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Played on the tapped layout when the answer is wrong.
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.wrong);
        loadQuestion();
        return rootView;
    }

    /**
     * The tag is the Integer word number set by loadQuestion, unboxed to compare it with
     * currentWordId.
     */
    private void checkAnswer(final LinearLayout option) {
        if (currentWordId == (int)option.getTag()) {
            // The default is 25 when no value is stored. A correct answer adds 1 below 50 and
            // resets negatives to 0. At 50 or more the score is set to 50. For example 49 becomes
            // 50, 50 stays 50, and -3 becomes 0.
            int puntuacion = prefs.getInt("puntuacion_listening", 25);
            if(puntuacion<50) {
                if (puntuacion < 0) {
                    puntuacion = 0;
                } else {
                    puntuacion = puntuacion + 1;
                }
            } else {
                puntuacion = 50;
            }
            SharedPreferences.Editor editor =prefs.edit();
            editor.putInt("puntuacion_listening", puntuacion );
            // commit writes synchronously, so the score is stored before the database step runs.
            editor.commit();

            // Opens the database for this single answer; it is closed again after the UPDATE.
            DatabaseHelper administrador = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
            SQLiteDatabase BaseDeDatos = administrador.getWritableDatabase();

            int puntuacionActual=0;
            Cursor fila = BaseDeDatos.rawQuery
                    ("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",new String[]{topic});
            // If no Topics row matches the topic, the score starts from 13.
            if (fila.moveToFirst()) puntuacionActual = fila.getInt(0);
            else puntuacionActual=13;
            fila.close();

            // The score is raised by 1 and clamped to 0..30, so 30 becomes 31 and is set back to
            // 30.
            puntuacionActual=puntuacionActual+1;
            if (puntuacionActual<0) puntuacionActual=0;
            if (puntuacionActual>30) puntuacionActual=30;

            BaseDeDatos.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{puntuacionActual, topic});
            BaseDeDatos.close();
            administrador.close();

            // Locks all input and dims the play button so no second answer can be given during the
            // feedback delays.
            disableOptions();
            option.setBackgroundResource(R.drawable.shadow_grey_correct);
            option.setPadding(shadowPadding,shadowPadding,shadowPadding,shadowPadding);
            playSoundButton.setAlpha(0.4f);
            playSoundButton.setEnabled(false);
            playSoundButton.setClickable(false);
            // The correct highlight shows for 500 ms, then switches to the select background.
            // After another 500 ms onWordSolved(true, 1) is sent, about one second after the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    option.setBackgroundResource(R.drawable.shadow_grey_select);
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            listener.onWordSolved(true,1);
                        }
                    }, 500);
                }
            }, 500);
        } else {
            // A wrong answer subtracts 1 while the score is between 1 and 50, and sets 0 or below
            // to 0. Above 50 the score is set to 50. For example 1 becomes 0, 0 stays 0, and 51
            // becomes 50.
            int puntuacion = prefs.getInt("puntuacion_listening", 25);
            if(puntuacion<=50) {
                if (puntuacion <= 0) {
                    puntuacion = 0;
                } else {
                    puntuacion = puntuacion - 1;
                }
            } else {
                puntuacion = 50;
            }
            SharedPreferences.Editor editor =prefs.edit();
            editor.putInt("puntuacion_listening", puntuacion);
            editor.commit();

            DatabaseHelper administrador = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
            SQLiteDatabase BaseDeDatos = administrador.getWritableDatabase();

            int puntuacionActual=0;
            Cursor fila = BaseDeDatos.rawQuery
                    ("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",new String[]{topic});
            if (fila.moveToFirst()) puntuacionActual = fila.getInt(0);
            else puntuacionActual=13;
            fila.close();

            // The score is lowered by 1 and clamped to 0..30, so 0 becomes -1 and is set back to
            // 0.
            puntuacionActual--;
            if (puntuacionActual<0) puntuacionActual=0;
            if (puntuacionActual>30) puntuacionActual=30;

            BaseDeDatos.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{puntuacionActual, topic});
            BaseDeDatos.close();
            administrador.close();

            disableOptions();
            // Shakes nothing else: the wrong animation and wrong background go only on the tapped
            // layout.
            option.startAnimation(wrongAnimation);
            option.setBackgroundResource(R.drawable.shadow_white_wrong);
            option.setPadding(shadowPadding,shadowPadding,shadowPadding,shadowPadding);

            playSoundButton.setAlpha(0.4f);
            playSoundButton.setEnabled(false);
            playSoundButton.setClickable(false);

            // After 500 ms the correct option is revealed and the chosen one reset to zero
            // padding. After another 500 ms the listener is told the answer was wrong; no
            // onWordSolved call is made on this path.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses correctOption, which loadQuestion set when it filled this question.
                    correctOption.setBackgroundResource(R.drawable.shadow_grey_correct);
                    correctOption.setPadding(shadowPadding,shadowPadding,shadowPadding,shadowPadding);
                    option.setBackgroundResource(R.drawable.shadow_white);
                    option.setPadding(zeroPadding,zeroPadding,zeroPadding,zeroPadding);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            correctOption.setBackgroundResource(R.drawable.shadow_grey_select);
                            correctOption.setPadding(shadowPadding,shadowPadding,shadowPadding,shadowPadding);
                            listener.onWordFailed(true);
                        }
                    }, 500);
                }
            }, 500);
        }
    }


    /**
     * Also disables the play button, but leaves its alpha alone; only checkAnswer dims it.
     */
    private void disableOptions(){
        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);
        option4.setEnabled(false);
        playSoundButton.setEnabled(false);
    }

    private void enableOptions(){
        option1.setEnabled(true);
        option2.setEnabled(true);
        option3.setEnabled(true);
        option4.setEnabled(true);
        playSoundButton.setEnabled(true);
    }

    /**
     * Picks the word to ask, fills the option layouts with it and distractors, and 400 ms later
     * starts the sound animation that plays the word and unlocks the options.
     */
    private void loadQuestion() {
        if(inCoronaMode){
            currentWordId = fixedWordId;
        }
        else {
            // The index wraps without a reshuffle: with wordCount 5, the word after order index 4
            // is order index 0, so the same sequence repeats.
            currentWordId = order.get(currentIndex);
            currentIndex++;
            if (currentIndex == wordCount) currentIndex = 0;
            Random generator = new Random();
            // nextInt(3)+1 gives 1, 2 or 3. The loop redraws until the value differs from the last
            // one. Since previousVariant starts at 1, the first question gets variant 2 or 3.
            variant = generator.nextInt(3) + 1;
            while (variant == previousVariant) {
                variant = generator.nextInt(3) + 1;
            }
            previousVariant = variant;
        }
        // Reshuffled each time so the distractors change between questions.
        Collections.shuffle(pool);

        if (questionMode == 1) {
            choices.clear();
            choices.add(currentWordId);
            // pool holds distinct numbers, so at most one of its first two entries equals the
            // current word. This adds exactly one distractor when wordCount is at least 2. The !=
            // unboxes the Integer, so values are compared and not references.
            for (int k = 0; k < 2; k++) {
                if (pool.get(k) != currentWordId) {
                    choices.add(pool.get(k));
                    break;
                }
            }
            // After shuffling, the slot holding the current word becomes correctOption. For
            // example, choices [5,2] with word 2 makes option2 correct.
            Collections.shuffle(choices);
            if (choices.get(0) == currentWordId) correctOption = option1;
            option1.setTag(choices.get(0));
            // Drawables and strings are looked up by the name topic plus word number, matching the
            // sound key built in the animation listener.
            imageView1.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView1.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(0)), "string", getActivity().getApplicationContext().getPackageName()));
            if (choices.get(1) == currentWordId) correctOption = option2;
            option2.setTag(choices.get(1));
            imageView2.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(1)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView2.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(1)), "string", getActivity().getApplicationContext().getPackageName()));
            // Variant 2 hides the words, variant 3 hides the pictures
            if (variant == 2) {
                textView1.setText("__________");
                textView2.setText("__________");
            } else if (variant == 3) {
                // The pictures are replaced with the drawable named "interrogante_" plus the
                // "type_trophy" argument.
                if(getArguments().containsKey("type_trophy")){
                    String type_trophy = getArguments().getString("type_trophy");
                    imageView1.setImageResource(getResources().getIdentifier("@drawable/interrogante_"+type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                    imageView2.setImageResource(getResources().getIdentifier("@drawable/interrogante_"+type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
                else{
                    if(inCoronaMode);
                }
            }
        }
        else {
            choices.clear();
            choices.add(currentWordId);
            // Up to five pool entries are scanned, skipping the current word and stopping at four
            // choices. For example, pool [4,2,7,1,9] with word 7 gives [7,4,2,1], and 9 is never
            // added. Filling four choices needs wordCount of at least 5.
            for (int k = 0; k < 5; k++) {
                if (pool.get(k) != currentWordId) {
                    if(choices.size() == 4) break;
                    else choices.add(pool.get(k));
                }
            }
            // Same slot-to-option mapping as in two-option mode, extended to option3 and option4.
            Collections.shuffle(choices);
            if (choices.get(0) == currentWordId) correctOption = option1;
            option1.setTag(choices.get(0));
            imageView1.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView1.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(0)), "string", getActivity().getApplicationContext().getPackageName()));
            if (choices.get(1) == currentWordId) correctOption = option2;
            option2.setTag(choices.get(1));
            imageView2.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(1)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView2.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(1)), "string", getActivity().getApplicationContext().getPackageName()));
            if (choices.get(2) == currentWordId) correctOption = option3;
            option3.setTag(choices.get(2));
            imageView3.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(2)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView3.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(2)), "string", getActivity().getApplicationContext().getPackageName()));
            if (choices.get(3) == currentWordId) correctOption = option4;
            option4.setTag(choices.get(3));
            imageView4.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(3)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView4.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(3)), "string", getActivity().getApplicationContext().getPackageName()));
            // Same variant handling as in two-option mode, applied to all four options.
            if (variant == 2) {
                textView1.setText("__________");
                textView2.setText("__________");
                textView3.setText("__________");
                textView4.setText("__________");
            } else if (variant == 3) {
                if(getArguments().containsKey("type_trophy")){
                    String type_trophy = getArguments().getString("type_trophy");
                    imageView1.setImageResource(getResources().getIdentifier("@drawable/interrogante_"+type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                    imageView2.setImageResource(getResources().getIdentifier("@drawable/interrogante_"+type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                    imageView3.setImageResource(getResources().getIdentifier("@drawable/interrogante_"+type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                    imageView4.setImageResource(getResources().getIdentifier("@drawable/interrogante_"+type_trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
                else{
                    if(inCoronaMode);
                }
            }
        }
        // Starts the sound animation 400 ms after the options are filled; its start and end
        // listeners play the word and then enable the options.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playSoundButton.startAnimation(soundAnimation);
            }
        }, 400);
    }
}

/*
 * Runs one picture-to-word quiz question. onCreateView reads the topic, word count, colour theme
 * and word number from the arguments, wires the four option boxes and calls loadNextQuestion,
 * which shows the word's picture and fills the boxes with the correct word plus shuffled
 * distractors. Each box's tag holds its word number, so onOptionClicked compares that tag with
 * correctWordIndex, plays the word's sound through the Examen_corona activity, and moves a
 * vocabulary score in SharedPreferences and the topic's score in the Topics table. After a timed
 * reveal, the activity (which onAttach requires to be a FragmentListener) is told through
 * onWordSolved or onWordFailed.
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

public class PictureWordQuizFragment extends Fragment{

    /**
     * Set in onAttach and used only from the delayed runnables in onOptionClicked.
     */
    FragmentListener listener;

    /**
     * Forms the drawable names shadow_<color> and shadow_<color>_wrong, and decides the option
     * text colour in setWorldTextColor.
     */
    private String worldColor;
    private String topic;
    /**
     * onCreateView always sets this to true, so the shown flow takes the fixed-word branches;
     * wordOrder, orderPosition and previousBlankMode are only initialised in the other branch.
     */
    private Boolean useSingleWordMode;
    private SharedPreferences preferences;

    private int wordCount;
    /**
     * 1 gives two options (boxes 1 and 2); any other value gives four.
     */
    private int quizMode;
    private int optionTextColor;
    private int fixedWordNumber;
    private int shadowPadding;
    /**
     * When 2, loadNextQuestion replaces every option's text with underscores after filling it.
     */
    private int blankMode;
    private int previousBlankMode;
    private int orderPosition;
    private int unusedCounter;
    /**
     * One-based word number; resource names are built as topic + number, for example topic
     * "animals" and 3 give "animals3".
     */
    private int correctWordIndex;

    private ArrayList<Integer> wordOrder;
    private ArrayList<Integer> currentChoices;
    private ArrayList<Integer> wordPool;

    private View rootView;

    private LinearLayout optionLayout1;
    private LinearLayout optionLayout2;
    private LinearLayout optionLayout3;
    private LinearLayout optionLayout4;
    /**
     * The box that holds the right answer, recorded by loadNextQuestion so a wrong click can still
     * highlight it.
     */
    private LinearLayout correctLayout;
    private LinearLayout wordLayout;

    private TextView optionText1;
    private TextView optionText2;
    private TextView optionText3;
    private TextView optionText4;
    private TextView wordText;

    private ImageView wordImage;

    private Animation wrongAnimation;

    /**
     * Scores one click: the tag set in loadNextQuestion decides right or wrong, both scores move
     * one step, the options are locked, and the listener is called about a second later.
     */
    private void onOptionClicked(LinearLayout clickedLayout){
       // The tag is an Integer and is unboxed here, so this compares word numbers, not object
       // identity.
       if(correctWordIndex == (int) clickedLayout.getTag()){

              ((Examen_corona)getActivity()).playWordSound(topic+String.valueOf(correctWordIndex));

               // The vocabulary score defaults to 25 and rises by one up to 50: 49 becomes 50, 50
               // stays 50, and a negative value resets to 0.
               int puntuacion=preferences.getInt("puntuacion_vocabulary", 25);
              int puntos= 0;
              if (puntuacion<50){
                  puntos=puntuacion;
                  if (puntos>=0) puntos = puntos+1;
                  else puntos=0;
              }else puntos=50;


              SharedPreferences.Editor editor = preferences.edit();
              editor.putInt("puntuacion_vocabulary", puntos);
              // commit writes synchronously, so the new score is stored before the database work
              // starts.
              editor.commit();


             SQLiteOpenHelper dbhelper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
             SQLiteDatabase db = dbhelper.getWritableDatabase();
             // A topic with no Topics row is treated as having score 13.
             Cursor cursor = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",new String[]{topic});
             int topicScore = 13;
             if(cursor.moveToFirst()) {
                 topicScore = cursor.getInt(0);
             }
             cursor.close();
             // The topic score is kept within 0 to 30: 30 plus one is stored as 30.
             topicScore=topicScore+1;
             if(topicScore<0){
                 topicScore=0;
             }
             if(topicScore>30){
                 topicScore=30;
             }
             db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{topicScore, topic});
             db.close();
             dbhelper.close();



            // Locks all four boxes so further clicks cannot score the same question again.
            disableOptions();


            // Padding is set again after the background change because a new background can
            // replace the view's padding.
            wordLayout.setBackgroundResource(R.drawable.shadow_grey_select);
            wordLayout.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
            wordText.setVisibility(View.VISIBLE);

            final TextView correctTextView = (TextView) clickedLayout.getChildAt(0);


            correctTextView.setBackgroundResource(R.drawable.shadow_grey_correct);
            correctTextView.setTextColor(Color.WHITE);



            // The outer runnable only posts the inner one, so onWordSolved arrives about 1000 ms
            // after the click, leaving the highlight visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWordSolved(true, 1);
                        }
                    }, 500);
                }
            }, 500);
        }else{
           ((Examen_corona)getActivity()).playWordSound(topic+String.valueOf(correctWordIndex));
           // On a wrong answer the score falls by one but not below 0: 25 becomes 24 and 0 stays
           // 0; any value above 50 is reset to 50.
           int puntuacion=preferences.getInt("puntuacion_vocabulary", 25);
              int puntos= 0;
              if (puntuacion<=50){
                  puntos=puntuacion;
                  if (puntos>0) puntos = puntos-1;
                  else puntos=0;
              }else puntos=50;

              SharedPreferences.Editor editor = preferences.edit();
              editor.putInt("puntuacion_vocabulary", puntos);
              editor.commit();

              SQLiteOpenHelper dbhelper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
              SQLiteDatabase db = dbhelper.getWritableDatabase();
              Cursor cursor = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",new String[]{topic});
              int topicScore = 13;
              if(cursor.moveToFirst()) {
                  topicScore = cursor.getInt(0);
              }
              cursor.close();
              // Same 0 to 30 clamp as the correct branch, so a topic at 0 stays at 0.
              topicScore=topicScore-1;
              if(topicScore<0){
                  topicScore=0;
              }
              if(topicScore>30){
                  topicScore=30;
              }
              db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{topicScore, topic});
              db.close();
              dbhelper.close();

            disableOptions();

            // The wrong animation plays on the clicked box while its text gets the theme's wrong
            // background below.
            clickedLayout.startAnimation(wrongAnimation);

            TextView clickedTextView = (TextView) clickedLayout.getChildAt(0);
            // The drawable is looked up by name, so each theme colour needs a shadow_<color>_wrong
            // drawable.
            clickedTextView.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_"+worldColor+"_wrong",
                    "drawable", getActivity().getApplicationContext().getPackageName()));
            // After 500 ms the right answer is revealed on correctLayout and the word under the
            // picture is shown; the failure callback follows 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    wordLayout.setBackgroundResource(R.drawable.shadow_grey_select);
                    wordLayout.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
                    wordText.setVisibility(View.VISIBLE);

                    TextView correctTextView = (TextView) correctLayout.getChildAt(0);

                    correctTextView.setBackgroundResource(R.drawable.shadow_grey_correct);
                    correctTextView.setTextColor(Color.WHITE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // After the correct answer has been shown, the listener is told the
                            // answer was wrong.
                            listener.onWordFailed(true);

                        }
                    }, 500);
                }
            }, 500);
        }

    }





    /**
     * Disables the clickable boxes; nothing in this code enables them again.
     */
    private void disableOptions(){
        optionLayout1.setEnabled(false);
        optionLayout2.setEnabled(false);
        optionLayout3.setEnabled(false);
        optionLayout4.setEnabled(false);
    }

    /**
     * Yellow and skygreen themes use black option text and all others white; must run before
     * onCreateView applies optionTextColor to the option texts.
     */
    private void setWorldTextColor(String worldColor){
        if(worldColor.equals("yellow") || worldColor.equals("skygreen")){
            optionTextColor = Color.BLACK;
        }else{
            optionTextColor = Color.WHITE;
        }
    }

    /**
     * Chooses the correct word, then builds and shuffles the answer list and writes each choice's
     * word number into its box's tag and its label into the text.
     */
    private void loadNextQuestion() {

        if (!useSingleWordMode) {

            // Walks the shuffled wordOrder and wraps to the start after the last word, so words
            // repeat in the same order after a full pass.
            correctWordIndex = wordOrder.get(orderPosition);

            orderPosition += 1;

            if (orderPosition == wordCount)
                orderPosition = 0;



            Random random = new Random();

            // nextInt(3) + 1 yields 1, 2 or 3; the loop redraws until it differs from the previous
            // mode, so with previousBlankMode starting at 1 the first question gets 2 or 3.
            blankMode = random.nextInt(3) + 1;

            // Evita repetir el mismo modo que en la pregunta anterior
            while (blankMode == previousBlankMode) {
                blankMode = random.nextInt(3) + 1;
            }

            previousBlankMode = blankMode;



            } else {

            // Picture and word text are only loaded here, from drawable and string resources named
            // topic + number.
            correctWordIndex = fixedWordNumber;


            wordImage.setImageResource(getResources().getIdentifier("@drawable/" + topic + correctWordIndex ,
                    "drawable", getActivity().getApplicationContext().getPackageName()));
            wordText.setText(getResources().getIdentifier("@string/" + topic + correctWordIndex ,
                    "string", getActivity().getApplicationContext().getPackageName()));

        }

        // Reshuffling the pool makes the distractors differ between questions.
        Collections.shuffle(wordPool);


         if (quizMode == 1) {

            currentChoices.clear();
            currentChoices.add(correctWordIndex);

            // At most one of the first two pool entries equals the correct word, so exactly one
            // distractor is added; the pool needs at least two words.
            for (int i = 0; i < 2; i++) {
                if (wordPool.get(i) != correctWordIndex) {
                    currentChoices.add(wordPool.get(i));
                    break;
                }
            }

            Collections.shuffle(currentChoices);
             // Shuffling decides which box is correct; correctLayout is only reassigned when the
             // matching slot holds the right word.
             if(currentChoices.get(0)==correctWordIndex) correctLayout= optionLayout1;
             optionLayout1.setTag(currentChoices.get(0));
             optionText1.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(currentChoices.get(0)),
                     "string", getActivity().getApplicationContext().getPackageName()));
             if(currentChoices.get(1)==correctWordIndex) correctLayout= optionLayout2;
             optionLayout2.setTag(currentChoices.get(1));
             optionText2.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(currentChoices.get(1)),
                     "string", getActivity().getApplicationContext().getPackageName()));
             // In blank mode the labels are overwritten, while the tags still identify each
             // choice.
             if (blankMode == 2) {
                 optionText1.setText("__________");
                 optionText2.setText("__________");
             }





        } else {

            currentChoices.clear();
            currentChoices.add(correctWordIndex);

            // Only the first five shuffled entries are scanned; at most one is the correct word,
            // so three distractors are always found, which needs wordCount of at least five.
            // Example: pool [3, 7, 1, 9, 4] with correct word 7 gives choices [7, 3, 1, 9].
            for (int i = 0; i < 5; i++) {
                if (wordPool.get(i) != correctWordIndex) {
                    if (currentChoices.size() == 4) {
                        break;
                    } else {
                        currentChoices.add(wordPool.get(i));
                    }
                }
            }

            // After shuffling, the loop below maps choices 0 to 3 onto boxes 1 to 4.
            Collections.shuffle(currentChoices);

             if(currentChoices.get(0)==correctWordIndex) correctLayout = optionLayout1;
             optionLayout1.setTag(currentChoices.get(0));
             optionText1.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(currentChoices.get(0)),
                     "string", getActivity().getApplicationContext().getPackageName()));
             if(currentChoices.get(1)==correctWordIndex) correctLayout = optionLayout2;
             optionLayout2.setTag(currentChoices.get(1));
             optionText2.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(currentChoices.get(1)),
                     "string", getActivity().getApplicationContext().getPackageName()));
             if(currentChoices.get(2)==correctWordIndex) correctLayout = optionLayout3;
             optionLayout3.setTag(currentChoices.get(2));
             optionText3.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(currentChoices.get(2)),
                     "string", getActivity().getApplicationContext().getPackageName()));
             if(currentChoices.get(3)==correctWordIndex) correctLayout = optionLayout4;
             optionLayout4.setTag(currentChoices.get(3));
             optionText4.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(currentChoices.get(3)),
                     "string", getActivity().getApplicationContext().getPackageName()));



             if (blankMode == 2) {
                 optionText1.setText("__________");
                 optionText2.setText("__________");
                 optionText3.setText("__________");
                 optionText4.setText("__________");
             }

         }
    }

    /**
     * The host activity must implement FragmentListener; otherwise attaching fails with a
     * ClassCastException naming the activity.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are opened here because onOptionClicked reads and writes the vocabulary
        // score in them.
        rootView = inflater.inflate(R.layout.minijuego5, container, false);
         preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        shadowPadding = getResources().getDimensionPixelSize(R.dimen.padding_shadow);


        // The arguments must hold topic, num_palabras_topic and mundo_color; wordCount sets the
        // range 1..wordCount for word numbers.
        topic = getArguments().getString("topic");
        wordCount = getArguments().getInt("num_palabras_topic");

        getArguments().getBoolean("corona");
        worldColor = getArguments().getString("mundo_color");
         System.out.println("type "+topic);
        System.out.println("num "+wordCount);

         // Forcing single-word mode means this fragment always shows the one word given by
         // num_word with four options.
         useSingleWordMode = true;

        setWorldTextColor(worldColor);
        if (useSingleWordMode) {
            quizMode = 2;
            blankMode = 1;
            unusedCounter = 0;

            // The word to quiz, one-based like every other word number here.
            fixedWordNumber =  getArguments().getInt("num_word");
            System.out.println("num_word "+fixedWordNumber);




        } else {

            quizMode = 1;
            blankMode = 1;
            previousBlankMode = 1;
            unusedCounter = 0;

            // Barajar el array de palabras para posterior uso (wordOrder)
            orderPosition = 0;
            wordOrder = new ArrayList<Integer>();

            // Fills wordOrder with 1..wordCount, e.g. wordCount 4 gives [1, 2, 3, 4] before
            // shuffling.
            for (int i = 1; i < wordCount + 1; i++)
                wordOrder.add(i);

            Collections.shuffle(wordOrder);
        }

        currentChoices = new ArrayList<Integer>();

        // Preparar el array wordPool para posterior uso
        wordPool = new ArrayList<Integer>();

        // The distractor pool holds every word number of the topic, including the correct one,
        // which loadNextQuestion skips.
        for (int i = 1; i < wordCount + 1; i++)
            wordPool.add(i);

        // Text sizes are fractions of the screen width in pixels, e.g. 1080 px gives 27 px option
        // text and about 19.4 px for the word.
        final double screenWidth = ScreenUtils.getScreenWidth(getActivity());

        optionLayout1 = rootView.findViewById(R.id.ll1);
        optionLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               System.out.println("hola");
                onOptionClicked(optionLayout1);
            }
        });

        optionLayout2 = rootView.findViewById(R.id.ll2);
        optionLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionClicked(optionLayout2);
            }
        });

        optionLayout3 = rootView.findViewById(R.id.ll3);
        optionLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionClicked(optionLayout3);
            }
        });

        optionLayout4 = rootView.findViewById(R.id.ll4);
        optionLayout4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionClicked(optionLayout4);
            }
        });


        optionText1 = rootView.findViewById(R.id.tv1);
        optionText2 = rootView.findViewById(R.id.tv2);
        optionText3 = rootView.findViewById(R.id.tv3);
        optionText4 = rootView.findViewById(R.id.tv4);

        wordImage = rootView.findViewById(R.id.iv_palabra);

        wordText = rootView.findViewById(R.id.tv_palabra);
        wordLayout = rootView.findViewById(R.id.ll_palabra);

        // Sizes are given in raw pixels so the screen-width scaling is not changed by display
        // density.
        optionText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.025));
        optionText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.025));
        optionText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.025));
        optionText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.025));

        wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.018));

        // Asignación del fondo y color de letra a las opciones de respuesta
        optionText1.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        // Uses the colour chosen by setWorldTextColor, which has already run.
        optionText1.setTextColor(optionTextColor);

        optionText2.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        optionText2.setTextColor(optionTextColor);

        optionText3.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        optionText3.setTextColor(optionTextColor);

        optionText4.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor,
                "drawable", getActivity().getApplicationContext().getPackageName()));
        optionText4.setTextColor(optionTextColor);

        // Animación de respuesta incorrecta
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.wrong);

        // Se carga la primera pregunta
        loadNextQuestion();


        // The first question is already loaded, so the view is shown filled.
        return rootView;
    }



}

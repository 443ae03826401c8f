/*
 * Runs one multiple-choice question that matches a word with its picture. onCreateView reads the
 * topic, the word count, the colour and the target word from the fragment arguments, wires four
 * option layouts to onAnswerClicked, and calls loadQuestion to fill them. loadQuestion picks the
 * correct word number and draws distractors from a shuffled pool of 1..wordCount. It stores each
 * option's word number as that layout's tag, and correctLayout records which layout holds the
 * right answer. A click compares the tag with correctIndex, adjusts a vocabulary score in shared
 * preferences and a per-topic score in the Topics table, plays the word sound, and after two
 * chained half-second delays reports the outcome to the FragmentListener.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class MinigameFragment extends Fragment {

    /**
     * Read from the "corona" argument, then overwritten in onCreateView; loadQuestion branches on
     * it to choose between the argument word and the shuffled order.
     */
    private Boolean coronaMode;
    /**
     * Host activity cast in onAttach; the click handlers report solved or failed words through it
     * once the feedback delays end.
     */
    FragmentListener listener;

    private String topic;
    /**
     * Words in a topic are numbered 1..wordCount, and resources are looked up by topic name plus
     * that number.
     */
    private int wordCount;
    /**
     * Selects both the shadow drawable behind the asked word ("shadow_" plus this value) and,
     * through chooseTextColor, the text colour.
     */
    private String worldColor;
    private int textColor;

    private SharedPreferences prefs;

    //Minigame variables
    private ArrayList<Integer> order;
    /**
     * Word numbers shown this round, the correct one included; its order is the order of layouts
     * 1..4.
     */
    private ArrayList<Integer> choices;
    /**
     * Every word number 1..wordCount, reshuffled each question so its first entries give random
     * distractors.
     */
    private ArrayList<Integer> pool;
    private int gameMode; //1: two options | 2: four options
    private int variant; //1: normal | 2: hide texts | 3: hide pictures
    /**
     * Variant of the previous question; the non-corona path redraws until the new variant differs
     * from it.
     */
    private int lastVariant;
    /**
     * Word number of the right answer; clicks compare layout tags against it, and it also names
     * the sound to play.
     */
    private int correctIndex;
    /**
     * Position in order of the next word to ask; it wraps to 0 after the last word.
     */
    private int pickIndex;
    private int attempts;
    /**
     * Padding applied while a layout shows a highlighted shadow; padding0 restores the plain
     * state.
     */
    private int paddingShadow;
    private int padding0;
    /**
     * Word to ask, taken from the "num_word" argument; loadQuestion copies it into correctIndex.
     */
    private int numWord;

    //layout references
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    /**
     * Set by loadQuestion to whichever layout carries correctIndex, so a wrong click can highlight
     * the right option.
     */
    private LinearLayout correctLayout;
    //layout inner references
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView wordText;


    //reference variables
    private Animation wrongAnimation;
    /**
     * Inflated view, kept so that findViewById can reach every option and the word label.
     */
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            listener = (FragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException( activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        //Inflate fragment
        rootView = inflater.inflate(R.layout.minijuego2, container, false);

        //Init preferences references
        prefs = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        //References
        padding0 = getResources().getDimensionPixelSize(R.dimen.padding0dp);
        // Shadow padding is read from resources once, so every highlight uses the same pixel
        // value.
        paddingShadow = getResources().getDimensionPixelSize(R.dimen.padding_shadow);

        //Get arguments
        topic = getArguments().getString("topic");
        // getArguments must be non-null here; every value below comes from the bundle the host
        // supplies.
        wordCount = getArguments().getInt("num_palabras_topic");
        coronaMode = getArguments().getBoolean("corona");
        worldColor = getArguments().getString("mundo_color");
        System.out.println("type " + topic);
        System.out.println("num " + wordCount);

        //Set text color
        chooseTextColor(worldColor);

        // Set up game by default (assignment: corona mode is always used)
        if(coronaMode = true){
            // Four options, normal variant, with the asked word given by the caller instead of the
            // shuffled order.
            gameMode = 2;
            variant = 1;
            attempts = 0;

            //get word to be teached
            numWord = getArguments().getInt("num_word");

            System.out.println("num_word " + numWord);


        }
        else{
            gameMode = 1;
            variant = 1;
            lastVariant = 1;
            attempts = 0;

            //Init pick reference
            pickIndex = 0;
            //Init index order
            order = new ArrayList<Integer>();
            // order holds 1..wordCount in random order, so successive questions walk through every
            // word once before repeating.
            for(int i = 1; i < wordCount + 1; i++)
                order.add(i);
            //Random shuffle order
            Collections.shuffle(order);
        }


        //Init arrays lists
        choices = new ArrayList<Integer>();
        pool = new ArrayList<Integer>();
        // Distractors are drawn from this pool, so it must cover the same 1..wordCount range that
        // correctIndex comes from.
        for(int i = 1; i < wordCount + 1; i++) {
            pool.add(i);
        }

        //Get display size
        double ratio = ScreenUtils.getScreenUnit(getActivity());

        //Init layout references with listeners
        layout1 = rootView.findViewById(R.id.ll1);
        // All four layouts route to onAnswerClicked, passing their own layout, whose tag
        // identifies the chosen word.
        layout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("hola");
                onAnswerClicked(layout1);
            }
        });
        layout2 = rootView.findViewById(R.id.ll2);
        layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAnswerClicked(layout2);
            }
        });
        layout3 = rootView.findViewById(R.id.ll3);
        layout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAnswerClicked(layout3);
            }
        });
        layout4 = rootView.findViewById(R.id.ll4);
        layout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAnswerClicked(layout4);
            }
        });

        //Get layout inner references
        imageView1 = rootView.findViewById(R.id.iv1);
        imageView2 = rootView.findViewById(R.id.iv2);
        imageView3 = rootView.findViewById(R.id.iv3);
        imageView4 = rootView.findViewById(R.id.iv4);
        textView1 = rootView.findViewById(R.id.tv1);
        textView2 = rootView.findViewById(R.id.tv2);
        textView3 = rootView.findViewById(R.id.tv3);
        textView4 = rootView.findViewById(R.id.tv4);
        wordText = rootView.findViewById(R.id.tv_palabra);

        //Set fonts & colors
        wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.025*ratio));
        // Text sizes scale with the screen unit: with a ratio of 1000, the asked word gets 25 px
        // and each option 18 px.
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.018*ratio));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.018*ratio));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.018*ratio));
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.018*ratio));

        // The drawable is resolved by name at run time, for example "shadow_yellow" for the yellow
        // world.
        wordText.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_"+ worldColor, "drawable",
                getActivity().getApplicationContext().getPackageName()));
        wordText.setTextColor(textColor);

        //Load animations
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.wrong);

        //Start game
        loadQuestion();

        // loadQuestion has already run, so the returned view shows a complete question.
        return rootView;
    }

    private void onAnswerClicked(LinearLayout layout){

        // Tags hold the word number set in loadQuestion; the cast unboxes the tag, so the
        // comparison is by value.
        //Correct answer
        if(correctIndex == (int) layout.getTag()){

                // The vocabulary score starts at 25 when unset and is kept within 0..50. A right
                // answer adds 1: 25 becomes 26, 49 becomes 50, 50 or more becomes 50. A stored 0
                // becomes 1, and less than 0 becomes 0.
                int puntuacionVocabulario = prefs.getInt("puntuacion_vocabulary", 25);
                if(puntuacionVocabulario < 50){
                    if (puntuacionVocabulario < 0)
                        puntuacionVocabulario = 0;
                    else {
                        puntuacionVocabulario = puntuacionVocabulario + 1;
                    }
                }
                else
                    puntuacionVocabulario = 50;
                //save vocabulary score
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("puntuacion_vocabulary", puntuacionVocabulario);
                edit.commit();

                // The topic score lives in SQLite, in the Topics row whose nombre_resources equals
                // the topic argument.
                DatabaseHelper admin = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
                SQLiteDatabase db = admin.getWritableDatabase();
                Cursor fila;
                int puntuacionTopic = 0;
                int nuevaPuntuacionTopic;

                fila = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ", new String[]{topic});

                if (fila.moveToFirst()) {
                    puntuacionTopic = fila.getInt(0);
                }
                else{
                    // When no row matches, the score starts from 13; the UPDATE below then matches
                    // no row, so nothing is stored.
                    puntuacionTopic = 13;
                }
                fila.close();

                // The new topic score is the old one plus 1, kept within 0..30: 13 becomes 14, 30
                // stays 30, 35 becomes 30, -5 becomes 0.
                if (puntuacionTopic + 1 < 0){
                    nuevaPuntuacionTopic = 0;
                }
                else if (puntuacionTopic + 1 <= 30){
                    nuevaPuntuacionTopic = puntuacionTopic + 1;
                } else
                    nuevaPuntuacionTopic = 30;

                // Parameter binding passes the topic as a value, not as part of the SQL text.
                db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{nuevaPuntuacionTopic, topic});
                db.close();
                admin.close();

            //disable layouts touch events
            disableOptions();

            //reproduce word
            ((Examen_corona)getActivity()).playWordSound(topic+String.valueOf(correctIndex));
            // Marks the chosen layout as correct; the delayed task below swaps it to the select
            // shadow.
            layout.setBackgroundResource(R.drawable.shadow_grey_correct);

            // The padding is set again after the background change so the shadow inset stays
            // consistent.
            layout.setPadding(paddingShadow, paddingShadow, paddingShadow, paddingShadow);


            //disable word button
            wordText.setVisibility(View.INVISIBLE);
            // The asked word is hidden and made inert once the answer is known.
            wordText.setEnabled(false);
            wordText.setClickable(false);

            //undo pressed effect after 0.5 secs
            new Handler().postDelayed(new Runnable(){
                // Runs on the thread that created the Handler, the UI thread for a click, so
                // touching views here is allowed.
                public void run() {
                    //undo pressed effect
                    layout.setBackgroundResource(R.drawable.shadow_grey_select);

                    //notify listener after 0.5 secs
                    new Handler().postDelayed(new Runnable(){
                        public void run() {

                            // Reaches the listener about one second after the click, after the two
                            // 500 ms delays.
                            listener.onWordSolved(true, 1);
                        }
                    }, 500);
                }
            }, 500);
        }
        //Wrong answer
        else {

                int puntuacionVocabulario = prefs.getInt("puntuacion_vocabulary", 25);
                // A wrong answer subtracts 1 within 0..50: 25 becomes 24, 50 becomes 49, 0 or less
                // becomes 0, and more than 50 becomes 50.
                if(puntuacionVocabulario <= 50){
                    if (puntuacionVocabulario <= 0)
                        puntuacionVocabulario = 0;
                    else {
                        puntuacionVocabulario = puntuacionVocabulario - 1;
                    }
                }
                else
                    puntuacionVocabulario = 50;
                //save vocabulary score
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("puntuacion_vocabulary", puntuacionVocabulario);
                edit.commit();

                DatabaseHelper admin = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
                SQLiteDatabase db = admin.getWritableDatabase();
                Cursor fila;
                int puntuacionTopic = 0;
                int nuevaPuntuacionTopic;

                fila = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ", new String[]{topic});

                if (fila.moveToFirst() == true) {
                    puntuacionTopic = fila.getInt(0);
                }
                else{
                    puntuacionTopic = 13;
                }
                fila.close();

                // Same 0..30 clamp as the right-answer path, but lowering by one: 13 becomes 12, 0
                // stays 0, 40 becomes 30.
                if (puntuacionTopic - 1 < 0){
                    nuevaPuntuacionTopic = 0;
                }
                else if (puntuacionTopic - 1 <= 30){
                    nuevaPuntuacionTopic = puntuacionTopic - 1;
                } else
                    nuevaPuntuacionTopic = 30;

                db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{nuevaPuntuacionTopic, topic});
                db.close();
                admin.close();

            //disable layouts touch events
            disableOptions();

            //reproduce word
            ((Examen_corona)getActivity()).playWordSound(topic+String.valueOf(correctIndex));
            // The shake animation and the wrong-answer background start together on the chosen
            // layout.
            layout.startAnimation(wrongAnimation);
            layout.setBackgroundResource(R.drawable.shadow_white_wrong);
            layout.setPadding(paddingShadow, paddingShadow, paddingShadow, paddingShadow);

            //show correct answer after 0.5 secs
            new Handler().postDelayed(new Runnable(){
                // correctLayout must have been set by loadQuestion, since the right answer is
                // highlighted through it.
                public void run() {
                    //highlight correct answer
                    correctLayout.setBackgroundResource(R.drawable.shadow_grey_correct);

                    // The right answer now gets the shadow padding that the wrong one loses below.
                    correctLayout.setPadding(paddingShadow, paddingShadow, paddingShadow, paddingShadow);

                    //undo pressed effect
                    layout.setBackgroundResource(R.drawable.shadow_white);
                    // Zero padding returns the wrongly chosen layout to its plain look.
                    layout.setPadding(padding0, padding0, padding0, padding0);

                    //disable word button
                    wordText.setVisibility(View.INVISIBLE);
                    wordText.setEnabled(false);
                    wordText.setClickable(false);

                    //notify listener after 0.5 secs
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            //undo pressed effect on correct
                            correctLayout.setBackgroundResource(R.drawable.shadow_grey_select);
                            correctLayout.setPadding(paddingShadow, paddingShadow, paddingShadow, paddingShadow);

                            // On a wrong answer the options stay disabled and the listener is
                            // told through onWordFailed, not onWordSolved.
                            listener.onWordFailed(true);
                        }
                    }, 500);

                }
            }, 500);
        }

    }

    /**
     * Only the four option layouts are disabled, so a second click cannot score twice; the word
     * label is handled by each answer path.
     */
    private void disableOptions(){
        layout1.setEnabled(false);
        layout2.setEnabled(false);
        layout3.setEnabled(false);
        layout4.setEnabled(false);
    }

    /**
     * Black text is used on the "yellow" and "skygreen" backgrounds and white on every other; a
     * null colour throws.
     */
    private void chooseTextColor(String color){
        if(color.equals("yellow") || color.equals("skygreen"))
            textColor = Color.BLACK;
        else
            textColor = Color.WHITE;
    }

    /**
     * Chooses correctIndex, builds choices from pool, then writes each choice's tag, picture and
     * text into the layouts for the current gameMode and variant.
     */
    private void loadQuestion(){
        //pick the word to ask
        if (coronaMode == false) {

            // The next word comes from the shuffled order; with wordCount 3, pickIndex goes 0, 1,
            // 2 and then back to 0.
            correctIndex = order.get(pickIndex);
            pickIndex++;
            if(pickIndex == wordCount)
                pickIndex = 0;

            //pick a variant different from the last one
            Random rand = new Random();
            // rand.nextInt(3) + 1 gives 1, 2 or 3; the loop repeats until the value differs from
            // lastVariant.
            variant = rand.nextInt(3) + 1;
            while(variant == lastVariant)
                variant = rand.nextInt(3) + 1;
            lastVariant = variant;

        }else {
            // The word to ask is fixed by the argument, so variant keeps the value set in
            // onCreateView.
            correctIndex=numWord;
        }

        //Shuffle pool to pick the wrong options
        Collections.shuffle(pool);

        // Two-option mode reads at most pool[0] and pool[1]; at most one of them can equal
        // correctIndex, so one distractor is found when the pool has at least two words.
        if (gameMode == 1) {
            //Select 1 random word different than correct using pool
            choices.clear();
            choices.add(correctIndex);
            int choicesCount = 1;
            for (int j = 0; j < 2; j++) {
                // Both sides compare as int values after unboxing, so equal word numbers match
                // even as separate Integer objects.
                if(pool.get(j) != correctIndex){
                    choices.add(pool.get(j));
                    choicesCount++;
                    if(choicesCount == 2)
                        break;
                }

            }

            //Shuffle in random order texts with references
            Collections.shuffle(choices);
        }
        else {
            //Select 3 random words different than correct using pool
            choices.clear();
            choices.add(correctIndex);

            int choicesCount = 1;
            // Reads at most the first five pool entries and stops once four options exist; at most
            // one of those five equals correctIndex, so three distractors are found when the pool
            // holds at least five words.
            for (int j = 0; j < 5; j++) {
                if (pool.get(j) != correctIndex) {
                    //Add words until there are 4 options
                    if (choicesCount != 4) {
                        choices.add(pool.get(j));
                        choicesCount++;
                    } else {
                        break;
                    }
                }
            }
            //Shuffle in random order texts with references
            Collections.shuffle(choices);
        }

        // choices.get(0) and get(1) go to layouts 1 and 2 in order, and the one equal to
        // correctIndex becomes correctLayout.
        if(gameMode == 1) {
            if (choices.get(0) == correctIndex) {
                correctLayout = layout1;
            }
            // The tag keeps the word number that onAnswerClicked later compares with correctIndex.
            layout1.setTag(choices.get(0));
            // Picture and text are found by name as topic plus word number, for example topic "x"
            // and word 3 give drawable and string "x3".
            imageView1.setImageResource(getResources().getIdentifier("@drawable/"+topic + String.valueOf(choices.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView1.setText(getResources().getIdentifier("@string/"+topic + String.valueOf(choices.get(0)), "string", getActivity().getApplicationContext().getPackageName()));
            if (choices.get(1) == correctIndex) {
                correctLayout = layout2;
            }
            layout2.setTag(choices.get(1));
            imageView2.setImageResource(getResources().getIdentifier("@drawable/"+topic + String.valueOf(choices.get(1)), "drawable", getActivity().getApplicationContext().getPackageName()));
            textView2.setText(getResources().getIdentifier("@string/"+topic + String.valueOf(choices.get(1)), "string", getActivity().getApplicationContext().getPackageName()));

            // Variant 2 blanks the option texts so only the pictures remain; variant 3 swaps the
            // pictures for a question-mark image; variant 1 leaves both.
            switch (variant) {
                case 2: //fill gap
                    textView1.setText("__________");
                    textView2.setText("__________");
                    break;

                case 3: //guess the picture
                    // The placeholder image is used only when a "type_trophy" argument exists;
                    // otherwise the word pictures stay visible.
                    if(getArguments().containsKey("type_trophy")){
                        String trophyType = getArguments().getString("type_trophy");
                        imageView1.setImageResource(getResources().getIdentifier("@drawable/interrogante_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));
                        imageView2.setImageResource(getResources().getIdentifier("@drawable/interrogante_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                    else {
                        if(coronaMode){
                        }
                    }
                    break;

            }
        }
            else {
                // Four-option mode places choices 0..3 into layouts 1..4, each tagged with its
                // word number, and records the layout holding correctIndex.
                if (choices.get(0) == correctIndex) {
                    correctLayout = layout1;
                }
                layout1.setTag(choices.get(0));
                imageView1.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(0)), "drawable", getActivity().getApplicationContext().getPackageName()));
                textView1.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(0)), "string", getActivity().getApplicationContext().getPackageName()));
                if (choices.get(1) == correctIndex) {
                    correctLayout = layout2;
                }
                layout2.setTag(choices.get(1));
                imageView2.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(1)), "drawable", getActivity().getApplicationContext().getPackageName()));
                textView2.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(1)), "string", getActivity().getApplicationContext().getPackageName()));

                if (choices.get(2) == correctIndex) {
                    correctLayout = layout3;
                }
                layout3.setTag(choices.get(2));
                imageView3.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(2)), "drawable", getActivity().getApplicationContext().getPackageName()));
                textView3.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(2)), "string", getActivity().getApplicationContext().getPackageName()));
                if (choices.get(3) == correctIndex) {
                    correctLayout = layout4;
                }
                layout4.setTag(choices.get(3));
                imageView4.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(choices.get(3)), "drawable", getActivity().getApplicationContext().getPackageName()));
                textView4.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(choices.get(3)), "string", getActivity().getApplicationContext().getPackageName()));

                // Only the four-option path writes the asked word into wordText, using the same
                // topic-plus-number string name.
                wordText.setText(getResources().getIdentifier("@string/" + topic + correctIndex, "string", getActivity().getApplicationContext().getPackageName()));
                // Same variants as the two-option path, applied to all four option texts or
                // images.
                switch (variant) {
                    case 2: //fill gap
                        textView1.setText("__________");
                        textView2.setText("__________");
                        textView3.setText("__________");
                        textView4.setText("__________");
                        break;

                    case 3: //guess the picture
                        if (getArguments().containsKey("type_trophy")) {
                            String trophyType = getArguments().getString("type_trophy");
                            imageView1.setImageResource(getResources().getIdentifier("@drawable/interrogante_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));
                            imageView2.setImageResource(getResources().getIdentifier("@drawable/interrogante_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));
                            imageView3.setImageResource(getResources().getIdentifier("@drawable/interrogante_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));
                            imageView4.setImageResource(getResources().getIdentifier("@drawable/interrogante_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));

                        } else {
                            if (coronaMode) {
                            }
                        }
                        break;

                }
            }
        }
}

/*
 * Runs a matching round in which four picture cards and four word buttons are filled from two
 * separately shuffled copies of the four words passed as arguments, and the player pairs a card
 * with a button in either order. onClick keeps at most one picked card and one picked button, and
 * once both are set it compares their tags and calls handleCorrectMatch or handleWrongMatch. Both
 * handlers adjust a shared vocabulary score in preferences, disable all input, and after timed
 * delays clear the selection and either re-enable input or notify the host through
 * FragmentListener. onAttach must supply the listener first, and onCreateView must read the
 * arguments and collect the views before setupRound places the words.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * Acts as the click listener for every card and word button, so one onClick handles both and tells
 * them apart by which list holds the clicked view.
 */
public class WordMatchFragment extends Fragment implements View.OnClickListener
{
    
    /**
     * Host activity cast in onAttach; it gets onWordSolved once every pair is matched and
     * onWordFailed after each wrong pair.
     */
    FragmentListener listener;

    private View rootView;
    private Animation wrongAnimation;
    private String firstWord;
    private String secondWord;
    private String thirdWord;
    private String fourthWord;
    private ArrayList<ImageView> imageViews;
    private ArrayList<TextView> textViews;
    private ArrayList<TextView> captionViews;
    private ArrayList<LinearLayout> cardLayouts;
    /**
     * True while a card is picked, and selectedLayout is set only while this is true; textSelected
     * and selectedTextView follow the same rule for word buttons.
     */
    private Boolean layoutSelected;
    private Boolean textSelected;
    private double screenWidth;
    /**
     * Correct pairs so far, compared with pairTotal after each correct match to choose between
     * ending the round and re-enabling input.
     */
    private int answeredCount;
    private int pairTotal;
    private int itemCount;
    private int normalPadding;
    private int selectedPadding;
    private String worldColor;
    private LinearLayout selectedLayout;
    private int textColor;
    private TextView selectedTextView;
    ArrayList<String> wordList;
    private Boolean crownMode;
    /**
     * Shuffled queues that placeItems takes from the front, image keys for cards and label keys
     * for buttons; both are empty once placement finishes.
     */
    ArrayList<String> imageKeys;
    ArrayList<String> labelKeys;
    private SharedPreferences preferences;
    /**
     * Raises the stored score by one and keeps it within 0 to 50, e.g. 25 becomes 26, 50 or 60
     * becomes 50, and -3 becomes 0; the default of 25 applies when nothing is stored yet.
     */
    private void handleCorrectMatch(String word)
    {
        int score = preferences.getInt("puntuacion_vocabulary", 25);
        if (score < 50)
        {
            if (score >= 0)
            {
                score = score + 1;
            }
            else
            {
                score = 0;
            }
        }
        else
        {
            score = 50;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("puntuacion_vocabulary", score);
        editor.commit();

        // Input stays frozen during the 500 ms feedback, so a third tap cannot change the
        // selection fields that the delayed task clears.
        disableAllButtons();

        if (crownMode)
        {
            ((Examen_corona) getActivity()).playWordSound(word);
        }
        answeredCount++;
        // The matched word button is hidden and can't be tapped again, while its card stays
        // visible but unclickable, so neither can join another pair.
        selectedTextView.setEnabled(false);
        selectedTextView.setClickable(false);
        selectedTextView.setVisibility(View.INVISIBLE);
        selectedLayout.setBackgroundResource(R.drawable.shadow_grey_correct);
        selectedLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
        selectedLayout.setClickable(false);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                selectedLayout.setBackgroundResource(R.drawable.shadow_grey_select);
                selectedTextView = null;
                selectedLayout = null;
                layoutSelected = false;
                textSelected = false;
                // E.g. the fourth correct match makes answeredCount 4, equal to pairTotal, so
                // input stays disabled and onWordSolved(true, 4) fires about one second after the
                // last pick.
                if (answeredCount == pairTotal)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onWordSolved(true, 4);
                        }
                    }, 500);
                }
                else
                {
                    enableAllButtons();
                }
            }
        }, 500);
    }

    /**
     * Disables every card and button, matched ones included; enableAllButtons turns them all back
     * on, but matched items stay unclickable because handleCorrectMatch also cleared their
     * clickable flag.
     */
    private void disableAllButtons()
    {
        for (LinearLayout ll : cardLayouts)
        {
            ll.setEnabled(false);
        }
        for (TextView tv : textViews)
        {
            tv.setEnabled(false);
        }
    }

    private void highlightLayout(LinearLayout ll)
    {
        ll.setBackgroundResource(R.drawable.shadow_white_select);
        ll.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
    }

    /**
     * Picks the drawable by name in the app package, e.g. a world color of yellow gives
     * shadow_yellow_select.
     */
    private void highlightTextView(TextView tv, String color)
    {
        tv.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + color + "_select", "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    private void enableAllButtons()
    {
        for (LinearLayout ll : cardLayouts)
        {
            ll.setEnabled(true);
        }
        for (TextView tv : textViews)
        {
            tv.setEnabled(true);
        }
    }

    /**
     * Lowers the stored score by one within 0 to 50, e.g. 25 becomes 24, while 0 stays 0 and 51
     * becomes 50.
     */
    private void handleWrongMatch()
    {
        int score = preferences.getInt("puntuacion_vocabulary", 25);
        if (score <= 50)
        {
            if (score > 0)
            {
                score = score - 1;
            }
            else
            {
                score = 0;
            }
        }
        else
        {
            score = 50;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("puntuacion_vocabulary", score);
        editor.commit();

        disableAllButtons();
        // Both picked items shake and show wrong-state backgrounds, with the button using the
        // world-colored variant shadow_<color>_wrong.
        selectedTextView.startAnimation(wrongAnimation);
        selectedTextView.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor + "_wrong", "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedLayout.startAnimation(wrongAnimation);
        selectedLayout.setBackgroundResource(R.drawable.shadow_white_wrong);
        selectedLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A game left within the delay is detached, with no resources to reset it from.
                if (!isAdded())
                {
                    return;
                }
                selectedTextView.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", getActivity().getApplicationContext().getPackageName()));
                selectedLayout.setBackgroundResource(R.drawable.shadow_white);
                selectedLayout.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
                selectedTextView = null;
                selectedLayout = null;
                layoutSelected = false;
                textSelected = false;
                // The buttons come back, and the listener is told, only after a second 500
                // ms, about one second after the wrong pick.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        enableAllButtons();
                        listener.onWordFailed(true);
                    }
                }, 500);
            }
        }, 500);
    }
    /**
     * Yellow and skygreen word buttons get black text and every other world color gets white,
     * presumably for contrast against the colored background.
     */
    private void chooseTextColor(String color)
    {
        if (color.equals("yellow") || color.equals("skygreen"))
        {
            textColor = Color.BLACK;
        }
        else
        {
            textColor = Color.WHITE;
        }
    }

    /**
     * Index i ties card, image, caption and button i together. The card, its image and caption
     * take the next image key, while the button takes the next label key, so card i and button i
     * usually show different words. Each queue must hold at least itemCount keys.
     */
    private void placeItems()
    {
        ImageView iv;
        TextView tv;
        TextView statictv;
        LinearLayout ll;
        String imageKey;
        String labelKey;
        for (int i = 0; i < itemCount; i++)
        {
            iv = imageViews.get(i);
            tv = textViews.get(i);
            statictv = captionViews.get(i);
            ll = cardLayouts.get(i);
            imageKey = imageKeys.get(0);
            imageKeys.remove(0);
            // The tag carries the word so onClick can decide a match by comparing a card's tag
            // with a button's tag.
            ll.setTag(imageKey);
            ll.setOnClickListener(this);
            setImage(iv, imageKey);
            // The caption under each picture shows the same word as the card's image key.
            setLabel(statictv, imageKey);
            labelKey = labelKeys.get(0);
            labelKeys.remove(0);
            tv.setTag(labelKey);
            tv.setOnClickListener(this);
            setLabel(tv, labelKey);
        }
    }

    /**
     * Copies the four words into two lists and shuffles each on its own, so the card order and the
     * button order are independent.
     */
    private void setupRound()
    {
        imageKeys = new ArrayList<String>();
        labelKeys = new ArrayList<String>();
        for (int i = 0; i < wordList.size(); i++)
        {
            imageKeys.add(wordList.get(i));
            labelKeys.add(wordList.get(i));
        }
        Collections.shuffle(imageKeys);
        Collections.shuffle(labelKeys);
        placeItems();
    }

    /**
     * Uses the drawable whose resource name is exactly the word key.
     */
    private void setImage(ImageView iv, String key)
    {
        iv.setImageResource(getResources().getIdentifier("@drawable/" + key, "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * Uses the string resource whose name is exactly the word key.
     */
    private void setLabel(TextView tv, String key)
    {
        tv.setText(getResources().getString(getResources().getIdentifier("@string/" + key, "string", getActivity().getApplicationContext().getPackageName())));
    }

    /**
     * Gives every word button the plain world-colored background shadow_<color>, the same resource
     * resetTextView restores for a single button.
     */
    private void applyWorldBackground(String color)
    {
        for (TextView tv : textViews)
        {
            tv.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + color, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
    }

    private void setTextViewsColor(int color)
    {
        for (TextView tv : textViews)
        {
            tv.setTextColor(color);
        }
    }

    /**
     * Restores a card to its unpicked white background and normal padding after highlightLayout.
     */
    private void resetLayout(LinearLayout ll)
    {
        ll.setBackgroundResource(R.drawable.shadow_white);
        ll.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
    }

    private void resetTextView(TextView tv, String color)
    {
        tv.setBackgroundResource(getResources().getIdentifier("@drawable/shadow_" + color, "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (FragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrows with the activity's name, so a host that lacks FragmentListener fails at
            // attach time with a clear message.
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }

    }

    /**
     * Inflates the game layout and sets up the round
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.minijuego1, container, false);

        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Reads the four words, crown mode and world color from the arguments.
        firstWord = getArguments().getString("palabra1");
        secondWord = getArguments().getString("palabra2");
        thirdWord = getArguments().getString("palabra3");
        fourthWord = getArguments().getString("palabra4");
        crownMode = getArguments().getBoolean("corona");
        worldColor = getArguments().getString("mundo_color");

        // Both counts are fixed at four, matching the four words in wordList and the four view ids
        // looked up below.
        pairTotal = 4;
        itemCount = 4;
        chooseTextColor(worldColor);
        // Starts with nothing picked, so the first tap on either side only highlights.
        layoutSelected = textSelected = false;
        ScreenUtils.initialize(getActivity());
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        normalPadding = getResources().getDimensionPixelSize(R.dimen.padding0dp);
        selectedPadding = getResources().getDimensionPixelSize(R.dimen.padding_shadow);
        wordList = new ArrayList<String>();
        wordList.add(firstWord);
        wordList.add(secondWord);
        wordList.add(thirdWord);
        wordList.add(fourthWord);
        imageViews = new ArrayList<ImageView>();
        textViews = new ArrayList<TextView>();
        captionViews = new ArrayList<TextView>();
        cardLayouts = new ArrayList<LinearLayout>();

        TextView tempTV;
        ImageView tempIV;
        LinearLayout tempLL;
        // Finds views by generated ids iv0..iv3, textView0..textView3, tv0..tv3 and ll0..ll3, so
        // index i of each list belongs to the same slot.
        for (int i = 0; i < itemCount; ++i)
        {
            tempIV = rootView.findViewById(getResources().getIdentifier("iv" + i, "id", getActivity().getPackageName()));
            imageViews.add(tempIV);
            tempTV = rootView.findViewById(getResources().getIdentifier("textView" + i, "id", getActivity().getPackageName()));
            // Text size scales with screen width, e.g. 1080 px wide gives 1080 * 0.018 = 19.44 px.
            tempTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.018));
            textViews.add(tempTV);
            tempTV = rootView.findViewById(getResources().getIdentifier("tv" + i, "id", getActivity().getPackageName()));
            tempTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth * 0.018));
            captionViews.add(tempTV);
            tempLL = rootView.findViewById(getResources().getIdentifier("ll" + i, "id", getActivity().getPackageName()));
            cardLayouts.add(tempLL);
        }

        // The buttons get their color and text color before setupRound fills and tags them.
        applyWorldBackground(worldColor);
        setTextViewsColor(textColor);
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.wrong);
        setupRound();
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // Cards and buttons are told apart by list membership, and any other view is ignored.
        if (cardLayouts.contains(v))
        {
            LinearLayout tempLL = (LinearLayout) v;
            if (!layoutSelected)
            {
                layoutSelected = true;
                selectedLayout = tempLL;
                highlightLayout(tempLL);
                // A card picked while a button is already picked completes the pair, so the tags
                // are compared right away.
                if (textSelected)
                {
                    if (selectedTextView.getTag().equals(selectedLayout.getTag()))
                    {
                        handleCorrectMatch((String) selectedTextView.getTag());
                    }
                    else
                    {
                        handleWrongMatch();
                    }
                }
            }
            else
            {
                // Tapping the picked card again, found by an equal tag, clears the pick, while
                // tapping another card moves the highlight to it.
                if (tempLL.getTag().equals(selectedLayout.getTag()))
                {
                    resetLayout(selectedLayout);
                    selectedLayout = null;
                    layoutSelected = false;
                }
                else
                {
                    resetLayout(selectedLayout);
                    selectedLayout = tempLL;
                    highlightLayout(tempLL);
                }
            }
        }
        else if (textViews.contains(v))
        {
            TextView tempTV = (TextView) v;
            if (!textSelected)
            {
                textSelected = true;
                selectedTextView = tempTV;
                highlightTextView(tempTV, worldColor);
                // A button picked while a card is already picked completes the pair, mirroring the
                // card branch above.
                if (layoutSelected)
                {
                    if (selectedTextView.getTag().equals(selectedLayout.getTag()))
                    {
                        handleCorrectMatch((String) selectedTextView.getTag());
                    }
                    else
                    {
                        handleWrongMatch();
                    }
                }
            }
            else
            {
                // Tapping the picked button again clears it, while another button takes over the
                // highlight after the old one is reset.
                if (tempTV.getTag().equals(selectedTextView.getTag()))
                {
                    resetTextView(selectedTextView, worldColor);
                    selectedTextView = null;
                    textSelected = false;
                }
                else
                {
                    resetTextView(selectedTextView, worldColor);
                    selectedTextView = tempTV;
                    highlightTextView(tempTV, worldColor);
                }
            }
        }
    }
}

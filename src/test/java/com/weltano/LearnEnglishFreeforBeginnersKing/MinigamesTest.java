/*
 * Plays each of the seven minigames inside a practice Examen_corona whose only topic is "pet", and
 * checks what each answer does to the stored scores and to the exam's counters. start launches the
 * exam from a practice intent, host has the exam's own CreateFragment build a game for a key and
 * swaps it into the exam's container, and answer replies right or wrong through real taps. idle
 * advances the main looper's clock so delayed callbacks run. Scores are then read from the
 * "MisPreferencias" preferences (one per practice kind, 25 when unset) and from the "pet" row of
 * the Topics table.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each minigame hosted by a practice exam (Examen_corona, "Practicar") over the topic "pet", whose
 * eight words all fit the spelling games, so every key pet1..pet8 is one of the exam's words. The
 * exam's own CreateFragment builds the minigame for the key "pet1" ("dog"); the answers go through
 * the minigame's click handlers and its callbacks are read on the exam's right/wrong counters and
 * progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MinigamesTest {
    /**
     * The Robolectric application, used here for resource lookups, preferences and the database.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Per game id: the practice kind that draws it (1: none) and the score it keeps. */
    static final String[] KIND = {"", "vocabulary", "vocabulary", "listening", "listening", "vocabulary", "writing", "writing"};
    /**
     * KIND and GAME share the game id 1..7 as index; slot 0 of each ("" and null) is never read,
     * because every test passes ids from 1 up, and host asserts that CreateFragment returns
     * exactly GAME[game].
     */
    static final Class<?>[] GAME = {null, WordMatchFragment.class, MinigameFragment.class, PictureMatchFragment.class,
            ListeningExerciseFragment.class, PictureWordQuizFragment.class, ListeningSpellingFragment.class, SpellingFragment.class};
    /**
     * LL[i] is the clickable container of option i and TV[i] its text; option relies on this
     * pairing to turn the text "dog" into the view to tap.
     */
    static final int[] LL = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4};
    static final int[] TV = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};

    /**
     * Game 2 names the word and offers pictures; after the wrong tap the right picture is
     * highlighted and the tapped one stays plain.
     */
    @Test
    public void minigame2ShowsTheWordAndScoresVocabulary() {
        View root = playRightThenWrong(2);
        // The root is the second round, so this checks that the game still shows the word for
        // "pet1".
        assertEquals("dog", text(root, R.id.tv_palabra));
        assertEquals("the right picture is shown", R.drawable.shadow_grey_select, background(option(root, true)));
        assertEquals(R.drawable.shadow_white, background(option(root, false)));
    }

    /**
     * Game 3 plays the word and offers pictures; it is also built once outside a corona exam.
     */
    @Test
    public void minigame3PicturesForTheSpokenWordScoreListening() {
        View root = playRightThenWrong(3);
        assertEquals(R.drawable.shadow_grey_select, background(option(root, true)));
        // outside a corona exam it asks its own word order on two options, not four
        root = host(start(KIND[3]), 3, "pet1", false);
        // A null tag on the third option is what this test takes to mean that only two options
        // were filled.
        assertEquals(null, root.findViewById(R.id.ll3).getTag());
    }

    /**
     * Game 4 plays the word and offers words; the word is then revealed.
     */
    @Test
    public void minigame4WordsForTheSpokenWordScoreListening() {
        View root = playRightThenWrong(4);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_palabra).getVisibility());
        assertEquals("dog", text(root, R.id.tv_palabra));
        // Here each option is a ViewGroup and the right-answer mark sits on its first child, not
        // on the option itself.
        assertEquals(R.drawable.shadow_grey_correct, background(((ViewGroup) option(root, true)).getChildAt(0)));
    }

    /**
     * Game 5 shows a picture and offers words, and its word label becomes visible after the
     * answer.
     */
    @Test
    public void minigame5WordsForThePictureScoreVocabulary() {
        View root = playRightThenWrong(5);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_palabra).getVisibility());
        assertEquals(R.drawable.shadow_grey_correct, background(((ViewGroup) option(root, true)).getChildAt(0)));
    }

    /**
     * Game 6 is spelled after hearing the word; the wrong spelling "dgo" is checked letter by
     * letter.
     */
    @Test
    public void minigame6SpellsTheSpokenWordAndMarksAWrongOne() {
        assertMarkedDgo(playRightThenWrong(6));
    }

    /**
     * Game 7 spells the pictured word, with the same letter marks as game 6.
     */
    @Test
    public void minigame7SpellsThePicturedWordAndMarksAWrongOne() {
        View root = playRightThenWrong(7);
        assertMarkedDgo(root);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_palabra).getVisibility());
    }

    /** WordMatchFragment (id 1), drawn by no mode today, shown by the exam as CreateFragment builds it. */
    @Test
    public void minigame1MatchesFourPairsAndReportsFourPoints() {
        // One exam hosts three rounds of WordMatch in turn, so the counters keep adding up across
        // them.
        Examen_corona exam = start(KIND[1]);
        View root = host(exam, 1);
        answer(root, 1, false);
        // The score is read before any idle: a wrong pair takes 25 to 24 at the tap, while the
        // exam's counters only move once the 1500 ms have passed.
        assertEquals(24, pref(KIND[1]));
        idle(1500);
        assertCounters(exam, "0", "1", 1);
        View card = root.findViewById(R.id.ll0);
        // After a wrong pair the first card is clickable again with a plain background, so the
        // player can retry it.
        assertTrue("a wrong pair is freed", card.isEnabled() && card.isClickable());
        assertEquals(R.drawable.shadow_white, background(card));

        root = host(exam, 1);
        answer(root, 1, true);
        idle(1500);
        // Four right pairs add one point each: 24 + 4 = 28.
        assertEquals(28, pref(KIND[1]));
        for (int i = 0; i < 4; i++) {
            // Each matched card stops taking clicks and its word label is hidden, which also keeps
            // answer from picking a used label.
            assertFalse("a right pair is locked", root.findViewById(id("ll" + i)).isClickable());
            assertEquals(View.INVISIBLE, root.findViewById(id("textView" + i)).getVisibility());
        }
        // The right counter counts pairs (4), but the progress bar only steps once per game, to 2.
        assertCounters(exam, "4", "1", 2);

        // a wrong pair, then the game is left within its 500 ms delay: its delayed reset must not crash
        root = host(exam, 1);
        card = root.findViewById(R.id.ll0);
        View label = root.findViewById(R.id.textView0);
        tap(card);
        // Only one label carries the card's tag, so if textView0 matches card 0, textView1 is a
        // sure wrong pair.
        tap(label.getTag().equals(card.getTag()) ? root.findViewById(R.id.textView1) : label);
        // Swapping in an empty Fragment destroys the game's view before its 500 ms reset runs.
        exam.getSupportFragmentManager().beginTransaction().replace(R.id.minijuegos_examen, new Fragment()).commitNow();
        // Running the pending reset after the view is gone; the test passes as long as nothing
        // throws.
        idle(1500);
    }

    /**
     * Each game keeps its score in 0..50 and the topic's in 0..30 at both ends, and leaves either
     * end: per case {right, score, topic, then score, then topic, then WordMatch's score}, as
     * WordMatch (id 1) scores each of its four pairs and leaves the topic's score alone.
     */
    @Test
    public void scoresStayInTheirRanges() {
        // Worked rows: {1,0,0,...} takes 0 to 1 and the topic 0 to 1, while WordMatch's four pairs
        // take 0 to 4; {0,50,30,...} takes 50 to 49 and 30 to 29; rows 1 and 2 show that 50/30 and
        // 0/0 do not move past their ends.
        int[][] cases = {{1, 50, 30, 50, 30, 50}, {0, 0, 0, 0, 0, 0}, {1, 0, 0, 1, 1, 4}, {0, 50, 30, 49, 29, 49}};
        for (int game = 1; game <= 7; game++) {
            // A fresh exam per game, while the four cases reuse it, each case in a newly hosted
            // game.
            Examen_corona exam = start(KIND[game]);
            for (int[] c : cases) {
                setScores(game, c[1], c[2]);
                answer(host(exam, game), game, c[0] == 1);
                idle(1500);
                // For WordMatch the expected score is column 5 and the topic must keep its seeded
                // value, column 2.
                assertEquals("game " + game, game == 1 ? c[5] : c[3], pref(KIND[game]));
                assertEquals("game " + game, game == 1 ? c[2] : c[4], topicScore());
            }
        }
    }

    /**
     * Right answer, then (on the next question) a wrong one: the game's score from its default 25
     * and the topic's from its seed 13 go up then down, and the exam counts one right, one wrong.
     */
    private static View playRightThenWrong(int game) {
        // The first round on a fresh exam starts from the unset score, read as 25.
        Examen_corona exam = start(KIND[game]);
        answer(host(exam, game), game, true);
        idle(1500);
        // One right answer adds one to the game's score (25 to 26) and one to the topic's (13 to
        // 14).
        assertEquals(26, pref(KIND[game]));
        assertEquals(14, topicScore());
        assertCounters(exam, "1", "0", 1);

        // A second game is hosted on the same exam, so the counters show 1 right, 1 wrong and the
        // progress bar 2.
        View root = host(exam, game);
        answer(root, game, false);
        idle(1500);
        // The wrong answer takes one point back from each score, leaving both where they began.
        assertEquals(25, pref(KIND[game]));
        assertEquals(13, topicScore());
        assertCounters(exam, "1", "1", 2);
        return root;
    }

    /**
     * With "dgo" typed for "dog", the first slot's "d" is in place and stays plain, while "g" and
     * "o" sit in each other's places and are both marked wrong.
     */
    private static void assertMarkedDgo(View root) {
        assertEquals(R.drawable.shadow_white, background(slot(root, 1)));
        assertEquals(R.drawable.shadow_white_wrong, background(slot(root, 2)));
        assertEquals(R.drawable.shadow_white_wrong, background(slot(root, 3)));
        assertFalse("a judged word gives nothing back", slot(root, 1).isClickable());
    }

    /**
     * setup runs the activity through create, start and resume, so the exam has shown its first
     * question when this returns; a single topic means every question comes from "pet".
     */
    static Examen_corona start(String mode) {
        Intent practice = new Intent(app(), Examen_corona.class);
        practice.putExtra("type_game", "Practicar");
        practice.putExtra("type_minigames", mode);
        practice.putStringArrayListExtra("arraylist_topics", new ArrayList<>(Collections.singletonList("pet")));
        return Robolectric.buildActivity(Examen_corona.class, practice).setup().get();
    }

    /**
     * Lets the question the exam shows settle, then replaces it with the given game built by the
     * exam's CreateFragment for "pet1" (or "pet8", "guinea pig"), for a corona exam or not, and lets
     * its word be played.
     */
    static View host(Examen_corona exam, int game, String key, boolean corona) {
        // The long idle lets the exam's own first question and its delayed steps finish before
        // that question is replaced.
        idle(4000);
        // Called by reflection with the exact parameter types Bundle, int, String and boolean, so
        // any change to that signature fails every test here.
        Fragment fragment = ReflectionHelpers.callInstanceMethod(exam, "CreateFragment",
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(int.class, game),
                ClassParameter.from(String.class, key), ClassParameter.from(boolean.class, corona));
        assertEquals(GAME[game], fragment.getClass());
        // commitNow attaches the fragment at once, so its view exists when this method returns.
        exam.getSupportFragmentManager().beginTransaction().replace(R.id.minijuegos_examen, fragment).commitNow();
        // Gives the game time for its delayed setup, such as playing the word, before any tap.
        idle(2000);
        return fragment.getView();
    }

    static View host(Examen_corona exam, int game, String key) {
        return host(exam, game, key, true);
    }

    static View host(Examen_corona exam, int game) {
        return host(exam, game, "pet1");
    }

    /** Answers "dog" right or wrong the way the game asks: a pick, a spelling, or pairs. */
    static void answer(View root, int game, boolean right) {
        // Ids 6 and 7 are spelled, 2 to 5 take one pick among options, and 1 matches pairs.
        if (game >= 6) {
            spell(root, right ? "dog" : "dgo");
        } else if (game > 1) {
            tap(option(root, right));
        } else {
            // For each card still in play, the first shown label whose tag matches (right) or
            // differs (wrong) is paired with it.
            for (int card = 0; card < 4; card++) {
                View picture = root.findViewById(id("ll" + card));
                if (!picture.isClickable()) continue;
                for (int label = 0; label < 4; label++) {
                    View word = root.findViewById(id("textView" + label));
                    if (word.isShown() && word.getTag().equals(picture.getTag()) == right) {
                        tap(picture);
                        tap(word);
                        // 600 ms outlasts the game's 500 ms delay, so the pair is judged before
                        // the next one is tried.
                        idle(600);
                        // A wrong reply stops after a single bad pair, so a round has exactly one
                        // mistake.
                        if (!right) return;
                        break;
                    }
                }
            }
        }
    }

    /** The option showing "dog", or another one. */
    static View option(View root, boolean right) {
        // Returns the first option whose text is "dog" when right is true, else the first that is
        // not; with no such option the test fails.
        for (int i = 0; i < 4; i++) {
            if (text(root, TV[i]).equals("dog") == right) return root.findViewById(LL[i]);
        }
        throw new AssertionError("no such option");
    }

    static void spell(View root, String word) {
        // Each letter taps the first shown letter button carrying it; a letter with no such button
        // is skipped without failing, and spaces are never typed.
        for (char letter : word.toCharArray()) {
            if (letter == ' ') continue;
            for (int k = 1; k <= 10; k++) {
                View button = root.findViewById(id("button_letra_" + k));
                if (button.isShown() && text(root, button.getId()).equals(String.valueOf(letter))) {
                    tap(button);
                    break;
                }
            }
        }
    }

    static View slot(View root, int n) {
        return root.findViewById(id("button_elegido_" + n));
    }

    /** A user's tap: only on a shown, enabled view. */
    static void tap(View view) {
        // Fails the test instead of clicking a hidden or disabled view, which performClick alone
        // would accept.
        assertTrue("tappable", view.isShown() && view.isEnabled());
        view.performClick();
    }

    static void idle(long millis) {
        // The main looper is advanced by the given time, so every task posted with a delay up to
        // then runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int id(String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById(0) then yields null, so a
        // renamed id shows up as a NullPointerException in the caller.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int background(View view) {
        // The resource id the view's background drawable was loaded from, which lets the tests
        // compare highlights by resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void assertCounters(Examen_corona exam, String right, String wrong, int answered) {
        assertEquals(right, ((TextView) exam.findViewById(R.id.tv_acertadas)).getText().toString());
        assertEquals(wrong, ((TextView) exam.findViewById(R.id.tv_falladas)).getText().toString());
        // The progress bar counts the games answered, one per game whatever the number of right
        // pairs.
        assertEquals(answered, ((ProgressBar) exam.findViewById(R.id.avance_pregunta_pb)).getProgress());
    }

    static int pref(String kind) {
        // The default 25 stands for a score that was never written, matching the starting value
        // the tests expect.
        return app().getSharedPreferences("MisPreferencias", 0).getInt("puntuacion_" + kind, 25);
    }

    static void setScores(int game, int score, int topic) {
        // commit writes synchronously, so the game reads the new score when it is hosted right
        // after.
        app().getSharedPreferences("MisPreferencias", 0).edit().putInt("puntuacion_" + KIND[game], score).commit();
        SQLiteDatabase db = new DatabaseHelper(app(), "db_LearnUSEnglishKing", null, 1).getWritableDatabase();
        // The topic's score lives in the Topics row named "pet", not in preferences.
        db.execSQL("UPDATE Topics SET puntuacion=? WHERE nombre_resources=?", new Object[]{topic, "pet"});
        db.close();
    }

    static int topicScore() {
        SQLiteDatabase db = new DatabaseHelper(app(), "db_LearnUSEnglishKing", null, 1).getReadableDatabase();
        // The cursor is closed by the try-with-resources first, then the database in finally.
        try (Cursor row = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=?", new String[]{"pet"})) {
            row.moveToFirst();
            return row.getInt(0);
        } finally {
            db.close();
        }
    }
}

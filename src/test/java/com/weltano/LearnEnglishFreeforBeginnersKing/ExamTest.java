/*
 * Each test builds Examen_corona from an intent and advances the paused main looper so its timed
 * steps run. It then reads the result popup, the drawables on screen, the next started activity,
 * and the rows and preferences the exam wrote. The answer helper feeds a string of 1s and 0s
 * through onWordSolved and onWordFailed, and shownResult waits for the popup and returns it. num
 * and sql open the same database the app uses. Rows and preferences persist across the steps of
 * one test, so the order of steps matters.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Topic, crown and star exams of Examen_corona, started with the intents WorldTopicsFragment and
 * CoronaStarsFragment build, answered through the activity's FragmentListener callbacks
 * (onWordSolved right, onWordFailed wrong), so the shuffled draw does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by every start call, so pause and resume always act on the exam started last.
     */
    private ActivityController<Examen_corona> controller;

    @Test
    public void topicExamOfTenRightAnswersGivesThreeStarsRaisesTheCrownAndLeavesHappy() {
        Examen_corona exam = start(topicIntent("letter", 1));
        // The title shows the display name "Letters" for the key "letter", and stars_0_minijuego
        // marks a topic with no score yet.
        assertEquals("Letters", ((TextView) exam.findViewById(R.id.tv_nametopic)).getText().toString());
        assertEquals(R.drawable.stars_0_minijuego, res(exam.findViewById(R.id.stars)));
        // Nine right answers, so the popup must still be absent because a topic exam has ten
        // questions.
        answer(exam, "111111111");
        assertNull("no result before the 10th answer", popup());
        answer(exam, "1");
        View result = shownResult();
        for (int star : new int[]{R.id.star1_popup, R.id.star2_popup, R.id.star3_popup}) {
            assertEquals(R.drawable.star_gold, res(result.findViewById(star)));
        }
        assertEquals(R.drawable.check, res(result.findViewById(R.id.check_wrong)));
        assertEquals(3, num("SELECT num_estrellas FROM Topics WHERE nombre_resources=?", "letter"));
        assertEquals(3, prefs().getInt("my_num_estrellas_valoracion", 0));
        // 3 of world 1's 18 stars: level 1
        assertEquals(1, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "1"));
        result.findViewById(R.id.popup_play).performClick();
        assertBackToWorlds(exam, true);
    }

    @Test
    public void topicExamStarThresholdsAndAWeakerResultStoresNothing() {
        // 10 questions: 0-2 right give 0 stars, 3-6 give 1, 7-9 give 2 (10 give 3, test above);
        // ending on a right answer counts in onWordSolved, on a wrong one in onWordFailed
        String[] topics = {"body", "head", "feeling", "clothes", "accessory"};
        // For example, "0000000111" has 3 right answers and ends right, giving 1 star;
        // "1111111110" has 9 right answers and ends wrong, giving 2.
        String[] answers = {"1100000000", "0000000111", "1111110000", "0001111111", "1111111110"};
        int[] stars = {0, 1, 1, 2, 2};
        for (int i = 0; i < topics.length; i++) {
            Examen_corona exam = start(topicIntent(topics[i], 2));
            answer(exam, answers[i]);
            View result = shownResult();
            assertEquals(topics[i], stars[i], num("SELECT num_estrellas FROM Topics WHERE nombre_resources=?", topics[i]));
            if (stars[i] == 0) assertEquals(R.drawable.wrong, res(result.findViewById(R.id.check_wrong)));
            result.findViewById(R.id.popup_play).performClick();
            assertBackToWorlds(exam, false);
        }
        // 6 is 0+1+1+2+2, the sum of the five topics' stars, so each result adds its stars to the
        // preference.
        assertEquals(6, prefs().getInt("my_num_estrellas_valoracion", 0));

        // Replaying "head" shows its stored 1 star. The later 2-right result, worth 0 stars,
        // leaves both the row and the preference total unchanged.
        Examen_corona again = start(topicIntent("head", 2));
        assertEquals(R.drawable.stars_1_minijuego, res(again.findViewById(R.id.stars)));
        answer(again, "1100000000");
        shownResult();
        assertEquals(1, num("SELECT num_estrellas FROM Topics WHERE nombre_resources=?", "head"));
        assertEquals(6, prefs().getInt("my_num_estrellas_valoracion", 0));
    }

    @Test
    public void crownLevelComesFromTheWorldsTopicStarsAndNeverDrops() {
        // world 1 (6 topics, 18 stars): 15 + 3 = all stars, level 5 and completed
        sql("UPDATE Topics SET num_estrellas=3 WHERE mundo=1 AND nombre_resources<>?", "letter");
        threeStars("letter", 1);
        assertEquals(5, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "1"));
        assertEquals(1, num("SELECT completada FROM Mundos WHERE id_mundo=?", "1"));
        // world 4 (quarter = 4.5 stars): 6 + 3 = 9 is two quarters exactly, level 3
        sql("UPDATE Topics SET num_estrellas=2 WHERE nombre_resources IN (?,?,?)", "vegetable", "food", "drink");
        threeStars("fruit", 4);
        assertEquals(3, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "4"));
        assertEquals(0, num("SELECT completada FROM Mundos WHERE id_mundo=?", "4"));
        // world 8 has 5 topics (quarter = 3.75 stars): 1 + 3 = 4, level 2
        sql("UPDATE Topics SET num_estrellas=1 WHERE nombre_resources=?", "weather");
        threeStars("nature", 8);
        assertEquals(2, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "8"));
        // a stored level 4 stays when the stars give level 1
        sql("UPDATE Mundos SET corona_percent=? WHERE id_mundo=?", 4, 3);
        threeStars("animal", 3);
        assertEquals(4, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "3"));
    }

    @Test
    public void crownExamOfFifteenRightAnswersCompletesTheWorld() {
        Examen_corona exam = start(crownIntent(2));
        assertEquals(15, ((ProgressBar) exam.findViewById(R.id.avance_pregunta_pb)).getMax());
        assertEquals(R.drawable.corona2_noshadow, res(exam.findViewById(R.id.corona)));
        assertEquals(R.drawable.vida3, res(exam.findViewById(R.id.vida)));
        // Fourteen right answers, one short of the crown exam's fifteen.
        answer(exam, "11111111111111");
        assertNull("no result before the 15th answer", popup());
        answer(exam, "1");
        View result = shownResult();
        assertEquals(R.drawable.corona2_5, res(result.findViewById(R.id.corona_popup)));
        assertEquals(5, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "2"));
        assertEquals(1, num("SELECT completada FROM Mundos WHERE id_mundo=?", "2"));
        result.findViewById(R.id.popup_play).performClick();
        assertBackToWorlds(exam, true);
    }

    @Test
    public void crownExamFailsOnTheThirdWrongAnswer() {
        Examen_corona exam = start(crownIntent(3));
        ProgressBar pb = exam.findViewById(R.id.avance_pregunta_pb);
        int[] lives = {R.drawable.vida2, R.drawable.vida1};
        // Each of the first two wrong answers costs a life (vida3 to vida2, then vida1) without
        // ending the exam.
        for (int i = 0; i < 2; i++) {
            answer(exam, "0");
            assertEquals(lives[i], res(exam.findViewById(R.id.vida)));
            assertNull(popup());
        }
        // The two wrong answers each advanced progress, so the right answer brings it to 3. The
        // third wrong answer then ends the exam and leaves progress at 3.
        answer(exam, "10");
        assertEquals(R.drawable.vida0, res(exam.findViewById(R.id.vida)));
        assertEquals("the answer that takes the last life does not advance", 3, pb.getProgress());
        shownResult();
        // Summing both columns checks in one query that neither the level nor the completed flag
        // moved from 0.
        assertEquals(0, num("SELECT corona_percent + completada FROM Mundos WHERE id_mundo=?", "3"));
        // Dismissing the failure popup is what leads back to Mundos, here with usuario_contento
        // false.
        popup().dismiss();
        assertBackToWorlds(exam, false);
    }

    @Test
    public void crownExamPassesWithALifeLeftEvenIfTheLastAnswerIsWrong() {
        Examen_corona exam = start(crownIntent(4));
        // Fifteen answers: one wrong, 13 right, one wrong. Two lives are gone and vida1 remains,
        // so the exam passes even though the fifteenth answer is wrong.
        answer(exam, "0" + "1111111111111" + "0");
        assertEquals(R.drawable.vida1, res(exam.findViewById(R.id.vida)));
        shownResult();
        assertEquals(1, num("SELECT completada FROM Mundos WHERE id_mundo=?", "4"));
    }

    @Test
    public void starExamOfTwentyFiveRightAnswersCompletesItsStarOnly() {
        Examen_corona exam = start(starIntent(5, "gris"));
        assertEquals(25, ((ProgressBar) exam.findViewById(R.id.avance_pregunta_pb)).getMax());
        assertEquals(R.drawable.corona5_staroro, res(exam.findViewById(R.id.corona)));
        // 24 right answers, one short of the star exam's 25.
        answer(exam, "111111111111111111111111");
        assertNull("no result before the 25th answer", popup());
        answer(exam, "1");
        View result = shownResult();
        assertEquals(R.drawable.corona5_stargris, res(result.findViewById(R.id.corona_popup_inicial)));
        assertEquals(1, num("SELECT completada FROM Last_World WHERE id_corona_star=?", "5"));
        // These sums check that exactly one star row and no world row were marked completed.
        assertEquals(1, num("SELECT SUM(completada) FROM Last_World"));
        assertEquals(0, num("SELECT SUM(completada) FROM Mundos"));
        result.findViewById(R.id.popup_play).performClick();
        assertBackToWorlds(exam, true);
    }

    @Test
    public void finalCrownOfSixtyTwoRightAnswersCompletesWorldTwelve() {
        // Star 12 is the final crown. Its success goes to world 12 in Mundos, not to Last_World.
        Examen_corona exam = start(starIntent(12, "gris"));
        assertEquals(R.drawable.corona_finaloro, res(exam.findViewById(R.id.corona)));
        // 61 right answers, one short of the final crown's 62.
        answer(exam, "1".repeat(61));
        assertNull("no result before the 62nd answer", popup());
        answer(exam, "1");
        View result = shownResult();
        assertEquals(R.drawable.corona_finaloro, res(result.findViewById(R.id.corona_popup)));
        assertEquals(5, num("SELECT corona_percent FROM Mundos WHERE id_mundo=?", "12"));
        assertEquals(1, num("SELECT completada FROM Mundos WHERE id_mundo=?", "12"));
        assertEquals(0, num("SELECT SUM(completada) FROM Last_World"));
        result.findViewById(R.id.popup_play).performClick();
        assertBackToWorlds(exam, true);
    }

    @Test
    public void starExamFailsOnOneWrongAnswer() {
        Examen_corona exam = start(starIntent(7, "gris"));
        answer(exam, "1111");
        // The question fragment is kept so the test can prove that no new question replaces it
        // after the failure.
        Fragment question = shown(exam);
        answer(exam, "0");
        assertEquals(R.drawable.vida0, res(exam.findViewById(R.id.vida)));
        shownResult();
        assertSame("no question follows a wrong answer", question, shown(exam));
        assertEquals(0, num("SELECT SUM(completada) FROM Last_World"));
        popup().dismiss();
        assertBackToWorlds(exam, false);
    }

    @Test
    public void closeAndBackLeaveWithoutAResult() {
        Examen_corona exam = start(topicIntent("letter", 1));
        answer(exam, "1");
        exam.findViewById(R.id.close).performClick();
        assertBackToWorlds(exam, false);

        exam = start(starIntent(1, "gris"));
        // One wrong answer in a star exam schedules the failure popup, and Back is pressed before
        // its delay runs out.
        exam.onWordFailed(true);
        exam.onBackPressed();
        assertBackToWorlds(exam, false);
        // Advancing 5 s runs that pending step, which must not show a popup once the exam is
        // leaving.
        idle(5000);
        assertNull("the pending failure popup is not shown once leaving", popup());
        assertEquals(0, num("SELECT num_estrellas FROM Topics WHERE nombre_resources=?", "letter"));
    }

    @Test
    public void pauseRebuildsTheQuestionUntilAResultIsShown() {
        Examen_corona exam = start(topicIntent("food", 4));
        Fragment before = shown(exam);
        // Pause then resume must replace the question fragment with a new instance of the same
        // game, with the same topic and word index.
        controller.pause().resume();
        idle(500);
        Fragment after = shown(exam);
        assertNotSame(before, after);
        assertEquals(before.getClass(), after.getClass());
        assertEquals(before.getArguments().getString("topic"), after.getArguments().getString("topic"));
        assertEquals(before.getArguments().getInt("num_word"), after.getArguments().getInt("num_word"));

        exam = start(starIntent(2, "gris"));
        // After the 2.5 s wait the failure popup exists, because a star exam fails on its first
        // wrong answer.
        answer(exam, "0");
        PopupWindow result = popup();
        Fragment question = shown(exam);
        // Once the result popup is up, pause and resume keep both the popup and the current
        // question.
        controller.pause().resume();
        idle(500);
        assertTrue(result.isShowing());
        assertSame(question, shown(exam));
        // dismissed while paused: the popup closes, the exam stays
        controller.pause();
        result.dismiss();
        // Nothing starts and the exam stays open, unlike dismissing the popup while resumed as in
        // the failure tests.
        assertNull(shadowOf(exam).getNextStartedActivity());
        assertFalse(exam.isFinishing());
    }

    @Test
    public void aPauseRightAfterTheLastAnswerStillEndsTheExam() {
        Examen_corona exam = start(new Intent(app, Examen_corona.class).putExtra("type_game", "Practicar")
                .putExtra("type_minigames", "writing").putStringArrayListExtra("arraylist_topics", new ArrayList<>(List.of("pet"))));
        // Nine answers, then one more right answer, with the pause falling inside that answer's
        // delay.
        answer(exam, "111111111");
        exam.onWordSolved(true, 1);
        controller.pause().resume();
        idle(4000);
        // The finished practice still returns with "mypantalla" set to "Practicar" even though the
        // pause fell inside the delay.
        assertEquals("Practicar", shadowOf(exam).getNextStartedActivity().getStringExtra("mypantalla"));

        exam = start(crownIntent(5));
        // One wrong and 13 right answers. The next line adds a second wrong answer as the
        // fifteenth, so one life remains and the paused exam must still complete world 5.
        answer(exam, "0" + "1".repeat(13));
        exam.onWordFailed(true);
        controller.pause().resume();
        shownResult();
        assertEquals(1, num("SELECT completada FROM Mundos WHERE id_mundo=?", "5"));
    }

    @Test
    public void bannerUnlessPremiumAndNonPersonalisedWhenRelevantAdsAreOff() {
        ViewGroup ads = start(crownIntent(1)).findViewById(R.id.ad_view_container);
        assertEquals(1, ads.getChildCount());
        // With relevant ads on by default, the request's AdMob extras carry no "npa" value.
        assertNull(npa((AdView) ads.getChildAt(0)));

        prefs().edit().putBoolean("relevant_ads", false).commit();
        ads = start(crownIntent(1)).findViewById(R.id.ad_view_container);
        // With relevant ads turned off, "npa" is sent as the string "1".
        assertEquals("1", npa((AdView) ads.getChildAt(0)));

        // With "isPremium" set, no banner is added to the container at all.
        prefs().edit().putBoolean("isPremium", true).commit();
        ads = start(crownIntent(1)).findViewById(R.id.ad_view_container);
        assertEquals(0, ads.getChildCount());
    }

    private static String npa(AdView banner) {
        // Reads the AdMob network extras of the banner's request; a missing "npa" key gives null.
        Bundle extras = banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        return extras.getString("npa");
    }

    /**
     * A topic exam needs the type_game name, the topic key and the world number.
     */
    private Intent topicIntent(String topic, int world) {
        return new Intent(app, Examen_corona.class).putExtra("type_game", "Examen_topico")
                .putExtra("topic", topic).putExtra("mundo", world);
    }

    /**
     * A crown exam needs only the world number; no topic extra is sent.
     */
    private Intent crownIntent(int world) {
        return new Intent(app, Examen_corona.class).putExtra("type_game", "Examen_corona").putExtra("mundo", world);
    }

    /**
     * For star exams the star number travels in the "mundo" extra, together with its
     * "estado_corona" state.
     */
    private Intent starIntent(int star, String state) {
        return new Intent(app, Examen_corona.class).putExtra("type_game", "Examen_corona_star")
                .putExtra("mundo", star).putExtra("estado_corona", state);
    }

    private Examen_corona start(Intent intent) {
        // setup runs create, start and resume, and the extra 500 ms lets delayed setup work run
        // before any assertion.
        controller = Robolectric.buildActivity(Examen_corona.class, intent).setup();
        idle(500);
        return controller.get();
    }

    private void threeStars(String topic, int world) {
        // Ten right answers on a topic exam earn three stars, and waiting for the result makes
        // sure the database writes are done.
        answer(start(topicIntent(topic, world)), "1111111111");
        shownResult();
    }

    /** '1' answers right, '0' wrong, each waiting out the delay (2 s, 2.5 s) before what follows. */
    private static void answer(Examen_corona exam, String answers) {
        for (char a : answers.toCharArray()) {
            if (a == '1') exam.onWordSolved(true, 1);
            else exam.onWordFailed(true);
            idle(a == '1' ? 2000 : 2500);
        }
    }

    /** Waits out the result popup's animations and returns its content. */
    private View shownResult() {
        idle(4000);
        PopupWindow popup = popup();
        assertTrue("result popup shown", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    private PopupWindow popup() {
        // Robolectric returns the last popup shown in the app, so shownResult also checks that it
        // is still showing.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static Fragment shown(Examen_corona exam) {
        // Question games sit as fragments in the minijuegos_examen container, and object identity
        // tells whether a new question was built.
        return exam.getSupportFragmentManager().findFragmentById(R.id.minijuegos_examen);
    }

    private static void assertBackToWorlds(Examen_corona exam, boolean happy) {
        Intent next = shadowOf(exam).getNextStartedActivity();
        assertEquals(Mundos.class.getName(), next.getComponent().getClassName());
        assertEquals("Mundos", next.getStringExtra("mypantalla"));
        // The default is the opposite of the expected value, so a missing usuario_contento extra
        // always fails.
        assertEquals(happy, next.getBooleanExtra("usuario_contento", !happy));
        assertTrue(exam.isFinishing());
    }

    private static int res(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Advances Robolectric's paused main looper by the given time and runs every message due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private android.content.SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, the same preference file the app reads.
        return app.getSharedPreferences("MisPreferencias", 0);
    }

    private void sql(String sql, Object... args) {
        // Same database name and version as the app, so edits reach the rows the exam reads.
        SQLiteDatabase db = new DatabaseHelper(app, "db_LearnUSEnglishKing", null, 1).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    private long num(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(app, "db_LearnUSEnglishKing", null, 1).getReadableDatabase();
        try {
            // longForQuery reads the first column of the first row, and a query that returns no
            // rows throws.
            return DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            db.close();
        }
    }
}

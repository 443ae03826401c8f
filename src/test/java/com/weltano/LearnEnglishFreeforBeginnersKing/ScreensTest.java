/*
 * Drives the learn, practice and statistics screens of Mundos and its bottom menu through clicks,
 * using helpers imported from WorldMapTest and advancing the main looper with idle so delayed
 * steps run. Each test opens Mundos, moves between screens, and then checks the shown fragment,
 * the stored preferences and the intents handed to startActivity. The practice test also runs a
 * whole Examen_corona built from the intent that Mundos started, then opens Mundos again from the
 * intent the exam sends back.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static com.weltano.LearnEnglishFreeforBeginnersKing.WorldMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The learn, practice and statistics screens and the bottom menu of Mundos. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The newest popup window the application has shown.
     */
    static PopupWindow popup() { return shadowOf(app()).getLatestPopupWindow(); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Takes the next recorded startActivity intent off the queue, so each call sees a new one, or
     * null when none is left.
     */
    static Intent started(Mundos m) { return shadowOf(m).getNextStartedActivity(); }

    @Test
    public void learnFillsTheGridFromAWorldsTopicPlaysItemsAndRemembersTheChoice() {
        Mundos m = open(appIntent());
        click(m.findViewById(R.id.button_aprender));
        idle(1000);
        LearnFragment learn = (LearnFragment) shown(m);
        View root = learn.getView();
        ((HorizontalScrollView) root.findViewById(R.id.Horizontal_ScrollView)).scrollTo(90, 0);
        // Tapping world 3's scroller opens the popup of that world's topics.
        click(root.findViewById(res("mundo3_hscrollv", "id")).findViewById(R.id.mundo_scrollVHorizontal));
        PopupWindow topics = popup();
        View pet = topics.getContentView().findViewById(R.id.topic2);
        assertEquals(R.drawable.pet, drawn(pet));
        assertEquals(R.drawable.seanimal, drawn(topics.getContentView().findViewById(R.id.topic6)));
        click(pet);
        assertFalse(topics.isShowing());
        GridView grid = root.findViewById(R.id.gridview);
        // The grid holds as many items as TopicCounts lists for the topic.
        assertEquals(TopicCounts.topicCounts.get("pet"), (Integer) grid.getAdapter().getCount());
        assertEquals("Pets", text(root, R.id.tv_nametopic));
        // Choosing stores world 3, topic "pet" and the scroll offset 90, which a later visit
        // restores.
        assertEquals(3, prefs().getInt("mundo_inicial_aprender", 0));
        assertEquals("pet", prefs().getString("topic_inicial_aprender", ""));
        assertEquals(90, prefs().getInt("SVHorizontal_Xposition", 0));

        idle(1000);
        View item = grid.getChildAt(0);
        assertEquals(R.drawable.pet1, drawn(item.findViewById(R.id.iv)));
        assertEquals("dog", text(item, R.id.tv));
        // A tap animates the item at once and plays its sound about 300 ms later.
        grid.performItemClick(item, 0, 0);
        assertTrue(item.findViewById(R.id.llhijo).getAnimation() != null);
        idle(300);
        assertTrue(shadowOf(learn.soundPool).wasResourcePlayed(R.raw.pet1));

        View link = root.findViewById(R.id.link_verbtenses);
        // The verb tenses link is hidden until the grammar world is chosen.
        assertEquals(View.GONE, link.getVisibility());
        click(root.findViewById(res("mundogrammar_hscrollv", "id")).findViewById(R.id.mundo_scrollVHorizontal));
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("Verb tenses", text(root, R.id.tv_nametopic));
        assertEquals(TopicCounts.topicCounts.get("verbtenses"), (Integer) grid.getAdapter().getCount());
        click(link);
        // The link opens with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, started(m).getAction());

        // A second Mundos brings back the remembered topic and, after a smooth scroll, the offset
        // 90.
        Mundos again = open(appIntent());
        click(again.findViewById(R.id.button_aprender));
        idle(2000);
        root = shown(again).getView();
        assertEquals("Pets", text(root, R.id.tv_nametopic));
        View bar = root.findViewById(R.id.Horizontal_ScrollView);
        // The smooth scroll only moves when a frame is computed, hence this explicit step.
        bar.computeScroll(); // what the next drawn frame does with the smooth scroll
        assertEquals(90, bar.getScrollX());
        SoundPool pool = ((LearnFragment) shown(again)).soundPool;
        click(again.findViewById(R.id.button_mundos));
        idle(700);
        // The SoundPool's state field is read by reflection, because SoundPool exposes nothing to
        // tell that it was released.
        assertEquals("leaving releases the screen's sounds", 0, (int) ReflectionHelpers.getField(pool, "mState"));
    }

    @Test
    public void practiceRunsTenQuestionsOverTheSavedWorldWithCountersAndComesBack() {
        // World 2 is stored as the current one, and its six topics are what the practice intent
        // carries.
        prefs().edit().putInt("mundo_actual", 2).commit();
        Mundos m = open(appIntent());
        click(m.findViewById(R.id.button_practicar));
        idle(1000);
        View root = shown(m).getView();
        click(root.findViewById(R.id.button_vocabulary));
        // Every button starts Examen_corona with its kind; started pops each intent, so the
        // writing one is the last.
        assertEquals("vocabulary", started(m).getStringExtra("type_minigames"));
        click(root.findViewById(R.id.button_listening));
        assertEquals("listening", started(m).getStringExtra("type_minigames"));
        click(root.findViewById(R.id.button_writing));
        Intent practice = started(m);
        assertEquals(Examen_corona.class.getName(), practice.getComponent().getClassName());
        assertEquals("Practicar", practice.getStringExtra("type_game"));
        assertEquals("writing", practice.getStringExtra("type_minigames"));
        assertEquals(List.of("body", "head", "feeling", "clothes", "accessory", "daymonthseason"), practice.getStringArrayListExtra("arraylist_topics"));
        // Starting the practice also finishes Mundos.
        assertTrue(m.isFinishing());

        Examen_corona exam = Robolectric.buildActivity(Examen_corona.class, practice).setup().get();
        for (int question = 1; question <= 10; question++) {
            // Questions 3, 6 and 9 fail and the other seven succeed, hence 7 and 3 on the
            // counters.
            if (question % 3 == 0) exam.onWordFailed(false); else exam.onWordSolved(true, 1);
            // 2600 ms lets each question move on; after the tenth, 1600 ms is enough for the
            // applause, before the return to Mundos.
            idle(question < 10 ? 2600 : 1600);
        }
        assertEquals("7", text(exam.getWindow().getDecorView(), R.id.tv_acertadas));
        assertEquals("3", text(exam.getWindow().getDecorView(), R.id.tv_falladas));
        assertTrue(shadowOf(exam.soundPool).wasResourcePlayed(R.raw.sound_aplausos));
        // The exam waits another 2.5 s before opening Mundos, so nothing has been started yet.
        assertNull(shadowOf(exam).getNextStartedActivity());
        idle(2500);
        Intent back = shadowOf(exam).getNextStartedActivity();
        // The return asks Mundos, through mypantalla, to open straight on the practice screen.
        assertEquals("Practicar", back.getStringExtra("mypantalla"));
        Mundos mundos = open(back);
        assertTrue(shown(mundos) instanceof PracticeFragment);
        assertEquals(R.drawable.menuinferior_3, drawn(mundos.findViewById(R.id.iv_menuinferior)));

        prefs().edit().putInt("mundo_actual", 12).commit();
        click(mundos.findViewById(R.id.button_listening));
        // With world 12 current, the listening practice gets 62 topics, the row count
        // TopicResourcesTest asserts for the Topics table.
        assertEquals(62, started(mundos).getStringArrayListExtra("arraylist_topics").size());
    }

    @Test
    public void statisticsShowsBarsAndTotalsAndOpensRateShareInfoAndMoreApps() {
        // Listening 5 and writing 45 land in colour steps 1 and 5; vocabulary, never written,
        // lands in step 3 (20..29).
        prefs().edit().putInt("puntuacion_listening", 5).putInt("puntuacion_writing", 45).commit();
        // Worlds 1 and 2 are marked complete, which the totals then show as 2/12.
        sql("UPDATE Mundos SET completada=1 WHERE id_mundo<=?", 2);
        sql("UPDATE Topics SET num_estrellas=3 WHERE mundo=?", 4);
        sql("UPDATE Topics SET num_estrellas=1 WHERE nombre_resources=?", "pet");
        Mundos m = open(appIntent());
        click(m.findViewById(R.id.button_estadisticas));
        idle(500);
        View root = shown(m).getView();
        assertEquals(R.drawable.barracolores_1, drawn(root.findViewById(R.id.avance_listening)));
        assertEquals(R.drawable.barracolores_5, drawn(root.findViewById(R.id.avance_writing)));
        assertEquals(R.drawable.barracolores_3, drawn(root.findViewById(R.id.avance_vocabulary)));
        idle(2000);
        assertEquals("2/12", text(root, R.id.tVCoronas));
        assertEquals("19/186", text(root, R.id.tVEstrellas));
        Fragment stats = shown(m);
        m.getSupportFragmentManager().beginTransaction().detach(stats).commitNow();
        m.getSupportFragmentManager().beginTransaction().attach(stats).commitNow();
        root = stats.getView();
        assertEquals("a rebuilt view counts the worlds anew", "0/12", text(root, R.id.tVCoronas));

        // Later and close both shut the popup without storing rate_googlePlay or starting
        // anything.
        for (int answer : new int[]{R.id.button_later, R.id.close}) {
            click(root.findViewById(R.id.rate));
            click(popup().getContentView().findViewById(answer));
            assertFalse(popup().isShowing());
        }
        assertFalse(prefs().contains("rate_googlePlay"));
        assertNull(started(m));
        click(root.findViewById(R.id.rate));
        // Declining also sets rate_googlePlay, so the flag records that the question was answered
        // at all.
        click(popup().getContentView().findViewById(R.id.button_no));
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        // Prefs are cleared so that the rate answer is judged from a fresh state.
        prefs().edit().clear().commit();
        click(root.findViewById(R.id.rate));
        click(popup().getContentView().findViewById(R.id.button_rate));
        assertTrue(prefs().getBoolean("rate_googlePlay", false));
        // Rating stores the flag and opens the store page of this package.
        assertEquals("market://details?id=" + m.getPackageName(), started(m).getDataString());

        click(root.findViewById(R.id.share));
        Intent chooser = started(m);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose text ends with the store link of this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + m.getPackageName()));

        click(root.findViewById(R.id.info));
        View info = popup().getContentView();
        View toggle = info.findViewById(R.id.toggle_relevant_ads);
        // Each toggle tap flips relevant_ads and saves it right away.
        toggle.performClick();
        assertFalse(prefs().getBoolean("relevant_ads", true));
        toggle.performClick();
        assertTrue(prefs().getBoolean("relevant_ads", false));
        click(info.findViewById(R.id.info3));
        // The mail option also goes through a chooser, with a mailto ACTION_SENDTO inside.
        Intent mail = started(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        click(info.findViewById(R.id.info6));
        assertTrue(started(m).getDataString().contains("/privacy/"));
        click(info.findViewById(R.id.close));
        assertFalse(popup().isShowing());

        click(root.findViewById(R.id.more_apps));
        assertTrue(started(m).getDataString().startsWith("market://search?q="));
    }

    @Test
    public void barColourStepsEveryTenPoints() throws Exception {
        // Reached by reflection, since the test calls getBarColorIndex on a bare
        // StatisticsFragment.
        Method index = StatisticsFragment.class.getDeclaredMethod("getBarColorIndex", int.class);
        index.setAccessible(true);
        // Each ten points add one colour step, capped at 5: 9 gives 1, 10 gives 2, and both 40 and
        // 50 give 5.
        int[][] steps = {{0, 1}, {9, 1}, {10, 2}, {19, 2}, {20, 3}, {29, 3}, {30, 4}, {39, 4}, {40, 5}, {50, 5}};
        for (int[] step : steps) {
            assertEquals("points " + step[0], step[1], index.invoke(new StatisticsFragment(), step[0]));
        }
    }

    @Test
    public void bottomMenuLocksSwapsAfterHalfASecondAndBackReturnsToTheWorlds() {
        Mundos m = open(appIntent());
        View progress = m.findViewById(R.id.FrameLayout_popup_progressBar);
        int[] buttons = {R.id.button_mundos, R.id.button_aprender, R.id.button_practicar, R.id.button_estadisticas};
        Object[][] screens = {{R.id.button_aprender, LearnFragment.class, R.drawable.menuinferior_2},
                {R.id.button_practicar, PracticeFragment.class, R.drawable.menuinferior_3},
                {R.id.button_estadisticas, StatisticsFragment.class, R.drawable.menuinferior_4}};
        // Each menu screen is opened in turn from the one before, not from the worlds.
        for (Object[] screen : screens) {
            click(m.findViewById((int) screen[0]));
            assertEquals(View.VISIBLE, progress.getVisibility());
            // At the click the progress overlay shows and all four menu buttons are disabled until
            // the swap is done.
            for (int b : buttons) assertFalse(m.findViewById(b).isEnabled());
            idle(450);
            // At 450 ms the old fragment is still shown; by 500 ms the new one is.
            assertFalse(((Class<?>) screen[1]).isInstance(shown(m)));
            idle(50);
            assertTrue(((Class<?>) screen[1]).isInstance(shown(m)));
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(screen[2], drawn(m.findViewById(R.id.iv_menuinferior)));
            // The world button is hidden on every menu screen but the worlds.
            assertEquals(View.INVISIBLE, m.findViewById(R.id.button_mundo1).getVisibility());
            idle(200);
            // The buttons are enabled again about 200 ms after the swap.
            for (int b : buttons) assertTrue(m.findViewById(b).isEnabled());
            click(m.findViewById((int) screen[0]));
            // Clicking the button of the screen already shown does nothing, so the overlay stays
            // hidden.
            assertEquals(View.GONE, progress.getVisibility());
        }
        click(m.findViewById(R.id.button_mundos));
        idle(700);
        assertTrue(shown(m) instanceof WorldTopicsFragment);
        assertEquals(R.drawable.menuinferior_1, drawn(m.findViewById(R.id.iv_menuinferior)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.button_mundo1).getVisibility());
        click(m.findViewById(R.id.button_mundos));
        assertEquals(View.GONE, progress.getVisibility());

        click(m.findViewById(R.id.button_aprender));
        idle(700);
        // Back on a menu screen returns to the worlds instead of closing the activity.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        idle(700);
        assertTrue(shown(m) instanceof WorldTopicsFragment);
        m.onBackPressed();
        // Back on the worlds closes the activity.
        assertTrue(m.isFinishing());

        // mypantalla opens Mundos on a screen directly: index 0 is the learn screen and index 2
        // the statistics screen.
        for (int i : new int[]{0, 2}) {
            m = open(appIntent().putExtra("mypantalla", i == 0 ? "Aprender" : "Estadisticas"));
            assertTrue(((Class<?>) screens[i][1]).isInstance(shown(m)));
            assertEquals(screens[i][2], drawn(m.findViewById(R.id.iv_menuinferior)));
        }
    }
}

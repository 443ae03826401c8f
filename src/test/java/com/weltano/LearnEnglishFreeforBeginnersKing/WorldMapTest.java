/*
 * Robolectric tests of the Mundos world map as reached from MainActivity, plus static helpers the
 * other Mundos tests share. Each test seeds the "mundo_actual" preference and database rows before
 * opening Mundos. It then checks which drawable each ImageView was created from, which world the
 * fragment in fragment_mundo holds and which exam Intent a tap starts. Touches are synthetic
 * MotionEvents, and the paused main looper is advanced by hand with idle so delayed steps run
 * before the asserts.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The world map (Mundos with WorldTopicsFragment / CoronaStarsFragment). Helpers here serve the other Mundos tests. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {

    /**
     * Robolectric builds a fresh application for each test, so preferences and database rows last
     * only for that test.
     */
    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** The intent MainActivity starts Mundos with. */
    static Intent appIntent() {
        // Runs MainActivity to resumed from its launcher intent and returns the activity it
        // started, so Mundos gets the extras the app itself passes.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return shadowOf(Robolectric.buildActivity(MainActivity.class, launch).setup().get()).getNextStartedActivity();
    }

    static Mundos open(Intent intent) {
        // setup() runs create, start and resume; idle(0) then runs the main-looper tasks already
        // due without moving the clock.
        Mundos m = Robolectric.buildActivity(Mundos.class, intent).setup().get();
        idle(0);
        return m;
    }

    /**
     * Moves the paused main looper's clock forward by ms, running every task that falls due in
     * that span.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static SharedPreferences prefs() { return app().getSharedPreferences("MisPreferencias", 0); }

    static void sql(String update, Object... args) {
        // Opens the app's database at version 1, runs the statement with its bound arguments, then
        // closes the helper again.
        DatabaseHelper helper = new DatabaseHelper(app(), "db_LearnUSEnglishKing", null, 1);
        helper.getWritableDatabase().execSQL(update, args);
        helper.close();
    }

    /**
     * Resolves ids built from strings such as "mundo3_topic2_stars"; an unknown name gives 0.
     */
    static int res(String name, String type) { return app().getResources().getIdentifier(name, type, app().getPackageName()); }

    /**
     * The view must be an ImageView; the result is the resource id its drawable was created from.
     */
    static int drawn(View image) { return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId(); }

    static Fragment shown(Mundos m) { return m.getSupportFragmentManager().findFragmentById(R.id.fragment_mundo); }

    static void click(View v) { assertTrue(v.performClick()); }

    /** A finger down and up on the view; dy 0 is a tap, otherwise a vertical drag of dy px. */
    static void touch(View v, float dy) {
        // All three events share down time t and x 5. With dy 150 the finger goes down at y 5 and
        // up at y 155, which the map takes as a step, while dy 60 is not, so the threshold lies
        // between 60 and 150 px.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (dy != 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, 5 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5 + dy, 0));
    }

    static View view(Mundos m, String id) { return m.findViewById(res(id, "id")); }

    /**
     * Throws if fragment_mundo holds no fragment or the fragment has no arguments.
     */
    static int world(Mundos m) { return shown(m).getArguments().getInt("mundo"); }

    @Test
    public void mapOpensSavedWorldSwitchesAndSwipesWorldsAndCrownStartsItsExam() {
        // commit() writes synchronously, so the saved world is set before the activity is built.
        prefs().edit().putInt("mundo_actual", 3).commit();
        // Topic "pet" gets 2 stars and world 3's crown gets 3 percent; the asserts below expect
        // stars_2, the default stars_0 elsewhere, and corona3_3.
        sql("UPDATE Topics SET num_estrellas=2 WHERE nombre_resources=?", "pet");
        sql("UPDATE Mundos SET corona_percent=3 WHERE id_mundo=?", 3);
        Mundos m = open(appIntent());
        assertEquals(3, world(m));
        assertEquals(R.drawable.button_mundo3_big, drawn(m.findViewById(R.id.button_mundo3)));
        assertEquals(R.drawable.stars_2, drawn(view(m, "mundo3_topic2_stars")));
        assertEquals(R.drawable.stars_0, drawn(view(m, "mundo3_topic1_stars")));
        assertEquals(R.drawable.pet, drawn(view(m, "mundo3_topic2")));
        assertEquals(R.drawable.corona3_3, drawn(view(m, "mundo3_corona")));

        click(m.findViewById(R.id.button_mundo5));
        idle(1000);
        assertEquals(5, world(m));
        assertEquals(R.drawable.button_mundo5_big, drawn(m.findViewById(R.id.button_mundo5)));
        assertEquals(R.drawable.button_mundo3_small, drawn(m.findViewById(R.id.button_mundo3)));
        assertEquals(5, prefs().getInt("mundo_actual", 0));

        touch(view(m, "mundo5_topic1"), 150);   // swipe down: next world
        idle(1000);
        assertEquals(6, world(m));
        touch(view(m, "mundo6_corona"), -150);  // swipe up: previous world
        idle(1000);
        assertEquals(5, world(m));
        touch(view(m, "mundo5_topic1"), 60);    // too short to count
        idle(1000);
        assertEquals(5, world(m));
        assertEquals(5, prefs().getInt("mundo_actual", 0));

        // A crown tap starts Examen_corona for world 5 and finishes the map; reopening shows the
        // saved world 5.
        touch(view(m, "mundo5_corona"), 0);
        Intent exam = shadowOf(m).getNextStartedActivity();
        assertEquals(Examen_corona.class.getName(), exam.getComponent().getClassName());
        assertEquals("Examen_corona", exam.getStringExtra("type_game"));
        assertEquals(5, exam.getIntExtra("mundo", 0));
        assertTrue(m.isFinishing());
        assertEquals(5, world(open(appIntent())));
    }

    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * The list is static, so its entries outlast a test; the analytics test clears it first.
         */
        static final List<String> events = new ArrayList<>();
        @RealObject FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // One entry per event: its name, a space, then the "name" parameter.
            events.add(name + " " + params.getString("name"));
            // @Direct calls the library's own logEvent rather than this shadow, so the call does
            // not recurse.
            reflector(Real.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Real { @Direct void logEvent(String name, Bundle params); }
    }

    /** The shadow only records the call and hands it on to the real library. */
    @Test
    @Config(shadows = RecordingAnalytics.class)
    public void topicTapLogsItsAnalyticsEventAndStartsTheTopicExam() {
        RecordingAnalytics.events.clear();
        Mundos m = open(appIntent());
        touch(view(m, "mundo1_topic3"), 0);
        assertEquals(List.of("tematicas_mundos Mundos_topico_color"), RecordingAnalytics.events);
        Intent exam = shadowOf(m).getNextStartedActivity();
        assertEquals("Examen_topico", exam.getStringExtra("type_game"));
        assertEquals("color", exam.getStringExtra("topic"));
        assertEquals(1, exam.getIntExtra("mundo", 0));
        assertTrue(m.isFinishing());
    }

    @Test
    public void worldTwelveOpensOnlyTheFirstUnfinishedStarAndTheFinalCrownAfterAllEleven() {
        // Completing stars 1, 2 and 4 leaves 3 as the first unfinished one: 1 and 4 turn gold, 3
        // is grey and open, and 5 and the final crown stay locked.
        for (int star : new int[]{1, 2, 4}) sql("UPDATE Last_World SET completada=1 WHERE id_corona_star=?", star);
        prefs().edit().putInt("mundo_actual", 12).commit();
        Mundos m = open(appIntent());
        assertEquals(R.drawable.corona1_staroro, drawn(m.findViewById(R.id.corona1_star)));
        assertEquals(R.drawable.corona3_stargris, drawn(m.findViewById(R.id.corona3_star)));
        assertEquals(R.drawable.corona4_staroro, drawn(m.findViewById(R.id.corona4_star)));
        assertEquals(R.drawable.corona5_starbloqueada, drawn(m.findViewById(R.id.corona5_star)));
        assertEquals(R.drawable.corona_finalbloqueada, drawn(m.findViewById(R.id.corona_final)));
        touch(m.findViewById(R.id.corona5_star), 0);
        touch(m.findViewById(R.id.corona_final), 0);
        assertNull(shadowOf(m).getNextStartedActivity());
        assertFalse(m.isFinishing());
        touch(m.findViewById(R.id.corona3_star), 0);
        // For a star exam the "mundo" extra holds the star number, 3, not 12.
        Intent exam = shadowOf(m).getNextStartedActivity();
        assertEquals("Examen_corona_star", exam.getStringExtra("type_game"));
        assertEquals(3, exam.getIntExtra("mundo", 0));
        assertEquals("gris", exam.getStringExtra("estado_corona"));

        // Once every star is complete, the final crown turns grey and opens world 12's exam;
        // completing world 12 turns it gold.
        sql("UPDATE Last_World SET completada=1");
        m = open(appIntent());
        assertEquals(R.drawable.corona_finalgris, drawn(m.findViewById(R.id.corona_final)));
        touch(m.findViewById(R.id.corona_final), 0);
        exam = shadowOf(m).getNextStartedActivity();
        assertEquals(12, exam.getIntExtra("mundo", 0));
        assertEquals("gris", exam.getStringExtra("estado_corona"));
        sql("UPDATE Mundos SET completada=1 WHERE id_mundo=?", 12);
        assertEquals(R.drawable.corona_finaloro, drawn(open(appIntent()).findViewById(R.id.corona_final)));
    }

    @Test
    public void swipesStepOneWorldAtATimeWithinOneToTwelve() {
        Mundos m = open(appIntent());
        idle(1000);
        // World 1 is the lower bound: an upward drag keeps the world at 1 and saves 1.
        touch(view(m, "mundo1_topic1"), -150);
        idle(1000);
        assertEquals(1, world(m));
        assertEquals(1, prefs().getInt("mundo_actual", 0));
        // Steps from world 1 to 2; with the next drag only 500 ms later, world 2 is reached by one
        // step, not two.
        touch(view(m, "mundo1_topic1"), 150);
        idle(500);
        touch(view(m, "mundo2_topic1"), 150);  // within the 1 s after a step: ignored
        idle(1000);
        assertEquals(2, world(m));
        click(m.findViewById(R.id.button_mundo11));
        idle(1000);
        touch(view(m, "mundo11_topic1"), 150);
        idle(1000);
        assertEquals(12, world(m));
        // World 12 is the upper bound. Its drags start on corona1_star because it shows corona
        // stars instead of topics.
        touch(m.findViewById(R.id.corona1_star), 150);
        idle(1000);
        assertEquals(12, world(m));
        assertEquals(12, prefs().getInt("mundo_actual", 0));
        touch(m.findViewById(R.id.corona1_star), -150);
        idle(1000);
        assertEquals(11, world(m));
    }
}

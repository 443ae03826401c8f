/*
 * Drives the real launch path under Robolectric. It resolves the package's launcher intent, checks
 * that MainActivity hands over to Mundos and finishes, then builds Mundos from that same intent.
 * After the main looper runs for two seconds, it prints the view tree. It then checks world 1's
 * six topic images against the Topics table and that the progress popup is hidden.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does, from the launcher intent, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensWorldOneWithItsTopics() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Null here means the manifest declares no launcher activity, which the next assertion
        // reports.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Robolectric only records started activities and does not launch them, so the test takes
        // the intent and builds Mundos by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Mundos.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Mundos mundos = Robolectric.buildActivity(Mundos.class, next).setup().get();
        // Delayed main-thread work posted during setup runs only when the paused looper is
        // advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = mundos.getWindow().getDecorView();
        System.out.println("Screen of " + mundos.getClass().getSimpleName() + ":");
        print(root, "");
        Cursor topics = new DatabaseHelper(context, "db_LearnUSEnglishKing", null, 1).getReadableDatabase()
                .rawQuery("SELECT nombre_resources, posicion FROM Topics WHERE mundo=1", null);
        assertEquals(6, topics.getCount());
        while (topics.moveToNext()) {
            // Each image view is found by the id name mundo1_topic plus its posicion. Posicion 3,
            // for example, gives mundo1_topic3, and that view must show the drawable named by
            // nombre_resources.
            ImageView topic = root.findViewById(context.getResources().getIdentifier("mundo1_topic" + topics.getInt(1), "id", context.getPackageName()));
            assertEquals(topics.getString(0), context.getResources().getIdentifier(topics.getString(0), "drawable", context.getPackageName()),
                    shadowOf(topic.getDrawable()).getCreatedFromResId());
        }
        topics.close();
        assertEquals(View.GONE, root.findViewById(R.id.FrameLayout_popup_progressBar).getVisibility());
    }

    private static void print(View view, String indent) {
        // Views without an id print no '#' part; the others print their resource entry name
        // instead of the number.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int picture = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A drawable whose recorded resource id is 0 or below prints no name in brackets.
            text = picture <= 0 ? "" : " [" + view.getResources().getResourceEntryName(picture) + "]";
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + visibility);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

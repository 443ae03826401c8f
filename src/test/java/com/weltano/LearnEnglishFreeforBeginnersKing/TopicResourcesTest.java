/*
 * Checks that every topic in TopicCounts.topicCounts can be found by name the way the screens and
 * exams look it up: a title string and sound for item 0, and a string, picture and sound for each
 * item 1..count. It also counts the words the writing games take and requires at least one per
 * topic. Finally the database's Topics table must have 62 rows, each naming a topic in the map
 * that has a picture.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every topic's title, items, pictures and sounds, found by name as the screens and exams find them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicResourcesTest {

    @Test
    public void everyTopicResolvesItsTitleItemsPicturesAndSounds() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (Map.Entry<String, Integer> entry : TopicCounts.topicCounts.entrySet()) {
            String topic = entry.getKey();
            // getIdentifier returns 0 for a missing name, so "not 0" means the resource exists.
            assertNotEquals(topic + "0", 0, res.getIdentifier("@string/" + topic + 0, "string", pkg));
            assertNotEquals(topic + "0", 0, res.getIdentifier("@raw/" + topic + 0, "raw", pkg));
            int spellable = 0;
            // Items run from 1 up to the topic's count, since 0 holds the title.
            for (int i = 1; i <= entry.getValue(); i++) {
                int word = res.getIdentifier("@string/" + topic + i, "string", pkg);
                assertNotEquals(topic + i, 0, word);
                assertNotEquals(topic + i, 0, res.getIdentifier("@drawable/" + topic + i, "drawable", pkg));
                assertNotEquals(topic + i, 0, res.getIdentifier("@raw/" + topic + i, "raw", pkg));
                String name = res.getString(word);
                // indexOf equals lastIndexOf when there is no space (both -1) or exactly one; for
                // example "guinea pig" has 10 characters and one space, so it counts.
                if (name.length() <= 10 && name.indexOf(" ") == name.lastIndexOf(" ")) {
                    spellable++;
                }
            }
            // The writing minigames take only such words; an exam's word loop needs one.
            assertTrue(topic + " has a word the writing games take", spellable > 0);
        }
        // The verbtenses picture is checked on its own here.
        assertNotEquals(0, res.getIdentifier("@drawable/verbtenses0", "drawable", pkg));

        SQLiteDatabase db = new DatabaseHelper(context, "db_LearnUSEnglishKing", null, 1).getReadableDatabase();
        Cursor topics = db.rawQuery("SELECT nombre_resources FROM Topics", null);
        // 62 rows, the same number of topics the listening practice gets when world 12 is current
        // in ScreensTest.
        assertEquals(62, topics.getCount());
        while (topics.moveToNext()) {
            assertTrue(TopicCounts.topicCounts.containsKey(topics.getString(0)));
            // Each row's name must be a key of the map and must have a drawable under that exact
            // name.
            assertNotEquals(topics.getString(0), 0, res.getIdentifier("@drawable/" + topics.getString(0), "drawable", pkg));
        }
        topics.close();
        db.close();
    }
}

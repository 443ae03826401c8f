/*
 * Runs the same board checks for games 6 and 7, each on a fresh writing exam. It checks the slot
 * layout for a ten-character answer and the letter buttons as the word's letters plus one filler.
 * It then places and returns a letter, and spells the whole word, which must count as right.
 * Helpers from MinigamesTest start the exam and read views. The two local helpers read a slot's
 * text and find the button showing a given letter.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static com.weltano.LearnEnglishFreeforBeginnersKing.MinigamesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The spelling games' boards (LetterBoard's letter buttons, AnswerBoard's answer slots) through
 * the buttons of ListeningSpellingFragment (6) and SpellingFragment (7), on "guinea pig" (key pet8).
 */
@RunWith(RobolectricTestRunner.class)
public class LetterBoardTest {

    @Test
    public void boardPlacesGivesBackAndFillsTheSpace() {
        for (int game = 6; game <= 7; game++) {
            Examen_corona exam = start("writing");
            View root = host(exam, game, "pet8");

            // One slot per character, the space already in; the word's nine letters and one
            // filler from A..Z on the ten letter buttons.
            for (int n = 1; n <= 16; n++) {
                // "guinea pig" has 10 characters, so slots 1 to 10 show and slots 11 to 16 are
                // gone; slot 7 holds the space.
                assertEquals("slot " + n, n <= 10 ? View.VISIBLE : View.GONE, slot(root, n).getVisibility());
            }
            assertEquals(" ", slotText(root, 7));
            ArrayList<String> letters = new ArrayList<>();
            for (int k = 1; k <= 10; k++) letters.add(text(root, id("button_letra_" + k)));
            for (char letter : "guineapig".toCharArray()) {
                // remove drops one match at a time, so a repeated letter such as the two g's or
                // the two i's must appear on two buttons.
                assertTrue(letters + " has " + letter, letters.remove(String.valueOf(letter)));
            }
            // After the nine removals exactly one button text remains, the filler letter.
            assertTrue(letters.get(0).matches("[A-Z]"));

            // A letter goes to the first free slot and its button is used; a slot tap gives it
            // back; the space has no button behind it and stays.
            View g = letterButton(root, "g");
            tap(g);
            assertEquals("g", slotText(root, 1));
            assertEquals(View.INVISIBLE, g.getVisibility());
            tap(slot(root, 1));
            assertEquals("", slotText(root, 1));
            assertEquals(View.VISIBLE, g.getVisibility());
            tap(slot(root, 7));
            assertEquals(" ", slotText(root, 7));

            // The freed letter places again, the letters skip the space, and the full word is right.
            spell(root, "guinea pig");
            StringBuilder board = new StringBuilder();
            for (int n = 1; n <= 10; n++) board.append(slotText(root, n));
            assertEquals("guinea pig", board.toString());
            idle(1500);
            assertEquals("game " + game, game == 6 ? 26 : 27, pref("writing"));
            assertCounters(exam, "1", "0", 1);
        }
    }

    private static String slotText(View root, int n) {
        return text(root, slot(root, n).getId());
    }

    private static View letterButton(View root, String letter) {
        // The loop has no upper bound, so it may only be asked for a letter that some button
        // shows.
        for (int k = 1; ; k++) {
            if (text(root, id("button_letra_" + k)).equals(letter)) return root.findViewById(id("button_letra_" + k));
        }
    }
}

/*
 * Keeps a word's answer slots as parallel per-slot arrays: the letter, the source button and the
 * source index. buildAnswerGrid sizes all of them to the word, so it must run before any other
 * method. placeLetter and fillSlot write a slot and keep filledSlots equal to the number of
 * non-empty slots, so placeLetter's return reaches getTargetSlot exactly when the board is full.
 * releaseSlot and reset undo those writes and give the letter buttons back. A zero char in letters
 * marks an empty slot throughout.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The answer board of the spelling games: one slot per character of the word, on the first of
 * sixteen answer buttons. A tapped letter button's letter goes into the first free slot, and a
 * tapped slot gives its letter back to the button it came from.
 */
public class AnswerBoard {
    /**
     * The sixteen buttons in argument order, so slot i is the (i+1)-th button passed to
     * buildAnswerGrid.
     */
    private Button[] slots;
    /**
     * One char per character of the word; 0 means the slot is empty.
     */
    private char[] letters;
    /**
     * The letter button each slot's letter came from, or null for an empty or directly filled slot.
     */
    private Button[] letterButtons;
    /**
     * The caller's index for each slot's source button, handed back by releaseSlot and read only
     * while letterButtons holds a button for that slot.
     */
    private int[] letterButtonIndexes;
    private int targetSlots;
    /**
     * Raised by fillSlot only when an empty slot is filled and lowered by releaseSlot, so it stays
     * the count of non-empty slots.
     */
    private int filledSlots;
    private String word;

    /**
     * Nothing is kept from the arguments; all state is set by buildAnswerGrid.
     */
    public AnswerBoard(boolean examMode, Context applicationContext) {
    }

    /**
     * Shows an empty slot for each character of the word, spaces included, and hides the rest of
     * the sixteen buttons.
     */
    public void buildAnswerGrid(String word, Button b1, Button b2, Button b3, Button b4, Button b5, Button b6, Button b7,
                                Button b8, Button b9, Button b10, Button b11, Button b12, Button b13, Button b14,
                                Button b15, Button b16) {
        this.word = word;
        slots = new Button[]{b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, b12, b13, b14, b15, b16};
        targetSlots = word.length();
        letters = new char[targetSlots];
        letterButtons = new Button[targetSlots];
        letterButtonIndexes = new int[targetSlots];
        filledSlots = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i].setText("");
            slots[i].setBackgroundResource(R.drawable.shadow_white);
            // Buttons past the word's length are GONE and take no room, so for "cat" only the
            // first three show.
            slots[i].setVisibility(i < targetSlots ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Puts the button's letter into the first free slot and shows the button as used. Returns the
     * number of filled slots, or -1 when every slot is already filled.
     */
    public int placeLetter(Button letterButton, int letterButtonIndex) {
        for (int i = 0; i < targetSlots; i++) {
            if (letters[i] == 0) {
                // Only the first character of the button's text is taken.
                fillSlot(letterButton.getText().charAt(0), i);
                letterButtons[i] = letterButton;
                letterButtonIndexes[i] = letterButtonIndex;
                // INVISIBLE rather than GONE keeps the button's space, so the other letter buttons
                // do not move.
                letterButton.setVisibility(View.INVISIBLE);
                return filledSlots;
            }
        }
        return -1;
    }

    /**
     * Fills a slot directly, with no letter button behind it, as the space of a two-word answer.
     */
    public void fillSlot(char letter, int slot) {
        // Overwriting a filled slot leaves the count unchanged, so no slot is counted twice.
        if (letters[slot] == 0) {
            filledSlots++;
        }
        letters[slot] = letter;
        slots[slot].setText(String.valueOf(letter));
    }

    /**
     * Empties a slot whose letter came from a letter button and shows that button as free again.
     * Returns the button's index, or -1 for an empty or directly filled slot.
     */
    public int releaseSlot(int slot) {
        // Hidden slots, empty slots, the prefilled space and slots untied by clearAnswers all end
        // here with nothing changed.
        if (slot >= targetSlots || letterButtons[slot] == null) {
            return -1;
        }
        letterButtons[slot].setVisibility(View.VISIBLE);
        letterButtons[slot] = null;
        letters[slot] = 0;
        filledSlots--;
        slots[slot].setText("");
        return letterButtonIndexes[slot];
    }

    /**
     * Number of slots the word needs: placeLetter returns it when the last one is filled.
     */
    public int getTargetSlot() {
        return targetSlots;
    }

    /**
     * The word the slots spell.
     */
    public String getCurrentWord() {
        // Empty slots are skipped, so slots 'c', 'a' and an empty one give "ca".
        StringBuilder spelled = new StringBuilder();
        for (char letter : letters) {
            if (letter != 0) {
                spelled.append(letter);
            }
        }
        return spelled.toString();
    }

    /**
     * Marks each slot whose letter differs from the word's letter in that place.
     */
    public void markWrong() {
        for (int i = 0; i < targetSlots; i++) {
            // Compares place by place: for "cat" spelled "cta", slots 1 and 2 are marked.
            if (letters[i] != word.charAt(i)) {
                slots[i].setBackgroundResource(R.drawable.shadow_white_wrong);
            }
        }
    }

    /**
     * Keeps the letters shown but unties them from their letter buttons, so a slot tap gives
     * nothing back once the word is judged.
     */
    public void clearAnswers() {
        for (int i = 0; i < targetSlots; i++) {
            letterButtons[i] = null;
        }
    }

    /**
     * Empties every slot and shows the letter buttons behind them as free again.
     */
    public void reset() {
        // releaseSlot frees only button-backed slots; the lines after it also empty directly
        // filled ones, and filledSlots is set to 0 at the end to cover those.
        for (int i = 0; i < targetSlots; i++) {
            releaseSlot(i);
            letters[i] = 0;
            slots[i].setText("");
            slots[i].setBackgroundResource(R.drawable.shadow_white);
        }
        filledSlots = 0;
    }
}

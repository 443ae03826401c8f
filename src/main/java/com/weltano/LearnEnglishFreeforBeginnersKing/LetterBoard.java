/*
 * Scrambles a word for a letter-picking game. The word's letters go into random slots of a char
 * array at least ten long, the unused slots among the first ten get random A–Z letters, and the
 * first ten entries are shown on ten buttons styled for the world color. scrambleWord is the entry
 * point: it sizes letterPositions and then calls buildLetterGrid and showLetters in that order.
 * buildLetterGrid writes into letterPositions, so that array must be sized for the word before it
 * runs.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class LetterBoard {
    final char[] alphabet = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    private String worldColor;
    private int textColor;
    private Context context;
    /**
     * Entry i is the slot index where letter i of the word was placed.
     */
    private int[] letterPositions;
    private int wordLength;

    public LetterBoard(boolean cancel, Context applicationContext, String worldColor) {
        context = applicationContext;
        this.worldColor = worldColor;
        System.out.println("Mi color de mundo es " + worldColor);
    }

    public void showLetters(char[] chArray, Button b1, Button b2, Button b3, Button b4, Button b5, Button b6, Button b7,
                            Button b8, Button b9, Button b10) {

        // Yellow and skygreen worlds get black text and all other colors get white, for contrast
        // with the button background.
        if (worldColor.equals("yellow") || worldColor.equals("skygreen"))
            textColor = Color.BLACK;
        else
            textColor = Color.WHITE;

        // Only chArray[0..9] are shown, one per button, so chArray needs at least ten entries.
        b1.setText("" + chArray[0]);
        b1.setVisibility(View.VISIBLE);
        b1.setTextColor(textColor);
        // Resets the background to "shadow_" plus the world color, clearing whatever style the
        // button had from a previous word.
        b1.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b2.setText("" + chArray[1]);
        b2.setVisibility(View.VISIBLE);
        b2.setTextColor(textColor);
        b2.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b3.setText("" + chArray[2]);
        b3.setVisibility(View.VISIBLE);
        b3.setTextColor(textColor);
        b3.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b4.setText("" + chArray[3]);
        b4.setVisibility(View.VISIBLE);
        b4.setTextColor(textColor);
        b4.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b5.setText("" + chArray[4]);
        b5.setVisibility(View.VISIBLE);
        b5.setTextColor(textColor);
        b5.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b6.setText("" + chArray[5]);
        b6.setVisibility(View.VISIBLE);
        b6.setTextColor(textColor);
        b6.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b7.setText("" + chArray[6]);
        b7.setVisibility(View.VISIBLE);
        b7.setTextColor(textColor);
        b7.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b8.setText("" + chArray[7]);
        b8.setVisibility(View.VISIBLE);
        b8.setTextColor(textColor);
        b8.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b9.setText("" + chArray[8]);
        b9.setVisibility(View.VISIBLE);
        b9.setTextColor(textColor);
        b9.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset

        b10.setText("" + chArray[9]);
        b10.setVisibility(View.VISIBLE);
        b10.setTextColor(textColor);
        b10.setBackgroundResource(context.getResources().getIdentifier("@drawable/shadow_" + worldColor, "drawable", context.getApplicationContext().getPackageName()));  // reset
    }

    public char[] scrambleWord(String word, Button b1, Button b2, Button b3, Button b4, Button b5, Button b6, Button b7,
                               Button b8, Button b9, Button b10) {
        wordLength = word.length();
        // Must be sized here before buildLetterGrid fills it.
        letterPositions = new int[wordLength];

        char[] chArr = buildLetterGrid(word);
        showLetters(chArr, b1, b2, b3, b4, b5, b6, b7, b8, b9, b10);

        return chArr;
    }

    public char[] buildLetterGrid(String word) {
        Log.e("CrearLetraBoton", "Palabra: " + word);
        char[] chArr;

        // The array is max(10, word length) long, and '0' marks an empty slot. A 4-letter word
        // gets 10 slots, 6 of them later filled randomly; a 12-letter word gets 12 slots, all used
        // by the word.
        if (word.length() <= 10) {
            chArr = new char[10];
            for (int i = 0; i < 10; i++) {
                chArr[i] = '0';
            }
        } else {
            chArr = new char[word.length()];
            for (int i = 0; i < word.length(); i++) {
                chArr[i] = '0';
            }
        }

        char[] wChar = word.toCharArray();
        int max = 10;

        if (word.length() > 10) {
            max = word.length();
        }

        for (int i = 0; i < word.length(); i++) {
            // Picks a slot from 0 to max-1.
            int pos = (int) Math.floor(Math.random() * max); // random one possible space

            // If position used, try again for the same letter
            if (chArr[pos] != '0') {
                // An occupied slot repeats the same letter with a new random slot. This ends
                // because the word never has more letters than slots, though retries grow as the
                // array fills.
                i--;
            } else {
                Log.e("CrearLetraBoton", "ELegida letra: " + wChar[i]);
                letterPositions[i] = pos;
                // Asign the letter in its position
                chArr[pos] = wChar[i];
            }
        }

        //Fill the empty positions with random letters
        for (int o = 0; o < 10; o++) {
            // Checks only indexes 0..9. For words longer than ten, every slot already holds a word
            // letter.
            if (chArr[o] == '0') {
                // Math.random() is below 1, so the index is 0..25 and always valid for alphabet.
                int letterIndex = (int) Math.floor(Math.random() * 26); // random index 0-25 (alphabet letters)
                chArr[o] = alphabet[letterIndex];
            }
        }

        return chArr;
    }
}

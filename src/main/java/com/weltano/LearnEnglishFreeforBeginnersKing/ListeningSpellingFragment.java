/*
 * Runs one spelling round. onCreateView reads the arguments, wires the sound and slide animations
 * and calls loadNextWord, which resolves the word string and picture by the name topic +
 * wordIndex. loadNextWord then rebinds every button in setupViews and hands the letters to a
 * LetterBoard and a fresh AnswerBoard in showWordLetters. Each letter tap places a letter through
 * AnswerBoard; once placeLetter reports every slot filled, the word is compared. Either
 * onWordCompleted or the wrong branch then adjusts the "puntuacion_writing" preference and the
 * topic's Topics.puntuacion row and notifies the host FragmentListener after 500 ms. slotFilled is
 * shared by the letter and answer listeners, so each letter button is placed at most once at a
 * time.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ListeningSpellingFragment extends Fragment{

	/**
	 * The animationType value that makes loadNextWord play the word's sound by itself.
	 */
	private final static int SOUND_ANIMATION = 1;

	private View rootView;
	private String topic;
	/**
	 * Number of words in the topic, from "num_palabras_topic"; it bounds wordOrder and the wrap of
	 * wordPosition.
	 */
	private Integer wordCount;
	private String worldColor;

	private boolean examMode;
	/**
	 * Words to answer before nextWordOrFinish stops loading more; it is 1 in exam mode.
	 */
	private int goal;
	/**
	 * Words finished so far, raised after nextWordOrFinish has run for each solved word.
	 */
	private int answeredCount;

	private ImageView wordImage;
	private ImageView playSoundButton;
	private TextView wordText;

	/**
	 * The word as stored in its string resource, spaces included; it sizes the answer grid.
	 */
	private String currentWord;

	private Button answerButton1, answerButton2,
			answerButton3, answerButton4,
			answerButton5, answerButton6,
			answerButton7, answerButton8,
			answerButton9, answerButton10,
			answerButton11, answerButton12,
			answerButton13, answerButton14,
			answerButton15, answerButton16;

	private Button letterButton1, letterButton2,
			letterButton3, letterButton4,
			letterButton5, letterButton6,
			letterButton7, letterButton8,
			letterButton9, letterButton10;

	private Animation soundAnimation;
	private Animation slideOutAnimation;
	private Animation slideInAnimation;
	private LinearLayout wordLayout;

	DisplayMetrics metrics;
	FragmentListener listener;

	/**
	 * 1-based place in wordOrder; it is 0 until loadNextWord first raises it.
	 */
	private Integer wordPosition;
	private int previousAnimationType = 0;
	private int animationType = 0;
	private SharedPreferences preferences;
	/**
	 * One flag per letter button, indexes 0..9, set to 1 while that button's letter sits on the
	 * board.
	 */
	private int[] slotFilled = {0,0,0,0,0,0,0,0,0,0};
	/**
	 * Shuffled word numbers 1..wordCount, read in order through wordPosition.
	 */
	ArrayList<Integer> wordOrder = new ArrayList();
	private int shadowPadding;
	/**
	 * Replaced with a new board on every showWordLetters call. The listeners read this field at
	 * tap time, so they always act on the current word's board.
	 */
	private AnswerBoard answerBoard;
	/**
	 * Number appended to topic to name the word's string, drawable and sound.
	 */
	private int wordIndex;
	/**
	 * Word number from the "num_word" argument, used as wordIndex in exam mode.
	 */
	private int selectedWordNumber;


	/**
	 * The board's word contains the prefilled space, so multi-word answers compare against
	 * currentWord with its space.
	 */
	public boolean isAnswerCorrect() {
		// Runs only after placeLetter reports every slot filled, so both strings cover the word's
		// full length.
		if (currentWord.equals(answerBoard.getCurrentWord())){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Stops answer slots from handing letters back once the word has been judged.
	 */
	public void disableAnswerButtons() {
		// Only clicks are stopped; the slots stay visible with their letters.
		answerButton1.setClickable(false);
		answerButton2.setClickable(false);
		answerButton3.setClickable(false);
		answerButton4.setClickable(false);
		answerButton5.setClickable(false);
		answerButton6.setClickable(false);
		answerButton7.setClickable(false);
		answerButton8.setClickable(false);
		answerButton9.setClickable(false);
		answerButton10.setClickable(false);
		answerButton11.setClickable(false);
		answerButton12.setClickable(false);
		answerButton13.setClickable(false);
		answerButton14.setClickable(false);
		answerButton15.setClickable(false);
		answerButton16.setClickable(false);
	}

	/**
	 * Needs setupViews to have assigned the button fields first. It removes spaces for the letter
	 * buttons and builds the answer grid from the full word. It then prefills the space slot and
	 * fills any letters past the tenth directly.
	 */
	public void showWordLetters() {
		String palabraInput;
		char[] sinEspacios;
		String palabraSinEspacios;
		char[] scrambledLetters;

		// The letter buttons get only the non-space characters, while the answer grid below is
		// built from the full word and its space slot is prefilled.
		if(currentWord.contains(" ")){
			// For "ice cream" this builds "icecream": eight letters for the buttons, while the
			// grid keeps nine slots.
			sinEspacios = currentWord.toCharArray();
			palabraSinEspacios = "";
			for(int h = 0; h < currentWord.length(); h++){
				if(sinEspacios[h] != ' '){palabraSinEspacios += sinEspacios[h];}
			}
			palabraInput = palabraSinEspacios;
		}
		else{
			palabraInput = currentWord;
		}

		// Both boards are built anew for each word, so no AnswerBoard slot state carries over.
		LetterBoard letterBoard = new LetterBoard(examMode, getActivity().getApplicationContext(), worldColor);
		answerBoard = new AnswerBoard(examMode, getActivity().getApplicationContext());
		scrambledLetters = letterBoard.scrambleWord(palabraInput, letterButton1, letterButton2, letterButton3, letterButton4, letterButton5, letterButton6,
											letterButton7, letterButton8, letterButton9, letterButton10);

		// buildAnswerGrid must run before fillSlot, since it creates the slot arrays the prefill
		// writes into.
		answerBoard.buildAnswerGrid(
				currentWord,
				answerButton1, answerButton2, answerButton3, answerButton4,
				answerButton5, answerButton6, answerButton7, answerButton8,
				answerButton9, answerButton10, answerButton11, answerButton12,
				answerButton13, answerButton14, answerButton15, answerButton16
		);

		// indexOf finds only the first space, which is enough because loadNextWord skips words
		// with more than one.
		int spaceSlot = currentWord.indexOf(" ");
		// The prefilled space counts as filled, so for "ice cream" the eighth letter placed brings
		// the count to 9, the target. The space slot has no letter button, so tapping it returns
		// -1.
		if (spaceSlot != -1){
			answerBoard.fillSlot(' ', spaceSlot);
		}

		// Only letters from the eleventh on go straight into the answer grid; h is 1-based, so
		// scrambledLetters[h - 1] runs from index 10 to the last index of palabraInput.
		if(scrambledLetters.length > 10){
			// letters beyond the ten letter buttons are placed directly into their slots
			int h = 11;
			// posicion is the place in currentWord that receives the current letter.
			int posicion;
			// relleno marks answer positions in currentWord that are already taken, so a repeated
			// letter is not put twice into the same slot.
			int[] relleno = new int[currentWord.length()];

			// h runs from 11 to palabraInput's length, one pass per letter beyond the tenth.
			while (h <= palabraInput.length()){

				Log.e(null, "palabra = " + currentWord + ". Buscando [" + scrambledLetters[h - 1] + "]");
				// indexOf gives the first place holding this letter; the else branch walks on to
				// later ones when that place is taken.
				posicion = currentWord.indexOf("" + scrambledLetters[h - 1]);

				if(relleno[posicion] == 0) {
					relleno[posicion] = 1;
					Log.e("obtenerFoto", "Poniendo letra: " + scrambledLetters[h - 1] + " en hueco " + posicion);
					answerBoard.fillSlot(scrambledLetters[h - 1], posicion);
				}else{
					// move on to the next occurrence of this letter that is still empty
					while (relleno[posicion] == 1){
						// For "banana" with places 1 and 3 already marked, a further 'a' steps
						// from 1 to 3 to 5 and takes 5.
						posicion = currentWord.indexOf("" + scrambledLetters[h - 1], posicion + 1);
					}
					relleno[posicion] = 1;
					Log.e("obtenerFoto", "Poniendo letra: " + scrambledLetters[h - 1] + " en hueco " + posicion);
					answerBoard.fillSlot(scrambledLetters[h - 1], posicion);
				}
				h++;
			}
		}
	}

	/**
	 * Called when the filled board matches currentWord. clearAnswers runs first, so tapping a slot
	 * during the 500 ms delay gives no letter back. In exam mode the scores change and the host is
	 * told once; otherwise the board is reset and the next word is loaded.
	 */
	public void onWordCompleted() {
		answerBoard.clearAnswers();
		if (animationType == 2 && examMode){
			getArguments().getBoolean("trofeo");
		}
		if (examMode){
			disableAnswerButtons();
			playSoundButton.setEnabled(false);
			playSoundButton.setClickable(false);
			playSoundButton.startAnimation(slideOutAnimation);

			// The writing score starts at 25 when unset and is capped at 50. For example, 25
			// becomes 26 and 49 becomes 50.
			int writingScore = preferences.getInt("puntuacion_writing", 25);
			// Only values below 50 are raised; 50 or more is stored as 50.
			if(writingScore < 50) {
				// A stored negative value becomes 0 without the increment, so -3 is saved as 0.
				if(writingScore < 0) {writingScore = 0;}else {writingScore++;}
			}else {writingScore = 50;}


			SharedPreferences.Editor editora = preferences.edit();
			editora.putInt("puntuacion_writing", writingScore);
			// commit() writes synchronously, so the new score is stored before the listener is
			// called.
			editora.commit();


			// Opening runs DatabaseHelper.onCreate if the database does not exist yet, so the
			// Topics rows are seeded before the query. The connection is closed right after the
			// update.
			DatabaseHelper conexion = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
			SQLiteDatabase db = conexion.getWritableDatabase();

			String[] parametros = {topic};
			Cursor cursor = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",parametros);
			// 13 is used when the topic has no row in Topics.
			int topicScore = 13;
			// The fallback equals DatabaseHelper.START_SCORE, the value every seeded topic starts
			// from.
			if(cursor.moveToFirst()){topicScore = cursor.getInt(0);}
			cursor.close();

			int newTopicScore = topicScore + 1;
			// The topic score is kept within 0..30. For example, 30 stays 30.
			if(newTopicScore < 0){newTopicScore = 0;}else if (newTopicScore > 30){newTopicScore = 30;}

			// For a topic with no row the UPDATE changes nothing, so the computed score is not
			// stored.
			db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{newTopicScore, topic});
			db.close();
			conexion.close();


			// The 500 ms delay lets the slide-out animation start before the listener is told the
			// word was answered.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onWordSolved(true, 1);
				}
			}, 500);
		}else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// reset acts on the board of the word just solved and makes its letter buttons
					// visible again. It has to run before nextWordOrFinish, which may replace
					// answerBoard through showWordLetters.
					answerBoard.reset();
					nextWordOrFinish();
					// The increment comes after nextWordOrFinish, so that check sees the count
					// before this word.
					answeredCount++;
					listener.onWordSolved(true, 1);
				}
			}, 500);
		}
	}

	/**
	 * Rebinds all 26 buttons and their click listeners and sizes the answer slots for every word.
	 * setOnClickListener replaces the previous word's listener, so listeners do not pile up.
	 */
	public void setupViews() {
		LinearLayout.LayoutParams answerButtonsLayout;

		// Text sizes below are fractions of this unit: 0.018 for the word, 0.025 for answer slots
		// and 0.04 for letter buttons.
		double scale = ScreenUtils.getScreenUnit(getActivity());
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int anchoDisponible = metrics.widthPixels;
		// Falls back to the full display height when no main-layout height has been stored.
		int altoDisponible2 = preferences.getInt("altura_ll_principal", metrics.heightPixels);

		// Ten letter buttons share 90% of the screen width. For 1080 px wide, each is 97 px.
		int tamano = (int) ((anchoDisponible*0.9)/10);
		int altoPut = (int) (altoDisponible2*0.3);
		// Two square rows must fit in 80% of 30% of the stored layout height. At 1920 px high, 194
		// <= 460.8, so the buttons stay square. At 600 px, 194 > 144, so each is 72 px tall.
		if(tamano*2 > altoPut* 0.8){
			// The height shrinks to share 80% of altoPut between two rows while the width stays
			// tamano; 600 * 0.3 * 0.8 / 2 gives the 72 px height.
			answerButtonsLayout = new LinearLayout.LayoutParams(tamano, (int) ((altoPut*0.80)/2));
			answerButtonsLayout.setMargins(2, 0, 0, 0);

		}else{
			answerButtonsLayout = new LinearLayout.LayoutParams(tamano, tamano);
			answerButtonsLayout.setMargins(2,0,0,0);
		}

		wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.018*scale));
		// loadNextWord resolved this same name before calling setupViews, so the resource exists
		// here.
		wordText.setText(getResources().getIdentifier("@string/"+topic+wordIndex,"string", getActivity().getApplicationContext().getPackageName()));

		// Every answer slot shares one LayoutParams object, and answer button k is tied to board
		// slot k-1.
		answerButton1 = rootView.findViewById(R.id.button_elegido_1);
		answerButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton1.setText("");
		answerButton1.setEnabled(true);
		setupAnswerSlot(answerButton1, 0);
		answerButton1.setLayoutParams(answerButtonsLayout);

		answerButton2 = rootView.findViewById(R.id.button_elegido_2);
		answerButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton2.setText("");
		answerButton2.setEnabled(true);
		setupAnswerSlot(answerButton2, 1);
		answerButton2.setLayoutParams(answerButtonsLayout);

		answerButton3 = rootView.findViewById(R.id.button_elegido_3);
		answerButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton3.setText("");
		answerButton3.setEnabled(true);
		setupAnswerSlot(answerButton3, 2);
		answerButton3.setLayoutParams(answerButtonsLayout);

		answerButton4 = rootView.findViewById(R.id.button_elegido_4);
		answerButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton4.setText("");
		answerButton4.setEnabled(true);
		setupAnswerSlot(answerButton4, 3);
		answerButton4.setLayoutParams(answerButtonsLayout);

		answerButton5 = rootView.findViewById(R.id.button_elegido_5);
		answerButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton5.setText("");
		answerButton5.setEnabled(true);
		setupAnswerSlot(answerButton5, 4);
		answerButton5.setLayoutParams(answerButtonsLayout);

		answerButton6 = rootView.findViewById(R.id.button_elegido_6);
		answerButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton6.setText("");
		answerButton6.setEnabled(true);
		setupAnswerSlot(answerButton6, 5);
		answerButton6.setLayoutParams(answerButtonsLayout);

		answerButton7 = rootView.findViewById(R.id.button_elegido_7);
		answerButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton7.setText("");
		answerButton7.setEnabled(true);
		setupAnswerSlot(answerButton7, 6);
		answerButton7.setLayoutParams(answerButtonsLayout);

		answerButton8 = rootView.findViewById(R.id.button_elegido_8);
		answerButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton8.setText("");
		answerButton8.setEnabled(true);
		setupAnswerSlot(answerButton8, 7);
		answerButton8.setLayoutParams(answerButtonsLayout);

		answerButton9 = rootView.findViewById(R.id.button_elegido_9);
		answerButton9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton9.setText("");
		answerButton9.setEnabled(true);
		setupAnswerSlot(answerButton9, 8);
		answerButton9.setLayoutParams(answerButtonsLayout);

		answerButton10 = rootView.findViewById(R.id.button_elegido_10);
		answerButton10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton10.setText("");
		answerButton10.setEnabled(true);
		setupAnswerSlot(answerButton10, 9);
		answerButton10.setLayoutParams(answerButtonsLayout);

		answerButton11 = rootView.findViewById(R.id.button_elegido_11);
		answerButton11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton11.setText("");
		answerButton11.setEnabled(true);
		setupAnswerSlot(answerButton11, 10);
		answerButton11.setLayoutParams(answerButtonsLayout);

		answerButton12 = rootView.findViewById(R.id.button_elegido_12);
		answerButton12.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton12.setText("");
		answerButton12.setEnabled(true);
		setupAnswerSlot(answerButton12, 11);
		answerButton12.setLayoutParams(answerButtonsLayout);

		answerButton13 = rootView.findViewById(R.id.button_elegido_13);
		answerButton13.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton13.setText("");
		answerButton13.setEnabled(true);
		setupAnswerSlot(answerButton13, 12);
		answerButton13.setLayoutParams(answerButtonsLayout);

		answerButton14 = rootView.findViewById(R.id.button_elegido_14);
		answerButton14.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton14.setText("");
		answerButton14.setEnabled(true);
		setupAnswerSlot(answerButton14, 13);
		answerButton14.setLayoutParams(answerButtonsLayout);

		answerButton15 = rootView.findViewById(R.id.button_elegido_15);
		answerButton15.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton15.setText("");
		answerButton15.setEnabled(true);
		setupAnswerSlot(answerButton15, 14);
		answerButton15.setLayoutParams(answerButtonsLayout);

		answerButton16 = rootView.findViewById(R.id.button_elegido_16);
		answerButton16.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*scale));
		answerButton16.setText("");
		answerButton16.setEnabled(true);
		setupAnswerSlot(answerButton16, 15);
		answerButton16.setLayoutParams(answerButtonsLayout);

		// Letter button k gets index k-1, the same index used in slotFilled and passed to
		// placeLetter; no layout params are set for these buttons.
		letterButton1 = rootView.findViewById(R.id.button_letra_1);
		letterButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton1, 0);

		letterButton2 = rootView.findViewById(R.id.button_letra_2);
		letterButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton2, 1);

		letterButton3 = rootView.findViewById(R.id.button_letra_3);
		letterButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton3, 2);

		letterButton4 = rootView.findViewById(R.id.button_letra_4);
		letterButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton4, 3);

		letterButton5 = rootView.findViewById(R.id.button_letra_5);
		letterButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton5, 4);

		letterButton6 = rootView.findViewById(R.id.button_letra_6);
		letterButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton6, 5);

		letterButton7 = rootView.findViewById(R.id.button_letra_7);
		letterButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton7, 6);

		letterButton8 = rootView.findViewById(R.id.button_letra_8);
		letterButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton8, 7);

		letterButton9 = rootView.findViewById(R.id.button_letra_9);
		letterButton9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton9, 8);

		letterButton10 = rootView.findViewById(R.id.button_letra_10);
		letterButton10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04*scale));
		setupLetterButton(letterButton10, 9);
	}

	/**
	 * The listener reads answerBoard when tapped, so it acts on whichever board the latest
	 * showWordLetters built.
	 */
	public void setupAnswerSlot(final Button answerButton, final int slot) {
		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("ObtenerFoto", "liberando " + slot);
				int liberado;
				// releaseSlot returns the index of the letter button whose letter came back, or
				// -1. Clearing that flag lets the button be used again.
				liberado = answerBoard.releaseSlot(slot);
				Log.e("ObtenerFoto", "liberado = " + liberado);
				// If letter button 3 placed its letter in slot 0, tapping slot 0 returns 2 and
				// slotFilled[2] goes back to 0.
				if (liberado != -1){
					slotFilled[liberado] = 0;
				}
			}
		});
	}


	/**
	 * slot here is the letter button's index 0..9, not an answer slot.
	 */
	public void setupLetterButton(final Button letterButton, final int slot) {
		letterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int siguiente;
				// slotFilled is indexed by letter button, not by answer slot. A letter button can
				// place its letter only once until that letter is released again.
				if(slotFilled[slot] == 0) {
					// placeLetter also hides the button and records the index, so releaseSlot can
					// return it.
					siguiente = answerBoard.placeLetter(letterButton, slot);
					// -1 means the letter was not placed, so the button stays free.
					if (siguiente != -1) {
						slotFilled[slot] = 1;
					}
					// Reaching the target slot means every answer slot is filled, so the whole
					// word is checked only now.
					if (siguiente == answerBoard.getTargetSlot()) {
						// For "ice cream" the target is 9, and the prefilled space makes the
						// eighth letter tap return 9.
						if (isAnswerCorrect()) {
							onWordCompleted();
						} else {
							// Answer slots stop taking taps, so the wrong letters stay in place
							// while their slots are marked.
							disableAnswerButtons();
							answerBoard.markWrong();
							if (examMode) {
								disableAnswerButtons();
								playSoundButton.setEnabled(false);
								playSoundButton.setClickable(false);
								playSoundButton.startAnimation(slideOutAnimation);

								// A wrong answer in exam mode lowers the writing score by one,
								// using the same default of 25 and the same cap of 50.
								int writingScore = preferences.getInt("puntuacion_writing", 25);
								// Values up to 50 are lowered unless they are 0 or below; anything
								// above 50 is stored as 50.
								if(writingScore <= 50) {
									// For example, 25 becomes 24, and both 0 and -2 become 0.
									if(writingScore <= 0) {writingScore = 0;}else {writingScore--;}
								}else {writingScore = 50;}


								SharedPreferences.Editor editora = preferences.edit();
								editora.putInt("puntuacion_writing", writingScore);
								editora.commit();


								// The same read, clamp and write cycle as onWordCompleted, but
								// with one point less.
								DatabaseHelper conexion = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
								SQLiteDatabase db = conexion.getWritableDatabase();

								String[] parametros = {topic};
								Cursor cursor = db.rawQuery("SELECT puntuacion FROM Topics WHERE nombre_resources=? ",parametros);
								int topicScore = 13;
								if(cursor.moveToFirst()){topicScore = cursor.getInt(0);}
								cursor.close();

								// The topic score drops by one and is clamped to 0..30, so 0 stays
								// 0.
								int newTopicScore = topicScore - 1;
								if(newTopicScore < 0){newTopicScore = 0;}else if (newTopicScore > 30){newTopicScore = 30;}

								db.execSQL("UPDATE Topics SET puntuacion=? where nombre_resources=?", new Object[]{newTopicScore, topic});
								db.close();
								conexion.close();


								// The delay lets the slide-out start before the host hears of the
								// failure.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										listener.onWordFailed(true);
									}
								}, 500);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Frees all letter buttons and chooses the next word number. It then resolves the word and
	 * either skips it or shows its picture, sound and boards.
	 */
	public void loadNextWord() {

		// Every letter button becomes usable again for the new word.
		for (int i = 0; i < slotFilled.length; i++) {
			slotFilled[i] = 0;
		}

		if(! examMode) {
			// With wordCount 20, position 20 is followed by 1, and the same shuffled order begins
			// again.
			wordPosition++;


				// wordPosition is 1-based and wraps to the first entry after the last word, so the
				// shuffled order repeats.
				if (wordPosition > wordCount) {wordPosition = 1;}
				wordIndex = wordOrder.get(wordPosition - 1);


			// Starting from previous type 1, only a drawn 2 or 3 is kept.
			Random random = new Random();
			// Picks 1..3 and redraws until the value differs from the previous word's.
			animationType = random.nextInt(3) + 1;
			while (animationType == previousAnimationType){
			animationType = random.nextInt(3) + 1;
			}

			previousAnimationType = animationType;
		}else{
			// Exam mode always shows the word from "num_word" and keeps the animationType set in
			// onCreateView.
			wordIndex = selectedWordNumber;
		}


		int id;
		// The word text and its picture are both looked up by the resource name topic + wordIndex.
		// If no string has that name, the id is 0 and getString throws.
		id = getResources().getIdentifier("@string/"+topic+wordIndex,"string", getActivity().getApplicationContext().getPackageName());
		// currentWord keeps its spaces; showWordLetters strips them only for the letter buttons.
		currentWord = getResources().getString(id);

		int atMostOneSpace = 0;
		// Both indexes are equal only when the word has no space (both -1) or exactly one space,
		// so atMostOneSpace stays 0 for two or more spaces.
		if(currentWord.lastIndexOf(" ") == currentWord.indexOf(" ")){atMostOneSpace = 1;}

		// The length limit counts the space too. Rejected words are skipped by moving straight on
		// to the next word.
		if(currentWord.length() > 10 || atMostOneSpace == 0){
			Log.e("Palabra muy larga", "Palabra: " + currentWord);
			// answeredCount is not raised for a skipped word, so it does not count toward goal.
			nextWordOrFinish();
		}else {


			// The drawable is found by the same name as the string, topic + wordIndex.
			wordImage.setImageResource(getResources().getIdentifier("@drawable/" + topic + wordIndex, "drawable", getActivity().getApplicationContext().getPackageName()));

			// Only this animation type plays the word's sound on its own, after a 400 ms delay.
			if (animationType == SOUND_ANIMATION) {
				// Starting soundAnimation plays the sound through its onAnimationStart listener.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						playSoundButton.startAnimation(soundAnimation);
					}
				}, 400);
				// This runs at once, before the delayed start; onAnimationStart then disables the
				// button again while the sound plays.
				playSoundButton.setEnabled(true);
			}

			// setupViews assigns the button fields that showWordLetters passes to the boards, so
			// it must run first.
			setupViews();
			showWordLetters();
		}
	}

	public void nextWordOrFinish() {
		// answeredCount is raised only after this call, so it equals the number of earlier words.
		// With goal 5, finishing the fifth word leaves it at 4, which is greater than 3, so no
		// further word is loaded.
		if (answeredCount > (goal - 2)){
			if (!examMode){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 200);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 2500);
			}
		}
		else
		{
			// loadNextWord calls back here for a rejected word, so several words in a row can be
			// skipped within one call.
			loadNextWord();
		}
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentListener. Otherwise attaching fails with a
		// ClassCastException.
		try { listener = (FragmentListener) activity;
		}
		catch (ClassCastException e) { throw new ClassCastException(activity.toString() + " must implement FragmentListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain every id looked up in this class.
		rootView = inflater.inflate(R.layout.minijuego6, container, false);

		// Padding applied to wordLayout when slideInAnimation starts.
		shadowPadding = getResources().getDimensionPixelSize(R.dimen.padding_shadow);

		// This preferences file holds "puntuacion_writing" and the "altura_ll_principal" height
		// read by setupViews.
		preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		// Arguments are required; the keys read here are "topic", "num_palabras_topic" and
		// "mundo_color".
		topic = getArguments().getString("topic");
		wordCount = getArguments().getInt("num_palabras_topic");
		getArguments().getBoolean("corona");
		worldColor = getArguments().getString("mundo_color");

		System.out.println("type " + topic);
		System.out.println("num " + wordCount);

		examMode = true;


		// In exam mode, a single word chosen by "num_word" is asked, so goal is 1.
		if (examMode) {
			goal = 1;
			// Exam mode keeps this value, so loadNextWord plays the word's sound on its own.
			animationType = SOUND_ANIMATION;
			answeredCount = 0;
			selectedWordNumber = getArguments().getInt("num_word");
			System.out.println("num_word " + selectedWordNumber);
		} else {
			goal = getArguments().getInt("goal");
			animationType = SOUND_ANIMATION;
			// Setting the previous type too means the first word's draw can only give 2 or 3.
			previousAnimationType = SOUND_ANIMATION;
			answeredCount = 0;
			// Builds the 1-based word numbers 1..wordCount and shuffles them once for the whole
			// session.
			for (int h = 1; h < wordCount + 1; h++) {wordOrder.add(h);}
			Collections.shuffle(wordOrder);
			// loadNextWord raises it before use, so the first word comes from wordOrder index 0.
			wordPosition = 0;
		}


		wordImage = rootView.findViewById(R.id.iv_palabra);
		playSoundButton = rootView.findViewById(R.id.playSound);
		wordText = rootView.findViewById(R.id.tv_palabra);


		wordLayout = rootView.findViewById(R.id.ll_palabra);
		// Loaded from the application context; its listener below ties playback to the animation.
		soundAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation_sound);
		// Playback disables the sound button and the image until the animation ends, so the sound
		// cannot be restarted while it plays.
		soundAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				playSoundButton.setEnabled(true);
				wordImage.setEnabled(true);
				playSoundButton.setImageResource(R.drawable.button_playsound);
			}

			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation arg0) {
				// The host activity must be an Examen_corona for the cast that follows, and the
				// sound name is topic + wordIndex, like the string and picture.
				playSoundButton.setEnabled(false);
				wordImage.setEnabled(false);
				((Examen_corona)getActivity()).playWordSound(topic + String.valueOf(wordIndex));
				playSoundButton.setImageResource(R.drawable.button_playsound2);
			}

		});
		// Each tap restarts soundAnimation, whose start plays the sound again.
		playSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playSoundButton.startAnimation(soundAnimation);
			}
		});
		// Started in exam mode once a word is judged, right or wrong.
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation100_0);
		// Hiding the sound button and sliding in the word layout are chained, so the word appears
		// only after the button has left.
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE keeps the button's space, so the layout does not shift.
				playSoundButton.setVisibility(View.INVISIBLE);
				wordLayout.startAnimation(slideInAnimation);
			}
		});
		slideInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.animation0_100);
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
				// The word layout turns visible as the slide-in begins, with the grey shadow
				// background and the padding that shadow needs.
				wordLayout.setVisibility(View.VISIBLE);
				wordLayout.setBackgroundResource(R.drawable.shadow_grey_select);
				wordLayout.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
			}
		});

		// Runs last because it needs the views, preferences, arguments and animations set up
		// above.
		loadNextWord();

		return rootView;
	}
}

/*
 * Callbacks the host activity implements so fragments can report word results, request world
 * navigation or popups, and announce that a screen has loaded.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

public interface FragmentListener {
	 public void onWordSolved(boolean solved, int points);
	 public void showPreviousWorld();
     public void onWordFailed(boolean failed);
     public void showProgressPopup();
     public void showNextWorld();
     public void onScreenLoaded();
}

package com.weltano.LearnEnglishFreeforBeginnersKing;

/**
 * Callbacks the host activity must implement, as checked in StatisticsFragment.onAttach.
 */
public interface FragmentListener {
	 public void onTopicSelected(boolean returnToStudyMode, int worldSelectedPosition );
	 public void onSectionOpened();
     public void setSoundEnabled(boolean enabled);
     public void onProgressCleared();
     public void onStatsReset();
     public void onStatisticsLoaded();
}

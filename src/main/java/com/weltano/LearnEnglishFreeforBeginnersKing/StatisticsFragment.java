/*
 * Shows a progress screen with three skill bars coloured from stored scores, a bar of completed
 * worlds and a bar of stars summed over topics, each counted up by an animation. onCreateView
 * reads the scores from the MisPreferencias preferences and the counts from the Mundos and Topics
 * tables, and closes the database before the animators run; the animators read only int fields it
 * has already filled. Header buttons open a rate popup, a share chooser, an info popup
 * (relevant-ads toggle, feedback and privacy links) or a store search. The host activity must
 * implement FragmentListener: onAttach stores it, and onCreateView calls onScreenLoaded as its
 * last step.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class StatisticsFragment extends Fragment{
	
	/**
	 * Inflated once in onCreateView and returned to the framework; the views below are looked up
	 * from it.
	 */
	private View rootView;
	private ImageView listeningImage, writingImage, vocabularyImage;
	private TextView coronasText, starsText;
	private ProgressBar coronasProgress, starsProgress;
	/**
	 * These are filled in onCreateView; totalWorlds and maxStars stay fields because the animation
	 * update listeners read them after onCreateView returns.
	 */
	private int listeningPoints, writingPoints, vocabularyPoints, totalWorlds, completedWorlds, totalStars, maxStars;
	
	/**
	 * The info, share, more-apps and rate buttons are wired in onCreateView; inside showRatePopup
	 * a local TextView named rateButton shadows this field.
	 */
	private ImageView rateButton, shareButton, infoButton, moreAppsButton;
	/**
	 * Bound in onCreateView, so showInfoPopup and showRatePopup, which read and write it, only
	 * work once the view has been created.
	 */
	private SharedPreferences preferences;
	/**
	 * Set from the host activity in onAttach, which runs before onCreateView, so onCreateView can
	 * call it without a null check.
	 */
	FragmentListener listener;
	
	/**
	 * Builds a SENDTO mailto intent addressed to a fixed recipient, with the app name as subject
	 * and a prefilled greeting as body; the info3 link wraps it in a chooser.
	 */
	private Intent createFeedbackIntent(){
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","contact@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Hi contact@app.example , \n.....");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
        return intent;
    }
	
	/**
	 * Builds a plain-text share message that puts the app name between smiley markers, followed by
	 * a store listing link made from the package name, so the link follows any applicationId
	 * change.
	 */
	private Intent createShareIntent(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		String applicationName = getActivity().getPackageName();
		String link = "https://play.google.com/store/apps/details?id=" + applicationName;
		intent.putExtra(Intent.EXTRA_TEXT, ":-)  " + getResources().getString(R.string.app_name) + "  (-:\n" + link);
		intent.setType("text/plain");
		return intent;
	}
	 
	/**
	 * Shows a full-screen popup built from popup_info, with scaled text, an ads-preference toggle,
	 * feedback and privacy links, and a close button.
	 */
	private void showInfoPopup() {

        View popUpView = getLayoutInflater().inflate(R.layout.popup_info, null);

        final PopupWindow popup = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xDF000000));

        // Focusable lets the popup take key events such as back; outside touches are allowed, but
        // at MATCH_PARENT almost nothing lies outside it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        
        TextView  info1 = popUpView.findViewById(R.id.info1);
        TextView  info2 = popUpView.findViewById(R.id.info2);
        TextView  info3 = popUpView.findViewById(R.id.info3);
        TextView  info4 = popUpView.findViewById(R.id.info4);
        TextView  info5 = popUpView.findViewById(R.id.info5);
        TextView  info6 = popUpView.findViewById(R.id.info6);
        TextView  info7 = popUpView.findViewById(R.id.info7);
        TextView  info8 = popUpView.findViewById(R.id.info8);
        TextView  relevantAdsText = popUpView.findViewById(R.id.tv_relevant_ads);
        ToggleButton  relevantAdsToggle = popUpView.findViewById(R.id.toggle_relevant_ads);
        
        // Text sizes are set in raw pixels (COMPLEX_UNIT_PX) as fractions of this unit, so they
        // scale with the screen size rather than with the user's font-size setting.
        double unit = ScreenUtils.getScreenUnit(getActivity());
        
        info1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        info8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        relevantAdsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        relevantAdsToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        
        // With no stored value the toggle shows as on, because the default is true.
        relevantAdsToggle.setChecked(preferences.getBoolean("relevant_ads", true));
        relevantAdsToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
        	@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches store the new isChecked value under relevant_ads; commit writes
				// synchronously, so the value is on disk before the listener returns.
				if(isChecked) {
					Editor edit = preferences.edit();
					edit.putBoolean("relevant_ads", true);
					edit.commit();				
				}
				else {
					Editor edit = preferences.edit();
					edit.putBoolean("relevant_ads", false);
					edit.commit();
				}
			}});
        
        info3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty chooser title lets the user pick a mail app for the feedback intent.
				startActivity(Intent.createChooser(createFeedbackIntent(),""));
			}});
        
        info4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
        });
        
        
        info6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the privacy page in whatever app handles ACTION_VIEW for a web URL.
				Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.app.example/privacy/index.html"));
				startActivity(intent);
			}
        	
        });
		
        (popUpView.findViewById(R.id.close)).setOnClickListener(new OnClickListener() {
			// The close view is the popup's only explicit dismiss control.
			public void onClick(View v) {
				popup.dismiss();
			}
        });
        // The popup is anchored to its own content view; showAtLocation only uses that view's
        // window token, and CENTER with zero offsets centres it.
        popup.showAtLocation(popUpView,Gravity.CENTER, 0, 0);
    }
	
	/**
	 * Shows the rate prompt: "rate" and "no" both set rate_googlePlay to true, while "later" and
	 * close only dismiss and leave the flag unchanged.
	 */
	private void showRatePopup() {

        View popUpView = getLayoutInflater().inflate(R.layout.popup_rate, null);

        final PopupWindow popup = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xDF000000));

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        
        TextView  googlePlayText = popUpView.findViewById(R.id.rate_googleplay_tv);
        double unit = ScreenUtils.getScreenUnit(getActivity());
        // The text fractions differ by role: 0.028 for the description, 0.066 for the main button
        // and 0.035 for the two secondary buttons.
        googlePlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.028*unit));
        
        TextView  rateButton = popUpView.findViewById(R.id.button_rate);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.066*unit));
        
        TextView  noButton = popUpView.findViewById(R.id.button_no);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.035*unit));
        
        TextView  laterButton = popUpView.findViewById(R.id.button_later);
        laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.035*unit));
        
        rateButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is committed before the store is launched, so it is saved even if the
				// user never returns to this screen.
				Editor edit = preferences.edit();
				edit.putBoolean("rate_googlePlay", true);
				edit.commit();
				// The market scheme with the package name targets this app's own listing.
				Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getActivity().getPackageName()));
				startActivity(intent);
				popup.dismiss();
			}
			
        });
        
        noButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// "No" records the same flag as "rate" but opens nothing.
				Editor edit = preferences.edit();
				edit.putBoolean("rate_googlePlay", true);
				edit.commit();
				popup.dismiss();
			}
			
        });
        
        laterButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
			
        });
        
        (popUpView.findViewById(R.id.close)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
        });
        // Anchored and centred the same way as the info popup.
        popup.showAtLocation(popUpView,Gravity.CENTER, 0, 0);

    }
	
	
	/**
	 * Stores the host activity as the listener; a host that does not implement FragmentListener
	 * fails at once with a ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(@NonNull Activity activity) {
		super.onAttach(activity);
		try {
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentListener");
		}
	}
	   
    /**
     * Inflates the statistics layout, loads scores and counts, starts the bar animations, wires
     * the header buttons and finally notifies the listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        
        rootView =  inflater.inflate(R.layout.estadisticas, container, false);
        
        // The same preferences file is later used by both popups for relevant_ads and
        // rate_googlePlay.
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);	
        listeningImage = rootView.findViewById(R.id.avance_listening);
        writingImage = rootView.findViewById(R.id.avance_writing);
        vocabularyImage = rootView.findViewById(R.id.avance_vocabulary);
        coronasText= rootView.findViewById(R.id.tVCoronas);
        starsText= rootView.findViewById(R.id.tVEstrellas);
        coronasProgress = rootView.findViewById(R.id.pBCoronas);
        starsProgress = rootView.findViewById(R.id.pBEstrellas);
        
        double unit = ScreenUtils.getScreenUnit(getActivity());
        coronasText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
        starsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.025*unit));
                        
        // The database is opened here and closed after the two queries below, so nothing later in
        // the fragment uses the connection.
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
	    SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    
        // A missing score defaults to 25, which getBarColorIndex maps to index 3.
        vocabularyPoints = preferences.getInt("puntuacion_vocabulary", 25);
        listeningPoints = preferences.getInt("puntuacion_listening", 25);
    	writingPoints = preferences.getInt("puntuacion_writing", 25);
        
    	
	    // One pass counts every row as a world and counts rows whose completada is 1 as completed;
	    // for example, 8 rows of which 3 hold 1 give totalWorlds 8 and completedWorlds 3.
	    Cursor cursor = db.rawQuery("SELECT completada FROM Mundos ", null);
	    totalWorlds = 0;
	    completedWorlds = 0;
	    
    	// moveToFirst returns false on an empty table, so both counts stay 0.
    	if(cursor.moveToFirst()){
    		do{
    			totalWorlds += 1;
    			if(cursor.getInt(0)==1)
    				completedWorlds += 1;
    			    			
    		}while(cursor.moveToNext());
    	}
    	cursor.close();
    	
    	
	    // Sums num_estrellas over all Topics rows; an empty table leaves totalStars at 0.
	    Cursor cursorEstrellas = db.rawQuery("SELECT num_estrellas FROM Topics ", null);
	    totalStars = 0;
    	if(cursorEstrellas.moveToFirst()){
    		do{
    			totalStars+=	cursorEstrellas.getInt(0);			
    			    			
    		}while(cursorEstrellas.moveToNext());
    	}
    	cursorEstrellas.close();
    	
    	// The drawable is looked up by name at run time, so barracolores_1 to barracolores_5 must
    	// exist as drawables; a score of 25 gives barracolores_3.
    	listeningImage.setImageResource(getResources().getIdentifier("@drawable/barracolores_" + getBarColorIndex(listeningPoints),"drawable",getActivity().getApplicationContext().getPackageName()));
    	writingImage.setImageResource(getResources().getIdentifier("@drawable/barracolores_" + getBarColorIndex(writingPoints),"drawable",getActivity().getApplicationContext().getPackageName()));
    	vocabularyImage.setImageResource(getResources().getIdentifier("@drawable/barracolores_" + getBarColorIndex(vocabularyPoints),"drawable",getActivity().getApplicationContext().getPackageName()));
    	
    	// The duration grows by 500 ms per completed world, so 3 completed worlds give 1500 ms,
    	// and 0 completed gives 0 ms, so the bars jump straight to their final value.
    	int longTimeAnimation = 500 * completedWorlds;
		    	
		    	// The bar range is ten times the world count so the bar moves in finer steps; with
		    	// 8 worlds the max is 80.
		    	coronasProgress.setMax(totalWorlds * 10);
		    	coronasText.setText("0" + "/" + totalWorlds);
		    	
		    	// This path animates the text and the bar with the same duration, delay and linear
		    	// interpolator, so the count and the bar move in step.
		    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  ){
		    		int completedWorldsProgress = 10 * completedWorlds;
		    		
		            ValueAnimator va;

		            va = new ValueAnimator();
		            // The text counts from 0 up to completedWorlds and is redrawn as "value/total"
		            // on each frame.
		            va.setObjectValues(0, completedWorlds);
		            va.setDuration(longTimeAnimation);
		            va.setInterpolator(new LinearInterpolator());
		            va.setStartDelay(500);

		            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
		                @SuppressLint("NewApi")
						@Override
		                public void onAnimationUpdate(ValueAnimator animation) {
		                    coronasText.setText( animation.getAnimatedValue() + "/" + totalWorlds); }});
		            va.start();
		            
		            // ObjectAnimator drives setProgress through the "progress" property; with 3
		            // completed worlds it ends at 30 of 80, the same share as 3 of 8.
		            ObjectAnimator pbarAnimation = ObjectAnimator.ofInt(coronasProgress, "progress", completedWorldsProgress);
		            pbarAnimation.setDuration(longTimeAnimation);
		            pbarAnimation.setInterpolator(new LinearInterpolator());
		            pbarAnimation.setStartDelay(500);
		            pbarAnimation.start();
		    	}else{
		    		coronasProgress.setProgress(completedWorlds);
		    		coronasText.setText(completedWorlds + "/" + totalWorlds);
		    	}
		    	
		    	// The stars bar is measured against this fixed maximum, not against a total read
		    	// from the database.
		    	maxStars= 186;
		    	starsProgress.setMax(maxStars);
		    	starsText.setText(0 + "/" + maxStars);
		    	
		    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  ){
		    		
					ValueAnimator va;
					va = new ValueAnimator();
		            // The stars animation reuses the duration from completed worlds, so it takes
		            // as long as the worlds animation however many stars there are.
		            va.setObjectValues(0, totalStars);
		            va.setDuration(longTimeAnimation);
		            va.setInterpolator(new LinearInterpolator());
		            va.setStartDelay(500);

		            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
		                @SuppressLint("NewApi")
						@Override
		                public void onAnimationUpdate(ValueAnimator animation) {
		                    starsText.setText(animation.getAnimatedValue() + "/" + maxStars); }});
		            va.start();
		            // Unlike the worlds bar, the stars progress is not scaled, so each star is one
		            // step of the bar.
		            ObjectAnimator pbarAnimation = ObjectAnimator.ofInt(starsProgress, "progress", totalStars);
		            pbarAnimation.setDuration(longTimeAnimation);
		            pbarAnimation.setInterpolator(new LinearInterpolator());
		            pbarAnimation.setStartDelay(500);
		            pbarAnimation.start();
		    	}else{
		    		starsProgress.setProgress(totalStars);
		        	starsText.setText(totalStars + "/" + maxStars);
		    	}
		    	
	    // Both cursors are already closed here, and the animators only read int fields, so closing
	    // now does not affect the running animations.
	    db.close();
	    databaseHelper.close();
	    
	    
	    rateButton = rootView.findViewById(R.id.rate);
		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRatePopup();
			}
		});
		
		shareButton = rootView.findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The share text goes through a chooser so the user picks the target app.
				startActivity(Intent.createChooser(createShareIntent(),""));
			}
		});
		
		infoButton = rootView.findViewById(R.id.info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInfoPopup();
			}
		});
		
		moreAppsButton = rootView.findViewById(R.id.more_apps);
		moreAppsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a store search for the publisher's other apps.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
				startActivity(intent);
			}
		});

		// Called after every view and listener is set up, so the host sees a fully built screen.
		listener.onScreenLoaded();
	    
        return rootView;
	}
    
    
    // Maps a score to one of the five colour bar drawables.
    private int getBarColorIndex(int points) {
		// Scores fall into bands ten points wide: under 10 gives 1, 10 to 19 gives 2, 20 to 29
		// gives 3, 30 to 39 gives 4, and 40 or more gives 5, so 25 gives 3 and negative scores
		// also give 1.
		if(points<10)
			return 1;
		else if(points<20)
			return 2;
		else if(points<30)
			return 3;
		else if(points<40)
			return 4;
		else
			return 5;		
	}

}

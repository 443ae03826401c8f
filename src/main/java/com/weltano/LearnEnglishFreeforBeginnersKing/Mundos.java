/*
 * Runs a menu screen that swaps one fragment container between a per-world topic list, a learn
 * screen, a practice screen and a statistics screen, and moves between twelve numbered worlds. The
 * shared fields currentScreen, currentWorld, previousWorld, scrollDirection, isPaused and
 * isTransitioning carry the state. loadWorld reads them to restyle the world buttons, persist the
 * world and commit the fragment, and onScreenLoaded reads currentScreen to set the bottom menu
 * image and the world buttons' visibility. onCreate wires the buttons, restores the saved world
 * and the screen named by the launching intent, and may ask for a store rating. The rating prompt
 * is either the Play in-app review or a custom popup, gated by counters in SharedPreferences and a
 * threshold fetched from Remote Config.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * The activity itself is the click listener for the twelve world buttons only; each of the four
 * menu buttons gets its own anonymous listener in onCreate.
 */
public class Mundos extends FragmentActivity implements View.OnClickListener, FragmentListener{
	 
	 /**
	  * Ranges over 1 to 12 in the shown code and is persisted under "mundo_actual"; showNextWorld
	  * and showPreviousWorld keep it inside that range.
	  */
	 public int currentWorld;
	 /**
	  * Read only by loadWorld, to shrink the previous world's button back to its small image;
	  * onCreate sets it equal to currentWorld, so the first load shrinks and enlarges the same
	  * button.
	  */
	 public int previousWorld;
	 public FirebaseAnalytics analytics;

	 /**
	  * Overlay that is made visible before a delayed screen switch and hidden again by
	  * onScreenLoaded, or by commitScreenFragment when the commit is skipped.
	  */
	 private FrameLayout progressPopup;
	 private SharedPreferences preferences; 
	 private ImageView learnButton;
	 private ImageView practiceButton;
	 private ImageView statsButton;
	 private ImageView world1Button;
	 private ImageView world2Button;
	 private ImageView world3Button;
	 private ImageView world4Button;
	 private ImageView world5Button;
	 private ImageView world6Button;
	 private ImageView world7Button;
	 private ImageView world8Button;
	 private ImageView world9Button;
	 private ImageView world10Button;
	 private ImageView world11Button;
	 private ImageView world12Button;
	 private ImageView worldsButton;
	 private ImageView starsImage;
	 private ImageView bottomMenuImage;
	 private Fragment currentFragment;
	 private ProgressBar progressBar;
	 /**
	  * Holds "Mundos", "Aprender", "Practicar" or "Estadisticas" and is compared with equals()
	  * throughout, so the launching intent must supply the "mypantalla" extra.
	  */
	 private String currentScreen;
	 /**
	  * Captured just before currentScreen changes, so that commitScreenFragment can put
	  * currentScreen back when it skips a commit.
	  */
	 private String previousScreen;
	 ReviewManager reviewManager;
	 /**
	  * Filled in asynchronously by the review request in onCreate; while it is still null,
	  * requestInAppReview does nothing.
	  */
	 ReviewInfo reviewInfo;
	 private FirebaseRemoteConfig remoteConfig;

	 /**
	  * Set for 1000 ms by each loadWorld; showNextWorld and showPreviousWorld refuse to step while
	  * it is set.
	  */
	 public boolean isTransitioning = false;
	 /**
	  * Chooses how loadWorld commits: 0 is a plain replace, +1 slides with the scroll-down
	  * animations and -1 with the scroll-up ones.
	  */
	 private int scrollDirection;
	 /**
	  * Flipped by onPause and onResume; commitScreenFragment and the delayed rating checks consult
	  * it.
	  */
	 private Boolean isPaused = false;
	 
	 
	 /**
	  * Builds the fragment for currentWorld and restyles the buttons. For example, showNextWorld
	  * from world 3 sets previousWorld 3, currentWorld 4 and direction +1, so button 3 goes small,
	  * button 4 goes big, and a WorldTopicsFragment with "mundo"=4 is slid in with the scroll-down
	  * animations.
	  */
	 private void loadWorld() {

		// While isTransitioning is set, showNextWorld and showPreviousWorld ignore step requests.
		// This stops repeated steps from stacking transitions within the 1000 ms window.
		isTransitioning = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isTransitioning = false;
			}
		},1000);
		 
		Bundle args = new Bundle();
		
		// A previousWorld outside 1 to 12 matches no case, so no button is shrunk.
		switch (previousWorld) {
		
		     case 1: world1Button.setImageResource(R.drawable.button_mundo1_small); break;
		     case 2: world2Button.setImageResource(R.drawable.button_mundo2_small); break;
		     case 3: world3Button.setImageResource(R.drawable.button_mundo3_small); break;
		     case 4: world4Button.setImageResource(R.drawable.button_mundo4_small); break;
		     case 5: world5Button.setImageResource(R.drawable.button_mundo5_small); break;
		     case 6: world6Button.setImageResource(R.drawable.button_mundo6_small); break;
		     case 7: world7Button.setImageResource(R.drawable.button_mundo7_small); break;
		     case 8: world8Button.setImageResource(R.drawable.button_mundo8_small); break;
		     case 9: world9Button.setImageResource(R.drawable.button_mundo9_small); break;
		     case 10: world10Button.setImageResource(R.drawable.button_mundo10_small); break;
		     case 11: world11Button.setImageResource(R.drawable.button_mundo11_small); break;
		     case 12: world12Button.setImageResource(R.drawable.button_mundo12_small); break;
		
		} 
	   
        // Every case stores the world number under "mundo", which the new fragment receives
        // through setArguments below. A value outside 1 to 12 leaves currentFragment holding
        // whatever it last held.
        switch (currentWorld) {
        
             case 1: args.putInt("mundo", 1); 
            		 currentFragment = new WorldTopicsFragment(); 
            		 world1Button.setImageResource(R.drawable.button_mundo1_big); break;
             
             case 2: args.putInt("mundo", 2); 
	        		 currentFragment = new WorldTopicsFragment(); 
	        		 world2Button.setImageResource(R.drawable.button_mundo2_big); break;
             
             case 3: args.putInt("mundo", 3); 
	        		 currentFragment = new WorldTopicsFragment();
	        		 world3Button.setImageResource(R.drawable.button_mundo3_big); break;
             
             case 4: args.putInt("mundo", 4); 
            		 currentFragment = new WorldTopicsFragment();
            		 world4Button.setImageResource(R.drawable.button_mundo4_big); break;
           
             case 5: args.putInt("mundo", 5); 
            		 currentFragment = new WorldTopicsFragment();
            		 world5Button.setImageResource(R.drawable.button_mundo5_big); break;
             
             case 6: args.putInt("mundo", 6); 
	        		 currentFragment = new WorldTopicsFragment();
	        		 world6Button.setImageResource(R.drawable.button_mundo6_big); break;
	         
             case 7: args.putInt("mundo", 7); 
	        		 currentFragment = new WorldTopicsFragment();
	        		 world7Button.setImageResource(R.drawable.button_mundo7_big); break;
	           
             case 8: args.putInt("mundo", 8); 
            		 currentFragment = new WorldTopicsFragment();
            		 world8Button.setImageResource(R.drawable.button_mundo8_big); break;
            
             case 9: args.putInt("mundo", 9); 
            		 currentFragment = new WorldTopicsFragment();
            		 world9Button.setImageResource(R.drawable.button_mundo9_big); break;
             
             case 10: args.putInt("mundo", 10); 
	        		  currentFragment = new WorldTopicsFragment();
	        		  world10Button.setImageResource(R.drawable.button_mundo10_big); break;
	            
             case 11: args.putInt("mundo", 11); 
	        		  currentFragment = new WorldTopicsFragment();
	        		  world11Button.setImageResource(R.drawable.button_mundo11_big); break;
	        		  
             // World 12 gets a CoronaStarsFragment instead of a topic list, though it still
             // receives "mundo"=12.
             case 12: args.putInt("mundo", 12); 
	        		  currentFragment = new CoronaStarsFragment();
	        		  world12Button.setImageResource(R.drawable.button_mundo12_big); break;
	        		  
        }
        
         // commit() writes synchronously, so onCreate of a later launch reads this world back,
         // falling back to 1 when nothing was saved.
         SharedPreferences.Editor editor = preferences.edit();
         editor.putInt("mundo_actual", currentWorld);
         editor.commit();
         currentFragment.setArguments(args);

         // Only direction 0 goes through commitScreenFragment and its pause check; the two
         // animated paths commit whether or not the activity is paused.
         if (scrollDirection == 0) {
             commitScreenFragment();
         }
         else if(scrollDirection == +1){
        	 slideInFragmentDown();
         }
         else if (scrollDirection == -1) {
             slideInFragmentUp();
         }

	}
	 
	/**
	 * Blocks the menu while a delayed screen switch is pending, so a second tap cannot queue
	 * another switch; enableMenuButtons undoes it.
	 */
	private void disableMenuButtons() {
		
		worldsButton.setEnabled(false);
		learnButton.setEnabled(false);
		practiceButton.setEnabled(false);
		statsButton.setEnabled(false);
	}

    /**
     * Disables the menu and shows the overlay, then after 500 ms swaps in the learn fragment.
     * previousScreen is captured before currentScreen changes, so a skipped commit can roll back.
     */
    private void showLearnScreen() {
      disableMenuButtons();
        showProgressPopup();
      new Handler().postDelayed(new Runnable() {
          @Override public void run()
          {
              currentFragment = new LearnFragment();
              previousScreen = currentScreen;
              currentScreen = "Aprender";
              commitScreenFragment();
              enableMenuButtons();
          }
      }, 500);
    }

    /**
     * Same delayed sequence as showLearnScreen, but for the statistics fragment under
     * "Estadisticas".
     */
    private void showStatsScreen() {
        disableMenuButtons();
        showProgressPopup();
        new Handler().postDelayed(new Runnable() {
            @Override public void run()
            {
                currentFragment = new StatisticsFragment();
                previousScreen = currentScreen;
                currentScreen = "Estadisticas";
                commitScreenFragment();
                enableMenuButtons();
            }
        }, 500);
    }

    /**
     * FragmentTransaction.commit() throws once the activity's state has been saved, so while
     * paused the commit is skipped. In that case the overlay is hidden and currentScreen reverts,
     * so the menu guards still match the fragment actually on screen.
     */
    private void commitScreenFragment() {

        if (!isPaused) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_mundo, currentFragment);
            transaction.commit();
        }
        else { // App is paused
            progressPopup.setVisibility(View.GONE);
            currentScreen = previousScreen;
        }
    }

    /**
     * Scroll-down enter and exit animations, chosen by loadWorld when stepping to the next world.
     */
    private void slideInFragmentDown() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.scrolldown_in, R.anim.scrolldown_out);
        transaction.replace(R.id.fragment_mundo, currentFragment);
        transaction.commit();
    }

    /**
     * Scroll-up counterpart, used when stepping to the previous world.
     */
    private void slideInFragmentUp() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.scrollup_in, R.anim.scrollup_out);
        transaction.replace(R.id.fragment_mundo, currentFragment);
        transaction.commit();
    }

    /**
     * Immediate switch to the worlds screen, with no overlay or delay; used only by onCreate at
     * startup.
     */
    private void openWorldsScreen() {
      scrollDirection = 0;
      previousScreen = currentScreen;
      currentScreen = "Mundos";
      loadWorld();
    }

    /**
     * Delayed switch back to the worlds screen, reached from the back key or the worlds menu
     * button. It always uses direction 0, so no slide animation plays.
     */
    private void goBackToWorlds() {

        disableMenuButtons();
        showProgressPopup();
        new Handler().postDelayed(new Runnable() {
            @Override public void run()
            {
                scrollDirection = 0;
                previousScreen = currentScreen;
                currentScreen = "Mundos";
                loadWorld();
                enableMenuButtons();
            }
        }, 500);
	}

    /**
     * Immediate variant of showPracticeScreen, used by onCreate to rebuild the practice screen
     * without the overlay or delay.
     */
    private void restorePracticeScreen() {

        previousScreen = currentScreen;
	    currentScreen = "Practicar";
        currentFragment = new PracticeFragment();
        commitScreenFragment();
    }

    /**
     * Same delayed sequence as showLearnScreen, but for the practice fragment under "Practicar".
     */
    private void showPracticeScreen() {
        disableMenuButtons();
        showProgressPopup();
        new Handler().postDelayed(new Runnable() {
            @Override public void run()
            {
                currentFragment = new PracticeFragment();
                previousScreen = currentScreen;
                currentScreen = "Practicar";
                commitScreenFragment();
                enableMenuButtons();
            }
        }, 500);
    }

    /**
     * Re-enables the menu 200 ms after the fragment commit, so a menu tap locks the menu for about
     * 700 ms in total: the 500 ms switch delay plus this 200 ms.
     */
    private void enableMenuButtons() {
		
		new Handler().postDelayed(new Runnable() {
		@Override public void run()
		{

			worldsButton.setEnabled(true);
			learnButton.setEnabled(true);
			practiceButton.setEnabled(true);
			statsButton.setEnabled(true);
		}}, 200);
	}


	/**
	 * Launches the Play review flow only if the earlier request produced a ReviewInfo, meaning it
	 * finished successfully before the 2500 ms timer fired. The completion callback ignores the
	 * result.
	 */
	private void requestInAppReview() {

        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                }
            });
        }
    }
	
	/**
	 * Full-screen rating popup with text sizes scaled to the screen. "Rate" and "no" both store
	 * rate_googlePlay=true, which stops onCreate from offering the popup again. "Later" and the
	 * close icon only dismiss, so the popup can return on a later even-numbered launch.
	 */
	private void showRatePopup() {
		
		LayoutInflater  inflater = getLayoutInflater();
		View popup = inflater.inflate(R.layout.popup_rate, null);
		final PopupWindow popupWindow = new PopupWindow(popup,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xdf000000));
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
		 
		TextView ratePopup_tituloTextView = popup.findViewById(R.id.rate_googleplay_tv);
		// Text sizes are in pixels, as fractions of ScreenUtils.getScreenUnit. For example, with
		// a unit of 1000 the title is 28 px, the rate button 66 px and the other two buttons 35 px.
		double scale = ScreenUtils.getScreenUnit(Mundos.this);
		ratePopup_tituloTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.028 * scale));
		
		TextView rateButton = popup.findViewById(R.id .button_rate);
		rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.066 * scale));
		TextView noButton= popup.findViewById(R.id.button_no);
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.035 * scale));
		TextView laterButton = popup.findViewById(R.id.button_later);
		laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.035 * scale));
		
		rateButton.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("rate_googlePlay", true);
				editor.commit();
				
				// Opens the store listing for this app's own package through the market URI
				// scheme.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));
				startActivity(goToMarket);

				popupWindow.dismiss();                
			}});
		
        noButton.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
        	
        	SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("rate_googlePlay", true);
			editor.commit();
			
			popupWindow.dismiss();   
        }});
        
		laterButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	        public void onClick(View v) {
	    	
	    	popupWindow.dismiss();                
	    }});
		
		 ImageView closeButton = popup.findViewById(R.id.close);
		 closeButton.setOnClickListener(new View.OnClickListener() {
		 @Override
		     public void onClick(View v) {
			 
			 popupWindow.dismiss();
		}});
	    
		popupWindow.showAtLocation(popup, Gravity.CENTER,0,0);
	}
	
	/**
	 * INVISIBLE rather than GONE, so the hidden world buttons and star image keep their space in
	 * the layout.
	 */
	private void  setWorldButtonsVisible(boolean visible) {
		
		if (visible) {
			
			world1Button.setVisibility(View.VISIBLE);
	    	world2Button.setVisibility(View.VISIBLE);
	    	world3Button.setVisibility(View.VISIBLE);
	    	world4Button.setVisibility(View.VISIBLE);
	    	world5Button.setVisibility(View.VISIBLE);
	    	world6Button.setVisibility(View.VISIBLE);
	    	world7Button.setVisibility(View.VISIBLE);
	    	world8Button.setVisibility(View.VISIBLE);
	    	world9Button.setVisibility(View.VISIBLE);
	    	world10Button.setVisibility(View.VISIBLE);
	    	world11Button.setVisibility(View.VISIBLE);
	    	world12Button.setVisibility(View.VISIBLE);
			starsImage.setVisibility(View.VISIBLE);
		} else {
	
			world1Button.setVisibility(View.INVISIBLE);
	    	world2Button.setVisibility(View.INVISIBLE);
	    	world3Button.setVisibility(View.INVISIBLE);
	    	world4Button.setVisibility(View.INVISIBLE);
	    	world5Button.setVisibility(View.INVISIBLE);
	    	world6Button.setVisibility(View.INVISIBLE);
	    	world7Button.setVisibility(View.INVISIBLE);
	    	world8Button.setVisibility(View.INVISIBLE);
	    	world9Button.setVisibility(View.INVISIBLE);
	    	world10Button.setVisibility(View.INVISIBLE);
	    	world11Button.setVisibility(View.INVISIBLE);
	    	world12Button.setVisibility(View.INVISIBLE);
	    	starsImage.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * Failed-word callback that this activity ignores.
     */
    @Override
    public void onWordFailed(boolean failed)
    {}

    /**
     * Steps forward one world with the scroll-down animation; at world 12, or within 1000 ms of
     * the last load, the call does nothing.
     */
    @Override

    public void showNextWorld()
    {
      if (!isTransitioning && currentWorld < 12) {
          previousWorld = currentWorld;
          currentWorld += 1;
          scrollDirection = +1;
          loadWorld();
      }
    }

    /**
     * Solved-word callback that this activity ignores.
     */
    @Override
    public void onWordSolved(boolean solved, int points) {
    }
	
	/**
	 * Hides the overlay and sets the bottom menu image and the world buttons from currentScreen;
	 * any value other than the three named screens is treated as the worlds screen.
	 */
	@Override

    public void onScreenLoaded()
    {
      progressPopup.setVisibility(View.GONE);

      if (currentScreen.equals("Estadisticas")) {
          setWorldButtonsVisible(false);
          bottomMenuImage.setImageResource(R.drawable.menuinferior_4);
      } else if (currentScreen.equals("Practicar")) {
          setWorldButtonsVisible(false);
          bottomMenuImage.setImageResource(R.drawable.menuinferior_3);
      } else if (currentScreen.equals("Aprender")) {
          setWorldButtonsVisible(false);
          bottomMenuImage.setImageResource(R.drawable.menuinferior_2);
      } else { // Mundos
          setWorldButtonsVisible(true);
          bottomMenuImage.setImageResource(R.drawable.menuinferior_1);
      }
    }

    /**
     * Mirror of showNextWorld: it stops at world 1 and slides with the scroll-up animations.
     */
    @Override
    public void showPreviousWorld() {

        if (!isTransitioning && currentWorld > 1) {
            previousWorld = currentWorld;
            currentWorld -= 1;
            scrollDirection = -1;
            loadWorld();
        }
    }

    /**
     * Also called by the three delayed screen switches before their 500 ms wait; the indeterminate
     * bar shows activity without progress.
     */
    @Override
    public void showProgressPopup() {

      progressBar.setIndeterminate(true);
      progressPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Back leaves the activity only from the worlds screen; from any other screen it first returns
     * to the worlds screen.
     */
    @Override
    public void onBackPressed() {

      if (currentScreen.equals("Mundos")) {
          super.onBackPressed();
      }
      else {
          goBackToWorlds();
      }
    }

    /**
     * Unlike showNextWorld, this does not check isTransitioning. Tapping the current world reloads
     * it, because previousWorld and currentWorld are equal and the same button is shrunk and then
     * enlarged.
     */
    @Override
    public void onClick(View view) {
    	
       switch (view.getId()) { //Loading new world when a world button has been clicked.
           case R.id.button_mundo1:  previousWorld = currentWorld; currentWorld = 1; scrollDirection = 0; break;
           case R.id.button_mundo2:  previousWorld = currentWorld; currentWorld = 2; scrollDirection = 0; break;
           case R.id.button_mundo3:  previousWorld = currentWorld; currentWorld = 3; scrollDirection = 0; break;
           case R.id.button_mundo4:  previousWorld = currentWorld; currentWorld = 4; scrollDirection = 0; break;
           case R.id.button_mundo5:  previousWorld = currentWorld; currentWorld = 5; scrollDirection = 0; break;
           case R.id.button_mundo6:  previousWorld = currentWorld; currentWorld = 6; scrollDirection = 0; break;
           case R.id.button_mundo7:  previousWorld = currentWorld; currentWorld = 7; scrollDirection = 0; break;
           case R.id.button_mundo8:  previousWorld = currentWorld; currentWorld = 8; scrollDirection = 0; break;
           case R.id.button_mundo9:  previousWorld = currentWorld; currentWorld = 9; scrollDirection = 0; break;
           case R.id.button_mundo10: previousWorld = currentWorld; currentWorld = 10; scrollDirection = 0; break;
           case R.id.button_mundo11: previousWorld = currentWorld; currentWorld = 11; scrollDirection = 0; break;
           case R.id.button_mundo12: previousWorld = currentWorld; currentWorld = 12; scrollDirection = 0; break;
       }
       // Runs even for an unmatched id, in which case it reloads the unchanged world.
       loadWorld();
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
    { 
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mundos);
        
        // The same preference file holds the saved world, the rating counters and the Remote
        // Config threshold.
        preferences = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        
        // Lets the volume keys adjust the music stream while this screen is showing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        analytics = FirebaseAnalytics.getInstance(this);
        
        //Get previous or current screen from intent
        Intent myIntent = getIntent();
        currentScreen = myIntent.getStringExtra("mypantalla");

        // Initializing worlds buttons and setting onclick listener to each of them
		world1Button = findViewById(R.id.button_mundo1);world1Button.setOnClickListener(this);
		world2Button = findViewById(R.id.button_mundo2);world2Button.setOnClickListener(this);
		world3Button = findViewById(R.id.button_mundo3);world3Button.setOnClickListener(this);
		world4Button = findViewById(R.id.button_mundo4);world4Button.setOnClickListener(this);
		world5Button = findViewById(R.id.button_mundo5);world5Button.setOnClickListener(this);
		world6Button = findViewById(R.id.button_mundo6);world6Button.setOnClickListener(this);
		world7Button = findViewById(R.id.button_mundo7);world7Button.setOnClickListener(this);
		world8Button = findViewById(R.id.button_mundo8);world8Button.setOnClickListener(this);
		world9Button = findViewById(R.id.button_mundo9);world9Button.setOnClickListener(this);
		world10Button = findViewById(R.id.button_mundo10);world10Button.setOnClickListener(this);
		world11Button = findViewById(R.id.button_mundo11);world11Button.setOnClickListener(this);
		world12Button = findViewById(R.id.button_mundo12);world12Button.setOnClickListener(this);
		starsImage = findViewById(R.id.estrellas_coronas);
		bottomMenuImage = findViewById(R.id.iv_menuinferior);
		progressBar = findViewById(R.id.progressBar);
		progressPopup = findViewById(R.id.FrameLayout_popup_progressBar);
		// Setting up menu buttons:
		 worldsButton = findViewById(R.id.button_mundos); worldsButton.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View view) {
	        	 //Show mundos screen
	        	 if (!currentScreen.equals("Mundos")) {
	        		 
	        		 goBackToWorlds();
	        	 }
	         }
	     });
		 
	     learnButton = findViewById(R.id.button_aprender); learnButton.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View view) {
		    	 // Show aprender screen
		    	 if (!currentScreen.equals("Aprender")) {
		    		 
		    		 showLearnScreen();
		    	 }
		     }
		 });
	
		 practiceButton = findViewById(R.id.button_practicar); practiceButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// Show practicar screen
                if (!currentScreen.equals("Practicar")) {
                    showPracticeScreen();
                }
		     }
		 });
	
		 statsButton = findViewById(R.id.button_estadisticas); statsButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// Show estadisticas screen
		    	if (!currentScreen.equals("Estadisticas")) {

                    showStatsScreen();
                }
		     }
		 });
		 
		 // Loading last world that user was visiting.
         previousWorld = currentWorld = preferences.getInt("mundo_actual", 1);
		 scrollDirection = 0;

		 // Preparing Remote Config:
         remoteConfig = FirebaseRemoteConfig.getInstance();
         FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
         // Remote Config may fetch again at most once per 60 seconds.
         settingsBuilder.setMinimumFetchIntervalInSeconds(60);
         FirebaseRemoteConfigSettings settings = settingsBuilder.build();
         remoteConfig.setConfigSettingsAsync(settings);
         // The Activity-scoped listener is removed when the activity stops, so the callback cannot
         // fire after that.
         remoteConfig.fetchAndActivate().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
             @Override
             public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
                 if (task.isSuccessful()) {
                     SharedPreferences.Editor editor = preferences.edit();
                     // The threshold is copied into preferences; because the fetch is
                     // asynchronous, the check below in this same onCreate may still read the
                     // older stored value or the default of 20.
                     editor.putInt("num_estrellas_valoracion", (int) remoteConfig.getLong("num_estrellas_valoracion"));
                     editor.commit();
                 }
             }
         });

         // Rating prompts are considered only when the launching intent sets "usuario_contento" to
         // true.
         if (getIntent().getBooleanExtra("usuario_contento", false)) {

            // The in-app review is used only above API 21; API 21 and below take the popup branch.
            if (Build.VERSION.SDK_INT > 21) { // In-app review

                int myStars = preferences.getInt("my_num_estrellas_valoracion", 0);
                int configStars = preferences.getInt("num_estrellas_valoracion", 20); // Default limit of 20 stars when Remote Config has no value stored
                // Strict comparison: with the default threshold of 20, 21 stars triggers the
                // review request and exactly 20 does not.
                if (myStars > configStars)
                {
                    // Prepare ReviewManager
                    reviewManager = ReviewManagerFactory.create(this);
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task)
                        {
                            if (task.isSuccessful()) {
                                reviewInfo = task.getResult();
                            }
                        }
                    });
                    // After 2500 ms the star counter is reset and the review launched, but only if
                    // the activity is still resumed on the worlds screen; otherwise the counter is
                    // kept for a later launch.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run()
                        {
                            if (!isPaused && currentScreen.equals("Mundos")) {

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("my_num_estrellas_valoracion", 0);
                                editor.commit();
                                requestInAppReview();
                            }
                        }
                    },2500);
                }
            }
            else { // Older devices: show the rate popup

                // Counts launches only in this older-device branch, and only when the happy-user
                // extra is set.
                SharedPreferences.Editor editor = preferences.edit();
                int myNumAccesos = preferences.getInt("num_accesos_app", 0);
                int newNumAccesos = myNumAccesos + 1;
                editor.putInt("num_accesos_app", newNumAccesos);
                editor.commit();

                boolean rate_googlePlay = preferences.getBoolean("rate_googlePlay", false);

                // For example, the first such launch stores 1, which is odd, so no popup appears;
                // the second stores 2 and schedules the popup, unless the user already chose rate
                // or no.
                if (newNumAccesos % 2 == 0 && !rate_googlePlay) { // True every 2 user sessions
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run()
                        {
                            // Same guard as the review branch, so the popup never appears over a
                            // paused activity or a non-worlds screen.
                            if (!isPaused && currentScreen.equals("Mundos")) {
                                showRatePopup();
                            }
                        }
                    },2500);
                }
            }
         }

        // Rebuilds the screen named by the intent. "Practicar", "Aprender" and "Estadisticas"
        // commit their fragment at once. Any other value opens the worlds screen.
        if (!currentScreen.equals("Aprender")) {

            if (currentScreen.equals("Practicar")) {
                restorePracticeScreen();
            } else if (!currentScreen.equals("Estadisticas")) {
                openWorldsScreen();
            } else {
                // isPaused is still false during onCreate, so these direct commits always go
                // through; previousScreen is never read here.
                currentFragment = new StatisticsFragment();
                commitScreenFragment();
            }
        } else {
            currentFragment = new LearnFragment();
            commitScreenFragment();
        }
    }

    @Override
    public void onPause()
    {
      super.onPause();
      // From here on, commitScreenFragment skips commits and the delayed rating prompts stay
      // silent until onResume.
      isPaused = true;
    }

    @Override
    public void onResume()
    {
      super.onResume();
      // Cleared only here, so delayed work that fired while the activity was paused does not retry
      // on resume.
      isPaused = false;
    }
}

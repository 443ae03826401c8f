/*
 * Builds the world 12 screen. Its eleven numbered crown stars and its final crown each show gold,
 * grey or locked artwork, chosen from progress rows read from the local SQLite database when the
 * view is created. onAttach must run first, because it stores the host activity as the
 * FragmentListener that the touch handlers and the closing onScreenLoaded call use. All handlers
 * share one GestureDetector. A single tap on an unlocked crown opens the Examen_corona activity
 * and finishes the host. A vertical drag of more than 100 px on a crown or on the background asks
 * the listener to switch worlds.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class CoronaStarsFragment extends Fragment {
    private View rootView;
    private ImageView corona1Star,corona2Star,corona3Star,corona4Star,corona5Star,corona6Star,corona7Star,corona8Star,corona9Star,corona10Star,corona11Star,coronaFinalStar;
    /**
     * Shared by every crown handler; because of TapGestureListener, its onTouchEvent reports true
     * when onSingleTapUp fires, which marks the release that ends a tap.
     */
    private GestureDetector gestureDetector;
    /**
     * Holds the eleven numbered stars in order, so index n-1 is the view for star n; the final
     * crown is kept out of this list and handled on its own.
     */
    private ArrayList<ImageView> coronaStars;
    /**
     * Set by onAttach from the host activity and null until then.
     */
    FragmentListener listener;

    /**
     * Only onSingleTapUp is overridden to return true, which is how the handlers tell a tap from a
     * drag.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails fast when the host does not implement FragmentListener, and the error is
        // rethrown with a message naming the activity.
        try {
            listener = (FragmentListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.mundo12, container,false);
        gestureDetector = new GestureDetector(getActivity(), new CoronaStarsFragment.TapGestureListener());
        corona1Star = rootView.findViewById(R.id.corona1_star);
        corona2Star = rootView.findViewById(R.id.corona2_star);
        corona3Star = rootView.findViewById(R.id.corona3_star);
        corona4Star = rootView.findViewById(R.id.corona4_star);
        corona5Star = rootView.findViewById(R.id.corona5_star);
        corona6Star = rootView.findViewById(R.id.corona6_star);
        corona7Star = rootView.findViewById(R.id.corona7_star);
        corona8Star = rootView.findViewById(R.id.corona8_star);
        corona9Star = rootView.findViewById(R.id.corona9_star);
        corona10Star = rootView.findViewById(R.id.corona10_star);
        corona11Star = rootView.findViewById(R.id.corona11_star);
        coronaFinalStar = rootView.findViewById(R.id.corona_final);
        coronaStars = new ArrayList<>();
        coronaStars.add(corona1Star);
        coronaStars.add(corona2Star);
        coronaStars.add(corona3Star);
        coronaStars.add(corona4Star);
        coronaStars.add(corona5Star);
        coronaStars.add(corona6Star);
        coronaStars.add(corona7Star);
        coronaStars.add(corona8Star);
        coronaStars.add(corona9Star);
        coronaStars.add(corona10Star);
        coronaStars.add(corona11Star);

        // The helper and database are opened here and closed once all views are set up; the touch
        // handlers do not query the database, so they do not need it to stay open.
        final SQLiteOpenHelper DBHelper = new DatabaseHelper(this.getActivity(), "db_LearnUSEnglishKing", null, 1);
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        // firstOpenStar starts at 1 and rises by one for each completed star met in the loop, so
        // it names the star that should be playable next. Example: with stars 1 and 2 completed it
        // becomes 3, so an unfinished star 3 is grey (open) while an unfinished star 4 is locked.
        int firstOpenStar = 1;
        Cursor corona_stars_collected;
        // Runs one query per star id from 1 to 11; a star with no Last_World row keeps its layout
        // image, gets no touch handler and does not move firstOpenStar.
        for (int corona_star=1; corona_star<coronaStars.size()+1; corona_star++){
            corona_stars_collected = db.rawQuery("SELECT completada FROM Last_World WHERE id_corona_star=? ", new String[] {Integer.toString(corona_star)});
            if(corona_stars_collected.moveToFirst()){
                String tipe_corona = "gris";
                if (corona_stars_collected.getInt(0) == 1){
                    firstOpenStar++;
                    tipe_corona = "oro";
                }
                else{
                    if (firstOpenStar != corona_star){
                        tipe_corona = "bloqueada";
                    }
                }
                // The drawable name joins the star number and the state, so a completed star 3
                // gives corona3_staroro, looked up by name in the app's package.
                coronaStars.get(corona_star-1).setImageResource(getResources().getIdentifier("@drawable/corona" + corona_star + "_star"+ tipe_corona, "drawable", getActivity().getApplicationContext().getPackageName()));
                // Final copies let the anonymous handler keep this iteration's state and star
                // number.
                final String finalTipe_corona = tipe_corona;
                final int starNumber = corona_star;
                coronaStars.get(corona_star-1).setOnTouchListener(new View.OnTouchListener() {
                    // y1 and y2 live in each handler instance, so every star measures its own down
                    // and up positions.
                    float y1 = 0;
                    float y2 = 0;
                    float deltaY = 0;
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // A release recognised as a single tap is handled here and returns before
                        // the drag measurement, so a tap is never read as a swipe. Taps on locked
                        // stars do nothing; other taps start the crown exam for this star, passing
                        // its state, and close the host activity.
                        if (gestureDetector.onTouchEvent(motionEvent)) {
                            if (finalTipe_corona.equals("oro") || finalTipe_corona.equals("gris")){
                                listener.showProgressPopup();
                                Intent tests = new Intent(view.getContext(), Examen_corona.class);
                                tests.putExtra("type_game","Examen_corona_star");
                                tests.putExtra("mundo",starNumber);
                                tests.putExtra("estado_corona",finalTipe_corona);
                                startActivity(tests);
                                getActivity().finish();
                            }
                            return false;
                        }
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                y1=motionEvent.getY();
                                System.out.println("Posicion y1 en corona "+y1);
                                break;
                            case MotionEvent.ACTION_UP:
                                y2=motionEvent.getY();
                                System.out.println("Posicion y2 en corona "+y2);
                                deltaY = y2-y1;
                                System.out.println("Diferencia en corona "+deltaY);
                                // A drag of more than 100 px down calls showNextWorld, more than
                                // 100 px up calls showPreviousWorld, and a shorter drag does
                                // nothing.
                                if (deltaY>100){
                                    listener.showNextWorld();
                                }
                                else {
                                    if(deltaY<-100){
                                        listener.showPreviousWorld();
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });
            }
            // Closed on every iteration, whether or not a row was found.
            corona_stars_collected.close();
        }
        // completedStars counts every completed row in Last_World, not only the eleven ids queried
        // above.
        int completedStars = 0;
        boolean mundo12Completed = false;
        corona_stars_collected = db.rawQuery("SELECT completada FROM Last_World  ",null);
        if (corona_stars_collected.moveToFirst()) {
            do {
                if (corona_stars_collected.getInt(0) == 1) {
                    completedStars++;
                }
            } while (corona_stars_collected.moveToNext());
        }
        corona_stars_collected.close();
        boolean allStarsCompleted = false;
        // Only a count of exactly 11 unlocks the final crown; any other count, including more than
        // 11, leaves it locked.
        if (completedStars == 11) {
            allStarsCompleted = true;
        }
        // World 12's own completion flag in Mundos decides gold or grey once the stars are done;
        // any nonzero value counts as completed, and a missing row counts as not completed.
        corona_stars_collected = db.rawQuery("SELECT completada FROM Mundos WHERE id_mundo=? ", new String[] {Integer.toString(12)});
        if (corona_stars_collected.moveToFirst()){
            if (corona_stars_collected.getInt(0) != 0){
                mundo12Completed = true;
            }
        }
        corona_stars_collected.close();
        // The final crown is locked unless all stars are done; after that it is gold if world 12
        // is completed and grey otherwise. Example: 11 completed stars with Mundos completada 0
        // gives corona_finalgris.
        String estado_corona_final = "gris";
        if (!allStarsCompleted){
            estado_corona_final = "bloqueada";
        }
        else {
            if (mundo12Completed) {
                estado_corona_final = "oro";
            }
        }
        coronaFinalStar.setImageResource(getResources().getIdentifier("@drawable/corona_final" + estado_corona_final, "drawable", getActivity().getApplicationContext().getPackageName()));
        final String finalEstado_corona_final = estado_corona_final;
        coronaFinalStar.setOnTouchListener(new View.OnTouchListener() {
            float y1 = 0;
            float y2 = 0;
            float deltaY = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Uses the same tap and drag logic as the numbered stars, but the exam always
                // opens for world 12 with the final crown's state.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    if (finalEstado_corona_final.equals("oro") || finalEstado_corona_final.equals("gris")){
                        listener.showProgressPopup();
                        Intent tests = new Intent(view.getContext(), Examen_corona.class);
                        tests.putExtra("type_game","Examen_corona_star");
                        tests.putExtra("mundo",12);
                        tests.putExtra("estado_corona",finalEstado_corona_final);
                        startActivity(tests);
                        getActivity().finish();
                    }
                    return false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1=motionEvent.getY();
                        System.out.println("Posicion y1 en corona "+y1);
                        break;
                    case MotionEvent.ACTION_UP:
                        y2=motionEvent.getY();
                        System.out.println("Posicion y2 en corona "+y2);
                        deltaY = y2-y1;
                        System.out.println("Diferencia en corona "+deltaY);
                        if (deltaY>100){
                            listener.showNextWorld();
                        }
                        else {
                            if(deltaY<-100){
                                listener.showPreviousWorld();
                            }
                        }
                        break;
                }
                return true;
            }
        });
        db.close();
        DBHelper.close();
        // The background handler only measures drags, so swipes that start outside a crown also
        // change worlds; a release that moved 100 px or less just logs the view's tag.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            float y1 = 0;
            float y2 = 0;
            float deltaY = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1=motionEvent.getY();
                        System.out.println("Posicion y1 "+y1);
                        break;
                    case MotionEvent.ACTION_UP:
                        y2=motionEvent.getY();
                        System.out.println("Posicion y2 "+y2);
                        deltaY = y2-y1;
                        System.out.println("Diferencia "+deltaY);
                        if (deltaY>100){
                            listener.showNextWorld();
                        }
                        else {
                            if(deltaY<-100){
                                listener.showPreviousWorld();
                            }
                            else {
                                if(deltaY>-100 || deltaY <100){
                                    System.out.println("He clickado "+ view.getTag());
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
        // Called last, after every view and handler is set, to tell the host the screen is ready.
        listener.onScreenLoaded();
        return rootView;
    }
}

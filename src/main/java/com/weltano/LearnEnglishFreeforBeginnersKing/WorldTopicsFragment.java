/*
 * Builds the screen for one world, chosen by the "mundo" argument. The layout, each topic image,
 * its star rating and the world's crown picture are looked up by name, with ids and drawables
 * built from the world number and from rows in the local SQLite database. onAttach must run first,
 * so the FragmentListener is set for the touch handlers and the final onScreenLoaded call. A
 * single tap on a topic opens Examen_corona for that topic, and a tap on the crown opens the
 * world's crown test; both finish the host activity. A vertical drag of more than 100 px on a
 * topic, the crown or the background asks the listener for the next or previous world.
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

public class WorldTopicsFragment extends Fragment {

    private View rootView;
    /**
     * Read from the arguments in onCreateView and captured by the tap handlers to tell the exam
     * which world to open.
     */
    private int worldId;
    /**
     * One detector shared by every handler; its TapGestureListener makes onTouchEvent return true
     * on the release that ends a single tap.
     */
    private GestureDetector gestureDetector;
    private ImageView coronaView;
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
        // Fails fast, with a message naming the activity, if the host is not a FragmentListener.
        try {
            listener = (FragmentListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The arguments must carry an int under "mundo"; world 5, for example, inflates the layout
        // named mundo5.
        worldId = getArguments().getInt("mundo");
        rootView = inflater.inflate(getResources().getIdentifier("@layout/mundo" + worldId, "layout", getActivity().getApplicationContext().getPackageName())
                , container, false);
        gestureDetector = new GestureDetector(getActivity(), new TapGestureListener());

        final SQLiteOpenHelper DBHelper = new DatabaseHelper(this.getActivity(), "db_LearnUSEnglishKing", null, 1);
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        // Each Topics row gives, for one topic of this world, the drawable name, the slot position
        // on the layout and the star count.
        Cursor topics_collected = db.rawQuery("SELECT nombre_resources,posicion,num_estrellas FROM Topics WHERE mundo=? ", new String[] {Integer.toString(worldId)});
        String topicResource = "";
        if (topics_collected.moveToFirst()) {
            do {
                topicResource = topics_collected.getString(0);
                final Integer topicPosition = topics_collected.getInt(1);
                Integer topicStars = topics_collected.getInt(2);
                // View ids are built from world and position: world 3, position 2 maps to
                // mundo3_topic2, with its rating in mundo3_topic2_stars, so the layout must define
                // both ids for every stored position.
                ImageView thisTopic = rootView.findViewById(getResources().getIdentifier("mundo" + worldId + "_topic" + topicPosition,"id", getActivity().getPackageName()));
                thisTopic.setImageResource(getResources().getIdentifier("@drawable/"+topicResource, "drawable", getActivity().getApplicationContext().getPackageName()));
                ImageView topicStarsImg = rootView.findViewById(getResources().getIdentifier("mundo" + worldId + "_topic" + topicPosition + "_stars","id", getActivity().getPackageName()));
                // The star count picks the drawable directly; for example, 2 stars selects
                // stars_2.
                topicStarsImg.setImageResource(getResources().getIdentifier("@drawable/stars_"+topicStars, "drawable", getActivity().getApplicationContext().getPackageName()));
                // A final copy lets each handler keep its own topic name across loop iterations.
                final String tpRes = topicResource;
                thisTopic.setOnTouchListener(new View.OnTouchListener() {
                    // Down and up positions are kept per handler, so each topic measures its own
                    // drag.
                    float y1 = 0;
                    float y2 = 0;
                    float deltaY = 0;
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // A single-tap release opens this topic's exam and finishes the host,
                        // returning before the drag logic so a tap is never counted as a swipe.
                        if (gestureDetector.onTouchEvent(motionEvent)) {
                            System.out.println("He clickado en el topico");
                            listener.showProgressPopup();
                            // The analytics event needs the host to be a Mundos activity, because
                            // the host is cast to Mundos to reach its analytics field.
                            Bundle param = new Bundle();
                            param.putString("name", "Mundos_topico_" + tpRes);
                            ((Mundos)getActivity()).analytics.logEvent("tematicas_mundos",param);
                            Intent tests = new Intent(view.getContext(), Examen_corona.class);
                            tests.putExtra("type_game","Examen_topico");
                            tests.putExtra("topic",tpRes);
                            tests.putExtra("mundo",worldId);
                            startActivity(tests);
                            getActivity().finish();
                            return false;
                        }
                        // A vertical drag of more than 100 px between down and up is a swipe. Down
                        // calls showNextWorld, up calls showPreviousWorld, and anything shorter does
                        // nothing.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                y1=motionEvent.getY();
                                System.out.println("Posicion y1 en topic "+y1);
                                break;
                            case MotionEvent.ACTION_UP:
                                y2=motionEvent.getY();
                                System.out.println("Posicion y2 en topic "+y2);
                                deltaY = y2-y1;
                                System.out.println("Diferencia en topic "+deltaY);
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
            } while (topics_collected.moveToNext());
        }
        topics_collected.close();
        // The crown picture is chosen by the world's corona_percent: world 4 at 50 gives
        // corona4_50. Without a Mundos row, the crown keeps its layout image and gets no handler.
        coronaView = rootView.findViewById(getResources().getIdentifier("mundo" + worldId + "_corona","id", getActivity().getPackageName()));
        topics_collected = db.rawQuery("SELECT corona_percent FROM Mundos WHERE id_mundo=? ", new String[] {Integer.toString(worldId)});
        if (topics_collected.moveToFirst()) {
            coronaView.setImageResource(getResources().getIdentifier("@drawable/corona" + worldId + "_" + topics_collected.getInt(0), "drawable", getActivity().getApplicationContext().getPackageName()));
            coronaView.setOnTouchListener(new View.OnTouchListener() {
                float y1 = 0;
                float y2 = 0;
                float deltaY = 0;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A tap on the crown starts the world-level crown exam, which is given only
                    // the world number and no topic.
                    if (gestureDetector.onTouchEvent(motionEvent)) {
                        System.out.println("He clickado en el topico");
                        listener.showProgressPopup();
                        Intent tests = new Intent(view.getContext(), Examen_corona.class);
                        tests.putExtra("type_game","Examen_corona");
                        tests.putExtra("mundo",worldId);
                        startActivity(tests);
                        getActivity().finish();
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
        }
        // Closed whether or not the Mundos row existed; the handlers do not query the database, so
        // it can be closed here.
        topics_collected.close();
        db.close();
        DBHelper.close();
        // Background drags work like those on topics; a release that moved 100 px or less only
        // logs the view's tag.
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
        // Signals the host once all views and handlers are ready.
        listener.onScreenLoaded();
        return rootView;
    }
}

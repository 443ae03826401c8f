/*
 * Builds the practice screen from the practicar layout and wires its three buttons. A tap starts
 * Examen_corona in "Practicar" mode with the chosen practice type and the topic names read from
 * the Topics table. The host activity must implement FragmentListener. onCreateView reports the
 * loaded screen through it, and each tap asks it for the progress popup. Topics are queried when a
 * button is tapped, so they follow the world saved at that moment.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The practice screen: listening, writing or vocabulary practice over the topics of the world
 * last shown on the world map, or over every topic from world 12.
 */
public class PracticeFragment extends Fragment {
    private View rootView;
    FragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without FragmentListener fails here at attach time instead of failing later
            // on the first callback.
            listener = (FragmentListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.practicar, container, false);
        setPracticeButton(R.id.button_listening, "listening");
        setPracticeButton(R.id.button_writing, "writing");
        setPracticeButton(R.id.button_vocabulary, "vocabulary");
        listener.onScreenLoaded();
        return rootView;
    }

    private void setPracticeButton(int buttonId, final String practiceType) {
        rootView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showProgressPopup();
                Intent practice = new Intent(view.getContext(), Examen_corona.class);
                practice.putExtra("type_game", "Practicar");
                practice.putExtra("type_minigames", practiceType);
                practice.putStringArrayListExtra("arraylist_topics", getWorldTopics());
                startActivity(practice);
                // The host activity finishes too, so Back from Examen_corona does not return to
                // this screen.
                getActivity().finish();
            }
        });
    }

    /**
     * Topics of the world saved in "mundo_actual"; world 12 practises all of them.
     */
    private ArrayList<String> getWorldTopics() {
        // Falls back to world 1 when "mundo_actual" was never saved.
        int world = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getInt("mundo_actual", 1);
        SQLiteOpenHelper dbHelper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor topics;
        // World 12 runs without a WHERE clause and so gathers every world's topics. Any other
        // number filters on the mundo column, and a world with no rows gives an empty list.
        if (world == 12) {
            topics = db.rawQuery("SELECT nombre_resources FROM Topics ", null);
        } else {
            topics = db.rawQuery("SELECT nombre_resources FROM Topics WHERE mundo=? ", new String[]{Integer.toString(world)});
        }
        ArrayList<String> names = new ArrayList<>();
        // Neither query has ORDER BY, so the order is whatever SQLite returns.
        while (topics.moveToNext()) {
            names.add(topics.getString(0));
        }
        topics.close();
        db.close();
        dbHelper.close();
        return names;
    }
}

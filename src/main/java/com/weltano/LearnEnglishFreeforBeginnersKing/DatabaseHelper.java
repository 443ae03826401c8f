/*
 * Creates the schema and seed rows only when the database file is first made; onUpgrade does
 * nothing, so existing rows survive a version change. Mundos rows come from WORLD_COLORS, and
 * Topics rows come from WORLD_TOPICS with START_SCORE as puntuacion. Last_World gets one row per
 * WORLD_TOPICS entry. ListeningSpellingFragment reads and updates Topics.puntuacion by
 * nombre_resources.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "db_LearnUSEnglishKing". On first creation it makes the three tables and seeds them: the
 * twelve worlds with their colours, the 62 topics of worlds 1 to 11 in display order, and the
 * eleven stars of world 12. Every world, topic and star starts with no progress.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Colour name of worlds 1 to 12. It picks the drawables shadow_, shape_pb and background_.
     */
    static final String[] WORLD_COLORS = {"red", "orange", "yellow", "green", "skygreen", "blue",
            "purple", "pink", "brown", "navy", "teal", "indigo"};

    /**
     * Topics of worlds 1 to 11, each row in the order of its positions 1..k on the world screen.
     */
    static final String[][] WORLD_TOPICS = {
            {"letter", "number", "color", "shape", "basicword", "family"},
            {"body", "head", "feeling", "clothes", "accessory", "daymonthseason"},
            {"animal", "pet", "farmanimal", "bird", "insect", "seanimal"},
            {"fruit", "vegetable", "food", "drink", "dessert", "fastfood"},
            {"house", "bedroom", "bathroom", "kitchen", "livingroom", "appliance"},
            {"school", "office", "computer", "tech", "job", "money"},
            {"city", "cityplaces", "store", "transport", "garage", "sport"},
            {"nature", "weather", "plant", "space", "continent"},
            {"music", "holidays", "christmas", "halloween", "camping"},
            {"meat", "nut", "tfruit", "ingredient", "organ"},
            {"verb", "opposite", "preposition", "clock", "health"}};

    /**
     * Score every topic starts from, the middle of the 0..30 range the minigames keep it in.
     */
    static final int START_SCORE = 13;

    /**
     * Name and version come from the caller; ListeningSpellingFragment opens
     * "db_LearnUSEnglishKing" at version 1.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // nombre_resources is the primary key, so a topic name listed twice would make its seed
        // insert fail.
        db.execSQL("CREATE TABLE Mundos (id_mundo INTEGER PRIMARY KEY, color TEXT, corona_percent INTEGER, completada INTEGER)");
        db.execSQL("CREATE TABLE Topics (nombre_resources TEXT PRIMARY KEY, mundo INTEGER, posicion INTEGER, num_estrellas INTEGER, puntuacion INTEGER)");
        db.execSQL("CREATE TABLE Last_World (id_corona_star INTEGER PRIMARY KEY, completada INTEGER)");

        for (int world = 1; world <= WORLD_COLORS.length; world++) {
            // Worlds are numbered from 1, so world 3 takes WORLD_COLORS[2], "yellow".
            db.execSQL("INSERT INTO Mundos (id_mundo, color, corona_percent, completada) VALUES (?, ?, 0, 0)",
                    new Object[]{world, WORLD_COLORS[world - 1]});
        }
        for (int world = 1; world <= WORLD_TOPICS.length; world++) {
            for (int position = 1; position <= WORLD_TOPICS[world - 1].length; position++) {
                // posicion is the 1-based place in the row, so "pet" gets world 3, position 2; the
                // values are bound through ? placeholders.
                db.execSQL("INSERT INTO Topics (nombre_resources, mundo, posicion, num_estrellas, puntuacion) VALUES (?, ?, ?, 0, ?)",
                        new Object[]{WORLD_TOPICS[world - 1][position - 1], world, position, START_SCORE});
            }
            // This runs inside the outer loop, so Last_World gets ids 1 to 11, one per
            // WORLD_TOPICS row, each with completada 0.
            db.execSQL("INSERT INTO Last_World (id_corona_star, completada) VALUES (?, 0)", new Object[]{world});
        }
    }

    /**
     * Empty, so opening with a higher version runs no migration and leaves the tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

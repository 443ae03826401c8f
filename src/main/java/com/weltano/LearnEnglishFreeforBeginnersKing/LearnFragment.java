/*
 * Builds the learning screen. It reads each world's topic names and color from a SQLite database
 * and restores the last world, topic and scroll position from SharedPreferences. It then fills a
 * grid with that topic's item cells through ImageGridAdapter and loads the matching sounds into a
 * SoundPool. Tapping a world opens a popup of its topics; choosing one replaces soundPool,
 * soundIds and the grid adapter together, moves the selection highlight and saves the choice.
 * Tapping a cell animates it and plays its sound, and the grammar row loads a fixed topic.
 * Drawables, strings, sounds and view ids are all looked up by names built from a topic name plus
 * an index, and onAttach must set listener before onCreateView runs.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class LearnFragment extends Fragment {

	ImageView grammarImage;
	View grammarRow;
	ImageView linkImage;
	private View rootView;
	private TextView topicTitle;
	private Animation inOutAnimation;
	private GridView gridView;
	SoundPool soundPool;
	/**
	 * Sample ids returned by soundPool.load: index 0 holds the topic-name sound and indexes 1..n
	 * hold the items. It is always replaced together with soundPool.
	 */
	int[] soundIds;
	private HorizontalScrollView horizontalScroll;
	private SharedPreferences prefs;
	/**
	 * Screen height from ScreenUtils; the title and cell text sizes are fixed fractions of it, so
	 * text scales with the display.
	 */
	private double baseUnit;

	/**
	 * Holds one color name per world, in query order, so entry world-1 is used for world number
	 * world.
	 */
	private ArrayList<String> worldColors;
	private LinearLayout worldsContainer;
	/**
	 * Holds one list of topic resource names per world. A list is added only when its query
	 * returns rows, so index world-1 lines up with world numbers only while each of worlds 1..11
	 * has topics.
	 */
	private ArrayList<ArrayList<String>> topicsByWorld = new ArrayList<ArrayList<String>>();
	private ArrayList<ImageView> worldImages;
	private ArrayList<ImageView> topicImages;
	/**
	 * A selected world image is marked by padding 0 and an unselected one by padding 15.
	 * selectedTopicImage is the thumbnail in that world's row that shows the chosen topic.
	 */
	private ImageView selectedWorldImage;
	private ImageView selectedTopicImage;
	int cellWidth;
	double displayWidth;
	int screenWidth, screenHeight;
	/**
	 * Vertical offset of the world popup, 15% of the screen height, e.g. 288 px on a 1920 px
	 * screen.
	 */
	int popupYOffset;

	// --------------------------------- COMMUNICATE WITH PARENT ACTIVITY -------------------------------------

	FragmentListener listener;

	/**
	 * The activity must implement FragmentListener. onCreateView calls
	 * listener.onScreenLoaded(), so the cast has to succeed before the view is built.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			listener = (FragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FragmentListener");
		}
	}

	// --------------------------------------------------------------------------------------------------------

	private void disableGridInput() {
		gridView.setEnabled(false);
		gridView.setClickable(false);
	}

	private void enableGridInput() {
		gridView.setEnabled(true);
		gridView.setClickable(true);
	}

	// load the sounds of a topic: index 0 is the topic name, 1..topicQuantity its items
	private void loadSounds(int topicQuantity, String topic) {
		// Each call builds a new pool with at most 5 streams playing at once. A caller that
		// already has a pool releases it first, as the topic and grammar clicks do.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[topicQuantity + 1];
		for (int i = 0; i <= topicQuantity; i++) {
			// The raw resource name is the topic plus the index. For example, topic "bird" with 12
			// items loads bird0..bird12 into 13 slots.
			soundIds[i] = soundPool.load(getActivity(), getResources().getIdentifier("@raw/" + topic + i, "raw", getActivity().getApplicationContext().getPackageName()), 0); // Store the sound effect in the array
		}
	}

	private void showWorldPopup(final int worldNumber) {
		View popupView = getLayoutInflater().inflate(R.layout.popup_layout, null);
		// The popup spans the full width and 87% of the height: on a 1080x1920 screen that is 1080
		// by (int)1670.4 = 1670 px.
		final PopupWindow popupWindow = new PopupWindow(popupView, screenWidth, (int) (screenHeight * 0.87));

		// The background drawable is "background_" plus the world's color name from worldColors.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("@drawable/background_" + worldColors.get(worldNumber - 1), "drawable", getActivity().getApplicationContext().getPackageName())));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_PopUp);

		final ArrayList<String> topicsList = topicsByWorld.get(worldNumber - 1);
		ImageView topicButton;

		// Topic m goes to the view with id "topicm", so the popup layout needs at least as many
		// topic views as this world has topics.
		for (int m = 1; m < topicsList.size() + 1; m++) {
			final String topic = topicsList.get(m - 1);

			topicButton = popupView.findViewById(getResources().getIdentifier("topic" + m, "id", getActivity().getPackageName()));
			topicButton.setImageResource(getResources().getIdentifier("@drawable/" + topic, "drawable", getActivity().getApplicationContext().getPackageName()));
			topicButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Switch to the selected topic
											soundPool.release();
											// The old pool was released just above; loadSounds now
											// replaces both soundPool and soundIds, so later plays
											// use the new topic's samples.
											loadSounds(TopicCounts.topicCounts.get(topic), topic);
											// Plays the new topic's name (sound index 0) after a
											// 500 ms delay, since SoundPool.load returns before
											// the sample is ready.
											playClickSound();
											gridView.setAdapter(new ImageGridAdapter(getActivity(), cellWidth, displayWidth, TopicCounts.topicCounts.get(topic), topic));
											topicTitle.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getActivity().getApplicationContext().getPackageName()));
											selectWorld(worldNumber, topic); // operations for selection aesthetics

											// Save last click parameters
											SharedPreferences.Editor edit = prefs.edit();
											// These three keys are read back in onCreateView to
											// restore this world, topic and scroll position.
											// commit writes synchronously.
											edit.putInt("mundo_inicial_aprender", worldNumber);
											edit.putString("topic_inicial_aprender", topic);
											edit.putInt("SVHorizontal_Xposition", horizontalScroll.getScrollX());
											edit.commit();

											// Picking a regular topic hides the grammar link and
											// marks the grammar row as unselected again.
											linkImage.setVisibility(View.GONE);
											grammarImage.setPadding(15, 15, 15, 15);

											//Close the window
											popupWindow.dismiss();
										}
									}
			);
		}

		//Buttons to close the popup
		ImageView close = popupView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Close the window
				popupWindow.dismiss();
			}
		});

		//Show popup window
		popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, popupYOffset);
	}

	private void playItemFeedback(final LinearLayout item) {
		//Animate LinearLayout when touched
		item.startAnimation(inOutAnimation);

		//Play respectively audio
		final Handler vHandler = new Handler();
		vHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The cell's tag, 1..itemCount, picks its sound; the sound plays 200 ms after the
				// touch animation starts.
				soundPool.play(soundIds[(int) item.getTag()], 1.0f, 1.0f, 1, 0, 1.0f); // left and right volume
			}
		}, 200);
	}

	private void playClickSound() {
		final Handler vHandler = new Handler();
		vHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Index 0 is the topic-name sound.
				soundPool.play(soundIds[0], 1.0f, 1.0f, 1, 0, 1.0f); // left and right volume
			}
		}, 500);
	}

	private void selectWorld(int worldNumber, String topic) {
		// Relies on selectedWorldImage and selectedTopicImage having been set in onCreateView,
		// which runs before any popup can open.
		selectedWorldImage.setPadding(15, 15, 15, 15); // restore the previous selected world
		selectedTopicImage.setVisibility(View.INVISIBLE); // restore the previous selected topic
		selectedWorldImage = worldImages.get(worldNumber - 1); // new selected world
		selectedWorldImage.setPadding(0, 0, 0, 0);
		selectedTopicImage = topicImages.get(worldNumber - 1); //new selected topic
		selectedTopicImage.setImageResource(getResources().getIdentifier("@drawable/" + topic, "drawable", getActivity().getApplicationContext().getPackageName()));
		selectedTopicImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs in order: read the database, read prefs, size the cells, load sounds and the grid, wire
	 * the world rows and the grammar row, mark the saved selection, and notify the listener last.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate root layout for this fragment
		rootView = inflater.inflate(R.layout.aprender, container, false);

		// get list of topics per world and color
		SQLiteOpenHelper dbHelper = new DatabaseHelper(getActivity(), "db_LearnUSEnglishKing", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		topicsByWorld = new ArrayList<>();
		worldColors = new ArrayList<>();

		// Worlds are numbered 1 to 11 here; the grammar row is handled separately below.
		for (int i = 1; i < 12; i++) {
			String[] worldArgs = {Integer.toString(i)};
			Cursor show = db.rawQuery("SELECT nombre_resources FROM Topics WHERE mundo=? ", worldArgs);
			Cursor showColors = db.rawQuery("SELECT color FROM Mundos WHERE id_mundo=? ", worldArgs);

			ArrayList<String> topicsByWorldTemp = new ArrayList<>();
			if (show.moveToFirst()) {
				do {
					topicsByWorldTemp.add((show.getString(0)));
				} while (show.moveToNext());
				topicsByWorld.add(topicsByWorldTemp);
			}

			if (showColors.moveToFirst()) {
				worldColors.add((showColors.getString(0)));
			}
			show.close();
			showColors.close();
		}

		// All topic and color data now lives in the two lists, so the database is closed before
		// any view work.
		db.close();
		dbHelper.close();

		// Load SharedPreferences file and get the last clicked image (topic)
		prefs = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		// With no saved choice the screen starts on world 1 with the "letter" topic.
		int initialWorld = prefs.getInt("mundo_inicial_aprender", 1);
		String initialTopic = prefs.getString("topic_inicial_aprender", "letter");

		// The saved topic must be a key in TopicCounts; get returns null otherwise, and unboxing
		// it into an int throws NullPointerException.
		int topicQuantity = TopicCounts.topicCounts.get(initialTopic);

		// Each cell is 40% of the screen width: a width of
		// 1080 gives (int)(0.80 * 1080 / 2) = 432.
		cellWidth = (int) (0.80 * (displayWidth = ScreenUtils.getScreenWidth(getActivity())) / 2);

		baseUnit = ScreenUtils.getScreenHeight(getActivity());

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		worldsContainer = rootView.findViewById(R.id.ScrollView_mundos);
		popupYOffset = (int) (screenHeight * 0.15);

		topicTitle = rootView.findViewById(R.id.tv_nametopic);
		topicTitle.setText(getResources().getIdentifier("@string/" + initialTopic + "0", "string", getActivity().getApplicationContext().getPackageName()));
		// The title is 2.8% of the screen height in pixels, e.g. 0.028 * 1920 = 53.76 px.
		topicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (baseUnit * 0.028));

		// load sound & gridView
		loadSounds(topicQuantity, initialTopic);
		gridView = rootView.findViewById(R.id.gridview);
		gridView.setAdapter(new ImageGridAdapter(getActivity(), cellWidth, displayWidth, topicQuantity, initialTopic));
		// Each tap on a cell runs the scale animation and then its sound through playItemFeedback.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				LinearLayout item = (LinearLayout) view;
				playItemFeedback(item);
			}
		});

		worldImages = new ArrayList<>();
		topicImages = new ArrayList<>();

		// Builds world rows 1..11 from the ids "mundo1_hscrollv" to "mundo11_hscrollv".
		// worldImages and topicImages receive one entry per world in the same order, so index
		// world-1 works for both.
		for (int k = 1; k < 12; k++) {
			View worldHorizontalGroup = rootView.findViewById(getResources().getIdentifier("mundo" + k + "_hscrollv", "id", getActivity().getPackageName()));
			ImageView worldImageView = worldHorizontalGroup.findViewById(R.id.mundo_scrollVHorizontal);
			worldImageView.setImageResource(getResources().getIdentifier("@drawable/learn_mundo" + k, "drawable", getActivity().getApplicationContext().getPackageName()));
			final int worldNumber = k;
			worldImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							showWorldPopup(worldNumber);
						}
					}
			);

			// All worlds start unselected; the saved world is given padding 0 further down.
			worldImageView.setPadding(15, 15, 15, 15);
			ImageView topicImageView = worldHorizontalGroup.findViewById(R.id.topic_scrollVHorizontal);

			worldImages.add(worldImageView);
			topicImages.add(topicImageView);
		}

		// Link to download another app, shown when " Verb Tenses " is selected
		linkImage = rootView.findViewById(getResources().getIdentifier("link_verbtenses", "id", getActivity().getPackageName()));
		// The link stays hidden until the grammar row is chosen.
		linkImage.setVisibility(View.GONE);

		linkImage.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v)
							 {

								 Intent intent = new Intent(Intent.ACTION_VIEW);
								 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example" + ".english.kids.learn.game"));
								 // Restricting the intent to this package opens the listing in the
								 // store app instead of a browser.
								 intent.setPackage("com.android.vending");

								 startActivity(intent);
							 }
						 }
		);

		// 12th world of grammar
		grammarRow = rootView.findViewById(getResources().getIdentifier("mundogrammar_hscrollv", "id", getActivity().getPackageName()));
		grammarImage = grammarRow.findViewById(R.id.mundo_scrollVHorizontal);
		grammarImage.setImageResource(getResources().getIdentifier("@drawable/verbtenses0", "drawable", getActivity().getApplicationContext().getPackageName()));

		grammarImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Unlike a topic click, this does not save prefs or play the
								// topic-name sound, so the next launch still restores the last
								// regular topic.
								soundPool.release();
								loadSounds(TopicCounts.topicCounts.get("verbtenses"), "verbtenses");
								gridView.setAdapter(new ImageGridAdapter(getActivity(), cellWidth, displayWidth, TopicCounts.topicCounts.get("verbtenses"), "verbtenses"));
								topicTitle.setText(getResources().getIdentifier("@string/" + "verbtenses" + "0", "string", getActivity().getApplicationContext().getPackageName()));

								linkImage.setVisibility(View.VISIBLE);
								selectedWorldImage.setPadding(15, 15, 15, 15); // restore the previous selected world
								selectedTopicImage.setVisibility(View.INVISIBLE); // restore the previous selected topic
								grammarImage.setPadding(0, 0, 0, 0); // new selected world
							}
						}
		);
		grammarImage.setPadding(15, 15, 15, 15); // not selected initially

		// Mark the last selected world and topic
		selectedWorldImage = worldImages.get(initialWorld - 1);
		selectedWorldImage.setPadding(0, 0, 0, 0);

		selectedTopicImage = topicImages.get(initialWorld - 1);
		selectedTopicImage.setImageResource(getResources().getIdentifier("@drawable/" + initialTopic, "drawable", getActivity().getApplicationContext().getPackageName()));

		// Restore the last horizontal scroll position
		horizontalScroll = rootView.findViewById(R.id.Horizontal_ScrollView);

		final Handler vHandler2 = new Handler();
		vHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Waits 500 ms so the scroll view has content to scroll. With no saved value, the
				// fallback is the current scroll X, so nothing moves.
				horizontalScroll.smoothScrollTo((prefs.getInt("SVHorizontal_Xposition", horizontalScroll.getScrollX())), 0);
			}
		}, 500);

		inOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.in_out);
		inOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Taps on the grid are ignored while a cell animates, so sounds cannot pile up.
				disableGridInput();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Input returns 100 ms after the animation ends.
				Handler vHandler = new Handler();
				vHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enableGridInput();
					}
				}, 100);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Notify the container activity
		listener.onScreenLoaded();

		return rootView;
	}

	// onCreateView loads a new pool each time the view is built, so each view's pool goes with it
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		soundPool.release();
	}

	// -------------------------------------------------- CLASS ImageGridAdapter --------------------------------------

	public class ImageGridAdapter extends BaseAdapter {

		/**
		 * Cell width in pixels; the cell height is 1.2 times this.
		 */
		private int cellSize;
		/**
		 * Number of cells, taken from TopicCounts for this topic.
		 */
		private Integer itemCount;
		/**
		 * Topic name used to build each cell's drawable and string names.
		 */
		private String namePrefix;
		private LinearLayout.LayoutParams cellParams;

		public ImageGridAdapter(Context c, int cellSizeAux, Double displayWidth, Integer itemCountAux, String namePrefixAux) {
			this.cellSize = cellSizeAux;
			this.itemCount = itemCountAux;
			this.namePrefix = namePrefixAux;
			// Shares one LayoutParams across all cells. With cellSize 432 the cell is 432 by
			// (int)518.4 = 518 px.
			cellParams = new LinearLayout.LayoutParams(cellSize, (int) (cellSize * 1.20));
		}

		public int getCount() {
			// Unboxes the Integer, so itemCount must not be null.
			return itemCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View grid;

			// Reuses a recycled cell when the GridView offers one; every field below is reset, so
			// no old content stays.
			if (convertView == null) {
				// Inflate a new view hierarchy from the singlelayout
				grid = getLayoutInflater().inflate(R.layout.mygrid, parent, false);
			} else {
				grid = convertView;
			}
			LinearLayout linearLayout = grid.findViewById(R.id.llhijo);
			LinearLayout linearLayout2 = grid.findViewById(R.id.llnieto);
			linearLayout2.setLayoutParams(cellParams);
			ImageView imageView = grid.findViewById(R.id.iv);
			TextView textView = grid.findViewById(R.id.tv);

			// Cells are numbered from 1, so position 0 of "bird" shows drawable bird1 and string
			// bird1, while bird0 is the title.
			imageView.setImageResource(getResources().getIdentifier("@drawable/" + namePrefix + (position + 1), "drawable", getActivity().getApplicationContext().getPackageName()));
			textView.setText(getResources().getIdentifier("@string/" + namePrefix + (position + 1), "string", getActivity().getApplicationContext().getPackageName()));
			// The tag 1..itemCount equals the soundIds index of this item, since index 0 is the
			// topic name.
			linearLayout.setTag(position + 1);
			// Cell text is 1.8% of the screen height in pixels, e.g. 34.56 px on a 1920 px screen.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (baseUnit * 0.018));

			return grid;
		}
	}
}

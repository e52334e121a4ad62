/*
 * Shows a searchable, checkable list of audio tracks read from the device's MediaStore and hands
 * the checked files back to the caller. onCreate picks a font, layout and button backgrounds from
 * an authority string that initAuthority reads by reflection. It then wires the search field and
 * filter spinner so that each text change or filter choice reruns loadSongs, which rebuilds six
 * parallel lists and passes them to updatedata to build the list adapter. Checking a row previews
 * it through the shared MediaPlayer field mp, and onPrepared starts playback once asynchronous
 * preparation finishes. The OK, all and cancel buttons act on touch-up through MyTouchListener; OK
 * runs ok(), which packs the checked rows into an intent extra and finishes through exit().
 */
package paul.arian.fileselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements OnPreparedListener so the preview player can call back into this activity: the click
 * handler registers the activity before prepareAsync, and onPrepared then starts playback.
 */
public class FileSelectionActivity extends Activity implements OnPreparedListener {

    private static final String TAG = "FileSelection";

    /**
     * Intent extra key under which ok() stores the ArrayList<File> of checked tracks; the
     * launching activity must read the result under this same key.
     */
    private static final String FILES_TO_UPLOAD = "upload";

    /**
     * Single preview player shared by all rows. It is created on the first checked row and reused
     * for later previews. OK, back, cancel and the "none" action stop it, and onDestroy releases
     * it.
     */
    private MediaPlayer mp;
    /**
     * The six lists from here down are parallel: index i in fileList, filePath, fileTitle,
     * fileArtist, fileFolder and fileDuration describes the same track. loadSongs clears all six
     * and appends to all six together, so an index is also the track's row position in the
     * ListView.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    private ArrayList<String> filePath = new ArrayList<String>();
    private ArrayList<String> fileTitle = new ArrayList<String>();
    private ArrayList<String> fileArtist = new ArrayList<String>();
    private ArrayList<String> fileFolder = new ArrayList<String>();
    private ArrayList<String> fileDuration = new ArrayList<String>();
    /**
     * Array copy of filePath made by updatedata; the row click handler indexes it by list position
     * to choose the file to preview.
     */
    private String[] filepathes;
    /**
     * Position of the row whose preview was last started. Unchecking that row stops playback;
     * unchecking any other row leaves the current preview playing.
     */
    private int pos_temp;
    private ListView listView;
    private EditText edittext;
    private TextView ok;
    private TextView all;
    private TextView cancel;
    /**
     * True when the all button currently means "select none". loadSongs resets it, isallchecked
     * recomputes it, and the all button's touch-up handler flips it.
     */
    private Boolean allChecked = false;
    private CustomList adapter;
    private Spinner spinner;
    /**
     * Rebuilt on each ok() call from the rows checked at that moment.
     */
    private ArrayList<File> resultFileList;

    /**
     * Resolved once when the class is initialised. The rest of the class calls initAuthority()
     * again instead of reading this field, so each comparison repeats the reflective lookup.
     */
    public static String AUTHORITY = initAuthority();
    /**
     * Reads the static CONTENT_AUTHORITY field of a class found by name at runtime.
     * field.get(null) passes no instance because the field is static. Any failure, such as a
     * missing class, a missing field or a null value, falls back to a fixed string that matches
     * none of the authority checks in onCreate or MyTouchListener.
     */
    private static String initAuthority() {
        String authority;
        try{ // try to get Authority reflectively
            // Because the class is loaded by name through the class loader, this code needs no
            // compile-time reference to it.
            Class<?> dataClazz = FileSelectionActivity.class.getClassLoader().loadClass("com.android.app.data.Authority");
            Field field = dataClazz.getDeclaredField("CONTENT_AUTHORITY");
            authority = field.get(null).toString();
        }catch (Exception e){
            e.getStackTrace();
            authority = "something.went.wrong.if.this.is.used";
        }
        return authority;
    }

    private Typeface font_light;

    private Handler mHandler = new Handler();

    /**
     * The order matters here: window flags and requestFeature come before any content is set, the
     * theme is set before setContentView, and views are looked up only after the layout is
     * inflated. The first list is built with an empty search and filter 3. Every title contains
     * the empty string, so that call lists every qualifying track.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature must run before setContentView; the platform throws if content has
        // already been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        int actionBarTitleId;
        // The platform's action bar title view has no constant in android.R.id, so its id is
        // resolved by name at runtime.
        actionBarTitleId = getResources().getIdentifier("action_bar_title", "id",
                "android");

        //set font
        String prefname = "";
        // The authority checks below choose which SharedPreferences file holds the user's font
        // choice and which asset font to fall back on. If no authority matches, prefname stays
        // empty and the Light font is the default.
        String defaultfontname = "fonts/Roboto-Light.ttf";

        if (initAuthority().equals("com.tyczj.extendedcalendarview.calendarprovider")) {
            prefname = "com.milenor.watch.font";
            defaultfontname = "fonts/Roboto-Light.ttf";
        }

        if (initAuthority().equals("com.tyczj.extendedcalendarview.pro.calendarprovider")) {
            prefname = "com.milenor.tabata.pro.font";
            defaultfontname = "fonts/Roboto-Light.ttf";
        }

        if (initAuthority().equals("com.milenor.watch.calendarprovider")) {
            prefname = "com.milenor.watch.font";
            defaultfontname = "fonts/Roboto-Light.ttf";
        }

        if (initAuthority().equals("com.tyczj.extendedcalendarview.workout.calendarprovider")) {
            prefname = "com.milenor.training.font";
            defaultfontname = "fonts/Roboto-Light.ttf";
        }

        if (initAuthority().equals("com.milenor.stopwatch.calendarprovider")) {
            prefname = "com.milenor.stopwatch.font";
            defaultfontname = "fonts/Roboto-Light.ttf";
        }

        if (initAuthority().equals("com.milenor.stopwatchpro.calendarprovider")) {
            prefname = "com.milenor.stopwatchpro.font";
            defaultfontname = "fonts/Roboto-Regular.ttf";
        }

        SharedPreferences prefs1 = getApplicationContext().getSharedPreferences(prefname, MODE_PRIVATE);
        // Reads the stored font asset path under the key "font", or the default when none was
        // saved.
        String fontname = prefs1.getString("font", defaultfontname);

        // createFromAsset throws when the stored asset cannot be loaded; the default font is then
        // used instead.
        try {
            font_light = Typeface.createFromAsset(this.getAssets(), fontname);
        } catch (Exception e) {
            font_light = Typeface.createFromAsset(getAssets(), defaultfontname);
            Log.e(TAG, "Font: " + e.toString());
        }
        Log.d(TAG, "Font Prefname: " + prefname);
        Log.d(TAG, "Font Fontname: " + defaultfontname);

        // The title is drawn half-transparent, white and at size 13, in the chosen font.
        TextView actionBarTitleView = (TextView) findViewById(actionBarTitleId);
        actionBarTitleView.setAlpha(0.5f);
        actionBarTitleView.setTypeface(font_light);
        actionBarTitleView.setTextSize(13);
        actionBarTitleView.setTextColor(Color.parseColor("#FFFFFF"));

        setTheme(R.style.Theme1);

        // The layout is chosen by authority. Each supported layout must contain every view id
        // looked up below.
        if (initAuthority().equals("com.milenor.watch.calendarprovider")) {
            //Timer
            setContentView(R.layout.layout_timer);
        } else if (initAuthority().equals("com.milenor.stopwatch.calendarprovider") || initAuthority().equals("com.milenor.stopwatchpro.calendarprovider")) {
            //Stopwatch
            setContentView(R.layout.layout_stopwatch);
        } else if (initAuthority().equals("com.tyczj.extendedcalendarview.pro.calendarprovider")) {
            //Timer Pro
            setContentView(R.layout.layout_timerpro);
        } else if (initAuthority().equals("com.tyczj.extendedcalendarview.workout.calendarprovider")) {
            //Training
        }

        setTitle(R.string.screen_music);

        listView = (ListView) findViewById(R.id.directorySelectionList);

        edittext = (EditText) findViewById(R.id.editText);
        ok = (TextView) findViewById(R.id.ok);
        all = (TextView) findViewById(R.id.all);
        cancel = (TextView) findViewById(R.id.can);

        // set font
        edittext.setTypeface(font_light);
        // The search hint is upper-cased using the device's default locale.
        edittext.setHint(getResources().getString(R.string.fileselector_search).toUpperCase(Locale.getDefault()));
        ok.setTypeface(font_light);
        all.setTypeface(font_light);
        cancel.setTypeface(font_light);

        // The buttons use touch listeners rather than click listeners. MyTouchListener swaps the
        // pressed background on ACTION_DOWN and performs the action on ACTION_UP. The listener
        // instances hold no state of their own, so one per button is interchangeable.
        ok.setOnTouchListener(new MyTouchListener());
        all.setOnTouchListener(new MyTouchListener());
        cancel.setOnTouchListener(new MyTouchListener());

        spinner = (Spinner) findViewById(R.id.spinner);

        spinner.setSelection(0, true);
        String[] arraySpinner;
        arraySpinner = getResources().getStringArray(R.array.fileselector_spinner_array);
        // The spinner's selected position is passed unchanged to loadSongs as its filter code: 0
        // title, 1 artist, 2 folder, 3 any of these. Both the collapsed view and the dropdown rows
        // are restyled with small text, the secondary text colour and the chosen font. Dropdown
        // rows also get the dark primary background.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, arraySpinner) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // The two-argument setTextAppearance is the pre-API-23 form; from API 23 (M) the
                // single-argument overload is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    ((TextView) itemView).setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
                else ((TextView) itemView).setTextAppearance(android.R.style.TextAppearance_Small);
                ((TextView) itemView).setTextColor(ContextCompat.getColor(getContext(), R.color.SECONDARY_TEXT));
                ((TextView) itemView).setTypeface(font_light);
                return itemView;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View dropdownView = super.getDropDownView(position, convertView, parent);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    ((TextView) dropdownView).setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
                else ((TextView) dropdownView).setTextAppearance(android.R.style.TextAppearance_Small);
                ((TextView) dropdownView).setTextColor(ContextCompat.getColor(getContext(), R.color.SECONDARY_TEXT));
                ((TextView) dropdownView).setTypeface(font_light);
                dropdownView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.PRIMARY_COLOR_DARK));
                return dropdownView;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The 300 ms delay runs on the main thread, because this Handler is created there.
                // The Runnable reads the spinner position when it runs rather than the i argument,
                // so it always filters by the selection current at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSongs(edittext.getText().toString(), spinner.getSelectedItemPosition());
                    }
                }, 300);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //create lists
        loadSongs("", 3);

        // Each text change reruns the full MediaStore query and list rebuild synchronously on the
        // UI thread, with the current spinner position as the filter.
        edittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                loadSongs(edittext.getText().toString(), spinner.getSelectedItemPosition());
            }
        });

        // On every scroll callback, focus is moved from any other view back to the search field,
        // so typing keeps filtering even after rows were touched.
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                // move focus back to the search field
                final View v = getCurrentFocus();
                if (v != null) {
                    v.clearFocus();
                }
                edittext.requestFocus();
            }
        });
    }

    /**
     * The work runs on a new thread, and each exit() is posted back with runOnUiThread. If the
     * list is empty or nothing is checked, the activity finishes without calling setResult.
     * Otherwise the checked files are returned with RESULT_OK. The log line at the end runs as
     * soon as the thread starts, not when it completes.
     */
    public void ok() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // media player stop
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                        mp.reset();
                        mp.release();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error MP release: " + e.toString());
                }

                resultFileList = new ArrayList<File>();

                if (fileList.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exit();
                        }
                    });
                    return;
                }

                // List position i maps to fileList index i because the MergeAdapter wraps a single
                // CustomList whose rows follow the parallel lists in order.
                for (int i = 0; i < fileList.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        resultFileList.add(fileList.get(i));
                    }
                }

                if (resultFileList.isEmpty()) {
                    Log.d(TAG, "Nada seleccionado");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exit();
                        }
                    });
                    return;
                }

                Log.d(TAG, "Files: " + resultFileList.toString());

                // The intent that launched this activity is reused as the result, so the caller's
                // own extras come back together with the file list.
                Intent i = getIntent();
                // ArrayList<File> is Serializable, so the list travels as a Serializable extra.
                i.putExtra(FILES_TO_UPLOAD, resultFileList);

                setResult(RESULT_OK, i);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exit();
                    }
                });
            }
        }).start();

        Log.d(TAG, "Upload clicked, finishing activity");
    }

    // exit activity and finish
    private void exit() {
        // finish, the back animation and hiding the keyboard all run 50 ms later on the main
        // thread. ok() posts exit() through runOnUiThread, so this Handler is created on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

                //close the SoftInputKeyboard
                InputMethodManager inputMethodManager = (InputMethodManager) FileSelectionActivity.this.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        FileSelectionActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }, 50);
    }

    // creates all lists of sounds
    private void loadSongs(String searchString, int filter) {

        // Rebuilding the list loses every check, so the all button is reset to its "select all"
        // state before the lists are cleared.
        all.setText(getString(R.string.fileselector_all));
        all.setTextColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT));
        allChecked = false;

        fileTitle.clear();
        fileArtist.clear();
        fileFolder.clear();
        fileDuration.clear();
        fileList.clear();
        filePath.clear();

        // get external media path
        File home = new File(Environment.getExternalStorageDirectory(), "");

        // Asks the media scanner to scan the storage root. The query below does not wait for that
        // scan, so newly indexed files only show up in a later load.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(home)));

        Cursor musicCursor;
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK
        };

        boolean isSongsAdded = false;
        // The query has no selection and no sort order, so every external audio row comes back in
        // the provider's default order; all filtering is done in Java below.
        musicCursor = getContentResolver().query(
                musicUri,
                projection,
                null,
                null, null);

        // A count above zero means moveToFirst succeeds, which the do/while loop needs because it
        // reads the first row before it first calls moveToNext.
        if (musicCursor != null && musicCursor.getCount() > 0) {
            musicCursor.moveToFirst();
            int stitle = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);

            int sartist = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);

            int sduration = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);

            do {
                if (musicCursor.getCount() > 0) {
                    String data = null;
                    try {
                        // If reading the DATA column fails, the exception is logged to Crashlytics
                        // and data stays null, so the row is skipped.
                        data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    } catch (Exception ignored) {
                        Crashlytics.logException(ignored);
                    }
                    if (data != null) {
                        File fileDir = new File(data);

                        String title = musicCursor.getString(stitle);
                        String artist = musicCursor.getString(sartist);
                        String folder = "";
                        Long duration = musicCursor.getLong(sduration);

                        try {
                            // The folder is the last segment of the parent path. For example,
                            // "/storage/emulated/0/Music/a.mp3" has parent
                            // "/storage/emulated/0/Music", which gives "Music". A path with no
                            // parent makes getParent() return null; the resulting exception is
                            // caught and folder stays "".
                            folder = fileDir.getParent().substring
                                    (fileDir.getParent().lastIndexOf("/") + 1);
                        } catch (Exception ignored) {
                            Crashlytics.logException(ignored);
                        }

                        // Only tracks longer than 5000 ms whose file still exists are listed. A
                        // 4800 ms clip, or a row pointing to a deleted file, is dropped.
                        if (duration > 5000 && fileDir.exists()) {
                            // Null or empty tags become "", so the toLowerCase calls below cannot
                            // fail and an empty search still matches.
                            if (artist == null || artist.isEmpty()) artist = "";
                            if (title == null || title.isEmpty()) title = "";

                            // Matching is a case-insensitive substring test using the default
                            // locale. For example, a search for "bea" with filter 0 matches the
                            // title "Beat It". A filter value outside 0 to 3 adds nothing, which
                            // leaves the list hidden.
                            if (filter == 0) {
                                //title
                                if (title.toLowerCase().contains(searchString.toLowerCase())) {
                                    fileTitle.add(title);
                                    fileArtist.add(artist);
                                    fileFolder.add(folder);
                                    fileDuration.add(totaltime(duration));
                                    fileList.add(fileDir);
                                    filePath.add(data);
                                    all.setTextColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT));
                                    isSongsAdded = true;
                                }
                            }

                            if (filter == 1) {
                                //artist
                                if (artist.toLowerCase().contains(searchString.toLowerCase())) {
                                    fileTitle.add(title);
                                    fileArtist.add(artist);
                                    fileFolder.add(folder);
                                    fileDuration.add(totaltime(duration));
                                    fileList.add(fileDir);
                                    filePath.add(data);
                                    all.setTextColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT));
                                    isSongsAdded = true;
                                }
                            }

                            if (filter == 2) {
                                //folder
                                if (folder.toLowerCase().contains(searchString.toLowerCase())) {
                                    fileTitle.add(title);
                                    fileArtist.add(artist);
                                    fileFolder.add(folder);
                                    fileDuration.add(totaltime(duration));
                                    fileList.add(fileDir);
                                    filePath.add(data);
                                    all.setTextColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT));
                                    isSongsAdded = true;
                                }
                            }

                            if (filter == 3) {
                                //all
                                if (title.toLowerCase().contains(searchString.toLowerCase()) ||
                                        artist.toLowerCase().contains(searchString.toLowerCase()) ||
                                        folder.toLowerCase().contains(searchString.toLowerCase())
                                        ) {
                                    // add file to the lists
                                    fileTitle.add(title);
                                    fileArtist.add(artist);
                                    fileFolder.add(folder);
                                    fileDuration.add(totaltime(duration));
                                    fileList.add(fileDir);
                                    filePath.add(data);
                                    all.setTextColor(ContextCompat.getColor(this, R.color.PRIMARY_TEXT));
                                    isSongsAdded = true;
                                }
                            }
                        }
                    }
                }
            } while (musicCursor.moveToNext());
        }
        // The cursor is closed on every path, including when it returned no rows.
        if (musicCursor != null) musicCursor.close();

        //check if songs were found and set the list
        if (isSongsAdded) {
            updatedata();
        } else {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    // fill list with data
    private void updatedata() {
        // The parallel lists are copied into arrays for CustomList. filepathes keeps the paths in
        // the same order for the click handler.
        listView.setVisibility(View.VISIBLE);
        filepathes = new String[filePath.size()];
        filepathes = filePath.toArray(filepathes);

        String[] fileTitle_array = new String[fileTitle.size()];
        fileTitle_array = fileTitle.toArray(fileTitle_array);
        String[] fileArtist_array = new String[fileArtist.size()];
        fileArtist_array = fileArtist.toArray(fileArtist_array);
        String[] fileFolder_array = new String[fileFolder.size()];
        fileFolder_array = fileFolder.toArray(fileFolder_array);
        String[] fileDuration_array = new String[fileDuration.size()];
        fileDuration_array = fileDuration.toArray(fileDuration_array);

        adapter = new CustomList(this, fileTitle_array, fileArtist_array, fileFolder_array, fileDuration_array);
        // The CustomList is the MergeAdapter's only piece, so merged positions equal CustomList
        // positions.
        MergeAdapter mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(adapter);
        listView.setAdapter(mergeAdapter);

        // A new click listener is installed on each rebuild. It captures no list data of its own;
        // it reads filepathes and pos_temp from the activity's fields.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // The ListView has already toggled the row's check state before calling this
                // listener, so a checked row means it was just selected.
                if (listView.isItemChecked(position)) {

                    // Player setup runs on a background thread. prepareAsync returns at once, and
                    // playback begins in onPrepared. Any failure, such as an unreadable file, is
                    // caught and logged, and no preview plays.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // play the checked song
                                if (mp == null) mp = new MediaPlayer();

                                // AudioAttributes exist only from API 21 (Lollipop); older
                                // versions route playback through the music stream type instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    AudioAttributes aa = new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .build();
                                    mp.stop();
                                    mp.reset();
                                    mp.setDataSource(filepathes[position]);
                                    mp.setAudioAttributes(aa);
                                    mp.setOnPreparedListener(FileSelectionActivity.this);
                                    mp.prepareAsync();
                                } else {
                                    mp.stop();
                                    mp.reset();
                                    mp.setDataSource(filepathes[position]);
                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mp.setOnPreparedListener(FileSelectionActivity.this);
                                    mp.prepareAsync();
                                }

                                Log.d("-MEDIAPLAYER-", "createMediaPlayer");
                            } catch (Exception e) {
                                Log.d("-MEDIAPLAYER-", "createMediaPlayer-Error");
                                e.printStackTrace();
                            }
                            // save position
                            pos_temp = position;
                        }
                    }).start();
                } else {
                    // Unchecking the row that is currently previewing stops and resets the player
                    // but keeps it, so the next preview can reuse it.
                    if (pos_temp == position) {
                        // media player stop
                        try {
                            if (mp != null && mp.isPlaying()) {
                                mp.stop();
                                mp.reset();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Error MP reset: " + e.toString());
                        }
                    }
                }

                //is all checked?
                isallchecked();
            }
        });
    }

    /**
     * Called for every prepareAsync on mp, because this activity is the registered listener; it
     * starts the track that just finished preparing.
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        mp.start();
    }

    /**
     * However the picker is left, its player is released with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) mp.release();
    }

    // are all check boxes checked?
    private void isallchecked() {
        // Scans every row. If any row is unchecked, the button offers "all"; otherwise it offers
        // "none". An empty list has no unchecked rows, so it shows "none" and sets allChecked to
        // true.
        boolean anyUnchecked = false;
        for (int i = 0; i < listView.getCount(); i++) {
            if (!listView.isItemChecked(i)) {
                anyUnchecked = true;
            }
        }
        if (anyUnchecked) {
            all.setText(getString(R.string.fileselector_all));
            allChecked = false;
        } else {
            all.setText(getString(R.string.fileselector_none));
            allChecked = true;
        }
    }

    // duration formatter
    private String totaltime(long mils) {
        // The milliseconds are truncated to whole seconds and then split into hours, minutes and
        // seconds. For example, 3725000 ms gives 3725 s, which is 62 min 5 s, which is 1 h 2 min 5
        // s, formatted as "01:02:05". Hours are not capped, so 100 hours or more prints three
        // digits. Locale.US keeps the digits ASCII.
        String result;
        int secs = (int) (mils / 1000);
        int min = 0;
        int hour = 0;
        if (secs > 59) {
            min = secs / 60;
            secs = secs - min * 60;
        }
        if (min > 59) {
            hour = min / 60;
            min = min - hour * 60;
        }

        result = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", min)
                + ":" + String.format(Locale.US, "%02d", secs);

        return result;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up item behaves like back: it stops and releases a playing
        // preview, goes back, hides the keyboard and plays the back animation. Every item,
        // including home, is still passed to the superclass afterwards.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            try {
                //MediaPlayer STOP
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                    mp.reset();
                    mp.release();
                }
            } catch (Exception e) {
                Log.d(TAG, "Error MP release: " + e.toString());
            }
            super.onBackPressed();

            //close the SoftInputKeyboard
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        this.getCurrentFocus().getWindowToken(), 0);
            }

            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
        return super.onOptionsItemSelected(item);
    }

    // LISTENER FOR SPECIAL COLOR CHANGING
    private class MyTouchListener implements View.OnTouchListener {
        /**
         * On ACTION_DOWN, each of three authority families gets its own pressed drawable; any
         * other authority gets no pressed feedback. The all button only shows as pressed when the
         * list has rows.
         */
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                int id = v.getId();
                if (initAuthority().contains("milenor.stopwatch")) {
                    //stopwatch
                    if (id == R.id.can) {
                        cancel.setBackgroundResource(R.drawable.xml_bg_5_stopwatch);
                    } else if (id == R.id.ok) {
                        ok.setBackgroundResource(R.drawable.xml_bg_5_stopwatch);
                    } else if (id == R.id.all) {
                        if (listView.getCount() > 0)
                            all.setBackgroundResource(R.drawable.xml_bg_5_stopwatch);
                    }
                } else if (initAuthority().contains("milenor.watch")) {
                    if (id == R.id.can) {
                        cancel.setBackgroundResource(R.drawable.xml_bg_4_timer);
                    } else if (id == R.id.ok) {
                        ok.setBackgroundResource(R.drawable.xml_bg_4_timer);
                    } else if (id == R.id.all) {
                        if (listView.getCount() > 0) all.setBackgroundResource(R.drawable.xml_bg_4_timer);
                    }
                } else if (initAuthority().contains("extendedcalendarview.pro")) {
                    if (id == R.id.can) {
                        cancel.setBackgroundResource(R.drawable.xml_bg_4_timerpro);
                    } else if (id == R.id.ok) {
                        ok.setBackgroundResource(R.drawable.xml_bg_4_timerpro);
                    } else if (id == R.id.all) {
                        if (listView.getCount() > 0)
                            all.setBackgroundResource(R.drawable.xml_bg_4_timerpro);
                    }
                }

            }

            // On ACTION_UP, the background is restored and the button's action runs. A touch that
            // slides off the view still triggers the action here, because only the action code is
            // checked.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int id = v.getId();
                if (id == R.id.can) {
                    if (initAuthority().contains("milenor.stopwatch")) {
                        cancel.setBackgroundResource(R.drawable.xml_bg_2_stopwatch);
                    } else if (initAuthority().contains("milenor.watch")) {
                        cancel.setBackgroundResource(R.drawable.xml_bg_2_timer);
                    } else if (initAuthority().contains("extendedcalendarview.pro")) {
                        cancel.setBackgroundResource(R.drawable.xml_bg_2_timerpro);
                    }

                    // Cancel stops and resets the player, then finishes without setting a result;
                    // onDestroy releases the player.
                    try {
                        // media player stop
                        if (mp != null && mp.isPlaying()) {
                            mp.stop();
                            mp.reset();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error MP release: " + e.toString());
                    }

                    finish();

                    //close the SoftInputKeyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) FileSelectionActivity.this.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            FileSelectionActivity.this.getCurrentFocus().getWindowToken(), 0);

                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

                } else if (id == R.id.ok) {
                    // The OK button restores its normal background and then starts ok(), which
                    // returns immediately while the selection work continues on a thread.
                    if (initAuthority().contains("milenor.stopwatch")) {
                        ok.setBackgroundResource(R.drawable.xml_bg_2_stopwatch);
                    } else if (initAuthority().contains("milenor.watch")) {
                        ok.setBackgroundResource(R.drawable.xml_bg_2_timer);
                    } else if (initAuthority().contains("extendedcalendarview.pro")) {
                        ok.setBackgroundResource(R.drawable.xml_bg_2_timerpro);
                    }

                    ok();
                } else if (id == R.id.all) {
                    if (initAuthority().contains("milenor.stopwatch")) {
                        all.setBackgroundResource(R.drawable.xml_bg_2_stopwatch);
                    } else if (initAuthority().contains("milenor.watch")) {
                        all.setBackgroundResource(R.drawable.xml_bg_2_timer);
                    } else if (initAuthority().contains("extendedcalendarview.pro")) {
                        all.setBackgroundResource(R.drawable.xml_bg_2_timerpro);
                    }

                    // Acts as a toggle. When not all rows are checked, every row is checked.
                    // setItemChecked does not fire the item click listener, so no preview starts.
                    // When all rows are checked, every row is unchecked and any preview stops. An
                    // empty list changes nothing.
                    if (!allChecked && listView.getCount() > 0) {
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.setItemChecked(i, true);
                        }
                        ((TextView) findViewById(R.id.all)).setText(getString(R.string.fileselector_none));
                        allChecked = true;
                    } else if (allChecked && listView.getCount() > 0) {
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.setItemChecked(i, false);
                        }
                        all.setText(getString(R.string.fileselector_all));
                        allChecked = false;

                        // media player stop
                        try {
                            if (mp != null && mp.isPlaying()) {
                                mp.stop();
                                mp.reset();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Error MP stop: " + e.toString());
                        }
                    }
                }
            }
            // Returning true consumes every touch event, so the buttons get no default click
            // handling.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled when the key goes down: a playing preview is stopped and released, the
        // activity goes back and the back animation plays.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            try {
                //MediaPlayer STOP
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                    mp.reset();
                    mp.release();
                }
            } catch (Exception e) {
                Log.d(TAG, "Error MP release: " + e.toString());
            }

            super.onBackPressed();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            return true;
        }

        // Other keys return false without calling super.onKeyDown, so this activity does no
        // default handling for them.
        return false;
    }
}

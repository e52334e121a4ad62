/*
 * Lets the user pick, for each training phase, an alarm sound and a countdown signal, along with a
 * shared preview volume and a countdown length in seconds. Tapping one of six rows first sets a
 * selection flag: row one means all phases, and rows two to six each mean one phase, whose key is
 * stored in URINAME. chooseSound then leads to loadSound or loadTick. A pick there stores a raw
 * resource id or a marker in URIID, and the set_uri family copies it into per-phase fields and
 * rewrites the row labels. Own files come back through onActivityResult, and OK runs save_inputs
 * before finishing.
 */
package com.milenor.tabata.pro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import paul.arian.fileselector.FileSelectionActivity;

/**
 * The activity also acts as the speech engine's init listener, so onInit receives the engine
 * status after tts_init has built the engine.
 */
public class Sound extends Activity implements TextToSpeech.OnInitListener {

    /**
     * Log tag used for the speech engine messages written in onInit.
     */
    private final String TAG = Sound.class.getSimpleName();

    private SeekBar sb1;
    private LinearLayout l1, l2, l3, l4, l5, l6;
    /**
     * tv_1 to tv_6 are the row captions, reused as dialog titles. tv_stat77 shows the live volume
     * percentage while the slider is dragged and the plain volume caption otherwise.
     */
    private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_stat7777, tv_stat777, tv_stat77;
    private TextView tv_ca, tv_ok;
    /**
     * Alarm labels for the six rows. tv1 is the all-phases row and is set to "---" when a single
     * phase is changed. tv2 to tv6 each hold one phase's alarm name, uppercased.
     */
    private ScrollingTextView tv1, tv2, tv3, tv4, tv5, tv6;
    /**
     * Countdown labels for the same six rows, written as name, two spaces, a dash, two spaces,
     * then the count with an s, for example "TICK  -  5s".
     */
    private ScrollingTextView tv_1_1, tv_2_1, tv_3_1, tv_4_1, tv_5_1, tv_6_1;

    /**
     * Localized texts of the first two entries in both pick lists, so list positions 0 and 1
     * always mean off and own file. OFF is also the label shown for the silent "blank" resource.
     */
    private String OFF, OWN_SOUND;

    /**
     * Row selection flags. Each row tap runs reset_flags before setting one of them, so at most
     * one is true at a time. The set_uri methods clear them once a choice has been applied.
     */
    private boolean flag_tv1;
    private boolean flag_tv2;
    private boolean flag_tv3;
    private boolean flag_tv4;
    private boolean flag_tv5;
    private boolean flag_tv6;
    /**
     * Set when the speech entry is picked in loadTick, so the next countdown label shows the
     * speech text instead of a file name. It is cleared by set_uri_tick and set_uri_tick_all.
     */
    private boolean flag_tts;

    /**
     * Working copies of the counts, edited by the arrows of the countdown dialog. loadTick fills
     * them from the saved counts each time it opens, and they are copied back only when a list
     * entry other than the counter row is picked.
     */
    private int count_coo_temp;
    private int count_bre_temp;
    private int count_rel_temp;
    private int count_wor_temp;
    private int count_pre_temp;
    /**
     * Committed countdown lengths in seconds for each phase, plus count_all for the all-phases
     * row. Each defaults to 5, and the arrows keep the working copies between 0 and 30.
     */
    private int count_coo;
    private int count_bre;
    private int count_rel;
    private int count_wor;
    private int count_pre;
    private int count_all;
    private int count_all_temp;

    /**
     * Volume as a percent from the seek bar, 0 to 100. It is divided by 100 wherever it is passed
     * to SoundPool or the speech engine, so a value of 80 plays at 0.8.
     */
    private float vol_sp;
    /**
     * Phase key ("uri_pre", "uri_wor", "uri_rel", "uri_bre" or "uri_coo") of the last single-phase
     * row tapped. The all-phases row does not change it, and flag_tv1 is checked before it
     * wherever both are used.
     */
    private String URINAME;

    /**
     * Countdown choice for each phase: a raw resource id, 99999 for speech, 77777 for an own file,
     * or 0 if it has not been changed since this screen was created. On 0, save_inputs leaves the
     * stored key as it was.
     */
    private int uri_coo_tick = 0;
    private int uri_bre_tick = 0;
    private int uri_rel_tick = 0;
    private int uri_wor_tick = 0;
    private int uri_pre_tick = 0;

    /**
     * String form of each phase's own countdown file URI. It is set only together with the 77777
     * marker, and save_inputs stores it under the matching "_uri" key.
     */
    private String uri_coo_tick_uri;
    private String uri_bre_tick_uri;
    private String uri_rel_tick_uri;
    private String uri_wor_tick_uri;
    private String uri_pre_tick_uri;

    /**
     * Alarm choice for each phase: a raw resource id, 88888 for an own file, or 0 if untouched
     * during this screen's lifetime. Alarms have no speech marker.
     */
    private int uri_coo_sound = 0;
    private int uri_bre_sound = 0;
    private int uri_rel_sound = 0;
    private int uri_wor_sound = 0;
    private int uri_pre_sound = 0;

    /**
     * Own alarm file URI for each phase, saved only when the matching id holds 88888.
     */
    private String uri_coo_sound_uri;
    private String uri_bre_sound_uri;
    private String uri_rel_sound_uri;
    private String uri_wor_sound_uri;
    private String uri_pre_sound_uri;

    /**
     * URI of the entry just picked. set_uri and set_uri_tick derive the visible name from it.
     * Picking speech or own file does not change it, so it keeps whatever was picked before.
     */
    private Uri uri;
    /**
     * 20 dp converted to pixels, used as padding for the text in alert_dialog.
     */
    private float dp20;

    /**
     * Pool that plays the previews. It is created on the worker thread in init_sp, so it is null
     * for a short time after onCreate, and every play call checks for that.
     */
    private SoundPool sp;

    /**
     * Sample ids returned by SoundPool.load, one per raw resource. Each play call in the dialogs
     * passes one of these, chosen by list position.
     */
    private int beep;
    private int click;
    private int digital;
    private int metallic;
    private int tick;
    private int tock;
    private int soundAlert;
    private int soundAntimony;
    private int soundAriel;
    private int soundBeatbox;
    private int soundCetialpha;
    private int soundCyanmail;
    private int soundCyanmessage;
    private int soundDontpanic;
    private int soundGallium;
    private int soundHeaven;
    private int soundIridium;
    private int soundMoonbeam;
    private int soundPixiedust;
    private int soundPizzicato;
    private int soundPolaris;
    private int soundRegulus;
    private int soundShaula;
    private int soundSpaceseed;
    private int soundTada;
    private int soundTinkerbell;
    private int soundTweeters;
    private int soundVega;
    private int soundWhistleDouble;
    private int soundWhistleLong;
    private int soundWhistleShort;
    private int soundWhistleSport;

    /**
     * Pending choice handed from a list pick to the set_uri methods: a raw resource id, or one of
     * the markers 77777 (own countdown file), 88888 (own alarm file) or 99999 (speech). For own
     * files it must survive until onActivityResult.
     */
    private int URIID;
    private Typeface font_light;
    private Context context;

    private TextToSpeech tts;
    private SharedPreferences pref;
    /**
     * TTS_FAIL blocks the speech preview, and TTS_INIT allows tts_speak to speak. Both are written
     * from the thread started in onInit.
     */
    private boolean TTS_FAIL = false;
    private boolean TTS_INIT = false;
    /**
     * Switch mirrored to the global "flag_sw4" setting: read in onCreate and written back by
     * save_inputs.
     */
    private SwitchCompat cb4;
    /**
     * Request code passed to checkPermission, which does nothing for any other code.
     */
    private static final int RC_READ_EXTERNAL_STORAGE = 5;
    /**
     * Set once storage access is known to be granted, so later own-file picks open the file
     * chooser directly.
     */
    private boolean hasPermission;
    /**
     * Display size in pixels, taken in onCreate and used to size the dialogs.
     */
    private int w;
    private int h;
    /**
     * Extra key under which the file chooser returns its list of File objects in onActivityResult.
     */
    private static final String FILES_TO_UPLOAD = "upload";

    /**
     * Turns a URI into a short display name. For content URIs it reads the media title column of
     * the first row. For file URIs and other schemes it takes the last path segment. It then cuts
     * the text at the last dot and returns "???" if nothing is left. Example: the raw resource URI
     * ending in "raw/whistle_long" gives "whistle_long". A failed column lookup shows a toast and
     * logs to Crashlytics; the name stays empty and is returned as "???".
     */
    @SuppressLint("NewApi")
    private static String getFileNameByUri(Context context, Uri uri) {
        String fileName = "";
        if (uri.getScheme().compareTo("content") == 0) {
            Cursor cursor = context.getContentResolver().query(uri, null,
                    null, null, null);
            if (cursor.moveToFirst()) {
                try {
                    // The title text is parsed as a URI only to take its last path segment, so a
                    // plain title without slashes comes back unchanged.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                    fileName = Uri.parse(cursor.getString(column_index)).getLastPathSegment();
                    cursor.close();
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.No_valid_Filename_), Toast.LENGTH_LONG).show();
                    Crashlytics.logException(e);
                }
            }
        } else if (uri.getScheme().compareTo("file") == 0) {
            fileName = uri.getLastPathSegment();
        } else {
            // Raw resource URIs built in this class use the "android.resource" scheme and take
            // this branch.
            fileName = fileName + uri.getLastPathSegment();
        }

        // lastDot > 0 keeps names that begin with a dot: "beep.ogg" becomes "beep", while ".ogg"
        // stays as it is.
        int lastDot = fileName.lastIndexOf(".");
        if (lastDot > 0) {
            fileName = fileName.substring(0, lastDot);
        }
        // An empty result, from a failed query or an empty segment, is shown as "???".
        if (fileName.equals("")) {
            fileName = "???";
        }

        return fileName;
    }

    /**
     * Builds the screen in a fixed order. It sets the window flags, styles the action bar, looks
     * up the views and restores labels and counts from the "sound_tv" file. It then attaches touch
     * listeners to the six rows and to the OK and Cancel texts and sets up the volume slider.
     * Last, init_sp starts sound loading and the speech engine.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        context = this;

        SharedPreferences global_settings = getSharedPreferences("com.milenor.tabata.pro.Settings_global", MODE_PRIVATE);
        // Keep-screen-on follows the global "flag_cb6" setting and is treated as on when the key
        // is absent.
        if (global_settings.getBoolean("flag_cb6", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences font = getSharedPreferences("com.milenor.tabata.pro.font", MODE_PRIVATE);
        // The font path comes from its own preferences file; Roboto-Light from the assets is used
        // when nothing is stored.
        String fontPath = font.getString("font", "fonts/Roboto-Light.ttf");
        font_light = Typeface.createFromAsset(getAssets(), fontPath);

        // The action bar title is not part of this layout, so it is found by its framework id
        // name.
        TextView actionbar_title = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
        actionbar_title.setAlpha(0.5f);
        actionbar_title.setTypeface(font_light);
        actionbar_title.setTextSize(13);
        actionbar_title.setTextColor(Color.parseColor("#FFFFFF"));

        setTheme(R.style.Theme1);

        setContentView(R.layout.sound);

        // Display size in pixels. Dialogs use w / 1.3 for width, and loadSound also uses h / 1.5
        // for height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        w = size.x;
        h = size.y;

        // Converts 20 dp to pixels; on a screen density of 3.0 this gives 60.
        dp20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, getResources().getDisplayMetrics());

        OFF = context.getResources().getString(R.string.off);
        OWN_SOUND = context.getResources().getString(R.string.sd_card).toUpperCase();

        tv1 = (ScrollingTextView) findViewById(R.id.select1);
        tv2 = (ScrollingTextView) findViewById(R.id.select2);
        tv3 = (ScrollingTextView) findViewById(R.id.select3);
        tv4 = (ScrollingTextView) findViewById(R.id.select4);
        tv5 = (ScrollingTextView) findViewById(R.id.select5);
        tv6 = (ScrollingTextView) findViewById(R.id.select6);

        tv_ok = (TextView) findViewById(R.id.ok);
        tv_ca = (TextView) findViewById(R.id.cancel);
        tv_1 = (TextView) findViewById(R.id.tv1);
        tv_2 = (TextView) findViewById(R.id.tv2);
        tv_3 = (TextView) findViewById(R.id.tv3);
        tv_4 = (TextView) findViewById(R.id.tv4);
        tv_5 = (TextView) findViewById(R.id.tv5);
        tv_6 = (TextView) findViewById(R.id.tv6);

        tv_1_1 = (ScrollingTextView) findViewById(R.id.select1_1);
        tv_2_1 = (ScrollingTextView) findViewById(R.id.select2_1);
        tv_3_1 = (ScrollingTextView) findViewById(R.id.select3_1);
        tv_4_1 = (ScrollingTextView) findViewById(R.id.select4_1);
        tv_5_1 = (ScrollingTextView) findViewById(R.id.select5_1);
        tv_6_1 = (ScrollingTextView) findViewById(R.id.select6_1);


        tv_stat77 = (TextView) findViewById(R.id.tv_stat77);
        tv_stat777 = (TextView) findViewById(R.id.tv_stat777);
        tv_stat7777 = (TextView) findViewById(R.id.tv_stat7777);

        sb1 = (SeekBar) findViewById(R.id.seekBar1);

        SharedPreferences com = context.getSharedPreferences("com.milenor.tabata.pro.Settings_global",
                MODE_PRIVATE);
        cb4 = (SwitchCompat) findViewById(R.id.checkBox1);
        cb4.setChecked(com.getBoolean("flag_sw4", false));

        tv1.setTypeface(font_light);
        tv2.setTypeface(font_light);
        tv3.setTypeface(font_light);
        tv4.setTypeface(font_light);
        tv5.setTypeface(font_light);
        tv6.setTypeface(font_light);

        tv_1.setTypeface(font_light);
        tv_2.setTypeface(font_light);
        tv_3.setTypeface(font_light);
        tv_4.setTypeface(font_light);
        tv_5.setTypeface(font_light);
        tv_6.setTypeface(font_light);

        tv_1_1.setTypeface(font_light);
        tv_2_1.setTypeface(font_light);
        tv_3_1.setTypeface(font_light);
        tv_4_1.setTypeface(font_light);
        tv_5_1.setTypeface(font_light);
        tv_6_1.setTypeface(font_light);

        tv_stat77.setTypeface(font_light);
        tv_stat777.setTypeface(font_light);
        tv_stat7777.setTypeface(font_light);

        tv_ok.setTypeface(font_light);
        tv_ca.setTypeface(font_light);

        // The "sound_tv" file only restores this screen's labels, volume and counts. The per-phase
        // sound keys are written to a separate file in save_inputs.
        pref = getSharedPreferences("sound_tv", MODE_PRIVATE);

        // First-start defaults: "---" for the all row, off for the first phase, the alert sound
        // for the others, and a 5 second tick countdown on every row.
        tv1.setText(pref.getString("sound_1", "---"));
        tv2.setText(pref.getString("sound_2", OFF));
        tv3.setText(pref.getString("sound_3", "ALERT"));
        tv4.setText(pref.getString("sound_4", "ALERT"));
        tv5.setText(pref.getString("sound_5", "ALERT"));
        tv6.setText(pref.getString("sound_6", "ALERT"));

        tv_1_1.setText(pref.getString("sound1_1", "TICK  -  5s"));
        tv_2_1.setText(pref.getString("sound2_1", "TICK  -  5s"));
        tv_3_1.setText(pref.getString("sound3_1", "TICK  -  5s"));
        tv_4_1.setText(pref.getString("sound4_1", "TICK  -  5s"));
        tv_5_1.setText(pref.getString("sound5_1", "TICK  -  5s"));
        tv_6_1.setText(pref.getString("sound6_1", "TICK  -  5s"));

        // Read as an int but kept in a float, so vol_sp / 100 is a float division; with ints, 80 /
        // 100 would give 0.
        vol_sp = pref.getInt("volsp", 100);

        // Any entry under the key "vol_sp" is deleted; the volume is read and written only under
        // "volsp".
        if (pref.contains("vol_sp")) {
            pref.edit().remove("vol_sp").apply();
        }

        // Each count defaults to 5 seconds, matching the "5s" in the default countdown labels.
        count_all = pref.getInt("count_all", 5);
        count_pre = pref.getInt("count_pre", 5);
        count_wor = pref.getInt("count_wor", 5);
        count_rel = pref.getInt("count_rel", 5);
        count_bre = pref.getInt("count_bre", 5);
        count_coo = pref.getInt("count_coo", 5);

        l1 = (LinearLayout) findViewById(R.id.LinearLayout1);
        l2 = (LinearLayout) findViewById(R.id.LinearLayout2);
        l3 = (LinearLayout) findViewById(R.id.LinearLayout3);
        l4 = (LinearLayout) findViewById(R.id.LinearLayout4);
        l5 = (LinearLayout) findViewById(R.id.LinearLayout5);
        l6 = (LinearLayout) findViewById(R.id.LinearLayout6);

        // Each row and both buttons get their own listener instance. The listener switches on the
        // view id, so it acts the same for every view.
        l1.setOnTouchListener(new MyTouchListener());
        l2.setOnTouchListener(new MyTouchListener());
        l3.setOnTouchListener(new MyTouchListener());
        l4.setOnTouchListener(new MyTouchListener());
        l5.setOnTouchListener(new MyTouchListener());
        l6.setOnTouchListener(new MyTouchListener());

        tv_ok.setOnTouchListener(new MyTouchListener());
        tv_ca.setOnTouchListener(new MyTouchListener());
        // Progress is set before the change listener is attached, so restoring the value does not
        // write a percentage into tv_stat77.
        sb1.setProgress((int) vol_sp);

        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the label goes back to the plain volume caption.
                tv_stat77.setText(context.getResources().getString(R.string.Sound_volume));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tv_stat77.setText(progress + "%");
                // Only the field changes here. Previews use the new value on their next play, and
                // save_inputs stores it on OK.
                vol_sp = progress;
            }
        });

        // Returns at once; sample loading and engine creation continue on their own threads.
        init_sp();
    }

    /**
     * Starts a thread that builds the sound pool and loads every raw sample, then starts the
     * speech engine from the calling thread. Both branches use media usage on the music stream,
     * with at most five streams playing at once. The sample fields are assigned on the worker
     * thread, in load order, after the pool field is set.
     */
    @SuppressLint("NewApi")
    private void init_sp() {
        new Thread() {
            public void run() {
                // AudioAttributes and SoundPool.Builder exist from Lollipop on; older systems use
                // the stream-type constructor with the same five-stream limit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes attr = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

                    sp = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attr).build();

                } else {
                    sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                }

                // Each load uses priority 1; the returned ids are what the play calls in loadTick
                // and loadSound pass later.
                beep = sp.load(context, R.raw.beep, 1);
                click = sp.load(context, R.raw.click, 1);
                digital = sp.load(context, R.raw.digital, 1);
                metallic = sp.load(context, R.raw.metallic, 1);
                tick = sp.load(context, R.raw.tick, 1);
                tock = sp.load(context, R.raw.tock, 1);
                soundAlert = sp.load(context, R.raw.alert, 1);
                soundAntimony = sp.load(context, R.raw.antimony, 1);
                soundAriel = sp.load(context, R.raw.ariel, 1);
                soundBeatbox = sp.load(context, R.raw.beatbox, 1);
                soundCetialpha = sp.load(context, R.raw.cetialpha, 1);
                soundCyanmail = sp.load(context, R.raw.cyanmail, 1);
                soundCyanmessage = sp.load(context, R.raw.cyanmessage, 1);
                soundDontpanic = sp.load(context, R.raw.dontpanic, 1);
                soundGallium = sp.load(context, R.raw.gallium, 1);
                soundHeaven = sp.load(context, R.raw.heaven, 1);
                soundIridium = sp.load(context, R.raw.iridium, 1);
                soundMoonbeam = sp.load(context, R.raw.moonbeam, 1);
                soundPixiedust = sp.load(context, R.raw.pixiedust, 1);
                soundPizzicato = sp.load(context, R.raw.pizzicato, 1);
                soundPolaris = sp.load(context, R.raw.polaris, 1);
                soundRegulus = sp.load(context, R.raw.regulus, 1);
                soundShaula = sp.load(context, R.raw.shaula, 1);
                soundSpaceseed = sp.load(context, R.raw.spaceseed, 1);
                soundTada = sp.load(context, R.raw.tada, 1);
                soundTinkerbell = sp.load(context, R.raw.tinkerbell, 1);
                soundTweeters = sp.load(context, R.raw.tweeters, 1);
                soundVega = sp.load(context, R.raw.vega, 1);
                soundWhistleDouble = sp.load(context, R.raw.whistle_double, 1);
                soundWhistleLong = sp.load(context, R.raw.whistle_long, 1);
                soundWhistleShort = sp.load(context, R.raw.whistle_short, 1);
                soundWhistleSport = sp.load(context, R.raw.whistle_sport, 1);
            }
        }.start();

        // Called right after the loading thread is started, without waiting for it.
        tts_init();
    }

    /**
     * Shows a two-entry menu for the tapped row: entry 0 leads to loadSound (alarm) and entry 1 to
     * loadTick (countdown). The title is written into the dialog header and read back from there
     * on click, so the next dialog shows the same title. The width is w / 1.3, for example 830
     * pixels on a display 1080 pixels wide.
     */
    @SuppressLint("NewApi")
    private void chooseSound(String title) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        d.setContentView(R.layout.share_list);
        d.getWindow().setLayout((int) (w / 1.3),
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView data1 = (TextView) d.findViewById(R.id.data);
        data1.setTypeface(font_light);
        data1.setText(title);

        // Entry order must match the icons array and the position checks in the click listener
        // below.
        String[] item = new String[]{"ALARM SIGNAL", "COUNTDOWN SIGNAL"};

        Integer[] icons = new Integer[]{
                R.drawable.ic_info_alarm, R.drawable.ic_info_count};

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < item.length; i++) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("text", item[i]);
            // SimpleAdapter binds the icon from its resource id written as text.
            hm.put("image", Integer.toString(icons[i]));
            list.add(hm);
        }

        String[] from = new String[]{"text", "image"};
        final int[] to = new int[]{R.id.text, R.id.list_image};


        // Local adapter subclass that exists only to apply the light font to each row's text.
        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> data,
                      int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setTypeface(font_light);
                return view;
            }
        }

        SimpleAdapter adapter = new myAdapter(context, list,
                R.layout.share_list_item_fit, from, to);

        ListView lv = (ListView) d.findViewById(android.R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The title is read back from the header view rather than captured from the
                // parameter.
                TextView data = (TextView) d.findViewById(R.id.data);
                if (position == 0) {
                    loadSound(data.getText().toString());
                }
                if (position == 1) {
                    loadTick(data.getText().toString());
                }
                // The menu closes after the follow-up dialog has been created and shown.
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Countdown picker. It copies the saved counts into the working fields and lists off, own
     * file, six built-in ticks, speech, and a last blank entry that carries the counter arrows.
     * The arrows edit only the working counts. Picking any other entry commits them and applies
     * the choice through set_uri_tick or set_uri_tick_all. The own-file entry instead leaves the
     * labels to onActivityResult. Closing the dialog without a pick drops the arrow edits.
     */
    @SuppressLint("NewApi")
    private void loadTick(String title) {
        // The working copies restart from the committed values each time the dialog opens, so the
        // arrows begin at the last committed count.
        count_pre_temp = count_pre;
        count_wor_temp = count_wor;
        count_rel_temp = count_rel;
        count_bre_temp = count_bre;
        count_coo_temp = count_coo;
        count_all_temp = count_all;

        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        d.setContentView(R.layout.share_list);
        d.getWindow().setLayout((int) (w / 1.3),
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView data1 = (TextView) d.findViewById(R.id.data);
        data1.setTypeface(font_light);
        data1.setText(title);

        // Positions: 0 off, 1 own file, 2 to 7 built-in ticks, 8 speech, 9 counter row. The
        // preview, layout and click handlers below all depend on this order.
        String[] item = new String[]{OFF, OWN_SOUND, "BEEP", "CLICK", "DIGITAL", "METALLIC", "TICK", "TOCK", context.getResources().getString(R.string.speech), " "};

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String anItem : item) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("text", anItem);
            list.add(hm);
        }

        String[] from = new String[]{"text"};
        final int[] to = new int[]{R.id.text};


        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> data,
                      int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            /**
             * Each row view gets a count label, a preview handler and two arrow handlers, all tied
             * to the flag of the row that opened the dialog. Rows 0 and 1 hide the preview icon
             * and show the first table row. Row 9 shows the second table row, which holds the
             * arrows, in place of the first.
             */
            @SuppressLint("RtlHardcoded")
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setTypeface(font_light);

                TextView data = (TextView) view
                        .findViewById(R.id.textView14);
                data.setTypeface(font_light);

                // The count label starts from the committed count of the selected row. It equals
                // the working copy when the dialog opens, and the arrows then rewrite it from the
                // working copy.
                if (flag_tv1) {
                    data.setText(count_all + "s");
                }

                if (flag_tv2) {
                    data.setText(count_pre + "s");
                }

                if (flag_tv3) {
                    data.setText(count_wor + "s");
                }

                if (flag_tv4) {
                    data.setText(count_rel + "s");
                }

                if (flag_tv5) {
                    data.setText(count_bre + "s");
                }

                if (flag_tv6) {
                    data.setText(count_coo + "s");
                }

                final TableRow tr1 = (TableRow) view
                        .findViewById(R.id.tableRow1);
                final TableRow tr2 = (TableRow) view
                        .findViewById(R.id.tableRow2);

                ImageView image = (ImageView) view
                        .findViewById(R.id.Image01);
                // Preview: positions 2 to 7 play the matching sample at the slider volume, and
                // position 8 speaks the current working count. Other positions do nothing.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((position == 2) && (sp != null)) {
                            sp.play(beep, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 3) && (sp != null)) {
                            sp.play(click, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 4) && (sp != null)) {
                            sp.play(digital, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 5) && (sp != null)) {
                            sp.play(metallic, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 6) && (sp != null)) {
                            sp.play(tick, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 7) && (sp != null)) {
                            sp.play(tock, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }

                        // The speech preview is skipped once onInit has reported a failure.
                        // tts_speak itself also waits for TTS_INIT, so nothing is spoken before
                        // the engine is ready.
                        if ((position == 8) && (!TTS_FAIL)) {
                            if (flag_tv1) {
                                tts_speak(count_all_temp + "");
                            }
                            if (flag_tv2) {
                                tts_speak(count_pre_temp + "");
                            }
                            if (flag_tv3) {
                                tts_speak(count_wor_temp + "");
                            }
                            if (flag_tv4) {
                                tts_speak(count_rel_temp + "");
                            }
                            if (flag_tv5) {
                                tts_speak(count_bre_temp + "");
                            }
                            if (flag_tv6) {
                                tts_speak(count_coo_temp + "");
                            }
                        }
                    }
                });

                // This arrow lowers the working count by one and stops at 0.
                ImageView image_up = (ImageView) view
                        .findViewById(R.id.imageView1);
                image_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (flag_tv1) {
                            if (count_all_temp > 0) {
                                count_all_temp -= 1;
                            }
                        }
                        if (flag_tv2) {
                            if (count_pre_temp > 0) {
                                count_pre_temp -= 1;
                            }
                        }
                        if (flag_tv3) {
                            if (count_wor_temp > 0) {
                                count_wor_temp -= 1;
                            }
                        }
                        if (flag_tv4) {
                            if (count_rel_temp > 0) {
                                count_rel_temp -= 1;
                            }
                        }
                        if (flag_tv5) {
                            if (count_bre_temp > 0) {
                                count_bre_temp -= 1;
                            }
                        }
                        if (flag_tv6) {
                            if (count_coo_temp > 0) {
                                count_coo_temp -= 1;
                            }
                        }
                        // When a single phase is being edited, the all-phases working count is
                        // reset to 5.
                        if (flag_tv2 || flag_tv3 || flag_tv4 || flag_tv5 || flag_tv6) {
                            count_all_temp = 5;
                        }

                        // On the all row, every phase copies the all count, so all five move
                        // together.
                        if (flag_tv1) {
                            count_pre_temp = count_all_temp;
                            count_wor_temp = count_all_temp;
                            count_rel_temp = count_all_temp;
                            count_bre_temp = count_all_temp;
                            count_coo_temp = count_all_temp;
                        }
                        // The label shows the working count of whichever row is selected, with an
                        // "s" appended.
                        if (flag_tv1) {
                            data.setText(count_all_temp + "s");
                        }
                        if (flag_tv2) {
                            data.setText(count_pre_temp + "s");
                        }
                        if (flag_tv3) {
                            data.setText(count_wor_temp + "s");
                        }
                        if (flag_tv4) {
                            data.setText(count_rel_temp + "s");
                        }
                        if (flag_tv5) {
                            data.setText(count_bre_temp + "s");
                        }
                        if (flag_tv6) {
                            data.setText(count_coo_temp + "s");
                        }
                    }
                });

                // This arrow raises the working count by one, up to 30. Example from the all row:
                // 5 becomes 6, all five phase copies become 6, and the label reads "6s". At 30,
                // further taps change nothing.
                ImageView image_down = (ImageView) view
                        .findViewById(R.id.imageView2);
                image_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (flag_tv1) {
                            if (count_all_temp < 30) {
                                count_all_temp += 1;
                            }
                        }
                        if (flag_tv2) {
                            if (count_pre_temp < 30) {
                                count_pre_temp += 1;
                            }
                        }
                        if (flag_tv3) {
                            if (count_wor_temp < 30) {
                                count_wor_temp += 1;
                            }
                        }
                        if (flag_tv4) {
                            if (count_rel_temp < 30) {
                                count_rel_temp += 1;
                            }
                        }
                        if (flag_tv5) {
                            if (count_bre_temp < 30) {
                                count_bre_temp += 1;
                            }
                        }
                        if (flag_tv6) {
                            if (count_coo_temp < 30) {
                                count_coo_temp += 1;
                            }
                        }
                        // Same rule as for the other arrow: editing a single phase resets
                        // count_all_temp to 5.
                        if (flag_tv2 || flag_tv3 || flag_tv4 || flag_tv5 || flag_tv6) {
                            count_all_temp = 5;
                        }

                        if (flag_tv1) {
                            count_pre_temp = count_all_temp;
                            count_wor_temp = count_all_temp;
                            count_rel_temp = count_all_temp;
                            count_bre_temp = count_all_temp;
                            count_coo_temp = count_all_temp;
                        }

                        if (flag_tv1) {
                            data.setText(count_all_temp + "s");
                        }
                        if (flag_tv2) {
                            data.setText(count_pre_temp + "s");
                        }
                        if (flag_tv3) {
                            data.setText(count_wor_temp + "s");
                        }
                        if (flag_tv4) {
                            data.setText(count_rel_temp + "s");
                        }
                        if (flag_tv5) {
                            data.setText(count_bre_temp + "s");
                        }
                        if (flag_tv6) {
                            data.setText(count_coo_temp + "s");
                        }
                    }
                });

                // Rows 0 and 1 center their text and have no preview icon. From row 2 on, the icon
                // is shown and the text is aligned left.
                if ((position == 0) || (position == 1)) {
                    tr2.setVisibility(View.GONE);
                    tr1.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    tv.setGravity(Gravity.CENTER);
                }

                if (position > 1) {
                    image.setVisibility(View.VISIBLE);
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                // Only the last row shows the arrow row in place of the first table row.
                if (position == 9) {
                    tr1.setVisibility(View.GONE);
                    tr2.setVisibility(View.VISIBLE);
                }

                return view;
            }
        }

        SimpleAdapter adapter = new myAdapter(context, list,
                R.layout.share_list_item_tick, from, to);

        ListView lv = (ListView) d.findViewById(android.R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // For an own file, the ids and labels are applied later, in onActivityResult.
                boolean ownSound = false;

                if (position == 0) {
                    // Off is stored as the silent raw resource; its name "blank" becomes the OFF
                    // label when the label is written.
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/blank");
                    URIID = R.raw.blank;
                }
                if (position == 2) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/beep");
                    URIID = R.raw.beep;
                }
                if (position == 3) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/click");
                    URIID = R.raw.click;
                }
                if (position == 4) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/digital");
                    URIID = R.raw.digital;
                }
                if (position == 5) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/metallic");
                    URIID = R.raw.metallic;
                }
                if (position == 6) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/tick");
                    URIID = R.raw.tick;
                }
                if (position == 7) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/tock");
                    URIID = R.raw.tock;
                }

                // Speech leaves uri unchanged. flag_tts makes the label use the speech text, and
                // 99999 marks the choice when saving.
                if (position == 8) {
                    flag_tts = true;
                    URIID = 99999;
                }
                // Own file: from Android 6.0 on, storage access is checked first. If
                // checkPermission has to ask, hasPermission stays false and the chooser is not
                // opened on this tap.
                if (position == 1) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermission) {
                            checkPermission(RC_READ_EXTERNAL_STORAGE);
                        } else {
                            hasPermission = true;
                        }
                    } else {
                        hasPermission = true;
                    }

                    if (hasPermission) {
                        openFileSelection();
                    }

                    // 77777 tells onActivityResult to apply the returned file as a countdown.
                    URIID = 77777;
                    ownSound = true;
                }

                // Position 9 only holds the arrows. Tapping it keeps the dialog open and commits
                // nothing.
                if (position != 9) {

                    // The working counts are committed before the labels are written, because
                    // set_uri_tick and set_uri_tick_all read the committed counts.
                    count_pre = count_pre_temp;
                    count_wor = count_wor_temp;
                    count_rel = count_rel_temp;
                    count_bre = count_bre_temp;
                    count_coo = count_coo_temp;
                    count_all = count_all_temp;
                    // For the all row, set_uri_tick_all writes count_all into every label, and
                    // then every phase count is overwritten with count_all.
                    if (flag_tv1 && !ownSound) {
                        set_uri_tick_all();
                        count_pre = count_all;
                        count_wor = count_all;
                        count_rel = count_all;
                        count_bre = count_all;
                        count_coo = count_all;
                    } else if (!ownSound) {
                        set_uri_tick(URINAME);
                    }
                    d.dismiss();
                }
            }
        });
        d.show();
    }

    /**
     * Asks for storage access if it is not yet granted, and otherwise marks it as granted. Only
     * the read-storage request code has any effect. The request dialog runs asynchronously, so
     * hasPermission is not changed on the asking path.
     */
    @SuppressLint("NewApi")
    private void checkPermission(int REQUEST_CODE) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && REQUEST_CODE == RC_READ_EXTERNAL_STORAGE) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE);
        } else if (REQUEST_CODE == RC_READ_EXTERNAL_STORAGE) {
            hasPermission = true;
        }
    }

    /**
     * Alarm picker: off, own file, then 26 built-in sounds. A position from 2 to 27 maps to the
     * sample and raw resource at the same place in the list. item, the preview handler and the
     * click handler must stay aligned. The height is h / 1.5, for example 1280 pixels on a display
     * 1920 pixels tall.
     */
    @SuppressLint("NewApi")
    private void loadSound(String title) {

        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        d.setContentView(R.layout.share_list);
        d.getWindow().setLayout((int) (w / 1.3), (int) (h / 1.5));

        TextView data1 = (TextView) d.findViewById(R.id.data);
        data1.setTypeface(font_light);
        data1.setText(title);

        // These names are for display only. The label later comes from the raw resource name, so
        // "whistle_double" is shown as "WHISTLE DOUBLE" by set_uri.
        String[] item = new String[]{OFF, OWN_SOUND, "alert", "antimony", "ariel", "beatbox",
                "cetialpha", "cyanmail", "cyanmessage", "dontpanic", "gallium", "heaven", "iridium",
                "moonbeam", "pixiedust", "pizzicato", "polaris", "regulus", "shaula", "spaceseed",
                "tada", "tinkerbell", "tweeters", "vega", "whistle double", "whistle long",
                "whistle short", "whistle sport"};

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String anItem : item) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("text", anItem);
            list.add(hm);
        }

        String[] from = new String[]{"text"};
        final int[] to = new int[]{R.id.text};


        class myAdapter extends SimpleAdapter {

            myAdapter(Context context, List<HashMap<String, String>> data,
                      int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @SuppressLint("RtlHardcoded")
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setTypeface(font_light);

                // The play icon previews the entry at the slider volume. Positions 0 and 1 hide it
                // and have no sample.
                ImageView image = (ImageView) view.findViewById(R.id.Image01);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((position == 2) && (sp != null)) {
                            sp.play(soundAlert, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 3) && (sp != null)) {
                            sp.play(soundAntimony, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 4) && (sp != null)) {
                            sp.play(soundAriel, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 5) && (sp != null)) {
                            sp.play(soundBeatbox, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 6) && (sp != null)) {
                            sp.play(soundCetialpha, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 7) && (sp != null)) {
                            sp.play(soundCyanmail, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 8) && (sp != null)) {
                            sp.play(soundCyanmessage, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 9) && (sp != null)) {
                            sp.play(soundDontpanic, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 10) && (sp != null)) {
                            sp.play(soundGallium, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 11) && (sp != null)) {
                            sp.play(soundHeaven, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 12) && (sp != null)) {
                            sp.play(soundIridium, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 13) && (sp != null)) {
                            sp.play(soundMoonbeam, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 14) && (sp != null)) {
                            sp.play(soundPixiedust, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 15) && (sp != null)) {
                            sp.play(soundPizzicato, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 16) && (sp != null)) {
                            sp.play(soundPolaris, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 17) && (sp != null)) {
                            sp.play(soundRegulus, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 18) && (sp != null)) {
                            sp.play(soundShaula, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 19) && (sp != null)) {
                            sp.play(soundSpaceseed, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 20) && (sp != null)) {
                            sp.play(soundTada, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 21) && (sp != null)) {
                            sp.play(soundTinkerbell, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 22) && (sp != null)) {
                            sp.play(soundTweeters, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 23) && (sp != null)) {
                            sp.play(soundVega, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 24) && (sp != null)) {
                            sp.play(soundWhistleDouble, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 25) && (sp != null)) {
                            sp.play(soundWhistleLong, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 26) && (sp != null)) {
                            sp.play(soundWhistleShort, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                        if ((position == 27) && (sp != null)) {
                            sp.play(soundWhistleSport, vol_sp / 100, vol_sp / 100, 0, 0, 1f);
                        }
                    }
                });

                // Same layout rule as the countdown list: no icon and centered text for off and
                // own file.
                if ((position == 0) || (position == 1)) {
                    image.setVisibility(View.GONE);
                    tv.setGravity(Gravity.CENTER);
                }

                if (position > 1) {
                    image.setVisibility(View.VISIBLE);
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                return view;
            }
        }

        SimpleAdapter adapter = new myAdapter(context, list,
                R.layout.share_list_item_tick, from, to);

        ListView lv = (ListView) d.findViewById(android.R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // An own file defers ids and labels to onActivityResult.
                boolean ownSound = false;

                // Each built-in position sets both the URI, which gives the label, and the
                // resource id, which is saved by its entry name.
                if (position == 0) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/blank");
                    URIID = R.raw.blank;
                }
                if (position == 2) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/alert");
                    URIID = R.raw.alert;
                }
                if (position == 3) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/antimony");
                    URIID = R.raw.antimony;
                }
                if (position == 4) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/ariel");
                    URIID = R.raw.ariel;
                }
                if (position == 5) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/beatbox");
                    URIID = R.raw.beatbox;
                }
                if (position == 6) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/cetialpha");
                    URIID = R.raw.cetialpha;
                }
                if (position == 7) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/cyanmail");
                    URIID = R.raw.cyanmail;
                }
                if (position == 8) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/cyanmessage");
                    URIID = R.raw.cyanmessage;
                }
                if (position == 9) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/dontpanic");
                    URIID = R.raw.dontpanic;
                }
                if (position == 10) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/gallium");
                    URIID = R.raw.gallium;
                }
                if (position == 11) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/heaven");
                    URIID = R.raw.heaven;
                }
                if (position == 12) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/iridium");
                    URIID = R.raw.iridium;
                }
                if (position == 13) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/moonbeam");
                    URIID = R.raw.moonbeam;
                }
                if (position == 14) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/pixiedust");
                    URIID = R.raw.pixiedust;
                }
                if (position == 15) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/pizzicato");
                    URIID = R.raw.pizzicato;
                }
                if (position == 16) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/polaris");
                    URIID = R.raw.polaris;
                }
                if (position == 17) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/regulus");
                    URIID = R.raw.regulus;
                }
                if (position == 18) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/shaula");
                    URIID = R.raw.shaula;
                }
                if (position == 19) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/spaceseed");
                    URIID = R.raw.spaceseed;
                }
                if (position == 20) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/tada");
                    URIID = R.raw.tada;
                }
                if (position == 21) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/tinkerbell");
                    URIID = R.raw.tinkerbell;
                }
                if (position == 22) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/tweeters");
                    URIID = R.raw.tweeters;
                }
                if (position == 23) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/vega");
                    URIID = R.raw.vega;
                }
                if (position == 24) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/whistle_double");
                    URIID = R.raw.whistle_double;
                }
                if (position == 25) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/whistle_long");
                    URIID = R.raw.whistle_long;
                }
                if (position == 26) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/whistle_short");
                    URIID = R.raw.whistle_short;
                }
                if (position == 27) {
                    uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/whistle_sport");
                    URIID = R.raw.whistle_sport;
                }
                // Same storage check as in loadTick. The marker 88888 then routes the returned
                // file to the alarm fields.
                if (position == 1) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermission) {
                            checkPermission(RC_READ_EXTERNAL_STORAGE);
                        } else {
                            hasPermission = true;
                        }
                    } else {
                        hasPermission = true;
                    }

                    if (hasPermission) {
                        openFileSelection();
                    }
                    URIID = 88888;
                    ownSound = true;
                }
                // Unlike the countdown list, there is no counter row here, so every pick closes
                // the dialog.
                if (flag_tv1 && !ownSound) {
                    set_uri_all();
                } else if (!ownSound) {
                    set_uri(URINAME);
                }

                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Applies only results that come back with RESULT_OK; other result codes leave everything
     * unchanged. Request code 3 is the file chooser started by openFileSelection. For the ringtone
     * and notification request codes, a returned URI is applied through set_uri or set_uri_all
     * with the current URIID.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RingtoneManager.TYPE_RINGTONE:
                    uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    // A null or empty URI is not applied: uri is reset to the alert resource and
                    // the labels keep their text.
                    if ((uri != null) && (!uri.equals(Uri.EMPTY))) {
                        if (flag_tv1) {
                            set_uri_all();
                        } else {
                            set_uri(URINAME);
                        }
                    } else {
                        uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/alert");
                    }

                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    uri = data.getData();

                    if ((uri != null) && (!uri.equals(Uri.EMPTY))) {
                        if (flag_tv1) {
                            set_uri_all();
                        } else {
                            set_uri(URINAME);
                        }
                    } else {
                        uri = Uri.parse("android.resource://com.milenor.tabata.pro/raw/alert");
                    }

                    break;
                case 3:

                    // Only the last returned file is applied, so with several files the last one
                    // decides the ids and labels.
                    ArrayList<File> files = (ArrayList<File>) data.getSerializableExtra(FILES_TO_UPLOAD);
                    if (files != null) {
                        // subList from size - 1 to size is a one-element view. For an empty list,
                        // Math.max keeps the start at 0 and the loop body does not run.
                        for (File file : files.subList(Math.max(files.size() - 1, 0), files.size())) {

                            Uri uri = Uri.fromFile(file);

                            if (uri != null) {
                                Log.i("------URI------", "Uri = " + uri.toString());

                                try {

                                    int lastDot;
                                    // The display name comes from the audio file's title tag when
                                    // it has one.
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    mmr.setDataSource(context, uri);
                                    String title = mmr
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                    // Released right after reading, before the ids and labels are
                                    // applied.
                                    mmr.release();
                                    // Without a title tag, the last path segment minus its
                                    // extension is used; a file "gong.mp3" gives "gong".
                                    if (title == null) {
                                        if (uri.getScheme().compareTo("storage") == 0) {
                                            title = uri.getLastPathSegment();
                                        } else {
                                            title = "" + uri.getLastPathSegment();
                                        }

                                        if (title != null) {
                                            lastDot = title.lastIndexOf(".");
                                        } else {
                                            lastDot = 0;
                                        }
                                        if (lastDot > 0) {
                                            title = title.substring(0, lastDot);
                                        }
                                    }

                                    // URIID still holds the marker set when the own-file entry was
                                    // picked, so it decides between alarm and countdown. flag_tv1
                                    // then decides between all phases and the phase in URINAME.
                                    if (URIID == 88888) {
                                        if (flag_tv1) {
                                            set_uri_all_own(uri, title);
                                        } else {
                                            set_uri_own(uri, title, URINAME);
                                        }
                                    }
                                    if (URIID == 77777) {
                                        if (flag_tv1) {
                                            set_uri_tick_all_own(uri, title);
                                        } else {
                                            set_uri_tick_own(uri, title, URINAME);
                                        }
                                    }


                                } catch (Exception e) {
                                    // If the file's metadata cannot be read, the error is logged
                                    // and the ids and labels stay as they were.
                                    Log.e("ERROR = ", e.toString());
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Applies a built-in alarm to one phase. It stores URIID in the field named by phaseKey,
     * derives a name from uri, writes it to the selected row, then clears the single-phase flags.
     * A key that matches none of the five updates no id field, but the label is still written.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri(String phaseKey) {

        if (phaseKey.equals("uri_pre")) {
            uri_pre_sound = URIID;
        }
        if (phaseKey.equals("uri_wor")) {
            uri_wor_sound = URIID;
        }
        if (phaseKey.equals("uri_rel")) {
            uri_rel_sound = URIID;
        }
        if (phaseKey.equals("uri_bre")) {
            uri_bre_sound = URIID;
        }
        if (phaseKey.equals("uri_coo")) {
            uri_coo_sound = URIID;
        }

        String name = OFF;

        if (uri != Uri.EMPTY) {
            name = getFileNameByUri(context, uri);
        }

        // Off arrives as the "blank" resource and is shown with the OFF text.
        if (name.equals("blank")) {
            name = OFF;
        }

        if (tv1.getText() != name) {
            tv1.setText("---");
        }
        // Underscores become spaces and the text is uppercased with Locale.US, so "whistle_short"
        // reads "WHISTLE SHORT" in any device language.
        String n = name.replace('_', ' ');
        if (flag_tv2) {
            tv2.setText(n.toUpperCase(Locale.US));
        }
        if (flag_tv3) {
            tv3.setText(n.toUpperCase(Locale.US));
        }
        if (flag_tv4) {
            tv4.setText(n.toUpperCase(Locale.US));
        }
        if (flag_tv5) {
            tv5.setText(n.toUpperCase(Locale.US));
        }
        if (flag_tv6) {
            tv6.setText(n.toUpperCase(Locale.US));
        }

        flag_tv2 = false;
        flag_tv3 = false;
        flag_tv4 = false;
        flag_tv5 = false;
        flag_tv6 = false;
    }

    /**
     * Applies one alarm to every phase and writes the same name to all six labels, including the
     * all row. It then clears flag_tv1.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri_all() {

        uri_pre_sound = URIID;
        uri_wor_sound = URIID;
        uri_rel_sound = URIID;
        uri_bre_sound = URIID;
        uri_coo_sound = URIID;

        String name = OFF;

        if (uri != Uri.EMPTY) {
            name = getFileNameByUri(context, uri);
        }

        if (name.equals("blank")) {
            name = OFF;
        }

        String n = name.replace('_', ' ');
        tv1.setText(n.toUpperCase(Locale.US));
        tv2.setText(n.toUpperCase(Locale.US));
        tv3.setText(n.toUpperCase(Locale.US));
        tv4.setText(n.toUpperCase(Locale.US));
        tv5.setText(n.toUpperCase(Locale.US));
        tv6.setText(n.toUpperCase(Locale.US));

        flag_tv1 = false;
    }

    /**
     * Countdown version of set_uri. It stores URIID for the phase and writes "NAME  -  Ns" with
     * that phase's committed count; click on the "uri_wor" row with count_wor 7 gives "CLICK  -
     * 7s". Unlike set_uri, it keeps underscores. It clears the single-phase flags and flag_tts.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri_tick(String phaseKey) {

        if (phaseKey.equals("uri_pre")) {
            uri_pre_tick = URIID;
        }
        if (phaseKey.equals("uri_wor")) {
            uri_wor_tick = URIID;
        }
        if (phaseKey.equals("uri_rel")) {
            uri_rel_tick = URIID;
        }
        if (phaseKey.equals("uri_bre")) {
            uri_bre_tick = URIID;
        }
        if (phaseKey.equals("uri_coo")) {
            uri_coo_tick = URIID;
        }

        String name = OFF;

        // The null check covers the case where nothing has set uri yet, for example when speech is
        // the first pick.
        if (uri != Uri.EMPTY && uri != null) {
            name = getFileNameByUri(context, uri);
        }

        if (name.equals("blank")) {
            name = OFF;
        }

        if (tv_1_1.getText() != name) {
            tv_1_1.setText("---");
        }

        // Speech replaces whatever name uri produced, because picking speech does not change uri.
        if (flag_tts) {
            name = context.getResources().getString(R.string.speech);
        }

        if (flag_tv2) {
            tv_2_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_pre + "s");
        }
        if (flag_tv3) {
            tv_3_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_wor + "s");
        }
        if (flag_tv4) {
            tv_4_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_rel + "s");
        }
        if (flag_tv5) {
            tv_5_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_bre + "s");
        }
        if (flag_tv6) {
            tv_6_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_coo + "s");
        }

        flag_tv2 = false;
        flag_tv3 = false;
        flag_tv4 = false;
        flag_tv5 = false;
        flag_tv6 = false;
        flag_tts = false;
    }


    /**
     * All-phases countdown: every phase gets URIID, and every label shows the same name and
     * count_all. It then clears flag_tv1 and flag_tts.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri_tick_all() {

        uri_pre_tick = URIID;
        uri_wor_tick = URIID;
        uri_rel_tick = URIID;
        uri_bre_tick = URIID;
        uri_coo_tick = URIID;

        String name = OFF;

        if (uri != Uri.EMPTY && uri != null) {
            name = getFileNameByUri(context, uri);
        }

        if (name.equals("blank")) {
            name = OFF;
        }

        if (flag_tts) {
            name = context.getResources().getString(R.string.speech);
        }

        tv_1_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_2_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_3_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_4_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_5_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_6_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        flag_tv1 = false;
        flag_tts = false;
    }

    /**
     * Own countdown file for every phase. It stores the 77777 marker and the file URI text for
     * each phase, then labels all six rows with the given name and count_all.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void set_uri_tick_all_own(Uri real_uri, String name) {

        uri_pre_tick = URIID;
        uri_wor_tick = URIID;
        uri_rel_tick = URIID;
        uri_bre_tick = URIID;
        uri_coo_tick = URIID;

        uri_pre_tick_uri = real_uri.toString();
        uri_wor_tick_uri = real_uri.toString();
        uri_rel_tick_uri = real_uri.toString();
        uri_bre_tick_uri = real_uri.toString();
        uri_coo_tick_uri = real_uri.toString();

        tv_1_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_2_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_3_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_4_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_5_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");
        tv_6_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_all + "s");

        flag_tv1 = false;

    }

    /**
     * Own countdown file for the phase named by phaseKey. It stores the marker and URI text,
     * labels the selected row with the given name and that phase's count, and clears the
     * single-phase flags.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri_tick_own(Uri real_uri, String name, String phaseKey) {

        if (phaseKey.equals("uri_pre")) {
            uri_pre_tick = URIID;
        }
        if (phaseKey.equals("uri_wor")) {
            uri_wor_tick = URIID;
        }
        if (phaseKey.equals("uri_rel")) {
            uri_rel_tick = URIID;
        }
        if (phaseKey.equals("uri_bre")) {
            uri_bre_tick = URIID;
        }
        if (phaseKey.equals("uri_coo")) {
            uri_coo_tick = URIID;
        }

        if (phaseKey.equals("uri_pre")) {
            uri_pre_tick_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_wor")) {
            uri_wor_tick_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_rel")) {
            uri_rel_tick_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_bre")) {
            uri_bre_tick_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_coo")) {
            uri_coo_tick_uri = real_uri.toString();
        }

        if (tv_1_1.getText() != name) {
            tv_1_1.setText("---");
        }

        if (flag_tv2) {
            tv_2_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_pre + "s");
        }
        if (flag_tv3) {
            tv_3_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_wor + "s");
        }
        if (flag_tv4) {
            tv_4_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_rel + "s");
        }
        if (flag_tv5) {
            tv_5_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_bre + "s");
        }
        if (flag_tv6) {
            tv_6_1.setText(name.toUpperCase(Locale.US) + "  -  " + count_coo + "s");
        }

        flag_tv2 = false;
        flag_tv3 = false;
        flag_tv4 = false;
        flag_tv5 = false;
        flag_tv6 = false;

    }

    /**
     * Own alarm file for the phase named by phaseKey. The marker and URI text go to that phase.
     * The name is uppercased as given, without the underscore replacement that set_uri does.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri_own(Uri real_uri, String name, String phaseKey) {

        if (phaseKey.equals("uri_pre")) {
            uri_pre_sound = URIID;
        }
        if (phaseKey.equals("uri_wor")) {
            uri_wor_sound = URIID;
        }
        if (phaseKey.equals("uri_rel")) {
            uri_rel_sound = URIID;
        }
        if (phaseKey.equals("uri_bre")) {
            uri_bre_sound = URIID;
        }
        if (phaseKey.equals("uri_coo")) {
            uri_coo_sound = URIID;
        }

        if (phaseKey.equals("uri_pre")) {
            uri_pre_sound_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_wor")) {
            uri_wor_sound_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_rel")) {
            uri_rel_sound_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_bre")) {
            uri_bre_sound_uri = real_uri.toString();
        }
        if (phaseKey.equals("uri_coo")) {
            uri_coo_sound_uri = real_uri.toString();
        }

        if (tv1.getText() != name) {
            tv1.setText("---");
        }
        if (flag_tv2) {
            tv2.setText(name.toUpperCase(Locale.US));
        }
        if (flag_tv3) {
            tv3.setText(name.toUpperCase(Locale.US));
        }
        if (flag_tv4) {
            tv4.setText(name.toUpperCase(Locale.US));
        }
        if (flag_tv5) {
            tv5.setText(name.toUpperCase(Locale.US));
        }
        if (flag_tv6) {
            tv6.setText(name.toUpperCase(Locale.US));
        }

        flag_tv2 = false;
        flag_tv3 = false;
        flag_tv4 = false;
        flag_tv5 = false;
        flag_tv6 = false;

    }

    /**
     * Own alarm file for every phase. It stores the 88888 marker and the URI text five times, puts
     * the same name on all six rows, and clears flag_tv1.
     */
    @SuppressLint("DefaultLocale")
    private void set_uri_all_own(Uri real_uri, String name) {

        uri_pre_sound = URIID;
        uri_wor_sound = URIID;
        uri_rel_sound = URIID;
        uri_bre_sound = URIID;
        uri_coo_sound = URIID;

        uri_pre_sound_uri = real_uri.toString();
        uri_wor_sound_uri = real_uri.toString();
        uri_rel_sound_uri = real_uri.toString();
        uri_bre_sound_uri = real_uri.toString();
        uri_coo_sound_uri = real_uri.toString();

        tv1.setText(name.toUpperCase(Locale.US));
        tv2.setText(name.toUpperCase(Locale.US));
        tv3.setText(name.toUpperCase(Locale.US));
        tv4.setText(name.toUpperCase(Locale.US));
        tv5.setText(name.toUpperCase(Locale.US));
        tv6.setText(name.toUpperCase(Locale.US));

        flag_tv1 = false;

    }

    /**
     * Persists the screen in two places. The "sound_tv" file gets the visible labels, the volume
     * and all six counts, so this screen can be restored. The "com.milenor.tabata.pro" file gets
     * a key per phase: the raw resource entry name (for example "beep"), "99999" for speech, or
     * "77777"/"88888" for an own file, plus that file's URI. Every put uses its own editor with
     * apply(), so each write is queued separately rather than committed together.
     */
    private void save_inputs() {

        // Labels are saved exactly as shown, so a restore brings back "---" and any mixed rows.
        pref.edit().putString("sound_1", tv1.getText().toString()).apply();
        pref.edit().putString("sound_2", tv2.getText().toString()).apply();
        pref.edit().putString("sound_3", tv3.getText().toString()).apply();
        pref.edit().putString("sound_4", tv4.getText().toString()).apply();
        pref.edit().putString("sound_5", tv5.getText().toString()).apply();
        pref.edit().putString("sound_6", tv6.getText().toString()).apply();

        pref.edit().putString("sound1_1", tv_1_1.getText().toString()).apply();
        pref.edit().putString("sound2_1", tv_2_1.getText().toString()).apply();
        pref.edit().putString("sound3_1", tv_3_1.getText().toString()).apply();
        pref.edit().putString("sound4_1", tv_4_1.getText().toString()).apply();
        pref.edit().putString("sound5_1", tv_5_1.getText().toString()).apply();
        pref.edit().putString("sound6_1", tv_6_1.getText().toString()).apply();

        // Stored as a whole percent, 0 to 100.
        pref.edit().putInt("volsp", (int) vol_sp).apply();

        pref.edit().putInt("count_all", count_all).apply();
        pref.edit().putInt("count_pre", count_pre).apply();
        pref.edit().putInt("count_wor", count_wor).apply();
        pref.edit().putInt("count_rel", count_rel).apply();
        pref.edit().putInt("count_bre", count_bre).apply();
        pref.edit().putInt("count_coo", count_coo).apply();

        // Second file, holding the per-phase sound keys.
        SharedPreferences common = context.getSharedPreferences(
                "com.milenor.tabata.pro", MODE_PRIVATE);

        // A value stays null for a phase not changed on this screen. Null values are not written,
        // so the stored value is kept.
        String s_ti_p_s = null;
        String s_ti_w_s = null;
        String s_ti_r_s = null;
        String s_ti_b_s = null;
        String s_ti_c_s = null;

        String s_pre_sound = null;
        String s_wor_sound = null;
        String s_rel_sound = null;
        String s_bre_sound = null;
        String s_coo_sound = null;

        // Resources is needed to turn a raw id into its entry name.
        Resources res = getResources();

        // Built-in choices are stored by entry name, not numeric id: R.raw.tick is written as
        // "tick".
        if ((uri_pre_tick != 0) && (uri_pre_tick != 99999) && (uri_pre_tick != 77777)) {
            s_ti_p_s = res.getResourceEntryName(uri_pre_tick);
        }

        if ((uri_wor_tick != 0) && (uri_wor_tick != 99999) && (uri_wor_tick != 77777)) {
            s_ti_w_s = res.getResourceEntryName(uri_wor_tick);
        }

        if ((uri_rel_tick != 0) && (uri_rel_tick != 99999) && (uri_rel_tick != 77777)) {
            s_ti_r_s = res.getResourceEntryName(uri_rel_tick);
        }

        if ((uri_bre_tick != 0) && (uri_bre_tick != 99999) && (uri_bre_tick != 77777)) {
            s_ti_b_s = res.getResourceEntryName(uri_bre_tick);
        }

        if ((uri_coo_tick != 0) && (uri_coo_tick != 99999) && (uri_coo_tick != 77777)) {
            s_ti_c_s = res.getResourceEntryName(uri_coo_tick);
        }

        // Markers are stored as their digits in text form, in place of an entry name.
        if ((uri_pre_tick != 0) && (uri_pre_tick == 99999)) {
            s_ti_p_s = "99999";
        }

        if ((uri_wor_tick != 0) && (uri_wor_tick == 99999)) {
            s_ti_w_s = "99999";
        }

        if ((uri_rel_tick != 0) && (uri_rel_tick == 99999)) {
            s_ti_r_s = "99999";
        }

        if ((uri_bre_tick != 0) && (uri_bre_tick == 99999)) {
            s_ti_b_s = "99999";
        }

        if ((uri_coo_tick != 0) && (uri_coo_tick == 99999)) {
            s_ti_c_s = "99999";
        }

        if ((uri_pre_tick != 0) && (uri_pre_tick == 77777)) {
            s_ti_p_s = "77777";
        }

        if ((uri_wor_tick != 0) && (uri_wor_tick == 77777)) {
            s_ti_w_s = "77777";
        }

        if ((uri_rel_tick != 0) && (uri_rel_tick == 77777)) {
            s_ti_r_s = "77777";
        }

        if ((uri_bre_tick != 0) && (uri_bre_tick == 77777)) {
            s_ti_b_s = "77777";
        }

        if ((uri_coo_tick != 0) && (uri_coo_tick == 77777)) {
            s_ti_c_s = "77777";
        }

        // Alarm ids have no speech case: the value is either a resource id or 88888.
        if ((uri_pre_sound != 0) && (uri_pre_sound != 88888)) {
            s_pre_sound = res.getResourceEntryName(uri_pre_sound);
        }

        if ((uri_pre_sound != 0) && (uri_pre_sound == 88888)) {
            s_pre_sound = "88888";
        }

        if ((uri_wor_sound != 0) && (uri_wor_sound != 88888)) {
            s_wor_sound = res.getResourceEntryName(uri_wor_sound);
        }

        if ((uri_wor_sound != 0) && (uri_wor_sound == 88888)) {
            s_wor_sound = "88888";
        }

        if ((uri_rel_sound != 0) && (uri_rel_sound != 88888)) {
            s_rel_sound = res.getResourceEntryName(uri_rel_sound);
        }

        if ((uri_rel_sound != 0) && (uri_rel_sound == 88888)) {
            s_rel_sound = "88888";
        }

        if ((uri_bre_sound != 0) && (uri_bre_sound != 88888)) {
            s_bre_sound = res.getResourceEntryName(uri_bre_sound);
        }

        if ((uri_bre_sound != 0) && (uri_bre_sound == 88888)) {
            s_bre_sound = "88888";
        }

        if ((uri_coo_sound != 0) && (uri_coo_sound != 88888)) {
            s_coo_sound = res.getResourceEntryName(uri_coo_sound);
        }

        if ((uri_coo_sound != 0) && (uri_coo_sound == 88888)) {
            s_coo_sound = "88888";
        }

        if (s_ti_p_s != null) {
            common.edit().putString("uri_pre_tick_s", s_ti_p_s).apply();
        }

        if (s_ti_w_s != null) {
            common.edit().putString("uri_wor_tick_s", s_ti_w_s).apply();
        }

        if (s_ti_r_s != null) {
            common.edit().putString("uri_rel_tick_s", s_ti_r_s).apply();
        }

        if (s_ti_b_s != null) {
            common.edit().putString("uri_bre_tick_s", s_ti_b_s).apply();
        }

        if (s_ti_c_s != null) {
            common.edit().putString("uri_coo_tick_s", s_ti_c_s).apply();
        }

        // A file URI is written only when its phase holds the own-file marker. A phase switched
        // back to a built-in sound keeps its older URI key in the file.
        if ((s_ti_p_s != null) && (s_ti_p_s.equals("77777"))) {
            common.edit().putString("uri_pre_tick_s_uri", uri_pre_tick_uri).apply();
        }
        if ((s_ti_w_s != null) && (s_ti_w_s.equals("77777"))) {
            common.edit().putString("uri_wor_tick_s_uri", uri_wor_tick_uri).apply();
        }
        if ((s_ti_r_s != null) && (s_ti_r_s.equals("77777"))) {
            common.edit().putString("uri_rel_tick_s_uri", uri_rel_tick_uri).apply();
        }
        if ((s_ti_b_s != null) && (s_ti_b_s.equals("77777"))) {
            common.edit().putString("uri_bre_tick_s_uri", uri_bre_tick_uri).apply();
        }
        if ((s_ti_c_s != null) && (s_ti_c_s.equals("77777"))) {
            common.edit().putString("uri_coo_tick_s_uri", uri_coo_tick_uri).apply();
        }

        if ((s_pre_sound != null) && (s_pre_sound.equals("88888"))) {
            common.edit().putString("uri_pre_sound_s_uri", uri_pre_sound_uri).apply();
        }
        if ((s_wor_sound != null) && (s_wor_sound.equals("88888"))) {
            common.edit().putString("uri_wor_sound_s_uri", uri_wor_sound_uri).apply();
        }
        if ((s_rel_sound != null) && (s_rel_sound.equals("88888"))) {
            common.edit().putString("uri_rel_sound_s_uri", uri_rel_sound_uri).apply();
        }
        if ((s_bre_sound != null) && (s_bre_sound.equals("88888"))) {
            common.edit().putString("uri_bre_sound_s_uri", uri_bre_sound_uri).apply();
        }
        if ((s_coo_sound != null) && (s_coo_sound.equals("88888"))) {
            common.edit().putString("uri_coo_sound_s_uri", uri_coo_sound_uri).apply();
        }

        if ((s_pre_sound != null)) {
            common.edit().putString("uri_pre_sound_s", s_pre_sound).apply();
        }
        if ((s_wor_sound != null)) {
            common.edit().putString("uri_wor_sound_s", s_wor_sound).apply();
        }
        if ((s_rel_sound != null)) {
            common.edit().putString("uri_rel_sound_s", s_rel_sound).apply();
        }
        if ((s_bre_sound != null)) {
            common.edit().putString("uri_bre_sound_s", s_bre_sound).apply();
        }
        if ((s_coo_sound != null)) {
            common.edit().putString("uri_coo_sound_s", s_coo_sound).apply();
        }

        // count_all is kept only in "sound_tv"; this file gets the five phase counts.
        common.edit().putInt("volsp", (int) vol_sp).apply();

        common.edit().putInt("count_pre", count_pre).apply();
        common.edit().putInt("count_wor", count_wor).apply();
        common.edit().putInt("count_rel", count_rel).apply();
        common.edit().putInt("count_bre", count_bre).apply();
        common.edit().putInt("count_coo", count_coo).apply();

        SharedPreferences user = context.getSharedPreferences(
                "com.milenor.tabata.pro.Settings_global", MODE_PRIVATE);

        // The switch state goes to the global settings file read in onCreate.
        user.edit().putBoolean("flag_sw4", cb4.isChecked()).apply();
    }

    /**
     * Clears every row flag before a new row is selected. flag_tts is left alone here.
     */
    private void reset_flags() {
        flag_tv1 = false;
        flag_tv2 = false;
        flag_tv3 = false;
        flag_tv4 = false;
        flag_tv5 = false;
        flag_tv6 = false;
    }

    /**
     * Runs the unload calls on a worker thread from onDestroy, then releases the pool. A pool that
     * the loading thread has not made yet is left alone.
     */
    private void reset_sp() {
        new Thread() {
            public void run() {
                // The pool is read from this worker thread.
                if (sp == null) return;
                sp.unload(R.raw.beep);
                sp.unload(R.raw.click);
                sp.unload(R.raw.digital);
                sp.unload(R.raw.metallic);
                sp.unload(R.raw.tick);
                sp.unload(R.raw.tock);
                sp.unload(R.raw.alert);

                sp.unload(R.raw.antimony);
                sp.unload(R.raw.ariel);
                sp.unload(R.raw.beatbox);
                sp.unload(R.raw.cetialpha);
                sp.unload(R.raw.cyanmail);
                sp.unload(R.raw.cyanmessage);
                sp.unload(R.raw.dontpanic);
                sp.unload(R.raw.gallium);
                sp.unload(R.raw.heaven);
                sp.unload(R.raw.iridium);
                sp.unload(R.raw.moonbeam);
                sp.unload(R.raw.pixiedust);
                sp.unload(R.raw.pizzicato);
                sp.unload(R.raw.polaris);
                sp.unload(R.raw.regulus);
                sp.unload(R.raw.shaula);
                sp.unload(R.raw.spaceseed);
                sp.unload(R.raw.tada);
                sp.unload(R.raw.tinkerbell);
                sp.unload(R.raw.tweeters);
                sp.unload(R.raw.vega);
                sp.unload(R.raw.whistle_double);
                sp.unload(R.raw.whistle_long);
                sp.unload(R.raw.whistle_short);
                sp.unload(R.raw.whistle_sport);
                // Once released, the pool cannot play again; this runs only from onDestroy.
                sp.release();
            }
        }.start();
    }

    /**
     * The home arrow acts like back, with the reverse transition. The event is still passed on to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_back_in,
                    R.anim.activity_back_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key is handled on ACTION_DOWN and reported as consumed. Every other key returns
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_back_in,
                    R.anim.activity_back_out);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sound release runs on its own thread, so onDestroy does not wait for the unload calls.
        reset_sp();

        // The engine is stopped, shut down and set to null, so a tts_speak thread that runs later
        // finds it null and speaks nothing.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Acts on raw touch events. ACTION_DOWN draws the pressed background, and ACTION_UP restores
     * it and performs the row or button action. Returning true consumes every event, so no click
     * listeners take part.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class MyTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Pressed look only; no action is taken until the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.LinearLayout1:
                        l1.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.LinearLayout2:
                        l2.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.LinearLayout3:
                        l3.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.LinearLayout4:
                        l4.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.LinearLayout5:
                        l5.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.LinearLayout6:
                        l6.setBackgroundResource(R.drawable.xml_textview_pressed);
                        break;
                    case R.id.ok:
                        tv_ok.setBackgroundResource(R.drawable.xml_pro_bg_4);
                        break;
                    case R.id.cancel:
                        tv_ca.setBackgroundResource(R.drawable.xml_pro_bg_4);
                        break;
                    default:
                        break;
                }
            }

            // All actions happen on lift: rows open the menu, OK saves and closes, Cancel closes.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                switch (view.getId()) {

                    case R.id.LinearLayout1:
                        l1.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        // reset_flags runs before this row's flag is set, so only one selection is
                        // active.
                        reset_flags();
                        flag_tv1 = true;
                        String s = tv_1.getText().toString();
                        // The all row's dialog title gets the localized intervals word appended
                        // after a space.
                        s += " " + context.getResources().getString(R.string.intervals);
                        chooseSound(s);
                        break;
                    case R.id.LinearLayout2:
                        l2.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        reset_flags();
                        flag_tv2 = true;
                        chooseSound(tv_2.getText().toString());
                        // Set after chooseSound returns. It is only read once an entry is picked,
                        // after this handler has finished.
                        URINAME = "uri_pre";
                        break;
                    case R.id.LinearLayout3:
                        l3.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        reset_flags();
                        flag_tv3 = true;
                        chooseSound(tv_3.getText().toString());
                        URINAME = "uri_wor";
                        break;
                    case R.id.LinearLayout4:
                        l4.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        reset_flags();
                        flag_tv4 = true;
                        chooseSound(tv_4.getText().toString());
                        URINAME = "uri_rel";
                        break;
                    case R.id.LinearLayout5:
                        l5.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        reset_flags();
                        flag_tv5 = true;
                        chooseSound(tv_5.getText().toString());
                        URINAME = "uri_bre";
                        break;
                    case R.id.LinearLayout6:
                        l6.setBackgroundResource(R.drawable.xml_pro_bg_1);
                        reset_flags();
                        flag_tv6 = true;
                        chooseSound(tv_6.getText().toString());
                        URINAME = "uri_coo";
                        break;
                    case R.id.ok:
                        tv_ok.setBackgroundResource(R.drawable.xml_pro_bg_2);
                        // OK saves, then finishes. Cancel below finishes without saving, dropping
                        // every change made on this screen.
                        save_inputs();
                        Sound.this.finish();
                        overridePendingTransition(R.anim.activity_back_in,
                                R.anim.activity_back_out);
                        break;

                    case R.id.cancel:
                        tv_ca.setBackgroundResource(R.drawable.xml_pro_bg_2);
                        Sound.this.finish();
                        overridePendingTransition(R.anim.activity_back_in,
                                R.anim.activity_back_out);
                        break;

                    default:
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Creates the speech engine on a separate thread, with this activity as listener and a fixed
     * engine package. onInit receives the status later.
     */
    private void tts_init() {

        new Thread(new Runnable() {

            public void run() {

                tts = new TextToSpeech(context, Sound.this, "com.google.android.tts");
            }
        }).start();
    }

    /**
     * Language setup runs on another new thread. A German device locale (de, de_BE, de_CH, de_DE,
     * de_LI or de_LU) selects German; any other locale selects US English. An available language
     * sets TTS_INIT. An unavailable language, a throwing setLanguage or a failed init sets
     * TTS_FAIL and shows alert_dialog on the UI thread.
     */
    @Override
    public void onInit(final int status) {

        new Thread(new Runnable() {
            public void run() {

                Locale loc;

                if (status == TextToSpeech.SUCCESS) {

                    // From Android 7.0 on, the first locale in the configuration's list is used;
                    // earlier versions read the single locale field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        loc = context.getResources().getConfiguration().getLocales().get(0);
                    } else {
                        //noinspection deprecation
                        loc = context.getResources().getConfiguration().locale;
                    }

                    // The whole locale string is compared, so de_AT, or any locale with a script
                    // or variant part, falls through to the English branch.
                    if ((loc.toString().equals("de")) || (loc.toString().equals("de_BE")) ||
                            (loc.toString().equals("de_CH")) || (loc.toString().equals("de_DE")) ||
                            (loc.toString().equals("de_LI")) || (loc.toString().equals("de_LU"))) {

                        // isLanguageAvailable returns a negative code for a missing or unsupported
                        // language, and 0 or more when it can be used.
                        if (tts.isLanguageAvailable(Locale.GERMAN) >= 0) {
                            loc = Locale.GERMAN;
                            Log.d(TAG, "TextToSpeech initialization ok. - " + loc);
                            // TTS_INIT is set before setLanguage, so it stays true even if
                            // setLanguage throws; TTS_FAIL then blocks the preview.
                            TTS_INIT = true;

                            try {
                                tts.setLanguage(Locale.GERMAN);
                            } catch (Exception e) {
                                TTS_FAIL = true;
                                Log.e(TAG, "TextToSpeech initialization failed. " + e);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        alert_dialog(context.getResources().getString(R.string.tts_info));
                                    }
                                });
                                Crashlytics.logException(e);

                            }
                        } else {
                            TTS_FAIL = true;
                            Log.e(TAG, "TextToSpeech initialization failed.");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    alert_dialog(context.getResources().getString(R.string.tts_info));
                                }
                            });
                        }
                    } else {
                        if (tts.isLanguageAvailable(new Locale("en", "US")) >= 0) {
                            loc = new Locale("en", "US");
                            Log.d(TAG, "TextToSpeech initialization ok. - " + loc);
                            TTS_INIT = true;

                            try {
                                tts.setLanguage(loc);
                            } catch (Exception e) {
                                TTS_FAIL = true;
                                Log.e(TAG, "TextToSpeech initialization failed. " + e);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        alert_dialog(context.getResources().getString(R.string.tts_info));
                                    }
                                });
                                Crashlytics.logException(e);

                            }
                        } else {
                            TTS_FAIL = true;
                            Log.e(TAG, "TextToSpeech initialization failed.");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    alert_dialog(context.getResources().getString(R.string.tts_info));
                                }
                            });
                        }
                    }
                } else {
                    // A failed engine init takes the same path as a missing language: the flag is
                    // set and the dialog is shown.
                    TTS_FAIL = true;
                    Log.e(TAG, "TextToSpeech initialization failed.");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            alert_dialog(context.getResources().getString(R.string.tts_info));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Offers to open the store page of the speech engine. Yes tries the market scheme first and
     * falls back to a web address if no app handles it; No just closes. The message is a padded,
     * centered text in the light font. Nothing is shown once the activity is finishing, since
     * onInit can report after the user has left.
     */
    @SuppressLint("NewApi")
    private void alert_dialog(String s) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_stat_notification1);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int whichButton) {
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.tts")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://market.android.com/details?id=com.google.android.tts")));
                        }
                        d.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int whichButton) {
                        d.dismiss();
                    }
                });

        TextView tx = new TextView(this);
        tx.setGravity(Gravity.CENTER);
        tx.setPadding((int) dp20, (int) dp20, (int) dp20, (int) dp20);
        tx.setText(s);

        // The context-free setTextAppearance exists from Android 6.0 on; older versions use the
        // context form with the small style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tx.setTextAppearance(android.R.style.TextAppearance_Medium);
        } else {
            //noinspection deprecation
            tx.setTextAppearance(context, android.R.style.TextAppearance_Small);
        }

        tx.setTypeface(font_light);
        builder.setView(tx);

        if (!isFinishing()) {
            builder.show();
        }

    }

    /**
     * Queues s with QUEUE_ADD on a new thread, so quick taps are spoken one after another. The
     * stream and the slider volume go in a Bundle on Lollipop and later, or in a string map before
     * that; at 60 percent the volume parameter is 0.6. Nothing is spoken until TTS_INIT is true.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void tts_speak(String s) {
        new Thread(new Runnable() {
            public void run() {

                //noinspection deprecation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle bun = new Bundle();
                    bun.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                    bun.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, vol_sp / 100);
                    if ((tts != null) && (TTS_INIT)) {
                        tts.speak(s, TextToSpeech.QUEUE_ADD, bun, null);
                    }
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                    map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(vol_sp / 100));
                    if ((tts != null) && (TTS_INIT)) {
                        tts.speak(s, TextToSpeech.QUEUE_ADD, map);
                    }
                }
            }
        }).start();
    }

    /**
     * Starts the file chooser with request code 3, which onActivityResult handles. The chosen
     * files come back as a list under FILES_TO_UPLOAD.
     */
    private void openFileSelection() {
        Intent i = new Intent(context, FileSelectionActivity.class);
        startActivityForResult(i, 3);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

}

/*
 * An activity that shows a PDF, taken either from the app's assets or from a file path in the
 * launching intent, in a PDFView with a top toolbar, a bottom action menu and a page counter.
 * onCreate reads the intent extras and preferences, then calls loadSelectedPdfFile, which builds
 * the viewer configuration and reports back through the error, load and page-change listener
 * fields. The bottom menu either flips the swipe direction, which saves the setting and reloads at
 * the current page, or opens a page-number dialog. Taps on the page show or hide the bars through
 * runnables posted on one Handler, and back navigation returns the last page seen to the caller.
 */
package com.cybevio.eboopdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.Constants;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfPasswordException;

import java.io.File;

/**
 * Implements OnMenuItemClickListener so that onCreate can register the activity itself as the
 * bottom ActionMenuView's click handler.
 */
public class pdfreader extends AppCompatActivity implements ActionMenuView.OnMenuItemClickListener{
    final String TAG = pdfreader.class.getSimpleName();
    Context context;
    PDFView pdfView;
    /**
     * Start page for the first load; onCreate sets it to 0 and passes it to loadSelectedPdfFile.
     */
    int pageNumber;
    int flags;
    String filePath; // PDF file path
    FitPolicy fitPolicy;
    Uri uri;
    /**
     * Extras for navigation
     */
    static final String PAGE_NUMBER = "";
    static final String CONTENTS_PDF_PATH = "";
    SharedPreferences sharedPreferences;
    private String pdfFilePath;
    /**
     * Read from the auto full screen preference; when true, each time toggle shows the bars it
     * also schedules them to hide after 10 seconds.
     */
    private boolean AUTO_HIDE;
    private boolean showRemoveAds;
    View view;
    boolean nightModeEnabled;
    boolean swipeHorizontalEnabled;
    /**
     * Stay screen awake
     */
    private boolean stayAwake;
    private boolean rememberLastPage;
    ProgressBar progressOpenPdf;
    private Menu topMenu;
    ActionMenuView bottomMenuAction;
    private Menu bottomMenu;
    ActionBar mActionBar;
    public TextView tvPdfPageNumbers;
    LinearLayout layBottomMenuBar;
    Toolbar toolbar, toolbarBottom;
    View divider;

    int colorPrimaryDark;
    int colorPrimaryDarkNight;
    /**
     * Holds the "lastPage" extra as text until the first loadSelectedPdfFile call parses it and
     * sets it to null, so later reloads start from the page they are given.
     */
    String lastVisitedPage;


    /**
     * One-based page last reported by onPageChangeListener; it stays 0 until the viewer reports a
     * page.
     */
    int currentPageNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfreader);

        // loadSelectedPdfFile calls contains on pdfFilePath, so the intent has to carry a
        // "pdfFilePath" extra.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            pdfFilePath = bundle.getString("pdfFilePath");
            lastVisitedPage = bundle.getString("lastPage");
        }



        toolbar = findViewById(R.id.toolbar);
        toolbarBottom = findViewById(R.id.toolbarBottom);
        progressOpenPdf = findViewById(R.id.progressOpenPdf);
        tvPdfPageNumbers = findViewById(R.id.tvPdfPageNumbers);
        pdfView = findViewById(R.id.pdfView);
        bottomMenuAction = findViewById(R.id.bottomMenuAction);
        divider = findViewById(R.id.divider);
        layBottomMenuBar = findViewById(R.id.layBottomMenuBar);

        bottomMenuAction.setOnMenuItemClickListener(this);
        context = pdfreader.this;
        // setSupportActionBar must run before getSupportActionBar, or mActionBar would be null on
        // the next line.
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags are fixed to true here rather than read from preferences.
        stayAwake = true;
        rememberLastPage = true;
        AUTO_HIDE = sharedPreferences.getBoolean("prefs_auto_full_screen",false);

        swipeHorizontalEnabled = sharedPreferences.getBoolean("prefs_swipe_horizontal_enabled", false);
        nightModeEnabled = sharedPreferences.getBoolean("prefs_night_mode_enabled", false);
        view = ((Activity) context).getWindow().getDecorView();
        flags = view.getSystemUiVisibility();
        colorPrimaryDark = context.getResources().getColor(R.color.colorPrimaryDark);
        colorPrimaryDarkNight = context.getResources().getColor(R.color.colorPrimaryDark);

        /**
         * set custom thumbnail ratio for pdf
         */
        Constants.THUMBNAIL_RATIO = 0.7f;

        // Keeps the display on for as long as the PDF view is on screen.
        pdfView.setKeepScreenOn(stayAwake);

        pageNumber = 0;
        fitPolicy = FitPolicy.WIDTH;
        // mVisible starts false, so the first tap on the document runs show() and the next one
        // runs hide().
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // The first load starts at page 0 unless the lastPage extra parses as a number.
        loadSelectedPdfFile(mPassword,pageNumber, swipeHorizontalEnabled, nightModeEnabled, fitPolicy);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The bookmark item id is wired to switching the swipe direction, and the page item opens
        // the jump dialog; the method returns false for every item.
        int itemId = item.getItemId();
        if (itemId == R.id.itemBookmarkView) {
            toggleSwipeDirection(item);
        } else if (itemId == R.id.itemPageToJump) {
            jumpToPageOfPdf();
        }
        return false;
    }

    public void jumpToPageOfPdf() {
        // Converts the dp padding values below to pixels; at density 2.0, 24 dp becomes 48 px.
        float density = context.getResources().getDisplayMetrics().density;

        final EditText editText = new EditText(context);
        editText.setHint(R.string.enter_page_number);
        // The phone input type gives a numeric keypad but still allows characters such as '+',
        // which isValidPageNumber rejects.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.jump_to_page)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(editText, (int) (24 * density), (int) (8 * density), (int) (24 * density), (int) (5 * density));
        alertDialog.show();
        // The OK listener is attached after show() because getButton returns null before the
        // dialog is shown, and attaching it here keeps the dialog open while the input is invalid.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                if (isValidPageNumber(text)) {
                    alertDialog.dismiss();
                    // The user types a one-based number and jumpTo takes a zero-based index, so
                    // "5" jumps, animated, to index 4.
                    pdfView.jumpTo(Integer.valueOf(text) - 1, true);
                } else {
                    editText.setError(getString(R.string.invalid_page_number));
                }
            }
        });
    }

    /**
     * Accepts only non-empty, digits-only text from 1 up to the page count: with 10 pages, "0" and
     * "11" fail and "10" passes. Text too long for an int passes isDigitsOnly, but Integer.valueOf
     * then throws, and the catch returns false.
     */
    public boolean isValidPageNumber(String text) {
        if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
            int pages = pdfView.getPageCount();
            try {
                int page = Integer.valueOf(text);
                if (page > 0 && page <= pages) return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void toggleSwipeDirection(MenuItem item) {
        // Reads the stored setting instead of the field, so the preference decides the current
        // direction.
        swipeHorizontalEnabled = sharedPreferences.getBoolean("prefs_swipe_horizontal_enabled", false);
        boolean nightMode = sharedPreferences.getBoolean("prefs_night_mode_enabled", false);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The icon is switched to the new state before the reload starts.
        setupPdfListSwipeIcons(item, !swipeHorizontalEnabled);
        // Both branches reload with the negated direction and save it; only the toast differs. A
        // stored false reloads horizontally, saves true and announces horizontal swipe.
        if (swipeHorizontalEnabled) {
            // getCurrentPage is zero-based and becomes pageNum; lastVisitedPage is already null by
            // now, so the reload opens at that page.
            loadSelectedPdfFile(mPassword,pdfView.getCurrentPage(), !swipeHorizontalEnabled, nightMode, FitPolicy.WIDTH);
            edit.putBoolean("prefs_swipe_horizontal_enabled", !swipeHorizontalEnabled).apply();
            Toast.makeText(context, R.string.Verticalswipeenabled, Toast.LENGTH_LONG).show();
        } else {
            loadSelectedPdfFile(mPassword,pdfView.getCurrentPage(), !swipeHorizontalEnabled, nightMode, FitPolicy.WIDTH);
            edit.putBoolean("prefs_swipe_horizontal_enabled", !swipeHorizontalEnabled).apply();
            Toast.makeText(context, R.string.Horizontalswipeenabled, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_pdf_viewer, menu);
        topMenu = menu;
        // The bottom menu lives in its own ActionMenuView, so it is inflated into that view's menu
        // rather than the toolbar menu passed in.
        bottomMenu = bottomMenuAction.getMenu();
        getMenuInflater().inflate(R.menu.activity_pdf_viewer_bottom,bottomMenu);
        MenuItem item = bottomMenu.findItem(R.id.itemBookmarkView);
        setupPdfListSwipeIcons(item,swipeHorizontalEnabled);
        return true;
    }

    /**
     * The icon shows the direction a tap switches to: when swipeHorizontal is true it shows the
     * vertical icon. Titles are set only when night mode is off.
     */
    public void setupPdfListSwipeIcons(MenuItem item, boolean swipeHorizontal) {
        boolean nightModeEnabled = sharedPreferences.getBoolean("prefs_night_mode_enabled", false);
        if (swipeHorizontal) {
            if (nightModeEnabled) {
                item.setIcon(R.drawable.ic_action_swipe_vertical_night);
            } else {
                item.setIcon(R.drawable.ic_action_swipe_vertical);
                item.setTitle(R.string.swipe_vertical);
            }

        } else {
            if (nightModeEnabled) {
                item.setIcon(R.drawable.ic_action_swipe_horizontal_night);
            } else {
                item.setIcon(R.drawable.ic_action_swipe_horizontal);
                item.setTitle(R.string.swipe_horizontal);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 7 the result's page is taken as one-based and converted to a zero-based
        // index before the jump.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                int selectedPage = data.getIntExtra("", pdfView.getCurrentPage());
                pdfView.jumpTo(selectedPage - 1, true);
            }
        }
    }

    /**
     * Reopens the document with the given layout; toggleSwipeDirection calls it again, passing the
     * current page, whenever the swipe direction flips.
     */
    public void loadSelectedPdfFile(String password, int pageNum, boolean swipeHorizontalEnabled, boolean nightModeEnabled, FitPolicy fitPolicy){
        int lastVisited;
        try{
            // The lastPage extra is used for the first load only; when it is missing or not a
            // number parseInt throws, and the start page is pageNum (0 on the first load).
            lastVisited = Integer.parseInt(lastVisitedPage);
        }
        catch(Exception e)
        {
            lastVisited = pageNum;
        }
        lastVisitedPage = null;
        if(pdfFilePath.contains("file:///android_asset"))
        {
            pdfView.fromAsset(pdfFilePath.replace("file:///android_asset/",""))
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(fitPolicy)

                    .spacing(6)//to render in dp

                    /*
                     * Set the start page to jump to by default
                     * */
                    .defaultPage(lastVisited)
                    .swipeHorizontal(swipeHorizontalEnabled).autoSpacing(swipeHorizontalEnabled).pageSnap(swipeHorizontalEnabled)
                    .enableSwipe(true)
                    .fitEachPage(true)
                    .pageFling(true)
                    .enableAntialiasing(false)
                    .onPageChange(onPageChangeListener)
                    .onLoad(onLoadCompleteListener)
                    .onError(onErrorListener)
                    .load();
        }
        else{
            // Uses the same options as the asset branch. autoSpacing and pageSnap follow the swipe
            // direction, so horizontal mode snaps from one page to the next.
            pdfView.fromFile(new File(pdfFilePath))
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(fitPolicy)
                    .spacing(6)
                    .swipeHorizontal(swipeHorizontalEnabled).autoSpacing(swipeHorizontalEnabled).pageSnap(swipeHorizontalEnabled)
                    .defaultPage(lastVisited)
                    .enableSwipe(true)
                    .fitEachPage(true)
                    .pageFling(true)
                    .enableAntialiasing(false)
                    .onPageChange(onPageChangeListener)
                    .onLoad(onLoadCompleteListener)
                    .onError(onErrorListener)
                    .load();
        }
    }
    /**
     * Returns the one-based page under "extra_return" with result code 12345, and stores it
     * zero-based in a static field of ShelfActivity: page 3 gives 3 and 2. If the viewer never
     * reported a page, these are 0 and -1.
     */
    @Override
    public void onBackPressed(){
        Intent data = new Intent();
        data.putExtra("extra_return",currentPageNumber);
        ShelfActivity.pdfCurrentPageNumber = currentPageNumber-1;
        setResult(12345,data);
        super.onBackPressed();
    }

    /**

     Handler for hiding on full screen of PDF
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Puts the view into sticky immersive mode, hiding the status and navigation bars, once hide()
     * has already removed the app's own bars.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() { // Delayed removal of status and navigation bar
            pdfView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * Posted by delayedHide so that an auto-hide can be cancelled by id before it runs.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    String mPassword = "";
    /**
     * True while the toolbar and bottom bar are meant to be visible; toggle reads it to choose
     * hide() or show().
     */
    private boolean mVisible;
    /**
     * Toggle full screen
     */
    public void toggle() {
        if (mVisible) {
            hide();
            return;
        }
        show();
        if (AUTO_HIDE) {
            // 10000 ms gives the 10-second auto-hide.
            int AUTO_HIDE_DELAY_MILLIS = 10000;
// Schedule a runnable to remove the status and navigation bar after 10 seconds
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
        }
    }
    /**
     * Hides the app bars at once, then posts the system-bar hiding 1 ms later on the same handler.
     */
    public void hide() { // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        layBottomMenuBar.setVisibility(View.GONE);

        mVisible = false; // Schedule a runnable to remove the status and navigation bar after a delay
        // Cancels a pending show so that a show posted just before cannot bring the bars back
        // after this hide.
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        int UI_ANIMATION_DELAY = 1;
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }
    /**
     * Runs 1 ms after show() to restore the action bar and the bottom bar.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            layBottomMenuBar.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Clearing the immersive and fullscreen flags brings the system bars back, while the layout
     * flags keep the content laid out behind them.
     */
    private void show() {
        // Show the system bar
        pdfView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;
        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        int UI_ANIMATION_DELAY = 1;
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }
/**
 * Schedules a call to hide() in delay milliseconds, canceling any
 * previously scheduled calls.
 */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            // The reader has no password prompt, so a password error says the PDF is protected
            // and hides the progress bar like any other error.
            if (t instanceof PdfPasswordException) {
                Toast.makeText(pdfreader.this,R.string.pdf_password_protected,Toast.LENGTH_LONG).show();
                progressOpenPdf.setVisibility(View.GONE);
                return;
            }
            // Any other error shows the throwable's message, and the spinner is removed so the
            // screen does not stay in its loading state.
            Toast.makeText(pdfreader.this,t.getMessage(),Toast.LENGTH_LONG).show();
            progressOpenPdf.setVisibility(View.GONE);
        }
    };

    OnLoadCompleteListener onLoadCompleteListener = new OnLoadCompleteListener() {
        @Override
        public void loadComplete(int nbPages) {
            progressOpenPdf.setVisibility(View.GONE);
            tvPdfPageNumbers.setVisibility(View.VISIBLE);
        }
    };

    OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int page, int pageCount) {
            // page is zero-based, so the first page of 10 shows "1 / 10" and currentPageNumber
            // becomes 1.
            tvPdfPageNumbers.setText((page+1)+" / "+pageCount);
            currentPageNumber = page+1;
        }
    };
}

/*
 * Tests pdfreader against PDFs built by PdfFixtures, which starts it with the extras ShelfActivity
 * gives and finishes the load before returning. Page counts and sizes are read from the files by
 * the PDFBox-backed PdfiumCore, while pages draw blank. Most checks compare pdfView's 0-based page
 * with the counter text, which shows the 1-based page over the total. For example, index 2 of four
 * pages reads "3 / 4".
 */
package com.cybevio.eboopdf;

import static com.cybevio.eboopdf.PdfFixtures.idle;
import static com.cybevio.eboopdf.PdfFixtures.open;
import static com.cybevio.eboopdf.PdfFixtures.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh four-page PDF in the test's temporary folder, without a password.
     */
    private String fourPages() throws Exception {
        return pdf(folder.newFile("four.pdf"), 4, null).getPath();
    }

    private static String counter(pdfreader reader) {
        return reader.tvPdfPageNumbers.getText().toString();
    }

    @Test
    public void readsFromTheLastPageOrTheFirst() throws Exception {
        String path = fourPages();
        // A lastPage of "2" is a 0-based index, so the reader opens on the third page. With no
        // lastPage it starts on the first.
        pdfreader reader = open(path, "2");
        assertEquals(View.GONE, reader.progressOpenPdf.getVisibility());
        assertEquals(View.VISIBLE, reader.tvPdfPageNumbers.getVisibility());
        assertEquals(2, reader.pdfView.getCurrentPage());
        assertEquals("3 / 4", counter(reader));

        assertEquals("1 / 4", counter(open(path, null)));
    }

    @Test
    public void opensAnAsset() {
        // The asset uri reads the app's bundled sample, which has two pages as the counter shows.
        // lastPage "1" opens its second page.
        pdfreader reader = open("file:///android_asset/sample.pdf", "1");
        assertEquals("2 / 2", counter(reader));

        reader = open("file:///android_asset/sample.pdf", null);
        // The swipe button rebuilds the view in the other direction, and the counter shows the
        // second page is kept.
        reader.pdfView.jumpTo(1);
        reader.findViewById(R.id.itemBookmarkView).performClick();
        idle();
        assertEquals("2 / 2", counter(reader));
    }

    @Test
    public void jumpDialogAcceptsOnlyAPageOfTheDocument() throws Exception {
        pdfreader reader = open(fourPages(), null);
        reader.findViewById(R.id.itemPageToJump).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = editText(dialog.getWindow().getDecorView());
        // Each entry is rejected for its own reason: empty, below 1, above the page count of 4, or
        // not a number. The error is cleared first, so each click must set it again, and the
        // dialog must stay open.
        for (String bad : new String[] {"", "0", "5", "2a"}) {
            field.setText(bad);
            field.setError(null);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(bad, reader.getString(R.string.invalid_page_number), String.valueOf(field.getError()));
            assertTrue(bad, dialog.isShowing());
        }
        // A valid 1-based 3 closes the dialog and lands on index 2.
        field.setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, reader.pdfView.getCurrentPage());
        assertEquals("3 / 4", counter(reader));
    }

    /**
     * Depth-first search for the dialog's first EditText. Returns null if the tree holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void swipeItemFlipsTheDirectionAndKeepsThePage() throws Exception {
        pdfreader reader = open(fourPages(), null);
        reader.pdfView.jumpTo(1);
        MenuItem item = reader.bottomMenuAction.getMenu().findItem(R.id.itemBookmarkView);

        // The first click turns on horizontal swipe and saves it in the preference. The icon and
        // title then offer the vertical direction, and the page stays at index 1.
        reader.findViewById(R.id.itemBookmarkView).performClick();
        idle();
        assertTrue(reader.sharedPreferences.getBoolean("prefs_swipe_horizontal_enabled", false));
        assertFalse(reader.pdfView.isSwipeVertical());
        assertEquals(reader.getString(R.string.Horizontalswipeenabled), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_swipe_vertical, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals(reader.getString(R.string.swipe_vertical), item.getTitle().toString());
        assertEquals(1, reader.pdfView.getCurrentPage());
        assertEquals("2 / 4", counter(reader));

        // With night mode on, the second click goes back to vertical swipe and picks the night
        // variant of the horizontal icon.
        reader.sharedPreferences.edit().putBoolean("prefs_night_mode_enabled", true).apply();
        reader.findViewById(R.id.itemBookmarkView).performClick();
        idle();
        assertFalse(reader.sharedPreferences.getBoolean("prefs_swipe_horizontal_enabled", true));
        assertEquals(reader.getString(R.string.Verticalswipeenabled), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_swipe_horizontal_night, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals(1, reader.pdfView.getCurrentPage());
    }

    @Test
    public void tapTogglesTheBarsAndAutoFullScreenHidesThem() throws Exception {
        // The preference is set before the reader is built, so it applies from the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("prefs_auto_full_screen", true).apply();
        pdfreader reader = open(fourPages(), null);

        // After a tap the bars show. With auto full screen on, they are still shown 9 seconds
        // later and gone by 10.
        tap(reader.pdfView);
        assertTrue(reader.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, reader.layBottomMenuBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, reader.layBottomMenuBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.GONE, reader.layBottomMenuBar.getVisibility());

        // Once the timer has hidden the bars, each tap flips them: the first shows them, the next
        // hides them.
        tap(reader.pdfView);
        assertTrue(reader.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, reader.layBottomMenuBar.getVisibility());
        tap(reader.pdfView);
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.GONE, reader.layBottomMenuBar.getVisibility());
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    private static void tap(View view) {
        // The down and up land at 50, 50 within the view, 50 ms apart. Idling for 500 ms runs
        // whatever the tap posted before the next step.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void resultFromAnotherScreenJumpsToItsPage() throws Exception {
        pdfreader reader = open(fourPages(), null);
        // The int under the empty key is taken as a 1-based page, so 2 lands on index 1. Request
        // code 7 and RESULT_OK are the values given.
        reader.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("", 2));
        assertEquals(1, reader.pdfView.getCurrentPage());
        assertEquals("2 / 4", counter(reader));
    }

    @Test
    public void loadErrorsShowAMessageAndStopTheSpinner() throws Exception {
        File missing = new File(folder.getRoot(), "missing.pdf");
        pdfreader reader = open(missing.getPath(), null);
        // A missing file shows the exception text, the path plus "(No such file or directory)",
        // and the spinner stops.
        assertEquals(missing.getPath() + " (No such file or directory)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reader.progressOpenPdf.getVisibility());

        ShadowToast.reset();
        File damaged = folder.newFile("damaged.pdf");
        // Bytes that are not a PDF must still give some non-empty message.
        Files.write(damaged.toPath(), "not a pdf".getBytes());
        reader = open(damaged.getPath(), null);
        assertTrue(ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(View.GONE, reader.progressOpenPdf.getVisibility());

        ShadowToast.reset();
        // A user password makes the engine throw PdfPasswordException, which is shown as the
        // password-protected string. The page counter stays hidden because no document loaded.
        reader = open(pdf(folder.newFile("locked.pdf"), 1, "secret").getPath(), null);
        assertEquals(reader.getString(R.string.pdf_password_protected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reader.progressOpenPdf.getVisibility());
        assertEquals(View.GONE, reader.tvPdfPageNumbers.getVisibility());
    }
}

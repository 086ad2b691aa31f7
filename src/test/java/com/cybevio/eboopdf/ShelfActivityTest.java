/*
 * Tests ShelfActivity's list, its storing of a PDF handed in by a file: intent, and the round trip
 * through pdfreader that saves the page and reorders the list. Books are added through
 * BookReaderModel.addTransaction. Started readers are taken from the shelf's queue of activities
 * started for result. The last test feeds the reader's result back with receiveResult.
 */
package com.cybevio.eboopdf;

import static com.cybevio.eboopdf.PdfFixtures.pdf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;

import com.cybevio.eboopdf.DB.DatabaseHandler;
import com.cybevio.eboopdf.Models.BookReaderModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stores a book whose read locator is the given lastPage. Only the title, path and update time
     * are set beyond that.
     */
    private static BookReaderModel book(String title, String path, String lastPage, long updatedAt) {
        BookReaderModel book = new BookReaderModel(title, lastPage, null, path);
        book.setTitle(title);
        book.setUpdated_at(updatedAt);
        BookReaderModel.addTransaction(book, RuntimeEnvironment.getApplication());
        return book;
    }

    /**
     * The adapter's items are the titles ShelfActivity put in it, in list order.
     */
    private static List<String> titles(ShelfActivity shelf) {
        ListAdapter adapter = shelf.listView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }

    /**
     * No saved state is given, so onCreate treats the file: uri as handed in, stores it and opens
     * the reader.
     */
    private static ShelfActivity handIn(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        return Robolectric.buildActivity(ShelfActivity.class, view).setup().get();
    }

    @Test
    public void listsTheBooksNewestFirst() {
        // With no rows the list is empty. Update times 100 and 200 then put Newer first.
        assertEquals(0, Robolectric.buildActivity(ShelfActivity.class).setup().get().listView.getCount());

        book("Older", "/sdcard/older.pdf", null, 100);
        book("Newer", "/sdcard/newer.pdf", null, 200);
        assertEquals(List.of("Newer", "Older"), titles(Robolectric.buildActivity(ShelfActivity.class).setup().get()));
    }

    @Test
    public void aHandedInPdfIsStoredOnceListedAndOpened() throws Exception {
        File file = pdf(folder.newFile("Guide.pdf"), 2, null);
        // The first hand-in stores the book. The second finds it by path and adds nothing, so the
        // count stays 1. Only the second shelf's started intents are checked.
        handIn(file);
        ShelfActivity shelf = handIn(file);

        assertEquals(1, BookReaderModel.getCount(shelf));
        BookReaderModel stored = BookReaderModel.getAll(shelf).get(0);
        assertEquals("Guide.pdf", stored.getBookName());
        assertEquals("pdf", stored.getBookType());
        assertEquals(List.of("Guide.pdf"), titles(shelf));
        Intent started = shadowOf(shelf).getNextStartedActivityForResult().intent;
        assertEquals(pdfreader.class.getName(), started.getComponent().getClassName());
        assertEquals(file.getPath(), started.getStringExtra("pdfFilePath"));
    }

    @Test
    public void tappingABookOpensItAtItsSavedPage() {
        book("Atlas", "/sdcard/atlas.pdf", "4", 100);
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        // Row 0's saved locator "4" is passed on unchanged as lastPage.
        shelf.listView.performItemClick(null, 0, 0);

        Intent started = shadowOf(shelf).getNextStartedActivityForResult().intent;
        assertEquals(pdfreader.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/atlas.pdf", started.getStringExtra("pdfFilePath"));
        assertEquals("4", started.getStringExtra("lastPage"));
    }

    @Test
    public void backFromTheReaderSavesThePageAndMovesTheBookFirst() throws Exception {
        File file = pdf(folder.newFile("Novel.pdf"), 3, null);
        ShelfActivity shelf = handIn(file);
        // Other gets an update time 10 ms ahead, so it sits above Novel until the page is saved.
        // The 20 ms sleep makes the save time later than Other's.
        book("Other", "/sdcard/other.pdf", null, System.currentTimeMillis() + 10);
        IntentForResult opened = shadowOf(shelf).getNextStartedActivityForResult();
        pdfreader reader = PdfFixtures.open(opened.intent);
        reader.pdfView.jumpTo(2);
        Thread.sleep(20);

        // Back returns 12345, the code ShelfActivity waits for, with 3 under extra_return. It also
        // leaves index 2 in the shared static field.
        reader.onBackPressed();
        assertEquals(12345, shadowOf(reader).getResultCode());
        assertEquals(3, shadowOf(reader).getResultIntent().getIntExtra("extra_return", 0));
        assertEquals(2, ShelfActivity.pdfCurrentPageNumber);
        // Delivering the result runs the shelf's onActivityResult, which saves "2" for the opened
        // path and refreshes the list.
        shadowOf(shelf).receiveResult(opened.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());

        assertEquals("2", new DatabaseHandler(shelf).getByPath(file.getPath()).get(0).getReadLocatorJson());
        assertEquals(List.of("Novel.pdf", "Other"), titles(shelf));
        // Reopening the first row passes the saved "2", so the reader starts on the last page.
        shelf.listView.performItemClick(null, 0, 0);
        reader = PdfFixtures.open(shadowOf(shelf).getNextStartedActivityForResult().intent);
        assertEquals(2, reader.pdfView.getCurrentPage());
        assertEquals("3 / 3", reader.tvPdfPageNumbers.getText().toString());
    }
}

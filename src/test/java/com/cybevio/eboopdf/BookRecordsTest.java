/*
 * Robolectric tests that write book records through BookReaderModel and read them back through it
 * and DatabaseHandler. Each test inserts rows with the add helper, then checks field round-trips,
 * ordering, quote handling in paths, updates by id, lookups by title and id, row counts and cover
 * bitmap storage. Exact counts such as 2 rely on each test starting with an empty database.
 */
package com.cybevio.eboopdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;

import com.cybevio.eboopdf.DB.DatabaseHandler;
import com.cybevio.eboopdf.Models.BookReaderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookRecordsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills every field from the arguments, with the locator and image path derived from them, and
     * sets created_at one below updated_at, so add(..., 200) stores 199 and 200.
     */
    private BookReaderModel add(String bookName, String title, String path, long updatedAt) {
        BookReaderModel book = new BookReaderModel(bookName, "{\"page\":1}", "/img/" + bookName, path);
        book.setTitle(title);
        book.setBookType("pdf");
        book.setLocalCoverImage("local.png");
        book.setCreated_at(updatedAt - 1);
        book.setUpdated_at(updatedAt);
        BookReaderModel.addTransaction(book, context);
        return book;
    }

    @Test
    public void addKeepsQuotesAsBackticksAndGetAllGivesNewestFirst() {
        add("old", "Old title", "/books/it's.pdf", 100);
        add("new", "New title", "/books/new.pdf", 200);

        // The row with updated_at 200 is expected ahead of the one with 100.
        List<BookReaderModel> all = BookReaderModel.getAll(context);
        assertEquals(2, all.size());
        BookReaderModel newest = all.get(0);
        assertEquals("new", newest.getBookName());
        assertEquals("New title", newest.getTitle());
        assertEquals("/books/new.pdf", newest.getBookPath());
        assertEquals("{\"page\":1}", newest.getReadLocatorJson());
        assertEquals("/img/new", newest.getImagePath());
        assertEquals("local.png", newest.getLocalCoverImage());
        assertEquals("pdf", newest.getBookType());
        assertEquals(199, newest.getCreated_at());
        assertEquals(200, newest.getUpdated_at());
        // getAll still returns the apostrophe as written.
        assertEquals("/books/it's.pdf", all.get(1).getBookPath());

        // Querying with the apostrophe finds the row, but this path comes back with a backtick. An
        // unknown path yields an empty list rather than null.
        List<BookReaderModel> found = new DatabaseHandler(context).getByPath("/books/it's.pdf");
        assertEquals(1, found.size());
        assertEquals("/books/it`s.pdf", found.get(0).getBookPath());
        assertEquals(0, new DatabaseHandler(context).getByPath("/books/none.pdf").size());
    }

    @Test
    public void updateChangesTheRowWithThatIdOnly() {
        add("a", "A", "/books/a's.pdf", 100);
        // Index 0 is safe because this is the only row.
        BookReaderModel stored = BookReaderModel.getAll(context).get(0);
        stored.setReadLocatorJson("7");
        stored.setUpdated_at(300);
        BookReaderModel.updateTransaction(stored, context);
        BookReaderModel read = BookReaderModel.getById(stored.getId(), context);
        assertEquals("7", read.getReadLocatorJson());
        assertEquals(300, read.getUpdated_at());
        // The update must rewrite the existing row, not insert a second one for the same path.
        assertEquals(1, new DatabaseHandler(context).getByPath("/books/a's.pdf").size());

        DatabaseHandler db = new DatabaseHandler(context);
        // update returns the number of rows changed: 1 for the stored id, 0 once the id is moved
        // 99 past it to a value no row has.
        assertEquals(1, db.update(read));
        read.setId(stored.getId() + 99);
        assertEquals(0, db.update(read));
    }

    @Test
    public void lookupsByTitleIdAndCount() {
        add("file-name", "Shown title", "/books/t.pdf", 100);
        add("other", "Other", "/books/o.pdf", 200);

        assertEquals("/books/t.pdf", BookReaderModel.getByTitle("Shown title", context).getBookPath());
        // Lookups match the title, not the book name. A miss returns null, while a missing id in
        // getById throws instead.
        assertNull(BookReaderModel.getByTitle("file-name", context));

        BookReaderModel other = BookReaderModel.getByTitle("Other", context);
        assertEquals("other", BookReaderModel.getById(other.getId(), context).getBookName());
        assertThrows(RuntimeException.class, () -> BookReaderModel.getById(other.getId() + 99, context));
        assertEquals(2, BookReaderModel.getCount(context));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverIsStoredAsPngAndReadBackAtItsSize() {
        // Locator and image path are null here, and the cover is the only field under test.
        BookReaderModel book = new BookReaderModel("c", null, null, "/books/c.pdf");
        book.setCover(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        BookReaderModel.addTransaction(book, context);
        add("none", "No cover", "/books/n.pdf", 100);

        BookReaderModel stored = new DatabaseHandler(context).getByPath("/books/c.pdf").get(0);
        // The stored bytes must begin with the four-byte PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(stored.getCoverByte(), 4));
        assertEquals(7, stored.getCover().getWidth());
        assertEquals(5, stored.getCover().getHeight());
        // A book added without a cover reads back with a null bitmap.
        assertNull(BookReaderModel.getByTitle("No cover", context).getCover());
    }
}

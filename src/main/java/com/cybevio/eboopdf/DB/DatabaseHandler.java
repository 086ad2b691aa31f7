/*
 * Stores a library of books in one SQLite table and maps each row to and from BookReaderModel.
 * Writers build ContentValues from the model's getters, turning single quotes in the book path
 * into backticks and the cover Bitmap into PNG bytes. Readers walk a cursor and fill a fresh model
 * by column position, and getAll, getByTitle and getById turn backticks back into quotes.
 * SQLiteOpenHelper creates the table on first open, and each query method opens the database
 * itself, so callers need nothing beyond a Context.
 */
package com.cybevio.eboopdf.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybevio.eboopdf.Models.BookReaderModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade drop the table, and every stored book with it, on the
     * next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_BOOKREADER = "bookReader";
    private static final String KEY_ID = "id";
    private static final String KEY_title = "title";
    private static final String KEY_BookName = "BookName";
    private static final String KEY_readLocatorJson = "readLocatorJson";
    private static final String KEY_ImagePath = "ImagePath";
    private static final String KEY_bookPath = "bookPath";
    private static final String KEY_localCover = "localCover";
    private static final String KEY_created_at = "created_at";
    private static final String KEY_updated_at = "updated_at";
    private static final String KEY_cover = "cover";
    private static final String KEY_BookType = "bookType";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positions 0 to 10 that the readers pass to the cursor
        // getters, because SELECT * returns columns in declaration order: id at 0, BookName at 1,
        // up to bookType at 10. Inserting or moving a column means renumbering every reader. Since
        // id is INTEGER PRIMARY KEY, SQLite assigns it from the rowid when add leaves it out.
        String CREATE_BOOKREADER_TABLE =
                "CREATE TABLE " + TABLE_BOOKREADER + "(" +
                        KEY_ID + " INTEGER PRIMARY KEY," +
                        KEY_BookName + " TEXT," +
                        KEY_readLocatorJson + " TEXT," +
                        KEY_ImagePath + " TEXT," +
                        KEY_bookPath + " TEXT ," +
                        KEY_localCover + " TEXT ," +
                        KEY_created_at + " INTEGER,"+
                        KEY_updated_at + " INTEGER,"+
                        KEY_cover + " BLOB,"+
                        KEY_title + " TEXT,"+
                        KEY_BookType + " TEXT"+")";


        db.execSQL(CREATE_BOOKREADER_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading keeps no data: the table is dropped and onCreate rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKREADER);


        onCreate(db);
    }

    /**
     * Matches the row by id and returns how many rows changed, which is 0 when no row has that id.
     * Like add, it stores single quotes in bookPath as backticks, so getByPath still finds the row,
     * and bookPath must be non-null.
     */
    public int update(BookReaderModel book) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BookName, book.getBookName());
        values.put(KEY_readLocatorJson, book.getReadLocatorJson());
        values.put(KEY_ImagePath, book.getImagePath());
        values.put(KEY_bookPath, book.getBookPath().replace("'","`"));
        values.put(KEY_localCover, book.getLocalCoverImage());
        values.put(KEY_created_at, book.getCreated_at());
        values.put(KEY_updated_at, book.getUpdated_at());
        // getCoverByte compresses the Bitmap to PNG on each call, and a null cover stores NULL.
        values.put(KEY_cover, book.getCoverByte());
        values.put(KEY_title,book.getTitle());
        values.put(KEY_BookType,book.getBookType());



        // The id is bound as a string argument. An id of 0, as on a model that was never loaded,
        // matches no row, because SQLite does not assign 0 on its own.
        return db.update(TABLE_BOOKREADER, values, KEY_ID + " = ?",
                new String[] { String.valueOf(book.getId()) });
    }

    /**
     * Inserts a new row without an id so SQLite assigns one. The generated id is not written back
     * to the model, so the row has to be reloaded to learn it.
     */
    public void add(BookReaderModel book) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BookName, book.getBookName());
        values.put(KEY_readLocatorJson, book.getReadLocatorJson());
        values.put(KEY_ImagePath, book.getImagePath());
        // single quotes in paths are stored as backticks
        values.put(KEY_bookPath, book.getBookPath().replace("'","`"));
        values.put(KEY_localCover, book.getLocalCoverImage());
        values.put(KEY_created_at, book.getCreated_at());
        values.put(KEY_updated_at, book.getUpdated_at());
        values.put(KEY_cover, book.getCoverByte());
        values.put(KEY_title,book.getTitle());
        values.put(KEY_BookType,book.getBookType());
        // A failed insert makes insert return -1 rather than throw, and add returns nothing either
        // way.
        db.insert(TABLE_BOOKREADER, null, values);
        db.close();
    }

    /**
     * Finds every row whose stored path equals path after the same quote-to-backtick swap that add
     * and update apply, so "it's.pdf" is searched as "it`s.pdf". path must be non-null.
     */
    public List<BookReaderModel> getByPath(String path) {
        List<BookReaderModel> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKREADER +" where "+KEY_bookPath+"='"+path.replace("'","`")+"' ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty result, which skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                BookReaderModel book = new BookReaderModel();
                book.setId(cursor.getInt(0));
                book.setBookName(cursor.getString(1));
                book.setReadLocatorJson(cursor.getString(2));
                book.setImagePath(cursor.getString(3));
                book.setBookPath(cursor.getString(4));
                book.setLocalCoverImage(cursor.getString(5));
                book.setCreated_at(cursor.getLong(6));
                book.setUpdated_at(cursor.getLong(7));
                book.setCoverByte(cursor.getBlob(8));
                book.setTitle(cursor.getString(9));
                book.setBookType(cursor.getString(10));
                list.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }


    /**
     * Returns every book with the most recently updated first, comparing updated_at as integers.
     * An empty table gives an empty list.
     */
    public List<BookReaderModel> getAll() {
        List<BookReaderModel> list = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_BOOKREADER+" ORDER BY  "+KEY_updated_at+" DESC ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                BookReaderModel book = new BookReaderModel();
                book.setId(cursor.getInt(0));
                book.setBookName(cursor.getString(1));
                book.setReadLocatorJson(cursor.getString(2));
                book.setImagePath(cursor.getString(3));
                // Undoes the backtick substitution made by add and update, so a stored "it`s.pdf"
                // comes back as "it's.pdf".
                book.setBookPath(cursor.getString(4).replace("`","'"));
                book.setLocalCoverImage(cursor.getString(5));
                book.setCreated_at(cursor.getLong(6));
                book.setUpdated_at(cursor.getLong(7));
                book.setCoverByte(cursor.getBlob(8));
                book.setTitle(cursor.getString(9));
                book.setBookType(cursor.getString(10));
                list.add(book);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return list;
    }

    /**
     * Returns the first book with this title, or null when nothing matches or any read fails.
     */
    public BookReaderModel getByTitle(String title) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The title is bound as an argument, not spliced into the SQL. String.valueOf turns a null
        // title into the text "null", which matches only a row whose title is that word.
        Cursor cursor =db.rawQuery("select * from "+ TABLE_BOOKREADER +" where "+KEY_title+" =?",
                new String[] { String.valueOf(title) });

        // With no match, moveToFirst returns false and leaves the cursor before the first row. The
        // getInt below then throws, and the catch returns null.
        if (cursor != null)
            cursor.moveToFirst();
        try {

            BookReaderModel book = new BookReaderModel();
            book.setId(cursor.getInt(0));
            book.setBookName(cursor.getString(1));
            book.setReadLocatorJson(cursor.getString(2));
            book.setImagePath(cursor.getString(3));
            book.setBookPath(cursor.getString(4).replace("`","'"));
            book.setLocalCoverImage(cursor.getString(5));
            book.setCreated_at(cursor.getLong(6));
            book.setUpdated_at(cursor.getLong(7));
            book.setCoverByte(cursor.getBlob(8));
            book.setTitle(cursor.getString(9));
            book.setBookType(cursor.getString(10));
            cursor.close();
            return book;
        }catch (Exception e){
            cursor.close();
            return null;
        }
    }
    /**
     * Reads the row with this id through an explicit projection in the table's column order. The
     * id must name an existing row: with no row, moveToFirst leaves the cursor before the first
     * row and getInt throws, with no catch here.
     */
    public BookReaderModel getById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_BOOKREADER, new String[] { KEY_ID,KEY_BookName, KEY_readLocatorJson,KEY_ImagePath,KEY_bookPath,KEY_localCover,KEY_created_at,KEY_updated_at,KEY_cover,KEY_title,KEY_BookType}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        BookReaderModel book = new BookReaderModel();
        book.setId(cursor.getInt(0));
        book.setBookName(cursor.getString(1));
        book.setReadLocatorJson(cursor.getString(2));
        book.setImagePath(cursor.getString(3));
        book.setBookPath(cursor.getString(4).replace("`","'"));
        book.setLocalCoverImage(cursor.getString(5));
        book.setCreated_at(cursor.getLong(6));
        book.setUpdated_at(cursor.getLong(7));
        book.setCoverByte(cursor.getBlob(8));
        book.setTitle(cursor.getString(9));
        book.setBookType(cursor.getString(10));
        cursor.close();
        return book;
    }


    /**
     * Counts rows by running SELECT * and asking the cursor for its row count. The int count is
     * widened to long on return.
     */
    public long getCount() {
        String countQuery = "SELECT  * FROM " + TABLE_BOOKREADER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return  count;
    }



}

/*
 * Carries the fields of one book row plus two values the table never sees. Its static helpers each
 * build a new DatabaseHandler from the given Context and forward one call. The cover lives in
 * memory as a Bitmap and crosses into the table as PNG bytes: getCoverByte compresses it and
 * setCoverByte decodes it. A book is changed by loading it with getById, getByTitle or getAll,
 * editing fields, and passing it to updateTransaction, which keeps the row id.
 */
package com.cybevio.eboopdf.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybevio.eboopdf.DB.DatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class BookReaderModel {
    private String BookName;
    private String readLocatorJson;
    private String ImagePath;
    private String bookPath;
    private String LocalCoverImage;
    private long created_at;
    private long updated_at;
    /**
     * The stored cover is rebuilt from this Bitmap on every write, so a null here writes NULL to
     * the cover column.
     */
    private Bitmap cover;
    private String title;
    private Context context;
    /**
     * Stays 0 until setId is called. The readers in DatabaseHandler set it from the row, and
     * update matches on it.
     */
    private int Id;
    private String bookType;
    /**
     * Neither this field nor context is stored in the table; it defaults to 0 for new and loaded
     * objects.
     */
    private int isFromAsset = 0;

    public BookReaderModel() {
    }

    public int getIsFromAsset() {
        return isFromAsset;
    }

    public void setIsFromAsset(int isFromAsset) {
        this.isFromAsset = isFromAsset;
    }

    /**
     * Leaves id at 0 and the other fields at their defaults, so the result suits addTransaction,
     * not updateTransaction.
     */
    public BookReaderModel(String BookName, String readLocatorJson, String ImagePath, String bookPath) {
        this.BookName = BookName;
        this.readLocatorJson = readLocatorJson;
        this.ImagePath = ImagePath;
        this.bookPath=bookPath;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getLocalCoverImage() {
        return LocalCoverImage;
    }

    public void setLocalCoverImage(String localCoverImage) {
        LocalCoverImage = localCoverImage;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public Bitmap getCover() {
        return cover;
    }
    /**
     * Compresses anew on each call, so repeated calls repeat the PNG encoding.
     */
    public byte[] getCoverByte() {
        return getBytes(cover);
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }
    /**
     * A null array leaves the cover null, and so do bytes that BitmapFactory cannot decode.
     */
    public void setCoverByte(byte[] cover) {
        this.cover = getImage(cover);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    public static byte[] getBytes(Bitmap bitmap) {
        if(bitmap!=null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored and the bytes keep the full
            // image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }else{
            return null;
        }
    }
    public static Bitmap getImage(byte[] image) {
        if(image==null){
            return  null;
        }
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public void setId(int id) {
        Id = id;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookName() {

        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getReadLocatorJson() {
        return readLocatorJson;
    }

    public void setReadLocatorJson(String readLocatorJson) {
        this.readLocatorJson = readLocatorJson;
    }

    /**
     * Follows DatabaseHandler.getById's rule that the id must name an existing row.
     */
    public static BookReaderModel getById(int id, Context context) {
        return new DatabaseHandler(context).getById(id);
    }
    public static BookReaderModel getByTitle(String title, Context context) {
        return new DatabaseHandler(context).getByTitle(title);
    }
    /**
     * Copies the persisted fields into a fresh object. Id is copied so update hits the existing
     * row; isFromAsset and context are left behind.
     */
    public static void updateTransaction(BookReaderModel book, Context context) {
        BookReaderModel copy = new BookReaderModel();
        copy.setId(book.getId());
        copy.setBookName(book.getBookName());
        copy.setBookPath(book.getBookPath());
        copy.setLocalCoverImage(book.getLocalCoverImage());
        copy.setImagePath(book.getImagePath());
        copy.setReadLocatorJson(book.getReadLocatorJson());
        copy.setCreated_at(book.getCreated_at());
        copy.setUpdated_at(book.getUpdated_at());
        // The copy holds the same Bitmap instance, not a duplicate.
        copy.setCover(book.getCover());
        copy.setTitle(book.getTitle());
        copy.setBookType(book.getBookType());
        new DatabaseHandler(context).update(copy);
    }
    /**
     * Copies the persisted fields but not the id, so the insert gets a new id from SQLite. The
     * passed book keeps its old id, which does not become the new row's id.
     */
    public static void addTransaction(BookReaderModel book, Context context) {
        BookReaderModel copy = new BookReaderModel();
        copy.setBookName(book.getBookName());
        copy.setBookPath(book.getBookPath());
        copy.setLocalCoverImage(book.getLocalCoverImage());
        copy.setImagePath(book.getImagePath());
        copy.setReadLocatorJson(book.getReadLocatorJson());
        copy.setCreated_at(book.getCreated_at());
        copy.setUpdated_at(book.getUpdated_at());
        copy.setCover(book.getCover());
        copy.setTitle(book.getTitle());
        copy.setBookType(book.getBookType());
        new DatabaseHandler(context).add(copy);
    }
    public  static long getCount(Context context){
        return new DatabaseHandler(context).getCount();
    }
    public  static List<BookReaderModel> getAll(Context context){
        return new DatabaseHandler(context).getAll();
    }
}

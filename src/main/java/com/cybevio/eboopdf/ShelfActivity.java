package com.cybevio.eboopdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybevio.eboopdf.DB.DatabaseHandler;
import com.cybevio.eboopdf.Models.BookReaderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: lists the stored books, newest first, stores a PDF handed in by an
 * ACTION_VIEW file: intent, and opens a book in pdfreader. pdfreader sets pdfCurrentPageNumber
 * and returns result 12345 on back, and the page is then saved into the book.
 */
public class ShelfActivity extends AppCompatActivity {
    /** The 0-based page that pdfreader was left on. */
    public static int pdfCurrentPageNumber;
    static final int REQUEST_READ = 1;
    ListView listView;
    List<BookReaderModel> books;
    /** The path of the book being read, as the file system has it. */
    String openedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BookReaderModel book = books.get(position);
            openBook(book.getBookPath(), book.getReadLocatorJson());
        });
        Intent intent = getIntent();
        Uri uri = intent.getData();
        boolean handedIn = savedInstanceState == null && Intent.ACTION_VIEW.equals(intent.getAction())
                && uri != null && "file".equals(uri.getScheme());
        String lastPage = handedIn ? storeBook(uri.getPath()).getReadLocatorJson() : null;
        showBooks();
        if (handedIn) {
            openBook(uri.getPath(), lastPage);
        }
    }

    /** Adds the file as a new book unless one with its path is stored, and returns the stored one. */
    BookReaderModel storeBook(String path) {
        DatabaseHandler db = new DatabaseHandler(this);
        List<BookReaderModel> stored = db.getByPath(path);
        if (stored.isEmpty()) {
            String name = new File(path).getName();
            long now = System.currentTimeMillis();
            BookReaderModel book = new BookReaderModel(name, null, null, path);
            book.setTitle(name);
            book.setBookType("pdf");
            book.setCreated_at(now);
            book.setUpdated_at(now);
            BookReaderModel.addTransaction(book, this);
            stored = db.getByPath(path);
        }
        return stored.get(0);
    }

    void showBooks() {
        books = BookReaderModel.getAll(this);
        List<String> titles = new ArrayList<>();
        for (BookReaderModel book : books) {
            titles.add(book.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    void openBook(String path, String lastPage) {
        openedPath = path;
        Intent intent = new Intent(this, pdfreader.class);
        intent.putExtra("pdfFilePath", path);
        intent.putExtra("lastPage", lastPage);
        startActivityForResult(intent, REQUEST_READ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 12345 && openedPath != null) {
            // getByPath gives the row as stored, so update writes its path back unchanged.
            BookReaderModel book = new DatabaseHandler(this).getByPath(openedPath).get(0);
            book.setReadLocatorJson(String.valueOf(pdfCurrentPageNumber));
            book.setUpdated_at(System.currentTimeMillis());
            BookReaderModel.updateTransaction(book, this);
            showBooks();
        }
    }
}

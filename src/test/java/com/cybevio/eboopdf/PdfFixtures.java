package com.cybevio.eboopdf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

/** Test PDFs made with PDFBox, and the reader built as ShelfActivity starts it. */
final class PdfFixtures {
    private PdfFixtures() {
    }

    /** A PDF of blank pages; with a user password when one is given. */
    static File pdf(File file, int pages, String userPassword) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            if (userPassword != null) {
                document.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    /** Starts pdfreader with the extras ShelfActivity gives it and lets the load finish. */
    static pdfreader open(String path, String lastPage) {
        Intent intent = new Intent();
        intent.putExtra("pdfFilePath", path);
        if (lastPage != null) {
            intent.putExtra("lastPage", lastPage);
        }
        return open(intent);
    }

    static pdfreader open(Intent intent) {
        // The PDF view decodes in an AsyncTask: run it at once, so that idling the looper finishes the load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pdfreader reader = Robolectric.buildActivity(pdfreader.class, intent).setup().get();
        idle();
        return reader;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

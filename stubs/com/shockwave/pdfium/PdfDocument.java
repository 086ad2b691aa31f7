/*
 * Stand-in for pdfium-android's open document: the PDFBox document and the descriptor it was read
 * from, which stays open until PdfiumCore.closeDocument.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;
    final ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument(PDDocument document, ParcelFileDescriptor parcelFileDescriptor) {
        this.document = document;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /** A link on a page; the stand-in reports none. */
    public static class Link {
    }
}

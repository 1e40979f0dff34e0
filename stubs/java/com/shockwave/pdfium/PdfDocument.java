// Stand-in for PdfiumAndroid (com.github.barteksc:pdfium-android, native pdfium, does not load on the JVM):
// an opened PDF, held as an Apache PDFBox document together with the file descriptor it was read from.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

    PDDocument document;
    ParcelFileDescriptor parcelFileDescriptor;
}

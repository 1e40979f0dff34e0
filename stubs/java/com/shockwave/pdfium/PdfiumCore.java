// Stand-in for PdfiumAndroid (com.github.barteksc:pdfium-android, native pdfium, does not load on the JVM),
// plus the text search of the vendor's pdfium build. Only the members the project calls; the work is done by
// Apache PDFBox: pages are rendered with PDFRenderer, text is found with PDFTextStripper.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    private static final String TAG = PdfiumCore.class.getName();

    /** Characters of page text taken on each side of a hit for its excerpt. */
    private static final int EXCERPT_CONTEXT = 40;

    public PdfiumCore(Context ctx) {
    }

    /** Reads the whole PDF from the descriptor; the descriptor stays open until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        document.document = PDDocument.load(IOUtils.toByteArray(new FileInputStream(fd.getFileDescriptor())));
        return document;
    }

    /** Loads the page (fails on a page the document does not have); returns the page index. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY with its top left corner at startX/startY of the bitmap;
     * pixels outside that area are kept.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        Graphics2D graphics = image.createGraphics();
        try {
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            float pageWidth = turned ? box.getHeight() : box.getWidth();
            float pageHeight = turned ? box.getWidth() : box.getHeight();

            graphics.translate(startX, startY);
            // PDFRenderer clears the page area with the background colour before drawing
            graphics.setBackground(Color.WHITE);
            PDFRenderer renderer = new PDFRenderer(doc.document);
            if (!renderAnnot) {
                renderer.setAnnotationsFilter((PDAnnotation annotation) -> false);
            }
            renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / pageWidth, drawSizeY / pageHeight,
                    RenderDestination.VIEW);
        } catch (IOException e) {
            Log.e(TAG, "rendering page " + pageIndex + " failed", e);
            return;
        } finally {
            graphics.dispose();
        }

        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Closes the document and the descriptor it was read from. */
    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
            doc.parcelFileDescriptor.close();
        } catch (IOException e) {
            Log.e(TAG, "closing document failed", e);
        }
    }

    /**
     * Finds query on the page, ignoring case. One entry per hit: "x,y,w,h,excerpt", the hit's box (top left
     * origin) on the page scaled to width x height, then the page text around the hit.
     */
    public List<String> searchPage(PdfDocument doc, int pageIndex, String query, int width, int height) {
        List<String> hits = new ArrayList<>();
        PageText pageText;
        try {
            pageText = new PageText();
            pageText.setStartPage(pageIndex + 1);
            pageText.setEndPage(pageIndex + 1);
            pageText.writeText(doc.document, new StringWriter());
        } catch (IOException e) {
            Log.e(TAG, "reading text of page " + pageIndex + " failed", e);
            return hits;
        }

        String text = pageText.text.toString();
        int length = query.length();
        if (length == 0) {
            return hits;
        }
        int start = 0;
        while (start + length <= text.length()) {
            if (!text.regionMatches(true, start, query, 0, length)) {
                start++;
                continue;
            }
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            float scaleX = 1, scaleY = 1;
            for (int i = start; i < start + length; i++) {
                TextPosition position = pageText.positions.get(i);
                if (position == null) {
                    continue;
                }
                left = Math.min(left, position.getX());
                top = Math.min(top, position.getY() - position.getHeight());
                right = Math.max(right, position.getX() + position.getWidth());
                bottom = Math.max(bottom, position.getY());
                scaleX = width / position.getPageWidth();
                scaleY = height / position.getPageHeight();
            }
            int x = Math.round(left * scaleX);
            int y = Math.round(top * scaleY);
            String excerpt = text.substring(Math.max(0, start - EXCERPT_CONTEXT),
                    Math.min(text.length(), start + length + EXCERPT_CONTEXT));
            hits.add(x + "," + y + "," + (Math.round(right * scaleX) - x) + "," + (Math.round(bottom * scaleY) - y)
                    + "," + excerpt);
            start += length;
        }
        return hits;
    }

    /** Collects the text of the stripped pages with the position of each character (null for separators). */
    private static class PageText extends PDFTextStripper {

        final StringBuilder text = new StringBuilder();
        final List<TextPosition> positions = new ArrayList<>();

        PageText() throws IOException {
        }

        @Override
        protected void writeString(String string, List<TextPosition> textPositions) {
            for (TextPosition position : textPositions) {
                String unicode = position.getUnicode();
                text.append(unicode);
                for (int i = 0; i < unicode.length(); i++) {
                    positions.add(position);
                }
            }
        }

        @Override
        protected void writeWordSeparator() {
            text.append(' ');
            positions.add(null);
        }

        @Override
        protected void writeLineSeparator() {
            text.append('\n');
            positions.add(null);
        }
    }
}

/*
 * Makes an existing file on disk printable through the Android print framework. onLayout reports a
 * single document with the page count given at construction, or cancels if the framework asks.
 * onWrite then copies the file's bytes unchanged into the destination the framework supplies and
 * reports every page as written. The path and page count are set once in the constructor and read
 * by both callbacks.
 */
package com.obrevio.hourskeeper.invoices;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintAdapter extends PrintDocumentAdapter {
    /**
     * File whose raw bytes become the print output, so it must already hold the finished document
     * the printer receives.
     */
    private String path;
    /**
     * Reported to the framework during layout as-is; it is not compared with the file's contents.
     */
    private int pageCount;

    public PrintAdapter(String path, int pageCount) {
        this.path = path;
        this.pageCount = pageCount;
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            Log.e("pdf path", path + "");
            input = new FileInputStream(new File(path));
            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[1024];
            int bytesRead;

            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // The requested page ranges are not consulted; the whole file is written and reported
            // as ALL_PAGES.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            ee.printStackTrace();
            // Any failure to open or copy reaches onWriteFailed with the exception message, so the
            // print job ends in failure instead of waiting for a result.
            callback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Errors while closing are only logged; the callback has already received the write
            // result by then.
            try {
                input.close();
                output.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // Checked before building the info so a cancelled layout reports onLayoutCancelled and
        // nothing else.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("hoursKeeperPrint")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount)
                .build();

        // Passing true tells the framework the layout changed, so it asks for a new write after
        // each layout.
        callback.onLayoutFinished(info, true);
    }
}

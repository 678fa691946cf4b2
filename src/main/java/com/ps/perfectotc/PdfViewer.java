/*
 * Renders every page of the PDF file named by the "PDF" extra into a bitmap and stacks the bitmaps
 * as image views in the pages layout, under the title from "Name". All pages are rendered at once
 * in onCreate, and each bitmap stays in memory while the screen is shown. Any failure while
 * opening or rendering shows a toast and keeps the pages added before it.
 */
package com.ps.perfectotc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Shows a saved PDF: its title ("Name") and each page of the file at "PDF", one image a page.
 */
public class PdfViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        TextView titleText = findViewById(R.id.title_text);
        LinearLayout pages = findViewById(R.id.pages);
        titleText.setText(getIntent().getStringExtra("Name"));

        try {
            // A missing "PDF" extra makes this File constructor throw, so the catch below shows
            // the toast.
            File file = new File(getIntent().getStringExtra("PDF"));
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The bitmap takes the page's own size, so a 612 by 792 page gives a 612x792
                // bitmap. It is filled white first because rendering draws on top of the existing
                // pixels and would otherwise leave a transparent background.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // A PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pages.addView(imageView);
            }
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to open PDF !", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Reads the whole Intent data stream into memory, splits it into lines once, and then lets the
 * inner adapter page those lines. onLayout counts the pages and onWrite draws them with the same
 * paint and lines-per-page rule, so the reported page count and the written pages agree. An
 * unreadable stream shows a toast and closes the screen without opening the print dialog.
 */
package com.jalbevel.fruitvegonline;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * "Cloud Print" method. Google Cloud Print is gone, so the receipt file given as the Intent data
 * is printed through Android's print framework instead: its text is laid out in a monospace font
 * on PDF pages and handed to the system print dialog. The screen finishes when printing ends
 * (the print job is cancelled if its activity is destroyed before that).
 */
public class GooglePrintActivity extends Activity {

	private static final float FONT_SIZE = 9f;
	private static final float MARGIN = 36f;

	/**
	 * Set once in onCreate before print() is called, then only read by the adapter callbacks.
	 */
	private String[] lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		Uri uri = getIntent().getData();
		String text;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			text = out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "print==" + e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The receipt separates lines with "\n\r".
		lines = text.split("\n\r|\r\n|\n|\r");
		if (title == null || title.length() == 0) {
			// Without a title extra the job is named after the last path segment of the data Uri.
			title = uri.getLastPathSegment();
		}
		PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
		printManager.print(title, new ReceiptAdapter(title), null);
	}

	private class ReceiptAdapter extends PrintDocumentAdapter {

		private String name;
		/**
		 * Saved in onLayout for onWrite, which the framework calls only after a layout has
		 * finished.
		 */
		private PrintAttributes attributes;

		ReceiptAdapter(String name) {
			this.name = name;
		}

		private Paint textPaint() {
			Paint paint = new Paint();
			paint.setTypeface(Typeface.MONOSPACE);
			paint.setTextSize(FONT_SIZE);
			return paint;
		}

		private int linesPerPage(PrintAttributes attrs) {
			// Media height is in thousandths of an inch, so times 72/1000 gives PDF points; for
			// example, 11000 mils is 792 pt. Lines per page are the height left after the top and
			// bottom margins divided by the font spacing, never less than one. With 792 pt and a
			// spacing of 10 pt, (792 - 72) / 10 gives 72 lines.
			float pageHeight = attrs.getMediaSize().getHeightMils() * 72f / 1000f;
			return Math.max(1, (int) ((pageHeight - 2 * MARGIN) / textPaint().getFontSpacing()));
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
				CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			attributes = newAttributes;
			// Ceiling division: 100 lines at 72 per page gives (100 + 71) / 72 = 2 pages.
			int pages = (lines.length + linesPerPage(newAttributes) - 1) / linesPerPage(newAttributes);
			PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(Math.max(1, pages))
					.build();
			// Reports the layout as changed only when the attributes differ from the previous
			// ones, so the framework need not ask for a new write otherwise.
			callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
		}

		@Override
		public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
				CancellationSignal cancellationSignal, WriteResultCallback callback) {
			PrintedPdfDocument pdf = new PrintedPdfDocument(GooglePrintActivity.this, attributes);
			Paint paint = textPaint();
			int perPage = linesPerPage(attributes);
			try {
				int i = 0;
				int pageNo = 0;
				// A do-while, so at least one page is started even when there are no lines;
				// pageRanges is not consulted, every page is written and ALL_PAGES is reported.
				do {
					if (cancellationSignal.isCanceled()) {
						callback.onWriteCancelled();
						return;
					}
					PdfDocument.Page page = pdf.startPage(pageNo++);
					Canvas canvas = page.getCanvas();
					// The first baseline sits one line spacing below the top margin, since
					// drawText places text by its baseline.
					float y = MARGIN + paint.getFontSpacing();
					for (int k = 0; k < perPage && i < lines.length; k++, i++) {
						canvas.drawText(lines[i], MARGIN, y, paint);
						y += paint.getFontSpacing();
					}
					pdf.finishPage(page);
				} while (i < lines.length);
				// The framework owns and closes destination.
				pdf.writeTo(new FileOutputStream(destination.getFileDescriptor()));
				callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
			} catch (Exception e) {
				e.printStackTrace();
				callback.onWriteFailed(e.getMessage());
			} finally {
				// Also runs after the cancel return, so the PDF document is closed on every path.
				pdf.close();
			}
		}

		@Override
		public void onFinish() {
			finish();
		}
	}
}

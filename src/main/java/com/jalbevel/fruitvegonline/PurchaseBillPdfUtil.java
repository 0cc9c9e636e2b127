/*
 * Builds an A4 purchase-bill PDF with iText from a BillData holding up to five items, each with a
 * list of individual weights, and returns the written file. generateBill forces the item list to
 * exactly five entries and picks an output folder. It splits the longest weight list into pages
 * with buildPages, and writes the info table, a title and the raw-weight table on every page. Only
 * the last page adds per-item totals, the final bill and the summary rows. addFinalBillTable
 * returns the summed amount, which addSummaryRows turns into final amount, round-off and balance,
 * while the cell factories and shared constants keep styling uniform.
 */
package com.jalbevel.fruitvegonline;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.AreaBreakType;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;
import com.itextpdf.layout.properties.VerticalAlignment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * PurchaseBillPdfUtil.java — Purchase Bill Report
 *
 * Each page prints its raw-material rows in two side-by-side column groups.
 *
 * Page-sizing rules:
 *   1 page  → up to 60 weights (30 rows × 2)  + Final Bill
 *   N pages → mid    50 rows × 2  (no final bill)
 *             last   30 rows × 2  + Final Bill
 */
public class PurchaseBillPdfUtil {

    // ── PAGE GEOMETRY ─────────────────────────────────────────────────────
    private static final float PAGE_W = PageSize.A4.getWidth();
    private static final float PAGE_H = PageSize.A4.getHeight();
    private static final float MARGIN_TB = 34f;
    private static final float MARGIN_LR = 34f;
    /**
     * Width inside the side margins, roughly 527 points for A4; the raw table, final bill and
     * summary rows derive their column widths from it.
     */
    private static final float USABLE_W = PAGE_W - (MARGIN_LR * 2);
    private static final float USABLE_H = PAGE_H - (MARGIN_TB * 2);

    // ── ROW HEIGHTS ───────────────────────────────────────────────────────
    private static final float ROW_H = 14f;
    private static final float HDR_H = 15f;

    // ── PAGINATION LIMITS ─────────────────────────────────────────────────
    private static final int ROWS_MID  = 50;
    /**
     * Counts are rows per column group, so a page shows twice as many weights: 100 on a middle
     * page, 60 on the last.
     */
    private static final int ROWS_LAST = 30;

    // ── COLOURS ───────────────────────────────────────────────────────────
    private static final DeviceRgb TITLE_BG  = rgb(51, 51, 51);
    private static final DeviceRgb HDR_BG    = rgb(208, 208, 208);
    private static final DeviceRgb LABEL_BG  = rgb(232, 232, 232);
    private static final DeviceRgb TOTAL_BG  = rgb(224, 224, 224);
    private static final DeviceRgb ALT_ROW   = rgb(245, 245, 245);
    private static final DeviceRgb GRID_COLOR = rgb(136, 136, 136);
    private static final DeviceRgb WHITE     = rgb(255, 255, 255);
    private static final DeviceRgb FOOTER_BG = rgb(240, 240, 240);

    /**
     * Always prints two decimals with at least one integer digit, so 0.5 becomes "0.50";
     * DecimalFormat rounds half-even and uses the default locale's symbols.
     */
    private static final DecimalFormat DF = new DecimalFormat("#0.00");

    // ── DATA MODELS ───────────────────────────────────────────────────────

    public static class BillItem {
        public String       name;
        public double       rate;
        public String       unit;
        /**
         * One entry per bag; the list size is used as the bag count and each entry fills one cell
         * of the raw table.
         */
        public List<Double> weights = new ArrayList<>();

        /**
         * Deducted once per entry in weights when the final bill computes net weight.
         */
        public double bagWeightPerBag = 0.0;

        /**
         * Used to pad the bill to five items; the empty name makes the final bill skip it.
         */
        public BillItem()                                   { this.name = ""; this.rate = 0; this.unit = ""; }
        public BillItem(String name, double rate, String u) { this.name = name; this.rate = rate; this.unit = u; }

        public void   setBagWeightPerBag(double w) { this.bagWeightPerBag = w; }
        public double getBagWeightPerBag()          { return bagWeightPerBag; }
    }

    public static class BillData {
        /**
         * Compared case-insensitively with "Yes" in generateBill and also printed as-is in the
         * info table.
         */
        public String deductLabour = "No";  // "Yes" or "No"
        public String billNo = "", billDate = "", partyName = "", partyAddress = "",
                vehicleNo = "", driverName = "", supervisor = "";
        public List<BillItem> items = new ArrayList<>();
        /**
         * Deducted from the subtotal only when deductLabour matches "Yes".
         */
        public double labourCharges = 0;
        public double amountPaid = 0;
    }

    // ── PAGE SPLITTING ────────────────────────────────────────────────────

    private static List<int[]> buildPages(int maxRawRows) {
        // Each entry is {first weight index, rows per column group, 1 if final page}. For 150
        // weights: remaining = 90, full = ceil(90/100) = 1, giving {0,50,0} covering indices 0–99
        // and {100,30,1} covering 100–159. The last page always starts at full×100, which is at
        // least maxRawRows − 60, so every weight lands on some page.
        List<int[]> pages = new ArrayList<>();
        // Each page holds twice its row count, since rows are printed in two column groups
        if (maxRawRows <= ROWS_LAST * 2) {
            // Also taken for zero weights, giving one final page of dash-filled rows.
            pages.add(new int[]{0, ROWS_LAST, 1});
        } else {
            int remaining = maxRawRows - ROWS_LAST * 2;
            int full = (int) Math.ceil((double) remaining / (ROWS_MID * 2));
            int offset = 0;
            for (int i = 0; i < full; i++) { pages.add(new int[]{offset, ROWS_MID, 0}); offset += ROWS_MID * 2; }
            pages.add(new int[]{offset, ROWS_LAST, 1});
        }
        return pages;
    }

    // ── ENTRY POINT ───────────────────────────────────────────────────────

    public static File generateBill(Context context, BillData data) throws IOException {
        
        // PAD OR TRIM TO EXACTLY 5 ITEMS FOR THE LAYOUT
        while (data.items.size() < 5) {
            // The caller's BillData is changed in place: short lists gain nameless items, and the
            // raw table always gets exactly five item column pairs.
            data.items.add(new PurchaseBillPdfUtil.BillItem());
        }
        if (data.items.size() > 5) {
            // Items past the fifth are dropped from both the weight tables and the final bill.
            data.items = data.items.subList(0, 5);
        }

        String baseDir;
        // On API 30+ this uses the app's own external Downloads folder; any exception, such as
        // toString on a null directory, falls back to internal app storage.
        try { baseDir = (Build.VERSION.SDK_INT >= 30)
                ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()
                : Environment.getExternalStorageDirectory().toString(); }
        catch (Exception e) { baseDir = context.getFilesDir().toString(); }

        // mkdir creates one level and its result is ignored; the parent baseDir must already
        // exist.
        File dir = new File(baseDir + "/VegFruitPOSTablet"); dir.mkdir();
        File reportDir = new File(dir, "ReportFolder"); reportDir.mkdir();
        // Every non-alphanumeric character in the bill number becomes an underscore, so "PB/12-3"
        // gives purchase_bill_PB_12_3.pdf.
        File pdfFile = new File(reportDir,
                "purchase_bill_" + data.billNo.replaceAll("[^a-zA-Z0-9]", "_") + ".pdf");

        PdfFont fR = PdfFontFactory.createFont("Helvetica");
        PdfFont fB = PdfFontFactory.createFont("Helvetica-Bold");

        PdfDocument pdfDoc = new PdfDocument(new PdfWriter(pdfFile.getAbsolutePath()));
        Document doc = new Document(pdfDoc, PageSize.A4);
        doc.setMargins(MARGIN_TB, MARGIN_LR, MARGIN_TB, MARGIN_LR);

        // The longest weight list across items decides the page count; shorter lists show "-" past
        // their end.
        int totalRows = 0;
        for (BillItem i : data.items) if (i.weights.size() > totalRows) totalRows = i.weights.size();
        List<int[]> pages = buildPages(totalRows);

        for (int pi = 0; pi < pages.size(); pi++) {
            int[]   p        = pages.get(pi);
            int     startRow = p[0];
            int     maxRows  = p[1];
            boolean isFinal  = (p[2] == 1);

            // Every page after the first starts on a fresh sheet, and each repeats the info and
            // title sections.
            if (pi > 0) doc.add(new AreaBreak(AreaBreakType.NEXT_PAGE));

            addInfoTable(doc, data, fR, fB);
            doc.add(titleTable("Raw Material Details", fB));
            // On the final page the table also carries Total and Bag Count rows.
            doc.add(buildRawTable(data.items, startRow, maxRows, isFinal, fR, fB));

            if (isFinal) {
                doc.add(titleTable("Final Bill", fB));
                double subtotal = addFinalBillTable(doc, data.items, fR, fB);
                // Labour is passed as zero unless the flag matches, so the summary shows 0.00
                // labour in that case.
                double labour = "Yes".equalsIgnoreCase(data.deductLabour) ? data.labourCharges : 0;
                addSummaryRows(doc, subtotal, labour, data.amountPaid, fR, fB);
            }
        }

        // Closing the document flushes and writes the file; the File is returned only after this.
        doc.close();
        return pdfFile;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  RAW MATERIAL TABLE
    // ══════════════════════════════════════════════════════════════════════
    private static Table buildRawTable(List<BillItem> items,
                                       int startRow, int maxRows, boolean isFinal,
                                       PdfFont fR, PdfFont fB) {
        // Twelve columns: two serial-number columns, then two per item. With five items each item
        // column is (527 − 28) / 5 / 2 ≈ 49.9 points, and the percentage width scales them to the
        // full line.
        int nItems = items.size();
        float snW = 14f, snCopyW = 14f;
        float snAndCopyW = snW + snCopyW;
        float itemW = (USABLE_W - snAndCopyW) / nItems / 2f;   // each individual column width

        float[] cw = new float[2 + nItems * 2];
        cw[0] = snW; cw[1] = snCopyW;
        for (int i = 0; i < nItems; i++) { cw[2 + i * 2] = itemW; cw[3 + i * 2] = itemW; }

        Table t = new Table(cw).setWidth(UnitValue.createPercentValue(100));

        // Header 1: SN + SN copy
        t.addHeaderCell(hdrCell("SN",    fB, TextAlignment.CENTER));
        // Added as header cells so iText repeats them if the table flows past a page.
        t.addHeaderCell(hdrCell("SN",    fB, TextAlignment.CENTER));

        // Item header cells
        for (BillItem item : items) {
            // Item name spans both of that item's columns; padded items show a blank header.
            Cell h = new Cell(1, 2)
                    .add(createParagraph(item.name, fB, 7f, TextAlignment.CENTER))
                    .setBackgroundColor(HDR_BG)
                    .setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                    .setPadding(2f)
                    .setVerticalAlignment(VerticalAlignment.MIDDLE);
            t.addHeaderCell(h);
        }

        // Data rows: left group starts at startRow, right group continues after maxRows
        for (int ri = 0; ri < maxRows; ri++) {
            // Left group shows indices startRow..startRow+maxRows−1 and right group the next
            // maxRows. On a middle page starting at 0, row ri = 0 shows SN 1 and 51 and weights at
            // indices 0 and 50.
            int rowA = startRow + ri;
            int rowB = startRow + maxRows + ri;
            // Shading alternates by on-page row, so each page starts on a white row.
            DeviceRgb bg = (ri % 2 == 1) ? ALT_ROW : WHITE;

            Cell snCellA = dataCell(String.valueOf(rowA + 1), fR, TextAlignment.CENTER, bg, ROW_H);
            t.addCell(snCellA);
            Cell snCellB = dataCell(String.valueOf(rowB + 1), fR, TextAlignment.CENTER, bg, ROW_H);
            t.addCell(snCellB);

            for (BillItem item : items) {
                // Indices beyond an item's list print "-" rather than failing.
                String wA = rowA < item.weights.size() ? DF.format(item.weights.get(rowA)) : "-";
                String wB = rowB < item.weights.size() ? DF.format(item.weights.get(rowB)) : "-";

                // Cells are added in order SN-A, SN-B, then A and B for each item, matching the
                // column width layout.
                Cell cellA = dataCell(wA, fR, TextAlignment.RIGHT, bg, ROW_H);
                t.addCell(cellA);
                Cell cellB = dataCell(wB, fR, TextAlignment.RIGHT, bg, ROW_H);
                t.addCell(cellB);
            }
        }

        if (isFinal) {
            Cell totalLabelCell = new Cell(1, 2)
                    .add(createParagraph("Total", fB, 6f, TextAlignment.LEFT))
                    .setBackgroundColor(TOTAL_BG).setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                    .setPadding(2f).setVerticalAlignment(VerticalAlignment.MIDDLE);
            t.addCell(totalLabelCell);

            // Totals sum every weight of the item, not only the rows on this page.
            for (BillItem item : items) {
                double sum = 0;
                for (Double w : item.weights) sum += w;
                String tot = item.weights.isEmpty() ? "-" : DF.format(sum);
                Cell totalVal = new Cell(1, 2)
                        .add(createParagraph(tot, fB, 6f, TextAlignment.RIGHT))
                        .setBackgroundColor(TOTAL_BG).setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                        .setPadding(2f).setVerticalAlignment(VerticalAlignment.MIDDLE);
                t.addCell(totalVal);
            }
            Cell bagLabelCell = new Cell(1, 2)
                    .add(createParagraph("Bag\nCount", fB, 6f, TextAlignment.LEFT))
                    .setBackgroundColor(TOTAL_BG).setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                    .setPadding(2f).setVerticalAlignment(VerticalAlignment.MIDDLE);
            t.addCell(bagLabelCell);
            for (BillItem item : items) {
                // Bag count is the number of weight entries; an empty list shows "-" rather than
                // 0.
                String bc = item.weights.isEmpty() ? "-" : String.valueOf(item.weights.size());
                Cell bagVal = new Cell(1, 2)
                        .add(createParagraph(bc, fB, 6f, TextAlignment.RIGHT))
                        .setBackgroundColor(TOTAL_BG).setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                        .setPadding(2f).setVerticalAlignment(VerticalAlignment.MIDDLE);
                t.addCell(bagVal);
            }
        }

        return t;
    }

    // ── FINAL BILL TABLE ──────────────────────────────────────────────────
    private static double addFinalBillTable(Document doc, List<BillItem> items,
                                           PdfFont fR, PdfFont fB) {
        // Seven relative widths summing to 100 are scaled to the usable width, so the amount
        // column (27) gets about 142 points.
        float snW = 14f;
        float itemW = 14f;
        float bagCountW = 11f;
        float bagWeightW = 11f;
        float netWeightW = 14f;
        float rateW = 9f;
        float totalW = 27f;
        float[] innerCW = normalizeTo(new float[]{snW, itemW, bagCountW, bagWeightW, netWeightW, rateW, totalW}, USABLE_W);
        Table inner = new Table(innerCW).setWidth(UnitValue.createPercentValue(100));

        String[] hdrs = {"Item", "Gross Weight", "Bags Count", "Bag Weight", "Net Weight", "Rate", "Amount"};
        
        // HEADER ROW
        for (String h : hdrs) {
            Cell headerCell = hdrCell(h, fB, TextAlignment.CENTER);
            inner.addCell(headerCell);
        }

        double grandGross = 0, grandNet = 0, grandAmt = 0;
        int    grandBags  = 0;

        for (BillItem item : items) {
            // Padded or unnamed items are left out of both the rows and the grand totals, even if
            // they carry weights.
            if (item.name == null || item.name.isEmpty()) continue;
            double gross = 0; for (Double w : item.weights) gross += w;
            int    bags  = item.weights.size();
            double bagW  = item.getBagWeightPerBag();
            // Bag deduction is per weight entry: weights 25.5, 24.5, 26.0 with 0.5 per bag give
            // gross 76.0, remove 1.5, net 74.5.
            double remove = bagW * bags;
            // Clamped at zero so a deduction larger than gross never yields a negative net or
            // amount.
            double net = Math.max(0, gross - remove);   
            // Amount rounded to two decimals before summing; at rate 12 the example gives 12 ×
            // 74.5 = 894.00.
            double amt = Math.round(item.rate * net * 100) / 100.0;
            // grandAmt sums the already rounded amounts, so the returned subtotal matches the
            // printed Amount column.
            grandGross += gross; grandBags += bags; grandNet += net; grandAmt += amt;

            DeviceRgb bg = WHITE;
            // DATA ROW
            Cell idCell = dataCell(item.name, fR, TextAlignment.LEFT, bg, 0);
            inner.addCell(idCell);
            
            Cell grossCell = dataCell(DF.format(gross), fR, TextAlignment.RIGHT, bg, 0);
            inner.addCell(grossCell);
            
            Cell bagsCell = dataCell(String.valueOf(bags), fR, TextAlignment.RIGHT, bg, 0);
            inner.addCell(bagsCell);
            
            Cell bagWeightCell = dataCell(DF.format(bagW), fR, TextAlignment.RIGHT, bg, 0);
            inner.addCell(bagWeightCell);
            
            Cell netCell = dataCell(DF.format(net), fR, TextAlignment.RIGHT, bg, 0);
            inner.addCell(netCell);
            
            Cell rateCell = dataCell(DF.format(item.rate), fR, TextAlignment.RIGHT, bg, 0);
            inner.addCell(rateCell);
            
            Cell amtCell = dataCell(DF.format(amt), fR, TextAlignment.RIGHT, bg, 0);
            inner.addCell(amtCell);
        }

        // TOTAL ROW
        Cell totalTxtLeft = totalCell("Total", fB, TextAlignment.LEFT);
        inner.addCell(totalTxtLeft);
        
        Cell totalGross = totalCell(DF.format(grandGross), fB, TextAlignment.RIGHT);
        inner.addCell(totalGross);
        
        Cell totalBags = totalCell(String.valueOf(grandBags), fB, TextAlignment.RIGHT);
        inner.addCell(totalBags);
        
        // Bag weight and rate are per-item figures with no meaningful sum, so their total cells
        // show "-".
        Cell totalBagWeight = totalCell("-", fB, TextAlignment.RIGHT);
        inner.addCell(totalBagWeight);
        
        Cell totalNet = totalCell(DF.format(grandNet), fB, TextAlignment.RIGHT);
        inner.addCell(totalNet);
        
        Cell totalRate = totalCell("-", fB, TextAlignment.RIGHT);
        inner.addCell(totalRate);
        
        Cell totalAmount = totalCell(DF.format(grandAmt), fB, TextAlignment.RIGHT);
        inner.addCell(totalAmount);

        doc.add(inner);
        // Returned as the subtotal that addSummaryRows uses.
        return grandAmt;
    }

    // ── SUMMARY ROWS ──────────────────────────────────────────────────────
    private static void addSummaryRows(Document doc, double subtotal,
                                       double labourCharges, double amountPaid,
                                       PdfFont fR, PdfFont fB) {
        // Labour charges are subtracted as passed; the caller passes zero unless deductLabour is
        // "Yes".
        double finalAmount = subtotal - labourCharges;
        // Math.round rounds halves upward: a final amount of 844.60 rounds to 845, so round-off is
        // 0.40; 844.00 gives 0.00.
        double roundOff    = Math.round(finalAmount) - finalAmount;
        // Balance uses the rounded amount; with 845 due and 500 paid it is 345.00, and overpayment
        // gives a negative balance.
        double balance     = Math.round(finalAmount) - amountPaid;

        // Value column is fixed at 80 points, and the label takes the rest of the usable width.
        float labelW = USABLE_W - 80f, valueW = 80f;

        doc.add(summaryRow("Labour Charges",  DF.format(labourCharges), fR, labelW, valueW, false));
        doc.add(summaryRow("Final Amount",     DF.format(finalAmount),    fB, labelW, valueW, true));
        doc.add(summaryRow("Round Off",        DF.format(roundOff),       fR, labelW, valueW, false));
        doc.add(summaryRow("Amount Paid",      DF.format(amountPaid),     fR, labelW, valueW, false));
        doc.add(summaryRow("Balance",          DF.format(balance),        fB, labelW, valueW, true));
    }

    // ── INFO TABLE ────────────────────────────────────────────────────────
    private static void addInfoTable(Document doc, BillData d, PdfFont fR, PdfFont fB) {
        // Four equal columns holding two label/value pairs per row.
        float w = USABLE_W / 4f;
        Table t = new Table(new float[]{w, w, w, w}).setWidth(UnitValue.createPercentValue(100));

        addInfoRow(t, "Bill No",       d.billNo,       "Bill Date",    d.billDate,    fR, fB);
        addInfoRow(t, "Party Name",    d.partyName,    "Party Address",d.partyAddress,fR, fB);
        addInfoRow(t, "Vehicle Number",d.vehicleNo,    "Driver Name",  d.driverName,  fR, fB);
        addInfoRow(t, "Deduct Labour Charges - Yes/No?", d.deductLabour, "Supervisor",  d.supervisor,  fR, fB);

        doc.add(t);
    }

    /**
     * Labels are bold on a grey fill and values regular on white; null values print as empty text
     * through createParagraph.
     */
    private static void addInfoRow(Table t, String k1, String v1, String k2, String v2,
                                   PdfFont fR, PdfFont fB) {
        t.addCell(new Cell().add(createParagraph(k1,fB,8f,TextAlignment.LEFT))
                .setBackgroundColor(LABEL_BG).setBorder(new SolidBorder(GRID_COLOR,0.5f))
                .setPadding(3f).setVerticalAlignment(VerticalAlignment.MIDDLE));
        t.addCell(new Cell().add(createParagraph(v1,fR,8f,TextAlignment.LEFT))
                .setBorder(new SolidBorder(GRID_COLOR,0.5f)).setPadding(3f)
                .setVerticalAlignment(VerticalAlignment.MIDDLE));
        t.addCell(new Cell().add(createParagraph(k2,fB,8f,TextAlignment.LEFT))
                .setBackgroundColor(LABEL_BG).setBorder(new SolidBorder(GRID_COLOR,0.5f))
                .setPadding(3f).setVerticalAlignment(VerticalAlignment.MIDDLE));
        t.addCell(new Cell().add(createParagraph(v2,fR,8f,TextAlignment.LEFT))
                .setBorder(new SolidBorder(GRID_COLOR,0.5f)).setPadding(3f)
                .setVerticalAlignment(VerticalAlignment.MIDDLE));
    }

    // ── TITLE TABLE ───────────────────────────────────────────────────────
    private static Table titleTable(String title, PdfFont fB) {
        // Single full-width cell with a 3-point top gap separating it from the preceding table.
        Table t = new Table(new float[]{1f}).setWidth(UnitValue.createPercentValue(100)).setMarginTop(3f);
        t.addCell(new Cell().add(createParagraph(title, fB, 9f, TextAlignment.CENTER).setFontColor(ColorConstants.WHITE))
                .setBackgroundColor(TITLE_BG).setBorder(new SolidBorder(GRID_COLOR,0.5f)).setPadding(3f));
        return t;
    }

    // ── CELL FACTORIES ────────────────────────────────────────────────────

    private static Cell hdrCell(String text, PdfFont fB, TextAlignment align) {
        // Shared by the raw-table SN headers and the final-bill headers; item headers in the raw
        // table build their own spanning cell with the same styling.
        return new Cell()
                .add(createParagraph(text, fB, 7f, align))
                .setBackgroundColor(HDR_BG)
                .setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                .setPadding(2f)
                .setVerticalAlignment(VerticalAlignment.MIDDLE);
    }

    /**
     * A positive h fixes the cell height; zero or less leaves height to the content.
     */
    private static Cell dataCell(String text, PdfFont fR, TextAlignment align,
                                 DeviceRgb bg, float h) {
        Cell cell = new Cell()
                .add(createParagraph(text, fR, 7f, align))
                .setBackgroundColor(bg)
                .setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                .setPaddingTop(1f).setPaddingBottom(1f).setPaddingLeft(2f).setPaddingRight(2f)
                .setVerticalAlignment(VerticalAlignment.MIDDLE);
        // Raw-table rows pass 14 points so pages keep a predictable row count.
        if (h > 0) cell.setHeight(h);
        return cell;
    }

    /**
     * Same look as header cells but on the total-row background; the parameter receives the bold
     * font at every call here.
     */
    private static Cell totalCell(String text, PdfFont fR, TextAlignment align) {
        return new Cell()
                .add(createParagraph(text, fR, 7f, align))
                .setBackgroundColor(TOTAL_BG)
                .setBorder(new SolidBorder(GRID_COLOR, 0.5f))
                .setPadding(2f)
                .setVerticalAlignment(VerticalAlignment.MIDDLE);
    }

    // ── OTHER HELPER FUNCTIONS ────────────────────────────────────────────

    private static Table summaryRow(String label, String value, PdfFont f,
                                    float labelW, float valueW, boolean highlighted) {
        // Each summary line is its own two-column table added straight to the document, so lines
        // stack with no shared grid.
        Table row = new Table(new float[]{labelW, valueW}).setWidth(UnitValue.createPercentValue(100));
        // Highlighted rows (final amount and balance) use the total background.
        DeviceRgb bg = highlighted ? TOTAL_BG : WHITE;
        row.addCell(new Cell().add(createParagraph(label, f, 8f, TextAlignment.LEFT))
                .setBackgroundColor(bg).setBorder(new SolidBorder(GRID_COLOR, 0.5f)).setPadding(2f));
        row.addCell(new Cell().add(createParagraph(value, f, 8f, TextAlignment.RIGHT))
                .setBackgroundColor(bg).setBorder(new SolidBorder(GRID_COLOR, 0.5f)).setPadding(2f));
        return row;
    }

    /**
     * Null text becomes empty so callers can pass unset fields directly.
     */
    private static Paragraph createParagraph(String text, PdfFont font, float fontSize, TextAlignment alignment) {
        return new Paragraph(text == null ? "" : text)
                .setFont(font)
                .setFontSize(fontSize)
                .setTextAlignment(alignment)
                .setMultipliedLeading(1.1f);   
    }

    /**
     * Scales each width by total / sum, keeping proportions: a width of 27 out of 100 becomes 0.27
     * × total.
     */
    private static float[] normalizeTo(float[] widths, float total) {
        float sum = 0; for (float w : widths) sum += w;
        float[] out = new float[widths.length];
        for (int i = 0; i < widths.length; i++) out[i] = (widths[i] / sum) * total;
        return out;
    }

    private static DeviceRgb rgb(int r, int g, int b) {
        return new DeviceRgb(r, g, b);
    }
}

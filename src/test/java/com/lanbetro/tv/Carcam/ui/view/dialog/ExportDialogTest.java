package com.lanbetro.tv.Carcam.ui.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.PdfUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ExportDialogTest extends AppTest {
    private static final String[] TRIPS = {
            "20261217081500,31.2304,121.4737!20261217082000,31.2350,121.4800!20261217083000,31.2400,121.4900",
            "20261217180000,31.2400,121.4900!20261217183000,31.2304,121.4737"};

    /** What a poppler tool prints for a PDF: pdftotext's text, or pdfimages' count of pictures. */
    static String pdf(String path, boolean images) throws Exception {
        Process p = new ProcessBuilder(images ? new String[]{"pdfimages", "-list", path} : new String[]{"pdftotext", "-raw", path, "-"})
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return images ? "" + out.lines().filter(l -> l.matches(" *\\d+ +\\d+ +image .*")).count() : out.replaceAll("\\s+", " ");
    }

    /**
     * Saves the trips as the service does, lists them as the trip list does, and exports them with a
     * dismiss listener set; the Chinese export's last trip has no stored distance.
     */
    private ExportDialog export(int pdfType) throws Exception {
        NotesDataHelper notes = new NotesDataHelper(app);
        for (String t : TRIPS)
            GpsUtils.newProcessYIduanLuCheng(new PreferencesUtil(app), new StringBuilder(t), notes);
        List<NewNotesNodatabase> trips = new ArrayList<>();
        try (Cursor c = notes.getReadableDatabase().rawQuery("SELECT * FROM notes ORDER BY dateRaw", null)) {
            while (c.moveToNext())
                trips.add(new NewNotesNodatabase(c.getString(0), c.getString(1), c.getString(2), pdfType == 0 && c.isLast() ? null : c.getString(3), c.getString(4)));
        }
        new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH).mkdirs();
        BitmapUtil.saveBitmapToSDCard(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888), Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "totalSum.png");
        app.getSharedPreferences("carcam", 0).edit().putInt("20261217180000pdfType", 1).commit();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ExportDialog dialog = new ExportDialog(list, trips);
        dialog.setPdfType(pdfType);
        AtomicInteger dismissed = new AtomicInteger();
        dialog.setOnDismissListener(d -> dismissed.incrementAndGet());
        dialog.show();
        idleUntil(() -> ShadowToast.shownToastCount() == 2 && dismissed.get() == 1);
        assertFalse(dialog.isShowing());
        assertFalse(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH).exists());
        assertEquals(app.getString(R.string.save_to) + Constant.SDPath.IMAGE_PDF_SD_PATH, ShadowToast.getTextOfLatestToast());
        String pdf = Constant.SDPath.IMAGE_PDF_SD_PATH + "AC R-Series Travel Report " + DateUtil.getDays(new Date()) + ".pdf";
        String text = pdf(pdf, false);
        assertTrue(text, text.contains("Travel Report") && text.contains(DateUtil.formatEnMMMMyyyy())
                && text.contains(pdfType == 1 ? "BUSINESS" : "PERSONAL"));
        assertEquals("" + (1 + TRIPS.length + 2), pdf(pdf, true));
        return dialog;
    }

    @Test
    public void englishExportSnapshotsTheMapAndShowsTheStoredValues() throws Exception {
        ExportDialog dialog = export(1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.map_en).getVisibility());
        assertEquals("Dec 17, 2026 18:00", ((TextView) dialog.findViewById(R.id.gpsTime)).getText().toString());
        assertEquals("1.9", ((TextView) dialog.findViewById(R.id.tv_kilometers)).getText().toString());
        assertEquals("3.8", ((TextView) dialog.findViewById(R.id.tv_avg)).getText().toString());
        assertEquals("0h 30min", ((TextView) dialog.findViewById(R.id.tv_spend)).getText().toString());
        assertTrue(((SwitchButton) dialog.findViewById(R.id.switch_type)).isChecked());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseExportCapturesTheSwipeLayout() throws Exception {
        ExportDialog dialog = export(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.map_en).getVisibility());
        assertEquals("2026-12-17 18:00", ((TextView) dialog.findViewById(R.id.gpsTime)).getText().toString());
        assertEquals("1.9", ((TextView) dialog.findViewById(R.id.tv_kilometers)).getText().toString());
        assertEquals("3.8", ((TextView) dialog.findViewById(R.id.tv_avg)).getText().toString());
    }

    @Test
    public void reportLeavesOutANoteWithoutItsImageAndKeepsTheRest() throws Exception {
        new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH).mkdirs();
        for (String name : new String[]{"totalSum", "20261217180000"})
            BitmapUtil.saveBitmapToSDCard(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + name + ".png");
        List<NewNotesNodatabase> notes = new ArrayList<>();
        for (String raw : new String[]{"20261217081500", "20261217180000"})
            notes.add(new NewNotesNodatabase(raw, "", "", "1", "60"));
        PdfUtils.savePdf(app, notes, 0);
        String pdf = Constant.SDPath.IMAGE_PDF_SD_PATH + "AC R-Series Travel Report " + DateUtil.getDays(new Date()) + ".pdf";
        assertEquals("4", pdf(pdf, true));
    }

    @Test
    public void pdfSamplesWriteReadableFiles() throws Exception {
        PdfUtils.createPdf();
        PdfUtils.addShuiyin();
        PdfUtils.addHeader();
        PdfUtils.addChunk();
        PdfUtils.addAnchor();
        String root = Constant.SDPath.PATH_SYSTEM_ROOT;
        assertTrue(pdf(root + "createSamplePDF.pdf", false).contains("Travel Report"));
        assertTrue(pdf(root + "createSamplePDF2.pdf", false).replace(" ", "").contains("ACMECAMS"));
        assertTrue(pdf(root + "setHeaderFooter.pdf", false).contains("H-Left 2 page"));
        assertTrue(pdf(root + "addChunk.pdf", false).contains("Japan japanese"));
        String anchor = pdf(root + "addAnchor.pdf", false);
        assertTrue(anchor, anchor.contains("Go to first page.") && anchor.contains("Section A"));
        assertEquals("1", pdf(root + "addAnchor.pdf", true));
    }
}

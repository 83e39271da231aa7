/*
 * Builds PDF files with iText on the device's storage, each at a fixed path from Constant.SDPath.
 * Four demo routines write sample files under the system root: plain text, a stamped copy, headers
 * and footers through a page event, text elements, links, images and an outline. savePdf is the
 * real report, with a title, the month, a summary image, a type tag, a grid of note images and
 * footer logos. addShuiyin reads the file that createPdf writes, so createPdf must run first. Each
 * method builds its own Document and shares nothing but those files, and checked exceptions are
 * printed rather than thrown.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.custom.kb.Carcam.R;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Has only static methods and no fields, so calls share no state in memory.
 */
public class PdfUtils {


    /**
     * Writes a one-paragraph PDF to createSamplePDF.pdf in the system root, replacing any earlier
     * file, for addShuiyin to stamp.
     */
    public static void createPdf(){
        Document document = new Document();
        try {
            // The writer has to be bound to the document before open, or nothing added later
            // reaches the output stream.
            PdfWriter.getInstance(document, new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT+"createSamplePDF.pdf"));
            document.open();
            document.add(new Paragraph("Travel Report"));
            // Without close the trailer is never written and the file cannot be read as a PDF.
            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    // 给pdf文件添加水印
    public static void addShuiyin(){
        try {
            PdfReader reader = new PdfReader(Constant.SDPath.PATH_SYSTEM_ROOT+"createSamplePDF.pdf");
            PdfStamper stamper = null;
            try {
                stamper = new PdfStamper(reader,new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT+"createSamplePDF2.pdf"));
                PdfContentByte content;
                BaseFont base = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
                // Only page 1 is stamped, however many pages the source has.
                content = stamper.getOverContent(1);// 在内容上方加水印

                content.beginText();
                content.setFontAndSize(base,18);
                content.setTextMatrix(30, 30);

                // Places the left end of the text at (230, 430) and turns it 45 degrees
                // counterclockwise, so it runs diagonally up and to the right from near mid-page.
                content.showTextAligned(PdfContentByte.ALIGN_LEFT,
                        "ACME CAMS",
                        230,
                        430, 45);
                content.endText();

                // The stamper writes the output file when it closes. The reader is closed after it
                // because the stamper reads from it until then.
                stamper.close();
                reader.close();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //添加页眉页脚
    public static void addHeader(){
        Document document = new Document();
        PdfWriter writer =null;
        try {
             writer = PdfWriter.getInstance(document, new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT+"setHeaderFooter.pdf"));
        } catch (DocumentException e) {
            e.printStackTrace();
            // Without a writer the page event cannot be registered, so the method stops.
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // onEndPage runs once as each page finishes, and close triggers it for the last page, so
        // both sample pages get a header and a footer.
        writer.setPageEvent(new PdfPageEventHelper() {
            @Override
            public void onEndPage(PdfWriter writer, Document document) {
                PdfContentByte cb = writer.getDirectContent();

                // saveState and restoreState keep this font setting from leaking into later
                // drawing on the same direct content.
                cb.saveState();

                cb.beginText();

                BaseFont base = null;
                try {
                    base = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.setFontAndSize(base, 10);

                // top(-20) is 20 points above the top margin line, so the header sits in the
                // margin. bottom(-20) below mirrors it under the bottom margin.
                float y = document.top(-20);

                cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "H-Left",
                        document.left(), y, 0);

                // The centre x is the midpoint of the two margins. With left 36 and right 559 it
                // is 297.5.
                cb.showTextAligned(PdfContentByte.ALIGN_CENTER, writer
                                .getPageNumber() + " page", (document.right() + document
                                .left()) / 2, y, 0);

                cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "H-Right",
                        document.right(), y, 0);

                y = document.bottom(-20);

                cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "AC", document.left(),
                        y, 0);

                cb.showTextAligned(PdfContentByte.ALIGN_CENTER, writer
                        .getPageNumber() + " page", (document.right() + document
                        .left()) / 2, y, 0);

                cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, "ACME CAMS",
                        document.right(), y, 0);

                cb.endText();

                cb.restoreState();
            }
        });

        document.open();
        try {

            document.add(new Paragraph("1 page"));
            // newPage finishes page 1, which fires onEndPage with page number 1. close later fires
            // it for page 2.
            document.newPage();
            document.add(new Paragraph("2 page"));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        document.close();
    }





    //使用Chunk, Phrase, Paragraph和List
    public static void addChunk(){
        try {
            Document document = new Document();

            String path = Constant.SDPath.PATH_SYSTEM_ROOT+"addChunk.pdf";

/**
 * 将document写到磁盘空间。实例化一个PdfWriter
 */
            PdfWriter.getInstance(document, new FileOutputStream(path));

            document.open();
/**
 * 新建一个Chunk
 */
            document.add(new Chunk("China"));
            document.add(new Chunk(" "));

            Chunk chunk;
/**
 * Chunk封装起来的字符串的样式是默认的，document.add方法执行后，
 * document指针不会向下移动，而是停留在原地。
 * 也就是说两个document.add()方法执行后，第二个字符串紧接着第一个字符被写入同一行
 */
            chunk = new Chunk("chinese", new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD, BaseColor.WHITE));
            // Widens the black box around the text by 1 point left, 0.5 below, 1 right and 1.5
            // above.
            chunk.setBackground(BaseColor.BLACK, 1f, 0.5f, 1f, 1.5f);
            // Lifts the baseline 6 points, so the small tag sits raised beside the preceding word.
            chunk.setTextRise(6);
            document.add(chunk);

/**
 * 换行
 */
            document.add(Chunk.NEWLINE);


            document.add(new Chunk("Japan"));
            document.add(new Chunk(" "));

            Chunk chunk2 = new Chunk("japanese", new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD, BaseColor.WHITE));
            chunk2.setBackground(BaseColor.BLACK, 1f, 0.5f, 1f, 1.5f);
            chunk2.setTextRise(6);
            // Underline 0.2 points thick, drawn 2 points below the baseline.
            chunk2.setUnderline(0.2f, -2f);
            document.add(chunk2);

            document.add(Chunk.NEWLINE);

// 加载新的页面
            document.newPage();
/**
 * Phrase
 * 使用phrase.setLeading(24f)设定行距
 */
            document.add(new Phrase("Phrase page"));
            Phrase phrase = new Phrase();
            Chunk tempChunk = new Chunk("China");
            tempChunk.setUnderline(0.2f, -2f);
            phrase.add(tempChunk);
            phrase.add(new Chunk(","));
            phrase.add(new Chunk(" "));
            phrase.add(new Chunk("chinese"));
            // Sets 24 points between baselines if this phrase wraps.
            phrase.setLeading(24f);
            document.add(phrase);

            Phrase phrase2 = new Phrase();
            Chunk tempChunk2 = new Chunk("Japan");
            tempChunk2.setUnderline(0.2f, -2f);
            phrase2.add(tempChunk2);
            phrase2.add(new Chunk(","));
            phrase2.add(new Chunk(" "));
            phrase2.add(new Chunk("japanese"));
            phrase2.setLeading(24f);
            document.add(phrase2);

// 加载新的页面
            document.newPage();
/**
 * Paragraph
 */
            document.add(new Paragraph("Paragraph page"));
            Paragraph aParagraph = new Paragraph();
            aParagraph.add(new Chunk("China "));
            aParagraph.add(new Chunk("chinese"));
            // The NEWLINE inside the paragraph puts the Japan words on a second line of the same
            // block.
            aParagraph.add(Chunk.NEWLINE);
            aParagraph.add(new Phrase("Japan "));
            aParagraph.add(new Phrase("japanese"));
            document.add(aParagraph);

// 加载新的页面
            document.newPage();
/**
 * List
 */
            List list = new List(List.ORDERED);

            for (int j = 0; j < 10; j++) {
                ListItem listItem = new ListItem(
                        String.format("%s: %d movies", "country" + (j + 1), (100 * (j + 1))),
                        new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD, BaseColor.WHITE));

                // ALPHABETICAL with setLowercase numbers the titles a, b, c and so on instead of
                // A, B, C.
                List nested = new List(List.ORDERED, List.ALPHABETICAL);
                nested.setLowercase(List.LOWERCASE);
                for (int k = 0; k < 5; k++) {
                    String title = "Title" + (k + 1);

                    ListItem titleListItem = new ListItem(title);

                    List directors = new List(List.UNORDERED);
                    for (int h = 0; h < 3; h++) {
                        ListItem directorItem = new ListItem(
                                String.format("%s, %s", "Name1" + (h + 1),
                                        "Name2" + (h + 1)));
                        directors.add(directorItem);
                    }

                    titleListItem.add(directors);
                    nested.add(titleListItem);
                }

                listItem.add(nested);
                list.add(listItem);
            }
            document.add(list);

            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the report into IMAGE_PDF_SD_PATH, taking per-note images and the summary image from
     * IMAGE_PDF_IMG_SD_PATH. type picks the tag shown near the top.
     */
    public static void savePdf(Context context,java.util.List<NewNotesNodatabase> sumList, int type){
        Document document = new Document();
        try {
            // The name is fixed words joined by spaces plus what DateUtil.getDays returns for now.
            // A run that yields the same name overwrites the earlier file.
            String fileName=  "AC"+" "+"R-Series"+ " "+"Travel"+" "+"Report"+" "+DateUtil.getDays(new Date());

            String month = DateUtil.formatEnMMMMyyyy();

            document.addAuthor("ACME CAMS");
            document.addTitle("Travel Report");
            document.addSubject(month);
            document.addKeywords("AC");
            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(Constant.SDPath.IMAGE_PDF_SD_PATH + fileName + ".pdf"));
            document.open();
            Paragraph paragraph = new Paragraph();
            Font titleFont = new Font(Font.FontFamily.HELVETICA, 28, Font.BOLD, BaseColor.BLACK);
            Font monthFont = new Font(Font.FontFamily.HELVETICA, 20, Font.NORMAL, BaseColor.BLACK);
            Chunk phraseTitleFont = new Chunk("Travel Report", titleFont);
            paragraph.add(phraseTitleFont);
            paragraph.add(Chunk.NEWLINE);
            paragraph.add(Chunk.NEWLINE);
            Chunk chunk = new Chunk(month, monthFont);
            paragraph.add(chunk);
            paragraph.add(Chunk.NEWLINE);
            document.add(paragraph);
            document.add(new Chunk(Chunk.NEWLINE));

            // Grid images go on the layer under the text, so they never cover text added through
            // the document.
            PdfContentByte directContent = writer.getDirectContentUnder();
            Image totalSumImag = Image.getInstance(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH+"totalSum.png");
            totalSumImag.setAlignment(Image.TEXTWRAP);
            // The position is the image's lower-left corner. After fitting into 200 by 60, its
            // right edge lies at most at the right margin and its top at most 10 points above the
            // top margin.
            totalSumImag.setAbsolutePosition(document.right()-200, document.top()-50);
            totalSumImag.scaleToFit(200,60);
            document.add(totalSumImag);

            String typeNote= "";
            BaseColor color=null;
            // 1 gives the business tag and 0 the personal tag. Any other value leaves the tag text
            // empty.
            if (type == 1) {
                typeNote= "BUSINESS";
                color = new BaseColor(164,222,248);
            } else {
                if (type == 0) {
                    typeNote= "PERSONAL";
                    color = new BaseColor(252,208,186);
                }
            }
            Font typeFont = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
            PdfContentByte directContent1 = writer.getDirectContent();
            // ColumnText draws the tag at a fixed spot on the over layer, apart from the
            // document's flow, so it does not push the grid or title.
            ColumnText ct=new ColumnText(directContent1);
            Chunk typeTag = new Chunk(typeNote,typeFont) ;
            typeTag.setBackground(color,5,1.5f,5,1.5f);
            typeTag.setTextRise(10);
            ct.addElement(typeTag);
            ct.setSimpleColumn(500, 100, 340, 795);
            ct.go();

            // 每行3张图，每页12张
            int y=0;
            int x=0;
            // i starts at 1 so the modulo checks count cells, including cells with no image. x
            // moves 180 per cell (170 image plus 10 gap) and resets after every third cell, when y
            // grows by 170. For i = 5: after i = 3, x = 0 and y = 170, so i = 5 lands at left+180,
            // top-380.
            for(int i=1;i<=sumList.size();i++){
                NewNotesNodatabase notesNodatabase=  sumList.get(i-1);
                // Each note's image is the PNG named after its raw date in the image folder. A note
                // whose file is missing leaves its cell empty.
                String imgPath = Constant.SDPath.IMAGE_PDF_IMG_SD_PATH+ notesNodatabase.getDateRaw()+".png";
                if (new File(imgPath).exists()) {
                    Image img1 = Image.getInstance(imgPath);
                    img1.setAlignment(Image.TEXTWRAP);
                    // The extra 40 leaves room under the title. The 170 is subtracted because the
                    // absolute position is the lower-left corner, so row one's top edge is at
                    // top-40.
                    img1.setAbsolutePosition(document.left()+x, document.top()-40-170-y);
                    // Keeps the aspect ratio within a 170-point square, so a narrow image leaves
                    // blank space at the right of its cell.
                    img1.scaleToFit(170,170);
                    directContent.addImage(img1);
                }
                x+=(170+10);
                if(i%3==0){
                    y+=170;
                    x=0;
                }
                // After every 12th image but the last the page gets its footer logos and a new page
                // starts, with x and y reset to the top-left cell.
                if(i%12==0 && i<sumList.size()){
                    ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                    // The drawable is decoded and re-encoded as PNG bytes because
                    // Image.getInstance takes bytes, not a Bitmap. PNG ignores the quality value.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.kb_logo);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos1);
                    Image img2= Image.getInstance( bos1.toByteArray());
                    img2.setAlignment(Image.TEXTWRAP);
                    img2.scaleToFit(44,44);
                    // bottom()-20 places the logo 20 points below the bottom margin line, inside
                    // the margin.
                    img2.setAbsolutePosition(document.left(), document.bottom()-20);
                    document.add(img2);
                    ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                    Bitmap bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaiser_logo);
                    bmp2.compress(Bitmap.CompressFormat.PNG, 100, bos2);
                    Image img3= Image.getInstance( bos2.toByteArray());
                    img3.setAlignment(Image.TEXTWRAP);
                    // Fitting into 104 by 11 from right-100 can let the logo reach 4 points past
                    // the right margin.
                    img3.setAbsolutePosition(document.right()-100, document.bottom()-20);
                    img3.scaleToFit(104,11);
                    document.add(img3);

                    document.newPage();
                    x=0;
                    y=0;
                }

            }
            // Footer logos for the last page, which the in-loop check leaves to here.
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.kb_logo);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos1);
            Image img2= Image.getInstance( bos1.toByteArray());
            img2.setAlignment(Image.TEXTWRAP);
            img2.scaleToFit(44,44);
            img2.setAbsolutePosition(document.left(), document.bottom()-20);
            document.add(img2);

            ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
            Bitmap bmp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaiser_logo);
            bmp2.compress(Bitmap.CompressFormat.PNG, 100, bos2);
            Image img3= Image.getInstance( bos2.toByteArray());
            img3.setAlignment(Image.TEXTWRAP);
            Log.d("PdfUtils","img2 "+img3.getLeft()+"---"+img3.getRight());
            img3.setAbsolutePosition(document.right() - 100, document.bottom() - 20);
            img3.scaleToFit(104,11);
            document.add(img3);

            // A normal run closes here, so the finally block sees the document already closed and
            // does nothing more.
            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // What was laid out before a failure is still written out as a readable file.
            if (document.isOpen())
                document.close();
        }

    }

    /**
     * Writes addAnchor.pdf over four pages: an external link, an internal link back, a rotated
     * bordered image, then a chapter with a section outline.
     */
    public static void addAnchor(){
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(Constant.SDPath.PATH_SYSTEM_ROOT+"addAnchor.pdf"));
            document.open();
            Paragraph aParagraph = new Paragraph();
            Anchor anchor = new Anchor("china", new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, BaseColor.BLUE));
            // The name creates the destination CN that the link on page 2 jumps to.
            anchor.setName("CN");
            anchor.setReference("http://www.china.com");
            aParagraph.add(anchor);
            aParagraph.add(String.format(": %d sites", 10000));
            document.add(aParagraph);

// 加载新的页面
            document.newPage();
            Anchor anchor3 = new Anchor("Go to first page.",
                    new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, BaseColor.BLUE));
            // A reference starting with # points to a named destination inside this file, not to a
            // web address.
            anchor3.setReference("#CN");
            document.add(anchor3);
// 加载新的页面
            document.newPage();
            // The relative path resolves against the process's working directory. If it can't be
            // read, the IOException skips the remaining pages.
            Image img = Image.getInstance("resource/ic_launcher.png");
            img.setAlignment(Image.TEXTWRAP);
            img.setBorder(Image.BOX);
            img.setBorderWidth(10);
            img.setBorderColor(BaseColor.WHITE);
            // Keeps the aspect ratio within 1000 by 72, so for most images the 72-point height is
            // the limit.
            img.scaleToFit(1000, 72);
//Rotates an image 30 degrees clockwise.
            img.setRotationDegrees(-30);
            document.add(img);
// 加载新的页面
            document.newPage();
            Chapter chapter = null;
            Section section = null;
            Section subSection = null;

            Paragraph title = new Paragraph("Title");
            // With chapter number 1 and the dotted style without a final dot, the section title
            // reads "1.1 Section A".
            chapter = new Chapter(title, 1);
            section = chapter.addSection(new Paragraph("Section A"));
            // The outline shows "bmk" instead of the title, and the entry starts collapsed.
            section.setBookmarkTitle("bmk");
            section.setIndentation(30);
            section.setBookmarkOpen(false);
            section.setNumberStyle(Section.NUMBERSTYLE_DOTTED_WITHOUT_FINAL_DOT);
            subSection = section.addSection(new Paragraph("Sub Section A"));
            subSection.setIndentationLeft(20);
            // Depth 1 shows only the subsection's own number, "1", instead of the full "1.1.1".
            subSection.setNumberDepth(1);

            document.add(chapter);
            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Reached on the failure path, so pages already laid out are still written. After a
            // normal close isOpen is false.
            if (document.isOpen())
                document.close();
        }
    }

}

/*
 * Writes tabular string data either as CSV records to a caller's Writer or into a streaming Excel
 * workbook with one styled sheet. The CSV path prints the header array as the first record, then
 * each body row in list order. The Excel path builds one sheet from an ExportDataDto: a bold gray
 * header row at index 0, then body rows from index 1. Body cells stay text unless number handling
 * is switched on, in which case cells that the two regex helpers accept become formatted numeric
 * cells.
 */
package belle.lee.commons;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportUtil {

    /*
     * CSV 파일 생성
     */
    public static void exportCsv(
            Writer writer,
            String[] header,
            List<List<String>> body
    ) {
        try {
            CSVPrinter csvPrinter = new CSVPrinter(writer, CSVFormat.DEFAULT);
            // The header is always the first record, so it is written even when body is empty.
            csvPrinter.printRecord((Object[]) header);

            for (List<String> row : body) {
                csvPrinter.printRecord(row);
            }
        } catch (IOException e) {
            // I/O errors reach the caller, so a partial file is not taken for a whole one.
            throw new UncheckedIOException(e);
        }
    }

    /*
     * Excel 파일 생성
     */
    public static SXSSFWorkbook exportExcel(
            ExportDataDto exportData,
            Boolean isNumberData
    ) {
        // The caller owns the returned workbook; close() afterwards removes the temporary files
        // that flushed rows are written to.
        SXSSFWorkbook workbook = new SXSSFWorkbook(); // 기본 100개의 row만 memory에 상주하며 메모리 사용량이 급격히 증가하는 것을 막음
        createSheet(workbook, exportData.sheetName(), exportData.header(), exportData.body(), isNumberData);
        return workbook;
    }

    private static void createSheet(SXSSFWorkbook workbook, String sheetName, String[] header, List<List<String>> body, Boolean isNumberData) {
        SXSSFSheet sheet = workbook.createSheet(sheetName);
        sheet.trackAllColumnsForAutoSizing();

        for (int i = 0; i < header.length; i++) {
            // Widths are in 1/256 of a character, so adding 5000 widens each header column by
            // about 19.5 characters; columns beyond header.length keep the default width.
            sheet.setColumnWidth(i, sheet.getColumnWidth(i) + 5000);
        }

        // 폰트 설정
        Font headerFont = workbook.createFont();
        headerFont.setFontName("나눔고딕");
        // Font heights are in 1/20 point: 300 gives the header 15pt, and 280 below gives the body
        // 14pt.
        headerFont.setFontHeight((short) 300);
        headerFont.setBold(true);

        Font bodyFont = workbook.createFont();
        bodyFont.setFontHeight((short) 280);
        bodyFont.setFontName("나눔고딕");

        // Header 설정
        SXSSFRow row = sheet.createRow(0);

        // An .xlsx holds at most 64,000 cell styles, so each style is made once per sheet.
        CellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFont(headerFont);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setBorderTop(BorderStyle.THIN);
        headerStyle.setBorderBottom(BorderStyle.THIN);
        headerStyle.setBorderLeft(BorderStyle.THIN);
        headerStyle.setBorderRight(BorderStyle.THIN);

        for(int i = 0; i < header.length; i++) {
            // 셀 생성
            Cell cell = row.createCell(i);
            cell.setCellStyle(headerStyle);
            cell.setCellValue(header[i]);
        }

        CellStyle bodyStyle = workbook.createCellStyle();
        bodyStyle.setFont(bodyFont);
        bodyStyle.setBorderTop(BorderStyle.THIN);
        bodyStyle.setBorderBottom(BorderStyle.THIN);
        bodyStyle.setBorderLeft(BorderStyle.THIN);
        bodyStyle.setBorderRight(BorderStyle.THIN);
        CellStyle integerStyle = workbook.createCellStyle();
        // Both numeric styles copy the body font and borders first and only add a built-in number
        // format, so numbers match the other body cells apart from the thousands separator.
        integerStyle.cloneStyleFrom(bodyStyle);
        integerStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0"));
        CellStyle doubleStyle = workbook.createCellStyle();
        doubleStyle.cloneStyleFrom(bodyStyle);
        doubleStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0.00"));

        // Header 를 제외한 Data
        if (body.size() > 0) {
            for(int i = 0; i < body.size(); i++) {
                try {
                    // Body rows start at 1 because row 0 holds the header.
                    SXSSFRow bodyRow = sheet.createRow(i + 1); // Header DATA 포함 1줄 밀기

                    // Rows may differ in length; each row gets as many cells as it has values,
                    // regardless of header.length.
                    for(int j = 0; j < body.get(i).size(); j++) {
                        // 셀 생성
                        Cell cell = bodyRow.createCell(j);
                        cell.setCellStyle(bodyStyle);
                        // 숫자 오른쪽 정렬 및 숫자 형식 콤마삽입
                        if(isNumberData) {
                            Boolean isInteger = isInteger(body.get(i).get(j));
                            Boolean isDouble = isDouble(body.get(i).get(j));
                            // j > 0 keeps the first column as text even when it looks numeric, so
                            // an id "42" in column 0 stays a string; "-5" matches neither helper
                            // and also stays text.
                            if(j > 0 && (isInteger || isDouble)) {
                                if(isDouble) {
                                    // 오른쪽 정렬은 default
                                    cell.setCellStyle(doubleStyle);
                                    // Rounds to two decimals before storing: "3.14159" gives
                                    // 314.159, Math.round gives 314, and dividing by 100.0 gives
                                    // 3.14.
                                    cell.setCellValue(Math.round(Double.parseDouble(body.get(i).get(j)) * 100) / 100.0);
                                } else {
                                    // 오른쪽 정렬은 default
                                    cell.setCellStyle(integerStyle);
                                    // Parsed as double, so a digit string too long for int or long
                                    // still becomes a number.
                                    cell.setCellValue(Double.parseDouble(body.get(i).get(j)));
                                }
                            } else {
                                cell.setCellValue(body.get(i).get(j));
                            }
                        } else {
                            cell.setCellValue(body.get(i).get(j));
                        }
                    }
                } catch (Exception e) {
                    // A failure in one row is printed and the loop moves on, keeping any cells
                    // that row already got; later rows are still written.
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInteger(String str) {
        // matches needs the whole string to fit, so "", "+3", "-5" and "1.0" are all rejected.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * A point needs digits on both sides, so ".5", "5." and "1e3" stay text.
     */
    private static boolean isDouble(String str) {
        // Only a leading '-' is allowed: "-5.5" is a number, "1-2.5" stays text.
        return str != null && str.matches("-?[0-9]+\\.[0-9]+");
    }
}

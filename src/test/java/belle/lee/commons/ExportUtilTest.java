/*
 * Tests the CSV and Excel exporters in ExportUtil. The Excel tests go through writeAndRead, which
 * saves the streaming workbook to bytes and parses them again, so the assertions check the file as
 * written. With number formatting on, numeric text after the first column is stored as numbers:
 * whole numbers get "#,##0" and decimals get "#,##0.00".
 */
package belle.lee.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExportUtilTest {

    @Test
    void csvQuotesFieldsAndEndsEachRecordWithCrlf() {
        StringWriter writer = new StringWriter();
        ExportUtil.exportCsv(writer, new String[] {"id", "name"},
                List.of(List.of("1", "Lee, Belle"), List.of("2", "say \"hi\"")));
        // Only fields with a comma or quote are wrapped in quotes, and inner quotes are doubled:
        // say "hi" becomes "say ""hi""". Every record, including the last, ends with CRLF.
        assertEquals("id,name\r\n1,\"Lee, Belle\"\r\n2,\"say \"\"hi\"\"\"\r\n", writer.toString());
    }

    @Test
    void excelWritesHeaderAndFormatsNumbersAfterFirstColumn() throws IOException {
        ExportDataDto data = new ExportDataDto("매출", new String[] {"no", "amount", "rate", "memo"},
                List.of(List.of("7", "1234", "3.14159", "abc"), List.of("8", "5")));

        Sheet sheet = writeAndRead(data, true).getSheet("매출");
        Row header = sheet.getRow(0);
        assertEquals(4, header.getLastCellNum());
        assertEquals("no", header.getCell(0).getStringCellValue());
        assertEquals("memo", header.getCell(3).getStringCellValue());
        Row row = sheet.getRow(1);
        assertEquals("7", row.getCell(0).getStringCellValue());
        // Column 0 stays text even though "7" is numeric, because formatting starts after the
        // first column.
        assertNumber(row.getCell(1), 1234, "#,##0");
        // The stored value is rounded as well as displayed rounded: 3.14159 is read back as
        // exactly 3.14.
        assertNumber(row.getCell(2), 3.14, "#,##0.00");
        assertEquals("abc", row.getCell(3).getStringCellValue());
        // The short row keeps only its own two cells and is not padded to the header's width.
        assertEquals(2, sheet.getRow(2).getLastCellNum());

        // With formatting off, numeric-looking text stays a string and is not rounded.
        Row textRow = writeAndRead(data, false).getSheetAt(0).getRow(1);
        assertEquals(CellType.STRING, textRow.getCell(1).getCellType());
        assertEquals("3.14159", textRow.getCell(2).getStringCellValue());
    }

    @Test
    void excelKeepsEveryCellOfLargeAndUnusualRows() throws IOException {
        List<List<String>> body = new ArrayList<>();
        // 6500 rows of 10 cells each, under a one-column header, check that body rows wider than
        // the header are not cut.
        for (int i = 0; i < 6500; i++) {
            List<String> row = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                row.add(String.valueOf(i * 10 + j));
            }
            body.add(row);
        }
        // An 11-digit integer larger than int, a string that is not a number, a negative decimal
        // and a 21-digit integer.
        body.add(List.of("x", "12345678901", "1-2.5", "-5.5", "123456789012345678901", "done"));

        Sheet sheet = writeAndRead(new ExportDataDto("big", new String[] {"a"}, body), true).getSheetAt(0);
        // Row 6500 is body row 6499 because the header takes row 0, so cell 9 holds 6499*10+9 =
        // 64999.
        Row last = sheet.getRow(6500);
        assertEquals(10, last.getLastCellNum());
        assertNumber(last.getCell(9), 64999, "#,##0");
        Row unusual = sheet.getRow(6501);
        assertNumber(unusual.getCell(1), 12345678901L, "#,##0");
        assertEquals("1-2.5", unusual.getCell(2).getStringCellValue());
        assertNumber(unusual.getCell(3), -5.5, "#,##0.00");
        assertNumber(unusual.getCell(4), 123456789012345678901.0, "#,##0");
        assertEquals("done", unusual.getCell(5).getStringCellValue());
    }

    private static XSSFWorkbook writeAndRead(ExportDataDto data, Boolean isNumberData) throws IOException {
        SXSSFWorkbook workbook = ExportUtil.exportExcel(data, isNumberData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // The streaming workbook is closed only after its bytes are captured in out.
        workbook.close();
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    private static void assertNumber(Cell cell, double value, String format) {
        // Exact double equality is used, so any rounding must produce exactly the expected
        // literal.
        assertEquals(value, cell.getNumericCellValue());
        assertEquals(format, cell.getCellStyle().getDataFormatString());
    }
}

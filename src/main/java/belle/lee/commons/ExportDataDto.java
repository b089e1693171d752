/*
 * Bundles a sheet name, header labels and row strings for one exported sheet.
 */
package belle.lee.commons;

import java.util.List;

public record ExportDataDto(
        String sheetName,
        String[] header,
        List<List<String>> body
) {
}

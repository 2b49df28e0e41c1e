/*
 * Reads the first sheet of an Excel workbook and adds one to the numeric value in a chosen column
 * on every data row, then writes the workbook back over the same file. incrementFileId hands off
 * to incrementCells, which opens the workbook, finds the column whose first-row header text
 * matches the given name, and collects that column's current values in row order.
 * incrementNumericInCell then walks the rows in that same order, so the i-th collected value
 * belongs to the i-th data row. The workbook is read and written through one in-memory object.
 */
package automation.tests.infra.dataproviderclients;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.InvalidArgumentException;

public class EXCELUtils {

    private static final Logger log = Logger.getLogger(EXCELUtils.class);

    public static void incrementFileId(String filePath, String fileIDHeaderName) throws IOException {
        log.debug("Increment values in cells FileID");
        incrementCells(filePath, fileIDHeaderName);
    }


    private static void incrementCells(String filePath, String fileIDHeaderName) throws IOException {
        log.debug(String.format("Get all rows from file %s, increment Integer value in given cell", filePath));
        Workbook workbook = createWorkBookForReading(filePath);
        Sheet sheet = getDefaultSheet(workbook);
        // The header row becomes a list of strings, and the first exact, case-sensitive match
        // gives the index. Row iteration visits only cells that exist, so this list position
        // equals the column index when every cell to its left exists.
        int cellIndex = readRow(sheet.getRow(0)).indexOf(fileIDHeaderName);
        // No header matched, so the method stops here and nothing is written to the file.
        if (cellIndex == -1) {
            throw new InvalidArgumentException(String.format("Header %s not found in file %s", fileIDHeaderName,
                    filePath));
        }
        List<Double> doubleList = readNumericsFromCell(sheet, cellIndex, true);
        // The workbook that was read holds the changed sheet, so it is the one written back.
        incrementNumericInCell(filePath, workbook, sheet, cellIndex,doubleList,true);
    }

    /**
     * The extension check is case-sensitive: only "xlsx" opens as XSSF. Every other extension,
     * including "xls" and "XLSX", is opened as the older HSSF format.
     */
    private static Workbook createWorkBookForReading(String filePath) throws IOException {
        String ext = FilenameUtils.getExtension(filePath);

        if (ext.equals("xlsx")) {
            return new XSSFWorkbook(new FileInputStream(new File(filePath)));
        } else {
            return new HSSFWorkbook(new FileInputStream(new File(filePath)));
        }
    }


    private static Sheet getDefaultSheet(Workbook workbook) {
        return getSheetByIndex(workbook, 0);
    }


    private static Sheet getSheetByIndex(Workbook workbook, int sheetIndex) {
        return workbook.getSheetAt(sheetIndex);
    }


    /**
     * Gives one string per existing cell, in order. Numbers become double text (5 gives "5.0"),
     * dates use Date.toString, formulas give their formula text rather than the result, and blank
     * or error cells give a single space.
     */
    private static List<String> readRow(Row row) {
        List<String> data = new ArrayList<>();

        for (Cell cell : row) {
            switch (cell.getCellType()) {
                case STRING:
                    data.add(cell.getRichStringCellValue().getString());
                    break;
                case NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        data.add(cell.getDateCellValue() + "");
                    } else {
                        data.add(cell.getNumericCellValue() + "");
                    }
                    break;
                case BOOLEAN:
                    data.add(cell.getBooleanCellValue() + "");
                    break;
                case FORMULA:
                    data.add(cell.getCellFormula());
                    break;
                default:
                    data.add(" ");
            }
        }
        return data;
    }


    /**
     * The skipHeader flag is used up by the first row only. Every later row must hold a numeric
     * cell in this column for the read to succeed.
     */
    private static List<Double> readNumericsFromCell(Sheet sheet,  int cellIndex, boolean skipHeader) {
        List<Double> list = new ArrayList<>();
        for (Row row : sheet) {
            if (skipHeader) {
                skipHeader = false;
                continue;
            }
            list.add(row.getCell(cellIndex).getNumericCellValue());
        }
        return list;
    }


    /**
     * Values are paired with rows by listIndex, which works only because this loop skips the
     * header and visits rows exactly as readNumericsFromCell did. For example, collected values
     * 7.0 and 12.0 are written back as 8.0 and 13.0.
     */
    private static void incrementNumericInCell(String filePath, Workbook workbook, Sheet sheet, int cellIndex,
                                       List<Double> doubleList, boolean skipHeader) throws IOException {
        int listIndex = 0;
        for (Row row : sheet) {
            if (skipHeader) {
                skipHeader = false;
                continue;
            }
            double oldValue = doubleList.get(listIndex++);
            oldValue += 1; //increment numeric
            row.getCell(cellIndex).setCellValue(oldValue);
        }

        // The output goes to the same path the workbook was read from, replacing the original
        // file.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        workbook.write(fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
    }

}

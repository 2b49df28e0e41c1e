/*
 * Tests EXCELUtils.incrementFileId on small workbooks written to a temp directory in both .xlsx
 * and .xls formats. writeWorkbook builds a sheet with a Name and FileID header row and two data
 * rows. assertIncremented runs the increment and reopens the file to check that each FileID went
 * up by one while the names stayed. An unknown header must throw and leave the file byte for byte
 * as it was.
 */
package automation.tests.infra.dataproviderclients;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.InvalidArgumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EXCELUtilsTest {

    @TempDir
    Path dir;

    /**
     * Writes header row 0 and data rows a/41 and b/7, saves the file in dir under the given name
     * and closes the workbook, so the file is complete before EXCELUtils opens it.
     */
    private String writeWorkbook(Workbook workbook, String name) throws IOException {
        Sheet sheet = workbook.createSheet();
        Row header = sheet.createRow(0);
        header.createCell(0).setCellValue("Name");
        header.createCell(1).setCellValue("FileID");
        String[] names = {"a", "b"};
        int[] ids = {41, 7};
        for (int r = 0; r < ids.length; r++) {
            Row row = sheet.createRow(r + 1);
            row.createCell(0).setCellValue(names[r]);
            row.createCell(1).setCellValue(ids[r]);
        }
        File file = dir.resolve(name).toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
        return file.getPath();
    }

    private void assertIncremented(String path) throws IOException {
        EXCELUtils.incrementFileId(path, "FileID");
        try (Workbook workbook = WorkbookFactory.create(new File(path))) {
            Sheet sheet = workbook.getSheetAt(0);
            // The values 41 and 7 become 42 and 8; cells read back as doubles because POI keeps
            // numeric cells as double.
            assertEquals(42.0, sheet.getRow(1).getCell(1).getNumericCellValue());
            assertEquals(8.0, sheet.getRow(2).getCell(1).getNumericCellValue());
            assertEquals("a", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("b", sheet.getRow(2).getCell(0).getStringCellValue());
        }
    }

    @Test
    void incrementsFileIdInXlsx() throws IOException {
        assertIncremented(writeWorkbook(new XSSFWorkbook(), "ids.xlsx"));
    }

    @Test
    void incrementsFileIdInXls() throws IOException {
        assertIncremented(writeWorkbook(new HSSFWorkbook(), "ids.xls"));
    }

    @Test
    void unknownHeaderThrowsAndLeavesFile() throws IOException {
        String path = writeWorkbook(new XSSFWorkbook(), "ids.xlsx");
        // Snapshot of the file's bytes, compared after the failed call to show nothing was written
        // back.
        byte[] before = Files.readAllBytes(new File(path).toPath());
        assertThrows(InvalidArgumentException.class, () -> EXCELUtils.incrementFileId(path, "Missing"));
        assertArrayEquals(before, Files.readAllBytes(new File(path).toPath()));
    }
}

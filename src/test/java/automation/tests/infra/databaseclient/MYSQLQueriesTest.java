/*
 * Integration tests for MYSQLQueries and MYSQLConnectionBuilder against a live MySQL schema named
 * test. Before each test, createTables drops, rebuilds and fills six infra_ tables, so every test
 * starts from the same rows even after the update test changes them. Each test passes its own SQL
 * and bind values to one query method and compares the result with values traced from those rows.
 * The column helper reads tables back to check what the updates stored.
 */
package automation.tests.infra.databaseclient;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MYSQLQueriesTest {

    private static final String SCHEMA = "test";
    /**
     * Remarker translation map: a remarked_by of mgr is expected to come back as Manager with a
     * true flag, while any other value falls back to the row's username with false.
     */
    private static final Map<String, String> BILINGUAL = Collections.singletonMap("mgr", "Manager");
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * The system properties user, password, servername and portnumber override the local defaults
     * read here.
     */
    @BeforeEach
    void createTables() throws SQLException {
        parameters.put("user", System.getProperty("user", "root"));
        parameters.put("password", System.getProperty("password", ""));
        parameters.put("servername", System.getProperty("servername", "127.0.0.1"));
        parameters.put("portnumber", System.getProperty("portnumber", "3306"));
        try (Connection connection = MYSQLConnectionBuilder.getInstance(SCHEMA, parameters);
             Statement statement = connection.createStatement()) {
            // Dropping first lets reruns start from empty tables, and IF EXISTS keeps the first
            // run from failing.
            for (String table : Arrays.asList("infra_sugia", "infra_year", "infra_case_step", "infra_case_data",
                    "infra_resources", "infra_step_doc")) {
                statement.execute("DROP TABLE IF EXISTS " + table);
            }
            statement.execute("CREATE TABLE infra_sugia (id INT, file_no INT, name VARCHAR(50), sugia_type_id INT)");
            statement.execute("CREATE TABLE infra_year (file_no INT, sugia_id INT, year INT)");
            statement.execute("CREATE TABLE infra_case_step (id INT, file_no INT, name VARCHAR(50), remark VARCHAR(50),"
                    + " status VARCHAR(50), username VARCHAR(50), remarked_by VARCHAR(50), years VARCHAR(50))");
            statement.execute("CREATE TABLE infra_case_data (file_no INT, name VARCHAR(50), year INT,"
                    + " case_data VARCHAR(50), remaining_interest VARCHAR(20), remaining_hatsmada VARCHAR(20),"
                    + " remaining_fine VARCHAR(20), chov VARCHAR(20), case_status VARCHAR(20))");
            statement.execute("CREATE TABLE infra_resources (system_name VARCHAR(20), locale VARCHAR(5),"
                    + " ident VARCHAR(20), message VARCHAR(50))");
            statement.execute("CREATE TABLE infra_step_doc (file_no INT, name VARCHAR(50), file_name VARCHAR(50),"
                    + " bleaching_status VARCHAR(50))");
            // File 100 holds Alpha, stored with padding to check trimming, and Beta; file 200
            // holds Gamma; the last value is the sugia type id.
            insert(connection, "infra_sugia", 1, 100, "  Alpha ", 3);
            insert(connection, "infra_sugia", 2, 100, "Beta", 4);
            insert(connection, "infra_sugia", 3, 200, "Gamma", 5);
            // Sugia 1 gets 2020 before 2019, so the test can see the years come back sorted.
            insert(connection, "infra_year", 100, 1, 2020);
            insert(connection, "infra_year", 100, 1, 2019);
            insert(connection, "infra_year", 100, 2, 2021);
            // Alpha has steps 1-3 and Beta has step 4; remarks and statuses carry extra spaces,
            // and years is a comma list such as 2019,2020.
            insert(connection, "infra_case_step", 1, 100, "Alpha", " first   remark", "open  now", "jdoe", "mgr", "2019");
            insert(connection, "infra_case_step", 2, 100, "Alpha", "second remark", "closed", "asmith", "other", "2020");
            insert(connection, "infra_case_step", 3, 100, "Alpha", "third  remark", "open", "jdoe", "mgr", "2019,2020");
            insert(connection, "infra_case_step", 4, 100, "Beta", "beta remark", "open", "bsmith", "mgr", "2020");
            // Only Alpha's two rows should close in the update test, while Beta's stays open.
            insert(connection, "infra_case_data", 100, "Alpha", 2019, "{\"y\":2019}", "1", "2", "3", "4", "open");
            insert(connection, "infra_case_data", 100, "Alpha", 2020, "{\"y\":2020}", "5", "6", "7", "8", "open");
            insert(connection, "infra_case_data", 100, "Beta", 2020, "{\"b\":1}", "0", "0", "0", "0", "open");
            insert(connection, "infra_resources", "app", "en", "greet", "Hello");
            insert(connection, "infra_resources", "app", "he", "greet", "Shalom");
            // Beta also has a report.pdf, so the queries must filter it out by name.
            insert(connection, "infra_step_doc", 100, "Alpha", "report.pdf", " pending   review ");
            insert(connection, "infra_step_doc", 100, "Alpha", "report-2.pdf", "done");
            insert(connection, "infra_step_doc", 100, "Beta", "report.pdf", "done");
        }
    }

    /**
     * Builds one ? per value (three values give ?, ?, ?) and binds the values in order, so they
     * must follow the table's column order; only the table name is pasted into the SQL.
     */
    private static void insert(Connection connection, String table, Object... values) throws SQLException {
        String placeholders = String.join(", ", Collections.nCopies(values.length, "?"));
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO " + table + " VALUES (" + placeholders + ")")) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Returns column one of each row as a string, in result order, over a fresh connection.
     */
    private List<String> column(String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Connection connection = MYSQLConnectionBuilder.getInstance(SCHEMA, parameters);
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            while (resultSet.next()) {
                values.add(resultSet.getString(1));
            }
        }
        return values;
    }

    @Test
    void connectionBuilderOpensConnectionAndNeedsPort() throws SQLException {
        try (Connection connection = MYSQLConnectionBuilder.getInstance(SCHEMA, parameters)) {
            assertTrue(connection.isValid(5));
        }
        // Without portnumber, getInstance is expected to fail parsing the port with
        // NumberFormatException rather than fall back to a default.
        parameters.remove("portnumber");
        assertThrows(NumberFormatException.class, () -> MYSQLConnectionBuilder.getInstance(SCHEMA, parameters));
    }

    @Test
    void sugiotNamesByFileNo() throws SQLException {
        String sql = "SELECT name FROM infra_sugia WHERE file_no = ? ORDER BY id";
        // File 100 gives Alpha, trimmed from its padded value, then Beta in id order; a file with
        // no rows gives an empty list, not null.
        assertEquals(Arrays.asList("Alpha", "Beta"),
                MYSQLQueries.createListSugiotNamesByFileNo(SCHEMA, parameters, sql, 100));
        assertEquals(Collections.emptyList(), MYSQLQueries.createListSugiotNamesByFileNo(SCHEMA, parameters, sql, 300));
    }

    @Test
    void sugiotWithTypesAndSortedYears() throws SQLException {
        // Each entry is name, type id and that sugia's years as strings: Alpha (id 1) gets 2019
        // and 2020, sorted from 2020 and 2019; Beta gets 2021; Gamma is on file 200 and left out.
        assertEquals(Arrays.asList(
                        Arrays.asList("Alpha", 3, Arrays.asList("2019", "2020")),
                        Arrays.asList("Beta", 4, Collections.singletonList("2021"))),
                MYSQLQueries.createListSugiot(SCHEMA, parameters,
                        "SELECT id, name, sugia_type_id FROM infra_sugia WHERE file_no = ? ORDER BY id",
                        "SELECT year FROM infra_year WHERE file_no = ? AND sugia_id = ?", 100));
    }

    @Test
    void caseStepsWithRemarkerAndYears() throws SQLException {
        List<Integer> years = Arrays.asList(2019, 2020);
        // Step 2's remarked_by is other, which is not in the map, so its username asmith comes
        // back with false; all remarks and statuses are space-collapsed. Years come from the join
        // on Alpha's case data, so every step gets 2019 and 2020 whatever its own years column
        // holds.
        assertEquals(Arrays.asList(
                        Arrays.asList(1, "first remark", "open now", "Manager", true, years),
                        Arrays.asList(2, "second remark", "closed", "asmith", false, years),
                        Arrays.asList(3, "third remark", "open", "Manager", true, years)),
                MYSQLQueries.createSetCaseSteps(SCHEMA, parameters,
                        "SELECT id, remark, status, username, remarked_by FROM infra_case_step"
                                + " WHERE file_no = ? AND name = ? ORDER BY id",
                        "SELECT d.year FROM infra_case_data d JOIN infra_case_step s ON s.file_no = d.file_no"
                                + " AND s.name = d.name WHERE d.file_no = ? AND d.name LIKE ? AND s.id = ?"
                                + " ORDER BY d.year",
                        "Alpha", 100, BILINGUAL));
    }

    @Test
    void caseDataBySugiaName() throws SQLException {
        String sql = "SELECT case_data FROM infra_case_data WHERE file_no = ? AND name LIKE ? AND year = ?";
        // A year with no row gives the string {} instead of null.
        assertEquals("{\"y\":2020}", MYSQLQueries.createCaseDataBySugiaName(SCHEMA, parameters, sql, "Alpha", "2020", 100));
        assertEquals("{}", MYSQLQueries.createCaseDataBySugiaName(SCHEMA, parameters, sql, "Alpha", "2018", 100));
    }

    @Test
    void messageFromResourcesBundles() throws SQLException {
        String sql = "SELECT message FROM infra_resources WHERE system_name = ? AND locale = ? AND ident = ?";
        // No fr row exists, so the last argument is returned as the default.
        assertEquals("Shalom", MYSQLQueries.selectMessageFromResourcesBundles(SCHEMA, parameters, sql, "app", "he", "greet", "none"));
        assertEquals("none", MYSQLQueries.selectMessageFromResourcesBundles(SCHEMA, parameters, sql, "app", "fr", "greet", "none"));
    }

    @Test
    void caseDataExtendedBySugiaName() throws SQLException {
        String sql = "SELECT * FROM infra_case_data WHERE file_no = ? AND name LIKE ? AND year = ?";
        // Only case_data and the four remaining and chov columns are returned, in table order;
        // file_no, name, year and case_status are left out, and no match gives an empty list.
        assertEquals(Arrays.asList("{\"y\":2019}", "1", "2", "3", "4"),
                MYSQLQueries.createCaseDataExtendedBySugiaName(SCHEMA, parameters, sql, "Alpha", "2019", 100));
        assertEquals(Collections.emptyList(),
                MYSQLQueries.createCaseDataExtendedBySugiaName(SCHEMA, parameters, sql, "Gamma", "2019", 100));
    }

    @Test
    void latestCaseStepParsesYears() throws SQLException {
        String where = "status LIKE ? AND file_no = ? AND name LIKE ?";
        String sql = "SELECT * FROM infra_case_step WHERE " + where
                + " AND id = (SELECT MAX(id) FROM infra_case_step WHERE " + where + ")";
        // Among open Alpha steps the subquery picks the highest id, 3. Its remark is collapsed,
        // mgr becomes Manager with true, and the years text 2019,2020 is parsed into integers. No
        // pending step gives an empty list.
        assertEquals(Arrays.asList(3, "third remark", "Manager", true, Arrays.asList(2019, 2020)),
                MYSQLQueries.createLatestCaseStep(SCHEMA, parameters, sql, "open", 100, "Alpha", BILINGUAL));
        assertEquals(Collections.emptyList(),
                MYSQLQueries.createLatestCaseStep(SCHEMA, parameters, sql, "pending", 100, "Alpha", BILINGUAL));
    }

    @Test
    void latestCaseStepDocStatus() throws SQLException {
        String sql = "SELECT bleaching_status FROM infra_step_doc WHERE file_name = ? AND file_no = ? AND name LIKE ?";
        // The padded status is trimmed and collapsed to pending review; Beta's report.pdf is
        // excluded by name, and a missing file gives an empty string.
        assertEquals("pending review",
                MYSQLQueries.getLatestCaseStepDocStatus(SCHEMA, parameters, sql, "report.pdf", 100, "Alpha"));
        assertEquals("", MYSQLQueries.getLatestCaseStepDocStatus(SCHEMA, parameters, sql, "none.pdf", 100, "Alpha"));
    }

    @Test
    void updatesReturnCountsAndStoreValues() throws SQLException {
        // Returns the affected row count: only Alpha's 2019 and 2020 rows close.
        assertEquals(2, MYSQLQueries.updateCaseDataSetCaseStatusBySugiaName(SCHEMA, parameters,
                "UPDATE infra_case_data SET case_status = ? WHERE name LIKE ?", "closed", "Alpha"));
        assertEquals(Arrays.asList("closed", "closed", "open"),
                column("SELECT case_status FROM infra_case_data ORDER BY name, year"));

        // The count of 2 means the report argument matches both Alpha files, report.pdf and
        // report-2.pdf; Beta's row is filtered out by name and stays done.
        assertEquals(2, MYSQLQueries.updateLatestCaseStepDocBleaching(SCHEMA, parameters,
                "UPDATE infra_step_doc SET bleaching_status = ? WHERE file_name LIKE ? AND file_no = ? AND name LIKE ?",
                "bleached", "report", 100, "Alpha"));
        assertEquals(Arrays.asList("bleached", "bleached", "done"),
                column("SELECT bleaching_status FROM infra_step_doc ORDER BY name, file_name"));
    }
}

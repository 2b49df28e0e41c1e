/*
 * Static helpers that each open their own connection through MYSQLConnectionBuilder, bind values
 * into caller-supplied SQL by placeholder position, and read or update rows. Connection and
 * statements are closed by try-with-resources even when a query throws. Read helpers return lists
 * of mixed fields whose meaning is fixed by position, so callers index them by that order. Update
 * helpers return the affected row count. Each method's SQL must have its placeholders in exactly
 * the order the method binds them.
 */
package automation.tests.infra.databaseclient;

import automation.tests.infra.helpers.stringhelpers.StringModifications;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class MYSQLQueries {
    private final static Logger log = Logger.getLogger(MYSQLQueries.class);

    /**
     * Runs one query with file_no as its only parameter and collects the trimmed "name" column of
     * every row in result order. It returns an empty list when no rows match. The name column must
     * be non-null because trim is called on it.
     */
    public static List<String> createListSugiotNamesByFileNo(String schema, Map<String, String> dataSourceParameters,  String sql, int file_no) throws SQLException {
        log.debug(String.format("Run SQL query %s with file_no %d", sql, file_no));

        List<String> sugiotNames = new ArrayList<String>();
        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatement = dbConnection.prepareStatement(sql)) {
            preparedStatement.setInt(1, file_no);
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                sugiotNames.add(resultSet.getString("name").trim());
            }
        }

        return sugiotNames;
    }
    /**
     * Runs a nested lookup. For each row of sqlNameAndType, it runs sqlYear with (file_no, that
     * row's id) and gathers the years. Each entry is [trimmed name as String, sugia_type_id as
     * Integer, sorted years as List<String>].
     */
    public static List<List<Object>> createListSugiot(String schema, Map<String, String> dataSourceParameters, String sqlNameAndType, String sqlYear, int file_no) throws SQLException{
        log.debug(String.format("Run SQL queries %s, %s with file_no %d", sqlNameAndType, sqlYear, file_no));
        List<List<Object>> listOfListsOfSugiaFields = new ArrayList<List<Object>>();

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementName = dbConnection.prepareStatement(sqlNameAndType);
             PreparedStatement preparedStatementYear = dbConnection.prepareStatement(sqlYear)) {
            preparedStatementName.setInt(1, file_no);

            ResultSet resultSetName = preparedStatementName.executeQuery();
            while (resultSetName.next()) {
                // Both parameters are rebound on every outer row. The one year statement is
                // reused, and re-executing it closes the previous inner ResultSet, as JDBC
                // requires.
                preparedStatementYear.setInt(1, file_no);
                preparedStatementYear.setInt(2, resultSetName.getInt("id"));

                ResultSet resultSetYear = preparedStatementYear.executeQuery();
                List<String> years = new ArrayList<String>();
                while (resultSetYear.next()) {
                    years.add(resultSetYear.getString("year"));
                }
                // The years are sorted as strings, so the order is lexical. "2019" and "2020" sort
                // as expected, but "999" would sort after "2020".
                Collections.sort(years);

                // Arrays.asList gives a fixed-size list. Callers can read or set these three slots
                // but cannot add or remove any.
                listOfListsOfSugiaFields.add(Arrays.asList(
                        resultSetName.getString("name").trim(),
                        resultSetName.getInt("sugia_type_id"),
                        years));
            }
        }
        return listOfListsOfSugiaFields;

    }

    /**
     * The outer query binds file_no and the plain sugiaName. For each case step row, a second
     * query binds file_no, sugiaName passed through surroundStringWithCharacters with '%', and the
     * step id. Each entry is [id, remark, status, remarkedBy, isBilingual, years as
     * List<Integer>].
     */
    public static List<List<Object>> createSetCaseSteps(String schema, Map<String, String> dataSourceParameters, String caseStepWithoutYears, String caseStepYears, String sugiaName, int file_no, Map<String,String> bilingual) throws SQLException{
        log.info(String.format("Run SQL queries %s with misparTik %d, sugiaName %s", caseStepWithoutYears, file_no, sugiaName));
        List<List<Object>> listOfListsOfCaseStepFields = new ArrayList<List<Object>>();

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementCaseStepWithoutYears = dbConnection.prepareStatement(caseStepWithoutYears)) {
            preparedStatementCaseStepWithoutYears.setInt(1, file_no);
            preparedStatementCaseStepWithoutYears.setString(2, sugiaName);

            ResultSet resultSetCaseStepWithoutYears = preparedStatementCaseStepWithoutYears.executeQuery();
            while (resultSetCaseStepWithoutYears.next()) {

                int id = resultSetCaseStepWithoutYears.getInt("id");
                String remark = StringModifications.removeExtraSpaces(resultSetCaseStepWithoutYears.getString("remark"));
                String status = StringModifications.removeExtraSpaces(resultSetCaseStepWithoutYears.getString("status"));

                String username = StringModifications.removeExtraSpaces(resultSetCaseStepWithoutYears.getString("username"));
                String remarkedBy = StringModifications.removeExtraSpaces(resultSetCaseStepWithoutYears.getString("remarked_by"));
                // isBilingual must be computed before remarkedBy is reassigned, since afterwards
                // the lookup would use the mapped value. If the map holds "x" -> "y", a
                // remarked_by of "x" gives true and "y". A value absent from the map gives false
                // and is replaced by the cleaned username.
                boolean isBilingual = bilingual.containsKey(remarkedBy);
                remarkedBy = bilingual.getOrDefault(remarkedBy,username);

                // This statement is prepared once per outer row and closed once its years are read.
                PreparedStatement preparedStatementCaseStepYears = dbConnection.prepareStatement(caseStepYears);
                preparedStatementCaseStepYears.setInt(1, file_no);
                preparedStatementCaseStepYears.setString(2, StringModifications.surroundStringWithCharacters(sugiaName, '%'));
                preparedStatementCaseStepYears.setInt(3, id);
                log.info(String.format("Run SQL queries %s with misparTik %d, sugiaName %s, caseStepID %d", caseStepYears, file_no, sugiaName, id));

                ResultSet resultSetCaseStepYears = preparedStatementCaseStepYears.executeQuery();
                List<Integer> caseDataYears = new ArrayList<Integer>();

                while (resultSetCaseStepYears.next()) {
                    // Years keep the order the query returns them in and are not sorted here. A
                    // SQL NULL year is read as 0 by getInt.
                    caseDataYears.add(resultSetCaseStepYears.getInt("year"));
                }
                preparedStatementCaseStepYears.close();

                // Status is the third element here. createLatestCaseStep leaves it out, so the two
                // result shapes differ.
                listOfListsOfCaseStepFields.add(Arrays.asList(id, remark, status,remarkedBy, isBilingual, caseDataYears));
            }
        }
        return listOfListsOfCaseStepFields;
    }

    /**
     * The year string is parsed before the query runs, so a non-numeric year throws
     * NumberFormatException. Only the first row's case_data is returned. A SQL NULL in that column
     * comes back as null, not as the default.
     */
    public static String createCaseDataBySugiaName(String schema, Map<String, String> dataSourceParameters, String sql, String sugiaName, String year, int file_no) throws SQLException{
        log.info(String.format("Run SQL queries %s with misparTik %d, sugiaName %s, year %s", sql, file_no, sugiaName, year));

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementSetCaseData = dbConnection.prepareStatement(sql)) {

            preparedStatementSetCaseData.setInt(1, file_no);
            preparedStatementSetCaseData.setString(2, StringModifications.surroundStringWithCharacters(sugiaName, '%'));
            preparedStatementSetCaseData.setInt(3, Integer.parseInt(year));

            ResultSet resultSetCaseData = preparedStatementSetCaseData.executeQuery();
            if(resultSetCaseData.next()){
              return resultSetCaseData.getString("case_data");
            }
            // "{}" is returned when no row matches, so callers always get a string to parse.
            return "{}";
        }
    }

    /**
     * Binds systemName, locale and ident in that order and returns the first row's message. The
     * caller-supplied noInfo is returned when nothing matches.
     */
    public static String selectMessageFromResourcesBundles(String schema, Map<String, String> dataSourceParameters, String sql, String systemName, String locale, String ident, String noInfo) throws SQLException{
        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatement = dbConnection.prepareStatement(sql)) {
            preparedStatement.setString(1,systemName);
            preparedStatement.setString(2,locale);
            preparedStatement.setString(3,ident);
            ResultSet resultSet = preparedStatement.executeQuery();
            if(resultSet.next()){
                return resultSet.getString("message");
            }
            return noInfo;
        }
    }

    /**
     * Returns five strings from the first matching row, in the order case_data,
     * remaining_interest, remaining_hatsmada, remaining_fine, chov. It returns an empty list when
     * no row matches, so callers must check the size before indexing.
     */
    public static List<String> createCaseDataExtendedBySugiaName(String schema, Map<String, String> dataSourceParameters, String sql, String sugiaName, String year, int file_no) throws SQLException{
        log.info(String.format("Run SQL queries %s with misparTik %d, sugiaName %s, year %s", sql, file_no, sugiaName, year));

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementSetCaseData = dbConnection.prepareStatement(sql)) {

            preparedStatementSetCaseData.setInt(1, file_no);
            preparedStatementSetCaseData.setString(2, StringModifications.surroundStringWithCharacters(sugiaName, '%'));
            preparedStatementSetCaseData.setInt(3, Integer.parseInt(year));

            ResultSet resultSetCaseData = preparedStatementSetCaseData.executeQuery();
            List<String> result = new ArrayList<String>();
            if(resultSetCaseData.next()){
                result.add(resultSetCaseData.getString("case_data"));
                result.add(resultSetCaseData.getString("remaining_interest"));
                result.add(resultSetCaseData.getString("remaining_hatsmada"));
                result.add(resultSetCaseData.getString("remaining_fine"));
                result.add(resultSetCaseData.getString("chov"));
            }
            return result;
        }
    }

    /**
     * Binds six placeholders as the same (status, file_no, sugiaName) triple twice, with status
     * and sugiaName passed through surroundStringWithCharacters with '%'. The SQL must therefore
     * use that triple twice, in that order.
     */
    public static List<Object> createLatestCaseStep(String schema, Map<String, String> dataSourceParameters, String sql, String status, int file_no, String sugiaName, Map<String,String> bilingual) throws SQLException{
        log.info(String.format("Run SQL query %s with status %s, sugiaName %s, misparTik %d", sql, status, sugiaName, file_no));
        List<Object> listsOfCaseStepFields = new ArrayList<Object>();

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementSetCaseData = dbConnection.prepareStatement(sql)) {

            preparedStatementSetCaseData.setString(1, StringModifications.surroundStringWithCharacters(status, '%'));
            preparedStatementSetCaseData.setInt(2, file_no);
            preparedStatementSetCaseData.setString(3, StringModifications.surroundStringWithCharacters(sugiaName, '%'));

            preparedStatementSetCaseData.setString(4, StringModifications.surroundStringWithCharacters(status, '%'));
            preparedStatementSetCaseData.setInt(5, file_no);
            preparedStatementSetCaseData.setString(6, StringModifications.surroundStringWithCharacters(sugiaName, '%'));

            ResultSet resultSetCaseData = preparedStatementSetCaseData.executeQuery();
            // Only the first row is read. When nothing matches, the returned list is empty.
            if(resultSetCaseData.next()){

                int id = resultSetCaseData.getInt("id");
                String remark = StringModifications.removeExtraSpaces(resultSetCaseData.getString("remark"));
                String username = StringModifications.removeExtraSpaces(resultSetCaseData.getString("username"));
                String remarkedBy = StringModifications.removeExtraSpaces(resultSetCaseData.getString("remarked_by"));

                boolean isBilingual = bilingual.containsKey(remarkedBy);
                remarkedBy = bilingual.getOrDefault(remarkedBy,username);

                // The years column must be a comma-separated list of integers. For example,
                // "2019,2020" gives [2019, 2020]. A space after a comma or an empty string throws
                // NumberFormatException, and a NULL column throws NullPointerException.
                List<Integer> caseDataYears = Arrays.stream(resultSetCaseData.getString("years").split(",")).map(Integer::valueOf).collect(Collectors.toList());

                // The result order is [id, remark, remarkedBy, isBilingual, years], with no status
                // field.
                listsOfCaseStepFields.add(id);
                listsOfCaseStepFields.add(remark);
                listsOfCaseStepFields.add(remarkedBy);
                listsOfCaseStepFields.add(isBilingual);
                listsOfCaseStepFields.add(caseDataYears);
            }

            return listsOfCaseStepFields;
        }


    }
    /**
     * fileName is bound exactly as given, while sugiaName goes through
     * surroundStringWithCharacters with '%'. The method returns the first row's bleaching_status
     * with extra spaces removed, or "" when no row matches.
     */
    public static String getLatestCaseStepDocStatus(String schema, Map<String, String> dataSourceParameters, String sql, String fileName, int file_no, String sugiaName) throws SQLException {
        log.info(String.format("Run SQL query %s with fileNmae %s, sugiaName %s, misparTik %d", sql, fileName, sugiaName, file_no));

        String bleachingStatus = "";
        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementSetCaseData = dbConnection.prepareStatement(sql)) {

            preparedStatementSetCaseData.setString(1, fileName);
            preparedStatementSetCaseData.setInt(2, file_no);
            preparedStatementSetCaseData.setString(3, StringModifications.surroundStringWithCharacters(sugiaName, '%'));

            ResultSet resultSetCaseData = preparedStatementSetCaseData.executeQuery();
            if(resultSetCaseData.next()){
                bleachingStatus = StringModifications.removeExtraSpaces(resultSetCaseData.getString("bleaching_status"));
            }
            return bleachingStatus;
        }
    }

    /**
     * Binds only the new status and the processed sugiaName, with no file_no, so which rows change
     * depends entirely on the SQL. The returned count is 0 when nothing matched.
     */
    public static int updateCaseDataSetCaseStatusBySugiaName(String schema, Map<String, String> dataSourceParameters, String sql, String newCaseStatus, String sugiaName) throws SQLException{
        log.info(String.format("Run SQL queries %s with newCaseStatus %s, sugiaName %s", sql, newCaseStatus, sugiaName));

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementSetCaseData = dbConnection.prepareStatement(sql)) {

            preparedStatementSetCaseData.setString(1, newCaseStatus);
            preparedStatementSetCaseData.setString(2, StringModifications.surroundStringWithCharacters(sugiaName, '%'));

            return preparedStatementSetCaseData.executeUpdate();
        }
    }
    /**
     * Binds the new status, the processed documentName, file_no and the processed sugiaName in
     * that order, and returns how many rows the update changed.
     */
    public static int updateLatestCaseStepDocBleaching(String schema, Map<String, String> dataSourceParameters, String sql, String newBleachingStatus, String documentName, int file_no, String sugiaName) throws SQLException{
        log.info(String.format("Run SQL query %s with bleachingStatus %s, documentName %s, misparTik %d, sugiaName %s", sql, newBleachingStatus, documentName, file_no, sugiaName));

        try (Connection dbConnection = MYSQLConnectionBuilder.getInstance(schema, dataSourceParameters);
             PreparedStatement preparedStatementSetCaseData = dbConnection.prepareStatement(sql)) {

            preparedStatementSetCaseData.setString(1, newBleachingStatus);
            preparedStatementSetCaseData.setString(2, StringModifications.surroundStringWithCharacters(documentName, '%'));
            preparedStatementSetCaseData.setInt(3, file_no);
            preparedStatementSetCaseData.setString(4, StringModifications.surroundStringWithCharacters(sugiaName, '%'));

            return preparedStatementSetCaseData.executeUpdate();
        }
    }

}

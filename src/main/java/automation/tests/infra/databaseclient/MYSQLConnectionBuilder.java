/*
 * Builds a new MySQL JDBC connection on each call from a schema name and a map of settings read
 * under the keys user, password, servername and portnumber; callers own the returned connection
 * and must close it.
 */
package automation.tests.infra.databaseclient;

import com.mysql.cj.jdbc.MysqlDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class MYSQLConnectionBuilder {
    private final static Logger log = Logger.getLogger(MYSQLConnectionBuilder.class);

    private MYSQLConnectionBuilder(){}

    public static Connection getInstance(String schema, Map<String, String> dataSourceParameters) throws SQLException{
        log.debug("Return MySql Connector instance");
        MysqlDataSource dataSource = new MysqlDataSource();
        dataSource.setUser(dataSourceParameters.get("user"));
        dataSource.setPassword(dataSourceParameters.get("password"));
        dataSource.setServerName(dataSourceParameters.get("servername"));
        // The port must be a decimal string; if it is missing or not numeric, parseInt throws
        // NumberFormatException before any connection is tried.
        dataSource.setPortNumber(Integer.parseInt(dataSourceParameters.get("portnumber")));
        dataSource.setDatabaseName(schema);
        return dataSource.getConnection();
    }
}

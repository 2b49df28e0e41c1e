/*
 * Runs one shell command on a remote host over SSH with a password login and returns its stdout
 * and stderr as text. The public method opens the connection, then runs the command in one
 * session, then closes the connection. The host key must match an entry in the user's known_hosts
 * file before login goes ahead. Output is collected in full before the session closes.
 */
package automation.tests.infra.sshclient;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SshClient {

    private static final Logger log =
            Logger.getLogger(SshClient.class);

    /**
     * If connectTo throws, connection stays null and nothing is closed here, because connectTo has
     * already closed it. Otherwise the finally block closes it after the command's output is read.
     */
    public static Map<String, String> runSshCommand(String userName, String password,
                                                    String host, String command)
            throws IOException {
        log.debug(String.format("Run ssh command %s", command));
        Connection connection = null;
        try {
            connection = connectTo(host, userName, password);
            return runSshCommand(connection, command);

        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Reading known_hosts fails with an IOException if the file is missing, before any connection
     * is made. The verifier returns true only for HOSTKEY_IS_OK. Any other result makes connect
     * fail.
     */
    private static Connection connectTo(String host, String userName, String password)
            throws IOException {
        // Only a host key listed in ~/.ssh/known_hosts is accepted, as for the SFTP upload.
        KnownHosts knownHosts = new KnownHosts(new String(Files.readAllBytes(Paths.get(
                System.getProperty("user.home"), ".ssh", "known_hosts")), StandardCharsets.UTF_8).toCharArray());
        Connection connection = new Connection(host);
        try {
            connection.connect((hostname, port, algorithm, key) ->
                    knownHosts.verifyHostkey(hostname, algorithm, key) == KnownHosts.HOSTKEY_IS_OK);
            connection.authenticateWithPassword(userName, password);
        } catch (IOException e) {
            // The caller never gets this connection, so it is closed here.
            connection.close();
            throw e;
        }
        return connection;
    }

    /**
     * StreamGobbler drains each remote stream in the background. This lets stdout be read to its
     * end before stderr without the command stalling on a full stderr buffer.
     */
    private static Map<String, String> runSshCommand(Connection connection, String command)
            throws IOException {

        Session session = null;
        StringBuilder stdOutWithNewLines = new StringBuilder();
        StringBuilder stdErrWithNewLines = new StringBuilder();
        try {
            session = connection.openSession();

            session.execCommand(command);
            InputStream stdout = new StreamGobbler(session.getStdout());
            InputStream stderr = new StreamGobbler(session.getStderr());
            try (BufferedReader brStdOut = new BufferedReader(new InputStreamReader(stdout));
                 BufferedReader brStdErr = new BufferedReader(new InputStreamReader(stderr))) {
                String line;

                while ((line = brStdOut.readLine()) != null) {
                    stdOutWithNewLines.append(line);
                    // Uses the local JVM's line separator, not the remote host's, and adds it
                    // after every line, including the last.
                    stdOutWithNewLines.append(System.getProperty("line.separator"));
                }
                while ((line = brStdErr.readLine()) != null) {
                    stdErrWithNewLines.append(line);
                    stdErrWithNewLines.append(System.getProperty("line.separator"));
                }
            }

        } finally {
            if (session != null) {
                session.close();
            }
        }

        // The keys are exactly "stdout" and "stderr". A command with no output yields empty
        // strings, and the exit status is not reported.
        Map<String, String> stdOutAndErr = new HashMap<>();
        stdOutAndErr.put("stdout", stdOutWithNewLines.toString());
        stdOutAndErr.put("stderr", stdErrWithNewLines.toString());

        return stdOutAndErr;
    }
}

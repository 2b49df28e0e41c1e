package automation.tests.infra.sshclient;

import automation.tests.infra.EmbeddedSshServer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SshClientTest {

    /**
     * These fields are static because the server and the temporary home are set up once and shared
     * by every test.
     */
    private static SshServer server;
    private static Path knownHosts;
    private static String trustedHost;
    private static String userHome;

    @BeforeAll
    static void startServer(@TempDir Path dir) throws Exception {
        // Ganymed always connects to port 22.
        server = EmbeddedSshServer.create(22, dir.resolve("hostkey"));
        // Each command is passed to "/bin/sh -c", so shell syntax such as ";" and "1>&2" in the
        // test command works.
        server.setCommandFactory((channel, command) ->
                new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        server.start();
        // A known_hosts line pairing the loopback address with the server's own host key.
        trustedHost = "127.0.0.1 " + EmbeddedSshServer.hostKey(server) + "\n";
        knownHosts = Files.createDirectories(dir.resolve("home/.ssh")).resolve("known_hosts");
        // The real home is saved before it is replaced so that stopServer can put it back.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.resolve("home").toString());
    }

    @AfterAll
    static void stopServer() throws IOException {
        System.setProperty("user.home", userHome);
        server.stop();
    }

    /**
     * Each call overwrites the whole file, so no test depends on what an earlier test wrote.
     */
    private static void writeKnownHosts(String content) throws IOException {
        Files.write(knownHosts, content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void runSshCommandReturnsStdoutAndStderr() throws IOException {
        writeKnownHosts(trustedHost);
        // Each echo ends its output with the platform line separator, so the expected strings use
        // it too.
        String n = System.lineSeparator();
        Map<String, String> output = SshClient.runSshCommand(EmbeddedSshServer.USER, EmbeddedSshServer.PASSWORD,
                "127.0.0.1", "echo out1; echo err1 1>&2; echo out2; echo err2 1>&2");
        // The two streams come back under separate keys, and each keeps its own lines in order.
        assertEquals("out1" + n + "out2" + n, output.get("stdout"));
        assertEquals("err1" + n + "err2" + n, output.get("stderr"));
    }

    @Test
    void wrongPasswordFailsWhenSessionOpens() throws IOException {
        writeKnownHosts(trustedHost);
        // A bad password surfaces as IllegalStateException, not as IOException.
        assertThrows(IllegalStateException.class,
                () -> SshClient.runSshCommand(EmbeddedSshServer.USER, "wrong", "127.0.0.1", "echo out"));
    }

    @Test
    void hostKeyMissingFromKnownHostsIsRefused() throws IOException {
        writeKnownHosts("");
        assertThrows(IOException.class,
                () -> SshClient.runSshCommand(EmbeddedSshServer.USER, EmbeddedSshServer.PASSWORD, "127.0.0.1", "echo out"));
    }
}

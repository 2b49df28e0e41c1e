package automation.tests.infra.sshclient;

import automation.tests.infra.EmbeddedSshServer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SshClientTest {

    private static SshServer server;

    @BeforeAll
    static void startServer(@TempDir Path dir) throws IOException {
        // Ganymed always connects to port 22.
        server = EmbeddedSshServer.create(22, dir.resolve("hostkey"));
        server.setCommandFactory((channel, command) ->
                new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        server.start();
    }

    @AfterAll
    static void stopServer() throws IOException {
        server.stop();
    }

    @Test
    void runSshCommandReturnsStdoutAndStderr() throws IOException {
        String n = System.lineSeparator();
        Map<String, String> output = SshClient.runSshCommand(EmbeddedSshServer.USER, EmbeddedSshServer.PASSWORD,
                "127.0.0.1", "echo out1; echo err1 1>&2; echo out2; echo err2 1>&2");
        assertEquals("out1" + n + "out2" + n, output.get("stdout"));
        assertEquals("err1" + n + "err2" + n, output.get("stderr"));
    }

    @Test
    void wrongPasswordFailsWhenSessionOpens() {
        assertThrows(IllegalStateException.class,
                () -> SshClient.runSshCommand(EmbeddedSshServer.USER, "wrong", "127.0.0.1", "echo out"));
    }
}

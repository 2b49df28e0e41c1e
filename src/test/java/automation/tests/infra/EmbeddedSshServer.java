package automation.tests.infra;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * An Apache SSHD server on 127.0.0.1 with an RSA host key, the SHA-1 key exchange that Ganymed
 * needs, and the password {@link #PASSWORD} for user {@link #USER}. The caller adds its command
 * or subsystem factories, then starts it.
 */
public final class EmbeddedSshServer {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    private EmbeddedSshServer() {
    }

    /**
     * Port 0 lets the system choose a free port; read the real one with getPort() after start().
     */
    public static SshServer create(int port, Path hostKeyFile) {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        // The RSA key is generated into hostKeyFile when that file doesn't exist yet.
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(hostKeyFile);
        hostKeys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        server.setKeyPairProvider(hostKeys);
        // Adds diffie-hellman-group14 with SHA-1 to the default exchanges instead of replacing
        // them, so clients that offer newer exchanges still connect.
        List<KeyExchangeFactory> keyExchanges = new ArrayList<>(server.getKeyExchangeFactories());
        keyExchanges.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg14));
        server.setKeyExchangeFactories(keyExchanges);
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        return server;
    }

    /** The server's host key as a known_hosts entry writes it, without the host name. */
    public static String hostKey(SshServer server) throws IOException, GeneralSecurityException {
        // The provider holds only the one RSA key, so the first loaded key is the host key.
        return PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
    }
}

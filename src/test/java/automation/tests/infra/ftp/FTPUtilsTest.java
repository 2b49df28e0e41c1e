package automation.tests.infra.ftp;

import automation.tests.infra.EmbeddedSshServer;
import com.jcraft.jsch.JSchException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FTPUtilsTest {

    private static final byte[] CONTENT = "line one\r\nline two\r\n\u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);

    @TempDir
    Path dir;

    private File localFile() throws Exception {
        return Files.write(dir.resolve("data.bin"), CONTENT).toFile();
    }

    private void uploadSftp(String knownHosts, SshServer server) throws Exception {
        Path home = Files.createDirectories(dir.resolve("home/.ssh"));
        Files.write(home.resolve("known_hosts"), knownHosts.getBytes(StandardCharsets.UTF_8));
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getParent().toString());
        try {
            FTPUtils.uploadFileSftp(EmbeddedSshServer.USER, "127.0.0.1", server.getPort(), EmbeddedSshServer.PASSWORD,
                    localFile().getPath(), "uploaded.bin");
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void sftpUploadChecksKnownHostAndStoresBytes() throws Exception {
        Path remoteRoot = Files.createDirectory(dir.resolve("sftp"));
        SshServer server = EmbeddedSshServer.create(0, dir.resolve("hostkey"));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(remoteRoot));
        server.start();
        try {
            JSchException refused = assertThrows(JSchException.class, () -> uploadSftp("", server));
            assertTrue(refused.getMessage().contains("HostKey"), refused.getMessage());

            uploadSftp("[127.0.0.1]:" + server.getPort() + " " + EmbeddedSshServer.hostKey(server) + "\n", server);
            assertArrayEquals(CONTENT, Files.readAllBytes(remoteRoot.resolve("uploaded.bin")));
        } finally {
            server.stop();
        }
    }

    @Test
    void ftpUploadsKeepBytesOrClientTypeAndFailOnMissingDirectory() throws Exception {
        Path remoteRoot = Files.createDirectories(dir.resolve("ftp/upload"));
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(remoteRoot.getParent().toString());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.getUserManager().save(user);
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        FtpServer server = serverFactory.createServer();
        server.start();
        FTPClient client = new FTPClient();
        try {
            client.connect("127.0.0.1", serverFactory.getListener("default").getPort());
            assertTrue(client.login("tester", "secret"));
            client.enterLocalPassiveMode();
            File local = localFile();

            assertTrue(FTPUtils.uploadFileToRemoteDirectory(client, local, "upload", FTP.BINARY_FILE_TYPE));
            assertArrayEquals(CONTENT, Files.readAllBytes(remoteRoot.resolve("data.bin")));
            assertTrue(FTPUtils.copyFileToRemoteFile(client, local, "upload/named.bin", FTP.BINARY_FILE_TYPE));
            assertArrayEquals(CONTENT, Files.readAllBytes(remoteRoot.resolve("named.bin")));

            // Without a type the client's ASCII type stays, and the server stores its own line ends.
            byte[] ascii = "line one\nline two\n\u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);
            client.setFileType(FTP.ASCII_FILE_TYPE);
            assertTrue(FTPUtils.uploadFileToRemoteDirectory(client, local, "upload"));
            assertArrayEquals(ascii, Files.readAllBytes(remoteRoot.resolve("data.bin")));
            assertTrue(FTPUtils.copyFileToRemoteFile(client, local, "upload/named.bin"));
            assertArrayEquals(ascii, Files.readAllBytes(remoteRoot.resolve("named.bin")));

            assertFalse(FTPUtils.uploadFileToRemoteDirectory(client, local, "missing", FTP.BINARY_FILE_TYPE));
        } finally {
            client.disconnect();
            server.stop();
        }
    }
}

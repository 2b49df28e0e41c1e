/*
 * Uploads local files to a remote server, either over FTP through a caller-supplied FTPClient or
 * over SFTP with a password login using JSch. The public FTP methods differ in two ways: whether
 * the remote path is a directory, in which case the local file name is appended, and whether a
 * transfer type is set first. Each ends in one of two private uploadFile overloads that stream the
 * local file and return storeFile's result. The SFTP path connects a session, opens and connects a
 * channel, puts the file, then closes both.
 */
package automation.tests.infra.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;

public class FTPUtils {

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private FTPUtils() {
    }

    public static boolean uploadFileToRemoteDirectory(FTPClient ftpClient, File localFile,
                                                      String remoteDirectoryPath, int fileType) throws IOException {
        // For example, "/in" and "data.csv" give "/in/data.csv". A directory that already ends in
        // a slash produces a double slash.
        String remoteFilePath = remoteDirectoryPath + "/" + localFile.getName();
        return uploadFile(ftpClient, localFile, remoteFilePath, fileType);
    }

    public static boolean uploadFileToRemoteDirectory(FTPClient ftpClient, File localFile,
                                                      String remoteDirectoryPath) throws IOException {
        String remoteFilePath = remoteDirectoryPath + "/" + localFile.getName();
        return uploadFile(ftpClient, localFile, remoteFilePath);
    }

    /**
     * The remote path is used as given, so the remote name may differ from the local file name.
     */
    public static boolean copyFileToRemoteFile(FTPClient ftpClient, File localFile,
                                               String remoteFilePath, int fileType) throws IOException {
        return uploadFile(ftpClient, localFile, remoteFilePath, fileType);
    }

    public static boolean copyFileToRemoteFile(FTPClient ftpClient, File localFile,
                                               String remoteFilePath) throws IOException {
        return uploadFile(ftpClient, localFile, remoteFilePath);
    }

    /**
     * The channel and the session opened for this upload are closed when it ends, even when it fails.
     */
    public static void uploadFileSftp (String username, String host, int port, String password, String localFile,
                                                 String remoteFile) throws JSchException, SftpException {
        // The returned channel's session is already connected. The channel itself is connected
        // inside the try so that the finally block still closes it on failure.
        ChannelSftp channelSftp = setupSftpSession(username, host, port, password);
        try {
            channelSftp.connect();
            channelSftp.put(localFile, remoteFile);
        } finally {
            channelSftp.exit();
            channelSftp.getSession().disconnect();
        }
    }

    private static boolean uploadFile(FTPClient ftpClient, File localFile,
                                      String remoteFilePath, int fileType) throws IOException {
        // The local stream is closed by try-with-resources. A false result means the server did
        // not accept the transfer. The file type set here stays on the client for later transfers.
        try (InputStream is = new FileInputStream(localFile)) {
            ftpClient.setFileType(fileType);
            return ftpClient.storeFile(remoteFilePath, is);
        }
    }

    /**
     * This overload uses whatever transfer type the client already has.
     */
    private static boolean uploadFile(FTPClient ftpClient, File localFile,
                                      String remoteFilePath) throws IOException {
        try (InputStream is = new FileInputStream(localFile)) {
            return ftpClient.storeFile(remoteFilePath, is);
        }
    }

    private static ChannelSftp setupSftpSession(String username, String host, int port, String password) throws JSchException {
        JSch jSch = new JSch();
        // With StrictHostKeyChecking set to "yes", connect fails unless the host's key is listed
        // in ~/.ssh/known_hosts and matches.
        jSch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator
                + "known_hosts");
        Session session = jSch.getSession(username, host, port);
        Properties config = new Properties();
        config.put("StrictHostKeyChecking", "yes");
        session.setConfig(config);
        session.setPassword(password);
        // The session must be connected before openChannel is called.
        session.connect();
        return (ChannelSftp) session.openChannel("sftp");
    }
}

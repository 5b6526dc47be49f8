package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for ftp4j's FTPClient (not served), with only the members rdba
 * calls. The work goes to Apache commons-net's FTPClient in binary and passive mode; a negative reply
 * throws FTPException with the server's reply. The system property ftp.port, when set, takes
 * the place of the port the caller names (rdba names 21), so a server on a free port can be used.
 */
public class FTPClient {
    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    public void connect(String host, int port) throws IOException, FTPException {
        // Integer.getInteger falls back to the caller's port when ftp.port is unset or not an
        // integer.
        client.connect(host, Integer.getInteger("ftp.port", port));
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
    }

    public void login(String user, String password) throws IOException, FTPException {
        check(client.login(user, password));
        check(client.setFileType(FTP.BINARY_FILE_TYPE));
        client.enterLocalPassiveMode();
    }

    public void upload(File file) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        try (InputStream in = new FileInputStream(file)) {
            check(client.storeFile(file.getName(), in));
        }
    }

    public void download(String remoteFile, File localFile) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        try (OutputStream out = new FileOutputStream(localFile)) {
            check(client.retrieveFile(remoteFile, out));
        }
    }

    public void disconnect(boolean sendQuit) throws IOException, FTPException {
        if (sendQuit) client.logout();
        client.disconnect();
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) throw new FTPException(client.getReplyString().trim());
    }
}

/*
 * Wraps a commons-net FTPClient and turns its failures into ftp4j exception types, so callers deal
 * only with ftp4j exceptions. Calls must follow this order: setHost connects, login authenticates
 * and sets binary and passive mode, setRemoteDir moves to the target folder, and upload may then
 * be repeated. Each step that fails throws FTPException carrying the server's last reply.
 */
package ftp;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads pictures to the image host over FTP (commons-net): connect, log in, change to the
 * remote folder, store files under their own names (binary, passive mode).
 */
public class FtpClient {

    private final FTPClient client = new FTPClient();

    /** Connects to "host" or "host:port". */
    public void setHost(String host) throws IOException, FTPIllegalReplyException, FTPException {
        // The last colon splits off the port: "host:2121" connects to host on port 2121, and with
        // no colon the default FTP port is used. A non-numeric port throws NumberFormatException.
        int colon = host.lastIndexOf(':');
        try {
            if (colon < 0) {
                client.connect(host);
            } else {
                client.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
            }
        } catch (MalformedServerReplyException e) {
            // A reply that commons-net cannot parse becomes ftp4j's illegal-reply exception.
            throw new FTPIllegalReplyException(e);
        }
        // connect returns even when the server refuses, so the reply code must be checked for a
        // 2xx completion.
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
    }

    public void login(String user, String password) throws IOException, FTPException {
        check(client.login(user, password));
        check(client.setFileType(FTP.BINARY_FILE_TYPE));
        // This only sets a local mode: later transfers ask the server for a data port and connect
        // to it.
        client.enterLocalPassiveMode();
    }

    public void setRemoteDir(String dir) throws IOException, FTPException {
        check(client.changeWorkingDirectory(dir));
    }

    public void upload(File file) throws IOException, FTPException, FTPAbortedException, FTPDataTransferException {
        boolean stored;
        try (InputStream in = new FileInputStream(file)) {
            // The remote name is just the local file's name, placed in the current remote folder.
            stored = client.storeFile(file.getName(), in);
        } catch (CopyStreamException e) {
            // A broken copy stream surfaces as a data-transfer failure; try-with-resources closes
            // the input stream either way.
            throw new FTPDataTransferException(e);
        }
        // A failed store with the transfer-aborted reply code becomes FTPAbortedException; any
        // other failure falls through to check.
        if (!stored && client.getReplyCode() == FTPReply.TRANSFER_ABORTED) {
            throw new FTPAbortedException(client.getReplyString());
        }
        check(stored);
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) {
            // The code and text are those of the last reply, the one answering the command that
            // failed.
            throw new FTPException(client.getReplyCode(), client.getReplyString());
        }
    }
}

package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not on Maven Central): the server's reply is not FTP. */
public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException(Throwable cause) {
        super(cause);
    }
}

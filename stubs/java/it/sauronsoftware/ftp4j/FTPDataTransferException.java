package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's FTPDataTransferException (ftp4j is not on Maven Central): the data connection failed. */
public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(Throwable cause) {
        super(cause);
    }
}

package it.sauronsoftware.ftp4j;

/** Stand-in for ftp4j's FTPException (ftp4j is not on Maven Central): the server refused a command. */
public class FTPException extends Exception {

    /**
     * This stub folds the code into the message; ftp4j keeps getCode().
     */
    public FTPException(int code, String message) {
        super(code + " " + message);
    }
}

package it.sauronsoftware.ftp4j;

/** Stands in for ftp4j's FTPException: the server answered with a failure reply (its text is the message). */
public class FTPException extends Exception {
    /**
     * Keeps only the reply text; ftp4j's FTPException also gives getCode().
     */
    public FTPException(String reply) {
        super(reply);
    }
}

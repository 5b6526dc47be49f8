package ftp;

/** Stands in for ftp4j's FTPException: the server answered with a failure reply (its text is the message). */
public class FtpServerException extends Exception {
    public FtpServerException(String reply) {
        super(reply);
    }
}

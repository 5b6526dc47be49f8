package ftp;

/** Stands in for ftp4j's FTPAbortedException; nothing here aborts a transfer, so it is never thrown. */
public class FtpAbortedException extends Exception {
}

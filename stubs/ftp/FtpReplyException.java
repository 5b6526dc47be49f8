package ftp;

/** Stands in for ftp4j's FTPIllegalReplyException; commons-net reports a malformed reply as an IOException instead. */
public class FtpReplyException extends Exception {
}

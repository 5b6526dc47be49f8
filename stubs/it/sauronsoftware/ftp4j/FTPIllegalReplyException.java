package it.sauronsoftware.ftp4j;

/** Stands in for ftp4j's FTPIllegalReplyException; commons-net reports a malformed reply as an IOException instead. */
public class FTPIllegalReplyException extends Exception {
}

package it.sauronsoftware.ftp4j;

/** Stands in for ftp4j's FTPAbortedException; nothing here aborts a transfer, so it is never thrown. */
public class FTPAbortedException extends Exception {
}

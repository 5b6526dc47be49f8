package it.sauronsoftware.ftp4j;

/** Stands in for ftp4j's FTPDataTransferException; commons-net reports a failed transfer as an IOException instead. */
public class FTPDataTransferException extends Exception {
}

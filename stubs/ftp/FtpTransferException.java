package ftp;

/** Stands in for ftp4j's FTPDataTransferException; commons-net reports a failed transfer as an IOException instead. */
public class FtpTransferException extends Exception {
}

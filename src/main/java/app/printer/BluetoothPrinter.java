/*
 * Finds a paired Bluetooth printer by a name stored in the app database, opens an RFCOMM socket to
 * it, and sends ESC/POS byte streams for plain text, test pages and receipts. Callers must call
 * selectPairedDevice, then connect, before any print method, because those steps fill the shared
 * device, socket and stream fields. connect also starts a background thread that reads
 * newline-terminated replies from the printer. Settings such as encoding, font size, paper width
 * and line ending are read from the configuracion table on each print, and a hard-coded default is
 * used if a lookup throws.
 */
package app.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.db.SalesDatabase;
import reports.ImageEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter {

    /**
     * Stays null until selectPairedDevice runs; on a device with no Bluetooth, getDefaultAdapter
     * returns null and the following call throws.
     */
    BluetoothAdapter adapter;
    BluetoothSocket socket;
    BluetoothDevice device;
    OutputStream output;
    InputStream input;
    Thread readerThread;
    /**
     * Written by the caller's thread (startReading, disconnect) and read by the reader thread, so
     * it is volatile so that a stop request reaches the loop.
     */
    volatile boolean stopped;
    /**
     * Only the reader thread changes buffer and bufferLength after startReading. They hold bytes
     * received since the last newline.
     */
    byte[] buffer;
    int bufferLength;


    public Boolean selectPairedDevice(Activity actividad) {
        boolean connected = false;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
            // The enable request is asynchronous, so the paired-device lookup below runs at once
            // without waiting for the user's answer.
            if (!adapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                actividad.startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                // Pick the paired device whose name matches the configured printer
                for (BluetoothDevice pairedDevice : pairedDevices) {
                    // The configured name is fetched again for each paired device. A device whose
                    // getName returns null throws here, and the catch then returns false.
                    if (pairedDevice.getName().equals(getPrinterName(actividad))) {
                        device = pairedDevice;
                        connected = true;
                        break;
                    }
                }
            }
        } catch (Exception ee) {
            connected = false;
        }
        return connected;
    }


    /**
     * Returns the value stored under 'impresora', or "MZ320" if the query throws. The exact-match
     * comparison in selectPairedDevice depends on this string.
     */
    private String getPrinterName(Activity actividad) {
        String respuesta = "MZ320";
        SalesDatabase tblSql = SalesDatabase.getInstance(actividad.getApplicationContext());
        try {
            respuesta = tblSql.queryValue("select parametros from configuracion where descripcion='impresora'");
        } catch (Exception ex) {
        }
        return respuesta;

    }

    /**
     * The charset name returned here goes straight to String.getBytes. An unknown name makes every
     * print method fail at its first text write.
     */
    private String getEncoding(Activity actividad) {
        String respuesta = "IBM860";
        SalesDatabase tblSql = SalesDatabase.getInstance(actividad.getApplicationContext());
        try {
            respuesta = tblSql.queryValue("select parametros from configuracion where descripcion='encoding'");
        } catch (Exception ex) {
        }
        return respuesta;

    }

    private String getLetterSize(Activity actividad) {
        String tamanio = "18";
        SalesDatabase tblSql = SalesDatabase.getInstance(actividad.getApplicationContext());
        try {
            // ifnull(sum(...)) makes the query return the default 18 when no row exists. The
            // result later goes through Byte.parseByte, so it must parse as an integer from -128
            // to 127.
            tamanio = tblSql.queryValue("select ifnull(sum(parametros),'18') valor from configuracion where descripcion='tamanio_impre_letras'");
        } catch (Exception ex) {
        }
        return tamanio;
    }

    private String getPrinterType(Activity actividad) {
        String tipo = "72mm";
        SalesDatabase tblSql = SalesDatabase.getInstance(actividad.getApplicationContext());
        try {
            tipo = tblSql.queryValue("Select  parametros  from configuracion where descripcion='tipo_impresora'");
        } catch (Exception ex) {
        }
        return tipo;
    }


    private String getNumberSize(Activity actividad) {
        String tamanio = "49";
        SalesDatabase tblSql = SalesDatabase.getInstance(actividad.getApplicationContext());
        try {
            // Same pattern as getLetterSize, with a default of 49 when the setting is absent.
            tamanio = tblSql.queryValue("select ifnull(sum(parametros),'49') valor from configuracion where descripcion='tamanio_impre_nums'");
        } catch (Exception ex) {
        }
        return tamanio;

    }

    /**
     * Needs device to be set by selectPairedDevice. A null device throws, which is caught, and the
     * method returns false.
     */
    public boolean connect(Activity actividad) {
        boolean connected = true;
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
                socket.connect();
            } catch (Exception ex_1) {
                Log.e("", "Pedro Lopez... intentando fallback");
                // The failed socket is closed before the field is reassigned, so its handle is not
                // left open.
                try { socket.close(); } catch (Exception ex_2) { }
                // Fallback: open the RFCOMM socket on channel 1 through the hidden API
                socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(device, new Object[]{1});
                socket.connect();
            }

            // Streams are taken only after a successful connect. startReading depends on input
            // being set.
            output = socket.getOutputStream();
            input = socket.getInputStream();
            startReading();
        } catch (Exception ee) {
            ee.printStackTrace();
            connected = false;
        }
        return connected;
    }

    void startReading() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Byte 10 is ASCII line feed. Each line-feed-terminated chunk from the printer is
            // treated as one message.
            final byte delimiter = 10;
            stopped = false;
            bufferLength = 0;
            buffer = new byte[1024];

            readerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop polls available() and does not block, so it keeps running until
                    // stopped is set, the thread is interrupted, or an IOException occurs, for
                    // example after disconnect closes the stream.
                    while (!Thread.currentThread().isInterrupted() && !stopped) {
                        try {
                            int bytesAvailable = input.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                input.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[bufferLength];
                                        System.arraycopy(
                                                buffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
                                        final String recvText = new String(encodedBytes, "UTF-8");
                                        bufferLength = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        // Grows the buffer by doubling when it is full, for
                                        // example from 1024 to 2048 bytes, so a long line without
                                        // a newline never overflows.
                                        if (bufferLength == buffer.length) buffer = Arrays.copyOf(buffer, bufferLength * 2);
                                        buffer[bufferLength++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            stopped = true;
                        }
                    }
                }
            });
            readerThread.start();
        } catch (Exception em) {
            em.printStackTrace();
        }
    }

    /**
     * Sends ESC a 0 (left align) and then the text in the configured encoding. It then closes the
     * connection, so connect must run again before the next print.
     */
    public void printTextAndClose(String msg, Activity actividad) {
        try {
            // ESC a 0: left alignment
            byte[] format = new byte[]{27, 97, 0x30};
            output.write(format);
            output.write(msg.getBytes(getEncoding(actividad)));
            output.flush();
            disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as printTextAndClose but keeps the connection open for more writes.
     */
    public void printText(String msg, Activity actividad) {
        try {
            byte[] format = new byte[]{27, 97, 0x30};
            output.write(format);
            output.write(msg.getBytes(getEncoding(actividad)));
            output.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Test page that writes each JVM charset name in its own encoding, followed by a sample line
     * with accented characters. If a charset cannot encode, getBytes throws and ends the loop.
     * disconnect is then skipped.
     */
    public void printCharsets(Activity actividad) {
        try {
            Map<String, Charset> lista = Charset.availableCharsets();
            Iterator it = lista.keySet().iterator();
            String prueba = "--> ñ ¢ á é í ó ú $ \n" + "\r";

            // Print a sample line in every available charset
            while (it.hasNext()) {
                String tipo = (String) it.next();
                output.write(tipo.getBytes(tipo));
                output.write(prueba.getBytes(tipo));
            }

            output.flush();
            disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the whole ESC ! test page in memory and sends it in one write. Unlike the other print
     * methods, it throws IOException to the caller, and disconnect is skipped if the write fails.
     */
    public void printStyles(Activity actividad) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ESC ! n: print mode for every style value
        for (int i = 0; i <= 63; i++) {
            byte[] estilo = new byte[]{0x1B, 0x21, (byte) i};
            String mensaje = "este es el estilo numero: " + String.valueOf(i) + "\r\n";
            bos.write(estilo);
            bos.write(mensaje.getBytes(getEncoding(actividad)));
        }
        bos.flush();
        byte[] bytesDeTodasLaImpresion = bos.toByteArray();
        output.write(bytesDeTodasLaImpresion);
        disconnect();

    }


    /**
     * A failure in the image section is only logged, and the text section still prints. As with
     * printReceipt, the connection stays open afterwards.
     */
    public void printPhotoReceipt(Bitmap bmp, String encabezado1, String encabezado2, String encabezado3, String pie, Activity actividad) {
        try {
            if (bmp != null) {
                byte[] command = ImageEncoder.bitmapToCommand(bmp);
                // Print picture
                byte[] centrarImagen = new byte[]{0x1B, 0x61, 0x31};
                output.write(centrarImagen);
                output.write(command);
                output.flush();

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            } catch (Exception ee) {
                ee.printStackTrace();
                return;
            }
        }

        try {
            // Byte.parseByte turns the stored size, such as "18", into the n byte of ESC ! n. A
            // value outside the byte range throws NumberFormatException and skips the whole text
            // section.
            byte[] tamanio_letra = new byte[]{27, 33, Byte.parseByte(getLetterSize(actividad))};
            byte[] tamanio_nums = new byte[]{27, 33, Byte.parseByte(getNumberSize(actividad))};
            byte[] normal = new byte[]{27, 33, 0};

            byte[] alinizq = new byte[]{27, 97, 0x30};
            byte[] aliniCenter = new byte[]{27, 97, 0x31};

            String tipo_encoding = getEncoding(actividad);

            // If this lookup throws or returns null, the whole text section is skipped by the
            // catch below.
            String Nuevalinea = SalesDatabase.getInstance(actividad.getApplicationContext()).queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
            String finLinea = "\r";
            // Only the exact value "nueva" switches rules to line feed. Any other value keeps
            // carriage return.
            if (Nuevalinea.equals("nueva")) {
                finLinea = "\n";
            }

            String linea_encabezado = "<---------------------------------------------->" + finLinea;
            String linea_detalle = "========================" + finLinea;

            // 58mm paper gets shorter separator strings so each rule fits on one printed line.
            if (getPrinterType(actividad).equals("58mm")) {
                linea_encabezado = "<------------------------------>" + finLinea;
                linea_detalle = "===============" + finLinea;
            }

            // The receipt is built in a memory buffer and sent with a single write. A formatting
            // error therefore aborts before any text bytes reach the printer.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Layout: centered top rule, then encabezado1 at letter size, rule, encabezado2,
            // detail rule, then encabezado3 left-aligned at number size. After that comes the
            // centered footer at letter size, the detail rule, pie, and the closing message.
            bos.write(aliniCenter);
            bos.write(linea_encabezado.getBytes(tipo_encoding));
            bos.write(tamanio_letra);
            bos.write(encabezado1.getBytes(tipo_encoding));
            bos.write(linea_encabezado.getBytes(tipo_encoding));

            bos.write(tamanio_letra);
            bos.write(encabezado2.getBytes(tipo_encoding));
            bos.write(linea_detalle.getBytes(tipo_encoding));

            bos.write(alinizq);
            bos.write(tamanio_nums);
            bos.write(encabezado3.getBytes(tipo_encoding));

            bos.write(aliniCenter);
            bos.write(tamanio_letra);
            bos.write(linea_detalle.getBytes(tipo_encoding));
            bos.write(pie.getBytes(tipo_encoding));

            // The trailing blank lines feed paper past the tear bar after the last text.
            String suerte = "\n\r****Buena Suerte****\r\n\r\n\r\n";
            bos.write(aliniCenter);
            bos.write(suerte.getBytes(getEncoding(actividad)));
            bos.flush();
            byte[] bytesDeTodasLaImpresion = bos.toByteArray();
            output.write(bytesDeTodasLaImpresion);
            output.flush();
        } catch (Exception ex2) {
            try {
                ex2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Needs an open connection from connect. Any exception, such as a bad size value or encoding,
     * is only printed, and nothing is sent.
     */
    public void printReceipt(String encabezado1, String encabezado2, String encabezado3, String pie, Activity actividad) {
        try {
            byte[] tamanio_letra = new byte[]{27, 33, Byte.parseByte(getLetterSize(actividad))};
            byte[] tamanio_nums = new byte[]{27, 33, Byte.parseByte(getNumberSize(actividad))};
            byte[] normal = new byte[]{27, 33, 0};

            byte[] alinizq = new byte[]{27, 97, 0x30};
            byte[] aliniCenter = new byte[]{27, 97, 0x31};

            String tipo_encoding = getEncoding(actividad);

            // Same layout as printPhotoReceipt without the image; the connection stays open too.
            String Nuevalinea = SalesDatabase.getInstance(actividad.getApplicationContext()).queryValue("Select  parametros  from configuracion where descripcion='nuevalinea'");
            String finLinea = "\r";
            if (Nuevalinea.equals("nueva")) {
                finLinea = "\n";
            }

            String linea_encabezado = "<---------------------------------------------->" + finLinea;
            String linea_detalle = "========================" + finLinea;

            if (getPrinterType(actividad).equals("58mm")) {
                linea_encabezado = "<------------------------------>" + finLinea;
                linea_detalle = "========================" + finLinea;
            }


            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bos.write(aliniCenter);
            bos.write(linea_encabezado.getBytes(tipo_encoding));
            bos.write(tamanio_letra);
            bos.write(encabezado1.getBytes(tipo_encoding));
            bos.write(linea_encabezado.getBytes(tipo_encoding));

            bos.write(tamanio_letra);
            bos.write(encabezado2.getBytes(tipo_encoding));
            bos.write(linea_detalle.getBytes(tipo_encoding));

            // Left alignment and the number-size mode apply only to encabezado3. The lines below
            // switch back to centered letter size for the footer.
            bos.write(alinizq);
            bos.write(tamanio_nums);
            bos.write(encabezado3.getBytes(tipo_encoding));

            // Here the detail rule is written while still left-aligned, before centering, whereas
            // printPhotoReceipt centers first.
            bos.write(linea_detalle.getBytes(tipo_encoding));
            bos.write(aliniCenter);
            bos.write(tamanio_letra);
            bos.write(pie.getBytes(tipo_encoding));

            String suerte = "\n\r****Buena Suerte****\r\n\r\n\r\n";
            bos.write(aliniCenter);
            bos.write(suerte.getBytes(getEncoding(actividad)));
            bos.flush();
            byte[] bytesDeTodasLaImpresion = bos.toByteArray();
            output.write(bytesDeTodasLaImpresion);
            output.flush();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }


    }

    /**
     * Setting stopped first ends the reader loop. Closing input also makes its next available()
     * call throw, which stops it as well. Closes run in order output, input, socket. If one
     * throws, the later ones are skipped and the error is only printed, so the declared
     * IOException is never thrown.
     */
    public void disconnect() throws IOException {
        try {
            stopped = true;
            output.close();
            input.close();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

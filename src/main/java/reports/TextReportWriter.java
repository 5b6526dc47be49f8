package reports;

import app.db.Sale;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class TextReportWriter {

    public Context context;

    public TextReportWriter(Context context){
        this.context = context;
    }

    /**
     * Writes 100 lines, one for each number from 0 to 99, as the amount, "X", then the number,
     * e.g. "500X7". A number without a sale prints "0X7". If the file cannot be opened, the method
     * throws the IOException.
     */
    public void writeTextReport(List<Sale> ventas, String sorteo, String fecha, String negocio,
                                String retorno, String monto_a_enviar) throws IOException {

            String dir_carpeta_archivo = context.getApplicationInfo().dataDir + "/Reportes";
            String nombre_archivo="";
            if (monto_a_enviar.equals("montoreven")){
                nombre_archivo = sorteo +"(Reventados)-" + fecha + ".txt";
            } else {
                nombre_archivo = sorteo +"-" + fecha + ".txt";
            }

            File carpeta_archivo = new File(dir_carpeta_archivo);
            if (!carpeta_archivo.exists()){
                try{
                    carpeta_archivo.mkdir();
                }catch (SecurityException ignored){}
            }


            //Crear archivo
            File archivo_txt = new File(dir_carpeta_archivo+"/"+ nombre_archivo);
            int contador = 0;
            Double monto_total_ventas = 0.0;
                PrintWriter writer = new PrintWriter(archivo_txt, "UTF-8");
                writer.println(negocio);
                if (monto_a_enviar.equals("montoreven")){
                    writer.println(sorteo+"(Reventados)");
                } else {
                    writer.println(sorteo);
                }
                for (int i=0;i<=99;i++){
                    try {
                        writer.println(findAmount(ventas, contador, monto_a_enviar)+"X"+contador);
                        monto_total_ventas = monto_total_ventas + findAmount(ventas, contador, monto_a_enviar);
                        contador++;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                writer.close();
    }

    /**
     * Matches sales whose getNumero() parses to numero, and the last match wins. With "montoreven" it
     * takes getMontoReven() only when it is positive, so a later match with 0 keeps the earlier value.
     * Otherwise it takes getMonto(). Sales that fail to parse are logged and skipped.
     */
    private int findAmount(List<Sale> ventas, int numero, String monto_a_enviar) {
        int resultado=0;
        if (!ventas.isEmpty()){
            for (Sale venta : ventas) {
                try {
                    if (numero == Integer.parseInt(venta.getNumero())){
                        if (monto_a_enviar.equals("montoreven")){
                            if (Integer.parseInt(venta.getMontoReven())>0){
                                resultado = Integer.parseInt(venta.getMontoReven());
                            }

                        } else {
                            resultado = Integer.parseInt(venta.getMonto());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return resultado;
    }
}

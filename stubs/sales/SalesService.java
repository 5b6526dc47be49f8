// Stand-in for the sales web service the app reaches at the setting `webservices`: the
// /ords/<ords_nombre>/api/* calls, /tiempos/pagar_factura_vendedor.php, the numbers upload
// /tiempos/envio_numeros_rapidoV2.php (ReporteVentas' Envío) and the page at the base address that
// consultaWeb shows. Sales and uploaded numbers live in memory while it runs; listens on 127.0.0.1 only.
// Start: java stubs/sales/SalesService.java <port> [results-file]
// Results file (read on every facturasganadoras call), one draw per line:
//   <id_sorteo> <dd/MM/yyyy> <first> [<second> <third>] [S<return>|G<return>]
// second/third: triplex draw; S/G: the red (S) or grey/green (G) ball and what it pays per unit.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SalesService {
    static final List<Sale> sales = new ArrayList<>();
    static final List<long[]> numeros = new ArrayList<>(); // uploaded by envio_numeros_rapidoV2.php: numero, monto, montoreven
    static Path results;

    static class Sale {
        int id; long sorteo, total; LocalDate fecha; String estado = "G", pagada = "no";
        Map<String, String> header = new HashMap<>();
        List<long[]> lines = new ArrayList<>(); // numero, monto1, monto2
        long whole(String k) { String s = header.get(k); return s == null || s.equals("null") ? 0 : Math.round(Double.parseDouble(s)); }
        double rate(String k) { String s = header.get(k); return s == null || s.equals("null") ? 0 : Double.parseDouble(s) / 100; }
    }

    record Result(List<Long> numeros, String bola, long paga) {}

    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Consultas web</title></head><body>"
            + "<script>function v(x){return document.getElementById(x).value}</script>"
            + "<p><input id=\"n\" placeholder=\"Negocio\"> <input id=\"c\" placeholder=\"Cliente\"><br><textarea id=\"a\" placeholder=\"Articulos\"></textarea>"
            + "<br><input id=\"p\" placeholder=\"Pie\"> <button onclick=\"Android.impresion(v('n'),v('c'),v('a'),v('p'))\">Imprimir</button></p>"
            + "<p><button onclick=\"Android.ajustes()\">Ajustes</button> <button onclick=\"Android.encenderBT()\">Encender Bluetooth</button></p>"
            + "<p><input id=\"d\" placeholder=\"Descripcion\"> <button onclick=\"document.getElementById('r').textContent=Android.trae_config(v('d'))\">Ver ajuste</button> <span id=\"r\"></span></p>"
            + "<p><input id=\"i\" placeholder=\"Id\"> <input id=\"q\" placeholder=\"Valor\"> <button onclick=\"Android.actualiza_config(v('i'),v('d'),v('q'))\">Guardar ajuste</button></p></body></html>";

    public static void main(String[] a) throws Exception {
        if (a.length > 1) results = Path.of(a[1]);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        s.createContext("/", x -> {
            String p = x.getRequestURI().getPath(), body = new String(x.getRequestBody().readAllBytes(), UTF_8), out, type = "application/json";
            Matcher m = Pattern.compile("/ords/[^/]+/api/(\\w+)").matcher(p);
            String api = m.matches() ? m.group(1) : p;
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            if (!api.equals("ventas")) q.putAll(params(body));
            int code = 200;
            try {
                switch (api) {
                    case "/", "" -> { out = PAGE; type = "text/html"; }
                    case "ventas" -> { out = venta(body); code = out.startsWith("{\"COD_RESP\":\"OK\"") ? 200 : 400; }
                    case "consventasenc" -> {
                        LocalDate desde = day(q.get("desde_fecha")), hasta = day(q.get("hasta_fecha"));
                        // fecha goes back as dd-MM-yyyy, the app's own date text (reprints name a file after it)
                        out = items(own(q).filter(v -> !v.fecha.isBefore(desde) && !v.fecha.isAfter(hasta)).map(v -> obj("id_factura", v.id,
                                "nombre_cliente", v.header.get("nombre_cliente"), "estado", v.estado, "total_venta", v.total,
                                "fecha", v.fecha.format(DateTimeFormatter.ofPattern("dd-MM-uuuu")), "id_sorteo", v.sorteo)), q);
                    }
                    case "consventasdet" -> out = items(invoice(q, "id_factura").stream().flatMap(v -> v.lines.stream())
                            .map(l -> obj("numero01", l[0], "monto01", l[1], "monto02", l[2])), q);
                    case "anulafact" -> {
                        Optional<Sale> f = invoice(q, "id_factura");
                        String msg = f.isEmpty() ? "La factura no existe" : f.get().estado.equals("N") ? "La factura ya estaba anulada" : null;
                        if (msg == null) f.get().estado = "N";
                        out = obj("success", msg == null ? "true" : "false", "message", msg == null ? "Anulado correctamente" : msg);
                    }
                    case "ventaspornum" -> {
                        TreeMap<Long, long[]> t = new TreeMap<>();
                        draw(q).forEach(v -> v.lines.forEach(l -> { long[] n = t.computeIfAbsent(l[0], k -> new long[2]); n[0] += l[1]; n[1] += l[2]; }));
                        // a sale line carries two amounts, so the third to fifth are 0
                        out = items(t.entrySet().stream().map(e -> obj("numero01", e.getKey(), "monto01", e.getValue()[0],
                                "monto02", e.getValue()[1], "monto03", 0, "monto04", 0, "monto05", 0)), q);
                    }
                    case "facturasganadoras" -> {
                        Result r = result(q.get("id_sorteo"), day(q.get("fecha")));
                        out = items(r == null ? Stream.empty() : draw(q).flatMap(v -> v.lines.stream()
                                .filter(l -> r.numeros.contains(l[0])).map(l -> winner(v, l, r))), q);
                    }
                    case "saldoventas" -> out = obj("saldo", String.valueOf(live(q).mapToLong(v -> v.total).sum()));
                    case "comisionventas" -> out = items(Stream.of(obj("comision", String.format(Locale.ROOT, "%.2f",
                            live(q).flatMap(v -> v.lines.stream().map(l -> l[1] * v.rate("comision01") + l[2] * v.rate("comision02")))
                                    .mapToDouble(Double::doubleValue).sum()))), q);
                    case "/tiempos/pagar_factura_vendedor.php" -> {
                        Optional<Sale> f = sales.stream().filter(v -> String.valueOf(v.id).equals(q.get("factura"))).findFirst();
                        String e = q.get("estado_pagada");
                        out = f.isEmpty() ? "La factura no existe" : !"si".equals(e) && !"no".equals(e) ? "estado_pagada debe ser si o no"
                                : "Ingresado: factura " + f.get().id + " pagada=" + (f.get().pagada = e) + " vendedor=" + q.get("vendedor");
                        type = "text/plain";
                    }
                    case "/tiempos/envio_numeros_rapidoV2.php" -> {
                        // one (fecha,imei,tipo,nombre,numero,monto,montoreven,tstamp) tuple a number; the SQL text is not run
                        Matcher t = Pattern.compile("\\('[^']*','[^']*','[^']*','[^']*','(\\d+)','(\\d+)','(\\d+)'").matcher(q.getOrDefault("sql", ""));
                        long n = 0, total = 0;
                        for (; t.find(); n++) {
                            long[] l = {Long.parseLong(t.group(1)), Long.parseLong(t.group(2)), Long.parseLong(t.group(3))};
                            numeros.add(l);
                            total += l[1];
                        }
                        out = n == 0 ? "No se recibió ningún número en sql" : "Se recibieron " + n + " números del sorteo " + q.get("tipo") + ", total " + total;
                        type = "text/plain";
                        code = n == 0 ? 400 : 200;
                    }
                    default -> { out = "No existe: " + p; type = "text/plain"; code = 404; }
                }
            } catch (Exception e) {
                out = "Error: " + e; type = "text/plain"; code = 400;
            }
            System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
            byte[] b = out.getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            x.sendResponseHeaders(code, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        System.out.println("SalesService on http://127.0.0.1:" + a[0] + (results == null ? "" : ", results in " + results));
    }

    /** Stores the sale PendingFactsAdapter sent as json_entrada "header*details" under a new invoice number. */
    static String venta(String body) {
        try {
            Matcher m = Pattern.compile("\\{\\s*\"json_entrada\"\\s*:\\s*\"(.*)\"\\s*}", Pattern.DOTALL).matcher(body.trim());
            if (!m.matches()) throw new IllegalArgumentException("falta json_entrada");
            String entrada = m.group(1).replaceAll("\\\\([\"\\\\/])", "$1"), det = entrada.substring(entrada.lastIndexOf('*') + 1);
            if (!entrada.contains("*") || !det.matches("(\\{\\$numero~\\d+~~monto1~\\d+~~monto2~\\d+}~~)+"))
                throw new IllegalArgumentException("detalle mal formado: " + det);
            Sale v = new Sale();
            for (String f : entrada.substring(0, entrada.lastIndexOf('*')).split("~~")) {
                String[] kv = f.split("~", 2);
                v.header.put(kv[0], kv.length > 1 ? kv[1].replaceAll("^\\$|\\$$", "") : "");
            }
            for (String k : List.of("id_cliente", "id_compania", "id_sucursal", "nombre_cliente", "fecha", "id_sorteo", "total_venta"))
                if (!v.header.containsKey(k)) throw new IllegalArgumentException("falta " + k);
            Matcher d = Pattern.compile("numero~(\\d+)~~monto1~(\\d+)~~monto2~(\\d+)").matcher(det);
            long sum = 0;
            while (d.find()) {
                long[] l = {Long.parseLong(d.group(1)), Long.parseLong(d.group(2)), Long.parseLong(d.group(3))};
                v.lines.add(l);
                sum += l[1] + l[2];
            }
            v.fecha = day(v.header.get("fecha"));
            v.sorteo = Long.parseLong(v.header.get("id_sorteo"));
            v.total = Long.parseLong(v.header.get("total_venta"));
            if (v.total != sum) throw new IllegalArgumentException("total_venta " + v.total + " no suma el detalle " + sum);
            for (String k : List.of("retorno01", "retorno02", "retorno03", "retorno04", "retorno05", "comision01", "comision02")) v.rate(k);
            v.id = sales.size() + 1;
            sales.add(v);
            return obj("COD_RESP", "OK", "MSJ_RESP", "Factura ingresada", "ID_FACTURA", String.valueOf(v.id));
        } catch (RuntimeException ex) {
            return obj("COD_RESP", "ERROR", "MSJ_RESP", "Entrada rechazada: " + ex.getMessage());
        }
    }

    /** One winning sale line; prizes are the line's amounts times the returns the sale sent (retorno01 first, 02/03 triplex). */
    static String winner(Sale v, long[] l, Result r) {
        boolean first = l[0] == r.numeros.get(0), trip = r.numeros.size() > 1;
        String triplex = trip && l[0] == r.numeros.get(1) ? "2" : trip && r.numeros.size() > 2 && l[0] == r.numeros.get(2) ? "3" : "N";
        String reve = first && !trip ? r.bola : "N";
        return obj("descripcion", "Sorteo " + v.sorteo, "id_factura", v.id, "nombre_cliente", v.header.get("nombre_cliente"), "numero01", l[0],
                "ind_reventado", reve, "ind_triplex", triplex, "monto01", l[1], "monto02", l[2],
                "retorno01", v.whole("retorno01"), "retorno02", v.whole("retorno02"), "retorno03", v.whole("retorno03"), "retorno04", v.whole("retorno04"),
                "retorno05", v.whole("retorno05"), "retorno07", r.paga, "premio_normal", first ? l[1] * v.whole("retorno01") : 0,
                "premio_reve", reve.equals("N") ? 0 : l[2] * r.paga, "premio_x", triplex.equals("N") ? 0 : l[2] * v.whole("retorno0" + triplex), "pagada", v.pagada);
    }

    static Result result(String sorteo, LocalDate f) throws Exception {
        if (results != null && Files.exists(results)) for (String ln : Files.readAllLines(results)) {
            String[] t = ln.trim().split("\\s+");
            if (t.length > 2 && t[0].equals(sorteo) && day(t[1]).equals(f)) {
                List<Long> n = new ArrayList<>();
                String bola = "N";
                long paga = 0;
                for (int i = 2; i < t.length; i++)
                    if (t[i].matches("[SG]\\d+")) { bola = t[i].substring(0, 1); paga = Long.parseLong(t[i].substring(1)); }
                    else n.add(Long.parseLong(t[i]));
                return new Result(n, bola, paga);
            }
        }
        return null;
    }

    /** Sales of the client, company and branch the query names (id_banca = id_compania, id_puesto/id_sucursal). */
    static Stream<Sale> own(Map<String, String> q) {
        return sales.stream().filter(v -> is(q.get("id_cliente"), v.header.get("id_cliente")) && is(q.get("id_banca"), v.header.get("id_compania"))
                && is(q.getOrDefault("id_puesto", q.get("id_sucursal")), v.header.get("id_sucursal")));
    }

    /** Live (not annulled) sales of the draw and date the query names. */
    static Stream<Sale> draw(Map<String, String> q) {
        LocalDate f = day(q.get("fecha"));
        return live(q).filter(v -> String.valueOf(v.sorteo).equals(q.get("id_sorteo")) && v.fecha.equals(f));
    }

    static Stream<Sale> live(Map<String, String> q) { return own(q).filter(v -> v.estado.equals("G")); }

    static Optional<Sale> invoice(Map<String, String> q, String k) {
        return own(q).filter(v -> String.valueOf(v.id).equals(q.get(k))).findFirst();
    }

    static boolean is(String want, String have) { return want == null || want.equals(have); }

    static LocalDate day(String s) { return LocalDate.parse(s, DateTimeFormatter.ofPattern("dd/MM/uuuu")); }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return m;
    }

    static String items(Stream<String> s, Map<String, String> q) {
        return "{\"items\":[" + s.limit(Long.parseLong(q.getOrDefault("limit", "100000"))).collect(Collectors.joining(",")) + "]}";
    }

    static String obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(str(kv[i]) + ":" + (kv[i + 1] instanceof Number ? kv[i + 1] : str(kv[i + 1])));
        return j.toString();
    }

    static String str(Object o) { return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}

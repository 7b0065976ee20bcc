/*
 * FinanceHost: a small local replacement for the finance web host that the app's Config.api names.
 * That host can't be had here, so this server stands in for it in tests and demos. Plain JDK only;
 * it also runs alone with Java's single-file launch:
 *
 *   java stubs/financehost/FinanceHost.java [port] [dataFile]
 *   (defaults: port 8089, data file stubs/financehost/data.tsv relative to the working directory)
 *
 * It binds 127.0.0.1 and matches requests on the LAST path segment only, so any base URL such as
 * http://127.0.0.1:PORT/v7/Finance/ works. Query parameters are URL-decoded. Every answer is built
 * from the data file and the request's parameters; "l" (locale) is accepted and ignored.
 *
 *   quotes?s=A,B,C          {"closed":bool,"quotes":[{Symbol,LastTradePriceOnly,Change,DaysRange,Open}]}
 *                           one per code asked, in the order asked; unknown codes left out
 *   chains?news=true|false  {"chains":{name:code},"diffs":[{n,p,c,ylh}]} and "news":[...] if news=true
 *   commodities?c=filter    {"r":[{r,n,p,s,c,f}]}; non-empty c keeps rows whose n or r contains it
 *                           (case-insensitive)
 *   news                    {"rows":[{head,net,url,id,pub,bgColor,imgText,textColor}]}, newest first
 *   chart?b=key&r=range     {"rows":[{l,v,o,h,lo,vo}]}, oldest first; v/o/h/lo strings, vo integer.
 *                           Ranges are measured back from the benchmark's newest bar (not from now):
 *                           day = 24 h, week = 7 days, one row per bar, labels "dd.MM.yyyy HH:mm:ss";
 *                           7day / month / year = last 7 / 31 / 365 UTC days, one row per day
 *                           (first open, max high, min low, last close, summed volume), labels
 *                           "dd.MM.yyyy". Unknown benchmark -> 404, unknown range -> 400.
 *   webnews                 text/html page listing the news heads as links
 *   anything else           404. JSON answers use application/json; charset=utf-8.
 *
 * Data file: UTF-8 text, one record per line, fields separated by TAB, first field the record type.
 * Blank lines and lines starting with '#' are ignored; missing trailing fields read as "".
 *   market     open|closed                                        ("closed" in quotes)
 *   chain      name  code                                         (e.g. chain brent BZN26.NYM)
 *   quote      symbol  last  change  daysRange  open
 *   diff       name  p  c  ylh                                    (p/c empty for wti/brent/gas)
 *   commodity  realName  name  price  symbol  change  unit        (symbol "CHAIN|SYMBOL" or plain)
 *   news       ageMinutes  id  net  url  bgColor  imgText  textColor  head
 *              (pub = now minus ageMinutes, "dd.MM.yyyy HH:mm:ss" UTC)
 *   chart      key  time  open  high  low  close  volume          (time UTC "dd.MM.yyyy HH:mm[:ss]")
 */
package financehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class FinanceHost {
    private static final DateTimeFormatter IN_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm[:ss]");
    private static final DateTimeFormatter OUT_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter OUT_DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Map<String, Integer> MIN_FIELDS = Map.of("market", 2, "chain", 3, "quote", 2,
            "diff", 2, "commodity", 3, "news", 2, "chart", 8);

    private record Bar(LocalDateTime t, BigDecimal o, BigDecimal h, BigDecimal l, BigDecimal c, long v) {}

    private final int requestedPort;
    private final String dataFile;
    private final List<String[]> records = new ArrayList<>();
    private final Map<String, List<Bar>> charts = new HashMap<>();
    private HttpServer server;

    /** port 0 = any free port. Nothing is read or bound until {@link #start()}. */
    public FinanceHost(int port, String dataFilePath) {
        this.requestedPort = port;
        this.dataFile = dataFilePath;
    }

    public static void main(String[] args) throws IOException {
        FinanceHost host = new FinanceHost(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/financehost/data.tsv");
        host.start();
        System.out.println("FinanceHost listening on http://127.0.0.1:" + host.getPort() + "/ (data: " + host.dataFile + ")");
    }

    /** Reads the data file (failing on a malformed record) and starts serving. */
    public synchronized void start() throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The bound port once started (useful with port 0), otherwise the requested one. */
    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // ---- data file ----

    private void load() throws IOException {
        records.clear();
        charts.clear();
        List<String> lines = Files.readAllLines(Path.of(dataFile), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] r = line.split("\t", -1);
            Integer min = MIN_FIELDS.get(r[0]);
            if (min == null || r.length < min)
                throw new IOException(dataFile + ":" + (i + 1) + ": unknown record type or too few fields");
            try {
                if (r[0].equals("chart")) {
                    charts.computeIfAbsent(r[1], k -> new ArrayList<>()).add(new Bar(LocalDateTime.parse(r[2].trim(), IN_TIME),
                            new BigDecimal(r[3].trim()), new BigDecimal(r[4].trim()), new BigDecimal(r[5].trim()),
                            new BigDecimal(r[6].trim()), Long.parseLong(r[7].trim())));
                } else if (r[0].equals("news")) {
                    Long.parseLong(r[1].trim());
                }
            } catch (RuntimeException e) {
                throw new IOException(dataFile + ":" + (i + 1) + ": " + e.getMessage(), e);
            }
            records.add(r);
        }
        charts.values().forEach(list -> list.sort(Comparator.comparing(Bar::t)));
    }

    private List<String[]> of(String type) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : records) if (r[0].equals(type)) out.add(r);
        return out;
    }

    private static String f(String[] r, int i) {
        return i < r.length ? r[i] : "";
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, "application/json", error("only GET is supported"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (endpoint) {
                case "quotes" -> send(ex, 200, "application/json", quotes(q.getOrDefault("s", "")));
                case "chains" -> send(ex, 200, "application/json", chains("true".equalsIgnoreCase(q.get("news"))));
                case "commodities" -> send(ex, 200, "application/json", commodities(q.getOrDefault("c", "")));
                case "news" -> send(ex, 200, "application/json", "{\"rows\":" + newsArray() + "}");
                case "chart" -> chart(ex, q.getOrDefault("b", ""), q.getOrDefault("r", ""));
                case "webnews" -> send(ex, 200, "text/html", webNews());
                default -> send(ex, 404, "application/json", error("unknown endpoint: " + endpoint));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- endpoints ----

    private String quotes(String symbols) {
        boolean closed = of("market").stream().anyMatch(r -> r[1].trim().equalsIgnoreCase("closed"));
        StringJoiner out = new StringJoiner(",", "[", "]");
        List<String[]> quotes = of("quote");
        for (String s : symbols.split(",")) {
            for (String[] r : quotes) {
                if (!s.isBlank() && r[1].equals(s.trim())) {
                    out.add(obj("Symbol", r[1], "LastTradePriceOnly", f(r, 2), "Change", f(r, 3),
                            "DaysRange", f(r, 4), "Open", f(r, 5)));
                    break;
                }
            }
        }
        return "{\"closed\":" + closed + ",\"quotes\":" + out + "}";
    }

    private String chains(boolean withNews) {
        StringJoiner chains = new StringJoiner(",", "{", "}");
        for (String[] r : of("chain")) chains.add(json(r[1]) + ":" + json(f(r, 2)));
        StringJoiner diffs = new StringJoiner(",", "[", "]");
        for (String[] r : of("diff")) diffs.add(obj("n", r[1], "p", f(r, 2), "c", f(r, 3), "ylh", f(r, 4)));
        return "{\"chains\":" + chains + ",\"diffs\":" + diffs + (withNews ? ",\"news\":" + newsArray() : "") + "}";
    }

    private String commodities(String filter) {
        String needle = filter.trim().toLowerCase(Locale.ROOT);
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (String[] r : of("commodity")) {
            if (needle.isEmpty() || r[1].toLowerCase(Locale.ROOT).contains(needle) || r[2].toLowerCase(Locale.ROOT).contains(needle))
                out.add(obj("r", r[1], "n", r[2], "p", f(r, 3), "s", f(r, 4), "c", f(r, 5), "f", f(r, 6)));
        }
        return "{\"r\":" + out + "}";
    }

    /** News rows newest first, each as {head,net,url,id,pub,bgColor,imgText,textColor}. */
    private List<String[]> newsRows() {
        List<String[]> rows = of("news");
        rows.sort(Comparator.comparingLong(r -> Long.parseLong(r[1].trim())));
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows) {
            String pub = now.minusMinutes(Long.parseLong(r[1].trim())).format(OUT_TIME);
            out.add(new String[]{f(r, 8), f(r, 3), f(r, 4), f(r, 2), pub, f(r, 5), f(r, 6), f(r, 7)});
        }
        return out;
    }

    private String newsArray() {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (String[] n : newsRows())
            out.add(obj("head", n[0], "net", n[1], "url", n[2], "id", n[3], "pub", n[4], "bgColor", n[5],
                    "imgText", n[6], "textColor", n[7]));
        return out.toString();
    }

    private String webNews() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>News</title></head>\n<body><h1>News</h1>\n<ul>\n");
        for (String[] n : newsRows())
            sb.append("<li><a href=\"").append(html(n[2])).append("\">").append(html(n[0])).append("</a> <small>")
              .append(html(n[1])).append(", ").append(html(n[4])).append(" UTC</small></li>\n");
        return sb.append("</ul>\n</body></html>\n").toString();
    }

    private void chart(HttpExchange ex, String benchmark, String range) throws IOException {
        List<Bar> bars = charts.get(benchmark);
        if (bars == null || bars.isEmpty()) {
            send(ex, 404, "application/json", error("unknown benchmark: " + benchmark));
            return;
        }
        LocalDateTime newest = bars.get(bars.size() - 1).t();
        int days;
        switch (range) {
            case "day", "week" -> {
                LocalDateTime from = range.equals("day") ? newest.minusHours(24) : newest.minusDays(7);
                StringJoiner out = new StringJoiner(",", "[", "]");
                for (Bar b : bars) if (b.t().isAfter(from)) out.add(row(b.t().format(OUT_TIME), b));
                send(ex, 200, "application/json", "{\"rows\":" + out + "}");
                return;
            }
            case "7day" -> days = 7;
            case "month" -> days = 31;
            case "year" -> days = 365;
            default -> {
                send(ex, 400, "application/json", error("unknown range: " + range));
                return;
            }
        }
        LocalDate first = newest.toLocalDate().minusDays(days - 1);
        Map<LocalDate, Bar> perDay = new LinkedHashMap<>();
        for (Bar b : bars) {
            if (b.t().toLocalDate().isBefore(first)) continue;
            perDay.merge(b.t().toLocalDate(), b, (a, n) -> new Bar(a.t(), a.o(), a.h().max(n.h()), a.l().min(n.l()), n.c(), a.v() + n.v()));
        }
        StringJoiner out = new StringJoiner(",", "[", "]");
        perDay.forEach((day, b) -> out.add(row(day.format(OUT_DAY), b)));
        send(ex, 200, "application/json", "{\"rows\":" + out + "}");
    }

    private static String row(String label, Bar b) {
        return "{\"l\":" + json(label) + ",\"v\":" + json(b.c().toPlainString()) + ",\"o\":" + json(b.o().toPlainString())
                + ",\"h\":" + json(b.h().toPlainString()) + ",\"lo\":" + json(b.l().toPlainString()) + ",\"vo\":" + b.v() + "}";
    }

    // ---- JSON / HTML text ----

    private static String error(String message) {
        return obj("error", message);
    }

    /** A JSON object of string values from alternating keys and values. */
    private static String obj(String... kv) {
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) out.add(json(kv[i]) + ":" + json(kv[i + 1]));
        return out.toString();
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}

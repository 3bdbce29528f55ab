/*
 * Stand-in for the rental backend (https://api.example/rental/proxy/android), which cannot be had
 * here. It speaks the app's binary protocol over HTTPS on 127.0.0.1:443 and computes every answer
 * from the request and the plain data files in stubs/server/data.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RentalServer {

    static final int NO_MATCH = 1, TOWNS = 2, STATIONS = 3, COUNTRIES = 4, OFFERS = 5, RESERVATION = 6,
            CANCELLATION = 7, DETAILS = 8, RETURNED = 11, PING = 12;
    static final long DAY = 24L * 60 * 60 * 1000;
    static final String ID_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";

    /** Thrown to answer with one of the app's error codes. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    /** A booking kept under its id: the request's parameters, the price and whether it is cancelled. */
    static class Booking {
        Map<String, String> request;
        double rate;
        boolean cancelled;
    }

    private static final Map<String, Booking> bookings = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println("rental server on https://127.0.0.1:443/rental/proxy/android");
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls only point it at the data folder. */
    public static synchronized void start(File dataFolder) throws Exception {
        use(dataFolder);
        if (System.getProperty("stub.server.running") != null)
            return;
        String store = System.getProperty("stub.server.keystore", "target/server.p12");
        char[] password = System.getProperty("stub.server.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/rental/proxy/android", RentalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rental-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty("stub.server.running", "true");
    }

    /** Points the running server at another data folder; kept JVM-wide, as the server is. */
    public static void use(File dataFolder) {
        System.setProperty("stub.server.data", dataFolder.getPath());
    }

    static File data() {
        return new File(System.getProperty("stub.server.data"));
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            body = new byte[] { 0, 0, 4, '1', '0', '3', '2' };
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The parameters; only '&' separates them, since the usage statistics hold raw ';'. */
    static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    static byte[] answer(Map<String, String> q) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String cmd = q.getOrDefault("cmd", "");
        try {
            if (cmd.equals("ping")) {
                ping(out);
                return bytes.toByteArray();
            }
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            int type = reply(cmd, q, new DataOutputStream(payload));
            out.writeByte(1);
            out.writeByte(0);
            out.writeByte(type);
            out.write(payload.toByteArray());
            if (type == TOWNS || type == STATIONS || type == COUNTRIES || type == OFFERS || type == RESERVATION || type == DETAILS)
                campaign(out, q.get("lu"));
        } catch (Refusal r) {
            bytes.reset();
            out.writeByte(0);
            out.writeUTF(String.valueOf(r.code));
        }
        return bytes.toByteArray();
    }

    /** Writes the payload of the reply and gives its packet type. */
    static int reply(String cmd, Map<String, String> q, DataOutputStream out) throws IOException, Refusal {
        switch (cmd) {
            case "geo":
                return geo(q, out);
            case "text":
                return text(q.getOrDefault("q", ""), out);
            case "list":
                return list(q, out);
            case "station":
                return details(station(q.get("q")), out);
            case "offer":
                return offer(q, out);
            case "book":
                return book(q, out);
            case "retres":
                return retrieve(q, out);
            case "cancel":
                return cancel(q);
            default:
                throw new Refusal(1032);
        }
    }

    // ---- data

    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data(), file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    static Map<String, String> settings(String file) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        for (String[] row : rows(file)) {
            String line = String.join("|", row);
            int eq = line.indexOf('=');
            String key = line.substring(0, eq);
            result.merge(key, line.substring(eq + 1), (a, b) -> a + "\n" + b);
        }
        return result;
    }

    static String[] station(String id) throws IOException, Refusal {
        for (String[] s : rows("stations.txt"))
            if (s[0].equals(id))
                return s;
        throw new Refusal(1011);
    }

    static String[] car(String sipp) throws IOException {
        for (String[] c : rows("cars.txt"))
            if (c[0].equals(sipp))
                return c;
        return null;
    }

    static Date date(String text) throws Refusal {
        try {
            return new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(text);
        } catch (ParseException | NullPointerException e) {
            throw new Refusal(1005);
        }
    }

    // ---- station search

    static int geo(Map<String, String> q, DataOutputStream out) throws IOException, Refusal {
        double lat, lon;
        int radius;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
            radius = Integer.parseInt(q.get("p"));
        } catch (RuntimeException e) {
            throw new Refusal(1031);
        }
        List<String[]> near = new ArrayList<>();
        for (String[] s : rows("stations.txt"))
            if (distance(lat, lon, Double.parseDouble(s[6]), Double.parseDouble(s[7])) <= radius)
                near.add(s);
        near.sort((a, b) -> Double.compare(distance(lat, lon, Double.parseDouble(a[6]), Double.parseDouble(a[7])),
                distance(lat, lon, Double.parseDouble(b[6]), Double.parseDouble(b[7]))));
        return stations(near, out);
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A city that matches gives its stations, several give the cities, else the stations named so. */
    static int text(String text, DataOutputStream out) throws IOException {
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty())
            return NO_MATCH;
        Map<String, String> cities = new LinkedHashMap<>();
        List<String[]> named = new ArrayList<>();
        for (String[] s : rows("stations.txt")) {
            if (s[3].toLowerCase(Locale.ROOT).contains(t))
                cities.put(s[3], s[8]);
            if (s[1].toLowerCase(Locale.ROOT).contains(t))
                named.add(s);
        }
        if (cities.size() > 1)
            return cities(cities, out);
        if (cities.size() == 1)
            return cityStations(cities.keySet().iterator().next(), cities.values().iterator().next(), out);
        return stations(named, out);
    }

    static int list(Map<String, String> q, DataOutputStream out) throws IOException, Refusal {
        String kind = q.getOrDefault("t", "");
        if (kind.equals("co")) {
            List<String[]> countries = rows("countries.txt");
            out.writeShort(countries.size());
            for (String[] c : countries) {
                out.writeUTF(c[0]);
                out.writeUTF(c[1]);
                out.writeUTF(c[2]);
            }
            return COUNTRIES;
        }
        if (kind.equals("ci")) {
            Map<String, String> cities = new LinkedHashMap<>();
            for (String[] s : rows("stations.txt"))
                if (s[8].equalsIgnoreCase(q.getOrDefault("q", "")))
                    cities.put(s[3], s[8]);
            return cities(cities, out);
        }
        if (kind.equals("st"))
            return cityStations(q.getOrDefault("q", ""), q.getOrDefault("c", ""), out);
        throw new Refusal(1032);
    }

    static int cities(Map<String, String> cities, DataOutputStream out) throws IOException {
        if (cities.isEmpty())
            return NO_MATCH;
        out.writeShort(cities.size());
        for (Map.Entry<String, String> city : cities.entrySet()) {
            out.writeUTF(city.getKey());
            out.writeUTF(city.getValue());
        }
        return TOWNS;
    }

    static int cityStations(String city, String country, DataOutputStream out) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String[] s : rows("stations.txt"))
            if (s[3].equalsIgnoreCase(city) && s[8].equalsIgnoreCase(country))
                found.add(s);
        return stations(found, out);
    }

    static int stations(List<String[]> stations, DataOutputStream out) throws IOException {
        if (stations.isEmpty())
            return NO_MATCH;
        out.writeShort(stations.size());
        for (String[] s : stations) {
            for (int i = 0; i < 6; i++)
                out.writeUTF(s[i]);
            out.writeDouble(Double.parseDouble(s[6]));
            out.writeDouble(Double.parseDouble(s[7]));
        }
        return STATIONS;
    }

    static int details(String[] s, DataOutputStream out) throws IOException {
        for (int i = 0; i < 6; i++)
            out.writeUTF(s[i]);
        out.writeUTF(s[9]);
        out.writeUTF(s[10]);
        out.writeUTF(s[11]);
        for (String day : s[12].split(","))
            for (String time : day.split("-"))
                out.writeUTF(time);
        String[] holidays = s[13].isEmpty() ? new String[0] : s[13].split(";");
        out.writeShort(holidays.length);
        for (String holiday : holidays)
            for (String field : holiday.split("~"))
                out.writeUTF(field);
        out.writeDouble(Double.parseDouble(s[6]));
        out.writeDouble(Double.parseDouble(s[7]));
        return DETAILS;
    }

    // ---- offers and bookings

    /** The rental days as the app counts them: more than 30 minutes into a day is a whole day. */
    static int days(Date pickup, Date ret) {
        return (int) Math.max(1, (ret.getTime() + 84600000L - pickup.getTime()) / DAY);
    }

    /** The checks every offer and booking passes: known stations and AWD, a period that is possible. */
    static double discount(Map<String, String> q) throws IOException, Refusal {
        station(q.get("pl"));
        station(q.get("rl"));
        Date pickup = date(q.get("pt")), ret = date(q.get("rt"));
        if (!ret.after(pickup) || pickup.getTime() < System.currentTimeMillis() - 60 * 60 * 1000)
            throw new Refusal(1005);
        if (days(pickup, ret) > 90)
            throw new Refusal(1007);
        String awd = q.getOrDefault("awd", "");
        if (awd.isEmpty())
            return 0;
        for (String[] a : rows("awd.txt"))
            if (a[0].equalsIgnoreCase(awd))
                return Double.parseDouble(a[1]) / 100;
        throw new Refusal(1003);
    }

    static double price(String[] car, Map<String, String> q, double discount) throws Refusal {
        double total = Double.parseDouble(car[8]) * days(date(q.get("pt")), date(q.get("rt"))) * (1 - discount);
        return Math.round(total * 100) / 100.0;
    }

    static int offer(Map<String, String> q, DataOutputStream out) throws IOException, Refusal {
        double discount = discount(q);
        List<String[]> cars = rows("cars.txt");
        out.writeShort(cars.size());
        for (String[] c : cars) {
            out.writeUTF(c[0]);
            out.writeUTF(c[1]);
            out.writeUTF(c[2]);
            out.writeUTF(c[3]);
            out.writeUTF(rateQualifier(discount));
            out.writeUTF(c[2].toUpperCase(Locale.ROOT).replace(' ', '_'));
            out.writeUTF(q.getOrDefault("awd", ""));
            carDetails(c, out);
            out.writeDouble(price(c, q, discount));
            out.writeUTF(c[9]);
            out.writeUTF("km");
            out.writeBoolean(true);
            blob(out, png(c[10]));
            terms(c, out);
        }
        List<String[]> extras = rows("extras.txt");
        out.writeByte(extras.size());
        for (String[] e : extras) {
            out.writeUTF(e[0]);
            out.writeUTF(e[1]);
            out.writeByte(Integer.parseInt(e[2]));
            out.writeUTF(e[3]);
            out.writeDouble(Double.parseDouble(e[4]));
            out.writeDouble(Double.parseDouble(e[5]));
            out.writeUTF(e[6]);
            out.writeUTF(e[7]);
            out.writeUTF(e[8]);
        }
        return OFFERS;
    }

    static String rateQualifier(double discount) {
        return discount > 0 ? "DISC" + Math.round(discount * 100) : "STD";
    }

    /** Seats, luggage, doors, then the nine equipment flags. */
    static void carDetails(String[] c, DataOutputStream out) throws IOException {
        out.writeInt(Integer.parseInt(c[4]));
        out.writeInt(Integer.parseInt(c[5]));
        out.writeInt(Integer.parseInt(c[6]));
        for (char flag : c[7].toCharArray())
            out.writeBoolean(flag == '1');
    }

    static void terms(String[] c, DataOutputStream out) throws IOException {
        String[] terms = c[11].split(";");
        out.writeShort(terms.length);
        for (String term : terms)
            out.writeUTF(term);
    }

    static int book(Map<String, String> q, DataOutputStream out) throws IOException, Refusal {
        double discount = discount(q);
        String[] car = car(q.get("cat"));
        if (car == null || q.getOrDefault("ln", "").isEmpty() || q.getOrDefault("fn", "").isEmpty())
            throw new Refusal(1023);
        for (String[] a : rows("awd.txt"))
            if (a[0].equalsIgnoreCase(q.getOrDefault("awd", "")) && a[2].equals("y") && q.getOrDefault("cost", "").isEmpty())
                throw new Refusal(1009);
        String id = q.get("id");
        if (id != null) {
            Booking old = bookings.get(id);
            if (old == null || old.cancelled)
                throw new Refusal(1027);
            if (!old.request.get("ln").equalsIgnoreCase(q.get("ln")))
                throw new Refusal(1024);
        } else {
            do {
                StringBuilder made = new StringBuilder();
                for (int i = 0; i < 11; i++)
                    made.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
                id = made.toString();
            } while (bookings.containsKey(id));
        }
        Booking booking = new Booking();
        booking.request = new HashMap<>(q);
        booking.rate = price(car, q, discount);
        bookings.put(id, booking);
        out.writeUTF(id);
        out.writeUTF(id);
        return RESERVATION;
    }

    static Booking booking(Map<String, String> q) {
        Booking booking = bookings.get(q.getOrDefault("id", "").toUpperCase(Locale.ROOT));
        return booking != null && booking.request.get("ln").equalsIgnoreCase(q.getOrDefault("ln", "")) ? booking : null;
    }

    static int retrieve(Map<String, String> q, DataOutputStream out) throws IOException, Refusal {
        Booking booking = booking(q);
        if (booking == null)
            return NO_MATCH;
        Map<String, String> r = booking.request;
        out.writeUTF(q.get("id").toUpperCase(Locale.ROOT));
        out.writeUTF(r.get("fn"));
        out.writeUTF(r.get("ln"));
        out.writeUTF(r.getOrDefault("st", ""));
        out.writeUTF((r.getOrDefault("pc", "") + " " + r.getOrDefault("c", "")).trim());
        out.writeUTF("");
        out.writeUTF(r.getOrDefault("rq", ""));
        out.writeUTF(r.getOrDefault("rc", ""));
        out.writeUTF(r.getOrDefault("awd", ""));
        String[] car = car(r.get("cat"));
        out.writeUTF(car[0]);
        out.writeBoolean(true);
        out.writeUTF(car[1]);
        out.writeUTF(car[2]);
        out.writeUTF(car[3]);
        carDetails(car, out);
        blob(out, png(car[10]));
        out.writeUTF("km");
        out.writeBoolean(true);
        out.writeDouble(booking.rate);
        out.writeUTF(car[9]);
        terms(car, out);
        out.writeUTF(r.get("pt"));
        out.writeUTF(r.get("rt"));
        for (String id : new String[] { r.get("pl"), r.get("rl") }) {
            String[] s = station(id);
            out.writeUTF(s[0]);
            out.writeBoolean(true);
            for (int i = 1; i < 6; i++)
                out.writeUTF(s[i]);
            out.writeDouble(Double.parseDouble(s[6]));
            out.writeDouble(Double.parseDouble(s[7]));
        }
        return RETURNED;
    }

    static int cancel(Map<String, String> q) throws Refusal {
        Booking booking = booking(q);
        if (booking == null)
            return NO_MATCH;
        if (booking.cancelled)
            throw new Refusal(1001);
        booking.cancelled = true;
        return CANCELLATION;
    }

    // ---- campaign and ping

    /** The campaign when the client's copy (lu) is older than the data's, "unchanged" else. */
    static void campaign(DataOutputStream out, String lastUpdate) throws IOException {
        File file = new File(data(), "campaign.txt");
        if (!file.exists()) {
            out.writeByte(1);
            return;
        }
        Map<String, String> c = settings("campaign.txt");
        try {
            if (lastUpdate != null && !new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastUpdate)
                    .before(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.get("updated")))) {
                out.writeByte(0);
                return;
            }
        } catch (ParseException e) {
            // an unreadable lu counts as no copy
        }
        out.writeByte(2);
        out.writeUTF(c.get("start"));
        out.writeUTF(c.get("end"));
        out.writeUTF(c.get("name"));
        blob(out, png(c.get("colour")));
        out.writeUTF(c.get("html"));
        String[] links = c.getOrDefault("link", "").isEmpty() ? new String[0] : c.get("link").split("\n");
        out.writeShort(links.length);
        for (String link : links) {
            String[] l = link.split("\\|");
            out.writeUTF(l[0]);
            out.writeInt(Integer.parseInt(l[1]));
            if (l[1].equals("1")) {
                out.writeUTF(l[2]);
            } else if (l[1].equals("2")) {
                out.writeUTF(l[2]);
                out.writeShort(1);
                out.writeUTF(l[3]);
                out.writeUTF(l[4]);
            }
        }
        out.writeByte(Integer.parseInt(c.get("place")));
    }

    static void ping(DataOutputStream out) throws IOException {
        Map<String, String> p = settings("ping.txt");
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(PING);
        int status = Integer.parseInt(p.get("status"));
        out.writeByte(status);
        if (status != 0)
            for (String key : new String[] { "title", "message", "positive", "negative", "url" })
                out.writeUTF(p.getOrDefault(key, ""));
    }

    // ---- images

    static void blob(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    /** A small PNG of one solid colour (RRGGBB). */
    static byte[] png(String colour) throws IOException {
        BufferedImage image = new BufferedImage(145, 95, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Integer.parseInt(colour, 16));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}

// Stand-in for the broker's trading server: a small working replacement the app and its tests talk to.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stub of the broker's trading server on the JDK's HttpServer. Every call is a GET on /NAME with a
 * query; every reply is plain UTF-8 text with status 200. State is loaded from the seed folder at
 * start and changed in memory only; pass codes and new passwords are "sent" by appending a line
 * {@code <instant>;PASSCODE|PASSWORD;<user>;<value>} to the outbox file.
 */
public final class StubServer {
    static final String LOGOUT = "logout";
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final SecureRandom RND = new SecureRandom();

    static final class User {
        String name, pass, pin, email, mobile, code, broker, passCode;
        int ident;
        List<String> accounts, history = new ArrayList<>();
        Instant lastChange, passCodeAt;
    }

    static final class Order {
        String no, acc, scrip, market, side, time;
        long vol, rem;
        double price;
        boolean cancelled;

        boolean open() {
            return !cancelled && rem > 0;
        }
    }

    static final class Session {
        String user, guid;
        boolean ended;
        Set<String> delivered = new HashSet<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path outbox;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Logs kept as {account, row as sent}: trade, activity, collateral, openposition. */
    private final Map<String, List<String[]>> logs = new HashMap<>();
    private final List<String[]> scrips, exposure, messages, indices;
    private long maxOrder;
    private Duration skew = Duration.ZERO;

    private StubServer(int port, Path data, Path outbox) throws IOException {
        this.outbox = outbox;
        for (String[] r : read(data, "users.txt", -1)) {
            User u = new User();
            u.name = r[0];
            u.pass = r[1];
            u.ident = Integer.parseInt(r[2]);
            u.pin = r[3].equals("-") ? null : r[3];
            u.email = r[4];
            u.mobile = r[5];
            u.code = r[6];
            u.broker = r[7];
            u.accounts = Arrays.asList(r[8].split(","));
            users.put(u.name, u);
        }
        for (String[] r : read(data, "orders.txt", -1)) {
            Order o = new Order();
            o.no = r[0];
            o.acc = r[1];
            o.scrip = r[2];
            o.market = r[3];
            o.side = r[4];
            o.vol = Long.parseLong(r[5]);
            o.price = Double.parseDouble(r[6]);
            o.rem = Long.parseLong(r[7]);
            o.time = r[8];
            orders.put(o.no, o);
            bump(o.no);
        }
        logs.put("trade", read(data, "trades.txt", 2));
        logs.put("activity", read(data, "activity.txt", 2));
        logs.put("collateral", read(data, "collateral.txt", 2));
        logs.put("openposition", read(data, "positions.txt", 2));
        for (String[] r : logs.get("trade")) bump(r[1].split(";")[2]);
        for (String[] r : logs.get("activity")) {
            String[] f = r[1].split(";");
            bump(f[4]);
            bump(f[5]);
        }
        scrips = read(data, "scrips.txt", -1);
        exposure = read(data, "exposure.txt", -1);
        messages = read(data, "messages.txt", 3);
        indices = read(data, "indices.txt", 1);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh copy of the seed; port 0 picks any free port. */
    public static StubServer start(int port, Path dataDir, Path outbox) throws IOException {
        return new StubServer(port, dataDir, outbox);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Moves the server's clock forward, to age pass codes (30 minutes) and password changes (24 hours). */
    public synchronized void advanceClock(Duration d) {
        skew = skew.plus(d);
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8088;
        Path data = Path.of(a.length > 1 ? a[1] : "stubs/data");
        Path out = Path.of(a.length > 2 ? a[2] : "target/stub-outbox.txt");
        StubServer s = start(port, data, out);
        System.out.println("Stub trading server (stand-in for the broker's server) listening on http://localhost:"
                + s.port() + "/ (seed " + data + ", outbox " + out + ")");
    }

    private static List<String[]> read(Path dir, String file, int limit) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (!l.isBlank() && !l.startsWith("#")) out.add(l.strip().split(";", limit));
        }
        return out;
    }

    private void bump(String no) {
        try {
            maxOrder = Math.max(maxOrder, Long.parseLong(no));
        } catch (NumberFormatException ignored) {
        }
    }

    private Instant now() {
        return Instant.now().plus(skew);
    }

    private String hms() {
        return HMS.format(now().atZone(ZoneId.systemDefault()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                    q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            reply = dispatch(ex.getRequestURI().getPath().substring(1), q);
        } catch (RuntimeException e) {
            reply = "Fail|Request could not be processed!";
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    synchronized String dispatch(String name, Map<String, String> q) {
        if (name.equals("Login")) return login(q);
        if (name.equals("ForgotPassword")) return forgot(q);
        Session s = sessions.get(q.get("SESSION_ID"));
        if (s == null || s.ended || !s.guid.equals(StubCrypto.dec(q.get("GUID")))) return LOGOUT;
        User u = users.get(s.user);
        switch (name) {
            case "LogOut":
                s.ended = true;
                return "Success";
            case "ScripList":
                return join(scrips, 4);
            case "PingPong":
                StringBuilder sb = new StringBuilder();
                for (String[] m : messages) {
                    if (s.delivered.add(m[0])) sb.append(sb.length() > 0 ? "|" : "").append(String.join(";", m));
                }
                return sb.toString();
            case "ExStatsFeed":
                List<String> recs = new ArrayList<>();
                for (String[] r : indices) recs.add(r[0]);
                return String.join("$", recs);
            case "LogsServletAndroidPlain":
            case "LogsServletPlain":
                return log(u, q);
            case "ExposurePlain":
                return exposure(u, q.get("account"));
            case "CancelOrderInfoPlain":
                return orderInfo(u, StubCrypto.dec(q.get("orderNo")));
            case "cancelOrder":
                return cancel(u, StubCrypto.dec(q.get("origorderno")), StubCrypto.dec(q.get("orderno")));
            case "PlaceOrder":
                return place(u, q);
            case "ChangePassword":
                return changePassword(u, q);
            case "GetPassCode":
                return passCode(u, q);
            case "CreatePin":
                return createPin(u, q);
            case "ChangePin":
                return changePin(u, q);
            default:
                return "Fail|Unknown request " + name;
        }
    }

    private String login(Map<String, String> q) {
        User u = users.get(StubCrypto.dec(q.get("userid")));
        String guid = StubCrypto.dec(q.get("GUID"));
        if (u == null || !u.pass.equals(StubCrypto.dec(q.get("password")))) return "Fail|Invalid user name or password!";
        if (guid == null) return "Fail|Invalid device identifier!";
        Session s = new Session();
        s.user = u.name;
        s.guid = guid;
        byte[] id = new byte[16];
        RND.nextBytes(id);
        String sid = String.format("%032x", new java.math.BigInteger(1, id));
        sessions.put(sid, s);
        return String.join("|", "Success", "" + u.ident, sid, u.code, u.broker, "" + (maxOrder + 1),
                String.join(",", u.accounts));
    }

    private String forgot(Map<String, String> q) {
        User u = users.get(StubCrypto.dec(q.get("UserID")));
        String email = StubCrypto.dec(q.get("Email"));
        if (u == null || email == null || !u.email.equalsIgnoreCase(email.trim()))
            return "Fail|Unable to send new password on your registered email address!";
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        List<Character> cs = new ArrayList<>();
        cs.add(chars.charAt(RND.nextInt(24)));
        cs.add(chars.charAt(24 + RND.nextInt(25)));
        cs.add(chars.charAt(49 + RND.nextInt(8)));
        for (int i = 8 + RND.nextInt(5); cs.size() < i; ) cs.add(chars.charAt(RND.nextInt(chars.length())));
        Collections.shuffle(cs, RND);
        StringBuilder p = new StringBuilder();
        cs.forEach(p::append);
        setPassword(u, p.toString());
        send("PASSWORD", u, p.toString());
        return "Success|Your new password has been sent to your registered email address!";
    }

    private void setPassword(User u, String p) {
        u.history.add(0, u.pass);
        if (u.history.size() > 5) u.history.remove(5);
        u.pass = p;
    }

    private synchronized void send(String kind, User u, String value) {
        try {
            if (outbox.getParent() != null) Files.createDirectories(outbox.getParent());
            Files.writeString(outbox, now() + ";" + kind + ";" + u.name + ";" + value + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(List<String[]> rows, int width) {
        List<String> out = new ArrayList<>();
        for (String[] r : rows) out.add(String.join(";", Arrays.copyOf(r, width)));
        return String.join("|", out);
    }

    private static String num(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** Paged log: pageNo is 1-based, rows (pageNo-1)*recordSize onwards; ^TOTAL^ counts all rows of the account. */
    private String log(User u, Map<String, String> q) {
        String acc = q.getOrDefault("acc", ""), name = q.getOrDefault("logname", "").toLowerCase(Locale.ROOT);
        List<String> rows = new ArrayList<>();
        if (u.accounts.contains(acc)) {
            if (name.equals("outstanding")) {
                for (Order o : orders.values()) {
                    if (o.acc.equals(acc) && o.open())
                        rows.add(String.join(";", o.scrip, o.market, o.no, o.time, o.side, num(o.price), "" + o.rem, o.no));
                }
            } else {
                for (String[] r : logs.getOrDefault(name, List.of())) if (r[0].equals(acc)) rows.add(r[1]);
            }
            // Seed files and new events are oldest first; order logs list the newest first.
            if (!name.equals("collateral") && !name.equals("openposition")) Collections.reverse(rows);
        }
        int size = Math.max(1, intOr(q.get("recordSize"), 15)), page = Math.max(1, intOr(q.get("pageNo"), 1));
        StringBuilder sb = new StringBuilder("^" + rows.size() + "^");
        for (long i = (long) (page - 1) * size; i < Math.min(rows.size(), (long) page * size); i++)
            sb.append('|').append(rows.get((int) i));
        return sb.toString();
    }

    private static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Triple-nested JSON arrays held as strings: [ "[ \"[titles]\", \"[values]\" ]", ... ]. */
    private String exposure(User u, String acc) {
        List<String> groups = new ArrayList<>();
        for (String[] r : exposure) {
            if (!r[0].equals(acc) || !u.accounts.contains(acc)) continue;
            List<String> titles = new ArrayList<>(), values = new ArrayList<>();
            for (int i = 1; i < r.length; i++) {
                int eq = r[i].indexOf('=');
                titles.add(r[i].substring(0, eq));
                values.add(r[i].substring(eq + 1));
            }
            groups.add(jsonArray(List.of(jsonArray(titles), jsonArray(values))));
        }
        return jsonArray(groups);
    }

    private static String jsonArray(List<String> items) {
        StringBuilder sb = new StringBuilder("[");
        for (String s : items) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append(']').toString();
    }

    private Order own(User u, String no) {
        Order o = no == null ? null : orders.get(no);
        return o != null && u.accounts.contains(o.acc) ? o : null;
    }

    private String orderInfo(User u, String no) {
        Order o = own(u, no);
        if (o == null) return "Order not found!";
        return String.join("|", o.side, o.market, "Limit", o.scrip, "" + o.vol, num(o.price), o.acc, StubCrypto.enc(o.no));
    }

    private void activity(Order o, String clientNo, String action, long remaining) {
        logs.get("activity").add(new String[] {o.acc, String.join(";", o.scrip, o.market, hms(), o.side, o.no, clientNo,
                action, num(o.price), "" + o.vol, "" + (o.vol - o.rem), "" + remaining)});
    }

    private String cancel(User u, String no, String newNo) {
        Order o = own(u, no);
        if (o == null) return "Order not found!";
        if (o.cancelled) return "Order " + no + " is already cancelled!";
        if (!o.open()) return "Order " + no + " is already filled!";
        o.cancelled = true;
        if (newNo == null) newNo = no;
        bump(newNo);
        activity(o, newNo, "Cancelled", 0);
        return "Order " + no + " cancelled successfully.";
    }

    private String place(User u, Map<String, String> q) {
        if (u.pin == null) return "Fail|PIN not created";
        if (!u.pin.equals(StubCrypto.dec(q.get("pin")))) return "Fail|Invalid PIN!";
        String acc = q.getOrDefault("account", ""), scrip = q.getOrDefault("scrip", ""), market = q.getOrDefault("market", "");
        String side = q.getOrDefault("side", "").toUpperCase(Locale.ROOT);
        if (!u.accounts.contains(acc)) return "Fail|Invalid account!";
        boolean known = false;
        for (String[] s : scrips) known |= s[0].equals(scrip) && s[1].equals(market);
        if (!known) return "Fail|Unknown scrip or market!";
        if (!side.equals("B") && !side.equals("S") && !side.equals("BUY") && !side.equals("SELL"))
            return "Fail|Side must be B or S!";
        long vol;
        double price;
        try {
            vol = Long.parseLong(q.getOrDefault("volume", "").trim());
        } catch (NumberFormatException e) {
            vol = 0;
        }
        if (vol <= 0) return "Fail|Volume must be a positive whole number!";
        try {
            price = Double.parseDouble(q.getOrDefault("price", "").trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (!(price > 0) || Double.isInfinite(price)) return "Fail|Price must be positive!";
        String no = StubCrypto.dec(q.get("orderno"));
        if (no == null || !no.matches("\\d{1,18}")) return "Fail|Invalid order number!";
        if (orders.containsKey(no)) return "Fail|Duplicate order number " + no + "!";
        Order o = new Order();
        o.no = no;
        o.acc = acc;
        o.scrip = scrip;
        o.market = market;
        o.side = side.startsWith("B") ? "Buy" : "Sell";
        o.vol = o.rem = vol;
        o.price = price;
        o.time = hms();
        orders.put(no, o);
        bump(no);
        activity(o, no, "New", vol);
        return "Success|Order " + no + " placed successfully.";
    }

    private String changePassword(User u, Map<String, String> q) {
        String who = StubCrypto.dec(q.get("userid"));
        if (who != null && !who.equals(u.name)) return "User not exist";
        if (!u.pass.equals(StubCrypto.dec(q.get("currentpass")))) return "Invalid old password";
        String np = StubCrypto.dec(q.get("changepass"));
        if (np == null || np.isEmpty()) return "Fail|New password is empty!";
        boolean must = "must".equalsIgnoreCase(q.get("changeType"));
        if (!must && u.lastChange != null && now().isBefore(u.lastChange.plus(Duration.ofHours(24))))
            return "You cannot change password more than once in 24 hours";
        if (np.equals(u.pass) || u.history.contains(np)) return "New password must not match previous six passwords";
        setPassword(u, np);
        u.lastChange = now();
        // 10 and 12 also require a new PIN: they stay until ChangePin succeeds.
        if (u.ident == 3 || u.ident == 4 || u.ident == 11) u.ident = 0;
        return "Password changed successfully";
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private String passCode(User u, Map<String, String> q) {
        String email = StubCrypto.dec(q.get("email")), mobile = digits(StubCrypto.dec(q.get("mobile")));
        if (!u.pass.equals(StubCrypto.dec(q.get("password"))) || email == null || !u.email.equalsIgnoreCase(email.trim())
                || !digits(u.mobile).equals(mobile))
            return "Fail|Invalid password, email or mobile number!";
        u.passCode = "" + (100_000_000_000L + RND.nextLong(900_000_000_000L));
        u.passCodeAt = now();
        send("PASSCODE", u, u.passCode);
        return "Success|Pass Code has been sent to your registered email address and mobile number!";
    }

    private String createPin(User u, Map<String, String> q) {
        String code = StubCrypto.dec(q.get("passcode"));
        if (u.passCode == null || !u.passCode.equals(code == null ? null : code.trim())) return "Pass Code Not Matched";
        if (now().isAfter(u.passCodeAt.plus(Duration.ofMinutes(30)))) return "Pass Code Expire";
        String pin = StubCrypto.dec(q.get("newpin"));
        if (pin == null || !pin.equals(StubCrypto.dec(q.get("confirmpin")))) return "PIN and confirm PIN do not match";
        if (!pin.matches("\\d{4}")) return "PIN must be 4 digits";
        u.pin = pin;
        u.passCode = null;
        return "PIN Changed successfully";
    }

    private String changePin(User u, Map<String, String> q) {
        if (u.pin == null || !u.pin.equals(StubCrypto.dec(q.get("currentpin")))) return "Fail|Invalid current PIN!";
        String pin = StubCrypto.dec(q.get("newpin"));
        if (pin == null || !pin.matches("\\d{4}")) return "Fail|PIN must be 4 digits!";
        u.pin = pin;
        if (u.ident == 10 || u.ident == 12) u.ident = 0;
        return "Success|PIN changed successfully!";
    }
}

/*
 * Stand-in for the app's backend, which cannot be had here: a small in-memory HTTP server on
 * 127.0.0.1 that answers the app's requests as the app reads them, seeded from backend-data.json
 * beside this file. It is not the real server; it keeps members, markets, bets, staged sangam bets,
 * transactions and one-time passwords in memory for as long as it runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    public static final String DATA = "stubs/standin/backend-data.json";

    /** A bet as the backend keeps it. */
    public static class Bet {
        public final String userId, marketNo, marketName, game, openClose, number, points, date;

        Bet(String userId, JSONArray market, String game, String openClose, String number, String points, String date) {
            this.userId = userId;
            this.marketNo = market.optString(0);
            this.marketName = market.optString(1);
            this.game = game;
            this.openClose = openClose;
            this.number = number;
            this.points = points;
            this.date = date;
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new LinkedHashMap<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<Bet> bets = new ArrayList<>();
    public final List<JSONObject> staged = new ArrayList<>();
    public final List<JSONObject> withdrawals = new ArrayList<>();
    /** Faulty replies that tests set by "path Action"; each is sent in place of the real answer. */
    public final Map<String, Object> faults = new ConcurrentHashMap<>();
    /** Rows of date, id, credit, debit, balance, particulars, as the account statement reads them. */
    private final List<JSONObject> transactions = new ArrayList<>();
    private int nextTransaction = 1;

    public static Backend start() throws IOException, JSONException {
        return new Backend(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)), 0);
    }

    public Backend(JSONObject data, int port) throws IOException, JSONException {
        this.data = data;
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            double opening = m.getDouble("balance");
            m.put("balance", 0);
            if (opening > 0) {
                addTransaction(m, opening, 0, "Points Added");
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setVersion(String version) throws JSONException {
        data.put("version", version);
    }

    public synchronized JSONObject member(String key, String value) {
        JSONArray members = data.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (m.optString(key).equals(value == null ? null : value.trim())) {
                return m;
            }
        }
        return null;
    }

    public synchronized String balance(String userId) {
        return amount(member("id", userId).optDouble("balance"));
    }

    public synchronized List<JSONObject> transactions() {
        return new ArrayList<>(transactions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Object reply;
        try {
            synchronized (this) {
                if (path.equals("LoginDet/GenerateNewOTPForLogin")) {
                    reply = generateOtp(exchange.getRequestURI().getQuery().replaceFirst("^mobNo=", ""));
                } else {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JSONObject in = new JSONObject(body.isEmpty() ? "{}" : body);
                    String key = path + " " + in.optString("Action");
                    reply = faults.containsKey(key) ? faults.get(key) : answer(path, in);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, e.toString());
            return;
        }
        if (reply == null) {
            send(exchange, 404, "no such request: " + path);
        } else {
            send(exchange, 200, reply.toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String path, JSONObject in) throws JSONException {
        String action = path + " " + in.optString("Action");
        switch (path) {
            case "Register/SendRegisterSMS":
                messages.add(in);
                return new JSONObject().put("result", "true");
            case "LoginDet/VerifyOTPToLogOut":
                String otp = otps.get(in.optString("mobNo").trim());
                return new JSONObject().put("result", String.valueOf(otp != null && otp.equals(in.optString("otp"))));
        }
        switch (action) {
            case "Login.php LogCheck": {
                JSONObject m = member("mobile", in.optString("log_mob"));
                if (m == null || !m.getString("password").equals(in.optString("pass_w"))) {
                    return new JSONObject();
                }
                return reply("UseInfo", m.get("id"), m.get("name"), m.get("mobile"), m.get("role"), m.get("joinUnderId"));
            }
            case "Login.php ForgPass_in": {
                JSONObject m = member("mobile", in.optString("log_mob"));
                return m == null ? new JSONObject() : reply("ForgPass_out", m.get("id"), m.get("name"), m.get("mobile"), m.get("email"));
            }
            case "VersionCheck.php version_check_in":
                return reply("version_check_out", data.get("version"));
            case "GetWBalance.php get_wbal_in": {
                JSONObject m = member("id", in.optString("ufId"));
                return m == null ? new JSONObject() : reply("get_wbal_out", amount(m.getDouble("balance")));
            }
            case "MarketInfo.php mar_info": {
                JSONArray flat = new JSONArray();
                JSONArray markets = data.getJSONArray("markets");
                for (int i = 0; i < markets.length(); i++) {
                    JSONArray record = markets.getJSONArray(i);
                    for (int j = 0; j < record.length(); j++) {
                        flat.put(record.get(j));
                    }
                }
                return new JSONObject().put("mar_info", flat);
            }
            case "EditProfi.php sel_mem_in": {
                JSONObject m = member("id", in.optString("usid"));
                return m == null ? new JSONObject() : reply("sel_mem_out", m.get("mobile"), m.get("name"), m.get("email"),
                        m.get("whatsapp"), m.get("googlepay"), m.get("paytm"), m.get("phonepe"));
            }
            case "EditProfi.php upd_mem_in": {
                JSONObject m = member("id", in.optString("usid"));
                if (m == null) {
                    return new JSONObject();
                }
                m.put("name", in.optString("name")).put("email", in.optString("email")).put("whatsapp", in.optString("whats_app"))
                        .put("googlepay", in.optString("googlepay")).put("paytm", in.optString("paytm"))
                        .put("phonepe", in.optString("phonepe"));
                return reply("upd_mem_out", "ok");
            }
            case "Frin_set_rate.php get_game_rate_in": {
                JSONArray flat = new JSONArray();
                JSONArray rates = data.getJSONArray("rates");
                for (int i = 0; i < rates.length(); i++) {
                    flat.put(String.valueOf(i + 1)).put(rates.getJSONArray(i).get(0)).put(rates.getJSONArray(i).get(1));
                }
                return new JSONObject().put("get_game_rate_out", flat);
            }
            case "GameOn.php game_on_in":
                return todaysBets(in.optString("uid"));
            case "UseTransac.php user_transId_in": {
                JSONArray ids = new JSONArray();
                for (JSONObject t : transactions) {
                    if (t.getString("userId").equals(in.optString("usid"))) {
                        ids.put(t.getString("id"));
                    }
                }
                return ids.length() == 0 ? new JSONObject() : new JSONObject().put("user_transId_out", ids);
            }
            case "UseTransac.php user_wal_pag_in": {
                JSONArray rows = new JSONArray();
                for (String id : in.optString("PgTrnId").replaceAll("[()]", "").split(",")) {
                    for (JSONObject t : transactions) {
                        if (t.getString("id").equals(id) && t.getString("userId").equals(in.optString("usid"))) {
                            rows.put(t.get("date")).put(id).put(t.get("credit")).put(t.get("debit"))
                                    .put(t.get("balance")).put(t.get("particulars"));
                        }
                    }
                }
                return rows.length() == 0 ? new JSONObject() : new JSONObject().put("user_wal_pag_out", rows);
            }
            case "UseTransac.php user_withdraw_req_in": {
                JSONObject m = member("id", in.optString("usid"));
                double points = Double.parseDouble(in.optString("reqpoints"));
                if (m == null || points > m.getDouble("balance")) {
                    return new JSONObject();
                }
                withdrawals.add(in);
                addTransaction(m, 0, points, "Withdrawal Requested");
                return reply("user_withdraw_req_out", "Ok");
            }
            case "GetPatti.php get_patti_in":
                return new JSONObject().put("get_patti_out", pattis(in.optString("pattyp"), Integer.parseInt(in.optString("ank"))));
            case "PlayGame020123.php play_final_new_in": {
                List<String[]> pieces = new ArrayList<>();
                for (String piece : in.optString("num_point").split("/")) {
                    pieces.add(piece.split("-", 2));
                }
                return reply("play_final_new_out", placeBets(in, market(0, in.optString("mar_srn")), pieces));
            }
            case "EditProfile.php play_final_new_in": {
                List<String[]> pieces = new ArrayList<>();
                for (String number : in.optString("num_point").split("/")) {
                    if (!number.isEmpty()) {
                        pieces.add(new String[]{number, in.optString("point_put")});
                    }
                }
                return reply("play_temp_out", placeBets(in, market(1, in.optString("mar_srn")), pieces));
            }
            case "PlayGame020123.php play_temp_in": {
                JSONObject m = member("id", in.optString("uId"));
                if (m == null || market(0, in.optString("mar_srn")) == null) {
                    return new JSONObject();
                }
                staged.add(in);
                JSONArray rows = new JSONArray();
                for (JSONObject row : stagedFor(in)) {
                    rows.put(row.optString("trn_token")).put(row.optString("on_num")).put(row.optString("point_put"));
                }
                return new JSONObject().put("play_temp_out", rows);
            }
            case "PlayGame020123.php play_final_in": {
                List<String[]> pieces = new ArrayList<>();
                for (JSONObject row : stagedFor(in)) {
                    pieces.add(new String[]{row.optString("on_num"), row.optString("point_put")});
                }
                String result = pieces.isEmpty() ? "Nothing staged" : placeBets(in, market(0, in.optString("mar_srn")), pieces);
                if (result.equals("Ok")) {
                    staged.removeAll(stagedFor(in));
                }
                return reply("play_final_out", result);
            }
            case "PlayGame020123.php delete_temp":
                staged.removeAll(stagedFor(in));
                return reply("delete_temp_out", "Ok");
        }
        return null;
    }

    private static JSONObject reply(String key, Object... values) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return new JSONObject().put(key, array);
    }

    private JSONArray generateOtp(String mobile) throws JSONException {
        if (member("mobile", mobile) == null) {
            return new JSONArray().put(new JSONObject().put("result", "false"));
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile.trim(), otp);
        return new JSONArray().put(new JSONObject().put("OTP", otp));
    }

    /** The market whose field (0 serial, 1 name) has the given value. */
    public synchronized JSONArray market(int field, String value) throws JSONException {
        JSONArray markets = data.getJSONArray("markets");
        for (int i = 0; i < markets.length(); i++) {
            if (markets.getJSONArray(i).getString(field).equals(value)) {
                return markets.getJSONArray(i);
            }
        }
        return null;
    }

    /** Records each number-points piece as a bet and takes the total from the member's balance. */
    private String placeBets(JSONObject in, JSONArray market, List<String[]> pieces) throws JSONException {
        JSONObject m = member("id", in.optString("uId"));
        if (m == null || market == null || pieces.isEmpty()) {
            return "Invalid bet";
        }
        double total = 0;
        for (String[] piece : pieces) {
            if (piece.length < 2 || piece[0].isEmpty()) {
                return "Invalid bet";
            }
            total += Double.parseDouble(piece[1]);
        }
        if (total <= 0 || total > m.getDouble("balance")) {
            return "Insufficient balance";
        }
        String game = in.optString("game_nam"), openClose = in.optString("open_close");
        for (String[] piece : pieces) {
            bets.add(new Bet(m.getString("id"), market, game, openClose, piece[0], piece[1], today()));
        }
        addTransaction(m, 0, total, "Used for " + game + " " + openClose + " in " + market.getString(1));
        return "Ok";
    }

    private List<JSONObject> stagedFor(JSONObject in) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : staged) {
            boolean same = true;
            for (String key : new String[]{"uId", "mar_srn", "game_nam", "open_close"}) {
                same &= row.optString(key).equals(in.optString(key));
            }
            if (same) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Today's bets, a group per market, game and open/close: "Start", market, game, open/close, then 4 fields a bet. */
    private JSONObject todaysBets(String userId) throws JSONException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (Bet bet : bets) {
            if (!bet.userId.equals(userId) || !bet.date.equals(today())) {
                continue;
            }
            String key = bet.marketNo + "\n" + bet.game + "\n" + bet.openClose;
            if (!groups.containsKey(key)) {
                groups.put(key, new JSONArray().put("Start").put(bet.marketName).put(bet.game).put(bet.openClose));
            }
            groups.get(key).put(bet.number).put(bet.points).put("open").put("0");
        }
        if (groups.isEmpty()) {
            return new JSONObject();
        }
        JSONArray flat = new JSONArray();
        for (JSONArray group : groups.values()) {
            for (int i = 0; i < group.length(); i++) {
                flat.put(group.get(i));
            }
        }
        return new JSONObject().put("game_on_out", flat);
    }

    /**
     * Pattis of an ank: three digits, read with 0 as the highest, in rising order, whose sum ends in
     * the ank. "SP" has three different digits (12 an ank), "DP" exactly two alike (9 an ank).
     */
    static JSONArray pattis(String type, int ank) {
        JSONArray out = new JSONArray();
        for (int a = 1; a <= 10; a++) {
            for (int b = a; b <= 10; b++) {
                for (int c = b; c <= 10; c++) {
                    int alike = (a == b ? 1 : 0) + (b == c ? 1 : 0);
                    boolean kind = type.equals("SP") ? alike == 0 : type.equals("DP") && alike == 1;
                    if (kind && (a + b + c) % 10 == ank) {
                        out.put("" + a % 10 + b % 10 + c % 10);
                    }
                }
            }
        }
        return out;
    }

    public synchronized void addTransaction(JSONObject m, double credit, double debit, String particulars) throws JSONException {
        double balance = m.getDouble("balance") - debit + credit;
        m.put("balance", balance);
        transactions.add(new JSONObject().put("id", String.valueOf(nextTransaction++)).put("userId", m.getString("id"))
                .put("date", today()).put("credit", amount(credit)).put("debit", amount(debit))
                .put("balance", amount(balance)).put("particulars", particulars));
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}

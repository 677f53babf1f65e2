// Stands in for the app's own REST backend (every UrlConfig endpoint) and the postal-code (CEP) lookup:
// loopback only, in-memory state seeded from backend/data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final Pattern CEP = Pattern.compile("(?:.*/)?cep/(\\d{8})");
    static final double SPEED = 30 / 3.6; // assumed speed, m/s
    /** Driver step period: each request status lasts this long (ms); by default past the app's first look, 15 s after sending. */
    public volatile long stepMs = Long.getLong("backend.stepMs", 20000);
    /** Emergency SMS sent (user_id, request_id, contacts). */
    public final List<JSONObject> emergencySms = new ArrayList<>();
    final Map<String, String> sms = new HashMap<>(), resets = new HashMap<>(), shares = new HashMap<>();
    final Set<String> validated = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    public final JSONObject d;
    final JSONArray users, drivers, requests = new JSONArray();
    int nextId = 100;
    HttpServer server;
    ExecutorService pool;
    ScheduledExecutorService timer;

    BackendServer() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) in = new FileInputStream(System.getProperty("backend.data", "stubs/backend/data.json"));
        try (InputStream i = in) { d = new JSONObject(new String(i.readAllBytes(), StandardCharsets.UTF_8)); }
        users = d.getJSONArray("users");
        drivers = d.getJSONArray("drivers");
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer();
            ThreadFactory daemon = r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; };
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            b.server.createContext("/", b::handle);
            places.PlacesService.register(b.server);
            b.server.setExecutor(b.pool = Executors.newCachedThreadPool(daemon));
            b.server.start();
            b.timer = Executors.newSingleThreadScheduledExecutor(daemon);
            b.timer.scheduleWithFixedDelay(b::tick, 50, 50, TimeUnit.MILLISECONDS);
            return b;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        return sms.get(digits(phone));
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).url());
        Thread.currentThread().join();
    }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
            else form(new String(body, StandardCharsets.UTF_8), p);
            Object r;
            synchronized (this) {
                try {
                    r = route(ex.getRequestURI().getPath().replaceFirst("^/+", ""), p, files);
                } catch (Exception e) {
                    r = err(401, "Parâmetros inválidos: " + e.getMessage());
                }
            }
            if (r == null) { code = 404; out = err(404, "Não encontrado").toString().getBytes(StandardCharsets.UTF_8); }
            else if (r instanceof byte[]) { out = (byte[]) r; type = "image/png"; }
            else {
                if (r instanceof String) type = "text/html; charset=utf-8";
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    Object route(String path, Map<String, String> p, Map<String, byte[]> f) throws Exception {
        Matcher m = CEP.matcher(path);
        if (m.matches()) return d.getJSONObject("ceps").optJSONObject(m.group(1));
        if (path.startsWith("img/") || path.equals("static_map")) return image(path);
        if (path.startsWith("uploads/")) return uploads.get(path);
        if (path.startsWith("share/")) return sharePage(shares.get(path.substring(6)));
        JSONObject u;
        switch (path) {
            case "application/types": return ok().put("types", abs(d.getJSONArray("types"), "icon"));
            case "application/pages": return ok().put("pages", abs(d.getJSONArray("pages"), "icon"));
            case "application/page":
                JSONObject pg = byKey(d.getJSONArray("pages"), "id", p.get("id"));
                return pg == null ? err(404, "Página não encontrada") : ok().put("page", pg);
            case "application/settings": return copy(d.getJSONObject("settings"));
            case "application/paymentsettings": return copy(d.getJSONObject("payment_settings"));
            case "languages/enabled":
                return ok().put("languages", new JSONArray().put(new JSONObject().put("code", "pt").put("name", "Português")));
            case "application/forgot-password":
                u = byKey(users, "email", p.get("email"));
                if (u == null) return err(401, "E-mail não cadastrado");
                resets.put(u.getString("email"), hex(8));
                return ok().put("message", "Enviamos as instruções para o seu e-mail");
            case "user/login": return login(p);
            case "user/register": return register(p, f);
            case "user/send_sms_validation_code":
                if (digits(p.get("phone")).length() < 8) return err(401, "Telefone inválido");
                sms.put(digits(p.get("phone")), String.format("%04d", rnd.nextInt(10000)));
                return ok().put("message", "Código enviado por SMS");
            case "user/validate_sms_code":
                String ph = digits(p.get("phone"));
                if (p.get("code") == null || !p.get("code").trim().equals(sms.get(ph))) return err(411, "Código inválido");
                sms.remove(ph);
                validated.add(ph);
                return ok().put("message", "Telefone validado");
            case "emergency_contacts": return contactsPage(p);
        }
        u = auth(p);
        if (u == null) return path.equals("emergency_sms") || path.startsWith("user/")
                ? err(406, "Sessão expirada. Faça login novamente.") : null;
        JSONObject r = byKey(requests, "id", p.get("request_id"));
        if (r != null && r.getInt("user_id") != u.getInt("id")) r = null;
        switch (path) {
            case "emergency_sms":
                JSONArray c = u.getJSONArray("contacts");
                emergencySms.add(new JSONObject().put("user_id", u.getInt("id")).put("request_id", p.get("request_id")).put("contacts", c));
                return ok().put("sent", c.length()).put("message", "SMS enviado para " + c.length() + " contato(s)");
            case "user/logout": u.remove("token"); return ok();
            case "user/updatedevicetoken": u.put("device_token", p.get("device_token")); return ok();
            case "user/getuserprofile": return userJson(u);
            case "user/update": return update(u, p, f);
            case "user/update_address":
                JSONObject a = new JSONObject().put("id", nextId++);
                for (String k : new String[]{"zipcode", "address", "neighborhood", "address_number", "address_complement", "state", "city", "country"})
                    a.put(k, p.getOrDefault(k, ""));
                if (a.getString("address").isEmpty()) return err(401, "Informe o endereço");
                u.getJSONArray("addresses").put(a);
                return ok().put("addresses", u.getJSONArray("addresses"));
            case "user/getpendingdebts": return ok().put("total", u.optDouble("debt", 0));
            case "user/referral":
                return ok().put("referral_code", u.getString("referral_code"))
                        .put("earnings", String.format(Locale.US, "%.2f", u.optDouble("earnings", 0)))
                        .put("bonus", d.getJSONObject("settings").getString("referral_bonus_text"));
            case "user/apply-referral":
                if ("1".equals(p.get("is_skip"))) return ok().put("message", "Indicação ignorada");
                JSONObject ref = byKey(users, "referral_code", p.getOrDefault("referral_code", "").trim().toUpperCase());
                if (ref == null || ref == u) return err(413, "Código de indicação inválido");
                if (u.has("referred_by")) return err(401, "Você já usou um código de indicação");
                u.put("referred_by", ref.getString("referral_code"));
                ref.put("earnings", ref.optDouble("earnings", 0) + d.getJSONObject("settings").getDouble("referral_bonus"));
                return ok().put("referral_code", ref.getString("referral_code"));
            case "user/cards": return cards(u);
            case "user/addcardtoken": return addCard(u, p);
            case "user/card_selection":
                if (byKey(u.getJSONArray("cards"), "id", p.get("default_card_id")) != null)
                    for (JSONObject cd : list(u.getJSONArray("cards")))
                        cd.put("is_default", cd.optString("id").equals(p.get("default_card_id")));
                return cards(u);
            case "user/deletecardtoken":
                JSONArray cs = u.getJSONArray("cards");
                for (int i = 0; i < cs.length(); i++)
                    if (cs.getJSONObject(i).optString("id").equals(p.get("card_id"))) {
                        boolean def = cs.getJSONObject(i).optBoolean("is_default");
                        cs.remove(i);
                        if (def && cs.length() > 0) cs.getJSONObject(0).put("is_default", true);
                        return cards(u).put("message", "Cartão removido");
                    }
                return err(401, "Cartão não encontrado");
            case "user/provider_list":
                double la = num(p, "usr_lat"), lo = num(p, "user_long");
                List<JSONObject> free = new ArrayList<>();
                for (JSONObject dr : list(drivers)) if (!dr.optBoolean("busy")) free.add(dr);
                free.sort(Comparator.comparingDouble(dr -> hav(la, lo, dr.optDouble("latitude"), dr.optDouble("longitude"))));
                JSONArray ps = new JSONArray();
                for (JSONObject dr : free) ps.put(provider(dr, la, lo));
                return ok().put("providers", ps);
            case "user/get_request_estimate_price":
            case "user/getrequestestimative":
                JSONObject t = byKey(d.getJSONArray("types"), "id", p.get("type"));
                if (t == null) return err(425, "Serviço indisponível");
                return ok().put("total_cost", fare(t, category(t, p.get("category")), num(p, "distance"), num(p, "time")));
            case "user/get_distance_time":
            case "user/get_polyline_and_estimate":
            case "user/get_polyline":
            case "user/getRoute":
                return route(num(p, "latitude"), num(p, "longitude"), num(p, "dest_latitude"), num(p, "dest_longitude"));
            case "user/createrequest": return create(u, p, false);
            case "user/createfuturerequest": return create(u, p, true);
            case "user/getfuturerequest":
                JSONArray fl = new JSONArray();
                for (JSONObject q : list(requests))
                    if (q.getInt("user_id") == u.getInt("id") && "future".equals(q.opt("status"))) fl.put(booking(q));
                return ok().put("requests", fl);
            case "user/deletefuturerequest":
                if (r == null || !"future".equals(r.opt("status"))) return err(408, "Agendamento não encontrado");
                r.put("status", "deleted");
                return ok().put("message", "Agendamento cancelado");
            case "user/history":
                JSONArray hl = new JSONArray();
                for (JSONObject q : list(requests))
                    if (q.getInt("user_id") == u.getInt("id") && q.optInt("status") >= 6) {
                        JSONObject dr = byKey(drivers, "id", q.optString("driver_id"));
                        hl.put(booking(q).put("status", q.getInt("status")).put("total_cost", q.opt("total_cost"))
                                .put("distance", q.opt("distance")).put("time", q.opt("time")).put("rating", q.opt("rating"))
                                .put("provider", new JSONObject().put("id", dr.getInt("id")).put("first_name", dr.getString("first_name"))
                                        .put("last_name", dr.getString("last_name")).put("picture", abs(dr.getString("picture")))));
                    }
                return ok().put("requests", hl);
            case "user/get_user_status":
                JSONObject act = active(u, 6);
                return ok().put("status", act == null ? 0 : act.getInt("status")).put("request_id", act == null ? -1 : act.getInt("id"));
            case "user/apply-promo-valid":
            case "user/apply-promo":
                JSONObject pr = promo(p.get("promo_code"));
                if (pr == null) return err(410, "Código promocional inválido");
                if (path.endsWith("valid")) return ok().put("promo_code", pr.getString("code")).put("discount", pr.getDouble("discount"));
                JSONObject cur = active(u, 5);
                if (cur == null) return err(408, "Nenhuma corrida ativa");
                cur.put("promo_code", pr.getString("code"));
                return ok().put("promo_code", pr.getString("code"));
        }
        if (!path.matches("user/(getrequest|getrequestlocation|requestpath|cancelrequest|rating|setdestination|payment_type|get_request_share)")) return null;
        if (r == null || !(r.opt("status") instanceof Integer)) return err(408, "Solicitação não encontrada");
        int s = r.getInt("status");
        switch (path) {
            case "user/getrequest": return requestJson(r);
            case "user/getrequestlocation":
                JSONObject dr = byKey(drivers, "id", r.optString("driver_id"));
                return ok().put("latitude", dr.getDouble("latitude")).put("longitude", dr.getDouble("longitude")).put("bearing", dr.optDouble("bearing"));
            case "user/requestpath": return ok().put("points", r.getJSONArray("path"));
            case "user/cancelrequest":
                if (s > 4) return err(401, "A corrida já começou e não pode ser cancelada");
                r.put("status", "cancelled").put("cancel_reason", p.getOrDefault("reason_cancellation", ""));
                byKey(drivers, "id", r.optString("driver_id")).put("busy", false);
                return ok().put("message", "Solicitação cancelada");
            case "user/rating":
                if (s != 6) return err(409, "Esta corrida não pode ser avaliada");
                int stars = Integer.parseInt(p.get("rating"));
                if (stars < 1 || stars > 5) return err(401, "Avaliação inválida");
                r.put("status", 7).put("rating", stars).put("comment", p.getOrDefault("comment", ""));
                JSONObject rd = byKey(drivers, "id", r.optString("driver_id")), det = rd.getJSONObject("details");
                int n = Integer.parseInt(det.getString("ratings_count"));
                rd.put("rating", Math.round((rd.getDouble("rating") * n + stars) / (n + 1) * 10) / 10.0);
                det.put("ratings_count", String.valueOf(n + 1));
                return ok().put("message", "Obrigado pela avaliação");
            case "user/setdestination":
                if (s > 5) return err(401, "A corrida já terminou");
                r.put("d_latitude", num(p, "dest_lat")).put("d_longitude", num(p, "dest_long")).put("dest_address", p.getOrDefault("dest_address", ""));
                if (s == 5) {
                    JSONObject sd = byKey(drivers, "id", r.optString("driver_id"));
                    r.put("leg_lat", sd.getDouble("latitude")).put("leg_lng", sd.getDouble("longitude")).put("since", System.currentTimeMillis()).remove("seg");
                }
                return ok().put("message", "Destino alterado");
            case "user/payment_type":
                if ("0".equals(p.get("cash_or_card")) && u.getJSONArray("cards").length() == 0) return err(401, "Nenhum cartão cadastrado");
                r.put("payment_mode", Integer.parseInt(p.get("cash_or_card")));
                return ok().put("payment_mode", r.getInt("payment_mode"));
            case "user/get_request_share":
                String tok = hex(8);
                shares.put(tok, r.optString("id"));
                return ok().put("share_url", url() + "share/" + tok);
        }
        return null;
    }

    JSONObject login(Map<String, String> p) throws Exception {
        String by = p.getOrDefault("login_by", "manual");
        JSONObject u;
        if (by.equals("manual")) {
            u = byKey(users, "email", p.getOrDefault("email", "").trim());
            if (u == null || u.optString("password").isEmpty() || !u.getString("password").equals(sha(p.get("password"))))
                return err(401, "E-mail ou senha inválidos");
        } else {
            u = social(by, p.get("social_unique_id"));
            if (u == null) return err(401, "O social unique id selecionado é inválido.");
        }
        if (u.optString("status").equals("inactive")) return err(450, "Conta inativa");
        if (u.optString("status").equals("analysis")) return err(453, "Conta em análise");
        if (p.containsKey("device_token")) u.put("device_token", p.get("device_token"));
        u.put("token", hex(16));
        return userJson(u);
    }

    JSONObject register(Map<String, String> p, Map<String, byte[]> f) throws Exception {
        String by = p.getOrDefault("login_by", "manual"), email = p.getOrDefault("email", "").trim(), phone = digits(p.get("phone"));
        if (p.getOrDefault("first_name", "").isEmpty() || !email.contains("@")) return err(401, "Informe nome e e-mail válidos");
        if (byKey(users, "email", email) != null) return err(401, "E-mail já cadastrado");
        if (by.equals("manual") ? p.getOrDefault("password", "").length() < 6 : p.getOrDefault("social_unique_id", "").isEmpty())
            return err(401, by.equals("manual") ? "A senha deve ter ao menos 6 caracteres" : "O social unique id selecionado é inválido.");
        if (!by.equals("manual") && social(by, p.get("social_unique_id")) != null) return err(401, "Conta já cadastrada");
        if (!validated.contains(phone)) return err(412, "Telefone não validado");
        int id = 1;
        for (JSONObject o : list(users)) id = Math.max(id, o.getInt("id") + 1);
        String first = p.get("first_name").trim();
        JSONObject u = new JSONObject().put("id", id).put("first_name", first).put("last_name", p.getOrDefault("last_name", ""))
                .put("email", email).put("phone", phone).put("login_by", by).put("social_unique_id", p.getOrDefault("social_unique_id", ""))
                .put("password", by.equals("manual") ? sha(p.get("password")) : "").put("picture", p.getOrDefault("picture", ""))
                .put("referral_code", first.replaceAll("[^A-Za-z]", "").toUpperCase().substring(0, Math.min(4, first.replaceAll("[^A-Za-z]", "").length())) + id)
                .put("status", "active").put("debt", 0).put("earnings", 0).put("device_token", p.get("device_token"))
                .put("cards", new JSONArray()).put("addresses", new JSONArray()).put("contacts", new JSONArray()).put("token", hex(16));
        users.put(u);
        return update(u, Collections.emptyMap(), f);
    }

    JSONObject update(JSONObject u, Map<String, String> p, Map<String, byte[]> f) throws Exception {
        if (p.containsKey("email") && byKey(users, "email", p.get("email").trim()) != null
                && byKey(users, "email", p.get("email").trim()) != u) return err(401, "E-mail já cadastrado");
        for (String k : new String[]{"first_name", "last_name", "email"})
            if (!p.getOrDefault(k, "").trim().isEmpty()) u.put(k, p.get(k).trim());
        if (!p.getOrDefault("phone", "").isEmpty()) u.put("phone", digits(p.get("phone")));
        if (!p.getOrDefault("password", "").isEmpty()) u.put("password", sha(p.get("password")));
        if (f.containsKey("picture")) {
            String key = "uploads/u" + u.getInt("id") + "_" + (nextId++);
            uploads.put(key, f.get("picture"));
            u.put("picture", key);
        }
        return userJson(u);
    }

    JSONObject userJson(JSONObject u) throws Exception {
        JSONObject o = ok();
        for (String k : new String[]{"id", "token", "first_name", "last_name", "email", "phone", "login_by", "social_unique_id", "addresses"})
            o.put(k, u.opt(k));
        return o.put("picture", abs(u.optString("picture"))).put("referral_code", u.has("referred_by") ? u.get("referred_by") : JSONObject.NULL);
    }

    JSONObject cards(JSONObject u) throws Exception {
        return ok().put("cards", u.getJSONArray("cards"));
    }

    JSONObject addCard(JSONObject u, Map<String, String> p) throws Exception {
        String num = digits(p.get("card_number")), last = num.length() >= 4 ? num.substring(num.length() - 4) : p.getOrDefault("last_four", "");
        if (last.isEmpty() || (!num.isEmpty() && !luhn(num))) return err(401, "Cartão inválido");
        JSONArray cs = u.getJSONArray("cards");
        JSONObject c = new JSONObject().put("id", nextId++).put("last_four", last)
                .put("card_type", p.getOrDefault("card_type", "UNKNOWN").toUpperCase()).put("card_holder", p.getOrDefault("card_holder", ""))
                .put("gateway", p.getOrDefault("card_gateway", "")).put("card_token", "card_" + hex(8)).put("is_default", cs.length() == 0);
        cs.put(c);
        return cards(u).put("data", new JSONArray().put(c));
    }

    JSONObject create(JSONObject u, Map<String, String> p, boolean future) throws Exception {
        JSONObject t = byKey(d.getJSONArray("types"), "id", p.get("type"));
        if (t == null) return err(425, "Serviço indisponível");
        JSONObject cat = category(t, p.get("category_id"));
        if (cat == null && t.getJSONArray("categories").length() > 0) return err(425, "Categoria indisponível");
        String promo = p.getOrDefault("promo_code", "").trim();
        if (!promo.isEmpty() && promo(promo) == null) return err(410, "Código promocional inválido");
        int mode = Integer.parseInt(p.getOrDefault("payment_mode", "1"));
        if (mode == 0 && u.getJSONArray("cards").length() == 0) return err(401, "Nenhum cartão cadastrado");
        double lat = num(p, "latitude"), lng = num(p, "longitude");
        JSONObject r = new JSONObject().put("id", nextId++).put("user_id", u.getInt("id")).put("type", t.getInt("id"))
                .put("category_id", cat == null ? null : cat.get("id")).put("payment_mode", mode).put("promo_code", promo)
                .put("src_address", p.getOrDefault("src_address", "")).put("latitude", lat).put("longitude", lng)
                .put("path", new JSONArray()).put("date_time", date(System.currentTimeMillis()));
        for (String k : new String[]{"dest_address", "vehicle_brand", "vehicle_plate", "vehicle_observations"})
            if (!p.getOrDefault(k, "").isEmpty()) r.put(k, p.get(k));
        if (p.containsKey("d_latitude") && p.containsKey("d_longitude"))
            r.put("d_latitude", num(p, "d_latitude")).put("d_longitude", num(p, "d_longitude"));
        if (future) {
            String st = p.getOrDefault("start_time", "");
            r.put("status", "future").put("time_zone", p.get("time_zone")).put("start_time", st).put("date_time",
                    st.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?") ? (st.length() == 16 ? st + ":00" : st)
                            : date(System.currentTimeMillis() + 60000L * d.getJSONObject("settings").getInt("future_request_minutes")));
            requests.put(r);
            return ok().put("request_id", r.getInt("id")).put("message", "Corrida agendada");
        }
        JSONObject best = null;
        for (JSONObject dr : list(drivers))
            if (!dr.optBoolean("busy") && dr.getInt("type") == t.getInt("id") && (best == null
                    || hav(lat, lng, dr.getDouble("latitude"), dr.getDouble("longitude")) < hav(lat, lng, best.getDouble("latitude"), best.getDouble("longitude"))))
                best = dr;
        if (best == null) return err(415, "Nenhum motorista disponível no momento");
        best.put("busy", true);
        r.put("driver_id", best.getInt("id")).put("status", 1).put("since", System.currentTimeMillis())
                .put("leg_lat", best.getDouble("latitude")).put("leg_lng", best.getDouble("longitude"));
        requests.put(r);
        return requestJson(r);
    }

    JSONObject requestJson(JSONObject r) throws Exception {
        JSONObject o = ok().put("request_id", r.getInt("id"));
        for (String k : new String[]{"status", "src_address", "dest_address", "latitude", "longitude", "d_latitude", "d_longitude",
                "payment_mode", "promo_code", "type", "category_id", "total_cost", "distance", "time", "date_time"})
            o.put(k, r.opt(k));
        JSONObject dr = byKey(drivers, "id", r.optString("driver_id"));
        boolean toDest = r.getInt("status") >= 5 && r.has("d_latitude");
        return o.put("provider", provider(dr, r.getDouble(toDest ? "d_latitude" : "latitude"), r.getDouble(toDest ? "d_longitude" : "longitude")));
    }

    JSONObject provider(JSONObject dr, double lat, double lng) throws Exception {
        JSONObject o = new JSONObject(dr.toString());
        o.remove("busy");
        double m = hav(dr.getDouble("latitude"), dr.getDouble("longitude"), lat, lng);
        return o.put("picture", abs(dr.getString("picture"))).put("distance", String.format(Locale.US, "%.1f km", m / 1000))
                .put("duration", Math.max(1, Math.round(m / SPEED / 60)) + " min");
    }

    /** A generated placeholder: a purple disc for a person's picture, a square in the type's colour for a vehicle icon, a green map. */
    byte[] image(String path) throws Exception {
        JSONObject type = byKey(d.getJSONArray("types"), "icon", path);
        BufferedImage image = new BufferedImage(path.equals("static_map") ? 320 : 96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (path.equals("static_map")) {
            g.setColor(new Color(0x66BB6A));
            g.fillRect(0, 0, 320, 96);
        } else if (type != null) {
            g.setColor(Color.decode(type.getString("color")));
            g.fillRect(8, 8, 80, 80);
        } else {
            g.setColor(new Color(0x8E24AA));
            g.fillOval(0, 0, 96, 96);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    JSONObject booking(JSONObject q) throws Exception {
        JSONObject t = byKey(d.getJSONArray("types"), "id", q.optString("type"));
        double la = q.getDouble("latitude"), lo = q.getDouble("longitude");
        return new JSONObject().put("id", q.getInt("id")).put("request_id", q.getInt("id")).put("status", q.get("status"))
                .put("src_address", q.optString("src_address")).put("dest_address", q.optString("dest_address", "dest_address"))
                .put("date_time", q.getString("date_time")).put("vehicle", t.getString("name"))
                .put("map_url", url() + "static_map?center=" + la + "," + lo);
    }

    synchronized void tick() {
        try {
            long now = System.currentTimeMillis();
            for (JSONObject r : list(requests)) {
                int s = r.opt("status") instanceof Integer ? r.getInt("status") : 0;
                if (s < 1 || s > 5) continue;
                JSONObject dr = byKey(drivers, "id", r.optString("driver_id"));
                double f = Math.min(1, (now - r.getLong("since")) / (double) Math.max(1, stepMs));
                boolean dest = r.has("d_latitude");
                if (s == 3 || s == 5)
                    move(r, dr, f, s == 5 ? r.getJSONArray("path") : null, r.getDouble(s == 5 && dest ? "d_latitude" : "latitude"),
                            r.getDouble(s == 5 && dest ? "d_longitude" : "longitude"));
                if (f < 1) continue;
                r.put("status", ++s).put("since", now).remove("seg");
                if (s == 5) {
                    r.put("leg_lat", r.getDouble("latitude")).put("leg_lng", r.getDouble("longitude"));
                    r.getJSONArray("path").put(point(r.getDouble("latitude"), r.getDouble("longitude")));
                }
                if (s == 6) finish(r, dr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void move(JSONObject r, JSONObject dr, double f, JSONArray path, double toLat, double toLng) throws Exception {
        double la = r.getDouble("leg_lat"), lo = r.getDouble("leg_lng");
        dr.put("latitude", la + (toLat - la) * f).put("longitude", lo + (toLng - lo) * f);
        if (toLat != la || toLng != lo)
            dr.put("bearing", (Math.toDegrees(Math.atan2((toLng - lo) * Math.cos(Math.toRadians(la)), toLat - la)) + 360) % 360);
        if (path != null && (int) (f * 10) != r.optInt("seg", -1)) {
            r.put("seg", (int) (f * 10));
            path.put(point(dr.getDouble("latitude"), dr.getDouble("longitude")));
        }
    }

    void finish(JSONObject r, JSONObject dr) throws Exception {
        JSONArray path = r.getJSONArray("path");
        double km = 0;
        for (int i = 1; i < path.length(); i++)
            km += hav(path.getJSONObject(i - 1).getDouble("latitude"), path.getJSONObject(i - 1).getDouble("longitude"),
                    path.getJSONObject(i).getDouble("latitude"), path.getJSONObject(i).getDouble("longitude")) / 1000;
        double min = km * 1000 / SPEED / 60;
        JSONObject t = byKey(d.getJSONArray("types"), "id", r.optString("type")), pr = promo(r.optString("promo_code"));
        double total = Math.max(0, fare(t, category(t, r.optString("category_id")), km, min) - (pr == null ? 0 : pr.getDouble("discount")));
        r.put("distance", Math.round(km * 100) / 100.0).put("time", Math.round(min)).put("total_cost", Math.round(total * 100) / 100.0);
        JSONObject det = dr.put("busy", false).getJSONObject("details");
        det.put("trips_count", String.valueOf(Integer.parseInt(det.getString("trips_count")) + 1))
                .put("total_distance", String.format(Locale.US, "%.1f", Double.parseDouble(det.getString("total_distance")) + km))
                .put("minutes", String.valueOf(Math.round(Double.parseDouble(det.getString("minutes")) + min)));
    }

    JSONObject route(double a, double b, double c, double e) throws Exception {
        double m = hav(a, b, c, e), s = m / SPEED;
        String dur = Math.max(1, Math.round(s / 60)) + " min";
        JSONArray pts = new JSONArray();
        for (int i = 0; i <= 10; i++) pts.put(point(a + (c - a) * i / 10, b + (e - b) * i / 10));
        return ok().put("distance", Math.round(m)).put("duration", Math.round(s)).put("distance_text", String.format(Locale.US, "%.1f km", m / 1000))
                .put("duration_text", dur).put("eta", dur).put("destination_eta", dur).put("points", pts);
    }

    static double fare(JSONObject t, JSONObject c, double km, double min) {
        if (c != null && c.optDouble("fixed_price", 0) > 0) return c.optDouble("fixed_price");
        JSONObject s = c != null ? c : t;
        double v = s.optDouble("base_price") + km * s.optDouble("price_per_unit_distance") + min * s.optDouble("price_per_unit_time");
        return Math.round(Math.max(t.optDouble("min_fare"), v) * 100) / 100.0;
    }

    String contactsPage(Map<String, String> p) throws Exception {
        JSONObject u = auth(p);
        if (u == null) return "<html><body><p>Sessão expirada. Faça login novamente.</p></body></html>";
        JSONArray c = u.getJSONArray("contacts");
        if (!p.getOrDefault("name", "").trim().isEmpty() && digits(p.get("phone")).length() >= 8)
            c.put(new JSONObject().put("name", p.get("name").trim()).put("phone", digits(p.get("phone"))));
        if (p.containsKey("remove") && Integer.parseInt(p.get("remove")) < c.length()) c.remove(Integer.parseInt(p.get("remove")));
        String q = "?user_id=" + u.getInt("id") + "&amp;token=" + esc(p.get("token"));
        StringBuilder h = new StringBuilder("<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "</head><body><h3>Contatos de emergência</h3><ul id='contacts'>");
        for (int i = 0; i < c.length(); i++)
            h.append("<li>").append(esc(c.getJSONObject(i).getString("name"))).append(" - ").append(esc(c.getJSONObject(i).getString("phone")))
                    .append(" <a href='").append(q).append("&amp;remove=").append(i).append("'>remover</a></li>");
        return h.append("</ul><form method='post' action='").append(q).append("'><input name='name' placeholder='Nome'>")
                .append("<input name='phone' type='tel' placeholder='Telefone'><button type='submit'>Adicionar</button></form></body></html>").toString();
    }

    String sharePage(String id) throws Exception {
        JSONObject r = byKey(requests, "id", id);
        if (r == null) return null;
        JSONObject dr = byKey(drivers, "id", r.optString("driver_id"));
        return "<html><head><meta charset='utf-8'><meta http-equiv='refresh' content='10'></head><body><h3>Acompanhe a corrida</h3>"
                + "<p>Status: " + r.opt("status") + "</p><p>Motorista: " + esc(dr.getString("first_name")) + " - " + esc(dr.getString("car_model"))
                + " " + esc(dr.getString("car_number")) + "</p><p id='pos'>" + dr.getDouble("latitude") + "," + dr.getDouble("longitude")
                + "</p><p>Destino: " + esc(r.optString("dest_address")) + "</p></body></html>";
    }

    JSONObject auth(Map<String, String> p) throws Exception {
        JSONObject u = byKey(users, "id", p.containsKey("id") ? p.get("id") : p.get("user_id"));
        return u != null && u.has("token") && u.getString("token").equals(p.get("token")) ? u : null;
    }

    JSONObject active(JSONObject u, int max) throws Exception {
        JSONObject a = null;
        for (JSONObject q : list(requests))
            if (q.getInt("user_id") == u.getInt("id") && q.optInt("status") >= 1 && q.optInt("status") <= max) a = q;
        return a;
    }

    JSONObject social(String by, String id) throws Exception {
        for (JSONObject u : list(users))
            if (id != null && !id.isEmpty() && u.optString("login_by").equals(by) && u.optString("social_unique_id").equals(id.trim())) return u;
        return null;
    }

    JSONObject promo(String code) throws Exception {
        JSONObject pr = byKey(d.getJSONArray("promo_codes"), "code", code == null ? null : code.trim().toUpperCase());
        return pr != null && pr.optBoolean("active") ? pr : null;
    }

    static JSONObject category(JSONObject t, String id) throws Exception {
        return t == null ? null : byKey(t.getJSONArray("categories"), "id", id);
    }

    static JSONObject byKey(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; value != null && i < a.length(); i++)
            if (a.getJSONObject(i).optString(key).equalsIgnoreCase(value.trim())) return a.getJSONObject(i);
        return null;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    JSONArray abs(JSONArray src, String key) throws Exception {
        JSONArray a = new JSONArray(src.toString());
        for (JSONObject o : list(a)) o.put(key, abs(o.optString(key)));
        return a;
    }

    String abs(String s) {
        return s.isEmpty() || s.startsWith("http") ? s : url() + s;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true);
    }

    static JSONObject copy(JSONObject src) throws Exception {
        return new JSONObject(src.toString()).put("success", true);
    }

    static JSONObject err(int code, String msg) {
        try {
            return new JSONObject().put("success", false).put("error_code", code).put("error", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject point(double lat, double lng) throws Exception {
        return new JSONObject().put("latitude", lat).put("longitude", lng);
    }

    static double num(Map<String, String> p, String k) {
        return Double.parseDouble(p.get(k).replace(',', '.'));
    }

    static double hav(double a, double b, double c, double e) {
        double dLat = Math.toRadians(c - a), dLng = Math.toRadians(e - b);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int v = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (v * 2 > 9 ? v * 2 - 9 : v * 2) : v;
        }
        return n.length() >= 12 && sum % 10 == 0;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    static String sha(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8)))
            b.append(String.format("%02x", x));
        return b.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> f) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int i = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
            if (!n.find()) continue;
            String v = part.substring(i + 4);
            if (part.substring(0, i).contains("filename=")) f.put(n.group(1), v.substring(0, v.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            else p.put(n.group(1), new String(v.replaceAll("(\r\n)+$", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}

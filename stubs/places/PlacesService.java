// Stands in for the Places web service (autocomplete, details, photos, current place, nearby search) over places/places.json:
// loopback only, mounted by the backend server at /maps/api/place/.
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PlacesService implements HttpHandler {
    static final Map<String, List<String>> FILTERS = Map.of("address", List.of("route", "street_address"),
            "geocode", List.of("geocode"), "establishment", List.of("establishment"),
            "(cities)", List.of("locality"), "(regions)", List.of("locality", "country"));
    final JSONObject d;
    final List<JSONObject> places = new ArrayList<>();

    PlacesService() throws Exception {
        try (InputStream in = PlacesService.class.getResourceAsStream("/places/places.json")) {
            d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray a = d.getJSONArray("places");
        for (int i = 0; i < a.length(); i++) places.add(a.getJSONObject(i));
    }

    public static void register(HttpServer server) {
        try {
            server.createContext("/maps/api/place/", new PlacesService());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath().replaceFirst(".*/place/", "");
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            boolean keyOk = d.getString("key").equals(q.get("key"));
            // The photo endpoint answers with the PNG bytes themselves, a solid colour taken from
            // the reference's hash, where the Places service answers with a redirect to a real
            // photo.
            if (path.equals("photo")) {
                out = keyOk ? photo(q) : null;
                if (out == null) code = keyOk ? 404 : 403;
                else type = "image/png";
            } else {
                JSONObject r = !keyOk ? status("REQUEST_DENIED", "The provided API key is invalid.")
                        : path.equals("autocomplete/json") ? autocomplete(q)
                        : path.equals("details/json") ? details(q)
                        : path.equals("findcurrentplace/json") ? current(q)
                        : path.equals("nearbysearch/json") ? nearby(q) : null;
                if (r == null) code = 404;
                out = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = status("UNKNOWN_ERROR", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) out = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static JSONObject status(String status, String message) {
        JSONObject r = new JSONObject();
        try {
            r.put("status", status);
            if (message != null) r.put("error_message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    JSONObject autocomplete(Map<String, String> q) throws Exception {
        String input = q.getOrDefault("input", "").toLowerCase(Locale.ROOT).trim();
        if (input.isEmpty()) return status("INVALID_REQUEST", "Missing the input parameter.");
        String country = q.containsKey("components") ? q.get("components").replace("country:", "") : null;
        List<String> accepted = q.containsKey("types") ? FILTERS.get(q.get("types")) : null;
        double[] bias = rect(q.get("locationbias")), restriction = rect(q.get("locationrestriction"));
        List<JSONObject> inside = new ArrayList<>(), outside = new ArrayList<>();
        for (JSONObject p : places) {
            String name = p.getString("name"), description = name + ", " + p.getString("formatted_address");
            String lower = description.toLowerCase(Locale.ROOT);
            JSONArray matches = new JSONArray(), mainMatches = new JSONArray();
            for (String token : input.split("[\\s,]+")) {
                int at = -1;
                for (int i = lower.indexOf(token); i >= 0 && at < 0; i = lower.indexOf(token, i + 1))
                    if (i == 0 || !Character.isLetterOrDigit(lower.charAt(i - 1))) at = i;
                if (at < 0) { matches = null; break; }
                JSONObject m = new JSONObject().put("offset", at).put("length", token.length());
                matches.put(m);
                if (at + token.length() <= name.length()) mainMatches.put(m);
            }
            if (matches == null || country != null && !country.equalsIgnoreCase(p.getString("country"))) continue;
            if (accepted != null && Collections.disjoint(accepted, strings(p.getJSONArray("types")))) continue;
            if (restriction != null && !in(restriction, p)) continue;
            (bias == null || in(bias, p) ? inside : outside).add(new JSONObject()
                    .put("place_id", p.getString("place_id")).put("description", description)
                    .put("matched_substrings", matches).put("types", p.getJSONArray("types"))
                    .put("structured_formatting", new JSONObject().put("main_text", name)
                            .put("main_text_matched_substrings", mainMatches)
                            .put("secondary_text", p.getString("formatted_address"))));
        }
        inside.addAll(outside);
        return status(inside.isEmpty() ? "ZERO_RESULTS" : "OK", null)
                .put("predictions", new JSONArray(inside.subList(0, Math.min(5, inside.size()))));
    }

    JSONObject details(Map<String, String> q) throws Exception {
        String id = q.get("placeid");
        if (id == null || id.isEmpty()) return status("INVALID_REQUEST", "Missing the placeid parameter.");
        for (JSONObject p : places)
            if (p.getString("place_id").equals(id))
                return status("OK", null).put("html_attributions", new JSONArray().put(d.getString("attribution")))
                        .put("result", fields(p, q.get("fields")));
        return status("NOT_FOUND", "The place ID was not found.");
    }

    JSONObject current(Map<String, String> q) throws Exception {
        String[] ll = q.getOrDefault("location", "").split(",");
        if (ll.length != 2) return status("INVALID_REQUEST", "Missing the location parameter.");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        TreeMap<Double, JSONObject> near = new TreeMap<>();
        for (JSONObject p : places) {
            double m = meters(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
            if (m < 2000) near.put(m, p);
        }
        double total = 0;
        for (double m : near.keySet()) total += 1 / (1 + m / 50);
        JSONArray results = new JSONArray();
        for (Map.Entry<Double, JSONObject> e : near.entrySet())
            results.put(new JSONObject().put("likelihood", (1 / (1 + e.getKey() / 50)) / total)
                    .put("place", fields(e.getValue(), q.get("fields"))));
        return status(near.isEmpty() ? "ZERO_RESULTS" : "OK", null)
                .put("html_attributions", new JSONArray().put(d.getString("attribution"))).put("results", results);
    }

    JSONObject nearby(Map<String, String> q) throws Exception {
        String[] ll = q.getOrDefault("location", "").split(",");
        if (ll.length != 2) return status("INVALID_REQUEST", "Missing the location parameter.");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        // The radius defaults to 1500 metres here, where the Places service requires a radius
        // unless rankby=distance is given.
        double radius = Double.parseDouble(q.getOrDefault("radius", "1500"));
        TreeMap<Double, JSONObject> near = new TreeMap<>();
        for (JSONObject p : places) {
            double m = meters(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
            if (m <= radius) near.put(m, p);
        }
        JSONArray results = new JSONArray();
        // Results come sorted by distance, all in one page with no next_page_token, while the
        // Places service ranks by prominence by default and pages 20 results at a time.
        for (JSONObject p : near.values())
            results.put(fields(p, "place_id,name,geometry/location,types").put("vicinity", p.getString("formatted_address")));
        return status(near.isEmpty() ? "ZERO_RESULTS" : "OK", null)
                .put("html_attributions", new JSONArray()).put("results", results);
    }

    JSONObject fields(JSONObject p, String fields) throws Exception {
        List<String> f = fields == null ? List.of("place_id", "name", "formatted_address", "geometry/location",
                "geometry/viewport", "types", "rating", "price_level", "international_phone_number", "website", "photos")
                : Arrays.asList(fields.split(","));
        JSONObject r = new JSONObject();
        for (String k : List.of("place_id", "name", "formatted_address", "types", "rating", "price_level",
                "international_phone_number", "website"))
            if (f.contains(k) && p.has(k)) r.put(k, p.get(k));
        double lat = p.getDouble("lat"), lng = p.getDouble("lng");
        JSONObject g = new JSONObject();
        if (f.contains("geometry/location")) g.put("location", point(lat, lng));
        if (f.contains("geometry/viewport"))
            g.put("viewport", new JSONObject().put("southwest", point(lat - .005, lng - .005)).put("northeast", point(lat + .005, lng + .005)));
        if (g.length() > 0) r.put("geometry", g);
        if (f.contains("photos") && p.has("photos")) {
            JSONArray photos = new JSONArray();
            for (int i = 0; i < p.getInt("photos"); i++)
                photos.put(new JSONObject().put("photo_reference", p.getString("place_id") + "." + i).put("width", 800)
                        .put("height", 600).put("html_attributions", new JSONArray().put(d.getString("attribution"))));
            r.put("photos", photos);
        }
        return r;
    }

    byte[] photo(Map<String, String> q) throws Exception {
        String ref = q.getOrDefault("photoreference", "");
        int dot = ref.lastIndexOf('.');
        JSONObject place = null;
        for (JSONObject p : places) if (dot > 0 && p.getString("place_id").equals(ref.substring(0, dot))) place = p;
        if (place == null || Integer.parseInt(ref.substring(dot + 1)) >= place.optInt("photos")) return null;
        double scale = Math.min(1, Math.min(Integer.parseInt(q.getOrDefault("maxwidth", "800")) / 800.0,
                Integer.parseInt(q.getOrDefault("maxheight", "600")) / 600.0));
        BufferedImage image = new BufferedImage(Math.max(1, (int) (800 * scale)), Math.max(1, (int) (600 * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(ref.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static double[] rect(String s) {
        if (s == null || !s.startsWith("rectangle:")) return null;
        String[] v = s.substring(10).split("[,|]");
        return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3])};
    }

    static boolean in(double[] r, JSONObject p) throws Exception {
        double lat = p.getDouble("lat"), lng = p.getDouble("lng");
        return r[0] <= lat && lat <= r[2] && r[1] <= lng && lng <= r[3];
    }

    static List<String> strings(JSONArray a) throws Exception {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    static JSONObject point(double lat, double lng) throws Exception {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(a));
    }
}

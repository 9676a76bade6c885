/* Stand-in for the USGS instantaneous-values web service (/nwis/iv/) and the Mapbox
   forward-geocoding web service (/geocoding/v5/mapbox.places/{query}.json), on loopback. */
package com.lorbelia.troutroutes.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StandInServers {
    private static final long HOUR_MS = 3600000L;
    private static final String GEOCODING_PATH = "/geocoding/v5/mapbox.places/";
    private static StandInServers sInstance;

    private final HttpServer mServer;
    // gages.json: site -> name and, per parameter code, base + amp * sin(2 pi hours / periodHours)
    private final JsonObject mGages = read("servers/gages.json").getAsJsonObject();
    private final JsonArray mPlaces = read("servers/places.json").getAsJsonArray();

    private StandInServers() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Always answers JSON and ignores parameters other than startDT, endDT, site and
        // parameterCd, whereas the USGS service picks its format from the format parameter.
        mServer.createContext("/nwis/iv", ex -> {
            try {
                reply(ex, 200, usgs(query(ex)).toString());
            } catch (ParseException e) {
                reply(ex, 400, "{\"error\":\"bad date\"}");
            }
        });
        // Ignores the access token and all other query parameters, such as limit and proximity,
        // which Mapbox applies.
        mServer.createContext(GEOCODING_PATH, ex -> {
            String path = ex.getRequestURI().getPath();
            String q = path.substring(GEOCODING_PATH.length()).replaceFirst("\\.json$", "");
            reply(ex, 200, geocode(q.trim()).toString());
        });
        mServer.start();
    }

    /** Starts the servers once per JVM and returns the running instance. */
    public static synchronized StandInServers start() {
        if (sInstance == null) {
            try {
                sInstance = new StandInServers();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    // Hourly readings from startDT 00:00 through endDT 23:00 (dates at -0500), per site and code.
    private JsonObject usgs(Map<String, String> q) throws ParseException {
        SimpleDateFormat day = format("yyyy-MM-dd");
        // Stamps use a fixed -05:00 offset for every site, where USGS gives each site's own local
        // offset.
        SimpleDateFormat stamp = format("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        long from = day.parse(q.get("startDT")).getTime();
        long to = day.parse(q.get("endDT")).getTime() + 24 * HOUR_MS;
        String sites = q.get("site");
        List<String> codes = Arrays.asList(q.get("parameterCd").split(","));

        JsonArray timeSeries = new JsonArray();
        for (String site : sites.split(",")) {
            JsonObject gage = mGages.getAsJsonObject(site.trim());
            if (gage == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : gage.getAsJsonObject("series").entrySet()) {
                if (!codes.contains(e.getKey())) {
                    continue;
                }
                JsonObject s = e.getValue().getAsJsonObject();
                double base = s.get("base").getAsDouble();
                double amp = s.get("amp").getAsDouble();
                double period = s.get("periodHours").getAsDouble();
                String pattern = "%." + s.get("decimals").getAsInt() + "f";
                JsonArray values = new JsonArray();
                for (long t = from; t < to; t += HOUR_MS) {
                    // Values are a sine over whole hours since the epoch, not measured readings,
                    // so the same dates always give the same numbers.
                    double v = base + amp * Math.sin(2 * Math.PI * (t / HOUR_MS) / period);
                    JsonObject reading = new JsonObject();
                    reading.addProperty("value", String.format(Locale.US, pattern, v));
                    reading.addProperty("dateTime", stamp.format(new Date(t)));
                    values.add(reading);
                }
                timeSeries.add(series(site.trim(), gage.get("name").getAsString(), e.getKey(), values));
            }
        }
        JsonObject value = new JsonObject();
        value.add("timeSeries", timeSeries);
        // Carries only the fields built above; the USGS response also has query info, units and
        // per-value qualifiers.
        JsonObject body = new JsonObject();
        body.addProperty("name", "ns1:timeSeriesResponseType");
        body.add("value", value);
        return body;
    }

    private static JsonObject series(String site, String name, String code, JsonArray values) {
        JsonObject siteCode = new JsonObject();
        siteCode.addProperty("value", site);
        siteCode.addProperty("network", "NWIS");
        siteCode.addProperty("agencyCode", "USGS");
        JsonObject sourceInfo = new JsonObject();
        sourceInfo.addProperty("siteName", name);
        sourceInfo.add("siteCode", one(siteCode));
        JsonObject variableCode = new JsonObject();
        variableCode.addProperty("value", code);
        JsonObject variable = new JsonObject();
        variable.add("variableCode", one(variableCode));
        // Any code but 00060 is named gage height here, whereas USGS names each parameter code by
        // its own variable.
        variable.addProperty("variableName", "00060".equals(code) ? "Streamflow, ft&#179;/s" : "Gage height, ft");
        JsonObject block = new JsonObject();
        block.add("value", values);
        JsonObject result = new JsonObject();
        result.add("sourceInfo", sourceInfo);
        result.add("variable", variable);
        result.add("values", one(block));
        result.addProperty("name", "USGS:" + site + ":" + code + ":00000");
        return result;
    }

    // A place matches when the query occurs in its text, ignoring case.
    private JsonObject geocode(String query) {
        String needle = query.toLowerCase(Locale.US);
        JsonArray features = new JsonArray();
        for (int i = 0; i < mPlaces.size(); i++) {
            JsonObject place = mPlaces.get(i).getAsJsonObject();
            String text = place.get("text").getAsString();
            if (needle.isEmpty() || !text.toLowerCase(Locale.US).contains(needle)) {
                continue;
            }
            JsonArray center = new JsonArray();
            center.add(place.get("lon"));
            center.add(place.get("lat"));
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", center);
            JsonObject feature = new JsonObject();
            feature.addProperty("id", "place." + (i + 1));
            feature.addProperty("type", "Feature");
            JsonArray placeType = new JsonArray();
            placeType.add("place");
            feature.add("place_type", placeType);
            // Relevance is always 1 and there is no result limit, whereas Mapbox scores matches
            // and returns five by default.
            feature.addProperty("relevance", 1);
            feature.add("properties", new JsonObject());
            feature.addProperty("text", text);
            feature.addProperty("place_name", place.get("place_name").getAsString());
            feature.add("center", center);
            feature.add("geometry", geometry);
            features.add(feature);
        }
        JsonArray words = new JsonArray();
        for (String w : needle.split("\\s+")) {
            words.add(w);
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", "FeatureCollection");
        body.add("query", words);
        body.add("features", features);
        body.addProperty("attribution", "Stand-in geocoding: a small stored place list.");
        return body;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        return f;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonElement read(String resource) {
        return JsonParser.parseReader(new InputStreamReader(
                StandInServers.class.getClassLoader().getResourceAsStream(resource),
                StandardCharsets.UTF_8));
    }
}

// Stand-in for the weather service that com.velbevik.weather.WeatherApiClient calls
// (http://api.openweathermap.org/data/2.5/: weather, forecast/daily, forecast/hourly). A local HTTP
// server (the JDK's com.sun.net.httpserver) that the JVM's HTTP reaches as its proxy
// (http.proxyHost/http.proxyPort), so the app's URLs stay as they are. It answers from the station
// nearest to lat/lon in observations.txt beside this file: metric readings converted to the asked
// units (metric, imperial, otherwise kelvin), times counted from now, cnt entries at most. Another
// host or path gets 404, a missing or unusable position 400.
package org.openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherService implements HttpHandler {

    private static final String HOST = "api.openweathermap.org";
    private static final String BASE = "/data/2.5/";
    private static final long DAY = 86400, HOUR = 3600;

    /** A station line ({@code values}: temperature, humidity) or a day row of it ({@code values}: min, max, humidity). */
    private static final class Row {
        String name;
        double lat, lon;
        double[] values;
        String icon, description;
        final List<Row> days = new ArrayList<>();
    }

    /** An answer other than 200, with the service's error body. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final List<Row> stations;

    private WeatherService(List<Row> stations) {
        this.stations = stations;
    }

    /** Starts the service on a free port of this machine, with the observations beside this class. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new WeatherService(readObservations()));
        server.start();
        return server;
    }

    private static List<Row> readObservations() throws IOException {
        List<Row> stations = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherService.class.getResourceAsStream("observations.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s*;\\s*");
                Row row = new Row();
                if (f[0].equals("station")) {
                    row.name = f[1];
                    row.lat = Double.parseDouble(f[2]);
                    row.lon = Double.parseDouble(f[3]);
                    row.values = new double[] {Double.parseDouble(f[4]), Double.parseDouble(f[5])};
                    stations.add(row);
                } else if (f[0].equals("day")) {
                    row.values = new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])};
                    stations.get(stations.size() - 1).days.add(row);
                } else {
                    continue;
                }
                row.icon = f[f.length - 2];
                row.description = f[f.length - 1];
            }
        }
        return stations;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI()).toString();
        } catch (Failure e) {
            code = e.code;
            body = "{\"cod\":\"" + e.code + "\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            code = 500;
            body = "{\"cod\":\"500\",\"message\":\"internal error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String host, URI uri) throws Failure, JSONException {
        String path = uri.getPath();
        if (!HOST.equalsIgnoreCase(host) || path == null || !path.startsWith(BASE)) {
            throw new Failure(404, "not found");
        }
        String kind = path.substring(BASE.length());
        if (!kind.equals("weather") && !kind.equals("forecast/daily") && !kind.equals("forecast/hourly")) {
            throw new Failure(404, "Internal error");
        }
        // No appid key is looked for here, so every request goes through, unlike the real service,
        // which answers 401 without a valid key; a lang parameter is ignored as well, while the
        // real service translates the descriptions.
        Map<String, String> query = parameters(uri.getRawQuery());
        double lat, lon;
        // Only lat and lon locate the weather in this stub; a city name in q, which the real
        // service accepts, gets 400 here because the missing lat makes the parse fail.
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Failure(400, "Nothing to geocode");
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            throw new Failure(400, "wrong latitude or longitude");
        }
        Row station = nearest(lat, lon);
        String units = query.get("units");
        long now = System.currentTimeMillis() / 1000;
        long today = now - now % DAY;
        JSONObject city = new JSONObject().put("name", station.name)
                .put("coord", new JSONObject().put("lat", station.lat).put("lon", station.lon));

        if (kind.equals("weather")) {
            Row day = station.days.get(0);
            // The real current-weather answer also carries fields such as id, wind, clouds and
            // sys; this one gives only coord, name, dt, weather and main.
            return new JSONObject().put("coord", city.get("coord")).put("name", station.name).put("dt", now)
                    .put("weather", conditions(station))
                    .put("main", new JSONObject().put("temp", temperature(station.values[0], units))
                            .put("temp_min", temperature(day.values[0], units))
                            .put("temp_max", temperature(day.values[1], units))
                            .put("humidity", station.values[1]));
        }
        int count;
        try {
            count = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            throw new Failure(400, "cnt is not a number");
        }
        JSONArray list = new JSONArray();
        if (kind.equals("forecast/daily")) {
            for (int i = 0; i < station.days.size() && i < count; i++) {
                Row day = station.days.get(i);
                // Each day's temp object holds only min and max here, where the real daily
                // forecast also gives day, night, eve and morn.
                list.put(new JSONObject().put("dt", today + i * DAY + 12 * HOUR).put("humidity", day.values[2])
                        .put("temp", new JSONObject().put("min", temperature(day.values[0], units))
                                .put("max", temperature(day.values[1], units)))
                        .put("weather", conditions(day)));
            }
        } else {
            // hourly: from this hour on, a day's curve between its minimum at 3:00 and its maximum at 15:00
            long first = now - now % HOUR;
            for (int i = 0; i < count; i++) {
                long time = first + i * HOUR;
                int index = (int) ((time - today) / DAY);
                if (index >= station.days.size()) {
                    break;
                }
                Row day = station.days.get(index);
                double hour = (time % DAY) / (double) HOUR;
                double celsius = day.values[0] + (day.values[1] - day.values[0]) * (1 - Math.cos(2 * Math.PI * (hour - 3) / 24)) / 2;
                double degrees = temperature(celsius, units);
                list.put(new JSONObject().put("dt", time).put("weather", conditions(day))
                        .put("main", new JSONObject().put("temp", degrees).put("temp_min", degrees)
                                .put("temp_max", degrees).put("humidity", day.values[2])));
            }
        }
        return new JSONObject().put("city", city).put("cnt", list.length()).put("list", list);
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    /** The station closest to the position (distance on a flat map scaled by the latitude). */
    private Row nearest(double lat, double lon) {
        Row best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Row station : stations) {
            double dLat = station.lat - lat;
            double dLon = (station.lon - lon) * Math.cos(Math.toRadians((station.lat + lat) / 2));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        return best;
    }

    private static JSONArray conditions(Row row) throws JSONException {
        // Each condition holds only description and icon, where the real service also sends a
        // numeric id and a main group.
        return new JSONArray().put(new JSONObject().put("description", row.description).put("icon", row.icon));
    }

    /** Degrees Celsius in the asked units, to two decimals. */
    private static double temperature(double celsius, String units) {
        double degrees = "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(degrees * 100) / 100.0;
    }
}

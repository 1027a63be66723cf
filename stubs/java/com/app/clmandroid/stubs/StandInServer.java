/*
 * Serves the app's web-service paths from an HTTP server on a free loopback port, with data loaded
 * once from standin-data.json. Construction turns {today}, {today+N} and {today-N} start and end
 * dates into yyyy-MM-dd dates counted from the current day, builds a list of attendee ids for each
 * event, and keys check-ins by "eventId/personId". A single handler receives every path, matches
 * it case-insensitively and runs under a lock on the server object. It answers JSON with non-ASCII
 * characters escaped, 404 for an unmatched path, and 400 with the exception text when a request
 * fails. Swaps, posts and undos change only the in-memory maps, so each start begins again from
 * the data file.
 */
package com.app.clmandroid.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's REST server, which can't be had here: a small HTTP server on 127.0.0.1
 * serving the paths the app's web services call (login, events, sub-events, attendees, attendee
 * search and swap, check-ins and check-outs with their undos, version) and a plain registration
 * page. Users, events, attendees, the person directory, server-side check-ins and the version
 * come from standin-data.json; what the app posts is kept in memory. Start dates written as
 * {today} or {today+N} are dates relative to the day the server starts.
 */
public class StandInServer {

    private final HttpServer server;
    private final JSONArray users;
    private final JSONArray events;
    private final JSONObject version;
    private final Map<Long, JSONObject> people = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, List<Long>> attendees = new LinkedHashMap<Long, List<Long>>();
    private final Map<String, JSONObject> checkIns = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> checkOuts = new LinkedHashMap<String, JSONObject>();

    private StandInServer(String json) throws IOException, JSONException {
        JSONObject data = new JSONObject(json);
        users = data.getJSONArray("users");
        events = data.getJSONArray("events");
        version = data.getJSONObject("version");
        JSONArray directory = data.getJSONArray("people");
        for (int i = 0; i < directory.length(); i++) {
            people.put(directory.getJSONObject(i).getLong("PersonID"), directory.getJSONObject(i));
        }
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            event.put("EventStartDate", relativeDate(event.getString("EventStartDate")));
            event.put("EventEndDate", relativeDate(event.getString("EventEndDate")));
            List<Long> ids = new ArrayList<Long>();
            JSONArray list = event.getJSONArray("Attendees");
            for (int j = 0; j < list.length(); j++) {
                ids.add(list.getLong(j));
            }
            attendees.put(event.getLong("EventID"), ids);
        }
        JSONArray serverCheckIns = data.getJSONArray("checkins");
        for (int i = 0; i < serverCheckIns.length(); i++) {
            JSONObject c = serverCheckIns.getJSONObject(i);
            checkIns.put(c.getLong("EventID") + "/" + c.getLong("PersonID"), c);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port with the data file from the class path. */
    public static StandInServer start() throws IOException, JSONException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
            return new StandInServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The base URL to put in MainClass.requestUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The base URL to put in MainClass.registrationBaseUrl. */
    public String registrationUrl() {
        return url() + "/register/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The check-ins the server holds for an event, as GetEventCheckIn lists them. */
    public synchronized JSONArray checkIns(long eventId) {
        return listFor(checkIns, eventId);
    }

    public synchronized JSONArray checkOuts(long eventId) {
        return listFor(checkOuts, eventId);
    }

    public synchronized List<Long> attendeeIds(long eventId) {
        return new ArrayList<Long>(attendees.get(eventId));
    }

    private static String relativeDate(String text) {
        if (!text.startsWith("{today")) {
            return text;
        }
        int close = text.indexOf('}');
        Calendar day = Calendar.getInstance();
        if (close > 6) {
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(7, close)) * (text.charAt(6) == '-' ? -1 : 1));
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + text.substring(close + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String lower = path.toLowerCase();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String answer;
        String type = "application/json";
        int status = 200;
        try {
            synchronized (this) {
                if (lower.startsWith("/api/person/getpersonlogin/")) {
                    answer = login(path.substring("/api/person/GetPersonLogin/".length()));
                } else if (lower.startsWith("/api/event/getevents/")) {
                    answer = eventList(path.substring("/api/event/getevents/".length()).split("/")).toString();
                } else if (lower.startsWith("/api/event/getbyid/")) {
                    JSONObject event = event(lastLong(path));
                    answer = event == null ? "null" : eventJson(event).toString();
                } else if (lower.startsWith("/api/event/getsubevents/")) {
                    answer = subEvents(lastLong(path)).toString();
                } else if (lower.startsWith("/api/person/getbyevent/")) {
                    answer = persons(attendees.get(lastLong(path))).toString();
                } else if (lower.startsWith("/api/person/getattendees/")) {
                    answer = search(path.substring("/api/person/GetAttendees/".length())).toString();
                } else if (lower.equals("/api/person/postswapattendees")) {
                    answer = swap(new JSONObject(body));
                } else if (lower.equals("/api/eventcheckin/postcheckin")) {
                    answer = post(checkIns, new JSONObject(body), "CheckIn");
                } else if (lower.equals("/api/eventcheckin/postcheckout")) {
                    answer = post(checkOuts, new JSONObject(body), "CheckOut");
                } else if (lower.startsWith("/api/eventcheckin/geteventcheckin/")) {
                    answer = checkIns(lastLong(path)).toString();
                } else if (lower.startsWith("/api/eventcheckin/geteventcheckout/")) {
                    answer = checkOuts(lastLong(path)).toString();
                } else if (lower.startsWith("/api/eventcheckin/undocheckin/")) {
                    answer = undo(checkIns, path);
                } else if (lower.startsWith("/api/eventcheckin/undocheckout/")) {
                    answer = undo(checkOuts, path);
                } else if (lower.startsWith("/api/version/getversion/")) {
                    answer = new JSONArray().put(version).toString();
                } else if (lower.startsWith("/register/")) {
                    String[] ids = path.substring("/register/".length()).split("/");
                    JSONObject person = people.get(Long.parseLong(ids[0]));
                    JSONObject event = event(Long.parseLong(ids[1]));
                    type = "text/html";
                    answer = "<html><body><h1>Registration</h1><p>Person: "
                            + (person == null ? ids[0] : person.getString("FirstName") + " " + person.getString("LastName"))
                            + "</p><p>Event: " + (event == null ? ids[1] : event.getString("EventName")) + "</p></body></html>";
                } else {
                    status = 404;
                    answer = "\"not found\"";
                }
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            answer = "\"" + e + "\"";
        }
        byte[] bytes = type.equals("text/html") ? answer.getBytes(StandardCharsets.UTF_8)
                : escapeNonAscii(answer).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The rest of the path is Base64(user) + "/" + Base64(password); either may hold "/". */
    private String login(String rest) throws JSONException {
        for (int cut = rest.indexOf('/'); cut >= 0; cut = rest.indexOf('/', cut + 1)) {
            String user = decode(rest.substring(0, cut));
            String password = decode(rest.substring(cut + 1));
            if (user == null || password == null) {
                continue;
            }
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.getString("Email").equalsIgnoreCase(user) && u.getString("Password").equals(password)) {
                    JSONObject answer = new JSONObject(u.toString());
                    answer.remove("Password");
                    return answer.toString();
                }
            }
        }
        return "null";
    }

    private static String decode(String base64) {
        if (base64.length() % 4 != 0) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getevents/{date or "null"}/{permission type}/{chapter ids}: top-level events. */
    private JSONArray eventList(String[] parts) throws JSONException {
        Date from = null;
        if (!parts[0].equals("null")) {
            try {
                from = new SimpleDateFormat("M-d-yyyy").parse(parts[0]);
            } catch (ParseException e) {
                throw new IllegalArgumentException("bad date " + parts[0]);
            }
        }
        List<String> chapters = Arrays.asList(parts.length > 2 ? parts[2].split(",") : new String[0]);
        JSONArray list = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!event.isNull("ParentEventID")) {
                continue;
            }
            if (!parts[1].equals("0") && !chapters.contains(event.getString("LocalChapterID"))) {
                continue;
            }
            if (from != null && event.getString("EventStartDate").substring(0, 10)
                    .compareTo(new SimpleDateFormat("yyyy-MM-dd").format(from)) < 0) {
                continue;
            }
            list.put(eventJson(event));
        }
        return list;
    }

    /** Every event below the parent, at any depth, each with its own ParentEventID. */
    private JSONArray subEvents(long parentId) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!event.isNull("ParentEventID") && event.getLong("ParentEventID") == parentId) {
                list.put(eventJson(event));
                JSONArray below = subEvents(event.getLong("EventID"));
                for (int j = 0; j < below.length(); j++) {
                    list.put(below.get(j));
                }
            }
        }
        return list;
    }

    private JSONObject event(long id) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getLong("EventID") == id) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    /** An event as the app reads it: the name form-URL-encoded (spaces as %20), no attendee list. */
    private static JSONObject eventJson(JSONObject event) throws JSONException {
        JSONObject json = new JSONObject(event.toString());
        json.remove("Attendees");
        json.put("EventName", URLEncoder.encode(event.getString("EventName"), StandardCharsets.UTF_8).replace("+", "%20"));
        if (event.isNull("ParentEventID")) {
            json.put("ParentEventID", JSONObject.NULL);
        }
        return json;
    }

    private JSONArray persons(List<Long> ids) {
        JSONArray list = new JSONArray();
        if (ids != null) {
            for (Long id : ids) {
                list.put(people.get(id));
            }
        }
        return list;
    }

    /** People of the directory whose first or last name contains the text, ignoring case. */
    private JSONArray search(String base64) throws JSONException {
        String text = decode(base64);
        text = text == null ? "" : text.toLowerCase();
        JSONArray list = new JSONArray();
        for (JSONObject person : people.values()) {
            if (person.getString("FirstName").toLowerCase().contains(text)
                    || person.getString("LastName").toLowerCase().contains(text)) {
                list.put(person);
            }
        }
        return list;
    }

    private String swap(JSONObject request) throws JSONException {
        List<Long> ids = attendees.get(request.getLong("EventID"));
        long oldId = request.getLong("OldPersonID");
        long newId = request.getLong("NewPersonID");
        if (ids == null || !ids.contains(oldId) || !people.containsKey(newId)) {
            return "\"notexists\"";
        }
        if (ids.contains(newId)) {
            return "\"Exists\"";
        }
        ids.set(ids.indexOf(oldId), newId);
        return "\"success\"";
    }

    /**
     * Adds or replaces the check-in (or check-out) of a person at an event. A check-in with status
     * "0" only registers the person in the event; one registered from the app also adds the person
     * to the event's attendees.
     */
    private String post(Map<String, JSONObject> store, JSONObject posted, String kind) throws JSONException {
        long eventId = posted.getLong("EventID");
        long personId = posted.getLong("PersonID");
        List<Long> ids = attendees.get(eventId);
        if (ids == null) {
            throw new IllegalArgumentException("unknown event " + eventId);
        }
        if (posted.optString("IsRegisteredFromChekinApp").equals("true") && !ids.contains(personId)) {
            ids.add(personId);
        }
        if (posted.optString("CheckInStatus").equals("0")) {
            return "\"registered\"";
        }
        String key = eventId + "/" + personId;
        JSONObject row = new JSONObject();
        row.put("EventID", eventId);
        row.put("PersonID", personId);
        row.put("ModifiedBy", posted.getLong("ModifiedBy"));
        row.put("ModifiedDate", posted.getString("ModifiedDate"));
        row.put(kind + "DateTime", posted.getString(kind + "DateTime"));
        row.put("AppID", posted.getString("AppID"));
        String signature = posted.optString(kind + "SignatureImage");
        row.put(kind + "SignatureImage", signature.isEmpty() && store.containsKey(key)
                ? store.get(key).getString(kind + "SignatureImage") : signature);
        store.put(key, row);
        return "\"saved\"";
    }

    /** .../Undo{CheckIn,CheckOut}/{eventId}/{personId,personId,...} */
    private String undo(Map<String, JSONObject> store, String path) {
        String[] parts = path.split("/");
        for (String personId : parts[parts.length - 1].split(",")) {
            store.remove(Long.parseLong(parts[parts.length - 2]) + "/" + Long.parseLong(personId));
        }
        return "\"done\"";
    }

    private static JSONArray listFor(Map<String, JSONObject> store, long eventId) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : store.entrySet()) {
            if (entry.getKey().startsWith(eventId + "/")) {
                list.put(entry.getValue());
            }
        }
        return list;
    }

    private static long lastLong(String path) {
        return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
    }

    /** JSON text with every non-ASCII character as a \\u escape, as the app decodes ISO-8859-1. */
    private static String escapeNonAscii(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}

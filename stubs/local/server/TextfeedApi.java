// Replacement for the textfeed server (https://api.textfeed.example/api_v1_3/) that com.caltador.library.API
// calls: every endpoint of API, answering with the JSON keys the com.caltador.sms screens read. It starts from
// textfeed.json beside this file (languages, categories, users, messages) and keeps its state in memory for
// the process: sign-ups, profile names, submitted messages, feedback counters, reports and bug reports.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request passes through handle, which merges the query and form parameters with name/value
 * pairs from the path and then asks answer under this object's lock. The lists below are changed
 * only inside that locked step.
 */
public class TextfeedApi implements HttpHandler {

    /**
     * ReplacementServer maps this prefix to the handler, so every path handle sees starts with it,
     * and handle cuts it off before splitting.
     */
    public static final String PREFIX = "/api_v1_3/";

    /** Messages in one set (page); sid counts sets from 0. */
    private static final int SET_SIZE = 20;

    /**
     * Holds the parsed textfeed.json; categories, languages, notice and ctrl_code are read from it
     * again on each request.
     */
    private final JSONObject data;
    /**
     * The feed that select reads; feedback raises its like, hate and rating counters in place.
     */
    private final List<JSONObject> messages = new ArrayList<>();
    /**
     * Sign-ups are appended here. The user helper searches it by any string field, ignoring case.
     */
    private final List<JSONObject> users = new ArrayList<>();
    /** Messages users submitted, waiting to be added to the feed. */
    private final List<JSONObject> submitted = new ArrayList<>();
    /**
     * Each report keeps the message id and the rval reason code.
     */
    private final List<JSONObject> reports = new ArrayList<>();
    /**
     * Each bug report and suggestion is kept whole, as the argument map of its form.
     */
    private final List<JSONObject> bugReports = new ArrayList<>();
    private final List<JSONObject> suggestions = new ArrayList<>();

    public TextfeedApi() throws IOException {
        // Loaded from the classpath, in this class's package, rather than from a file path.
        try (InputStream in = TextfeedApi.class.getResourceAsStream("textfeed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            addAll(messages, data.getJSONArray("messages"));
            addAll(users, data.getJSONArray("users"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // For example, "/api_v1_3/sms/cid/3/sid/1" splits into ["sms","cid","3","sid","1"]. The
        // endpoint is the first element.
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        Map<String, String> args = ReplacementServer.formParams(exchange);
        // Pairs start after the endpoint, and a lone trailing segment is dropped. Path values are
        // put last, so they override form fields of the same name.
        for (int i = 1; i + 1 < path.length; i += 2) { // GET: name/value pairs after the endpoint
            args.put(path[i], path[i + 1]);
        }
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(path[0], args);
            }
        } catch (JSONException e) { // a request the data can't answer
            ReplacementServer.sendJson(exchange, "{\"success\":\"0\"}");
            return;
        }
        // Null only comes from answer's default case, an endpoint name it does not know.
        if (answer == null) {
            ReplacementServer.send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        } else {
            ReplacementServer.sendJson(exchange, answer.toString());
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> args) throws JSONException {
        switch (endpoint) {
            case "cat": return categories(args);
            case "cat_all": return allCategories(args.get("uid"));
            case "sms": return messages(args, null);
            case "search_sms": return messages(args, args.get("keyword"));
            case "feedback_rate": return feedback(args, "rate");
            case "feedback_hate": return feedback(args, "hate");
            // The feed stores its like count under the key "lyk", so that key is passed as the
            // counter name.
            case "feedback_like": return feedback(args, "lyk");
            case "feedback_report": return feedback(args, "reports");
            case "email_bugreport": return report(bugReports, args, "bug_info");
            case "email_suggestion": return report(suggestions, args, "suggestion_info");
            case "user_signup": return signup(args);
            case "user_login": return login(args.get("email"), args.get("password"));
            // Only reports whether the e-mail belongs to a user; nothing is sent or changed.
            case "user_reset": return result(user("email", args.get("email")) != null ? 1 : 0);
            case "submit_message": return submit(args);
            case "change_profile_name": return changeProfileName(args.get("uid"), args.get("pname"));
            default: return null;
        }
    }

    /** The categories that hold messages in the chosen languages, with their counts and the notice. */
    private JSONObject categories(Map<String, String> args) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            args.put("cid", category.getString("cid"));
            int count = select(args, null).size();
            if (count > 0) {
                list.put(new JSONObject().put("cid", category.getInt("cid"))
                        .put("cname", category.getString("cname")).put("count", count));
            }
        }
        JSONObject notice = data.getJSONObject("notice");
        // The notice fields and ctrl_code are copied unchanged from the data file each time.
        return result(1).put("data", list).put("ctrl_code", data.getInt("ctrl_code"))
                .put("code", notice.getString("code")).put("title", notice.getString("title"))
                .put("message", notice.getString("message")).put("url", notice.getString("url"))
                .put("type", notice.getString("type"));
    }

    /** Every category, and how many messages the user submitted and how many of them were added. */
    private JSONObject allCategories(String uid) throws JSONException {
        // A null uid matches nothing, so both counts stay 0. Messages in the feed count as added;
        // those in submitted count as pending.
        int added = 0, pending = 0;
        for (JSONObject message : messages) {
            if (message.getString("uid").equals(uid)) added++;
        }
        for (JSONObject message : submitted) {
            if (message.getString("uid").equals(uid)) pending++;
        }
        JSONArray list = new JSONArray();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            list.put(new JSONObject().put("cid", category.getInt("cid")).put("cname", category.getString("cname")));
        }
        // Both counts go out as strings. For example, 3 messages in the feed and 2 waiting give
        // SUBMIT_COUNT "5" and SUBMIT_ADDED_COUNT "3".
        return result(1).put("data", list).put("SUBMIT_COUNT", String.valueOf(added + pending))
                .put("SUBMIT_ADDED_COUNT", String.valueOf(added));
    }

    /** One set of the matching messages: sorted by sort_type, or newest first for a keyword search. */
    private JSONObject messages(Map<String, String> args, String keyword) throws JSONException {
        List<JSONObject> found = select(args, keyword);
        // A keyword search ignores sort_type and always uses order 0, newest first.
        Collections.sort(found, order(keyword == null ? number(args.get("sort_type")) : 0));
        // sid 2 starts at message 40. Clamping to the list size means a sid past the end yields an
        // empty set rather than an error from subList.
        int from = Math.min(found.size(), number(args.get("sid")) * SET_SIZE);
        JSONArray list = new JSONArray();
        for (JSONObject message : found.subList(from, Math.min(found.size(), from + SET_SIZE))) {
            // An author missing from users gives an empty uname instead of failing.
            JSONObject author = user("uid", message.getString("uid"));
            list.put(new JSONObject().put("id", message.getInt("id")).put("cid", message.getInt("cid"))
                    .put("cname", name("categories", "cid", message.getInt("cid"), "cname"))
                    .put("content", message.getString("content")).put("lid", message.getInt("lid"))
                    .put("language", name("languages", "lid", message.getInt("lid"), "language"))
                    .put("lyk", message.getInt("lyk")).put("hate", message.getInt("hate"))
                    .put("rate", message.getInt("rate")).put("rcount", message.getInt("rcount"))
                    .put("views", message.getInt("views")).put("uid", message.getInt("uid"))
                    .put("uname", author == null ? "" : author.getString("pname")));
        }
        JSONObject result = result(1).put("data", list);
        // search_count is the number of all matches, not just this set's, and is sent as a string.
        return keyword == null ? result : result.put("search_count", String.valueOf(found.size()));
    }

    /**
     * Messages in the languages of lid ("1-4-21"; none given means all), in category cid (0 or less means
     * all), leaving out those in a native script when native is 0, holding keyword when one is given.
     */
    private List<JSONObject> select(Map<String, String> args, String keyword) throws JSONException {
        Set<Integer> lids = new HashSet<>();
        // A missing lid turns into the text "null", which number reads as 0 and skips, so the set
        // stays empty and every language passes. "1-4-21" gives {1, 4, 21}.
        for (String lid : String.valueOf(args.get("lid")).split("-")) {
            if (number(lid) > 0) lids.add(number(lid));
        }
        int cid = number(args.get("cid"));
        // Only native=1 lets native-script messages through. A missing value or any other value
        // hides them.
        boolean nativeScript = number(args.get("native")) == 1;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages) {
            if ((lids.isEmpty() || lids.contains(message.getInt("lid")))
                    && (cid <= 0 || message.getInt("cid") == cid)
                    && (nativeScript || message.getInt("native") == 0)
                    && (keyword == null || message.getString("content").toLowerCase().contains(keyword.trim().toLowerCase()))) {
                found.add(message);
            }
        }
        return found;
    }

    /** 0 newest, 1 oldest, 2 smallest, 3 largest, 4 high rating, 5 low rating, 6 most liked, 7 most hated. */
    private static Comparator<JSONObject> order(final int sortType) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // The difference is taken in doubles so that fractional ratings compare correctly.
                // Equal keys fall back to the higher id first, which keeps the order fixed.
                double byKey = key(b) - key(a); // the larger key first
                return byKey != 0 ? (byKey > 0 ? 1 : -1) : b.optInt("id") - a.optInt("id");
            }

            private double key(JSONObject m) {
                // The average rating: rate 14 over rcount 4 gives 3.5. An unrated message counts
                // as 0.
                double rating = m.optInt("rcount") == 0 ? 0 : (double) m.optInt("rate") / m.optInt("rcount");
                switch (sortType) {
                    case 1: return -m.optInt("id");
                    case 2: return -m.optString("content").length();
                    case 3: return m.optString("content").length();
                    case 4: return rating;
                    case 5: return -rating;
                    case 6: return m.optInt("lyk");
                    case 7: return m.optInt("hate");
                    // Covers 0 and any unknown type. Because number turns unreadable input into 0,
                    // a bad sort_type also sorts newest first.
                    default: return m.optInt("id");
                }
            }
        };
    }

    /** Counts one like, hate, rating (rval 1 to 5, added to rate, with rcount) or report (rval, the reason). */
    private JSONObject feedback(Map<String, String> args, String counter) throws JSONException {
        // Only the first message with the given id is changed. An id that is unknown or unreadable
        // leaves everything unchanged and answers 0.
        int rval = number(args.get("rval"));
        for (JSONObject message : messages) {
            if (message.getInt("id") != number(args.get("id"))) continue;
            if (counter.equals("reports")) {
                reports.add(new JSONObject().put("id", message.getInt("id")).put("rval", rval));
            } else if (counter.equals("rate")) {
                // A rating outside 1 to 5 is refused before any counter moves.
                if (rval < 1 || rval > 5) return result(0);
                // rval 4 on a message at rate 10 and rcount 3 leaves it at rate 14 and rcount 4.
                message.put("rate", message.getInt("rate") + rval).put("rcount", message.getInt("rcount") + 1);
            } else {
                message.put(counter, message.getInt(counter) + 1);
            }
            return result(1);
        }
        return result(0);
    }

    private JSONObject report(List<JSONObject> list, Map<String, String> args, String info) throws JSONException {
        // The name, the e-mail and the form's own info field must all be non-blank.
        if (blank(args.get("name")) || blank(args.get("email")) || blank(args.get(info))) return result(0);
        list.add(new JSONObject(args));
        return result(1);
    }

    /** 1 signed up, 2 the e-mail is taken, 0 a field is missing. */
    private JSONObject signup(Map<String, String> args) throws JSONException {
        String name = args.get("name"), email = args.get("email"), password = args.get("password");
        if (blank(name) || blank(email) || blank(password)) return result(0);
        // The e-mail lookup ignores case and surrounding spaces, so " A@x" counts as taken when
        // "a@x" exists.
        if (user("email", email) != null) return result(2);
        // The new uid is one above the highest in use. Users 1, 2 and 5 give 6.
        int uid = 0;
        for (JSONObject user : users) {
            uid = Math.max(uid, user.getInt("uid"));
        }
        // The name is trimmed and also becomes the starting profile name. The password is stored
        // exactly as sent.
        users.add(new JSONObject().put("uid", uid + 1).put("name", name.trim()).put("pname", name.trim())
                .put("email", email.trim()).put("password", password).put("gender", number(args.get("gender")))
                .put("banned", 0));
        return result(1);
    }

    /** 1 with the user's uid, emailid and pname; 2 for a banned user; 0 for a wrong e-mail or password. */
    private JSONObject login(String email, String password) throws JSONException {
        JSONObject user = user("email", email);
        // The e-mail match ignores case, but the password must match exactly. The ban is checked
        // only after the password, so a wrong password on a banned account answers 0.
        if (user == null || !user.getString("password").equals(password)) return result(0);
        if (user.getInt("banned") == 1) return result(2);
        return result(1).put("data", new JSONObject().put("uid", user.getInt("uid"))
                .put("emailid", user.getString("email")).put("pname", user.getString("pname")));
    }

    private JSONObject submit(Map<String, String> args) throws JSONException {
        String content = args.get("content");
        // Requires a known uid, non-blank content, and a lid and cid that both appear in the data
        // file's tables.
        if (user("uid", args.get("uid")) == null || blank(content)
                || name("languages", "lid", number(args.get("lid")), "language") == null
                || name("categories", "cid", number(args.get("cid")), "cname") == null) {
            return result(0);
        }
        submitted.add(new JSONObject().put("uid", args.get("uid")).put("lid", number(args.get("lid")))
                .put("cid", number(args.get("cid"))).put("content", content.trim()));
        return result(1);
    }

    /** A profile name that another user holds is refused. */
    private JSONObject changeProfileName(String uid, String pname) throws JSONException {
        JSONObject user = user("uid", uid);
        JSONObject holder = user("pname", pname);
        // The identity test lets a user keep their own name or change its case. The
        // case-insensitive lookup refuses "Bob" when another user holds "bob".
        if (user == null || blank(pname) || (holder != null && holder != user)) return result(0);
        user.put("pname", pname.trim());
        return result(1);
    }

    private JSONObject user(String field, String value) throws JSONException {
        for (JSONObject user : users) {
            // Returns the first match, comparing against the trimmed value. A null value matches
            // no user.
            if (value != null && user.getString(field).equalsIgnoreCase(value.trim())) return user;
        }
        return null;
    }

    private String name(String table, String idField, int id, String nameField) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            // A null result means the id is absent from the table, which submit relies on to
            // reject an unknown lid or cid.
            if (rows.getJSONObject(i).getInt(idField) == id) return rows.getJSONObject(i).getString(nameField);
        }
        return null;
    }

    /** "success" is sent as a string, as the screens parse it. */
    private static JSONObject result(int success) throws JSONException {
        return new JSONObject().put("success", String.valueOf(success));
    }

    private static int number(String value) {
        try {
            // Catching RuntimeException turns both a null value and non-numeric text into 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }
}

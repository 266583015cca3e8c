/*
 * Replacement for the company's web server that the app calls (MyApplication.base_url +
 * "/App/*.aspx"), which cannot be had. It runs on the JDK's com.sun.net.httpserver with gson, on a
 * free loopback port only, reads its seed (stubs/server/data/seed.json and the photos and files
 * beside it) at start and keeps every change in memory. FaceLogin.aspx stands in for a
 * face-matching sign-in service: it accepts any photo that decodes as an image for a known
 * LoginName and refuses everything else.
 */
package com.soldeno.unifyhrs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ReplacementServer {

    private static final File DATA = new File("stubs/server/data");
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] ACK_TYPES = {"CompanyVideo", "CEOVideo", "LetterConsent", "DrugPledge", "PDPA", "SelfAssessment"};

    private final HttpServer http;
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> schedule = new ArrayList<>();

    private ReplacementServer() throws IOException {
        seed = JsonParser.parseString(Files.readString(new File(DATA, "seed.json").toPath())).getAsJsonObject();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            for (String image : new String[]{"Photo", "ICFront", "ICBack"}) {
                String name = user.get(image).getAsString();
                user.addProperty(image, name.isEmpty() ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(new File(DATA, name).toPath())));
            }
            users.add(user);
        }
        // Schedule hours count from the hour the server starts; a "done" item was worked as scheduled
        LocalDateTime base = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        for (JsonElement element : seed.getAsJsonArray("schedule")) {
            JsonObject item = element.getAsJsonObject();
            LocalDateTime in = base.plusHours(item.get("startHours").getAsLong());
            item.addProperty("ScheduledCheckInDateTime", FORMAT.format(in));
            item.addProperty("ScheduledCheckOutDateTime", FORMAT.format(in.plusHours(item.get("hours").getAsLong())));
            if (item.has("done")) {
                item.addProperty("ActualCheckInDateTime", item.get("ScheduledCheckInDateTime").getAsString());
                item.addProperty("ActualCheckOutDateTime", item.get("ScheduledCheckOutDateTime").getAsString());
            }
            schedule.add(item);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ReplacementServer start() throws IOException {
        return new ReplacementServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // base_url ends in "/" and the app adds "/App/...": a doubled slash is the same path
        String[] target = exchange.getRequestURI().toString().split("\\?", 2);
        String path = target[0].replaceAll("/+", "/");
        Map<String, String> form = parseForm(target.length > 1 ? target[1] : null);
        form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.equals("/App/FaceLogin.aspx")) {
                send(exchange, 200, "application/json", faceLogin(form).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject user = findUser("LoginName", form.get("LoginName"));
            if (user == null || !user.get("Password").getAsString().equals(form.get("Password"))) {
                user = null;
            }
            if (path.equals("/App/Acknowledgment.aspx")) {
                send(exchange, 200, "text/html; charset=utf-8", acknowledgmentPage(user, form).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/App/GetFileData.aspx") && user != null && "true".equals(form.get("WebView"))) {
                JsonObject file = findFile(user, form);
                if (file == null) {
                    send(exchange, 404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.get("Mime").getAsString(), Files.readAllBytes(fileOf(file).toPath()));
                }
                return;
            }
            JsonElement reply;
            if (user == null) {
                reply = status("9", "Invalid login name or password.");
            } else {
                switch (path) {
                    case "/App/Login.aspx": reply = login(user); break;
                    case "/App/CheckBlacklistIC.aspx": reply = checkBlacklistIC(form.get("ICNumber")); break;
                    case "/App/GetStatus.aspx": reply = getStatus(user, form); break;
                    case "/App/UpdateStatus.aspx": reply = updateStatus(user, form); break;
                    case "/App/UpdateAcknowledgment.aspx": reply = updateAcknowledgment(user, form.get("AckType")); break;
                    case "/App/GetFileList.aspx": reply = getFileList(user); break;
                    case "/App/GetFileData.aspx": reply = getFileData(user, form); break;
                    case "/App/GetEmployeeList.aspx": reply = getEmployeeList(); break;
                    case "/App/GetManagers.aspx": reply = getManagers(); break;
                    case "/App/GetShiftBranch.aspx": reply = getShiftBranch(); break;
                    case "/App/Recruitment.aspx": reply = recruitment(form.get("User")); break;
                    default:
                        send(exchange, 404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException ex) {
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject login(JsonObject user) {
        JsonObject reply = status("0", "");
        reply.addProperty("username", user.get("UserName").getAsString());
        reply.addProperty("icnumber", user.get("ICNumber").getAsString());
        reply.addProperty("usertype", user.get("UserType").getAsString());
        reply.addProperty("image", user.get("Photo").getAsString());
        JsonArray items = new JsonArray();
        for (JsonObject item : scheduleOf(user)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("BranchName", branchName(item.get("BranchID").getAsLong()));
            for (String key : new String[]{"ScheduledCheckInDateTime", "ScheduledCheckOutDateTime", "ActualCheckInDateTime", "ActualCheckOutDateTime"}) {
                if (item.has(key)) entry.add(key, item.get(key));
            }
            items.add(entry);
        }
        reply.add("schedule", items);
        reply.add("activity", activity(user));
        return reply;
    }

    /** The face match is a stand-in: a known LoginName and a photo that decodes as an image. */
    private JsonObject faceLogin(Map<String, String> form) {
        JsonObject user = findUser("LoginName", form.get("LoginName"));
        if (user == null) {
            return status("9", "Unknown user " + form.get("LoginName") + ".");
        }
        try {
            if (ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(form.getOrDefault("Image", "")))) == null) {
                return status("11", "Face not recognised.");
            }
        } catch (IOException | IllegalArgumentException ex) {
            return status("11", "Face not recognised.");
        }
        JsonObject reply = login(user);
        reply.addProperty("password", user.get("Password").getAsString());
        return reply;
    }

    private JsonObject checkBlacklistIC(String icNumber) {
        JsonObject reply = status("0", "");
        for (JsonElement entry : seed.getAsJsonArray("blacklist")) {
            if (entry.getAsJsonObject().get("ICNumber").getAsString().equals(icNumber)) {
                reply = status("1", entry.getAsJsonObject().get("Remarks").getAsString());
            }
        }
        JsonObject user = findUser("ICNumber", icNumber);
        if (user != null) {
            JsonObject record = user.deepCopy();
            record.remove("LoginName");
            record.remove("Password");
            record.remove("UserType");
            reply.add("userrecord", record);
        }
        return reply;
    }

    /** The item whose hours hold now, counting from an hour before it starts. */
    private JsonObject currentItem(JsonObject user) {
        String now = FORMAT.format(LocalDateTime.now());
        String early = FORMAT.format(LocalDateTime.now().plusHours(1));
        for (JsonObject item : scheduleOf(user)) {
            if (item.get("ScheduledCheckInDateTime").getAsString().compareTo(early) <= 0
                    && item.get("ScheduledCheckOutDateTime").getAsString().compareTo(now) >= 0) {
                return item;
            }
        }
        return null;
    }

    /** What the item waits for: CheckIn, then CheckOut, then nothing (""). */
    private static String nextOperation(JsonObject item) {
        return !item.has("ActualCheckInDateTime") ? "CheckIn" : !item.has("ActualCheckOutDateTime") ? "CheckOut" : "";
    }

    private JsonObject getStatus(JsonObject user, Map<String, String> form) {
        if (!validGps(form.get("GPSCoordinates"))) {
            return status("4", "Invalid GPS coordinates.");
        }
        JsonObject item = currentItem(user);
        if (item == null) {
            return status("1", "No schedule at this time.");
        }
        JsonObject reply;
        String operation = nextOperation(item);
        if (operation.isEmpty()) {
            reply = status("2", "Checked out at " + item.get("ActualCheckOutDateTime").getAsString() + ".");
        } else {
            reply = status("0", "");
            reply.addProperty("operation", operation);
        }
        reply.add("ScheduledCheckInDateTime", item.get("ScheduledCheckInDateTime"));
        reply.add("ScheduledCheckOutDateTime", item.get("ScheduledCheckOutDateTime"));
        reply.addProperty("branchname", branchName(item.get("BranchID").getAsLong()));
        reply.add("ScheduleItemID", item.get("ScheduleItemID"));
        return reply;
    }

    private JsonObject updateStatus(JsonObject user, Map<String, String> form) {
        JsonObject item = null;
        for (JsonObject candidate : scheduleOf(user)) {
            if (candidate.get("ScheduleItemID").getAsString().equals(form.get("ScheduleItemID"))) item = candidate;
        }
        if (item == null) {
            return status("5", "Unknown schedule item " + form.get("ScheduleItemID") + ".");
        }
        String operation = form.get("Operation");
        String expected = nextOperation(item);
        if (!expected.equals(operation)) {
            return status("6", expected.isEmpty() ? "This schedule is already done." : "Expected " + expected + ", not " + operation + ".");
        }
        if (!validGps(form.get("GPSCoordinates"))) {
            return status("4", "Invalid GPS coordinates.");
        }
        item.addProperty("Actual" + operation + "DateTime", FORMAT.format(LocalDateTime.now()));
        item.addProperty(operation + "GPSCoordinates", form.get("GPSCoordinates"));
        item.addProperty(operation + "Image", form.getOrDefault("Image", ""));
        JsonObject reply = status("0", "");
        reply.add("activity", activity(user));
        return reply;
    }

    private JsonObject updateAcknowledgment(JsonObject user, String ackType) {
        for (String type : ACK_TYPES) {
            if (type.equals(ackType)) {
                user.addProperty(type, true);
                return status("0", "");
            }
        }
        return status("8", "Unknown acknowledgment " + ackType + ".");
    }

    private String acknowledgmentPage(JsonObject user, Map<String, String> form) {
        String text;
        JsonObject texts = seed.getAsJsonObject("acknowledgments");
        if (user == null) {
            text = "Invalid login name or password.";
        } else if (texts.has(form.get("AckType"))) {
            text = texts.get(form.get("AckType")).getAsString();
        } else {
            text = "Unknown acknowledgment.";
        }
        return "<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    private JsonArray getFileList(JsonObject user) {
        JsonArray reply = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            if (visible(user, file)) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"Category", "Module", "ModuleCode", "FileName", "CreatedBy", "CreatedDateTime"}) {
                    item.add(key, file.get(key));
                }
                reply.add(item);
            }
        }
        return reply;
    }

    private JsonObject getFileData(JsonObject user, Map<String, String> form) {
        JsonObject file = findFile(user, form);
        if (file == null) {
            return status("3", "File not found: " + form.get("FileName") + ".");
        }
        JsonObject reply = status("0", "");
        try {
            reply.addProperty("data", Base64.getEncoder().encodeToString(Files.readAllBytes(fileOf(file).toPath())));
        } catch (IOException ex) {
            return status("3", "File not readable: " + form.get("FileName") + ".");
        }
        reply.add("mime", file.get("Mime"));
        return reply;
    }

    private JsonArray getEmployeeList() {
        JsonArray reply = new JsonArray();
        for (JsonObject user : users) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"LoginName", "UserName", "ICNumber", "JobTitle", "BranchID", "Shift"}) {
                item.add(key, user.get(key));
            }
            item.addProperty("BranchName", branchName(user.get("BranchID").getAsLong()));
            reply.add(item);
        }
        return reply;
    }

    private JsonArray getManagers() {
        JsonArray reply = new JsonArray();
        for (JsonObject user : users) {
            if (user.get("UserType").getAsString().equals("Manager")) {
                JsonObject item = new JsonObject();
                item.add("LoginName", user.get("LoginName"));
                item.add("UserName", user.get("UserName"));
                reply.add(item);
            }
        }
        return reply;
    }

    private JsonObject getShiftBranch() {
        JsonObject reply = status("0", "");
        JsonArray shifts = new JsonArray();
        for (JsonElement shift : seed.getAsJsonArray("shifts")) {
            JsonObject item = new JsonObject();
            item.add("Shift", shift);
            shifts.add(item);
        }
        reply.add("shift", shifts);
        reply.add("branch", seed.getAsJsonArray("branches"));
        return reply;
    }

    /** Creates or updates the user with the posted User's IC number; a new recruit logs in by IC number. */
    private JsonObject recruitment(String userJson) {
        JsonObject posted = new Gson().fromJson(userJson, JsonObject.class);
        String icNumber = posted == null || !posted.has("ICNumber") ? "" : posted.get("ICNumber").getAsString().trim();
        if (icNumber.isEmpty()) {
            return status("10", "IC number is required.");
        }
        JsonObject blacklist = checkBlacklistIC(icNumber);
        if (!blacklist.get("status").getAsString().equals("0")) {
            return blacklist;
        }
        JsonObject user = findUser("ICNumber", icNumber);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("LoginName", icNumber);
            user.addProperty("Password", "");
            user.addProperty("UserType", "Staff");
            user.addProperty("ItemID", users.size() + 1);
            users.add(user);
        }
        for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
            if (!field.getKey().equals("ItemID")) user.add(field.getKey(), field.getValue());
        }
        return status("0", "");
    }

    private JsonArray activity(JsonObject user) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject item : scheduleOf(user)) {
            for (String operation : new String[]{"CheckIn", "CheckOut"}) {
                if (item.has("Actual" + operation + "DateTime")) {
                    JsonObject record = new JsonObject();
                    record.addProperty("BranchName", branchName(item.get("BranchID").getAsLong()));
                    record.add("ScheduleItemID", item.get("ScheduleItemID"));
                    record.addProperty("Operation", operation);
                    record.add("DateTime", item.get("Actual" + operation + "DateTime"));
                    records.add(record);
                }
            }
        }
        records.sort(Comparator.comparing((JsonObject record) -> record.get("DateTime").getAsString()).reversed());
        JsonArray reply = new JsonArray();
        records.forEach(reply::add);
        return reply;
    }

    private List<JsonObject> scheduleOf(JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : schedule) {
            if (item.get("LoginName").getAsString().equals(user.get("LoginName").getAsString())) items.add(item);
        }
        return items;
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject user : users) {
            if (user.get(key).getAsString().equals(value)) return user;
        }
        return null;
    }

    /** Public files are everyone's; a Private file is its owner's only. */
    private static boolean visible(JsonObject user, JsonObject file) {
        return file.get("Category").getAsString().equals("Public")
                || (file.has("Owner") && file.get("Owner").getAsString().equals(user.get("LoginName").getAsString()));
    }

    private JsonObject findFile(JsonObject user, Map<String, String> form) {
        for (JsonElement element : seed.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            boolean same = true;
            for (String key : new String[]{"Category", "Module", "ModuleCode", "FileName"}) {
                same = same && file.get(key).getAsString().equals(form.get(key));
            }
            if (same && visible(user, file)) return file;
        }
        return null;
    }

    private static File fileOf(JsonObject file) {
        String folder = file.has("Owner") ? "files/" + file.get("Owner").getAsString() : "files";
        return new File(new File(DATA, folder), file.get("FileName").getAsString());
    }

    private String branchName(long branchId) {
        for (JsonElement branch : seed.getAsJsonArray("branches")) {
            if (branch.getAsJsonObject().get("BranchID").getAsLong() == branchId) {
                return branch.getAsJsonObject().get("BranchName").getAsString();
            }
        }
        return "";
    }

    private static boolean validGps(String coordinates) {
        try {
            String[] parts = coordinates.split(",");
            return parts.length == 2 && Math.abs(Double.parseDouble(parts[0])) <= 90 && Math.abs(Double.parseDouble(parts[1])) <= 180;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

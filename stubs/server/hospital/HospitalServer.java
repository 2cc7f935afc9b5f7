/*
 * Stand-in for the hospital's server, written from this app's calls alone: the real one can't be had here.
 * It answers the app's POST calls under /aiims/ (login, getAppointments, cancelAppointment, listLabs, labDetail)
 * from the patients, appointments and lab reports in hospital-data.tsv beside it; a cancelled appointment
 * stays cancelled while it runs. JDK only, started alone from the project's root with
 *   java stubs/server/hospital/HospitalServer.java [port, 8000] [data file]
 */
package hospital;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HospitalServer {

    public static final Path DATA = Paths.get("stubs/server/hospital/hospital-data.tsv");
    private static final Pattern PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    // the fields of each record as in the data file, without its first (the record's kind)
    private final List<String[]> patients = new ArrayList<>();
    private final List<String[]> appointments = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();

    HospitalServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\t", -1);
            String[] record = Arrays.copyOfRange(fields, 1, fields.length);
            if (fields[0].equals("patient"))
                patients.add(record);
            else if (fields[0].equals("appointment"))
                appointments.add(record);
            else if (fields[0].equals("report"))
                reports.add(record);
        }
    }

    /** Serves the data on a port of this machine's loopback address; port 0 takes a free one */
    public static HttpServer start(int port, Path data) throws IOException {
        HospitalServer hospital = new HospitalServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/aiims/", exchange -> {
            String call = exchange.getRequestURI().getPath().substring("/aiims/".length());
            String answer = hospital.answer(call,
                    parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        HttpServer server = start(port, args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("hospital stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/aiims/");
    }

    /** The app posts flat JSON objects of strings */
    static Map<String, String> parse(String json) {
        Map<String, String> request = new HashMap<>();
        Matcher pair = PAIR.matcher(json);
        while (pair.find())
            request.put(pair.group(1), pair.group(2).replaceAll("\\\\(.)", "$1"));
        return request;
    }

    static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String success(String key, List<String> items) {
        return "{\"result\":\"SUCCESS\",\"" + key + "\":[" + String.join(",", items) + "]}";
    }

    synchronized String answer(String call, Map<String, String> request) {
        String uhid = request.getOrDefault("uhid", "").trim();
        String phone = request.getOrDefault("phone", "").trim();
        String[] patient = null;
        for (String[] p : patients)
            if (p[0].equals(uhid))
                patient = p;

        if (call.equals("login")) {
            if (patient == null)
                return json("result", "FAILURE");
            if (!patient[1].equals(phone))
                return json("result", "FAILURE", "hint", patient[1].replaceAll("\\d(?=\\d{2})", "X"));
            return json("result", "SUCCESS", "patient_name", patient[2], "patient_age", patient[3],
                    "address", patient[4], "gender", patient[5]);
        }
        if (patient == null || !patient[1].equals(phone))
            return json("result", "FAILURE");

        List<String> items = new ArrayList<>();
        switch (call) {
            case "getAppointments":
                for (String[] a : appointments)
                    if (a[1].equals(uhid))
                        items.add(json("appointment_date", a[2], "patient_name", patient[2], "dept_name", a[3],
                                "doctor_name", a[4], "appointment_id", a[0], "appointment_status", a[5]));
                return success("appointments", items);
            case "cancelAppointment":
                for (String[] a : appointments)
                    if (a[0].equals(request.get("appointment_id")) && a[1].equals(uhid) && a[5].equals("BOOKED")) {
                        a[5] = "CANCELLED";
                        return json("result", "SUCCESS", "cancel_result", "SUCCESS");
                    }
                return json("result", "SUCCESS", "cancel_result", "FAILURE");
            case "listLabs":
                for (String[] r : reports)
                    if (r[0].equals(uhid))
                        items.add(json("test_name", r[5], "daily_sampleno_str", r[6], "sample_collection_datetime", r[7],
                                "sample_type_desc", r[8], "slno", r[1], "sl_year", r[2], "test_id", r[3], "sub_test_id", r[4]));
                return success("reports", items);
            case "labDetail":
                for (String[] r : reports)
                    if (r[0].equals(uhid) && r[1].equals(request.get("slno")) && r[2].equals(request.get("sl_year"))
                            && r[3].equals(request.get("test_id")) && r[4].equals(request.get("sub_test_id")))
                        return json("result", "SUCCESS", "pname", patient[2], "reg_date", r[9], "psex", patient[5],
                                "age", patient[3], "department", r[10], "unit_name", r[11], "unit_incharge", r[12],
                                "sample_collection_date", r[7], "lab_centre_name", r[13], "lab_name", r[14],
                                "report_date", r[15], "sample_details", r[16], "test_name", r[5],
                                "observation_result", r[17]);
                return json("result", "FAILURE");
            default:
                return json("result", "FAILURE");
        }
    }
}

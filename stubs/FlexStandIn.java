/*
 * Stand-in for the Flex backend, which can't be had here. A small working HTTP server on 127.0.0.1
 * that answers the app's XML requests (login, vehicles, tours, status reports, keep-alive,
 * positions, vehicle admin) from state held in memory, seeded from a data file (stubs/flexdata.xml).
 * Run: java stubs/FlexStandIn.java PORT DATAFILE. The tests use the same class in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class FlexStandIn {

    static final class Account {
        String agreement, username, password, company, logoutTime, vehicle = "";
    }

    static final class Tour {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Map<String, String>> stops = new ArrayList<>();
    }

    private final Map<String, String> intervals = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Map<String, String>> vehicles = new LinkedHashMap<>();
    private final Map<String, List<Tour>> tours = new LinkedHashMap<>();
    private final Deque<Tour> queue = new ArrayDeque<>();
    private final List<String> callRequests = new ArrayList<>();
    private String messagePosition;
    private final Map<String, List<Map<String, String>>> positions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> lastKeepAlive = new LinkedHashMap<>();
    private final HttpServer server;

    public FlexStandIn(int port, File dataFile) throws Exception {
        Element root = parse(java.nio.file.Files.readAllBytes(dataFile.toPath())).getDocumentElement();
        intervals.putAll(attributes(child(root, "KeepAlive")));
        for (Element e : children(root, "Account")) {
            Account a = new Account();
            a.agreement = e.getAttribute("agreement");
            a.username = e.getAttribute("username");
            a.password = e.getAttribute("password");
            a.company = e.getAttribute("company");
            a.logoutTime = e.getAttribute("LogoutTime");
            accounts.add(a);
        }
        for (Element v : children(root, "Vehicle")) {
            Map<String, String> fields = attributes(v);
            fields.putIfAbsent("GpsPos", "active");
            vehicles.put(fields.get("VehNumber"), fields);
            List<Tour> list = new ArrayList<>();
            for (Element t : children(v, "Tour")) {
                list.add(tour(t));
            }
            tours.put(fields.get("VehNumber"), list);
        }
        Element queued = child(root, "Queue");
        if (queued != null) {
            for (Element t : children(queued, "Tour")) {
                queue.add(tour(t));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        FlexStandIn standIn = new FlexStandIn(Integer.parseInt(args[0]), new File(args[1]));
        standIn.start();
        System.out.println("Flex stand-in listening on http://127.0.0.1:" + standIn.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- What the tests read back

    public synchronized String tourStatus(String vehicle, String reference) {
        for (Tour t : tours.getOrDefault(vehicle, List.of())) {
            if (t.fields.get("Reference").equals(reference)) {
                return t.fields.get("Status");
            }
        }
        return null;
    }

    public synchronized String driverVehicle(String agreement, String username) {
        Account a = account(agreement, username);
        return a == null ? null : a.vehicle;
    }

    public synchronized Map<String, String> vehicle(String number) {
        Map<String, String> v = vehicles.get(number);
        return v == null ? null : new LinkedHashMap<>(v);
    }

    public synchronized List<String> callRequests() {
        return new ArrayList<>(callRequests);
    }

    /** "type latitude,longitude" of the latest FlexMessages request. */
    public synchronized String lastMessagePosition() {
        return messagePosition;
    }

    public synchronized List<Map<String, String>> positions(String vehicle) {
        return new ArrayList<>(positions.getOrDefault(vehicle, List.of()));
    }

    public synchronized Map<String, String> lastKeepAlive(String vehicle) {
        return lastKeepAlive.get(vehicle);
    }

    // ---- Requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String reply;
        String did;
        try {
            Element body = parse(exchange.getRequestBody().readAllBytes()).getDocumentElement();
            String[] answer;
            switch (path) {
                case "/flex/login": answer = login(body); break;
                case "/flex/flexvehlogout": answer = vehicleLogout(body); break;
                case "/flex/flexviewmessages": answer = viewMessages(body); break;
                case "/flex/flexmessages": answer = messages(body); break;
                case "/flex/keepalive": answer = keepAlive(body); break;
                case "/flex/flexvehpos": answer = vehiclePositions(body); break;
                case "/flex/vehicleuserlist": answer = vehicleUserList(body); break;
                case "/flex/admvehicle": answer = admVehicle(body); break;
                default: answer = null;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                System.out.println("POST " + path + ": unknown path, 404");
                exchange.close();
                return;
            }
            did = answer[0];
            reply = answer[1];
        } catch (Exception e) {
            did = "unreadable request (" + e.getMessage() + ")";
            reply = response("FlexResponse", "Ugyldig forespørgsel", "");
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("POST " + path + ": " + did);
    }

    private String[] login(Element body) {
        String user = text(body, "User");
        int dot = user.indexOf('.');
        Account a = dot < 0 ? null : account(user.substring(0, dot), user.substring(dot + 1));
        String reason = null;
        if (a == null) {
            reason = "Ukendt bruger";
        } else if (!a.password.equals(text(body, "LoginCode"))) {
            reason = "Forkert adgangskode";
        } else if (!a.company.equalsIgnoreCase(text(body, "System"))) {
            reason = "Brugeren hører ikke til " + text(body, "System");
        }
        List<String> active = a == null ? List.of() : activeVehicles(a.agreement);
        String vehicle = text(body, "Vehicle");
        boolean vehicleLogin = "VEH".equalsIgnoreCase(text(body, "LoginType"));
        if (reason == null && vehicleLogin && !active.contains(vehicle)) {
            reason = "Vognen " + vehicle + " er ikke aktiv for aftalen";
        }
        if (reason != null) {
            return new String[]{"refused " + user + ": " + reason, response("FlexLoginResponse", reason, "")};
        }
        StringBuilder list = new StringBuilder("<Vehicles>");
        for (String number : active) {
            list.append(element("Vehicle", number));
        }
        list.append("</Vehicles><Buttons></Buttons>");
        if (vehicleLogin) {
            a.vehicle = vehicle;
        }
        return new String[]{(vehicleLogin ? "vehicle " + vehicle + " logged in for " : "logged in ") + user,
                response("FlexLoginResponse", "OK", list.toString())};
    }

    private String[] vehicleLogout(Element body) {
        String vehicle = text(body, "Vehicle");
        for (Account a : accounts) {
            if (a.vehicle.equals(vehicle)) {
                a.vehicle = "";
            }
        }
        return new String[]{"vehicle " + vehicle + " released", response("FlexVehLogoutResponse", "OK", "")};
    }

    private String[] viewMessages(Element body) {
        String vehicle = text(body, "Vehicle");
        boolean history = "9".equals(text(body, "Type"));
        StringBuilder xml = new StringBuilder("<FlexViewMessagesResponse>").append(element("Vehicle", vehicle)).append("<Messages>");
        int count = 0;
        for (Tour t : tours.getOrDefault(vehicle, List.of())) {
            if (history != "3".equals(t.fields.get("Status"))) {
                continue;
            }
            count++;
            xml.append("<Message>");
            t.fields.forEach((k, v) -> xml.append(element(k, v)));
            xml.append("<Stops>");
            for (Map<String, String> stop : t.stops) {
                xml.append("<Stop><Payment color=\"").append(escape(stop.getOrDefault("color", ""))).append("\">")
                        .append(escape(stop.getOrDefault("Payment", ""))).append("</Payment>");
                stop.forEach((k, v) -> {
                    if (!k.equals("Payment") && !k.equals("color")) {
                        xml.append(element(k, v));
                    }
                });
                xml.append("</Stop>");
            }
            xml.append("</Stops></Message>");
        }
        xml.append("</Messages></FlexViewMessagesResponse>");
        return new String[]{count + (history ? " history" : " open") + " tours for vehicle " + vehicle, xml.toString()};
    }

    private String[] messages(Element body) {
        String type = text(body, "type");
        String vehicle = text(body, "vehicle");
        messagePosition = type + " " + text(body, "latitude") + "," + text(body, "longitude");
        String reason = null;
        String did;
        if (type.equalsIgnoreCase("Status")) {
            String status = text(body, "status");
            List<String> set = new ArrayList<>();
            NodeList references = body.getElementsByTagName("reference");
            for (int i = 0; i < references.getLength(); i++) {
                String reference = references.item(i).getTextContent();
                for (Tour t : tours.getOrDefault(vehicle, List.of())) {
                    if (t.fields.get("Reference").equals(reference)) {
                        t.fields.put("Status", status);
                        set.add(reference);
                    }
                }
            }
            if (set.isEmpty()) {
                reason = "Ukendt tur";
            }
            did = "status " + status + " for " + set + " of vehicle " + vehicle;
        } else if (type.equalsIgnoreCase("NextTour")) {
            if (!vehicles.containsKey(vehicle)) {
                reason = "Ukendt vogn";
                did = "no tour: unknown vehicle " + vehicle;
            } else if (queue.isEmpty()) {
                reason = "Der er ingen ture i kø";
                did = "no tour left for vehicle " + vehicle;
            } else {
                Tour t = queue.poll();
                t.fields.put("Status", "0");
                tours.computeIfAbsent(vehicle, k -> new ArrayList<>()).add(t);
                did = "tour " + t.fields.get("Reference") + " handed to vehicle " + vehicle;
            }
        } else if (type.equalsIgnoreCase("CallMe")) {
            callRequests.add(vehicle + "/" + text(body, "user"));
            did = "call-back requested by " + text(body, "user") + " in vehicle " + vehicle;
        } else {
            reason = "Ukendt type";
            did = "unknown type " + type;
        }
        return new String[]{did, response("FlexMessagesResponse", reason == null ? "OK" : reason, "")};
    }

    private String[] keepAlive(Element body) {
        String vehicle = text(body, "Vehicle");
        Map<String, String> codes = new LinkedHashMap<>();
        NodeList fields = body.getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            if (fields.item(i) instanceof Element) {
                codes.put(fields.item(i).getNodeName(), fields.item(i).getTextContent());
            }
        }
        lastKeepAlive.put(vehicle, codes);
        boolean unread = false;
        for (Tour t : tours.getOrDefault(vehicle, List.of())) {
            unread |= "0".equals(t.fields.get("Status"));
        }
        String logoutTime = "";
        for (Account a : accounts) {
            if (a.vehicle.equals(vehicle) && !vehicle.isEmpty()) {
                logoutTime = a.logoutTime;
            }
        }
        Map<String, String> v = vehicles.get(vehicle);
        StringBuilder xml = new StringBuilder("<FlexKeepAliveResponse>");
        intervals.forEach((k, value) -> xml.append(element(k, value)));
        xml.append(element("GpsPos", v == null ? "active" : v.get("GpsPos")))
                .append(element("AskViewMessages", String.valueOf(unread)))
                .append(element("LogoutTime", logoutTime))
                .append("</FlexKeepAliveResponse>");
        return new String[]{"keep-alive from vehicle " + vehicle + " " + codes.values(), xml.toString()};
    }

    private String[] vehiclePositions(Element body) {
        NodeList list = body.getElementsByTagName("Position");
        for (int i = 0; i < list.getLength(); i++) {
            Map<String, String> position = new LinkedHashMap<>();
            NodeList fields = list.item(i).getChildNodes();
            for (int j = 0; j < fields.getLength(); j++) {
                position.put(fields.item(j).getNodeName(), fields.item(j).getTextContent());
            }
            positions.computeIfAbsent(position.get("Vehicle"), k -> new ArrayList<>()).add(position);
        }
        return new String[]{list.getLength() + " positions stored", response("FlexVehiclePosResponse", "OK", "")};
    }

    private String[] vehicleUserList(Element body) {
        String agreement = agreementOf(text(body, "UserId"));
        StringBuilder xml = new StringBuilder("<VehicleUserListResponse><Vehicles>");
        Set<String> groups = new LinkedHashSet<>();
        int count = 0;
        for (Map<String, String> v : vehicles.values()) {
            if (v.get("agreement").equals(agreement)) {
                count++;
                xml.append("<Vehicle>");
                for (String k : new String[]{"VehNumber", "VehName", "VehPhone", "VehReg", "VehActCode", "VehCustName", "VehGroup", "VehSMS"}) {
                    xml.append(element(k, v.getOrDefault(k, "")));
                }
                xml.append("</Vehicle>");
                groups.add(v.getOrDefault("VehGroup", ""));
            }
        }
        xml.append("</Vehicles><Users>");
        for (Account a : accounts) {
            if (a.agreement.equals(agreement)) {
                xml.append(element("User", a.username));
            }
        }
        xml.append("</Users><Groups>");
        groups.forEach(g -> xml.append(element("Group", g)));
        xml.append("</Groups></VehicleUserListResponse>");
        return new String[]{count + " vehicles listed for agreement " + agreement, xml.toString()};
    }

    private String[] admVehicle(Element body) {
        String number = text(body, "AdmVehicle");
        String type = text(body, "AdmType");
        Map<String, String> v = vehicles.get(number);
        if (v == null || !v.get("agreement").equals(agreementOf(text(body, "UserId")))) {
            return new String[]{"refused: unknown vehicle " + number, response("AdmVehicleResponse", "Ukendt vogn " + number, "")};
        }
        String did;
        if (type.equals("2")) {
            for (String k : new String[]{"VehName", "VehReg", "VehActCode", "VehPhone", "VehGroup", "VehSMS"}) {
                v.put(k, text(body, k));
            }
            did = "vehicle " + number + " updated " + v;
        } else if (type.equals("3")) {
            vehicles.remove(number);
            tours.remove(number);
            did = "vehicle " + number + " deleted";
        } else {
            return new String[]{"refused: unknown AdmType " + type, response("AdmVehicleResponse", "Ukendt AdmType", "")};
        }
        return new String[]{did, response("AdmVehicleResponse", "OK", "")};
    }

    // ---- Helpers

    private Account account(String agreement, String username) {
        for (Account a : accounts) {
            if (a.agreement.equals(agreement) && a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private List<String> activeVehicles(String agreement) {
        List<String> active = new ArrayList<>();
        for (Map<String, String> v : vehicles.values()) {
            if (v.get("agreement").equals(agreement) && "0".equals(v.get("VehActCode"))) {
                active.add(v.get("VehNumber"));
            }
        }
        return active;
    }

    private static String agreementOf(String userId) {
        int dot = userId.indexOf('.');
        return dot < 0 ? userId : userId.substring(0, dot);
    }

    private static Tour tour(Element e) {
        Tour t = new Tour();
        t.fields.putAll(attributes(e));
        for (Element s : children(e, "Stop")) {
            t.stops.add(attributes(s));
        }
        return t;
    }

    private static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new LinkedHashMap<>();
        if (e != null) {
            NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
        return map;
    }

    // The first element of that name anywhere in the request, or ""
    private static String text(Element body, String name) {
        NodeList list = body.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String response(String root, String text1, String rest) {
        return "<" + root + ">" + element("ResponseTxt1", text1) + rest + "</" + root + ">";
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

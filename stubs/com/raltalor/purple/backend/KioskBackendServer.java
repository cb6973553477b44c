/*
 * Stand-in for the maker's backend server (not available): a small HTTP server on loopback that serves the kiosk
 * from a folder it is given.
 *
 *  - GET {base}/kiosk.xml builds the catalog from the folder's catalog file (kiosk.xml) and answers the request
 *    parameters by filtering it:
 *      entityId=ID   only the publication with that publicationId, or only the issue with that issueId (in its
 *                    publication);
 *      tags=A,B      only the issues whose tags attribute names one of the tags; they are marked
 *                    filteredByTags="true";
 *      limited=true  only the newest N issues (by pubDate) of each publication (N given at start, default 100).
 *  - GET {base}/PATH serves the file PATH of the folder (content bundles, assets, ...); 404 when it is missing.
 *  - the entitlement (v3/entitlement/login, verifyLogin, entitlement/oauth/refresh, v2/entitlement/logout) and receipt
 *    verification (v3/subscription/{productId}/verify) endpoints of EntitlementBackend, reached through entitlements().
 *  - POST {base}/deviceregistration?token=T registers a device's push token (200; 400 without a token).
 *  - GET {base}/search?query=... searches the catalog's issues and page texts (SearchBackend; 400 without a query).
 *
 * Start it with `new KioskBackendServer(folder).start()` (tests), or from the command line with
 * `java com.raltalor.purple.backend.KioskBackendServer FOLDER [PORT]`; it listens on 127.0.0.1 and the app
 * reaches it through its base URL resource (R.string.base_url) set to url().
 * Later issues add the endpoints they need here.
 */
package com.raltalor.purple.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class KioskBackendServer {

    public static final String CATALOG_FILE = "kiosk.xml";

    /** The push registration endpoint (FcmPushManager through PushRegistrationAPI). */
    public static final String DEVICE_REGISTRATION = "deviceregistration";
    public static final String APP_STATUS_PATH = "appstatus";
    public static final String APP_RESOURCES_FILE = "resources.zip";

    private final File folder;
    private final int limit;
    private final int port;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private final EntitlementBackend entitlements = new EntitlementBackend();
    private String appStatusCode = "OK";
    private String appStatusMessage;

    public KioskBackendServer(File folder) {
        this(folder, 100, 0);
    }

    /**
     * @param folder the folder with the catalog file and the content files
     * @param limit  the number of issues per publication that a limited request gets
     * @param port   the port to listen on, 0 for any free one
     */
    public KioskBackendServer(File folder, int limit, int port) {
        this.folder = folder;
        this.limit = limit;
        this.port = port;
    }

    public synchronized KioskBackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The sign-in and receipt verification endpoints (see EntitlementBackend): tests add accounts, codes and products there. */
    public EntitlementBackend entitlements() {
        return entitlements;
    }

    /**
     * Sets the answer of the app status endpoint (GET {base}/appstatus): a code of the app's AppGuardResponseCode
     * (OK, UPDATE_REQUIRED, FORBIDDEN, ...) and a message for the user, or null.
     */
    public synchronized void setAppStatus(String responseCode, String message) {
        appStatusCode = responseCode;
        appStatusMessage = message;
    }

    /**
     * The app status as JSON: {"responseCode", "message", "config"}; the config names the folder's dynamic resources
     * (resources.zip, with its modification time) when the folder has them.
     */
    synchronized String appStatus() {
        final StringBuilder json = new StringBuilder("{\"responseCode\":\"").append(appStatusCode).append('"');
        if (appStatusMessage != null) {
            json.append(",\"message\":\"").append(appStatusMessage.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        json.append(",\"config\":{");
        final File resources = new File(folder, APP_RESOURCES_FILE);
        if (resources.isFile()) {
            json.append("\"resourcesUrl\":\"").append(url()).append(APP_RESOURCES_FILE)
                    .append("\",\"resourcesLastModified\":").append(resources.lastModified());
        }
        return json.append("}}").toString();
    }

    /** The path and query of each request served so far. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                requests.add(query == null ? path : path + "?" + query);
            }
            if (entitlements.handles(path)) {
                entitlements.handle(exchange);
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/" + DEVICE_REGISTRATION)) {
                final String token = parseQuery(query).get("token");
                respond(exchange, token == null || token.isEmpty() ? 400 : 200, "text/plain", new byte[0]);
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "text/plain", new byte[0]);
            } else if (path.equals(SearchBackend.PATH)) {
                final byte[] found = new SearchBackend(folder).search(parseQuery(query));
                respond(exchange, found == null ? 400 : 200, "application/json", found == null ? new byte[0] : found);
            } else if (path.equals("/" + APP_STATUS_PATH)) {
                respond(exchange, 200, "application/json", appStatus().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/" + CATALOG_FILE)) {
                respond(exchange, 200, "application/xml", catalog(parseQuery(query)));
            } else {
                final File file = new File(folder, path.substring(1)).getCanonicalFile();
                if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
                    respond(exchange, 404, "text/plain", new byte[0]);
                } else {
                    respond(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> parseQuery(String query) {
        final Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            final int index = pair.indexOf('=');
            final String name = index < 0 ? pair : pair.substring(0, index);
            final String value = index < 0 ? "" : pair.substring(index + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The catalog file, filtered by the request parameters. */
    byte[] catalog(Map<String, String> params) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        final Document document = factory.newDocumentBuilder().parse(new File(folder, CATALOG_FILE));
        final Element kiosk = document.getDocumentElement();

        final String entityId = params.get("entityId");
        final String tags = params.get("tags");
        final boolean limited = Boolean.parseBoolean(params.get("limited"));

        for (Element publication : elements(kiosk, "publication")) {
            final List<Element> issues = elements(publication, "issue");
            if (entityId != null && !entityId.equals(publication.getAttribute("publicationId"))) {
                boolean found = false;
                for (Element issue : issues) {
                    if (entityId.equals(issue.getAttribute("issueId"))) {
                        found = true;
                    } else {
                        issue.getParentNode().removeChild(issue);
                    }
                }
                if (!found) {
                    publication.getParentNode().removeChild(publication);
                    continue;
                }
            }
            if (tags != null && !tags.isEmpty()) {
                final Set<String> wanted = new HashSet<>(Arrays.asList(tags.split(",")));
                for (Element issue : elements(publication, "issue")) {
                    final Set<String> issueTags = new HashSet<>(Arrays.asList(issue.getAttribute("tags").split(",")));
                    issueTags.retainAll(wanted);
                    if (issueTags.isEmpty()) {
                        issue.getParentNode().removeChild(issue);
                    } else {
                        issue.setAttribute("filteredByTags", "true");
                    }
                }
            }
            if (limited) {
                final List<Element> remaining = elements(publication, "issue");
                remaining.sort((a, b) -> b.getAttribute("pubDate").compareTo(a.getAttribute("pubDate")));
                for (int i = limit; i < remaining.size(); i++) {
                    remaining.get(i).getParentNode().removeChild(remaining.get(i));
                }
            }
        }
        if (entityId != null) {
            for (Element promo : elements(kiosk, "promoContent")) {
                kiosk.removeChild(promo);
            }
        }

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    /** The child elements of that name, directly or inside one wrapper element (e.g. publications/publication). */
    private static List<Element> elements(Element parent, String name) {
        final List<Element> result = new ArrayList<>();
        final NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (name.equals(child.getNodeName())) {
                result.add((Element) child);
            } else if ((name + "s").equals(child.getNodeName()) || "issues".equals(child.getNodeName()) && "issue".equals(name)) {
                result.addAll(elements((Element) child, name));
            }
        }
        return result;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: KioskBackendServer FOLDER [PORT]");
            System.exit(2);
        }
        final KioskBackendServer server = new KioskBackendServer(new File(args[0]), 100, args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("Kiosk backend stand-in serving " + args[0] + " at " + server.url());
    }
}

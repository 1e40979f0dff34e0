// Stand-in for the app's content backend (not available here): an HTTP server that serves the data files under
// stubs/backend/data and computes logins, book and product searches and subscription checks from them.
//
// Start it from the project root:  stubs/backend/run.sh [port]    (default port 8765, base URL http://localhost:8765/)
// From a test:                     BackendServer server = BackendServer.start(8765); ... server.stop();
//
// {{base}} in served text files (and in the text files of the zips) becomes http://<Host header>/ of the request.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackendServer {

    private static final List<String> TEXT_TYPES = Arrays.asList("xml", "json", "html", "xhtml", "opf", "txt");

    private final Path data = Paths.get("stubs", "backend", "data");
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts serving on the port; serves until {@link #stop()}. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("backend stand-in serving on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String[] parts = path.split("/");
            if (path.startsWith("/backend/app/") && path.endsWith("/search/editions")) {
                send(ex, 200, "application/json; charset=UTF-8", searchEditions(params, base));
            } else if (path.startsWith("/backend/app/") && parts.length == 6 && parts[4].equals("productsearch")) {
                send(ex, 200, "application/json; charset=UTF-8", searchProducts(parts[5], params, base));
            } else if (path.equals("/login")) {
                send(ex, 200, "application/xml; charset=UTF-8", login(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/doccheck/code")) {
                docCheck(ex, params, base);
            } else if (path.equals("/store/validate-subscriptions")) {
                send(ex, 200, "application/xml; charset=UTF-8", refuseSubscriptions(params));
            } else if (path.equals("/products/detail")) {
                send(ex, 200, "text/html; charset=UTF-8", productPage(params.get("articlenumber"), base));
            } else {
                serveFile(ex, path, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- files and zips

    private void serveFile(HttpExchange ex, String path, String base) throws IOException {
        Path file = data.resolve(path.substring(1)).normalize();
        Path folder = Paths.get(file.toString().replaceAll("\\.zip$", ""));
        if (Files.isRegularFile(file)) {
            send(ex, 200, contentType(file), read(file, base));
        } else if (path.endsWith(".zip") && Files.isDirectory(folder)) {
            send(ex, 200, "application/zip", zip(folder, false, base));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
        }
    }

    /** The file's bytes; text files with {{base}} replaced. */
    private byte[] read(Path file, String base) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        if (TEXT_TYPES.contains(extension(file))) {
            return new String(bytes, StandardCharsets.UTF_8).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    /** Zips a folder; a sub folder named *.epub becomes an EPUB file in it (mimetype first, stored). */
    private byte[] zip(Path dir, boolean epub, String base) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            if (epub) {
                byte[] mimetype = Files.readAllBytes(dir.resolve("mimetype"));
                ZipEntry entry = new ZipEntry("mimetype");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(mimetype.length);
                CRC32 crc = new CRC32();
                crc.update(mimetype);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(mimetype);
            }
            addFolder(zip, dir, dir, base);
        }
        return out.toByteArray();
    }

    private void addFolder(ZipOutputStream zip, Path root, Path dir, String base) throws IOException {
        List<Path> children;
        try (Stream<Path> list = Files.list(dir)) {
            children = list.sorted().collect(Collectors.toList());
        }
        for (Path p : children) {
            String name = root.relativize(p).toString().replace(File.separatorChar, '/');
            if (name.equals("mimetype") && root.getFileName().toString().endsWith(".epub")) {
                continue;
            } else if (Files.isDirectory(p) && name.endsWith(".epub")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(zip(p, true, base));
            } else if (Files.isDirectory(p)) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                addFolder(zip, root, p, base);
            } else {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(read(p, base));
            }
        }
    }

    // ---------------------------------------------------------------- book search

    /** Editions of the German channel index whose title or page texts hold the search term, paged. */
    private String searchEditions(Map<String, String> params, String base) throws Exception {
        String term = params.getOrDefault("searchterm", "").toLowerCase(Locale.GERMAN);
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        JsonArray hits = new JsonArray();
        for (Element edition : editions(base)) {
            JsonArray passages = new JsonArray();
            List<String> pages = pageTexts(edition);
            for (int i = 0; i < pages.size() && !term.isEmpty(); i++) {
                for (String line : pages.get(i).split("\\R")) {
                    if (line.toLowerCase(Locale.GERMAN).contains(term)) {
                        JsonObject passage = new JsonObject();
                        passage.addProperty("pageIndex", i);
                        passage.addProperty("extract", line.trim());
                        passages.add(passage);
                    }
                }
            }
            String title = text(edition, "title");
            if (!term.isEmpty() && (passages.size() > 0 || title.toLowerCase(Locale.GERMAN).contains(term))) {
                JsonObject hit = new JsonObject();
                hit.addProperty("customId", edition.getAttribute("id").toLowerCase());
                hit.addProperty("title", title);
                hit.addProperty("validFrom", text(edition, "valid_from"));
                hit.addProperty("image", editionUrl(edition, text(edition, "cover")));
                hit.add("textPassages", passages);
                hits.add(hit);
            }
        }
        JsonObject result = new JsonObject();
        result.add("results", slice(hits, page, pageSize));
        result.addProperty("hasMoreResults", (page + 1) * pageSize < hits.size());
        return result.toString();
    }

    /** The text of each page PDF (downloads/seite_N.pdf) of the edition's package folder. */
    private List<String> pageTexts(Element edition) throws IOException {
        List<String> pages = new ArrayList<>();
        Path downloads = packageDir(edition).resolve("downloads");
        for (int n = 1; Files.exists(downloads.resolve("seite_" + n + ".pdf")); n++) {
            try (PDDocument pdf = PDDocument.load(downloads.resolve("seite_" + n + ".pdf").toFile())) {
                pages.add(new PDFTextStripper().getText(pdf));
            }
        }
        return pages;
    }

    private List<Element> editions(String base) throws Exception {
        Document index = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(read(data.resolve("channelindex/DE.xml"), base)));
        NodeList nodes = index.getElementsByTagName("edition");
        List<Element> editions = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            editions.add((Element) nodes.item(i));
        }
        return editions;
    }

    private Element edition(String id, String base) throws Exception {
        return editions(base).stream().filter(e -> e.getAttribute("id").equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    /** URL of a file of the edition, as the app builds it: editions@path/edition@path/file. */
    private static String editionUrl(Element edition, String file) {
        return ((Element) edition.getParentNode()).getAttribute("path") + "/" + edition.getAttribute("path") + "/" + file;
    }

    /** The folder the edition's download zip is made from: data/editions/<edition@path>/<download file without .zip>. */
    private Path packageDir(Element edition) {
        return data.resolve("editions").resolve(edition.getAttribute("path"))
                .resolve(text((Element) edition.getElementsByTagName("download").item(0), "file").replaceAll("\\.zip$", ""));
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    // ---------------------------------------------------------------- product search

    /**
     * titleOrBarcode (core search, paged, lang), text (scanner: article number, barcode or text) and productGroup,
     * each with the fields its result class declares.
     */
    private String searchProducts(String kind, Map<String, String> params, String base) throws Exception {
        String term = params.getOrDefault("searchTerm", "").trim().toLowerCase(Locale.GERMAN);
        String lang = params.getOrDefault("lang", "DE").toUpperCase(Locale.ROOT);
        JsonArray hits = new JsonArray();
        for (JsonElement element : new Gson().fromJson(new String(read(data.resolve("products/products.json"), base), StandardCharsets.UTF_8), JsonArray.class)) {
            JsonObject product = element.getAsJsonObject();
            JsonObject texts = product.has(lang) ? product.getAsJsonObject(lang) : product.getAsJsonObject("DE");
            boolean code = term.equalsIgnoreCase(product.get("articlenumber").getAsString()) || term.equals(product.get("barcode").getAsString());
            boolean match;
            if (kind.equals("productGroup")) {
                match = term.equalsIgnoreCase(product.get("productGroup").getAsString());
            } else if (kind.equals("text")) {
                match = code || contains(texts, term, "title", "shortText", "longText");
            } else if (kind.equals("titleOrBarcode")) {
                match = code || contains(texts, term, "title");
            } else {
                throw new IllegalArgumentException("unknown product search: " + kind);
            }
            if (term.isEmpty() || !match) {
                continue;
            }
            JsonObject hit = new JsonObject();
            for (String key : new String[] {"articlenumber", "image", "price", "priceOnRequest", "externalUrl1"}) {
                hit.add(key, product.get(key));
            }
            for (String key : new String[] {"title", "shortText", "longText", "attributes"}) {
                hit.add(key, texts.get(key));
            }
            if (kind.equals("titleOrBarcode")) {
                for (String key : new String[] {"leaflet", "datasheet", "animation", "externalUrl2"}) {
                    hit.add(key, product.get(key));
                }
            } else {
                JsonArray hotspots = new JsonArray();
                for (JsonElement p : product.getAsJsonArray("pages")) {
                    Element edition = edition(p.getAsJsonObject().get("edition").getAsString(), base);
                    JsonObject hotspot = new JsonObject();
                    hotspot.addProperty("editionTitle", text(edition, "title"));
                    hotspot.addProperty("editionCustomId", edition.getAttribute("id").toLowerCase());
                    // "page" counts from 1, the app's page index from 0
                    hotspot.addProperty("pageIndex", p.getAsJsonObject().get("page").getAsInt() - 1);
                    hotspot.addProperty("editionImage", editionUrl(edition, text(edition, "cover")));
                    hotspots.add(hotspot);
                }
                hit.add("hotspots", hotspots);
            }
            hits.add(hit);
        }
        JsonObject result = new JsonObject();
        if (kind.equals("titleOrBarcode")) {
            int page = Integer.parseInt(params.getOrDefault("page", "0"));
            int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "20"));
            result.add("products", slice(hits, page, pageSize));
            result.addProperty("hasMoreResults", (page + 1) * pageSize < hits.size());
        } else {
            result.add("products", hits);
        }
        return result.toString();
    }

    private static boolean contains(JsonObject texts, String term, String... keys) {
        for (String key : keys) {
            if (texts.get(key).getAsString().toLowerCase(Locale.GERMAN).contains(term)) {
                return true;
            }
        }
        return false;
    }

    /** A plain product page (UrlProductDetail, externalUrl1). */
    private String productPage(String articleNumber, String base) throws IOException {
        for (JsonElement element : new Gson().fromJson(new String(read(data.resolve("products/products.json"), base), StandardCharsets.UTF_8), JsonArray.class)) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("articlenumber").getAsString().equalsIgnoreCase(String.valueOf(articleNumber))) {
                JsonObject de = product.getAsJsonObject("DE");
                String price = product.get("priceOnRequest").getAsBoolean() ? "Preis auf Anfrage" : product.get("price").getAsString() + " EUR";
                return "<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"UTF-8\"><title>" + esc(de.get("title").getAsString()) + "</title></head><body>\n"
                        + "<h1>" + esc(de.get("title").getAsString()) + "</h1>\n<img src=\"" + product.get("image").getAsString() + "\" alt=\"\">\n"
                        + "<p>" + esc(de.get("shortText").getAsString()) + "</p>\n<p>" + esc(de.get("longText").getAsString()) + "</p>\n"
                        + "<p>Artikelnummer " + esc(product.get("articlenumber").getAsString()) + ", " + price + "</p>\n</body></html>\n";
            }
        }
        return "<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"UTF-8\"><title>Produkt</title></head><body><p>Produkt nicht gefunden.</p></body></html>\n";
    }

    private static JsonArray slice(JsonArray all, int page, int pageSize) {
        JsonArray part = new JsonArray();
        for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++) {
            part.add(all.get(i));
        }
        return part;
    }

    // ---------------------------------------------------------------- login, DocCheck, store

    /**
     * DefaultLoginParser's XML for username/password from users.txt. The app signs the URL: checksum =
     * md5(LVBPhrase + name + value of every other query parameter, sorted by name).
     */
    private String login(String rawQuery) throws Exception {
        Map<String, String> params = new TreeMap<>(parseQuery(rawQuery));
        String checksum = params.remove("checksum");
        StringBuilder signed = new StringBuilder(new String(Files.readAllBytes(data.resolve("login/phrase.txt")), StandardCharsets.UTF_8).trim());
        params.forEach((name, value) -> signed.append(name).append(value));
        if (!md5(signed.toString()).equals(checksum)) {
            return loginAnswer(false, "", "Die Anfrage ist ungültig (Prüfsumme).");
        }
        for (String line : Files.readAllLines(data.resolve("login/users.txt"))) {
            String[] user = line.split(":", -1);
            if (!line.startsWith("#") && user.length == 3 && user[0].equals(params.get("username")) && user[1].equals(params.get("password"))) {
                return loginAnswer(true, user[2], "");
            }
        }
        return loginAnswer(false, "", "Benutzername oder Passwort ist falsch.");
    }

    private static String loginAnswer(boolean success, String permissions, String errorMessage) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<login>\n  <success>" + success + "</success>\n  <permissions>\n");
        for (String permission : permissions.split(",")) {
            if (!permission.isEmpty()) {
                xml.append("    <permission>").append(esc(permission)).append("</permission>\n");
            }
        }
        return xml.append("  </permissions>\n  <errorMessage>").append(esc(errorMessage)).append("</errorMessage>\n</login>\n").toString();
    }

    /**
     * The DocCheck sign-in page (login.html) for a known client id; its form comes back with profession and
     * country, answered by the redirect to doccheck://login?appid=...&state=...&profession=...&country=...
     */
    private void docCheck(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        String appId = null;
        for (String line : Files.readAllLines(data.resolve("doccheck/clients.txt"))) {
            if (!line.startsWith("#") && line.startsWith(params.get("client_id") + "=")) {
                appId = line.substring(line.indexOf('=') + 1).trim();
            }
        }
        if (appId == null) {
            send(ex, 400, "text/plain; charset=UTF-8", "unknown client_id");
        } else if (!params.containsKey("profession")) {
            send(ex, 200, "text/html; charset=UTF-8", new String(read(data.resolve("doccheck/login.html"), base), StandardCharsets.UTF_8)
                    .replace("{{client_id}}", esc(params.get("client_id"))).replace("{{state}}", esc(params.getOrDefault("state", ""))));
        } else {
            ex.getResponseHeaders().set("Location", "doccheck://login?appid=" + enc(appId) + "&state=" + enc(params.getOrDefault("state", ""))
                    + "&profession=" + enc(params.get("profession")) + "&country=" + enc(params.getOrDefault("country", "")));
            send(ex, 302, "text/plain; charset=UTF-8", "");
        }
    }

    /** DefaultValidateSubscriptionsResponse XML that refuses every catalog (ids in the parameter catalogs, comma separated). */
    private static String refuseSubscriptions(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<validateSubscriptionsResponse>\n  <success>false</success>\n"
                + "  <errorCode>NO_SUBSCRIPTION</errorCode>\n  <errorMessage>Kein gültiges Abonnement gefunden.</errorMessage>\n");
        String catalogs = params.getOrDefault("catalogs", "");
        if (!catalogs.isEmpty()) {
            xml.append("  <catalogs>\n");
            for (String id : catalogs.split(",")) {
                xml.append("    <catalog id=\"").append(esc(id)).append("\"><access>false</access></catalog>\n");
            }
            xml.append("  </catalogs>\n");
        }
        return xml.append("</validateSubscriptionsResponse>\n").toString();
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(Path file) {
        switch (extension(file)) {
            case "xml": return "application/xml; charset=UTF-8";
            case "json": return "application/json; charset=UTF-8";
            case "html": return "text/html; charset=UTF-8";
            case "jpg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    private static String extension(Path file) {
        String name = file.getFileName().toString();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

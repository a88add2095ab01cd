// Stand-in for the app's API server, which can't be had here: a plain Java HTTP server on
// 127.0.0.1 that does the real work of every request the app makes. Finding faces is a plain
// stand-in, since no served package finds faces: an image is cut into squares of its shorter side
// across its longer one, and each square that isn't all one colour holds one face (the middle of
// that square). So a blank image has no faces and a 2:1 image with content has two.
//
// Start: java -cp <classes and gson> apiserver.ApiServer <port> <seed folder>
// The seed folder's images are the searchable images (the file name is the title), and their faces
// are the celebrity faces.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    /** A stored image: uploaded by the app, or from the seed folder (with a title). */
    static class StoredImage {
        String id;
        String title;
        String path;
        int width;
        int height;
        boolean uploaded;
        final Map<String, Face> faces = new LinkedHashMap<>();
    }

    /** A face found in a stored image: its box and its crop. */
    static class Face {
        String id;
        String path;
        int[] box; // left, top, right, bottom
        boolean celebrity;
    }

    /** A swap result. */
    static class Result {
        String id;
        String path;
        int width;
        int height;
        boolean isPublic;
        Map<String, String[]> faceMapping;
        List<Map<String, Object>> crops;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final float[] LEVEL_BLENDS = {0.25f, 0.5f, 0.75f, 1f};

    private final HttpServer server;
    private final String base;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, StoredImage> images = new LinkedHashMap<>();
    private final Map<String, Face> faces = new LinkedHashMap<>();
    private final Map<String, Result> results = new LinkedHashMap<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();

    private ApiServer(int port, File seedFolder) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        File[] seeds = seedFolder != null ? seedFolder.listFiles() : null;
        if (seeds != null) {
            Arrays.sort(seeds);
            for (File seed : seeds) {
                BufferedImage image = ImageIO.read(seed);
                if (image != null) {
                    String title = seed.getName().replaceFirst("\\.[^.]*$", "");
                    StoredImage stored = store(Files.readAllBytes(seed.toPath()), image, false);
                    stored.title = title;
                    for (Face face : stored.faces.values()) {
                        face.celebrity = true;
                    }
                }
            }
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static ApiServer start(int port, File seedFolder) throws IOException {
        return new ApiServer(port, seedFolder);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("API server at " + server.apiUrl());
    }

    /** The URL that api.endpoint takes. */
    public String apiUrl() {
        return base + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, Object>> complaints() {
        return new ArrayList<>(complaints);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = form(uri.getRawQuery());
            String path = uri.getPath();
            Object answer;
            synchronized (this) {
                answer = route(method, path, query, body);
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) answer);
            } else if (answer == null) {
                send(exchange, 404, "application/json", error("not found"));
            } else {
                send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (BadRequest | JsonParseException | NumberFormatException e) {
            send(exchange, 400, "application/json", error(e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private Object route(String method, String path, Map<String, String> query, byte[] body)
            throws IOException {
        if (path.startsWith("/files/")) {
            if (method.equals("PUT") && path.startsWith("/files/upload/")) {
                if (!query.containsKey("signature")) {
                    throw new BadRequest("unsigned upload");
                }
                files.put(path, body);
                return new LinkedHashMap<>();
            }
            return method.equals("GET") ? files.get(path) : null;
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        String[] parts = path.substring("/api/".length()).split("/");
        if (method.equals("POST") && parts.length == 2 && parts[1].equals("addComplain")
                && Arrays.asList("uploadedImages", "faces", "generationResults").contains(parts[0])) {
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("id", UUID.randomUUID().toString());
            stored.put("kind", parts[0]);
            stored.put("complaint", GSON.fromJson(json(body), Map.class));
            complaints.add(stored);
            return data(stored);
        }
        String route = method + " " + parts[0] + (parts.length > 1 ? "/" + (parts.length > 2 ? parts[1] + "/" + parts[2] : "*") : "");
        switch (route) {
            case "GET faces/*":
                if (!parts[1].equals("signedurl")) {
                    return null;
                }
                return base + "/files/upload/" + UUID.randomUUID() + "." + query.getOrDefault("extension", "jpeg")
                        + "?signature=" + UUID.randomUUID();
            case "POST faces/*":
                if (!parts[1].equals("addimage")) {
                    return null;
                }
                return addImage(json(body));
            case "GET uploadedImages/*":
                StoredImage image = images.get(parts[1]);
                return image != null ? data(imageData(image)) : null;
            case "GET uploadedImages":
                List<Map<String, Object>> uploaded = new ArrayList<>();
                for (StoredImage each : images.values()) {
                    if (each.uploaded) {
                        uploaded.add(0, imageEntry(each.id, each.path, each.width, each.height));
                    }
                }
                return data(uploaded);
            case "GET faces":
                List<Map<String, Object>> celebrities = new ArrayList<>();
                for (Face face : faces.values()) {
                    if (face.celebrity) {
                        Map<String, Object> entry = imageEntry(face.id, face.path,
                                face.box[2] - face.box[0], face.box[3] - face.box[1]);
                        entry.put("is_celebrity", true);
                        celebrities.add(entry);
                    }
                }
                return data(celebrities);
            case "GET bing":
                String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                List<Map<String, Object>> found = new ArrayList<>();
                for (StoredImage each : images.values()) {
                    if (each.title != null && each.title.toLowerCase(Locale.ROOT).contains(search)) {
                        found.add(imageEntry(each.id, each.path, each.width, each.height));
                    }
                }
                return data(found);
            case "POST faces/android/swapfaces":
                return swap(json(body));
            case "GET generationResults":
                List<Map<String, Object>> published = new ArrayList<>();
                for (Result result : results.values()) {
                    if (result.isPublic) {
                        published.add(0, imageEntry(result.id, result.path, result.width, result.height));
                    }
                }
                return data(published);
            case "PATCH generationResults/*":
                Result result = results.get(parts[1]);
                if (result == null) {
                    return null;
                }
                String flag = form(new String(body, StandardCharsets.UTF_8)).get("public");
                if (!"true".equals(flag) && !"false".equals(flag)) {
                    throw new BadRequest("public must be true or false");
                }
                result.isPublic = Boolean.parseBoolean(flag);
                return data(resultData(result));
            default:
                return null;
        }
    }

    private Object addImage(JsonObject request) throws IOException {
        String imageUrl = string(request, "image_url");
        if (!imageUrl.startsWith(base + "/files/")) {
            throw new BadRequest("unknown image_url");
        }
        byte[] bytes = files.get(imageUrl.substring(base.length()));
        if (bytes == null) {
            throw new BadRequest("nothing uploaded at image_url");
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new BadRequest("not an image");
        }
        return data(imageData(store(bytes, image, true)));
    }

    private StoredImage store(byte[] bytes, BufferedImage image, boolean uploaded) throws IOException {
        StoredImage stored = new StoredImage();
        stored.id = UUID.randomUUID().toString();
        stored.path = "/files/images/" + stored.id + ".jpg";
        stored.width = image.getWidth();
        stored.height = image.getHeight();
        stored.uploaded = uploaded;
        files.put(stored.path, jpeg(image));
        for (int[] box : findFaces(image)) {
            Face face = new Face();
            face.id = UUID.randomUUID().toString();
            face.path = "/files/faces/" + face.id + ".jpg";
            face.box = box;
            files.put(face.path, jpeg(image.getSubimage(box[0], box[1], box[2] - box[0], box[3] - box[1])));
            stored.faces.put(face.id, face);
            faces.put(face.id, face);
        }
        images.put(stored.id, stored);
        return stored;
    }

    /** One face in the middle of each square of the shorter side that isn't all one colour. */
    static List<int[]> findFaces(BufferedImage image) {
        List<int[]> boxes = new ArrayList<>();
        int side = Math.min(image.getWidth(), image.getHeight());
        boolean across = image.getWidth() >= image.getHeight();
        int count = side == 0 ? 0 : Math.max(image.getWidth(), image.getHeight()) / side;
        for (int i = 0; i < count; i++) {
            int left = across ? i * side : 0;
            int top = across ? 0 : i * side;
            if (!isBlank(image, left, top, side)) {
                int inset = side / 5;
                boxes.add(new int[]{left + inset, top + inset, left + side - inset, top + side - inset});
            }
        }
        return boxes;
    }

    private static boolean isBlank(BufferedImage image, int left, int top, int side) {
        int first = image.getRGB(left, top);
        for (int y = top; y < top + side; y++) {
            for (int x = left; x < left + side; x++) {
                if (image.getRGB(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    private Object swap(JsonObject request) throws IOException {
        StoredImage target = images.get(string(request, "image_id"));
        if (target == null || !request.has("facemapping")) {
            throw new BadRequest("unknown image_id or no facemapping");
        }
        Map<String, String[]> mapping = new LinkedHashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : request.getAsJsonObject("facemapping").entrySet()) {
            String[] replacements = GSON.fromJson(entry.getValue(), String[].class);
            if (!target.faces.containsKey(entry.getKey()) || replacements == null
                    || replacements.length == 0 || replacement(replacements[0]) == null) {
                throw new BadRequest("unknown face " + entry.getKey());
            }
            mapping.put(entry.getKey(), replacements);
        }
        boolean levels = request.has("high_quality") && request.get("high_quality").getAsBoolean();
        BufferedImage original = ImageIO.read(new ByteArrayInputStream(files.get(target.path)));

        Result result = new Result();
        result.id = UUID.randomUUID().toString();
        result.path = "/files/results/" + result.id + ".jpg";
        result.width = original.getWidth();
        result.height = original.getHeight();
        result.faceMapping = mapping;
        BufferedImage swapped = copy(original);
        for (Map.Entry<String, String[]> entry : mapping.entrySet()) {
            draw(swapped, target.faces.get(entry.getKey()).box, replacement(entry.getValue()[0]), 1f);
        }
        files.put(result.path, jpeg(swapped));
        if (levels) {
            result.crops = new ArrayList<>();
            for (int level = 0; level < LEVEL_BLENDS.length; level++) {
                Map<String, Object> crops = new LinkedHashMap<>();
                for (Map.Entry<String, String[]> entry : mapping.entrySet()) {
                    int[] box = target.faces.get(entry.getKey()).box;
                    BufferedImage blended = copy(original);
                    draw(blended, box, replacement(entry.getValue()[0]), LEVEL_BLENDS[level]);
                    String cropPath = "/files/results/" + result.id + "_" + (level + 1) + "_" + entry.getKey() + ".jpg";
                    files.put(cropPath, jpeg(blended.getSubimage(box[0], box[1], box[2] - box[0], box[3] - box[1])));
                    Map<String, Object> crop = new LinkedHashMap<>();
                    crop.put("path", base + cropPath);
                    crop.put("pos", new int[]{box[1], box[3], box[0], box[2]});
                    crops.put(entry.getKey(), crop);
                }
                result.crops.add(crops);
            }
        }
        results.put(result.id, result);
        return data(resultData(result));
    }

    /** A face by its id, or a stored image's first face by the image's id (a search result). */
    private Face replacement(String id) {
        StoredImage image = images.get(id);
        if (faces.containsKey(id) || image == null || image.faces.isEmpty()) {
            return faces.get(id);
        }
        return image.faces.values().iterator().next();
    }

    /** Scales the face's crop into box, blended over what is there. */
    private void draw(BufferedImage canvas, int[] box, Face face, float blend) throws IOException {
        BufferedImage crop = ImageIO.read(new ByteArrayInputStream(files.get(face.path)));
        Graphics2D g = canvas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, blend));
        g.drawImage(crop, box[0], box[1], box[2] - box[0], box[3] - box[1], null);
        g.dispose();
    }

    private Map<String, Object> imageData(StoredImage image) {
        Map<String, Object> found = new LinkedHashMap<>();
        for (Face face : image.faces.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", face.id);
            entry.put("image_path", base + face.path);
            entry.put("bbox", new int[][]{{face.box[0], face.box[1]}, {face.box[2], face.box[3]}});
            found.put(face.id, entry);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("width", image.width);
        info.put("height", image.height);
        info.put("faces", found);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", image.id);
        data.put("image_path", base + image.path);
        data.put("imageInfo", info);
        return data;
    }

    private Map<String, Object> resultData(Result result) {
        Map<String, Object> info = imageEntry(result.id, result.path, result.width, result.height);
        if (result.crops != null) {
            info.put("crops_meta", result.crops);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", result.id);
        data.put("image_path", base + result.path);
        data.put("public", result.isPublic);
        data.put("facemapping", result.faceMapping);
        data.put("tumbler", result.crops != null);
        data.put("imageInfo", info);
        return data;
    }

    private Map<String, Object> imageEntry(String id, String path, int width, int height) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("image_path", base + path);
        entry.put("width", width);
        entry.put("height", height);
        return entry;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> wrapped = new LinkedHashMap<>();
        wrapped.put("data", data);
        return wrapped;
    }

    private static byte[] error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject json(byte[] body) {
        JsonObject json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (json == null) {
            throw new BadRequest("no JSON body");
        }
        return json;
    }

    private static String string(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            throw new BadRequest("missing " + key);
        }
        return json.get(key).getAsString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static BufferedImage copy(BufferedImage image) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(copy(image), "jpeg", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}

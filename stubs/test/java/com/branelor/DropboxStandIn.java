package com.branelor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Dropbox's HTTP API (its api and content hosts on one server on 127.0.0.1): it keeps
 * the files it is sent and answers the calls that DropboxClient makes from what it holds. A bearer
 * token other than the one it was given answers 401; a missing path answers 409.
 */
public class DropboxStandIn extends Dispatcher {
    private final String token;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> links = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public DropboxStandIn(String token) {
        this.token = token;
        server.setDispatcher(this);
    }

    /**
     * Starts the server on a free port and returns its address, such as http://127.0.0.1:4711.
     */
    public String start() throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public void put(String path, byte[] data) {
        files.put(path.toLowerCase(), data);
    }

    public byte[] get(String path) {
        return files.get(path.toLowerCase());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!("Bearer " + token).equals(request.getHeader("Authorization"))) {
            return error(401, "invalid_access_token/");
        }
        try {
            String endpoint = request.getPath();
            String arg = request.getHeader("Dropbox-API-Arg");
            byte[] body = request.getBody().readByteArray();
            JSONObject args = new JSONObject(arg != null ? arg : new String(body, "UTF-8"));
            // Every call here must carry a path, unlike Dropbox, whose list_shared_links treats
            // the path as optional; without one this server answers 400.
            String path = args.getString("path");
            String key = path.toLowerCase();
            if (endpoint.equals("/2/files/upload")) {
                // Always overwrites and ignores the upload mode, unlike Dropbox, whose default add
                // mode refuses an existing file with a 409 conflict.
                files.put(key, body);
                return json(metadata(path));
            }
            byte[] data = files.get(key);
            if (data == null) {
                return error(409, "path/not_found/");
            }
            switch (endpoint) {
                case "/2/files/download":
                    return new MockResponse().addHeader("dropbox-api-result", metadata(path).toString())
                            .setBody(new Buffer().write(data));
                case "/2/files/get_thumbnail":
                    // Answers PNG for any wNhM size, unlike Dropbox, whose default thumbnail
                    // format is jpeg and which accepts only its fixed list of sizes.
                    return thumbnail(path, data, args.optString("size", "w64h64"));
                case "/2/files/delete_v2":
                    files.remove(key);
                    links.remove(key);
                    return json(new JSONObject().put("metadata", metadata(path)));
                case "/2/sharing/create_shared_link_with_settings":
                    if (links.containsKey(key)) {
                        return error(409, "shared_link_already_exists/");
                    }
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    String id = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
                    JSONObject link = new JSONObject().put("url", "https://www.dropbox.com/s/" + id + "/" + name + "?dl=0")
                            .put("name", name).put("path_lower", key);
                    links.put(key, link);
                    return json(link);
                case "/2/sharing/list_shared_links":
                    JSONArray found = new JSONArray();
                    if (links.containsKey(key)) {
                        found.put(links.get(key));
                    }
                    return json(new JSONObject().put("links", found).put("has_more", false));
                default:
                    return error(400, "unknown endpoint " + endpoint);
            }
        } catch (JSONException | IOException e) {
            return error(400, "bad request: " + e.getMessage());
        }
    }

    /**
     * A PNG of the stored image scaled down to fit the asked size, such as w640h480, with the
     * file's metadata in the dropbox-api-result header.
     */
    private MockResponse thumbnail(String path, byte[] data, String size) throws IOException, JSONException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        Matcher matcher = Pattern.compile("w(\\d+)h(\\d+)").matcher(size);
        if (image == null || !matcher.matches()) {
            return error(409, "unsupported_extension/");
        }
        double scale = Math.min(1.0, Math.min(Double.parseDouble(matcher.group(1)) / image.getWidth(),
                Double.parseDouble(matcher.group(2)) / image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", png);
        return new MockResponse().addHeader("dropbox-api-result", metadata(path).toString())
                .setBody(new Buffer().write(png.toByteArray()));
    }

    private JSONObject metadata(String path) throws JSONException {
        byte[] data = files.get(path.toLowerCase());
        return new JSONObject().put("name", path.substring(path.lastIndexOf('/') + 1))
                .put("path_lower", path.toLowerCase()).put("path_display", path)
                .put("size", data == null ? 0 : data.length);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().addHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String summary) {
        return new MockResponse().setResponseCode(code).addHeader("Content-Type", "application/json")
                .setBody("{\"error_summary\": " + JSONObject.quote(summary) + "}");
    }
}

/*
 * Stand-in for Slack's Web API, not Slack itself: plain HTTP on localhost for BrewMaster's tests
 * and local runs. It serves a workspace read from a JSON file (stubs/workspace.json) and answers
 * the methods that BrewMaster and the Slack SDK call, from that state: auth.test,
 * conversations.list, conversations.members, users.list, chat.postMessage and files.upload.
 * Lists come in pages of the workspace's page_size, as Slack's cursor pagination does.
 * It keeps and prints what is posted and uploaded.
 * Run: SlackWebApiStub PORT WORKSPACE_FILE, then point SLACK_API_URL at http://localhost:PORT/api/
 */
package slackstub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class SlackWebApiStub {

    public record Message(String channel, String text, @Nullable String blocks) {}

    public record Upload(String channel, String filename, byte[] data) {}

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final JsonObject workspace;
    private final HttpServer server;
    private final List<Message> messages = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();

    private SlackWebApiStub(JsonObject workspace, HttpServer server) {
        this.workspace = workspace;
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        SlackWebApiStub stub = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Slack stand-in serving " + args[1] + " at " + stub.url());
    }

    public static SlackWebApiStub start(int port, Path workspaceFile) throws IOException {
        JsonObject workspace = JsonParser.parseString(Files.readString(workspaceFile)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SlackWebApiStub stub = new SlackWebApiStub(workspace, server);
        server.createContext("/api/", stub::handle);
        server.start();
        return stub;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    public synchronized List<Message> messages() {
        return List.copyOf(messages);
    }

    public synchronized List<Upload> uploads() {
        return List.copyOf(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new HashMap<>();
        byte[] file = null;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            file = readMultipart(contentType, body, params);
        } else {
            readForm(body, params);
        }
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        // This stub accepts any token beginning with xox, whereas Slack validates the token
        // itself.
        JsonObject answer = token.isEmpty() ? error("not_authed")
                : !token.startsWith("xox") ? error("invalid_auth") // as "null", when no token is set
                : call(method, params, file);
        byte[] response = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    private synchronized JsonObject call(String method, Map<String, String> params, @Nullable byte[] file) {
        String channel = params.getOrDefault("channel", "");
        switch (method) {
            case "auth.test":
                // Slack's auth.test also returns url, team, user and user_id; this stub answers
                // with team_id only.
                return ok("team_id", workspace.get("team_id"));
            case "conversations.list":
                // Slack lists only public channels unless types says otherwise and honours limit.
                // This stub returns every conversation, direct chats included, and ignores both
                // parameters.
                return page("channels", workspace.getAsJsonArray("conversations"), params);
            case "conversations.members":
                JsonObject conversation = conversation(channel);
                return conversation == null ? error("channel_not_found")
                        : page("members", conversation.getAsJsonArray("members"), params);
            case "users.list":
                return page("members", workspace.getAsJsonArray("users"), params);
            case "chat.postMessage":
                // Only conversation IDs are found here, while Slack's chat.postMessage also
                // accepts a channel name. The reply also lacks the ts and message that Slack
                // returns.
                if (conversation(channel) == null) {
                    return error("channel_not_found");
                }
                // A post with neither text nor blocks is stored here, where Slack fails it with
                // no_text.
                Message message = new Message(channel, params.get("text"), params.get("blocks"));
                messages.add(message);
                System.out.printf("message to %s: %s%n", channel, message.text());
                if (message.blocks() != null) {
                    System.out.printf("  blocks: %s%n", message.blocks());
                }
                return ok("channel", new JsonPrimitive(channel));
            case "files.upload":
                String[] channels = params.getOrDefault("channels", "").split(",");
                for (String id : channels) {
                    if (conversation(id) == null) {
                        return error("channel_not_found");
                    }
                }
                String filename = params.getOrDefault("filename", "");
                byte[] data = file == null ? new byte[0] : file;
                for (String id : channels) {
                    uploads.add(new Upload(id, filename, data));
                    System.out.printf("upload to %s: %s, %d bytes%n", id, filename, data.length);
                }
                // Slack returns the uploaded file's details; this stub returns an empty file
                // object.
                return ok("file", new JsonObject());
            default:
                return error("unknown_method");
        }
    }

    private JsonObject page(String key, JsonArray all, Map<String, String> params) {
        // Cursors here are plain decimal offsets into the list, whereas Slack issues opaque cursor
        // strings.
        int from = Integer.parseInt(params.getOrDefault("cursor", "0"));
        int to = Math.min(from + workspace.get("page_size").getAsInt(), all.size());
        JsonArray items = new JsonArray();
        all.asList().subList(from, to).forEach(items::add);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("next_cursor", to < all.size() ? String.valueOf(to) : "");
        JsonObject answer = ok(key, items);
        answer.add("response_metadata", metadata);
        return answer;
    }

    @Nullable
    private JsonObject conversation(String id) {
        for (JsonElement conversation : workspace.getAsJsonArray("conversations")) {
            if (conversation.getAsJsonObject().get("id").getAsString().equals(id)) {
                return conversation.getAsJsonObject();
            }
        }
        return null;
    }

    private static void readForm(byte[] body, Map<String, String> params) {
        for (String pair : new String(body, UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
    }

    @Nullable
    private static byte[] readMultipart(String contentType, byte[] body, Map<String, String> params) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (part.substring(0, split).contains("filename=\"")) {
                file = content;
            } else {
                params.put(name.group(1), new String(content, UTF_8));
            }
        }
        return file;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.add(key, value);
        return answer;
    }

    private static JsonObject error(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", false);
        answer.addProperty("error", error);
        return answer;
    }
}

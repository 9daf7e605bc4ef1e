package sam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rennero.raymedi.common.util.DigestUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SAM account service, which is the maker's server: it serves the paths that the
 * sync jobs post to on 127.0.0.1, keeps what it receives and answers from it and from its data file
 * (the customer identities it knows, and its roles).
 *
 * Run: java -cp "target/classes:target/lib/*" sam.SamServer [port] [data file]
 */
public class SamServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpServer server;

	private final Properties data;

	private final Map<String, List<JsonNode>> received = new ConcurrentHashMap<>();

	public SamServer(int port, Properties data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/post_pos_users_with_encryption.php", exchange -> answer(exchange, employees(post(exchange))));
		server.createContext("/post_outlet_group_masters.php", exchange -> answer(exchange, outletGroups(post(exchange))));
		server.createContext("/sam_posting.php", exchange -> answer(exchange, addonProvisioning(post(exchange))));
		server.createContext("/get_roles.php", exchange -> answer(exchange, roles()));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * What was posted to the path, oldest first.
	 */
	public List<JsonNode> received(String path) {
		return received.getOrDefault(path, List.of());
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Reads the posted JSON, from the form field "data" or from the body, and keeps it.
	 */
	private JsonNode post(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (body.startsWith("data=")) {
			body = URLDecoder.decode(body.substring("data=".length()), StandardCharsets.UTF_8);
		}
		JsonNode json = MAPPER.readTree(body);
		received.computeIfAbsent(exchange.getRequestURI().getPath(), path -> new ArrayList<>()).add(json);
		System.out.println("SAM stand-in received " + exchange.getRequestURI() + ": " + json);
		return json;
	}

	/**
	 * Status 1 when every user carries a mobile or an email; else 0 with those users, named by their
	 * id without the customer identity's prefix.
	 */
	private ObjectNode employees(JsonNode request) {
		ObjectNode answer = MAPPER.createObjectNode();
		ArrayNode invalidUsers = answer.putArray("invalid_users");
		ArrayNode invalidUserInfo = answer.putArray("invalid_user_info");
		for (JsonNode user : request.path("items")) {
			if (user.path("user_mobile").asText("").isBlank() && user.path("user_email").asText("").isBlank()) {
				String userId = user.path("user_id").asText();
				userId = userId.substring(userId.indexOf('-') + 1);
				invalidUsers.add(userId);
				invalidUserInfo.addObject().put("user", userId).put("reason", "Mobile number or email is required");
			}
		}
		int count = request.path("items").size();
		answer.put("status", invalidUsers.isEmpty() ? "1" : "0");
		answer.put("message", (count - invalidUsers.size()) + " of " + count + " users synced");
		return answer;
	}

	private ObjectNode outletGroups(JsonNode request) {
		return MAPPER.createObjectNode().put("status", "1").put("message",
				"Received " + request.path("outlets").size() + " outlets and " + request.path("groups").size() + " groups");
	}

	/**
	 * Success for a customer identity of the data file posted with its MD5.
	 */
	private ObjectNode addonProvisioning(JsonNode request) {
		String identity = request.path("customer_identity").asText();
		String error = null;
		try {
			if (!Arrays.asList(data.getProperty("customers", "").split(",")).contains(identity)) {
				error = "Unknown customer identity: " + identity;
			} else if (!DigestUtil.getMD5(identity).equals(request.path("md5").asText())) {
				error = "MD5 does not match the customer identity";
			}
		} catch (Exception exception) {
			error = exception.toString();
		}
		ObjectNode answer = MAPPER.createObjectNode().put("status", error == null ? "success" : "failure");
		return error == null ? answer : answer.put("error_message", error);
	}

	private ObjectNode roles() {
		ObjectNode roles = MAPPER.createObjectNode();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("role.")) {
				roles.put(key.substring("role.".length()), data.getProperty(key));
			}
		}
		return roles;
	}

	private static void answer(HttpExchange exchange, JsonNode json) throws IOException {
		byte[] body = MAPPER.writeValueAsBytes(json);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/sam/sam-data.properties")) {
			data.load(in);
		}
		SamServer server = new SamServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, data);
		System.out.println("SAM stand-in listening on http://127.0.0.1:" + server.getPort());
	}
}

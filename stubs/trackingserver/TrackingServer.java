// Stand-in for the tracking server, which can't be had: a small SOAP service that holds the fleet from a
// JSON data file in memory, answers GetDeviceList, Login, RequestService and GetNotifications, and serves
// the user pictures under /vts/UploadedImages/.
package trackingserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TrackingServer {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String IMAGES = "/vts/UploadedImages/";
	private static final String BAD_LOGIN = "Invalid user name or password.";

	private final ObjectMapper mapper = new ObjectMapper();
	private final File dataFile;
	private final HttpServer server;
	private ObjectNode data;

	public TrackingServer(int port, String dataFile) {
		this.dataFile = new File(dataFile).getAbsoluteFile();
		reload();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: TrackingServer PORT DATA_FILE");
			System.exit(2);
		}
		TrackingServer s = new TrackingServer(Integer.parseInt(args[0]), args[1]);
		s.start();
		System.out.println("Tracking server stand-in on http://127.0.0.1:" + s.getPort() + "/vts/Service.asmx");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Re-reads the data file; state changes are forgotten. */
	public synchronized void reload() {
		try {
			data = (ObjectNode) mapper.readTree(dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The live user node, or null. */
	public synchronized ObjectNode user(String userName) {
		for (JsonNode u : data.path("users"))
			if (u.path("UserName").asText().equals(userName))
				return (ObjectNode) u;
		return null;
	}

	/** The live vehicle node, or null. */
	public synchronized ObjectNode vehicle(String deviceId) {
		for (JsonNode u : data.path("users"))
			for (JsonNode v : u.path("Vehicles"))
				if (v.path("DeviceID").asText().equals(deviceId))
					return (ObjectNode) v;
		return null;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(IMAGES)) {
				String name = path.substring(IMAGES.length());
				File f = new File(new File(dataFile.getParentFile(), "pictures"), name);
				if (!"GET".equals(ex.getRequestMethod()) || name.isEmpty() || name.contains("/")
						|| name.contains("\\") || name.startsWith(".") || !f.isFile())
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
			} else if ("POST".equals(ex.getRequestMethod())) {
				soap(ex);
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		String method;
		JsonNode arg;
		try {
			InputStream in = ex.getRequestBody();
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // no "[Fatal Error]" lines on stderr
			Element body = child(db.parse(in).getDocumentElement(), "Body");
			Element call = body == null ? null : child(body, null);
			if (call == null) {
				fault(ex, "No element in the soap Body.");
				return;
			}
			method = call.getLocalName();
			Element a = child(call, "argument");
			String text = a == null ? "" : a.getTextContent().trim();
			arg = text.isEmpty() ? mapper.createObjectNode() : mapper.readTree(text);
		} catch (Exception e) {
			fault(ex, "Unreadable request: " + e.getMessage());
			return;
		}
		ObjectNode answer;
		if ("GetDeviceList".equals(method))
			answer = deviceList(arg, ex.getRequestHeaders().getFirst("Host"));
		else if ("Login".equals(method))
			answer = login(arg);
		else if ("RequestService".equals(method))
			answer = requestService(arg);
		else if ("GetNotifications".equals(method))
			answer = notifications(arg);
		else {
			fault(ex, "Unknown method " + method + ".");
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
				+ escape(mapper.writeValueAsString(answer)) + "</" + method + "Result></" + method
				+ "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private ObjectNode deviceList(JsonNode arg, String host) {
		ObjectNode u = checkedUser(arg);
		ObjectNode a = mapper.createObjectNode();
		a.put("AppVer", "1.0");
		a.put("Add", "");
		a.put("ImgURL", u == null ? "" : "http://" + (host == null ? "127.0.0.1:" + getPort() : host)
				+ IMAGES + u.path("Picture").asText());
		a.put("IsLR", u == null ? 1 : 0);
		ArrayNode result = a.putArray("Result");
		if (u == null)
			status(a, 401, BAD_LOGIN);
		else if (u.path("Suspended").asBoolean())
			status(a, 403, "Your account is suspended.");
		else {
			if (u.path("Vehicles").isArray())
				result.addAll((ArrayNode) u.path("Vehicles"));
			status(a, 200, "Success");
		}
		return a;
	}

	private ObjectNode login(JsonNode arg) {
		ObjectNode u = checkedUser(arg);
		ObjectNode a = mapper.createObjectNode();
		if (u == null)
			return status(a, 401, BAD_LOGIN);
		status(a, 200, "Success");
		a.put("Name", u.path("Name").asText());
		String[] flags = { "isfv", "s2", "s10", "s11", "s12", "s13", "s14" };
		for (String flag : flags)
			a.put(flag, u.path(flag).asInt());
		return a;
	}

	private ObjectNode requestService(JsonNode arg) {
		ObjectNode u = checkedUser(arg);
		ObjectNode v = u == null ? null : ownVehicle(u, arg);
		ObjectNode a = mapper.createObjectNode();
		String name = v == null ? "" : v.path("DisplayName").asText();
		int what = arg.path("RequestFor").asInt();
		if (u == null)
			a.put("Result", BAD_LOGIN);
		else if (v == null)
			a.put("Result", "Vehicle not found.");
		else if (what == 1 || what == 2) {
			v.with("LastLocation").put("Ignition", what == 1 ? 1 : 0);
			a.put("Result", "Ignition " + (what == 1 ? "ON" : "OFF") + " command sent to " + name + ".");
		} else if (what == 3 || what == 4) {
			v.put("Parking", what == 3 ? 1 : 0);
			a.put("Result", "Parking mode " + (what == 3 ? "enabled" : "disabled") + " for " + name + ".");
		} else
			a.put("Result", "Unknown command.");
		return a;
	}

	private ObjectNode notifications(JsonNode arg) {
		ObjectNode u = checkedUser(arg);
		ObjectNode v = u == null ? null : ownVehicle(u, arg);
		ObjectNode a = mapper.createObjectNode();
		if (u == null)
			status(a, 401, BAD_LOGIN);
		else if (v == null)
			status(a, 404, "Vehicle not found.");
		else
			status(a, 200, "Success");
		ArrayNode result = a.putArray("Result");
		JsonNode list = data.path("Notifications").path(arg.path("DeviceID").asText());
		if (v != null && list.isArray())
			result.addAll((ArrayNode) list);
		return a;
	}

	/** The user named in the request when the password matches, else null. */
	private ObjectNode checkedUser(JsonNode arg) {
		ObjectNode u = user(arg.path("UserName").asText());
		return u != null && u.path("Password").asText().equals(arg.path("Password").asText()) ? u : null;
	}

	private static ObjectNode ownVehicle(JsonNode user, JsonNode arg) {
		for (JsonNode v : user.path("Vehicles"))
			if (v.path("DeviceID").asText().equals(arg.path("DeviceID").asText()))
				return (ObjectNode) v;
		return null;
	}

	private static ObjectNode status(ObjectNode answer, int code, String message) {
		ObjectNode s = answer.putObject("ResultStatus");
		s.put("StatusCode", code);
		s.put("StatusMessage", message);
		return answer;
	}

	private static void fault(HttpExchange ex, String why) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(why)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/*
 * Stand-in for the game's promotion server (f2fpromtionservice/PromtionOptServlet), which is not
 * rebuilt. It serves the promotions of a data file (promotions.xml beside this file) and the
 * pictures named there, on 127.0.0.1; with an errorcode other than 0 in the data it serves nothing:
 *   java -cp target/classes promotionserver.PromotionServer [port] [data file]
 */
package promotionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PromotionServer {
	public static final int DEFAULT_PORT = 18765;
	public static final String DEFAULT_DATA = "stubs/promotionserver/promotions.xml";
	private static final String SERVLET = "/f2fpromtionservice/PromtionOptServlet";

	private final HttpServer mServer;
	private final File mData;

	public PromotionServer(int pPort, File pData) throws IOException {
		mData = pData;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		mServer.createContext(SERVLET, this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
		new PromotionServer(port, data).start();
		System.out.println("promotion server on http://127.0.0.1:" + port + SERVLET + " serving " + data);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange pExchange) throws IOException {
		try {
			Map<String, String> query = parse(pExchange.getRequestURI().getRawQuery());
			if ("POST".equals(pExchange.getRequestMethod())) {
				query.putAll(parse(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mData).getDocumentElement();
			String base = "http://" + pExchange.getRequestHeaders().getFirst("Host") + SERVLET + "?type=picture&name=";
			String type = String.valueOf(query.get("type"));
			if (!type.equals("checkMoreGame") && !data.getAttribute("errorcode").equals("0")) {
				// a server in error answers its error code to the check, and serves nothing else
				send(pExchange, 503, "text/plain", "service error".getBytes(StandardCharsets.UTF_8));
			} else if (type.equals("checkMoreGame")) {
				boolean show = data.getElementsByTagName("moreGame").getLength() > 0;
				send(pExchange, 200, "application/json", ("{\"errorcode\":\"" + data.getAttribute("errorcode")
						+ "\",\"isShowMoreGame\":\"" + (show ? 1 : 0) + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if (type.equals("getPromtionList")) {
				StringBuilder xml = new StringBuilder("<Message>");
				NodeList games = data.getElementsByTagName("moreGame");
				for (int i = 0; i < games.getLength(); i++) {
					Element game = (Element) games.item(i);
					String[] parts = game.getAttribute("packageName").split("\\.");
					if (java.util.Arrays.asList(parts).contains(query.get("installedGame"))) {
						continue;
					}
					xml.append("<messageInfo").append(attributes(game, "packageName", "downloadUrl", "title", "detail"))
							.append(attribute("iconUrl", base + game.getAttribute("icon"))).append("/>");
				}
				sendXml(pExchange, xml.append("</Message>"));
			} else if (type.equals("showFullPromotion")) {
				Element full = (Element) data.getElementsByTagName("fullPromotion").item(0);
				String picture = full.getAttribute("l".equals(query.get("launchMode")) ? "pictureL" : "pictureP");
				sendXml(pExchange, new StringBuilder("<FullPromotion")
						.append(attributes(full, "enable", "packageName", "appStoreName", "url", "url2", "title", "detail"))
						.append(attribute("pathType", "0")).append(attribute("path", base + picture)).append("/>"));
			} else if (type.equals("getScrollPromotion")) {
				StringBuilder xml = new StringBuilder("<PromotionList>");
				NodeList entries = data.getElementsByTagName("scrollPromotion");
				for (int i = 0; i < entries.getLength(); i++) {
					Element entry = (Element) entries.item(i);
					xml.append("<promotion").append(attributes(entry, "gameKey", "country", "appstoreClassName",
							"downloadUrl", "data", "extra")).append(attribute("iconPath", base + entry.getAttribute("icon")))
							.append("/>");
				}
				sendXml(pExchange, xml.append("</PromotionList>"));
			} else if (type.equals("picture") && query.get("name").matches("[A-Za-z0-9_]+\\.png")
					&& new File(mData.getParentFile(), query.get("name")).isFile()) {
				send(pExchange, 200, "image/png", Files.readAllBytes(new File(mData.getParentFile(), query.get("name")).toPath()));
			} else {
				send(pExchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(pExchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> parse(String pForm) {
		Map<String, String> values = new HashMap<String, String>();
		if (pForm != null && !pForm.isEmpty()) {
			for (String pair : pForm.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String attributes(Element pElement, String... pNames) {
		StringBuilder out = new StringBuilder();
		for (String name : pNames) {
			out.append(attribute(name, pElement.getAttribute(name)));
		}
		return out.toString();
	}

	private static String attribute(String pName, String pValue) {
		return " " + pName + "=\"" + pValue.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"";
	}

	private static void sendXml(HttpExchange pExchange, StringBuilder pXml) throws IOException {
		send(pExchange, 200, "text/xml; charset=utf-8", pXml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
		pExchange.getResponseHeaders().set("Content-Type", pType);
		pExchange.sendResponseHeaders(pStatus, pBody.length);
		OutputStream out = pExchange.getResponseBody();
		out.write(pBody);
		out.close();
	}
}

/*
 * Stand-in for the comment server that the CCD Web Interface uploads its comments to (the `url`
 * argument), which is not part of this code. Start it beside the program:
 *
 *     java stubs/CommentServer.java PORT DIR
 *
 * It listens on 127.0.0.1:PORT only, takes each posted <root><comment …/>…</root> and merges the
 * comments by id into DIR/comments.xml: new ids are added, known ids replaced.
 */

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CommentServer {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		File file = new File(args[1], "comments.xml");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				if (!exchange.getRequestMethod().equals("POST"))
					answer(exchange, 405, "POST the comments.");
				else {
					merge(exchange.getRequestBody(), file);
					answer(exchange, 200, "OK");
				}
			} catch (Exception e) {
				answer(exchange, 400, e.toString());
			}
		});
		server.start();
		System.out.println("Comment server on http://127.0.0.1:" + port + "/ writing " + file);
	}

	private static synchronized void merge(InputStream body, File file) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document posted = builder.parse(body);
		Document doc;
		if (file.exists())
			doc = builder.parse(file);
		else {
			doc = builder.newDocument();
			doc.appendChild(doc.createElement("root"));
		}
		Element root = doc.getDocumentElement();
		NodeList comments = posted.getElementsByTagName("comment");
		for (int i = 0; i < comments.getLength(); i++) {
			Node comment = doc.importNode(comments.item(i), true);
			Element known = find(root, ((Element) comment).getAttribute("id"));
			if (known == null)
				root.appendChild(comment);
			else
				root.replaceChild(comment, known);
		}
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(doc), new StreamResult(file));
	}

	private static Element find(Element root, String id) {
		NodeList known = root.getElementsByTagName("comment");
		for (int i = 0; i < known.getLength(); i++)
			if (((Element) known.item(i)).getAttribute("id").equals(id))
				return (Element) known.item(i);
		return null;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
		exchange.close();
	}
}

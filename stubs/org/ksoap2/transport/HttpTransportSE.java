// Stand-in for the ksoap2 library, which no registry here serves: a small SOAP 1.1 client over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class HttpTransportSE {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Posts envelope.bodyOut and sets envelope.bodyIn to the answer's SoapObject or SoapFault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>");
		// The request is written the same way whatever envelope.version or the dotNet flag hold:
		// always a SOAP 1.1 envelope, with the top element's namespace as the default xmlns and
		// each property as escaped text. ksoap2 itself builds the request from those envelope
		// settings.
		write(xml, envelope.bodyOut, null, true);
		byte[] body = xml.append("</soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		con.setFixedLengthStreamingMode(body.length);
		byte[] answer;
		int code;
		try {
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + code + " without a body");
			answer = in.readAllBytes();
			in.close();
		} finally {
			con.disconnect();
		}

		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // no "[Fatal Error]" lines on stderr
			doc = db.parse(new ByteArrayInputStream(answer));
		} catch (Exception e) {
			// An answer that does not parse as XML comes out as an IOException carrying the HTTP
			// code, where ksoap2's call raises an XmlPullParserException, which its signature
			// declares.
			throw new IOException("HTTP " + code + ", not a SOAP answer: " + e.getMessage(), e);
		}
		Element bodyEl = child(doc.getDocumentElement(), "Body");
		Element first = bodyEl == null ? null : child(bodyEl, null);
		if (first == null)
			throw new IOException("HTTP " + code + ", SOAP answer without a Body element");
		if ("Fault".equals(first.getLocalName()) && SOAP_NS.equals(first.getNamespaceURI())) {
			Element c = child(first, "faultcode");
			Element s = child(first, "faultstring");
			envelope.bodyIn = new SoapFault(c == null ? null : c.getTextContent(),
					s == null ? null : s.getTextContent());
		} else {
			envelope.bodyIn = read(first);
		}
	}

	private static void write(StringBuilder sb, Object value, String name, boolean top) {
		if (value instanceof SoapObject) {
			SoapObject o = (SoapObject) value;
			sb.append('<').append(name == null ? o.getName() : name);
			if (top && o.getNamespace() != null)
				sb.append(" xmlns=\"").append(escape(o.getNamespace())).append('"');
			sb.append('>');
			for (int i = 0; i < o.getPropertyCount(); i++)
				write(sb, o.getProperty(i), o.getPropertyName(i), false);
			sb.append("</").append(name == null ? o.getName() : name).append('>');
		} else if (value == null) {
			sb.append('<').append(name).append("/>");
		} else {
			sb.append('<').append(name).append('>').append(escape(value.toString()))
					.append("</").append(name).append('>');
		}
	}

	private static SoapObject read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element c = (Element) n;
			o.addProperty(c.getLocalName(), child(c, null) != null ? read(c)
					: new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent()));
		}
		return o;
	}

	/** First child element with the given local name, or the first child element when name is null. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Stand-in for the app's backend server, which can't be had here: one request with its parameters.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters from the query string and the body. A form body is read as UTF-8 and tolerates what the
 * app sends: values not encoded at all (Chinese text, spaces, paths), stray '&' and empty pairs, a '%'
 * that starts no escape. A multipart body (global/MakeHttpPost) gives text fields as parameters and
 * file parts (those with a filename) in files. Body values win over query values of the same name.
 */
public final class Request {
	public final String method;
	public final String path;
	/** The server's own address as the client reached it, ending in "/". */
	public final String base;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private Request(String method, String path, String base) {
		this.method = method;
		this.path = path;
		this.base = base;
	}

	static Request parse(String method, String rawPath, String rawQuery, String contentType, byte[] body, String base) {
		Request req = new Request(method, decode(rawPath == null ? "/" : rawPath, false), base);
		if (rawQuery != null)
			req.form(rawQuery);
		if (body.length > 0) {
			String boundary = boundary(contentType);
			if (boundary != null)
				req.multipart(body, boundary);
			else
				req.form(new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	/** The value, or "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public boolean isTrue(String name) {
		return "true".equalsIgnoreCase(get(name).trim());
	}

	/** The value as an int, or def when absent or not a number. */
	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The value as a double, or NaN when absent or not a number. */
	public double getDouble(String name) {
		try {
			return Double.parseDouble(get(name).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private void form(String text) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
			if (!name.isEmpty())
				params.put(name, value);
		}
	}

	/** Percent-decoding that keeps a '%' starting no escape, and raw non-ASCII text, as they are. */
	private static String decode(String s, boolean plusIsSpace) {
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		for (int i = 0; i < in.length; i++) {
			byte b = in[i];
			if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
				out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
				i += 2;
			} else if (b == '+' && plusIsSpace) {
				out.write(' ');
			} else {
				out.write(b);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		if (b >= '0' && b <= '9')
			return b - '0';
		if (b >= 'a' && b <= 'f')
			return b - 'a' + 10;
		if (b >= 'A' && b <= 'F')
			return b - 'A' + 10;
		return -1;
	}

	private static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
			return null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1)
					b = b.substring(1, b.length() - 1);
				return b;
			}
		}
		return null;
	}

	/**
	 * Parts separated by "--" + boundary. The closing "--" + boundary + "--" may lack its CRLF or be
	 * missing altogether; the last part then runs to the end.
	 */
	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
				start += 2;
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			// The CRLF before the next delimiter belongs to the delimiter.
			if (next >= 0 && end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			part(body, start, end);
			pos = next;
		}
	}

	private void part(byte[] body, int start, int end) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (headerEnd < 0 || headerEnd > end)
			return;
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String filename = null;
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:"))
				continue;
			name = attribute(line, "name");
			filename = attribute(line, "filename");
		}
		if (name == null)
			return;
		int from = headerEnd + 4;
		byte[] content = new byte[Math.max(0, end - from)];
		System.arraycopy(body, from, content, 0, content.length);
		if (filename != null)
			files.put(name, content);
		else
			params.put(name, new String(content, StandardCharsets.UTF_8));
	}

	private static String attribute(String line, String attr) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(attr + "=")) {
				String v = piece.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1)
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}

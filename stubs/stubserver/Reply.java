// Stand-in for the app's backend server, which can't be had here: one answer (status, type, bytes).
package stubserver;

import java.nio.charset.StandardCharsets;

public final class Reply {
	public final int status;
	public final String type;
	public final byte[] body;

	private Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** Plain text such as a uno, SUCCESS or TRUE, with no line break. */
	public static Reply text(String text) {
		return status(200, text);
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply xml(Xml xml) {
		return new Reply(200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static Reply json(int status, String json) {
		return new Reply(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(int status, String html) {
		return new Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply png(byte[] png) {
		return new Reply(200, "image/png", png);
	}

	public static Reply jpeg(byte[] jpeg) {
		return new Reply(200, "image/jpeg", jpeg);
	}

	public static Reply notFound() {
		return status(404, "Not Found");
	}
}

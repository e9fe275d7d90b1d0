// Stand-in for the app's backend server, which can't be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's calls from the data in Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each path to a handler, and the action named by mT on /upmsg to its handler. The area files
 * (AccountApi, FriendApi, ...) register their handlers in register(). Parameters come from the query
 * string and the body (form or multipart), GET and POST alike; an unknown path answers 404.
 */
public final class StubServer {

	/** One handler per path or per mT action. */
	public interface Handler {
		Reply handle(Request req);
	}

	/** Path -> handler. */
	static final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** mT -> handler, for /upmsg. */
	static final Map<String, Handler> mT = new HashMap<String, Handler>();

	private static HttpServer server;
	/** While set, every request is answered 503, as by a server that is down. */
	public static volatile boolean down;
	private static String base;

	static {
		routes.put("/upmsg", StubServer::upmsg);
		AccountApi.register(routes, mT);
		FriendApi.register(routes, mT);
		MessageApi.register(routes, mT);
		CompanyApi.register(routes, mT);
		PopularApi.register(routes, mT);
		GiveawayApi.register(routes, mT);
		AuctionApi.register(routes, mT);
		AuctionDetailApi.register(routes, mT);
		CommunityApi.register(routes, mT);
		CommunityScreensApi.register(routes, mT);
		PageApi.register(routes, mT);
		AccountScreensApi.register(routes, mT);
		DetailApi.register(routes, mT);
	}

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM on a free port of 127.0.0.1, sets the system property kaku.server
	 * to its address and returns it; later calls return the same address.
	 */
	public static synchronized String start() {
		if (server == null) {
			try {
				open(0, true);
			} catch (IOException e) {
				throw new IllegalStateException("the server stand-in cannot start", e);
			}
		}
		return base;
	}

	/** Reloads the seed data, dropping everything the requests wrote, with the server up. */
	public static void reset() {
		down = false;
		Store.reset();
	}

	/** Runs the server alone on port 8080 (or args[0]) until the process is killed. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		open(port, false);
		System.out.println("Server stand-in at " + base);
	}

	/** daemon: the server's threads don't keep the JVM alive (the dispatcher takes it from its starter). */
	private static void open(int port, boolean daemon) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(pool);
		s.createContext("/", StubServer::exchange);
		Thread starter = new Thread(s::start, "stubserver-start");
		starter.setDaemon(daemon);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
		base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		System.setProperty("kaku.server", base);
	}

	private static void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			byte[] body = readAll(ex.getRequestBody());
			String host = ex.getRequestHeaders().getFirst("Host");
			String own = host != null ? "http://" + host + "/" : base;
			Request req = Request.parse(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
					ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body, own);
			Handler h = routes.get(req.path);
			if (h == null && req.path.startsWith("/img/"))
				h = PageApi::image;
			else if (h == null && req.path.startsWith("/page/"))
				h = PageApi::page;
			if (down) {
				reply = Reply.status(503, "DOWN");
			} else if (h == null) {
				reply = Reply.notFound();
			} else {
				synchronized (Store.class) {
					reply = h.handle(req);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.status(500, "ERROR");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** /upmsg: the action named by mT. */
	private static Reply upmsg(Request req) {
		Handler h = mT.get(req.get("mT"));
		if (h == null)
			return Reply.notFound();
		return h.handle(req);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}
}

// Stand-in for the app's backend server, which can't be had here: uploads, images (the uploaded bytes,
// placeholders for the seed data's) and the small web pages the app opens (help, policy, admin, banner
// and notice pages).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Handler;
import stubserver.Store.Admin;
import stubserver.Store.Exchange;
import stubserver.Store.Giveaway;
import stubserver.Store.Page;
import stubserver.Store.User;

final class PageApi {
	private PageApi() {
	}

	static void register(Map<String, Handler> routes, Map<String, Handler> mT) {
		routes.put("/imageupload", PageApi::imageupload);
		routes.put("/help", req -> named(req, "help"));
		routes.put("/policy", req -> named(req, "policy"));
		routes.put("/admin", PageApi::admin);
		// /img/<path> and /page/<name> are routed by prefix in StubServer.
	}

	/**
	 * Multipart (global/MakeHttpPost): field fn (the path to keep the file under) and file part
	 * Filedata. SUCCESS, after which /img serves fn and fn + "_"; FAIL without either.
	 */
	static Reply imageupload(Request req) {
		Store s = Store.get();
		String fn = req.get("fn").trim();
		byte[] data = req.files.get("Filedata");
		if (!fn.startsWith("/") || data == null || data.length == 0)
			return Reply.text("FAIL");
		s.uploads.put(fn, data);
		s.images.add(fn);
		return Reply.text("SUCCESS");
	}

	/**
	 * /img<path>: an uploaded image's bytes (the app's JPEG) for its path and for path + "_" (the
	 * thumbnail). For the other image paths the data holds, a placeholder PNG, a smaller one for
	 * path + "_"; 404 for any other. The colour comes from the path, banners (/bn/, /gbn/) are wide.
	 */
	static Reply image(Request req) {
		Store s = Store.get();
		String path = req.path.substring("/img".length());
		boolean thumb = false;
		if (!s.images.contains(path) && path.endsWith("_") && s.images.contains(path.substring(0, path.length() - 1))) {
			path = path.substring(0, path.length() - 1);
			thumb = true;
		} else if (!s.images.contains(path)) {
			return Reply.notFound();
		}
		if (s.uploads.containsKey(path))
			return Reply.jpeg(s.uploads.get(path));
		boolean wide = path.startsWith("/bn/") || path.startsWith("/gbn/");
		int w = wide ? 96 : 48;
		int h = wide ? 32 : 48;
		if (thumb) {
			w /= 2;
			h /= 2;
		}
		return Reply.png(placeholder(w, h, path.hashCode()));
	}

	/** A solid rectangle with a darker border (pixels set directly: no graphics environment needed). */
	static byte[] placeholder(int w, int h, int seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(0x404040 | (seed & 0xbfbfbf));
		int fill = c.getRGB();
		int border = c.darker().getRGB();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, x == 0 || y == 0 || x == w - 1 || y == h - 1 ? border : fill);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	/** A page of the data by name: its title and body lines (HTML). */
	static Reply named(Request req, String name) {
		Page p = Store.get().pages.get(name);
		if (p == null)
			return Reply.html(404, html("404", "<p>" + esc(name) + "</p>"));
		return Reply.html(200, html(p.title, String.join("\n", p.body)));
	}

	/** /page/<name>: the banner and notice pages. */
	static Reply page(Request req) {
		return named(req, req.path.substring("/page/".length()));
	}

	/**
	 * page=main, ano: the admin's page, with the delivery requests of the giveaways; 403 for an ano that
	 * is no admin's.
	 */
	static Reply admin(Request req) {
		Store s = Store.get();
		Admin a = s.admins.get(req.getInt("ano", 0));
		if (a == null)
			return Reply.html(403, html("403", "<p>请先以管理员身份登录。</p>"));
		if (!"main".equals(req.get("page")))
			return Reply.html(404, html("404", "<p>" + esc(req.get("page")) + "</p>"));
		StringBuilder sb = new StringBuilder();
		sb.append("<p>").append(esc(a.name)).append("</p>");
		sb.append("<p>会员 ").append(s.users.size()).append(" 人，商家 ").append(s.companies.size()).append(" 家</p>");
		sb.append("<h2>赠品兑换</h2><table><tr><th>赠品</th><th>会员</th><th>方式</th><th>收件人</th><th>电话</th><th>地址</th><th>日期</th></tr>");
		for (Exchange e : s.exchanges.values()) {
			Giveaway g = s.giveaways.get(e.giveaway);
			User u = s.users.get(e.uno);
			sb.append("<tr><td>").append(esc(g == null ? "" : g.name)).append("</td><td>").append(esc(u == null ? "" : u.loginid))
					.append("</td><td>").append(e.kind.equals("delivery") ? "快递" : "到店").append("</td><td>").append(esc(e.name))
					.append("</td><td>").append(esc(e.phone)).append("</td><td>").append(esc((e.addrMain + " " + e.addrSub).trim()))
					.append("</td><td>").append(Store.dateText(e.date)).append("</td></tr>");
		}
		sb.append("</table>");
		return Reply.html(200, html("管理", sb.toString()));
	}
}

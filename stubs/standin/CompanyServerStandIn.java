/*
 * Stand-in for the company server the app talks to (not to be had): the signed form POSTs to
 * Const.url ("/api": action 1001 camera registration, action 3001 homepage and adverts), the
 * update checks Const.versionCheck ("/version/check") and Const.checkVersionInfo ("/version/" +
 * "pub_apk"|"lenovo_apk"), and the mall page Const.defaultLink() ("/mall"). Plain JDK only; it
 * binds to the loopback address it is given and contacts nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Answers from what it is given: homepage and advert images in advFolder (homepage.* and adv*.*,
 * each with an optional link in a sidecar text file of the same name ending in .url, e.g.
 * adv1.url for adv1.jpg), served under /files/; APKs in apkFolder named
 * <anything>-<versionCode>.apk, served under /apk/, the newest giving the update answers.
 * Registration (action 1001) is always refused. JSON is built by hand.
 */
public class CompanyServerStandIn {

	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif",
			"bmp", "webp");
	private static final Pattern APK_NAME = Pattern.compile(".*-(\\d+)\\.apk");

	private final String host;
	private final int port;
	private final File advFolder;
	private final File apkFolder;

	private HttpServer server;
	private ExecutorService executor;

	public CompanyServerStandIn(String host, int port, File advFolder, File apkFolder) {
		this.host = host;
		this.port = port;
		this.advFolder = advFolder;
		this.apkFolder = apkFolder;
	}

	/** Binds HTTP on host:port. */
	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", new Handler());
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/** The base every URL it hands out starts with, http://host:port. */
	public String baseUrl() {
		return "http://" + host + ":" + port;
	}

	// ---------------------------------------------------------------- routing

	private class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				route(exchange);
			} catch (Exception e) {
				CameraStandIn.send(exchange, 500, "text/plain; charset=UTF-8",
						("error: " + e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		}
	}

	private void route(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> params = CameraStandIn.parseQuery(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(method)) {
			params.putAll(CameraStandIn.parseQuery(readBody(exchange)));
		}
		if ("/api".equals(path)) {
			sendJson(exchange, api(params));
		} else if ("/version/check".equals(path)) {
			sendJson(exchange, versionCheck(params.get("version")));
		} else if ("/version/pub_apk".equals(path) || "/version/lenovo_apk".equals(path)) {
			sendJson(exchange, versionInfo());
		} else if ("/mall".equals(path)) {
			CameraStandIn.send(exchange, 200, "text/html; charset=UTF-8",
					mallPage().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/files/")) {
			File file = child(advFolder, path.substring("/files/".length()));
			sendFile(exchange, file, imageType(file));
		} else if (path.startsWith("/apk/")) {
			File file = child(apkFolder, path.substring("/apk/".length()));
			sendFile(exchange, file, "application/vnd.android.package-archive");
		} else {
			CameraStandIn.send(exchange, 404, "text/plain; charset=UTF-8",
					"not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- /api

	private String api(Map<String, String> params) {
		String action = params.get("app_action");
		if ("1001".equals(action)) {
			// The app's activation check stays in force: no code is ever accepted here.
			String code = params.get("u_cd_activation_code");
			return "{\"result_code\":\"0\",\"msg\":"
					+ quote("Activation code " + (code == null ? "" : code.trim())
							+ " is not accepted") + "}";
		}
		if ("3001".equals(action)) {
			return homePage();
		}
		return "{\"result_code\":\"0\",\"msg\":" + quote("Unknown app_action " + action) + "}";
	}

	/** {result_code, homepage{image,url,version}, adv{version, images[{image,url}]}} */
	private String homePage() {
		StringBuilder sb = new StringBuilder("{\"result_code\":\"1\"");
		List<File> homepages = images("homepage.");
		if (!homepages.isEmpty()) {
			File image = homepages.get(0);
			sb.append(",\"homepage\":{\"image\":").append(quote(fileUrl(image)))
					.append(",\"url\":").append(quote(link(image)))
					.append(",\"version\":").append(quote(version(homepages))).append('}');
		}
		List<File> adverts = images("adv");
		if (!adverts.isEmpty()) {
			sb.append(",\"adv\":{\"version\":").append(quote(version(adverts)))
					.append(",\"images\":[");
			for (int i = 0; i < adverts.size(); i++) {
				File image = adverts.get(i);
				if (i > 0) {
					sb.append(',');
				}
				sb.append("{\"image\":").append(quote(fileUrl(image))).append(",\"url\":")
						.append(quote(link(image))).append('}');
			}
			sb.append("]}");
		}
		return sb.append('}').toString();
	}

	/** Image files of advFolder whose names start with prefix, sorted by name. */
	private List<File> images(String prefix) {
		List<File> list = new ArrayList<File>();
		File[] files = advFolder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && name.startsWith(prefix)
						&& IMAGE_TYPES.contains(extension(name))) {
					list.add(f);
				}
			}
		}
		return list;
	}

	/** The link in the image's sidecar .url file, or "" when there is none. */
	private static String link(File image) {
		File sidecar = sidecar(image);
		if (!sidecar.isFile()) {
			return "";
		}
		try {
			return new String(Files.readAllBytes(sidecar.toPath()), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return "";
		}
	}

	private static File sidecar(File image) {
		String name = image.getName();
		int dot = name.lastIndexOf('.');
		return new File(image.getParentFile(), name.substring(0, dot) + ".url");
	}

	/** Changes whenever a listed image or its link changes (names, sizes, times). */
	private static String version(List<File> images) {
		CRC32 crc = new CRC32();
		for (File f : images) {
			File sidecar = sidecar(f);
			String entry = f.getName() + "|" + f.length() + "|" + f.lastModified() + "|"
					+ sidecar.length() + "|" + sidecar.lastModified() + "\n";
			crc.update(entry.getBytes(StandardCharsets.UTF_8));
		}
		return Long.toHexString(crc.getValue());
	}

	private String fileUrl(File image) {
		try {
			return baseUrl() + "/files/" + URLEncoder.encode(image.getName(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- updates

	/** POST version=<versionCode>: {update "1"|"0", url}. */
	private String versionCheck(String version) {
		File apk = newestApk();
		long current;
		try {
			current = Long.parseLong(version == null ? "" : version.trim());
		} catch (NumberFormatException e) {
			current = 0;
		}
		boolean update = apk != null && versionCode(apk) > current;
		return "{\"update\":\"" + (update ? "1" : "0") + "\",\"url\":"
				+ quote(update ? apkUrl(apk) : "") + "}";
	}

	/** GET pub_apk|lenovo_apk: {versionCode, url}; versionCode "0" when no APK is given. */
	private String versionInfo() {
		File apk = newestApk();
		if (apk == null) {
			return "{\"versionCode\":\"0\",\"url\":\"\"}";
		}
		return "{\"versionCode\":\"" + versionCode(apk) + "\",\"url\":" + quote(apkUrl(apk)) + "}";
	}

	private File newestApk() {
		File newest = null;
		File[] files = apkFolder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && versionCode(f) >= 0
						&& (newest == null || versionCode(f) > versionCode(newest))) {
					newest = f;
				}
			}
		}
		return newest;
	}

	/** The versionCode in a name <anything>-<versionCode>.apk, or -1. */
	private static long versionCode(File apk) {
		Matcher m = APK_NAME.matcher(apk.getName());
		if (!m.matches()) {
			return -1;
		}
		try {
			return Long.parseLong(m.group(1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String apkUrl(File apk) {
		try {
			return baseUrl() + "/apk/" + URLEncoder.encode(apk.getName(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- mall

	private String mallPage() {
		StringBuilder sb = new StringBuilder(
				"<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Mall</title></head>\n<body>\n<h1>Mall</h1>\n");
		List<File> adverts = images("adv");
		if (adverts.isEmpty()) {
			sb.append("<p>No products.</p>\n");
		} else {
			sb.append("<ul>\n");
			for (File image : adverts) {
				String link = link(image);
				sb.append("<li><img src=\"").append(html(fileUrl(image))).append("\" alt=\"")
						.append(html(image.getName())).append("\">");
				if (!link.isEmpty()) {
					sb.append(" <a href=\"").append(html(link)).append("\">").append(html(link))
							.append("</a>");
				}
				sb.append("</li>\n");
			}
			sb.append("</ul>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	// ---------------------------------------------------------------- helpers

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	private static String imageType(File file) {
		String ext = extension(file.getName());
		if ("jpg".equals(ext) || "jpeg".equals(ext)) {
			return "image/jpeg";
		}
		return IMAGE_TYPES.contains(ext) ? "image/" + ext : "application/octet-stream";
	}

	/** A direct child of folder by name, or null for anything that is not a plain name. */
	private static File child(File folder, String name) {
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".")
				|| name.equals("..")) {
			return null;
		}
		return new File(folder, name);
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		CameraStandIn.send(exchange, 200, "application/json; charset=UTF-8",
				json.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		if (file == null || !file.isFile()) {
			CameraStandIn.send(exchange, 404, "text/plain; charset=UTF-8",
					"not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		long length = file.length();
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		if (length > 0) {
			OutputStream out = exchange.getResponseBody();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.flush();
		}
	}

	// ---------------------------------------------------------------- main

	/** args: [host [port [advFolder [apkFolder]]]]; defaults 127.0.0.1, 8090, new temp folders. */
	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
		File adv = args.length > 2 ? new File(args[2])
				: Files.createTempDirectory("company-standin-adv").toFile();
		File apk = args.length > 3 ? new File(args[3])
				: Files.createTempDirectory("company-standin-apk").toFile();
		final CompanyServerStandIn server = new CompanyServerStandIn(host, port, adv, apk);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				server.stop();
			}
		}));
		System.out.println("Company server stand-in on " + server.baseUrl() + ", adverts "
				+ adv.getAbsolutePath() + ", APKs " + apk.getAbsolutePath());
	}
}

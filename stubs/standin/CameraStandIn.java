/*
 * Stand-in for the Wi-Fi DV camera the app drives (a device, not rebuilt here): its HTTP command
 * interface on port 80 (`/?custom=1&cmd=NNNN[&par=V|&str=S]`, file URLs under /CARDV/) and its
 * event socket on port 3333. Plain JDK only; it binds to
 * the loopback address it is given and contacts nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A small camera that keeps its state in memory (settings, recording, clock, Wi-Fi name and
 * passphrase, mode) and its card in a media folder with the subfolders MOVIE, EVENT and PHOTO.
 * Every reply is built from that state. Status 0 is success; -256 refuses an unknown command,
 * -1 refuses a command whose parameter or target is wrong.
 */
public class CameraStandIn {

	/** HTTP port: the app drops any port when it rebuilds URLs, so it must be 80. */
	public static final int HTTP_PORT = 80;
	/** Port of the event socket that pushes `<Status>N</Status>`. */
	public static final int EVENT_PORT = 3333;

	/**
	 * Bytes one photo takes on the card (a 12M JPEG is about 4 MB), used for 1003 photos left.
	 */
	public static final long BYTES_PER_PHOTO = 4000000L;
	/**
	 * Bytes one minute of video takes on the card (10 Mbit/s, 1080P), used for 2009 record
	 * minutes left.
	 */
	public static final long BYTES_PER_RECORD_MINUTE = 75000000L;

	/** Subfolders of the media folder, in the order the file list reports them. */
	public static final String[] FOLDERS = { "MOVIE", "EVENT", "PHOTO" };

	/**
	 * Setting keys every model reports in 3014 (values are row indexes, default 0). 2007 is the
	 * movie audio command of utils/Const (movieAudio).
	 */
	private static final String[] SETTING_KEYS = { "1002", "2002", "2003", "2005", "2006", "2007", "2010",
			"2011", "3007", "3008", "3009", "3038", "8114", "8804", "8805", "8806", "8807", "8813",
			"8814", "8815", "8816", "8825", "8827" };
	/** Commands that are not settings and that every model answers. */
	private static final String[] OTHER_COMMANDS = { "1003", "2001", "2009", "2016", "3001",
			"3002", "3003", "3004", "3005", "3006", "3010", "3011", "3012", "3013", "3014", "3015",
			"3016", "3017", "3018", "3036" };
	/** Commands only the newest model answers (8115 is its name for 3038 parking). */
	private static final String[] NEWEST_COMMANDS = { "8113", "8115", "8117" };

	private static final Pattern NAME_TIME = Pattern
			.compile("^(\\d{4})_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2}).*");

	private final String host;
	private final File mediaFolder;

	private final Map<String, String> settings = new LinkedHashMap<String, String>();
	/** Settings this model takes but leaves out of its 3014 report. */
	private final List<String> unreported = new ArrayList<String>();
	private boolean recording;
	private boolean newestModel;
	private String mode = "1";
	private String ssid = "DV-STANDIN";
	private String passphrase = "12345678";
	private String firmwareVersion = "STANDIN-DV-1.0";
	/** Bytes a second the card's files go out at, as over the camera's Wi-Fi; 0 for no limit. */
	private volatile long fileRate;
	/** Camera clock = machine clock + this offset; 3005 and 3006 move it. */
	private long clockOffset;

	private HttpServer httpServer;
	private ExecutorService httpExecutor;
	private ServerSocket eventServer;
	private final List<Socket> eventClients = new CopyOnWriteArrayList<Socket>();
	private Thread acceptor;

	public CameraStandIn(String host, File mediaFolder) {
		this.host = host;
		this.mediaFolder = mediaFolder;
		resetSettings();
	}

	// ---------------------------------------------------------------- life cycle

	/** Binds HTTP on host:80 and the event socket on host:3333. */
	public synchronized void start() throws IOException {
		for (String folder : FOLDERS) {
			new File(mediaFolder, folder).mkdirs();
		}
		InetAddress address = InetAddress.getByName(host);
		eventServer = new ServerSocket();
		eventServer.setReuseAddress(true);
		eventServer.bind(new InetSocketAddress(address, EVENT_PORT));
		httpServer = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
		httpServer.createContext("/", new Handler());
		httpExecutor = Executors.newCachedThreadPool();
		httpServer.setExecutor(httpExecutor);
		httpServer.start();
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptEventClients();
			}
		}, "camera-standin-events");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the event clients and both listeners. */
	public synchronized void stop() {
		disconnectClients();
		if (eventServer != null) {
			try {
				eventServer.close();
			} catch (IOException e) {
				// already closed
			}
			eventServer = null;
		}
		// The listener's port is free again only once the thread blocked in its accept is out.
		if (acceptor != null) {
			try {
				acceptor.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			acceptor = null;
		}
		if (httpServer != null) {
			httpServer.stop(0);
			httpServer = null;
		}
		if (httpExecutor != null) {
			httpExecutor.shutdownNow();
			httpExecutor = null;
		}
	}

	// ---------------------------------------------------------------- accessors for tests

	/** The value a setting cmd holds ("8115" reads 3038), or null if cmd is no setting. */
	public synchronized String getSetting(String cmd) {
		return settings.get(settingKey(cmd));
	}

	/** Sets a setting as its cmd with par would; a cmd that is no setting is ignored. */
	public synchronized void setSetting(String cmd, String value) {
		String key = settingKey(cmd);
		if (settings.containsKey(key)) {
			settings.put(key, value);
		}
	}

	/** Makes this a model whose 3014 report leaves out these settings; it still takes them. */
	public synchronized void leaveOutOfReport(String... cmds) {
		unreported.addAll(Arrays.asList(cmds));
	}

	/** Sends the card's files at most this many bytes a second (0: as fast as it can). */
	public void setFileRate(long bytesPerSecond) {
		fileRate = bytesPerSecond;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized void setRecording(boolean recording) {
		this.recording = recording;
	}

	public synchronized String getSsid() {
		return ssid;
	}

	public synchronized String getPassphrase() {
		return passphrase;
	}

	/** The camera clock's date, yyyy-MM-dd. */
	public synchronized String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(cameraNow());
	}

	/** The camera clock's time, HH:mm:ss. */
	public synchronized String getTime() {
		return new SimpleDateFormat("HH:mm:ss").format(cameraNow());
	}

	/** The last mode 3001 set (default "1"). */
	public synchronized String getMode() {
		return mode;
	}

	/** True makes this the newest model: 3014 then reports 8115 and 8117, and 8113 is answered. */
	public synchronized void setNewestModel(boolean newestModel) {
		this.newestModel = newestModel;
		if (newestModel && !settings.containsKey("8117")) {
			settings.put("8117", "0");
		} else if (!newestModel) {
			settings.remove("8117");
		}
	}

	public synchronized boolean isNewestModel() {
		return newestModel;
	}

	/** Writes `<Status>N</Status>` to every connected event-socket client. */
	public void push(int status) {
		byte[] bytes = ("<Status>" + status + "</Status>").getBytes(StandardCharsets.UTF_8);
		for (Socket socket : eventClients) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				eventClients.remove(socket);
				closeQuietly(socket, false);
			}
		}
	}

	/**
	 * Drops every event-socket client with a reset, as a camera leaving Wi-Fi does; the app's
	 * reader then fails with a SocketException and shows its disconnect dialog.
	 */
	public void disconnectClients() {
		for (Socket socket : eventClients) {
			eventClients.remove(socket);
			closeQuietly(socket, true);
		}
	}

	/** Number of connected event-socket clients. */
	public int getClientCount() {
		return eventClients.size();
	}

	// ---------------------------------------------------------------- event socket

	private void acceptEventClients() {
		ServerSocket server;
		synchronized (this) {
			server = eventServer;
		}
		while (server != null && !server.isClosed()) {
			try {
				final Socket socket = server.accept();
				eventClients.add(socket);
				// The app never writes; reading only notices when the client goes away.
				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream in = socket.getInputStream();
							byte[] buf = new byte[256];
							while (in.read(buf) != -1) {
								// ignored
							}
						} catch (IOException e) {
							// closed
						}
						eventClients.remove(socket);
						closeQuietly(socket, false);
					}
				}, "camera-standin-event-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void closeQuietly(Socket socket, boolean reset) {
		try {
			if (reset && !socket.isClosed()) {
				socket.setSoLinger(true, 0);
			}
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ---------------------------------------------------------------- HTTP

	private class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				route(exchange);
			} catch (Exception e) {
				sendText(exchange, 500, "text/plain", "error: " + e);
			} finally {
				exchange.close();
			}
		}
	}

	private void route(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String method = exchange.getRequestMethod();
		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			sendText(exchange, 405, "text/plain", "method not allowed");
			return;
		}
		if ("/".equals(path)) {
			String cmd = query.get("cmd");
			if ("1".equals(query.get("custom")) && cmd != null) {
				sendXml(exchange, command(cmd, query.get("par"), query.get("str")));
			} else {
				sendText(exchange, 404, "text/plain", "not found");
			}
			return;
		}
		File file = mediaFile(path);
		if (file == null) {
			sendText(exchange, 404, "text/plain", "not found");
			return;
		}
		if (query.containsKey("del")) {
			sendXml(exchange, delete(file));
		} else if (!file.isFile()) {
			sendText(exchange, 404, "text/plain", "not found");
		} else if ("1".equals(query.get("custom")) && "4001".equals(query.get("cmd"))) {
			if (file.getName().toUpperCase().endsWith(".JPG")) {
				sendFile(exchange, file, "image/jpeg");
			} else {
				send(exchange, 200, "image/jpeg", videoThumbnail());
			}
		} else {
			sendFile(exchange, file, contentType(file.getName()));
		}
	}

	/** Maps /CARDV/<MOVIE|EVENT|PHOTO>/<NAME> to the media folder, or null. */
	private File mediaFile(String path) {
		String[] parts = path.split("/");
		if (parts.length != 4 || !parts[0].isEmpty() || !"CARDV".equals(parts[1])
				|| !Arrays.asList(FOLDERS).contains(parts[2])) {
			return null;
		}
		String name = parts[3];
		if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("\\")) {
			return null;
		}
		return new File(new File(mediaFolder, parts[2]), name);
	}

	private synchronized String delete(File file) {
		if (file.isFile() && file.delete()) {
			return ack("4003", "0");
		}
		return ack("4003", "-1");
	}

	// ---------------------------------------------------------------- commands

	/** Answers one command from the current state. */
	synchronized String command(String cmd, String par, String str) {
		if (settings.containsKey(settingKey(cmd)) && isKnown(cmd)) {
			return settingCommand(cmd, par);
		}
		if ("2001".equals(cmd)) {
			if (par == null) {
				return value(cmd, "0", recording ? "1" : "0");
			}
			if (!"0".equals(par) && !"1".equals(par)) {
				return ack(cmd, "-1");
			}
			recording = "1".equals(par);
			return ack(cmd, "0");
		}
		if ("2016".equals(cmd)) {
			return value(cmd, "0", recording ? "1" : "0");
		}
		if ("3001".equals(cmd)) {
			if (par == null) {
				return value(cmd, "0", mode);
			}
			if (!isIndex(par)) {
				return ack(cmd, "-1");
			}
			mode = par;
			return ack(cmd, "0");
		}
		if ("3002".equals(cmd)) {
			return supportedCommands();
		}
		if ("3003".equals(cmd) || "3004".equals(cmd)) {
			String text = str != null ? str : par;
			boolean isSsid = "3003".equals(cmd);
			if (text == null) {
				return string(cmd, "0", isSsid ? ssid : passphrase);
			}
			if (text.isEmpty() || (!isSsid && text.length() < 8)) {
				return ack(cmd, "-1");
			}
			if (isSsid) {
				ssid = text;
			} else {
				passphrase = text;
			}
			return ack(cmd, "0");
		}
		if ("3005".equals(cmd)) {
			return setClock(cmd, str != null ? str : par, true);
		}
		if ("3006".equals(cmd)) {
			return setClock(cmd, str != null ? str : par, false);
		}
		if ("3010".equals(cmd)) {
			return ack(cmd, formatCard() ? "0" : "-1");
		}
		if ("3011".equals(cmd)) {
			resetSettings();
			return ack(cmd, "0");
		}
		if ("3012".equals(cmd)) {
			return string(cmd, "0", firmwareVersion);
		}
		if ("3013".equals(cmd)) {
			// Updates only from a firmware file (*.bin) lying at the root of the card.
			return ack(cmd, firmwareFile() != null ? "0" : "-1");
		}
		if ("3014".equals(cmd)) {
			return currentStates();
		}
		if ("3015".equals(cmd)) {
			return fileList();
		}
		if ("3016".equals(cmd) || "3036".equals(cmd) || "3018".equals(cmd)
				|| ("8113".equals(cmd) && newestModel)) {
			return ack(cmd, "0");
		}
		if ("3017".equals(cmd)) {
			return value(cmd, "0", String.valueOf(freeBytes()));
		}
		if ("1003".equals(cmd)) {
			return value(cmd, "0", String.valueOf(freeBytes() / BYTES_PER_PHOTO));
		}
		if ("2009".equals(cmd)) {
			return value(cmd, "0", String.valueOf(freeBytes() / BYTES_PER_RECORD_MINUTE));
		}
		return ack(cmd, "-256");
	}

	private String settingCommand(String cmd, String par) {
		String key = settingKey(cmd);
		if (par == null) {
			return value(cmd, "0", settings.get(key));
		}
		if (!isIndex(par)) {
			return ack(cmd, "-1");
		}
		settings.put(key, par);
		return ack(cmd, "0");
	}

	/** 8115 is the newest model's name for 3038 parking; both share one value. */
	private static String settingKey(String cmd) {
		return "8115".equals(cmd) ? "3038" : cmd;
	}

	private boolean isKnown(String cmd) {
		return newestModel || !Arrays.asList(NEWEST_COMMANDS).contains(cmd);
	}

	private static boolean isIndex(String par) {
		return par.matches("\\d{1,4}");
	}

	private void resetSettings() {
		settings.clear();
		for (String key : SETTING_KEYS) {
			settings.put(key, "0");
		}
		if (newestModel) {
			settings.put("8117", "0");
		}
	}

	private Date cameraNow() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	private String setClock(String cmd, String text, boolean date) {
		if (text == null) {
			return string(cmd, "0", date ? getDate() : getTime());
		}
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		full.setLenient(false);
		String combined = date ? text + " " + getTime() : getDate() + " " + text;
		try {
			Date target = full.parse(combined);
			clockOffset = target.getTime() - System.currentTimeMillis();
			return ack(cmd, "0");
		} catch (ParseException e) {
			return ack(cmd, "-1");
		}
	}

	private long freeBytes() {
		return mediaFolder.getUsableSpace();
	}

	private boolean formatCard() {
		boolean ok = deleteContents(mediaFolder);
		for (String folder : FOLDERS) {
			ok &= new File(mediaFolder, folder).mkdirs();
		}
		return ok;
	}

	private static boolean deleteContents(File folder) {
		boolean ok = true;
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					ok &= deleteContents(child);
				}
				ok &= child.delete();
			}
		}
		return ok;
	}

	private File firmwareFile() {
		File[] files = mediaFolder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".bin")) {
					return f;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- replies

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";

	private static String ack(String cmd, String status) {
		return XML_HEAD + "<Function>\n<Cmd>" + escape(cmd) + "</Cmd>\n<Status>" + status
				+ "</Status>\n</Function>";
	}

	private static String value(String cmd, String status, String value) {
		return XML_HEAD + "<Function>\n<Cmd>" + escape(cmd) + "</Cmd>\n<Status>" + status
				+ "</Status>\n<Value>" + escape(value) + "</Value>\n</Function>";
	}

	private static String string(String cmd, String status, String text) {
		return XML_HEAD + "<Function>\n<Cmd>" + escape(cmd) + "</Cmd>\n<Status>" + status
				+ "</Status>\n<String>" + escape(text) + "</String>\n</Function>";
	}

	/**
	 * 3014: only Cmd/Status pairs, one element per line, because QueryCurrentStates steps over
	 * exactly one whitespace event between a Cmd and its Status.
	 */
	private String currentStates() {
		Map<String, String> report = new LinkedHashMap<String, String>(settings);
		report.remove("8117");
		report.put("2016", recording ? "1" : "0");
		report.keySet().removeAll(unreported);
		if (newestModel) {
			report.put("8115", settings.get("3038"));
			report.put("8117", settings.get("8117"));
		}
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<Function>\n");
		for (Map.Entry<String, String> e : report.entrySet()) {
			sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>")
					.append(escape(e.getValue())).append("</Status>\n");
		}
		return sb.append("</Function>").toString();
	}

	private String supportedCommands() {
		List<String> cmds = new ArrayList<String>(Arrays.asList(SETTING_KEYS));
		cmds.addAll(Arrays.asList(OTHER_COMMANDS));
		if (newestModel) {
			cmds.addAll(Arrays.asList(NEWEST_COMMANDS));
		}
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<Function>\n");
		for (String cmd : cmds) {
			sb.append("<Cmd>").append(cmd).append("</Cmd>\n");
		}
		return sb.append("</Function>").toString();
	}

	/** 3015: every file of MOVIE, EVENT and PHOTO; no Status element. */
	private String fileList() {
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<LIST>\n<ALLFile>\n");
		for (String folder : FOLDERS) {
			File[] files = new File(mediaFolder, folder).listFiles();
			if (files == null) {
				continue;
			}
			Arrays.sort(files);
			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}
				Date time = fileTime(f);
				sb.append("<File>\n<NAME>").append(escape(f.getName())).append("</NAME>\n")
						.append("<FPATH>").append(escape("A:\\CARDV\\" + folder + "\\" + f.getName()))
						.append("</FPATH>\n")
						.append("<SIZE>").append(f.length()).append("</SIZE>\n")
						.append("<TIMECODE>").append(fatTimecode(time)).append("</TIMECODE>\n")
						.append("<TIME>").append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(time))
						.append("</TIME>\n")
						// FAT attributes: 0x20 archive, plus 0x01 read-only for a locked (EVENT) file.
						.append("<ATTR>").append("EVENT".equals(folder) ? 33 : 32).append("</ATTR>\n")
						.append("</File>\n");
			}
		}
		return sb.append("</ALLFile>\n</LIST>").toString();
	}

	/** The time a name yyyy_MMdd_HHmmss... gives, else the file's mtime. */
	private static Date fileTime(File f) {
		Matcher m = NAME_TIME.matcher(f.getName());
		if (m.matches()) {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setLenient(false);
			try {
				return fmt.parse(m.group(1) + m.group(2) + m.group(3) + m.group(4) + m.group(5)
						+ m.group(6));
			} catch (ParseException e) {
				// not a real date: use the mtime
			}
		}
		return new Date(f.lastModified());
	}

	/** FAT packed date and time (date in the high 16 bits, time in 2-second units below). */
	private static long fatTimecode(Date time) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		long date = ((long) Math.max(0, c.get(Calendar.YEAR) - 1980) << 9)
				| ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
		long clock = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5)
				| (c.get(Calendar.SECOND) / 2);
		return (date << 16) | clock;
	}

	/** A small solid JPEG standing for a video's first frame. */
	private static byte[] videoThumbnail() throws IOException {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x40, 0x50, 0x60));
		g.fillRect(0, 0, 160, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- HTTP helpers

	/** Parses a query string (also application/x-www-form-urlencoded text). */
	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String val = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				map.put(key, val);
			}
		}
		return map;
	}

	private static String contentType(String name) {
		String upper = name.toUpperCase();
		if (upper.endsWith(".JPG") || upper.endsWith(".JPEG")) {
			return "image/jpeg";
		}
		if (upper.endsWith(".MOV")) {
			return "video/quicktime";
		}
		if (upper.endsWith(".MP4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		sendText(exchange, 200, "text/xml", xml);
	}

	private static void sendText(HttpExchange exchange, int code, String type, String text)
			throws IOException {
		send(exchange, code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
		if (!head && body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.flush();
		}
	}

	private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		long length = file.length();
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		if (length > 0) {
			OutputStream out = exchange.getResponseBody();
			InputStream in = new FileInputStream(file);
			try {
				long rate = fileRate;
				byte[] buf = new byte[rate > 0 ? 8 * 1024 : 64 * 1024];
				long start = System.currentTimeMillis();
				long sent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					sent += n;
					long due = rate > 0 ? start + sent * 1000 / rate - System.currentTimeMillis() : 0;
					if (due > 0) {
						try {
							Thread.sleep(due);
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
				}
			} finally {
				in.close();
			}
			out.flush();
		}
	}

	// ---------------------------------------------------------------- main

	/** args: [host [mediaFolder]]; defaults 127.0.0.1 and a new temp folder. */
	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		File folder = args.length > 1 ? new File(args[1])
				: Files.createTempDirectory("camera-standin").toFile();
		final CameraStandIn camera = new CameraStandIn(host, folder);
		camera.start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				camera.stop();
			}
		}));
		System.out.println("Camera stand-in on http://" + host + ":" + HTTP_PORT + "/ and "
				+ host + ":" + EVENT_PORT + ", media folder " + folder.getAbsolutePath());
	}
}

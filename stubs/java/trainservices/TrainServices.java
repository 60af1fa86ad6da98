/*
 * Stand-in for the train-information services the app calls (huoche.kuxun.cn,
 * yupiao.huoche.kuxun.cn, www.12306.com), which can't be had here. It is not those services: an
 * HTTP server on 127.0.0.1:80 that computes each answer from the request and the timetable in
 * stubs/timetable.txt. The host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 */
package trainservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrainServices {
	/** Tickets are on sale from today to this many days ahead. */
	static final int SALE_DAYS = 19;
	/** The 12306 answer's keys, in its order, with the seat class each stands for. */
	static final String[][] CLASSES_12306 = { { "hard-seat", "硬座" }, { "soft-seat", "软座" }, { "hard-sleeper", "硬卧" },
			{ "soft-sleeper", "软卧" }, { "best-seat", "特等座" }, { "one-seat", "一等座" }, { "two-seat", "二等座" },
			{ "vag-sleeper", "高级软卧" }, { "none-seat", "无座" } };

	static class Stop {
		String station, arrive, depart;
		int day;
	}

	static class Train {
		String code;
		Map<String, Integer> seats = new LinkedHashMap<String, Integer>();
		List<Stop> stops = new ArrayList<Stop>();

		int indexOf(String station) {
			for (int i = 0; i < stops.size(); i++) {
				if (stops.get(i).station.equals(station)) {
					return i;
				}
			}
			return -1;
		}
	}

	private final Map<String, String> pinyin = new LinkedHashMap<String, String>();
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, Train> trains = new LinkedHashMap<String, Train>();
	private HttpServer server;

	public static TrainServices start(Path timetable) throws IOException {
		TrainServices services = new TrainServices();
		Train train = null;
		for (String line : Files.readAllLines(timetable, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("station")) {
				services.pinyin.put(f[1], f[2]);
				services.names.put(f[2], f[1]);
			} else if (f[0].equals("train")) {
				train = new Train();
				train.code = f[1];
				for (int i = 2; i < f.length; i++) {
					train.seats.put(f[i].split("=")[0], Integer.valueOf(f[i].split("=")[1]));
				}
				services.trains.put(train.code, train);
			} else if (f[0].equals("stop")) {
				Stop stop = new Stop();
				stop.station = f[1];
				stop.arrive = f[2];
				stop.depart = f[3];
				stop.day = Integer.parseInt(f[4]);
				train.stops.add(stop);
			}
		}
		services.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		services.server.createContext("/", services::handle);
		services.server.start();
		return services;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String path = ex.getRequestURI().getPath();
		String method = q.get("method");
		LocalDate today = LocalDate.now();
		try {
			if (path.equals("/index.php") && "listbynamepair".equals(method)) {
				String from = pinyin.get(q.get("from"));
				String to = pinyin.get(q.get("to"));
				redirect(ex, "/huoche-" + (from == null ? "q" : from) + "-" + (from == null || to == null ? "q" : to) + ".html");
			} else if (path.equals("/index.php") && "GetJsonListByPinyin".equals(method) && "segment".equals(q.get("action"))) {
				send(ex, 200, segmentsOrTransfers(names.get(q.get("from")), names.get(q.get("to")), today));
			} else if (path.equals("/index.php") && "ListByCode".equals(method)) {
				redirect(ex, "/checi/" + URLEncoder.encode(q.get("code"), "UTF-8") + ".html");
			} else if (path.startsWith("/checi/")) {
				String code = URLDecoder.decode(path.substring(7, path.length() - 5), "UTF-8");
				Train t = trains.get(code);
				send(ex, 200, t == null ? "<html><body>没有找到车次</body></html>" : page(t, 0, t.stops.size() - 1));
			} else if (path.equals("/index.php") && "DetailByCodeAndStation".equals(method)) {
				Train t = trains.get(q.get("code"));
				int a = t == null ? -1 : t.indexOf(String.valueOf(names.get(q.get("frompy"))));
				int b = t == null ? -1 : t.indexOf(String.valueOf(names.get(q.get("topy"))));
				send(ex, 200, a == -1 || b <= a ? "<html><body>没有找到车次</body></html>" : page(t, a, b));
			} else if (path.equals("/index.php") && "listbyname".equals(method)) {
				String py = pinyin.get(q.get("stationname"));
				redirect(ex, py == null ? "/zhan-q-" + URLEncoder.encode(q.get("stationname"), "UTF-8") + ".html" : "/zhan-" + py + ".html");
			} else if (path.equals("/index.php") && "GetJsonListByPinyin".equals(method)) {
				send(ex, 200, "{\"segments\":" + stationSegments(names.get(q.get("pinyin")), today) + "}");
			} else if (path.equals("/yuding-q.html")) {
				send(ex, 200, "<html><script>kx_skb_yupiao.G.FROM = \"" + q.get("from") + "\";\nkx_skb_yupiao.G.TO = \""
						+ q.get("to") + "\";\nkx_skb_yupiao.G.CODE = \"" + q.get("code") + "\";</script></html>");
			} else if (path.equals("/api/yuding.php") || path.equals("/yupiao.php")) {
				send(ex, 200, "({\"yps\":" + yupiao(q, today) + "})");
			} else if (path.equals("/api.php") && "remain".equals(q.get("action"))) {
				send(ex, 200, remain(trains.get(q.get("trainCode")), LocalDate.parse(q.get("date")), today));
			} else {
				send(ex, 404, "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 400, "bad request: " + e);
		}
	}

	private void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "Moved to " + location);
	}

	private void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Trains calling at from and later at to; with none, the one-change routes. */
	private String segmentsOrTransfers(String from, String to, LocalDate today) throws IOException {
		List<String> direct = new ArrayList<String>();
		for (Train t : trains.values()) {
			int a = t.indexOf(String.valueOf(from));
			int b = t.indexOf(String.valueOf(to));
			if (a != -1 && b > a) {
				direct.add(segment(t, a, b, today));
			}
		}
		if (!direct.isEmpty()) {
			return "{\"segments\":[" + String.join(",", direct) + "]}";
		}
		StringBuilder datas = new StringBuilder();
		int cnt = 0;
		for (Train first : trains.values()) {
			int a = first.indexOf(String.valueOf(from));
			for (int x = a + 1; a != -1 && x < first.stops.size(); x++) {
				Stop change = first.stops.get(x);
				for (Train second : trains.values()) {
					int c = second.indexOf(change.station);
					int d = second.indexOf(String.valueOf(to));
					if (second == first || c == -1 || d <= c) {
						continue;
					}
					int wait = minutes(second.stops.get(c).depart) - minutes(change.arrive);
					if (wait > 0) {
						Stop s1 = first.stops.get(a), s2 = second.stops.get(c), e2 = second.stops.get(d);
						datas.append(cnt == 0 ? "" : ",").append(q(String.valueOf(++cnt))).append(":{")
								.append("\"trainCode1\":").append(q(first.code)).append(",\"fromStation1\":").append(q(s1.station))
								.append(",\"toStation1\":").append(q(change.station)).append(",\"fromTime1\":").append(q(s1.depart))
								.append(",\"toTime1\":").append(q(change.arrive)).append(",\"transferCityName\":").append(q(change.station))
								.append(",\"transferTime\":").append(q(wait / 60 + "小时" + wait % 60 + "分"))
								.append(",\"trainCode2\":").append(q(second.code)).append(",\"fromStation2\":").append(q(s2.station))
								.append(",\"toStation2\":").append(q(e2.station)).append(",\"fromTime2\":").append(q(s2.depart))
								.append(",\"toTime2\":").append(q(e2.arrive)).append("}");
					}
				}
			}
		}
		return "{\"group\":{\"time\":{\"cnt\":" + cnt + ",\"datas\":{" + datas + "}}}}";
	}

	/** Every train calling at the station: on to its last stop, or from its first for one that ends there. */
	private String stationSegments(String station, LocalDate today) throws IOException {
		List<String> list = new ArrayList<String>();
		for (Train t : trains.values()) {
			int i = t.indexOf(String.valueOf(station));
			int last = t.stops.size() - 1;
			if (i != -1) {
				list.add(i < last ? segment(t, i, last, today) : segment(t, 0, last, today));
			}
		}
		return "[" + String.join(",", list) + "]";
	}

	private String segment(Train t, int a, int b, LocalDate today) throws IOException {
		Stop from = t.stops.get(a), to = t.stops.get(b);
		String url = "http://huoche.kuxun.cn/yuding-q.html?from=" + URLEncoder.encode(from.station, "UTF-8") + "&to="
				+ URLEncoder.encode(to.station, "UTF-8") + "&code=" + t.code + "&date=" + today;
		return "{\"traincode\":" + q(t.code) + ",\"fromstationname\":" + q(from.station) + ",\"tostationname\":" + q(to.station)
				+ ",\"fromtime\":" + q(from.depart) + ",\"totime\":" + q(to.arrive) + ",\"fromstationpy\":" + q(pinyin.get(from.station))
				+ ",\"tostationpy\":" + q(pinyin.get(to.station)) + ",\"yupiaoqurl\":" + q(url) + "}";
	}

	/** The train's page: its stops from a to b, both ends, their times and the ticket link. */
	private String page(Train t, int a, int b) throws IOException {
		Stop from = t.stops.get(a), to = t.stops.get(b);
		StringBuilder html = new StringBuilder("<html><body><div class=\"ShowRsListInfBox\"><table>\n"
				+ "<tr><th>车站</th><th>到达</th><th>开车</th></tr>\n");
		for (int i = a; i <= b; i++) {
			Stop s = t.stops.get(i);
			html.append("<tr><td>").append(s.station).append("</td><td>").append(i == a ? "--" : s.arrive).append("</td><td>")
					.append(i == b ? "--" : s.depart).append("</td></tr>\n");
		}
		return html.append("</table></div>\n<p class=\"RsListStart RsListText\">").append(from.station).append("</p>\n")
				.append("<p class=\"RsListEnd RsListText\">").append(to.station).append("</p>\n")
				.append("<div class=\"RslistWd_3 RslistLh c666\">").append(from.depart).append("</div>\n")
				.append("<div class=\"RslistWd_4 RslistLh c666\">").append(to.arrive).append(to.day == from.day ? "当天" : "第二天")
				.append("</div>\n<a href=\"/yuding-q.html?from=").append(URLEncoder.encode(from.station, "UTF-8"))
				.append("&to=").append(URLEncoder.encode(to.station, "UTF-8")).append("&code=").append(t.code)
				.append("\">余票</a></body></html>").toString();
	}

	/** Remaining tickets per seat class on the next date with that month and day, for a segment of the train. */
	private String yupiao(Map<String, String> q, LocalDate today) {
		Train t = trains.get(q.get("code"));
		int a = t == null ? -1 : t.indexOf(q.get("from"));
		int b = t == null ? -1 : t.indexOf(q.get("to"));
		LocalDate date = today.withMonth(Integer.parseInt(q.get("month"))).withDayOfMonth(Integer.parseInt(q.get("day")));
		long ahead = ChronoUnit.DAYS.between(today, date.isBefore(today) ? date.plusYears(1) : date);
		if (a == -1 || b <= a || ahead > SALE_DAYS) {
			return "[]";
		}
		StringBuilder yps = new StringBuilder();
		for (Map.Entry<String, Integer> seat : t.seats.entrySet()) {
			yps.append(yps.length() == 0 ? "{" : ",").append(q(seat.getKey())).append(":")
					.append(q(String.valueOf(remaining(seat.getValue(), ahead))));
		}
		return yps.append("}").toString();
	}

	/** The 12306 answer: all nine classes of the whole train on that date, "--" where it has none. */
	private String remain(Train t, LocalDate date, LocalDate today) {
		long ahead = ChronoUnit.DAYS.between(today, date);
		if (t == null || ahead < 0 || ahead > SALE_DAYS) {
			return "{\"title\":" + q(date + "不在预售期内") + ",\"item\":[]}";
		}
		StringBuilder item = new StringBuilder();
		for (String[] c : CLASSES_12306) {
			Integer capacity = t.seats.get(c[1]);
			item.append(item.length() == 0 ? "{" : ",").append(q(c[0])).append(":")
					.append(q(capacity == null ? "--" : String.valueOf(remaining(capacity, ahead))));
		}
		return "{\"title\":" + q(date + "余票") + ",\"item\":{" + q(t.code) + ":" + item + "}}}";
	}

	/** Seats sell as the date nears: a date further ahead has more of the class's capacity left. */
	static long remaining(int capacity, long daysAhead) {
		return capacity * (daysAhead + 1) / (SALE_DAYS + 1);
	}

	static int minutes(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}

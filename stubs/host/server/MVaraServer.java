/*
 * Serves the app's HTTP requests from rows read once at construction from a tab-separated file,
 * where column 0 names the row kind and column 1 the organisation code. handle splits the raw
 * query without URL-decoding it, Base64-decodes the key parameter into '#'-separated fields,
 * routes by path to one handler and Base64-encodes its string answer; the logo and loadfile paths
 * send raw file bytes instead. A null answer or any RuntimeException gives a 404 with no body. A
 * changed PIN is kept only in the in-memory rows.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement for the app's two servers, which can't be had here: the registration
 * (push) server, /servlet/register, and the organisation's server, /servlet/login_v3,
 * agendadoc_v3, loadfile_v3 and changepin_v3, answering from the tab-separated data file beside
 * it (organisations, users, boards, agendas, topics and documents, whose files lie in files/).
 * Plain Java: start it with
 * {@code java stubs/host/server/MVaraServer.java [port] [data file]} (port 80 by default).
 */
public class MVaraServer implements HttpHandler {

	private static final String SP0 = "|^0^|";
	private static final String SP1 = "|^1^|";
	private static final String SP2 = "|^2^|";
	private static final String SP2_1 = "|^2.1^|";
	private static final String SP3 = "|^3^|";
	private static final String SP3_1 = "|^3.1^|";

	private final File folder;
	private final List<String[]> rows = new ArrayList<String[]>();

	public MVaraServer(File dataFile) throws IOException {
		folder = dataFile.getParentFile();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
	}

	public static HttpServer start(int port, File dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new MVaraServer(dataFile));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File data = new File(args.length > 1 ? args[1] : "stubs/host/server/data.tsv");
		start(port, data);
		System.out.println("MVaraServer answers on port " + port + " from " + data);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String org = query.get("org");
		String key = query.get("key");
		byte[] body;
		try {
			if (path.startsWith("/logo/")) {
				body = readFile(find("org", path.substring(6)), 4);
			} else if (path.equals("/servlet/register")) {
				body = encode(register(decode(key)));
			} else if (path.equals("/servlet/login_v3")) {
				body = encode(login(org, decode(key)));
			} else if (path.equals("/servlet/agendadoc_v3")) {
				body = encode(documentList(org, decode(key)));
			} else if (path.equals("/servlet/loadfile_v3")) {
				body = loadFile(org, decode(key));
			} else if (path.equals("/servlet/changepin_v3")) {
				// the app moves the first 7 characters of the key to its end
				int split = key.length() - 7;
				body = encode(changePin(org, decode(key.substring(split) + key.substring(0, split))));
			} else {
				body = null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream output = exchange.getResponseBody();
			output.write(body);
			output.close();
		}
		exchange.close();
	}

	private String register(String[] key) {
		String[] organization = find("org", key[0]);
		if (organization == null) {
			return "0" + SP1 + "Unknown organization code " + key[0];
		}
		return join(SP1, "1", organization[2], organization[3], organization[1], "logo/" + organization[1]);
	}

	private String login(String org, String[] key) {
		String[] user = findUser(org, key[18]);
		String newest = find("org", org)[5];
		if (user == null) {
			return "0" + SP1 + "Unknown account " + key[18];
		}
		if (compareVersion(key[7], newest) < 0) {
			return "4" + SP1 + "Please update the app" + SP1 + newest;
		}
		if (!user[3].equals(key[0])) {
			return "2" + SP1 + "Wrong PIN";
		}
		StringBuilder answer = new StringBuilder(userGroup(org, user, newest));
		for (String[] agenda : select("agenda", org)) {
			answer.append(SP0).append(agenda(org, agenda, user[2]));
		}
		return answer.toString();
	}

	private String userGroup(String org, String[] user, String newest) {
		List<String> boards = new ArrayList<String>();
		for (String[] board : select("board", org)) {
			boards.add(board[2] + SP2_1 + board[3]);
		}
		return join(SP1, "1", "OK", newest, user[4], user[5], user[6], String.join(SP2, boards)) + SP1;
	}

	private String agenda(String org, String[] agenda, String account) {
		String[] types = agenda[9].split(",");
		int[] totals = new int[types.length];
		List<String> topics = new ArrayList<String>();
		for (String[] topic : select("topic", org)) {
			if (topic[2].equals(agenda[2])) {
				long fileSize = 0;
				for (String[] document : documents(org, topic[2], topic[3])) {
					fileSize += size(document);
				}
				topics.add(join(SP2_1, topic[2] + "-" + topic[3], topic[2], topic[3], account, topic[4], topic[5],
						topic[6], topic[7], topic[8], topic[9], "", "", topic[10], Long.toString(fileSize)));
				for (int i = 0; i < types.length; i++) {
					if (types[i].equals(topic[4])) {
						totals[i]++;
					}
				}
			}
		}
		String[] fields = new String[23];
		fields[0] = String.join(SP2, topics);
		fields[1] = account;
		System.arraycopy(agenda, 2, fields, 2, 9); // confNum .. colours
		fields[11] = Integer.toString(topics.size());
		for (int i = 0; i < 5; i++) {
			fields[12 + i] = Integer.toString(i < totals.length ? totals[i] : 0);
		}
		fields[17] = "";
		fields[18] = "";
		fields[19] = agenda[12];
		fields[20] = Integer.toString(types.length);
		fields[21] = "";
		fields[22] = agenda[11];
		return String.join(SP1, fields);
	}

	private String documentList(String org, String[] key) {
		String[] user = findUserByName(org, key[4]);
		if (user == null || !user[3].equals(key[0])) {
			return "";
		}
		List<String> answer = new ArrayList<String>();
		for (String[] document : documents(org, key[5], key[6])) {
			answer.add(join(SP3_1, document[2], document[3], user[2], document[4], document[5], document[6],
					document[6], "PDF", document[7], "", "", "", Long.toString(size(document))));
		}
		return String.join(SP3, answer);
	}

	private byte[] loadFile(String org, String[] key) {
		String[] user = findUserByName(org, key[5]);
		if (user == null || !user[3].equals(key[0])) {
			return null;
		}
		for (String[] document : select("doc", org)) {
			if (document[2].equals(key[4]) && document[4].equals(key[6])) {
				return document[8].isEmpty() ? new byte[0] : readFile(document, 8);
			}
		}
		return null;
	}

	private String changePin(String org, String[] key) {
		String[] user = findUser(org, key[8]);
		if (user == null || !user[3].equals(key[0])) {
			return "0" + SP1 + "The current PIN is wrong";
		}
		user[3] = key[1];
		return userGroup(org, user, find("org", org)[5]);
	}

	private List<String[]> documents(String org, String confNum, String topicNum) {
		List<String[]> documents = new ArrayList<String[]>();
		for (String[] document : select("doc", org)) {
			if (document[2].equals(confNum) && document[3].equals(topicNum)) {
				documents.add(document);
			}
		}
		return documents;
	}

	private String[] findUser(String org, String account) {
		for (String[] user : select("user", org)) {
			if (user[2].equals(account)) {
				return user;
			}
		}
		return null;
	}

	private String[] findUserByName(String org, String nameFullEN) {
		for (String[] user : select("user", org)) {
			if (user[4].equals(nameFullEN)) {
				return user;
			}
		}
		return null;
	}

	private String[] find(String kind, String code) {
		List<String[]> found = select(kind, code);
		return found.isEmpty() ? null : found.get(0);
	}

	private List<String[]> select(String kind, String org) {
		List<String[]> selected = new ArrayList<String[]>();
		for (String[] row : rows) {
			if (row[0].equals(kind) && row[1].equals(org)) {
				selected.add(row);
			}
		}
		return selected;
	}

	/** The size of the document's file; a document without one has none. */
	private long size(String[] document) {
		File file = new File(new File(folder, "files"), document[8]);
		return file.isFile() ? file.length() : 0;
	}

	private byte[] readFile(String[] row, int column) {
		try {
			return row == null ? null : Files.readAllBytes(new File(new File(folder, "files"), row[column]).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private static int compareVersion(String version, String newest) {
		String[] parts = version.split("\\.");
		String[] newestParts = newest.split("\\.");
		for (int i = 0; i < Math.max(parts.length, newestParts.length); i++) {
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int newestPart = i < newestParts.length ? Integer.parseInt(newestParts[i]) : 0;
			if (part != newestPart) {
				return part < newestPart ? -1 : 1;
			}
		}
		return 0;
	}

	private static String join(String separator, String... fields) {
		return String.join(separator, fields);
	}

	private static String[] decode(String key) {
		return new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8).split("#", -1);
	}

	private static byte[] encode(String answer) {
		return Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8));
	}
}

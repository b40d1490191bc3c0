/*
 * Stand-in for the game's item server, read by IapConfigThread, ItemStatusThread, SetBoughtThread
 * and RestoreItemsThread. An HTTP server on 127.0.0.1 answering, below /items<serverPath>:
 *   GET  /getIAPConfig/<platform>                     {"serverTime":s,"<id>":{"consumable":b,"price":p},...}
 *   GET  /getItemStatus/<platform>/<userId>/<itemId>  {"itemExists":true} for an owned non-consumable,
 *                                                      else {"itemExists":false,"product_id":<prop id>}
 *   POST /setItemAsBought/<platform>/<userId>/<itemId> {"userId":"<userId>"}, and remembers the purchase
 *   GET  /getItemsToRestore/<userId>                  {"items":[the non-consumables the user bought]}
 * The items and the platform come from an items file; userId is the platform name followed by the
 * device id. A known request naming an unknown platform, user or item answers 200 with
 * {"SERVER_ERROR":"..."}, as the client expects; any other request answers 404 with the same form.
 * Purchases are kept in memory.
 * The items file is read with a regular expression (flat item objects), not org.json, so that the
 * server also runs outside Robolectric.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer
{
	private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\]\\s]+))");

	private static final class Item
	{
		int propId;
		double price;
		boolean consumable;
	}

	private final String platform;
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final Map<String, Set<String>> bought = new HashMap<String, Set<String>>();
	private final HttpServer server;

	/** Reads the items file and binds 127.0.0.1:port (0 picks a free port); start() starts answering. */
	public ShopServer(File itemsFile, int port) throws IOException
	{
		String text = new String(Files.readAllBytes(itemsFile.toPath()), StandardCharsets.UTF_8);
		Matcher m = OBJECT.matcher(text);
		while (m.find())
		{
			Map<String, String> f = fields(m.group());
			Item item = new Item();
			item.propId = Integer.parseInt(f.get("prop_id"));
			item.price = Double.parseDouble(f.get("price"));
			item.consumable = Boolean.parseBoolean(f.get("consumable"));
			items.put(f.get("id"), item);
		}
		platform = fields(OBJECT.matcher(text).replaceAll("")).get("platform");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/items/", this::handle);
	}

	public void start()
	{
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private static Map<String, String> fields(String object)
	{
		Map<String, String> f = new HashMap<String, String>();
		Matcher m = FIELD.matcher(object);
		while (m.find())
		{
			f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return f;
	}

	private static String quote(String s)
	{
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < ' ')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	private boolean isUser(String userId)
	{
		return userId.startsWith(platform) && userId.length() > platform.length();
	}

	private Set<String> boughtBy(String userId)
	{
		return bought.getOrDefault(userId, Collections.<String>emptySet());
	}

	// Requests are answered one at a time on the server's dispatcher thread.
	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		boolean get = exchange.getRequestMethod().equals("GET");
		String[] p = path.split("/");
		int n = p.length;
		String op1 = p[n - 2];
		String op3 = n >= 4 ? p[n - 4] : "";
		boolean itemRequest = n >= 4 && p[n - 3].equals(platform) && isUser(p[n - 2]) && items.containsKey(p[n - 1]);
		int status = 200;
		String answer;
		if (get && op1.equals("getIAPConfig") && p[n - 1].equals(platform))
		{
			StringBuilder b = new StringBuilder("{\"serverTime\":" + System.currentTimeMillis() / 1000);
			for (Map.Entry<String, Item> e : items.entrySet())
			{
				b.append(',').append(quote(e.getKey())).append(":{\"consumable\":").append(e.getValue().consumable).append(",\"price\":").append(e.getValue().price).append('}');
			}
			answer = b.append('}').toString();
		}
		else if (get && op3.equals("getItemStatus") && itemRequest)
		{
			Item item = items.get(p[n - 1]);
			if (!item.consumable && boughtBy(p[n - 2]).contains(p[n - 1]))
				answer = "{\"itemExists\":true}";
			else
				answer = "{\"itemExists\":false,\"product_id\":" + item.propId + "}";
		}
		else if (exchange.getRequestMethod().equals("POST") && op3.equals("setItemAsBought") && itemRequest)
		{
			bought.computeIfAbsent(p[n - 2], k -> new LinkedHashSet<String>()).add(p[n - 1]);
			answer = "{\"userId\":" + quote(p[n - 2]) + "}";
		}
		else if (get && op1.equals("getItemsToRestore") && isUser(p[n - 1]))
		{
			StringBuilder b = new StringBuilder();
			for (String id : boughtBy(p[n - 1]))
			{
				if (!items.get(id).consumable)
					b.append(b.length() > 0 ? "," : "").append(quote(id));
			}
			answer = "{\"items\":[" + b + "]}";
		}
		else
		{
			// A known request naming an unknown platform, user or item is refused in a 200 answer,
			// where the client looks for SERVER_ERROR; any other request is not found.
			boolean known = op1.equals("getIAPConfig") || op1.equals("getItemsToRestore") || op3.equals("getItemStatus") || op3.equals("setItemAsBought");
			status = known ? 200 : 404;
			answer = "{\"SERVER_ERROR\":" + quote(exchange.getRequestMethod() + " " + path + (known ? ": unknown platform, user or item" : ": unknown request")) + "}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Starts a server on the port given as first argument (0: a free one), items from the second or stubs/shop-items.json, and prints its port. */
	public static void main(String[] args) throws IOException
	{
		ShopServer shop = new ShopServer(new File(args.length > 1 ? args[1] : "stubs/shop-items.json"), Integer.parseInt(args[0]));
		shop.start();
		System.out.println(shop.port());
	}
}

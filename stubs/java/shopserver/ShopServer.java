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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer
{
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
	public ShopServer(File itemsFile, int port) throws IOException, JSONException
	{
		JSONObject file = new JSONObject(new String(Files.readAllBytes(itemsFile.toPath()), StandardCharsets.UTF_8));
		JSONArray list = file.getJSONArray("items");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject f = list.getJSONObject(i);
			Item item = new Item();
			item.propId = f.getInt("prop_id");
			item.price = f.getDouble("price");
			item.consumable = f.getBoolean("consumable");
			items.put(f.getString("id"), item);
		}
		platform = file.getString("platform");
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
				b.append(',').append(JSONObject.quote(e.getKey())).append(":{\"consumable\":").append(e.getValue().consumable).append(",\"price\":").append(e.getValue().price).append('}');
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
			answer = "{\"userId\":" + JSONObject.quote(p[n - 2]) + "}";
		}
		else if (get && op1.equals("getItemsToRestore") && isUser(p[n - 1]))
		{
			StringBuilder b = new StringBuilder();
			for (String id : boughtBy(p[n - 1]))
			{
				if (!items.get(id).consumable)
					b.append(b.length() > 0 ? "," : "").append(JSONObject.quote(id));
			}
			answer = "{\"items\":[" + b + "]}";
		}
		else
		{
			// A known request naming an unknown platform, user or item is refused in a 200 answer,
			// where the client looks for SERVER_ERROR; any other request is not found.
			boolean known = op1.equals("getIAPConfig") || op1.equals("getItemsToRestore") || op3.equals("getItemStatus") || op3.equals("setItemAsBought");
			status = known ? 200 : 404;
			answer = "{\"SERVER_ERROR\":" + JSONObject.quote(exchange.getRequestMethod() + " " + path + (known ? ": unknown platform, user or item" : ": unknown request")) + "}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

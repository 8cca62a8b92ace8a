/*
 * Holds the food and drink price lists, grouped into shops with their offers, and lets the player
 * add or delete their own rows through the configured site. ensure loads once and refresh reloads.
 * Both fetch the sheet through SiteHttp and parse either a grouped or a flat-rows JSON shape, and
 * both fall back to a snapshot bundled as a resource when there is no site or the fetch fails.
 * adopt swaps both lists at once and bumps revision so pages can notice new data, while error and
 * note carry status text. add and remove post to the site and call refresh on success.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_310;

/** 菜酒价目表：读取、填写、删除。
 *  数据：有官网就从官网拉，否则用内置快照（assets/eabal_browser/data/caijiu_snapshot.json）。 */
public final class CaiJiu {
	private CaiJiu() {}

	/** 单个商品报价：item 菜名、retail 价格、wholesale 批发价、effect 功效、rowId 行号(删除用)、owner 填报人 */
	public record Offer(String item, String retail, String wholesale, String effect, String rowId, String owner) {}

	/** 一家菜酒坊：cn 中文名、id 游戏名、qq qq号(可空)、offers 报价 */
	public record Shop(String cn, String id, String qq, List<Offer> offers) {
		/** 中文名/游戏名/qq，空的跳过。 */
		public String displayName() {
			// cn and qq must be non-null; text() turns missing fields into empty strings. For
			// example, cn "", id "Bob", qq "123" gives "Bob/123".
			StringBuilder sb = new StringBuilder();
			if (!cn.isEmpty()) sb.append(cn).append('/');
			sb.append(id);
			if (!qq.isEmpty()) sb.append('/').append(qq);
			return sb.toString();
		}

	}

	/**
	 * Never mutated in place: adopt assigns fresh immutable copies, so a reader holding the old
	 * list keeps a consistent view.
	 */
	public static volatile List<Shop> food = List.of();
	public static volatile List<Shop> drink = List.of();
	/**
	 * null means site data with at least one shop was adopted; otherwise it holds the status text
	 * to show.
	 */
	public static volatile String error = "正在读取价目表…";
	public static volatile boolean loading;
	/** 当前显示的是内置快照，不是官网上最新的。 */
	public static volatile boolean snapshot;
	/** 数据每更新一次自增，给页面当版本号用。 */
	public static volatile int revision;
	/** 填/删的反馈 */
	public static volatile String note = "";
	public static volatile boolean noteOk;
	/**
	 * Only read and written inside the synchronized ensure and refresh.
	 */
	private static boolean requested;
	private static Map<String, List<Shop>> builtin;

	/** 只加载一次：有官网就连上拉最新，没有就用内置快照。 */
	public static synchronized void ensure() {
		// A refresh already in flight also makes ensure return, so the sheet is not fetched twice.
		if (requested || loading) return;
		requested = true;
		if (ModConfig.siteUrl().isEmpty()) { applyBuiltin(); return; }
		loading = true;
		SiteHttp.get("caijiu-sheet", SiteApi.caiJiuSheet(), false, CaiJiu::parse, result -> {
			loading = false;
			// Here an empty sheet from the site counts as a failure and the snapshot is shown,
			// whereas refresh adopts an empty sheet as is.
			if (result.ok() && result.value() != null
				&& (!result.value().get("food").isEmpty() || !result.value().get("drink").isEmpty())) {
				adopt(result.value(), false);
			} else {
				applyBuiltin();
				// Replaces the hint applyBuiltin just set with the fetch error, when there is one.
				if (result.error() != null) error = result.error();
			}
		});
	}

	/** 手动刷新：连上官网拉最新；没有官网只能重新套用内置快照。 */
	public static synchronized void refresh() {
		if (ModConfig.siteUrl().isEmpty()) { applyBuiltin(); return; }
		requested = true;
		loading = true;
		error = "正在刷新价目表…";
		SiteHttp.get("caijiu-sheet", SiteApi.caiJiuSheet(), true, CaiJiu::parse, result -> {
			loading = false;
			if (result.ok() && result.value() != null) {
				adopt(result.value(), false);
			} else {
				applyBuiltin();
				error = result.error() == null ? "价目表读取失败" : result.error();
			}
		});
	}

	/** 认两种返回：有 food/drink 就按店铺解析，只有 rows 就自己按店铺合并。 */
	private static Map<String, List<Shop>> parse(String body) {
		JsonElement root = JsonParser.parseString(body);
		Map<String, List<Shop>> out = new LinkedHashMap<>();
		out.put("food", new ArrayList<>());
		out.put("drink", new ArrayList<>());
		// Malformed text throws from parseString; a valid non-object root gives two empty lists.
		if (!root.isJsonObject()) return out;
		JsonObject obj = root.getAsJsonObject();
		// If either key is present the grouped shape is used, and a missing key becomes an empty
		// list through parseShops' null check.
		if (obj.has("food") || obj.has("drink")) {
			out.put("food", parseShops(obj.getAsJsonArray("food")));
			out.put("drink", parseShops(obj.getAsJsonArray("drink")));
			return out;
		}
		if (obj.has("rows")) {
			// The same rows array is scanned twice, keeping only one category each time.
			out.put("food", groupRows(obj.getAsJsonArray("rows"), "food"));
			out.put("drink", groupRows(obj.getAsJsonArray("rows"), "drink"));
		}
		return out;
	}

	/** 合并好的形状：每坊 {cn,id,qq,items:[[name,price,bulk,effect],...],rows:[{id,owner},...]} */
	private static List<Shop> parseShops(JsonArray arr) {
		List<Shop> out = new ArrayList<>();
		if (arr == null) return out;
		for (JsonElement e : arr) {
			if (!e.isJsonObject()) continue;
			JsonObject o = e.getAsJsonObject();
			List<Offer> offers = new ArrayList<>();
			JsonArray items = o.has("items") ? o.getAsJsonArray("items") : null;
			JsonArray rows = o.has("rows") ? o.getAsJsonArray("rows") : null;
			if (items != null) {
				// i pairs the n-th item with the n-th rows entry. Items shorter than two fields
				// are skipped but still advance i, so the later pairs stay aligned.
				int i = 0;
				for (JsonElement ie : items) {
					if (!ie.isJsonArray()) continue;
					JsonArray p = ie.getAsJsonArray();
					if (p.size() < 2) { i++; continue; }
					JsonObject r = rows != null && i < rows.size() && rows.get(i).isJsonObject()
						? rows.get(i).getAsJsonObject() : null;
					// Missing bulk or effect fields become empty. Without a matching row the offer
					// has no rowId, which makes it undeletable, and the shop id is used as the
					// owner.
					offers.add(new Offer(str(p, 0), str(p, 1), p.size() > 2 ? str(p, 2) : "", p.size() > 3 ? str(p, 3) : "",
						r != null ? text(r, "id") : "", r != null ? text(r, "owner") : text(o, "id")));
					i++;
				}
			} else if (rows != null) {
				for (JsonElement re : rows) {
					if (!re.isJsonObject()) continue;
					JsonObject r = re.getAsJsonObject();
					offers.add(new Offer(text(r, "name"), text(r, "price"), text(r, "bulk"), text(r, "effect"), text(r, "id"), text(r, "owner")));
				}
			}
			out.add(new Shop(text(o, "cn"), text(o, "id"), text(o, "qq"), List.copyOf(offers)));
		}
		return out;
	}

	/** rows[] → 按 (owner,cn,qq) 合并为店铺，只收当前 cat。row id 留在 Offer.rowId。 */
	private static List<Shop> groupRows(JsonArray arr, String cat) {
		Map<String, Shop> by = new LinkedHashMap<>();
		if (arr == null) return List.of();
		for (JsonElement e : arr) {
			if (!e.isJsonObject()) continue;
			JsonObject r = e.getAsJsonObject();
			if (!cat.equals(text(r, "cat"))) continue;
			String owner = text(r, "owner"), shopCn = text(r, "cn"), qq = text(r, "qq");
			// For example, owner "Bob", cn "Noodle" and qq "" give "Bob|Noodle|". Rows sharing all
			// three values merge into one shop, and shops keep first-seen order.
			String key = owner + "|" + shopCn + "|" + qq;
			List<Offer> offers = new ArrayList<>();
			Shop old = by.get(key);
			// Shop and its list are immutable, so each row rebuilds the record from the old offers
			// plus the new one.
			if (old != null) offers.addAll(old.offers());
			offers.add(new Offer(text(r, "name"), text(r, "price"), text(r, "bulk"), text(r, "effect"), text(r, "id"), owner));
			by.put(key, new Shop(shopCn, owner, qq, List.copyOf(offers)));
		}
		return new ArrayList<>(by.values());
	}

	private static Map<String, List<Shop>> builtin() {
		// Cached after the first call even when the resource is missing or fails to parse, so the
		// resource is read at most once.
		if (builtin != null) return builtin;
		Map<String, List<Shop>> out = new LinkedHashMap<>();
		out.put("food", new ArrayList<>());
		out.put("drink", new ArrayList<>());
		try (InputStream in = CaiJiu.class.getResourceAsStream("/assets/eabal_browser/data/caijiu_snapshot.json")) {
			if (in != null) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				out = parse(body);
			}
		} catch (Throwable ignored) {}
		builtin = out;
		return out;
	}

	private static void applyBuiltin() {
		Map<String, List<Shop>> b = builtin();
		adopt(b, true);
		error = "连上官网可看到最新表";
	}

	/** 换上新数据：列表整个换掉。 */
	private static void adopt(Map<String, List<Shop>> m, boolean isSnapshot) {
		food = List.copyOf(m.getOrDefault("food", List.of()));
		drink = List.copyOf(m.getOrDefault("drink", List.of()));
		snapshot = isSnapshot;
		// Bumped on every adopt, even when the content is unchanged, so pages rebuild after each
		// load.
		revision++;
		if (food.isEmpty() && drink.isEmpty())
			error = isSnapshot ? "内置快照里没有菜酒数据：连上官网可看到最新表" : "价目表里还没有商品";
		else if (!isSnapshot)
			error = null;
	}

	// ===== 填写：POST /api/caijiu/add =====

	public static final class Draft {
		public String cat = "food";
		public String cn = "";
		public String qq = "";
		public String name = "";
		public String effect = "";
		public String price = "";
		public String bulk = "";

		String body(class_310 client) {
			JsonObject o = new JsonObject();
			// Any value other than "drink" is sent as food.
			o.addProperty("cat", "drink".equals(cat) ? "drink" : "food");
			o.addProperty("cn", cn.trim());
			o.addProperty("qq", qq.trim());
			o.addProperty("name", name.trim());
			o.addProperty("effect", effect.trim());
			o.addProperty("price", price.trim());
			o.addProperty("bulk", bulk.trim());
			// owner 是行的归属：填本机玩家名
			o.addProperty("owner", client != null && client.field_1724 != null ? client.field_1724.method_5477().getString() : "");
			JsonArray rows = new JsonArray();
			rows.add(o);
			JsonObject b = SocialHub.base(client, SiteAuth.currentCode(client));
			b.add("rows", rows);
			return b.toString();
		}

		/**
		 * add does not call this, so callers must check it before submitting.
		 */
		boolean valid() { return !name.trim().isEmpty() && !price.trim().isEmpty(); }
	}

	public static void add(class_310 client, Draft d, Consumer<String> done) {
		// done is called on every path, including early exits, so a caller waiting on it is always
		// released.
		if (client == null || client.field_1724 == null) { say(false, "要先进世界才能填"); if (done != null) done.accept("要先进世界才能填"); return; }
		if (ModConfig.siteUrl().isEmpty()) { say(false, "还没配官网地址（/eabal site url <地址>）"); if (done != null) done.accept("还没配官网地址"); return; }
		// 验证码还不是 4 位就先不发
		String code;
		try { code = SiteAuth.currentCode(client); } catch (Throwable t) { code = ""; }
		// The code must be exactly four characters long; an exception from currentCode counts as
		// an empty code.
		if (code == null || code.length() != 4) { say(false, "官网验证码还没登记好，稍等几秒再填"); if (done != null) done.accept(note); return; }
		// The body is passed as a supplier, so it is built from the draft's fields as they stand
		// when the supplier is called.
		SiteHttp.post(ModConfig.siteUrl() + "/api/caijiu/add", ModConfig.siteToken(), () -> d.body(client), res -> {
			if (res.ok() && res.value() != null) {
				say(true, "已报一条：「" + d.name.trim() + "」上了官网" + ("drink".equals(d.cat) ? "酒品" : "菜品") + "表");
				// On success the list is reloaded, bypassing ensure's run-once guard.
				refresh(); // 立即拉一次最新价目表，知道自己上表了没
			} else say(false, "没报上：" + (res.error() == null ? "官网没答话" : res.error()));
			if (done != null) done.accept(note);
		});
	}

	/** 删：按行号请求官网删掉这一行。 */
	public static void remove(class_310 client, String rowId, Consumer<String> done) {
		// The row id is the only key the delete request carries, so an empty id cannot be deleted.
		if (rowId == null || rowId.isEmpty()) { say(false, "这一行没有行号，删不掉（老数据请在官网重填一次）"); if (done != null) done.accept(note); return; }
		if (ModConfig.siteUrl().isEmpty()) { say(false, "还没配官网地址，删不到官网那份"); if (done != null) done.accept(note); return; }
		JsonObject b = SocialHub.base(client, SiteAuth.currentCode(client));
		JsonArray ids = new JsonArray();
		ids.add(rowId);
		b.add("ids", ids);
		SiteHttp.post(ModConfig.siteUrl() + "/api/caijiu/del", ModConfig.siteToken(), b::toString, res -> {
			if (res.ok() && res.value() != null) { say(true, "已删掉这一行"); refresh(); }
			else say(false, "删不掉：" + (res.error() == null ? "官网没答话" : res.error()));
			if (done != null) done.accept(note);
		});
	}

	/**
	 * noteOk tells callers whether note reports a success or a failure.
	 */
	private static void say(boolean ok, String msg) { note = msg; noteOk = ok; }

	/** 是不是自己填的这一行（还得有行号才能删）。 */
	public static boolean mine(Offer o) { return o != null && mineOf(o.owner()) && !o.rowId().isEmpty(); }

	/** owner 是不是本机玩家名。 */
	public static boolean mineOf(String owner) {
		class_310 c = class_310.method_1551();
		// Exact, case-sensitive match; false whenever no player is in the world.
		return c != null && c.field_1724 != null && owner != null && !owner.isEmpty() && owner.equals(c.field_1724.method_5477().getString());
	}

	/**
	 * Missing keys and JSON nulls both become "", so Offer and Shop fields are never null.
	 */
	private static String text(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""; }
	private static String str(JsonArray arr, int i) { return arr.get(i).isJsonNull() ? "" : arr.get(i).getAsString(); }

	public static List<Shop> list(boolean foodTab) { return foodTab ? food : drink; }

	public static int foodCount() { return count(food); }
	public static int drinkCount() { return count(drink); }

	/**
	 * Totals offers, not shops. For example, shops with 3 and 2 offers give 5.
	 */
	private static int count(List<Shop> shops) {
		int n = 0;
		for (Shop s : shops) n += s.offers().size();
		return n;
	}
}

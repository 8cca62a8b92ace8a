/*
 * Tracks the player's balance by sending the bal command and reading the amount from the next
 * matching game message. request sets a pending flag and a timestamp. onGameMessage, fed each
 * incoming message, clears the flag on a match or on a command-failure reply, and tick clears it
 * after eight seconds. The last amount is saved through ModConfig and restored at start-up, while
 * label and hover turn the shared state into UI text.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/** 记住余额：发一次 /bal，把服务器回的数字记下来。 */
public final class Balance {
	private Balance() {}

	/** 余额关键词："余额 1234.5" / "钱包: $1,234" / "balance: 100" */
	private static final Pattern KEYWORD = Pattern.compile("(?:余额|钱包|balance)[:：\\s]*\\$?\\s*([0-9][0-9,]*(?:\\.[0-9]{1,2})?)", Pattern.CASE_INSENSITIVE);
	/** 退一步：消息提到余额但格式不同时，取 $ 后面的数字。 */
	private static final Pattern DOLLAR = Pattern.compile("\\$\\s*([0-9][0-9,]*(?:\\.[0-9]{1,2})?)");
	/** 服务器不认这个指令时的回复——发现就别再等了 */
	private static final Pattern FAILED = Pattern.compile("未知|无法执行|没有这个|failed|unknown", Pattern.CASE_INSENSITIVE);

	private static final long TIMEOUT_MS = 8000;
	/**
	 * True from a successful send until a match, a failure reply or the timeout; messages are only
	 * inspected while it is set.
	 */
	private static volatile boolean pending;
	private static volatile long pendingAt;
	private static volatile String value;
	private static volatile long valueAt;
	private static volatile String note = "";
	/**
	 * Set when the server rejects the command; only automatic requests honour it, and a manual
	 * request clears it.
	 */
	private static volatile boolean unsupported;

	/** 把上次记住的余额捞回来显示。 */
	public static void restore() {
		String v = ModConfig.get("balance", "");
		if (!v.isEmpty()) {
			value = v;
			valueAt = ModConfig.getLong("balance_at", 0);
		}
	}

	/** 手动查询：发送 /bal 并等回复。 */
	public static void request(class_310 client) { request(client, false); }

	/** @param auto 自动查一次：不打扰——之前被确认"不支持"过就不再试 */
	public static void request(class_310 client, boolean auto) {
		if (client == null || client.field_1724 == null) {
			if (!auto) note = "要先进世界才能查余额";
			return;
		}
		// 自动查：正在等回复或已确认不支持就不再发
		if (auto && (pending || unsupported)) return;
		// The pending check comes after the automatic check, so only a manual click while waiting
		// gets the "already waiting" note.
		if (pending) { note = "已经在等 /bal 的回复了"; return; }
		note = "";
		if (!auto) unsupported = false; // 手动点了：给它一次重新确认
		try {
			client.field_1724.field_3944.method_45730("bal");
			pending = true;
			pendingAt = System.currentTimeMillis();
		} catch (Throwable t) {
			note = "发送 /bal 失败：" + t.getClass().getSimpleName();
		}
	}

	/** 收到游戏消息时调用：在等回复时从中找余额数字。 */
	public static void onGameMessage(class_2561 message, boolean overlay) {
		if (!pending || message == null) return;
		String s;
		try { s = message.getString(); } catch (Throwable t) { return; }
		if (s.contains("商店信息")) return; // 这不是余额回复
		Matcher m = KEYWORD.matcher(s);
		if (m.find()) {
			accept(m.group(1));
			return;
		}
		// The dollar fallback only runs when the text still mentions balance, so an unrelated
		// message carrying a dollar amount is not taken as the reply.
		if (s.contains("余额") || s.toLowerCase(Locale.ROOT).contains("balance")) {
			Matcher d = DOLLAR.matcher(s);
			if (d.find()) { accept(d.group(1)); return; }
		}
		// 服务器说不认识这个命令
		if (FAILED.matcher(s).find() && s.toLowerCase(Locale.ROOT).contains("bal")) {
			pending = false;
			unsupported = true;
			note = "服务器好像没有 /bal 这个指令";
		}
	}

	private static void accept(String amount) {
		// Commas are stripped, so "1,234.5" is stored as "1234.5"; the amount stays a string and
		// is never parsed as a number.
		value = amount.replace(",", "");
		valueAt = System.currentTimeMillis();
		pending = false;
		note = "";
		ModConfig.put("balance", value);
		ModConfig.putLong("balance_at", valueAt);
	}

	/** 超时就放弃，别让"查询中…"一直挂着。 */
	public static void tick(class_310 client) {
		if (pending && System.currentTimeMillis() - pendingAt > TIMEOUT_MS) {
			pending = false;
			note = value == null ? "没等到 /bal 的回复" : "没等到新回复，显示的是上次结果";
		}
	}

	public static String label() {
		if (pending) return "余额 查询中…";
		if (!note.isEmpty()) return "余额 " + note;
		if (value == null) return "我的余额 点我查询";
		return "余额 " + value;
	}

	public static String hover() {
		if (value == null) return "点击发送 /bal 查询余额";
		long min = (System.currentTimeMillis() - valueAt) / 60000L;
		// Integer division floors the age. For example, 135 minutes shows as "2 小时前" and 59
		// minutes as "59 分钟前".
		String ago = min < 1 ? "刚刚" : (min < 60 ? min + " 分钟前" : (min / 60) + " 小时前");
		return "余额 " + value + " · " + ago + "查询 · 点击重新查询";
	}

	public static boolean isPending() { return pending; }
	public static boolean hasValue() { return value != null; }
}

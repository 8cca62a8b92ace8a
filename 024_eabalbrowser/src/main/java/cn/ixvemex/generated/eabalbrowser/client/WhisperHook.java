/*
 * Recognises private messages in chat text and passes each to SocialHub.heard as peer, an incoming
 * flag and the message text. Incoming chat is tried against the arrow form first, then against the
 * "says to you" forms. Outgoing commands are matched against /msg-style syntax. The local player's
 * name is read on each call and used to drop messages whose peer is the player.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/** 悄悄话采集：从收到的聊天和自己发出的私聊命令里识别悄悄话，交给 SocialHub 记录。 */
final class WhisperHook {
	private WhisperHook() {}

	// 收到的悄悄话：`xxx悄悄对你说：内容` / `xxx对你小声说：内容` / `xxx私聊你：内容` / `xxx whispers to you: 内容`
	private static final Pattern IN = Pattern.compile(
			"^(.{1,16}?)\\s*(?:悄悄(?:地)?(?:对)?你?说|对你(?:悄悄|小声)(?:地)?说|私聊你|whispers?\\s+to\\s+you)\\s*[:：]\\s*(.+)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	// 箭头形式：`悄悄话：发件人 -> 收件人：内容`
	private static final Pattern ARROW = Pattern.compile(
			"悄悄话\\s*[:：]?\\s*(\\S+)\\s*(?:->|→|➔)\\s*([^\\s:：]+)\\s*[:：]?\\s*(.+)$");
	// 自己发出的私聊命令：/msg /w /tell /whisper /pm <对方> <内容>
	private static final Pattern OUT = Pattern.compile("^/(?:msg|w|tell|whisper|pm)\\s+(\\S+)\\s+(.+)$", Pattern.DOTALL);

	/** 收到一条聊天：判断是不是别人发给自己的悄悄话。 */
	static void onIncoming(class_2561 message) {
		if (message == null) return;
		String s = message.getString();
		if (s == null || s.isEmpty()) return;
		String me = myName();
		String peer = null, text = null;
		Matcher arrow = ARROW.matcher(s);
		// When the recipient is not the local player and the sender is not either, peer stays null
		// and the check further down drops the message.
		if (arrow.find()) {
			String from = arrow.group(1).trim(), to = arrow.group(2).trim();
			if (to.equalsIgnoreCase(me)) peer = from;        // 收件人是我 → 发件人是对端
			else if (from.equalsIgnoreCase(me)) return;      // 自己发出的回显，跳过
			text = arrow.group(3).trim();
		} else {
			Matcher m = IN.matcher(s);
			if (!m.find()) return;
			// Strips colour codes and keeps only the final name token.
			peer = clean(m.group(1));
			text = m.group(2).trim();
		}
		// Both the peer and the text must be non-empty before anything is recorded.
		if (peer == null || peer.isEmpty() || text == null || text.isEmpty()) return;
		if (peer.equalsIgnoreCase(me)) return;            // 不录自己
		SocialHub.heard(peer, true, text);
	}

	/** 自己发出的私聊命令：对方名取命令里的。 */
	static void onOutgoing(String command) {
		if (command == null) return;
		// Adds a leading slash so commands passed without one still match OUT.
		String full = command.startsWith("/") ? command : "/" + command;
		Matcher m = OUT.matcher(full);
		if (!m.find()) return;
		String peer = m.group(1).trim(), text = m.group(2).trim();
		if (peer.isEmpty() || text.isEmpty()) return;
		if (peer.equalsIgnoreCase(myName())) return;
		SocialHub.heard(peer, false, text);
	}

	/** 去颜色码；名字前带修饰前缀时取末尾像 ID 的一段。 */
	private static String clean(String raw) {
		// Removes each § with the char after it. If the last space-separated token is at most 16
		// chars and text precedes it, only that token is kept, so "[VIP] Steve" becomes "Steve".
		String s = raw == null ? "" : raw.replaceAll("§.", "").trim();
		int sp = s.lastIndexOf(' ');
		if (sp > 0 && s.substring(sp).trim().length() <= 16 && !s.substring(0, sp).trim().isEmpty()) {
			s = s.substring(sp).trim();
		}
		return s.trim();
	}

	private static String myName() {
		class_310 client = class_310.method_1551();
		// Returns an empty string when no player exists, so a real peer name never equals it.
		return client.field_1724 == null ? "" : client.field_1724.method_5477().getString();
	}
}

/*
 * Turns incoming client chat and action-bar text into a per-day money ledger and summarizes it.
 * Each message is split into lines, stripped of color codes and frame characters, then tried in a
 * fixed order: a success header that can wait up to ten seconds for its item and price, the exact
 * shop and transfer patterns, and finally keyword heuristics; lines that still look like money can
 * be kept for inspection. Accepted entries are deduplicated, appended to an in-memory map keyed by
 * local date and marked dirty. tick and client shutdown write dirty days to JSON files under the
 * config directory, and ensureLoaded reads them back once on first use. The statistics and
 * formatting helpers read from that same map.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class Ledger {

    private Ledger() {}

    /**
     * Kinds of transaction; label is the display text used by Tx.desc and by the note in record,
     * and income decides whether Stats adds the amount to income or expense and which sign the
     * note shows.
     */
    public enum Type {
        PURCHASE("买入", false),
        SALE("卖出", true),
        SHOP_SOLD( "商店售出", true),
        SHOP_BOUGHT("商店收购", false),
        TRANSFER_IN ("收到转账", true),
        TRANSFER_OUT("转出转账", false);

        public final String label;
        public final boolean income;

        Type(String label, boolean income) {
            this.label = label;
            this.income = income;
        }
    }

    /**
     * One ledger entry as stored in the day JSON files; type holds the enum name as a string, and
     * these public fields are what Gson reads and writes.
     */
    public static final class Tx {
        /**
         * Epoch milliseconds from System.currentTimeMillis, formatted for display by hms.
         */
        public long ts;
        public String type = "";
        public String player = "";
        public String item = "";
        public int qty;
        /**
         * Amounts recorded by onLine are never negative, because moneyOf only returns positive
         * values or 0; the direction comes from the type, not from the sign.
         */
        public double amount;

        public Tx() {}

        /**
         * Null player or item become empty strings, so desc and the duplicate signature in record
         * work on plain text.
         */
        public Tx(long ts, Type type, String player, String item, int qty, double amount) {
            this.ts = ts;
            this.type = type.name();
            this.player = player == null ? "" : player;
            this.item = item == null ? "" : item;
            this.qty = qty;
            this.amount = amount;
        }

        /**
         * Maps the stored name back to the enum; an unknown or null name falls back to PURCHASE,
         * so such an entry counts as expense.
         */
        public Type t() {
            try {
                return Type.valueOf(type);
            } catch (Throwable e) {
                return Type.PURCHASE;
            }
        }

        /**
         * Joins whichever parts are present: player Steve, item 钻石 and qty 3 give "Steve 钻石 3 个";
         * with all three empty the type label is returned.
         */
        public String desc() {
            StringBuilder b = new StringBuilder();
            if (!player.isEmpty()) b.append(player).append(' ');
            if (!item.isEmpty()) b.append(item);
            if (qty > 0) b.append(' ').append(qty).append(" 个");
            return b.length() == 0 ? t().label : b.toString();
        }
    }

    public static final class Stats {
        public double income;
        public double expense;
        public int count;
        /**
         * Maps each type to {total amount, entry count}, the count kept as a double in slot 1;
         * iteration follows the order in which each type was first added.
         */
        public final Map<Type, double[]> byType = new LinkedHashMap<>();

        public double net() { return income - expense; }

        /**
         * Each call adds one to count, adds the amount to income or expense by the type's income
         * flag, and updates that type's byType slot.
         */
        void add(Tx x) {
            Type t = x.t();
            count++;
            if (t.income) income += x.amount; else expense += x.amount;
            double[] a = byType.computeIfAbsent(t, k -> new double[2]);
            a[0] += x.amount;
            a[1] += 1;
        }
    }


    /**
     * Removes a § or & followed by one formatting code character, such as §a or &l.
     */
    private static final Pattern COLOR = Pattern.compile("[§&][0-9a-fk-or]");

    /**
     * Trailing run of whitespace, bars, box-drawing, plus, dot and dash characters; unlike
     * FRAME_HEAD it also accepts the ASCII hyphen, so a leading hyphen survives the head strip.
     */
    private static final Pattern FRAME = Pattern.compile("[\\s|‖│┃╏┆+＋·・‧─━-]+$");
    private static final Pattern FRAME_HEAD = Pattern.compile("^[\\s|‖│┃╏┆+＋·・‧─━]+");

    /**
     * Group 1 is the success phrase and group 2 whatever follows an optional colon; onLine uses a
     * match to record a purchase or sale at once or to open a pending one.
     */
    private static final Pattern HEAD = Pattern.compile(
            "^(?:商店|交易|系统)?\\s*(支付成功|购买成功|买入成功|付款成功|出售成功|卖出成功|售出成功|成交成功)\\s*[：:]?\\s*(.*)$");

    /**
     * Accepts 0, or up to nine digits with up to four comma groups and optionally one or two
     * decimals; for example "1,234", "1,234.5" and "12.5" match, "012" does not.
     */
    private static final String NUM =
            "(?:0|[1-9]\\d{0,8}(?:,\\d{3}){0,4}(?:\\.\\d{1,2})?)";
    /**
     * Four alternatives, each with one capture group: a currency sign before the number (1), after
     * it (2), one of the single characters 共合计总额 with an optional sign and no digit or dot after
     * (3), or a number before 元, 块钱, 金币 or 块 (4); moneyOf reads whichever group matched.
     */
    private static final Pattern MONEY = Pattern.compile(
            "(?:[$￥＄]\\s*(" + NUM + "))"
            + "|(?:(" + NUM + ")\\s*[$￥＄])"
            + "|(?:[共合计总额]\\s*(?:[$￥＄]\\s*)?(" + NUM + ")(?![\\d.]))"
            + "|(?:(" + NUM + ")\\s*(?:元|块钱|金币|块))"
    );

    /**
     * Optional leading count with an optional unit, then the rest as group 2; hitOf uses it only
     * when group 1 is present, so "64钻石" gives 64 and 钻石.
     */
    private static final Pattern QTY_ITEM = Pattern.compile(
            "^\\s*(?:(\\d[\\d,]*)\\s*(?:个|组|叠|份|x|X|×|\\*)?\\s*)?\\s*(.+?)\\s*$"
    );

    /**
     * Someone bought from your shop: group 1 player, group 2 count, group 3 item; the earned
     * amount sits in the non-capturing NUM, so onLine takes the price from moneyOf over the whole
     * line.
     */
    private static final Pattern SHOP_SOLD = Pattern.compile(
            "^(?:.*?\\b)?([A-Za-z0-9_]{1,16})\\s*(?:玩家)?\\s*从你的商店(?:里|中)?购买了\\s*([1-9]\\d{0,6})\\s*(?:个)?\\s*(.{1,128}?)[，,]\\s*你因此赚得了\\s*(?:[$￥＄]?\\s*)?" + NUM + "[。.]?\\s*$"
    );

    /**
     * Someone sold to your shop at a stated price: group 1 player, group 2 count, group 3 item; as
     * with SHOP_SOLD the price is not captured here.
     */
    private static final Pattern SHOP_BOUGHT = Pattern.compile(
            "^([A-Za-z0-9_]{1,16})\\s*(?:玩家)?\\s*以\\s*(?:[$￥＄]?\\s*)?" + NUM + "\\s*的价格\\s*(?:向你的商店|从你的商店|在你的商店)(?:里|中)?(?:出售|收购|买入|买)了\\s*([1-9]\\d{0,6})\\s*(?:个)?\\s*(.{1,128}?)[。.]?\\s*$"
    );

    /**
     * Quick-sell confirmation; only the item is captured, and onLine records it as a SALE with
     * quantity 0.
     */
    private static final Pattern QUICK_SALE = Pattern.compile(
            "^(?:商店|快捷商店)?\\s*成功出售\\s+(.{1,128}?)[，,]\\s*(?:你)?获得\\s*(?:" + NUM + "\\s*[$￥＄]|[$￥＄]\\s*" + NUM + ")[!！。]?\\s*$"
    );

    /**
     * Outgoing transfer phrased amount first, with the recipient as group 1.
     */
    private static final Pattern TR_OUT = Pattern.compile(
            "^(?:[$￥＄]\\s*)?" + NUM + "\\s*(?:[$￥＄])?\\s*(?:已被发送到|已发送到|发送给|转给|转账给|打给)\\s*([A-Za-z0-9_]{1,16})[。.]?\\s*$"
    );
    /**
     * Outgoing transfer phrased recipient first after 向 or 给, amount last; group 1 is the
     * recipient.
     */
    private static final Pattern TR_OUT2 = Pattern.compile(
            "^(?:你)?\\s*(?:向|给)\\s*([A-Za-z0-9_]{1,16})\\s*(?:转账|转|发送|汇)了?\\s*(?:[$￥＄]\\s*)?" + NUM + "[。.]?\\s*$"
    );
    /**
     * Incoming transfer in three phrasings, each putting the sender in its own group (1, 2 or 3);
     * onLine takes the first non-null one.
     */
    private static final Pattern TR_IN = Pattern.compile(
            "^(?:从\\s*([A-Za-z0-9_]{1,16})\\s*(?:收到了|收到|获得到|获得)"
            + "|([A-Za-z0-9_]{1,16})\\s*(?:给你|向您?|转给(?:你|您)?)(?:转账)?(?:了)?"
            + "|([A-Za-z0-9_]{1,16})\\s*(?:给你)?转了)"
            + "\\s*(?:[$￥＄]\\s*)?" + NUM + "[。.]?\\s*$"
    );

    /**
     * Shop-sale wording without any price; onLine records matches as SHOP_BOUGHT with amount 0.
     */
    private static final Pattern LEGACY_SHOP_BOUGHT = Pattern.compile(
            "^([A-Za-z0-9_]{1,16})\\s+在你的商店(?:里|中)?(?:出售|收购)了\\s+([1-9]\\d{0,6})\\s*(?:个)?\\s+(.{1,128}?)[。.]?\\s*$"
    );

    private static final Pattern ANY_MONEY = MONEY;
    /**
     * Direction words for the last step of directionOf, searched anywhere in the line;
     * looksLikeMoney also uses them.
     */
    private static final String[] IN_WORDS = {
            "赚得", "获得了", "获得", "收到", "出售了", "出售成功", "卖给了", "卖出", "卖了",
            "售出", "入账", "收益", "收入"
    };
    private static final String[] OUT_WORDS = {
            "购买了", "购买", "买下了", "买入", "买了", "花费", "花了", "支付", "付了", "扣除", "支出"
    };
    /**
     * Checked only inside the clause that holds the amount, so a word in another clause does not
     * flip the direction.
     */
    private static final String[] GAIN_WORDS = {"获得", "赚得", "赚了", "赚到", "入账", "进账", "收入", "收益", "收到", "得到"};
    private static final String[] COST_WORDS = {"花费", "花了", "花掉", "支付", "付了", "扣了", "扣掉", "扣除", "支出", "出账", "用了"};
    /**
     * Any of these marks the line as about the player's own shop: directionOf then chooses the
     * SHOP_ types, chestMatch requires one, and transferMatch skips the line.
     */
    private static final String[] MY_SHOP_WORDS = {"你的商店", "你的店铺", "你的箱柜", "你的箱子商店", "你的橱窗", "你的摊位"};
    /**
     * In an own-shop line a buyer word alone means someone bought from the shop (SHOP_SOLD) and a
     * seller word alone means someone sold to it (SHOP_BOUGHT); transferMatch rejects any line
     * containing a word from either list.
     */
    private static final String[] BUYER_WORDS = {"买入", "买走", "购买", "买下", "买了", "下单", "买"};
    private static final String[] SELLER_WORDS = {"出售", "收购", "卖出", "售出", "收了", "卖", "收"};

    /**
     * Incoming cues for transferMatch; if any appears the line counts as incoming even when an
     * outgoing cue is also present.
     */
    private static final String[] TR_IN_WORDS = {
            "收到了", "收到", "转入", "已存入",
            "给你转", "转给了你", "转账给你", "转帐给你",
            "向你转", "打给你", "汇给你"
    };
    private static final String[] TR_OUT_WORDS = {
            "已被发送", "已发送",
            "转账给", "转账", "转帐", "已转账", "转出", "转给", "打给", "汇给", "付款给", "汇款"
    };

    /**
     * Candidate player names of 2 to 16 letters, digits or underscores; firstPlayer skips tokens
     * made only of digits.
     */
    private static final Pattern PLAYER_TOKEN = Pattern.compile("[A-Za-z0-9_]{2,16}");

    /**
     * A line containing any of these is skipped by the three heuristic matchers, and such a name
     * is not added to a pending header.
     */
    private static final String[] NOISE_WORDS = {
            "公告", "活动", "奖励", "礼包", "抽奖", "排行榜", "直播", "重启", "投票", "签到", "兑换码", "记账"
    };
    /**
     * Milliseconds a pending success header stays open after its last contributing line.
     */
    private static final long HEAD_TIMEOUT = 10_000L;

    // A success header without an amount waits here for the following lines to supply item and price.
    private static Type pendingHead;
    /**
     * Refreshed each time a following line adds to the item name, so the timeout counts from the
     * latest such line.
     */
    private static long pendingAt;
    private static String pendingItem = "";
    private static int pendingQty;


    /**
     * Action-bar messages are parsed only when ledgerOverlay is enabled, any exception from
     * parsing is swallowed so it never leaves the message handler, and the ledger is flushed when
     * the client stops.
     */
    public static void registerHooks() {
        ClientReceiveMessageEvents.GAME.register((ClientReceiveMessageEvents.Game) (message, overlay) -> {
            if (message == null) return;
            if (overlay && !ModConfig.ledgerOverlay()) return;
            try {
                onText(message.getString(), overlay);
            } catch (Throwable ignored) {
            }
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(c -> flushAll());
    }

    /**
     * A multi-line message is split on newlines and each line is handled separately, so one
     * message can yield several entries.
     */
    static void onText(String raw, boolean overlay) {
        if (raw == null || raw.isEmpty()) return;
        String t = (raw.indexOf('\n') < 0 ? raw : raw);
        if (t.indexOf('\n') >= 0) {
            for (String line : t.split("\n")) onLine(line, overlay);
        } else {
            onLine(t, overlay);
        }
    }

    /**
     * Nothing is parsed unless ledgerOn or ledgerWatch is enabled, and lines that are empty after
     * cleaning or longer than 400 characters are ignored.
     */
    static void onLine(String raw, boolean overlay) {
        if (raw == null || raw.isEmpty()) return;
        if (!ModConfig.ledgerOn() && !ModConfig.ledgerWatch()) return;
        // Color codes and non-breaking spaces are removed before any pattern runs, since the
        // patterns expect plain text and ordinary spaces.
        String s = COLOR.matcher(raw).replaceAll("").replace('\u00A0', ' ').trim();
        s = FRAME_HEAD.matcher(s).replaceAll("");
        s = FRAME.matcher(s).replaceAll("");
        if (s.isEmpty() || s.length() > 400) return;
        long nowMs = System.currentTimeMillis();

        // First positive amount anywhere in the line, or 0; the branches below reuse it.
        double amt = moneyOf(s);
        stripMoney(s);

        Matcher head = HEAD.matcher(s);
        // With an amount in the line the entry is recorded at once; otherwise the type plus any
        // item and count found in the tail stay pending. Example: "支付成功: 3 个 钻石 $30" records
        // PURCHASE 30 for 钻石 ×3, while "出售成功" alone opens a pending SALE.
        if (head.matches()) {
            Type t = headIncome(head.group(1)) ? Type.SALE : Type.PURCHASE;
            String h = head.group(2) == null ? "" : head.group(2).trim();
            double a = amt > 0 ? amt : moneyOf(h);
            if (a > 0) {
                String qt = amt > 0 ? stripMoney(h) : stripMoney(h);
                record(new Tx(nowMs, t, "", itemOf(qt).item, qtyOf(qt), a));
                clearHead();
            } else {
                pendingHead = t;
                pendingAt = nowMs;
                NameHit h2 = hitOf(h);
                pendingItem = h.isEmpty() ? "" : (!h2.item.isEmpty() ? h2.item : cleanItem(h));
                pendingQty = h2.qty;
            }
            return;
        }
        // While a header is pending and within HEAD_TIMEOUT, every later line is consumed here and
        // none of the patterns below are tried; lines of up to 40 characters without an amount add
        // their name, and the first line with an amount closes the entry, preferring its own item
        // and count over the pending ones.
        if (pendingHead != null && nowMs - pendingAt <= HEAD_TIMEOUT) {
            if (amt <= 0) {
                if (s.length() <= 40) {
                    NameHit h = hitOf(s);
                    String n = h.item;
                    if (!n.isEmpty() && !isNoise(n) && !CONNECT_ONLY.contains(n)) {
                        // A name containing the pending one replaces it and any other is appended
                        // with a space: pending 钻石 then 钻石剑 gives 钻石剑, while 钻石 then 附魔 gives "钻石
                        // 附魔".
                        if (pendingItem.isEmpty() || n.contains(pendingItem)) {
                            pendingItem = n;
                        } else {
                            pendingItem = pendingItem + " " + n;
                        }
                        // The largest count seen so far is kept.
                        pendingQty = Math.max(pendingQty, h.qty);
                        pendingAt = nowMs;
                    }
                }
                return;
            }
            String qt = stripMoney(s);
            int q = qtyOf(qt);
            String item = itemOf(qt).item;
            if (item.isEmpty()) item = pendingItem;
            if (q <= 0) q = pendingQty;
            // The type is read out before clearHead resets pendingHead to null.
            Type t = pendingHead;
            clearHead();
            record(new Tx(nowMs, t, "", item, q, amt));
            return;
        }
        // A header older than HEAD_TIMEOUT is dropped, and the line falls through to the normal
        // matchers.
        if (pendingHead != null) {
            if (nowMs - pendingAt > HEAD_TIMEOUT) clearHead();
        }

        // Exact patterns are tried in this order and the first match wins; each takes its amount
        // from amt computed above, except the price-less legacy wording.
        Matcher m = SHOP_SOLD.matcher(s);
        if (m.matches()) {
            record(new Tx(nowMs, Type.SHOP_SOLD, m.group(1),
                    cleanItem(m.group(3)), parseInt(m.group(2), 1), amt));
            return;
        }
        m = SHOP_BOUGHT.matcher(s);
        if (m.matches()) {
            record(new Tx(nowMs, Type.SHOP_BOUGHT, m.group(1),
                    cleanItem(m.group(3)), parseInt(m.group(2), 1), amt));
            return;
        }
        m = LEGACY_SHOP_BOUGHT.matcher(s);
        if (m.matches()) {
            record(new Tx(nowMs, Type.SHOP_BOUGHT, m.group(1),
                    cleanItem(m.group(3)), parseInt(m.group(2), 1), 0));
            return;
        }
        m = QUICK_SALE.matcher(s);
        if (m.matches()) {
            record(new Tx(nowMs, Type.SALE, "", cleanItem(m.group(1)), 0, amt));
            return;
        }
        m = TR_OUT.matcher(s);
        if (m.matches()) {
            record(new Tx(nowMs, Type.TRANSFER_OUT, m.group(1), "", 0, amt));
            return;
        }
        m = TR_OUT2.matcher(s);
        if (m.matches()) {
            record(new Tx(nowMs, Type.TRANSFER_OUT, m.group(1), "", 0, amt));
            return;
        }
        m = TR_IN.matcher(s);
        if (m.matches()) {
            String who = m.group(1) != null ? m.group(1)
                    : (m.group(2) != null ? m.group(2) : m.group(3));
            record(new Tx(nowMs, Type.TRANSFER_IN, who, "", 0, amt));
            return;
        }
        // Heuristic fallbacks in order: own-shop lines, then transfers, then any line with a
        // direction cue and an amount.
        Tx chest = chestMatch(s, nowMs, amt);
        if (chest != null) { record(chest); return; }
        Tx tr = transferMatch(s, nowMs, amt);
        if (tr != null) { record(tr); return; }
        Tx loose = looseMatch(s, nowMs, amt);
        if (loose != null) { record(loose); return; }
        // With watch mode on, lines that still look like money activity are kept for inspection
        // instead of being dropped.
        if (ModConfig.ledgerWatch() && looksLikeMoney(s)) {
            noteUnmatched(s, overlay);
        }
    }

    private static void clearHead() {
        pendingHead = null;
        pendingItem = "";
        pendingQty = 0;
        pendingAt = 0;
    }

    /**
     * True for phrases starting with 出, 卖, 售 or 成交, such as 出售成功 or 成交成功; every other success
     * phrase, such as 支付成功, is a purchase.
     */
    private static boolean headIncome(String word) {
        return word != null && (word.startsWith("出") || word.startsWith("卖")
                || word.startsWith("售") || word.startsWith("成交"));
    }

    /**
     * Three ways to find a count next to a name: digits with a unit, digits followed by
     * whitespace, or Chinese numerals with a unit; each alternative has its own count and name
     * groups (1/2, 3/4, 5/6), and names stop at whitespace, punctuation or a currency sign.
     */
    private static final java.util.regex.Pattern QTY_SEARCH = java.util.regex.Pattern.compile(
            "(\\d[\\d,]*)\\s*(?:个|组|叠|份|x|X|×|\\*)\\s*([^\\s，,。;；:：$￥＄]{1,48})"
            + "|(\\d[\\d,]*)\\s+([^\\s，,。;；:：$￥＄]{1,48})"
            + "|([一二两三四五六七八九十]{1,3})\\s*(?:个|组|叠|份|块|瓶|桶|袋|把|根|套)\\s*([^\\s，,。;；:：$￥＄]{1,48})"
    );

    /**
     * Reads Chinese numerals up to 99, with 两 taken as 二: 三 gives 3, 十 gives 10, 十二 gives 12, 三十五
     * gives 35; an unrecognised leading character gives 0.
     */
    private static int cnQty(String s) {
        String digits = "一二三四五六七八九";
        s = s.replace('两', '二');
        if (s.isEmpty()) return 0;
        if (!s.contains("十")) return digits.indexOf(s.charAt(0)) + 1;
        int i = s.indexOf('十');
        int hi = i == 0 ? 1 : digits.indexOf(s.charAt(0)) + 1;
        int lo = (i + 1 < s.length()) ? digits.indexOf(s.charAt(i + 1)) + 1 : 0;
        if (hi <= 0) return 0;
        return hi * 10 + Math.max(lo, 0);
    }

    /**
     * Digit tokens go through parseInt with commas removed and anything else through cnQty; a
     * failed digit parse or a zero Chinese reading yields def.
     */
    private static int parseQty(String tok, int def) {
        if (tok == null || tok.isEmpty()) return def;
        char c = tok.charAt(0);
        if (c >= '0' && c <= '9') return parseInt(tok, def);
        int v = cnQty(tok);
        return v > 0 ? v : def;
    }

    private static boolean isNoise(String s) {
        for (String n : NOISE_WORDS) if (s.contains(n)) return true;
        return false;
    }

    /**
     * Returns the first comma, full-stop or semicolon separated segment that holds an amount, or
     * an empty string, so gain and cost words are judged next to the price.
     */
    private static String moneyClause(String s) {
        for (String seg : s.split("[，,。;；]")) {
            if (MONEY.matcher(seg).find()) return seg;
        }
        return "";
    }

    /**
     * Decides in three steps: gain versus cost words in the money clause, then buyer versus seller
     * words for own-shop lines, then in versus out words anywhere; null means no cue or a tie.
     * Example: "Steve 在你的商店购买了 3 个 钻石，你获得 $30" has 获得 in "你获得 $30" plus a shop word, so it is
     * SHOP_SOLD.
     */
    private static Type directionOf(String s) {
        String clause = moneyClause(s);
        boolean mine = containsAny(s, MY_SHOP_WORDS);
        boolean gain = containsAny(clause, GAIN_WORDS);
        boolean cost = containsAny(clause, COST_WORDS);
        if (gain && !cost) return mine ? Type.SHOP_SOLD : Type.SALE;
        if (cost && !gain) return mine ? Type.SHOP_BOUGHT : Type.PURCHASE;
        if (mine) {
            boolean buy = containsAny(s, BUYER_WORDS);
            boolean sell = containsAny(s, SELLER_WORDS);
            if (buy && !sell) return Type.SHOP_SOLD;
            if (sell && !buy) return Type.SHOP_BOUGHT;
            return null;
        }
        boolean inc = containsAny(s, IN_WORDS);
        boolean out = containsAny(s, OUT_WORDS);
        if (inc && !out) return Type.SALE;
        if (out && !inc) return Type.PURCHASE;
        return null;
    }

    /**
     * Needs both a money verb or success header and an amount, so plain numbers in unrelated chat
     * are not kept.
     */
    private static boolean looksLikeMoney(String s) {
        boolean verb = containsAny(s, IN_WORDS) || containsAny(s, OUT_WORDS)
                || containsAny(s, GAIN_WORDS) || containsAny(s, COST_WORDS)
                || containsAny(s, TR_IN_WORDS) || containsAny(s, TR_OUT_WORDS)
                || containsAny(s, MY_SHOP_WORDS);
        return (verb || HEAD.matcher(s).matches()) && MONEY.matcher(s).find();
    }

    private static boolean containsAny(String s, String[] words) {
        for (String w : words) if (s.contains(w)) return true;
        return false;
    }

    /**
     * Returns the first name-like token that is not all digits, so "500 转给 Steve" gives Steve, or
     * an empty string when there is none.
     */
    private static String firstPlayer(String s) {
        java.util.regex.Matcher m = PLAYER_TOKEN.matcher(s);
        while (m.find()) {
            String t = m.group();
            if (!t.chars().allMatch(c -> c >= '0' && c <= '9')) return t;
        }
        return "";
    }

    /**
     * A zero amount is rescanned from the line, and still zero means no entry; the direction must
     * be one of the two shop types, and item and count come from the line with money removed.
     */
    private static Tx chestMatch(String s, long nowMs, double amt) {
        if (!containsAny(s, MY_SHOP_WORDS)) return null;
        if (s.length() > 200 || isNoise(s)) return null;
        if (amt <= 0) amt = moneyOf(s);
        if (amt <= 0) return null;
        Type dir = directionOf(s);
        if (dir != Type.SHOP_SOLD && dir != Type.SHOP_BOUGHT) return null;
        NameHit h = hitOf(stripMoney(s));
        return new Tx(nowMs, dir, firstPlayer(s), h.item, h.qty, amt);
    }

    /**
     * An incoming cue wins over an outgoing one, and any buyer or seller word rejects the line.
     */
    private static Tx transferMatch(String s, long nowMs, double amt) {
        if (s.length() > 200 || isNoise(s)) return null;
        if (containsAny(s, MY_SHOP_WORDS)) return null;
        if (amt <= 0) amt = moneyOf(s);
        if (amt <= 0) return null;
        boolean in = containsAny(s, TR_IN_WORDS);
        boolean out = !in && containsAny(s, TR_OUT_WORDS);
        if (!in && !out) return null;
        if (containsAny(s, SELLER_WORDS) || containsAny(s, BUYER_WORDS)) return null;
        return new Tx(nowMs, in ? Type.TRANSFER_IN : Type.TRANSFER_OUT, firstPlayer(s), "", 0, amt);
    }

    /**
     * Last fallback for a line with an amount and a direction from directionOf; the player field
     * is filled only with the client's own name, and only when the line contains it.
     */
    private static Tx looseMatch(String s, long nowMs, double amt) {
        if (s.length() > 200) return null;
        if (isNoise(s)) return null;
        if (amt <= 0) {
            amt = moneyOf(s);
            if (amt <= 0) return null;
        }
        Type dir = directionOf(s);
        if (dir == null) return null;
        String qt = stripMoney(s);
        int qty = qtyOf(qt);
        String item = itemOf(qt).item;
        String who = selfName();
        String player = (!who.isEmpty() && s.contains(who)) ? who : "";
        return new Tx(nowMs, dir, player, item, qty, amt);
    }

    /**
     * Reads the name through class_310.method_1551().field_1724; a null instance, a null
     * field_1724 or any exception gives an empty string.
     */
    private static String selfName() {
        try {
            class_310 c = class_310.method_1551();
            return c != null && c.field_1724 != null ? c.field_1724.method_5477().getString() : "";
        } catch (Throwable t) {
            return "";
        }
    }

    // Keeps the latest money-looking lines that no rule matched; the log file is written at most every 400 ms.
    private static void noteUnmatched(String s, boolean overlay) {
        // Action-bar lines are tagged so they can be told apart in the list and the log.
        String line = (overlay ? "[行动栏] " : "") + s;
        long t = System.currentTimeMillis();
        synchronized (Ledger.class) {
            // The in-memory list keeps the 80 newest lines, dropping the oldest first.
            if (unmatched.size() >= 80) unmatched.remove(0);
            unmatched.add(line);
        }
        // Within 400 ms of the last write the line is kept in memory only.
        if (t - lastUnmatchedAt < 400L) return;
        lastUnmatchedAt = t;
        try {
            Files.createDirectories(dir());
            Files.write(dir().resolve("unmatched.log"),
                    (LocalDateTime.now().withNano(0) + "  " + line + System.lineSeparator())
                            .getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable ignored) {
        }
    }

    /**
     * An item name with its count; qty 0 means no count was found.
     */
    static final class NameHit {
        final String item;
        final int qty;
        NameHit(String v, int q) { item = v; qty = q; }
    }

    /**
     * Tries in order a QTY_SEARCH hit in any segment, a leading count via QTY_ITEM, the whole last
     * segment if short and spaceless, and finally the last space-separated word of 2 to 24
     * characters; the two fallbacks skip connector words. Example: "3 个 钻石" gives 钻石 ×3, "64钻石"
     * gives 钻石 ×64, "钻石剑" gives 钻石剑 with 0.
     */
    private static NameHit hitOf(String s) {
        if (s == null || s.isEmpty()) return new NameHit("", 0);
        for (String seg : s.split("[，,。;；]")) {
            seg = seg.trim();
            if (seg.isEmpty()) continue;
            java.util.regex.Matcher q = QTY_SEARCH.matcher(seg);
            if (q.find()) {
                // Only one alternative matched, so exactly one group of each pair is non-null.
                String num = q.group(1) != null ? q.group(1) : (q.group(3) != null ? q.group(3) : q.group(5));
                String nm = q.group(2) != null ? q.group(2) : (q.group(4) != null ? q.group(4) : q.group(6));
                return new NameHit(cleanItem(nm), parseQty(num, 0));
            }
        }
        Matcher m = QTY_ITEM.matcher(s);
        if (m.matches() && m.group(1) != null) {
            return new NameHit(cleanItem(m.group(2)), parseInt(m.group(1), 0));
        }
        String[] seg = s.trim().split("[，,。;；]");
        String tail = seg[seg.length - 1].trim();
        if (tail.length() <= 24 && !tail.contains(" ") && !CONNECT_ONLY.contains(tail)) return new NameHit(cleanItem(tail), 0);
        String[] tok = tail.split(" +");
        String name = tok[tok.length - 1].trim();
        if (name.length() <= 1 || name.length() > 24 || CONNECT_ONLY.contains(name)) name = "";
        return new NameHit(cleanItem(name), 0);
    }

    /**
     * Words that only link a sentence to its amount; the last-segment and last-word fallbacks in
     * hitOf and the pending-name collection reject them as item names.
     */
    private static final java.util.Set<String> CONNECT_ONLY = new java.util.HashSet<>(java.util.Arrays.asList(
            "入账", "花费", "获得", "收入", "收益", "支付", "扣除", "支出", "共", "合计", "你", "我"));

    private static int qtyOf(String s) {
        return hitOf(s).qty;
    }

    private static NameHit itemOf(String s) {
        return hitOf(s);
    }


    /**
     * HTML escaping is off so characters such as <, > and & in item names are written literally
     * instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Generic list type, so Gson reads each day file back as a List<Tx>.
     */
    private static final java.lang.reflect.Type DAY_TYPE =
            new TypeToken<List<Tx>>() {}.getType();
    private static final DateTimeFormatter D_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Date key in yyyy-MM-dd form to that day's entries; record appends to today's list, and
     * flushAll writes the days named in dirtyDays.
     */
    private static final Map<String, List<Tx>> days = new LinkedHashMap<>();
    private static final java.util.Set<String> dirtyDays = new java.util.LinkedHashSet<>();
    private static final java.util.List<String> unmatched = new java.util.ArrayList<>();
    private static long lastUnmatchedAt;
    /**
     * loaded guards the single load in ensureLoaded, dirty and lastFlush drive the timed flush in
     * tick, and hadWorld holds the previous tick's world state.
     */
    private static boolean loaded;
    private static boolean dirty;
    private static long lastFlush;
    private static boolean hadWorld;

    /**
     * Folder eabal_ledger inside the Fabric config directory; day files, their temporary files and
     * unmatched.log are kept here.
     */
    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("eabal_ledger");
    }

    /**
     * Key for today in the system time zone, in the same form as the day file names.
     */
    public static String today() {
        return LocalDate.now(ZoneId.systemDefault()).format(D_FMT);
    }

    /**
     * Loads at most once per run: loaded is set before any I/O, so a failure is not retried. Only
     * names shaped like ????-??-??.json are read, newest first, and a file that cannot be parsed
     * becomes an empty day.
     */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        try {
            Path d = dir();
            if (!Files.isDirectory(d)) return;
            java.util.List<java.nio.file.Path> fs = new java.util.ArrayList<>();
            try (java.util.stream.Stream<java.nio.file.Path> st = Files.list(d)) {
                st.forEach(entry -> {
                    String n = entry.getFileName().toString();
                    if (!n.endsWith(".json")) return;
                    String base = n.substring(0, n.length() - 5);
                    if (base.length() == 10 && base.charAt(4) == '-' && base.charAt(7) == '-') fs.add(entry);
                });
            }
            // Descending name order is newest first because yyyy-MM-dd sorts lexically by date.
            fs.sort((a, b) -> b.getFileName().toString().compareTo(a.getFileName().toString()));
            int keep = 0;
            for (java.nio.file.Path p : fs) {
                // keep is compared before it is incremented, so files 0 through 120 are loaded and
                // the 122nd ends the loop.
                if (keep++ > 120) break;
                String name = p.getFileName().toString().replace(".json", "");
                try {
                    List<Tx> t = GSON.fromJson(new String(Files.readAllBytes(p), StandardCharsets.UTF_8),
                            DAY_TYPE);
                    days.put(name, t == null ? new ArrayList<>() : t);
                } catch (Throwable ex) {
                    days.put(name, new ArrayList<>());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the stored list itself when the date exists, or an immutable empty list otherwise.
     */
    public static synchronized List<Tx> day(String date) {
        ensureLoaded();
        return days.getOrDefault(date, List.of());
    }

    /**
     * Copies the keys and sorts them newest first.
     */
    public static synchronized List<String> dates() {
        ensureLoaded();
        java.util.List<String> out = new java.util.ArrayList<>(days.keySet());
        out.sort((a, b) -> b.compareTo(a));
        return out;
    }

    /**
     * Signature to last-seen time for duplicate suppression, trimmed to 64 entries by removing the
     * earliest-inserted key.
     */
    private static final java.util.Map<String, Long> recent = new java.util.LinkedHashMap<>();
    private static final long DUP_WINDOW = 2500L;

    /**
     * After duplicate suppression, appends x to today's list, marks the day dirty and sets
     * lastNote; a SALE of 1234 shows "记一笔收入 +1,234（卖出）".
     */
    private static void record(Tx x) {
        ensureLoaded();
        // The same type, item and amount seen again within DUP_WINDOW counts as a repeated message.
        String sig = x.type + "|" + x.item + "|" + x.amount;
        long nowMs = System.currentTimeMillis();
        synchronized (Ledger.class) {
            Long at = recent.get(sig);
            // A repeat within 2.5 s of the last kept copy is dropped without updating its time, so
            // a message seen at 0, 2000 and 4000 ms is recorded at 0 and 4000.
            if (at != null && nowMs - at <= DUP_WINDOW) return;
            recent.put(sig, nowMs);
            while (recent.size() > 64) recent.remove(recent.keySet().iterator().next());
        }
        String dk = today();
        days.computeIfAbsent(dk, k -> new ArrayList<>()).add(x);
        dirty = true;
        synchronized (Ledger.class) { dirtyDays.add(dk); }
        String note = (x.t().income ? "记一笔收入 +" : "记一笔支出 -") + money(x.amount)
                + "（" + x.t().label + "）";
        lastNote = note;
        lastNoteAt = System.currentTimeMillis();
    }

    /**
     * Last confirmation text and the time it was set, written by record and volatile so other
     * threads read the newest values.
     */
    public static volatile String lastNote = "";
    public static volatile long lastNoteAt;

    /**
     * Flushes as soon as the world is left, and otherwise at most every five seconds while there
     * are unsaved entries.
     */
    public static synchronized void tick(class_310 client) {
        boolean inWorld = client != null && client.field_1687 != null && client.field_1724 != null;
        if (hadWorld && !inWorld) flushAll();
        hadWorld = inWorld;
        if (dirty && System.currentTimeMillis() - lastFlush >= 5000L) {
            lastFlush = System.currentTimeMillis();
            flushAll();
        }
    }

    /**
     * Takes and clears the dirty-day set first, then writes each day as JSON to a .tmp file and
     * moves it over the day file, so the day file is only replaced once the full text is on disk.
     */
    public static synchronized void flushAll() {
        java.util.List<String> todo;
        synchronized (Ledger.class) {
            if (dirtyDays.isEmpty()) { dirty = false; return; }
            todo = new java.util.ArrayList<>(dirtyDays);
            dirtyDays.clear();
            dirty = false;
        }
        try {
            Files.createDirectories(dir());
            for (String dk : todo) {
                List<Tx> t = days.get(dk);
                String json = GSON.toJson(t == null ? java.util.List.<Tx>of() : t, DAY_TYPE);
                Path fp = dir().resolve(dk + ".json");
                Path tmp = dir().resolve(dk + ".json.tmp");
                Files.write(tmp, json.getBytes(StandardCharsets.UTF_8));
                Files.move(tmp, fp, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * True while entries are waiting to be written.
     */
    public static synchronized boolean hasPending() {
        synchronized (Ledger.class) { return dirty || !dirtyDays.isEmpty(); }
    }


    /**
     * Totals for one date key; a date with no entries gives a Stats with count 0.
     */
    public static synchronized Stats statsOf(String date) {
        Stats st = new Stats();
        for (Tx x : day(date)) st.add(x);
        return st;
    }

    /**
     * Sums n days ending with today; n of 0 or less gives an empty Stats.
     */
    public static synchronized Stats statsRecentDays(int n) {
        Stats st = new Stats();
        LocalDate d = LocalDate.now(ZoneId.systemDefault());
        for (int i = 0; i < n; i++) {
            for (Tx x : day(d.minusDays(i).format(D_FMT))) st.add(x);
        }
        return st;
    }

    /**
     * Week to date from Monday: getDayOfWeek is 1 for Monday and 7 for Sunday, so on a Wednesday 3
     * days are summed.
     */
    public static Stats weekStats() {
        LocalDate t = LocalDate.now(ZoneId.systemDefault());
        int dow = t.getDayOfWeek().getValue();
        return statsRecentDays(dow);
    }

    /**
     * Month to date: on the 15th, 15 days including today are summed.
     */
    public static Stats monthStats() {
        LocalDate t = LocalDate.now(ZoneId.systemDefault());
        return statsRecentDays(t.getDayOfMonth());
    }

    public static double todayNet() {
        return statsOf(today()).net();
    }

    public static String todayNetLabel() {
        Stats s = statsOf(today());
        // With no entries a placeholder is shown, so an empty day is not displayed as a net of 0.
        if (s.count == 0) return "今日净利润 还没有账";
        return "今日净利润 " + signed(s.net());
    }

    public static String todayNetLabelCompact() {
        Stats s = statsOf(today());
        if (s.count == 0) return "今日净利润 还没有账";
        return "今日净利润 " + compact(s.net());
    }

    /**
     * Shortens large magnitudes with 亿 (1e8) and 万 (1e4): 12345 gives "+1.23万", -250000000 gives
     * "-2.5亿", and 999 stays "+999".
     */
    public static String compact(double v) {
        double a = Math.abs(v);
        String s;
        if (a >= 1e8) s = cut2(a / 1e8) + "亿";
        else if (a >= 1e4) s = cut2(a / 1e4) + "万";
        else s = money(a);
        return (v > 0 ? "+" : v < 0 ? "-" : "") + s;
    }

    /**
     * Two decimals with trailing zeros and a bare point removed: 2.00 gives "2" and 1.50 gives
     * "1.5".
     */
    private static String cut2(double v) {
        String s = String.format("%.2f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Sign followed by the formatted magnitude; zero gets no sign.
     */
    public static String signed(double v) {
        return (v > 0 ? "+" : v < 0 ? "-" : "") + money(Math.abs(v));
    }

    /**
     * Whole values below 1e15 print with grouping and no decimals (1234 gives "1,234"); other
     * values get two decimals (12.5 gives "12.50").
     */
    public static String money(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return String.format("%,d", (long) v);
        return String.format("%,.2f", v);
    }

    public static String hms(long ts) {
        return java.time.Instant.ofEpochMilli(ts)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm"));
    }


    /**
     * Drops commas and clamps the result to 0 through 999,999,999.99; anything unparsable gives 0,
     * which callers treat as no amount.
     */
    static double parseAmount(String s) {
        try {
            double v = Double.parseDouble(s.replace(",", ""));
            return v < 0 ? 0 : Math.min(v, 9.9999999999e8);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Removes every MONEY match, stray currency signs and a trailing unit or total word, then
     * collapses spaces; "购买了 3 个 钻石 共 $30" becomes "购买了 3 个 钻石".
     */
    private static String stripMoney(String s) {
        String out = MONEY.matcher(s).replaceAll(" ");
        out = out.replaceAll("[$￥＄]", " ");
        out = out.replaceAll("(元|块钱|金币|块|共|合计|总计|总额) *$", " ");
        return out.replaceAll(" +", " ").trim();
    }

    /**
     * Returns the first positive amount from any MONEY alternative, so "获得 1,234.5 金币" gives
     * 1234.5; 0 means none was found.
     */
    private static double moneyOf(String s) {
        java.util.regex.Matcher m = MONEY.matcher(s);
        while (m.find()) {
            String g = m.group(1) != null ? m.group(1)
                    : (m.group(2) != null ? m.group(2)
                    : (m.group(3) != null ? m.group(3) : m.group(4)));
            if (g == null) continue;
            double v = parseAmount(g);
            if (v > 0) return v;
        }
        return 0;
    }

    /**
     * Trims and caps names at 128 characters; null becomes an empty string.
     */
    private static String cleanItem(String s) {
        s = s == null ? "" : s.trim();
        return s.length() > 128 ? s.substring(0, 128) : s;
    }

    /**
     * Commas are removed first, so "1,000" gives 1000; anything unparsable gives def.
     */
    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.replace(",", ""));
        } catch (Throwable e) {
            return def;
        }
    }


    /**
     * A copy of the kept unmatched lines, newest first.
     */
    public static synchronized java.util.List<String> unmatchedLines() {
        java.util.List<String> out = new java.util.ArrayList<>(unmatched);
        java.util.Collections.reverse(out);
        return out;
    }


}

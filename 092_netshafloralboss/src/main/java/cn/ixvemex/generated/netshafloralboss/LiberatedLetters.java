/*
 * Writes companion letters as text files to the desktop from the client side, but only while a
 * lease opened by state() is still running. tick() checks at most once a minute, copies the
 * configuration and identity into a Snapshot and hands it to one background thread. On that
 * thread, process() loads a per-player Properties record, updates the absence figures and calls
 * send() for each due birthday, festival, return or random letter before saving. send() skips
 * tokens already marked as sent and writes through DocumentLetters.deliver. logout() stamps
 * lastSeen and clears the session, and a client command edits the stored birthday.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side letters and birthday handling. */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class LiberatedLetters {
  /**
   * A single daemon thread runs every record load and save in order, so two tasks never touch the
   * record file at the same time, and the thread does not keep the process alive.
   */
  private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "Netsha-liberated-letters");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * Set in tick before a task is queued and cleared in that task's finally block, so at most one
   * process() run is queued or running; logout tasks do not check it.
   */
  private static final AtomicBoolean BUSY = new AtomicBoolean();
  private static final Random RANDOM = new Random();
  private static final Map<String, Properties> RECORDS = new HashMap<>();
  private static final Set<String> FAILED = new HashSet<>();
  /**
   * letters.json is parsed on the first body() call and then reused.
   */
  private static JsonObject texts;
  private static String number = "";
  /**
   * The player UUID joined to the ten-digit number; notice() compares against it to drop messages
   * meant for an earlier session.
   */
  private static volatile String activeKey = "";
  /**
   * Epoch-millisecond expiry; ticks after it do nothing until state() renews it.
   */
  private static long lease;
  /**
   * Earliest time of the next check, set 60 s after each check and reset to 0 to force an
   * immediate one.
   */
  private static long checkAt;
  private static Path activeDirectory;
  private static boolean sessionStarted;

  /**
   * process() reads configuration and session values only from this copy taken on the client
   * thread.
   */
  private record Snapshot(Path game, String key, String number, boolean chinese, String birthday,
                          boolean enabled, boolean holidays, int chance, int interval, int limit,
                          boolean first) { }

  /**
   * Only an id of exactly ten digits opens the lease, and each call extends it 20 s from now, so
   * the caller must repeat the call within that window. Any other input zeroes the lease but
   * leaves number unchanged.
   */
  static void state(boolean liberated, String id) {
    if (liberated && id.matches("[0-9]{10}")) {
      number = id;
      lease = System.currentTimeMillis() + 20_000L;
    } else {
      lease = 0L;
    }
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    // Forge fires this event in both START and END phases, and filtering to END runs the check
    // once per tick.
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    Minecraft client = Minecraft.m_91087_();
    long now = System.currentTimeMillis();
    // For example, after state() at time t, ticks keep working until t + 20000 unless they are
    // blocked by checkAt.
    if (client.f_91074_ == null || client.f_91073_ == null || client.m_91104_()
        || now > lease || now < checkAt || !client.f_91074_.m_6084_()) {
      return;
    }
    if (!BUSY.compareAndSet(false, true)) {
      return;
    }
    String key = client.f_91074_.m_20148_() + "-" + number;
    // This is true on the first check after login or when the player or number changes, so the
    // absence is computed once per session.
    boolean first = !sessionStarted || !activeKey.equals(key);
    activeKey = key;
    activeDirectory = client.f_91069_.toPath();
    sessionStarted = true;
    // checkAt is set before the work is queued, so even a failing run waits a full minute.
    checkAt = now + 60_000L;
    Snapshot snapshot = new Snapshot(activeDirectory, key, number,
        client.f_91066_.f_92075_.startsWith("zh_"), NightmareConfig.BIRTHDAY.get(),
        NightmareConfig.DESKTOP_LETTERS.get(), NightmareConfig.FESTIVAL_LETTERS.get(),
        NightmareConfig.LETTER_CHANCE.get(), NightmareConfig.LETTER_INTERVAL.get(),
        NightmareConfig.LETTER_DAILY_LIMIT.get(), first);
    IO.execute(() -> {
      try {
        process(snapshot, now);
      } catch (IOException | RuntimeException ignored) {
        notice(snapshot, "message.netsha.letter_failed");
      } finally {
        BUSY.set(false);
      }
    });
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    // These values are copied before the fields are reset below, because the queued task runs
    // after the reset.
    String key = activeKey;
    Path game = activeDirectory;
    long now = System.currentTimeMillis();
    if (sessionStarted && game != null) {
      IO.execute(() -> {
        try {
          Properties record = load(game, key);
          // If the record is null, nothing is written.
          if (record != null) { put(record, "lastSeen", now); save(game, key, record); }
        } catch (IOException ignored) {
        }
      });
    }
    // The reset makes the next login count as a first check.
    sessionStarted = false;
    activeKey = "";
    activeDirectory = null;
    number = "";
    checkAt = 0L;
    lease = 0L;
  }

  private static Properties load(Path game, String key) throws IOException {
    return DocumentLetters.loadCompanion(DocumentLetters.open(game), key);
  }

  private static void save(Path game, String key, Properties record) throws IOException {
    DocumentLetters.saveCompanion(DocumentLetters.open(game), key, record);
  }

  /**
   * A missing key reads as "0", and unparsable text also yields 0, so 0 stands for never set.
   */
  private static long get(Properties record, String key) {
    try { return Long.parseLong(record.getProperty(key, "0")); }
    catch (NumberFormatException ignored) { return 0L; }
  }

  private static void put(Properties record, String key, long value) {
    record.setProperty(key, Long.toString(value));
  }

  private static void process(Snapshot s, long now) throws IOException {
    Properties record = load(s.game, s.key);
    if (record == null) return;
    ZoneId zone = ZoneId.systemDefault();
    LocalDate today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
    long previous = get(record, "lastSeen");
    // Absence is recorded only on a session's first check after an earlier visit. A return letter
    // is queued only if at least 21,600,000 ms (6 h) have passed; for example, after 8 h,
    // pendingReturn is set to today's date.
    if (s.first && previous > 0L) {
      long days = LetterCalendar.absentDays(previous, now);
      put(record, "absenceDays", days);
      put(record, "absenceStage", LetterCalendar.absenceStage(days));
      if (now - previous >= 6L * 60L * 60L * 1000L) {
        record.setProperty("pendingReturn", today.toString());
      }
    }
    // lastSeen is saved before any sending, so a later failure does not recount the absence.
    put(record, "lastSeen", now);
    save(s.game, s.key, record);
    // Dropping pendingReturn here stops a stale return letter from being sent after letters are
    // turned back on.
    if (!s.enabled) { record.remove("pendingReturn"); save(s.game, s.key, record); return; }
    if (LetterCalendar.birthday(s.birthday, today)) {
      // Tokens include the year, so the birthday letter and each festival letter go out at most
      // once a year; -1 omits the absence line.
      send(s, record, today, "birthday", today.getYear() + "-birthday", -1L);
    }
    if (s.holidays) {
      for (String day : LetterCalendar.festivals(today, zone)) {
        send(s, record, today, day, today.getYear() + "-" + day, -1L);
      }
    }
    // The token is the return date, and pendingReturn is removed only when send() reports success.
    if (record.containsKey("pendingReturn")) {
      String token = record.getProperty("pendingReturn");
      if (send(s, record, today, "absence" + get(record, "absenceStage"),
          "return-" + token, get(record, "absenceDays"))) {
        record.remove("pendingReturn");
      }
    }
    // A roll scheduled more than a day ahead means the clock went back; roll now instead.
    long next = get(record, "nextRoll");
    // The first check only schedules a roll; with an interval of 30 that is now + 1,800,000 ms.
    if (next == 0L) put(record, "nextRoll", now + s.interval * 60_000L);
    else if (now >= next || next - now > 24L * 60L * 60L * 1000L) {
      put(record, "nextRoll", now + s.interval * 60_000L);
      // The daily counter restarts when the stored day differs from today.
      if (!today.toString().equals(record.getProperty("randomDay"))) {
        record.setProperty("randomDay", today.toString());
        put(record, "randomCount", 0L);
      }
      // The limit caps successful random letters per day. nextInt(100) < chance makes chance a
      // percentage, so 25 means about one roll in four. Putting count in the token gives each
      // letter of the day its own marker.
      long count = get(record, "randomCount");
      // The next roll is already scheduled, so a failed send waits for it.
      if (count < s.limit && RANDOM.nextInt(100) < s.chance
          && send(s, record, today, RANDOM.nextBoolean() ? "diary" : "thought",
              "daily-" + today + "-" + count, -1L)) {
        put(record, "randomCount", count + 1L);
      }
    }
    // Drop sent markers from more than two years back.
    int cutoff = today.getYear() - 2;
    // If today's year is Y, the cutoff is Y − 2, and a sent. key whose first "20xx-" year is below
    // that is removed. Keys with no such year are kept.
    record.keySet().removeIf(entry -> { String key = entry.toString();
      if (!key.startsWith("sent.")) return false;
      Matcher years = Pattern.compile("(20\\d{2})-")
          .matcher(key);
      return years.find() && Integer.parseInt(years.group(1)) < cutoff;
    });
    save(s.game, s.key, record);
  }

  /**
   * Each pool entry is a two-element array, with Chinese at index 0 and English at index 1.
   */
  private static String body(Properties record, String category, boolean zh) throws IOException {
    if (texts == null) {
      try (InputStream input = LiberatedLetters.class.getResourceAsStream(
          "/assets/netsha_floral_boss/letters.json")) {
        if (input == null) throw new IOException("Missing letters");
        texts = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
            .getAsJsonObject();
      }
    }
    JsonArray pool = texts.getAsJsonArray(category);
    int last = (int) get(record, "variant." + category);
    int choice = RANDOM.nextInt(pool.size());
    // This avoids repeating the last variant. With size 4 and last = 2, a pick of 2 becomes (3 +
    // r) % 4 with r in 0..2, giving 3, 0 or 1.
    if (pool.size() > 1 && choice == last) choice = (choice + 1
        + RANDOM.nextInt(pool.size() - 1)) % pool.size();
    put(record, "variant." + category, choice);
    return pool.get(choice).getAsJsonArray().get(zh ? 0 : 1).getAsString();
  }

  private static boolean send(Snapshot s, Properties record, LocalDate date, String category,
                              String token, long absence) throws IOException {
    String marker = "sent." + token;
    // An already-sent token counts as success, so callers clear their pending state.
    if (record.containsKey(marker)) return true;
    Path desktop = NightmareLetters.desktop();
    // With no desktop path it returns false, and the caller retries on a later check.
    if (desktop == null) { notice(s, "message.netsha.letter_failed"); return false; }
    String name = "Netsha_" + s.number + "_" + token + ".txt";
    String title = s.chinese ? "Netsha 的来信 · " + date : "A letter from Netsha · " + date;
    String days = absence < 0L ? "" : s.chinese
        ? "距离上次陪伴：" + absence + " 天\n\n" : "Time since our last visit: " + absence + " days\n\n";
    // Cycles through 0..9 and advances only after the record saves successfully.
    int privateTopic = Math.floorMod(get(record, "personalityCursor"), 10);
    String text = title + "\n\n" + days + body(record, category, s.chinese)
        + "\n\n" + SeedPersonality.letter(s.number, s.chinese, privateTopic) + "\n\n——Netsha · "
        + s.number + "\n";
    long cycle = Long.parseLong(record.getProperty("_cycle"));
    if (cycle > 0L) {
      // For a cycle of 3, "..._token.txt" becomes "..._token_3.txt".
      name = name.replaceFirst("\\.txt$", "_" + cycle + ".txt");
    }
    // The delivery id joins the player key and the token, so each letter per player is distinct.
    LetterDelivery.Result result = DocumentLetters.deliver(DocumentLetters.open(s.game), cycle,
        "companion-" + s.key + "-" + token, desktop, name, text);
    if (result == LetterDelivery.Result.RETRY) {
      // Leave the letter unmarked so it is tried again.
      notice(s, "message.netsha.letter_failed");
      return false;
    }
    // Save cursor and marker together; roll both back if the save fails.
    String old = record.getProperty("personalityCursor");
    put(record, "personalityCursor", privateTopic + 1);
    record.setProperty(marker, date.toString());
    try { save(s.game, s.key, record); }
    catch (IOException failed) { record.remove(marker); if (old == null) record.remove("personalityCursor"); else record.setProperty("personalityCursor", old); throw failed; }
    // The notice is queued on the client thread.
    notice(s, "message.netsha.letter_sent"); return true;
  }

  private static void notice(Snapshot s, String key) {
    Minecraft client = Minecraft.m_91087_();
    // The message is dropped if the player is gone or a different session is now active.
    client.execute(() -> { if (client.f_91074_ != null && activeKey.equals(s.key))
      client.f_91074_.m_5661_(Component.m_237115_(key), true); });
  }

  @SubscribeEvent
  public static void commands(RegisterClientCommandsEvent event) {
    // /netsha_birthday shows the stored value or "--"; "clear" empties it; "set <month> <day>"
    // stores MM-DD.
    event.getDispatcher().register(Commands.m_82127_("netsha_birthday")
        .executes(ctx -> { reply("message.netsha.birthday_status",
            NightmareConfig.BIRTHDAY.get().isBlank() ? "--" : NightmareConfig.BIRTHDAY.get()); return 1; })
        .then(Commands.m_82127_("clear").executes(ctx -> {
          NightmareConfig.BIRTHDAY.set(""); NightmareConfig.BIRTHDAY.save();
          reply("message.netsha.birthday_cleared"); return 1;
        }))
        .then(Commands.m_82127_("set").then(Commands.m_82129_("month",
            IntegerArgumentType.integer(1, 12)).then(Commands.m_82129_("day",
            IntegerArgumentType.integer(1, 31)).executes(ctx -> {
              int month = IntegerArgumentType.getInteger(ctx, "month");
              int day = IntegerArgumentType.getInteger(ctx, "day");
              // The arguments allow day 31 for every month, so MonthDay.of rejects impossible
              // pairs such as 4 31 while accepting 2 29.
              try { MonthDay.of(month, day); }
              catch (DateTimeException invalid) {
                reply("message.netsha.birthday_invalid"); return 0; }
              // Month 3, day 7 is stored as "03-07".
              String value = String.format(Locale.ROOT, "%02d-%02d", month, day);
              NightmareConfig.BIRTHDAY.set(value); NightmareConfig.BIRTHDAY.save();
              // Zeroing checkAt makes the next tick inside an active lease check right away, so a
              // birthday set for today can be sent at once.
              checkAt = 0L; reply("message.netsha.birthday_saved", value); return 1; })))));
  }

  private static void reply(String key, Object... args) {
    LocalPlayer player = Minecraft.m_91087_().f_91074_;
    // Without a player, nothing is shown.
    if (player != null) player.m_213846_(Component.m_237110_(key, args));
  }

  private LiberatedLetters() { }
}

/*
 * Maps a ten-digit number to a personality: digit i picks one of ten entries in topic i. Each
 * entry holds a short answer and a spoken line, in both Chinese and English. The table is read
 * once from a bundled JSON resource when the class initializes. The player helpers get the number
 * from FinaleMemory.identity and fall back to lore dialogue when there is none.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class SeedPersonality {
    /**
     * Entry i names the JSON array used for topic i, and QUESTIONS holds the matching question at
     * the same index.
     */
    static final String[] CATEGORIES = {"beer", "flower", "month", "charm", "horse",
            "oath", "leisure", "ritual", "birthplace", "dream"};
    static final String[] QUESTIONS = {"你喜欢哪种啤酒？", "你最喜欢什么花？", "你的生日在哪个月？",
            "你戴着什么护符？", "你的马叫什么名字？", "你的骑士誓言是什么？",
            "休息日喜欢做什么？", "战前有什么小仪式？", "你在哪里发芽？", "你有什么梦想？"};

    private record Entry(String zh, String en, String sayZh, String sayEn) {}
    private static final List<List<Entry>> ENTRIES = load();

    /**
     * A missing array, a wrong row count or a missing field ends in IllegalStateException. Because
     * this runs during static initialization, that failure leaves the class unusable.
     */
    private static List<List<Entry>> load() {
        try (InputStream in = SeedPersonality.class
                .getResourceAsStream("/assets/netsha_floral_boss/seed_personality.json")) {
            if (in == null) throw new IOException("Missing seed personality");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<List<Entry>> result = new ArrayList<>();
            for (String category : CATEGORIES) {
                JsonArray rows = root.getAsJsonArray(category);
                // Exactly ten rows are required because a single decimal digit indexes them.
                if (rows == null || rows.size() != 10) {
                    throw new IOException("Invalid trait: " + category);
                }
                List<Entry> values = new ArrayList<>();
                for (JsonElement value : rows) {
                    JsonObject row = value.getAsJsonObject();
                    values.add(new Entry(row.get("zh").getAsString(), row.get("en").getAsString(),
                            row.get("say_zh").getAsString(), row.get("say_en").getAsString()));
                }
                result.add(List.copyOf(values));
            }
            return List.copyOf(result);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Unable to load Netsha personality", e);
        }
    }

    static int digit(String number, int position) { return SeedNumber.digit(number, position); }

    static String line(String number, int topic, boolean chinese) {
        // The topic picks the category, and the number's digit at that same position picks the
        // row. For example, 4829103756 with topic 1 selects row 8 of the flower list.
        Entry entry = ENTRIES.get(topic).get(digit(number, topic));
        return chinese ? entry.sayZh : entry.sayEn;
    }

    static String answer(String number, int topic, boolean chinese) {
        Entry entry = ENTRIES.get(topic).get(digit(number, topic));
        return chinese ? entry.zh : entry.en;
    }

    static String line(ServerPlayer player, int topic) {
        String id = FinaleMemory.identity(player);
        // Uses the first lore line when the player has no stored number.
        return id == null ? ExpandedDialogue.pool("lore")[0] : line(id, topic, true);
    }

    static String daily(ServerPlayer player) {
        // Picks 0 to 3 evenly. Half the time the result is a personality line on a random topic;
        // otherwise it is a LiberatedLife line from the lore pool or the friend pool.
        int pick = player.m_217043_().m_188503_(4);
        return pick < 2 ? line(player, player.m_217043_().m_188503_(10))
                : LiberatedLife.line(player, pick == 2
                        ? ExpandedDialogue.pool("lore") : LiberatedDialogue.FRIEND);
    }

    static boolean favoriteFlower(ServerPlayer player,
                                  ItemStack stack) {
        String number = FinaleMemory.identity(player); if (number == null) return false;
        Item[] flowers = {
                Items.f_41939_, Items.f_41940_, Items.f_41941_, Items.f_41942_,
                Items.f_41943_, Items.f_41944_, Items.f_41948_, Items.f_41949_,
                Items.f_41950_, Items.f_41939_
        };
        // Digit 1, the flower topic, chooses which item counts as the favorite.
        return stack.m_150930_(flowers[digit(number, 1)]);
    }

    static String letter(String number, boolean chinese, int topic) {
        // floorMod wraps any topic into 0 to 9, so 12 gives 2 and -1 gives 9.
        return line(number, Math.floorMod(topic, 10), chinese);
    }

    private SeedPersonality() {}
}

/*
 * Builds a lowercase word-to-item-ID map and answers lookups from it. rebuild walks each id of
 * BuiltInRegistries.f_257033_ and adds the zh_cn translation of the item's key with its pinyin
 * forms. It then adds the ID, its path, the path with spaces and the text m_6834_ returns for the
 * key, reading each zh_cn file once per namespace per pass. add never overwrites, so the first
 * item to claim a word keeps it and registry order decides clashes. resolve tries exact and
 * plural-trimmed forms, then substring matches for direct speech.
 */
package cn.ixvemex.generated.modid2324chatvilla.dict;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 物品词库：词 → 物品 ID（如 "minecraft:apple"）。
 *
 * 中文词条取自类路径上各命名空间的 zh_cn 语言文件（assets/&lt;ns&gt;/lang/zh_cn.json），
 * 再派生全拼与首字母（pingguo / pg）；自动词条是物品 ID、ID 路径（下划线也可写成空格）和英文名。
 */
public final class ItemDictionary {

    /**
     * Created eagerly, so the constructor's rebuild runs when this class is first loaded and
     * reflects the registry at that moment; later calls to rebuild refresh it.
     */
    public static final ItemDictionary INSTANCE = new ItemDictionary();

    private final Map<String, String> words = new HashMap<>();
    /**
     * Each rebuild resets and refills these. builtin counts zh_cn names that were new, vanilla
     * counts the subset in the minecraft namespace, and auto counts every other new word.
     */
    private int builtin;
    private int vanilla;
    private int auto;

    private ItemDictionary() {
        rebuild();
    }

    /** 查词；direct（直呼村民）时允许整句里含着一个已知词。查不到返回 null。 */
    public String resolve(String query, boolean direct) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        // English plurals: "apples" and "torches" fall back to "apple" and "torch".
        for (String w : new String[]{q, q.endsWith("s") ? q.substring(0, q.length() - 1) : q,
                q.endsWith("es") ? q.substring(0, q.length() - 2) : q}) {
            // For "torches" the tries are "torches", "torche", then "torch". A query not ending in
            // s or es just repeats itself.
            if (words.containsKey(w)) return words.get(w);
        }
        String best = null;
        if (direct) {
            for (String w : words.keySet()) {
                // The longest known word of two or more characters inside the query wins. Words of
                // equal length go to whichever the HashMap iterates first.
                if (w.length() >= 2 && q.contains(w) && (best == null || w.length() > best.length())) best = w;
            }
        }
        return best == null ? null : words.get(best);
    }

    public ItemStack baseStack(String key, Level level) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(key)));
    }

    /** 重扫注册表与语言文件。 */
    public void rebuild() {
        words.clear();
        builtin = vanilla = auto = 0;
        Map<String, JsonObject> zh = new HashMap<>();
        for (ResourceLocation id : BuiltInRegistries.f_257033_.m_6566_()) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            String key = id.toString();
            String ns = id.m_135827_();
            String desc = item.m_5524_();
            JsonObject lang = zh.computeIfAbsent(ns, ItemDictionary::readZhCn);
            // Pinyin is derived only when the Chinese name itself was new, so a name already owned
            // by another item adds neither pinyin nor counts.
            if (lang.has(desc) && add(lang.get(desc).getAsString(), key)) {
                builtin++;
                if ("minecraft".equals(ns)) vanilla++;
                for (String py : pinyin(lang.get(desc).getAsString())) {
                    if (add(py, key)) auto++;
                }
            }
            String english = Language.m_128107_().m_6834_(desc);
            for (String w : new String[]{key, id.m_135815_(), id.m_135815_().replace('_', ' '), english}) {
                // A candidate equal to the translation key is skipped, so desc itself is never
                // stored as a word.
                if (!w.equals(desc) && add(w, key)) auto++;
            }
        }
    }

    /** 全拼与首字母：苹果 → pingguo, pg；非汉字原样保留。 */
    private static String[] pinyin(String cn) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (char c : cn.toCharArray()) {
            String[] py;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                py = null;
            }
            // Only the first reading of a character with several is used. A null or empty result,
            // or a format error, keeps the character itself, so a digit 2 adds "2" to both
            // strings.
            String s = py != null && py.length > 0 ? py[0] : String.valueOf(c);
            full.append(s);
            initials.append(s.charAt(0));
        }
        return new String[]{full.toString(), initials.toString()};
    }

    private boolean add(String word, String key) {
        // Returns true only for a new word and keeps any existing mapping; first-come ownership
        // and the counters both rely on this.
        return words.putIfAbsent(word.toLowerCase(Locale.ROOT), key) == null;
    }

    private static JsonObject readZhCn(String namespace) {
        // Any read or parse failure, or a root that is not an object, yields an empty object, so
        // that namespace contributes only the automatic words.
        try (InputStream in = ItemDictionary.class.getClassLoader()
                .getResourceAsStream("assets/" + namespace + "/lang/zh_cn.json")) {
            return in == null ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    public int builtinCount() {
        return builtin;
    }

    public int vanillaCount() {
        return vanilla;
    }

    public int autoCount() {
        return auto;
    }
}

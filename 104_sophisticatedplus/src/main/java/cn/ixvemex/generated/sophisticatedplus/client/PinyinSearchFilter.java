/*
 * Turns a search string into an ItemStack predicate: the trimmed query is split on whitespace, and
 * a stack passes only if every term matches. A term matches the stack's m_41786_ text, or with a
 * leading # any of its tooltip lines. It matches either as a case-insensitive substring or through
 * PinyinConverter's matching against that text's pinyin data. Pinyin data is cached per lowercased
 * text in a static map that is kept bounded by clearing it.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 物品搜索过滤：按空白分词，所有词均需匹配名称（或以 # 开头时匹配提示文本），支持拼音匹配。
 */
public final class PinyinSearchFilter {
    private PinyinSearchFilter() {}

    private static final int MAX_CACHE_ENTRIES = 4096;
    private static final Map<String, PinyinConverter.PinyinData> NAME_CACHE = new HashMap<>();

    public static Predicate<ItemStack> buildFilter(String query) {
        String normalized = query.trim();
        if (normalized.isEmpty()) {
            // A blank query accepts every stack, including ones for which m_41619_ is true;
            // non-blank filters reject those.
            return stack -> true;
        }

        List<Predicate<ItemStack>> filters = new ArrayList<>();
        // Trimming first means split yields no empty terms: "iron  #ore" becomes iron and #ore,
        // and both must match.
        for (String part : normalized.split("\\s+")) {
            filters.add(termFilter(part));
        }
        return stack -> !stack.m_41619_() && filters.stream().allMatch(filter -> filter.test(stack));
    }

    private static Predicate<ItemStack> termFilter(String query) {
        // A lone # gives an empty term, which every tooltip line contains, so it passes any stack
        // with at least one tooltip line.
        boolean tooltip = query.startsWith("#");
        String source = tooltip ? query.substring(1) : query;
        String nativeQuery = source.toLowerCase(Locale.ROOT);
        String pinyinQuery = PinyinConverter.normalize(source);

        if (tooltip) {
            return stack -> matchesTooltip(stack, nativeQuery, pinyinQuery);
        }
        // The text is fetched at each test rather than when the filter is built.
        return stack -> matchesText(stack.m_41786_().getString(), nativeQuery, pinyinQuery);
    }

    private static boolean matchesTooltip(ItemStack stack, String nativeQuery, String pinyinQuery) {
        // The tooltip list is built anew on every test and scanned until one line matches.
        for (Component line : Screen.m_280152_(Minecraft.m_91087_(), stack)) {
            if (matchesText(line.getString(), nativeQuery, pinyinQuery)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesText(String text, String nativeQuery, String pinyinQuery) {
        String nativeText = text.toLowerCase(Locale.ROOT);
        // Pinyin conversion runs only when the plain substring test fails, and its cache key is
        // the lowercased text.
        return nativeText.contains(nativeQuery) || getPinyinData(nativeText).matches(pinyinQuery);
    }

    private static PinyinConverter.PinyinData getPinyinData(String name) {
        PinyinConverter.PinyinData cached = NAME_CACHE.get(name);
        if (cached != null) return cached;

        PinyinConverter.PinyinData data = PinyinConverter.convert(name);
        // 缓存满时整体清空，避免无限增长
        if (NAME_CACHE.size() >= MAX_CACHE_ENTRIES) {
            NAME_CACHE.clear();
        }
        NAME_CACHE.put(name, data);
        return data;
    }
}

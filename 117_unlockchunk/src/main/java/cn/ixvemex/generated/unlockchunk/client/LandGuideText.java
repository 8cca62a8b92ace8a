/*
 * Turns translation keys under the guide.unlockchunk prefix into plain strings for the guide
 * screen, using Component.translatable(...).getString(). Page lists are built from numbered keys:
 * items 1–10 and tutorial 1–12, where each entry pairs a ".title" key with a ".body" key. Tutorial
 * entry 2 also passes three AdminConfig price values into its body as format arguments. Every
 * other method resolves one fixed key, some with integer arguments, so each call gives text in the
 * language active at that moment.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.AdminConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 指南各页签与按钮的文案，全部走语言键 guide.unlockchunk.*（可随资源包汉化）。
 * 纯显示，不参与服务器逻辑。
 */
@OnlyIn(Dist.CLIENT)
final class LandGuideText {
    private LandGuideText() {
    }

    /** 一条指南：小标题 + 正文。 */
    record Entry(String title, String body) {
    }

    /**
     * Prepends the shared prefix, so "items.3" becomes "guide.unlockchunk.items.3".
     */
    private static String key(String path) {
        return "guide.unlockchunk." + path;
    }

    /**
     * Both halves are resolved at once with getString(), so the record holds finished text rather
     * than components.
     */
    private static Entry entry(String path) {
        return new Entry(Component.translatable(key(path + ".title")).getString(),
                Component.translatable(key(path + ".body")).getString());
    }

    // ---- 页签 1：认识这些方块 ----
    /** 第 1 页的 10 件登记条目。 */
    static List<Entry> items() {
        // Builds a new list on every call. For example, i = 3 reads items.3.title and
        // items.3.body.
        List<Entry> list = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            list.add(entry("items." + i));
        }
        return list;
    }

    // ---- 页签 3：怎么玩 ----
    static List<Entry> tutorial() {
        List<Entry> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Entry 2 bypasses entry() because its body needs arguments. basePrice, distanceStep
            // and perUnlockIncrement fill the translation's placeholders in that order, and they
            // are read at call time, so the text follows the current config.
            if (i == 2) {
                // 第 2 项正文带入当前的价格配置
                list.add(new Entry(Component.translatable(key("tutorial.2.title")).getString(),
                        Component.translatable(key("tutorial.2.body"),
                                AdminConfig.basePrice(), AdminConfig.distanceStep(), AdminConfig.perUnlockIncrement()).getString()));
            } else {
                list.add(entry("tutorial." + i));
            }
        }
        return list;
    }

    // ---- 页签与按钮 ----
    static String tabItems() {
        return Component.translatable(key("tab.items")).getString();
    }

    static String tabPrices() {
        return Component.translatable(key("tab.prices")).getString();
    }

    static String tabTutorial() {
        return Component.translatable(key("tab.tutorial")).getString();
    }

    static String title() {
        return Component.translatable(key("title")).getString();
    }

    static String scrollHint() {
        return Component.translatable(key("hint.scroll")).getString();
    }

    static String closeButton() {
        return Component.translatable(key("hint.close")).getString();
    }

    static String mapButton() {
        return Component.translatable(key("map_button")).getString();
    }

    static String searchHint() {
        return Component.translatable(key("search")).getString();
    }

    static String priceEmpty() {
        return Component.translatable(key("price.empty")).getString();
    }

    /**
     * The count is the single format argument of price.note. priceCount works the same way, and
     * priceFiltered fills shown first, then total.
     */
    static String priceNote(int count) {
        return Component.translatable(key("price.note"), count).getString();
    }

    static String priceCount(int count) {
        return Component.translatable(key("price.count"), count).getString();
    }

    static String priceFiltered(int shown, int total) {
        return Component.translatable(key("price.filtered"), shown, total).getString();
    }
}

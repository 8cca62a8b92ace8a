/*
 * Resolves icon keys to IconInfo from three sources: built-in names, "u:" keys for PNG files under
 * QuickMenuPlus.TEXTURE_DIR, and "i:" keys for item ids. ensureLoaded triggers rescan once. rescan
 * loads the built-in images through client.method_1478() and the user PNGs from disk, registers
 * each image with the texture manager under a mod_c04a43a3 id, releases user textures that have
 * disappeared, and then swaps in the new table. Item icons never enter ICONS: they are resolved
 * from the class_7923.field_41178 registry into ITEM_CACHE, ITEM_INFO_CACHE and the ALL_ITEMS
 * catalog, all of which rescan clears. All shared state is accessed under the IconManager.class
 * lock, through static synchronized methods or explicit blocks.
 */
package cn.ixvemex.generated.modc04a43a3.data;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1074;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_7923;

/**
 * 按钮图标管理。图标来源：
 *
 * <ul>
 *   <li>内置图标：打包在 assets/mod_c04a43a3/textures/icon/ 下，经资源管理器加载注册。</li>
 *   <li>贴图目录：QuickMenuPlus.TEXTURE_DIR 下的 .png，自动扫描注册到原版纹理管理器。
 *       支持子目录分组，相对路径（不含扩展名，/ 分隔）加上 u: 前缀即该图标的键。</li>
 *   <li>原版物品：i: 加物品 id。</li>
 * </ul>
 */
public final class IconManager {

  /** 一张图标：标识、显示名、贴图 id 与实际像素尺寸。 */
  public record IconInfo(class_2960 id, String key, String display, int width, int height) {
  }

  /** 内置图标名。 */
  public static final List<String> BUILTIN_NAMES = List.of(
      "default", "home", "sword", "chest", "potion");

  /** 用户图标的键前缀，其后接相对路径。 */
  public static final String USER_PREFIX = "u:";

  /** 原版物品图标的键前缀，其后接物品 id（如 i:minecraft:diamond_sword）。 */
  public static final String ITEM_PREFIX = "i:";

  /**
   * Insertion order is the built-ins in BUILTIN_NAMES order, followed by the user PNGs in sorted
   * path order; only rescan rebuilds it.
   */
  private static final Map<String, IconInfo> ICONS = new LinkedHashMap<>();

  /** 物品键 → 物品栈缓存，避免重复解析注册表。 */
  private static final Map<String, class_1799> ITEM_CACHE = new HashMap<>();

  /** 物品键 → 图标信息缓存。 */
  private static final Map<String, IconInfo> ITEM_INFO_CACHE = new HashMap<>();

  /** 按键排序的全部物品图标缓存。 */
  private static List<IconInfo> ALL_ITEMS = List.of();

  /**
   * Set before scanning, so ensureLoaded scans at most once, even if that scan fails; any later
   * refresh has to call rescan directly.
   */
  private static boolean loaded = false;

  private IconManager() {
  }

  /** 首次使用时懒加载。 */
  public static synchronized void ensureLoaded(class_310 client) {
    if (loaded) {
      return;
    }
    loaded = true;
    rescan(client);
  }

  /** 重新扫描贴图目录并重建图标表。 */
  public static synchronized void rescan(class_310 client) {
    // 物品缓存一并清空
    ITEM_CACHE.clear();
    // Cleared along with the icon table, so item stacks and names are resolved again after a
    // rescan.
    ITEM_INFO_CACHE.clear();
    ALL_ITEMS = List.of();
    class_1060 textureManager = client.method_1531();
    Map<String, IconInfo> next = new LinkedHashMap<>();

    // 内置
    for (String name : BUILTIN_NAMES) {
      IconInfo info = registerBuiltin(client, textureManager, name);
      if (info != null) {
        next.put(info.key(), info);
      }
    }

    // 用户贴图目录
    Path root = QuickMenuPlus.TEXTURE_DIR;
    // A missing or non-directory root just skips user icons; the built-ins still load.
    if (root != null && Files.isDirectory(root)) {
      try (Stream<Path> walk = Files.walk(root)) {
        List<Path> pngs = walk
            .filter(Files::isRegularFile)
            .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
            .sorted()
            .toList();
        for (Path png : pngs) {
          // Backslashes are normalized so keys look the same on every platform; for example,
          // "tools\Pick Axe.png" gives the key "u:tools/Pick Axe".
          String rel = root.relativize(png).toString().replace('\\', '/');
          String key = USER_PREFIX + stripExtension(rel);
          IconInfo info = registerUser(textureManager, png, key);
          if (info != null) {
            next.put(key, info);
          }
        }
      } catch (Exception e) {
        System.err.println("[quickmenu_plus] 扫描贴图目录失败: " + e);
      }
    }

    // 注销已不存在的用户贴图
    Set<class_2960> alive = new HashSet<>();
    for (IconInfo info : next.values()) {
      alive.add(info.id());
    }
    for (IconInfo old : ICONS.values()) {
      if (old.key().startsWith(USER_PREFIX) && !alive.contains(old.id())) {
        textureManager.method_4615(old.id());
      }
    }

    // Swapped in only after all registration is done, while holding the lock, so readers never see
    // a half-built table.
    ICONS.clear();
    ICONS.putAll(next);
  }

  private static IconInfo registerBuiltin(class_310 client, class_1060 tm, String name) {
    // Read from the textures/icon path but registered under a separate icon/builtin id.
    class_2960 source = class_2960.method_60655("mod_c04a43a3", "textures/icon/" + name + ".png");
    class_2960 texId = class_2960.method_60655("mod_c04a43a3", "icon/builtin/" + name);
    Optional<class_3298> resource = client.method_1478().method_14486(source);
    // A missing resource leaves the name out of ICONS, so get() falls back to the default icon for
    // it.
    if (resource.isEmpty()) {
      return null;
    }
    try (InputStream in = resource.get().method_14482()) {
      class_1011 image = class_1011.method_4309(in);
      IconInfo info = new IconInfo(texId, name, name, image.method_4307(), image.method_4323());
      tm.method_4616(texId, new class_1043(image));
      return info;
    } catch (Exception e) {
      System.err.println("[quickmenu_plus] 内置图标加载失败 " + name + ": " + e);
    }
    return null;
  }

  private static IconInfo registerUser(class_1060 tm, Path png, String key) {
    // The id comes from the sanitized relative path, e.g. "u:Tools/Pick Axe" becomes
    // "icon/user/tools/pick_axe".
    class_2960 texId = class_2960.method_60655("mod_c04a43a3",
        "icon/user/" + sanitize(key.substring(USER_PREFIX.length())));
    try (InputStream in = Files.newInputStream(png)) {
      class_1011 image = class_1011.method_4309(in);
      // 显示名用不含扩展名的文件名
      String fileName = png.getFileName().toString();
      // Uses the file name only, without its folder: "tools/Pick Axe.png" is shown as "Pick Axe".
      String display = stripExtension(fileName);
      IconInfo info = new IconInfo(texId, key, display, image.method_4307(), image.method_4323());
      tm.method_4616(texId, new class_1043(image));
      return info;
    } catch (Exception e) {
      System.err.println("[quickmenu_plus] 贴图加载失败 " + png + ": " + e);
    }
    return null;
  }

  /**
   * 图标的显示名。物品图标用物品名，内置图标有语言条目时走语言条目，其余用原始文件名。
   */
  public static class_2561 displayText(IconInfo info) {
    if (info == null) {
      return class_2561.method_43473();
    }
    if (isItemKey(info.key())) {
      class_1799 stack = itemStack(info.key());
      // An empty stack, meaning an unknown item, falls back to the stored display text.
      return stack.method_7960() ? class_2561.method_43470(info.display()) : stack.method_7964();
    }
    // Built-ins use the language entry "icon.mod_c04a43a3.<key>" only when method_4663 reports
    // that it exists; user icons always show their file name.
    if (!info.key().startsWith(USER_PREFIX)) {
      String key = "icon.mod_c04a43a3." + info.key();
      if (class_1074.method_4663(key)) {
        return class_2561.method_43471(key);
      }
    }
    return class_2561.method_43470(info.display());
  }

  /** 按键取图标；找不到退回默认图。 */
  public static IconInfo get(class_310 client, String key) {
    // 物品图标按物品现取，不进贴图表
    if (isItemKey(key)) {
      IconInfo item = itemInfo(key);
      if (item != null) {
        return item;
      }
    }
    ensureLoaded(client);
    if (key != null) {
      IconInfo info = ICONS.get(key);
      if (info != null) {
        return info;
      }
    }
    // Fallback chain: the exact key, then the "default" entry, then a synthetic 16x16 info whose
    // id is null when even the default built-in failed to load.
    IconInfo fallback = ICONS.get("default");
    if (fallback != null) {
      return fallback;
    }
    return new IconInfo(null, "default", "default", 16, 16);
  }

  /** 全部图标：用户贴图在前，内置在后。 */
  public static List<IconInfo> all(class_310 client) {
    // Item icons are not included here; users are sorted by display name and built-ins by key.
    ensureLoaded(client);
    List<IconInfo> users = new ArrayList<>();
    List<IconInfo> builtins = new ArrayList<>();
    for (IconInfo info : ICONS.values()) {
      (info.key().startsWith(USER_PREFIX) ? users : builtins).add(info);
    }
    users.sort(Comparator.comparing(IconInfo::display));
    builtins.sort(Comparator.comparing(IconInfo::key));
    List<IconInfo> all = new ArrayList<>(users);
    all.addAll(builtins);
    return all;
  }

  /* ===== 原版物品图标 ===== */

  public static boolean isItemKey(String key) {
    return key != null && key.startsWith(ITEM_PREFIX);
  }

  /** 取物品键对应的栈（未命中/非法返回空栈）。 */
  public static class_1799 itemStack(String key) {
    if (!isItemKey(key)) {
      return class_1799.field_8037;
    }
    class_1799 stack;
    synchronized (IconManager.class) {
      stack = itemStackLocked(key);
    }
    return stack;
  }

  /** 须在持有 IconManager.class 锁时调用。 */
  private static class_1799 itemStackLocked(String key) {
    // Caches misses as well as hits, so an invalid id is parsed only once until the next rescan.
    return ITEM_CACHE.computeIfAbsent(key, k -> {
      class_2960 id = class_2960.method_12829(k.substring(ITEM_PREFIX.length()));
      if (id == null) {
        return class_1799.field_8037;
      }
      try {
        class_1792 item = class_7923.field_41178.method_63535(id);
        if (item == null) {
          return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(item);
        // An empty result is normalized to the field_8037 constant, so callers only need
        // method_7960 to detect a miss.
        return stack.method_7960() ? class_1799.field_8037 : stack;
      } catch (Exception e) {
        System.err.println("[quickmenu_plus] 原版物品加载失败 " + k + ": " + e);
        return class_1799.field_8037;
      }
    });
  }

  /** 物品键对应的图标信息；无效物品返回 null。 */
  public static IconInfo itemInfo(String key) {
    // Invalid items return null and are not stored here, but the stack cache still keeps the retry
    // cheap.
    synchronized (IconManager.class) {
      IconInfo cached = ITEM_INFO_CACHE.get(key);
      if (cached != null) {
        return cached;
      }
      class_1799 stack = itemStackLocked(key);
      if (stack.method_7960()) {
        return null;
      }
      String display;
      try {
        display = stack.method_7964().getString();
      } catch (Exception e) {
        // If resolving the name throws, the id text is used instead: "i:minecraft:stone" is shown
        // as "minecraft:stone".
        display = key.substring(ITEM_PREFIX.length());
      }
      // Item infos have no texture id and a fixed size of 16x16.
      IconInfo info = new IconInfo(null, key, display, 16, 16);
      ITEM_INFO_CACHE.put(key, info);
      return info;
    }
  }

  /** 注册表里所有原版物品，按查询词过滤（命名空间 + 路径 + 显示名子串）。 */
  public static List<IconInfo> allItems(String query) {
    // The query is trimmed and lowercased; an empty query returns the whole immutable catalog as
    // it is.
    String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
    List<IconInfo> source = itemCatalog();
    if (q.isEmpty()) {
      return source;
    }
    List<IconInfo> list = new ArrayList<>();
    for (IconInfo info : source) {
      // Matches against the full id, its path after the colon, or the display name; for example,
      // "sword" matches "minecraft:diamond_sword".
      String idText = info.key().substring(ITEM_PREFIX.length()).toLowerCase(Locale.ROOT);
      String path = idText;
      int colon = idText.indexOf(':');
      if (colon >= 0) {
        path = idText.substring(colon + 1);
      }
      if (idText.contains(q) || path.contains(q)
          || info.display().toLowerCase(Locale.ROOT).contains(q)) {
        list.add(info);
      }
    }
    return list;
  }

  private static synchronized List<IconInfo> itemCatalog() {
    // An empty catalog counts as not built yet, so if reading the registry failed or produced
    // nothing, it is tried again on the next call.
    if (!ALL_ITEMS.isEmpty()) {
      return ALL_ITEMS;
    }
    List<IconInfo> list = new ArrayList<>();
    try {
      // Works on a snapshot of the registry ids. Calling itemInfo inside this synchronized method
      // works because Java monitors are reentrant.
      for (class_2960 id : List.copyOf(class_7923.field_41178.method_10235())) {
        IconInfo info = itemInfo(ITEM_PREFIX + id);
        if (info != null) {
          list.add(info);
        }
      }
    } catch (Exception e) {
      System.err.println("[quickmenu_plus] 读取原版物品列表失败: " + e);
    }
    list.sort(Comparator.comparing(IconInfo::key));
    ALL_ITEMS = List.copyOf(list);
    return ALL_ITEMS;
  }

  /* ===== 工具 ===== */

  private static String stripExtension(String rel) {
    // dot > 0 keeps names that begin with a dot intact: ".png" stays ".png", while "a/b.png"
    // becomes "a/b".
    int dot = rel.lastIndexOf('.');
    return dot > 0 ? rel.substring(0, dot) : rel;
  }

  /** 转小写，并把 id 不允许的字符替换为下划线。 */
  private static String sanitize(String rel) {
    // Example: "Tools/Pick Axe" becomes "tools/pick_axe"; slashes, dots, underscores and hyphens
    // are kept.
    StringBuilder sb = new StringBuilder(rel.toLowerCase(Locale.ROOT));
    for (int i = 0; i < sb.length(); i++) {
      char c = sb.charAt(i);
      boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
          || c == '/' || c == '.' || c == '_' || c == '-';
      if (!ok) {
        sb.setCharAt(i, '_');
      }
    }
    return sb.toString();
  }
}

/*
 * Keeps one float per entity UUID in a static concurrent map, storing beside each value the
 * bitwise complement of its float bits so a later read can tell whether the pair still agrees. get
 * and repairIfTampered both rely on that check, put always writes a matching pair, and every
 * method treats a null id as absent instead of passing it to the map.
 */
package cn.ixvemex.generated.bboss9;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按实体 UUID 保存黑日的血池数值，每格附带一份校验镜像。
 */
public final class BlackSunCoreStore {

    /** 存 (值, 值的位模式取反)；两者对得上才认作完整。 */
    private record Entry(float value, int mirror) {
        /**
         * For 1.0f the bits are 0x3F800000, so the mirror must be 0xC07FFFFF.
         */
        boolean intact() {
            return mirror == ~Float.floatToIntBits(value);
        }
    }

    private static final Map<UUID, Entry> POOLS = new ConcurrentHashMap<>();

    private BlackSunCoreStore() {
    }

    private static Entry entry(float v) {
        return new Entry(v, ~Float.floatToIntBits(v));
    }

    public static void put(UUID id, float value) {
        if (id != null) {
            POOLS.put(id, entry(value));
        }
    }

    /**
     * 有完整记录就返回记录的值；没有记录或校验不过时返回 fallbackHealth。
     */
    public static float get(UUID id, float fallbackHealth) {
        Entry e = id == null ? null : POOLS.get(id);
        // A missing entry and a mismatched one both yield fallbackHealth, so callers cannot tell
        // them apart here; has() answers true for any present entry, intact or not.
        return e != null && e.intact() ? e.value() : fallbackHealth;
    }

    public static boolean has(UUID id) {
        return id != null && POOLS.containsKey(id);
    }

    /**
     * 记录存在但校验不过时用 truth 重写；返回是否修过。
     */
    public static boolean repairIfTampered(UUID id, float truth) {
        if (id == null) {
            return false;
        }
        Entry e = POOLS.get(id);
        // Absent ids are not created here; only an existing mismatched entry is overwritten with
        // truth.
        if (e != null && !e.intact()) {
            POOLS.put(id, entry(truth));
            return true;
        }
        return false;
    }

    public static void remove(UUID id) {
        if (id != null) {
            POOLS.remove(id);
        }
    }

    public static int size() {
        return POOLS.size();
    }
}

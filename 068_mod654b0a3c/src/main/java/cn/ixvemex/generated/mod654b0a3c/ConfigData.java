/*
 * Holds a copy of the vein, planting and area settings that can be written to JSON and read back,
 * so it can travel inside a packet. snapshot reads the live VeinConfig values into a new instance,
 * and applyToConfig writes an instance back, clamping each number into its allowed range.
 * applyToConfig first asks matchesCurrent, which compares every field after the same clamping, and
 * returns early when nothing differs. fromJson only overwrites the defaults for keys that are
 * present, and on any parse or type error it returns a snapshot of the current config instead.
 */
package cn.ixvemex.generated.mod654b0a3c;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 跨端可传输的配置快照，以 JSON 字符串形式在网络包中传递。
 */
public class ConfigData {

    /**
     * The field initialisers are the values fromJson keeps for any key missing from the JSON.
     */
    public boolean enable = true;
    public boolean whitelistOn = false;
    public boolean allBlocks = false;
    /**
     * Order matters: sameWhitelist compares position by position, so the same ids in a different
     * order count as a change.
     */
    public List<String> whitelist = new ArrayList<>();
    public int rangeX = 16;
    public int rangeZ = 16;
    public int rangeY = 16;
    public int maxBlocks = 64;
    public boolean noDurability = false;
    public boolean warnTool = true;
    public boolean tempChain = false;
    public boolean idleWarn = true;
    public boolean directInventory = true;
    public boolean rainbowOutline = true;
    /**
     * applyToConfig clamps this to 10..100, while the other numeric settings have their own bounds
     * there.
     */
    public int outlineThickness = 50;

    public boolean plantEnable = false;
    public boolean plantTillEnable = false;
    public int plantRangeX = 3;
    public int plantRangeZ = 3;
    public int plantMax = 64;
    public boolean plantRequireShift = false;

    public boolean areaEnable = false;
    public int areaX = 3;
    public int areaZ = 3;
    public int areaY = 3;

    /**
     * Null whitelist entries and a null whitelist are skipped, so the result always has a non-null
     * list. The four main limits are clamped here, for example a stored range of 100 becomes 64
     * and 0 becomes 1.
     */
    public static ConfigData snapshot() {
        ConfigData d = new ConfigData();
        d.enable = VeinConfig.ENABLE.get();
        d.whitelistOn = VeinConfig.WHITELIST_ON.get();
        d.allBlocks = VeinConfig.ALL_BLOCKS.get();
        List<String> wl = new ArrayList<>();
        List<? extends String> raw = VeinConfig.WHITELIST.get();
        // Copying into a fresh list keeps later edits to d.whitelist from reaching the config's
        // own list.
        if (raw != null) { for (String s : raw) if (s != null) wl.add(s); }
        d.whitelist = wl;
        d.rangeX = clamp(VeinConfig.RANGE_X.get(), 1, 64);
        d.rangeZ = clamp(VeinConfig.RANGE_Z.get(), 1, 64);
        d.rangeY = clamp(VeinConfig.RANGE_Y.get(), 1, 64);
        d.maxBlocks = clamp(VeinConfig.MAX_BLOCKS.get(), 1, 512);
        d.noDurability = VeinConfig.NO_DURABILITY.get();
        d.warnTool = VeinConfig.WARN_TOOL.get();
        d.tempChain = VeinConfig.TEMP_CHAIN.get();
        d.idleWarn = VeinConfig.IDLE_WARN.get();
        d.directInventory = VeinConfig.DIRECT_INVENTORY.get();
        d.rainbowOutline = VeinConfig.RAINBOW_OUTLINE.get();
        // These values come through VeinConfig accessor methods and are stored as returned, with
        // no clamp applied here.
        d.outlineThickness = VeinConfig.outlineThickness();
        d.plantEnable = VeinConfig.PLANT_ENABLE.get();
        d.plantTillEnable = VeinConfig.PLANT_TILL_ENABLE.get();
        d.plantRangeX = VeinConfig.plantX();
        d.plantRangeZ = VeinConfig.plantZ();
        d.plantMax = VeinConfig.plantMax();
        d.plantRequireShift = VeinConfig.PLANT_REQUIRE_SHIFT.get();
        d.areaEnable = VeinConfig.AREA_ENABLE.get();
        d.areaX = VeinConfig.areaX();
        d.areaZ = VeinConfig.areaZ();
        d.areaY = VeinConfig.areaY();
        return d;
    }

    /**
     * Upper bound first, then lower: clamp(100, 1, 64) gives max(1, 64) = 64, and clamp(-5, 1, 64)
     * gives max(1, -5) = 1.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    /**
     * This is the boxed variant, which Java picks over unboxing when the argument is already an
     * Integer. A null value becomes the low bound, so clamp(null, 1, 64) gives 1.
     */
    private static int clamp(Integer v, int lo, int hi) { int i = v == null ? lo : v; return Math.max(lo, Math.min(hi, i)); }

    /**
     * The early return means an unchanged snapshot causes no writes, no save and no touch call.
     */
    public void applyToConfig() {
        if (matchesCurrent()) return;
        VeinConfig.ENABLE.set(enable);
        VeinConfig.WHITELIST_ON.set(whitelistOn);
        VeinConfig.ALL_BLOCKS.set(allBlocks);
        // A copy is handed over, so the config and this object never share one list.
        VeinConfig.WHITELIST.set(new ArrayList<>(whitelist));
        VeinConfig.RANGE_X.set(clamp(rangeX, 1, 64));
        VeinConfig.RANGE_Z.set(clamp(rangeZ, 1, 64));
        VeinConfig.RANGE_Y.set(clamp(rangeY, 1, 64));
        VeinConfig.MAX_BLOCKS.set(clamp(maxBlocks, 1, 512));
        VeinConfig.NO_DURABILITY.set(noDurability);
        VeinConfig.WARN_TOOL.set(warnTool);
        VeinConfig.TEMP_CHAIN.set(tempChain);
        VeinConfig.IDLE_WARN.set(idleWarn);
        VeinConfig.DIRECT_INVENTORY.set(directInventory);
        VeinConfig.RAINBOW_OUTLINE.set(rainbowOutline);
        // The bounds per setting are: ranges 1..64, maxBlocks and plantMax 1..512, thickness
        // 10..100, plant ranges 1..32 and area sizes 1..16.
        VeinConfig.OUTLINE_THICKNESS.set(clamp(outlineThickness, 10, 100));
        VeinConfig.PLANT_ENABLE.set(plantEnable);
        VeinConfig.PLANT_TILL_ENABLE.set(plantTillEnable);
        VeinConfig.PLANT_RANGE_X.set(clamp(plantRangeX, 1, 32));
        VeinConfig.PLANT_RANGE_Z.set(clamp(plantRangeZ, 1, 32));
        VeinConfig.PLANT_MAX.set(clamp(plantMax, 1, 512));
        VeinConfig.PLANT_REQUIRE_SHIFT.set(plantRequireShift);
        VeinConfig.AREA_ENABLE.set(areaEnable);
        VeinConfig.AREA_X.set(clamp(areaX, 1, 16));
        VeinConfig.AREA_Z.set(clamp(areaZ, 1, 16));
        VeinConfig.AREA_Y.set(clamp(areaY, 1, 16));
        // The file is saved only when the spec reports it is loaded.
        if (VeinConfig.SPEC.isLoaded()) VeinConfig.SPEC.save();
        // touch runs after every applied change, whether or not a save happened.
        VeinConfig.touch();
    }

    /**
     * Both sides are clamped the same way applyToConfig would clamp them. So a field that differs
     * only outside its range counts as equal: rangeX 100 against a stored 64 matches, because both
     * clamp to 64.
     */
    private boolean matchesCurrent() {
        return enable == VeinConfig.ENABLE.get()
            && whitelistOn == VeinConfig.WHITELIST_ON.get()
            && allBlocks == VeinConfig.ALL_BLOCKS.get()
            && noDurability == VeinConfig.NO_DURABILITY.get()
            && warnTool == VeinConfig.WARN_TOOL.get()
            && tempChain == VeinConfig.TEMP_CHAIN.get()
            && idleWarn == VeinConfig.IDLE_WARN.get()
            && directInventory == VeinConfig.DIRECT_INVENTORY.get()
            && rainbowOutline == VeinConfig.RAINBOW_OUTLINE.get()
            && clamp(outlineThickness, 10, 100) == VeinConfig.outlineThickness()
            && plantEnable == VeinConfig.PLANT_ENABLE.get()
            && plantTillEnable == VeinConfig.PLANT_TILL_ENABLE.get()
            && plantRequireShift == VeinConfig.PLANT_REQUIRE_SHIFT.get()
            && areaEnable == VeinConfig.AREA_ENABLE.get()
            && clamp(plantRangeX, 1, 32) == VeinConfig.plantX()
            && clamp(plantRangeZ, 1, 32) == VeinConfig.plantZ()
            && clamp(plantMax, 1, 512) == VeinConfig.plantMax()
            && clamp(areaX, 1, 16) == VeinConfig.areaX()
            && clamp(areaZ, 1, 16) == VeinConfig.areaZ()
            && clamp(areaY, 1, 16) == VeinConfig.areaY()
            && clamp(rangeX, 1, 64) == clamp(VeinConfig.RANGE_X.get(), 1, 64)
            && clamp(rangeZ, 1, 64) == clamp(VeinConfig.RANGE_Z.get(), 1, 64)
            && clamp(rangeY, 1, 64) == clamp(VeinConfig.RANGE_Y.get(), 1, 64)
            && clamp(maxBlocks, 1, 512) == clamp(VeinConfig.MAX_BLOCKS.get(), 1, 512)
            && sameWhitelist();
    }

    /**
     * A null or empty config list matches only an empty local list. Otherwise the sizes must match
     * and every position must hold an equal string, with Objects.equals tolerating null entries.
     */
    private boolean sameWhitelist() {
        List<? extends String> cur = VeinConfig.WHITELIST.get();
        if (cur == null || cur.isEmpty()) return whitelist.isEmpty();
        if (cur.size() != whitelist.size()) return false;
        for (int i = 0; i < whitelist.size(); i++) if (!Objects.equals(cur.get(i), whitelist.get(i))) return false;
        return true;
    }

    // --- JSON ---

    public String toJson() {
        // Field values are written raw, without clamping, and the whitelist goes out as a string
        // array. The keys are always added in the same order, so equal data gives an identical
        // string.
        JsonObject o = new JsonObject();
        o.addProperty("enable", enable);
        o.addProperty("whitelistOn", whitelistOn);
        o.addProperty("allBlocks", allBlocks);
        JsonArray arr = new JsonArray();
        for (String s : whitelist) arr.add(s);
        o.add("whitelist", arr);
        o.addProperty("rangeX", rangeX);
        o.addProperty("rangeZ", rangeZ);
        o.addProperty("rangeY", rangeY);
        o.addProperty("maxBlocks", maxBlocks);
        o.addProperty("noDurability", noDurability);
        o.addProperty("warnTool", warnTool);
        o.addProperty("tempChain", tempChain);
        o.addProperty("idleWarn", idleWarn);
        o.addProperty("directInventory", directInventory);
        o.addProperty("rainbowOutline", rainbowOutline);
        o.addProperty("outlineThickness", outlineThickness);
        o.addProperty("plantEnable", plantEnable);
        o.addProperty("plantTillEnable", plantTillEnable);
        o.addProperty("plantRangeX", plantRangeX);
        o.addProperty("plantRangeZ", plantRangeZ);
        o.addProperty("plantMax", plantMax);
        o.addProperty("plantRequireShift", plantRequireShift);
        o.addProperty("areaEnable", areaEnable);
        o.addProperty("areaX", areaX);
        o.addProperty("areaZ", areaZ);
        o.addProperty("areaY", areaY);
        return o.toString();
    }

    /**
     * Numbers are not clamped here; that is left to applyToConfig. Any exception falls back to a
     * full snapshot, so one element of the wrong type, such as a non-string whitelist entry,
     * discards the whole payload, not just that key.
     */
    public static ConfigData fromJson(String json) {
        ConfigData d = new ConfigData();
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (o.has("enable")) d.enable = o.get("enable").getAsBoolean();
            if (o.has("whitelistOn")) d.whitelistOn = o.get("whitelistOn").getAsBoolean();
            if (o.has("allBlocks")) d.allBlocks = o.get("allBlocks").getAsBoolean();
            if (o.has("whitelist")) {
                List<String> wl = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("whitelist")) {
                    String s = e.getAsString();
                    // Blank entries are dropped and the rest are trimmed, so " stone " is stored
                    // as "stone".
                    if (s != null && !s.isBlank()) wl.add(s.trim());
                }
                d.whitelist = wl;
            }
            if (o.has("rangeX")) d.rangeX = o.get("rangeX").getAsInt();
            if (o.has("rangeZ")) d.rangeZ = o.get("rangeZ").getAsInt();
            if (o.has("rangeY")) d.rangeY = o.get("rangeY").getAsInt();
            if (o.has("maxBlocks")) d.maxBlocks = o.get("maxBlocks").getAsInt();
            if (o.has("noDurability")) d.noDurability = o.get("noDurability").getAsBoolean();
            if (o.has("warnTool")) d.warnTool = o.get("warnTool").getAsBoolean();
            if (o.has("tempChain")) d.tempChain = o.get("tempChain").getAsBoolean();
            if (o.has("idleWarn")) d.idleWarn = o.get("idleWarn").getAsBoolean();
            if (o.has("directInventory")) d.directInventory = o.get("directInventory").getAsBoolean();
            if (o.has("rainbowOutline")) d.rainbowOutline = o.get("rainbowOutline").getAsBoolean();
            if (o.has("outlineThickness")) d.outlineThickness = o.get("outlineThickness").getAsInt();
            if (o.has("plantEnable")) d.plantEnable = o.get("plantEnable").getAsBoolean();
            if (o.has("plantTillEnable")) d.plantTillEnable = o.get("plantTillEnable").getAsBoolean();
            if (o.has("plantRangeX")) d.plantRangeX = o.get("plantRangeX").getAsInt();
            if (o.has("plantRangeZ")) d.plantRangeZ = o.get("plantRangeZ").getAsInt();
            if (o.has("plantMax")) d.plantMax = o.get("plantMax").getAsInt();
            if (o.has("plantRequireShift")) d.plantRequireShift = o.get("plantRequireShift").getAsBoolean();
            if (o.has("areaEnable")) d.areaEnable = o.get("areaEnable").getAsBoolean();
            if (o.has("areaX")) d.areaX = o.get("areaX").getAsInt();
            if (o.has("areaZ")) d.areaZ = o.get("areaZ").getAsInt();
            if (o.has("areaY")) d.areaY = o.get("areaY").getAsInt();
        } catch (Exception e) {
            // 解析失败时返回当前配置的快照
            return snapshot();
        }
        // Keys absent from the JSON keep the field defaults, not the current config values.
        return d;
    }
}

/*
 * Holds the potion-note list the client last received from the server and turns each sync
 * message's JSON into entries. applySync parses the root object and updates maxPool when the key
 * is present. It converts each element of "entries" through parseEntry, then replaces the shared
 * list and raises dirty, so an open notes screen rebuilds on its next tick. When the message's
 * open flag is set, it also shows a new notes screen. parseEntry drops effects this client does
 * not know and gives each kept entry a potion item icon.
 */
package cn.ixvemex.generated.mod784b7127.client;

import cn.ixvemex.generated.mod784b7127.ModNetworking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;

/**
 * Client-side cache of the potion notes that were sent by the server.
 */
public final class ClientNotesCache {
    public static class Entry {
        public final String effectId;
        public final MobEffect effect;
        public final int pool;
        public final String modName;
        public final ItemStack icon; // a vanilla potion item showing this effect
        public final boolean hasMappedPotion;

        public Entry(String effectId, MobEffect effect, int pool, String modName, ItemStack icon, boolean hasMappedPotion) {
            this.effectId = effectId;
            this.effect = effect;
            this.pool = pool;
            this.modName = modName;
            this.icon = icon;
            this.hasMappedPotion = hasMappedPotion;
        }
    }

    /**
     * Replaced as a whole by applySync rather than changed in place, so a screen that is iterating
     * over the old list is not disturbed; it starts empty.
     */
    public static List<Entry> entries = List.of();
    /**
     * Stays at 30 until a sync carries "maxPool"; the screen uses it only as the denominator in
     * the pool text.
     */
    public static int maxPool = 30;
    /**
     * Starts true, and the notes screen clears it on its tick after rebuilding, so each sync
     * causes exactly one rebuild per clear.
     */
    public static boolean dirty = true;

    public static void applySync(ModNetworking.SyncNotes msg) {
        List<Entry> parsed = new ArrayList<>();
        try {
            JsonObject root = JsonParser.parseString(msg.json).getAsJsonObject();
            if (root.has("maxPool")) maxPool = root.get("maxPool").getAsInt();
            JsonArray arr = root.getAsJsonArray("entries");
            for (JsonElement el : arr) {
                Entry e = parseEntry(el.getAsJsonObject());
                if (e != null) parsed.add(e);
            }
        } catch (Exception ignored) { }
        entries = parsed;
        dirty = true;
        Minecraft mc = Minecraft.m_91087_();
        if (msg.open) mc.m_91152_(new PotionNotesScreen());
    }

    private static Entry parseEntry(JsonObject o) {
        String effectId = o.get("effect").getAsString();
        ResourceLocation rl = ResourceLocation.m_135820_(effectId);
        MobEffect effect = rl == null ? null : BuiltInRegistries.f_256974_.m_7745_(rl);
        if (effect == null) return null; // effect is not registered on this client
        int pool = o.get("pool").getAsInt();
        // Entries without "modName" all fall under one "?" group in the screen.
        String modName = o.has("modName") ? o.get("modName").getAsString() : "?";
        ItemStack icon = new ItemStack(Items.f_42589_);
        boolean hasMappedPotion = false;
        // The icon takes the named potion only when that id is registered here; otherwise
        // hasMappedPotion stays false and the fallback below runs.
        if (o.has("potion")) {
            Potion potion = BuiltInRegistries.f_256980_.m_7745_(ResourceLocation.m_135820_(o.get("potion").getAsString()));
            if (potion != null) {
                PotionUtils.m_43549_(icon, potion);
                hasMappedPotion = true;
            }
        }
        // Without a mapped potion, show a single-effect item instead.
        if (!hasMappedPotion) {
            PotionUtils.m_43552_(icon, List.of(new MobEffectInstance(effect, 600, 0, false, true)));
        }
        return new Entry(effectId, effect, pool, modName, icon, hasMappedPotion);
    }

    private ClientNotesCache() { }
}

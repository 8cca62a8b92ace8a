/*
 * Keeps per-player finale records in one compound tag per server, keyed by player UUID string: a
 * completion flag, a ten-digit password revealed a few digits at a time, and the best captured
 * armor and sword. When ProgressCycle.active is false, the root is a copy of FinalDeparture's
 * state under "DocumentMemory". Otherwise it is parsed from the memory file through ProgressCycle
 * and cached per server along with the raw bytes last read. Mutating methods edit the player's
 * entry from player() in place, call save(), and restore the entry's earlier copy if saving fails.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

final class FinaleMemory {

    /**
     * Weak keys let a stopped server's entries be collected, and clearCache drops all three maps'
     * entries together.
     */
    private static final Map<MinecraftServer, CompoundTag> CACHE = new WeakHashMap<>();
    /**
     * Holds the raw file bytes that produced the cached tag, so an active read can skip reparsing
     * when nothing changed.
     */
    private static final Map<MinecraftServer, byte[]> LAST_READ = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Holds servers whose last file read threw; save() refuses to write while a server is here, so
     * contents it could not read are not replaced.
     */
    private static final Set<MinecraftServer> READ_FAILED = Collections.newSetFromMap(new WeakHashMap<>());
    private static final String MEMORY = "netsha_finale_memory.dat";

    static void clearCache(MinecraftServer server) { CACHE.remove(server); LAST_READ.remove(server); READ_FAILED.remove(server); }

    /**
     * In inactive mode the state copy is made once and reused until clearCache, and edits reach
     * the state only through save(). In active mode the file is reread on every call, and the
     * cached tag is returned only if the bytes match the last read. In-memory edits therefore
     * survive while the file is unchanged but are replaced by a fresh parse once another writer
     * changes it. Empty bytes give an empty root.
     */
    private static CompoundTag root(MinecraftServer server) {
        if (!ProgressCycle.active(server)) return CACHE.computeIfAbsent(server, value ->
                FinalDeparture.state(value).tag.m_128469_("DocumentMemory").m_6426_());
        try {
            byte[] bytes = ProgressCycle.read(server, MEMORY);
            CompoundTag cached = CACHE.get(server);
            if (cached != null && Arrays.equals(bytes, LAST_READ.get(server))) return cached;
            CompoundTag loaded = bytes.length == 0 ? new CompoundTag() : NbtIo.m_128939_(new ByteArrayInputStream(bytes));
            CACHE.put(server, loaded); LAST_READ.put(server, bytes); READ_FAILED.remove(server); return loaded;
        } catch (IOException ex) {
            READ_FAILED.add(server); LogUtils.getLogger().error("Unable to read departure memory; original preserved", ex);
            return new CompoundTag();
        }
    }

    /**
     * Creates an empty entry on first access; the tag returned is the one held inside the root,
     * which is what save() later writes.
     */
    static CompoundTag player(ServerPlayer player) {
        CompoundTag root = root(player.f_8924_);
        String id = player.m_20148_().toString();
        if (!root.m_128441_(id)) root.m_128365_(id, new CompoundTag());
        return root.m_128469_(id);
    }

    /**
     * Writes from the cached root rather than a new read, so it relies on an earlier root() call;
     * a missing cache entry is treated like a failed read.
     */
    static boolean save(ServerPlayer player) {
        try {
            CompoundTag root = CACHE.get(player.f_8924_);
            if (READ_FAILED.contains(player.f_8924_) || root == null) throw new IOException("Original memory could not be read; preserve it");
            if (!ProgressCycle.active(player.f_8924_)) {
                FinalDeparture.state(player.f_8924_).tag.m_128365_("DocumentMemory", root.m_6426_());
                FinalDeparture.state(player.f_8924_).m_77762_();
                return true;
            }
            // Copied before the callback so the write uses a fixed snapshot, while the callback
            // parses the current file bytes and replaces only this UUID's key.
            CompoundTag playerTag = root.m_128469_(player.m_20148_().toString()).m_6426_();
            // Only this player's entry is merged into the latest file contents
            ProgressCycle.updateMemory(player.f_8924_, MEMORY, bytes -> {
                CompoundTag latest = bytes.length == 0 ? new CompoundTag() : NbtIo.m_128939_(new ByteArrayInputStream(bytes));
                latest.m_128365_(player.m_20148_().toString(), playerTag);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                NbtIo.m_128947_(latest, out);
                return out.toByteArray();
            });
            // After the file write, the whole root is mirrored into the state tag and marked
            // dirty, so both stores agree.
            FinalDeparture.state(player.f_8924_).tag.m_128365_("DocumentMemory", root.m_6426_());
            FinalDeparture.state(player.f_8924_).m_77762_();
            return true;
        } catch (IOException ex) {
            LogUtils.getLogger().error("无法保存离别记忆", ex);
            player.m_213846_(ModText.component("离别记忆暂时无法保存，请检查磁盘后重试。"));
            return false;
        }
    }

    /**
     * The lookup goes through root(), which may set the failure mark; the warning is then sent
     * once per player, guarded by a persistent flag that nothing here clears.
     */
    static boolean done(ServerPlayer player) {
        boolean done = done(player.f_8924_, player.m_20148_());
        if (READ_FAILED.contains(player.f_8924_) && !player.getPersistentData().m_128471_("FinaleReadWarning")) {
            player.getPersistentData().m_128379_("FinaleReadWarning", true);
            player.m_213846_(Component.m_237115_("message.netsha.memory_read_failed"));
        }
        return done;
    }
    /**
     * A null id gives false, and an unknown UUID reads an empty tag, which also gives false.
     */
    static boolean done(MinecraftServer server, UUID id) { return id != null && root(server).m_128469_(id.toString()).m_128471_("Done"); }
    /**
     * Sets the flag first so save() writes it, and puts the previous value back if saving fails.
     */
    static boolean complete(ServerPlayer player) {
        CompoundTag tag = player(player);
        boolean previous = tag.m_128471_("Done");
        tag.m_128379_("Done", true);
        if (save(player)) return true;
        tag.m_128379_("Done", previous);
        return false;
    }

    /**
     * Inactive mode returns bloomNumber when it is exactly ten digits, else a stored ten-digit
     * "Password", else null; for example, "0123456789" passes and "12345" falls through. Active
     * mode returns null when bossNumber is null or the file read failed, and otherwise copies the
     * freshly read root into the state.
     */
    static String identity(ServerPlayer player) {
        try {
        if (!ProgressCycle.active(player.f_8924_)) {
            String number = ProgressCycle.bloomNumber(player);
            if (number.matches("[0-9]{10}")) return number;
            String old = player(player).m_128461_("Password");
            return old.matches("[0-9]{10}") ? old : null;
        }
        String number = ProgressCycle.bossNumber(player);
        if (number == null) return null;
        CompoundTag originalRoot = root(player.f_8924_);
        if (READ_FAILED.contains(player.f_8924_)) return null;
        FinalDeparture.state(player.f_8924_).tag.m_128365_("DocumentMemory", originalRoot.m_6426_());
        FinalDeparture.state(player.f_8924_).m_77762_();
        return number;
        } catch (IOException ex) {
            LogUtils.getLogger().error("Unable to save Netsha boss identity; original preserved", ex);
            player.m_213846_(Component.m_237115_("message.netsha.memory_read_failed"));
            return null;
        }
    }

    static String fragments(ServerPlayer player, String world) {
        if (identity(player) == null) return null;
        CompoundTag datum = player(player);
        CompoundTag original = datum.m_6426_();
        if (!datum.m_128441_("Worlds")) datum.m_128365_("Worlds", new CompoundTag());
        CompoundTag worlds = datum.m_128469_("Worlds");
        // Each world gets its fragment text once, and later calls return the stored text. The
        // positions with clear bits in Mask (0 to 9) are shuffled, and two or three are revealed,
        // or fewer if fewer remain. For example, with bits 3 to 9 set, positions 0, 1 and 2
        // remain; if nextInt gives 1, all three are shown and Mask becomes 1023.
        if (!worlds.m_128441_(world)) {
            List<Integer> correct = new ArrayList<>();
            int mask = datum.m_128451_("Mask");
            for (int i = 0; i < 10; i++) if ((mask & (1 << i)) == 0) correct.add(i);
            Collections.shuffle(correct, RANDOM);
            StringBuilder text = new StringBuilder();
            for (int i = 0, count = Math.min(correct.size(), 2 + RANDOM.nextInt(2)); i < count; i++) {
                int position = correct.get(i); mask |= 1 << position;
                text.append("第 ").append(position + 1).append(" 位 = ")
                        .append(datum.m_128461_("Password").charAt(position)).append('\n');
            }
            worlds.m_128359_(world, text.length() == 0 ? "十位残页已经集齐。" : text.toString());
            datum.m_128405_("Mask", mask);
        }
        // Saving happens even for an existing world, and on failure the whole entry, including
        // Mask and Worlds, reverts to the snapshot.
        if (!save(player)) { restore(datum, original); return null; }
        return worlds.m_128461_(world);
    }

    /**
     * Lists only revealed positions, and lists nothing unless the stored password has exactly ten
     * characters.
     */
    static String journal(ServerPlayer player) {
        CompoundTag datum = player(player);
        String password = datum.m_128461_("Password");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 10; i++) if ((datum.m_128451_("Mask") & (1 << i)) != 0 && password.length() == 10)
            text.append("第 ").append(i + 1).append(" 位 = ").append(password.charAt(i)).append('\n');
        return text.toString();
    }
    /**
     * Requires all ten bits revealed (Mask 1023) and a ten-character input equal to Password or
     * LegacyPassword.
     */
    static boolean matches(ServerPlayer player, String input) {
        if (identity(player) == null) return false;
        CompoundTag datum = player(player);
        return datum.m_128451_("Mask") == 1023 && input.length() == 10
                && (input.equals(datum.m_128461_("Password")) || input.equals(datum.m_128461_("LegacyPassword")));
    }

    /**
     * Slots 0 to 3 hold head, chest, legs and feet armor, and slot 4 holds a sword; the list is
     * padded to five entries so set(slot) stays in range. A stack replaces the stored one only on
     * a strictly higher score, and it is stored as a one-item copy.
     */
    static boolean capture(ServerPlayer player) {
        CompoundTag datum = player(player);
        CompoundTag original = datum.m_6426_();
        ListTag saved = datum.m_128437_("Equipment", 10);
        while (saved.size() < 5) saved.add(new CompoundTag());
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            int slot = index(stack);
            // An empty stored slot scores -1, so any matching item beats it, and ties keep the
            // earlier item.
            if (slot < 0 || score(stack) <= score(ItemStack.m_41712_(saved.m_128728_(slot)))) continue;
            ItemStack copy = stack.m_41777_(); copy.m_41764_(1);
            saved.set(slot, copy.m_41739_(new CompoundTag()));
        }
        datum.m_128365_("Equipment", saved);
        if (save(player)) return true;
        restore(datum, original);
        return false;
    }

    private static int index(ItemStack stack) {
        // Armor for any other slot maps to -1 and is skipped.
        if (stack.m_41720_() instanceof ArmorItem armor) return switch (armor.m_40402_()) { case HEAD -> 0; case CHEST -> 1; case LEGS -> 2; case FEET -> 3; default -> -1; };
        return stack.m_41720_() instanceof SwordItem ? 4 : -1;
    }

    /**
     * Armor with values 3 and 2 scores 3*20 + 2*8 = 76, and a sword with value 6 scores 120. Items
     * from AwakeningEquipment.gifts gain 10,000, and each enchantment level adds 3.
     */
    private static double score(ItemStack stack) {
        if (stack.m_41619_()) return -1;
        double score = stack.m_41720_() instanceof ArmorItem armor ? armor.m_40404_() * 20 + armor.m_40405_() * 8F
                : stack.m_41720_() instanceof SwordItem sword ? sword.m_43299_() * 20F : 0;
        if (AwakeningEquipment.gifts().stream().anyMatch(item -> stack.m_150930_(item.get()))) score += 10_000;
        return score + EnchantmentHelper.m_44831_(stack).values().stream().mapToInt(Integer::intValue).sum() * 3;
    }

    /**
     * Per slot, keeps the captured item unless the gift from AwakeningEquipment.gift(i) scores
     * strictly higher; absent entries are empty and score -1.
     */
    static ListTag equipment(ServerPlayer player) {
        ListTag loadout = new ListTag();
        ListTag saved = player(player).m_128437_("Equipment", 10);
        for (int i = 0; i < 5; i++) {
            ItemStack gift = AwakeningEquipment.gift(i);
            ItemStack previous = i < saved.size() ? ItemStack.m_41712_(saved.m_128728_(i)) : ItemStack.f_41583_;
            loadout.add((score(previous) >= score(gift) ? previous : gift).m_41739_(new CompoundTag()));
        }
        return loadout;
    }

    /**
     * Keys are copied into a list before removal because the live key set is being modified. The
     * same tag object, still referenced by the root, then regains its snapshot contents.
     */
    private static void restore(CompoundTag target, CompoundTag original) {
        for (String key : new ArrayList<>(target.m_128431_())) target.m_128473_(key);
        target.m_128391_(original);
    }
    private FinaleMemory() {}
}

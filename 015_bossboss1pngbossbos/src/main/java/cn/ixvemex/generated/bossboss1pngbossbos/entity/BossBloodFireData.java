/*
 * Persists, per server level, the block positions marked as blood fire and, optionally, the UUID
 * of the boss that marked each one. mark records positions. isBloodFire, owner and
 * hasRecordedOwner all go through findPosition, which scans the blocks under an entity's box for a
 * recorded position that still holds Blocks.f_50084_. Every 200 ticks a level tick handler prunes
 * positions whose block has changed, and m_7176_ and load round-trip both collections.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class BossBloodFireData extends SavedData {
    /**
     * Packed BlockPos longs. Every key of owners is also in this set, because mark and load add
     * the position before recording an owner, and cleanup removes from both.
     */
    private final Set<Long> positions = new HashSet<>();
    private final Map<Long, UUID> owners = new HashMap<>();

    /**
     * Owned positions are added to positions as well, so the set is complete even if the plain
     * array lacks them. Entries failing the Owner check are skipped entirely. The 10 is the NBT
     * compound tag type id.
     */
    public static BossBloodFireData load(CompoundTag tag) {
        BossBloodFireData data = new BossBloodFireData();
        for (long pos : tag.m_128467_("Positions")) {
            data.positions.add(pos);
        }
        ListTag owned = tag.m_128437_("OwnedPositions", 10);
        for (int i = 0; i < owned.size(); ++i) {
            CompoundTag saved = owned.m_128728_(i);
            if (saved.m_128403_("Owner")) {
                long pos = saved.m_128454_("Pos");
                data.positions.add(pos);
                data.owners.put(pos, saved.m_128342_("Owner"));
            }
        }
        return data;
    }

    public static BossBloodFireData get(ServerLevel level) {
        // Every caller in a level shares the one instance stored under moon_boss_blood_fire.
        return level.m_8895_().m_164861_(BossBloodFireData::load, BossBloodFireData::new, "moon_boss_blood_fire");
    }

    /**
     * Marks dirty only on a real change: a new position, or an owner UUID that differs from the
     * previous one, including no previous owner. A null owner leaves any existing owner untouched.
     */
    public static void mark(ServerLevel level, BlockPos pos, MoonRainbowWarden owner) {
        BossBloodFireData data = BossBloodFireData.get(level);
        long packed = pos.m_121878_();
        boolean changed = data.positions.add(packed);
        if (owner != null && !owner.m_20148_().equals(data.owners.put(packed, owner.m_20148_()))) {
            changed = true;
        }
        if (changed) {
            data.m_77762_();
        }
    }

    public static boolean isBloodFire(LivingEntity entity) {
        return BossBloodFireData.findPosition(entity) != Long.MIN_VALUE;
    }

    /**
     * Returns null when no recorded fire is under the entity, when no owner was stored, or when
     * the boss is gone, fails m_6084_ or is below phase 2.
     */
    public static MoonRainbowWarden owner(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        long packed = BossBloodFireData.findPosition(entity);
        if (packed == Long.MIN_VALUE) {
            return null;
        }
        UUID owner = BossBloodFireData.get(level).owners.get(packed);
        return owner != null && level.m_8791_(owner) instanceof MoonRainbowWarden boss
                && boss.m_6084_() && boss.getPhase() >= 2
                ? boss
                : null;
    }

    public static boolean hasRecordedOwner(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        long packed = BossBloodFireData.findPosition(entity);
        return packed != Long.MIN_VALUE && BossBloodFireData.get(level).owners.containsKey(packed);
    }

    /**
     * Long.MIN_VALUE is the no-match marker that callers compare against. The box, adjusted by
     * 0.001 through m_82406_, is turned into corner block positions, and every block between them
     * is checked. The first position that is both recorded and still holds Blocks.f_50084_ wins.
     */
    private static long findPosition(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return Long.MIN_VALUE;
        }
        BossBloodFireData data = BossBloodFireData.get(level);
        if (data.positions.isEmpty()) {
            return Long.MIN_VALUE;
        }
        AABB hurtbox = entity.m_20191_().m_82406_(0.001);
        BlockPos min = BlockPos.m_274561_(hurtbox.f_82288_, hurtbox.f_82289_, hurtbox.f_82290_);
        BlockPos max = BlockPos.m_274561_(hurtbox.f_82291_, hurtbox.f_82292_, hurtbox.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            long packed = pos.m_121878_();
            if (!data.positions.contains(packed) || !level.m_8055_(pos).m_60713_(Blocks.f_50084_)) continue;
            return packed;
        }
        return Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void cleanup(TickEvent.LevelTickEvent event) {
        // Runs at tick END, only for server levels, and only when the game time is a multiple of
        // 200.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46467_() % 200L != 0L) {
            return;
        }
        BossBloodFireData data = BossBloodFireData.get(level);
        Set<Long> removed = new HashSet<>();
        // A position is dropped only when m_46805_ passes for it and its block is no longer
        // Blocks.f_50084_, so positions failing m_46805_ wait for a later pass. Removed positions
        // are collected so their owner entries go too.
        data.positions.removeIf(value -> {
            BlockPos pos = BlockPos.m_122022_((long)value);
            boolean remove = level.m_46805_(pos) && !level.m_8055_(pos).m_60713_(Blocks.f_50084_);
            if (remove) {
                removed.add(value);
            }
            return remove;
        });
        if (!removed.isEmpty()) {
            removed.forEach(data.owners::remove);
            data.m_77762_();
        }
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Positions", this.positions.stream().mapToLong(Long::longValue).toArray());
        ListTag owned = new ListTag();
        for (Map.Entry<Long, UUID> entry : this.owners.entrySet()) {
            CompoundTag saved = new CompoundTag();
            saved.m_128356_("Pos", entry.getKey().longValue());
            saved.m_128362_("Owner", entry.getValue());
            owned.add(saved);
        }
        tag.m_128365_("OwnedPositions", owned);
        return tag;
    }
}

package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetBladeCache;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;

import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

public final class PlacedCabinetSpirits {
    // Per spirit kind, in ticks: launch period, per-slot launch offset, flight time before the target is dropped
    private static final int[] PERIOD = {32, 43, 1};
    /**
     * Per-kind tables are indexed by Spirit.kind, so every kind in 0..2 needs an entry in PERIOD,
     * OFFSET and FLIGHT.
     */
    private static final int[] OFFSET = {3, 14, 0};
    private static final int[] FLIGHT = {20, 26, 17};

    private final SwordCabinetBlockEntity cabinet;
    private final List<Spirit> spirits = new ArrayList<>();
    private List<LivingEntity> targets = List.of();
    private FakePlayer caster;
    private boolean dirty;
    private int refresh;
    private final CabinetBladeCache sourceCache = new CabinetBladeCache(64, false);

    public PlacedCabinetSpirits(SwordCabinetBlockEntity cabinet) {
        this.cabinet = cabinet;
    }

    public void reset() {
        spirits.clear();
        targets = List.of();
        refresh = 0;
        sourceCache.clear();
        if (caster != null) {
            BrainholeSpiritCompat.release(caster);
            CabinetEffects.forget(caster);
            caster.getInventory().clearContent();
            caster = null;
        }
        dirty = true;
    }

    public void tick(ServerLevel level) {
        if (!CabinetData.hasSpirit(cabinet.cabinet()) || !BrainholeSpiritCompat.available()) {
            if (!spirits.isEmpty()) reset();
            sync();
            return;
        }
        if (refresh-- <= 0) { refresh = 19; rebuild(level); }
        if (spirits.isEmpty()) { sync(); return; }
        long now = level.getGameTime();
        // The fake player's tick counter follows the world clock, masked to stay non-negative when
        // the long game time is cut down to an int.
        caster.tickCount = (int) (now & Integer.MAX_VALUE);
        caster.setPos(cabinet.getBlockPos().getX() + 0.5, cabinet.getBlockPos().getY() + 0.6, cabinet.getBlockPos().getZ() + 0.5);
        // Targets are rescanned every 10 ticks and sorted nearest first, so a spirit's slot picks
        // a steady, distance-ranked target between scans.
        if (now % 10 == 0 || targets.isEmpty()) {
            if (now % 10 == 0) {
                targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(cabinet.getBlockPos()).inflate(32), this::validTarget).stream().sorted(Comparator.comparingDouble(caster::distanceToSqr)).toList();
            }
        }
        for (Spirit spirit : spirits) {
            if (spirit.target != null && !validTarget(spirit.target)) { spirit.target = null; dirty = true; }
            long age = now - spirit.started;
            // Kind 2 never times out by FLIGHT; it keeps its target until that target stops being
            // valid.
            if (spirit.target != null && spirit.kind != 2 && age >= FLIGHT[spirit.kind]) { spirit.target = null; dirty = true; }
            // Kinds 0 and 1 launch when (now - slot * OFFSET) is a multiple of PERIOD, so slots
            // are staggered. Example: kind 0, slot 2 launches at ticks where now - 6 divides by
            // 32, i.e. 6, 38, 70. Kind 2 may launch on any tick.
            boolean launch = spirit.kind == 2 || Math.floorMod(now - spirit.slot * OFFSET[spirit.kind], PERIOD[spirit.kind]) == 0;
            if (spirit.target == null && launch && !targets.isEmpty()) {
                // Slots wrap over the target list: with 5 spirits and 2 targets, slots 0, 2, 4
                // take the nearest and slots 1, 3 the second.
                LivingEntity target = targets.get(spirit.slot % targets.size());
                if (validTarget(target)) { spirit.target = target; spirit.started = now; dirty = true; }
            }
            if (spirit.target == null) continue;
            // Age is read again because a launch above may have just reset started.
            age = now - spirit.started;
            // Kind 0 strikes once, exactly 12 ticks after launch, at 25% damage ratio.
            if (spirit.kind == 0 && age == 12) attack(spirit, spirit.target, 0.25F, false);
            // Kind 1 strikes on each of ticks 13 to 17 after launch, five hits at 10% each.
            if (spirit.kind == 1 && age >= 13 && age <= 17) attack(spirit, spirit.target, 0.10F, false);
            // Kind 2 hits every valid entity within 1.2 blocks of the target's mid-body on every
            // tick from age 17 onward, with no knockback.
            if (spirit.kind == 2 && age >= 17) {
                Vec3 center = spirit.target.position().add(0, spirit.target.getBbHeight() * 0.55, 0);
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(1.2), this::validTarget)) attack(spirit, target, 0.05F, true);
            }
        }
        sync();
    }

    /**
     * Per kind, picks the blade with the highest spirit count; the first blade wins ties because
     * only a strictly larger count replaces it.
     */
    private void rebuild(ServerLevel level) {
        NonNullList<ItemStack> blades = sourceCache.read(cabinet.cabinet());
        ItemStack[] selected = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
        int[] selectedIndex = {-1, -1, -1};
        int[] counts = new int[3];
        for (int bladeIndex = 0; bladeIndex < blades.size(); bladeIndex++) {
            ItemStack blade = blades.get(bladeIndex);
            for (int kind = 0; kind < 3; kind++) {
                int count = BrainholeSpiritCompat.count(blade, kind);
                if (count > counts[kind]) { counts[kind] = count; selected[kind] = blade; selectedIndex[kind] = bladeIndex; }
            }
        }
        // Spirits are rebuilt only when the total count, a slot range or a source blade index
        // changes; otherwise running targets and timers are kept.
        boolean unchanged = spirits.size() == counts[0] + counts[1] + counts[2];
        for (Spirit spirit : spirits) if (spirit.slot >= counts[spirit.kind] || spirit.sourceIndex != selectedIndex[spirit.kind]) unchanged = false;
        if (unchanged) return;
        // reset() sets refresh to 0, so it is set back to 19 here to keep the 20-tick rebuild
        // cadence.
        reset();
        refresh = 19;
        if (counts[0] + counts[1] + counts[2] == 0) return;
        // The caster UUID is derived from dimension and block position, so the same cabinet gets
        // the same fake player identity across rebuilds.
        UUID uuid = UUID.nameUUIDFromBytes(("slashblade_casket:" + level.dimension().location() + ":" + cabinet.getBlockPos().asLong()).getBytes(StandardCharsets.UTF_8));
        caster = new FakePlayer(level, new GameProfile(uuid, "[剑匣之灵]")) {
            // Alliance follows the online owner: the owner and the owner's allies count as allied.
            // With no owner, or the owner offline, the default rule applies.
            @Override public boolean isAlliedTo(Entity entity) {
                UUID ownerId = cabinet.owner();
                ServerPlayer owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
                return owner != null ? entity == owner || owner.isAlliedTo(entity) : super.isAlliedTo(entity);
            }
        };
        for (int kind = 0; kind < 3; kind++) {
            // The offhand cabinet copy holds every blade except the one the spirit wields, keeping
            // its slot index and leaving that slot empty.
            ItemStack supportCabinet = supportCabinetWithout(blades, selectedIndex[kind]);
            for (int slot = 0; slot < counts[kind]; slot++) spirits.add(new Spirit(kind, slot, selectedIndex[kind], SlashBladeBridge.isolatedCopy(selected[kind]), supportCabinet));
        }
    }

    private ItemStack supportCabinetWithout(NonNullList<ItemStack> source, int sourceIndex) {
        ItemStack support = cabinet.cabinet().copyWithCount(1);
        NonNullList<ItemStack> others = NonNullList.withSize(source.size(), ItemStack.EMPTY);
        for (int i = 0; i < source.size(); i++) if (i != sourceIndex && !source.get(i).isEmpty()) others.set(i, SlashBladeBridge.isolatedCopy(source.get(i)));
        CabinetData.saveBlades(support, others);
        return support;
    }

    private boolean validTarget(LivingEntity target) {
        // Players are never targeted, nor anything beyond 32 blocks (squared distance compared
        // against 1024).
        if (caster == null || !target.isAlive() || target.isRemoved() || target.level() != caster.level() || target.isSpectator() || target instanceof Player || caster.isAlliedTo(target) || caster.distanceToSqr(target) > 32 * 32) return false;
        UUID owner = cabinet.owner();
        if (target instanceof TamableAnimal tame && tame.isTame()) return false;
        if (owner != null && owner.equals(target.getUUID())) return false;
        // Hostiles qualify by type or category; any other mob qualifies only while it is targeting
        // the caster or the owner.
        return target instanceof Enemy || target.getType().getCategory() == MobCategory.MONSTER || target instanceof Mob mob && (mob.getTarget() == caster || (owner != null && mob.getTarget() != null && owner.equals(mob.getTarget().getUUID())));
    }

    private void attack(Spirit spirit, LivingEntity target, float ratio, boolean noKnockback) {
        // Blade and support cabinet are worn only for the duration of one hit, and their attribute
        // modifiers are applied only for that hit. The finally block strips them even if the hit
        // throws, so no bonus leaks into later hits.
        caster.setItemSlot(EquipmentSlot.MAINHAND, spirit.blade);
        caster.setItemSlot(EquipmentSlot.OFFHAND, spirit.supportCabinet);
        Multimap<Attribute, AttributeModifier> modifiers = spirit.blade.getAttributeModifiers(EquipmentSlot.MAINHAND);
        caster.getAttributes().addTransientAttributeModifiers(modifiers);
        try { BrainholeSpiritCompat.hit(caster, target, ratio, noKnockback); }
        finally { caster.getAttributes().removeAttributeModifiers(modifiers); caster.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY); caster.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY); }
    }

    private void sync() {
        // The spirit list is sent to the block entity only after something changed. Target is
        // written as an entity id, with -1 meaning none.
        if (!dirty) return;
        dirty = false;
        ListTag list = new ListTag();
        for (Spirit spirit : spirits) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Kind", spirit.kind); tag.putInt("Slot", spirit.slot);
            tag.putInt("Target", spirit.target == null ? -1 : spirit.target.getId());
            tag.putLong("Started", spirit.started);
            list.add(tag);
        }
        cabinet.updateSpirits(list);
    }

    private static final class Spirit {
        final int kind, slot, sourceIndex;
        final ItemStack blade, supportCabinet;
        LivingEntity target;
        long started;

        Spirit(int kind, int slot, int sourceIndex, ItemStack blade, ItemStack supportCabinet) {
            this.kind = kind;
            this.slot = slot;
            this.sourceIndex = sourceIndex;
            this.blade = blade;
            this.supportCabinet = supportCabinet;
        }
    }
}

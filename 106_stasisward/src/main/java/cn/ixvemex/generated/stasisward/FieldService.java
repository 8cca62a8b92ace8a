/*
 * Keeps per-level stasis fields in saved data and drives them from emitter, pedestal, tick and
 * death events. Adding or removing an emitter triggers rebuild. Rebuild groups emitters into
 * rectangles and matches them to the previous fields by fingerprint, so surviving fields keep
 * their state, new ones begin a forming animation, and vanished ones collapse, free their entities
 * and give back fuel and vault contents. Each server tick, tick() checks every field's corners and
 * burns pedestal fuel. While a field is active, tick() also freezes living non-players, absorbs
 * dropped items and damages weak hostiles. Held entities and absorbed items carry their state in
 * persistent data under TAG_FIELD and the anchor or absorb keys, so release, the orphan sweep and
 * the absorb code must clear the same keys. Items that cannot be dropped because their spot is not
 * loaded are kept as orphan drop records until flushOrphanDrops is given a loaded chunk that
 * contains them.
 */
package cn.ixvemex.generated.stasisward;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Vector3f;

/**
 * The brain of the ward: scans emitter positions into field rectangles, applies and releases the stasis on
 * entities, and runs the forming/releasing animations.
 */
public final class FieldService {
    /**
     * Int key in an entity's persistent data. It is shared by living entities held in stasis and
     * by items being absorbed, and ownedBy, the orphan sweep and absorbItems all compare it with a
     * field id.
     */
    public static final String TAG_FIELD = "bss_field";            // int: claiming field id
    public static final String TAG_ANCHOR = "bss_anchor";          // prefix of the anchor x/y/z doubles
    /**
     * Length of the collapse animation. advanceCollapses gives a collapse whose age has reached 22
     * ticks its final burst and removes it.
     */
    private static final int COLLAPSE_TICKS = 22;
    /**
     * A death effect older than 46 ticks is removed by pruneDeathFx, which then resyncs the member
     * block entities.
     */
    private static final int DEATH_FX_TICKS = 46;
    /**
     * Flight time of an absorbed item. Progress is ticks since the claim divided by 18, and the
     * item is stored once that reaches 1.
     */
    private static final int ABSORB_TICKS = 18;

    private FieldService() {}

    /**
     * Passes a constructor as well as the loader, so this variant can create the saved data. Paths
     * that must not write a fresh file use existing() or the loader-only call instead.
     */
    public static StasisFieldData data(ServerLevel level) {
        return level.m_8895_().m_164861_(StasisFieldData::load, StasisFieldData::new, "stasis_ward_stasis_fields");
    }

    /**
     * Returns null when nothing is stored under the name or the stored object is of another type.
     * Read-only paths use it: protection queries, death settling, orphan flushing and pedestal
     * removal.
     */
    public static StasisFieldData existing(ServerLevel level) {
        SavedData raw = level.m_8895_().m_164858_(StasisFieldData::load, "stasis_ward_stasis_fields");
        return raw instanceof StasisFieldData data ? data : null;
    }

    // ---------- protection query (break, explosion, item drops) ----------

    public static boolean protectsPoint(LevelAccessor level, double x, double y, double z) {
        // Only server levels carry field data, so any other LevelAccessor is always reported as
        // unprotected.
        if (!(level instanceof ServerLevel server)) return false;
        StasisFieldData data = existing(server);
        if (data == null || data.fields.isEmpty()) return false;
        for (StasisFieldData.Field f : data.fields) {
            // An inactive field protects nothing, not even its own box.
            if (!f.active) continue;
            if (f.containsPoint(x, y, z)) return true;
            // also a shell from eight blocks below the field floor up to just above it
            AABB box = f.box();
            // Worked example: with a floor at y 64, points from y 56 up to 65.5 inside the field's
            // x/z footprint are protected, on top of whatever containsPoint already covers.
            if (y >= box.f_82289_ - 8.0 && y <= box.f_82289_ + 1.5
                    && x >= box.f_82288_ && x <= box.f_82291_ && z >= box.f_82290_ && z <= box.f_82293_) return true;
        }
        return false;
    }

    public static boolean protectsBlock(LevelAccessor level, BlockPos pos) {
        // Tests the block's centre, so a block counts as protected exactly when its centre point
        // is.
        return protectsPoint(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    // ---------- rebuild ----------

    public static void onEmitterAdded(ServerLevel level, BlockPos pos) {
        StasisFieldData data = data(level);
        // Rebuilds only when addEmitter reports a change, so registering the same position twice
        // does not rebuild again.
        if (data.addEmitter(pos)) rebuild(level, data);
    }

    public static void onEmitterRemoved(ServerLevel level, BlockPos pos) {
        StasisFieldData data = data(level);
        if (data.removeEmitter(pos)) rebuild(level, data);
    }

    /**
     * Re-scan registered emitters into axis rectangles. Fields whose four corners are all still present
     * survive (anchors included); the rest collapse, dropping anchored mobs.
     */
    public static void rebuild(ServerLevel level, StasisFieldData data) {
        // drop registrations to positions where a loaded block is no longer the emitter
        List<BlockPos> es = new ArrayList<>(data.emitters);
        // Only loaded positions can be checked. An emitter in an unloaded chunk stays registered
        // and still counts as a corner.
        es.removeIf(p -> level.m_46749_(p) && !GeneratedMod.isEmitter(level.m_8055_(p).m_60734_()));
        data.emitters.clear();
        data.emitters.addAll(es);

        // Previous fields are keyed by fingerprint. A candidate with an equal fingerprint is
        // replaced by the old object, which keeps its id, activation, fuel, vault, links and the
        // entities tagged with that id.
        Map<String, StasisFieldData.Field> old = new HashMap<>();
        for (StasisFieldData.Field f : data.fields) old.put(f.fingerprint(), f);

        Set<BlockPos> used = new HashSet<>();
        List<StasisFieldData.Field> next = new ArrayList<>();
        List<StasisFieldData.Field> justFormed = new ArrayList<>();
        // every rectangle whose four corners exist, SMALLEST area first; each emitter joins at most one field
        List<StasisFieldData.Field> candidates = new ArrayList<>();
        // Every pair whose x and z both differ is taken as a diagonal, and the other two corners
        // are looked up by x and z alone, ignoring y. Example: a=(0,64,0) and b=(10,70,8) need
        // emitters at x0/z8 and x10/z0, at any height.
        for (int i = 0; i < es.size(); i++) {
            for (int j = i + 1; j < es.size(); j++) {
                BlockPos a = es.get(i), b = es.get(j);
                if (a.m_123341_() == b.m_123341_() || a.m_123343_() == b.m_123343_()) continue;
                BlockPos c = findAt(es, a.m_123341_(), b.m_123343_());
                BlockPos d = findAt(es, b.m_123341_(), a.m_123343_());
                if (c == null || d == null) continue;
                StasisFieldData.Field f = new StasisFieldData.Field();
                BlockPos[] quad = {a, b, c, d};
                // Sorting makes the member order independent of which diagonal found the
                // rectangle. Each rectangle is found once per diagonal, and the second copy is
                // rejected later because its corners are already used.
                Arrays.sort(quad, BlockPos::compareTo);
                System.arraycopy(quad, 0, f.members, 0, 4);
                candidates.add(f);
            }
        }
        // Smallest area wins when rectangles share emitters; List.sort is stable, so ties keep
        // discovery order. Example: with emitters at x 0, 10, 20 and z 0, 10, the x0–10 rectangle
        // (area 100) claims the x10 corners, so x10–20 and x0–20 are both rejected.
        candidates.sort((p0, p1) -> Integer.compare(area(p0), area(p1)));
        for (StasisFieldData.Field cand : candidates) {
            boolean clash = false;
            for (BlockPos p : cand.members) if (used.contains(p)) { clash = true; break; }
            // Besides a corner clash, a candidate is skipped when largeEnough fails or either span
            // exceeds 512. Such candidates do not mark their corners as used, so they block
            // nothing.
            if (clash || !cand.largeEnough()
                    || cand.spanX() > 512 || cand.spanZ() > 512) continue;
            for (BlockPos p : cand.members) used.add(p);
            // Removing the match from old leaves only the vanished fields in the map for the
            // collapse loop below.
            StasisFieldData.Field kept = old.remove(cand.fingerprint());
            if (kept != null) { next.add(kept); continue; }
            // newly formed: starts inactive with the forming animation
            cand.id = data.nextFieldId++;
            cand.active = false;
            cand.animKind = 1;
            cand.animStart = level.m_46467_();
            cand.cuePlayed = false;
            next.add(cand);
            justFormed.add(cand);
        }

        // Every field that no candidate matched is torn down: collapse animation, entity release,
        // fuel, pedestal, vault, then member block entities.
        for (StasisFieldData.Field gone : old.values()) {
            addCollapse(level, data, gone);
            // Only active fields release here, because deactivation through setActivation already
            // releases its entities.
            if (gone.active) { releaseEntities(level, gone); playReleaseSound(level, gone); }
            // leftover fuel goes to the linked containers, the rest is dropped or held for later
            if (gone.pedestal != null) {
                // Returns fuel as items, first to linked containers. The drop spot is picked
                // before the pedestal is cleared below, so a loaded pedestal receives the rest.
                if (gone.fuel > 0) {
                    ItemStack fuelStack = new ItemStack(Items.f_150998_, gone.fuel);
                    ItemStack left = insertIntoLinked(level, gone, fuelStack);
                    if (!left.m_41619_()) dropOrHold(level, data, loadedSpot(level, gone), left);
                }
                // Resets the pedestal block entity only when its chunk is loaded. An unloaded one
                // is corrected later by assignPedestalFromData, which finds no field using it.
                if (level.m_46749_(gone.pedestal)
                        && level.m_7702_(gone.pedestal) instanceof StasisPedestalBlockEntity pe) {
                    pe.fuel = 0; pe.active = false; pe.m_6596_();
                    BlockState ns = level.m_8055_(gone.pedestal);
                    level.m_7260_(gone.pedestal, ns, ns, 3);
                }
                // Clearing the pedestal means loadedSpot in dropVaultOrHold now falls back to
                // members or the master for the vault.
                gone.pedestal = null; gone.fuel = 0; gone.fuelEnd = 0L;
            }
            dropVaultOrHold(level, data, gone);
            // Wipes field data from each loaded member emitter, so its renderer stops showing the
            // removed field.
            for (BlockPos p : gone.members) if (p != null) EntityBeAccess.clearBE(level, p);
        }
        // Fields are replaced before syncing, so member block entities receive the surviving and
        // new fields' state and not a removed field's.
        data.fields.clear();
        data.fields.addAll(next);
        data.m_77762_();
        for (StasisFieldData.Field f : data.fields) syncFieldBEs(level, f);
        for (StasisFieldData.Field f : justFormed) {
            // New fields get an immediate particle preview plus two sounds at the floor centre,
            // because their forming animation starts inactive.
            previewBoundary(level, f);   // show the new field, then play the forming sounds
            AABB box = f.box();
            level.m_6263_(null, box.m_82399_().f_82479_, box.f_82289_ + 1.0, box.m_82399_().f_82481_,
                    SoundEvents.f_11859_, SoundSource.BLOCKS, 0.9F, 0.7F);
            level.m_6263_(null, box.m_82399_().f_82479_, box.f_82289_ + 1.5, box.m_82399_().f_82481_,
                    SoundEvents.f_11862_, SoundSource.BLOCKS, 0.8F, 0.65F);
        }
    }

    /**
     * Spray one cloud of dust in the field's style colour across the field's volume, so a newly
     * formed field is visible at once.
     */
    public static void previewBoundary(ServerLevel level, StasisFieldData.Field f) {
        AABB box = f.box();
        double cx = box.m_82399_().f_82479_, cz = box.m_82399_().f_82481_;
        // Half-width and half-depth are passed as the particle spread, so the 160 dust particles
        // fill the box around its centre at mid-height.
        double hw = (box.f_82291_ - box.f_82288_) / 2.0, hd = (box.f_82293_ - box.f_82290_) / 2.0;
        double y = box.f_82289_ + (box.f_82292_ - box.f_82289_) / 2.0;   // mid-height
        float[] col = StasisStyle.color(styleOf(level, f));
        DustParticleOptions edge = new DustParticleOptions(new Vector3f(col[0], col[1], col[2]), 1.2F);
        level.m_8767_(edge, cx, y, cz, 160, hw, (box.f_82292_ - box.f_82289_) / 2.0, hd, 0.02);
    }

    private static int area(StasisFieldData.Field f) {
        // Used only to order candidates, computed from two differences of rawBounds.
        int[] b = f.rawBounds();
        return (b[1] - b[0]) * (b[3] - b[2]);
    }

    private static BlockPos findAt(List<BlockPos> es, int x, int z) {
        // Matches x and z only and returns the first registered emitter there. With two emitters
        // stacked at one x/z, the earlier registration becomes the corner.
        for (BlockPos p : es) if (p.m_123341_() == x && p.m_123343_() == z) return p;
        return null;
    }

    // ---------- tick ----------

    public static void tick(ServerLevel level) {
        // Same lookup as existing(): no data file is created when none exists.
        SavedData raw = level.m_8895_().m_164858_(StasisFieldData::load, "stasis_ward_stasis_fields");
        if (!(raw instanceof StasisFieldData data)) return;   // never write a fresh file just to look for leftovers

        // Collapses advance before the empty check, so the last field's collapse animation still
        // finishes after data.fields has become empty.
        advanceCollapses(level, data);
        if (data.fields.isEmpty()) { sweepOrphanedStasisThrottled(level, data); return; }

        // Only the first broken field is recorded and the loop stops there, so later fields skip
        // this tick's work. The rebuild afterwards rescans every emitter anyway.
        StasisFieldData.Field broken = null;
        for (StasisFieldData.Field f : data.fields) {
            boolean anyMissing = false;
            for (BlockPos p : f.members) {
                if (p == null) { anyMissing = true; break; }
                // A member in an unloaded chunk counts as present, so unloading part of a field
                // does not break it.
                if (level.m_46749_(p) && !GeneratedMod.isEmitter(level.m_8055_(p).m_60734_())) {
                    anyMissing = true; break;
                }
            }
            if (anyMissing) { broken = f; break; }
            tickFuel(level, data, f);
            playAnimEndCue(level, f);
            if (!f.active) continue;
            freezeSweep(level, f);
            absorbItems(level, data, f);
            // Uses the absolute tick, so all fields damage on the same tick: 4 true damage every
            // 40 ticks.
            if (level.m_46467_() % 40L == 0L) damageSweep(level, data, f);
            pruneDeathFx(level, data, f);
        }
        // Rebuild comes last because it clears and refills data.fields, which would break the
        // for-each loop above if it ran inside it.
        sweepOrphanedStasisThrottled(level, data);
        // a member vanished: rebuild so it collapses properly (tagged mobs are freed there)
        if (broken != null) rebuild(level, data);
    }

    /** Runs the orphan sweep only every ten ticks. */
    private static void sweepOrphanedStasisThrottled(ServerLevel level, StasisFieldData data) {
        // Throttled on the absolute tick, so the sweep runs on ticks divisible by 10.
        if (level.m_46467_() % 10L != 0L) return;
        sweepOrphanedStasis(level, data);
    }

    /** Queue the collapse animation for a field that is going away. */
    private static void addCollapse(ServerLevel level, StasisFieldData data,
                                    StasisFieldData.Field gone) {
        AABB box = gone.box();
        // no animation when no spot of the field is loaded
        BlockPos spot = loadedSpot(level, gone);
        // loadedSpot may fall back to an unloaded master or the origin; in that case no collapse
        // is queued at all.
        if (!level.m_46749_(spot)) return;
        // colour from the first member that is still an emitter
        int style = 1;
        for (BlockPos p : gone.members) {
            if (p != null && level.m_8055_(p).m_60734_() instanceof StasisEmitterBlock e) {
                style = e.style(); break;
            }
        }
        // At most eight collapses are queued; the loop below this line drops the oldest first.
        data.collapses.add(new StasisFieldData.Collapse(box, level.m_46467_(), style));
        while (data.collapses.size() > 8) data.collapses.remove(0);
    }

    /** Animate queued collapses: a shrinking, sinking ring with corner posts, ending in a burst. */
    private static void advanceCollapses(ServerLevel level, StasisFieldData data) {
        if (data.collapses.isEmpty()) return;
        long now = level.m_46467_();
        // Finished collapses get a two-part burst and are removed in the same pass, so the drawing
        // loop below only sees running ones.
        data.collapses.removeIf(c -> {
            if (now - c.start < COLLAPSE_TICKS) return false;   // still running: only ended ones are culled
            // finished: a final burst at the floor
            double sx = (c.minX + c.maxX) / 2.0, sz = (c.minZ + c.maxZ) / 2.0;
            level.m_8767_(ParticleTypes.f_123789_, sx, c.minY + 1.0, sz,
                    26, 0.6, 0.4, 0.6, 0.02);
            level.m_8767_(ParticleTypes.f_123810_, sx, c.minY + 0.6, sz,
                    14, 0.4, 0.3, 0.4, 0.02);
            return true;
        });
        for (StasisFieldData.Collapse c : data.collapses) {
            long age = now - c.start;
            // Drawn on even ages only, halving the particle packets sent.
            if (age % 2 != 0) continue;   // every other tick
            // Worked example: at age 11, t is 0.5 and t2 is 0.25, so the ring's half-sizes are 75%
            // of the box and its height has moved a quarter of the way from the top towards half a
            // block above the floor.
            float t = age / (float) COLLAPSE_TICKS;
            float t2 = t * t;             // eased in: slow start, fast finish
            double cx = (c.minX + c.maxX) / 2.0, cz = (c.minZ + c.maxZ) / 2.0;
            double hw = (c.maxX - c.minX) / 2.0 * (1.0 - t2), hd = (c.maxZ - c.minZ) / 2.0 * (1.0 - t2);
            double top = Mth.m_14139_(t2, c.maxY, c.minY + 0.5);
            float[] col = StasisStyle.color(c.style);
            // the dust gets smaller as the collapse progresses
            DustParticleOptions dust = new DustParticleOptions(new Vector3f(col[0], col[1], col[2]),
                    Mth.m_14036_(1.1F - 0.5F * t, 0.35F, 1.2F));
            // a ring of eight points, then posts at the four corners
            for (int i = 0; i < 8; i++) {
                // Eight angles 45° apart place points around the shrinking footprint, scaled by hw
                // on x and hd on z.
                double ang = Math.PI * i / 4.0;
                level.m_8767_(dust, cx + hw * Mth.m_14089_((float) ang), top,
                        cz + hd * Mth.m_14031_((float) ang), 3, 0.12, 0.12, 0.12, 0.0);
            }
            // Corners of the shrunken rectangle. Each post gets three particles, from just above
            // the floor up to the ring height.
            double[][] corners = {{cx - hw, cz - hd}, {cx + hw, cz - hd}, {cx + hw, cz + hd}, {cx - hw, cz + hd}};
            for (double[] co : corners)
                for (int k = 0; k < 3; k++)
                    level.m_8767_(dust, co[0], Mth.m_14139_(k / 2.0, c.minY + 0.2, top), co[1],
                            1, 0.08, 0.08, 0.08, 0.0);
        }
    }

    /** A loaded position of the field (pedestal first, then members); otherwise the master or the origin. */
    private static BlockPos loadedSpot(ServerLevel level, StasisFieldData.Field f) {
        // The pedestal comes first, so returned fuel lands at it. If nothing is loaded the master
        // is returned, and the origin only when no master exists; callers check whether the result
        // is loaded.
        if (f.pedestal != null && level.m_46749_(f.pedestal)) return f.pedestal;
        for (BlockPos p : f.members) if (p != null && level.m_46749_(p)) return p;
        BlockPos m = f.master();
        return m != null ? m : BlockPos.f_121853_;
    }

    /** Drop a stack above the position, or keep it in the saved data until that chunk is loaded. */
    private static void dropOrHold(ServerLevel level, StasisFieldData data, BlockPos at, ItemStack stack) {
        // An empty stack is neither dropped nor recorded.
        if (stack.m_41619_()) return;
        if (level.m_46749_(at)) {
            Containers.m_18992_(level, at.m_123341_() + 0.5, at.m_123342_() + 1.0, at.m_123343_() + 0.5, stack);
            return;
        }
        // The record stores Y+1 because flushOrphanDrops spawns at the stored Y without adding
        // anything, which keeps both paths one block above the position.
        CompoundTag rec = new CompoundTag();
        rec.m_128405_("X", at.m_123341_());
        rec.m_128405_("Y", at.m_123342_() + 1);
        rec.m_128405_("Z", at.m_123343_());
        ListTag items = new ListTag();
        CompoundTag it = new CompoundTag();
        stack.m_41739_(it);
        items.add(it);
        rec.m_128365_("Items", items);
        data.orphanDrops.add(rec);
        data.m_77762_();
    }

    /** Move as much of the vault as fits into the linked containers; returns the number of items moved. */
    public static int transferVaultToLinked(ServerLevel level, StasisFieldData data, StasisFieldData.Field field) {
        // Pruning can empty the link list, which is why it is checked again after the prune.
        if (field.vault.m_7983_() || field.linkedChests.isEmpty()) return 0;
        pruneDeadLinks(level, field);
        if (field.linkedChests.isEmpty()) return 0;
        int moved = 0;
        for (int i = 0; i < field.vault.m_6643_(); i++) {
            ItemStack original = field.vault.m_8020_(i);
            if (original.m_41619_()) continue;
            // Inserts a copy, so the vault slot changes only by the explicit set below. Example:
            // 64 items with room for 40 gives inserted 40, and the slot is set to the remaining
            // 24.
            ItemStack remain = insertIntoLinked(level, field, original.m_41777_());
            int inserted = original.m_41613_() - remain.m_41613_();
            if (inserted > 0) {
                moved += inserted;
                field.vault.m_6836_(i, remain);
            }
        }
        // The data is marked only when something moved.
        if (moved > 0) data.m_77762_();
        return moved;
    }

    public static int liveLinks(ServerLevel level, StasisFieldData.Field f) {
        int n = 0;
        // Counts only links that currently resolve to a linkable container, so links in unloaded
        // chunks count as zero.
        for (BlockPos pos : f.linkedChests) if (containerAt(level, pos) != null) n++;
        return n;
    }

    /** Move the vault into the linked containers on request and report the result. */
    public static void exportVault(ServerLevel level, BlockPos basePos, Player player) {
        StasisFieldData data = data(level);
        StasisFieldData.Field f = data.fieldAt(basePos);
        if (f == null) { tell(player, "message.stasis_ward.no_field"); return; }
        // The prune removes loaded links whose container is gone. Unloaded links stay in the list
        // but are not counted as live.
        pruneDeadLinks(level, f);
        data.m_77762_();
        if (liveLinks(level, f) == 0) { tell(player, "message.stasis_ward.export_none"); return; }
        if (f.vault.m_7983_()) { tell(player, "message.stasis_ward.export_empty"); return; }
        int moved = transferVaultToLinked(level, data, f);
        boolean rest = !f.vault.m_7983_();
        // The message is chosen after the transfer: export_part when items remain, otherwise
        // export_done, each with the moved count.
        player.m_5661_(Component.m_237110_("message.stasis_ward" + (rest ? ".export_part" : ".export_done"),
                moved), true);
        // Sounds and particles play only when something moved, and only at links that still
        // resolve to a container.
        if (moved <= 0) return;
        level.m_5594_(null, basePos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.9F, 1.25F);
        for (BlockPos p : f.linkedChests) {
            if (containerAt(level, p) == null) continue;
            level.m_8767_(ParticleTypes.f_123810_, p.m_123341_() + 0.5, p.m_123342_() + 0.7, p.m_123343_() + 0.5,
                    8, 0.25, 0.25, 0.25, 0.02);
            level.m_5594_(null, p, SoundEvents.f_11888_, SoundSource.BLOCKS, 0.35F, 1.35F);
        }
    }

    /** Toggle auto-export; switching it on also moves the current vault right away. */
    public static void toggleAutoExport(ServerLevel level, BlockPos basePos, Player player) {
        StasisFieldData data = data(level);
        StasisFieldData.Field f = data.fieldAt(basePos);
        if (f == null) { tell(player, "message.stasis_ward.no_field"); return; }
        // Flipping the flag also changes insertIntoField's order: linked containers first while it
        // is on.
        f.autoExport = !f.autoExport;
        data.m_77762_();
        level.m_5594_(null, basePos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.75F, f.autoExport ? 1.45F : 0.9F);
        if (!f.autoExport) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.export_off"), true);
            return;
        }
        int moved = transferVaultToLinked(level, data, f);
        // Nested choice: anything moved gives done or part depending on whether the vault is now
        // empty; nothing moved gives export_on, even when the vault was empty or nothing fit.
        player.m_5661_(Component.m_237110_("message.stasis_ward"
                + (moved > 0 ? f.vault.m_7983_() ? ".export_done" : ".export_part" : ".export_on"), moved), true);
        if (moved > 0) {
            for (BlockPos p : f.linkedChests) {
                if (containerAt(level, p) == null) continue;
                level.m_8767_(ParticleTypes.f_123810_, p.m_123341_() + 0.5, p.m_123342_() + 0.7, p.m_123343_() + 0.5,
                        6, 0.25, 0.25, 0.25, 0.02);
            }
        }
    }

    /** Empty a vanished field's vault: into linked containers, else onto the ground, else held in the data. */
    private static void dropVaultOrHold(ServerLevel level, StasisFieldData data, StasisFieldData.Field gone) {
        BlockPos master = gone.master();
        // Without a master the vault is left untouched; an empty vault needs no work.
        if (master == null || gone.vault.m_7983_()) return;
        transferVaultToLinked(level, data, gone);
        if (gone.vault.m_7983_()) return;
        BlockPos spot = loadedSpot(level, gone);
        // When some spot of the field is loaded, the whole vault is scattered into the world
        // there.
        if (level.m_46749_(spot)) {
            Containers.m_19002_(level, spot.m_7494_(), gone.vault);
            return;
        }
        // The record uses the master's position, one block up, because no spot of the field is
        // loaded anyway; flushOrphanDrops then spawns at that stored height.
        CompoundTag rec = new CompoundTag();
        rec.m_128405_("X", master.m_123341_());
        rec.m_128405_("Y", master.m_123342_() + 1);
        rec.m_128405_("Z", master.m_123343_());
        ListTag items = new ListTag();
        for (int i = 0; i < gone.vault.m_6643_(); i++) {
            ItemStack st = gone.vault.m_8020_(i);
            if (st.m_41619_()) continue;
            CompoundTag it = new CompoundTag();
            st.m_41739_(it);
            items.add(it);
        }
        // The vault is emptied after copying. A record is kept only if at least one non-empty
        // stack was copied.
        gone.vault.m_6211_();
        if (!items.isEmpty()) {
            rec.m_128365_("Items", items);
            data.orphanDrops.add(rec);
            data.m_77762_();
        }
    }

    /** Drop the items held for a chunk once that chunk is loaded. */
    public static void flushOrphanDrops(ServerLevel level, ChunkPos chunk) {
        StasisFieldData data = existing(level);
        // Uses existing(), so a chunk load never creates field data.
        if (data == null || data.orphanDrops.isEmpty()) return;
        boolean changed = false;
        Iterator<CompoundTag> iterator = data.orphanDrops.iterator();
        while (iterator.hasNext()) {
            CompoundTag rec = iterator.next();
            BlockPos at = new BlockPos(rec.m_128451_("X"), rec.m_128451_("Y"), rec.m_128451_("Z"));
            // Only records inside the given chunk and at a loaded position are flushed; the rest
            // stay for a later call.
            if (!new ChunkPos(at).equals(chunk) || !level.m_46749_(at)) continue;
            // Reads the list as compound tags (type 10), the form in which dropOrHold and
            // dropVaultOrHold store stacks.
            ListTag items = rec.m_128437_("Items", 10);
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = ItemStack.m_41712_(items.m_128728_(i));
                if (!stack.m_41619_())
                    Containers.m_18992_(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, stack);
            }
            // The iterator removes the record after its items drop, which avoids modifying the
            // list while looping over it.
            iterator.remove();
            changed = true;
        }
        if (changed) data.m_77762_();
    }

    // ---------- pedestal fuel (activation) ----------

    /** Burns one fuel item every 24000 ticks and keeps the field's activation in step with the fuel. */
    private static void tickFuel(ServerLevel level, StasisFieldData data, StasisFieldData.Field f) {
        // No pedestal or no fuel: an active field is switched off and the pedestal block entity is
        // kept in step.
        if (f.pedestal == null || f.fuel <= 0) {
            if (f.active) setActivation(level, data, f, false);
            syncPedestalBE(level, f);
            return;
        }
        // A pedestal that is gone while fuel remains is detached with its fuel dropped; that path
        // also deactivates the field.
        if (pedestalGone(level, f)) { onPedestalRemoved(level, f.pedestal, true); return; }
        // Fuel but inactive, for example after setActivation(false) while fuel remained: the field
        // reactivates and a fresh 24000-tick timer starts.
        if (!f.active) {
            f.fuelEnd = level.m_46467_() + 24000L;
            setActivation(level, data, f, true);
            syncPedestalBE(level, f);
            return;
        }
        long now = level.m_46467_();
        // A zero end tick means no timer is running, so one is started now.
        if (f.fuelEnd <= 0L) { f.fuelEnd = now + 24000L; data.m_77762_(); }
        // Worked example: insertFuel sets the end 24000 ticks ahead; when it passes, fuel drops
        // from 3 to 2 and the timer restarts. A full pedestal of 7 lasts 168000 ticks.
        if (now < f.fuelEnd) return;
        f.fuel--;
        data.m_77762_();
        // The last item burnt: clear the timer, switch off, which releases the held entities, and
        // play the shutdown sound.
        if (f.fuel <= 0) {
            f.fuelEnd = 0L;
            setActivation(level, data, f, false);
            syncPedestalBE(level, f);
            level.m_6263_(null, f.box().m_82399_().f_82479_, f.box().f_82289_ + 1.0, f.box().m_82399_().f_82481_,
                    SoundEvents.f_144242_, SoundSource.BLOCKS, 0.9F, 0.7F);
            return;
        }
        f.fuelEnd = now + 24000L;
        syncFieldBEs(level, f);
        BlockPos p = f.pedestal;
        level.m_8767_(ParticleTypes.f_123789_, p.m_123341_() + 0.5, p.m_123342_() + 1.7, p.m_123343_() + 0.5,
                24, 0.3, 0.3, 0.3, 0.02);
        level.m_5594_(null, p, SoundEvents.f_276532_, SoundSource.BLOCKS, 0.8F, 0.75F);
        syncPedestalBE(level, f);
    }

    /** True when the pedestal is unset or its loaded block is no longer a pedestal; unloaded counts as present. */
    private static boolean pedestalGone(ServerLevel level, StasisFieldData.Field f) {
        // An unset pedestal counts as gone.
        if (f.pedestal == null) return true;
        // An unloaded pedestal counts as present, so unloading its chunk does not detach it from
        // its field.
        if (!level.m_46749_(f.pedestal)) return false;
        return !(level.m_8055_(f.pedestal).m_60734_() instanceof StasisPedestalBlock);
    }

    /** The field whose pedestal is at pos, or whose box contains pos. */
    public static StasisFieldData.Field fieldAtPoint(ServerLevel level, BlockPos pos) {
        StasisFieldData data = existing(level);
        if (data == null) return null;
        // Fields are checked in list order, and each field's pedestal before its box. An earlier
        // field whose box contains pos therefore wins over a later field whose pedestal sits at
        // pos.
        for (StasisFieldData.Field f : data.fields) {
            if (f.pedestal != null && f.pedestal.equals(pos)) return f;
            if (f.box().m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) return f;
        }
        return null;
    }

    /** Add one fuel item at the pedestal (at most seven); the first one activates the field. */
    public static boolean insertFuel(ServerLevel level, BlockPos pos, Player player) {
        StasisFieldData data = data(level);
        StasisFieldData.Field f = fieldAtPoint(level, pos);
        if (f == null) { tell(player, "message.stasis_ward.pedestal_no_field"); return false; }
        // The seven-item cap is checked before any takeover, so a full field cannot be claimed by
        // another pedestal.
        if (f.fuel >= 7) { tell(player, "message.stasis_ward.pedestal_full"); return false; }
        if (f.pedestal != null && !f.pedestal.equals(pos)) {
            // another pedestal holds this field: take over only if it is empty or gone
            if (f.fuel > 0 && !pedestalGone(level, f)) {
                tell(player, "message.stasis_ward.pedestal_taken");
                return false;
            }
            f.pedestal = null; f.fuel = 0; f.fuelEnd = 0L;
        }
        // Only the first item starts the timer; later items add to the count without resetting the
        // running timer.
        boolean first = f.fuel <= 0;
        f.pedestal = pos.m_7949_();
        f.fuel++;
        if (first) f.fuelEnd = level.m_46467_() + 24000L;
        data.m_77762_();
        // Activation also syncs the member block entities; an already active field only needs the
        // new count synced.
        if (!f.active) setActivation(level, data, f, true);
        else syncFieldBEs(level, f);
        syncPedestalBE(level, f);
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.75, pos.m_123343_() + 0.5,
                22, 0.28, 0.28, 0.28, 0.02);
        // Pitch rises with the count: 1.17 at one item, 1.59 at seven.
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.1F + f.fuel * 0.07F);
        player.m_5661_(Component.m_237110_("message.stasis_ward.pedestal_fuel", f.fuel, 7), true);
        return true;
    }

    /** Take one fuel item back from the pedestal; the last one deactivates the field. */
    public static boolean extractFuel(ServerLevel level, BlockPos pos, Player player) {
        StasisFieldData data = data(level);
        StasisFieldData.Field f = fieldAtPoint(level, pos);
        // Only the pedestal that holds the field can take fuel back, and only while fuel remains.
        if (f == null || f.pedestal == null || !f.pedestal.equals(pos) || f.fuel <= 0) {
            tell(player, "message.stasis_ward.pedestal_empty");
            return false;
        }
        f.fuel--;
        ItemStack back = new ItemStack(Items.f_150998_);
        if (!player.m_150109_().m_36054_(back)) player.m_36176_(back, false);
        // Removing the last item stops the timer and deactivates. Otherwise the running timer is
        // kept as it is.
        if (f.fuel <= 0) {
            f.fuelEnd = 0L;
            data.m_77762_();
            setActivation(level, data, f, false);
        } else {
            data.m_77762_();
            syncFieldBEs(level, f);
        }
        syncPedestalBE(level, f);
        level.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.7, pos.m_123343_() + 0.5,
                14, 0.25, 0.25, 0.25, 0.01);
        level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.7F, 1.3F);
        player.m_5661_(Component.m_237110_("message.stasis_ward.pedestal_left", f.fuel, 7), true);
        return true;
    }

    /** Detach the field using this pedestal, optionally dropping its fuel. */
    public static void onPedestalRemoved(ServerLevel level, BlockPos pos, boolean dropFuel) {
        StasisFieldData data = existing(level);
        // Uses existing(), so removing a pedestal never creates field data.
        if (data == null) return;
        for (StasisFieldData.Field f : data.fields) {
            // Handles the first field that records this pedestal and returns.
            if (f.pedestal == null || !f.pedestal.equals(pos)) continue;
            // Fuel drops only when the caller asks; tickFuel passes true when it finds the
            // pedestal gone.
            if (dropFuel && f.fuel > 0)
                Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                        new ItemStack(Items.f_150998_, f.fuel));
            f.pedestal = null; f.fuel = 0; f.fuelEnd = 0L;
            data.m_77762_();
            if (f.active) setActivation(level, data, f, false);
            else syncFieldBEs(level, f);
            return;
        }
    }

    public static void syncPedestalBE(ServerLevel level, StasisFieldData.Field f) {
        if (f.pedestal == null || !level.m_46749_(f.pedestal)) return;
        // Writes and sends a block update only when fuel or activation actually differ, avoiding
        // repeated updates each tick.
        if (level.m_7702_(f.pedestal) instanceof StasisPedestalBlockEntity be
                && (be.fuel != f.fuel || be.active != f.active)) {
            be.fuel = f.fuel;
            be.active = f.active;
            be.m_6596_();
            BlockState state = level.m_8055_(f.pedestal);
            level.m_7260_(f.pedestal, state, state, 3);
        }
    }

    /** Load fuel and activation for a pedestal block entity from the field that uses it. */
    public static void assignPedestalFromData(StasisPedestalBlockEntity be) {
        if (!(be.m_58904_() instanceof ServerLevel level)) return;
        // Uses data(), which can create the saved data when a pedestal block entity loads before
        // any field exists.
        StasisFieldData data = data(level);
        StasisFieldData.Field f = null;
        for (StasisFieldData.Field candidate : data.fields) {
            if (be.m_58899_().equals(candidate.pedestal)) { f = candidate; break; }
        }
        // A pedestal no field refers to shows as empty and inactive.
        if (f != null) { be.fuel = f.fuel; be.active = f.active; }
        else { be.fuel = 0; be.active = false; }
        be.m_6596_();
        level.m_7260_(be.m_58899_(), be.m_58900_(), be.m_58900_(), 3);
    }

    private static void tell(Player player, String key) {
        player.m_5661_(Component.m_237115_(key), true);
    }

    /** Switch a field on or off, start the matching animation and play its sounds. */
    private static void setActivation(ServerLevel level, StasisFieldData data, StasisFieldData.Field f, boolean active) {
        f.active = active;
        // animKind codes as used here and in rebuild: 1 forming, 2 activating, 3 releasing; 0
        // means none and is ignored by playAnimEndCue.
        f.animKind = active ? 2 : 3;
        f.animStart = level.m_46467_();
        f.cuePlayed = false;
        data.m_77762_();
        AABB box = f.box();
        double cx = box.m_82399_().f_82479_, cy = box.m_82399_().f_82480_, cz = box.m_82399_().f_82481_;
        if (active) {
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.1F, 0.8F);
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_11859_, SoundSource.BLOCKS, 1.1F, 0.55F);
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_276532_, SoundSource.BLOCKS, 0.9F, 0.75F);
        } else {
            // Deactivation frees every entity tagged with this field's id, so nothing stays frozen
            // by an inactive field.
            releaseEntities(level, f);
            playReleaseSound(level, f);
        }
        syncFieldBEs(level, f);
    }

    private static void playReleaseSound(ServerLevel level, StasisFieldData.Field f) {
        AABB box = f.box();
        level.m_6263_(null, box.m_82399_().f_82479_, box.m_82399_().f_82480_, box.m_82399_().f_82481_,
                SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0F, 0.9F);
        level.m_6263_(null, box.m_82399_().f_82479_, box.m_82399_().f_82480_, box.m_82399_().f_82481_,
                SoundEvents.f_144050_, SoundSource.BLOCKS, 1.0F, 0.65F);
    }

    /** Play the closing sound once the current animation (form, activate, release) has run its length. */
    private static void playAnimEndCue(ServerLevel level, StasisFieldData.Field f) {
        // cuePlayed makes the cue play once per animation; a start of Long.MIN_VALUE counts as no
        // start.
        if (f.animKind == 0 || f.cuePlayed || f.animStart == Long.MIN_VALUE) return;
        // Cue delay by kind: 45 ticks forming, 35 activating, 30 releasing.
        int dur = f.animKind == 1 ? 45 : f.animKind == 2 ? 35 : 30;
        if (level.m_46467_() - f.animStart < dur) return;
        f.cuePlayed = true;
        double[] t = f.target();
        if (f.animKind == 1) {
            level.m_6263_(null, t[0], t[1], t[2], SoundEvents.f_11852_, SoundSource.BLOCKS, 0.8F, 0.75F);
            level.m_6263_(null, t[0], t[1], t[2], SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 0.7F);
        } else if (f.animKind == 2) {
            level.m_6263_(null, t[0], t[1], t[2], SoundEvents.f_11767_, SoundSource.BLOCKS, 0.9F, 1.0F);
        } else {
            level.m_6263_(null, t[0], t[1], t[2], SoundEvents.f_11824_, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    /** Freeze living non-player entities inside the field and release the ones that left it. */
    private static void freezeSweep(ServerLevel level, StasisFieldData.Field f) {
        // The search box is 2 blocks larger than the field, so entities that just stepped out are
        // still found and released.
        AABB box = f.box().m_82400_(2.0);
        List<Entity> list = level.m_6249_((Entity) null, box, e -> e instanceof LivingEntity && !(e instanceof Player));
        for (Entity e : list) {
            Vec3 center = e.m_20191_().m_82399_();
            // slimes younger than eight ticks are not held
            if (e instanceof Slime && e.f_19797_ < 8) { release(e); continue; }
            // applyStasis runs on every tick the entity overlaps, snapping it back to its anchor
            // each time.
            if (f.overlaps(e)) {
                // The freeze sound plays only when the entity was untagged before this call.
                if (applyStasis(e, f.id))
                    level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11823_,
                            SoundSource.BLOCKS, 0.55F, 0.8F + level.f_46441_.m_188501_() * 0.4F);
                // The wither's boss bar is resynced each tick it is held.
                if (e instanceof WitherBoss w) syncWitherBossBar(w);
            } else if (ownedBy(e, f.id)) {
                release(e); // left the box while tagged: free it
            } else if (e instanceof Slime s && s.m_21525_() && e.getPersistentData().m_128454_("bss_bind_until") <= 0L) {
                // clear a leftover AI lock on slimes that carry no bind timer
                s.m_21557_(false);
            }
        }
    }

    /** Deal true damage to hostile mobs held in the field; mobs with more than 20 max health are spared. */
    private static void damageSweep(ServerLevel level, StasisFieldData data, StasisFieldData.Field f) {
        AABB box = f.box().m_82400_(2.0);
        // Slimes are included explicitly alongside Enemy; players are excluded.
        List<Entity> list = level.m_6249_((Entity) null, box,
                e -> (e instanceof Enemy || e instanceof Slime) && !(e instanceof Player));
        float[] col = StasisStyle.color(styleOf(level, f));
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(col[0], col[1], col[2]), 0.9F);
        for (Entity e : list) {
            Vec3 center = e.m_20191_().m_82399_();
            if (!f.overlaps(e)) continue;
            LivingEntity le = (LivingEntity) e;
            // Worked example: a 20-max-health mob takes 4 per sweep, so five sweeps kill it.
            // Anything above 20 max health is skipped entirely.
            if (le.m_21224_() || le.m_21233_() > 20.0F) continue;
            trueDamage(level, le, 4.0F);
            level.m_8767_(dust, center.f_82479_, center.f_82480_, center.f_82481_, 10, le.m_20205_() * 0.5,
                    le.m_20206_() * 0.4, le.m_20205_() * 0.5, 0.01);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_144245_,
                    SoundSource.BLOCKS, 0.5F, 0.75F + level.f_46441_.m_188501_() * 0.6F);
        }
    }

    /**
     * A non-player mob that dies inside an active field gives that field energy (0.7 of its max health,
     * at least 1), once per mob.
     */
    public static void settleDeath(ServerLevel level, LivingEntity victim) {
        CompoundTag tag = victim.getPersistentData();
        // The paid flag on the victim keeps a mob from paying twice.
        if (victim instanceof Player || tag.m_128471_("bss_energy_paid")) return;

        StasisFieldData data = existing(level);
        if (data == null) return;

        Vec3 pos = victim.m_20191_().m_82399_();
        for (StasisFieldData.Field f : data.fields) {
            // Only the first active field that overlaps the victim is paid, then the method
            // returns.
            if (!f.active || !f.overlaps(victim)) continue;
            tag.m_128379_("bss_energy_paid", true);
            // Worked examples: max health 20 gives 14, 4 gives 3 (2.8 rounded), and 0.5 gives 1
            // through the minimum. Energy is capped at 10000.
            int gain = Math.max(1, Math.round(victim.m_21233_() * 0.7F));
            f.energy = Math.min(10_000, f.energy + gain);
            // [x, y, z, startTick]
            f.deathEffects.add(new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_, level.m_46467_()});
            // Only the 12 newest death effects are kept, oldest removed first.
            if (f.deathEffects.size() > 12) f.deathEffects.remove(0);
            level.m_8767_(ParticleTypes.f_123810_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 18, victim.m_20205_() * 0.5, victim.m_20206_() * 0.4,
                    victim.m_20205_() * 0.5, 0.02);
            level.m_8767_(ParticleTypes.f_123789_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 14, victim.m_20205_() * 0.4, victim.m_20206_() * 0.35,
                    victim.m_20205_() * 0.4, 0.01);
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_144243_,
                    SoundSource.BLOCKS, 0.7F, 1.25F + level.f_46441_.m_188501_() * 0.3F);
            data.m_77762_();
            syncFieldBEs(level, f);
            return;
        }
    }

    private static void trueDamage(ServerLevel level, LivingEntity le, float amount) {
        // Sets health directly, so armour and resistances do not reduce the amount. When health is
        // at or below the amount, health becomes 0 and m_6667_ is called with a source from the
        // level.
        if (le.m_21223_() > amount) le.m_21153_(le.m_21223_() - amount);
        else { le.m_21153_(0.0F); le.m_6667_(level.m_269111_().m_269425_()); }
    }

    /** Unmark and settle everything the field is currently holding (field broke apart). */
    private static void releaseEntities(ServerLevel level, StasisFieldData.Field f) {
        // Walks every entity in the level, so the cost grows with the level's entity count, not
        // with the field's size.
        for (Entity e : level.m_8583_()) {
            if (ownedBy(e, f.id)) release(e);
        }
    }

    /**
     * Safety net: strip the tag from entities whose field no longer exists or is inactive, otherwise
     * they stay frozen for no visible reason.
     */
    private static void sweepOrphanedStasis(ServerLevel level, StasisFieldData data) {
        for (Entity e : level.m_8583_()) {
            if (!isMarked(e)) continue;
            int id = e.getPersistentData().m_128451_(TAG_FIELD);
            // a live, ACTIVE field is the only legitimate holder
            StasisFieldData.Field owner = data.fieldById(id);
            // Only an existing field that is active keeps the entity tagged; missing ids and
            // inactive fields release it.
            if (owner != null && owner.active) continue;
            release(e);
        }
    }

    private static boolean isMarked(Entity e) { return e.getPersistentData().m_128441_(TAG_FIELD); }

    private static boolean ownedBy(Entity e, int fieldId) {
        CompoundTag tag = e.getPersistentData();
        // Checks that the key exists first, so an untagged entity never matches any field id.
        return tag.m_128441_(TAG_FIELD) && tag.m_128451_(TAG_FIELD) == fieldId;
    }

    /**
     * Zero an entity's motion and hold it on its anchor. The anchor is stored the first time; afterwards
     * the entity is moved back onto it. Returns true when the entity was not tagged before.
     */
    private static boolean applyStasis(Entity e, int fieldId) {
        CompoundTag tag = e.getPersistentData();
        // Freshness is read before the tag is written below, so only the first call returns true.
        boolean fresh = !tag.m_128441_(TAG_FIELD);
        e.m_20334_(0, 0, 0);
        e.f_19789_ = 0.0F;
        // Mobs get their AI locked, except a wither for which isWitherSpawning is true.
        if (e instanceof Mob m) m.m_21557_(!isWitherSpawning(e));
        // The anchor is stored once. Every later call moves the entity back to it, so a held
        // entity cannot drift.
        if (!tag.m_128441_("bss_anchor_x")) {
            tag.m_128347_("bss_anchor_x", e.m_20185_());
            tag.m_128347_("bss_anchor_y", e.m_20186_());
            tag.m_128347_("bss_anchor_z", e.m_20189_());
            tag.m_128405_("bss_ring", 8);
        } else {
            e.m_6034_(tag.m_128459_("bss_anchor_x"), tag.m_128459_("bss_anchor_y"), tag.m_128459_("bss_anchor_z"));
        }
        // Written on every call, so when two fields overlap an entity, the last one to sweep it
        // owns the tag.
        tag.m_128405_(TAG_FIELD, fieldId);
        return fresh;
    }

    private static boolean isWitherSpawning(Entity e) {
        return e instanceof WitherBoss w && w.m_31502_() > 0;
    }

    /**
     * The wither's boss bar lives in a private field, so it is looked up by reflection once and cached.
     * If the lookup fails the bar is simply left alone.
     */
    private static volatile Field witherBossEventField;
    private static volatile boolean witherBossEventFailed;

    private static void syncWitherBossBar(WitherBoss boss) {
        ServerBossEvent event = witherBossEvent(boss);
        if (event == null) return;
        float max = boss.m_21233_();
        // The bar shows health over max health, and 0 when max health is not positive, so there is
        // no division by zero.
        event.m_142711_(max <= 0F ? 0F : boss.m_21223_() / max);
    }

    private static ServerBossEvent witherBossEvent(WitherBoss boss) {
        if (witherBossEventFailed) return null;   // reflection already failed ONCE: quiet for the rest
        try {
            Field field = witherBossEventField;
            if (field == null) {
                field = findWitherBossEventField();
                witherBossEventField = field;
                // A failed lookup is cached as a failure, so later calls return at once.
                if (field == null) { witherBossEventFailed = true; return null; }
            }
            Object value = field.get(boss);
            // A value of another type yields null without marking failure.
            return value instanceof ServerBossEvent event ? event : null;
        } catch (Throwable ignored) {
            witherBossEventFailed = true;
            return null;
        }
    }

    private static Field findWitherBossEventField() {
        try {
            // The named lookup comes first. If it throws, the first declared field whose type is
            // ServerBossEvent is used instead.
            Field f = ObfuscationReflectionHelper.findField(WitherBoss.class, "bossEvent");
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            // fallback: the first ServerBossEvent-typed field on the class
            for (Field f : WitherBoss.class.getDeclaredFields()) {
                if (ServerBossEvent.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f;
                }
            }
            return null;
        }
    }

    /** Unmark and clear anchors; re-enable AI on mobs. */
    private static void release(Entity e) {
        CompoundTag tag = e.getPersistentData();
        // Entities without the field tag are left untouched, including their anchor or absorb
        // keys.
        if (!tag.m_128441_(TAG_FIELD)) return;
        tag.m_128473_(TAG_FIELD);
        tag.m_128473_("bss_anchor_x");
        tag.m_128473_("bss_anchor_y");
        tag.m_128473_("bss_anchor_z");
        tag.m_128473_("bss_ring");
        if (e instanceof Mob m) m.m_21557_(false);
        // items also lose their absorb state
        if (e instanceof ItemEntity ie) {
            tag.m_128473_("bss_abs");
            tag.m_128473_("bss_abs_x");
            tag.m_128473_("bss_abs_y");
            tag.m_128473_("bss_abs_z");
            ie.m_32061_();
        }
    }

    /** Style of the field's master emitter (default 1). */
    public static int styleOf(ServerLevel level, StasisFieldData.Field f) {
        BlockPos master = f.master();
        // Falls back to 1 when there is no master or the block at the master is not a
        // StasisEmitterBlock.
        if (master != null && level.m_8055_(master).m_60734_() instanceof StasisEmitterBlock sb) return sb.style();
        return 1;
    }

    /** Push the claiming field's animation + target to every member BE (drives the client render). */
    public static void syncFieldBEs(ServerLevel level, StasisFieldData.Field f) {
        // Only loaded members that hold an emitter block entity are updated. The master gets its
        // own flag, and the pedestal point goes 0.5 in and 1.8 up, or zeros with false when there
        // is no pedestal.
        BlockPos master = f.master();
        double[] t = f.target();
        AABB box = f.box();
        for (BlockPos p : f.members) {
            if (p == null || !level.m_46749_(p)) continue;
            if (level.m_7702_(p) instanceof StasisEmitterBlockEntity be) {
                be.applyFieldData(f.id, f.active, p.equals(master),
                        t[0], t[1], t[2],
                        box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_,
                        styleOf(level, f), f.animKind, f.animStart,
                        flattenedFx(f),
                        f.pedestal == null ? 0 : f.pedestal.m_123341_() + 0.5,
                        f.pedestal == null ? 0 : f.pedestal.m_123342_() + 1.8,
                        f.pedestal == null ? 0 : f.pedestal.m_123343_() + 0.5,
                        f.pedestal != null);
                be.m_6596_();
                level.m_7260_(p, level.m_8055_(p), level.m_8055_(p), 3);
            }
        }
    }

    /** Fill a server-side emitter block entity with the data of the field it belongs to, if any. */
    public static void assignFromData(StasisEmitterBlockEntity be) {
        // Skipped without a level and on the client side of a level.
        if (be.m_58904_() == null || be.m_58904_().f_46443_) return;
        ServerLevel level = (ServerLevel) be.m_58904_();
        // Lookup only, so loading an emitter never creates field data; without data or a field the
        // block entity is left unchanged.
        StasisFieldData data = level.m_8895_().m_164858_(StasisFieldData::load, "stasis_ward_stasis_fields");
        if (data == null) return;
        StasisFieldData.Field f = data.fieldAt(be.m_58899_());
        if (f == null) return;
        BlockPos master = f.master();
        double[] t = f.target();
        AABB box = f.box();
        be.applyFieldData(f.id, f.active, master != null && master.equals(be.m_58899_()),
                t[0], t[1], t[2], box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_,
                styleOf(level, f), f.animKind, f.animStart, flattenedFx(f),
                f.pedestal == null ? 0 : f.pedestal.m_123341_() + 0.5,
                f.pedestal == null ? 0 : f.pedestal.m_123342_() + 1.8,
                f.pedestal == null ? 0 : f.pedestal.m_123343_() + 0.5,
                f.pedestal != null);
        be.m_6596_();
        level.m_7260_(be.m_58899_(), be.m_58900_(), be.m_58900_(), 3);
    }

    /** Drop death effects older than DEATH_FX_TICKS and resync when any went. */
    private static void pruneDeathFx(ServerLevel level, StasisFieldData data, StasisFieldData.Field f) {
        long now = level.m_46467_();
        boolean changed = false;
        // removeIf reports whether anything was removed, and only then is the data marked and the
        // emitters resynced.
        if (!f.deathEffects.isEmpty()) changed |= f.deathEffects.removeIf(fx -> now - (long) fx[3] > DEATH_FX_TICKS);
        if (changed) { data.m_77762_(); syncFieldBEs(level, f); }
    }

    /** deathEffects as one flat array of [x, y, z, tick] runs. */
    private static double[] flattenedFx(StasisFieldData.Field f) {
        // Worked example: two effects give eight doubles, x y z tick and then x y z tick again.
        double[] out = new double[f.deathEffects.size() * 4];
        for (int i = 0; i < f.deathEffects.size(); i++) System.arraycopy(f.deathEffects.get(i), 0, out, i * 4, 4);
        return out;
    }

    /**
     * Item absorption: dropped items inside the field fly to the field's target point and are stored;
     * an item is only picked up when there is room somewhere, and what does not fit is dropped again.
     */
    private static void absorbItems(ServerLevel level, StasisFieldData data, StasisFieldData.Field f) {
        // The search box is 1.5 blocks larger, so items that are already claimed and have drifted
        // are still found.
        AABB box = f.box().m_82400_(1.5);
        List<ItemEntity> items = level.m_6443_(ItemEntity.class, box, e -> !e.m_213877_());
        if (items.isEmpty()) return;
        double[] apex = f.target();
        boolean dirty = false;
        for (ItemEntity ie : items) {
            Vec3 c = ie.m_20191_().m_82399_();
            CompoundTag t = ie.getPersistentData();
            boolean alreadyLocked = t.m_128441_(TAG_FIELD) && t.m_128451_(TAG_FIELD) == f.id;
            // A claimed item keeps flying to the target even when it is outside the footprint;
            // unclaimed items outside are ignored.
            if (!f.overlaps(ie) && !alreadyLocked) continue;   // outside the footprint: left alone
            // The same key marks stasis holds, so an item tagged with any other field id is
            // skipped.
            if (t.m_128441_(TAG_FIELD) && !alreadyLocked) continue;   // claimed by another field
            if (!alreadyLocked) {
                // Checked only when claiming. An item with no room stays on the ground and is
                // checked again each tick.
                if (!hasStorageSpace(level, f, ie.m_32055_())) continue;
                t.m_128405_(TAG_FIELD, f.id);
                // The claim tick and start position fix the flight path for the lerp below.
                t.m_128356_("bss_abs", level.m_46467_());
                t.m_128347_("bss_abs_x", c.f_82479_); t.m_128347_("bss_abs_y", c.f_82480_); t.m_128347_("bss_abs_z", c.f_82481_);
                ie.m_32010_(40); ie.m_20334_(0, 0, 0);
                dirty = true;
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_144243_,
                        SoundSource.BLOCKS, 0.35F, 1.4F + level.f_46441_.m_188501_() * 0.3F);
            }
            // Worked example: 9 ticks in gives s 0.5 and smoothstep 0.5, halfway; 6 ticks in gives
            // s 0.333 and smoothstep about 0.26.
            long since = level.m_46467_() - t.m_128454_("bss_abs");
            float s = since / (float) ABSORB_TICKS;
            if (s < 1.0F) {   // still in flight: keep it held
                ie.m_32010_(40); ie.m_20334_(0, 0, 0);
                double sv = s * s * (3.0 - 2.0 * s);   // smoothstep
                ie.m_6034_(Mth.m_14139_(sv, t.m_128459_("bss_abs_x"), apex[0]),
                          Mth.m_14139_(sv, t.m_128459_("bss_abs_y"), apex[1]),
                          Mth.m_14139_(sv, t.m_128459_("bss_abs_z"), apex[2]));
                continue;
            }
            // Space was checked only at claim time, so containers may have filled during the
            // flight and leftovers must be handled here.
            ItemStack leftover = insertIntoField(level, f, ie.m_32055_());
            if (leftover.m_41619_()) {
                ie.m_146870_();
            } else {
                // storage full: let the rest go
                ie.m_32045_(leftover);
                ie.getPersistentData().m_128473_(TAG_FIELD);
                ie.getPersistentData().m_128473_("bss_abs");
                ie.getPersistentData().m_128473_("bss_abs_x");
                ie.getPersistentData().m_128473_("bss_abs_y");
                ie.getPersistentData().m_128473_("bss_abs_z");
                ie.m_32061_();
            }
            dirty = true;
        }
        if (dirty) data.m_77762_();
    }

    private static boolean hasStorageSpace(ServerLevel level, StasisFieldData.Field f, ItemStack stack) {
        // Tests the vault with a copy; linked containers are consulted only if the vault has no
        // room.
        if (f.vault.m_19183_(stack.m_41777_())) return true;
        pruneDeadLinks(level, f);
        for (BlockPos p : f.linkedChests) {
            Container c = containerAt(level, p);
            if (c != null && canFit(c, stack)) return true;
        }
        return false;
    }

    private static boolean canFit(Container c, ItemStack stack) {
        for (int i = 0; i < c.m_6643_(); i++) {
            if (!c.m_7013_(i, stack)) continue;
            ItemStack s = c.m_8020_(i);
            // One slot that accepts the item and is empty, or holds the same item below max stack
            // size, is enough even if the whole stack would not fit.
            if (s.m_41619_() || (ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_())) return true;
        }
        return false;
    }

    /**
     * Store a stack in the field: vault first, then linked containers (linked containers first when
     * auto-export is on). Returns what did not fit.
     */
    public static ItemStack insertIntoField(ServerLevel level, StasisFieldData.Field f, ItemStack stack) {
        // An empty stack returns empty at once, so nothing is ever inserted for it.
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        // With auto-export on and links present, linked containers go first and the vault takes
        // the rest.
        if (f.autoExport && !f.linkedChests.isEmpty()) {
            rest = insertIntoLinked(level, f, rest);
            if (rest.m_41619_()) return ItemStack.f_41583_;
            return f.vault.m_19173_(rest);
        }
        rest = f.vault.m_19173_(rest);
        if (rest.m_41619_()) return ItemStack.f_41583_;
        // Otherwise the vault comes first and linked containers take what it could not hold.
        return insertIntoLinked(level, f, rest);
    }

    private static ItemStack insertIntoLinked(ServerLevel level, StasisFieldData.Field f, ItemStack stack) {
        ItemStack rest = stack;
        pruneDeadLinks(level, f);
        // Containers are filled in link order, and each one visited is marked changed, even when
        // nothing fit.
        for (BlockPos p : f.linkedChests) {
            Container c = containerAt(level, p);
            if (c == null) continue;
            rest = insertInto(c, rest);
            c.m_6596_();
            if (rest.m_41619_()) return ItemStack.f_41583_;
        }
        return rest;
    }

    /** Merge into matching stacks and fill empty slots; returns the rest. */
    private static ItemStack insertInto(Container c, ItemStack stack) {
        // Works on a copy, so the caller's stack is unchanged and the return value is the only
        // result.
        ItemStack rest = stack.m_41777_();
        int size = c.m_6643_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (!c.m_7013_(i, rest)) continue;
            ItemStack s = c.m_8020_(i);
            if (s.m_41619_()) {
                // An empty slot takes up to one full stack.
                int put = Math.min(rest.m_41613_(), rest.m_41741_());
                c.m_6836_(i, rest.m_41620_(put));
            } else if (ItemStack.m_150942_(s, rest) && s.m_41613_() < s.m_41741_()) {
                // Worked example: a slot at 50 of 64 and 20 incoming gives room 14; the slot
                // becomes 64 and 6 stay in rest.
                int room = Math.min(s.m_41741_() - s.m_41613_(), rest.m_41613_());
                s.m_41769_(room);
                rest.m_41774_(room);
                c.m_6836_(i, s);
            }
        }
        return rest;
    }

    private static void pruneDeadLinks(ServerLevel level, StasisFieldData.Field f) {
        // Only loaded positions without a linkable container are removed; links in unloaded chunks
        // are kept.
        f.linkedChests.removeIf(p -> level.m_46749_(p) && containerAt(level, p) == null);
    }

    // ---------- container links ----------

    /**
     * The linkable container at pos: chests (double chests combined) or any other container block entity,
     * except the mod's own blocks and furnaces, campfires, dispensers, brewing stands, composters and lecterns.
     */
    public static Container containerAt(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) return null;
        BlockState state = level.m_8055_(pos);
        // Chests go through the chest block's own lookup, so a double chest is handled as one
        // container.
        if (state.m_60734_() instanceof ChestBlock chest) return ChestBlock.m_51511_(chest, state, level, pos, true);
        Block block = state.m_60734_();
        // These block types never count as linkable, even when their block entity is a container.
        if (GeneratedMod.isEmitter(block) || block instanceof StasisPedestalBlock
                || block instanceof StaffPedestalBlock || block instanceof AbstractFurnaceBlock
                || block instanceof CampfireBlock || block instanceof DispenserBlock
                || block instanceof BrewingStandBlock || block instanceof ComposterBlock
                || block instanceof LecternBlock) return null;
        BlockEntity be = level.m_7702_(pos);
        // Any other block entity that is a Container can be linked.
        return be instanceof Container container ? container : null;
    }

    /** Whether the block at pos is a container a field can link to. */
    public static boolean isLinkableContainer(ServerLevel level, BlockPos pos) {
        return containerAt(level, pos) != null;
    }

    /**
     * Toggle the link between the field at emitterPos and the container at chestPos; a newly linked
     * container receives the vault contents right away.
     */
    public static void tryLink(ServerLevel level, BlockPos emitterPos, BlockPos chestPos, net.minecraft.world.entity.player.Player player) {
        StasisFieldData data = data(level);
        StasisFieldData.Field f = data.fieldAt(emitterPos);
        if (f == null) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.no_field"), false);
            return;
        }
        BlockPos frozen = chestPos.m_7949_();
        // Toggles the link: an existing link is removed, otherwise the position is added.
        boolean removed = f.linkedChests.removeIf(p -> p.equals(frozen));
        if (!removed) f.linkedChests.add(frozen);
        data.m_77762_();
        playLinkFx(level, emitterPos, frozen, !removed);
        player.m_5661_(Component.m_237110_("message.stasis_ward." +
                (removed ? "link_off" : "link_on"), chestPos.m_123341_(), chestPos.m_123342_(), chestPos.m_123343_()), true);
        // A newly added link receives the vault contents at once, with a message only when
        // something moved.
        if (!removed) {
            int moved = transferVaultToLinked(level, data, f);
            if (moved > 0) player.m_5661_(Component.m_237110_(
                    "message.stasis_ward." + (f.vault.m_7983_() ? "export_done" : "export_part"), moved), true);
        }
    }

    /** Draw the particle beam between field and container and play the link sounds. */
    public static void playLinkFx(ServerLevel level, BlockPos from, BlockPos to, boolean linked) {
        // The beam runs from 0.6 above the emitter's centre to the container's centre, with 19
        // points from t 0 to 1.
        Vec3 a = Vec3.m_82512_(from).m_82520_(0, 0.6, 0);
        Vec3 b = Vec3.m_82512_(to);
        int steps = 18;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            level.m_8767_(linked ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_,
                    a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t,
                    a.f_82481_ + (b.f_82481_ - a.f_82481_) * t,
                    2, 0.04, 0.04, 0.04, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123809_,
                b.f_82479_, b.f_82480_ + 0.6, b.f_82481_, 18, 0.35, 0.4, 0.35, 0.04);
        level.m_8767_(ParticleTypes.f_123810_,
                a.f_82479_, a.f_82480_, a.f_82481_, 10, 0.2, 0.3, 0.2, 0.02);
        level.m_5594_(null, from, linked ? SoundEvents.f_276532_ : SoundEvents.f_144050_,
                SoundSource.BLOCKS, 0.8F, linked ? 1.35F : 0.7F);
        level.m_5594_(null, to, SoundEvents.f_11889_, SoundSource.BLOCKS,
                0.55F, linked ? 1.4F : 0.6F);
    }

    /** Clears the field data of an emitter block entity that is still in place. */
    private static final class EntityBeAccess {
        static void clearBE(ServerLevel level, BlockPos pos) {
            // Only a loaded position holding an emitter block entity is cleared and sent a block
            // update.
            if (level.m_46749_(pos) && level.m_7702_(pos) instanceof StasisEmitterBlockEntity be) {
                be.clearFieldData(); be.m_6596_();
                BlockState s = level.m_8055_(pos);
                level.m_7260_(pos, s, s, 3);
            }
        }
    }

    // ---------- manual height ----------

    /** +/-2 blocks, at most 96; lowering below 4 returns to automatic height (-1). */
    public static void adjustHeight(ServerLevel level, BlockPos basePos, boolean up, Player player) {
        StasisFieldData data = data(level);
        StasisFieldData.Field f = data.fieldAt(basePos);
        if (f == null) return;
        // Steps are taken from the effective height, so the first press on an automatic field
        // starts from its current automatic value.
        int cur = f.effectiveHeight();
        boolean toAuto = false;
        int next;
        if (up) {
            // Worked example: 95 goes up to 96, not 97, and 96 stays at 96.
            next = Math.min(96, cur + 2);
            f.height = next;
        } else {
            next = cur - 2;
            // Worked example: 5 goes down to 3, which is below 4, so the height becomes -1
            // (automatic) and the message shows autoHeight.
            if (next < 4) { toAuto = true; f.height = -1; next = f.autoHeight(); }
            else f.height = next;
        }
        data.m_77762_();
        syncFieldBEs(level, f);
        double[] t = f.target();
        float[] col = StasisStyle.color(styleOf(level, f));
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(col[0], col[1], col[2]), 1.1F);
        level.m_8767_(dust, t[0], t[1], t[2], 32, 0.8, 0.8, 0.8, 0.04);
        level.m_5594_(null, basePos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.9F, up ? 1.3F : 0.75F);
        player.m_5661_(Component.m_237110_(
                toAuto ? "message.stasis_ward.height_auto" : "message.stasis_ward.height", next), true);
    }

    /**
     * Warn the player when placing this emitter completes a rectangle wider than 512 blocks.
     * rebuild never forms those.
     */
    public static void checkSpanLimit(ServerLevel level, BlockPos placed,
                                      net.minecraft.world.entity.player.Player player) {
        StasisFieldData data = data(level);
        List<BlockPos> es = new ArrayList<>(data.emitters);
        // The placed emitter is added if it is not registered yet, so the warning works before or
        // after registration.
        if (!es.contains(placed)) es.add(placed);
        for (int i = 0; i < es.size(); i++) for (int j = i + 1; j < es.size(); j++) {
            BlockPos a = es.get(i), b = es.get(j);
            if (a.m_123341_() == b.m_123341_() || a.m_123343_() == b.m_123343_()) continue;
            // Each rectangle containing the placed emitter has it at one end of one of its
            // diagonals, so requiring a or b to be the placed emitter still finds all of them.
            if (!a.equals(placed) && !b.equals(placed)) continue;   // only rectangles this placement completes
            BlockPos c = findAt(es, a.m_123341_(), b.m_123343_()), d = findAt(es, b.m_123341_(), a.m_123343_());
            if (c == null || d == null) continue;
            int minX = Math.min(Math.min(a.m_123341_(), b.m_123341_()), Math.min(c.m_123341_(), d.m_123341_()));
            int maxX = Math.max(Math.max(a.m_123341_(), b.m_123341_()), Math.max(c.m_123341_(), d.m_123341_()));
            int minZ = Math.min(Math.min(a.m_123343_(), b.m_123343_()), Math.min(c.m_123343_(), d.m_123343_()));
            int maxZ = Math.max(Math.max(a.m_123343_(), b.m_123343_()), Math.max(c.m_123343_(), d.m_123343_()));
            // Spans count blocks inclusively: minX 0 and maxX 512 give 513, which triggers the
            // warning.
            if (maxX - minX + 1 > 512 || maxZ - minZ + 1 > 512) {
                player.m_5661_(Component.m_237110_("message.stasis_ward.span_too_big",
                        512), true);
                // One warning is enough; the remaining pairs are not checked.
                return;
            }
        }
    }
}

/*
 * Runs a villager-like visitor whose behaviour depends on a synced form number from 1 to 6. Form 2
 * mines, chops and builds a house from BuilderHouse.PLAN; forms 3 and 6 take items from chests
 * around the owner player and then flee; form 5 keeps a bed, farms and restocks its trades; the
 * other forms wander. LifeGoal calls act every 10 ticks, and act picks one of these routines by
 * form. The routines share target, workTicks and searchCooldown, which each routine clears when it
 * gives up or finishes. The server tick retires or removes the entity when NightmareEvents reports
 * an end, when escapeUntil passes or when expires passes, and save and load round-trip all of this
 * state.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

public final class NetshaVisitor extends AbstractVillager {
    /**
     * Form number, default 1; configure and load clamp it into 1..6 before storing it.
     */
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.m_135353_(NetshaVisitor.class, EntityDataSerializers.f_135028_);
    /**
     * The copied player's UUID, synced so clients can read it; empty when nothing is copied.
     */
    private static final EntityDataAccessor<Optional<UUID>> MIMIC_UUID = SynchedEntityData.m_135353_(NetshaVisitor.class, EntityDataSerializers.f_135041_);
    /**
     * Name used in chat prefixes and as the display name; mimicName turns a blank value into
     * "Netsha".
     */
    private static final EntityDataAccessor<String> MIMIC_NAME = SynchedEntityData.m_135353_(NetshaVisitor.class, EntityDataSerializers.f_135030_);
    /**
     * Anchor for wander and for scans; the first server tick fills it in when it is still null.
     */
    private BlockPos home;
    private BlockPos bed;
    /**
     * Block the current routine is walking to; work, steal and live all reuse it, and setJob
     * clears it.
     */
    private BlockPos target;
    /**
     * Corner of the house site; buildSite checks offsets -1..7 from it, and the finished house
     * makes home origin plus (3, 1, 3).
     */
    private BlockPos buildOrigin;
    /**
     * UUID of the player given to configure; steal and retire look that player up on the server
     * each time.
     */
    private UUID owner;

    public UUID ownerId() {
        return owner;
    }

    private final SimpleContainer lootInventory = new SimpleContainer(9);
    /**
     * Maps a chest position to the game time until which it is ignored; steal adds 600 ticks after
     * a failed approach and prunes expired entries before each scan.
     */
    private final Map<BlockPos, Long> skippedChests = new HashMap<>();
    /**
     * Counts steal calls that hold loot but take nothing new; at 60 calls, about 600 ticks at one
     * act per 10 ticks, the visitor escapes.
     */
    private int lootIdle;
    /**
     * Game time at which a fleeing visitor is removed; 0 means no escape has started.
     */
    private long escapeUntil;
    /**
     * Game time after which forms other than 5 retire; 0 disables the check.
     */
    private long expires;

    public SimpleContainer lootInventory() {
        return lootInventory;
    }

    private boolean hasLoot() {
        return !this.lootInventory.m_7983_();
    }

    /**
     * Full only when every slot holds a stack at its cap, the smaller of the item's max stack size
     * and the container's limit; any empty slot makes it not full. For example, 16 of an item
     * whose max is 16 fills a slot, but 32 of an item whose max is 64 does not.
     */
    private boolean lootFull() {
        for (int i = 0; i < lootInventory.m_6643_(); i++) {
            ItemStack s = lootInventory.m_8020_(i);
            if (s.m_41619_() || s.m_41613_() < Math.min(s.m_41741_(), this.lootInventory.m_6893_()))
                return false;
        }
        return true;
    }

    /**
     * Copies the first non-empty slot into the main hand so the taken item is visible, or empties
     * the hand when there is no loot.
     */
    private void showLoot() {
        ItemStack display = ItemStack.f_41583_;
        for (int i = 0; i < lootInventory.m_6643_(); i++)
            if (!lootInventory.m_8020_(i).m_41619_()) {
                display = lootInventory.m_8020_(i).m_41777_();
                break;
            }
        m_8061_(EquipmentSlot.MAINHAND, display);
    }

    /**
     * The returned flag makes this run at most once until steal takes new items and clears it
     * again. Each slot is taken out and offered to the player; with a null player everything goes
     * to the ground.
     */
    private void releaseLoot(Player player) {
        if (returned) return;
        this.returned = true;
        for (int i = 0; i < lootInventory.m_6643_(); i++) {
            ItemStack loot = lootInventory.m_8016_(i);
            // Whatever the player cannot carry is dropped on the ground.
            if (!loot.m_41619_() && !(player != null && player.m_36356_(loot)) && !loot.m_41619_()) m_19983_(loot);
        }
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    /**
     * Day number of the last restock; -1 lets the first day count as new.
     */
    private long restockDay = -1;
    /**
     * Ticks to stand still after a chat; the interaction sets it to 200 and each server tick
     * lowers it by one.
     */
    private int pause;
    /**
     * 0 builds, 1 and 2 break blocks of different tags; work moves the job on with (job + 1) % 3,
     * so 2 goes back to 0.
     */
    private int job;
    /**
     * Index of the next step in BuilderHouse.PLAN; load clamps it to the plan's size.
     */
    private int buildStep;
    /**
     * Act calls spent on the current target; each routine drops the target past its own limit.
     */
    private int workTicks;
    /**
     * Post-decremented by the searches, so after it is set to 10 the next ten act calls, about 100
     * ticks, skip searching.
     */
    private int searchCooldown;
    private boolean returned;
    private boolean buildFinished;
    /**
     * Act calls spent on the current build step; past 80 the step is paused and a new stand spot
     * is chosen.
     */
    private int buildWait;
    /**
     * Spot inside the site the visitor walks to so it can see the block it will place; null forces
     * a new choice.
     */
    private BlockPos buildStand;

    public NetshaVisitor(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
        // Starts with the name "Netsha"; setMimic and load replace it later.
        m_21530_();
        m_6593_(Component.m_237113_("Netsha"));
        m_20340_(true);
        // The navigation flag is set only when the navigation is a GroundPathNavigation.
        if (m_21573_() instanceof GroundPathNavigation g) g.m_26477_(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, .27).m_22268_(Attributes.f_22277_, 32);
    }

    @Override
    protected void m_8097_() {
        // The parent's synced values must be registered first, then the three defaults: form 1, no
        // mimic UUID, name "Netsha".
        super.m_8097_();
        f_19804_.m_135372_(FORM, 1);
        f_19804_.m_135372_(MIMIC_UUID, Optional.empty());
        f_19804_.m_135372_(MIMIC_NAME, "Netsha");
    }

    public int form() {
        return f_19804_.m_135370_(FORM);
    }

    public UUID mimicUuid() {
        return f_19804_.m_135370_(MIMIC_UUID).orElse(null);
    }

    public String mimicName() {
        String name = f_19804_.m_135370_(MIMIC_NAME);
        return name.isBlank() ? "Netsha" : name;
    }

    /**
     * A null target resets the mimic to the defaults. Otherwise it copies the player's UUID and
     * profile name, falls back to "Netsha" for a null or blank name, and makes the display name
     * match.
     */
    public void setMimic(ServerPlayer target) {
        if (target == null) {
            f_19804_.m_135381_(MIMIC_UUID, Optional.empty());
            f_19804_.m_135381_(MIMIC_NAME, "Netsha");
            m_6593_(Component.m_237113_("Netsha"));
            return;
        }
        f_19804_.m_135381_(MIMIC_UUID, Optional.of(target.m_20148_()));
        String name = target.m_36316_().getName();
        if (name == null || name.isBlank()) name = "Netsha";
        f_19804_.m_135381_(MIMIC_NAME, name);
        m_6593_(Component.m_237113_(name));
    }

    /**
     * Clearing target and workTicks makes the next act search again for the new job instead of
     * finishing the old target.
     */
    public void setJob(int job) {
        this.job = job;
        target = null;
        workTicks = 0;
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        // Returns a fixed 1.62 for every pose; build's sight test from stand spots uses the same
        // 1.62 above the spot.
        return 1.62f;
    }

    @Override
    public boolean m_6162_() {
        return false;
    }

    /**
     * The form is clamped, so 9 becomes 6 and 0 becomes 1, but the form 3 check below reads the
     * raw argument. The job is random in 0..2, and the visitor expires 12000 ticks after the
     * current game time.
     */
    public void configure(int form, ServerPlayer player) {
        f_19804_.m_135381_(FORM, Math.max(1, Math.min(6, form)));
        owner = player == null ? null : player.m_20148_();
        home = m_20183_();
        job = f_19796_.m_188503_(3);
        expires = m_9236_().m_46467_() + 12000;
        // For form 3 with a player, home comes from the player; if that is null, the tick fills
        // home in from the visitor's own position.
        if (form == 3 && player != null) home = player.m_8961_();
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor l, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData group, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(l, difficulty, reason, group, tag);
        m_146762_(0);
        // A Form entry in the spawn tag replaces the synced form after the parent's setup.
        if (tag != null && tag.m_128441_("Form")) f_19804_.m_135381_(FORM, tag.m_128451_("Form"));
        return result;
    }

    @Override
    protected void m_8099_() {
        // LifeGoal sits at priority 3, below the two trading goals at 1, so trading takes over
        // while it runs.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new TradeWithPlayerGoal(this));
        f_21345_.m_25352_(1, new LookAtTradingPlayerGoal(this));
        f_21345_.m_25352_(2, new OpenDoorGoal(this, true));
        f_21345_.m_25352_(3, new LifeGoal());
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    /**
     * Claims the MOVE flag, so it competes with other movement goals rather than running beside
     * them.
     */
    private final class LifeGoal extends Goal {
        LifeGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Runs only while the visitor is not trading.
            return !m_35306_();
        }

        @Override
        public boolean m_183429_() {
            // Returning true makes the goal's tick run every game tick, so the counter check below
            // can choose one tick in ten.
            return true;
        }

        @Override
        public void m_8037_() {
            // While paused after a chat or while sleeping, the path is stopped each tick so the
            // visitor stays put.
            if (pause > 0 || m_5803_()) {
                m_21573_().m_26573_();
                return;
            }
            if (f_19797_ % 10 == 0) act();
        }

        @Override
        public void m_8041_() {
            m_21573_().m_26573_();
        }
    }

    /**
     * Only the server resolves the owner, who gets the loot if online; otherwise releaseLoot drops
     * it. The trading player is cleared before removal.
     */
    public void retire() {
        if (!m_9236_().f_46443_) {
            ServerPlayer player = owner == null ? null : ((ServerLevel) m_9236_()).m_7654_().m_6846_().m_11259_(owner);
            releaseLoot(player);
        }
        m_7189_(null);
        m_146870_();
    }

    @Override
    public void m_8119_() {
        // Checked before super so a retired visitor does no more ticking in the same tick.
        if (this.m_9236_() instanceof ServerLevel server && (NightmareEvents.defeated(server.m_7654_()) || NightmareEvents.released(server.m_7654_(), owner))) {
            retire();
            return;
        }
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (home == null) {
            home = this.m_20183_();
            // Only form 5 is bound to an 18-block area around the home it gets here.
            if (form() == 5) m_21446_(home, 18);
        }
        if (this.pause > 0) this.pause--;
        // At the end of an escape the loot is cleared before removal, so nothing is dropped or
        // handed back.
        if (escapeUntil > 0 && this.m_9236_().m_46467_() >= escapeUntil) {
            this.lootInventory.m_6211_();
            this.m_146870_();
            return;
        }
        // Form 5 never expires; every other form retires once game time passes expires.
        if (form() != 5 && expires > 0 && m_9236_().m_46467_() >= expires) {
            retire();
            return;
        }
        if (form() == 5 && this.f_19797_ % 20 == 0) {
            // Every 20 ticks a sleeping form 5 wakes up in daytime or when someone trades. At
            // night it lies down in a bed still present within squared distance 5, about 2.2
            // blocks.
            if (m_5803_() && (m_9236_().m_46461_() || m_35306_())) m_5796_();
            if (!m_9236_().m_46461_() && !m_35306_() && bed != null && m_9236_().m_8055_(bed).m_60734_() instanceof BedBlock && m_20238_(Vec3.m_82512_(bed)) < 5 && !m_5803_())
                m_5802_(bed);
            // Day counts whole 24000-tick days, so a day time of 50000 gives day 2; trades restock
            // once per day, only within 16 blocks of home (256 is 16 squared).
            long day = m_9236_().m_46468_() / 24000;
            if (m_9236_().m_46461_() && day != restockDay && m_20238_(Vec3.m_82512_(home)) < 256) {
                this.m_6616_().forEach(MerchantOffer::m_45372_);
                restockDay = day;
            }
        }
    }

    private void act() {
        // A visitor that NightmareEvents reports as frozen does nothing on this act.
        if (NightmareEvents.frozen(this)) return;
        switch (form()) {
            case 2 -> work();
            case 3, 6 -> steal();
            case 5 -> live();
            default -> wander(home, 12);
        }
    }

    /**
     * Picks a new spot only when the last path has ended, and then with a 1-in-5 chance. Each
     * offset is nextInt(2r + 1) - r, so a radius of 12 gives -12..12 on x and z at the same
     * height.
     */
    private void wander(BlockPos around, int radius) {
        if (around == null) return;
        if (m_21573_().m_26571_() && f_19796_.m_188503_(5) == 0) {
            BlockPos p = around.m_7918_(f_19796_.m_188503_(radius * 2 + 1) - radius, 0, f_19796_.m_188503_(radius * 2 + 1) - radius);
            m_21573_().m_26519_(p.m_123341_() + .5, p.m_123342_(), p.m_123343_() + .5, .8);
        }
    }

    /**
     * Returns true only once the visitor is within squared distance 8, about 2.8 blocks, of the
     * block's center and can see it; otherwise it starts a path and returns false, so callers try
     * again on later acts. Unloaded positions return false at once.
     */
    private boolean approach(BlockPos pos, double speed) {
        if (!m_9236_().m_46805_(pos)) return false;
        this.m_21563_().m_24946_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5);
        if (m_20238_(Vec3.m_82512_(pos)) <= 8 && canSeeBlock(pos)) {
            m_21573_().m_26573_();
            return true;
        }
        // Heads for the first horizontal neighbour with two free blocks and a sturdy floor that
        // navigation accepts, and targets the block itself only when none works.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos near = pos.m_121945_(d);
            if (m_9236_().m_8055_(near).m_60812_(m_9236_(), near).m_83281_() && m_9236_().m_8055_(near.m_7494_()).m_60812_(m_9236_(), near.m_7494_()).m_83281_() && m_9236_().m_8055_(near.m_7495_()).m_60783_(m_9236_(), near.m_7495_(), Direction.UP) && m_21573_().m_26519_(near.m_123341_() + .5, near.m_123342_(), near.m_123343_() + .5, speed)) return false;
        }
        m_21573_().m_26519_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, speed);
        return false;
    }

    private boolean canSeeBlock(BlockPos pos) {
        // Casts from the eyes to the block's center against collision shapes, ignoring fluids; the
        // block counts as seen when nothing is hit or when the hit is that block.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(m_146892_(), Vec3.m_82512_(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(pos);
    }

    private boolean grief() {
        // The Forge mob-griefing event gates every block change in work, steal and live.
        return ForgeEventFactory.getMobGriefingEvent(m_9236_(), this);
    }

    /**
     * Searches a box of the given horizontal radius and 3 blocks up and down, so radius 7 gives 15
     * × 7 × 15 positions, and keeps the one nearest to the visitor, not to the center; on a tie
     * the first found wins.
     */
    private BlockPos scan(BlockPos center, int radius, Predicate<BlockPos> predicate) {
        BlockPos best = null;
        double d = Double.MAX_VALUE;
        for (BlockPos raw : BlockPos.m_121940_(center.m_7918_(-radius, -3, -radius), center.m_7918_(radius, 3, radius))) {
            if (!m_9236_().m_46805_(raw) || !predicate.test(raw)) continue;
            double n = m_20238_(Vec3.m_82512_(raw));
            if (n < d) {
                d = n;
                // Copied because the iteration reuses one mutable position.
                best = raw.m_7949_();
            }
        }
        return best;
    }

    private void work() {
        if (!grief()) {
            wander(home, 8);
            return;
        }
        if (job == 0) {
            build();
            return;
        }
        // The tool item shown depends on the job.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(job == 1 ? Items.f_42385_ : Items.f_42386_));
        if (target == null) {
            if (searchCooldown-- > 0) {
                wander(home, 8);
                return;
            }
            searchCooldown = 10;
            target = scan(m_20183_(), 7, p -> {
                BlockState s = m_9236_().m_8055_(p);
                return job == 1 ? s.m_204336_(BlockTags.f_144262_) || s.m_204336_(BlockTags.f_144258_) : s.m_204336_(BlockTags.f_13106_) && naturalTree(p);
            });
            if (target == null) {
                // With no target, there is a 1-in-4 chance to move to the next job.
                if (f_19796_.m_188503_(4) == 0) job = (job + 1) % 3;
                return;
            }
        }
        // Gives up on a target after 120 act calls, about 1200 ticks.
        if (++workTicks > 120) {
            target = null;
            workTicks = 0;
            return;
        }
        if (approach(target, 1)) {
            BlockState s = m_9236_().m_8055_(target);
            // Skips air, blocks with block entities, blocks with negative hardness, and blocks the
            // entity may not destroy; the destroy call drops items.
            if (!s.m_60795_() && !s.m_155947_() && s.m_60800_(m_9236_(), target) >= 0 && s.canEntityDestroy(m_9236_(), target, this)) {
                m_6674_(InteractionHand.MAIN_HAND);
                m_9236_().m_46953_(target, true, this);
            }
            target = null;
            workTicks = 0;
            if (f_19796_.m_188503_(5) == 0) job = (job + 1) % 3;
        }
    }

    /**
     * Accepts a block only when a block of the other tag sits one step sideways at 1 to 7 blocks
     * above it; positions without such a block beside the column are skipped.
     */
    private boolean naturalTree(BlockPos p) {
        for (int y = 1; y <= 7; y++)
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos crown = p.m_6630_(y).m_121945_(d);
                if (m_9236_().m_46805_(crown) && m_9236_().m_8055_(crown).m_204336_(BlockTags.f_13035_)) return true;
            }
        return false;
    }

    /**
     * A cell is usable only when it is loaded, allowed by the level check, inside the world
     * border, empty and without a block entity.
     */
    private boolean buildSpace(BlockPos p) { return m_9236_().m_46805_(p) && m_9236_().m_46739_(p) && m_9236_().m_6857_().m_61937_(p) && m_9236_().m_46859_(p) && m_9236_().m_7702_(p) == null; }

    /**
     * Checks the 9 × 9 × 9 box from -1 to +7 around the origin: the layer below the origin must be
     * sturdy ground of the given tag or two given blocks, and every other cell must be air.
     * Another visitor's unfinished site within 12 blocks also rejects it.
     */
    private boolean buildSite(BlockPos origin) {
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-1, -1, -1), origin.m_7918_(7, 7, 7))) {
            if (!m_9236_().m_46805_(p) || !m_9236_().m_46739_(p) || !m_9236_().m_6857_().m_61937_(p)) return false;
            BlockState s = m_9236_().m_8055_(p);
            if (p.m_123342_() == origin.m_123342_() - 1) {
                if (!(s.m_204336_(BlockTags.f_144274_) || s.m_60713_(Blocks.f_50069_) || s.m_60713_(Blocks.f_49992_)) || !s.m_60783_(m_9236_(), p, Direction.UP))
                    return false;
            } else if (!s.m_60795_()) return false;
        }
        return m_9236_().m_6443_(NetshaVisitor.class, new AABB(origin).m_82400_(12), v -> v != this && v.buildOrigin != null && !v.buildFinished).isEmpty();
    }

    private void build() {
        if (buildFinished) {
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            wander(home, 6);
            return;
        }
        if (buildOrigin == null) {
            if (searchCooldown-- > 0) {
                wander(home, 12);
                return;
            }
            searchCooldown = 8;
            // A candidate is tried at -8..8 blocks on x and z and -1..1 vertically from the
            // current position.
            BlockPos candidate = m_20183_().m_7918_(f_19796_.m_188503_(17) - 8, f_19796_.m_188503_(3) - 1, f_19796_.m_188503_(17) - 8);
            if (!buildSite(candidate)) {
                wander(home, 12);
                return;
            }
            buildOrigin = candidate;
            buildStep = 0;
            buildWait = 0;
            buildStand = null;
        }
        // When every step is placed, home moves to origin plus (3, 1, 3) and the hand is emptied.
        if (buildStep >= BuilderHouse.PLAN.size()) {
            buildFinished = true;
            home = buildOrigin.m_7918_(3, 1, 3);
            m_21573_().m_26573_();
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            return;
        }
        // searchCooldown here delays steps after a blocked cell or a timeout.
        if (searchCooldown-- > 0) return;
        BuilderHouse.Step step = BuilderHouse.PLAN.get(buildStep);
        BlockPos pos = buildOrigin.m_121955_(step.offset()), other = step.partner() == null ? null : buildOrigin.m_121955_(step.partner());
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(step.state().m_60734_().m_5456_()));
        // A cell or partner cell that is no longer free waits 20 acts and forces a new stand
        // choice.
        if (!buildSpace(pos) || other != null && !buildSpace(other)) {
            searchCooldown = 20;
            buildStand = null;
            return;
        }
        if (++buildWait > 80) {
            buildWait = 0;
            buildStand = null;
            searchCooldown = 10;
            m_21573_().m_26573_();
            return;
        }
        // Blocks are placed only when no entity box overlaps the target or partner cell, within 6
        // blocks (36 squared) and in sight.
        boolean empty = m_9236_().m_45933_(null, new AABB(pos)).isEmpty() && (other == null || m_9236_().m_45933_(null, new AABB(other)).isEmpty());
        if (m_20238_(Vec3.m_82512_(pos)) <= 36 && canSeeBlock(pos) && empty) {
            // A two-part step places both halves without neighbour updates, then updates both
            // cells once both exist. If the partner fails, the first half is removed and the step
            // is tried again.
            boolean placed = m_9236_().m_7731_(pos, step.state(), other == null ? 3 : 2);
            if (placed && other != null) {
                if (!m_9236_().m_7731_(other, step.partnerState(), 2)) {
                    m_9236_().m_7471_(pos, false);
                    return;
                }
                m_9236_().m_46672_(pos, step.state().m_60734_());
                m_9236_().m_46672_(other, step.partnerState().m_60734_());
            }
            if (placed) {
                m_6674_(InteractionHand.MAIN_HAND);
                buildStep++;
                buildWait = 0;
                buildStand = null;
                // Each placed block pushes expiry to at least 12000 ticks after now, so a working
                // builder does not retire mid-build.
                expires = Math.max(expires, m_9236_().m_46467_() + 12000);
                m_21573_().m_26573_();
            }
            return;
        }
        // A stand already chosen is kept while its path runs, except on every eighth wait, when it
        // is chosen again.
        if (buildStand != null && !m_21573_().m_26571_() && buildWait % 8 != 0) return;
        // Pick the closest reachable spot inside the site from which the block can be seen.
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans two layers of the 9 × 9 site, 162 spots, skipping the target and partner cells and
        // cells whose upper block is one of them. Each spot needs two free cells, a sturdy floor
        // and a center within squared distance 32 of the block.
        for (int dy = 0; dy <= 1; dy++)
            for (int x = -1; x <= 7; x++)
                for (int z = -1; z <= 7; z++) {
                    BlockPos stand = buildOrigin.m_7918_(x, dy, z);
                    if (stand.equals(pos) || stand.m_7494_().equals(pos) || stand.equals(other) || stand.m_7494_().equals(other) || !buildSpace(stand) || !buildSpace(stand.m_7494_()) || !m_9236_().m_8055_(stand.m_7495_()).m_60783_(m_9236_(), stand.m_7495_(), Direction.UP) || Vec3.m_82512_(stand).m_82557_(Vec3.m_82512_(pos)) > 32)
                        continue;
                    // The ray starts 1.62 above the spot's bottom center, matching the fixed eye
                    // height.
                    BlockHitResult hit = m_9236_().m_45547_(new ClipContext(Vec3.m_82539_(stand).m_82520_(0, 1.62, 0), Vec3.m_82512_(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                    if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(pos)) {
                        double dist = m_20238_(Vec3.m_82512_(stand));
                        if (dist < bestDistance) {
                            best = stand;
                            bestDistance = dist;
                        }
                    }
                }
        if (best != null) {
            buildStand = best;
            m_21573_().m_26519_(best.m_123341_() + .5, best.m_123342_(), best.m_123343_() + .5, 1);
        }
    }

    /**
     * Starts only once. The run lasts 1200 ticks, and expiry is set 20 ticks later so the tick's
     * escape branch, which clears the loot, fires before retire could return it.
     */
    private void beginEscape(ServerPlayer p) {
        if (escapeUntil > 0) return;
        escapeUntil = m_9236_().m_46467_() + 1200;
        expires = escapeUntil + 20;
        pause = 0;
        target = null;
        m_21573_().m_26573_();
        p.m_213846_(Component.m_237113_("<" + mimicName() + "> 借我这些。想拿回来，就追上我。"));
    }

    private void flee(ServerPlayer p) {
        // Plans a new path only when the old one has ended or every 40 ticks, to a random spot
        // away from the player up to 16 blocks across and 7 up or down, at speed 1.65.
        if (!m_21573_().m_26571_() && f_19797_ % 40 != 0) return;
        Vec3 to = DefaultRandomPos.m_148407_(this, 16, 7, p.m_20182_());
        if (to != null) m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.65);
    }

    /**
     * True when the chest is not on the skip list and holds at least one non-empty stack the loot
     * container could still take.
     */
    private boolean chestHasRoomForLoot(BlockPos pos) {
        if (skippedChests.getOrDefault(pos, 0L) > m_9236_().m_46467_()) return false;
        if (!(m_9236_().m_7702_(pos) instanceof ChestBlockEntity chest)) return false;
        for (int i = 0; i < chest.m_6643_(); i++) {
            if (!chest.m_8020_(i).m_41619_() && lootInventory.m_19183_(chest.m_8020_(i))) return true;
        }
        return false;
    }

    private void steal() {
        ServerPlayer p = owner == null ? null : ((ServerLevel) m_9236_()).m_7654_().m_6846_().m_11259_(owner);
        // With the owner offline or in another level, a visitor holding loot retires, which drops
        // it since no player is found.
        if (p == null || p.m_9236_() != m_9236_()) {
            if (hasLoot()) retire();
            else wander(home, 8);
            return;
        }
        if (escapeUntil > 0) {
            flee(p);
            return;
        }
        // lootFull is checked first, so lootIdle only counts up while there is still room.
        if (hasLoot() && (lootFull() || ++lootIdle >= 60)) {
            beginEscape(p);
            return;
        }
        // Chests are searched only with griefing allowed and when VisitorEvents.hasBed accepts the
        // owner; home then follows the owner each call.
        if (grief() && VisitorEvents.hasBed(p)) {
            home = p.m_8961_();
            if (target == null) {
                if (searchCooldown-- > 0) return;
                searchCooldown = 10;
                skippedChests.entrySet().removeIf(entry -> entry.getValue() <= m_9236_().m_46467_());
                target = scan(home, 10, this::chestHasRoomForLoot);
                if (target == null) {
                    if (hasLoot()) beginEscape(p);
                    else wander(home, 7);
                    return;
                }
            }
            if (++workTicks > 120) {
                // A chest it could not reach in 120 acts is skipped for 600 ticks.
                skippedChests.put(target, m_9236_().m_46467_() + 600);
                target = null;
                workTicks = 0;
                return;
            }
            if (!approach(target, 1)) return;
            if (m_9236_().m_7702_(target) instanceof ChestBlockEntity chest) {
                for (int i = 0; i < chest.m_6643_(); i++) {
                    ItemStack source = chest.m_8020_(i);
                    if (!source.m_41619_() && lootInventory.m_19183_(source)) {
                        // The container adds a copy and returns what did not fit, so a stack of 64
                        // with 10 left over moves 54, and only those are taken from the chest.
                        ItemStack remainder = lootInventory.m_19173_(source.m_41777_());
                        int moved = source.m_41613_() - remainder.m_41613_();
                        if (moved > 0) {
                            chest.m_7407_(i, moved);
                            chest.m_6596_();
                            returned = false;
                            lootIdle = 0;
                            workTicks = 0;
                            showLoot();
                            m_6674_(InteractionHand.MAIN_HAND);
                            if (lootFull()) beginEscape(p);
                            // Returns with target still set, so the next act takes the next stack
                            // from the same chest; one stack moves per act.
                            return;
                        }
                    }
                }
            }
            target = null;
            workTicks = 0;
        } else if (hasLoot()) beginEscape(p);
        else wander(home, 8);
    }

    /**
     * Hands the loot back only when some is held and it has not been returned yet, then removes
     * the visitor.
     */
    private void recover(Player p) {
        if (hasLoot() && !returned) {
            releaseLoot(p);
            p.m_213846_(Component.m_237113_("<" + mimicName() + "> 好吧，还给你……下次可要关好门。"));
            m_146870_();
        }
    }

    public boolean reveal(ServerPlayer player, int outcome) {
        // Fails for a removed visitor, a player in another level, or a player beyond 48 blocks
        // (2304 is 48 squared).
        if (m_213877_() || player.m_9236_() != m_9236_() || m_20280_(player) > 2304) return false;
        if (VisitorEvents.reveal(this, player, outcome)) {
            retire();
            return true;
        }
        return false;
    }

    private void live() {
        // Keeps the bed while it is still a bed block; otherwise picks the nearest bed head within
        // 9 blocks of home.
        if (bed == null || !(m_9236_().m_8055_(bed).m_60734_() instanceof BedBlock))
            bed = scan(home, 9, p -> m_9236_().m_8055_(p).m_60734_() instanceof BedBlock && m_9236_().m_8055_(p).m_61143_(BedBlock.f_49440_) == BedPart.HEAD);
        if (!m_9236_().m_46461_()) {
            // At night it only walks to the bed; the tick puts it to sleep when close.
            if (bed != null) approach(bed, .9);
            else wander(home, 4);
            return;
        }
        if (!grief()) {
            wander(home, 8);
            return;
        }
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42387_));
        if (target == null) {
            if (searchCooldown-- > 0) {
                wander(home, 7);
                return;
            }
            searchCooldown = 4;
            target = scan(home, 10, p -> {
                BlockState s = m_9236_().m_8055_(p);
                Block block = s.m_60734_();
                // Targets a fully grown crop, a FarmBlock block with empty space above, or a tag
                // block with empty space above and water nearby.
                return block instanceof CropBlock crop && crop.m_52307_(s) || s.m_60713_(Blocks.f_50093_) && m_9236_().m_46859_(p.m_7494_()) || s.m_204336_(BlockTags.f_144274_) && m_9236_().m_46859_(p.m_7494_()) && nearWater(p);
            });
        }
        if (target == null) {
            wander(home, 8);
            return;
        }
        if (++workTicks > 100) {
            target = null;
            workTicks = 0;
            return;
        }
        if (!approach(target, 1)) return;
        BlockState s = m_9236_().m_8055_(target);
        // The state is read again on arrival because the target may have changed since the scan. A
        // grown crop is broken with drops and replanted at age 0; empty farmland is planted;
        // ground near water becomes FarmBlock at moisture 7.
        if (s.m_60734_() instanceof CropBlock crop && crop.m_52307_(s)) {
            m_9236_().m_46953_(target, true, this);
            m_9236_().m_7731_(target, crop.m_52289_(0), 3);
        } else if (s.m_60713_(Blocks.f_50093_) && m_9236_().m_46859_(target.m_7494_())) m_9236_().m_7731_(target.m_7494_(), Blocks.f_50092_.m_49966_(), 3);
        else if (s.m_204336_(BlockTags.f_144274_) && nearWater(target) && m_9236_().m_46859_(target.m_7494_())) m_9236_().m_7731_(target, Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7), 3);
        m_6674_(InteractionHand.MAIN_HAND);
        target = null;
        workTicks = 0;
    }

    /**
     * Looks for the given block in the 5 × 5 square at the same height, 25 positions.
     */
    private boolean nearWater(BlockPos p) {
        for (BlockPos water : BlockPos.m_121940_(p.m_7918_(-2, 0, -2), p.m_7918_(2, 0, 2)))
            if (m_9236_().m_46805_(water) && m_9236_().m_8055_(water).m_60713_(Blocks.f_49990_)) return true;
        return false;
    }

    @Override
    public InteractionResult m_6071_(Player p, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client reports success right away; all decisions happen on the server.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (p instanceof ServerPlayer player) {
            if (NightmareEvents.defeated(player.f_8924_)) {
                retire();
                return InteractionResult.CONSUME;
            }
            // Holding loot always wins: any right-click returns it before the form is checked.
            if (hasLoot()) {
                recover(p);
                return InteractionResult.CONSUME;
            }
            if (form() == 4) {
                reveal(player, f_19796_.m_188503_(3));
                return InteractionResult.CONSUME;
            }
            // A pause above 180 means the last chat was under 20 ticks ago, so repeated clicks do
            // nothing.
            if (pause > 180) return InteractionResult.CONSUME;
            // Form 6 has an 8% chance to reveal itself with outcome 1 or 2; if reveal fails, it
            // chats as usual.
            if (form() == 6 && f_19796_.m_188501_() < .08f && reveal(player, f_19796_.m_188499_() ? 1 : 2)) return InteractionResult.CONSUME;
            pause = 200;
            m_21573_().m_26573_();
            m_21563_().m_24960_(p, 30, 30);
            if (form() == 5) {
                // Form 5 opens its trade screen unless it is already trading with another player,
                // and wakes up first if sleeping.
                if (m_35306_() && m_7962_() != p) return InteractionResult.CONSUME;
                if (m_5803_()) m_5796_();
                m_7189_(p);
                m_45301_(p, Component.m_237113_(mimicName()), 1);
            } else {
                String[] lines = form() == 2 ? new String[] {"先歇一会儿。你想跟我一起住吗？", "木头、石头，还有一间能装下我们的屋子。", "别站得太远，我会找不到你。"} : form() == 6 ? new String[] {"你终于发现我了。", "我借用了一个熟悉的名字，你喜欢吗？", "别回头，我还在这里。", "我有点饿了……陪我走一会儿吧。"} : new String[] {"你好呀，我叫 Netsha。你也是一个人吗？", "前面我去过了。你最好跟着我。", "你家的灯，昨晚一直亮着。", "我有点饿了……陪我走一会儿吧。"};
                player.m_213846_(Component.m_237113_("<" + mimicName() + "> " + lines[f_19796_.m_188503_(lines.length)]));
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // A hit from a player that lands, on a visitor still alive after it, returns the loot and
        // removes the visitor.
        if (hit && !m_9236_().f_46443_ && m_6084_() && hasLoot() && source.m_7639_() instanceof Player p) recover(p);
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!m_9236_().f_46443_) {
            // Loot drops to the ground before death handling, because no player is passed.
            releaseLoot(null);
            if (form() == 5) {
                // The reveal goes to the killer, else the credited player, else the nearest player
                // within 32 blocks; with none of these it is skipped.
                ServerPlayer p = source.m_7639_() instanceof ServerPlayer sp ? sp : m_21232_() instanceof ServerPlayer credited ? credited : null;
                if (p == null) {
                    Player near = m_9236_().m_45930_(this, 32);
                    if (near instanceof ServerPlayer nearest) p = nearest;
                }
                if (p != null) VisitorEvents.reveal(this, p, f_19796_.m_188499_() ? 1 : 2);
            }
        }
        super.m_6667_(source);
    }

    protected void m_5907_() {}

    @Override
    protected void m_7604_() {
        // Each entry lists currency, price, result and count.
        offer(Items.f_42616_, 6, WarEquipment.material("imperial_steel"), 3);
        offer(Items.f_42616_, 6, WarEquipment.material("thorn_fiber"), 4);
        offer(Items.f_42616_, 8, WarEquipment.material("living_wood"), 4);
        offer(Items.f_42415_, 2, WarEquipment.material("ancient_amber"), 2);
        offer(Items.f_42616_, 18, WarContent.BLADE.get(), 1);
        offer(Items.f_42616_, 20, WarContent.LONGBOW.get(), 1);
        offer(Items.f_42415_, 4, WarContent.HALBERD.get(), 1);
        offer(Items.f_42415_, 4, WarContent.THORN_BOW.get(), 1);
        offer(Items.f_42616_, 14, WarEquipment.DAGGER.get(), 1);
        offer(Items.f_42415_, 3, WarEquipment.WARHAMMER.get(), 1);
        offer(Items.f_42415_, 5, ForgeRegistries.ITEMS.getValue(new ResourceLocation("netsha_floral_boss", "imperial_knight_chestplate")), 1);
        offer(Items.f_42616_, 24, ForgeRegistries.ITEMS.getValue(new ResourceLocation("netsha_floral_boss", "thorn_archer_boots")), 1);
    }

    private void offer(Item currency, int price, Item result, int count) {
        // Null results are skipped. Each offer allows 4 uses, gives 0 experience and has a price
        // multiplier of 0.
        if (result != null) f_35261_.add(new MerchantOffer(new ItemStack(currency, price), new ItemStack(result, count), 4, 0, 0));
    }

    @Override
    protected void m_8058_(MerchantOffer offer) {}
    public boolean m_7826_() { return false; }
    public boolean m_7862_() { return true; }
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) { return null; }

    @Override
    public void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128405_("Form", form());
        // Positions are stored as packed longs, and missing ones are left out so load can restore
        // null.
        if (home != null) t.m_128356_("Home", home.m_121878_());
        if (bed != null) t.m_128356_("Bed", bed.m_121878_());
        if (owner != null) t.m_128362_("Owner", owner);
        if (mimicUuid() != null) t.m_128362_("MimicUuid", mimicUuid());
        t.m_128359_("MimicName", mimicName());
        t.m_128365_("LootInventory", lootInventory.m_7927_());
        t.m_128356_("EscapeUntil", escapeUntil);
        t.m_128356_("Expires", expires);
        t.m_128356_("RestockDay", restockDay);
        t.m_128405_("Job", job);
        t.m_128405_("BuildStep", buildStep);
        // The plan version written here is the one load compares.
        t.m_128405_("BuildPlanVersion", 38);
        t.m_128379_("BuildFinished", buildFinished);
        if (buildOrigin != null) t.m_128356_("BuildOrigin", buildOrigin.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        // The form is clamped into 1..6, so 0, the value of a missing entry, loads as 1.
        f_19804_.m_135381_(FORM, Math.max(1, Math.min(6, t.m_128451_("Form"))));
        if (t.m_128403_("MimicUuid")) f_19804_.m_135381_(MIMIC_UUID, Optional.of(t.m_128342_("MimicUuid")));
        String name = t.m_128461_("MimicName");
        if (!name.isBlank()) {
            f_19804_.m_135381_(MIMIC_NAME, name);
            m_6593_(Component.m_237113_(name));
        }
        home = t.m_128441_("Home") ? BlockPos.m_122022_(t.m_128454_("Home")) : null;
        bed = t.m_128441_("Bed") ? BlockPos.m_122022_(t.m_128454_("Bed")) : null;
        owner = t.m_128403_("Owner") ? t.m_128342_("Owner") : null;
        lootInventory.m_6211_();
        // Without a LootInventory list, a single stack under "Stolen" is loaded instead.
        if (t.m_128441_("LootInventory")) lootInventory.m_7797_(t.m_128437_("LootInventory", 10));
        else lootInventory.m_19173_(ItemStack.m_41712_(t.m_128469_("Stolen")));
        // Clearing returned lets loaded loot be handed back again.
        returned = false;
        if (hasLoot()) showLoot();
        escapeUntil = t.m_128454_("EscapeUntil");
        expires = t.m_128454_("Expires");
        restockDay = t.m_128454_("RestockDay");
        job = t.m_128451_("Job");
        buildStep = t.m_128451_("BuildStep");
        buildOrigin = t.m_128441_("BuildOrigin") ? BlockPos.m_122022_(t.m_128454_("BuildOrigin")) : null;
        buildFinished = t.m_128471_("BuildFinished");
        // A build saved against a different house plan starts over.
        if (t.m_128451_("BuildPlanVersion") != 38) {
            buildOrigin = null;
            buildStep = 0;
            buildFinished = false;
        }
        // Keeps the step index inside the plan: with a 40-step plan, 50 becomes 40, which makes
        // build mark the house finished on its next call.
        buildStep = Math.max(0, Math.min(buildStep, BuilderHouse.PLAN.size()));
        buildWait = 0;
        buildStand = null;
    }
}

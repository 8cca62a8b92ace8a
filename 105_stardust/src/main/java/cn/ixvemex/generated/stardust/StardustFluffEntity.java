/*
 * A small floating entity that appears near players, places a light block where it spawns, and can
 * be collected into a stardust flask. tryNaturalSpawn gates attempts on tick timing, dimension,
 * level state, a random chance, nearby fluffs and the chosen spot, then spawns one and calls
 * installLight before adding it. installLight stores the light's position in persistent data, and
 * discardFluff reads it back to remove the light, so the damage, interaction and tick removal
 * paths all go through discardFluff. Client ticks only emit particles; removal decisions run on
 * the server.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;

public class StardustFluffEntity extends Entity {
    /**
     * Persistent-data key holding the light block position packed into a long.
     */
    private static final String LIGHT_POS = "StardustFluffLightPos";

    /**
     * Both flags are set at creation, before any tick or interaction.
     */
    public StardustFluffEntity(EntityType<? extends StardustFluffEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_6842_(true);
    }

    /**
     * No synced data or custom save fields; the light position is kept in Forge persistent data
     * rather than through these hooks.
     */
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    /**
     * A cube 0.56 on each side centred on the entity's position, matching the 0.56 dimensions
     * below.
     */
    @Override protected AABB m_142242_() {
        return new AABB(m_20185_() - 0.28D, m_20186_() - 0.28D, m_20189_() - 0.28D,
                m_20185_() + 0.28D, m_20186_() + 0.28D, m_20189_() + 0.28D);
    }

    @Override public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(0.56F, 0.56F);
    }

    @Override public boolean m_6087_() { return true; }

    /**
     * Any damage from any source removes the fluff on the server; returning true on both sides
     * reports the hit as handled.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_) {
            this.discardFluff();
        }
        return true;
    }

    @Override
    public net.minecraft.world.InteractionResult m_6096_(Player player, net.minecraft.world.InteractionHand hand) {
        if (this.m_9236_().f_46443_) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        var held = player.m_21120_(hand);
        // Only this item collects the fluff; one is taken unless the player's ability flag is set,
        // and any other item falls through to PASS.
        if (held.m_150930_(net.minecraft.world.item.Items.f_42590_)) {
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            // If adding the flask to the inventory reports failure, the flask goes to m_7197_
            // instead so it is not lost.
            if (!player.m_36356_(new ItemStack(StardustItems.STARDUST_FLASK.get()))) {
                player.m_7197_(new ItemStack(StardustItems.STARDUST_FLASK.get()), false, false);
            }
            AdvancementHelper.award(player, "collect_fluff");
            player.m_9236_().m_5594_(null, this.m_20183_(), net.minecraft.sounds.SoundEvents.f_11770_, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.2F);
            // The fluff is discarded only after the reward, advancement and sound, and CONSUME
            // ends the interaction.
            this.discardFluff();
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.01D, 0.0D);
                this.m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123809_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.02D, 0.0D);
            }
            return;
        }
        // The server removes the fluff once any level-state check fails or the block below stops
        // passing m_280296_, which also clears its light.
        if (this.m_9236_().m_46461_() || !this.m_9236_().m_46462_() || this.m_9236_().m_46471_()
                || !this.m_9236_().m_8055_(this.m_20183_().m_7495_()).m_280296_()) {
            this.discardFluff();
        }
    }

    /**
     * Works only on a server level, and places a light only when the entity's own block passes
     * m_60795_, so no existing block is overwritten.
     */
    public void installLight() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockPos lightPos = this.m_20183_();
        if (serverLevel.m_8055_(lightPos).m_60795_()) {
            // Remember where the light block went so it can be removed when the fluff disappears.
            serverLevel.m_7731_(lightPos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 5), 3);
            this.getPersistentData().m_128356_(LIGHT_POS, lightPos.m_121878_());
        }
    }

    /**
     * Removes the stored position only if the block there is still the light block, so anything
     * placed there since is left alone; the entity is discarded even when no light was recorded.
     */
    private void discardFluff() {
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.getPersistentData().m_128441_(LIGHT_POS)) {
            BlockPos lightPos = BlockPos.m_122022_(this.getPersistentData().m_128454_(LIGHT_POS));
            if (serverLevel.m_8055_(lightPos).m_60713_(Blocks.f_152480_)) {
                serverLevel.m_7471_(lightPos, false);
            }
        }
        this.m_146870_();
    }

    /**
     * Checks run cheapest first: only every 40th tick of the player's age, only in dimension
     * Level.f_46428_, then level state, then a roll that passes about 1.5% of the time, so roughly
     * one attempt in 2667 ticks reaches the world checks.
     */
    public static void tryNaturalSpawn(ServerPlayer player) {
        if (player.f_19797_ % 40 != 0) return;
        if (player.m_9236_().m_46472_() != Level.f_46428_) return;
        if (player.m_9236_().m_46461_() || player.m_9236_().m_46471_()) return;
        if (player.m_9236_().m_213780_().m_188501_() > 0.015F) return;

        ServerLevel level = player.m_284548_();
        // Skips spawning when any fluff already lies within the player's box grown by 32 blocks on
        // each side.
        if (level.m_45976_(StardustFluffEntity.class, player.m_20191_().m_82400_(32.0D)).size() > 0) return;

        // m_188503_(25) yields 0 to 24, so after subtracting 12 the offset ranges from -12 to +12
        // on each axis.
        int x = player.m_20183_().m_123341_() + level.m_213780_().m_188503_(25) - 12;
        int z = player.m_20183_().m_123343_() + level.m_213780_().m_188503_(25) - 12;
        // The heightmap query gives the spawn position at this column, and ground is the block
        // beneath it.
        BlockPos entityPos = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        BlockPos ground = entityPos.m_7495_();
        // Requires the sky check, a ground that passes m_280296_, two free blocks at the spot and
        // block light of at most 5.
        if (!level.m_45527_(entityPos) || !level.m_8055_(ground).m_280296_()
                || !level.m_8055_(entityPos).m_60795_() || !level.m_8055_(entityPos.m_7494_()).m_60795_()
                || level.m_45517_(net.minecraft.world.level.LightLayer.BLOCK, entityPos) > 5) return;

        StardustFluffEntity fluff = GeneratedMod.STARDUST_FLUFF.get().m_20615_(level);
        // Creation can return null, in which case the attempt is dropped.
        if (fluff == null) return;
        // Centred on the block horizontally and raised 0.35 above its base.
        fluff.m_7678_(entityPos.m_123341_() + 0.5D, entityPos.m_123342_() + 0.35D, entityPos.m_123343_() + 0.5D, 0.0F, 0.0F);
        // The light is placed before the entity joins the level, so it is already recorded when
        // the first tick can discard the fluff.
        fluff.installLight();
        level.m_7967_(fluff);
    }
}

/*
 * A rideable flight entity. start creates it, mounts the player and charges the cost. Each tick,
 * when f_46443_ is set it eases toward the last synced target. Otherwise it moves along heading,
 * carries the rider along, keeps a 3×3 area of chunk tickets, and ends itself on several
 * conditions. With wings, updateControl steers it, distance is unlimited, and the rider's flight
 * fields are saved and later restored. Without wings it flies a fixed course, limited by distance
 * and by stall checks. Removal releases every ticket and restores the saved fields.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class KunpengEntity extends Entity {
    private static final TicketType<Integer> FLIGHT =
            TicketType.m_9465_("brainhole_kunpeng", Integer::compareTo, 40);

    /**
     * Chunk positions that currently hold a FLIGHT ticket. requestNearbyChunks keeps this set in
     * step, and removal releases all of them.
     */
    private final Set<ChunkPos> tickets = new HashSet<>();
    private Vec3 heading = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * The latest steering input. Each winged tick copies it into heading.
     */
    private Vec3 controlLook = new Vec3(0.0D, 0.0D, 1.0D);
    private UUID owner;
    /**
     * Only increases without wings; it is compared against KUNPENG_DISTANCE.
     */
    private double travelled;
    private int stalled, blockedTicks;
    private boolean wings, previousMayfly, previousFlying, savedAbilities;
    private boolean cruise;
    private double tx, ty, tz;
    private int lerp;

    public KunpengEntity(EntityType<? extends KunpengEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_274367_(1.0F);
        this.f_19811_ = true;
    }

    public static boolean start(ServerPlayer player) {
        if (player.m_20202_() instanceof KunpengEntity) return false;
        AddonData.Skill skill = AddonData.skill(GeneratedMod.KUNPENG);
        if (!SkillEngine.enabled(player, GeneratedMod.KUNPENG)) return false;
        // The cost is the larger of the config cost and the skill cost.
        int cost = Math.max(AddonConfig.get().cost(), skill.cost());
        if (!SkillEngine.canPay(player, cost)) return false;
        KunpengEntity flight = GeneratedMod.KUNPENG_ENTITY.get().m_20615_(player.m_284548_());
        if (flight == null) return false;
        flight.owner = player.m_20148_();
        flight.wings = BladeCompat.state(player.m_21205_())
                .map(state -> state.hasSpecialEffect(GeneratedMod.KUNPENG_WINGS))
                .orElse(false) && AddonData.effectEnabled(GeneratedMod.KUNPENG_WINGS);
        flight.heading = player.m_20154_().m_82541_();
        flight.controlLook = flight.heading;
        // Spawned 0.9 above the rider. m_6048_ returns -0.9, so the rider is then placed back at
        // their starting height.
        flight.m_146884_(player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D));
        flight.m_146922_(player.m_146908_());
        flight.m_146926_(player.m_146909_());
        if (!player.m_284548_().m_7967_(flight)) return false;
        // If mounting fails, the already-added entity is ended so it doesn't linger. Nothing has
        // been paid yet.
        if (!player.m_7998_(flight, true)) {
            flight.m_146870_();
            return false;
        }
        if (flight.wings) flight.enableFlight(player);
        // Payment happens only after every step has succeeded, so a failed start costs nothing.
        SkillEngine.pay(player, cost);
        SkillEngine.visual(player, false, true, true);
        return true;
    }

    /**
     * The fast path uses the rider's current vehicle. Otherwise every level is scanned for a
     * flight with this owner, which also catches one that has lost its rider.
     */
    public static void endFor(ServerPlayer player) {
        if (player.m_20202_() instanceof KunpengEntity kunpeng) {
            kunpeng.m_146870_();
            return;
        }
        if (player.m_20194_() == null) return;
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof KunpengEntity kunpeng && player.m_20148_().equals(kunpeng.owner)) {
                    kunpeng.m_146870_();
                }
            }
        }
    }

    public UUID owner() { return owner; }
    public boolean hasWings() { return wings; }

    public void updateControl(Vec3 look, boolean cruise) {
        // Ignored without wings or when the look vector's squared length is below 1e-5.
        // Normalising a near-zero vector would not give a usable direction.
        if (!wings || look.m_82556_() < 1.0E-5D) return;
        this.controlLook = look.m_82541_();
        this.cruise = cruise;
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            if (lerp > 0) {
                // Moves a 1/lerp share of the remaining gap. Since m_6453_ sets lerp to 1, this
                // jumps straight to the target; for example, x = 10 with tx = 14 gives 14.
                m_6034_(m_20185_() + (tx - m_20185_()) / lerp,
                        m_20186_() + (ty - m_20186_()) / lerp,
                        m_20189_() + (tz - m_20189_()) / lerp);
                lerp--;
            }
            return;
        }

        ServerPlayer player = m_146895_() instanceof ServerPlayer rider ? rider : null;
        if (player == null) {
            // A winged flight with no rider tries to remount its owner, but only if the owner
            // passes m_6084_ and is in the same level.
            if (wings && owner != null && m_9236_() instanceof ServerLevel serverLevel) {
                ServerPlayer ownerPlayer = serverLevel.m_7654_().m_6846_().m_11259_(owner);
                if (ownerPlayer != null && ownerPlayer.m_6084_()
                        && ownerPlayer.m_9236_() == m_9236_()) {
                    ownerPlayer.m_7998_(this, true);
                }
            }
            player = m_146895_() instanceof ServerPlayer rider ? rider : null;
        }
        if (player == null) {
            // Without wings it ends at once. With wings it waits until f_19797_ passes 40.
            if (!wings || f_19797_ > 40) m_146870_();
            return;
        }
        if (!player.m_6084_() || player.m_213877_()
                || !player.m_9236_().m_46472_().equals(m_9236_().m_46472_())) {
            m_146870_();
            return;
        }
        // && binds tighter than ||, so m_6144_ on the rider ends the flight in both modes.
        // Reaching the distance or losing the skill ends only wingless flights.
        if (player.m_6144_() || !wings && (travelled >= AbilityTuning.KUNPENG_DISTANCE.get()
                || !SkillEngine.enabled(player, GeneratedMod.KUNPENG))) {
            m_146870_();
            return;
        }

        if (wings) {
            // Called every tick. The savedAbilities guard keeps the original values from being
            // overwritten by the forced ones.
            enableFlight(player);
            heading = controlLook;
            m_146922_(player.m_146908_());
            m_146926_(player.m_146909_());
        }
        // This cast relies on the f_46443_ branch above having returned.
        ServerLevel serverLevel = (ServerLevel) m_9236_();
        requestNearbyChunks(serverLevel);

        // Without wings the speed ramps up as 4 + 2 × f_19797_, is capped by KUNPENG_SPEED, and is
        // never more than the remaining distance, so the last step lands exactly on the limit.
        double speed = wings
                ? (cruise ? AbilityTuning.WINGS_CRUISE.get() : AbilityTuning.WINGS_SPEED.get())
                : Math.min(AbilityTuning.KUNPENG_DISTANCE.get() - travelled,
                Math.min(AbilityTuning.KUNPENG_SPEED.get(), 4.0D + f_19797_ * 2.0D));
        Vec3 before = m_20182_();
        m_6478_(MoverType.SELF, heading.m_82490_(speed));
        // Speed is measured from the actual position change, so collisions count against progress.
        double moved = m_20182_().m_82546_(before).m_82553_();
        if (!wings) travelled += moved;
        m_20256_(Vec3.f_82478_);
        // Keeps the rider at the entity's position plus the -0.9 offset.
        player.m_6034_(m_20185_(), m_20186_() + m_6048_(), m_20189_());
        player.f_19789_ = 0.0F;
        f_19789_ = 0.0F;

        if (!wings) {
            // Ends after 5 consecutive moves under 0.2 blocks.
            if (moved < 0.2D) {
                blockedTicks++;
                if (blockedTicks >= 5) {
                    m_146870_();
                }
            } else {
                blockedTicks = 0;
            }
            // Also ends after 6 consecutive moves under a tenth of the requested speed. For
            // example, at speed 8 a move of 0.5 counts here but resets blockedTicks.
            if (moved < speed * 0.1D) {
                stalled++;
                if (stalled > 5) {
                    m_146870_();
                }
            } else {
                stalled = 0;
            }
        }
    }

    // Keeps the 3x3 chunk area around the entity ticketed while it flies.
    private void requestNearbyChunks(ServerLevel level) {
        // Tickets are renewed on the 3×3 area every tick. Then tickets on positions that are no
        // longer wanted are released. The loop iterates over a copy so removing from tickets is
        // safe during it.
        Set<ChunkPos> wanted = new HashSet<>();
        ChunkPos center = new ChunkPos(BlockPos.m_274446_(m_20182_()));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                wanted.add(new ChunkPos(center.f_45578_ + x, center.f_45579_ + z));
            }
        }
        for (ChunkPos pos : wanted) {
            level.m_7726_().m_8387_(FLIGHT, pos, 2, m_19879_());
        }
        for (ChunkPos pos : new HashSet<>(tickets)) {
            if (!wanted.contains(pos)) {
                level.m_7726_().m_8438_(FLIGHT, pos, 2, m_19879_());
                tickets.remove(pos);
            }
        }
        tickets.addAll(wanted);
    }

    private void enableFlight(ServerPlayer player) {
        if (!savedAbilities) {
            previousMayfly = player.m_150110_().f_35936_;
            previousFlying = player.m_150110_().f_35935_;
            savedAbilities = true;
        }
        // m_6885_ is sent only when one of the two fields actually changes.
        boolean changed = !player.m_150110_().f_35936_ || !player.m_150110_().f_35935_;
        player.m_150110_().f_35936_ = true;
        player.m_150110_().f_35935_ = true;
        if (changed) player.m_6885_();
    }

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch,
                        int steps, boolean teleport) {
        // The steps argument is ignored. lerp = 1 makes the next tick finish the move in one step.
        this.tx = x;
        this.ty = y;
        this.tz = z;
        this.lerp = 1;
        this.m_146922_(yaw);
        this.m_146926_(pitch);
    }

    @Override
    public boolean m_142389_() { return true; }

    @Override
    public double m_6048_() { return -0.9D; }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            for (ChunkPos pos : tickets) {
                serverLevel.m_7726_().m_8438_(FLIGHT, pos, 2, m_19879_());
            }
        }
        tickets.clear();
        if (m_9236_() instanceof ServerLevel serverLevel && owner != null) {
            ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(owner);
            if (player != null && savedAbilities) {
                // Restores the values saved before flight, but keeps the first field true if
                // ThreeFlowersService.has reports true.
                player.m_150110_().f_35936_ = previousMayfly || ThreeFlowersService.has(player);
                player.m_150110_().f_35935_ = previousFlying;
                player.m_6885_();
            }
        }
        for (Entity passenger : m_20197_()) {
            passenger.f_19789_ = 0.0F;
            passenger.m_20256_(Vec3.f_82478_);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only wings, travelled, the saved flight fields and owner persist. heading, controlLook,
        // cruise, the counters and tickets start from their defaults after loading.
        tag.m_128379_("wings", wings);
        tag.m_128347_("travelled", travelled);
        tag.m_128379_("savedAbilities", savedAbilities);
        tag.m_128379_("previousMayfly", previousMayfly);
        tag.m_128379_("previousFlying", previousFlying);
        if (owner != null) tag.m_128362_("owner", owner);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        wings = tag.m_128471_("wings");
        travelled = tag.m_128459_("travelled");
        savedAbilities = tag.m_128471_("savedAbilities");
        previousMayfly = tag.m_128471_("previousMayfly");
        previousFlying = tag.m_128471_("previousFlying");
        if (tag.m_128403_("owner")) owner = tag.m_128342_("owner");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Tracks a per-player mid-air jump count in the player's persistent data and performs extra jumps
 * on request while the nebula amulet is equipped. tick must run regularly for each player: it
 * resets the count while m_20096_ is true and sets it to 1 on the first tick where it is false,
 * and requestJump refuses while the count is not positive. The first two requests after that are
 * free; later ones cost dust through StardustData, at a rate set by learned and mastered entry 9.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;

public final class StardustNebulaJump {
    public static final int FREE_JUMPS = 3;
    public static final int JUMP_COST = 3;
    public static final int MASTERED_JUMP_COST = 2;

    private static final String TIMES_JUMPED = "StardustNebulaTimesJumped";
    private static final String WAS_ON_GROUND = "StardustNebulaWasOnGround";
    private static final String LAST_JUMP_TICK = "StardustNebulaLastJumpTick";

    private StardustNebulaJump() {}

    public static void tick(Player player) {
        CompoundTag data = player.getPersistentData();
        if (player.m_20096_()) {
            data.m_128405_(TIMES_JUMPED, 0);
            data.m_128379_(WAS_ON_GROUND, true);
            return;
        }
        // Only the first tick after a tick where m_20096_ was true sets the count to 1, so later
        // airborne ticks keep whatever value requestJump has raised it to.
        if (data.m_128471_(WAS_ON_GROUND)) {
            data.m_128405_(TIMES_JUMPED, 1);
        }
        data.m_128379_(WAS_ON_GROUND, false);
    }

    public static int paidJumpCost(Player player) {
        // A result of -1 means no paid jumps are allowed, and requestJump treats any negative
        // value as a refusal.
        if (!StardustData.isMage(player) || StardustData.learned(player)[9] == 0) return -1;
        return StardustData.mastered(player)[9] != 0 ? MASTERED_JUMP_COST : JUMP_COST;
    }

    public static void requestJump(ServerPlayer player) {
        if (!CuriosCompat.hasEquippedItem(player, StardustItems.NEBULA_AMULET.get())) return;
        if (player.m_5833_() || player.m_20096_() || player.m_6147_() || player.m_20159_()
            || player.m_6047_() || player.m_150110_().f_35935_) return;
        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        // Requests fewer than 2 ticks of m_46467_ apart are dropped; with the last jump at 100,
        // requests at 100 and 101 are ignored and one at 102 is allowed.
        if (now - data.m_128454_(LAST_JUMP_TICK) < 2L) return;
        int jumps = data.m_128451_(TIMES_JUMPED);
        if (jumps <= 0) return;
        int paidCost = 0;
        // FREE_JUMPS counts the jump that tick records as 1, so requests made at counts 1 and 2
        // are free and the one at count 3 is the first paid jump.
        if (jumps >= FREE_JUMPS) {
            paidCost = paidJumpCost(player);
            // Dust is compared with the cost before spendSkill runs; a false result from
            // spendSkill also cancels the jump and leaves the count unchanged.
            if (paidCost < 0 || StardustData.dust(player) < paidCost) return;
            if (!StardustData.spendSkill(player, paidCost)) return;
        }
        data.m_128405_(TIMES_JUMPED, jumps + 1);
        data.m_128356_(LAST_JUMP_TICK, now);
        applyJump(player);
        // The particles and sound mark only paid jumps.
        if (paidCost > 0) {
            ServerLevel level = player.m_284548_();
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.1D), player.m_20189_(), 8, 0.3D, 0.12D, 0.3D, 0.02D);
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.6D), player.m_20189_(), 6, 0.25D, 0.3D, 0.25D, 0.02D);
            player.m_5496_(SoundEvents.f_144243_, 0.5F, 1.6F);
        }
    }

    /**
     * After the calls and flag changes, a ClientboundSetEntityMotionPacket built from the player
     * is sent through f_8906_, so the resulting motion reaches the player's own client.
     */
    private static void applyJump(ServerPlayer player) {
        player.m_6135_();
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.m_183634_();
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }
}

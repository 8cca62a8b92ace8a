/*
 * Turns the start of a sprint input into a short teleport toward where the player looks, but only
 * when the keys match the blade's special-move combination. onInput runs at highest priority and
 * consumes the sprint. It checks the player and held blade, then hands boss players to their own
 * movement code. For everyone else, a ray of up to REACH blocks is cast and destination turns the
 * hit into a standing spot. safe checks that spot before and after the Forge teleport event, which
 * may cancel or move it.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.event.handler.InputCommandEvent;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class SpecialMoveTeleportService {
    static final double REACH = 128.0;

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onInput(InputCommandEvent event) {
		if (event == null || event.getEntity() == null || event.getOld() == null || event.getCurrent() == null) return;
		// Only the tick where sprint goes from absent to present counts, so holding sprint does
		// not teleport repeatedly.
		boolean started = !event.getOld().contains(InputCommand.SPRINT) && event.getCurrent().contains(InputCommand.SPRINT);
		if (!started) return;
		ServerPlayer player = event.getEntity();
        boolean forward = event.getCurrent().contains(InputCommand.FORWARD) || event.getCurrent().contains(InputCommand.BACK);
        boolean direction = event.getCurrent().contains(InputCommand.LEFT) || event.getCurrent().contains(InputCommand.RIGHT);
        // On the ground the combo needs sneak plus forward or back; in the air any of the four
        // direction keys is enough.
        boolean originalSpecialMove = player.m_20096_() ? event.getCurrent().contains(InputCommand.SNEAK) && forward : forward || direction;
        if (!originalSpecialMove) return;
        // Sprint is removed even when the teleport is refused below, so the listeners that run
        // after this one never see the combo.
        event.getCurrent().remove(InputCommand.SPRINT);
		if (!canTeleport(player)) return;
        if (player instanceof MyriadBossPlayer boss) {
            MyriadBossMovement.tryTeleport(boss);
            return;
        }
		HitResult hit = player.m_19907_(REACH, 1.0f, false);
		Vec3 target = destination(player, hit);
		if (target == null) return;
		EntityTeleportEvent.TeleportCommand teleport = new EntityTeleportEvent.TeleportCommand(player, target.f_82479_, target.f_82480_, target.f_82481_);
		// A true result means a listener cancelled the event; otherwise its target may have been
		// changed, so it is read back and checked again.
		if (MinecraftForge.EVENT_BUS.post(teleport)) return;
		target = teleport.getTarget();
		if (!safe(player, target)) return;
		if (player.f_8906_ == null) return;
		player.f_8906_.m_9774_(target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
		player.m_20256_(Vec3.f_82478_);
		player.m_183634_();
		player.m_6330_(SoundEvents.f_11757_, SoundSource.PLAYERS, 0.7f, 1.15f);
	}

	private static boolean canTeleport(ServerPlayer player) {
		if (player == null || !player.m_6084_() || player.m_5833_() || player.m_20159_() || QiBanService.isSilenced(player) || SpiritTravelService.isActive(player)) return false;
		return BladeCompat.state(player.m_21205_()).map(state -> !state.isBroken() && !state.isSealed()).orElse(false);
	}

	static Vec3 destination(ServerPlayer player, HitResult hit) {
		if (hit == null) return null;
		Vec3 point = hit.m_82450_();
		if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
			var face = blockHit.m_82434_();
			// For a 0.6-wide player the inset is 0.36, pushing the point far enough out from a
			// struck wall that half the box clears it.
			double inset = player.m_20205_() * 0.5 + 0.06;
			if (face == Direction.UP) point = point.m_82520_(0.0, 0.01, 0.0);
			else if (face == Direction.DOWN) point = point.m_82520_(0.0, -player.m_20206_() - 0.01, 0.0);
			else point = point.m_82520_(face.m_122429_() * inset, -player.m_20192_() * 0.5, face.m_122431_() * inset);
		} else {
			// Misses and entity hits lower the point by half the eye height, so the aimed spot
			// ends up near mid-body rather than at the feet.
			point = point.m_82492_(0.0, player.m_20192_() * 0.5, 0.0);
		}
		if (safe(player, point)) return point;
		// Nearby heights are tried in this order, upward first, and the first collision-free one
		// wins; if none fit the teleport is skipped.
		for (double offset : new double[]{ 0.5, 1.0, -0.5, 1.5, -1.0, 2.0 }) {
			Vec3 candidate = point.m_82520_(0.0, offset, 0.0);
			if (safe(player, candidate)) return candidate;
		}
		return null;
	}

	static boolean safe(ServerPlayer player, Vec3 target) {
		if (target == null || !Double.isFinite(target.f_82479_) || !Double.isFinite(target.f_82480_) || !Double.isFinite(target.f_82481_)) return false;
		var level = player.m_284548_();
		var pos = BlockPos.m_274446_(target);
		// The target must lie in a loaded chunk and inside the world border.
		if (!level.m_46749_(pos) || !level.m_6857_().m_61937_(pos)) return false;
		Vec3 movement = target.m_82546_(player.m_20182_());
		// The player's current box is shifted by the move and tested for collisions at the target.
		return level.m_45756_(player, player.m_20191_().m_82383_(movement));
	}

	private SpecialMoveTeleportService() {
	}
}

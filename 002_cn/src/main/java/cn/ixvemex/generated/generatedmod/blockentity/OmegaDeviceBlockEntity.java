/*
 * Block entity of the device: it tracks whether the device runs and the entity id of the orb it
 * spawned. startWithCore, called by the loading table, and toggle spawn the orb at the block
 * center with this position as its controller. beginCollapse and captureContact pass calls on to
 * that orb only while it still exists. tick checks each server tick that the orb is still there,
 * clears the running state once it is gone, and feeds nearby entities to it.
 */
package cn.ixvemex.generated.generatedmod.blockentity;

import cn.ixvemex.generated.generatedmod.OmegaModule;
import cn.ixvemex.generated.generatedmod.entity.OmegaOrbEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class OmegaDeviceBlockEntity extends BlockEntity {
    private boolean active;
    /**
     * -1 means no orb; otherwise it is a runtime entity id looked up through
     * ServerLevel.getEntity.
     */
    private int orbId = -1;

    public OmegaDeviceBlockEntity(BlockPos pos, BlockState state) {
        super(OmegaModule.OMEGA_DEVICE_BE.get(), pos, state);
    }

    /**
     * Flips the running state. Only the switch to on spawns an orb, and that orb starts active
     * without a target taken from a core.
     */
    public void toggle(Player player) {
        if (level == null || level.isClientSide()) return;
        active = !active;
        if (active && level instanceof ServerLevel server) {
            OmegaOrbEntity orb = OmegaModule.OMEGA_ORB.get().create(server);
            if (orb != null) {
                // Adding 0.5 on each axis puts the orb at the block center.
                orb.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
                orb.setController(worldPosition);
                orb.setActive(true);
                server.addFreshEntity(orb);
                orbId = orb.getId();
            }
        }
        setChanged();
        player.displayClientMessage(Component.translatable(active
                ? "message.generated_mod.device_started"
                : "message.generated_mod.device_stopped"), true);
    }

    public boolean startWithCore(ItemStack core) {
        // Refuses while the device is already running, which lets the table's scan move past busy
        // devices. A true result means the orb spawned and the device now runs.
        if (level == null || level.isClientSide() || active || !(level instanceof ServerLevel server)) return false;
        OmegaOrbEntity orb = OmegaModule.OMEGA_ORB.get().create(server);
        if (orb == null) return false;
        orb.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
        orb.setController(worldPosition);
        // The core is passed to the orb as the source of its target; this method does not remove
        // it from the table.
        orb.setTargetFromCore(core);
        server.addFreshEntity(orb);
        orbId = orb.getId();
        active = true;
        setChanged();
        return true;
    }

    public boolean beginCollapse() {
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel server)
                || !active || orbId < 0) return false;
        // A stale id or an orb that was already removed gives false, so the table's removal scan
        // keeps looking.
        if (!(server.getEntity(orbId) instanceof OmegaOrbEntity orb) || orb.isRemoved()) return false;
        orb.beginCollapse();
        return true;
    }

    public void captureContact(Entity entity) {
        // Passes contacts on only while the device runs, only to a live orb, and never passes on
        // other orbs.
        if (level == null || level.isClientSide() || !active || !(level instanceof ServerLevel server)
                || entity.isRemoved()
                || entity instanceof OmegaOrbEntity) return;
        if (server.getEntity(orbId) instanceof OmegaOrbEntity orb && !orb.isRemoved()) {
            orb.captureContact(entity);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(blockEntity instanceof OmegaDeviceBlockEntity device) || !device.active || level.isClientSide()) return;
        if (level instanceof ServerLevel server && device.orbId >= 0) {
            // Deactivate once the orb is gone
            if (!(server.getEntity(device.orbId) instanceof OmegaOrbEntity orb) || orb.isRemoved()) {
                device.active = false;
                device.orbId = -1;
                device.setChanged();
                return;
            }
            // AABB(pos) is the 1x1x1 block box, and inflating it by 1.35 per side makes a cube 3.7
            // blocks wide, from -1.35 to +2.35 on each axis. The orb itself is excluded as the
            // except argument and other orbs by the filter. An entity inside the anchor can also
            // reach the orb through entityInside in the same tick.
            for (Entity entity : server.getEntities(orb, new AABB(pos).inflate(1.35),
                    candidate -> candidate.isAlive()
                            && !candidate.isSpectator()
                            && !(candidate instanceof OmegaOrbEntity))) {
                orb.captureContact(entity);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the Active key loads as a stopped device.
        active = tag.getBoolean("Active");
        orbId = tag.getInt("OrbId");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Active", active);
        tag.putInt("OrbId", orbId);
    }
}

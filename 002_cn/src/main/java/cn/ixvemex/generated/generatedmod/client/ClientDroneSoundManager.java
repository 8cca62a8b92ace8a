/*
 * Plays a looping power sound for each live, battery-powered drone near the local player. Each
 * client tick collects the ids of the powered drones in range. It starts a sound for any id
 * without a live matching instance, then stops and drops map entries whose drone left that set or
 * whose sound has stopped. Each sound instance also follows its drone's position and stops itself
 * when the drone is removed, dies, loses power or is in a different level than the client's.
 * Having no level or player, or logging out, stops and clears everything.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.DroneEntity;
import cn.ixvemex.generated.generatedmod.GeneratedMod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class ClientDroneSoundManager {
    /**
     * The player's bounding box is inflated by this much on every side, so the range is a box, not
     * a sphere.
     */
    private static final double SOUND_RANGE = 64.0;
    private static final Map<Integer, DronePowerSoundInstance> ACTIVE_SOUNDS = new HashMap<>();

    private ClientDroneSoundManager() {}

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            stopAll(minecraft);
            return;
        }

        // Rebuilt every tick. The cleanup loop below stops any tracked sound whose id is not in
        // it.
        Set<Integer> poweredIds = new HashSet<>();
        AABB range = minecraft.player.getBoundingBox().inflate(SOUND_RANGE);
        List<DroneEntity> powered = minecraft.level.getEntitiesOfClass(DroneEntity.class, range,
                drone -> drone.isAlive() && drone.hasBatteryPower());
        for (DroneEntity drone : powered) {
            int id = drone.getId();
            poweredIds.add(id);
            DronePowerSoundInstance active = ACTIVE_SOUNDS.get(id);
            // A sound is replaced when none exists, when it has stopped itself, or when the id now
            // belongs to a different entity object.
            if (active == null || active.isStopped() || !active.isFor(drone)) {
                if (active != null) {
                    minecraft.getSoundManager().stop(active);
                }
                active = new DronePowerSoundInstance(drone);
                ACTIVE_SOUNDS.put(id, active);
                minecraft.getSoundManager().play(active);
            }
        }

        Iterator<Map.Entry<Integer, DronePowerSoundInstance>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, DronePowerSoundInstance> entry = iterator.next();
            // This second pass removes drones that went out of range or lost power, plus sounds
            // that stopped on their own.
            if (!poweredIds.contains(entry.getKey()) || entry.getValue().isStopped()) {
                minecraft.getSoundManager().stop(entry.getValue());
                // iterator.remove() is used because removing through the map during the loop would
                // throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        Minecraft minecraft = Minecraft.getInstance();
        stopAll(minecraft);
    }

    private static void stopAll(Minecraft minecraft) {
        for (DronePowerSoundInstance sound : ACTIVE_SOUNDS.values()) {
            minecraft.getSoundManager().stop(sound);
        }
        ACTIVE_SOUNDS.clear();
    }

    private static final class DronePowerSoundInstance extends AbstractTickableSoundInstance {
        private final DroneEntity drone;

        private DronePowerSoundInstance(DroneEntity drone) {
            // The HOSTILE source ties the volume to that sound category's slider. The looping
            // flag, zero delay and linear attenuation make it a continuous hum that fades with
            // distance.
            super(GeneratedMod.DRONE_POWER_ON_SOUND.get(), SoundSource.HOSTILE, RandomSource.create());
            this.drone = drone;
            this.looping = true;
            this.delay = 0;
            this.attenuation = Attenuation.LINEAR;
            this.volume = 0.62F;
            this.pitch = 1.0F;
            // The position is set before the sound plays, so it starts at the drone and not at the
            // origin.
            updatePosition();
        }

        private boolean isFor(DroneEntity candidate) {
            // Compares references, so a new entity object that reuses an old id counts as a
            // different drone.
            return drone == candidate;
        }

        @Override
        public void tick() {
            Minecraft minecraft = Minecraft.getInstance();
            if (drone.isRemoved() || !drone.isAlive() || !drone.hasBatteryPower() || drone.level() != minecraft.level) {
                // Once stopped, the manager's next tick sees isStopped and drops and replaces or
                // removes the entry.
                stop();
                return;
            }
            updatePosition();
        }

        private void updatePosition() {
            x = drone.getX();
            y = drone.getY();
            z = drone.getZ();
        }
    }
}

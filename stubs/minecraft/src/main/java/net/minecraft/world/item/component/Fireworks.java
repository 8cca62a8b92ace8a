// Stand-in for Minecraft's Fireworks component: a rocket's flight duration and its bursts.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}

// Stand-in for Minecraft's WitherBoss: the wither, 300 health. Every hit it takes goes through its
// later form hurtServer, as 1.21.2's damage does on the server (its skulls, flight and regeneration are
// the engine's).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    /** The ticks of its spawn, while it swells and can't be hurt (none when not spawned through its altar). */
    private int invulnerableTicks;

    public int getInvulnerableTicks() {
        return invulnerableTicks;
    }

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(300.0);
        setHealth(getMaxHealth());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return level() instanceof ServerLevel level ? hurtServer(level, source, amount) : super.hurt(source, amount);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return super.hurt(source, amount);
    }
}

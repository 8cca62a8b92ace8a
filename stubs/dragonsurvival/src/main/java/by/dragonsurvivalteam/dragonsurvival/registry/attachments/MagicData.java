package by.dragonsurvivalteam.dragonsurvival.registry.attachments;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilityInstance;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Dragon Survival's per-player ability data, written from what part 031 reads by
 * reflection (DivineDescentCastAccess): the ability being cast, the player's abilities, stopping a
 * cast. Only those members: DS's mana (which 031's DragonMana also looks up) is left out, so mana
 * stays unknown and 031's skills keep paying in essence. A cast starts with {@link #startCasting}
 * (the host's {@code dscast} verb, DS's cast key); nothing counts cooldowns down.
 */
public class MagicData {
    /**
     * Kept by UUID in a static map for the whole run; Dragon Survival attaches this data to the
     * player.
     */
    private static final Map<UUID, MagicData> DATA = new HashMap<>();
    private final Map<ResourceLocation, DragonAbilityInstance> abilities = new LinkedHashMap<>();
    private DragonAbilityInstance casting;

    public static MagicData getData(Player player) {
        return DATA.computeIfAbsent(player.getUUID(), id -> new MagicData());
    }

    public boolean isCasting() {
        return casting != null;
    }

    public DragonAbilityInstance getCurrentlyCasting() {
        return casting;
    }

    public Map<ResourceLocation, DragonAbilityInstance> getAbilities() {
        return abilities;
    }

    public void stopCasting() {
        casting = null;
    }

    /** The player starts casting that ability (had from its first cast on). */
    public void startCasting(ResourceLocation ability) {
        casting = abilities.computeIfAbsent(ability, DragonAbilityInstance::new);
    }

    /** What the host's {@code dscast} verb prints: the ability cast (or nothing) and the cooldowns. */
    @Override
    public String toString() {
        return (casting != null ? casting.location() : "nothing") + ", cooldowns "
                + abilities.values().stream().map(a -> a.location() + "=" + a.getCooldown()).toList();
    }
}

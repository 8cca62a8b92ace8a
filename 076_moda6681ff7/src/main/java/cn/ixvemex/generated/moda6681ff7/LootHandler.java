package cn.ixvemex.generated.moda6681ff7;

import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Gives monsters a chance to drop one ingredient material when killed BY THE
 * PLAYER (or a player-tamed pet). Bosses always drop several.
 *
 * Per-mob base chances sit around 8-15%, capped at 100%.
 * Looting adds ~6% per level and a chance for an extra item.
 */
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "monster_gear", bus = net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.FORGE)
public final class LootHandler {
    /** A drop spec: the material, its base chance, and its base count. */
    private record Drop(net.minecraft.world.item.Item item, float chance, int baseCount) {}

    /**
     * Built lazily on first use by ensureTable, because the ModItems entries may not be resolvable
     * at class load time.
     */
    private static java.util.Map<net.minecraft.world.entity.EntityType<?>, Drop> dropTable;
    private static Drop fallbackDrop;
    private static Drop witherDrop;
    private static Drop dragonDrop;

    @SubscribeEvent
    public static void onLivingDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        // Only Mob instances are considered; other living entities never get a material drop.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob mob)) return;
        net.minecraft.world.level.Level level = mob.m_9236_();
        // Runs only on the server side, so client-side copies add no drops.
        if (level.m_5776_()) return;                  // server-only
        if (!isMonster(mob)) return;
        if (!killedByPlayer(event, mob)) return;

        ensureTable();
        // Clamped at 0 so a negative looting level cannot lower the chance or the loop count.
        int looting = Math.max(0, event.getLootingLevel());
        net.minecraft.world.entity.EntityType<?> type = mob.m_6095_();
        boolean boss = false;
        Drop spec;
        if (type == net.minecraft.world.entity.EntityType.f_20496_) { spec = witherDrop; boss = true; }
        else if (type == net.minecraft.world.entity.EntityType.f_20565_) { spec = dragonDrop; boss = true; }
        else {
            spec = dropTable.get(type);
            // Any monster not in the table gets the fallback drop, so spec is never null here.
            if (spec == null) spec = fallbackDrop;
        }

        // Bosses always drop; regular mobs roll against their chance (looting boosts it).
        float chance = boss ? 1.0F : Math.min(1.0F, spec.chance() + looting * 0.06F);
        // A roll in [0,1) at or above the chance drops nothing. With a chance of 1.0 the drop
        // always happens.
        if (level.m_213780_().m_188501_() >= chance) return;

        int count = spec.baseCount();
        // Each looting level is an independent 35% roll for one extra item. At looting 3 the
        // expected bonus is about 1.05; bosses get this bonus as well.
        for (int i = 0; i < looting; i++) {
            if (level.m_213780_().m_188501_() < 0.35F) count++;   // chance for extra per looting
        }

        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(spec.item(), count);
        net.minecraft.world.entity.item.ItemEntity dropEntity = new net.minecraft.world.entity.item.ItemEntity(
            level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), stack);
        // The drop entity is added to the event's drop list instead of being spawned directly, so
        // it takes part in normal drop handling.
        dropEntity.m_32060_();
        event.getDrops().add(dropEntity);
    }

    /** Monsters only: Monster subclasses or mobs of the MONSTER category. */
    private static boolean isMonster(net.minecraft.world.entity.Mob mob) {
        return mob instanceof net.minecraft.world.entity.monster.Monster
            || mob.m_6095_().m_20674_() == net.minecraft.world.entity.MobCategory.MONSTER;
    }

    /** True if the player (or the player's tamed pet) dealt the killing blow. */
    private static boolean killedByPlayer(net.minecraftforge.event.entity.living.LivingDropsEvent event,
                                          net.minecraft.world.entity.Mob mob) {
        // Without a recent player hit the kill never counts, even when the credited entity is a
        // player.
        if (!event.isRecentlyHit()) return false;     // killed effectively by a recent player hit
        net.minecraft.world.damagesource.DamageSource src = event.getSource();
        net.minecraft.world.entity.Entity attacker = src.m_7639_();   // causing entity: who shot/hit
        // Falls back to the entity the mob credits when the damage source has no causing entity,
        // for example environmental damage after a player hit.
        if (attacker == null) attacker = mob.m_21232_();              // fallback: whoever the mob credits
        return ownedByPlayer(attacker);
    }

    /** A player, or a pet tamed by a player. */
    private static boolean ownedByPlayer(net.minecraft.world.entity.Entity e) {
        if (e instanceof net.minecraft.world.entity.player.Player) return true;
        // A tamed pet counts only when its owner resolves to a Player entity, so an offline owner
        // yields no drop.
        if (e instanceof net.minecraft.world.entity.TamableAnimal pet && pet.m_21824_()) {
            return pet.m_269323_() instanceof net.minecraft.world.entity.player.Player;
        }
        return false;
    }

    /**
     * The early return makes this a one-time build. dropTable is assigned last, so a partially
     * filled table is never visible through the null check.
     */
    private static void ensureTable() {
        if (dropTable != null) return;
        java.util.Map<net.minecraft.world.entity.EntityType<?>, Drop> t = new java.util.HashMap<>();
        net.minecraft.world.item.Item zombieIchor = ModItems.ZOMBIE_ICHOR.get();
        net.minecraft.world.item.Item boneFragment = ModItems.BONE_FRAGMENT.get();
        net.minecraft.world.item.Item gunpowderCrystal = ModItems.GUNPOWDER_CRYSTAL.get();
        net.minecraft.world.item.Item spiderGland = ModItems.SPIDER_GLAND.get();
        net.minecraft.world.item.Item blazeEmber = ModItems.BLAZE_EMBER.get();
        net.minecraft.world.item.Item slimeCore = ModItems.SLIME_CORE.get();
        net.minecraft.world.item.Item voidShard = ModItems.VOID_SHARD.get();
        net.minecraft.world.item.Item wailingTear = ModItems.WAILING_TEAR.get();
        net.minecraft.world.item.Item phantomEssence = ModItems.PHANTOM_ESSENCE.get();
        net.minecraft.world.item.Item witherFragment = ModItems.WITHER_FRAGMENT.get();

        // Weight is carried by chance, not volume — every regular drop is 1 per kill.

        // Zombie family — zombie ichor
        t.put(net.minecraft.world.entity.EntityType.f_20501_, new Drop(zombieIchor, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20530_, new Drop(zombieIchor, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20458_, new Drop(zombieIchor, 0.13F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20562_, new Drop(zombieIchor, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20531_, new Drop(zombieIchor, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20456_, new Drop(zombieIchor, 0.15F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20500_, new Drop(zombieIchor, 0.13F, 1));

        // Skeleton family — bone fragment
        t.put(net.minecraft.world.entity.EntityType.f_20524_, new Drop(boneFragment, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20481_, new Drop(boneFragment, 0.13F, 1));
        // This entry maps to the wither fragment, not the bone fragment, at a lower chance.
        t.put(net.minecraft.world.entity.EntityType.f_20497_, new Drop(witherFragment, 0.08F, 1));   // nether, rarer

        // Creeper
        t.put(net.minecraft.world.entity.EntityType.f_20558_, new Drop(gunpowderCrystal, 0.12F, 1));

        // Spider family — spider gland
        t.put(net.minecraft.world.entity.EntityType.f_20479_, new Drop(spiderGland, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20554_, new Drop(spiderGland, 0.13F, 1));

        // Nether
        t.put(net.minecraft.world.entity.EntityType.f_20551_, new Drop(blazeEmber, 0.12F, 1));
        t.put(net.minecraft.world.entity.EntityType.f_20468_, new Drop(blazeEmber, 0.10F, 1));    // magma cube — rarer

        // Slime (0.10 -> 1)
        t.put(net.minecraft.world.entity.EntityType.f_20526_, new Drop(slimeCore, 0.10F, 1));

        // End
        t.put(net.minecraft.world.entity.EntityType.f_20566_, new Drop(voidShard, 0.10F, 1));    // enderman — rarer
        t.put(net.minecraft.world.entity.EntityType.f_20567_, new Drop(voidShard, 0.12F, 1));    // endermite
        t.put(net.minecraft.world.entity.EntityType.f_20521_, new Drop(voidShard, 0.15F, 1));    // shulker

        // Rare
        t.put(net.minecraft.world.entity.EntityType.f_20453_, new Drop(wailingTear, 0.12F, 1));   // ghast — tear
        t.put(net.minecraft.world.entity.EntityType.f_20509_, new Drop(phantomEssence, 0.15F, 1)); // phantom

        // Bosses (guaranteed, several): wither -> wither fragment; dragon -> void shard.
        witherDrop = new Drop(witherFragment, 1.0F, 3);
        dragonDrop = new Drop(voidShard, 1.0F, 7);

        // Fallback (0.15 -> 1): other monsters
        fallbackDrop = new Drop(ModItems.MONSTER_ICHOR.get(), 0.15F, 1);
        dropTable = t;
    }

    private LootHandler() {}
}

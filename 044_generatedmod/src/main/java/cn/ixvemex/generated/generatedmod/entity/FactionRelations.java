/*
 * Decides which targets a MedievalNpcEntity should attack and sorts any entity into a
 * MedievalFaction. shouldAttack combines the attacker's role with factionOf, isVampire and
 * isUndead applied to the target. Those helpers recognise outside mobs through the
 * vampirism:vampire, vampirism:hunter and minecraft:undead entity-type tags, players through
 * ModCompat.isVampirePlayer, and iceandfire ids by name prefix.
 */
package cn.ixvemex.generated.generatedmod.entity;

import cn.ixvemex.generated.generatedmod.compat.ModCompat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class FactionRelations {
    private static final TagKey<EntityType<?>> VAMPIRISM_VAMPIRES =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("vampirism", "vampire"));
    private static final TagKey<EntityType<?>> VAMPIRISM_HUNTERS =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("vampirism", "hunter"));
    private static final TagKey<EntityType<?>> VANILLA_UNDEAD =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("minecraft", "undead"));

    private FactionRelations() {
    }

    public static boolean shouldAttack(MedievalNpcEntity attacker, LivingEntity target) {
        // Self, targets failing m_6084_ and allies by m_7307_ are never attacked; the role
        // branches below are checked in order, and the first that matches decides.
        if (target == attacker || !target.m_6084_() || attacker.m_7307_(target)) {
            return false;
        }
        MedievalRole role = attacker.role();
        MedievalFaction targetFaction = factionOf(target);
        if (role.faction() == MedievalFaction.CORRUPTED_CHURCH) {
            // Corrupted church members attack every other faction, NEUTRAL included, and spare
            // only players that ModCompat marks as vampires.
            return targetFaction != MedievalFaction.CORRUPTED_CHURCH && (!(target instanceof Player player) || !ModCompat.isVampirePlayer(player));
        }
        if (role.isVampire()) {
            if (isVampire(target)) return false;
            // Vampire roles spare vampires and go after villagers, the four holy-alliance
            // factions, the corrupted church and non-vampire players; a NEUTRAL non-player mob is
            // left alone.
            return target instanceof AbstractVillager || targetFaction.isHolyAlliance()
                    || targetFaction == MedievalFaction.CORRUPTED_CHURCH
                    || (target instanceof Player player && !ModCompat.isVampirePlayer(player));
        }
        if (role.isKnight() || role.faction() == MedievalFaction.HUNTER || role == MedievalRole.VILLAGE_GUARD) {
            // Knights, the HUNTER faction and village guards attack vampires, undead and the
            // corrupted church; every other role attacks nothing.
            return isVampire(target) || isUndead(target) || targetFaction == MedievalFaction.CORRUPTED_CHURCH;
        }
        return false;
    }

    public static MedievalFaction factionOf(Entity entity) {
        // Medieval NPCs report their role's faction before the vampire test runs, so such an NPC
        // maps to VAMPIRE only if its role's faction is VAMPIRE.
        if (entity instanceof MedievalNpcEntity npc) {
            return npc.role().faction();
        }
        if (isVampire(entity)) {
            return MedievalFaction.VAMPIRE;
        }
        if (entity.m_6095_().m_204041_().m_203656_(VAMPIRISM_HUNTERS)) {
            return MedievalFaction.HUNTER;
        }
        if (entity instanceof AbstractVillager) {
            return MedievalFaction.VILLAGE;
        }
        return MedievalFaction.NEUTRAL;
    }

    public static boolean isVampire(Entity entity) {
        if (entity instanceof MedievalNpcEntity npc && npc.role().isVampire()) return true;
        // Players are judged only by ModCompat, never by entity-type tag.
        if (entity instanceof Player player) return ModCompat.isVampirePlayer(player);
        return entity.m_6095_().m_204041_().m_203656_(VAMPIRISM_VAMPIRES);
    }

    public static boolean isUndead(Entity entity) {
        if (isVampire(entity)) return true;
        if (entity instanceof LivingEntity living && living.m_6336_() == MobType.f_21641_) return true;
        if (entity.m_6095_().m_204041_().m_203656_(VANILLA_UNDEAD)) return true;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Also counts any iceandfire entity whose id path starts with dread_; the null check
        // covers types without a registry key.
        return id != null && id.m_135827_().equals("iceandfire") && id.m_135815_().startsWith("dread_");
    }
}

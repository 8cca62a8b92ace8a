/*
 * Defines the scene variants, each pairing one captive kind on the left track with a group of
 * another kind on the right, plus the translation keys for their names and labels. createCaptives
 * spawns those mobs at positions from DilemmaStructures.point and records each spawned mob's UUID
 * in the scene, which DilemmaWorldData then saves. byId and random pick a variant from a stored id
 * or at random.
 */
package cn.ixvemex.generated.mode539c988.dilemma;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;

public enum DilemmaVariant {
    CLASSIC("classic", Captive.VILLAGER, Captive.VILLAGER, 5), CAT("cat", Captive.CAT, Captive.VILLAGER, 5),
    DOG("dog", Captive.WOLF, Captive.VILLAGER, 5), PETS("pets", Captive.WOLF, Captive.CAT, 5),
    CREEPER("creeper", Captive.CREEPER, Captive.VILLAGER, 5),
    CRIMINAL("criminal", Captive.DOCTOR, Captive.MURDERER, 5), CHILD("child", Captive.CHILD, Captive.ADULT, 5),
    MENDING("mending", Captive.MENDING_LIBRARIAN, Captive.VILLAGER, 5);
    /**
     * rightCount is 5 for every constant.
     */
    public final String id; private final Captive left, right; private final int rightCount;
    DilemmaVariant(String id, Captive left, Captive right, int rightCount){this.id=id;this.left=left;this.right=right;this.rightCount=rightCount;}
    public Component displayName(){return Component.translatable("dilemma.mod_e539c988."+id+".name");}
    /**
     * red selects the ".red" key suffix, otherwise ".green".
     */
    public Component label(boolean red){return Component.translatable("dilemma.mod_e539c988."+id+(red?".red":".green"));}
    // "mayor" is accepted as an alias for the mending variant; unknown ids fall back to classic.
    public static DilemmaVariant byId(String value){if("mayor".equalsIgnoreCase(value))return MENDING;
        // The value is lowercased with the root locale before comparing; a null value also gives
        // CLASSIC.
        if(value!=null) for(DilemmaVariant type:values()) if(type.id.equals(value.toLowerCase(Locale.ROOT)))return type;return CLASSIC;}
    /**
     * Picks uniformly among all constants.
     */
    public static DilemmaVariant random(RandomSource random){return values()[random.nextInt(values().length)];}
    /**
     * The left captive stands alone at (-4, 11); the right group is centred on forward 11.
     * Example: rightCount 5 gives 11 - 2 + i, so forward 9 through 13; a count of 4 would give 9
     * through 12.
     */
    public void createCaptives(ServerLevel level,DilemmaWorldData.Scenario scene){spawn(level,scene,left,-4,11);for(int i=0;i<rightCount;i++)spawn(level,scene,right,4,11-rightCount/2+i);}
    /**
     * Creation can return null; that captive is then skipped without being recorded.
     */
    private static void spawn(ServerLevel level,DilemmaWorldData.Scenario scene,Captive captive,int right,int forward){Mob mob=captive.type.create(level);if(mob==null)return;Vec3 at=DilemmaStructures.point(scene,right,forward);
        mob.moveTo(at.x,at.y,at.z,0,0); if(mob instanceof Villager villager){if(captive.child)villager.setBaby(true);
            // Only villagers take the child flag and the librarian trades; no AI and persistence
            // keep every captive in place and stop despawning.
            if(captive==Captive.MENDING_LIBRARIAN)configureMendingLibrarian(level,villager);} mob.setNoAi(true); mob.setPersistenceRequired();
        // The UUID is recorded only when the level accepted the entity, so scene.captives holds
        // only mobs that entered the world.
        mob.setCustomName(Component.translatable(captive.nameKey)); mob.setCustomNameVisible(true); if(level.addFreshEntity(mob))scene.captives.add(mob.getUUID());}
    private static void configureMendingLibrarian(ServerLevel level, Villager villager) {
        villager.setVillagerData(villager.getVillagerData()
                .setProfession(VillagerProfession.LIBRARIAN).setLevel(1));
        ItemStack mendingBook = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(
                level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                        .getHolderOrThrow(Enchantments.MENDING), 1));
        villager.getOffers().clear();
        villager.getOffers().add(new MerchantOffer(
                new ItemCost(Items.EMERALD, 20), Optional.of(new ItemCost(Items.BOOK, 1)),
                mendingBook, 12, 5, 0.05F));
    }
    /**
     * Several kinds share the villager entity type and differ only by name key; CHILD alone sets
     * the baby flag.
     */
    private enum Captive {VILLAGER(EntityType.VILLAGER,"dilemma.mod_e539c988.captive.villager",false),
        CAT(EntityType.CAT,"dilemma.mod_e539c988.captive.cat",false), WOLF(EntityType.WOLF,"dilemma.mod_e539c988.captive.wolf",false),
        CREEPER(EntityType.CREEPER,"dilemma.mod_e539c988.captive.creeper",false), DOCTOR(EntityType.VILLAGER,"dilemma.mod_e539c988.captive.doctor",false),
        MURDERER(EntityType.VILLAGER,"dilemma.mod_e539c988.captive.murderer",false), CHILD(EntityType.VILLAGER,"dilemma.mod_e539c988.captive.child",true),
        ADULT(EntityType.VILLAGER,"dilemma.mod_e539c988.captive.adult",false),
        MENDING_LIBRARIAN(EntityType.VILLAGER, "dilemma.mod_e539c988.captive.mending_librarian", false);
        final EntityType<? extends Mob> type;final String nameKey;final boolean child; Captive(EntityType<? extends Mob> type,String nameKey,boolean child){this.type=type;this.nameKey=nameKey;this.child=child;}
    }
}

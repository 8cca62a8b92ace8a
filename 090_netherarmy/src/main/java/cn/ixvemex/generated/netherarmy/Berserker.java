/*
 * Defines a wither skeleton variant that is always right-handed, has its own attribute values and
 * gets its gear when spawn finalization runs. finalizeSpawn runs the inherited spawn setup first.
 * It then forces right-handedness, rolls loot pickup and calls equipNormalGear. That method sets a
 * helmet, may add enchanted golden armor through equipEnchantedArmor and addRandomEnchantments,
 * and always puts a new golden axe in the main hand. Pickup is limited to weapons, a landed hit
 * also applies Wither, and death may drop a worn copy of the helmet.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Berserker extends WitherSkeleton {
   private static final double SKELETON_FOLLOW_RANGE = 16.0D;

   /**
    * Sets handedness and an experience reward of 8. finalizeSpawn sets handedness again because
    * the inherited spawn setup runs later and may change it.
    */
   public Berserker(EntityType<? extends WitherSkeleton> entityType, Level level) {
      super(entityType, level);
      this.setLeftHanded(false);
      this.xpReward = 8;
   }

   /**
    * Returns false whatever the stored flag holds, so a later setLeftHanded(true) has no effect
    * through this method; getMainArm below agrees with it.
    */
   public boolean isLeftHanded() {
      return false;
   }

   public HumanoidArm getMainArm() {
      return HumanoidArm.RIGHT;
   }

   /**
    * Starts from the wither skeleton attribute set and overrides five entries: 20 health, 4 armor,
    * 0.375 speed (a float widened to double, exact because 0.375 is a binary fraction), 6 attack
    * damage and a 16 block follow range.
    */
   public static AttributeSupplier.Builder createAttributes() {
      return WitherSkeleton.createAttributes()
         .add(Attributes.MAX_HEALTH, 20.0D)
         .add(Attributes.ARMOR, 4.0D)
         .add(Attributes.MOVEMENT_SPEED, (double)0.375F)
         .add(Attributes.ATTACK_DAMAGE, 6.0D)
         .add(Attributes.FOLLOW_RANGE, 16.0D);
   }

   /**
    * Default main hand is a golden axe with a 2.5 percent drop chance. equipNormalGear puts a
    * fresh golden axe in the same slot when finalizeSpawn runs.
    */
   protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
      this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_AXE));
      this.setDropChance(EquipmentSlot.MAINHAND, 0.025F);
   }

   /**
    * Order matters here: the inherited call runs first and may set handedness and loot pickup, so
    * both are reassigned after it. Pickup is enabled when nextFloat, in [0, 1), falls below 0.10.
    * The gear step runs last so its helmet and axe replace what the inherited setup placed.
    */
   public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
      SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
      this.setLeftHanded(false);
      RandomSource random = this.getRandom();
      this.setCanPickUpLoot(random.nextFloat() < 0.10F);
      this.equipNormalGear(level.getLevel(), random);
      return result;
   }

   /**
    * The helmet always goes on with drop chance 0, so it never drops as equipment;
    * dropCustomDeathLoot supplies a helmet drop instead. Each armor piece rolls its own 10 percent
    * chance, so a spawn gets zero to three pieces. Boots draw from a longer list that adds
    * movement enchantments.
    */
   private void equipNormalGear(ServerLevel level, RandomSource random) {
      this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.BERSERKER_HELMET.get()));
      this.setDropChance(EquipmentSlot.HEAD, 0.0F);
      this.equipEnchantedArmor(level, random, EquipmentSlot.CHEST, Items.GOLDEN_CHESTPLATE, 0.10F, List.of(
         "protection",
         "fire_protection",
         "blast_protection",
         "projectile_protection",
         "thorns",
         "unbreaking",
         "mending"
      ));
      this.equipEnchantedArmor(level, random, EquipmentSlot.LEGS, Items.GOLDEN_LEGGINGS, 0.10F, List.of(
         "protection",
         "fire_protection",
         "blast_protection",
         "projectile_protection",
         "thorns",
         "unbreaking",
         "mending"
      ));
      this.equipEnchantedArmor(level, random, EquipmentSlot.FEET, Items.GOLDEN_BOOTS, 0.10F, List.of(
         "protection",
         "fire_protection",
         "blast_protection",
         "projectile_protection",
         "feather_falling",
         "depth_strider",
         "soul_speed",
         "thorns",
         "unbreaking",
         "mending"
      ));
      // The axe is always replaced; only when the 10 percent roll succeeds does it get
      // enchantments.
      ItemStack axe = new ItemStack(Items.GOLDEN_AXE);
      if (random.nextFloat() < 0.10F) {
         this.addExactlyTwoAxeEnchantments(level, random, axe);
      }

      this.setItemSlot(EquipmentSlot.MAINHAND, axe);
   }

   /**
    * Left empty so the inherited spawn setup adds no enchantments; all enchanting comes from the
    * helpers in this class.
    */
   protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random, DifficultyInstance difficulty) {
   }

   /**
    * After the inherited drops, a 10 percent roll drops a separate helmet. Its damage is
    * nextInt(maxDamage), so it lies between 0 and maxDamage minus 1 and keeps at least one point
    * of durability; with maxDamage 100, damage is 0 to 99.
    */
   protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
      super.dropCustomDeathLoot(level, source, recentlyHit);
      if (this.getRandom().nextFloat() < 0.10F) {
         ItemStack helmet = new ItemStack(GeneratedMod.BERSERKER_HELMET.get());
         helmet.setDamageValue(this.getRandom().nextInt(helmet.getMaxDamage()));
         this.spawnAtLocation(helmet);
      }
   }

   /**
    * A failed roll leaves the slot untouched. A successful roll enchants a new stack with one to
    * three entries from enchantmentIds before equipping it.
    */
   private void equipEnchantedArmor(ServerLevel level, RandomSource random, EquipmentSlot slot, Item item, float chance, List<String> enchantmentIds) {
      if (random.nextFloat() < chance) {
         ItemStack stack = new ItemStack(item);
         this.addRandomEnchantments(level, random, stack, slot, enchantmentIds, 3);
         this.setItemSlot(slot, stack);
      }
   }

   /**
    * Shuffles the four ids with a java.util.Random seeded from the mob's RandomSource, so the
    * order follows that source, then enchants the first two at level 1 or 2. It does not filter by
    * canEnchant, slot or compatibility. An id missing from the registry is skipped, leaving fewer
    * than two enchantments.
    */
   private void addExactlyTwoAxeEnchantments(ServerLevel level, RandomSource random, ItemStack stack) {
      HolderLookup.RegistryLookup<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
      List<String> ids = new ArrayList<>(List.of("sharpness", "fire_aspect", "unbreaking", "mending"));
      Collections.shuffle(ids, new Random(random.nextLong()));

      for (int i = 0; i < 2; i++) {
         ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(ids.get(i)));
         // The identity map changes nothing; an absent key simply becomes null.
         Holder.Reference<Enchantment> holder = registry.get(key).map(found -> found).orElse(null);
         if (holder != null) {
            stack.enchant(holder, 1 + random.nextInt(2));
         }
      }
   }

   /**
    * Works in two passes. It first keeps ids that exist in the registry, can apply to this stack
    * and match the slot, then walks the shuffled candidates greedily.
    */
   private void addRandomEnchantments(
      ServerLevel level,
      RandomSource random,
      ItemStack stack,
      EquipmentSlot slot,
      List<String> ids,
      int maxCount
   ) {
      HolderLookup.RegistryLookup<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
      List<Holder.Reference<Enchantment>> candidates = new ArrayList<>();

      for (String id : ids) {
         ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(id));
         Holder.Reference<Enchantment> holder = registry.get(key).map(found -> found).orElse(null);
         if (holder != null && holder.value().canEnchant(stack) && holder.value().matchingSlot(slot)) {
            candidates.add(holder);
         }
      }

      // The empty check also keeps nextInt from receiving 0. count is 1 plus nextInt(min(maxCount,
      // size)), so with 7 usable chestplate candidates and maxCount 3 it comes out as 1, 2 or 3.
      if (!candidates.isEmpty()) {
         Collections.shuffle(candidates, new Random(random.nextLong()));
         int count = 1 + random.nextInt(Math.min(maxCount, candidates.size()));
         List<Holder.Reference<Enchantment>> selected = new ArrayList<>();

         // A candidate is taken only if it is compatible with every one already chosen.
         // Conflicting picks are skipped, so the walk can end with fewer than count when the list
         // runs out.
         for (Holder.Reference<Enchantment> candidate : candidates) {
            boolean compatible = true;

            for (Holder.Reference<Enchantment> existing : selected) {
               if (!Enchantment.areCompatible(candidate, existing)) {
                  compatible = false;
                  break;
               }
            }

            if (compatible) {
               selected.add(candidate);
               // The level roll is 1 or 2, capped by the enchantment's maximum; one whose maximum
               // is 1 always gets level 1.
               int levelValue = 1 + random.nextInt(2);
               stack.enchant(candidate, Math.min(levelValue, candidate.value().getMaxLevel()));
               // Returns as soon as the target count is reached, so later candidates are never
               // applied.
               if (selected.size() >= count) {
                  return;
               }
            }
         }
      }
   }

   /**
    * Any axe, sword, trident or mace item counts, including subclasses of those item classes.
    */
   private static boolean isWeapon(ItemStack stack) {
      return stack.getItem() instanceof AxeItem || stack.getItem() instanceof SwordItem || stack.getItem() instanceof TridentItem || stack.getItem() instanceof MaceItem;
   }

   public boolean canHoldItem(ItemStack stack) {
      return isWeapon(stack);
   }

   /**
    * Needs both the loot flag and a weapon; through finalizeSpawn the flag is set for about 10
    * percent of spawns.
    */
   public boolean wantsToPickUp(ItemStack stack) {
      return this.canPickUpLoot() && isWeapon(stack);
   }

   /**
    * Wither is added only when the inherited attack reports success and the target is living. It
    * lasts 100 ticks (5 seconds at 20 ticks per second) at amplifier 0, with this mob passed as
    * its source.
    */
   public boolean doHurtTarget(Entity target) {
      boolean hurt = super.doHurtTarget(target);
      if (hurt && target instanceof LivingEntity living) {
         living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100), this);
      }

      return hurt;
   }
}

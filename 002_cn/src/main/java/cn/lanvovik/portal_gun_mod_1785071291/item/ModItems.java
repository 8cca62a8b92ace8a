/*
 * Registers every item of the mod through one DeferredRegister, each with a fixed maximum stack
 * size. PORTAL_GUN uses the animated C137 subclass, while PORTAL_GUN_PRIME and
 * PORTAL_GUN_EVIL_MORTY share plain PortalGunItem. The materials ENDER_POWDER, LAUNCH_STABILIZER,
 * BLOOD_WATER and SURGERY_BASE are bare Item instances with no behaviour of their own. The
 * returned DeferredItem holders resolve only after ITEMS has been registered on the mod event bus,
 * so calling get() earlier fails.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item;

import cn.lanvovik.portal_gun_mod_1785071291.item.custom.BatteryItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.EnergyShieldImplantItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.GoldenTeleportFluidItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.LaserGunItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PermanganicAnhydrideItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PlasmaPistolItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PortalGunC137Item;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PortalGunItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PortalGunJrItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.TeleportBallItem;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.TeleportFluidItem;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
	/**
	 * Every name below is registered in this namespace, so "portal_gun" becomes the id
	 * portal_gun_mod_1785071291:portal_gun.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("portal_gun_mod_1785071291");

	/**
	 * Each weapon and portal gun is limited to one per stack, which keeps its per-stack energy and
	 * damage components tied to a single item.
	 */
	public static final DeferredItem<PortalGunC137Item> PORTAL_GUN = registerItem(
			"portal_gun", () -> new PortalGunC137Item(new Item.Properties().stacksTo(1)));

	public static final DeferredItem<PortalGunItem> PORTAL_GUN_PRIME = registerItem(
			"portal_gun_prime", () -> new PortalGunItem(new Item.Properties().stacksTo(1)));

	public static final DeferredItem<PortalGunJrItem> PORTAL_GUN_JR = registerItem(
			"portal_gun_jr", () -> new PortalGunJrItem(new Item.Properties().stacksTo(1)));

	public static final DeferredItem<PortalGunItem> PORTAL_GUN_EVIL_MORTY = registerItem(
			"portal_gun_evil_morty", () -> new PortalGunItem(new Item.Properties().stacksTo(1)));

	public static final DeferredItem<LaserGunItem> LASER_GUN = registerItem(
			"laser_gun", () -> new LaserGunItem(new Item.Properties().stacksTo(1)));

	public static final DeferredItem<PlasmaPistolItem> PLASMA_PISTOL = registerItem(
			"plasma_pistol", () -> new PlasmaPistolItem(new Item.Properties().stacksTo(1)));

	/**
	 * Consumables and ingredients stack to 16 or 64. The creative tab lists them in its own order,
	 * which differs from the declaration order here.
	 */
	public static final DeferredItem<BatteryItem> BATTERY = registerItem(
			"battery", () -> new BatteryItem(new Item.Properties().stacksTo(16)));

	public static final DeferredItem<TeleportBallItem> TELEPORT_BALL = registerItem(
			"teleport_ball", () -> new TeleportBallItem(new Item.Properties().stacksTo(64)));

	public static final DeferredItem<PermanganicAnhydrideItem> PERMANGANIC_ANHYDRIDE = registerItem(
			"permanganic_anhydride", () -> new PermanganicAnhydrideItem(new Item.Properties().stacksTo(16)));

	public static final DeferredItem<Item> ENDER_POWDER = registerItem(
			"ender_powder", () -> new Item(new Item.Properties().stacksTo(64)));

	public static final DeferredItem<TeleportFluidItem> TELEPORT_FLUID = registerItem(
			"teleport_fluid", () -> new TeleportFluidItem(new Item.Properties().stacksTo(16)));

	public static final DeferredItem<Item> LAUNCH_STABILIZER = registerItem(
			"launch_stabilizer", () -> new Item(new Item.Properties().stacksTo(64)));

	public static final DeferredItem<Item> BLOOD_WATER = registerItem(
			"blood_water", () -> new Item(new Item.Properties().stacksTo(16)));

	public static final DeferredItem<GoldenTeleportFluidItem> GOLDEN_TELEPORT_FLUID = registerItem(
			"golden_teleport_fluid", () -> new GoldenTeleportFluidItem(new Item.Properties().stacksTo(16)));

	// 改造手术材料基片
	public static final DeferredItem<Item> SURGERY_BASE = registerItem(
			"surgery_base", () -> new Item(new Item.Properties().stacksTo(64)));

	// 能量护盾实装物品（可堆叠 64）
	public static final DeferredItem<EnergyShieldImplantItem> ENERGY_SHIELD_IMPLANT = registerItem(
			"energy_shield_implant", () -> new EnergyShieldImplantItem(new Item.Properties().stacksTo(64)));

	/**
	 * A thin generic wrapper over ITEMS.register that keeps the supplier's concrete type, so
	 * PORTAL_GUN is typed as PortalGunC137Item rather than Item.
	 */
	public static <T extends Item> DeferredItem<T> registerItem(String name, Supplier<T> supplier) {
		return ITEMS.register(name, supplier);
	}
}

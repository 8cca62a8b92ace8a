/*
 * Stores a mob's affixes as a comma-separated list of ids in its persistent data and shows them in
 * the mob's name. set writes that list and then calls applyName. On first use, applyName saves the
 * current name, or the entity type's name, as JSON under TAG_BASE_NAME. It then builds the base
 * name plus a bracketed list of colored, translated affix labels joined by '·'. When the list
 * becomes empty, the saved name is put back and the saved copy removed, while of and has parse the
 * same stored string.
 */
package com.brisarel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class MonsterAffix {

    /**
     * Each constant pairs the id kept in persistent data, which also forms its translation key
     * under affix.eternity., with the color its label gets in the name.
     */
    public enum Affix {
        LIFESTEAL   ("lifesteal",   ChatFormatting.DARK_RED),
        ARMOR_PIERCE("armor_pierce", ChatFormatting.GRAY),
        THORNS      ("thorns",      ChatFormatting.RED),
        HAMSTRING   ("hamstring",   ChatFormatting.AQUA),
        HEAL_BLOCK  ("heal_block",  ChatFormatting.DARK_PURPLE),
        LIFE_SCAR   ("life_scar",   ChatFormatting.DARK_PURPLE),
        FRENZY      ("frenzy",      ChatFormatting.GOLD),
        BLINK       ("blink",       ChatFormatting.LIGHT_PURPLE),
        AFTERIMAGE  ("afterimage",  ChatFormatting.WHITE),
        TIDE        ("tide",        ChatFormatting.BLUE),
        DETONATE    ("detonate",    ChatFormatting.GOLD),
        REBORN      ("reborn",      ChatFormatting.GREEN),
        VOID_BRAND  ("void_brand",  ChatFormatting.DARK_PURPLE),
        ;

        public final String id;
        public final ChatFormatting color;

        Affix(String id, ChatFormatting color) { this.id = id; this.color = color; }

        public String translationKey() { return "affix.eternity." + id; }
    }

    public static final String TAG_AFFIXES = "EternityAffixes";
    public static final String TAG_REBORN = "EternityReborn";
    public static final String TAG_BASE_NAME = "EternityBaseName";

    private MonsterAffix() {}

    /**
     * Splits the stored string on commas and adds every constant whose id equals a piece, so the
     * stored order is kept, duplicates stay and unknown ids are dropped. An empty stored string
     * splits into one empty piece that matches nothing, giving an empty list.
     */
    public static List<Affix> of(LivingEntity entity) {
        List<Affix> out = new ArrayList<>();
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_(TAG_AFFIXES)) return out;
        for (String id : tag.m_128461_(TAG_AFFIXES).split(",")) {
            for (Affix a : Affix.values()) if (a.id.equals(id)) out.add(a);
        }
        return out;
    }

    /**
     * Uses the same parsing as of but stops at the first match; a missing key means false.
     */
    public static boolean has(LivingEntity entity, Affix affix) {
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_(TAG_AFFIXES)) return false;
        for (String id : tag.m_128461_(TAG_AFFIXES).split(",")) {
            if (affix.id.equals(id)) return true;
        }
        return false;
    }

    /**
     * Ids are joined with commas and no spaces, e.g. [THORNS, BLINK] is stored as thorns,blink; an
     * empty list stores an empty string, and applyName then restores the base name.
     */
    public static void set(LivingEntity entity, List<Affix> affixes) {
        StringBuilder sb = new StringBuilder();
        for (Affix a : affixes) {
            if (sb.length() > 0) sb.append(',');
            sb.append(a.id);
        }
        entity.getPersistentData().m_128359_(TAG_AFFIXES, sb.toString());
        applyName(entity, affixes);
    }

    public static void applyName(LivingEntity entity, List<Affix> affixes) {
        if (!(entity instanceof Mob mob)) return;
        CompoundTag data = mob.getPersistentData();
        if (affixes.isEmpty()) {
            // No affixes left: restore the name saved before the first affix was applied
            if (data.m_128441_(TAG_BASE_NAME)) {
                Component restored = decode(data.m_128461_(TAG_BASE_NAME));
                if (restored != null) mob.m_6593_(restored);
                data.m_128473_(TAG_BASE_NAME);
            }
            return;
        }
        // Only the first call with affixes saves a base name; later calls rebuild from that copy,
        // so labels never pile up when the list changes.
        if (!data.m_128441_(TAG_BASE_NAME)) {
            Component base = mob.m_8077_() && mob.m_7770_() != null
                    ? mob.m_7770_().m_6881_()
                    : mob.m_6095_().m_20676_().m_6881_();
            data.m_128359_(TAG_BASE_NAME, encode(base));
        }
        Component base = decode(data.m_128461_(TAG_BASE_NAME));
        // If the saved JSON cannot be parsed, the entity type's name stands in as the base.
        if (base == null) base = mob.m_6095_().m_20676_().m_6881_();

        // Worked case: base Zombie with [LIFESTEAL, BLINK] yields Zombie, a space, then a dark
        // gray bracket holding the lifesteal label in dark red, a dark gray '·', the blink label
        // in light purple, and a closing bracket.
        MutableComponent name = base.m_6881_();
        name.m_7220_(Component.m_237113_(" "));
        name.m_7220_(Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY));
        for (int i = 0; i < affixes.size(); i++) {
            if (i > 0) name.m_7220_(Component.m_237113_("·").m_130940_(ChatFormatting.DARK_GRAY));
            name.m_7220_(Component.m_237115_(affixes.get(i).translationKey())
                    .m_130940_(affixes.get(i).color));
        }
        name.m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.DARK_GRAY));
        mob.m_6593_(name);
        mob.m_20340_(true);
    }

    /**
     * If serializing throws, a plain-text copy holding only the component's string is serialized
     * instead, so styling is lost but the text is kept.
     */
    private static String encode(Component component) {
        try {
            return Component.Serializer.m_130703_(component);
        } catch (Throwable t) {
            return Component.Serializer.m_130703_(Component.m_237113_(component.getString()));
        }
    }

    /**
     * Returns null for null, empty or unparsable JSON, which callers treat as no usable saved
     * name.
     */
    private static Component decode(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return Component.Serializer.m_130701_(json);
        } catch (Throwable t) {
            return null;
        }
    }
}

/*
 * Enumerates the eleven elements and derives every per-element key from the short id: translation
 * and description keys, fragment item ids, scroll ids and attachment effect ids. Each constant
 * also carries a color int used for outlines and names in the selection screen, a vanilla icon
 * item and a texture path. Ordinal order matters elsewhere. It indexes investment arrays, picks
 * the bit in sync masks and fixes grid positions in the selection screen, so reordering or
 * inserting constants shifts all three.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum ElementType {
    FIRE("fire", -39373, Items.BLAZE_POWDER, "textures/item/blaze_powder.png"),
    WATER("water", -11819009, Items.WATER_BUCKET, "textures/item/water_bucket.png"),
    ICE("ice", -5706497, Items.SNOWBALL, "textures/item/snowball.png"),
    LIGHTNING("lightning", -7077, Items.LIGHTNING_ROD, "textures/item/lightning_rod.png"),
    WIND("wind", -4587550, Items.FEATHER, "textures/item/feather.png"),
    EARTH("earth", -6590131, Items.DRIPSTONE_BLOCK, "textures/item/pointed_dripstone.png"),
    NATURE("nature", -9976237, Items.OAK_SAPLING, "textures/block/oak_sapling.png"),
    METAL("metal", -3616552, Items.IRON_INGOT, "textures/item/iron_ingot.png"),
    LIGHT("light", -2904, Items.GLOWSTONE_DUST, "textures/item/glowstone_dust.png"),
    POISON("poison", -6632123, Items.SPIDER_EYE, "textures/item/spider_eye.png"),
    SOUND("sound", -1468417, Items.NOTE_BLOCK, "textures/block/note_block.png");

    private final String id; private final int color; private final Item icon; private final String iconTexture;
    ElementType(String id,int color,Item icon,String texture){this.id=id;this.color=color;this.icon=icon;this.iconTexture=texture;}
    public String id(){return id;} public int color(){return color;} public Item icon(){return icon;} public String iconTexture(){return iconTexture;}
    public String translationKey(){return "gui.dimensional_mana.element."+id;}
    public String descriptionKey(){return translationKey()+".description";}
    /**
     * For example, FIRE with grade lesser gives lesser_fire_fragment, the key reset looks up in
     * MOD_ITEMS for refunds.
     */
    public String fragmentId(String grade){return grade+"_"+id+"_fragment";}
    public String scrollId(){return id+"_talent_scroll";}
    public String attachmentEffectId(){return id+"_attachment";}
    /**
     * Durations are tick counts worked out from the products shown. For example, FIRE is 8*27 =
     * 216 and WIND is 20*5+10 = 110.
     */
    public int attachmentTicks(){return switch(this){case FIRE->8*27;case WATER->20*20;case ICE->8*20;case LIGHTNING->5*20;case WIND->20*5+10;case EARTH->20*11;case NATURE->10*20;case METAL->7*20;case LIGHT->4*21;case POISON->10*21;case SOUND->3*20;};}
    public boolean shortAttachment(){return this==WIND||this==SOUND||this==LIGHT||this==LIGHTNING;}
    public static ElementType fromMedium(String medium){return byId(medium);}
    /**
     * Matching ignores case by lowercasing with Locale.ROOT. Null or unknown ids return null.
     */
    public static ElementType byId(String id){if(id==null)return null;String f=id.toLowerCase(Locale.ROOT);return Arrays.stream(values()).filter(e->e.id.equals(f)).findFirst().orElse(null);}
}

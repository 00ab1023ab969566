// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();

    public static final Item f_41852_ = register("minecraft:air", false);
    public static final Item f_42411_ = register("minecraft:bow", true);
    public static final Item f_42717_ = register("minecraft:crossbow", true);
    public static final Item f_42412_ = register("minecraft:arrow", false);
    public static final Item f_42738_ = register("minecraft:tipped_arrow", false);
    public static final Item f_42420_ = register("minecraft:wooden_sword", true);
    public static final Item f_42430_ = register("minecraft:golden_sword", true);
    public static final Item f_42425_ = register("minecraft:stone_sword", true);
    public static final Item f_42383_ = register("minecraft:iron_sword", true);
    public static final Item f_42388_ = register("minecraft:diamond_sword", true);
    public static final Item f_42393_ = register("minecraft:netherite_sword", true);
    public static final Item f_42407_ = register("minecraft:leather_helmet", true);
    public static final Item f_42476_ = register("minecraft:golden_helmet", true);
    public static final Item f_42464_ = register("minecraft:chainmail_helmet", true);
    public static final Item f_42468_ = register("minecraft:iron_helmet", true);
    public static final Item f_42472_ = register("minecraft:diamond_helmet", true);
    public static final Item f_42480_ = register("minecraft:netherite_helmet", true);
    public static final Item f_42408_ = register("minecraft:leather_chestplate", true);
    public static final Item f_42477_ = register("minecraft:golden_chestplate", true);
    public static final Item f_42465_ = register("minecraft:chainmail_chestplate", true);
    public static final Item f_42469_ = register("minecraft:iron_chestplate", true);
    public static final Item f_42473_ = register("minecraft:diamond_chestplate", true);
    public static final Item f_42481_ = register("minecraft:netherite_chestplate", true);
    public static final Item f_42462_ = register("minecraft:leather_leggings", true);
    public static final Item f_42478_ = register("minecraft:golden_leggings", true);
    public static final Item f_42466_ = register("minecraft:chainmail_leggings", true);
    public static final Item f_42470_ = register("minecraft:iron_leggings", true);
    public static final Item f_42474_ = register("minecraft:diamond_leggings", true);
    public static final Item f_42482_ = register("minecraft:netherite_leggings", true);
    public static final Item f_42463_ = register("minecraft:leather_boots", true);
    public static final Item f_42479_ = register("minecraft:golden_boots", true);
    public static final Item f_42467_ = register("minecraft:chainmail_boots", true);
    public static final Item f_42471_ = register("minecraft:iron_boots", true);
    public static final Item f_42475_ = register("minecraft:diamond_boots", true);
    public static final Item f_42483_ = register("minecraft:netherite_boots", true);

    private Items() {
    }

    /** The item with this id, a bare path meaning namespace minecraft; null when there is none. */
    public static Item byId(String id) {
        // An id not declared in this class gives null, unlike the game's item registry, which
        // falls back to air for an unknown id.
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    private static Item register(String id, boolean damageable) {
        Item item = new Item(id, damageable);
        BY_ID.put(id, item);
        return item;
    }
}

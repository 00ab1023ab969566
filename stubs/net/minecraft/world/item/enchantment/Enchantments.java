// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    public static final Enchantment f_44981_ = new Enchantment("minecraft:fire_aspect");

    private Enchantments() {
    }
}

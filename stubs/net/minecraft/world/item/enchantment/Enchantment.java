// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;

    public Enchantment(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item;

/** An item by its vanilla id; armor pieces and swords are damageable. */
public class Item {
    private final String id;
    private final boolean damageable;

    public Item(String id, boolean damageable) {
        this.id = id;
        this.damageable = damageable;
    }

    public boolean isDamageable() {
        return damageable;
    }

    @Override
    public String toString() {
        return id;
    }
}

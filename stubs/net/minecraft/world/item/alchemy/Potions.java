// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.item.alchemy;

public final class Potions {
    public static final Potion f_43598_ = new Potion("minecraft:empty");
    public static final Potion f_43582_ = new Potion("minecraft:harming");
    public static final Potion f_43584_ = new Potion("minecraft:poison");
    public static final Potion f_43615_ = new Potion("minecraft:slowness");
    public static final Potion f_43593_ = new Potion("minecraft:weakness");

    private Potions() {
    }
}

// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness");
    public static final MobEffect f_19599_ = new MobEffect("minecraft:mining_fatigue");
    public static final MobEffect f_19610_ = new MobEffect("minecraft:blindness");
    public static final MobEffect f_19612_ = new MobEffect("minecraft:hunger");

    private MobEffects() {
    }
}

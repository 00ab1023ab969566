// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft:experience_orb")), level, x, y, z);
        this.value = value;
    }

    @Override
    public String toString() {
        return super.toString() + " value " + value;
    }
}

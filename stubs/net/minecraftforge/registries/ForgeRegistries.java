// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    /** The vanilla entity ids that the start can spawn, the player and the experience orb. */
    public static final ForgeRegistry<EntityType> ENTITY_TYPES = new ForgeRegistry<>();

    static {
        for (String path : new String[] {"player", "experience_orb", "zombie", "husk", "drowned", "zombie_villager",
                "skeleton", "wither_skeleton", "piglin", "piglin_brute", "creeper", "spider", "enderman", "witch",
                "pillager", "cow", "pig", "sheep", "chicken", "villager", "iron_golem", "wither", "ender_dragon",
                "elder_guardian", "warden"}) {
            ENTITY_TYPES.register(new ResourceLocation("minecraft:" + path), new EntityType());
        }
    }

    private ForgeRegistries() {
    }
}

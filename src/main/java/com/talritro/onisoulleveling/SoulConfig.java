package com.talritro.onisoulleveling;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Fixed ids and entity lists shared by the handlers, and the defaults of the namespace settings in
 * OniServerConfig.
 */
final class SoulConfig {
    // Each modifier has its own fixed UUID, so reapplying one replaces it instead of stacking.
    static final UUID WORLD_TIER_ARMOR_UUID = UUID.fromString("a4776734-0de2-4824-8109-470467af248e");
    static final UUID LEVEL_HEALTH_UUID = UUID.fromString("a979cae2-5b54-4171-8a7f-77702a8f426b");
    static final UUID LEVEL_DAMAGE_UUID = UUID.fromString("ad5610e3-11f5-4f7f-98ba-c204e84c8783");
    static final UUID LEVEL_SPEED_UUID = UUID.fromString("95f1fbf2-3dc2-4256-93d1-407d00d81150");
    static final UUID ASHEN_KNOCKBACK_UUID = UUID.fromString("5c9b2711-c38b-477f-a6fe-b3778ef13d03");

    /**
     * Ids that a passive path word would catch but that are hostile; "villager" would otherwise
     * make the zombie villager passive.
     */
    static final Set<String> PASSIVE_NAME_EXCEPTIONS = Set.of("minecraft:zombie_villager");

    // Farm animals and villagers.
    static final Set<String> PASSIVE_ENTITY_IDS = Set.of(
            "minecraft:cow", "minecraft:mooshroom", "minecraft:pig", "minecraft:sheep", "minecraft:chicken",
            "minecraft:horse", "minecraft:donkey", "minecraft:mule", "minecraft:rabbit", "minecraft:goat",
            "minecraft:llama", "minecraft:villager", "minecraft:wandering_trader"
    );

    // Matched against whole segments of an id's path, so modded farm animals are passive too.
    static final List<String> PASSIVE_PATH_WORDS = List.of(
            "cow", "pig", "sheep", "chicken", "horse", "donkey", "mule", "rabbit", "goat", "llama", "villager"
    );

    static final Set<String> BOSS_ENTITY_IDS = Set.of(
            "minecraft:wither", "minecraft:ender_dragon", "minecraft:elder_guardian", "minecraft:warden"
    );

    // A player joins the level as a living entity, so it is never scaled as a mob and grants no
    // kill XP.
    static final Set<String> EXCLUDED_ENTITY_IDS = Set.of("minecraft:player");

    static final List<String> DEFAULT_EXCLUDED_ENTITY_NAMESPACES = List.of();
    static final List<String> DEFAULT_EXCLUDED_NAMESPACE_EXCEPTIONS = List.of();

    private SoulConfig() {
    }
}

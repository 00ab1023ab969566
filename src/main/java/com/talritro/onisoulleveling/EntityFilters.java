/*
 * Classifies living entities by registry id, m_19880_() markers and m_21233_() to decide scaling,
 * XP grants and boss status, and checks players via m_7500_() and m_5833_(). Ids from entityId
 * flow through isExcludedEntityId and isPassiveEntityId, which read SoulConfig sets and
 * OniServerConfig lists.
 */
package com.talritro.onisoulleveling;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

final class EntityFilters {
    private EntityFilters() {
    }

    static String entityId(Entity entity) {
        // A null entity, a null type or an unregistered type all give an empty string, so callers
        // test isEmpty() rather than null.
        if (entity == null || entity.m_6095_() == null) {
            return "";
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key == null ? "" : key.toString();
    }

    static boolean isPassiveEntityId(String entityId) {
        if (entityId == null || entityId.isEmpty()) {
            return false;
        }

        // Exceptions are checked first, so an id that is in both lists is never passive.
        if (SoulConfig.PASSIVE_NAME_EXCEPTIONS.contains(entityId)) {
            return false;
        }

        if (SoulConfig.PASSIVE_ENTITY_IDS.contains(entityId)) {
            return true;
        }

        // Words are matched only against the part after the first colon: "minecraft:baby_cow" is
        // checked as "baby_cow".
        String path = entityId.contains(":") ? entityId.substring(entityId.indexOf(':') + 1) : entityId;
        for (String passiveWord : SoulConfig.PASSIVE_PATH_WORDS) {
            if (pathContainsWord(path, passiveWord)) {
                return true;
            }
        }

        return false;
    }

    static boolean canScale(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        // A mob already carrying the scaled marker is skipped, so scaling is never applied to it
        // twice.
        if (entity.m_19880_().contains("oni_mob_scaled")) {
            return false;
        }

        if (entity.m_19880_().contains("oni_soulfire_wither_skeleton")
                || entity.m_19880_().contains("oni_soulfire_wither_minion")
                || entity.m_19880_().contains("oni_soulfire_arena_guard")) {
            return false;
        }

        String entityId = entityId(entity);
        if (entityId.isEmpty()) {
            return false;
        }

        if (isExcludedEntityId(entityId)) {
            return false;
        }

        if (isPassiveEntityId(entityId)) {
            return false;
        }

        return entity.m_21051_(Attributes.f_22276_) != null && entity.m_21233_() > 0.0F;
    }

    static boolean isBoss(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        String entityId = entityId(entity);
        // An entity that is not in the boss list still counts as a boss once m_21233_() reaches
        // 200.0.
        return SoulConfig.BOSS_ENTITY_IDS.contains(entityId) || entity.m_21233_() >= 200.0F;
    }

    /**
     * Unlike canScale, this ignores the m_19880_() markers and the attribute check, so an already
     * scaled mob can still grant XP.
     */
    static boolean canGrantXp(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        String entityId = entityId(entity);
        if (entityId.isEmpty()) {
            return false;
        }

        if (isExcludedEntityId(entityId)) {
            return false;
        }

        return !isPassiveEntityId(entityId) && entity.m_21233_() > 0.0F;
    }

    static boolean isSurvivalPlayer(Player player) {
        return player != null && !player.m_7500_() && !player.m_5833_();
    }

    private static boolean pathContainsWord(String path, String word) {
        // Padding with underscores makes matches whole-word: "baby_cow" becomes "_baby_cow_",
        // which contains "_cow_", while "cowboy" does not; the endsWith test still lets
        // "mooshroomcow" match "cow".
        String normalizedPath = "_" + path.replaceAll("[^a-z0-9]+", "_") + "_";
        String normalizedWord = word.replaceAll("[^a-z0-9]+", "_");
        return normalizedPath.contains("_" + normalizedWord + "_") || path.endsWith(normalizedWord);
    }

    private static boolean isExcludedEntityId(String entityId) {
        // A namespace exception or a listed boss id is never excluded, whatever the other lists
        // say.
        if (OniServerConfig.isExcludedNamespaceException(entityId)) {
            return false;
        }

        if (SoulConfig.BOSS_ENTITY_IDS.contains(entityId)) {
            return false;
        }

        if (SoulConfig.EXCLUDED_ENTITY_IDS.contains(entityId)) {
            return true;
        }

        int separator = entityId.indexOf(':');
        // An id without a colon gets an empty namespace, which never matches an excluded
        // namespace.
        String namespace = separator < 0 ? "" : entityId.substring(0, separator);
        return OniServerConfig.isExcludedEntityNamespace(namespace);
    }
}

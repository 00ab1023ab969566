/*
 * Checks the rules the handlers build on, mostly as static calls on SoulMath, WorldTierGear,
 * WorldTierData and EntityFilters. A TestServer started for each test supplies the WorldTierData
 * that holds the curve and bonus settings, and builds mobs of a given id and health through
 * host.mob. Gear rolls are made predictable with a Random whose nextInt and nextBoolean return a
 * fixed value, so each expected piece can be traced to a roll index. Namespace exclusions come
 * from config text passed to TestServer.start, so that test restarts the server with its own
 * settings.
 */
package com.talritro.onisoulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that every job rests on: the XP curve, gear selectors, id normalisation and entity filters. */
class RulesTest {
    @TempDir
    Path world;
    TestServer host;

    @BeforeEach
    void start() throws Exception {
        host = TestServer.start(world);
    }

    @Test
    void xpCurveFollowsTheWorkedExamplesAndAddsUpToTheConfiguredTotal() {
        WorldTierData data = host.data();
        // Level 1 costs 102, level 2 costs 109 and level 10 costs 335; level 50 costs 0 because it
        // is the cap.
        assertEquals(102, SoulMath.xpNeeded(1, data));
        assertEquals(109, SoulMath.xpNeeded(2, data));
        assertEquals(335, SoulMath.xpNeeded(10, data));
        assertEquals(0, SoulMath.xpNeeded(50, data));
        // The costs of levels 1 to 49 add up exactly to the configured total, both at the default
        // 100000 and after a change to 50000.
        assertEquals(100000, totalTo50(data));
        data.setTotalXpToLevel50(50000);
        assertEquals(50000, totalTo50(data));
        // 49 is the smallest total the data accepts, and even then every level still costs at
        // least 1 XP.
        data.setTotalXpToLevel50(49);
        for (int level = 1; level < 50; level++) {
            assertTrue(SoulMath.xpNeeded(level, data) >= 1, "level " + level);
        }
    }

    /**
     * Sums the costs of levels 1 to 49, which is the XP from level 1 to 50; level 50 itself costs
     * nothing.
     */
    private static int totalTo50(WorldTierData data) {
        int total = 0;
        for (int level = 1; level < 50; level++) {
            total += SoulMath.xpNeeded(level, data);
        }
        return total;
    }

    @Test
    void levelBonusesScaleTheDefaultCurveToTheConfiguredMaximum() {
        WorldTierData data = host.data();
        // Level 4 gives no health bonus, while level 25 gives 10, half of the default +20 maximum.
        assertEquals(10.0D, SoulMath.healthBonus(25, data));
        assertEquals(0.0D, SoulMath.healthBonus(4, data));
        assertEquals(5.0D, SoulMath.damageBonus(50, data));
        assertEquals(6.0D, SoulMath.speedPercent(35, data));
        // The level-50 multiplier is 0.1, the default 10% speed maximum written as a fraction.
        assertEquals(0.1D, SoulMath.speedMultiplier(50, data), 1e-9);
        // Doubling the maximum to 40 doubles level 25's bonus to 20, and a damage maximum of 0
        // leaves no bonus even at level 50.
        data.setMaxHealthBonusAtLevel50(40.0D);
        assertEquals(20.0D, SoulMath.healthBonus(25, data));
        data.setMaxDamageBonusAtLevel50(0.0D);
        assertEquals(0.0D, SoulMath.damageBonus(50, data));
        // statText drops decimals that round away, so 1.9999 shows as 2, and otherwise keeps two
        // places, so 2.5 shows as 2.50.
        assertEquals("2", SoulMath.statText(1.9999D));
        assertEquals("2.50", SoulMath.statText(2.5D));
    }

    @Test
    void gearSelectorsNormaliseAliasesAndRangesAndRefuseTheRest() {
        // Normalising trims, lowers the case, removes spaces around the dash and maps golden to
        // gold, mail to chainmail and wooden to wood. A range whose two ends are the same material
        // is kept.
        assertEquals("gold-diamond", WorldTierGear.normalizeArmorSelector(" Golden - Diamond "));
        assertEquals("chainmail", WorldTierGear.normalizeArmorSelector("mail"));
        assertEquals("wood-iron", WorldTierGear.normalizeWeaponSelector("wooden-iron"));
        assertEquals("iron-iron", WorldTierGear.normalizeArmorSelector("iron-iron"));
        assertEquals("random", WorldTierGear.normalizeWeaponSelector("RANDOM"));
        assertEquals("Missing armor setting.", assertThrows(IllegalArgumentException.class,
                () -> WorldTierGear.normalizeArmorSelector(" ")).getMessage());
        // Refused: a range running from a higher to a lower material, none as a range end, three
        // parts, a weapon-only material used for armor, and an unfinished range.
        for (String bad : List.of("diamond-iron", "none-iron", "leather-iron-diamond", "wood", "iron-")) {
            assertFalse(WorldTierGear.isValidArmorSelector(bad), bad);
        }
        assertFalse(WorldTierGear.isValidWeaponSelector("chainmail"));
        // The OrDefault forms fall back instead of throwing: iron for armor, and the given default
        // for weapons.
        assertEquals("iron", WorldTierGear.normalizeArmorSelectorOrDefault("bogus"));
        assertEquals("none", WorldTierGear.normalizeWeaponSelectorOrDefault("bogus", "none"));
        assertEquals("none", WorldTierGear.defaultArmorForTier(3));
        assertEquals("netherite", WorldTierGear.defaultWeaponForTier(4));
    }

    @Test
    void gearRollsStayInTheirRangeAndOnlySlotRollsComeUpEmpty() {
        // With fixed rolls, index 0 of iron-netherite is iron and index 2 is netherite, and random
        // starts at leather.
        assertEquals("iron", WorldTierGear.rollArmor("iron-netherite", fixed(0)));
        assertEquals("netherite", WorldTierGear.rollWeapon("iron-netherite", fixed(2)));
        assertEquals("leather", WorldTierGear.rollArmor("random", fixed(0)));
        // none stays none, and an unreadable selector falls back to iron.
        assertEquals("none", WorldTierGear.rollArmor("none", fixed(0)));
        assertEquals("iron", WorldTierGear.rollArmor("bogus", fixed(0)));
        // A slot roll keeps index 0 for an empty slot, so leather-iron gives none, leather and
        // iron at 0, 1 and 4. A single material such as gold still comes up empty on 0.
        assertEquals("none", WorldTierGear.rollArmorSlot("leather-iron", fixed(0)));
        assertEquals("leather", WorldTierGear.rollArmorSlot("leather-iron", fixed(1)));
        assertEquals("iron", WorldTierGear.rollArmorSlot("leather-iron", fixed(4)));
        // random at index 6 reaches netherite, so its slot roll has at least seven outcomes.
        assertEquals("netherite", WorldTierGear.rollArmorSlot("random", fixed(6)));
        assertEquals("none", WorldTierGear.rollArmorSlot("gold", fixed(0)));
        assertEquals("gold", WorldTierGear.rollArmorSlot("gold", fixed(1)));
        assertTrue(WorldTierGear.armor("gold", EquipmentSlot.HEAD).m_150930_(Items.f_42476_));
        assertTrue(WorldTierGear.armor("none", EquipmentSlot.CHEST).m_41619_());
        assertTrue(WorldTierGear.sword("none").m_41619_());
        assertTrue(WorldTierGear.sword("stone").m_150930_(Items.f_42425_));
    }

    /** nextInt gives the value (capped below the bound) and nextBoolean gives value == 0. */
    private static Random fixed(int value) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Fails the test if a roll uses a bound that the fixed value does not fit under,
                // so every use also shows that the bound is larger than the value.
                assertTrue(value < bound, "roll " + value + " of " + bound);
                return value;
            }

            @Override
            public boolean nextBoolean() {
                return value == 0;
            }
        };
    }

    @Test
    void entityIdsAndBossModesNormaliseOrFallBack() {
        // Ids are trimmed and lower-cased. The path may hold a slash but the namespace may not,
        // and an id without a namespace, or null, gives null.
        assertEquals("minecraft:zombie", WorldTierData.normalizeEntityIdOrNull(" Minecraft:Zombie "));
        assertEquals("mymod:mobs/imp", WorldTierData.normalizeEntityIdOrNull("mymod:mobs/imp"));
        assertNull(WorldTierData.normalizeEntityIdOrNull("zombie"));
        assertNull(WorldTierData.normalizeEntityIdOrNull("my/mod:imp"));
        assertNull(WorldTierData.normalizeEntityIdOrNull(null));
        // Boss modes are trimmed and lower-cased, and an unknown mode returns the given default.
        assertEquals("random", WorldTierData.normalizeBossModeOrDefault(" Random ", "off"));
        assertEquals("off", WorldTierData.normalizeBossModeOrDefault("sometimes", "off"));
    }

    @Test
    void worldDataKeepsItsValuesInRangeAndABadSettingChangesNothing() {
        WorldTierData data = host.data();
        // Blacklist entries ignore case: adding the same id again returns false, lookups match in
        // any case, and a blank lookup is false.
        assertTrue(data.addMobScaleBlacklist("Minecraft:Zombie"));
        assertFalse(data.addMobScaleBlacklist("minecraft:zombie"));
        assertTrue(data.isMobScaleBlacklisted("MINECRAFT:ZOMBIE"));
        assertFalse(data.isMobScaleBlacklisted(" "));
        // Unlike the command, the data refuses an id that has no namespace.
        assertThrows(IllegalArgumentException.class, () -> data.addMobScaleBlacklist("zombie"));
        // Removing an id that is not listed returns false and changes nothing.
        assertFalse(data.removeMobScaleBlacklist("minecraft:husk"));
        assertEquals(List.of("minecraft:zombie"), data.mobScaleBlacklist());
        assertTrue(data.removeMobScaleBlacklist("minecraft:zombie"));
        assertEquals(List.of(), data.mobScaleBlacklist());

        data.setArmorSetting(2, "leather-iron", true);
        // The refused range leaves the earlier leather-iron randomize setting in place.
        assertThrows(IllegalArgumentException.class, () -> data.setArmorSetting(2, "diamond-iron", false));
        assertEquals("leather-iron randomize", data.getArmorSettingText(2));
        // Setters clamp and return what they stored: tier 9 becomes 4, a total of 10 becomes 49,
        // and NaN or a negative bonus becomes 0.
        assertEquals(4, data.setTier(9));
        assertEquals(49, data.setTotalXpToLevel50(10));
        assertEquals(0.0D, data.setMaxHealthBonusAtLevel50(Double.NaN));
        assertEquals(0.0D, data.setMaxSpeedBonusPercentAtLevel50(-3.5D));
    }

    @Test
    void passiveIdsFollowTheExceptionsThenTheListThenThePathWords() {
        // Passive ids come from the fixed list and from path words, with exceptions taking
        // priority. baby-cow and mooncow match through their paths, cowmod:imp does not because
        // cow appears only in its namespace, and zombie_villager is excluded despite containing
        // villager.
        for (String passive : List.of("minecraft:cow", "minecraft:villager", "mymod:baby-cow", "mymod:mooncow")) {
            assertTrue(EntityFilters.isPassiveEntityId(passive), passive);
        }
        for (String hostile : List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned", "minecraft:zombie_villager",
                "minecraft:skeleton", "minecraft:wither_skeleton", "minecraft:piglin", "minecraft:piglin_brute", "cowmod:imp", "")) {
            assertFalse(EntityFilters.isPassiveEntityId(hostile), hostile);
        }
    }

    @Test
    void scalingAndXpFiltersRefuseMarkedExcludedAndPassiveEntities() {
        // A scaled mob cannot be scaled again but still grants XP. The arena guard tag blocks
        // scaling, cows are passive, and player ids are excluded from both scaling and XP.
        Mob zombie = host.mob("minecraft:zombie", 20.0D);
        assertTrue(EntityFilters.canScale(zombie));
        zombie.m_20049_("oni_mob_scaled");
        assertFalse(EntityFilters.canScale(zombie));
        assertTrue(EntityFilters.canGrantXp(zombie));
        Mob guard = host.mob("minecraft:zombie", 20.0D);
        guard.m_20049_("oni_soulfire_arena_guard");
        assertFalse(EntityFilters.canScale(guard));
        assertFalse(EntityFilters.canScale(host.mob("minecraft:cow", 10.0D)));
        assertFalse(EntityFilters.canGrantXp(host.mob("minecraft:player", 20.0D)));
        assertFalse(EntityFilters.canScale(host.mob("minecraft:player", 20.0D)));

        // A boss is either a listed id or any mob with at least 200 health: 200 counts and 199
        // does not.
        assertTrue(EntityFilters.isBoss(host.mob("minecraft:wither", 20.0D)));
        assertTrue(EntityFilters.isBoss(host.mob("minecraft:zombie", 200.0D)));
        assertFalse(EntityFilters.isBoss(host.mob("minecraft:zombie", 199.0D)));
    }

    @Test
    void excludedNamespacesSpareTheirExceptionsAndBosses() throws Exception {
        // Namespaces from the config are trimmed and lower-cased, and an id named as an exception
        // is spared the exclusion.
        host = TestServer.start(world, """
                [mob_scaling]
                excludedEntityNamespaces = [" AlexsMobs ", "minecraft"]
                excludedNamespaceExceptions = ["alexsmobs:grizzly_bear"]
                """);
        assertFalse(EntityFilters.canScale(host.mob("alexsmobs:crow", 20.0D)));
        assertFalse(EntityFilters.canGrantXp(host.mob("alexsmobs:crow", 20.0D)));
        assertTrue(EntityFilters.canScale(host.mob("alexsmobs:grizzly_bear", 20.0D)));
        // Excluding minecraft stops ordinary zombies but not the wither, since bosses are exempt,
        // and other namespaces are unaffected.
        assertFalse(EntityFilters.canScale(host.mob("minecraft:zombie", 20.0D)));
        assertTrue(EntityFilters.canScale(host.mob("minecraft:wither", 300.0D)));
        assertTrue(EntityFilters.canScale(host.mob("othermod:imp", 20.0D)));
    }
}

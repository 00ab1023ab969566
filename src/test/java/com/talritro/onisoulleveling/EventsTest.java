/*
 * Plays out soul leveling and mob scaling in a running TestServer, where Steve joins a fresh world
 * before each test. Tests summon mobs and run attacks, ticks and shots through host.run, then read
 * the tags, persistent data, attributes and equipment of the entities involved. Mobs are not
 * scaled at spawn but on a later tick, so most tests advance ticks before checking a mob.
 * MobScalingEvents.debugEnabled is a static field, so it is switched off after each test to keep
 * debug lines out of the next test's transcripts.
 */
package com.talritro.onisoulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Soul leveling and mob scaling as a player meets them in the running server. */
class EventsTest {
    /**
     * The four armor slots, in the order the gear checks walk them.
     */
    private static final List<EquipmentSlot> ARMOR = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    @TempDir
    Path world;
    TestServer host;

    @BeforeEach
    void start() throws Exception {
        host = TestServer.start(world);
        host.run("join Steve");
    }

    /**
     * Runs after every test, even those that never turned debug on, because the static flag
     * outlives the server.
     */
    @AfterEach
    void debugOff() {
        MobScalingEvents.debugEnabled = false;
    }

    private ServerPlayer steve() {
        return host.player("Steve");
    }

    /**
     * A scaled mob carries the oni_mob_scaled tag, which is also what keeps it from being scaled
     * twice.
     */
    private static boolean scaled(LivingEntity entity) {
        return entity.m_19880_().contains("oni_mob_scaled");
    }

    /**
     * Summons count mobs with the same arguments, for tests that need many random rolls or a crowd
     * larger than one tick's limit.
     */
    private List<LivingEntity> summonAll(int count, String arguments) {
        List<LivingEntity> mobs = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            mobs.add(host.summon(arguments));
        }
        return mobs;
    }

    @Test
    void playerStatsStandOnJoinAfterRespawnAndEvery100Ticks() {
        // Tier 2 is set before Alex joins, so the armor penalty must be applied on join. Steve's
        // 5000 XP gives a level whose health reads 26.
        host.run("/oni_worldtier set 2", "join Alex", "/oni_level addxp 5000 Steve");
        host.player("Alex").m_21051_(Attributes.f_22284_).m_22100_(8.0D);
        // A raw armor value of 8 reads 6 at tier 2, a 25% cut.
        assertEquals(6.0D, host.player("Alex").m_21051_(Attributes.f_22284_).m_22135_());
        ServerPlayer before = steve();
        // The tag is read from the old player object so its values can be compared after the
        // respawn has replaced that object.
        CompoundTag soul = before.getPersistentData();
        int level = soul.m_128451_("oniLevel");
        assertEquals(26.0F, before.m_21233_());

        // Killing Steve with no attacker forces a respawn, which creates a new player object.
        host.run("attack - Steve 100");
        ServerPlayer after = steve();
        assertNotSame(before, after);
        // Level, in-level XP and total XP all carry over into the new player's data.
        assertEquals(List.of(level, soul.m_128451_("oniXp"), soul.m_128451_("oniTotalXp")), List.of(after.getPersistentData().m_128451_("oniLevel"),
                after.getPersistentData().m_128451_("oniXp"), after.getPersistentData().m_128451_("oniTotalXp")));
        assertEquals(26.0F, after.m_21233_());
        after.m_21051_(Attributes.f_22284_).m_22100_(8.0D);
        assertEquals(6.0D, after.m_21051_(Attributes.f_22284_).m_22135_());

        // The level health modifier is taken off and the tier is changed through the data
        // directly, with no command, so only the periodic refresh can restore them.
        after.m_21051_(Attributes.f_22276_).m_22120_(SoulConfig.LEVEL_HEALTH_UUID);
        host.data().setTier(3);
        // After 99 ticks nothing has been reapplied. The 100th tick restores the 26 health and
        // applies the tier 3 cut that takes 8 armor down to 4.
        host.run("tick 99");
        assertEquals(20.0F, after.m_21233_());
        host.run("tick 1");
        assertEquals(26.0F, after.m_21233_());
        assertEquals(4.0D, after.m_21051_(Attributes.f_22284_).m_22135_());
    }

    @Test
    void killsGiveSoulXpThatCarriesOverLevelUpsAndRewardsThem() {
        host.run("join Alex");
        // The first summoned mob gets id 3 here, and the regex removes the summon's own output
        // line. A zombie with 20 health gives 13 XP, shown on the action bar.
        assertEquals("[Steve action bar] +13 XP | Level 1 | 13/102\n#3 died\n", host.run("summon minecraft:zombie 20 90 0", "attack Steve #3 50").replaceAll("#3 minecraft.*\n", ""));
        LivingEntity elite = host.summon("minecraft:zombie 20 90 0");
        // The elite tag alone lifts the same kill to 95 XP.
        elite.m_20049_("oni_elite_mob");
        host.run("/oni_level reset Steve");
        assertTrue(host.run("attack Steve #" + elite.getId() + " 50").startsWith("[Steve action bar] +95 XP | Level 1 | 95/102\n"));

        // Steve loses 5 health and is given a helmet carrying 10 damage and an undamaged
        // chestplate, so the level-up reward has health and exactly one damaged piece to restore.
        host.run("/oni_level reset Steve", "attack - Steve 5", "equip Steve head iron_helmet 10", "equip Steve chest iron_chestplate");
        LivingEntity boss = host.summon("minecraft:zombie 20 90 0");
        // The soulfire tag makes an ordinary zombie pay enough XP to reach level 5 with 80 to
        // spare. The reward notice counts only the one piece that was damaged.
        boss.m_20049_("oni_soulfire_wither_skeleton");
        assertEquals("""
                [Steve] Level up reward: health restored and 1 armor piece repaired.
                [Steve action bar] Level Up! Level 5
                [Steve] Soul Level increased to 5.
                #%d died
                """.formatted(boss.getId()), host.run("attack Steve #" + boss.getId() + " 50"));
        // XP beyond each level's cost carries into the next level instead of being lost.
        assertEquals(80, steve().getPersistentData().m_128451_("oniXp"));
        // Health back at 22.0 and the helmet's damage back at 0 are the two parts of the reward.
        assertEquals(22.0F, steve().m_21223_());
        assertEquals(0, steve().m_6844_(EquipmentSlot.HEAD).m_41773_());

        LivingEntity cow = host.summon("minecraft:cow");
        // Neither the passive cow nor the other player adds soul XP, so the stored XP stays at 80.
        assertEquals("#%d died\nAlex died\n".formatted(cow.getId()), host.run("attack Steve #" + cow.getId() + " 50", "attack Steve Alex 50"));
        assertEquals(80, steve().getPersistentData().m_128451_("oniXp"));
    }

    @Test
    void aMobNearASurvivalPlayerIsScaledAfterTheDelayUnlessItIsSpared() throws Exception {
        // A second server starts on the same world with alexsmobs as an excluded namespace, so
        // Steve joins again and the settings are made there.
        host = TestServer.start(world, "[mob_scaling]\nexcludedEntityNamespaces = [\"alexsmobs\"]\n");
        host.run("join Steve", "/oni_level set 9 Steve", "/oni_mobscale debug on", "/oni_mobscale blacklist add minecraft:husk");
        LivingEntity zombie = host.summon("minecraft:zombie 40");
        List<LivingEntity> spared = List.of(host.summon("minecraft:husk"), host.summon("alexsmobs:crow"), host.summon("minecraft:cow"),
                host.summon("minecraft:wither 300"));
        // After two ticks the zombie is still waiting. It is scaled on the third, which is when
        // the debug line goes to Steve.
        host.run("tick 2");
        assertFalse(scaled(zombie));
        assertEquals("[Steve] [MobScale] minecraft:zombie level=9 health=1.36x\n", host.run("tick"));
        assertTrue(scaled(zombie));
        // 54.5 / 40 = 1.3625, which the debug text shows rounded to 1.36.
        assertEquals(54.5F, zombie.m_21233_());
        // The mob keeps both its level and its health from before scaling.
        assertEquals(9, zombie.getPersistentData().m_128451_("oniMobScaleLevel"));
        assertEquals(40.0D, zombie.getPersistentData().m_128459_("oniMobScaleBaseHealth"));
        // The husk is blacklisted, the crow's namespace is excluded, the cow is passive and the
        // wither is a boss under the default boss setting, so none of them is scaled.
        for (LivingEntity mob : spared) {
            assertFalse(scaled(mob), mob.toString());
        }
    }

    @Test
    void pendingMobsAreRetriedThenDroppedAndAtMost16AreScaledInATick() {
        // far is summoned one step beyond edge, just outside the range at which a survival player
        // makes a mob eligible.
        LivingEntity far = host.summon("minecraft:zombie 20 97 0");
        LivingEntity edge = host.summon("minecraft:zombie 20 96 0");
        // After 41 ticks edge is scaled while far is still pending. One more tick drops far from
        // pending without scaling it.
        host.run("tick 41");
        assertTrue(scaled(edge));
        assertTrue(far.m_19880_().contains("oni_mob_scale_pending"));
        host.run("tick");
        assertFalse(far.m_19880_().contains("oni_mob_scale_pending"));
        assertFalse(scaled(far));

        // Twenty zombies spawned together exceed the 16-per-tick limit: 16 are scaled on the third
        // tick and the other 4 on the next.
        List<LivingEntity> crowd = summonAll(20, "minecraft:zombie");
        host.run("tick 3");
        assertEquals(16, crowd.stream().filter(EventsTest::scaled).count());
        host.run("tick");
        assertEquals(20, crowd.stream().filter(EventsTest::scaled).count());

        // With Steve in creative there is no survival player nearby, so a new zombie stays
        // unscaled.
        steve().setGameMode("creative");
        LivingEntity unwatched = host.summon("minecraft:zombie");
        host.run("tick 3");
        assertFalse(scaled(unwatched));
    }

    @Test
    void bossesFollowTheBossScalingAndEliteModes() {
        host.run("/oni_mobscale bosses scaling on", "/oni_mobscale bosses elite on");
        // With both boss modes on, 40 withers are enough for all four affixes to turn up.
        List<LivingEntity> elites = summonAll(40, "minecraft:wither 300");
        host.run("tick 5");
        Set<String> affixes = new HashSet<>();
        for (LivingEntity boss : elites) {
            String affix = boss.getPersistentData().m_128461_("oniEliteAffix");
            affixes.add(affix);
            assertTrue(boss.m_19880_().containsAll(List.of("oni_mob_scaled", "oni_elite_mob", "oni_elite_" + affix)), boss.toString());
            // The affix also renames the boss, capitalised and placed between Soulfire and the
            // base name.
            assertEquals("Soulfire " + affix.substring(0, 1).toUpperCase() + affix.substring(1) + " Wither", boss.m_7755_().getString());
            // Elite withers with 300 health end at 468, half again the 312 of a wither scaled
            // without an affix.
            assertEquals(468.0F, boss.m_21233_());
            // Only ashen raises this attribute, to 0.25; the other affixes leave it at 0.
            assertEquals(affix.equals("ashen") ? 0.25D : 0.0D, boss.m_21051_(Attributes.f_22278_).m_22135_());
        }
        assertEquals(Set.of("burning", "frostbound", "soulbound", "ashen"), affixes);

        // Elite is switched to off before any of these withers is ticked, so all 40 are scaled
        // without an affix. The mode is read when scaling runs, not at spawn.
        host.run("/oni_mobscale bosses elite random");
        List<LivingEntity> rolled = summonAll(20, "minecraft:wither 300");
        host.run("/oni_mobscale bosses elite off");
        rolled.addAll(summonAll(20, "minecraft:wither 300"));
        host.run("tick 5");
        assertTrue(rolled.stream().allMatch(boss -> scaled(boss) && !boss.m_19880_().contains("oni_elite_mob") && boss.m_21233_() == 312.0F));

        // Under random scaling, 40 withers end up partly scaled and partly not. A wither summoned
        // after the switch to off stays unscaled.
        host.run("/oni_mobscale bosses scaling random");
        List<LivingEntity> maybe = summonAll(40, "minecraft:wither 300");
        host.run("tick 5", "/oni_mobscale bosses scaling off");
        LivingEntity spared = host.summon("minecraft:wither 300");
        host.run("tick 5");
        long count = maybe.stream().filter(EventsTest::scaled).count();
        assertTrue(count > 0 && count < 40, "scaled " + count);
        assertFalse(scaled(spared));
    }

    @Test
    void eliteAffixesFireWhenTheirPlayerIsHurtByOrBesideThem() {
        // Each affix is tested on a zombie given its tags or data by hand, so no scaling is
        // involved.
        LivingEntity burning = host.summon("minecraft:zombie 20 30 0");
        burning.m_20049_("oni_elite_mob");
        burning.m_20049_("oni_elite_burning");
        // A second hit 10 ticks later resets the burn to 80 ticks rather than adding to it.
        host.run("attack #" + burning.getId() + " Steve 1", "tick 10", "attack #" + burning.getId() + " Steve 1");
        assertEquals(80, steve().getPersistentData().m_128451_("oniMobSoulBurnTicks"));
        // Health reads 18 after 9 more ticks, 17 on the next and 14 seventy ticks later. Once the
        // timer runs out the burning tag is removed and health stops falling.
        host.run("tick 9");
        assertEquals(18.0F, steve().m_21223_());
        host.run("tick");
        assertEquals(17.0F, steve().m_21223_());
        host.run("tick 70");
        assertEquals(14.0F, steve().m_21223_());
        assertTrue(steve().m_19880_().contains("oni_mob_soul_burning"));
        host.run("tick");
        assertFalse(steve().m_19880_().contains("oni_mob_soul_burning"));
        assertEquals(14.0F, steve().m_21223_());

        LivingEntity frost = host.summon("minecraft:zombie 20 3 0");
        frost.m_20049_("oni_elite_mob");
        frost.m_20049_("oni_elite_frostbound");
        // A ready age saved before a reload, when the mob's tick count starts again at zero.
        frost.getPersistentData().m_128405_("oniEliteFrostboundReadyAge", 5000);
        // A hit on Steve with no attacker is enough for the nearby frostbound mob to fire, giving
        // slowness and mining fatigue for 80 ticks.
        host.run("attack - Steve 1");
        assertTrue(host.run("info Steve").contains("effect minecraft:slowness 80t amplifier 0\n  effect minecraft:mining_fatigue 80t"));
        // The saved age of 5000 lies far ahead of the fresh tick count, so it is ignored and a new
        // 100-tick cooldown starts from now.
        assertEquals(frost.f_19797_ + 100, frost.getPersistentData().m_128451_("oniEliteFrostboundReadyAge"));
        // Ninety-nine ticks later, another hit finds the cooldown one tick short, so the affix
        // does not fire and the ready age stays where it was.
        host.run("tick 99", "attack - Steve 1");
        assertEquals(frost.f_19797_ + 1, frost.getPersistentData().m_128451_("oniEliteFrostboundReadyAge"));
        frost.m_20137_("oni_elite_mob");

        LivingEntity soul = host.summon("minecraft:zombie 20 3 0");
        soul.m_20049_("oni_elite_mob");
        // Soulbound is set only in the data, not as a tag, along with a stored mob level of 15.
        soul.getPersistentData().m_128359_("oniEliteAffix", "soulbound");
        soul.getPersistentData().m_128405_("oniMobScaleLevel", 15);
        host.run("attack #" + soul.getId() + " Steve 1");
        // At full health the hit does not trigger the affix, so no ready age is saved.
        assertEquals(0, soul.getPersistentData().m_128451_("oniEliteSoulboundReadyAge"));
        soul.getPersistentData().m_128405_("oniEliteSoulboundReadyAge", 5000);
        // Hurt to 10 and holding a stale ready age, the mob heals to 17 when it hits Steve. The
        // second time the new cooldown is still running, so it stays at 7.
        host.run("attack - #" + soul.getId() + " 10", "attack #" + soul.getId() + " Steve 1");
        assertEquals(17.0F, soul.m_21223_());
        host.run("attack - #" + soul.getId() + " 10", "attack #" + soul.getId() + " Steve 1");
        assertEquals(7.0F, soul.m_21223_());
    }

    @Test
    void worldTierGearArmsTheMobFamiliesAndTheirArrowsAreShotOneAtATime() {
        // At tier 4 the default armor puts iron in every slot of the eight armed families, while
        // the creeper gets nothing.
        host.run("/oni_worldtier set 4");
        List<LivingEntity> armed = new ArrayList<>();
        for (String id : List.of("zombie", "husk", "drowned", "zombie_villager", "wither_skeleton", "piglin_brute", "skeleton", "piglin")) {
            armed.add(host.summon("minecraft:" + id));
        }
        LivingEntity creeper = host.summon("minecraft:creeper");
        host.run("tick 3");
        for (LivingEntity mob : armed) {
            for (EquipmentSlot slot : ARMOR) {
                assertEquals(WorldTierGear.armor("iron", slot).toString(), mob.m_6844_(slot).toString(), mob + " " + slot);
            }
        }
        // The first six families share one main-hand item; the skeleton and the piglin are checked
        // separately below.
        for (LivingEntity mob : armed.subList(0, 6)) {
            assertTrue(mob.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42393_), mob.toString());
        }
        assertTrue(creeper.m_6844_(EquipmentSlot.HEAD).m_41619_());

        LivingEntity skeleton = armed.get(6);
        assertTrue(skeleton.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42411_));
        // The skeleton's offhand starts with between one and five tipped arrows.
        int arrows = skeleton.m_6844_(EquipmentSlot.OFFHAND).getCount();
        assertTrue(arrows >= 1 && arrows <= 5);
        // Each shot uses exactly one tipped arrow, and once the offhand is empty the skeleton
        // fires a plain arrow.
        for (int shot = 0; shot < arrows; shot++) {
            assertTrue(host.run("shoot #" + skeleton.getId()).contains("shoots 1 minecraft:tipped_arrow {Potion="));
        }
        assertTrue(skeleton.m_6844_(EquipmentSlot.OFFHAND).m_41619_());
        assertEquals("#%d shoots 1 minecraft:arrow\n".formatted(skeleton.getId()), host.run("shoot #" + skeleton.getId()));

        LivingEntity piglin = armed.get(7);
        ItemStack weapon = piglin.m_6844_(EquipmentSlot.MAINHAND);
        // A piglin gets either the melee item or the crossbow together with its offhand item.
        assertTrue(weapon.m_150930_(Items.f_42393_) || weapon.m_150930_(Items.f_42717_)
                && piglin.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42738_), weapon.toString());
        // Given a crossbow and a tipped arrow by hand, the piglin fires the tipped arrow once and
        // then plain arrows.
        host.run("equip #" + piglin.getId() + " mainhand crossbow", "equip #" + piglin.getId() + " offhand tipped_arrow");
        assertEquals("#%1$d shoots 1 minecraft:tipped_arrow\n#%1$d shoots 1 minecraft:arrow\n".formatted(piglin.getId()),
                host.run("shoot #" + piglin.getId(), "shoot #" + piglin.getId()));
        // A zombie given the same bow and tipped arrow still fires a plain arrow.
        host.run("equip #" + armed.get(0).getId() + " mainhand bow", "equip #" + armed.get(0).getId() + " offhand tipped_arrow");
        assertTrue(host.run("shoot #" + armed.get(0).getId()).endsWith("shoots 1 minecraft:arrow\n"));
    }

    @Test
    void randomizedArmorRollsEachSlotAndALowWeaponRollGivesNoArrows() {
        // Tier 4 with randomized leather-gold armor and a stone weapon for every armed mob.
        host.run("/oni_worldtier set 4", "/oni_worldtier armor leather-gold randomize", "/oni_worldtier weapon stone");
        List<LivingEntity> zombies = summonAll(16, "minecraft:zombie");
        LivingEntity skeleton = host.summon("minecraft:skeleton");
        host.run("tick 4");
        Set<String> pieces = new HashSet<>();
        for (LivingEntity zombie : zombies) {
            assertTrue(zombie.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42425_));
            for (EquipmentSlot slot : ARMOR) {
                pieces.add(zombie.m_6844_(slot).toString().replaceAll("_(helmet|chestplate|leggings|boots)", ""));
            }
        }
        // Across 16 zombies and 64 slots, only empty, leather and golden pieces turn up.
        assertEquals(Set.of("empty", "1 minecraft:leather", "1 minecraft:golden"), pieces);
        // The stone weapon roll leaves the skeleton without arrows.
        assertTrue(skeleton.m_6844_(EquipmentSlot.OFFHAND).m_41619_());
    }

    @Test
    void killsAtWorldTier2To4DropTheBonusOrbButNotAtTier1OrByACreativePlayer() {
        // One zombie is killed at each tier, and the orbs stay in the world so they can be counted
        // at the end.
        for (int tier = 1; tier <= 4; tier++) {
            host.run("/oni_worldtier set " + tier);
            LivingEntity zombie = host.summon("minecraft:zombie 20 90 0");
            host.run("attack Steve #" + zombie.getId() + " 100");
        }
        steve().setGameMode("creative");
        int xp = steve().getPersistentData().m_128451_("oniTotalXp");
        LivingEntity zombie = host.summon("minecraft:zombie 20 90 0");
        host.run("attack Steve #" + zombie.getId() + " 100");
        // A kill by a creative player adds no soul XP.
        assertEquals(xp, steve().getPersistentData().m_128451_("oniTotalXp"));
        // Only tiers 2 to 4 drop a bonus orb, worth 10, 15 and 20, and the creative kill adds
        // none.
        assertEquals(List.of("value 10", "value 15", "value 20"), host.server.m_129783_().entities().stream()
                .filter(ExperienceOrb.class::isInstance).map(orb -> orb.toString().replaceAll(".* (value \\d+)", "$1")).toList());
    }
}

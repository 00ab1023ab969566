/*
 * Scales living mobs to the nearest survival player when they join a server level, and runs the
 * elite-affix, gear and soul-burn effects that follow from that scaling. Joining mobs go into a
 * shared static queue, which the server tick handler drains after a short delay and up to a
 * per-tick cap. Draining applies health scaling, world tier gear and sometimes an elite affix.
 * Scaling state is kept on the mob as tags and persistent data keys, and the hurt handler reads
 * these back to fire an affix when an elite is near a hurt player. Soul burn is stored as
 * countdowns in the player's persistent data and ticked down by the player tick handler, while the
 * death and projectile handlers add bonus experience and let some ranged mobs shoot the special
 * arrows placed in their offhand.
 */
package com.talritro.onisoulleveling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingGetProjectileEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class MobScalingEvents {
    /**
     * Server ticks a queued mob waits before it is scaled. With 2, the mob is scaled on the third
     * pass of processPending after it was queued.
     */
    private static final int SCALE_DELAY_TICKS = 2;
    /**
     * Number of passes with no eligible player in range before a pending entry is dropped
     * unscaled. A pass skipped because of the per-tick cap does not count against it.
     */
    private static final int SCALE_RETRY_TICKS = 40;
    /**
     * Cap on mobs scaled in one server tick. Further ready entries stay queued and are tried on
     * the next tick.
     */
    private static final int MAX_SCALE_PER_TICK = 16;
    // Mobs waiting a few ticks after joining before they are scaled to the nearest player.
    private static final List<PendingMob> PENDING_MOBS = new ArrayList<>();
    /**
     * One shared random source for boss scaling rolls, affix rolls, gear rolls and arrow stacks.
     */
    private static final Random RANDOM = new Random();

    /**
     * When true, scaling results and affix triggers are reported in chat to the player involved.
     * It is static, so it applies to every player at once.
     */
    static boolean debugEnabled = false;

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        queue(living);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The queue is drained only in the END phase, so each delay and retry counter moves once
        // per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        processPending();
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!EntityFilters.isSurvivalPlayer(player)) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        // The bonus depends only on the world tier. A bonus of zero or less, or a victim that
        // EntityFilters says cannot grant experience, spawns no orb.
        int bonusXp = SoulMath.worldTierVanillaXpBonus(WorldTier.get(level.m_7654_()));
        if (bonusXp <= 0 || !EntityFilters.canGrantXp(event.getEntity())) return;

        // The extra orb is spawned at the victim's coordinates and carries the whole bonus as its
        // value.
        level.m_7967_(new ExperienceOrb(
                level,
                event.getEntity().m_20185_(),
                event.getEntity().m_20186_(),
                event.getEntity().m_20189_(),
                bonusXp
        ));
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The elite returned here need not be what dealt this damage, so a nearby elite's affix
        // can fire on any hit the player takes.
        LivingEntity attacker = eliteAttacker(player, event.getSource().m_7639_());
        if (attacker == null || !attacker.m_19880_().contains("oni_elite_mob")) return;

        // Ashen has no case in the switch below, so an ashen elite only produces the debug
        // message.
        String affix = eliteAffix(attacker);
        if (affix.isEmpty()) return;
        if (debugEnabled) {
            player.m_213846_(Component.m_237113_("[MobScale] affix " + affix + " triggered by " + EntityFilters.entityId(attacker))
                    .m_130940_(ChatFormatting.GOLD));
        }

        switch (affix) {
            case "burning" -> applySoulBurn(player);
            case "frostbound" -> triggerFrostbound(attacker, player);
            case "soulbound" -> triggerSoulbound(attacker);
            default -> {
            }
        }
    }

    @SubscribeEvent
    public void onLivingGetProjectile(LivingGetProjectileEvent event) {
        LivingEntity entity = event.getEntity();
        String entityId = EntityFilters.entityId(entity);
        ItemStack weapon = event.getProjectileWeaponItemStack();
        // Only a skeleton holding the first checked weapon, or a piglin holding the second, may
        // draw from the offhand. Other shooters keep the projectile the event already chose.
        boolean canUseSpecialArrows = ("minecraft:skeleton".equals(entityId) && weapon.m_150930_(Items.f_42411_))
                || ("minecraft:piglin".equals(entityId) && weapon.m_150930_(Items.f_42717_));
        if (!canUseSpecialArrows) return;

        ItemStack arrows = entity.m_6844_(EquipmentSlot.OFFHAND);
        // The offhand must hold the same item that randomSpecialArrowStack creates. Any other
        // stack leaves the event untouched.
        if (!arrows.m_150930_(Items.f_42738_)) return;

        // The copy keeps the stack's potion data with a count of one, and the offhand stack loses
        // one. A stack of 3 therefore lasts three shots before the slot is emptied.
        ItemStack projectile = arrows.m_41777_();
        projectile.m_41764_(1);
        arrows.m_41774_(1);
        if (arrows.m_41619_()) {
            entity.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
        event.setProjectileItemStack(projectile);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        // A missing key reads as 0, so a player who was never burned goes straight to the tag
        // cleanup.
        int ticks = data.m_128451_("oniMobSoulBurnTicks");
        // Once the countdown is spent, the burning tag is removed here, one tick after the last
        // damage pulse.
        if (ticks <= 0) {
            if (player.m_19880_().contains("oni_mob_soul_burning")) {
                player.m_20137_("oni_mob_soul_burning");
            }
            return;
        }

        data.m_128405_("oniMobSoulBurnTicks", ticks - 1);
        // Particles appear on every fifth remaining tick, tested on the value from before the
        // decrement.
        if (ticks % 5 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    3, 0.18, 0.32, 0.18, 0.01);
        }
        // Without a stored delay, the first pulse comes 20 ticks out. For a fresh burn of 80 ticks
        // with a delay of 20, the delay reaches 0 on ticks 20, 40, 60 and 80, so the player takes
        // four pulses of 1.0 damage.
        int delay = data.m_128441_("oniMobSoulBurnDelay") ? data.m_128451_("oniMobSoulBurnDelay") : 20;
        delay--;
        data.m_128405_("oniMobSoulBurnDelay", delay);
        if (delay > 0) return;

        player.m_6469_(player.m_269291_().m_269264_(), 1.0f);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12397_, SoundSource.PLAYERS, 0.35f, 0.7f);
        // The delay is reset only after a pulse, so pulses stay 20 ticks apart for as long as the
        // countdown lasts.
        data.m_128405_("oniMobSoulBurnDelay", 20);
    }

    private static void queue(LivingEntity entity) {
        // The random boss roll happens only here, once per queued entry. processPending passes
        // false, so a boss that won the roll is not rolled again while it waits.
        WorldTierData settings = settings(entity);
        if (!EntityFilters.canScale(entity) || settings == null || isBlacklisted(entity, settings) || !bossCanScale(entity, settings, true)) return;
        // The pending tag stops a second queue entry for a mob that is already waiting. Every path
        // that removes an entry also clears this tag; a tag saved with a reloaded mob has no entry.
        if (entity.m_19880_().contains("oni_mob_scale_pending") && PENDING_MOBS.stream().anyMatch(pending -> pending.entity == entity)) return;
        entity.m_20049_("oni_mob_scale_pending");
        PENDING_MOBS.add(new PendingMob(entity, SCALE_DELAY_TICKS, SCALE_RETRY_TICKS));
    }

    private static void processPending() {
        if (PENDING_MOBS.isEmpty()) return;
        int scaled = 0;
        Iterator<PendingMob> iterator = PENDING_MOBS.iterator();
        while (iterator.hasNext()) {
            PendingMob pending = iterator.next();
            LivingEntity entity = pending.entity;
            // Entries for removed mobs, or for mobs that no longer pass the filters, are dropped
            // and their pending tag cleared, so a later join can queue them again.
            if (entity == null || entity.m_213877_() || !EntityFilters.canScale(entity)) {
                if (entity != null) entity.m_20137_("oni_mob_scale_pending");
                iterator.remove();
                continue;
            }

            WorldTierData settings = settings(entity);
            // Settings are checked again on each pass, so a blacklist or boss mode change made
            // while a mob waits takes effect before it is scaled.
            if (settings == null || isBlacklisted(entity, settings) || !bossCanScale(entity, settings, false)) {
                entity.m_20137_("oni_mob_scale_pending");
                iterator.remove();
                continue;
            }

            // Delay runs out before the player search. With a delay of 2, passes one and two only
            // count down, and pass three tries to scale.
            if (pending.delayTicks > 0) {
                pending.delayTicks--;
                continue;
            }
            // Past the per-tick cap, ready entries are skipped without using up their retry
            // budget, and they are tried again next tick in list order.
            if (scaled >= MAX_SCALE_PER_TICK) continue;

            ServerPlayer player = nearestPlayer(entity);
            if (player == null) {
                // Each pass with no player in range costs one retry. After 40 such passes, about
                // two seconds at 20 ticks a second, the entry is dropped unscaled.
                pending.retryTicks--;
                if (pending.retryTicks <= 0) {
                    entity.m_20137_("oni_mob_scale_pending");
                    iterator.remove();
                }
                continue;
            }

            // Scaling uses whichever survival player is nearest at this moment, so the same mob
            // type scales differently depending on who is nearby.
            applyToEntity(entity, player);
            entity.m_20137_("oni_mob_scale_pending");
            iterator.remove();
            scaled++;
        }
    }

    private static WorldTierData settings(LivingEntity entity) {
        // Returns null for a level that is not a ServerLevel or has no server, and callers treat
        // null as a reason not to scale.
        if (!(entity.m_9236_() instanceof ServerLevel level) || level.m_7654_() == null) {
            return null;
        }
        return WorldTierData.get(level.m_7654_());
    }

    private static boolean isBlacklisted(LivingEntity entity, WorldTierData settings) {
        return settings.isMobScaleBlacklisted(EntityFilters.entityId(entity));
    }

    /**
     * Non-boss mobs always pass. For a boss, "on" passes, and "random" passes half the time when
     * rolling and always when not. Any other mode, including an unknown string, blocks scaling.
     */
    private static boolean bossCanScale(LivingEntity entity, WorldTierData settings, boolean rollRandom) {
        if (!EntityFilters.isBoss(entity)) return true;
        return switch (settings.getBossScalingMode()) {
            case "on" -> true;
            case "random" -> !rollRandom || RANDOM.nextBoolean();
            default -> false;
        };
    }

    private static void applyToEntity(LivingEntity entity, ServerPlayer player) {
        // The health multiplier grows linearly with the player's level and is capped per tier. For
        // example, at 0.02 per level a level 25 player gives 1.5, unless the tier cap is lower.
        // Without world tier data, tier 1 is used.
        int playerLevel = SoulLevelingEvents.level(player);
        WorldTierData worldTierData = player.m_20194_() == null ? null : WorldTierData.get(player.m_20194_());
        int tier = worldTierData == null ? 1 : worldTierData.getTier();
        double cap = SoulMath.worldTierHealthCap(tier);
        double healthPerLevel = SoulMath.worldTierHealthPerLevel(tier);
        double multiplier = Math.min(cap, 1.0 + playerLevel * healthPerLevel);
        EliteAffix affix = rollEliteAffix(playerLevel, tier, EntityFilters.isBoss(entity), worldTierData);
        if (affix != null) {
            double eliteCap = SoulMath.worldTierEliteHealthCap(tier);
            // Elites get 1.5 times the normal multiplier, limited by a separate elite cap, so a
            // normal 1.5 becomes 2.25 if the elite cap allows it.
            multiplier = Math.min(eliteCap, multiplier * 1.5);
        }

        // The current maximum is taken as the base and is saved below, so the value from before
        // scaling stays known.
        double baseHealth = entity.m_21233_();
        // Rounded to the nearest half heart.
        double scaledHealth = Math.max(1.0, Math.round(baseHealth * multiplier * 2.0) / 2.0);
        // The maxHealth attribute and the mob's health are both set to the scaled value. With a
        // base of 20 and a multiplier of 1.37, the product is 27.4; doubled and rounded it is 55,
        // which halved gives 27.5.
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            maxHealth.m_22100_(scaledHealth);
            entity.m_21153_((float) scaledHealth);
        }

        CompoundTag data = entity.getPersistentData();
        // Level and multiplier are saved on the mob. The soulbound heal reads oniMobScaleLevel
        // back to size its heal.
        data.m_128405_("oniMobScaleLevel", playerLevel);
        data.m_128347_("oniMobScaleBaseHealth", baseHealth);
        data.m_128347_("oniMobScaleHealthMultiplier", multiplier);
        entity.m_20049_("oni_mob_scaled");

        // Gear is applied whether or not the mob became elite. Each gear family is given at most
        // once per mob, guarded by its own tag.
        applyWorldTierGear(entity, tier, worldTierData);
        if (affix != null) {
            applyElite(entity, affix);
        }

        if (debugEnabled) {
            player.m_213846_(Component.m_237113_("[MobScale] " + EntityFilters.entityId(entity)
                    + " level=" + playerLevel
                    + " health=" + String.format(Locale.ROOT, "%.2f", multiplier) + "x"
                    + (affix == null ? "" : " elite=" + affix.displayName))
                    .m_130940_(affix == null ? ChatFormatting.GRAY : ChatFormatting.GOLD));
        }
    }

    private static void applyElite(LivingEntity entity, EliteAffix affix) {
        // A generic elite tag, a per-affix tag and the affix id in persistent data are all set.
        // eliteAffix reads the data first and falls back to the tags.
        entity.m_20049_("oni_elite_mob");
        entity.m_20049_("oni_elite_" + affix.id);
        entity.getPersistentData().m_128359_("oniEliteAffix", affix.id);

        // The custom name prefixes the mob's current name with "Soulfire" and the affix display
        // name.
        entity.m_6593_(Component.m_237113_("Soulfire " + affix.displayName + " " + entity.m_7755_().getString())
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        entity.m_20340_(true);

        if (entity.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                    35, 0.35, 0.55, 0.35, 0.04);
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12397_, SoundSource.PLAYERS, 0.55f, 0.75f);
        }

        if (affix == EliteAffix.ASHEN) {
            AttributeInstance knockback = entity.m_21051_(Attributes.f_22278_);
            if (knockback != null) {
                // The modifier is removed by its UUID before being added, so applying ashen twice
                // still leaves a single 0.25 bonus rather than two.
                knockback.m_22120_(SoulConfig.ASHEN_KNOCKBACK_UUID);
                knockback.m_22125_(new AttributeModifier(SoulConfig.ASHEN_KNOCKBACK_UUID,
                        "Ashen Elite Knockback Resistance", 0.25, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    private static void applyWorldTierGear(LivingEntity entity, int tier, WorldTierData worldTierData) {
        if (!(entity instanceof Mob mob)) return;
        String entityId = EntityFilters.entityId(entity);
        // With no world tier data, WorldTierGear's defaults for the tier are used and armor slots
        // are never randomized. One weapon material is rolled per call and used by whichever
        // family branch matches.
        String armorSetting = worldTierData == null ? WorldTierGear.defaultArmorForTier(tier) : worldTierData.getArmorSetting(tier);
        boolean randomizeArmorSlots = worldTierData != null && worldTierData.isArmorRandomized(tier);
        String weaponMaterial = WorldTierGear.rollWeapon(
                worldTierData == null ? WorldTierGear.defaultWeaponForTier(tier) : worldTierData.getWeaponSetting(tier),
                RANDOM
        );

        // The family branches are exclusive and each returns after equipping. The tag check leaves
        // a mob already geared for its family as it is.
        if (isZombieFamilyGearTarget(entityId) && !entity.m_19880_().contains("oni_world_tier_zombie_gear")) {
            entity.m_20049_("oni_world_tier_zombie_gear");
            equipWeapon(mob, weaponMaterial, false);
            equipArmor(mob, armorSetting, randomizeArmorSlots);
            return;
        }

        if (isSkeletonGearTarget(entityId) && !entity.m_19880_().contains("oni_world_tier_wither_skeleton_gear")) {
            entity.m_20049_("oni_world_tier_wither_skeleton_gear");
            // Plain skeletons keep their main hand and get special arrows in the offhand instead
            // of a sword, while wither skeletons get the sword.
            if (!"minecraft:skeleton".equals(entityId)) {
                equipWeapon(mob, weaponMaterial, false);
            } else {
                equipSkeletonArrows(mob, weaponMaterial);
            }
            equipArmor(mob, armorSetting, randomizeArmorSlots);
            return;
        }

        if (("minecraft:piglin".equals(entityId) || "minecraft:piglin_brute".equals(entityId))
                && !entity.m_19880_().contains("oni_world_tier_piglin_gear")) {
            entity.m_20049_("oni_world_tier_piglin_gear");
            // Only the plain piglin may roll the crossbow; a piglin brute always goes to the sword
            // path.
            equipPiglinWeapon(mob, weaponMaterial, "minecraft:piglin".equals(entityId));
            equipArmor(mob, armorSetting, randomizeArmorSlots);
        }
    }

    private static boolean isZombieFamilyGearTarget(String entityId) {
        return "minecraft:zombie".equals(entityId)
                || "minecraft:husk".equals(entityId)
                || "minecraft:drowned".equals(entityId)
                || "minecraft:zombie_villager".equals(entityId);
    }

    private static boolean isSkeletonGearTarget(String entityId) {
        return "minecraft:skeleton".equals(entityId)
                || "minecraft:wither_skeleton".equals(entityId);
    }

    private static void equipSkeletonArrows(Mob mob, String weaponMaterial) {
        // With a material below iron, the skeleton gets no special arrows at all.
        if (!isIronOrBetterWeapon(weaponMaterial)) return;
        ItemStack arrows = randomSpecialArrowStack();
        mob.m_8061_(EquipmentSlot.OFFHAND, arrows);
        mob.m_21409_(EquipmentSlot.OFFHAND, 0.0f);
    }

    private static boolean isIronOrBetterWeapon(String material) {
        return "iron".equals(material)
                || "diamond".equals(material)
                || "netherite".equals(material);
    }

    private static ItemStack randomSpecialArrowStack() {
        // The stack holds 1 to 5 arrows, so a skeleton runs out after at most five special shots.
        // One of seven cases is picked with equal odds: four set a stock potion and three build a
        // custom effect.
        ItemStack stack = new ItemStack(Items.f_42738_, 1 + RANDOM.nextInt(5));
        switch (RANDOM.nextInt(7)) {
            case 0 -> PotionUtils.m_43549_(stack, Potions.f_43582_);
            case 1 -> PotionUtils.m_43549_(stack, Potions.f_43584_);
            case 2 -> PotionUtils.m_43549_(stack, Potions.f_43615_);
            case 3 -> PotionUtils.m_43549_(stack, Potions.f_43593_);
            // Durations are in ticks, so 160 is eight seconds and 80 is four, all at amplifier 0.
            case 4 -> setCustomArrowEffect(stack, MobEffects.f_19612_, 160, 0);
            case 5 -> setCustomArrowEffect(stack, MobEffects.f_19599_, 160, 0);
            case 6 -> setCustomArrowEffect(stack, MobEffects.f_19610_, 80, 0);
            default -> PotionUtils.m_43549_(stack, Potions.f_43593_);
        }
        return stack;
    }

    private static void setCustomArrowEffect(ItemStack stack, MobEffect effect, int durationTicks, int amplifier) {
        // A base potion is set first, then the custom effect list is written onto the same stack.
        PotionUtils.m_43549_(stack, Potions.f_43598_);
        PotionUtils.m_43552_(stack, List.of(new MobEffectInstance(effect, durationTicks, amplifier)));
    }

    private static void equipPiglinWeapon(Mob mob, String material, boolean canUseCrossbow) {
        // A piglin with iron-or-better material gets the crossbow half the time. Otherwise it gets
        // a sword, and a separate coin flip decides whether the sword is enchanted.
        if (canUseCrossbow && isIronOrBetterWeapon(material) && RANDOM.nextBoolean()) {
            equipCrossbow(mob);
            return;
        }
        equipWeapon(mob, material, RANDOM.nextBoolean());
    }

    private static void equipCrossbow(Mob mob) {
        mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42717_));
        mob.m_21409_(EquipmentSlot.MAINHAND, 0.05f);
        // The crossbow is paired with special arrows, which onLivingGetProjectile then supplies as
        // ammunition.
        mob.m_8061_(EquipmentSlot.OFFHAND, randomSpecialArrowStack());
        mob.m_21409_(EquipmentSlot.OFFHAND, 0.0f);
    }

    private static void equipWeapon(Mob mob, String material, boolean fireAspect) {
        ItemStack stack = WorldTierGear.sword(material);
        // WorldTierGear may return an empty stack for a material, in which case the mob keeps its
        // current main hand.
        if (stack.m_41619_()) return;
        if (fireAspect) {
            // The enchantment is added at level 2, and only when the caller's flag is true.
            stack.m_41663_(Enchantments.f_44981_, 2);
        }
        mob.m_8061_(EquipmentSlot.MAINHAND, stack);
        mob.m_21409_(EquipmentSlot.MAINHAND, 0.05f);
    }

    private static void equipArmor(Mob mob, String selector, boolean randomizeSlots) {
        if (randomizeSlots) {
            equipRandomizedArmor(mob, selector);
            return;
        }
        // A single roll sets all four slots to the same material, and "none" leaves the existing
        // armor untouched.
        String material = WorldTierGear.rollArmor(selector, RANDOM);
        if ("none".equals(material)) return;
        mob.m_8061_(EquipmentSlot.HEAD, WorldTierGear.armor(material, EquipmentSlot.HEAD));
        mob.m_8061_(EquipmentSlot.CHEST, WorldTierGear.armor(material, EquipmentSlot.CHEST));
        mob.m_8061_(EquipmentSlot.LEGS, WorldTierGear.armor(material, EquipmentSlot.LEGS));
        mob.m_8061_(EquipmentSlot.FEET, WorldTierGear.armor(material, EquipmentSlot.FEET));
        mob.m_21409_(EquipmentSlot.HEAD, 0.0f);
        mob.m_21409_(EquipmentSlot.CHEST, 0.0f);
        mob.m_21409_(EquipmentSlot.LEGS, 0.0f);
        mob.m_21409_(EquipmentSlot.FEET, 0.0f);
    }

    private static void equipRandomizedArmor(Mob mob, String selector) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            // Each slot rolls separately, and there is no "none" check here, so whatever stack
            // armor returns for the roll goes into the slot.
            String material = WorldTierGear.rollArmorSlot(selector, RANDOM);
            mob.m_8061_(slot, WorldTierGear.armor(material, slot));
            mob.m_21409_(slot, 0.0f);
        }
    }

    private static EliteAffix rollEliteAffix(int playerLevel, int tier, boolean boss, WorldTierData settings) {
        // Boss elite mode "off" or "on" decides outright for bosses. Other modes, or missing
        // settings, fall through to the level-based roll.
        if (boss && settings != null) {
            String mode = settings.getBossEliteMode();
            if ("off".equals(mode)) return null;
            if ("on".equals(mode)) return randomAffix();
        }
        if (playerLevel < 10) return null;
        // The level chance rises from 5% at level 10 to 10% at level 40 and stays there. At level
        // 25, progress is 0.5 and the chance is 7.5%. The tier's elite chance is used instead when
        // it is higher.
        double progress = Math.min(1.0, (playerLevel - 10) / 30.0);
        double levelChance = 0.05 + 0.05 * progress;
        double chance = Math.max(levelChance, SoulMath.worldTierEliteChance(tier));
        if (RANDOM.nextDouble() >= chance) return null;
        return randomAffix();
    }

    private static EliteAffix randomAffix() {
        EliteAffix[] values = EliteAffix.values();
        // Each of the four affixes has equal odds.
        return values[RANDOM.nextInt(values.length)];
    }

    private static ServerPlayer nearestPlayer(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return null;
        // 9216 is 96 squared. Starting the best distance just past the range lets any player
        // within range win the first comparison.
        double rangeSq = 9216.0;
        ServerPlayer nearest = null;
        double nearestDistanceSq = rangeSq + 1.0;
        for (ServerPlayer player : level.m_6907_()) {
            if (!EntityFilters.isSurvivalPlayer(player)) continue;
            double distanceSq = player.m_20280_(entity);
            // Players out of range, or not strictly closer than the current best, are skipped, so
            // on a tie the first player listed wins. Only survival players count.
            if (distanceSq > rangeSq || distanceSq >= nearestDistanceSq) continue;
            nearest = player;
            nearestDistanceSq = distanceSq;
        }
        return nearest;
    }

    // Falls back to the closest elite near the player when the damage source is not an elite itself.
    private static LivingEntity eliteAttacker(ServerPlayer player, Entity sourceEntity) {
        if (sourceEntity instanceof LivingEntity living && living.m_19880_().contains("oni_elite_mob")) {
            return living;
        }

        // The box reaches 8 in each direction, but the starting limit of 65 keeps only elites
        // within about 8.06 of the player, which trims the box corners.
        List<LivingEntity> nearby = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(8.0),
                candidate -> candidate.m_19880_().contains("oni_elite_mob")
        );
        LivingEntity nearest = null;
        double nearestDistanceSq = 65.0;
        for (LivingEntity entity : nearby) {
            double distanceSq = entity.m_20280_(player);
            if (distanceSq < nearestDistanceSq) {
                nearest = entity;
                nearestDistanceSq = distanceSq;
            }
        }
        return nearest;
    }

    private static String eliteAffix(LivingEntity entity) {
        // A missing key reads as an empty string. A mob tagged as elite without the stored id then
        // falls back to the per-affix tags, checked in enum order.
        String affix = entity.getPersistentData().m_128461_("oniEliteAffix");
        if (!affix.isEmpty()) return affix;
        for (EliteAffix value : EliteAffix.values()) {
            if (entity.m_19880_().contains("oni_elite_" + value.id)) {
                return value.id;
            }
        }
        return "";
    }

    private static void applySoulBurn(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A refresh keeps at least 80 ticks of burn but never shortens a longer one. The delay can
        // only drop, so repeated hits do not push back the next damage pulse.
        data.m_128405_("oniMobSoulBurnTicks", Math.max(data.m_128451_("oniMobSoulBurnTicks"), 80));
        data.m_128405_("oniMobSoulBurnDelay", Math.min(data.m_128441_("oniMobSoulBurnDelay") ? data.m_128451_("oniMobSoulBurnDelay") : 20, 20));
        player.m_20049_("oni_mob_soul_burning");
        player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                18, 0.25, 0.35, 0.25, 0.02);
    }

    private static void triggerFrostbound(LivingEntity attacker, ServerPlayer player) {
        CompoundTag data = attacker.getPersistentData();
        // The cooldown is 100 ticks. With now at 500 and readyAt at 600 the trigger is skipped; at
        // 600 it fires and sets readyAt to 700.
        int now = attacker.f_19797_;
        int readyAt = data.m_128451_("oniEliteFrostboundReadyAge");
        // The tick count is not saved and restarts at zero on a reload, so a ready age more than one
        // cooldown ahead is stale.
        if (now < readyAt && readyAt - now <= 100) return;
        data.m_128405_("oniEliteFrostboundReadyAge", now + 100);

        // Both effects last 80 ticks, which is less than the 100-tick cooldown, at amplifier 0
        // with the two trailing flags false.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                80, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_,
                80, 0, false, false));
        player.m_284548_().m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                26, 0.45, 0.45, 0.45, 0.03);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.45f, 0.75f);
    }

    private static void triggerSoulbound(LivingEntity attacker) {
        CompoundTag data = attacker.getPersistentData();
        int now = attacker.f_19797_;
        int readyAt = data.m_128451_("oniEliteSoulboundReadyAge");
        // The cooldown is set only after a heal, so hits taken at full health do not use it up. A
        // ready age more than one cooldown ahead is stale, left from before a reload.
        if ((now < readyAt && readyAt - now <= 80) || attacker.m_21223_() >= attacker.m_21233_()) return;

        int scaledLevel = data.m_128451_("oniMobScaleLevel");
        // The heal is 4 plus 0.2 per scaled level, capped at 12. Level 20 heals 8, level 40 and
        // above heals 12, and an elite with no stored level reads 0 and heals 4.
        float healing = (float) Math.min(12.0,
                4.0 + scaledLevel * 0.2);
        // Health is clamped to the maximum, so a heal near full health only tops the mob up.
        attacker.m_21153_(Math.min(attacker.m_21233_(), attacker.m_21223_() + healing));
        data.m_128405_("oniEliteSoulboundReadyAge", now + 80);
        if (attacker.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123746_, attacker.m_20185_(), attacker.m_20186_() + 1.0, attacker.m_20189_(),
                    24, 0.3, 0.45, 0.3, 0.03);
            level.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.35f, 0.65f);
        }
    }

    /**
     * Each affix has an id, used in tags, persistent data and the hurt handler's switch, and a
     * display name, used in the custom name and debug text.
     */
    private enum EliteAffix {
        BURNING("burning", "Burning"),
        FROSTBOUND("frostbound", "Frostbound"),
        SOULBOUND("soulbound", "Soulbound"),
        ASHEN("ashen", "Ashen");

        private final String id;
        private final String displayName;

        EliteAffix(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }
    }

    /**
     * Queue entry pairing a mob with its remaining delay and retry counts. processPending changes
     * the counters in place until it removes the entry.
     */
    private static final class PendingMob {
        private final LivingEntity entity;
        private int delayTicks;
        private int retryTicks;

        private PendingMob(LivingEntity entity, int delayTicks, int retryTicks) {
            this.entity = entity;
            this.delayTicks = delayTicks;
            this.retryTicks = retryTicks;
        }
    }
}

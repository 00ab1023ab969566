// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event directly; in Forge it extends LivingEvent, so LivingEvent listeners also receive
 * it.
 */
public class LivingGetProjectileEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack weapon;
    private ItemStack projectile;

    public LivingGetProjectileEvent(LivingEntity entity, ItemStack weapon, ItemStack projectile) {
        this.entity = entity;
        this.weapon = weapon;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public ItemStack getProjectileWeaponItemStack() {
        return weapon;
    }

    public ItemStack getProjectileItemStack() {
        return projectile;
    }

    public void setProjectileItemStack(ItemStack projectile) {
        this.projectile = projectile;
    }
}

// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    public float yBodyRot;
    public int deathTime;
    public int hurtTime;
    /**
     * Health starts at 20 for every type in this stub, unlike the game, which starts at the type's
     * max health attribute.
     */
    private float health = 20.0F;
    private boolean baby;
    private boolean leftHanded;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private boolean dead;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** Babies have half the size of their type. */
    @Override
    public float getBbWidth() { return super.getBbWidth() * (baby ? 0.5F : 1.0F); }

    @Override
    public float getBbHeight() { return super.getBbHeight() * (baby ? 0.5F : 1.0F); }

    public boolean isBaby() { return baby; }

    public void setBaby(boolean baby) { this.baby = baby; }

    public void setLeftHanded(boolean leftHanded) { this.leftHanded = leftHanded; }

    public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public ItemStack getMainHandItem() { return mainHand; }

    public ItemStack getOffhandItem() { return offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public float getHealth() { return health; }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    /**
     * Takes the damage on the server: posts LivingDamageEvent.Post with the amount taken, and at
     * zero health dies, posting LivingDeathEvent.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying()) {
            return false;
        }
        // The stub takes the amount as given, with no armor, resistance or invulnerability time,
        // all of which the game applies first.
        health = Math.max(0.0F, health - amount);
        hurtTime = 10;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (isDeadOrDying() && !dead) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            dead = true;
        }
    }
}

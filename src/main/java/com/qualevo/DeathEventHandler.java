package com.qualevo;

import com.qualevo.network.RagdollPacket;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hooks mob death and determines how the corpse should react: the
 * impulse is derived from how the mob died (melee, projectile, explosion,
 * fall or an unspecified source), the last damage taken, and small
 * randomization.
 *
 * LivingDamageEvent is only used to remember the last damage amount; the
 * push impulse itself is computed from the geometry at death.
 */
@EventBusSubscriber(modid = QualeVo.MODID)
public class DeathEventHandler {

    /**
     * Key in the entity's persistent data. Each damage event overwrites it, so at death it holds
     * only the last hit.
     */
    private static final String LAST_DAMAGE_KEY = "qualevo_last_damage";

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        // Post event: getNewDamage is the amount after all reductions, not the raw hit.
        event.getEntity().getPersistentData()
                .putFloat(LAST_DAMAGE_KEY, event.getNewDamage());
    }

    /**
     * LOWEST priority runs this after all higher-priority listeners of the death event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // The impulse is chosen on the server only; clients get it through the packet.
        if (entity.level().isClientSide) {
            return;
        }
        if (entity.getType() == EntityType.ENDER_DRAGON || entity.getType() == EntityType.WITHER) {
            return;
        }
        if (RagdollConfig.isBlacklisted(entity)) {
            return;
        }

        // A missing key reads as 0. Zero or negative values fall back to 6.0 so the impulse
        // formulas still give a mid-range push.
        float lastDamage = entity.getPersistentData().getFloat(LAST_DAMAGE_KEY);
        if (lastDamage <= 0.0F) {
            lastDamage = 6.0F;
        }

        DamageSource source = event.getSource();
        RandomSource random = entity.getRandom();

        // Mode codes: 0 environment or unknown, 1 melee, 2 projectile, 3 explosion, 4 fall. origin
        // stays zero except for explosions.
        byte mode;
        Vec3 impulse;
        Vec3 origin = Vec3.ZERO;
        Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);

        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            // Blast: push radially away from the explosion origin with a
            // small extra lift; the strength scales with the damage taken.
            mode = RagdollPacket.TYPE_EXPLOSION;
            Vec3 blast = source.getSourcePosition();
            if (blast == null && source.getEntity() != null) {
                blast = source.getEntity().position();
            }
            if (blast == null) {
                blast = center.add(0.0, -0.5, 0.0);
            }
            origin = blast;
            Vec3 radial = center.subtract(blast);
            // If the center sits on the blast point, push straight up rather than normalize a
            // near-zero vector.
            radial = radial.lengthSqr() < 1e-4 ? new Vec3(0.0, 1.0, 0.0) : radial.normalize();
            // Example: 10 damage gives 0.12 + 0.06 = 0.18. The 0.30 cap is reached at 30 damage.
            float blastPower = Mth.clamp(0.12F + lastDamage * 0.006F, 0.12F, 0.30F);
            impulse = radial.scale(blastPower).add(0.0, blastPower * 0.15, 0.0);

        } else if (source.is(DamageTypeTags.IS_FALL)) {
            // Slight downward recoil when hitting the ground.
            mode = RagdollPacket.TYPE_FALL;
            impulse = new Vec3(0.0, -0.15, 0.0);

        } else {
            Entity directEntity = source.getDirectEntity();
            Entity owner = source.getEntity();

            // A direct entity that is neither the victim nor the owner counts as a projectile.
            if (directEntity != null && directEntity != entity && directEntity != owner) {
                // Ranged attack: the body flies along the projectile's path
                // with a short, gentle starting speed.
                mode = RagdollPacket.TYPE_PROJECTILE;
                Vec3 shotDir = directEntity.getDeltaMovement();
                Vec3 dir;
                if (shotDir.lengthSqr() > 1e-4) {
                    dir = shotDir.normalize();
                } else {
                    // A projectile with almost no velocity falls back to the direction from the
                    // projectile to the victim.
                    dir = safeDirection(center.subtract(directEntity.position()), random);
                }
                // Example: 6 damage gives 0.076. Below about 1.7 damage the floor of 0.05 applies,
                // and above about 13.3 the cap of 0.12 applies.
                float launch = Mth.clamp(0.04F + lastDamage * 0.006F, 0.05F, 0.12F);
                impulse = dir.scale(launch).add(0.0, 0.015 + launch * 0.10, 0.0);

            } else if (owner != null) {
                // Melee blow (sword, punch, mob): flies from the attacker to
                // the victim, tiny lift.
                mode = RagdollPacket.TYPE_MELEE;
                Vec3 dir = entity.position().subtract(owner.position());
                // Flattened so height differences between attacker and victim do not tilt the
                // push. The lift is added separately.
                dir = new Vec3(dir.x, 0.0, dir.z);
                if (dir.lengthSqr() < 1e-4) {
                    Vec3 look = owner.getLookAngle();
                    dir = new Vec3(look.x, 0.0, look.z);
                }
                dir = safeDirection(dir, random);
                // Example: 6 damage gives 0.035 + 0.03 = 0.065. The cap of 0.10 is reached at 13
                // damage.
                float power = Mth.clamp(0.035F + lastDamage * 0.005F, 0.04F, 0.10F);
                impulse = dir.scale(power).add(0.0, 0.02 + power * 0.20, 0.0);

            } else if (source.getSourcePosition() != null
                    && center.distanceToSqr(source.getSourcePosition()) > 1e-4) {
                // Environmental hazard (cactus, ...): push away from the source.
                mode = RagdollPacket.TYPE_GENERIC;
                // The distance check guarantees a nonzero vector to normalize.
                Vec3 dir = center.subtract(source.getSourcePosition()).normalize();
                impulse = dir.scale(0.06).add(0.0, 0.015, 0.0);

            } else {
                // No clear source: gentle random upward lift.
                mode = RagdollPacket.TYPE_GENERIC;
                impulse = new Vec3((random.nextFloat() - 0.5F) * 0.05F,
                        0.020, (random.nextFloat() - 0.5F) * 0.05F);
            }
        }

        // Doubles are narrowed to floats for the packet.
        RagdollPacket packet = new RagdollPacket(entity.getId(), mode,
                (float) impulse.x, (float) impulse.y, (float) impulse.z,
                (float) origin.x, (float) origin.y, (float) origin.z);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet);
    }

    /** Uses the given direction or a random one if it is (almost) degenerate. */
    private static Vec3 safeDirection(Vec3 dir, RandomSource random) {
        // Degenerate input becomes a random horizontal unit vector.
        if (dir.lengthSqr() < 1e-4) {
            float angle = random.nextFloat() * Mth.TWO_PI;
            return new Vec3(Mth.cos(angle), 0.0, Mth.sin(angle));
        }
        return dir.normalize();
    }
}

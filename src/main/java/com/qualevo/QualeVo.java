package com.qualevo;

import com.qualevo.network.NetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * Ragdoll Mod entry point. Only the config and the network payloads are set
 * up here; the gameplay systems live in their respective event handlers.
 */
@Mod(QualeVo.MODID)
public class QualeVo {

    public static final String MODID = "qualevo";

    /**
     * A COMMON config is read on both sides: the server uses the blacklist, and the client uses
     * the cap and lifetime.
     */
    public QualeVo(IEventBus modEventBus, ModContainer modContainer) {
        // Register the common config so the player can tweak blacklist / caps /
        // lifetime from config/qualevo.toml.
        modContainer.registerConfig(ModConfig.Type.COMMON, RagdollConfig.SPEC, "qualevo.toml");

        // Register the network payloads on the mod-bus setup event.
        modEventBus.addListener(NetworkHandler::register);
    }
}

// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }

// Stand-in for NeoForge's Dist (host, not rebuilt).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}

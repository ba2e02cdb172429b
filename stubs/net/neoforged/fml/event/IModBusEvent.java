// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.fml.event;

/** Marks the events posted on a mod's own bus rather than the game bus. */
public interface IModBusEvent {}

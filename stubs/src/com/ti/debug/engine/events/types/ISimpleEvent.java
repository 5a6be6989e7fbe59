package com.ti.debug.engine.events.types;

/**
 * Stand-in for an engine event without data; its listeners are called on the engine's thread.
 */
public interface ISimpleEvent
{
    void addISimpleEventListener(ISimpleEventListener listener);

    void removeISimpleEventListener(ISimpleEventListener listener);
}

package com.ti.debug.engine.events.types;

/**
 * Stand-in for a listener of an engine event without data.
 */
public interface ISimpleEventListener
{
    void onEvent();
}

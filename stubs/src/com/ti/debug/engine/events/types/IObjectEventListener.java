package com.ti.debug.engine.events.types;

/**
 * Stand-in for a listener of an engine event that carries data.
 */
public interface IObjectEventListener<T>
{
    void onEvent(T data);
}

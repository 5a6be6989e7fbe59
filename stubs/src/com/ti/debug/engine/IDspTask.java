package com.ti.debug.engine;

/**
 * Stand-in for the debug engine's task of one target.
 */
public interface IDspTask
{
    IExpressionEvaluator getExpressionEvaluator();

    /** @return a new user handle on the target */
    IDspUser createDspUser();
}

package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/**
 * Stand-in for the debug engine's expression evaluator.
 */
public interface IExpressionEvaluator
{
    /**
     * Evaluates the expression on the engine's thread, then gives the listener the result. The
     * stand-in does not use the flag.
     * @throws com.ti.xpcom.XPCOMException when the expression cannot be taken at all
     */
    void requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener, boolean flag);
}

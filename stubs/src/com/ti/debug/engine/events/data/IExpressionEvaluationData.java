package com.ti.debug.engine.events.data;

/**
 * Stand-in for the result of an expression evaluation.
 */
public interface IExpressionEvaluationData
{
    /** @return null or empty on success, else why the evaluation failed */
    String getErrorMessage();
}

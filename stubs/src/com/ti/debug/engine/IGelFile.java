package com.ti.debug.engine;

/**
 * Stand-in for a GEL file loaded on the target.
 */
public interface IGelFile
{
    /** @return the path as it was loaded */
    String getName();

    boolean containsParserError();

    void dispose();
}

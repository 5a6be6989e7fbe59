package com.ti.debug.engine;

/**
 * Stand-in for a list of GEL files that the engine hands out.
 */
public interface IGelFiles
{
    int getCount();

    IGelFile getItem(int index);

    void dispose();
}

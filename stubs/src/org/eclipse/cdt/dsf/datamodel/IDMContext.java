package org.eclipse.cdt.dsf.datamodel;

/**
 * Stand-in for DSF's data model context: it belongs to a session and has parent contexts.
 */
public interface IDMContext
{
    String getSessionId();

    IDMContext[] getParents();
}

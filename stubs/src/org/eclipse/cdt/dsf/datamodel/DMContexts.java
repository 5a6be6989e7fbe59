package org.eclipse.cdt.dsf.datamodel;

/**
 * Stand-in for DSF's context utilities.
 */
public class DMContexts
{
    /** @return the context itself or its nearest ancestor of the given type, else null */
    public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> type)
    {
        if (ctx == null || type.isInstance(ctx))
        {
            return type.cast(ctx);
        }
        for (IDMContext parent : ctx.getParents())
        {
            V ancestor = getAncestorOfType(parent, type);
            if (ancestor != null)
            {
                return ancestor;
            }
        }
        return null;
    }
}

/*
 * Holds the context and node recycler that every handler shares. Availability defaults to false,
 * so CompositeHandler calls a handler from its list only if that handler overrides isAvailable.
 */
package unnamed;

import android.content.Context;

import com.jb.networkprotector.function.networkoptimization.accessibility.NodeRecycler;

public abstract class BaseHandler implements NodeFinder {
    protected final Context context;
    protected final NodeRecycler nodeRecycler;

    public BaseHandler(Context context, NodeRecycler nodeRecycler) {
        this.context = context;
        this.nodeRecycler = nodeRecycler;
    }

    public boolean isAvailable(){
        return false;
    }
}

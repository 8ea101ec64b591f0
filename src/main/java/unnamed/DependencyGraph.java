/*
 * Keeps a map from each node to its list of dependencies, and sort returns the nodes in dependency
 * order using a depth-first search, so each node comes after everything it depends on. sort reuses
 * one internal list, so the list it returns is overwritten by the next call. A cycle raises a
 * RuntimeException.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DependencyGraph<T> {

    public final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);
    public final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();
    private final ArrayList<T> sorted = new ArrayList<>();
    private final HashSet<T> visiting = new HashSet<>();

    public final void addNode(@NonNull final T node) {
        if (!graph.containsKey(node)) {
            // A new node gets a null list, which visit treats as having no dependencies. An
            // existing entry and its list are left as they are.
            graph.put(node, null);
        }
    }

    @Nullable
    public final List getDependencies(@NonNull T node) {
        return graph.get(node);
    }

    @NonNull
    public final ArrayList<T> sort() {
        sorted.clear();
        visiting.clear();

        for (int i = 0, size = graph.size(); i < size; i++) {
            visit(graph.keyAt(i), sorted, visiting);
        }
        return sorted;
    }

    private void visit(final T node, final ArrayList<T> sorted, final HashSet<T> visiting) {
        if (sorted.contains(node)) return;
        // The visiting set holds the nodes on the current recursion path. If A depends on B and B
        // depends on A, visiting A leads to B and then back to A, which is still in the set, so
        // the exception is thrown.
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);

        final ArrayList<T> dependencies = graph.get(node);
        if (dependencies != null) {
            for (int i = 0, size = dependencies.size(); i < size; i++) {
                visit(dependencies.get(i), sorted, visiting);
            }
        }

        visiting.remove(node);
        // A node is appended only after all of its dependencies, so if A depends on B the result
        // is [B, A].
        sorted.add(node);
    }

}

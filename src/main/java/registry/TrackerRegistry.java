/*
 * Keeps tracked items in one list shared through the static instance; add appends duplicates too,
 * and getItems returns that same list rather than a copy.
 */
package registry;

import java.util.ArrayList;
import java.util.Collection;

import session.TrackedItem;

/** The tracked items, read by viewability.RootViewTraverser through instance. */
public class TrackerRegistry {
    public static TrackerRegistry instance = new TrackerRegistry();

    private final ArrayList<TrackedItem> items = new ArrayList<>();

    public void add(TrackedItem item) {
        items.add(item);
    }

    public Collection<TrackedItem> getItems() {
        return items;
    }
}

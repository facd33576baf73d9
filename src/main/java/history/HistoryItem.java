/*
 * Immutable value read by HistoryStore.getItems and shown by HistoryListAdapter; time is epoch
 * milliseconds.
 */
package history;

/** One unlock: the app's package name and the time it was unlocked (ms). */
public class HistoryItem {

    public final String packageName;
    public final long time;

    public HistoryItem(String packageName, long time) {
        this.packageName = packageName;
        this.time = time;
    }
}

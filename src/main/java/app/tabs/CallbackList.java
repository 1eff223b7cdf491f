/*
 * Holds listeners in insertion order and hands each one to a callback. notifyEach iterates over a
 * copy, so a callback may add listeners without breaking the loop; listeners added that way are
 * reached on the next call.
 */
package app.tabs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackList<L> {
    public List<L> items;
    public CallbackList(){
        items = new ArrayList<L>();
    }

    public void notifyEach(Callback<L> callback) {
        Iterator<L> iterator = new ArrayList<L>(items).iterator();
        while (iterator.hasNext()) {
                callback.accept(iterator.next());
        }
    }

    public void add(L l) {items.add(l);}

    public static interface Callback<L> {
        public void accept(L obj);
    }
}

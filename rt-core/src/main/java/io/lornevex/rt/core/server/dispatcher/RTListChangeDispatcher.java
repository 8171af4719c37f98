/*
 * Turns list events into ListChange records of operation, item and index, each sent to the server
 * under one path, starting with an INIT that carries the whole list.
 */
package io.lornevex.rt.core.server.dispatcher;

import io.lornevex.rt.api.RTServer;
import io.lornevex.rt.api.observable.list.ListListener;
import io.lornevex.rt.api.observable.list.ObservableList;

public class RTListChangeDispatcher<T> implements ListListener<T> {

    private final RTServer server;
    private final String path;

    public RTListChangeDispatcher(String path, RTServer server, ObservableList<T> observable) {
        this.server = server;
        this.path = path;
        server.update(path, new ListChange(ListOp.INIT, observable.getList(), 0));
    }

    public static enum ListOp {
        INIT, APPEND, ADD, CLEAR, REPLACE, REMOVE
    }

    /**
     * Where an operation has no meaningful position or item, index is 0 or item is null: APPEND,
     * INIT and CLEAR use index 0, while CLEAR and REMOVE carry a null item.
     */
    public static class ListChange {
        public final ListOp op;
        public final Object item;
        public final int index;

        public ListChange(ListOp op, Object item, int index) {
            this.index = index;
            this.op = op;
            this.item = item;
        }
    }

    public void onAdd(T obj) {
        server.update(path, new ListChange(ListOp.APPEND, obj, 0));
    }

    public void onAdd(T obj, int index) {
        server.update(path, new ListChange(ListOp.ADD, obj, index));
    }

    public void onClear() {
        server.update(path, new ListChange(ListOp.CLEAR, null, 0));
    }

    public void onReplace(T obj, int index) {
        server.update(path, new ListChange(ListOp.REPLACE, obj, index));
    }

    /**
     * A REMOVE message holds only the index, so a receiver must track the list contents to know
     * which item went.
     */
    public void onRemove(int index) {
        server.update(path, new ListChange(ListOp.REMOVE, null, index));
    }
}

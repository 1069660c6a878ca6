package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/** Stand-in for a toolbar: a click on an item runs the item's operation, then tells the listeners. */
public class Toolbar extends Control {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** The user clicks the item: its operation (of the same key) runs first, then the listeners hear of the click. */
    public void itemClick(String itemKey) {
        getView().invokeOperation(itemKey);
        ItemClickEvent event = new ItemClickEvent(this, itemKey, itemKey);
        for (ItemClickListener listener : itemClickListeners) {
            listener.itemClick(event);
        }
    }
}

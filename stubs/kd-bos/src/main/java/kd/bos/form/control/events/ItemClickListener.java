package kd.bos.form.control.events;

/** Stand-in for the listener of a toolbar's item clicks. */
public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}

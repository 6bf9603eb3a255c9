package listener;

/** Click and long click on a list/recycler item, by position. */
public interface ItemClickListener {
    void onItemClick(int position);

    /** True when the long click was handled; default: not handled. */
    default boolean onItemLongClick(int position) {
        return false;
    }
}

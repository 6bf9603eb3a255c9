package s4;

/** Clicks in the valve list: on a valve item, and on its manual step button. */
public interface OnValveItemListener {
    void onItemClick(int position);

    void onValveStepClick(int position);
}

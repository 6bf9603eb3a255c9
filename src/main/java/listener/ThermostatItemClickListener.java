package listener;

/** Click on a thermostat in the heating screen's list, by position. */
@FunctionalInterface
public interface ThermostatItemClickListener {
    void onItemClick(int position);
}

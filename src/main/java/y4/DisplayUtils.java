package y4;

import android.content.Context;
import android.text.TextUtils;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.model.Manifold;

/**
 * Display names of thermostats, rooms and manifolds, and the icons of room marks.
 */
public class DisplayUtils {

    /** Room marks 0 (plain room) to 13, as set by RoomMarks: icon and grey icon. */
    private static final int[][] MARK_ICONS = {
            {R.drawable.icon_room, R.drawable.icon_room_grey},
            {R.drawable.icon_bedroom, R.drawable.icon_bedroom_grey},
            {R.drawable.icon_master_bedroom, R.drawable.icon_master_bedroom_grey},
            {R.drawable.icon_bedroom, R.drawable.icon_bedroom_grey},
            {R.drawable.icon_baby_room, R.drawable.icon_baby_room_grey},
            {R.drawable.icon_elder_room, R.drawable.icon_elder_room_grey},
            {R.drawable.icon_nanny_room, R.drawable.icon_nanny_room_grey},
            {R.drawable.icon_study_room, R.drawable.icon_study_room_grey},
            {R.drawable.icon_living_room, R.drawable.icon_living_room_grey},
            {R.drawable.icon_dining_room, R.drawable.icon_dining_room_grey},
            {R.drawable.icon_toilet, R.drawable.icon_toilet_grey},
            {R.drawable.icon_master_toilet, R.drawable.icon_master_toilet_grey},
            {R.drawable.icon_toilet, R.drawable.icon_toilet_grey},
            {R.drawable.icon_kitchen, R.drawable.icon_kitchen_grey},
    };

    /**
     * The name shown for a thermostat: its own name, else a default with its id
     * ("Sub-room 12" for a sub-room, sub_index 99, "Thermostat 12" otherwise).
     */
    public static String getThermostatName(int thermostatId, String name, boolean isSubRoom) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return MainApplication.getAppContext().getString(
                isSubRoom ? R.string.shared_subroom_default_name : R.string.shared_thermostat_default_name, thermostatId);
    }

    /** The name prefilled in the rename screen: the thermostat's own name, or "" when it has none. */
    public static String getEditName(String name, boolean isSubRoom) {
        return name == null ? "" : name;
    }

    /** Icon of a room mark; style 0 normal, 1 not chosen (grey), 2 chosen. Unknown marks: plain room. */
    public static int getMarkIcon(int mark, int style) {
        int[] icons = mark >= 0 && mark < MARK_ICONS.length ? MARK_ICONS[mark] : MARK_ICONS[0];
        return style == 1 ? icons[1] : icons[0];
    }

    /** The mark whose room name equals the given name (ignoring case and spaces around), 0 if none. */
    public static int getMarkByName(String name, Context context) {
        if (name == null) {
            return 0;
        }
        String[] names = context.getResources().getStringArray(R.array.shared_room_mark_names);
        for (int mark = 1; mark < names.length; mark++) {
            if (names[mark].equalsIgnoreCase(name.trim())) {
                return mark;
            }
        }
        return 0;
    }

    /** The room name of a mark ("Bedroom"). */
    public static String getMarkName(int mark, Context context) {
        String[] names = context.getResources().getStringArray(R.array.shared_room_mark_names);
        return mark >= 0 && mark < names.length ? names[mark] : names[0];
    }

    /** The name shown for a manifold: its own name, else "Manifold <id>". */
    public static String getManifoldName(Manifold manifold) {
        if (manifold == null) {
            return "";
        }
        if (!TextUtils.isEmpty(manifold.getName())) {
            return manifold.getName();
        }
        return MainApplication.getAppContext().getString(R.string.shared_manifold_default_name, manifold.getManifold_id());
    }
}

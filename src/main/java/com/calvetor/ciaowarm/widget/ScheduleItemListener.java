package com.calvetor.ciaowarm.widget;

/**
 * Events of one schedule row (HeatingItem, DHWItem, TankItem), passed on by ScheduleListView.
 */
public interface ScheduleItemListener {
    void onToggled(boolean on);

    void onClick();

    void onDelete();

    void onEdit();
}

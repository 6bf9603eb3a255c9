package com.calvetor.ciaowarm.activity.schedule;

import com.calvetor.model.Gateway;

/**
 * A page of the schedule drawer: the gateway it shows, its kind (0 heating, 1 hot water, 2 tank)
 * and the drawer's slide progress.
 */
public interface LoadingCallback {
    Gateway getGateway();

    int getType();

    void setProgress(float progress);
}

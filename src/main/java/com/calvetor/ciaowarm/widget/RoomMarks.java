/*
 * Presents thirteen room labels as a single-choice group and keeps the selection in chosenMark. A
 * click on a label calls selectMark with that label's array index, which stores the index plus one
 * and restyles every label through refreshMarks. setChosenMark takes the same one-based value, so
 * a stored 0 means that no room is chosen.
 */
package com.calvetor.ciaowarm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvetor.ciaowarm.R;

public class RoomMarks extends FrameLayout {
    View container;
    /**
     * Holds thirteen labels; each label's array index is the tag its click handler passes to
     * selectMark.
     */
    TextView[] markViews;

    /**
     * One-based index of the selected label, or 0 when none is selected; it starts at 0, so
     * nothing is highlighted after construction.
     */
    int chosenMark;
    public RoomMarks(Context context) {
        this(context, null);
    }
    /**
     * The dining room label is at index 8, so this stores a chosenMark of 9.
     */
    private void onDiningRoomClick(View v) {
        selectMark(8);
        return;
    }

    private void onToiletClick(View v) {
        selectMark(9);
        return;
    }

    /**
     * Restyles every label so that only the one at chosenMark - 1 shows white on blue and the rest
     * show dark grey on grey. A chosenMark of 0 or above 13 matches no index and leaves every
     * label grey.
     */
    private void refreshMarks() {
        for(int i = 0; i < markViews.length; i++) {
            if(i == chosenMark - 1) {
                markViews[i].setTextColor(getResources().getColor(R.color.ciaowarm_bg_white));
                markViews[i].setBackground(getResources().getDrawable(R.drawable.rounded_corner_text_blue));
            } else {
                markViews[i].setTextColor(getResources().getColor(R.color.ciaowarm_grey_dark));
                markViews[i].setBackground(getResources().getDrawable(R.drawable.rounded_corner_text_grey));
            }
        }
    }

    /**
     * Converts the zero-based tag to the stored one-based value; for example, tag 12 (kitchen)
     * stores 13.
     */
    private void selectMark(int tag) {
        chosenMark = tag + 1;
        refreshMarks();
    }

    private void onBedroomClick(View v) {
        selectMark(0);
        return;
    }

    private void onMasterBedroomClick(View v) {
        selectMark(1);
        return;
    }

    private void onMasterToiletClick(View v) {
        selectMark(10);
        return;
    }

    private void onSecToiletClick(View v) {
        selectMark(11);
        return;
    }

    private void onKitchenClick(View v) {
        selectMark(12);
        return;
    }

    private void onSecBedroomClick(View v) {
        selectMark(2);
        return;
    }

    private void onBabyRoomClick(View v) {
        selectMark(3);
        return;
    }

    private void onElderRoomClick(View v) {
        selectMark(4);
        return;
    }

    private void onNannyRoomClick(View v) {
        selectMark(5);
        return;
    }

    private void onStudyRoomClick(View v) {
        selectMark(6);
        return;
    }

    private void onLivingRoomClick(View v) {
        selectMark(7);
        return;
    }

    /**
     * Returns the one-based value, not the array index; 0 means no selection.
     */
    public int getChosenMark() {
        return chosenMark;
    }

    /**
     * Expects the same one-based value that getChosenMark returns, and the change is shown at once
     * through refreshMarks.
     */
    public void setChosenMark(int mark) {
        this.chosenMark = mark;
        refreshMarks();
    }

    public RoomMarks(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = LayoutInflater.from(context).inflate(R.layout.widget_room_marks, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        addView(container);
        // The order of these lookups fixes the number each room gets, so reordering them changes
        // the values that getChosenMark reports.
        markViews = new TextView[13];
        markViews[0] = container.findViewById(R.id.tvBedroom);
        markViews[1] = container.findViewById(R.id.tvMasterBedroom);
        markViews[2] = container.findViewById(R.id.tvSecBedroom);
        markViews[3] = container.findViewById(R.id.tvBabyRoom);
        markViews[4] = container.findViewById(R.id.tvElderRoom);
        markViews[5] = container.findViewById(R.id.tvNannyRoom);
        markViews[6] = container.findViewById(R.id.tvStudyRoom);
        markViews[7] = container.findViewById(R.id.tvLivingRoom);
        markViews[8] = container.findViewById(R.id.tvDiningRoom);
        markViews[9] = container.findViewById(R.id.tvToilet);
        markViews[10] = container.findViewById(R.id.tvMasterToilet);
        markViews[11] = container.findViewById(R.id.tvSecToilet);
        markViews[12] = container.findViewById(R.id.tvKitchen);

        // Each handler's tag equals the index of the label it is attached to.
        markViews[0].setOnClickListener(v -> onBedroomClick(v));
        markViews[1].setOnClickListener(v -> onMasterBedroomClick(v));
        markViews[2].setOnClickListener(v -> onSecBedroomClick(v));
        markViews[3].setOnClickListener(v -> onBabyRoomClick(v));
        markViews[4].setOnClickListener(v -> onElderRoomClick(v));
        markViews[5].setOnClickListener(v -> onNannyRoomClick(v));
        markViews[6].setOnClickListener(v -> onStudyRoomClick(v));
        markViews[7].setOnClickListener(v -> onLivingRoomClick(v));
        markViews[8].setOnClickListener(v -> onDiningRoomClick(v));
        markViews[9].setOnClickListener(v -> onToiletClick(v));
        markViews[10].setOnClickListener(v -> onMasterToiletClick(v));
        markViews[11].setOnClickListener(v -> onSecToiletClick(v));
        markViews[12].setOnClickListener(v -> onKitchenClick(v));
    }

}

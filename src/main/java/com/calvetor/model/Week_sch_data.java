/*
 * Holds a week schedule: an enable flag and a list of Week_data entries, each active on the days
 * whose bits 0 to 6 are set. checkSchClash tests a candidate entry against the others before it is
 * saved, getNextSchedule finds the next start after a given time, and getValidSchCount counts the
 * used slots. Times are minutes within a day, and an entry whose start is at or after its end runs
 * past midnight into the next day. clone copies the list entry by entry, so an edited copy leaves
 * the original untouched.
 */
package com.calvetor.model;

import java.util.ArrayList;
import java.util.List;

public  class Week_sch_data implements Cloneable{
    private boolean enable;
    /**
     * Created once; setData refills this same list instead of replacing it, so a reference from
     * getData stays valid.
     */
    private List<Week_data> data = new ArrayList<Week_data>();



    /**
     * The two demo entries share day bits 1 and 3, and their times overlap from 60 to 300, so
     * checkSchClash on either one against the other returns a clash.
     */
    public static Week_sch_data getDemoWeekSchData () {
        Week_sch_data rtn = new Week_sch_data();
        List<Week_data> dataFebRtn = rtn.getData ();
        Week_data weekData1 = new Week_data();
        weekData1.setDay ( 0b00011110 );
        weekData1.setEnable(false);
        weekData1.setMode ( 2 );
        weekData1.setStart_time ( 0 );
        weekData1.setEnd_time ( 300 );
        dataFebRtn.add ( weekData1 );
        Week_data weekData2 = new Week_data();
        weekData2.setDay ( 0b00001010 );
        weekData2.setEnable(false);
        weekData2.setMode ( 0 );
        weekData2.setStart_time ( 60 );
        weekData2.setEnd_time ( 400 );
        dataFebRtn.add ( weekData2 );
        rtn.setEnable ( true );
        return rtn;
    }


    /**
     * One occurrence of an entry on one day, with start and end counted in minutes from the start
     * of the week (day bit j times 1440 plus the entry's minutes).
     */
    private class SchCount{
        int weekMinStart;
        int weekMinEnd;
        int mode;

        private SchCount (int weekMinStart, int weekMinEnd, int mode) {
            this.weekMinStart = weekMinStart;
            this.weekMinEnd = weekMinEnd;
            this.mode = mode;
        }
    }

    /**
     * Returns {1, index, i} for the first clash found, where i is the clashing entry's list
     * position and index counts the positions up to and including i that are either editIndex or
     * have a day value from 1 to 127; returns {0,0,0} when there is no clash. For each day bit j
     * of the candidate it runs three tests: the other entry's overnight run from day j-1, a
     * same-day overlap, and the candidate's own overnight run into the other entry on day j+1. Day
     * bits wrap, so bit 6 and bit 0 count as adjacent days.
     */
    public int[] checkSchClash (Week_data data, int editIndex) {
        int index = 0;
        for (int i = 0; i < this.data.size (); i++) {
            if (i != editIndex) {
                if (this.data.get ( i ).getDay () >= 0b10000000 ||
                        this.data.get ( i ).getDay () <= 0) {
                    //都不可用或者非法，跳过
                } else {
                    index ++;

                    for (int j = 0; j < 7; j++) {
                        // The other entry runs past midnight from the day before: for example, if
                        // it runs 1320 to 120 on bit 2 and the candidate starts at 60 on bit 3,
                        // then 120 > 60 is a clash.
                        if ((data.getDay ()>> j &1) == 1 &&
                                (this.data.get ( i ).getDay ()>> (j +6)%7&1) == 1 &&
                                this.data.get ( i ).getStart_time () >= this.data.get ( i ).getEnd_time ()
                                ) {
                            //当前隔天输入
                            int endTime = this.data.get ( i ).getEnd_time ();
                            int startTime = data.getStart_time ();
                            if (endTime > startTime) {
                                return new int[]{1,index,i};
                            }
                        }
                        if ((data.getDay ()>> j &1) == 1 &&
                                (this.data.get ( i ).getDay ()>> j &1) == 1
                                ) {
                            //两个配置同一天
                            int newStart = data.getStart_time ();
                            int newEnd = data.getEnd_time ();
                            int otherStart = this.data.get ( i ).getStart_time ();
                            int otherEnd = this.data.get ( i ).getEnd_time ();
                            // An overnight end is moved past midnight by adding 1440, so that both
                            // ranges increase before the overlap test; for example 1320 to 120
                            // becomes 1320 to 1560.
                            if (newStart >= newEnd) {
                                newEnd += 24 * 60;
                            }
                            if (otherStart >= otherEnd) {
                                otherEnd += 24 * 60;
                            }
                            // The three conditions are: the new range starts inside the other,
                            // ends inside it, or covers it. For example, new 60 to 400 against
                            // other 0 to 300 clashes because 60 falls within [0, 300).
                            if ((newStart >= otherStart && newStart < otherEnd) ||
                                    (newEnd > otherStart && newEnd <= otherEnd) ||
                                    (newStart < otherStart && newEnd > otherEnd)) {
                                return new int[]{1,index,i};
                            }
                        }
                        // Only an overnight candidate can reach into the next day, where its end
                        // time is compared with the other entry's start.
                        if ((data.getDay ()>> j &1) == 1 &&
                                (this.data.get ( i ).getDay ()>> (j +1)%7&1) == 1){
                            //当前隔天开始
                            if (data.getStart_time () >= data.getEnd_time ()){
                                //隔天段
                                if (data.getEnd_time () > this.data.get ( i ).getStart_time ()){
                                    return new int[]{1,index,i};
                                }
                            }
                        }
                    }
                }
            } else {
                // The slot being edited is still counted, so index stays aligned with the
                // positions the user sees.
                index ++;
            }
        }
        return new int[]{0,0,0};
    }

    @Override
    public Object clone () {
        Object o = null;
        try {
            o = (Week_sch_data) super.clone ();
            ((Week_sch_data) o).data = new ArrayList<Week_data> ();

            if (this.data != null) {
                for (int i = 0; i < this.data.size (); i++) {
                    if (this.data.get ( i ) != null) {
                        ((Week_sch_data) o).data.add ( (Week_data) this.data.get ( i ).clone () );
                    } else {
                        ((Week_sch_data) o).data.add ( Week_data.initWeekData () );
                    }
                }
            }
            return o;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace ();
            return null;
        }
    }

    public List<Week_data> getData () {
        return data;
    }

    /**
     * Returns {day bit, start minute, end minute, mode} for the first occurrence that starts
     * strictly after weekDay*1440+minutes; if none does, it wraps round to the earliest occurrence
     * of the week, and it returns null when no enabled, used entry exists. The schedule's own
     * enable flag is not consulted. For example, with one entry on bits 1 and 3 running 60 to 400,
     * weekDay 1 and minutes 100 give 1540; the occurrences are at 1500 and 4380, so the result is
     * {3, 60, 400, mode}.
     */
    public int[] getNextSchedule (int weekDay,int minutes) {
        List<SchCount> list = new ArrayList<> ();
        if (this.data != null) {
            for (Week_data it : data) {
                if (it != null && it.isEnable ()) {
                    if (it != null && it.getDay () < 0b10000000) {
                        for (int j = 0; j < 7; j++) {
                            if (((it.getDay () >> j) & 0x1) == 1) {
                                int dayMinutesStart = j * 24 * 60;//天分钟
                                int startWeekMinutes = dayMinutesStart + it.getStart_time ();
                                int endWeekMinutes = dayMinutesStart + it.getEnd_time ();

                                SchCount schCount = new SchCount ( startWeekMinutes, endWeekMinutes, it.getMode () );
                                //插入
                                int insertAt = 0;
                                // Finds the insertion point after every start that is equal or
                                // smaller, so the list stays sorted by start, and equal starts
                                // keep the order in which they were added.
                                for (int l = 0; l < list.size (); l++) {
                                    if (list.get ( l ).weekMinStart > startWeekMinutes) {
                                        break;
                                    }
                                    insertAt++;
                                }
                                list.add ( insertAt, schCount );
                            }
                        }

                    }
                } else {
                    continue;
                }
            }
        }


        int rtnDay = 0;
        int rtnSch = 0;
        int endMinute = 0;
        int curMinutes = weekDay * 24 * 60 +  minutes;
        for (int i = 0; i < list.size (); i++) {
            if(list.get ( i ).weekMinStart > curMinutes){
                rtnDay = list.get ( i ).weekMinStart / (24 * 60);
                rtnSch = list.get ( i ).weekMinStart % (24 * 60);
                // Taken mod 1440, so an overnight end such as 120 comes back as a minute of the
                // following day.
                endMinute = list.get ( i ).weekMinEnd % (24 * 60);

                return new int[]{rtnDay,rtnSch,endMinute,list.get ( i ).mode};
            }
        }

        if (list.size ()!=0){
            int i = 0;
            rtnDay = list.get ( i ).weekMinStart / (24 * 60);
            rtnSch = list.get ( i ).weekMinStart % (24 * 60);
            endMinute = list.get ( i ).weekMinEnd % (24 * 60);

            return new int[]{rtnDay,rtnSch,endMinute,list.get ( i ).mode};
        }
        return null;
    }

    /**
     * Counts non-null entries with a day value below 0b10000000, whether enabled or not; unlike
     * checkSchClash, it also counts a day value of 0 or less.
     */
    public int getValidSchCount () {
        int index = 0;
        if (this.data != null) {
            for (Week_data it : this.data) {
                if (it != null && it.getDay () < 0b10000000) {
                    index++;
                }
            }
        }

        return index;
    }

    public boolean isEnable () {
        return enable;
    }

    /**
     * Copies the elements into the owned list; a null argument makes addAll throw
     * NullPointerException after the list has already been cleared.
     */
    public void setData (List<Week_data> data) {
        this.data.clear ();
        this.data.addAll ( data );
    }

    public void setEnable (boolean enable) {
        this.enable = enable;
    }
}

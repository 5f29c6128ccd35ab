/*
 * Each setter changes its field and then passes the whole object to
 * GreenDaoUtils.updateUserPropertyBean, so every change is written as a full row. Writing a field
 * directly, which code in this package can do, skips the store until the next setter call.
 * Incrementing a counter is a get followed by a set, for example setPic_taped(getPic_taped() + 1),
 * and costs one database write.
 */
package com.obtetro.coloringbynumber.database;

/**
 * Counters kept for the analytics user properties (the single row of the user_property table).
 * Callers change the kept instance from GreenDaoUtils.queryUserPropertyBean() through the setters
 * alone, so every setter stores the row at once.
 */
public class UserPropertyBean {
    int pic_taped;
    String open_date;
    int open_day;
    int reward_watched;
    int kouzhao_activity_state;

    public int getPic_taped() {
        return pic_taped;
    }

    public void setPic_taped(int pic_taped) {
        this.pic_taped = pic_taped;
        // Runs after the assignment, so the stored row holds the new value.
        GreenDaoUtils.updateUserPropertyBean(this);
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
        GreenDaoUtils.updateUserPropertyBean(this);
    }

    public int getOpen_day() {
        return open_day;
    }

    public void setOpen_day(int open_day) {
        this.open_day = open_day;
        GreenDaoUtils.updateUserPropertyBean(this);
    }

    public int getReward_watched() {
        return reward_watched;
    }

    public void setReward_watched(int reward_watched) {
        this.reward_watched = reward_watched;
        GreenDaoUtils.updateUserPropertyBean(this);
    }

    public int getKouzhao_activity_state() {
        return kouzhao_activity_state;
    }

    public void setKouzhao_activity_state(int kouzhao_activity_state) {
        this.kouzhao_activity_state = kouzhao_activity_state;
        GreenDaoUtils.updateUserPropertyBean(this);
    }
}

/*
 * Gson-mapped config entry for one key event. It names the ad type counter it watches and the
 * count num at which it fires. It also carries the name, alias and cvtype passed to the upload.
 */
package com.obtetro.coloringbynumber.KKMediation.keyevent;

public class KeyEventBean {
    /**
     *  adType  广告类型
     *            0 激励视频-展示
     *              1 激励视频-点击
     *              2 插屏-展示
     *              3 原生-展示
     *              4 插屏-点击
     *              5 原生-点击
     *              6 即时奖励
     */
    public int adType;
    /**
     * eventName 事件名
     */
    public String eventName;
    /**
     * 事件别名
     */
    public String pointName;
    /**
     * 次数
     */
    public int num;

    /**
     * Although private, Gson fills it by reflection from a "cvtype" key. When that key is absent
     * the field is null, and toString shows 'null'.
     */
    private String cvtype;//事件类型

    @Override
    public String toString() {
        return "KeyEventBean{" +
                "adType=" + adType +
                ", eventName='" + eventName + '\'' +
                ", pointName='" + pointName + '\'' +
                ", num=" + num +
                ", cvtype='" + cvtype + '\'' +
                '}';
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    /**
     * Compared with == against the stored count. Since the first counted show makes the count 1, a
     * num of 0 or below cannot match on that path.
     */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCvtype() {
        return cvtype;
    }

    public void setCvtype(String cvtype) {
        this.cvtype = cvtype;
    }
}

/*
 * Gson target for the token config, where tk is null when the key is absent.
 */
package com.obtetro.coloringbynumber.KKMediation.keyevent;

public class TkBean {
    private String tk;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}

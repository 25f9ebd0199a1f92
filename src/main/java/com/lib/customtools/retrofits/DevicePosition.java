/*
 * One device entry of the positions answer, filled by Gson from its code and device fields.
 */
package com.lib.customtools.retrofits;

public class DevicePosition {

    private String code;
    private String device;

    public String getCode() {
        return code;
    }

    public String getDevice() {
        return device;
    }
}

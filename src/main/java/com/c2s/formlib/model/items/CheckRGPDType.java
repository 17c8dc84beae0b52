/*
 * Lists check recurrence settings with integer keys 0 to 6, looked up by fromKey (null for an
 * unknown key), and derives a next check date from one of them.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.Date;

import util.DateUtils;

public enum CheckRGPDType {
    @JsonEnumDefaultValue None(0),
    Always(1),
    EveryDay(2),
    EveryWeek(3),
    EveryMonth(4),
    EveryYear(5),
    OneTime(6);

    private int mKey;

    CheckRGPDType(int key){
        mKey = key;
    }

    public int getKey(){return mKey;}

    public static CheckRGPDType fromKey(int key){
        for (CheckRGPDType type: CheckRGPDType.values() ) {
            if (type.getKey() == key){
                return type;
            }
        }
        return null;
    }

    /**
     * EveryDay, EveryWeek, EveryMonth and EveryYear pass "1d", "1w", "1m" and "1y" to
     * DateUtils.addPeriod; every other value, null included, passes an empty period.
     */
    public static Date getCheckDateWithRGPD(Date evalDate, CheckRGPDType checkRGPD){
        return DateUtils.addPeriod(
                evalDate,
                checkRGPD == CheckRGPDType.EveryDay ? "1d" : checkRGPD == CheckRGPDType.EveryMonth ? "1m" : checkRGPD == CheckRGPDType.EveryWeek ? "1w" : checkRGPD == CheckRGPDType.EveryYear ? "1y" : "");
    }
}

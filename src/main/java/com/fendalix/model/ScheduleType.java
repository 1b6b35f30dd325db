/*
 * Holds a schedule type's code and description as two strings.
 */
package com.fendalix.model;

class ScheduleType {
    public String scheduleTypeDesc;
    public String scheduleCodeType;
}

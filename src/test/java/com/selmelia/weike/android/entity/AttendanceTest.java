/*
 * Checks the Attendance entity's conversion to ContentValues, its column list, its rule for
 * showing step, calorie and distance data, and which timestamp it returns as request salt. The
 * show helper builds an entity from three strings, so each health-data case fits on one line.
 */
package com.selmelia.weike.android.entity;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private static boolean show(String step, String calorie, String distance) {
        Attendance a = new Attendance();
        a.setStep(step);
        a.setCalorie(calorie);
        a.setDistance(distance);
        return a.showHealthyData();
    }

    @Test
    public void toContentValuesWritesWholeSecondsNullAsNowAndReadAsOneOrZero() {
        Attendance a = new Attendance();
        // Month index 2 is the third month; the extra 789 ms must be dropped, because the stored
        // attTime string keeps whole seconds only.
        a.setAttTime(new Date(new GregorianCalendar(2016, 2, 1, 8, 5, 9).getTimeInMillis() + 789));
        a.setRead(true);
        // No date was set, so DATE is expected to hold the time of the call; a plain string
        // comparison against stamps taken before and after works because this format sorts in time
        // order.
        String before = DateUtils.date2StringBySecond(new Date());
        ContentValues v = a.toContentValues();
        String now = v.getAsString(Attendance.DATE);
        assertTrue(now.compareTo(before) >= 0 && now.compareTo(DateUtils.date2StringBySecond(new Date())) <= 0);
        assertEquals("2016-03-01 08:05:09", v.getAsString(Attendance.ATT_TIME));
        // The read flag is stored as integer 1, and as 0 once cleared.
        assertEquals(1, (int) v.getAsInteger(Attendance.IS_READED));
        a.setRead(false);
        assertEquals(0, (int) a.toContentValues().getAsInteger(Attendance.IS_READED));
    }

    @Test
    public void getAllColumnsListsTheQueryColumnsInOrder() {
        assertArrayEquals(new String[] {"user_id", "att_time", "att_type", "description", "is_readed", "date",
                "step", "calorie", "distance"}, Attendance.getAllColumns());
    }

    @Test
    public void showHealthyDataChecksStepThenCalorieThenDistance() {
        // Fields are checked in the order step, calorie, distance: one positive value is enough
        // even if later fields are null, while all zeros or null/empty give false.
        assertTrue(show("5", null, null));
        assertTrue(show("0", "3", null));
        assertTrue(show("0", "0", "7"));
        assertFalse(show("0", "0", "0"));
        assertFalse(show(null, "", null));
    }

    @Test
    public void showHealthyDataIsFalseForNonNumbers() {
        // A step that is not an integer, such as 12.5, gives false even though calorie and
        // distance are positive; an empty calorie before a positive distance does the same.
        assertFalse(show("12.5", "3", "3"));
        assertFalse(show("0", "", "5"));
    }

    @Test
    public void getRequestSaltUsesDateForWskAndAttTimeOtherwise() {
        Attendance a = new Attendance();
        a.setDate(new Date(1000L));
        a.setAttTime(new Date(2000L));
        // Type 1 returns the date value (1000); type 2 returns attTime (2000).
        a.setAttType(1);
        assertEquals(1000L, a.getRequestSalt());
        a.setAttType(2);
        assertEquals(2000L, a.getRequestSalt());
    }
}

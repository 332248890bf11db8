/*
 * Takes two time readings and asserts that they fall on the same day of the month. If the test
 * runs across midnight, the readings differ and the assertion fails.
 */
package app.data;

import org.junit.Assert;
import org.junit.Test;

import java.util.Calendar;

public class DayChangeWatcher {

    @Test
    public void checkDayChanged(){
        long dateTaken= System.currentTimeMillis();
        System.currentTimeMillis();
        Calendar dateBefore= Calendar.getInstance();
        dateBefore.setTimeInMillis(dateTaken);

        Calendar now= Calendar.getInstance();

        // Despite its name, dayChanged is true when the day has not changed. The following if sets
        // it false only when the days differ.
        boolean dayChanged = now.get(Calendar.DAY_OF_MONTH) == dateBefore.get(Calendar.DAY_OF_MONTH);
        if(now.get(Calendar.DAY_OF_MONTH)!= dateBefore.get(Calendar.DAY_OF_MONTH)){
            int differenceInDays = now.get(Calendar.DAY_OF_MONTH)-dateBefore.get(Calendar.DAY_OF_MONTH);
            dayChanged = false;

        }

        Assert.assertTrue(dayChanged);
    }

}

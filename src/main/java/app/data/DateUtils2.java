package app.data;

import android.content.ContentResolver;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

    private DateUtils2(){

    }


    public static String formatTime(Date d){
        // hh is 12-hour, followed by the a marker, e.g. "02:05 PM". The default locale
        // and time zone apply. A new formatter per call keeps SimpleDateFormat instances unshared
        // across threads.
        SimpleDateFormat sf = new SimpleDateFormat("hh:mm a");
        return sf.format(d);
    }


    public static String nowMillisString(){
        return String.valueOf(System.currentTimeMillis());
    }

    public static String nowPlusTwoSecondsString(){
        // Two seconds ahead of now, in milliseconds as a decimal string; e.g. a clock of 1000
        // gives "3000".
        return String.valueOf(System.currentTimeMillis() + (2 * 1000));
    }


    public static String formatDateTime(Date d){
        // The same 12-hour plus marker pattern as formatTime, preceded by month, day and year.
        SimpleDateFormat sf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
        return sf.format(d);
    }

    /**
     * The same year and day of the year returns the time, and the day before today returns
     * "Yesterday " with its trailing space. Any other day, a later one included, returns
     * "yyyy MM dd".
     */
    public static String formatRelativeDay(long millis){
        Calendar dateTaken = Calendar.getInstance();
        dateTaken.setTimeInMillis(millis);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if(now.get(Calendar.YEAR)== dateTaken.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)== dateTaken.get(Calendar.DAY_OF_YEAR)){//today
            return (String) DateFormat.format("hh:mm aa", dateTaken);
        }else if(yesterday.get(Calendar.YEAR)== dateTaken.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR)== dateTaken.get(Calendar.DAY_OF_YEAR)){//yesterday
            return "Yesterday ";
        }else if (now.get(Calendar.DAY_OF_MONTH )- dateTaken.get(Calendar.DAY_OF_MONTH)>1){//more than 1 day
            return DateFormat.format("yyyy MM dd", dateTaken).toString();
        }else
            return DateFormat.format("yyyy MM dd", dateTaken).toString();
    }


    public static String formatDuration(long d1,long d2){

        // Argument order does not matter. Example: 3,725,000 ms is 1 h 2 min 5 s and yields "1
        // hour 2 minutes". 90,061,000 ms is 1 d 1 h 1 min 1 s and yields "1 day 1 hour".
        long millis = Math.abs(d1- d2);
        long values = millis/1000;
        int days =(int) (values/(24*60*60));
        long restHours = values % (24*60*60);

        int hours = (int) (restHours/(60*60));
        long restMinutes = restHours % (60*60);

        int minutes = (int) (restMinutes/60);
        int seconds = (int) (restMinutes%60);

        StringBuffer sb = new StringBuffer();

        if(days > 0){
            sb.append(days);
            sb.append(" day");
            if(days>1)
                sb.append("s ");
            else
                sb.append(" ");
        }

        if(hours > 0){
            sb.append(hours);
            sb.append(" hour");
            if(hours>1)
                sb.append("s ");
            else
                sb.append(" ");
        }

        // Minutes appear only under a day, and seconds only under an hour. A gap under one second
        // gives "".
        if(days == 0) {
            if (minutes > 0) {
                sb.append(minutes);
                sb.append(" minute");
                if (minutes > 1)
                    sb.append("s ");
                else
                    sb.append(" ");

            }

            if (hours == 0 && seconds > 0) {
                sb.append(seconds);
                sb.append(" second");
                if (seconds > 1)
                    sb.append("s ");
                else
                    sb.append(" ");

            }
        }



        // Drops the space left after the last unit.
        return sb.toString().trim();
    }


    /*
     * @return the current time in milliseconds since Jan. 1, 1970
     */
    public static long currentTimeMillis (){
        return System.currentTimeMillis();
    }


    /**
     * check whether a long time matches today's date.
     * @param longTime
     * @return true for same day, false for current date is one day/ multiple days older or newer than this date.
     */

    public static boolean isSameDay(long longTime){
        Calendar beforeCal= Calendar.getInstance();
        beforeCal.setTimeInMillis(longTime);

        Calendar nowCal= Calendar.getInstance();
        // As in formatRelativeDay's today check, the year and the day of the year are compared.
        if(nowCal.get(Calendar.YEAR)!= beforeCal.get(Calendar.YEAR) || nowCal.get(Calendar.DAY_OF_YEAR)!= beforeCal.get(Calendar.DAY_OF_YEAR)){
            int differenceInDays= nowCal.get(Calendar.DAY_OF_MONTH)-beforeCal.get(Calendar.DAY_OF_MONTH);
            return false;
        }
        return true;
    }

    /**
     * Stub that always returns false.
     */

    private static boolean isContactRecordPresent(ContentResolver contentResolver,long deviceContactid, String lookupKey){
     return false;
    }


}

package com.solmetro.launcher;

import com.solmetro.launcher.util.Logger;

import java.util.HashSet;

public class CoachMarks {

    /**
     * Ids of coach marks already seen. Null until first loaded from the config store.
     */
    private static HashSet<Integer> coachMarks;

    /**
     * Resets all the coach marks.
     */
    public synchronized static void reset() {
        coachMarks = new HashSet<Integer>();

        save();
    }

    /**
     * Saves coach marks to config
     */
    private static void save() {

        // Nothing is saved while the set is still null. A failed save is only logged.
        HashSet<Integer> coachMarksToSave = coachMarks;
        if (coachMarksToSave != null) {
            boolean isSuccessful = LauncherConfigStore.saveCoachMarksSeen(coachMarksToSave);
            if (!isSuccessful) Logger.warn(CoachMarks.class, "LAUNCHER_LIB", "Can't save coach marks");
        }
    }

    /**
     * Gets the <code>HashSet</code> of coach marks contained in the config.
     *
     * @return the coach marks already seen
     */
    private static HashSet<Integer> getCoachMarkSet() {
        if (coachMarks == null) {
            coachMarks = LauncherConfigStore.getCoachMarksSeen();
            // When the store returns null, reset() installs an empty set and saves it, so every
            // coach mark shows again. reset() takes the same reentrant class lock.
            if (coachMarks == null) {
                Logger.warn(CoachMarks.class, "LAUNCHER_LIB", "Can't load coach marks, resetting");
                reset();
            }
       }

        return coachMarks;
    }

    /**
     * Marks a coach mark as Shown
     *
     * @param coachMark Coach mark id to mark as shown
     */
    public synchronized static void markShown(int coachMark) {
        // Saves only when the id was newly added, so marking a seen id again writes nothing.
        if (getCoachMarkSet().add(coachMark)) save();
    }

    /**
     * Determine if a coach mark should be shown
     *
     * @param coachMark Coach mark id to check
     * @return True, if the coach mark should be shown
     */
    public synchronized static boolean shouldShow(int coachMark) {
        return !getCoachMarkSet().contains(coachMark);
    }
}

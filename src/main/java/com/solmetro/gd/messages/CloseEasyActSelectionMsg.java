/*
 * Carries one boolean, set only by the constructor and read through getSelected; toString returns
 * a fixed label.
 */
package com.solmetro.gd.messages;

public class CloseEasyActSelectionMsg
{
    private boolean selected = false;

    public CloseEasyActSelectionMsg(boolean selected)
    {
        this.selected = selected;
    }

    public boolean getSelected()
    {
        return selected;
    }
    
    @Override
    public String toString()
    {
        return "CloseEasyActSelectionMsg";
    }
}

/*
 * Describes five onboarding screens, each as an icon drawable plus title, description and
 * clarification string resource ids, read back through plain getters.
 */
package com.dravenex.enums;

import com.dravenex.sl2_bb.R;

import java.io.Serializable;

public enum OnboardingScreen implements Serializable{
    FIRST_SCREEN(R.drawable.dravenex_logo, R.string.textWelcome, R.string.textTM, R.string.textLetsGetStarted),
    SECOND_SCREEN(R.drawable.secure_msg_icn, R.string.textSecureSms, R.string.textInfoSecureSMS, R.string.textClarificationSecureSMS),
    THIRD_SCREEN(R.drawable.secure_call_icn, R.string.textSecureCalls, R.string.textInfoSecureCalls, R.string.textClarificationSecureCalls),
    /**
     * The fourth and fifth screens pass 0 as their clarification. 0 is never a valid Android
     * resource id, so code showing these screens must test for it before resolving the string.
     */
    FOURTH_SCREEN(R.drawable.mbn_number_icn, R.string.textMobileBussinesNumber, R.string.textInfoBusinessNumber, 0),
    FIFTH_SCREEN(R.drawable.employee_privacy_icn, R.string.textEmployeePrivacy, R.string.textInfoEmployeePrivacy, 0);

    private int icon;
    private int title;
    private int description;
    private int clarification;

    /**
     * The arguments follow the order icon, title, description, clarification, matching each
     * constant's list.
     */
    OnboardingScreen(int icon, int title, int description, int clarification){
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.clarification = clarification;
    }

    public int getIcon() {
        return icon;
    }

    public int getDescription() {
        return description;
    }

    public int getClarification() {
        return clarification;
    }

    public int getTitle() {
        return title;
    }
}

package com.solmetro.launcher.button;

/** Rules that hold back button actions. */
public class ActionGuards {

    public interface ActionGuard {
        boolean allows(ButtonAction action);
    }

    /** Lets alpha changes run only toward one level, e.g. keeps the button opaque. */
    public static class OpaqueActionGuard implements ActionGuard {
        private final ChangeButtonAlphaAction.AlphaLevel level;

        public OpaqueActionGuard(ChangeButtonAlphaAction.AlphaLevel level) {
            this.level = level;
        }

        @Override
        public boolean allows(ButtonAction action) {
            return !(action instanceof ChangeButtonAlphaAction)
                    || ((ChangeButtonAlphaAction) action).getTargetAlpha() == level;
        }
    }
}

/*
 * Holds the outcome of resolving an Intent: the request data, the matched service, the service and
 * activity targets, and the Intent itself, all in final fields. The private constructor is called
 * only from Builder.build, which replaces null target lists with empty ones. Both target lists are
 * therefore never null, while the other fields may be. Both target kinds share the Target2 base,
 * so they can sit in one list and be told apart with isService.
 */
package com.solmetro.gd.service;

import android.content.Intent;

import com.solmetro.gd.GDServiceDetail;

import java.util.Collections;
import java.util.List;

public class ServiceResolution
{

    public final List<ActivityTarget> activityTargets;
    public final IntentHolder intentHolder;
    public final ResolvedData resolver;
    public final List<ServiceTarget> serviceTargets;
    public final Match match;

    private ServiceResolution(ResolvedData resolver, Match match, List<ServiceTarget> serviceTargets, List<ActivityTarget> activityTargets, IntentHolder intentHolder) {
        this.resolver = resolver;
        this.match = match;
        this.serviceTargets = serviceTargets;
        this.activityTargets = activityTargets;
        this.intentHolder = intentHolder;
    }

    /**
     * Target2's constructor is private, so only classes nested in ServiceResolution can extend it;
     * label is the text shown in the list dialog.
     */
    public static abstract class Target2 {
        public final String label;

        private Target2(String label) {
            this.label = label;
        }

        /**
         * True for ServiceTarget and false for ActivityTarget, which lets callers branch on the
         * kind of target without instanceof.
         */
        public abstract boolean isService();
    }

    public static class ActivityTarget extends Target2 {
        /**
         * ServiceResolver puts the activity's package name in label and its class name here;
         * TargetLauncher pairs the two into a ComponentName.
         */
        public final String className;

        ActivityTarget(String label, String className) {
            super(label);
            this.className = className;
        }

        public boolean isService() {
            return false;
        }
    }

    public static class ServiceTarget extends Target2 {
        /**
         * Every ServiceTarget from one resolution shares the same Match, and its label holds the
         * provider address.
         */
        public final Match match;

        ServiceTarget(Match match, String label) {
            super(label);
            this.match = match;
        }

        @Override
        public boolean isService() {
            return true;
        }
    }

    /**
     * serviceDetail supplies the identifier, version and type used to look up providers, and
     * fallbackIds lists provider identifiers tried in order to pick a single preferred provider.
     */
    public static class Match {
        public final boolean required;
        public final String identifier;
        public final GDServiceDetail serviceDetail;
        public final String[] fallbackIds;

        Match(GDServiceDetail serviceDetail, String identifier, String[] fallbackIds, boolean required) {
            this.serviceDetail = serviceDetail;
            this.identifier = identifier;
            this.fallbackIds = fallbackIds;
            this.required = required;
        }
    }

    public static class ResolvedData {
        /**
         * ServiceResolver stores a Map with a url key here and leaves values null;
         * ServiceResolver.match also accepts a bare String.
         */
        public final Object data;
        public final String[] values;

        public ResolvedData(Object data, String[] values) {
            this.data = data;
            this.values = values;
        }
    }

    public static class IntentHolder {
        public final Intent intent;

        IntentHolder(Intent intent) {
            this.intent = intent;
        }
    }

    /**
     * Each with method overwrites its field and returns this for chaining; unset fields stay null,
     * except the two target lists, which build fills in.
     */
    public static class Builder {
        private IntentHolder intentHolder;
        private List<ActivityTarget> activityTargets;
        private List<ServiceTarget> serviceTargets;
        private Match match;
        private ResolvedData resolver;

        public Builder() {
        }

        public Builder withServiceTargets(List<ServiceTarget> serviceTargets) {
            this.serviceTargets = serviceTargets;
            return this;
        }

        public ServiceResolution.Builder withResolver(ResolvedData resolver) {
            this.resolver = resolver;
            return this;
        }

        public ServiceResolution.Builder withMatch(Match match) {
            this.match = match;
            return this;
        }

        public ServiceResolution.Builder withActivityTargets(List<ActivityTarget> activityTargets) {
            this.activityTargets = activityTargets;
            return this;
        }

        public ServiceResolution.Builder withIntentHolder(IntentHolder intentHolder) {
            this.intentHolder = intentHolder;
            return this;
        }

        public ServiceResolution build() {
            if (serviceTargets == null) {
                // Collections.emptyList is immutable and shared, so adding to these lists throws
                // UnsupportedOperationException.
                serviceTargets = Collections.emptyList();
            }
            if (activityTargets == null) {
                activityTargets = Collections.emptyList();
            }
            return new ServiceResolution(resolver, match, serviceTargets, activityTargets, intentHolder);
        }

    }

}

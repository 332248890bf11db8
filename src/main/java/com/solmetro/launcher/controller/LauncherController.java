/*
 * Builds the launcher's item lists from the installed-app repository and publishes them after
 * policy and entitlement filtering. When the repository changes, each AppInfo is expanded into
 * SectionEntry rows by getDisplayOrder. prepareLaunchActions turns those rows into launch items
 * and section items, adjusts the app store, UEM and Protect entries, and hands both lists to a
 * LaunchUpdater that pushes them into launchAdapter and sectionHolder. The cached sections list
 * lets onPoliciesUpdated rebuild without rereading the repository. getInstance creates one
 * instance lazily, and every call to it also fetches policies, refreshes the repository and
 * requests the app store type.
 */
package com.solmetro.launcher.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.launcher.LauncherConfigStore;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.data.ItemsSource;
import com.solmetro.launcher.data.LaunchAdapter;
import com.solmetro.launcher.data.LaunchAdapterData;
import com.solmetro.launcher.data.LaunchRepository;
import com.solmetro.launcher.data.SectionView;
import com.solmetro.launcher.launchpad.model.Converter;
import com.solmetro.launcher.launchpad.model.SectionedItem;
import com.solmetro.launcher.marker.MarkerService;
import com.solmetro.launcher.ordering.DefaultOrdering;
import com.solmetro.launcher.ordering.ItemsCallback;
import com.solmetro.launcher.ordering.LocalOrderingStore;
import com.solmetro.launcher.ordering.OrderComparator;
import com.solmetro.launcher.ordering.OrderingProvider;
import com.solmetro.launcher.ordering.OrderingSyncManager;
import com.solmetro.launcher.policy.AppStoreInterceptor;
import com.solmetro.launcher.policy.EntitlementManager;
import com.solmetro.launcher.policy.PolicyListener;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.util.AppUtils;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.GdServiceUtils;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.webapps.WebAppsCallback;
import com.solmetro.launcher.webapps.WebAppsManager;
import com.solmetro.launcher.webapps.model.WebAppsResponse.AppStoreType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class LauncherController implements PolicyListener, WebAppsCallback {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed controller.
     */
    private static volatile LauncherController instance;

    private final Context context;

    private final AppRepository repository;

    private final SectionView sectionView;
    private final OrderingSyncManager sectionModel;

    /**
     * Keeps MarkerService markers as policy values: reads go to getValue, deletions to
     * removeRemotePolicy and writes to uploadValue. The store reads policyChecker only when a
     * marker is touched, so the field just has to be assigned before that happens.
     */
    private final MarkerService policyObserver = new MarkerService(new MarkerService.MarkerStore() {
        @Override
        public String getMarker(String key) {
            return LauncherController.this.policyChecker.getValue(key);
        }

        @Override
        public void deleteMarker(String key) {
            LauncherController.this.policyChecker.removeRemotePolicy(key);
        }

        @Override
        public void saveMarker(String key, String value) {
            LauncherController.this.policyChecker.uploadValue(key, value);
        }
    });

    private LaunchRepository sectionHolder;
    private LaunchAdapter launchAdapter;
    /**
     * SectionEntry list from the last repository build; null until the first refreshSections, then
     * reused by onPoliciesUpdated.
     */
    private List<SectionEntry> sections;
    /**
     * Item from updateAppStatus whose package matched one of the two client packages; the UEM and
     * MISSING store types build their app store item from its package name.
     */
    private LaunchItem uemApp = null;

    private PolicyManager policyChecker;
    private AppStoreInterceptor entitlementChecker;

    /**
     * Starts as the immediate updater so the first publish reaches the adapter synchronously; that
     * updater then swaps itself for the batching one.
     */
    private LaunchUpdater launchUpdater = new ImmediateLaunchUpdater();
    private OrderingProvider sectionOrder = new DefaultOrdering();

    /**
     * Written by updateAppStatus and read by the ACCESS case of updateAppstoreSection, so
     * updateAppStatus has to run first.
     */
    private boolean accessInstalled = false;
    private boolean googlePlayInstalled;
    /**
     * Static, so the first controller reads the label from the package manager once for the whole
     * process.
     */
    private static String appLabel;

    private interface LaunchUpdater {
        void publish(ArrayList<LaunchItem> updated,ArrayList<LaunchItem> allSections);
    }

    private class ImmediateLaunchUpdater implements LaunchUpdater {
        @Override
        public void publish(ArrayList<LaunchItem> updated,ArrayList<LaunchItem> allSections) {
            publishLaunchData(updated, allSections);
            // From now on every publish goes through the main-thread handler.
            launchUpdater = new DelayedLaunchUpdater();
        }
    }

    /**
     * Merges publishes: each call overwrites the pending lists and reposts one runnable on the
     * main looper. If two rebuilds happen before the looper runs, only the second pair of lists
     * reaches publishLaunchData.
     */
    private class DelayedLaunchUpdater implements LaunchUpdater {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private ArrayList<LaunchItem> pendingLaunchItems = null;
        private ArrayList<LaunchItem> pendingSections = null;
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                publishLaunchData(pendingLaunchItems,pendingSections);
            }
        };

        @Override
        public void publish(ArrayList<LaunchItem> updated, ArrayList<LaunchItem> allSections) {
            // We want to batch all launch updates.
            pendingLaunchItems = updated;
            pendingSections = allSections;
            // Removing the queued runnable before posting keeps at most one refresh pending.
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    @Override
    public void onWebAppsLoaded(List<LaunchItem> list) {
        // Receives the result of the loadWebApps call made in requestPolicies and hands the list
        // straight to the adapter.
        launchAdapter.setWebAppItems(list);
    }

    /**
     * Answers true when a descriptor is to be dropped, that is, when it fails the policy check or,
     * having passed it, fails the entitlement check. It is only passed to
     * CollectionUtils.filterOut.
     */
    private class PolicyFilter implements CollectionUtils.Predicate2<AppDescriptor> {
        @Override
        public Boolean apply(AppDescriptor descriptor) {
            if (!policyChecker.isPolicyAllowed(descriptor)) {
                Logger.debug(PolicyManager.class, "Section " + descriptor + " not permitted due to policies.");
                return true;
            } else if (!entitlementChecker.isAllowed(descriptor)) {
                Logger.debug(PolicyManager.class, "Section " + descriptor + " not permitted. Current user ain't entitled for this feature.");
                return true;
            }
            return false;
        }
    }

    private LauncherController(Context context, AppRepository repository, PolicyManager policyChecker, AppStoreInterceptor entitlementChecker) {
        this.context = context;
        this.googlePlayInstalled = AppUtils.isGooglePlayInstalled(context);
        this.repository = repository;

        // On each repository change the sections are rebuilt at once and then policies are
        // fetched; onPoliciesUpdated later rebuilds again from the cached sections.
        this.repository.addListener(new ListenableSource.Listener<AppInfo>() {
            @Override
            public void onChanged(Collection<AppInfo> items) {
                Logger.info(LauncherController.class, "LAUNCHER_LIB", "Application repository has changed. Prepare section data.");
                refreshSections(items);
                Logger.info(LauncherController.class, "LAUNCHER_LIB", "Prepare section data.");
                LauncherController.this.policyChecker.fetchPolicies();
            }
        });

        LocalOrderingStore orderingProvider = new LocalOrderingStore();

        sectionHolder = new LaunchRepository();

        this.policyChecker = policyChecker;
        this.policyChecker.setListener(this);

        this.entitlementChecker = entitlementChecker;
        this.entitlementChecker.setListener(this);

        // The converter reads sectionModel at call time, so it only needs sectionModel, which is
        // assigned further down, to be set before the view converts anything.
        sectionView = new SectionView(new Converter<SectionedItem, LaunchItem>() {
            @Override
            public List<SectionedItem> convert(final Collection<LaunchItem> items) {
                return sectionModel.convert(items);
            }
        });

        // Connects the pieces: items from itemSource go to sectionModel, and the source's listener
        // pushes changed items into sectionView.
        ItemsSource itemSource = new ItemsSource(new ItemsCallback<LaunchItem>() {
            @Override
            public void accept(List<LaunchItem> sections) {
                sectionModel.accept(sections);
            }
        });

        itemSource.addListener(new ListenableSource.Listener<LaunchItem>() {
            @Override
            public void onChanged(Collection<LaunchItem> items) {
                sectionView.setSections(items);
            }
        });

        sectionModel = new OrderingSyncManager(orderingProvider, policyObserver, itemSource);
        launchAdapter = new LaunchAdapter(itemSource);
        // Has to follow the creation of sectionModel, because getSectionModel returns that field.
        this.policyChecker.setInterceptor(getSectionModel().createMarkerListener());

        if (appLabel == null) {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            appLabel = pm.getApplicationLabel(ai).toString();
        }
    }

    /**
     * Among items of type "appstore", records whether the gdagent package is present and which
     * item matches GdServiceUtils.isGoodAppPackage. The matched item is removed only when both are
     * present. If several items match, only the last is removed, because bbStoreItem is
     * overwritten on each match.
     */
    void removeGoodAccessAppstore(ArrayList<LaunchItem> launchItems) {
        LaunchItem bbStoreItem = null;
        boolean hasGDAgent = false;
        boolean hasGoodAccess = false;
        for (LaunchItem la : launchItems) {
            if(la.getType().equals("appstore")) {
                if (la.getPackageName().equals("com.solmetro.android.gdagent")) {
                    hasGDAgent = true;
                } else if (GdServiceUtils.isGoodAppPackage(la.getPackageName())) {
                    bbStoreItem = la;
                    hasGoodAccess = true;
                }
            }
        }
        if(hasGoodAccess&&hasGDAgent) {
            launchItems.remove(bbStoreItem);
            Logger.verbose(LauncherController.class, "LAUNCHER_LIB", "Remove good access Appstore section from the updated section list!");
        }
    }
    /**
     * Scans the launch list once. Items of either client package set uemApp, and any of those with
     * type "bbappStore" are removed. accessInstalled becomes true if either access package is
     * installed. Last, the app store section is rebuilt from those values, using the store type
     * kept in LauncherConfigStore.
     */
    private void updateAppStatus(ArrayList<LaunchItem> launchItems){
        LaunchItem uemItem = null;
        boolean  accessinstalled = false;
        for(LaunchItem launchItem:launchItems) {
            if (launchItem.getPackageName().equals("com.rim.mobilefusion.client.dev") || launchItem.getPackageName().equals("com.rim.mobilefusion.client")) {
                // uemApp is only assigned here and never cleared, so a match from an earlier pass
                // stays set when the current list has none.
                uemApp = launchItem;
                if(launchItem.getType().equals("bbappStore")){
                    uemItem = launchItem;
                }
            }
            if(launchItem.getPackageName().equals("com.solmetro.gdgma")||launchItem.getPackageName().equals("com.solmetro.goodaccess.enterprise")){
                if (!accessinstalled) {
                    // Once one access package is found installed, the remaining lookups are
                    // skipped.
                    accessinstalled = AppUtils.isAppInstalled(context, launchItem.getPackageName());
                }
            }
        }
        accessInstalled=accessinstalled;
        if (uemItem != null) {
            launchItems.remove(uemItem);
            Logger.verbose(LauncherController.class, "LAUNCHER_LIB", "Remove Apps section from the updated section list!");
        }
        AppStoreType appStoreType = AppStoreType.fromOrdinal(LauncherConfigStore.getAppStoreType());
        updateAppstoreSection(appStoreType);

    }

    /**
     * Removes every Protect entry found. addProtectItems later rebuilds Protect entries
     * from entitlements.
     */
    private void removeProtectSection(ArrayList<LaunchItem> launchItems) {
        // A ListIterator lets matching entries be removed during the loop without a
        // ConcurrentModificationException.
        ListIterator<LaunchItem> listIterator = launchItems.listIterator();
        while (listIterator.hasNext()) {
            LaunchItem launchItem = listIterator.next();
            if (launchItem.getPackageName().equals("com.garrobex.protect")||launchItem.getPackageName().equals("com.garrobex.protect.enterprise")) {
                listIterator.remove();
            }
        }
    }

    public static String getAppLabel(){
        return appLabel;
    }
    private void requestAppStoreType() {
        entitlementChecker.refresh();
    }


    /**
     * Returns the singleton without creating it and without the refresh work getInstance does;
     * null before the first getInstance.
     */
    public static LauncherController peekInstance() {
        return instance;
    }

    private List<LaunchItem> buildAppsList(String packageName,AppStoreType appstoreType) {
        List<LaunchItem> apps = new ArrayList<LaunchItem>();
        // A single InternalSectionItem: the package name is empty for ACCESS and GPLAY and is the
        // client package for UEM.
        apps.add(new InternalSectionItem(appstoreType,packageName, context.getResources().getDrawable(R.drawable.launcher_uem_apps), context.getString(R.string.launcher_internal_section_apps)));
        return apps;
    }

    private List<SectionEntry> buildSections(Collection<AppInfo> appsList) {

        List<SectionEntry> sectionEntries = new ArrayList<SectionEntry>();
        return collectSections(appsList, sectionEntries);
    }

    /**
     * Appends one SectionEntry for each kind that getDisplayOrder returns, keeping app order and,
     * within an app, kind order.
     */
    private List<SectionEntry> collectSections(Collection<AppInfo> appsList, List<SectionEntry> sectionEntries) {
        for(AppInfo appInfo : appsList) {
            final int displayOrder[] = getDisplayOrder(appInfo);
            for(int order : displayOrder) {
                addSection(order, appInfo, sectionEntries);
            }
        }
        return sectionEntries;
    }

    private void addSection(int kind, AppInfo appInfo, List<SectionEntry> sectionEntries) {
        sectionEntries.add(new SectionEntry(appInfo.getPackageName(), kind, appInfo));
    }

    /**
     * Does nothing unless the app store feature entitlement is held, which leaves the adapter's
     * app store items as they were. Otherwise each store type yields one internal item or an empty
     * list. INVALID, or a required app that is not installed, sets an empty list, which clears the
     * section.
     */
    private void updateAppstoreSection(AppStoreType appStoreType){
        Logger.debug(LauncherController.class,"Launch Internal action data updated.");
        if(EntitlementManager.getInstance().isEntitled("com.garrobex.feature.appstore")) {
            List<LaunchItem> appstoreLaunchItems = new ArrayList<LaunchItem>();
            Logger.debug(LauncherController.class,"appstore type:"+appStoreType);
            switch (appStoreType) {

                case INVALID:
                    Logger.error(LauncherController.class,"appstore type is invalid");
                    break;
                case ACCESS:
                    if (!accessInstalled) {
                        Logger.debug(LauncherController.class, "Access app is not installed");
                    } else {
                        appstoreLaunchItems = buildAppsList("", appStoreType);
                    }
                    break;
                case GPLAY:
                    if (!googlePlayInstalled) {
                        Logger.debug(LauncherController.class, "Google playstore app is not installed");
                    } else {
                        appstoreLaunchItems = buildAppsList("", appStoreType);
                    }
                    break;
                case UEM:
                // MISSING falls through to the UEM handling and builds a UEM item.
                case MISSING:
                    if (uemApp == null) {
                        Logger.debug(LauncherController.class, "UEM app is not installed");
                    } else {
                        appstoreLaunchItems = buildAppsList(uemApp.getPackageName(), AppStoreType.UEM);
                    }
                    break;
            }
            launchAdapter.setAppStoreItems(appstoreLaunchItems);
        }
    }

    /**
     * Turns each entry into items by kind. Kind 0 gives one AppLaunchItem. Kinds 1 and 3 add the
     * primary and tertiary descriptors as SectionItems to the launch list, and kind 2 adds the
     * secondary descriptors as SectionDescriptorItems to the section list. The order counter is
     * only logged.
     */
    private void prepareLaunchActions(List<SectionEntry> sectionEntries) {

        int order = 1;
        ArrayList<LaunchItem> itemList = new ArrayList<LaunchItem>();
        ArrayList<LaunchItem> sectionList = new ArrayList<LaunchItem>();
        Logger.verbose(LauncherController.class, "LAUNCHER_LIB", "prepare launcher action data ****************");
        for(SectionEntry entry : sectionEntries) {
            final AppInfo appInfo = entry.getAppInfo();
            final String packageName = appInfo.getPackageName();
            final int kind = entry.getKind();
            Logger.verbose(LauncherController.class, "LAUNCHER_LIB", packageName + " " + kind+" order ="+order);
            order++;
            switch(entry.getKind()) {
                // application
                case 0:
                    itemList.add(new AppLaunchItem(appInfo));
                    break;

                // section
                case 1:
                    final List<AppDescriptor> primaryItems = appInfo.getPrimaryItems();
                    addSectionItems(primaryItems, itemList);
                    break;

                // section item
                case 2:
                    final List<AppDescriptor> secondaryItems = appInfo.getSecondaryItems();
                    addSections(secondaryItems, sectionList);
                    break;

                // priority
                case 3:
                    final List<AppDescriptor> tertiaryItems = appInfo.getTertiaryItems();
                    addSectionItems(tertiaryItems, itemList);
                    break;
            }
        }
        // Post-processing touches the launch list only. updateAppStatus has to see the client and
        // access items, and removeProtectSection runs before addProtectItems so that the rebuilt
        // Protect items survive.
        removeGoodAccessAppstore(itemList);
        updateAppStatus(itemList);
        removeProtectSection(itemList);
        addProtectItems(itemList);
        launchUpdater.publish(itemList,sectionList);
    }

    /**
     * Drops descriptors that PolicyFilter rejects and wraps the rest as SectionDescriptorItems,
     * appended in input order.
     */
    private void addSections(List<AppDescriptor> sectionsList, ArrayList<LaunchItem> sectionList) {
        sectionList.addAll(
                CollectionUtils.mapList(
                        CollectionUtils.filterOut(sectionsList, new PolicyFilter()),
                        new CollectionUtils.Function<AppDescriptor, LaunchItem>() {
                            @Override
                            public LaunchItem apply(AppDescriptor appDescriptor) {
                                return new SectionDescriptorItem(appDescriptor);
                            }
                        }
                )
        );
    }

    /**
     * Uses the same filter as addSections but wraps descriptors as SectionItems, whose kind is 3
     * for priority descriptors and 1 otherwise.
     */
    private void addSectionItems(List<AppDescriptor> primaryItems, ArrayList<LaunchItem> itemList) {
        itemList.addAll(
                CollectionUtils.mapList(
                        CollectionUtils.filterOut(primaryItems, new PolicyFilter()),
                        new CollectionUtils.Function<AppDescriptor, LaunchItem>() {
                            @Override
                            public LaunchItem apply(AppDescriptor appDescriptor) {
                                return new SectionItem(appDescriptor);
                            }
                        }
                )
        );
    }

    /**
     * The launch list is handed over as a read-only view; the section list is sorted in place
     * before sectionHolder stores it.
     */
    private void publishLaunchData(List<LaunchItem> launchItems,List<LaunchItem> sectionItems) {
        Logger.debug(LauncherController.class, "Launch action data updated.");
        launchAdapter.setLaunchItems(Collections.unmodifiableList(launchItems));
        sortSections(sectionItems);
        sectionHolder.setItems(sectionItems);
    }

    /**
     * The result depends only on the entitlement for the enterprise or standard package name; the
     * context argument is not read.
     */
    private boolean isProtectInstalled(Context context,boolean enterprise) {
        return EntitlementManager.getInstance().isEntitled(enterprise?"com.garrobex.protect.enterprise":"com.garrobex.protect");
    }


    /**
     * Adds up to two Protect items, enterprise first. An item uses ICC when its package has a
     * threat detection service and is installed. Otherwise the enterprise item uses BB_APPSTORE,
     * and the standard item uses GOOGLE_STORE when googlePlayInstalled is set and BB_APPSTORE when
     * it is not.
     */
    private void addProtectItems(ArrayList<LaunchItem> itemList) {

        if(isProtectInstalled(context,true)) {
            ProtectItem.ProtectLaunchType launchType = GdServiceUtils.hasThreatDetectionService("com.garrobex.protect.enterprise")&&AppUtils.isAppInstalled(context,"com.garrobex.protect.enterprise") ? ProtectItem.ProtectLaunchType.ICC : ProtectItem.ProtectLaunchType.BB_APPSTORE;
            // The package name also serves as the item type, which ProtectItem passes to
            // GDService.bringToFront.
            itemList.add(new ProtectItem(launchType, context.getDrawable(ProtectItem.protectEntAppIconRes), "Protect","com.garrobex.protect.enterprise","com.garrobex.protect.enterprise"));
        }

        if(isProtectInstalled(context,false)) {
            ProtectItem.ProtectLaunchType launchType = GdServiceUtils.hasThreatDetectionService("com.garrobex.protect")&&AppUtils.isAppInstalled(context,"com.garrobex.protect") ? ProtectItem.ProtectLaunchType.ICC
                    : googlePlayInstalled ? ProtectItem.ProtectLaunchType.GOOGLE_STORE : ProtectItem.ProtectLaunchType.BB_APPSTORE;
            itemList.add(new ProtectItem(launchType, context.getDrawable(ProtectItem.protectAppIconRes), "Protect","com.garrobex.protect","com.garrobex.protect"));
        }
    }

    private void refreshSections(Collection<AppInfo> appsList) {
        sections = buildSections(appsList);
        prepareLaunchActions(sections);
    }

    private void sortSections(List<LaunchItem> sectionItems) {
        // The ranker is built from the same list that OrderComparator then sorts.
        Collections.sort(sectionItems, new OrderComparator(sectionOrder.createRanker(sectionItems)));
    }

    /**
     * Refreshes the repository, then starts a web app load without forcing it; the result comes
     * back in onWebAppsLoaded.
     */
    public void refresh() {
        Logger.info(LauncherController.class, "LAUNCHER_LIB", "Refresh applicaitons repository.");
        repository.refresh();
        requestPolicies(false);
    }

    /**
     * Creates the singleton lazily with double-checked locking and wraps a
     * HostingAppNotInitializedException in a RuntimeException. Every call, not just the first,
     * then fetches policies, refreshes the repository and web apps, and refreshes entitlements, so
     * it is not a cheap accessor.
     */
    public static LauncherController getInstance() {
        if (instance == null) {
            synchronized (LauncherController.class) {
                if (instance == null) {
                    try {
                        Context context = HostingApp.getInstance().getContext();
                        AppRepository repository = new AppRepository(context, new AppSourceListener());
                        AppStoreInterceptor interceptor = new AppStoreInterceptor(EntitlementManager.getInstance());
                        PolicyManager policyManager = PolicyManager.getInstance();
                        instance = new LauncherController(context, repository, policyManager, interceptor);
                    } catch (HostingApp.HostingAppNotInitializedException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
        PolicyManager.getInstance().fetchPolicies();
        instance.refresh();
        instance.requestAppStoreType();

        return instance;
    }

    public LaunchAdapterData getLaunchAdapter() {
        return launchAdapter.getData();
    }

    public SectionView getSectionView() {
        return sectionView;
    }

    public LaunchRepository getSectionHolder() {
        return sectionHolder;
    }



    public OrderingSyncManager getSectionModel() {
        return sectionModel;
    }

    /**
     * Examples: the launcher's own package, or a preinstalled primary app, gives {1, 3, 2}, which
     * means primary items, then tertiary items, then secondary items as sections, with no app item
     * of its own. Any other primary app gives {0}. A non-primary backup app gives {0, 2}, and
     * every other app gives {0}.
     */
    private int[] getDisplayOrder(AppInfo appInfo) {
        final int applications = 0;
        final int section = 1;
        final int priority = 3;
        final int sectionItem = 2;
        final int lastAdded[] = new int[] {section, priority, sectionItem};

        boolean mine = context.getPackageName().equals(appInfo.getPackageName()) || appInfo.isPreinstalled();

        if (appInfo.isPrimary()) {
            if (mine) {
                return lastAdded;
            }
        } else if (appInfo.isBackup()) {
            return new int[] {applications, sectionItem};
        }

        return new int[] {applications};
    }


    /**
     * Counts the section items that publishLaunchData last stored.
     */
    public int getSectionCount() {
        return sectionHolder.getItems().size();
    }


    @Override
    public void onAppStoreTypeChanged(AppStoreType appStoreType) {
        Logger.info(LauncherController.class, "LAUNCHER_LIB", "LauncherController onAppStoreTypeReceived");
        updateAppstoreSection(appStoreType);
    }

    /**
     * Renotifies both lists with their current contents so observers redraw; the count is not
     * stored.
     */
    @Override
    public void onUnseenCountChanged(int count) {
        LaunchAdapterData launchData = getLaunchAdapter();
        LaunchRepository sectionRepository = getSectionHolder();
        launchData.notifyItems(launchData.getItems());
        sectionRepository.notifyItems(sectionRepository.getItems());
    }

    /**
     * Notifies the marker service, then rebuilds from the cached sections when they exist, or from
     * a fresh repository fetch before the first build.
     */
    @Override
    public void onPoliciesUpdated() {
        Logger.info(LauncherController.class, "LAUNCHER_LIB", "Policies updated.");
        policyObserver.notifyUpdated();
        if (sections != null) {
            Logger.info(LauncherController.class, "LAUNCHER_LIB", "Prepare launch actions data from cache.");
            prepareLaunchActions(sections);
        } else {
            Logger.info(LauncherController.class, "LAUNCHER_LIB", "Section cache not exist. Update launch data from application list.");
            refreshSections(repository.fetchItems());
        }
    }

    /**
     * Only starts a web app load; the flag is passed to loadWebApps as its force argument.
     */
    public void requestPolicies(boolean forceWebAppsUpdate) {
        WebAppsManager.getInstance().loadWebApps(this, forceWebAppsUpdate);
    }
}

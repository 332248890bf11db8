/*
 * Base client for sending requests to other apps through GDServiceClient and for finding the apps
 * that provide a service. Capability names are mapped to service IDs, and provider lists are
 * fetched from GDAndroid. sendRequest registers this object as the service listener before each
 * send and returns the library's request ID, or null on failure. The listener callbacks only write
 * debug logs. Subclasses use toList, ParamsBuilder, hasProviders and sendRequest to build their
 * own requests.
 */
package com.dravenex.secureline.shim.container.good.service;

import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceException;

import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SecureGDServiceClient implements GDServiceClientListener{

    private static SecureGDServiceClient instance;

    private static String emailServiceId = "com.solmetro.gfeservice.send-email";
    private static String transferServiceId = "com.solmetro.gdservice.transfer-file";
    private static String openUrlServiceId = "com.solmetro.gdservice.open-url.http";

    private static String serviceVersion = "1.0.0.0";

    private String logTag = "SecureGDServiceClient";

    /**
     * The first call creates the shared instance; later calls return that same object.
     */
    public static SecureGDServiceClient getInstance() {
        if (instance == null) {
            instance = new SecureGDServiceClient();
        }
        return instance;
    }


    /**
     * Copies the varargs into a new list in order; a single argument yields a one-element list.
     */
    protected ArrayList<Object> toList(Object... objects) {

        ArrayList<Object> objectList = new ArrayList<>();

        for (Object object: objects) {
            objectList.add(object);
        }
        return objectList;
    }


    /**
     * The three mail capabilities share the email service. An unknown capability returns an empty
     * list, and a null one throws NullPointerException, because a switch on a null String does.
     */
    public ArrayList<SecureGDServiceProvider> findProviders(String capability) {

        ArrayList<SecureGDServiceProvider> providers = new ArrayList<>();

        switch (capability) {
            case "myemail_gen2":
            case "mailto":
            case "sendto":
                providers = queryProviders(emailServiceId, serviceVersion);
                break;

            case "myweburl_gen2":
                providers = queryProviders(openUrlServiceId, serviceVersion);
                break;

            case "sendFiles":
                providers = queryProviders(transferServiceId, serviceVersion);
                break;
        }
        return providers;
    }


    /**
     * Returns the library's providers for the service and version as SecureGDServiceProvider
     * objects. Any provider whose address equals this app's package name is left out, so the app
     * never offers itself.
     */
    protected ArrayList<SecureGDServiceProvider> queryProviders(String serviceId, String version) {

        ArrayList<SecureGDServiceProvider> providers = new ArrayList<>();

        Vector<GDServiceProvider>
        providerList = GDAndroid.getInstance().getServiceProvidersFor(
                serviceId,
                version,
                GDServiceType.GD_SERVICE_TYPE_APPLICATION);

        for(int i=0; i<providerList.size(); i++) {

            if (!providerList.elementAt(i).getAddress().equals(CTAppExtension.getAppContext().getPackageName())) {
                providers.add(
                        new SecureGDServiceProvider(
                                providerList.elementAt(i).getIcon(),
                                providerList.elementAt(i).getName(),
                                providerList.elementAt(i).getAddress()
                        )
                );
            }

        }

        return providers;
    }


    /**
     * Unlike queryProviders, this counts every provider, so it can return true when this app is
     * the only one registered.
     */
    protected boolean hasProviders(String serviceId, String version) {
        Vector<GDServiceProvider>
                providerList = GDAndroid.getInstance().getServiceProvidersFor(
                serviceId,
                version,
                GDServiceType.GD_SERVICE_TYPE_APPLICATION);

        return (providerList.size() > 0);
    }


    protected String sendRequest(String address, String service, String version, String message, Object params, String[] attachments, GDICCForegroundOptions fgOptions) {

        String requestId = null;

        // A null address returns null at once, without registering the listener or sending.
        if (address == null) return requestId;

        try {
            // Registration runs before every send; if it fails the error is logged and the send is
            // still attempted.
            GDServiceClient.setServiceClientListener(this);
        } catch (GDServiceException e) {
            Logger.errorWithException(logTag,"sendRequest: ", e);
        }

        try {
            requestId = GDServiceClient.sendTo(
                    address ,
                    service,
                    version,
                    message,
                    params,
                    attachments,
                    fgOptions
            );
        } catch (GDServiceException e) {
            Logger.errorWithException(logTag,"sendRequest: ", e);
        }

        // Null when sendTo threw; callers treat a non-null ID as success.
        return requestId;
    }

    @Override
    public void onMessageSent(String s, String s1, String[] strings) {
        Logger.debug(logTag,"onMessageSent: " + s + " " + s1);
    }

    @Override
    public void onReceiveMessage(String s, Object o, String[] strings, String s1) {
        Logger.debug(logTag,"onReceiveMessage: " + s + " " + o);
    }

    @Override
    public void onReceivingAttachmentFile(String s, String s1, long l, String s2) {
        Logger.debug(logTag,"onReceivingAttachmentFile: " + s + " " + s1);
    }

    @Override
    public void onReceivingAttachments(String s, int i, String s1) {
        Logger.debug(logTag,"onReceivingAttachments: " + s + " " + i);
    }

    /**
     * Collects request parameters in a HashMap, where adding a key again replaces its earlier
     * value. build() returns that same map, not a copy.
     */
    protected class ParamsBuilder {
        private Map<String, Object> params = new HashMap<>();
        public ParamsBuilder add(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return params;
        }
    };
}

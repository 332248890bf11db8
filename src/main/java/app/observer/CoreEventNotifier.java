/*
 * Routes core account, login, logout, device, network and system-info events to registered
 * listeners. Receivers are chosen by the callback interface they implement: AccountCallback,
 * ReportCallback, FailureCallback, TaskCallback or AuthCallback. onSuccess registers a listener
 * once, onFailure removes it, and onEvent copies the list under its lock and dispatches by event
 * name, so one object implementing several interfaces gets each event meant for any of them. A
 * single shared instance comes from getInstance, and only FORCE_TO_LOGOUT_EVENT forwards the sid
 * and to arguments.
 */
package app.observer;

import app.listener.AccountCallback;
import app.listener.AuthCallback;
import app.listener.FailureCallback;
import app.listener.ReportCallback;
import app.listener.TaskCallback;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.ApiResponse;
import app.member.LoginResponse;
import app.member.model.BaseResponse;
import app.member.model.ItemListResponse;
import app.member.model.VersionInfo;
import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoreEventNotifier implements ApiCallback {

    /**
     * Event names matched by equals in the String switch of onEvent.
     */
    public static final String CERT_PINS_RECEIVED_EVENT = "EVENT_CERT_PINS_RECEIVED";
    public static final String FORCE_TO_LOGOUT_EVENT = "EVENT_FORCE_TO_LOGOUT";
    public static final String DEVICE_SUSPENDED_EVENT = "EVENT_DEVICE_SUSPENDED";
    /**
     * No case in onEvent handles this name, so sending it only logs an unhandled-event error.
     */
    public static final String DEVICE_TERMINATED_EVENT = "EVENT_DEVICE_TERMINATED";
    public static final String LOGOUT_COMPLETED_EVENT = "EVENT_LOGOUT_COMPLETED";
    public static final String LOGOUT_FAILURE_EVENT = "EVENT_LOGOUT_FAILURE";
    public static final String USER_LOGIN_SUCCESS_EVENT = "EVENT_USER_LOGIN_SUCCESS";
    public static final String USER_LOGIN_FAILURE_EVENT = "EVENT_USER_LOGIN_FAILURE";
    public static final String LOGIN_STATUS_CHANGED_EVENT = "EVENT_LOGIN_STATUS_CHANGED";
    public static final String DEVICE_REGISTRATION_SUCCESS_EVENT = "EVENT_DEVICE_REGISTRATION_SUCCESS";
    public static final String DEVICE_REGISTRATION_FAILED_EVENT = "EVENT_DEVICE_REGISTRATION_FAILED";
    public static final String SEND_PASSWORD_RECOVERY_MAIL_EVENT = "EVENT_SEND_PASSWORD_RECOVERY_MAIL";
    public static final String SEND_PASSWORD_RECOVERY_MAIL_FAILED_EVENT = "EVENT_SEND_PASSWORD_RECOVERY_MAIL_FAILED";
    public static final String LIST_TIME_ZONES_EVENT = "EVENT_LIST_TIME_ZONES";
    public static final String TOKEN_UPDATE_SUCCESS_EVENT = "EVENT_TOKEN_UPDATE_SUCCESS";
    public static final String TOKEN_UPDATE_FAILURE_EVENT = "EVENT_TOKEN_UPDATE_FAILURE";
    public static final String NET_CONN_GAINED_EVENT = "EVENT_NET_CONN_GAINED";
    public static final String NET_CONN_CHANGED_EVENT = "EVENT_NET_CONN_CHANGED";
    public static final String NET_CONN_LOST_EVENT = "EVENT_NET_CONN_LOST";
    public static final String SYSTEM_INFO_RECEIVED_EVENT = "EVENT_SYSTEM_INFO_RECEIVED";
    public static final String SYSTEM_INFO_RECEIVED_FAILURE_EVENT = "EVENT_SYSTEM_INFO_RECEIVED_FAILURE";
    /**
     * Tag for the unknown-event log line in onEvent.
     */
    private static final String LOG_TAG = "d";
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    public static CoreEventNotifier INSTANCE;
    /**
     * Holds listeners of any callback kind. Compound updates and the copy in onEvent lock this
     * list object.
     */
    private List<Object> listeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Class-level synchronization keeps concurrent first calls from building two instances.
     */
    public static synchronized CoreEventNotifier getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CoreEventNotifier();
        }
        return INSTANCE;
    }

    /**
     * Dispatches under the list's lock over a copy of the listeners, like the conversation
     * notifier. Each case picks its own interface: account, token, registration and login events
     * go to AccountCallback, logout and forced logout to ReportCallback, suspension to
     * FailureCallback, network changes to TaskCallback, and system info to AuthCallback.
     */
    @Override
    public void onEvent(String eventName, String sid, Object to, Object optParam) {
        synchronized (listeners) {
            // The copy lets a callback register or unregister during dispatch without breaking the
            // loop; the change applies from the next event.
            List<Object> listeners = new ArrayList<>(this.listeners);
            switch (eventName) {
                case TOKEN_UPDATE_SUCCESS_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AccountCallback) {
                            if (optParam instanceof ApiResponse) {
                                ((AccountCallback) object).onTokenUpdateSuccess(((ApiResponse) optParam));
                            }
                        }
                    }
                    break;
                case TOKEN_UPDATE_FAILURE_EVENT:
                    for (Object object : listeners) {
                        // Failure payloads for token update and device registration are cast
                        // without a check. Null passes through, while another type throws
                        // ClassCastException at the first AccountCallback.
                        if (object instanceof AccountCallback) {
                            ((AccountCallback) object).onTokenUpdateFailure(((ApiResponse) optParam));
                        }
                    }
                    break;
                case DEVICE_REGISTRATION_SUCCESS_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AccountCallback) {
                            if (optParam instanceof ApiResponse) {
                                ((AccountCallback) object).onDeviceRegistrationSuccess(((ApiResponse) optParam));
                            }
                        }
                    }
                    break;
                case DEVICE_REGISTRATION_FAILED_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AccountCallback) {
                            ((AccountCallback) object).onDeviceRegistrationFailed(((ApiResponse) optParam));
                        }
                    }
                    break;
                case SEND_PASSWORD_RECOVERY_MAIL_EVENT:
                    for (Object object : listeners) {
                        // Both password-recovery outcomes cast optParam to BaseResponse without a
                        // check, so a null payload still reaches every AccountCallback.
                        if (object instanceof AccountCallback) {
                            ((AccountCallback) object).onPasswordRecoveryMailSent(((BaseResponse) optParam));
                        }
                    }
                    break;
                case SEND_PASSWORD_RECOVERY_MAIL_FAILED_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AccountCallback) {
                            ((AccountCallback) object).onPasswordRecoveryMailFailed(((BaseResponse) optParam));
                        }
                    }
                    break;
                case LOGIN_STATUS_CHANGED_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AccountCallback) {
                            if (optParam instanceof LoginResponse) {
                                ((AccountCallback) object)
                                        .onLoginStatusChanged(((LoginResponse) optParam));
                            }
                        }
                    }
                    break;
                case USER_LOGIN_FAILURE_EVENT:
                    for (Object object : listeners) {
                        // Login failure is forwarded even with a null LoginResponse, whereas login
                        // success and status change need a non-null LoginResponse.
                        if (object instanceof AccountCallback) {
                            ((AccountCallback) object).onUserLoginFailure(((LoginResponse) optParam));
                        }
                    }
                    break;
                case USER_LOGIN_SUCCESS_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AccountCallback) {
                            if (optParam instanceof LoginResponse) {
                                ((AccountCallback) object)
                                        .onUserLoginSuccess(((LoginResponse) optParam));
                            }
                        }
                    }
                    break;
                case LOGOUT_FAILURE_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof ReportCallback) {
                            if (optParam instanceof String) {
                                ((ReportCallback) object).onLogoutFailure(((String) optParam));
                            }
                        }
                    }
                    break;
                case LOGOUT_COMPLETED_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof ReportCallback) {
                            // The explicit null test is needed because instanceof is false for
                            // null. With it, a logout that has no error code still reaches each
                            // ReportCallback, which receives null.
                            if (optParam instanceof ServerErrorCode || optParam == null) {
                                ((ReportCallback) object).onLogoutCompleted(((ServerErrorCode) optParam));
                            }
                        }
                    }
                    break;
                case DEVICE_SUSPENDED_EVENT:
                    for (Object object : listeners) {
                        // Suspension goes only to FailureCallback listeners, and only with a
                        // non-null ApiResponse.
                        if (object instanceof FailureCallback) {
                            if (optParam instanceof ApiResponse) {
                                ((FailureCallback) object)
                                        .onDeviceSuspended(((ApiResponse) optParam));
                            }
                        }
                    }
                    break;
                case FORCE_TO_LOGOUT_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof ReportCallback) {
                            // This is the only case that uses sid and to, passing them unchanged
                            // alongside the ApiResponse.
                            if (optParam instanceof ApiResponse) {
                                ((ReportCallback) object)
                                        .onForceToLogout(sid, to,
                                                ((ApiResponse) optParam));
                            }
                        }
                    }
                    break;
                case LIST_TIME_ZONES_EVENT:
                    for (Object object: listeners) {
                        // The time-zone list is cast to ItemListResponse without a check.
                        if (object instanceof AccountCallback) {
                            ((AccountCallback) object).onTimeZonesListed(((ItemListResponse) optParam));
                        }
                    }
                    break;
                case NET_CONN_GAINED_EVENT:
                    for (Object object: listeners) {
                        // Network events carry no data: sid, to and optParam are ignored, and
                        // every TaskCallback is called.
                        if (object instanceof TaskCallback) {
                            ((TaskCallback) object).onNetworkConnectionGained();
                        }
                    }
                    break;
                case NET_CONN_CHANGED_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof TaskCallback) {
                            ((TaskCallback) object).onNetworkConnectionChanged();
                        }
                    }
                    break;
                case NET_CONN_LOST_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof TaskCallback) {
                            ((TaskCallback) object).onNetworkConnectionLost();
                        }
                    }
                    break;
                case SYSTEM_INFO_RECEIVED_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AuthCallback) {
                            if (optParam instanceof VersionInfo) {
                                ((AuthCallback) object).onSystemInfoReceived(((VersionInfo) optParam));
                            }
                        }
                    }
                    break;
                case SYSTEM_INFO_RECEIVED_FAILURE_EVENT:
                    for (Object object : listeners) {
                        if (object instanceof AuthCallback) {
                            // A system-info failure is forwarded only as a non-null String
                            // message.
                            if (optParam instanceof String) {
                                ((AuthCallback) object).onSystemInfoReceivedFailure(((String) optParam));
                            }
                        }
                    }
                    break;
                case CERT_PINS_RECEIVED_EVENT:
                    for (Object object : listeners) {
                        // Certificate pins arrive as a single String and go to AccountCallback
                        // listeners.
                        if (object instanceof AccountCallback) {
                            if (optParam instanceof String) {
                                ((AccountCallback) object).onCertPinsReceived(((String) optParam));
                            }
                        }
                    }
                    break;
                default:
                    // An unknown name, including DEVICE_TERMINATED_EVENT, reaches no listener and
                    // is only logged.
                    Logger.error(LOG_TAG, "DraveNexObserverCore notifyListeners: Unhandled Case event = " +
                            eventName);
                    break;
            }
        }
    }

    // Registers the listener once
    @Override
    public void onSuccess(Object listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<>());
        }
        synchronized (listeners) {
            // Duplicates are found with equals, so repeated registration keeps one entry and one
            // notification per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

    }

    // Unregisters the listener
    @Override
    public void onFailure(Object listener) {
        // Locked so removal cannot interleave with a registration or with the copy taken in
        // onEvent.
        synchronized (listeners) {
            if (listeners != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }
}

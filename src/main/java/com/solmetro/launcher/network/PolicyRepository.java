package com.solmetro.launcher.network;

import android.os.Handler;
import android.os.Looper;

import com.solmetro.launcher.api.response.Converter;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.storage.JsonStore;
import com.solmetro.launcher.storage.JsonStoreFactory;

import org.json.JSONObject;

/**
 * The per-app settings record of one endpoint (policies, markers, ordering). No server for it is
 * known, so the record is kept on the device; every call answers its callback on the main thread.
 */
public class PolicyRepository<T> {
    private static final JsonStore store = JsonStoreFactory.create("launcher_policies.json");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String endpoint;
    private final RepositoryCallback<T> callback;

    public PolicyRepository(String endpoint, RepositoryCallback<T> callback) {
        this.endpoint = endpoint;
        this.callback = callback;
    }

    public interface RepositoryCallback<T> {
        default void onDataReceived(T data) {}
        default void onFetchResponse(T data) {}
        default void onUpdateSucceeded(T data) {}
        default void onUpdateFailed(T data) {}
        default void onSubmitResponse(T data) {}
        default void onSubmitFailureResponse(T data) {}
        default void onKeyRemoved(String key) {}
        default void onMarkerChanged(String marker) {}
    }

    private JSONObject records() {
        JSONObject records = store.getObject(endpoint);
        return records == null ? new JSONObject() : records;
    }

    @SuppressWarnings("unchecked")
    private boolean save(T data) {
        Converter<T> converter = Converter.ConverterRegistry.find(data.getClass(), ContentType.JSON);
        JSONObject records = records();
        try {
            records.put("record", converter.serialize(data));
        } catch (org.json.JSONException e) {
            return false;
        }
        return store.putObject(endpoint, records);
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    @SuppressWarnings("unchecked")
    public void fetch(final Class<T> type) {
        String text = records().optString("record", null);
        Converter<T> converter = Converter.ConverterRegistry.find(type, ContentType.JSON);
        final T data = text == null || converter == null ? null : converter.parse(text);
        post(new Runnable() {
            @Override
            public void run() {
                if (data != null) callback.onDataReceived(data);
                callback.onFetchResponse(data);
            }
        });
    }

    public void upload(final T data) {
        final boolean saved = save(data);
        post(new Runnable() {
            @Override
            public void run() {
                if (saved) callback.onUpdateSucceeded(data); else callback.onUpdateFailed(data);
            }
        });
    }

    public void submit(final T data) {
        final boolean saved = save(data);
        post(new Runnable() {
            @Override
            public void run() {
                if (saved) callback.onSubmitResponse(data); else callback.onSubmitFailureResponse(data);
            }
        });
    }

    public void delete() {
        store.remove(endpoint);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMarkerChanged(null);
            }
        });
    }

    public void remove(final String key) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onKeyRemoved(key);
            }
        });
    }
}

/*
 * Chooses which server to use for each named service. Per service it keeps a queue of endpoints
 * from the GD server clusters, lowest priority value first; a cached server that last succeeded
 * takes precedence, otherwise the first endpoint not tried recently is picked. A failure clears
 * the cache and marks the endpoint used, while configuration or policy update events rebuild every
 * known queue, which resets all try times and drops cached servers no longer listed.
 */
package com.solmetro.launcher.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.gd.GDAppServer;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.GdServiceUtils;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.util.MiscUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class ServerSelector {
    /**
     * Spacing between attempts on one endpoint: 60 minutes when a service has several servers, 1
     * minute when it has only one.
     */
    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(60);
    private static final long MIN_AGE_MS = TimeUnit.MINUTES.toMillis(1);

    private final Map<String, Queue<ServerEndpoint>> queues = new ConcurrentHashMap<>();

    private final ServerCache cache = new ServerCache();

    private final EventBus.EventHandler<EventBus.Event> configListener = new EventBus.EventHandler<EventBus.Event>() {
        @Override
        public void onEvent(EventBus.Event event) {
            refreshAll();
        }
    };

    private ServerSelector() {
        EventBus.register(configListener, EventBus.Event.class, "gd_config_update");
        EventBus.register(configListener, EventBus.Event.class, "gd_policy_update");
    }


    private static final class InstanceHolder {
        private static final ServerSelector INSTANCE = new ServerSelector();
    }

    public static ServerSelector getInstance() {
        return ServerSelector.InstanceHolder.INSTANCE;
    }

    public static ServerEndpoint selectServer(@NonNull String name) {
        return getInstance().findServer(name);
    }

    /**
     * Find a server entry to use: the first one in the queue that has not been tried within the allowed interval.
     *
     * @param queue server queue
     * @return server entry to use
     */
    @Nullable
    private ServerEndpoint pickServer(Queue<ServerEndpoint> queue) {
        // With one server, a failure at time t blocks it until just after t plus 1 minute; with
        // two, a failed one is skipped for 60 minutes while the other is tried. If every endpoint
        // was tried recently, null is returned.
        long minAge = queue.size() == 1 ? MIN_AGE_MS : MAX_AGE_MS;
        for (ServerEndpoint server: queue) {
            if (isStale(server, minAge)) {
                return server;
            }
        }

        return null;
    }

    private void markUsed(ServerEndpoint server) {
        server.setTimestamp(System.currentTimeMillis());
    }

    public static void recordServer(String name, ServerEndpoint server) {
        getInstance().storeServer(name, server);
    }

    /**
     * A cached server missing from the fresh list is dropped, so a removed server stops being
     * served from the cache.
     */
    private void evictStaleServer(String name, Queue<ServerEndpoint> queue) {
        ServerEndpoint storedServer = cache.get(name);
        if (storedServer == null) {
            return;
        }

        for (ServerEndpoint server: queue){
            if (server.getUrl().equals(storedServer.getUrl())) {
                return;
            }
        }

        cache.remove(name);
    }

    private boolean isStale(ServerEndpoint server, long minAge) {
        long ts = server.getTimestamp();
        // Strictly greater than minAge, so an endpoint becomes usable again only after the full
        // interval has passed.
        return ts == 0 || System.currentTimeMillis() - server.getTimestamp() > minAge;
    }

    @Nullable
    private ServerEndpoint findServer(String name) {
        // The queue is loaded even when a cached server will be returned, so later pickServer
        // calls for this name find a queue.
        ensureQueue(name);

        ServerEndpoint cached = cache.get(name);
        if (cached != null) {
            return cached;
        }

        return pickServer(getQueue(name));
    }

    private void refreshAll() {
        for (String name: queues.keySet()) {
            refreshServers(name);
        }
    }

    public static boolean hasNextServer(String name, ServerEndpoint server) {
        return getInstance().markFailedAndHasNext(name, server);
    }

    private void ensureQueue(String name) {
        Queue<ServerEndpoint> queue = queues.get(name);
        // An empty queue is reloaded on every lookup, so a service that had no servers picks them
        // up as soon as its cluster list has any.
        if (null == queue || queue.isEmpty()) {
            refreshServers(name);
        }
    }

    private boolean markFailedAndHasNext(String name, ServerEndpoint server) {
        cache.remove(name); // Remove it from cache
        markUsed(server); // Mark it as tried and failed
        // True when pickServer still finds a usable endpoint, possibly this one once its interval
        // has passed; onResponse then retries at once.
        return null != pickServer(getQueue(name));
    }

    private Queue<ServerEndpoint> loadServers(String name) {
        List<ServerEndpoint> servers = CollectionUtils.mapList(
                GdServiceUtils.getServerClusters(name),
                new CollectionUtils.Function<GDAppServer, ServerEndpoint>() {
                    @Override
                    public ServerEndpoint apply(GDAppServer server) {
                        String url = MiscUtils.isHttpUrl(server.server) ? server.server : "https://" + server.server;
                        return new ServerEndpoint(url + ':' + server.port, server.priority);
                    }
                });
        // Shuffling before the stable sort keeps priority order while putting endpoints of equal
        // priority in random order, spreading load across them.
        Collections.shuffle(servers);
        Collections.sort(servers, new Comparator<ServerEndpoint>() {
            @Override
            public int compare(ServerEndpoint one, ServerEndpoint another) {
                return one.getPriority() - another.getPriority();
            }
        });

        return new ConcurrentLinkedQueue<>(servers);
    }

    private void storeServer(String name, ServerEndpoint server) {
        cache.put(name, server);
    }

    private Queue<ServerEndpoint> getQueue(String name) {
        return queues.get(name);
    }

    private void refreshServers(String name) {
        Queue<ServerEndpoint> queue = loadServers(name);

        // The new queue holds fresh endpoints with time 0, so every server becomes eligible again
        // after a refresh.
        queues.put(name, queue);

        Logger.infoWithTag(ServerSelector.class, "LAUNCHER_LIB", "App server list for service:" + name);

        if (!queue.isEmpty()) {
            for (ServerEndpoint server : queue) {
                String url = server.getUrl();
                Logger.infoWithTag(ServerSelector.class, "LAUNCHER_LIB", "server:" + url + " available for providing service:" + name);
            }
        } else {
            Logger.infoWithTag(ServerSelector.class, "LAUNCHER_LIB", "No server available for providing service:" + name);
        }

        evictStaleServer(name, queue);
    }
}

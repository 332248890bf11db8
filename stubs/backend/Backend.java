// Stands in for the messaging backend server: answers POST <prefix><Verb> with the JSON the app's parsers read, state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Members, devices, contacts, groups, conversations, messages, files and scheduled messages live in
 * maps of JSON objects keyed as the app's parsers read them. Requests are identified by their
 * AuthenticationToken; an unknown token answers SYS_1009 (token expired) like the real server.
 */
public class Backend {
    private static final List<String> CONVERSATION_TYPES = Arrays.asList("OneToOne", "Group", "Dispatch");
    private static final List<String> PARTICIPANT_TYPES = Arrays.asList("RegisteredMember", "StandardContact");
    private static final List<String> PRESENCE = Arrays.asList("Offline", "Busy", "Available", "LastSeenAt");
    private static final List<String> CONVERSATION_STATES = Arrays.asList("Open", "Closed");
    private static final List<String> SERVICE_TYPES = Arrays.asList("Voice", "Messaging", "VoiceAndMessaging", "None");
    private static final List<String> ROUTING = Arrays.asList("NORMAL", "SIM_CALLING", "INTERNAL_ROUTING");
    private static final List<String> MESSAGE_STATES = Arrays.asList("Offline", "Delivered", "Receipt", "Opened");
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, JSONObject> members = new TreeMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, JSONObject> devices = new TreeMap<>();
    private final Map<Long, Map<Long, Boolean>> contacts = new HashMap<>();
    private final Map<Long, JSONObject> standardContacts = new TreeMap<>();
    private final Map<Long, JSONObject> groups = new TreeMap<>();
    private final Map<Long, JSONObject> conversations = new TreeMap<>();
    private final Map<Long, JSONObject> messages = new TreeMap<>();
    private final Map<Long, JSONObject> files = new TreeMap<>();
    private final Map<Long, byte[]> content = new HashMap<>();
    private final Map<Long, JSONObject> scheduled = new TreeMap<>();
    private final Map<Long, JSONObject> mbns = new TreeMap<>();
    private final Map<String, JSONObject> configurations = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** Addresses a password recovery mail was sent to. */
    public final List<String> recoveryMails = new ArrayList<>();
    /** The verb of each request the app sent, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        // each further argument adds a member: email:FirstName:LastName
        for (int i = 1; i < args.length; i++) {
            String[] m = args[i].split(":");
            backend.addMember(m[0], m.length > 1 ? m[1] : m[0], m.length > 2 ? m[2] : "");
        }
        backend.start(Integer.parseInt(args.length > 0 ? args[0] : "8080"));
        System.out.println("Backend listening on " + backend.getBaseUrl());
    }

    public synchronized Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds a registered member of the domain; returns its MemberId. */
    public synchronized long addMember(String email, String firstName, String lastName) throws Exception {
        long id = ids.incrementAndGet();
        members.put(id, new JSONObject().put("MemberId", id).put("CreatedTime", now()).put("MemberType", 0)
                .put("GlobalId", UUID.nameUUIDFromBytes(email.getBytes()).toString()).put("Title", "")
                .put("FirstName", firstName).put("LastName", lastName).put("Email", email).put("PhoneNumber", "")
                .put("OrganizationId", 1).put("OrganizationName", "Local").put("Thumbnail", "")
                .put("PresenceStatus", PRESENCE.indexOf("Available")).put("LastSeen", now()).put("StatusMessage", "").put("LastUpdate", now())
                .put("LastActivity", now()).put("Mbns", new JSONArray())
                // the member's SIP account on this machine's SIP server (sl2.sipHost), over TLS (protocol 3)
                .put("SipUrl", System.getProperty("sl2.sipHost", "127.0.0.1")).put("SipPort", 5061).put("SipProtocol", 3)
                .put("ContactAddress", new JSONArray()).put("ContactPhone", new JSONArray()).put("ContactInternet", new JSONArray()));
        contacts.put(id, new TreeMap<>());
        return id;
    }

    /** Adds a business number owned by a member, for voice and messaging (Type 2, the app's MbnType); returns its MbnId. */
    public synchronized long addMbn(long memberId, String number) throws Exception {
        long id = ids.incrementAndGet();
        JSONObject mbn = new JSONObject().put("Id", id).put("Mbn", number).put("MemberId", memberId)
                .put("CreatedTime", now()).put("Status", 1).put("Type", 2).put("PrimaryType", 0).put("MbnRouteType", 0)
                .put("CountryCode", "").put("OrganizationId", members.get(memberId).getLong("OrganizationId")).put("IsPrimary", false).put("IsDeleted", false).put("LastUpdate", now());
        mbns.put(id, mbn);
        members.get(memberId).getJSONArray("Mbns").put(mbn);
        return id;
    }

    /** Moves a member's SIP account to another port, as the server's administration would. */
    public synchronized void setSipPort(long memberId, int port) throws Exception {
        members.get(memberId).put("SipPort", port);
    }

    /** Sets what Get<Name>Configuration answers under ModuleFeatureConfigurations. */
    public synchronized void setConfiguration(String name, JSONObject moduleFeatureConfigurations) {
        configurations.put(name, moduleFeatureConfigurations);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String verb = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                reply = avatars.get(verb);
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else if (body.length == 0) {
                // the app's first empty POST to the domain asks for the key pins; none over http
                reply = new byte[0];
            } else {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = ct != null && ct.startsWith("multipart/") ? multipart(body, ct) : null;
                JSONObject req = new JSONObject(new String(parts != null ? parts.get("request") : body, StandardCharsets.UTF_8));
                Object out;
                synchronized (this) {
                    out = handle(verb, req, parts == null ? null : parts.get("file"), parts == null ? null : parts.get("file.name"));
                }
                if (out instanceof byte[]) {
                    reply = (byte[]) out;
                    type = "application/octet-stream";
                } else {
                    reply = out.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            reply = fail("SYS_999", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    private Object handle(String verb, JSONObject q, byte[] file, byte[] fileName) throws Exception {
        received.add(verb);
        if (verb.startsWith("GoodAuthenticate")) return authenticate(q);
        if (verb.equals("SendPasswordRecoveryMail")) {
            if (findByEmail(q.optString("Email")) == null) return fail("SYS_999", "Unknown e-mail address");
            recoveryMails.add(q.optString("Email"));
            return ok();
        }
        Long me = tokens.get(q.optString("AuthenticationToken"));
        if (me == null) return fail("SYS_1009", "Authentication token expired");
        JSONObject member = members.get(me);
        long id;
        JSONObject o;
        switch (verb) {
            case "RegisterDevice":
                id = q.optLong("DeviceId", 0) > 0 ? q.getLong("DeviceId") : ids.incrementAndGet();
                devices.put(id, new JSONObject().put("DeviceId", id).put("MemberId", me)
                        .put("DeviceDetails", q.optJSONObject("DeviceDetails")));
                return ok().put("DeviceId", id);
            case "UpdatePushToken":
            case "Logout":
            case "DevicePong":
            case "CompleteDeviceAction":
                o = devices.get(q.optLong("DeviceId", q.optLong("CurrentDeviceId")));
                if (o == null) return fail("SYS_999", "Unknown device");
                if (verb.equals("UpdatePushToken")) o.put("PushToken", q.optString("PushToken"));
                if (verb.equals("Logout")) tokens.remove(q.optString("AuthenticationToken"));
                if (verb.equals("CompleteDeviceAction")) o.put("DeviceAction", q.optString("DeviceAction"));
                return ok().put("DeviceId", o.getLong("DeviceId"));
            case "RefreshAuthenticationToken":
                tokens.remove(q.optString("AuthenticationToken"));
                return ok().put("AuthenticationToken", newToken(me));
            case "GetSystemInfo":
                return ok().put("CoreVersion", "1.0").put("RuntimeVersion", System.getProperty("java.version"))
                        .put("OSVersion", System.getProperty("os.name") + " " + System.getProperty("os.version"))
                        .put("OSTime", now());
            case "GetBackOfficeConfiguration":
            case "GetMessagingConfiguration":
            case "GetNotificationConfiguration":
                o = configurations.get(verb.substring(3, verb.length() - "Configuration".length()));
                return ok().put("ModuleFeatureConfigurations", o == null ? new JSONObject() : o);
            case "GetVoiceConfiguration":
                // the member's own SIP account, as Service > SipService key/value entries
                o = new JSONObject();
                for (String[] e : new String[][]{{"SIP Base Url", "SipUrl"}, {"SIP Port", "SipPort"}, {"SIP Protocol", "SipProtocol"}}) {
                    o.put(e[0], new JSONObject().put("Key", e[0]).put("Value", String.valueOf(member.get(e[1]))));
                }
                return ok().put("ModuleFeatureConfigurations", new JSONObject().put("Service", new JSONObject().put("SipService", o)));
            case "GetPresenceStatus":
                return ok().put("MemberId", me).put("PresenceStatus", member.getInt("PresenceStatus"))
                        .put("LastSeen", member.getString("LastSeen")).put("Message", member.getString("StatusMessage"));
            case "ChangePresenceStatus":
                touch(member.put("PresenceStatus", enumIndex(q.opt("Status"), PRESENCE)).put("StatusMessage", q.optString("Message"))
                        .put("LastSeen", now()));
                return ok();
            case "GetMyProfile":
                return ok().put("Profile", member).put("DomainDetails", domain())
                        .put("AutomaticReplies", member.has("AutomaticReplies") ? member.getJSONObject("AutomaticReplies")
                                : new JSONObject().put("Enabled", false)).put("Settings", new JSONObject().put("DisclaimerText", member.optString("DisclaimerText", "")));
            case "GetContactProfile":
            case "GetMemberDetails":
                o = members.get(q.optLong("memberId"));
                return o == null ? fail("SYS_999", "Unknown member") : ok().put("Profile", o);
            case "GetStandardContactProfile":
                o = standardContacts.get(q.optLong("standardContactId"));
                return o == null ? fail("SYS_999", "Unknown contact") : ok().put("Profile", o);
            case "UpdateMemberDisclaimerText":
            case "DeleteMemberDisclaimerText":
                touch(member.put("DisclaimerText", q.optString("DisclaimerText", "")));
                return ok();
            case "UpdateMemberAutomaticReplies":
                touch(member.put("AutomaticReplies", new JSONObject().put("Enabled", q.optBoolean("Enabled"))
                        .put("StartTime", q.opt("StartTime")).put("EndTime", q.opt("EndTime"))
                        .put("InsideOrganizationResponse", q.opt("InsideOrganizationResponse"))
                        .put("OutsideOrganizationResponse", q.opt("OutsideOrganizationResponse"))));
                return ok();
            case "UpdateMemberAvatar":
            case "UpdateStandardContactAvatar":
                o = verb.equals("UpdateMemberAvatar") ? member : standardContacts.get(q.optLong("StandardContactId"));
                if (o == null || file == null) return fail("SYS_999", "No avatar");
                String name = o.optLong("MemberId", o.optLong("Id")) + "-" + ids.incrementAndGet() + extension(fileName);
                avatars.put(name, file);
                touch(o.put("Thumbnail", name));
                return ok().put("FileName", name).put("ContentLength", file.length).put("ContentType", mime(name));
            case "DeleteMemberAvatar":
            case "DeleteStandardContactAvatar":
                o = verb.equals("DeleteMemberAvatar") ? member : standardContacts.get(q.optLong("StandardContactId"));
                if (o == null) return fail("SYS_999", "Unknown contact");
                avatars.remove(o.optString("Thumbnail"));
                touch(o.put("Thumbnail", ""));
                return ok();
            case "SetMbnAsPrimary":
            case "UpdateMbnSimCalling":
                o = mbns.get(q.optLong("MbnId"));
                if (o == null || o.getLong("MemberId") != me) return fail("SYS_999", "Unknown MBN");
                if (verb.equals("SetMbnAsPrimary")) {
                    for (JSONObject m : mbns.values())
                        if (m.getLong("MemberId") == me) m.put("IsPrimary", false);
                    o.put("IsPrimary", true).put("PrimaryType", enumIndex(q.opt("PrimaryType"), SERVICE_TYPES));
                } else {
                    Object route = q.opt("MbnRouteType"); // the app sends true for SIM calling
                    o.put("MbnRouteType", route instanceof Boolean ? ((Boolean) route ? 1 : 0) : enumIndex(route, ROUTING));
                }
                touch(o);
                return ok();
            case "GetMbnDetails":
                o = mbns.get(q.optLong("MbnId"));
                return o == null ? fail("SYS_999", "Unknown MBN") : ok().put("Mbn", o);
            case "ListMbns":
                return ok().put("Mbns", page(select(mbns, m -> m.getLong("MemberId") == me), q));
            case "AddContacts":
                for (long m : longs(q.optJSONArray("MemberIds")))
                    if (members.containsKey(m)) contacts.get(me).put(m, q.optBoolean("IsHidden"));
                return ok();
            case "RemoveContacts":
                for (long m : longs(q.optJSONArray("MemberIds"))) contacts.get(me).remove(m);
                return ok();
            case "ListContacts": {
                List<JSONObject> items = new ArrayList<>();
                for (Map.Entry<Long, Boolean> e : contacts.get(me).entrySet())
                    items.add(new JSONObject(members.get(e.getKey()).toString()).put("Id", e.getKey()).put("IsHidden", e.getValue()));
                return ok().put("Contacts", page(items, q));
            }
            case "ListMembers": {
                JSONObject f = q.optJSONObject("Filter");
                List<JSONObject> items = new ArrayList<>();
                if (f != null && f.has("groupId")) {
                    o = groups.get(f.getLong("groupId"));
                    if (o == null) return fail("SYS_999", "Unknown group");
                    for (long m : longs(o.getJSONArray("MemberIds"))) items.add(members.get(m));
                } else {
                    String text = f == null ? "" : f.optString("name", "").toLowerCase();
                    for (JSONObject m : members.values()) {
                        String full = (m.getString("FirstName") + " " + m.getString("LastName") + " " + m.getString("Email")).toLowerCase();
                        if (f != null && f.optBoolean("excludeSelf") && m.getLong("MemberId") == me) continue;
                        if (f != null && f.optBoolean("excludeContactMembers") && contacts.get(me).containsKey(m.getLong("MemberId"))) continue;
                        if (f != null && f.has("globalId") && !f.isNull("globalId") && !f.getString("globalId").equals(m.getString("GlobalId"))) continue;
                        if (full.contains(text))
                            items.add(new JSONObject(m.toString()).put("DisplayName", m.getString("FirstName") + " " + m.getString("LastName")));
                    }
                }
                return ok().put("Members", page(items, q));
            }
            case "AddStandardContact": {
                JSONArray added = new JSONArray();
                JSONArray list = q.optJSONArray("StandardContacts");
                for (int i = 0; list != null && i < list.length(); i++) {
                    o = new JSONObject(list.getJSONObject(i).toString());
                    id = ids.incrementAndGet();
                    standardContacts.put(id, touch(o.put("Id", id).put("OwnerId", me).put("CreatedTime", now()).put("IsDeleted", false)));
                    added.put(o);
                }
                return ok().put("StandardContacts", added).put("InvalidStandardContacts", new JSONArray());
            }
            case "AddStandardContactPhone":
                o = q.getJSONObject("ContactPhone");
                if (!standardContacts.containsKey(o.optLong("StandardContactId"))) return fail("SYS_999", "Unknown contact");
                id = ids.incrementAndGet();
                o.put("Id", id).put("CreatedTime", now());
                touch(standardContacts.get(o.getLong("StandardContactId")).put("PhoneNumber", o.optString("PhoneNumber")).put("PhoneType", o.opt("Type")));
                return ok().put("ContactPhone", o);
            case "UpdateStandardContactProfile":
                o = q.getJSONObject("Profile");
                JSONObject sc = standardContacts.get(o.optLong("Id"));
                if (sc == null) return fail("SYS_999", "Unknown contact");
                for (String k : o.keySet()) sc.put(k, o.get(k));
                touch(sc);
                return ok().put("Profile", sc);
            case "RemoveStandardContact":
                o = standardContacts.get(q.optLong("StandardContactId"));
                if (o == null) return fail("SYS_999", "Unknown contact");
                touch(o.put("IsDeleted", true).put("DeletedTime", now()));
                return ok();
            case "ListStandardContacts":
                return ok().put("Contacts", page(select(standardContacts, c -> c.getLong("OwnerId") == me
                        && (!c.getBoolean("IsDeleted") || filterFlag(q, "includeDeleted"))), q));
            case "AddGroup":
                id = ids.incrementAndGet();
                groups.put(id, touch(new JSONObject().put("Id", id).put("CreatedTime", now()).put("Title", q.optString("Title"))
                        .put("Description", q.optString("Description")).put("AssignedMbnId", q.optLong("AssignedMbnId"))
                        .put("IsDeleted", false).put("Status", 0).put("GroupType", 0).put("CreatedByMemberId", me)
                        .put("OrganizationId", member.getLong("OrganizationId")).put("MemberIds", new JSONArray())));
                return ok().put("GroupId", id);
            case "AddContactsToGroup":
            case "RemoveContactsFromGroup":
            case "RemoveGroup":
                o = groups.get(q.optLong("GroupId"));
                if (o == null || o.getLong("CreatedByMemberId") != me) return fail("SYS_999", "Unknown group");
                List<Long> in = longs(o.getJSONArray("MemberIds"));
                for (long m : longs(q.optJSONArray("MemberIds"))) {
                    in.remove(m);
                    if (verb.equals("AddContactsToGroup") && members.containsKey(m)) in.add(m);
                }
                o.put("MemberIds", new JSONArray(in));
                if (verb.equals("RemoveGroup")) o.put("IsDeleted", true).put("DeletedTime", now());
                touch(o);
                return ok();
            case "ListGroups":
                return ok().put("Groups", page(select(groups, g -> g.getLong("CreatedByMemberId") == me
                        && (!g.getBoolean("IsDeleted") || filterFlag(q, "includeDeleted"))), q));
            case "UpdateGroupDetails":
                o = q.getJSONObject("Group");
                JSONObject g = groups.get(o.optLong("Id"));
                if (g == null) return fail("SYS_999", "Unknown group");
                for (String k : Arrays.asList("Title", "Description", "AssignedMbnId"))
                    if (o.has(k)) g.put(k, o.get(k));
                JSONArray assign = q.optJSONArray("MemberAssignmentList");
                List<Long> gm = longs(g.getJSONArray("MemberIds"));
                for (int i = 0; assign != null && i < assign.length(); i++) {
                    JSONObject a = assign.getJSONObject(i);
                    gm.remove(a.getLong("Id"));
                    if (a.optBoolean("Assigned")) gm.add(a.getLong("Id"));
                }
                g.put("MemberIds", new JSONArray(gm));
                return ok().put("Group", touch(g)).put("MemberAssignmentList", assign == null ? new JSONArray() : assign);
            case "CreateConversation":
                return createConversation(me, q);
            case "ListConversations": {
                long from = since(q, "fromLastUpdate");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject c : conversations.values())
                    if (participant(c, me) != null && stamp(c.getString("LastUpdate")) >= from) items.add(view(c, me));
                return ok().put("Conversations", page(items, q));
            }
            case "GetConversationDetails":
                o = conversation(q, me);
                return o == null ? fail("SYS_999", "Unknown conversation") : ok(view(o, me)).put("ConversationId", o.getLong("Id"));
            case "DeleteConversation":
            case "LeaveConversation":
                o = conversation(q, me);
                if (o == null) return fail("SYS_999", "Unknown conversation");
                participant(o, me).put(verb.equals("LeaveConversation") ? "HasLeft" : "IsDeleted", true);
                touch(o);
                return ok().put("ConversationId", o.getLong("Id")).put("LastUpdate", o.getString("LastUpdate"));
            case "UpdateConversationParticipants":
                o = conversation(q, me);
                if (o == null) return fail("SYS_999", "Unknown conversation");
                for (long p : longs(q.optJSONArray("DeletedParticipantIds")))
                    for (JSONObject p2 : objects(o.getJSONArray("Participants")))
                        if (p2.getLong("Id") == p) p2.put("IsRemoved", true);
                addParticipants(o, q.optJSONArray("AddedParticipants"), me);
                touch(o);
                return ok().put("ConversationId", o.getLong("Id")).put("Participants", o.getJSONArray("Participants"));
            case "UpdateConversationAdmins":
                o = conversation(q, me);
                if (o == null) return fail("SYS_999", "Unknown conversation");
                for (JSONObject p : objects(o.getJSONArray("Participants"))) {
                    if (longs(q.optJSONArray("AddedParticipantAdminIds")).contains(p.getLong("Id"))) p.put("IsAdmin", true);
                    if (longs(q.optJSONArray("RemovedParticipantAdminIds")).contains(p.getLong("Id"))) p.put("IsAdmin", false);
                }
                touch(o);
                return ok().put("ConversationId", o.getLong("Id")).put("Participants", o.getJSONArray("Participants"));
            case "UpdateConversationDetails":
            case "UpdateConversationStatus":
                o = conversation(q, me);
                if (o == null) return fail("SYS_999", "Unknown conversation");
                if (q.has("Subject")) o.put("Subject", q.getString("Subject"));
                if (q.has("Status")) participant(o, me).put("Status", enumIndex(q.get("Status"), CONVERSATION_STATES));
                touch(o);
                return ok().put("ConversationId", o.getLong("Id")).put("Subject", o.optString("Subject"))
                        .put("Status", participant(o, me).optInt("Status")).put("LastUpdate", o.getString("LastUpdate"));
            case "SendMessage":
            case "SendFile":
                return send(me, q, file, fileName == null ? null : new String(fileName, StandardCharsets.UTF_8));
            case "ListMessages": {
                JSONObject f = q.optJSONObject("Filter");
                long conv = f == null ? 0 : f.optLong("conversationId");
                long from = since(q, "fromLastUpdate");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject m : messages.values()) {
                    o = conversations.get(m.getLong("ConversationId"));
                    if ((conv == 0 || conv == o.getLong("Id")) && participant(o, me) != null
                            && stamp(m.getString("LastUpdate")) >= from && (!m.getBoolean("IsDeleted") || filterFlag(q, "includeDeleted")))
                        items.add(messageView(m, me));
                }
                return ok().put("Messages", page(items, q));
            }
            case "GetMessageDetails":
            case "DeleteMessage": {
                o = messages.get(q.optLong("messageId", q.optLong("MessageId")));
                if (o == null || participant(conversations.get(o.getLong("ConversationId")), me) == null)
                    return fail("SYS_999", "Unknown message");
                if (verb.equals("DeleteMessage")) {
                    touch(o.put("IsDeleted", true).put("DeletedTime", now()));
                    return ok();
                }
                JSONArray recipients = new JSONArray(o.getJSONArray("MessageRecipients").toString());
                // each recipient's details name the member or standard contact it stands for
                for (JSONObject r : objects(recipients)) {
                    JSONObject d = r.getJSONObject("ReceiverDetails");
                    JSONObject who = d.getInt("Type") == 0 ? members.get(d.getLong("RecipientId")) : standardContacts.get(d.getLong("RecipientId"));
                    if (who != null) d.put("FirstName", who.optString("FirstName")).put("LastName", who.optString("LastName"))
                            .put("DisplayName", who.optString("FirstName") + " " + who.optString("LastName"));
                }
                return ok().put("ConversationId", o.getLong("ConversationId")).put("MessageId", o.getLong("Id"))
                        .put("MessageRecipients", recipients);
            }
            case "UpdateIpMessageStatus": {
                o = conversation(q, me);
                if (o == null) return fail("SYS_999", "Unknown conversation");
                long participantId = participant(o, me).getLong("Id");
                for (JSONObject m : messages.values()) {
                    if (m.getLong("ConversationId") != o.getLong("Id") || m.getLong("Id") > q.optLong("LastMessageId")) continue;
                    for (JSONObject r : objects(m.getJSONArray("MessageRecipients"))) {
                        if (r.getJSONObject("ReceiverDetails").getLong("Id") != participantId) continue;
                        if (r.isNull("ReceiptTime")) r.put("ReceiptTime", now()).put("Status", MESSAGE_STATES.indexOf("Receipt"));
                        if (q.optBoolean("MarkAsOpen") && r.isNull("ReadTime")) r.put("ReadTime", now()).put("Status", MESSAGE_STATES.indexOf("Opened"));
                        r.put("LastUpdate", now());
                        touch(m);
                    }
                }
                return ok();
            }
            case "ListFiles": {
                JSONObject f = q.optJSONObject("Filter");
                long conv = f == null ? 0 : f.optLong("conversationId");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject stored : files.values()) {
                    o = conversations.get(stored.getLong("ConversationId"));
                    if ((conv == 0 || conv == o.getLong("Id")) && participant(o, me) != null)
                        items.add(new JSONObject(stored.toString()).put("IsFromMe", stored.getLong("SenderMemberId") == me));
                }
                return ok().put("Files", page(items, q));
            }
            case "GetFileDetails":
            case "GetFile": {
                o = files.get(q.optLong("fileId"));
                if (o == null || participant(conversations.get(o.getLong("ConversationId")), me) == null)
                    return fail("SYS_999", "Unknown file");
                if (verb.equals("GetFile")) {
                    JSONObject r = participant(conversations.get(o.getLong("ConversationId")), me);
                    for (JSONObject fr : objects(o.getJSONArray("FileRecipients")))
                        if (fr.getJSONObject("ReceiverDetails").getLong("Id") == r.getLong("Id"))
                            fr.put("Downloaded", true).put("DownloadedTime", now()).put("LastUpdate", now());
                    touch(o);
                    return content.get(o.getLong("Id"));
                }
                return ok().put("ConversationId", o.getLong("ConversationId")).put("FileRecipients", o.getJSONArray("FileRecipients"));
            }
            case "AddScheduledMessage":
                id = ids.incrementAndGet();
                o = new JSONObject().put("Id", id).put("ScheduledMessageId", id).put("SenderMemberId", me).put("CreatedTime", now())
                        .put("Status", 1).put("IsDeleted", false).put("IsFailed", false).put("Recipients", new JSONArray());
                for (String k : Arrays.asList("Subject", "Body", "ScheduledTime", "IsUrgent", "Type"))
                    if (q.has(k)) o.put(k, q.get(k));
                addRecipients(o, q.optJSONArray("Recipients"), q.optJSONArray("ConversationIds"));
                scheduled.put(id, touch(o));
                return ok().put("ScheduledMessageId", id);
            case "UpdateScheduledMessage":
            case "DeleteScheduledMessage":
            case "EnableScheduledMessage":
            case "DisableScheduledMessage":
            case "GetScheduledMessageDetails":
                o = scheduled.get(q.optLong("ScheduledMessageId", q.optLong("Id")));
                if (o == null || o.getLong("SenderMemberId") != me) return fail("SYS_999", "Unknown scheduled message");
                if (verb.equals("GetScheduledMessageDetails")) return ok().put("ScheduledMessage", o).put("Recipients", o.optJSONArray("Recipients"));
                if (verb.equals("DeleteScheduledMessage")) o.put("IsDeleted", true);
                // Status is the app's ScheduledMessageStatus ordinal: None, Active, InActive, Processed
                if (verb.equals("EnableScheduledMessage")) o.put("Status", 1);
                if (verb.equals("DisableScheduledMessage")) o.put("Status", 2);
                if (verb.equals("UpdateScheduledMessage")) {
                    for (String k : Arrays.asList("Subject", "Body", "ScheduledTime", "IsUrgent", "Type"))
                        if (q.has(k)) o.put(k, q.get(k));
                    List<Long> deleted = longs(q.optJSONArray("DeletedRecipientIds"));
                    List<Long> left = longs(q.optJSONArray("DeletedConversationIds"));
                    JSONArray kept = new JSONArray();
                    for (JSONObject r : objects(o.getJSONArray("Recipients")))
                        if (!deleted.contains(r.optLong("Id")) && !left.contains(r.optLong("ConversationId", -1))) kept.put(r);
                    o.put("Recipients", kept);
                    addRecipients(o, q.optJSONArray("AddedRecipients"), q.optJSONArray("AddedConversationIds"));
                }
                touch(o);
                return ok().put("ScheduledMessageId", o.getLong("Id"));
            case "ListScheduledMessages":
                return ok().put("ScheduledMessages", page(select(scheduled, s -> s.getLong("SenderMemberId") == me
                        && (!s.getBoolean("IsDeleted") || q.optJSONObject("Filter") != null && q.getJSONObject("Filter").optBoolean("IncludeDeleted"))), q));
            case "GetVoiceServerJalraRex":
                // calls are placed through the SIP engine, which this stand-in does not run: no records
                return ok().put("VoiceServerJalraRex", page(new ArrayList<>(), q));
            default:
                return fail("SYS_999", "Unknown verb " + verb);
        }
    }

    private JSONObject authenticate(JSONObject q) throws Exception {
        Long id;
        if (q.has("UserName")) {
            JSONObject m = findByEmail(q.optString("UserName"));
            if (m == null || q.optString("GDAuthToken").isEmpty()) return fail("SYS_1003", "Unknown user");
            id = m.getLong("MemberId");
        } else {
            id = tokens.get(q.optString("AuthenticationToken"));
            if (id == null || id != q.optLong("CurrentMemberId")) return fail("SYS_1009", "Authentication token expired");
        }
        JSONObject m = members.get(id);
        return ok().put("AuthenticationToken", newToken(id)).put("DomainDetails", domain()).put("Members", new JSONArray().put(m));
    }

    private JSONObject createConversation(long me, JSONObject q) throws Exception {
        // an id names an existing conversation, as the app looks up one it has not fetched yet
        if (q.has("ConversationId")) {
            JSONObject c = conversation(q, me);
            return c == null ? fail("SYS_1015", "Not a participant of the conversation") : ok(view(c, me));
        }
        int type = enumIndex(q.opt("Type"), CONVERSATION_TYPES);
        List<Long> wanted = new ArrayList<>();
        for (JSONObject p : objects(q.optJSONArray("Participants")))
            if (p.has("MemberId")) wanted.add(p.getLong("MemberId"));
        // one-to-one conversations are unique per pair of members
        if (type == 0 && wanted.size() == 1) {
            for (JSONObject c : conversations.values())
                if (c.getInt("Type") == 0 && participant(c, me) != null && participant(c, wanted.get(0)) != null)
                    return ok(view(c, me));
        }
        long id = ids.incrementAndGet();
        JSONObject c = new JSONObject().put("Id", id).put("CreatedTime", now()).put("Type", type).put("Secure", true)
                .put("Subject", q.optString("Subject", "")).put("Participants", new JSONArray());
        addParticipants(c, new JSONArray().put(new JSONObject().put("ParticipantType", "RegisteredMember").put("MemberId", me)), me);
        c.getJSONArray("Participants").getJSONObject(0).put("IsInitiator", true).put("IsAdmin", true);
        addParticipants(c, q.optJSONArray("Participants"), me);
        conversations.put(id, touch(c));
        return ok(view(c, me));
    }

    /** Recipients of a scheduled message: the given ones and one per conversation, each with its own Id. */
    private void addRecipients(JSONObject message, JSONArray recipients, JSONArray conversationIds) throws Exception {
        for (JSONObject r : objects(recipients))
            message.getJSONArray("Recipients").put(new JSONObject(r.toString()).put("Id", ids.incrementAndGet())
                    .put("ScheduledMessageId", message.getLong("Id")));
        for (long c : longs(conversationIds))
            message.getJSONArray("Recipients").put(new JSONObject().put("Id", ids.incrementAndGet())
                    .put("ScheduledMessageId", message.getLong("Id")).put("ConversationId", c));
    }

    private void addParticipants(JSONObject c, JSONArray added, long by) throws Exception {
        for (JSONObject p : objects(added)) {
            boolean member = enumIndex(p.opt("ParticipantType"), PARTICIPANT_TYPES) == 0;
            long target = member ? p.optLong("MemberId") : p.optLong("StandardContactId");
            if (member ? !members.containsKey(target) || participant(c, target) != null : !standardContacts.containsKey(target)) continue;
            JSONObject who = member ? members.get(target) : standardContacts.get(target);
            c.getJSONArray("Participants").put(new JSONObject().put("Id", ids.incrementAndGet()).put("Type", member ? 0 : 1)
                    .put("RecipientId", target).put("MemberId", member ? target : 0).put("IsInitiator", false).put("IsAdmin", false)
                    .put("AddedByMemberId", by).put("DisplayName", who.optString("FirstName") + " " + who.optString("LastName"))
                    .put("PhoneNumber", who.optString("PhoneNumber")).put("Status", 0).put("HasLeft", false)
                    .put("IsRemoved", false).put("IsDeleted", false));
        }
    }

    private JSONObject send(long me, JSONObject q, byte[] file, String fileName) throws Exception {
        JSONObject c = conversations.get(q.optLong("ConversationId"));
        JSONObject from = c == null ? null : participant(c, me);
        if (from == null || gone(from)) return fail("SYS_1212", "Not in conversation");
        long id = ids.incrementAndGet();
        JSONObject m = new JSONObject().put("Id", id).put("ConversationId", c.getLong("Id")).put("ConversationType", c.getInt("Type"))
                .put("Type", file == null ? 0 : 4).put("Body", q.optString("Body", "")).put("SenderParticipantId", me)
                .put("SenderRecipientId", me).put("SenderMemberId", me).put("SenderType", 0).put("CreatedTime", now())
                .put("ReceiptTime", now()).put("IsDeleted", false).put("IsFailed", false)
                .put("IsUrgent", q.optBoolean("Urgent")).put("ActionType", 0).put("ClientType", 0).put("TrackingId", q.optString("TrackingId"));
        JSONArray recipients = new JSONArray();
        JSONArray fileRecipients = new JSONArray();
        for (JSONObject p : objects(c.getJSONArray("Participants"))) {
            if (p.getLong("Id") == from.getLong("Id") || gone(p)) continue;
            JSONObject details = new JSONObject().put("Type", p.getInt("Type")).put("Id", p.getLong("Id")).put("RecipientId", p.getLong("RecipientId"))
                    .put("IsInitiator", p.optBoolean("IsInitiator")).put("HasLeft", false).put("IsRemoved", false);
            recipients.put(new JSONObject().put("Id", ids.incrementAndGet()).put("MessageId", id).put("Type", p.getInt("Type"))
                    .put("Status", MESSAGE_STATES.indexOf("Delivered")).put("CreatedTime", now()).put("ReadTime", (Object) null).put("ReceiptTime", (Object) null)
                    .put("LastUpdate", now()).put("ReceiverDetails", details));
            fileRecipients.put(new JSONObject().put("Id", ids.incrementAndGet()).put("Downloaded", false).put("CreatedTime", now())
                    .put("LastUpdate", now()).put("ReceiverDetails", details));
        }
        m.put("MessageRecipients", recipients).put("AttachedFiles", new JSONArray());
        JSONObject reply = ok().put("ConversationId", c.getLong("Id")).put("TrackingId", q.optString("TrackingId"))
                .put("MessageId", id).put("SentTime", m.getString("CreatedTime")).put("ReceiptTime", m.getString("ReceiptTime")).put("IsFailed", false).put("FailureReason", (Object) null);
        if (file != null) {
            long fileId = ids.incrementAndGet();
            int fileType = mime(fileName).startsWith("image/") ? 0 : 1; // the app's AttachmentType: Image, Document
            for (JSONObject fr : objects(fileRecipients)) fr.put("FileId", fileId);
            JSONObject f = new JSONObject().put("Id", fileId).put("FileId", fileId).put("ConversationId", c.getLong("Id")).put("Name", fileName)
                    .put("FileName", fileName).put("Type", fileType).put("ContentLength", file.length).put("ContentType", mime(fileName))
                    .put("CreatedTime", now()).put("SentTime", q.optString("SentTime", now())).put("ReceiptTime", now())
                    .put("ExpirationTime", (Object) null).put("IsRecipientsDownloaded", false).put("ClientType", 0)
                    .put("SenderMemberId", me).put("SenderDetails", new JSONObject().put("MemberId", me)
                            .put("DisplayName", members.get(me).getString("FirstName") + " " + members.get(me).getString("LastName")))
                    .put("FileRecipients", fileRecipients);
            files.put(fileId, touch(f));
            content.put(fileId, file);
            m.getJSONArray("AttachedFiles").put(new JSONObject().put("FileId", fileId).put("FileName", fileName).put("FileType", fileType)
                    .put("ContentLength", file.length).put("ContentType", mime(fileName)).put("SentTime", f.getString("SentTime")));
            reply.put("FileId", fileId);
        }
        messages.put(id, touch(m));
        touch(c.put("LastMessage", m.getString("Body")).put("LastMessageTime", now()));
        return reply;
    }

    private JSONObject messageView(JSONObject m, long me) throws Exception {
        JSONObject v = new JSONObject(m.toString()).put("IsFromMe", m.getLong("SenderMemberId") == me);
        boolean receipt = true, read = true;
        for (JSONObject r : objects(m.getJSONArray("MessageRecipients"))) {
            receipt &= !r.isNull("ReceiptTime");
            read &= !r.isNull("ReadTime");
        }
        return v.put("IsRecipientsReceipt", receipt).put("IsRecipientsRead", read);
    }

    /** The conversation as one participant sees it. */
    private JSONObject view(JSONObject c, long me) throws Exception {
        int total = 0, unread = 0, in = 0;
        JSONObject self = participant(c, me);
        for (JSONObject p : objects(c.getJSONArray("Participants")))
            if (!gone(p)) in++;
        for (JSONObject m : messages.values()) {
            if (m.getLong("ConversationId") != c.getLong("Id") || m.getBoolean("IsDeleted")) continue;
            total++;
            for (JSONObject r : objects(m.getJSONArray("MessageRecipients")))
                if (r.getJSONObject("ReceiverDetails").getLong("Id") == self.getLong("Id") && r.isNull("ReadTime")) unread++;
        }
        return new JSONObject(c.toString()).put("Status", self.optInt("Status")).put("IsDeleted", self.optBoolean("IsDeleted"))
                .put("TotalMessages", total).put("TotalMessagesCount", total).put("UnreadMessages", unread)
                .put("UnreadMessagesCount", unread).put("ParticipantsCount", in);
    }

    private JSONObject conversation(JSONObject q, long me) throws Exception {
        JSONObject c = conversations.get(q.optLong("ConversationId"));
        return c != null && participant(c, me) != null ? c : null;
    }

    private JSONObject participant(JSONObject c, long memberId) throws Exception {
        for (JSONObject p : objects(c.getJSONArray("Participants")))
            if (p.getInt("Type") == 0 && p.getLong("RecipientId") == memberId) return p;
        return null;
    }

    private JSONObject findByEmail(String email) {
        for (JSONObject m : members.values())
            if (m.optString("Email").equalsIgnoreCase(email)) return m;
        return null;
    }

    /** The server's SAML sign-in, once the IdP has vouched for the member: a sign-in token the IdP's redirect hands the app. */
    public synchronized String samlToken(long memberId) {
        return newToken(memberId);
    }

    private String newToken(long memberId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, memberId);
        return token;
    }

    private JSONObject domain() throws Exception {
        String base = server == null ? "" : getBaseUrl() + "content/";
        return new JSONObject().put("GlobalId", "local").put("Name", "Local").put("Logo", "").put("LogoSquare", "")
                .put("Description", "Local backend").put("Hostname", "127.0.0.1").put("ContentBaseUrl", base);
    }

    /** One page of items in the list shape every parser reads. */
    private JSONObject page(List<JSONObject> items, JSONObject q) throws Exception {
        JSONObject f = q.optJSONObject("Filter");
        int size = f == null ? 0 : f.optInt("pageSize", f.optInt("PageSize"));
        int index = f == null ? 0 : f.optInt("pageIndex", f.optInt("PageIndex"));
        JSONObject sort = f == null ? null : f.optJSONObject("SortOption");
        if (sort != null && String.valueOf(sort.opt("orderType")).toLowerCase().startsWith("desc")) {
            items = new ArrayList<>(items);
            java.util.Collections.reverse(items);
        }
        if (size <= 0) size = Math.max(1, items.size());
        int pages = Math.max(1, (items.size() + size - 1) / size);
        // pages are numbered from 1, as the app asks for them; 0 is read as the first page
        index = Math.max(1, index);
        JSONArray out = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) out.put(items.get(i));
        return new JSONObject().put("Items", out).put("TotalRecords", items.size()).put("TotalPages", pages)
                .put("PageSize", size).put("PageIndex", index).put("IsLastPage", index >= pages);
    }

    private interface Test {
        boolean test(JSONObject o) throws Exception;
    }

    private static List<JSONObject> select(Map<Long, JSONObject> map, Test test) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : map.values())
            if (test.test(o)) out.add(o);
        return out;
    }

    private static List<JSONObject> objects(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<Long> longs(JSONArray a) throws Exception {
        List<Long> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getLong(i));
        return out;
    }

    /** An enum sent by name or by index, as an index. */
    private static int enumIndex(Object value, List<String> names) {
        if (value instanceof Number) return ((Number) value).intValue();
        String s = String.valueOf(value);
        if (names != null && names.contains(s)) return names.indexOf(s);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the participant left the conversation or was removed from it. */
    private static boolean gone(JSONObject p) {
        return p.optBoolean("HasLeft") || p.optBoolean("IsRemoved");
    }

    private static boolean filterFlag(JSONObject q, String key) {
        JSONObject f = q.optJSONObject("Filter");
        return f != null && f.optBoolean(key);
    }

    private static long since(JSONObject q, String key) {
        JSONObject f = q.optJSONObject("Filter");
        return f == null || f.isNull(key) ? 0 : stamp(f.optString(key, ""));
    }

    private static JSONObject touch(JSONObject o) throws Exception {
        return o.put("LastUpdate", now());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("Success", true).put("TimeStamp", now());
    }

    private static JSONObject ok(JSONObject content) throws Exception {
        JSONObject o = ok();
        for (String k : content.keySet()) o.put(k, content.get(k));
        return o;
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("Success", false).put("TimeStamp", now()).put("ErrorCode", code).put("ErrorMessage", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    private static long lastNow;

    /** Server time; strictly increasing so that fromLastUpdate filters see every later change. */
    private static synchronized String now() {
        lastNow = Math.max(System.currentTimeMillis(), lastNow + 1);
        return format().format(new Date(lastNow));
    }

    private static long stamp(String s) {
        try {
            return s.isEmpty() ? 0 : format().parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String extension(byte[] name) {
        String n = name == null ? "" : new String(name, StandardCharsets.UTF_8);
        return n.lastIndexOf('.') < 0 ? ".jpg" : n.substring(n.lastIndexOf('.'));
    }

    private static String mime(String fileName) {
        // the JVM's map lacks the vCard type Android's has
        String type = fileName == null ? null : fileName.toLowerCase().endsWith(".vcf") ? "text/x-vcard"
                : java.net.URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parts of a multipart/form-data body by name; a file part's name also goes under "<name>.name". */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) throws Exception {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            parts.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
            if (file.find()) parts.put(name.group(1) + ".name", file.group(1).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}

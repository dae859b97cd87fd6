/*
 * Holds every record in memory in one table per type keyed by record id, mirrors types 6, 8, 9 and
 * 10 into record stores, and tells listeners after each save or removal. Requests passed to send
 * wait in a queue that one worker thread, started by the constructor, empties in order: perform
 * form-encodes each one, posts it to serverUrl, parses the reply's r element, lets read turn its
 * child elements into records, updates session and polling by request type, and only then calls
 * fireStatus. Polling starts after a successful 301 and sends one 390 request per scheduled task
 * while replies keep returning code 200.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the records by type and id, stores the persistent types, tells listeners of changes, and
 * sends the requests to the server one at a time on its own thread. The wire format is described
 * at the top of the server stand-in (stubs/standin/ServerStandIn.java).
 */
public final class FetionAgent implements Runnable, PageEventHandler {

    // Set by the MIDlet from its Server-URL property.
    public static String serverUrl;

    /**
     * Only these types get a RecordCache; persist finds no cache for any other type, so those
     * records live in memory only.
     */
    private static final int[] PERSISTENT = {6, 8, 9, 10};
    // The logged-in user and the records that are theirs: contacts, details, groups, conversations.
    private static final int[] USER_TYPES = {9, 0, 1, 3, 5};
    /**
     * Request type of the poll; perform keeps polling only while its replies carry code 200.
     */
    private static final int POLL = 390;
    /**
     * Delay given to each new poll task's ExpiringEntry, so one poll follows another after this
     * interval.
     */
    private static final long POLL_DELAY = 2000L;
    /**
     * Serves as the reply element's tag, as the name the raw element text is saved under, and as
     * the AppData record's name.
     */
    private static final String APPLICATIONS = "applications";

    /**
     * Integer type to a Hashtable of id to Record; table() creates each inner table on first use
     * and none is ever removed.
     */
    private final Hashtable tables = new Hashtable();
    /**
     * Integer type to its RecordCache, filled only for the PERSISTENT types.
     */
    private final Hashtable caches = new Hashtable();
    /**
     * Integer type to a Vector of ContactListener; listeners() hands out copies so a callback may
     * unsubscribe mid-loop.
     */
    private final Hashtable recordListeners = new Hashtable();
    private final Vector agentListeners = new Vector();
    private final Vector settingListeners = new Vector();
    /**
     * Requests waiting for the worker thread; its own monitor guards the wait and notify between
     * send and run.
     */
    private final Vector queue = new Vector();
    /**
     * Last session value any reply carried; once set, encode adds it to every later request, and
     * nothing here clears it.
     */
    private String session;
    /**
     * The scheduled poll entry, or null while polling is off; handleEvent ignores every entry but
     * this one.
     */
    private ExpiringEntry pollTask;

    /**
     * Loads each stored type before the worker thread starts, so the tables already hold saved
     * records when the first request runs.
     */
    FetionAgent() {
        for (int i = 0; i < PERSISTENT.length; i++) {
            int type = PERSISTENT[i];
            // One store per persistent type, named after its type number.
            RecordCache cache = new RecordCache(String.valueOf(type), "0");
            caches.put(new Integer(type), cache);
            byte[][] stored = cache.readAllRecords();
            for (int j = 0; stored != null && j < stored.length; j++) {
                // The parser is chosen by type: 6 PimContact, 8 AppData, 9 UserInfo, otherwise
                // ConfigEntry for type 10.
                Record record = stored[j] == null ? null
                        : type == 6 ? (Record) PimContact.fromBytes(stored[j])
                        : type == 8 ? (Record) AppData.fromBytes(stored[j])
                        : type == 9 ? (Record) UserInfo.fromBytes(stored[j])
                        : ConfigEntry.fromBytes(stored[j]);
                // Empty slots and records a parser rejects come back null and are skipped, leaving
                // the rest loaded.
                if (record != null) {
                    table(type).put(record.getId(), record);
                }
            }
        }
        // The worker loops forever, so each agent keeps one thread for its whole life.
        new Thread(this).start();
    }

    /**
     * Locking on tables makes two threads asking for a new type share a single inner table.
     */
    private Hashtable table(int type) {
        synchronized (tables) {
            Hashtable table = (Hashtable) tables.get(new Integer(type));
            if (table == null) {
                table = new Hashtable();
                tables.put(new Integer(type), table);
            }
            return table;
        }
    }

    public final Record getRecord(String id, int type) {
        // A null id gives null rather than reaching the Hashtable lookup, which would throw on it.
        return id == null ? null : (Record) table(type).get(id);
    }

    /**
     * Plain alias of getRecord, as are getConfigRecord and load below.
     */
    public final Record getConfig(String id, int type) {
        return getRecord(id, type);
    }

    public final Record getConfigRecord(String id, int type) {
        return getRecord(id, type);
    }

    public final Record load(String id, int type) {
        return getRecord(id, type);
    }

    // null when there is none of that type
    public final Record[] getRecords(int type) {
        // Returns a snapshot in the Hashtable's enumeration order, unsorted, taken under the
        // table's lock so concurrent saves wait; callers must handle null for an empty type.
        Hashtable table = table(type);
        synchronized (table) {
            if (table.isEmpty()) {
                return null;
            }
            Record[] records = new Record[table.size()];
            Enumeration all = table.elements();
            for (int i = 0; i < records.length; i++) {
                records[i] = (Record) all.nextElement();
            }
            return records;
        }
    }

    /**
     * Plain alias of getRecords.
     */
    public final Record[] loadRecords(int type) {
        return getRecords(type);
    }

    /**
     * Order matters: memory, then the store, then agent listeners for type 9, then type listeners,
     * then the whole conversation list for type 5. Saving a conversation whose id already exists
     * gives listeners change 3 followed by the list with change 4.
     */
    public final void saveRecord(Record record, int type) {
        // Hashtable.put returns the record it replaced, so added is true only for a new id; the
        // replaced object is dropped.
        boolean added = table(type).put(record.getId(), record) == null;
        persist(record.getId(), record, type);
        if (type == 9) {
            // The logged-in user's record also reaches every agent listener as onUserInfoChanged,
            // before the per-type listeners hear of it.
            Object[] listeners = copy(agentListeners);
            for (int i = 0; i < listeners.length; i++) {
                ((AgentListener) listeners[i]).onUserInfoChanged((UserInfo) record);
            }
        }
        Object[] listeners = listeners(type);
        for (int i = 0; i < listeners.length; i++) {
            ((ContactListener) listeners[i]).onItemChanged(record, type, added ? 1 : 3);
        }
        notifyConversations(type);
    }

    public final void saveRecords(Record[] records, int type) {
        // Each record is saved and announced on its own; there is no batching, and a null array
        // throws.
        for (int i = 0; i < records.length; i++) {
            saveRecord(records[i], type);
        }
    }

    /**
     * Plain alias of saveRecord; the array form below aliases saveRecords.
     */
    public final void setConfig(Record record, int type) {
        saveRecord(record, type);
    }

    public final void setConfig(Record[] records, int type) {
        saveRecords(records, type);
    }

    public final void removeRecord(String id, int type) {
        // An unknown id removes nothing, so neither the store nor any listener hears of it.
        Record record = (Record) table(type).remove(id);
        if (record != null) {
            persist(id, null, type);
            Object[] listeners = listeners(type);
            for (int i = 0; i < listeners.length; i++) {
                ((ContactListener) listeners[i]).onItemChanged(record, type, 2);
            }
            notifyConversations(type);
        }
    }

    // Writes a record of a persistent type into its store, or deletes it when record is null.
    private void persist(String id, Record record, int type) {
        // No cache means a non-persistent type, and the record lives in memory only.
        RecordCache cache = (RecordCache) caches.get(new Integer(type));
        if (cache == null) {
            return;
        }
        synchronized (cache) {
            try {
                // The store is opened per write, created if missing, and closed in the finally
                // block even when writing fails.
                RecordStore store = RecordStore.openRecordStore(cache.storeName, true);
                try {
                    if (record != null) {
                        cache.saveRecord(id, record.toBytes(), store);
                    } else if (cache.recordIds.get(id) != null) {
                        // Deletes only when the cache knows the id's store record number, and
                        // drops that mapping in the same step.
                        store.deleteRecord(((Integer) cache.recordIds.remove(id)).intValue());
                    }
                } finally {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The vector is created under the map's lock so two first subscribers share it; adding the
     * same listener twice keeps one entry.
     */
    public final void addRecordListener(ContactListener listener, int type) {
        Vector all;
        synchronized (recordListeners) {
            all = (Vector) recordListeners.get(new Integer(type));
            if (all == null) {
                all = new Vector();
                recordListeners.put(new Integer(type), all);
            }
        }
        if (!all.contains(listener)) {
            all.addElement(listener);
        }
    }

    /**
     * Removing from a type nobody subscribed to does nothing.
     */
    public final void removeRecordListener(ContactListener listener, int type) {
        Vector all = (Vector) recordListeners.get(new Integer(type));
        if (all != null) {
            all.removeElement(listener);
        }
    }

    /**
     * Duplicates are ignored here and in addSettingListener, so each listener is called once per
     * event.
     */
    public final void addAgentListener(AgentListener listener) {
        if (!agentListeners.contains(listener)) {
            agentListeners.addElement(listener);
        }
    }

    public final void addSettingListener(SettingListener listener) {
        if (!settingListeners.contains(listener)) {
            settingListeners.addElement(listener);
        }
    }

    private Object[] listeners(int type) {
        Vector all = (Vector) recordListeners.get(new Integer(type));
        // An empty array rather than null when no one listens to the type.
        return all == null ? new Object[0] : copy(all);
    }

    private static Object[] copy(Vector all) {
        // Vector methods lock the vector itself, so copying under that lock keeps additions and
        // removals out until the copy is done.
        synchronized (all) {
            Object[] items = new Object[all.size()];
            all.copyInto(items);
            return items;
        }
    }

    // A changed conversation gives the whole list too (change 4), from which the unread count is
    // rebuilt; with none left it is empty.
    private void notifyConversations(int type) {
        // Only conversations get the extra whole-list notice.
        if (type != 5) {
            return;
        }
        // Listeners always receive an array, never null, even when the last conversation is gone.
        Record[] records = getRecords(type);
        Object[] listeners = listeners(type);
        for (int i = 0; i < listeners.length; i++) {
            ((ContactListener) listeners[i]).onItemsUpdated(records == null ? new Record[0] : records, type, 4);
        }
    }

    /**
     * Codes sent from this class: 100 new messages, 200 a contact came online during a poll, 500
     * kicked, 601 a poll failed.
     */
    private void notifySetting(int code) {
        Object[] listeners = copy(settingListeners);
        for (int i = 0; i < listeners.length; i++) {
            ((SettingListener) listeners[i]).handleNotify(code);
        }
    }

    // Finds the contact's own chat (the conversation whose one member is the contact), or starts one.
    public final Conversation getConversation(Contact contact) {
        // Only a conversation with exactly one member, that member being this uri, counts, so a
        // multi-person chat that includes the contact is not reused.
        Record[] all = getRecords(5);
        for (int i = 0; all != null && i < all.length; i++) {
            Conversation found = (Conversation) all[i];
            if (found.getMemberCount() == 1 && found.getMember(contact.getUri()) != null) {
                return found;
            }
        }
        Conversation conversation = new Conversation();
        conversation.peerId = contact.getUri();
        // A uri that is also a stored group id (type 3) gives type 2, as getConversation(Cluster)
        // relies on; otherwise an SMS-only contact gives 3 and the rest 1.
        conversation.type = getRecord(contact.getUri(), 3) != null ? 2 : contact.isSmsOnly() ? 3 : 1;
        // The new message id serves both as the call id and as the start time.
        conversation.callId = Version.newMessageId();
        conversation.setTime(conversation.callId);
        conversation.addMember(contact.getUri(), contact);
        // Saved at once, so listeners see the new conversation before the caller uses it.
        saveRecord(conversation, 5);
        return conversation;
    }

    // A group's conversation has the group as its one member.
    public final Conversation getConversation(Cluster group) {
        Contact member = new Contact();
        member.id = group.getId();
        member.uri = group.getId();
        member.name = group.getName();
        return getConversation(member);
    }

    /**
     * Type 336 is a cancel and is never queued; its object is the request to drop. A target still
     * in the queue is removed, and one already posted has its reply ignored by perform, which
     * checks cancelled after the post returns.
     */
    public final void send(HttpRequest request) {
        if (request.getType() == 336) {
            HttpRequest target = (HttpRequest) request.get("object");
            if (target != null) {
                target.cancelled = true;
                queue.removeElement(target);
            }
            return;
        }
        // notify wakes the worker if it waits on an empty queue.
        synchronized (queue) {
            queue.addElement(request);
            queue.notify();
        }
    }

    public final void sendRequest(HttpRequest request) {
        send(request);
    }

    public final void run() {
        while (true) {
            HttpRequest request;
            synchronized (queue) {
                // Waiting inside a loop keeps the worker from taking an element after a wakeup
                // that left the queue empty.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // First in, first out: requests run one at a time in the order sent.
                request = (HttpRequest) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                // Any exception from one request is swallowed so the loop goes on; that request
                // then never reaches fireStatus.
                perform(request);
            } catch (Exception e) {
            }
        }
    }

    // The scheduler calls this when the next poll is due.
    public final void handleEvent(ExpiringEntry entry) {
        // An entry replaced or removed by setPolling no longer matches pollTask, so a late firing
        // sends nothing.
        if (entry == pollTask) {
            send(new HttpRequest(POLL, null));
        }
    }

    private void setPolling(boolean on) {
        // The old entry is always taken off the scheduler first, so there is at most one poll task
        // at a time.
        TaskScheduler.getInstance().removeTask(pollTask);
        // Each start makes a fresh entry, so one poll is due after each successful poll reply.
        pollTask = on ? new ExpiringEntry(0, this, POLL_DELAY, null) : null;
        if (on) {
            TaskScheduler.getInstance().addTask(pollTask);
        }
    }

    /**
     * When the post fails or the reply is not HTTP 200, reply stays null, so the request reaches
     * fireStatus with code -999 and no result.
     */
    private void perform(HttpRequest request) throws Exception {
        String reply = null;
        try {
            reply = post(encode(request));
        } catch (Exception e) {
        }
        // Cancelled requests stop here, before any reply element becomes a record or changes
        // polling.
        if (request.cancelled) {
            return;
        }
        int type = request.getType();
        int code = -999;
        Object result = null;
        XmlNode root = reply == null ? null : Storage.parse(reply).findChild("r", false);
        if (root != null) {
            code = Integer.parseInt(root.getProperty("code"));
            // A reply without a session attribute keeps the current session.
            if (root.getProperty("session") != null) {
                session = root.getProperty("session");
            }
            result = read(request, root, reply);
        }
        if (type == POLL) {
            // A poll reply that arrives after polling was switched off, for example by a logout,
            // does not restart it.
            if (pollTask != null) {
                // Code 200 schedules the next poll; any other code, -999 included, stops polling
                // and tells setting listeners 601.
                setPolling(code == 200);
                if (code != 200) {
                    notifySetting(601);
                }
            }
        } else if (type == 201 && code == 200 && request.get("user_name") != null) {
            // The account typed for a login is kept for the login form and the auto-login.
            saveRecord(new ConfigEntry(ConfigKeys.ACCOUNT, (String) request.get("user_name")), 10);
        } else if (type == 301 && code == 200) {
            // A successful request 301 starts polling.
            setPolling(true);
        } else if (type == 307 || type == 364) {
            // Requests 307 and 364 stop polling whatever their reply code.
            setPolling(false);
        } else if (type == 321 && code == 200) {
            // Only a successful request 321 adds the invited contacts.
            invite(request);
        } else if (type == 316 && code == 200 && request.get("conversation") instanceof Conversation) {
            // The user's own message stays in its conversation, so a chat page built anew shows it.
            ((Conversation) request.get("conversation")).addMessage(new MessageRecord(System.currentTimeMillis(), null,
                    request.get("msg_content"), null, 0, ((UserInfo) getRecords(9)[0]).getNickname(), null), false);
        }
        // Listeners of the request hear last, after every record from the reply is saved and
        // polling is updated.
        request.fireStatus(code, result);
    }

    // The invited contacts join the conversation whose call id the request carries.
    private void invite(HttpRequest request) {
        // The request must carry conversation_atds as a Contact array and callid as a Long.
        Contact[] invited = (Contact[]) request.get("conversation_atds");
        Conversation conversation = findCall(((Long) request.get("callid")).longValue());
        // No conversation with that call id means the invite changes nothing locally.
        if (conversation != null) {
            for (int j = 0; j < invited.length; j++) {
                conversation.putMember(invited[j].getUri(), invited[j]);
            }
            // Friends invited into an SMS chat make it a group SMS.
            if (conversation.getType() == 3) {
                conversation.setType(6);
            }
            // Saving announces the new members through the usual change and list notices.
            saveRecord(conversation, 5);
        }
    }

    // The conversation with this call id, or null.
    private Conversation findCall(long callId) {
        // Linear search; the first conversation with the call id wins.
        Record[] all = getRecords(5);
        for (int i = 0; all != null && i < all.length; i++) {
            if (((Conversation) all[i]).getCallId() == callId) {
                return (Conversation) all[i];
            }
        }
        return null;
    }

    // Turns the reply's elements into records and returns the request's result.
    private Object read(HttpRequest request, XmlNode root, String reply) {
        // Elements are handled in reply order, and most tags save their record at once; only the
        // per-type switch at the end turns the collected results into the returned value.
        int type = request.getType();
        Vector results = new Vector();
        boolean messages = false;
        XmlNode[] nodes = root.getChildren();
        for (int i = 0; i < nodes.length; i++) {
            XmlNode node = nodes[i];
            String tag = node.getType();
            if ("user".equals(tag)) {
                UserInfo user = new UserInfo();
                user.id = node.getProperty("id");
                user.uri = node.getProperty("uri");
                user.mobileNo = node.getProperty("mobile");
                user.accountNo = node.getProperty("id");
                user.nickname = node.getProperty("nickname");
                user.status = Integer.parseInt(node.getProperty("status"));
                user.state = Integer.parseInt(node.getProperty("state"));
                Record[] old = getRecords(9);
                for (int j = 0; old != null && j < old.length; j++) {
                    // Every other stored user is removed first, so a single type-9 record remains,
                    // the one the 316 branch reads as index 0.
                    if (!old[j].getId().equals(user.id)) {
                        removeRecord(old[j].getId(), 9);
                    }
                }
                saveRecord(user, 9);
            } else if ("contact".equals(tag)) {
                Contact contact = new Contact();
                contact.id = node.getProperty("id");
                contact.uri = node.getProperty("uri");
                contact.name = node.getProperty("nickname");
                contact.mobileNumber = node.getProperty("mobile");
                contact.presence = Integer.parseInt(node.getProperty("presence"));
                contact.smsOnly = "true".equals(node.getProperty("smsOnly"));
                // Replies to 356, 358 and 362 are search results: they are returned marked as not
                // yet friends and are not stored.
                if (type == 356 || type == 358 || type == 362) {
                    contact.relation = 2;
                    results.addElement(contact);
                } else {
                    // A known contact (or a stranger a conversation holds) is updated in place, so
                    // conversations and open chats that hold it see the change.
                    Contact old = (Contact) getRecord(contact.id, 0);
                    // A contact not yet stored by id may already sit in a conversation as a
                    // stranger; it is found by uri.
                    if (old == null) {
                        old = member(contact.uri);
                    }
                    // -1 stands for a contact not seen before, so a new contact that is online
                    // counts as coming online.
                    int before = old == null ? -1 : old.presence;
                    // The existing object is updated rather than replaced, keeping conversations
                    // that hold it current; relation is copied from the new contact, which is 0,
                    // so a stranger with relation 2 becomes a friend.
                    if (old != null) {
                        old.uri = contact.uri;
                        old.name = contact.name;
                        old.mobileNumber = contact.mobileNumber;
                        old.presence = contact.presence;
                        old.relation = contact.relation;
                        old.smsOnly = contact.smsOnly;
                        contact = old;
                    }
                    saveRecord(contact, 0);
                    // Only poll replies raise 200, and only when the presence changes to 400, e.g.
                    // from 100 or -1.
                    if (type == POLL && contact.presence == 400 && before != 400) {
                        notifySetting(200);
                    }
                }
            } else if ("cluster".equals(tag)) {
                Cluster cluster = new Cluster();
                cluster.id = node.getProperty("id");
                cluster.clusterNumber = node.getProperty("clusterNumber");
                cluster.name = node.getProperty("name");
                cluster.type = Integer.parseInt(node.getProperty("type"));
                cluster.categoryId = node.getProperty("categoryId");
                cluster.intro = node.getProperty("intro");
                cluster.announcement = node.getProperty("announcement");
                cluster.memberCount = Integer.parseInt(node.getProperty("memberCount"));
                // The members attribute is a comma-separated list.
                cluster.members = Resources.split(",", node.getProperty("members"));
                saveRecord(cluster, 3);
            } else if ("category".equals(tag)) {
                // Categories nest: category() recurses into every child element.
                saveRecord(category(node), 11);
            } else if ("config".equals(tag)) {
                // Config entries are collected for request 104, which hands them back in the
                // request's content param.
                results.addElement(new ConfigEntry(node.getProperty("key"), node.getProperty("value")));
            } else if (APPLICATIONS.equals(tag)) {
                // The raw element text is saved as is: "applications" is 12 characters and the +3
                // covers "</" and ">", so the cut ends just after the closing tag.
                Storage.saveDocument(APPLICATIONS, reply.substring(reply.indexOf("<" + APPLICATIONS),
                        reply.indexOf("</" + APPLICATIONS + ">") + APPLICATIONS.length() + 3));
                // The AppData record marks that the document exists, with an empty version and
                // serverUrl as its source.
                AppData apps = new AppData();
                apps.name = APPLICATIONS;
                apps.version = "";
                apps.source = serverUrl;
                saveRecord(apps, 8);
            } else if ("weather".equals(tag)) {
                ParsedResponse weather = new ParsedResponse();
                weather.city = node.getProperty("name");
                XmlNode[] rows = node.getChildren();
                // One row of cell texts per child element of the weather element.
                weather.weatherData = new String[rows.length][];
                for (int j = 0; j < rows.length; j++) {
                    weather.weatherData[j] = cells(rows[j]);
                }
                saveRecord(weather, 15);
            } else if ("info".equals(tag)) {
                ContactInfo info = new ContactInfo();
                info.id = node.getProperty("id");
                info.version = node.getProperty("version");
                info.nickname = node.getProperty("nickname");
                info.mobileNo = node.getProperty("mobile");
                info.accountNo = node.getProperty("id");
                info.region = node.getProperty("region");
                // The asking page rides along in the record so the details page can go back to it.
                info.page = request.get("pageId");
                saveRecord(info, 1);
                // Returning here ends the reply: later elements, the message notice and the
                // per-type switch are all skipped.
                return info;
            } else if ("group".equals(tag)) {
                GroupItem group = new GroupItem();
                group.id = node.getProperty("id");
                group.name = node.getProperty("name");
                results.addElement(group);
            } else if ("text".equals(tag)) {
                // Text elements make up request 216's result and row elements request 209's.
                results.addElement(node.text);
            } else if ("row".equals(tag)) {
                results.addElement(cells(node));
            } else if ("message".equals(tag)) {
                String from = node.getProperty("from");
                Contact sender = contact(from, node.getProperty("name"));
                String group = node.getProperty("group");
                String call = node.getProperty("callid");
                // A group attribute picks the group's conversation, a callid the multi-person
                // chat, otherwise the sender's one-to-one chat.
                Conversation conversation = group != null ? getConversation((Cluster) getRecord(group, 3))
                        : call != null ? getConversation(Long.parseLong(call), sender, node) : getConversation(sender);
                long time = Long.parseLong(node.getProperty("time"));
                // Added as unread, so it also waits as a pending item and raises the unread count;
                // the sender's uri goes along as the last argument.
                conversation.addMessage(new MessageRecord(time, sender, node.text, null, 0, sender.getName(), from), true);
                // The conversation's time follows its latest message.
                conversation.setTime(time);
                saveRecord(conversation, 5);
                messages = true;
            } else if ("kicked".equals(tag)) {
                setPolling(false);
                notifySetting(500);
            }
        }
        if (messages) {
            // One notice per reply, however many messages it held.
            notifySetting(100);
        }
        switch (type) {
            case 104:
                // Asked for before login (its object is the network type), the configuration is for
                // a login with another account: the stored user and their records are forgotten.
                for (int t = 0; request.get("object") != null && t < USER_TYPES.length; t++) {
                    Record[] old = getRecords(USER_TYPES[t]);
                    for (int i = 0; old != null && i < old.length; i++) {
                        removeRecord(old[i].getId(), USER_TYPES[t]);
                    }
                }
                // The collected config entries go back in the request's content param; the result
                // itself is null.
                request.put("content", results);
                return null;
            case 209:
                // Each result is a row of cell texts, giving a String[][].
                String[][] rows = new String[results.size()][];
                results.copyInto(rows);
                return rows;
            case 216:
                String[] texts = new String[results.size()];
                results.copyInto(texts);
                return texts;
            case 309:
                GroupItem[] groups = new GroupItem[results.size()];
                results.copyInto(groups);
                return groups;
            case 356:
            case 358:
            case 362:
                // The search results become a Contact array.
                Contact[] found = new Contact[results.size()];
                results.copyInto(found);
                return found;
            default:
                return null;
        }
    }

    // A multi-person chat's conversation: the one with its call id, or one made with the sender as
    // peer and the other members the message names.
    private Conversation getConversation(long callId, Contact sender, XmlNode message) {
        Conversation conversation = findCall(callId);
        if (conversation != null) {
            return conversation;
        }
        conversation = new Conversation();
        conversation.peerId = sender.getUri();
        // A chat built this way is always type 1, with the sender as peer.
        conversation.type = 1;
        conversation.callId = callId;
        conversation.addMember(sender.getUri(), sender);
        String[] uris = Resources.split(",", message.getProperty("members"));
        // names runs parallel to uris: names[i] belongs to uris[i].
        String[] names = Resources.split(",", message.getProperty("names"));
        for (int i = 0; i < uris.length; i++) {
            conversation.addMember(uris[i], contact(uris[i], names[i]));
        }
        // Not saved here; the message branch saves it after adding the message.
        return conversation;
    }

    // The contact with this uri, or a stranger of that name.
    private Contact contact(String uri, String name) {
        Record[] contacts = getRecords(0);
        for (int i = 0; contacts != null && i < contacts.length; i++) {
            if (uri.equals(((Contact) contacts[i]).getUri())) {
                return (Contact) contacts[i];
            }
        }
        Contact stranger = new Contact();
        // The id is the text after the first ':', so "sip:123" gives "123"; with no ':' indexOf is
        // -1 and the id is the whole uri.
        stranger.id = uri.substring(uri.indexOf(':') + 1);
        stranger.uri = uri;
        stranger.name = name;
        // The stranger is returned without being stored; it is kept only inside the conversation
        // that adds it.
        stranger.relation = 2;
        return stranger;
    }

    // The member with this uri of a conversation, e.g. a stranger who has just become a friend.
    private Contact member(String uri) {
        Record[] all = getRecords(5);
        for (int i = 0; all != null && i < all.length; i++) {
            // The first conversation holding the uri wins.
            Contact found = ((Conversation) all[i]).getMember(uri);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every child element is read as a sub-category, however deep the nesting.
     */
    private static ClusterCategory category(XmlNode node) {
        ClusterCategory category = new ClusterCategory();
        category.id = node.getProperty("id");
        category.name = node.getProperty("name");
        category.children = new Vector();
        XmlNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            category.children.addElement(category(children[i]));
        }
        return category;
    }

    private static String[] cells(XmlNode row) {
        XmlNode[] cells = row.getChildren();
        String[] texts = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Cells keep the element text as is, one string per child.
            texts[i] = cells[i].text;
        }
        return texts;
    }

    private String encode(HttpRequest request) throws Exception {
        // The body starts with type=N; the session follows once any reply has set one, then params
        // in Hashtable order.
        StringBuffer body = new StringBuffer("type=").append(request.getType());
        if (session != null) {
            append(body, "session", session);
        }
        Hashtable params = request.params;
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object value = params.get(key);
            if (value instanceof Hashtable) {
                Enumeration entries = ((Hashtable) value).keys();
                while (entries.hasMoreElements()) {
                    Object entry = entries.nextElement();
                    // A nested table becomes one pair per entry under "key:subkey"; {"p": {"a":
                    // 1}} gives "&p%3aa=1", since the key is escaped too.
                    append(body, key + ":" + entry, String.valueOf(((Hashtable) value).get(entry)));
                }
            } else if ("user_pwd".equals(key) && request.get("algorithm") instanceof RecordListener) {
                // The password is replaced by its encryption when the request also carries an
                // algorithm object.
                append(body, key, encrypt((RecordListener) request.get("algorithm"), (String) value));
            } else if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean) {
                // Simple values go as their toString text.
                append(body, key, value.toString());
            } else if (value instanceof Conversation) {
                // A conversation sends its member uris joined by commas, plus its type under
                // key_type, e.g. "to" and "to_type".
                append(body, key, join(((Conversation) value).getMemberUris()));
                append(body, key + "_type", String.valueOf(((Conversation) value).getType()));
            } else if (value instanceof Record) {
                // Any other record is sent by its id.
                append(body, key, ((Record) value).getId());
            } else if (value instanceof Record[] || value instanceof Vector || value instanceof String[][]) {
                Object[] items;
                if (value instanceof Vector) {
                    items = copy((Vector) value);
                } else {
                    // Arrays of records or of rows are read element by element, like the copied
                    // Vector.
                    items = (Object[]) value;
                }
                String[] ids = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    // A row contributes its first cell; any other item becomes null and join
                    // leaves it out.
                    ids[i] = items[i] instanceof Record ? ((Record) items[i]).getId()
                            : items[i] instanceof String[] ? ((String[]) items[i])[0] : null;
                }
                append(body, key, join(ids));
            }
        }
        // A param whose value matches none of these types adds nothing to the body.
        return body.toString();
    }

    /**
     * Nulls are skipped without leaving empty commas, and an empty or all-null array gives "".
     */
    private static String join(String[] items) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                text.append(text.length() > 0 ? "," : "").append(items[i]);
            }
        }
        return text.toString();
    }

    private static void append(StringBuffer body, String key, String value) throws Exception {
        body.append('&').append(escape(key)).append('=').append(escape(value));
    }

    // Form encoding of the UTF-8 bytes.
    private static String escape(String text) throws Exception {
        byte[] bytes = text.getBytes("utf-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Only letters, digits, '.', '-' and '_' pass as they are; a space becomes %20, not
            // '+'.
            int b = bytes[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '.' || b == '-' || b == '_') {
                out.append((char) b);
            } else {
                // OR-ing with 0x100 forces three hex digits, and dropping the first keeps two
                // lowercase ones: byte 0x0A gives "10a", then "%0a".
                out.append('%').append(Integer.toHexString(0x100 | b).substring(1));
            }
        }
        return out.toString();
    }

    // Encrypts with the server's public key (resource /server.key: length and bytes of the
    // modulus, then of the exponent) and gives hex.
    private static String encrypt(RecordListener cipher, String password) throws Exception {
        DataReader key = new DataReader(FetionAgent.class.getResourceAsStream("/server.key"));
        // Each length is a signed big-endian 16-bit value read by readShort; the key is read again
        // on every encryption.
        byte[] modulus = new byte[key.readShort()];
        key.readFully(modulus);
        byte[] exponent = new byte[key.readShort()];
        key.readFully(exponent);
        key.close();
        // Both numbers are built from the raw bytes with sign 1.
        cipher.init(true, new RsaKeyParams(new BigNum(1, modulus), new BigNum(1, exponent)));
        // The password is encrypted as its UTF-8 bytes.
        byte[] data = password.getBytes("utf-8");
        byte[] sealed = cipher.transform(data, 0, data.length);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < sealed.length; i++) {
            // Two lowercase hex digits per byte, by the same 0x100 trick as escape.
            hex.append(Integer.toHexString(0x100 | (sealed[i] & 0xFF)).substring(1));
        }
        return hex.toString();
    }

    private static String post(String body) throws Exception {
        // A fresh connection for every request, closed in the finally block.
        HttpConnection connection = (HttpConnection) Connector.open(serverUrl);
        OutputStream out = null;
        InputStream in = null;
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] data = body.getBytes("utf-8");
            out = connection.openOutputStream();
            out.write(data);
            // The output is closed before the response code is read, and nulled so the finally
            // block does not close it a second time.
            out.close();
            out = null;
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                // Any status other than 200 returns null, which perform treats like a failed post:
                // code -999.
                return null;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads until read returns -1 at end of stream; the reply is then decoded as UTF-8.
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            return new String(reply.toByteArray(), "utf-8");
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }
}

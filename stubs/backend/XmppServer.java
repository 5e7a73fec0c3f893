// Stand-in for the app's XMPP server: Apache Vysper (embedded) on 127.0.0.1 with the seeded users as accounts, MUC and ping, plus what the app's own server adds on top (server receipts, the management senders 900/901, the member query, the oncon extensions).
package backend;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.charset.CharsetUtil;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.cryptography.BogusTrustManagerFactory;
import org.apache.vysper.xmpp.cryptography.InputStreamBasedTLSContextFactory;
import org.apache.vysper.xmpp.delivery.OfflineStanzaReceiver;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringExternalInboundStanzaRelay;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.modules.servicediscovery.ServiceDiscoveryModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM server on loopback. Accounts: each seeded user with a mobile number, logging in as
 * &lt;mobile&gt;@&lt;domain&gt; with the user's password (PLAIN over TLS); colleagues are on each other's
 * rosters. On top of plain XMPP it does what the app's own server does:
 * - a user's chat message is delivered with the x elements jabber:x:oncon_active / jabber:x:oncon_arrived,
 *   and its sender gets "server_feedback_msg" under the message's id (from the recipient);
 * - the recipient's receipt "m1_feedback_msg" reaches the sender as "server_feedback_client_msg";
 * - groups live in the MUC service conference.&lt;domain&gt;: an invitation sent to a room makes the invitees
 *   members, and the management sender 900 tells every member ("m1_chatroom_msg", opt=invite); an owner's
 *   removal of a member (muc#admin affiliation "none") is told the same way (opt=kick); the member query
 *   (muc#admin get of the owners or members) is answered from the room's member list, or held back
 *   as a slow server's until released (holdMemberQueries);
 * - notice(sender, user, body) sends a message of a system sender (900, 901) to a user.
 */
public class XmppServer {
    static final String TOKEN = "@@@ralreno-oncon@@@v1.0";
    static final String SERVER_RECEIPT = "server_feedback_msg" + TOKEN;
    static final String CLIENT_RECEIPT = "server_feedback_client_msg" + TOKEN;
    static final String FEEDBACK = "m1_feedback_msg" + TOKEN;
    static final String CHATROOM = "m1_chatroom_msg" + TOKEN;
    static final String MUC_USER = "http://jabber.org/protocol/muc#user";
    static final String MUC_ADMIN = "http://jabber.org/protocol/muc#admin";
    private static final String PASSWORD = "oncon-xmpp";

    private final String domain;
    private final String conference;
    /** One I/O thread for all sessions: Vysper 0.7's session handling is not safe across threads. */
    private final NioSocketAcceptor acceptor = new NioSocketAcceptor(1);
    private final DefaultServerRuntimeContext context;
    /** room node -> member (user node) -> "owner" or "member", in the order they came */
    private final Map<String, Map<String, String>> rooms = new ConcurrentHashMap<String, Map<String, String>>();
    /** the answers to member queries held back while holdMemberQueries() is in force, else null */
    private List<Stanza> heldAnswers;
    /** "user|message id" of the chat messages delivered so far */
    private final Set<String> delivered = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private XmppServer(String domain, int port) throws Exception {
        this.domain = domain;
        this.conference = "conference." + domain;
        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        storage.add(new MemoryOfflineStorageProvider());
        addAccounts(storage);

        InputStreamBasedTLSContextFactory tls = new InputStreamBasedTLSContextFactory(new FileInputStream(keyStore(domain)));
        tls.setPassword(PASSWORD);
        tls.setTrustManagerFactory(new BogusTrustManagerFactory());
        List<HandlerDictionary> dictionaries = new ArrayList<HandlerDictionary>();
        dictionaries.add(new org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary());
        dictionaries.add(new org.apache.vysper.xmpp.modules.core.starttls.StartTLSStanzaDictionary());
        dictionaries.add(new org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary());
        dictionaries.add(new org.apache.vysper.xmpp.modules.core.bind.BindResourceDictionary());
        dictionaries.add(new org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary());
        ResourceRegistry resources = new ResourceRegistry();
        EntityImpl serverEntity = new EntityImpl(null, domain, null);
        DeliveringInternalInboundStanzaRelay internal = new DeliveringInternalInboundStanzaRelay(serverEntity, resources,
                (AccountManagement) storage.retrieve(AccountManagement.class),
                (OfflineStanzaReceiver) storage.retrieve(OfflineStorageProvider.class));
        DeliveringExternalInboundStanzaRelay external = new DeliveringExternalInboundStanzaRelay();
        Relay relay = new Relay();
        relay.setInternalRelay(internal);
        relay.setExternalRelay(external);
        ServerFeatures features = new ServerFeatures();
        features.setAuthenticationMethods(Collections.<SASLMechanism>singletonList(new Plain()));
        context = new DefaultServerRuntimeContext(serverEntity, relay, features, dictionaries, resources);
        context.setStorageProviderRegistry(storage);
        context.setTlsContextFactory(tls);
        context.addModule(new ServiceDiscoveryModule());
        context.addModule(new RosterModule());
        context.addModule(new XmppPingModule());
        context.addModule(new Muc());
        relay.setServerRuntimeContext(context);
        internal.setServerRuntimeContext(context);
        external.setServerRuntimeContext(context);

        DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
        final XMPPProtocolCodecFactory codec = new XMPPProtocolCodecFactory();
        chain.addLast("xmppCodec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
            public ProtocolEncoder getEncoder(IoSession session) throws Exception {
                final ProtocolEncoder encoder = codec.getEncoder(session);
                return new ProtocolEncoderAdapter() {
                    // Vysper 0.7 flags a stream's opening by session state, which races with the
                    // TLS and SASL restarts (a stanza with an XML prolog and no end tag, or a stream
                    // header closed at once): <stream:stream> opens a stream, every other element is
                    // whole. Its UTF-8 encoder and decoder are shared by all sessions: one at a time.
                    public void encode(IoSession session, Object o, ProtocolEncoderOutput out) throws Exception {
                        Stanza stanza = ((StanzaWriteInfo) o).getStanza();
                        synchronized (CharsetUtil.class) {
                            encoder.encode(session, new StanzaWriteInfo(stanza, "stream".equals(stanza.getName())), out);
                        }
                    }
                };
            }

            public ProtocolDecoder getDecoder(IoSession session) throws Exception {
                final ProtocolDecoder decoder = codec.getDecoder(session);
                return new ProtocolDecoderAdapter() {
                    public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                        synchronized (CharsetUtil.class) {
                            decoder.decode(session, in, out);
                        }
                    }
                };
            }
        }));
        chain.addLast("loggingFilter", new StanzaLoggingFilter());
        acceptor.setFilterChainBuilder(chain);
        XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
        handler.setServerRuntimeContext(context);
        acceptor.setHandler(handler);
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts the server for the seed's IM domain on 127.0.0.1:port. */
    public static XmppServer start(int port) {
        try {
            JSONObject seed = new JSONObject(new String(BackendServer.readData("seed.json"), "UTF-8"));
            String domain = seed.getJSONObject("addresses").optString("IM_DOMAIN", "{host}").replace("{host}", "127.0.0.1");
            return new XmppServer(domain, port);
        } catch (Exception e) {
            throw new IllegalStateException("xmpp stand-in: " + e.getMessage(), e);
        }
    }

    public void stop() {
        acceptor.unbind();
        acceptor.dispose();
    }

    /**
     * This JVM plays the device: its trust store (javax.net.ssl.trustStore) is set to hold the
     * server's certificate, as a device that trusts its company's IM server.
     */
    public static void trustOnThisHost() {
        File keys = keyStore("127.0.0.1");
        System.setProperty("javax.net.ssl.trustStore", keys.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    }

    /** Sends a message of a system sender (e.g. "900", "901") to a user (node); its id is returned. */
    public String notice(String sender, String user, String body) {
        String id = UUID.randomUUID().toString();
        Stanza message = StanzaBuilder.createMessageStanza(new EntityImpl(sender, domain, null), new EntityImpl(user, domain, null),
                MessageStanzaType.CHAT, null, body).addAttribute("id", id).build();
        relay(message);
        return id;
    }

    /** A slow server: the answers to member queries wait from now until releaseMemberQueries(). */
    public synchronized void holdMemberQueries() {
        heldAnswers = new ArrayList<Stanza>();
    }

    /** How many member queries wait for their answer. */
    public synchronized int heldMemberQueries() {
        return heldAnswers == null ? 0 : heldAnswers.size();
    }

    /** Answers the held member queries; later ones are answered at once again. */
    public void releaseMemberQueries() {
        List<Stanza> answers;
        synchronized (this) {
            answers = heldAnswers;
            heldAnswers = null;
        }
        for (Stanza answer : answers) {
            relay(answer);
        }
    }

    /** The members of a room in the order they came, user (node) -> "owner" or "member". */
    public Map<String, String> members(String room) {
        Map<String, String> m = rooms.get(room);
        return m == null ? Collections.<String, String>emptyMap() : new LinkedHashMap<String, String>(m);
    }

    // ---- accounts ----

    private void addAccounts(MemoryStorageProviderRegistry storage) throws Exception {
        JSONObject seed = new JSONObject(new String(BackendServer.readData("seed.json"), "UTF-8"));
        AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
        RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
        JSONArray users = seed.optJSONArray("users");
        Map<String, List<Entity>> byCompany = new LinkedHashMap<String, List<Entity>>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            String mobile = mobileOf(seed, u);
            if (!mobile.isEmpty()) {
                Entity jid = new EntityImpl(mobile, domain, null);
                accounts.addUser(jid, u.optString("password"));
                if (!byCompany.containsKey(u.optString("enter_code"))) {
                    byCompany.put(u.optString("enter_code"), new ArrayList<Entity>());
                }
                byCompany.get(u.optString("enter_code")).add(jid);
            }
        }
        for (List<Entity> colleagues : byCompany.values()) {
            for (Entity a : colleagues) {
                for (Entity b : colleagues) {
                    if (!a.equals(b)) {
                        rosters.addContact(a, new RosterItem(b, SubscriptionType.BOTH));
                    }
                }
            }
        }
    }

    private static String mobileOf(JSONObject seed, JSONObject user) {
        JSONArray cs = seed.optJSONArray("companies");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            JSONObject c = cs.optJSONObject(i);
            if (!c.optString("enter_code").equals(user.optString("enter_code"))) {
                continue;
            }
            JSONArray ms = c.optJSONArray("members");
            for (int j = 0; j < ms.length(); j++) {
                if (ms.optJSONObject(j).optString("empid").equals(user.optString("empid"))) {
                    return ms.optJSONObject(j).optString("mobile");
                }
            }
        }
        return "";
    }

    /** The server's key and certificate (for the domain, an IP address or a host name), made once with the JDK's keytool; also the device's trust store. */
    static synchronized File keyStore(String domain) {
        File file = new File(System.getProperty("java.io.tmpdir"), "oncon-xmpp-" + domain + ".jks");
        if (!file.exists()) {
            String san = domain.matches("[0-9.]+") ? "ip:" + domain : "dns:" + domain;
            File made = new File(file.getPath() + "." + UUID.randomUUID());
            try {
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "xmpp",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + domain, "-ext", "SAN=" + san,
                        "-storetype", "JKS", "-keystore", made.getAbsolutePath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                        .redirectErrorStream(true).start();
                BackendServer.readAll(p.getInputStream());
                if (p.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
                try {
                    Files.move(made.toPath(), file.toPath());
                } catch (FileAlreadyExistsException e) {
                    made.delete(); // another process made it first
                }
            } catch (Exception e) {
                throw new IllegalStateException("xmpp stand-in key: " + e.getMessage(), e);
            }
        }
        return file;
    }

    // ---- what the app's server adds ----

    private void relay(Stanza stanza) {
        try {
            context.getStanzaRelay().relay(stanza.getTo(), stanza, new IgnoreFailureStrategy());
        } catch (DeliveryException e) {
            // an unknown receiver: dropped
        }
    }

    private static String body(Stanza stanza) {
        XMLElement body = first(stanza, "body", null);
        return body == null || body.getInnerText() == null ? null : body.getInnerText().getText().trim();
    }

    private static XMLElement first(XMLElement parent, String name, String namespace) {
        for (XMLElement e : parent.getInnerElements()) {
            if (name.equals(e.getName()) && (namespace == null || namespace.equals(e.getNamespaceURI()))) {
                return e;
            }
        }
        return null;
    }

    private static boolean isSystem(Entity jid) {
        return "900".equals(jid.getNode()) || "901".equals(jid.getNode());
    }

    private Stanza message(Entity from, Entity to, String id, String body) {
        return StanzaBuilder.createMessageStanza(from, to, MessageStanzaType.CHAT, null, body).addAttribute("id", id).build();
    }

    /** Routes the users' messages the way the app's server does: receipts both ways, extensions stamped. */
    class Relay extends StanzaRelayBroker {
        @Override
        public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy failure) throws DeliveryException {
            Entity from = stanza.getFrom();
            String body = MessageStanza.isOfType(stanza) ? body(stanza) : null;
            if (body == null || from == null || receiver == null || !domain.equals(receiver.getDomain()) || isSystem(from)) {
                super.relay(receiver, stanza, failure);
                return;
            }
            String id = stanza.getAttributeValue("id");
            if (isSystem(receiver)) {
                return; // receipts for the system senders end here
            }
            if (body.startsWith(FEEDBACK) && domain.equals(from.getDomain())) {
                super.relay(receiver, message(from.getBareJID(), receiver, id, CLIENT_RECEIPT), failure);
                return;
            }
            if (body.startsWith("server_feedback")) {
                super.relay(receiver, stanza, failure);
                return;
            }
            boolean again = !delivered.add(receiver.getBareJID() + "|" + id);
            StanzaBuilder stamped = StanzaBuilder.createClone(stanza, true, null);
            stamped.startInnerElement("x", "jabber:x:oncon_active").startInnerElement("active", "jabber:x:oncon_active")
                    .addText("1").endInnerElement().endInnerElement();
            stamped.startInnerElement("x", "jabber:x:oncon_arrived").startInnerElement("arrived", "jabber:x:oncon_arrived")
                    .addText(again ? "1" : "0").endInnerElement().endInnerElement();
            super.relay(receiver, stamped.build(), failure);
            if (domain.equals(from.getDomain()) && "chat".equals(stanza.getAttributeValue("type"))) {
                super.relay(from, message(receiver.getBareJID(), from, id, SERVER_RECEIPT), new IgnoreFailureStrategy());
            }
        }
    }

    /** The MUC service, with the group management of the app's server in front of it. */
    class Muc extends MUCModule {
        Muc() {
            super("conference");
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            final StanzaProcessor muc = super.getStanzaProcessor();
            return new StanzaProcessor() {
                public void processStanza(ServerRuntimeContext c, SessionContext s, Stanza stanza, SessionStateHolder h) {
                    Entity from = XMPPCoreStanzaHandler.extractSenderJID(XMPPCoreStanza.getWrapper(stanza), s);
                    if (!manage(from, stanza)) {
                        muc.processStanza(c, s, stanza, h);
                    }
                }

                public void processTLSEstablished(SessionContext s, SessionStateHolder h) {
                    muc.processTLSEstablished(s, h);
                }
            };
        }
    }

    /** True when the stanza to the MUC service was the app server's to handle. */
    boolean manage(Entity from, Stanza stanza) {
        Entity to = stanza.getTo();
        String room = to == null ? null : to.getNode();
        String user = from.getNode();
        String body = MessageStanza.isOfType(stanza) ? body(stanza) : null;
        if (body != null && (body.startsWith(FEEDBACK) || body.startsWith("server_feedback"))) {
            return true; // the group's receipts end at the server
        }
        XMLElement x = MessageStanza.isOfType(stanza) ? first(stanza, "x", MUC_USER) : null;
        if (room != null && x != null && first(x, "invite", null) != null) {
            Map<String, String> members = rooms.get(room);
            if (members == null) {
                members = Collections.synchronizedMap(new LinkedHashMap<String, String>());
                members.put(user, "owner");
                rooms.put(room, members);
            }
            List<String> invited = new ArrayList<String>();
            for (XMLElement invite : x.getInnerElementsNamed("invite")) {
                String node = EntityImpl.parseUnchecked(invite.getAttributeValue("to")).getNode();
                if (!members.containsKey(node)) {
                    members.put(node, "member");
                }
                invited.add(node);
            }
            tellMembers(room, members, join(invited), "invite", user);
            return true;
        }
        XMLElement query = "iq".equals(stanza.getName()) ? first(stanza, "query", MUC_ADMIN) : null;
        if (room == null || query == null) {
            return false;
        }
        Map<String, String> members = rooms.get(room);
        XMLElement item = first(query, "item", null);
        String id = stanza.getAttributeValue("id");
        if (IQStanzaType.GET.value().equals(stanza.getAttributeValue("type")) && item != null) {
            StanzaBuilder result = StanzaBuilder.createIQStanza(to, from, IQStanzaType.RESULT, id).startInnerElement("query", MUC_ADMIN);
            String wanted = item.getAttributeValue("affiliation");
            if (members != null) {
                for (Map.Entry<String, String> m : members(room).entrySet()) {
                    if (m.getValue().equals(wanted)) {
                        result.startInnerElement("item", MUC_ADMIN).addAttribute("affiliation", wanted)
                                .addAttribute("jid", m.getKey() + "@" + domain).endInnerElement();
                    }
                }
            }
            Stanza answer = result.endInnerElement().build();
            synchronized (this) {
                if (heldAnswers != null) {
                    heldAnswers.add(answer);
                    return true;
                }
            }
            relay(answer);
            return true;
        }
        if (IQStanzaType.SET.value().equals(stanza.getAttributeValue("type")) && item != null
                && "none".equals(item.getAttributeValue("affiliation")) && members != null && "owner".equals(members.get(user))) {
            String kicked = EntityImpl.parseUnchecked(item.getAttributeValue("jid")).getNode();
            tellMembers(room, members, kicked, "kick", user);
            members.remove(kicked);
            relay(StanzaBuilder.createIQStanza(to, from, IQStanzaType.RESULT, id).build());
            return true;
        }
        return false;
    }

    /** The management sender 900 tells each member of the room of a change. */
    private void tellMembers(String room, Map<String, String> members, String memberJIDs, String opt, String by) {
        String body = CHATROOM + "|||roomJID=" + room + "@" + conference + "|||memberJID=" + memberJIDs + "|||opt=" + opt
                + "|||userJID=" + by;
        for (String member : members(room).keySet()) {
            notice("900", member, body);
        }
    }

    private static String join(List<String> nodes) {
        StringBuilder sb = new StringBuilder();
        for (String n : nodes) {
            sb.append(sb.length() == 0 ? "" : "&&").append(n);
        }
        return sb.toString();
    }
}

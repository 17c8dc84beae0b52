/*
 * Loads dataset.json once into memory and answers the app's requests from it and from what earlier
 * requests stored: sign-in and password reset, paged repository sync, equipment and declaration
 * lookups, file storage, searches and address lookups. Each instance method outside the private
 * helpers is synchronized on the object, so the sessions, reset codes, declarations, files,
 * registrations, action tokens and logs it fills are only read or changed under that one lock. The
 * read-back methods at the end hand out new collections built from that state.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static server.ReplacementServer.JSON;
import static server.ReplacementServer.text;

/**
 * Part of the replacement server (stand-in for the organisation's server and the geocoder): the
 * data set read from stubs/server/data/dataset.json, and what the app sends (sessions, passwords,
 * declarations, files, push registrations, actions, logs), kept in memory so it can be read back.
 */
public final class ServerState {

    static final class SignIn {
        final ObjectNode body;
        final String session;

        SignIn(ObjectNode body, String session) {
            this.body = body;
            this.session = session;
        }
    }

    public static final class StoredFile {
        public String name;
        public String contentType;
        public byte[] content = new byte[0];
        public String eTag = "\"0\"";
        public int downloads;

        StoredFile(String name, String contentType) {
            this.name = name;
            this.contentType = contentType;
        }
    }

    /** One repository item and the change number the app pages with. */
    private static final class Change {
        final int seq;
        final String kind;
        final JsonNode item;
        final String owner;

        Change(int seq, String kind, JsonNode item, String owner) {
            this.seq = seq;
            this.kind = kind;
            this.item = item;
            this.owner = owner;
        }
    }

    /** A declaration sent by the app (or from the data set's history) and its owner. */
    private static final class Declaration {
        final String owner;
        final ObjectNode node;

        Declaration(String owner, ObjectNode node) {
            this.owner = owner;
            this.node = node;
        }
    }

    private final ObjectNode data;
    private final int pageSize;
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<Change> changes = new ArrayList<>();
    private final List<Declaration> declarations = new ArrayList<>();
    private final List<ObjectNode> consents = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, ObjectNode> registrations = new LinkedHashMap<>();
    private final Map<String, String> actionTokens = new HashMap<>();
    private final List<ObjectNode> actionsRun = new ArrayList<>();
    private final Map<String, String> logs = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ServerState(ObjectNode data) {
        this.data = data;
        pageSize = Math.max(1, data.path("pageSize").asInt(4));
        for (JsonNode user : data.path("users")) {
            users.put(user.path("userUPN").asText().toLowerCase(Locale.ROOT), (ObjectNode) user.deepCopy());
        }
        int seq = 0;
        for (JsonNode form : data.path("forms")) {
            ObjectNode copy = form.deepCopy();
            copy.put("serializedBody", form.path("serializedBody").toString());
            changes.add(new Change(++seq, "forms", copy, null));
        }
        for (JsonNode list : data.path("sharedLists")) {
            changes.add(new Change(++seq, "sharedList", list, null));
        }
        for (JsonNode translation : data.path("translations")) {
            changes.add(new Change(++seq, "i18nDatas", translation, null));
        }
        for (JsonNode action : data.path("actions")) {
            changes.add(new Change(++seq, "qcAction", action, null));
        }
        for (JsonNode item : data.path("inbox")) {
            changes.add(new Change(++seq, "inboxItems", item, item.path("userUPN").asText()));
        }
        for (JsonNode old : data.path("history")) {
            declarations.add(new Declaration(old.path("userUPN").asText(), (ObjectNode) old.deepCopy()));
        }
        for (JsonNode equipment : data.path("equipment")) {
            for (JsonNode doc : equipment.path("documents")) {
                StoredFile file = new StoredFile(doc.path("name").asText(), doc.path("contentType").asText("application/octet-stream"));
                setContent(file, doc.path("content").asText().getBytes(StandardCharsets.UTF_8));
                files.put(doc.path("documentId").asText(), file);
            }
        }
    }

    static ServerState load(String directory) throws IOException {
        return new ServerState((ObjectNode) JSON.readTree(new File(directory, "dataset.json")));
    }

    // ----- account -----

    synchronized SignIn signIn(String upn, String password, String bearer, String base) throws ReplacementServer.Refusal {
        if (upn == null || upn.trim().isEmpty()) {
            throw new ReplacementServer.Refusal(400, "The user name is required");
        }
        ObjectNode user = users.get(upn.trim().toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new ReplacementServer.Refusal(401, "Unknown user or wrong password").with("authenticationMethod", 0);
        }
        int method = user.path("authenticationMethod").asInt();
        if (method == 1 && (bearer == null || bearer.isEmpty())) {
            ObjectNode body = JSON.createObjectNode().put("status", 0).put("isLoggedIn", false).put("authenticationMethod", 1);
            body.set("providerSettings", withServer(user.path("providerSettings"), base));
            return new SignIn(body, null);
        }
        if (method == 0) {
            if (password == null || password.isEmpty()) {
                throw new ReplacementServer.Refusal(401, "Password required").with("authenticationMethod", 0);
            }
            if (!password.equals(user.path("password").asText())) {
                throw new ReplacementServer.Refusal(401, "Unknown user or wrong password").with("authenticationMethod", 0);
            }
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.path("userUPN").asText());
        ObjectNode body = JSON.createObjectNode().put("status", 0).put("isLoggedIn", true);
        for (String field : new String[]{"userUPN", "firstName", "lastName", "job", "organizationalUnitName", "phone", "email"}) {
            body.put(field, text(user, field));
        }
        body.put("authenticationMethod", method);
        body.set("appInformation", appInformation(user));
        body.set("subscribedFeatures", user.path("features").deepCopy());
        body.set("userParameterValue", user.path("parameters").deepCopy());
        return new SignIn(body, session);
    }

    synchronized ObjectNode signOut(String session) {
        boolean was = session != null && sessions.remove(session) != null;
        return JSON.createObjectNode().put("status", 0).put("isLoggedOut", true).put("wasLoggedIn", was);
    }

    synchronized String sessionUser(String session) {
        return session == null ? null : sessions.get(session);
    }

    synchronized ObjectNode changePassword(String user, ObjectNode in) throws ReplacementServer.Refusal {
        String upn = text(in, "userUPN");
        if (upn != null && !upn.equalsIgnoreCase(user)) {
            throw new ReplacementServer.Refusal(403, "This is not your account");
        }
        ObjectNode account = users.get(user.toLowerCase(Locale.ROOT));
        if (!account.path("password").asText().equals(text(in, "currentPassword"))) {
            throw new ReplacementServer.Refusal(400, "The current password is wrong");
        }
        String next = text(in, "newPassword");
        if (next == null || next.length() < 6) {
            throw new ReplacementServer.Refusal(400, "The new password must have at least 6 characters");
        }
        account.put("password", next);
        return JSON.createObjectNode().put("status", 0).put("message", "Password changed");
    }

    /**
     * Reset in two steps: a channel (1 e-mail, 2 text message; asked for when the user has both)
     * receives a code, then method 99 with that code sets the new password.
     */
    synchronized ObjectNode forgotPassword(ObjectNode in) throws ReplacementServer.Refusal {
        String upn = text(in, "userUPN");
        ObjectNode user = upn == null ? null : users.get(upn.trim().toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new ReplacementServer.Refusal(404, "Unknown user");
        }
        String key = upn.trim().toLowerCase(Locale.ROOT);
        int method = in.path("method").asInt(0);
        if (method == 99) {
            String code = resetCodes.get(key);
            if (code == null || !code.equals(text(in, "resetCode"))) {
                throw new ReplacementServer.Refusal(400, "The reset code is wrong");
            }
            String next = text(in, "newPassword");
            if (next == null || next.length() < 6) {
                throw new ReplacementServer.Refusal(400, "The new password must have at least 6 characters");
            }
            user.put("password", next);
            resetCodes.remove(key);
            return JSON.createObjectNode().put("status", 0).put("message", "Password changed");
        }
        int channels = user.path("resetChannels").asInt(0);
        if (method == 0 && Integer.bitCount(channels) > 1) {
            return JSON.createObjectNode().put("status", 0).put("availableMethods", channels).put("message", "Choose how to receive the code");
        }
        int channel = method == 0 ? channels : method;
        if (channels == 0 || (channels & channel) == 0 || Integer.bitCount(channel) != 1) {
            throw new ReplacementServer.Refusal(400, "No way to send a reset code to this user");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        resetCodes.put(key, code);
        String to = channel == 1 ? user.path("email").asText() : user.path("phone").asText();
        outbox.add(to + " " + code);
        return JSON.createObjectNode().put("status", 2).put("message", "A reset code was sent to " + to);
    }

    synchronized ObjectNode dispatch(String key, String upn, String base) throws ReplacementServer.Refusal {
        if (key == null || key.isEmpty()) {
            throw new ReplacementServer.Refusal(401, "The dispatcher key is missing");
        }
        String domain = upn == null || upn.indexOf('@') < 0 ? "" : upn.substring(upn.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        ArrayNode found = JSON.createArrayNode();
        boolean known = false;
        for (JsonNode entry : data.path("dispatcher")) {
            if (!entry.path("key").asText().equals(key)) {
                continue;
            }
            known = true;
            for (JsonNode d : entry.path("domains")) {
                if (d.asText().equalsIgnoreCase(domain)) {
                    found.addObject().put("urlQuickConnect", entry.path("urlQuickConnect").asText().replace("{server}", base))
                            .put("customerName", entry.path("customerName").asText());
                }
            }
        }
        if (!known) {
            throw new ReplacementServer.Refusal(404, "Unknown dispatcher key");
        }
        ObjectNode out = JSON.createObjectNode().put("status", 0);
        out.set("availableEnvironment", found);
        return out;
    }

    // ----- synchronisation -----

    synchronized ObjectNode receiveDeclarations(String user, ObjectNode in) {
        int count = 0;
        for (JsonNode item : in.path("editedData")) {
            if (item instanceof ObjectNode) {
                String id = text(item, "id");
                declarations.removeIf(d -> id != null && id.equals(text(d.node, "id")));
                declarations.add(new Declaration(user, (ObjectNode) item.deepCopy()));
                count++;
            }
        }
        for (JsonNode consent : in.path("consentsRGPD")) {
            consents.add((ObjectNode) consent.deepCopy());
        }
        return JSON.createObjectNode().put("status", 0).put("message", count + " declaration(s) received");
    }

    /** The repository items changed after syncNumber, pageSize at a time. */
    synchronized ObjectNode repositoryPage(String user, int syncNumber) {
        ObjectNode account = users.get(user.toLowerCase(Locale.ROOT));
        List<Change> pending = new ArrayList<>();
        int last = syncNumber;
        for (Change change : changes) {
            if (change.owner != null && !change.owner.equalsIgnoreCase(user)) {
                continue;
            }
            last = Math.max(last, change.seq);
            if (change.seq > syncNumber) {
                pending.add(change);
            }
        }
        List<Change> page = pending.subList(0, Math.min(pageSize, pending.size()));
        ObjectNode infos = JSON.createObjectNode();
        infos.put("distantSyncNumber", page.isEmpty() ? last : page.get(page.size() - 1).seq);
        infos.put("synchronizationMode", syncNumber == 0 ? 1 : 0);
        infos.put("lastSyncDate", iso(new Date()));
        infos.put("hasMoreData", pending.size() > page.size());
        for (Change change : page) {
            infos.withArray(change.kind).add(change.item.deepCopy());
        }
        infos.set("userParameterValue", account.path("parameters").deepCopy());
        infos.set("subscribedFeatures", account.path("features").deepCopy());
        JsonNode unit = data.path("organizationalUnits").get(account.path("organizationalUnitName").asText());
        if (unit != null) {
            infos.set("organizationalUnitInfo", unit.deepCopy());
        }
        ObjectNode identity = infos.putObject("userInfos");
        for (String field : new String[]{"userUPN", "firstName", "lastName", "job", "email", "phone"}) {
            identity.put(field, text(account, field));
        }
        ObjectNode out = JSON.createObjectNode().put("status", 0);
        out.set("infos", infos);
        out.set("appInformation", appInformation(account));
        return out;
    }

    synchronized ObjectNode equipment(ObjectNode in, String base) throws ReplacementServer.Refusal {
        String code = text(in, "qrCode");
        JsonNode equipment = findEquipment(code);
        if (equipment == null) {
            throw new ReplacementServer.Refusal(404, "Unknown equipment " + (code != null && code.startsWith("##") ? code.substring(2) : code));
        }
        String schema = text(in, "mustBeOfSchema");
        if (schema != null && !schema.isEmpty() && !schema.equals(equipment.path("entityschemaid").asText())) {
            throw new ReplacementServer.Refusal(404, "Equipment " + code + " is not of schema " + schema);
        }
        String tag = text(in, "mustHaveQCTag");
        if (tag != null && !tag.isEmpty() && !contains(equipment.path("tags"), tag)) {
            throw new ReplacementServer.Refusal(404, "Equipment " + code + " has no tag " + tag);
        }
        int query = in.path("queryInfo").asInt(7);
        String id = equipment.path("id").asText();
        ObjectNode out = JSON.createObjectNode().put("status", 0).put("defaultLanguage", "fr");
        ObjectNode node = out.putObject("data");
        for (String field : new String[]{"id", "code", "title", "entityschemaid", "isActive", "parentSchemasIds"}) {
            if (equipment.has(field)) {
                node.set(field, equipment.get(field).deepCopy());
            }
        }
        if (!node.has("parentSchemasIds")) {
            // The app reads this list of every equipment: an empty one where there is none.
            node.putArray("parentSchemasIds");
        }
        node.put("correlationId", id);
        out.putObject("binding");
        out.putObject("bindingTypes");
        if ((query & 1) != 0) {
            node.setAll((ObjectNode) equipment.path("attributes").deepCopy());
            out.set("bindingTypes", equipment.path("bindingTypes").deepCopy());
            if (in.path("withPropertyOrder").asBoolean(false)) {
                ArrayNode order = out.putArray("propertyOrder");
                equipment.path("attributes").fieldNames().forEachRemaining(order::add);
            }
        }
        if ((query & 2) != 0) {
            ArrayNode documents = out.putArray("documents");
            for (JsonNode doc : equipment.path("documents")) {
                documents.addObject().put("documentId", doc.path("documentId").asText())
                        .put("storageUri", base + "/storage/files/" + doc.path("documentId").asText())
                        .put("name", doc.path("name").asText()).put("title", doc.path("title").asText());
            }
        }
        if ((query & 4) != 0) {
            ArrayNode datas = out.putObject("historicalData").putArray("datas");
            for (Declaration d : declarations) {
                if (id.equals(text(d.node, "entityInstanceId"))) {
                    ObjectNode record = datas.addObject();
                    for (String field : new String[]{"id", "formId", "editedAt", "editedData", "stringExtract", "entitySchemaId", "entityInstanceId", "itemData"}) {
                        if (d.node.hasNonNull(field)) {
                            record.set(field, d.node.get(field));
                        }
                    }
                    record.put("userUpn", d.owner);
                    // The app opens a past record as its own template: the form's body and type go with it.
                    for (JsonNode form : data.path("forms")) {
                        if (form.path("id").asText().equals(text(d.node, "formId"))) {
                            record.put("serializedBody", form.path("serializedBody").toString()).put("formType", form.path("formType").asInt());
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Null when the app's copy (eTag) is current. */
    synchronized ObjectNode todoList(String user, ObjectNode in) throws ReplacementServer.Refusal {
        String id = text(in, "id");
        String listId = text(in, "todoListId");
        for (JsonNode list : data.path("todoLists")) {
            boolean match = (id != null && id.equals(text(list, "id"))) || (listId != null && listId.equals(text(list, "todoListId")));
            String owner = text(list, "ownerUPN");
            if (!match || (owner != null && !owner.equalsIgnoreCase(user))) {
                continue;
            }
            if (list.path("eTag").asText().equals(text(in, "eTag"))) {
                return null;
            }
            ObjectNode plan = list.deepCopy();
            plan.remove("tasks");
            ArrayNode tasks = JSON.createArrayNode();
            for (JsonNode task : list.path("tasks")) {
                tasks.add(((ObjectNode) task.deepCopy()).put("todoListId", text(list, "id")).put("eTag", text(list, "eTag")));
            }
            ObjectNode out = JSON.createObjectNode().put("status", 0);
            out.set("todoList", plan);
            out.set("todoListTasks", tasks);
            return out;
        }
        throw new ReplacementServer.Refusal(404, "Unknown to-do list");
    }

    /** By declaration id, else the user's declarations of one form (paged), else counts per form. */
    synchronized ObjectNode searchDeclarations(String user, ObjectNode in) throws ReplacementServer.Refusal {
        ObjectNode out = JSON.createObjectNode().put("status", 0).put("isThereMoreItems", false);
        List<Declaration> mine = new ArrayList<>();
        for (int i = declarations.size() - 1; i >= 0; i--) {
            if (declarations.get(i).owner.equalsIgnoreCase(user)) {
                mine.add(declarations.get(i));
            }
        }
        String id = text(in, "declarationId");
        String form = text(in, "formName");
        if (id != null) {
            for (Declaration d : mine) {
                if (id.equals(text(d.node, "id"))) {
                    out.set("declaration", d.node.deepCopy());
                    return out.put("count", 1).put("totalCount", 1);
                }
            }
            throw new ReplacementServer.Refusal(404, "Unknown declaration " + id);
        }
        if (form != null) {
            List<Declaration> ofForm = new ArrayList<>();
            for (Declaration d : mine) {
                if (form.equalsIgnoreCase(text(d.node, "name"))) {
                    ofForm.add(d);
                }
            }
            int start = Math.max(0, in.path("start").asInt(0));
            int length = in.path("length").asInt(0) > 0 ? in.path("length").asInt() : 20;
            ArrayNode viewer = out.putArray("declarationViewer");
            for (int i = start; i < Math.min(ofForm.size(), start + length); i++) {
                ObjectNode d = ofForm.get(i).node;
                JsonNode equipment = findEquipmentById(text(d, "entityInstanceId"));
                viewer.addObject().put("id", text(d, "id")).put("editedAt", text(d, "editedAt"))
                        .put("stringExtract", text(d, "stringExtract"))
                        .put("entityExtract", equipment == null ? null : text(equipment, "title"));
            }
            return out.put("totalCount", ofForm.size()).put("count", viewer.size()).put("isThereMoreItems", start + viewer.size() < ofForm.size());
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Declaration d : mine) {
            counts.merge(String.valueOf(text(d.node, "name")), 1, Integer::sum);
        }
        ArrayNode byForm = out.putArray("declarationCountByFormName");
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            byForm.addObject().put("formName", entry.getKey()).put("count", entry.getValue());
        }
        return out.put("totalCount", mine.size()).put("count", counts.size());
    }

    synchronized ObjectNode register(String user, ObjectNode in) throws ReplacementServer.Refusal {
        String token = text(in, "mobileToken");
        if (token == null || token.isEmpty()) {
            throw new ReplacementServer.Refusal(400, "The mobile token is missing");
        }
        String id = null;
        for (Map.Entry<String, ObjectNode> entry : registrations.entrySet()) {
            if (token.equals(text(entry.getValue(), "mobileToken"))) {
                id = entry.getKey();
            }
        }
        if (id == null) {
            id = "reg-" + UUID.randomUUID();
        }
        registrations.put(id, ((ObjectNode) in.deepCopy()).put("userUPN", user));
        return JSON.createObjectNode().put("status", 0).put("registrationId", id);
    }

    synchronized ObjectNode unregister(ObjectNode in) {
        String id = text(in, "registrationId");
        ObjectNode known = id == null ? null : registrations.get(id);
        if (known == null || !String.valueOf(text(known, "mobileToken")).equals(text(in, "mobileToken"))) {
            return JSON.createObjectNode().put("status", 1).put("message", "Unknown registration");
        }
        registrations.remove(id);
        return JSON.createObjectNode().put("status", 0);
    }

    synchronized ObjectNode runAction(String user, ObjectNode in) throws ReplacementServer.Refusal {
        String name = text(in, "actionName");
        if (name == null || !contains(names(data.path("actions")), name)) {
            throw new ReplacementServer.Refusal(400, "Unknown action " + name);
        }
        JsonNode param = in.path("actionParam");
        String given = text(in, "actionToken");
        ObjectNode out = JSON.createObjectNode().put("status", 0)
                .put("badActionToken", given != null && !given.isEmpty() && !actionTokens.containsKey(given))
                .put("hasMoreData", false).put("canQueryDetail", false);
        ArrayNode list = out.putArray("resultList");
        if (name.equals("checkStock")) {
            int n = 0;
            for (JsonNode value : param.path("selectedValues")) {
                JsonNode part = findInstance("ds-parts", value.asText());
                if (part != null) {
                    list.addObject().put("label", part.path("title").asText() + ": " + part.path("attributes").path("stock").asText())
                            .put("value", part.path("code").asText());
                    n++;
                }
            }
            out.put("resultMessage", n + " part(s) checked");
        } else {
            JsonNode equipment = findEquipmentById(text(param, "instanceId"));
            if (equipment == null) {
                throw new ReplacementServer.Refusal(400, "No equipment given");
            }
            out.put("resultMessage", "Ticket of " + equipment.path("title").asText() + " closed");
        }
        String token = UUID.randomUUID().toString();
        actionTokens.put(token, name);
        out.put("actionToken", token);
        ObjectNode raw = out.putObject("resultRaw").put("action", name).put("user", user);
        raw.set("received", param.deepCopy());
        actionsRun.add(raw.deepCopy());
        return out;
    }

    // ----- storage -----

    synchronized ObjectNode indexDocuments(ObjectNode in, String base) {
        ArrayNode infos = JSON.createArrayNode();
        for (JsonNode doc : in.path("NewsDocumentsIndex")) {
            String id = text(doc, "CorrelationId");
            if (id == null) {
                continue;
            }
            files.putIfAbsent(id, new StoredFile(text(doc, "DocName") == null ? id : text(doc, "DocName"),
                    text(doc, "DocContentType") == null ? "application/octet-stream" : text(doc, "DocContentType")));
            infos.addObject().put("correlationId", id).put("uri", base + "/storage/files/" + id);
        }
        ObjectNode out = JSON.createObjectNode().put("status", 0);
        out.set("storagesInfos", infos);
        return out;
    }

    synchronized StoredFile storeFile(String id, Multipart.Part part) throws ReplacementServer.Refusal {
        StoredFile file = files.get(id);
        if (file == null) {
            throw new ReplacementServer.Refusal(404, "No storage index for " + id);
        }
        if (part.fileName != null && !part.fileName.isEmpty()) {
            file.name = part.fileName;
        }
        if (part.contentType != null && !part.contentType.isEmpty()) {
            file.contentType = part.contentType;
        }
        setContent(file, part.content);
        return file;
    }

    synchronized void countDownload(StoredFile file) {
        file.downloads++;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    // ----- searches -----

    synchronized ObjectNode searchDataSource(ObjectNode in) throws ReplacementServer.Refusal {
        JsonNode source = findSource(text(in, "idDataSource"));
        if (source == null) {
            throw new ReplacementServer.Refusal(404, "Unknown data source");
        }
        String search = text(in, "searchText") == null ? "" : normalize(text(in, "searchText"));
        List<String> searchIn = strings(in.path("idsAttributesSearch"));
        List<String> select = strings(in.path("idsAttributesSelect"));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode instance : source.path("instances")) {
            List<String> values = new ArrayList<>();
            if (searchIn.isEmpty()) {
                values.add(instance.path("code").asText());
                values.add(instance.path("title").asText());
                instance.path("attributes").forEach(v -> values.add(v.asText()));
            } else {
                searchIn.forEach(a -> values.add(instance.path("attributes").path(a).asText()));
            }
            for (String value : values) {
                if (normalize(value).contains(search)) {
                    found.add(instance);
                    break;
                }
            }
        }
        int start = Math.max(0, in.path("start").asInt(0));
        int length = in.path("length").asInt(0) > 0 ? in.path("length").asInt() : 50;
        ArrayNode rows = JSON.createArrayNode();
        for (int i = start; i < Math.min(found.size(), start + length); i++) {
            JsonNode instance = found.get(i);
            String attribute = !select.isEmpty() ? select.get(0) : !searchIn.isEmpty() ? searchIn.get(0) : "title";
            JsonNode value = instance.path("attributes").has(attribute) ? instance.path("attributes").get(attribute) : instance.path(attribute);
            rows.addObject().put("id", instance.path("id").asText()).put("code", instance.path("code").asText())
                    .put("title", instance.path("title").asText()).put("attributeId", attribute).put("attributeName", attribute)
                    .put("value", value.asText()).put("instanceId", instance.path("id").asText()).put("correlationId", instance.path("id").asText());
        }
        ObjectNode out = JSON.createObjectNode().put("status", 0);
        out.set("data", rows);
        return out.put("totalCount", found.size()).put("count", rows.size()).put("isThereMoreItems", start + rows.size() < found.size());
    }

    /** Of the values given, those still found in the data source or the directory. */
    synchronized ObjectNode validateCache(ObjectNode in) {
        List<String> known = new ArrayList<>();
        if ("Family".equals(text(in, "dataSourceType"))) {
            JsonNode source = findSource(text(in, "idDataSource"));
            if (source != null) {
                for (JsonNode instance : source.path("instances")) {
                    known.add(instance.path("id").asText());
                    known.add(instance.path("code").asText());
                    known.add(instance.path("title").asText());
                    instance.path("attributes").forEach(v -> known.add(v.asText()));
                }
            }
        } else {
            for (JsonNode user : data.path("directory")) {
                user.forEach(v -> known.add(v.asText()));
            }
        }
        ArrayNode valid = JSON.createArrayNode();
        for (String value : strings(in.path("valuesToValidate"))) {
            for (String k : known) {
                if (k.equalsIgnoreCase(value)) {
                    valid.add(value);
                    break;
                }
            }
        }
        ObjectNode out = JSON.createObjectNode();
        out.set("valuesValidated", valid);
        return out;
    }

    synchronized ObjectNode searchDirectory(ObjectNode in) {
        String pattern = text(in, "SearchPattern") == null ? "" : normalize(text(in, "SearchPattern"));
        List<String> fields = strings(in.path("FieldNames"));
        ArrayNode found = JSON.createArrayNode();
        int total = 0;
        for (JsonNode user : data.path("directory")) {
            boolean match = false;
            for (Iterator<Map.Entry<String, JsonNode>> it = user.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                if (containsIgnoreCase(fields, field.getKey()) && normalize(field.getValue().asText()).contains(pattern)) {
                    match = true;
                }
            }
            if (match && ++total <= 20) {
                found.add(user.deepCopy());
            }
        }
        ObjectNode out = JSON.createObjectNode().put("status", 0).put("isThereMoreItems", total > 20);
        out.set("users", found);
        return out;
    }

    // ----- geocoder -----

    synchronized ArrayNode searchAddresses(String query, int limit) {
        ArrayNode out = JSON.createArrayNode();
        String[] words = normalize(query == null ? "" : query).trim().split("\\s+");
        for (JsonNode address : data.path("addresses")) {
            String name = normalize(displayName(address));
            boolean all = !words[0].isEmpty();
            for (String word : words) {
                all &= name.contains(word);
            }
            if (!all || out.size() >= limit) {
                continue;
            }
            double lat = address.path("lat").asDouble();
            double lon = address.path("lon").asDouble();
            // This stub gives every result a fixed importance of 0.5, while the public geocoder
            // rates each result on its own.
            ObjectNode result = out.addObject().put("place_id", address.path("id").asText()).put("display_name", displayName(address))
                    .put("lat", String.valueOf(lat)).put("lon", String.valueOf(lon)).put("importance", 0.5);
            // The box here is always the point plus and minus 0.0005 degrees. The public geocoder
            // instead gives the extent of the place it found.
            result.putArray("boundingbox").add(String.valueOf(lat - 0.0005)).add(String.valueOf(lat + 0.0005))
                    .add(String.valueOf(lon - 0.0005)).add(String.valueOf(lon + 0.0005));
            // Both city and municipality are filled from the same town value in this stub. The
            // public geocoder reports these as separate parts of the address.
            result.putObject("address").put("city", text(address, "town")).put("municipality", text(address, "town"))
                    .put("county", text(address, "county")).put("state", text(address, "state"))
                    .put("country", text(address, "country")).put("country_code", text(address, "country_code"));
        }
        return out;
    }

    /** The nearest address within 5 km, as the public geocoder answers it. */
    synchronized ObjectNode reverse(double lat, double lon) {
        JsonNode best = null;
        double bestKm = 5;
        for (JsonNode address : data.path("addresses")) {
            double km = distanceKm(lat, lon, address.path("lat").asDouble(), address.path("lon").asDouble());
            if (km <= bestKm) {
                bestKm = km;
                best = address;
            }
        }
        if (best == null) {
            return JSON.createObjectNode().put("error", "Unable to geocode");
        }
        ObjectNode out = JSON.createObjectNode().put("place_id", best.path("id").asText())
                .put("lat", best.path("lat").asText()).put("lon", best.path("lon").asText()).put("display_name", displayName(best));
        ObjectNode address = out.putObject("address");
        for (String field : new String[]{"house_number", "road", "suburb", "town", "postcode", "county", "state", "country", "country_code"}) {
            if (best.hasNonNull(field)) {
                address.put(field, best.get(field).asText());
            }
        }
        return out;
    }

    synchronized void keepLog(String name, String content) {
        logs.put(name, content);
    }

    // ----- read back (tests, tools) -----

    public synchronized String resetCode(String upn) {
        return resetCodes.get(upn.toLowerCase(Locale.ROOT));
    }

    public synchronized List<String> sentMessages() {
        return new ArrayList<>(outbox);
    }

    public synchronized List<ObjectNode> declarationsOf(String upn) {
        List<ObjectNode> out = new ArrayList<>();
        for (Declaration d : declarations) {
            if (d.owner.equalsIgnoreCase(upn)) {
                out.add(d.node.deepCopy());
            }
        }
        return out;
    }

    public synchronized List<ObjectNode> consents() {
        return new ArrayList<>(consents);
    }

    public synchronized Map<String, ObjectNode> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    public synchronized List<ObjectNode> actionsRun() {
        return new ArrayList<>(actionsRun);
    }

    public synchronized Map<String, String> logs() {
        return new LinkedHashMap<>(logs);
    }

    public synchronized int openSessions() {
        return sessions.size();
    }

    // ----- helpers -----

    private ObjectNode appInformation(JsonNode user) {
        ObjectNode info = JSON.createObjectNode().put("serverVersion", "1.0").put("userUPN", text(user, "userUPN"))
                .put("organizationalUnitName", text(user, "organizationalUnitName")).put("issuedAt", iso(new Date()));
        info.put("repositoryItems", changes.size());
        return info;
    }

    private static JsonNode withServer(JsonNode node, String base) {
        try {
            return JSON.readTree(node.toString().replace("{server}", base));
        } catch (IOException e) {
            return node;
        }
    }

    private JsonNode findEquipment(String code) {
        // The app sends "##<code>" for a scanned or typed code, "<schema>\\<id>" for a known one.
        if (code != null && code.startsWith("##")) {
            code = code.substring(2);
        } else if (code != null && code.contains("\\")) {
            return findEquipmentById(code.substring(code.indexOf('\\') + 1));
        }
        for (JsonNode equipment : data.path("equipment")) {
            if (code != null && equipment.path("code").asText().equalsIgnoreCase(code.trim())) {
                return equipment;
            }
        }
        return null;
    }

    private JsonNode findEquipmentById(String id) {
        for (JsonNode equipment : data.path("equipment")) {
            if (equipment.path("id").asText().equals(id)) {
                return equipment;
            }
        }
        return null;
    }

    private JsonNode findSource(String id) {
        for (JsonNode source : data.path("dataSources")) {
            if (source.path("id").asText().equals(id)) {
                return source;
            }
        }
        return null;
    }

    private JsonNode findInstance(String sourceId, String key) {
        JsonNode source = findSource(sourceId);
        for (JsonNode instance : source == null ? JSON.createArrayNode() : source.path("instances")) {
            if (instance.path("id").asText().equals(key) || instance.path("code").asText().equalsIgnoreCase(key)) {
                return instance;
            }
        }
        return null;
    }

    private static JsonNode names(JsonNode items) {
        ArrayNode out = JSON.createArrayNode();
        items.forEach(i -> out.add(i.path("name").asText()));
        return out;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode item : array) {
            if (item.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> strings(JsonNode array) {
        List<String> out = new ArrayList<>();
        array.forEach(v -> out.add(v.asText()));
        return out;
    }

    private static String displayName(JsonNode a) {
        StringBuilder sb = new StringBuilder();
        for (String field : new String[]{"house_number", "road", "suburb", "town", "county", "state", "postcode", "country"}) {
            if (a.hasNonNull(field)) {
                sb.append(sb.length() == 0 ? "" : ", ").append(a.get(field).asText());
            }
        }
        return sb.toString();
    }

    private static String normalize(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9@.]+", " ");
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void setContent(StoredFile file, byte[] content) {
        file.content = content;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content);
            StringBuilder sb = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            file.eTag = sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            file.eTag = "\"" + content.length + "\"";
        }
    }
}

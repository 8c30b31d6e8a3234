/*
 * Stand-in replacement for the courier backend: the REST API under /mcourier/, the JSON-RPC
 * endpoint /api/clients/courier/index.php (api.courier.example), the web app page
 * (api.carrier.example/nwp/clients/extjs/index.php) and the NovaPay payment pages. Every reply is
 * computed from the in-memory state (Server.db, seeded from seed.json) and every write the app
 * makes is applied to it: login and sessions, the courier's shift and its tasks, costs and
 * service orders, reasons, templates, catalogs, express waybills (EW), requests for
 * transportation (RfT), internet documents, payments, devices, photos and signatures, parcel
 * lockers. REST replies are wrapped as {"data": ...}; errors are {"error": text, "errorText": text}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static backend.Server.*;

final class Courier {
    static final String API = "mcourier/";
    static final String[] STATUSES = {"Incomplete", "Pending", "Processed", "Completed", "Cancelled"};
    /** where-filter keys that name another member of the catalog item ("$q": a text search). */
    static final Map<String, String> WHERE_ALIASES = new LinkedHashMap<>();

    static {
        String[] aliases = {"CityOfWarehouse", "City", "ParentCity", "City", "Search", "$q", "reason", "$q",
                "CanBeThirdPerson", "CanPayThirdPerson", "LoyaltyCardNumber", "$q"};
        for (int i = 0; i < aliases.length; i += 2) WHERE_ALIASES.put(aliases[i], aliases[i + 1]);
    }

    final Routes routes = new Routes(result -> json(200, obj("data", result)));
    private final Random mRandom = new Random();

    Courier() {
        session();
        shift();
        catalogs();
        waybills();
        requests();
        payments();
        misc();
        rpc();
        pages();
    }

    // ----------------------------------------------------------------------------------------
    // users and sessions

    static JsonObject userByLogin(String login) {
        for (JsonElement u : a(db, "users")) if (str(u, "login").equals(login)) return u.getAsJsonObject();
        return null;
    }

    static JsonObject userOfAccessToken(String token) {
        JsonElement t = o(o(db, "oauth"), "accessTokens").get(token);
        if (t == null || num(t, "expires") < System.currentTimeMillis()) return null;
        return userByLogin(str(t, "login"));
    }

    /** The signed-in courier: by session token (header or web cookie), else by OAuth bearer token. */
    static JsonObject me(Req r) {
        String token = r.header("x-awis-session-token");
        if (token == null || token.isEmpty()) token = r.cookie("AwisAccessToken");
        if (token != null && !token.isEmpty()) {
            JsonElement s = o(db, "sessions").get(token);
            if (s == null || bool(s, "pending")) throw new Fail(401, "Сесію завершено, увійдіть знову");
            return userByLogin(str(s, "login"));
        }
        String bearer = OAuth.bearer(r);
        if (!bearer.isEmpty()) {
            JsonObject u = userOfAccessToken(bearer);
            if (u == null) throw new Fail(401, "Токен доступу недійсний");
            return u;
        }
        JsonArray users = a(db, "users");
        if (users.size() == 1) return users.get(0).getAsJsonObject();
        throw new Fail(401, "Потрібна авторизація");
    }

    static JsonObject profile(JsonObject user) {
        return o(user, "profile");
    }

    static JsonObject staff(JsonObject user) {
        return o(profile(user), "Staff");
    }

    private JsonObject openSession(JsonObject user, boolean pending) {
        String token = newId();
        o(db, "sessions").add(token, obj("login", str(user, "login"), "pending", pending));
        JsonObject reply = profile(user).deepCopy();
        reply.addProperty("SessionToken", token);
        reply.addProperty("TwoFactor", pending ? "SMS" : "");
        return reply;
    }

    interface UserHandler {
        Object handle(Req r, JsonObject user) throws Exception;
    }

    /** A REST route under /mcourier/ for the signed-in courier. */
    private void api(String methods, String path, UserHandler h) {
        routes.on(methods, API + path, r -> h.handle(r, me(r)));
    }

    private void session() {
        routes.on("POST", API + "login", r -> {
            JsonElement b = r.data();
            if (b.isJsonObject() && b.getAsJsonObject().has("username")) {
                JsonObject u = userByLogin(str(b, "username"));
                if (u == null || !str(u, "password").equals(str(b, "password")))
                    throw new Fail(401, "Невірний логін або пароль");
                return openSession(u, b.getAsJsonObject().has("twofactor") && !str(u, "pin").isEmpty());
            }
            if (b.isJsonObject() && b.getAsJsonObject().has("pin")) {
                String token = r.header("x-awis-session-token");
                JsonElement s = token == null ? null : o(db, "sessions").get(token);
                JsonObject u = s == null ? null : userByLogin(str(s, "login"));
                if (u == null || !str(u, "pin").equals(str(b, "pin"))) throw new Fail(401, "Невірний код");
                s.getAsJsonObject().addProperty("pending", false);
                JsonObject reply = profile(u).deepCopy();
                reply.addProperty("SessionToken", token);
                reply.addProperty("TwoFactor", "");
                return reply;
            }
            JsonObject u = userOfAccessToken(OAuth.bearer(r));
            if (u == null) throw new Fail(401, "Токен доступу недійсний");
            return openSession(u, false);
        });
        api("GET", "User/Gateway/Call/Acceptance", (r, u) -> obj("response", bool(u, "gatewayCallAcceptance")));
        routes.on("GET", API + "now", r -> obj("UnixTimestamp", System.currentTimeMillis() / 1000));
    }

    // ----------------------------------------------------------------------------------------
    // the courier's shift and tasks

    static JsonObject shiftOf(JsonObject user) {
        for (JsonElement s : a(db, "shifts"))
            if (str(s, "Employee").equals(str(staff(user), "id"))) return s.getAsJsonObject();
        throw new Fail(404, "На сьогодні зміну не сформовано");
    }

    static JsonArray tasks(JsonObject user) {
        return a(shiftOf(user), "Tasks");
    }

    static JsonObject task(JsonObject user, String id) {
        for (JsonElement t : tasks(user)) if (str(t, "id").equals(id)) return t.getAsJsonObject();
        throw new Fail(404, "Завдання " + id + " не знайдено");
    }

    static JsonObject shiftRef(JsonObject shift) {
        return shift.getAsJsonObject("Ref");
    }

    private static void touch(JsonObject task) {
        task.addProperty("Version", fmt("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    /** Sets the status of the user's tasks on the given document (EW or RfT number). */
    static void setTaskStatus(JsonObject user, String documentNumber, String status) {
        for (JsonElement t : tasks(user))
            if (str(t, "DocumentNumber").equals(documentNumber)) {
                t.getAsJsonObject().add("CourierStatus", ref("Enum.TMSTaskStatuses", status, status));
                touch(t.getAsJsonObject());
            }
    }

    private JsonObject addTask(JsonObject user, JsonObject task, JsonObject document, String type) {
        task.addProperty("id", newId());
        if (!task.has("TaskType")) task.add("TaskType", ref("Enum.TMSDeliveringAndPicking", type, type));
        task.add("CourierStatus", ref("Enum.TMSTaskStatuses", "Pending", "Ожидает"));
        if (!task.has("PlacesAmount")) task.addProperty("PlacesAmount", 1);
        if (!task.has("Weight")) task.addProperty("Weight", 0);
        if (!task.has("CompletionDate") || task.get("CompletionDate").isJsonNull())
            task.add("CompletionDate", date(new Date(System.currentTimeMillis() + 4 * 3600_000L)));
        task.add("Dispatcher", o(shiftOf(user), "Dispatcher").deepCopy());
        task.add("DocumentRef", document.get("Ref").deepCopy());
        task.addProperty("DocumentNumber", str(document, "Number"));
        touch(task);
        tasks(user).add(task);
        return task;
    }

    private void shift() {
        api("GET", "TMS/MyShift", (r, u) -> {
            JsonObject s = shiftOf(u);
            JsonArray ids = new JsonArray();
            for (JsonElement t : a(s, "Tasks")) ids.add(str(t, "id"));
            if (r.q("onlyTasksIDs").equals("1")) return obj("Tasks", ids);
            JsonObject reply = s.deepCopy();
            reply.remove("Dispatcher");
            reply.remove("TasksOrder");
            for (JsonElement t : a(reply, "Tasks")) {
                JsonObject rft = find(a(db, "requestsForTransportation"), str(t, "DocumentRef"));
                if (rft != null) t.getAsJsonObject().add("RequestForTransportation", obj("Ref", rft.get("Ref"), "RecipientsData", rft.get("RecipientsData")));
            }
            reply.addProperty("currentTime", fmt("HH:mm:ss", new Date()));
            return reply;
        });
        api("GET", "TMS/MyShift/Statistics", (r, u) -> {
            int[] d = new int[4], p = new int[4];
            for (JsonElement t : tasks(u)) {
                int[] c = str(t, "TaskType").contains("Picking") || str(t, "TaskType").equals("Documents") ? p : d;
                String st = str(t, "CourierStatus");
                c[0]++;
                if (st.equals("Completed")) c[1]++;
                else if (st.equals("Cancelled")) c[2]++;
                else c[3]++;
            }
            int total = d[0] + p[0];
            return obj("CompletionPercentage", total == 0 ? 0 : 100 * (total - d[3] - p[3]) / total,
                    "DeliveringTotalCount", d[0], "DeliveringCompleted", d[1], "DeliveringCancelled", d[2], "DeliveringLeft", d[3],
                    "PickingTotalCount", p[0], "PickingCompleted", p[1], "PickingCancelled", p[2], "PickingLeft", p[3]);
        });
        api("GET", "TMS/MyShift/Rating", (r, u) -> {
            JsonObject s = shiftOf(u);
            int delivered = 0, addresses = 0;
            double tonnage = 0;
            List<String> seen = new ArrayList<>();
            for (JsonElement t : a(s, "Tasks"))
                if (str(t, "CourierStatus").equals("Completed")) {
                    if (!str(t, "TaskType").contains("Picking")) delivered++;
                    tonnage += num(t, "Weight") / 1000;
                    if (!seen.contains(str(t, "Address"))) seen.add(str(t, "Address"));
                }
            addresses = seen.size();
            JsonObject rating = o(u, "rating").deepCopy();
            rating.addProperty("ForwarderName", str(profile(u), "UserName"));
            rating.addProperty("ForwarderRef", str(staff(u), "id"));
            rating.addProperty("DeliveredEWCount", String.valueOf(delivered));
            rating.addProperty("DeliveredEWAddressCount", String.valueOf(addresses));
            rating.addProperty("Tonnage", String.format(Locale.US, "%.3f", tonnage));
            rating.addProperty("RouteSheetDate", fmt("dd.MM.yyyy", new Date()));
            return arr(rating);
        });
        api("GET", "TMS/MyTasks/Cost", (r, u) -> {
            List<String> wanted = new ArrayList<>();
            for (String id : r.q("taskId").split(",")) if (!id.isEmpty()) wanted.add(id);
            JsonArray out = new JsonArray();
            for (JsonElement t : tasks(u)) {
                JsonObject ew = ew(str(t, "DocumentNumber"));
                if (ew != null && (wanted.isEmpty() || wanted.contains(str(t, "id")))) out.add(cost(t.getAsJsonObject(), ew));
            }
            return out;
        });
        api("GET", "Documents/TMSShiftDFC/{shift}/AdditionalServices", (r, u) -> {
            JsonObject s = shiftOf(u);
            if (!str(s, "Ref").equals(r.p(0))) return new JsonArray();
            JsonObject out = new JsonObject();
            for (JsonElement t : a(s, "Tasks")) {
                String number = str(t, "DocumentNumber");
                JsonArray based = new JsonArray(), orders = new JsonArray();
                for (JsonElement e : a(db, "expressWaybills"))
                    if (str(e, "OwnerDocument").equals(str(t, "DocumentRef")) && !str(t, "DocumentRef").isEmpty())
                        based.add(obj("Ref", e.getAsJsonObject().get("Ref"), "OwnerDocumentType", e.getAsJsonObject().get("OwnerDocumentType"),
                                "Address", name(o(e, "Recipient").get("Address")),
                                "Number", str(e, "Number")));
                for (JsonElement order : a(db, "serviceOrders"))
                    if (str(order, "Number").equals(number)) orders.add(order);
                if (based.size() + orders.size() > 0)
                    out.add(str(t, "id"), obj("ExpressWaybills", based, "AdditionalServices", orders));
            }
            return out.size() == 0 ? new JsonArray() : out;
        });
        api("PUT", "TMS/MyTasks/MassUpdating", (r, u) -> {
            for (JsonElement change : r.data().getAsJsonArray()) {
                JsonObject t = task(u, str(change, "id"));
                String status = str(change, "CourierStatus");
                if (!java.util.Arrays.asList(STATUSES).contains(status)) throw new Fail(400, "Невідомий статус " + status);
                for (String k : new String[]{"CourierStatus", "Annotation", "GroupId", "LocalModificationTime", "NovaBoxOrder"})
                    if (change.getAsJsonObject().has(k)) t.add(k, change.getAsJsonObject().get(k));
                touch(t);
            }
            return shiftRef(shiftOf(u));
        });
        api("PUT", "TMS/MyTasks/TasksOrder", (r, u) -> {
            JsonObject s = shiftOf(u);
            List<String> order = new ArrayList<>();
            strings(r.data(), order);
            JsonArray sorted = new JsonArray(), rest = new JsonArray();
            for (String id : order)
                for (JsonElement t : a(s, "Tasks")) if (str(t, "id").equals(id) && !sorted.contains(t)) sorted.add(t);
            for (JsonElement t : a(s, "Tasks")) if (!sorted.contains(t)) rest.add(t);
            sorted.addAll(rest);
            s.add("Tasks", sorted);
            s.add("TasksOrder", r.data());
            return shiftRef(s);
        });
        api("POST", "TMS/MyTasks/NotifiedCourier", (r, u) -> {
            String doc = idOf(r.data());
            for (JsonElement t : tasks(u))
                if (str(t, "DocumentRef").equals(doc) || str(t, "DocumentNumber").equals(doc)) {
                    t.getAsJsonObject().addProperty("NotifiedCourier", true);
                    return ref("Document.TMSTask", str(t, "id"), str(t, "DocumentNumber"));
                }
            throw new Fail(404, "Завдання з документом " + doc + " не знайдено");
        });
        api("GET", "TMS/TimeIntervals", (r, u) -> catalog("TimeIntervals"));
        api("POST", "TMS/TimeIntervals", (r, u) -> {
            JsonElement d = r.data();
            if (!d.isJsonArray()) {
                JsonArray out = new JsonArray();
                for (JsonElement i : catalog("TimeIntervals"))
                    out.add(obj("name", str(i, "Value"), "value", str(i, "Interval")));
                return out;
            }
            for (JsonElement req : d.getAsJsonArray()) {
                JsonObject t = task(u, str(req, "Task")), interval = null;
                for (JsonElement i : catalog("TimeIntervals"))
                    if (str(i, "Interval").equals(str(req, "Interval"))) interval = i.getAsJsonObject();
                if (interval == null) throw new Fail(400, "Невідомий інтервал " + str(req, "Interval"));
                String[] hm = str(interval, "Value").split("-");
                t.add("IntervalStart", date(parseDate(fmt("yyyy-MM-dd ", new Date()) + hm[0].trim() + ":00")));
                t.add("IntervalEnd", date(parseDate(fmt("yyyy-MM-dd ", new Date()) + hm[1].trim() + ":00")));
                t.add("PredictInterval", interval.get("Interval"));
                touch(t);
            }
            return new JsonObject();
        });
        api("POST", "TMS/MyTasks", (r, u) -> {
            JsonObject body = r.data().getAsJsonObject();
            JsonObject pattern = find(catalog("RequestForTransportationTemplates"), str(o(body, "RequestForTransportationTemplate"), "Ref"));
            if (pattern == null) throw new Fail(404, "Шаблон заявки не знайдено");
            JsonObject rft = newRfT(u, obj("SettlementSender", pattern.get("City"), "Sender", pattern.get("Counterparty"),
                    "SenderAddress", pattern.get("Address"), "PhoneSender", str(pattern, "PhoneNumber"),
                    "ContactPersonSenderString", str(pattern, "ContactName")));
            JsonObject task = obj("Address", name(pattern.get("Address")), "Phone", str(pattern, "PhoneNumber"),
                    "ContactName", str(pattern, "ContactName"), "Counterparty", pattern.get("Counterparty"),
                    "PlacesAmount", num(body, "PlacesAmount") > 0 ? num(body, "PlacesAmount") : 1, "Weight", num(body, "Weight"),
                    "Annotation", str(body, "Annotation"), "Note", str(pattern, "Description"));
            return addTask(u, task, rft, "Picking");
        });
        api("PUT", "TMS/MyTasks/{id}/LinkedDocuments", (r, u) -> {
            JsonObject t = task(u, r.p(0));
            JsonArray linked = a(t, "LinkedDocuments");
            for (JsonElement d : r.data().getAsJsonArray()) {
                JsonObject doc = d.getAsJsonObject().deepCopy();
                if (!doc.has("AddingDate") || doc.get("AddingDate").isJsonNull()) doc.add("AddingDate", date(new Date()));
                boolean known = false;
                for (JsonElement l : linked) known |= str(l, "DocumentNumber").equals(str(doc, "DocumentNumber"));
                if (!known) linked.add(doc);
            }
            touch(t);
            return linked;
        });
    }

    /** The cost of a task's EW as the app reads it (Cost model), from the EW and its payments. */
    private JsonObject cost(JsonObject task, JsonObject ew) {
        JsonObject pd = o(ew, "PaymentDetails");
        double total = num(pd, "Total"), paid = num(ew, "Paid");
        JsonObject ewRef = ew.getAsJsonObject("Ref");
        JsonObject c = obj("Task", ref("Document.TMSTask", str(task, "id"), str(task, "DocumentNumber")),
                "Document", ewRef, "PrimaryExpressWaybill", ew.has("PrimaryExpressWaybill") ? ew.get("PrimaryExpressWaybill") : ewRef,
                "Cost", total, "DocumentCost", Math.max(0, total - paid), "PaymentDocumentCost", paid,
                "PaymentMethod", pd.get("PaymentMethod"), "PayerType", pd.get("PayerType"),
                "SeatsAmount", (int) num(o(ew, "CargoInformation"), "NumberOfPackages"),
                "OwnerDocument", ew.get("OwnerDocument"), "OwnerDocumentType", ew.get("OwnerDocumentType"),
                "BackwardDeliveryData", arr());
        for (String k : new String[]{"Palletizing", "SaturdayDelivery", "FillingWarranty", "PickAttorney", "SameDayDelivery",
                "Elevator", "ElectronicMoneyForward", "ElevatorSender", "DeliveryByHand", "InternationalDelivery",
                "IssueByDocuments", "HasCargoReturn", "CarCall", "RentalPackaging"})
            c.addProperty(k, false);
        for (String k : new String[]{"ValuablePapersCost", "BackwardDeliveryCost", "BackwardDeliveryValuablePapersSum",
                "BackwardDeliveryValuablePapersSumCommission", "AfterpaymentOnGoodsCost", "PalletsAmount",
                "NumberOfFloorsLifting", "NumberOfFloorsDescent", "AmountOfUnitsForwarding", "Downtime", "CarCallTime",
                "StorageSum", "PaymentStorageSum", "PaymentAfterPayment"})
            c.addProperty(k, 0);
        for (Map.Entry<String, JsonElement> e : o(ew, "CostDetails").entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    private static void strings(JsonElement e, List<String> out) {
        if (e.isJsonPrimitive()) out.add(e.getAsString());
        else if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) strings(i, out);
        else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) strings(m.getValue(), out);
    }

    // ----------------------------------------------------------------------------------------
    // catalogs: a generic search (q, where, limit, page), lookup and creation

    static JsonArray catalog(String name) {
        return a(o(db, "catalogs"), name);
    }

    /** An item by its Ref id, id, Code or Number. */
    static JsonObject find(JsonArray items, String key) {
        for (JsonElement i : items)
            if (key.equals(str(i, "Ref")) || key.equals(str(i, "id")) || key.equals(str(i, "Code")) || key.equals(str(i, "Number")))
                return i.getAsJsonObject();
        return null;
    }

    private static boolean textMatch(JsonElement e, String q) {
        if (q.isEmpty()) return true;
        if (e.isJsonPrimitive()) return e.getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
        if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) if (textMatch(i, q)) return true;
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                if (!m.getKey().equals("_type") && !m.getKey().equals("object") && textMatch(m.getValue(), q)) return true;
        return false;
    }

    static JsonArray search(JsonArray items, String q, String where, String limit, String page) {
        JsonObject w = new JsonObject();
        try {
            if (!where.isEmpty()) w = JsonParser.parseString(where).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(400, "Невірний фільтр where");
        }
        JsonArray out = new JsonArray();
        for (JsonElement i : items) {
            boolean ok = textMatch(i, q);
            for (Map.Entry<String, JsonElement> f : w.entrySet()) {
                String key = WHERE_ALIASES.getOrDefault(f.getKey(), f.getKey());
                if (key.equals("$q")) ok &= textMatch(i, idOf(f.getValue()));
                else if (i.getAsJsonObject().has(key)) ok &= idOf(i.getAsJsonObject().get(key)).equalsIgnoreCase(idOf(f.getValue()));
            }
            if (ok) out.add(i);
        }
        int lim = limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit);
        int from = page.isEmpty() ? 0 : (Integer.parseInt(page) - 1) * lim;
        JsonArray paged = new JsonArray();
        for (int i = Math.max(0, from); i < out.size() && paged.size() < lim; i++) paged.add(out.get(i));
        return paged;
    }

    private static String name(JsonElement refOrString) {
        if (refOrString != null && refOrString.isJsonObject()) return str(refOrString, "name");
        return refOrString == null || refOrString.isJsonNull() ? "" : refOrString.getAsString();
    }

    /** Creates a catalog item from the posted fields, with a new Ref and a Description. */
    JsonObject create(String name, JsonObject fields) {
        JsonObject item = fields.deepCopy();
        String description = str(item, "Description");
        if (description.isEmpty()) {
            List<String> person = new ArrayList<>(), place = new ArrayList<>();
            for (String k : new String[]{"LastName", "Surname", "FirstName", "Name", "MiddleName", "Middlename"})
                if (!name(item.get(k)).isEmpty()) person.add(name(item.get(k)));
            for (String k : new String[]{"Settlement", "SettlementStreet", "Street", "Building", "Flat"}) {
                String v = item.get(k) != null && item.get(k).isJsonObject() && name(item.get(k)).isEmpty() ? lookupName(item.get(k)) : name(item.get(k));
                if (!v.isEmpty()) place.add(k.equals("Flat") ? "кв. " + v : v);
            }
            description = person.isEmpty() ? String.join(", ", place) : String.join(" ", person);
            if (description.isEmpty()) description = str(item, "Note");
            item.addProperty("Description", description);
        }
        String id = newId();
        item.add("Ref", ref("Catalog." + name, id, description));
        item.addProperty("id", id);
        item.addProperty("DeletionMark", false);
        if (item.has("Settlement") && !item.has("City")) {
            JsonObject settlement = find(catalog("Settlements"), str(item, "Settlement"));
            if (settlement != null)
                item.add("City", ref("Catalog.Cities", str(settlement, "DeliveryCity"), str(settlement, "DeliveryCityDescription")));
        }
        catalog(name).add(item);
        return item;
    }

    private static String lookupName(JsonElement r) {
        String id = idOf(r);
        for (Map.Entry<String, JsonElement> c : o(db, "catalogs").entrySet()) {
            JsonObject i = find(c.getValue().getAsJsonArray(), id);
            if (i != null) return str(i, "Present").isEmpty() ? str(i, "Description") : str(i, "Present");
        }
        return "";
    }

    private void catalogs() {
        api("GET", "Catalogs/Settlements/ElasticData", (r, u) -> {
            return obj("data", search(catalog("Settlements"), r.q("q"), "", "20", ""));
        });
        api("GET", "Catalogs/SettlementStreets/ElasticData", (r, u) -> {
            String where = r.q("settlement").isEmpty() ? "" : obj("Settlement", r.q("settlement")).toString();
            return obj("data", search(catalog("SettlementStreets"), r.q("q"), where, "20", ""));
        });
        api("GET", "Catalogs/Counterparties/ByPhone/{phone}", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : catalog("Counterparties"))
                if (phoneMatch(str(c, "Phone"), r.p(0))) {
                    JsonArray persons = new JsonArray();
                    for (JsonElement p : catalog("ContactPersons"))
                        if (str(p, "Counterparty").equals(str(c, "Ref"))) persons.add(str(p, "Description"));
                    out.add(obj("Counterparty", c.getAsJsonObject().get("Ref"), "CounterpartyType", c.getAsJsonObject().get("CounterpartyType"),
                            "Phone", str(c, "Phone"), "ContactPersons", persons, "Parameters", o(c, "Parameters")));
                }
            return out;
        });
        api("POST", "Catalogs/MobileDevices/RegistrationData", (r, u) -> {
            JsonObject d = r.data().getAsJsonObject();
            String type = str(d, "MobileDeviceType"), description = str(d, "MobileDeviceDescription");
            if (!java.util.Arrays.asList("FiscalRegister", "PaymentTerminal", "Printer").contains(type) || description.isEmpty())
                return obj("Description", "Невідомий пристрій");
            for (JsonElement dev : a(db, "devices"))
                if (str(dev, "MobileDeviceType").equals(type) && str(dev, "MobileDeviceDescription").equals(description)) {
                    if (!str(dev, "Staff").equals(str(staff(u), "id")))
                        return obj("Description", "Пристрій закріплено за " + str(o(dev, "Staff"), "name"));
                    dev.getAsJsonObject().add("Date", date(new Date()));
                    return obj("Description", "");
                }
            a(db, "devices").add(obj("MobileDeviceType", type, "MobileDeviceDescription", description,
                    "Staff", staff(u), "Date", date(new Date())));
            return obj("Description", "");
        });
        api("POST", "Catalogs/CustomerLoyaltyCard/ComplianceConditions", (r, u) -> {
            JsonElement d = r.data();
            JsonObject card = loyaltyCard(str(d, "CardNumber"));
            if (card == null) throw new Fail(404, "Картку лояльності не знайдено");
            if (!phoneMatch(str(card, "Phone"), str(d, "EwRecipientPhone")))
                throw new Fail(400, "Телефон одержувача не збігається з телефоном власника картки");
            JsonArray cps = a(card, "Counterparties");
            JsonElement cp = cps.size() > 0 ? cps.get(0).getAsJsonObject().get("Ref") : JsonNull.INSTANCE;
            return obj("Counterparty", cp, "EDRPOU", cps.size() > 0 ? str(cps.get(0), "EDRPOU") : "", "Fio", str(card, "FullName"));
        });
        api("GET", "Catalogs/{name}", (r, u) -> {
            if (!o(db, "catalogs").has(r.p(0))) throw new Fail(404, "Довідник " + r.p(0) + " не знайдено");
            return search(catalog(r.p(0)), r.q("q"), r.q("where"), r.q("limit"), r.q("page"));
        });
        api("GET", "Catalogs/{name}/{id}", (r, u) -> {
            JsonObject item = r.p(0).equals("CustomerLoyaltyCard") ? loyaltyCard(r.p(1)) : find(catalog(r.p(0)), r.p(1));
            if (item == null) throw new Fail(404, "Елемент " + r.p(1) + " не знайдено");
            return item;
        });
        api("POST", "Catalogs/{name}", (r, u) -> {
            if (!r.data().isJsonObject()) throw new Fail(400, "Немає даних");
            return create(r.p(0), r.data().getAsJsonObject());
        });
        api("GET", "ContactInformation/ByPhone/{phone}", (r, u) -> {
            String phone = r.p(0);
            if (r.q("action").equals("checkDebtor")) {
                boolean debtor = false;
                for (JsonElement p : a(db, "debtors")) debtor |= phoneMatch(p.getAsString(), phone);
                return obj("phoneInfo", obj("IsDebtor", debtor));
            }
            JsonArray out = new JsonArray();
            for (JsonElement p : catalog("ContactPersons"))
                if (phoneMatch(str(p, "Phone"), phone)) {
                    JsonObject c = find(catalog("Counterparties"), str(p, "Counterparty"));
                    out.add(obj("Counterparty", str(p, "Counterparty"), "CounterpartyDescription", c == null ? "" : str(c, "Description"),
                            "CounterpartyType", c == null ? "" : str(c, "CounterpartyType"), "ContactName", str(p, "Description"),
                            "City", str(p, "City"), "CityDescription", o(p, "City").has("name") ? str(o(p, "City"), "name") : "",
                            "Phone", str(p, "Phone")));
                }
            return out;
        });
    }

    static boolean phoneMatch(String a, String b) {
        String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
        return x.length() >= 9 && y.length() >= 9 && x.substring(x.length() - 9).equals(y.substring(y.length() - 9));
    }

    private static JsonObject loyaltyCard(String number) {
        for (JsonElement c : catalog("CustomerLoyaltyCard")) {
            if (str(c, "Code").equals(number) || str(c, "Ref").equals(number)) return c.getAsJsonObject();
            for (JsonElement n : a(c, "NumbersLoyaltyCard"))
                if (str(n, "NumberLoyaltyCard").equals(number)) return c.getAsJsonObject();
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // express waybills

    /** An EW by Ref id or Number (deleted ones included). */
    static JsonObject ew(String key) {
        return key.isEmpty() ? null : find(a(db, "expressWaybills"), key);
    }

    static JsonObject ewOrFail(String key) {
        JsonObject e = ew(key);
        if (e == null) throw new Fail(404, "ЕН " + key + " не знайдено");
        return e;
    }

    private String nextNumber(String counter, String prefix, int digits) {
        JsonObject counters = o(db, "counters");
        long n = (long) num(counters, counter) + 1;
        counters.addProperty(counter, n);
        return prefix + String.format(Locale.US, "%0" + digits + "d", n);
    }

    /** Price of a delivery by the seed tariff: service type, weight, declared value, intercity. */
    private double price(String serviceType, double weight, double declared, boolean intercity) {
        JsonObject t = o(db, "tariff");
        double base = num(o(t, "base"), serviceType.isEmpty() ? "WarehouseWarehouse" : serviceType);
        return Math.round(base + num(t, "perKg") * Math.max(0, weight - 1) + (intercity ? num(t, "intercity") : 0)
                + Math.max(num(t, "minInsurance"), declared * num(t, "insurancePercent") / 100));
    }

    /** A new EW from a create request (both the app's and the wizard's shape) or an internet document. */
    JsonObject newEw(JsonObject user, JsonObject req) {
        JsonObject sender = o(req, "Sender").deepCopy(), recipient = o(req, "Recipient").deepCopy();
        for (JsonObject side : new JsonObject[]{sender, recipient})
            if (side.has("Settlement") && !side.has("City")) {
                JsonObject s = find(catalog("Settlements"), str(side, "Settlement"));
                if (s != null) side.add("City", ref("Catalog.Cities", str(s, "DeliveryCity"), str(s, "DeliveryCityDescription")));
            }
        double weight = 0, declared = 0;
        JsonArray barcodes = new JsonArray(), params = a(req, "BarcodeParameters");
        String number = nextNumber("ew", "2045", 10);
        for (int i = 0; i < params.size(); i++) {
            weight += num(params.get(i), "ActualWeight");
            declared += num(params.get(i), "Cost");
            String code = str(params.get(i), "Barcode").isEmpty() ? number + String.format(Locale.US, "%04d", i + 1) : str(params.get(i), "Barcode");
            barcodes.add(obj("Barcode", code));
        }
        JsonObject cargo = o(req, "CargoInformation").deepCopy();
        if (params.size() > 0) {
            cargo.addProperty("NumberOfPackages", params.size());
            cargo.addProperty("DeclaredValue", declared);
            cargo.add("Weight", obj("Factual", weight, "Volumetric", 0, "Check", 0, "Total", weight));
        } else {
            weight = num(o(cargo, "Weight"), "Total");
            declared = num(cargo, "DeclaredValue");
        }
        String serviceType = str(req, "ServiceType");
        if (serviceType.isEmpty()) serviceType = (isWarehouse(sender) ? "Warehouse" : "Doors") + (isWarehouse(recipient) ? "Warehouse" : "Doors");
        JsonObject pd = o(req, "PaymentDetails").deepCopy();
        pd.addProperty("Total", price(serviceType, weight, declared, !str(sender, "City").equals(str(recipient, "City"))));
        String id = newId();
        JsonObject ew = obj("Ref", ref("Document.ExpressWaybill", id, number), "id", id, "Number", number,
                "DateTime", date(new Date()), "Posted", true, "DeletionMark", false,
                "ServiceType", ref("Enum.ServiceTypes", serviceType, serviceType), "Sender", sender, "Recipient", recipient,
                "CargoInformation", cargo, "PaymentDetails", pd, "BarcodeParameters", params, "Barcodes", barcodes,
                "AdditionalServices", req.has("AdditionalServices") ? req.get("AdditionalServices") : new JsonObject(),
                "State", "Created", "Paid", 0, "CreatedBy", str(user, "login"));
        a(db, "expressWaybills").add(ew);
        return ew;
    }

    private static boolean isWarehouse(JsonObject side) {
        JsonObject address = find(catalog("Addresses"), str(side, "Address"));
        return address == null || bool(address, "IsWarehouseAddress");
    }

    private void waybills() {
        String ewPath = "Documents/ExpressWaybill";
        api("GET", ewPath, (r, u) -> {
            boolean currentCity = r.q("where").contains("\"CurrentCity\":true");
            String city = str(profile(u), "City");
            JsonArray out = new JsonArray();
            for (JsonElement e : a(db, "expressWaybills")) {
                JsonObject s = o(e, "Sender"), rc = o(e, "Recipient");
                if (bool(e, "DeletionMark") || !textMatch(obj("n", str(e, "Number"), "b", e.getAsJsonObject().get("Barcodes")), r.q("q"))) continue;
                if (currentCity && !str(s, "City").equals(city) && !str(rc, "City").equals(city)) continue;
                out.add(obj("Ref", e.getAsJsonObject().get("Ref"), "id", str(e, "Ref"), "Number", str(e, "Number"),
                        "DateTime", e.getAsJsonObject().get("DateTime"), "Posted", bool(e, "Posted"), "DeletionMark", false,
                        "RecipientName", str(rc, "Name"), "RecipientPhone", str(rc, "Phone"), "SenderName", str(s, "Name"),
                        "SenderPhone", str(s, "Phone"), "RecipientCounterparty", rc.get("Counterparty"), "SenderCounterparty", s.get("Counterparty"),
                        "RecipientCity", rc.get("City"), "SenderCity", s.get("City"), "RecipientAddress", rc.get("Address"),
                        "SenderAddress", s.get("Address")));
            }
            return out;
        });
        api("POST", ewPath, (r, u) -> {
            JsonObject req = r.data().getAsJsonObject();
            if (!o(req, "Recipient").has("Phone") || !o(req, "Sender").has("Phone")) throw new Fail(400, "Не вказано телефон відправника або одержувача");
            return newEw(u, req);
        });
        api("GET", ewPath + "/CreateInCurrentDay", (r, u) -> {
            String today = fmt("yyyy-MM-dd", new Date());
            JsonArray out = new JsonArray();
            for (JsonElement e : a(db, "expressWaybills")) {
                if (!str(e, "CreatedBy").equals(str(u, "login")) || !str(e, "DateTime").startsWith(today) || bool(e, "DeletionMark")) continue;
                JsonObject rft = rftOfEw(str(e, "Number"));
                out.add(obj("Ref", str(e, "Ref"), "Number", str(e, "Number"), "DateTime", str(e, "DateTime"),
                        "DocumentRequestForTransportationRef", rft == null ? "" : str(rft, "Ref"),
                        "DocumentRequestForTransportationNumber", rft == null ? "" : str(rft, "Number"),
                        "BackwardDelivery", o(o(e, "AdditionalServices"), "BackwardDelivery").size() > 0 ? "1" : "0",
                        "Address", name(o(e, "Recipient").get("Address"))));
            }
            return out;
        });
        api("POST", ewPath + "/FilledOnBaseInternetDocument", (r, u) -> {
            JsonArray ok = new JsonArray(), failed = new JsonArray();
            for (JsonElement n : a(r.data(), "InternetDocuments")) {
                String msg = internetDocumentToEw(u, n.getAsString(), ok);
                if (msg != null) failed.add(obj("Barcode", n.getAsString(), "Message", msg));
            }
            return obj("successed", ok, "failed", failed);
        });
        api("POST", ewPath + "/MassClosing", (r, u) -> {
            JsonObject mass = r.data().getAsJsonObject();
            JsonArray closed = new JsonArray();
            for (JsonElement d : a(mass, "Documents")) {
                JsonObject e = ewOrFail(str(d, "Document"));
                deliver(u, e, o(mass, "DeliveryConfirmation"));
                double amount = num(d, "AmountPaid");
                if (amount > 0) e.addProperty("Paid", num(e, "Paid") + amount);
                closed.add(str(e, "Number"));
            }
            return obj("Closed", closed);
        });
        api("POST", ewPath + "/MassCancelClosing", (r, u) -> {
            JsonArray canceled = new JsonArray(), errors = new JsonArray();
            for (JsonElement d : a(r.data(), "Documents")) {
                JsonObject e = ew(str(d, "id").isEmpty() ? str(d, "name") : str(d, "id"));
                if (e == null || !str(e, "State").equals("Delivered")) {
                    errors.add(d);
                    continue;
                }
                e.addProperty("State", "OnRoute");
                e.remove("DeliveryConfirmation");
                setTaskStatus(u, str(e, "Number"), "Pending");
                canceled.add(e.get("Ref"));
            }
            return obj("canceled", canceled, "errors", errors);
        });
        api("POST", ewPath + "/PaymentEWallet", (r, u) -> {
            JsonObject p = r.data().getAsJsonObject(), e = ewOrFail(str(p, "ExpressWaybill"));
            double amount = Math.max(0, num(o(e, "PaymentDetails"), "Total") - num(e, "Paid"));
            e.addProperty("Paid", num(e, "Paid") + amount);
            return recordPayment("EWallet", p, arr(obj("Document", e.get("Ref"), "AmountPaid", amount)));
        });
        api("POST", ewPath + "/PaymentNovaPay", (r, u) -> {
            JsonObject p = r.data().getAsJsonObject(), e = ewOrFail(str(p, "ExpressWaybill"));
            double amount = num(p, "Cost") > 0 ? num(p, "Cost") : Math.max(0, num(o(e, "PaymentDetails"), "Total") - num(e, "Paid"));
            e.addProperty("Paid", num(e, "Paid") + amount);
            recordPayment("NovaPay", p, arr(obj("Document", e.get("Ref"), "AmountPaid", amount)));
            return new JsonObject();
        });
        api("GET", ewPath + "/RecipientCounterparties/{ref}", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            JsonArray out = new JsonArray();
            for (JsonElement c : catalog("Counterparties"))
                if (phoneMatch(str(c, "Phone"), str(o(e, "Recipient"), "Phone")))
                    out.add(obj("CounterpartyRef", c.getAsJsonObject().get("Ref"), "PaymentForm", c.getAsJsonObject().get("PaymentForm"),
                            "ContactName", str(o(e, "Recipient"), "Name"), "EDRPOU", str(c, "EDRPOU"), "FullName", str(c, "Description")));
            return out;
        });
                api("GET", ewPath + "/{ref}/PossibilityOfChangeCounterparty", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            boolean open = !str(e, "State").equals("Delivered");
            int candidates = 0;
            for (JsonElement c : catalog("Counterparties")) if (phoneMatch(str(c, "Phone"), str(o(e, "Recipient"), "Phone"))) candidates++;
            return obj("Possibility", open, "PossibilityByPhone", open && candidates > 0,
                    "Error", open ? "" : "ЕН вже видана одержувачу");
        });
        api("GET", ewPath + "/{ref}/SMSCounterpartyRecipient", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            String code = String.format(Locale.US, "%04d", mRandom.nextInt(10000));
            e.addProperty("SmsCode", code);
            a(db, "sms").add(obj("Phone", str(o(e, "Recipient"), "Phone"), "Text", "Код підтвердження: " + code));
            return obj("MessageText", "Код надіслано на номер " + str(o(e, "Recipient"), "Phone"));
        });
        api("POST", ewPath + "/{ref}/SMSCounterpartyRecipient", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            JsonElement d = r.data();
            if (str(e, "SmsCode").isEmpty() || !str(e, "SmsCode").equals(str(d, "Code"))) throw new Fail(400, "Невірний код підтвердження");
            e.remove("SmsCode");
            changeRecipient(e, d.getAsJsonObject().get("Counterparty"));
            if (d.getAsJsonObject().has("PaymentMethod")) o(e, "PaymentDetails").add("PaymentMethod", d.getAsJsonObject().get("PaymentMethod"));
            return obj("MessageText", "Одержувача змінено");
        });
        api("PUT", ewPath + "/{number}/CounterpartyRecipient", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            changeRecipient(e, r.data().getAsJsonObject().get("CounterpartyRecipient"));
            return obj("MessageText", "Одержувача змінено");
        });
        api("PATCH", ewPath + "/{ref}/DeletionMark", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            if (str(e, "State").equals("Delivered")) throw new Fail(400, "Видану ЕН не можна видалити");
            e.addProperty("DeletionMark", bool(r.json(), "DeletionMark") || bool(r.data(), "DeletionMark"));
            if (bool(e, "DeletionMark"))
                for (JsonElement rft : a(db, "requestsForTransportation")) unlink(rft.getAsJsonObject(), str(e, "Number"));
            return e.get("Ref");
        });
        api("GET", ewPath + "/{ref}/PrintForm", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0)), q = new JsonObject();
            try {
                q = JsonParser.parseString(r.q("q")).getAsJsonObject();
            } catch (Exception ignored) {
                // defaults below
            }
            int width = num(q, "Width") > 0 ? (int) num(q, "Width") : 42;
            boolean delivery = !str(q, "Type").equals("Picked");
            JsonObject s = o(e, "Sender"), rc = o(e, "Recipient"), cargo = o(e, "CargoInformation");
            JsonArray lines = new JsonArray();
            print(lines, width, (delivery ? "Видача відправлення" : "Прийом відправлення"));
            lines.add(obj("type", "barcode", "value", str(e, "Number")));
            print(lines, width, "ЕН " + str(e, "Number"));
            print(lines, width, "Відправник: " + str(s, "Name") + " " + name(s.get("City")));
            print(lines, width, "Одержувач: " + str(rc, "Name") + " " + name(rc.get("City")));
            print(lines, width, "Місць: " + (int) num(cargo, "NumberOfPackages")
                    + String.format(Locale.US, ", вага: %.1f кг", num(o(cargo, "Weight"), "Total")));
            print(lines, width, String.format(Locale.US, "Вартість доставки: %.2f грн", num(o(e, "PaymentDetails"), "Total")));
            print(lines, width, String.format(Locale.US, "Сплачено: %.2f грн", num(e, "Paid")));
            print(lines, width, "Дата: " + fmt("dd.MM.yyyy HH:mm", new Date()));
            return lines;
        });
        api("GET", ewPath + "/{ref}", (r, u) -> {
            return ewOrFail(r.p(0));
        });
    }

    private static void print(JsonArray lines, int width, String text) {
        for (int i = 0; i < text.length(); i += width)
            lines.add(obj("type", "string", "value", text.substring(i, Math.min(text.length(), i + width))));
    }

    private void changeRecipient(JsonObject e, JsonElement counterparty) {
        JsonObject c = find(catalog("Counterparties"), idOf(counterparty));
        if (c == null) throw new Fail(404, "Контрагента не знайдено");
        if (str(e, "State").equals("Delivered")) throw new Fail(400, "ЕН вже видана одержувачу");
        o(e, "Recipient").add("Counterparty", c.get("Ref"));
    }

    /** Marks an EW delivered (with the confirmation data) and completes the tasks on it. */
    private void deliver(JsonObject user, JsonObject e, JsonObject confirmation) {
        if (str(e, "State").equals("Delivered")) throw new Fail(409, "ЕН " + str(e, "Number") + " вже закрита");
        if (bool(e, "DeletionMark")) throw new Fail(400, "ЕН " + str(e, "Number") + " видалена");
        JsonObject c = confirmation.deepCopy();
        c.add("DateOfReceipt", date(new Date()));
        e.add("DeliveryConfirmation", c);
        e.addProperty("State", "Delivered");
        setTaskStatus(user, str(e, "Number"), "Completed");
    }

    /** Turns an internet document into an EW; null when done, else the reason it failed. */
    private String internetDocumentToEw(JsonObject user, String key, JsonArray created) {
        JsonObject d = find(a(db, "internetDocuments"), key);
        if (d == null) return "Інтернет-документ " + key + " не знайдено";
        if (!str(d, "ExpressWaybill").isEmpty()) return "За документом " + key + " вже створено ЕН " + str(d, "ExpressWaybill");
        JsonObject e = newEw(user, d);
        d.addProperty("ExpressWaybill", str(e, "Number"));
        for (JsonElement rft : a(db, "requestsForTransportation"))
            if (strings(a(rft, "Linked")).contains(str(d, "Number"))) a(rft, "Linked").add(str(e, "Number"));
        created.add(str(e, "Number"));
        return null;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    // ----------------------------------------------------------------------------------------
    // requests for transportation (RfT) and internet documents

    static JsonObject rft(String key) {
        JsonObject r = find(a(db, "requestsForTransportation"), key);
        if (r == null) throw new Fail(404, "Заявку " + key + " не знайдено");
        return r;
    }

    static JsonObject rftOfEw(String number) {
        for (JsonElement r : a(db, "requestsForTransportation"))
            if (strings(a(r, "Linked")).contains(number)) return r.getAsJsonObject();
        return null;
    }

    private JsonObject newRfT(JsonObject user, JsonObject fields) {
        String id = newId(), number = nextNumber("rft", "1", 8);
        JsonObject r = fields.deepCopy();
        r.add("Ref", ref("Document.RequestForTransportation", id, number));
        r.addProperty("Number", number);
        r.addProperty("CountID", 0);
        r.add("Linked", new JsonArray());
        r.add("RecipientsData", new JsonArray());
        r.add("Driver", staff(user));
        a(db, "requestsForTransportation").add(r);
        return r;
    }

    /** The RfT as the app reads it: its fields plus LinkedDocuments built from the linked EWs. */
    private static JsonObject rftView(JsonObject r) {
        JsonObject view = r.deepCopy();
        JsonArray linked = new JsonArray();
        for (String n : strings(a(r, "Linked"))) {
            JsonObject e = ew(n), d = e != null ? e : find(a(db, "internetDocuments"), n);
            if (d == null) continue;
            JsonObject rc = o(d, "Recipient"), pd = o(d, "PaymentDetails"), cargo = o(d, "CargoInformation");
            linked.add(obj("ExpresWaybill", e != null ? str(e, "Ref") : "", "DocumentNumber", n,
                    "SeatsAmount", (int) num(cargo, "NumberOfPackages"), "Weight", num(o(cargo, "Weight"), "Total"),
                    "RecipientAddress", rc.get("Address"), "CounterpartyRecipient", rc.get("Counterparty"),
                    "RecipientName", str(rc, "Name"), "PhoneRecipient", str(rc, "Phone"), "CargoType", cargo.get("Type"),
                    "PayerType", pd.get("PayerType"), "PaymentMethod", pd.get("PaymentMethod"), "MobileApp", e == null ? 0 : 1));
        }
        view.add("LinkedDocuments", linked);
        view.addProperty("CountID", linked.size());
        view.remove("Linked");
        return view;
    }

    private static JsonObject rftRef(JsonObject r) {
        JsonObject ref = r.getAsJsonObject("Ref").deepCopy();
        ref.addProperty("Ref", str(r, "Ref"));
        ref.addProperty("Number", str(r, "Number"));
        return ref;
    }

    private static void link(JsonObject r, String number) {
        if (ew(number) == null && find(a(db, "internetDocuments"), number) == null)
            throw new Fail(404, "Документ " + number + " не знайдено");
        for (JsonElement other : a(db, "requestsForTransportation"))
            if (other != r && strings(a(other, "Linked")).contains(number))
                throw new Fail(409, "Документ " + number + " вже прив'язано до заявки " + str(other, "Number"));
        if (!strings(a(r, "Linked")).contains(number)) a(r, "Linked").add(number);
    }

    private static void unlink(JsonObject r, String number) {
        JsonArray linked = a(r, "Linked");
        for (int i = linked.size() - 1; i >= 0; i--) if (linked.get(i).getAsString().equals(number)) linked.remove(i);
    }

    private static JsonObject setRow(JsonObject r, int row, String ewNumber) {
        JsonArray rows = a(r, "RecipientsData");
        if (row < 1 || row > rows.size()) throw new Fail(404, "Рядок " + row + " у заявці " + str(r, "Number") + " не знайдено");
        JsonObject e = ewOrFail(ewNumber);
        link(r, ewNumber);
        rows.get(row - 1).getAsJsonObject().addProperty("ExpressWaybillNumber", ewNumber);
        rows.get(row - 1).getAsJsonObject().addProperty("ExpresWaybillRef", str(e, "Ref"));
        return rftRef(r);
    }

    private void requests() {
        String path = "Documents/RequestForTransportation/";
        api("POST", path + "FilledOnBaseInternetDocument/{n}", (r, u) -> {
            JsonObject d = find(a(db, "internetDocuments"), r.p(0));
            if (d == null) throw new Fail(404, "Інтернет-документ " + r.p(0) + " не знайдено");
            if (rftOfEw(r.p(0)) != null) throw new Fail(409, "Документ вже у заявці " + str(rftOfEw(r.p(0)), "Number"));
            JsonObject s = o(d, "Sender"), rft = newRfT(u, obj("SettlementSender", s.get("Settlement"), "Sender", s.get("Counterparty"),
                    "SenderAddress", s.get("Address"), "PhoneSender", str(s, "Phone"), "ContactPersonSenderString", str(s, "Name")));
            link(rft, r.p(0));
            addTask(u, obj("Address", name(s.get("Address")), "Phone", str(s, "Phone"), "ContactName", str(s, "Name"),
                    "Counterparty", s.get("Counterparty")), rft, "Picking");
            return rftRef(rft);
        });
        api("POST", path + "FilledOnBaseExpressWaybill/{ew}", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0)), s = o(e, "Sender");
            if (rftOfEw(str(e, "Number")) != null) throw new Fail(409, "ЕН вже у заявці " + str(rftOfEw(str(e, "Number")), "Number"));
            JsonObject rft = newRfT(u, obj("SettlementSender", s.get("Settlement"), "Sender", s.get("Counterparty"),
                    "SenderAddress", s.get("Address"), "PhoneSender", str(s, "Phone"), "ContactPersonSenderString", str(s, "Name")));
            link(rft, str(e, "Number"));
            return rftRef(rft);
        });
        api("GET", path + "{ref}", (r, u) -> {
            return rftView(rft(r.p(0)));
        });
        api("PUT", path + "{ref}", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            JsonElement rows = r.data().getAsJsonObject().get("RecipientsData");
            if (rows != null && rows.isJsonArray()) rft.add("RecipientsData", rows);
            return obj("Ref", rft.get("Ref"), "RecipientsData", a(rft, "RecipientsData"));
        });
        api("PUT", path + "{n}/Driver", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            rft.add("Driver", staff(u));
            return rftRef(rft);
        });
        api("PUT", path + "{n}/ExpressWaybill/{ew}", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            link(rft, str(ewOrFail(r.p(1)), "Number"));
            return rftRef(rft);
        });
        api("DELETE", path + "{n}/LinkedExpressWaybill/{ew}", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            unlink(rft, r.p(1));
            return rftRef(rft);
        });
        api("DELETE", path + "{n}/LinkedDocuments/{id}", (r, u) -> {
            JsonObject rft = rft(r.p(0)), d = find(a(db, "internetDocuments"), r.p(1));
            unlink(rft, d == null ? r.p(1) : str(d, "Number"));
            return rftRef(rft);
        });
        api("POST", path + "{n}/InternetDocuments/ByScanSheetInternet/{sheet}", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            int added = 0;
            for (JsonElement d : a(db, "internetDocuments"))
                if (str(d, "ScanSheet").equals(r.p(1))) {
                    link(rft, str(d, "Number"));
                    added++;
                }
            if (added == 0) throw new Fail(404, "Реєстр " + r.p(1) + " не знайдено");
            return rftRef(rft);
        });
        api("POST", path + "{n}/InternetDocuments/{id}", (r, u) -> {
            JsonObject rft = rft(r.p(0)), d = find(a(db, "internetDocuments"), r.p(1));
            if (d == null) throw new Fail(404, "Інтернет-документ " + r.p(1) + " не знайдено");
            link(rft, str(d, "Number"));
            return rftRef(rft);
        });
        api("POST", path + "{n}/RecipientsData/ByRowNumber/{row}", (r, u) -> {
            return setRow(rft(r.p(0)), Integer.parseInt(r.p(1)), str(r.data(), "ExpressWaybillNumber"));
        });
        api("POST", "RequestForTransportation/AddExpressWaybillNumber", (r, u) -> {
            JsonElement d = r.data();
            return setRow(rft(str(d, "RequestDocumentNumber")), (int) num(d, "RowNumber"), str(d, "ExpressWaybillNumber"));
        });
        api("PUT", path + "{ref}/ChangeOnBaseExpressWaybill/{ew}", (r, u) -> {
            JsonObject rft = rft(r.p(0)), e = ewOrFail(r.p(1)), rc = o(e, "Recipient");
            for (JsonElement row : a(rft, "RecipientsData"))
                if (str(row, "ExpressWaybillNumber").equals(str(e, "Number"))) {
                    JsonObject w = row.getAsJsonObject();
                    w.add("CityRecipient", rc.get("City"));
                    w.add("CounterpartyRecipient", rc.get("Counterparty"));
                    w.add("RecipientAddress", rc.get("Address"));
                    w.addProperty("RecipientName", str(rc, "Name"));
                    w.addProperty("PhoneRecipient", str(rc, "Phone"));
                    w.addProperty("SeatsAmount", (int) num(o(e, "CargoInformation"), "NumberOfPackages"));
                    w.addProperty("Cost", num(o(e, "PaymentDetails"), "Total"));
                }
            return obj("Ref", rft.get("Ref"), "RecipientsData", a(rft, "RecipientsData"));
        });
        api("PATCH", path + "{ref}/RecipientsDataLinkedDocuments", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            rft.add("LinkedDocumentsStatus", r.data());
            return obj("Ref", rft.get("Ref"));
        });
        api("POST", "Documents/InternetDocument/ExpressWaybillByList", (r, u) -> {
            JsonArray has = new JsonArray(), invalid = new JsonArray(), success = new JsonArray();
            for (JsonElement n : a(r.json().getAsJsonObject(), "Data")) {
                JsonObject d = find(a(db, "internetDocuments"), n.getAsString());
                if (d == null) invalid.add(n);
                else if (!str(d, "ExpressWaybill").isEmpty()) has.add(n);
                else internetDocumentToEw(u, n.getAsString(), success);
            }
            return obj("hasExpressWaybill", has, "invalid", invalid, "success", success);
        });
    }

    // ----------------------------------------------------------------------------------------
    // payments, fiscal receipts, NovaPay

    private JsonObject recordPayment(String kind, JsonObject body, JsonArray documents) {
        String id = newId();
        JsonObject p = obj("Ref", ref("Document.Payment", id, nextNumber("payment", "PAY-", 6)),
                "Type", body.has("Type") ? body.get("Type") : ref("Enum.TypesOfDocumentPayment", kind, kind),
                "Documents", documents, "Request", body, "Date", date(new Date()));
        a(db, "payments").add(p);
        return p;
    }

    private void payments() {
        api("POST", "Documents/Payment", (r, u) -> {
            JsonObject p = r.data().getAsJsonObject();
            if (str(p, "GlobalChequeNumber").isEmpty()) throw new Fail(400, "Не вказано фіскальний номер чека");
            JsonArray docs = new JsonArray();
            for (JsonElement d : a(p, "Documents")) {
                JsonObject e = ewOrFail(str(d, "Document").isEmpty() ? str(d, "Barcode") : str(d, "Document"));
                double amount = num(d, "AmountPaid");
                e.addProperty("Paid", num(e, "Paid") + amount);
                docs.add(obj("Document", e.get("Ref"), "AmountPaid", amount));
            }
            return recordPayment("Cash", p, docs);
        });
        api("GET", "Documents/Payment/Postauth/{ew}", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            double preauth = num(e, "Preauthorized");
            if (preauth <= 0) throw new Fail(400, "Для ЕН " + r.p(0) + " немає передавторизації");
            e.addProperty("Paid", num(e, "Paid") + preauth);
            e.addProperty("Preauthorized", 0);
            return obj("Success", true, "Amount", preauth);
        });
        api("GET", "Documents/Payment/CancelPreauth/{ew}/PaymentForAfterPayment", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            if (num(e, "Preauthorized") <= 0) throw new Fail(400, "Для ЕН " + r.p(0) + " немає передавторизації");
            e.addProperty("Preauthorized", 0);
            return obj("Success", true);
        });
        api("POST", "Pricing/CalculationsFromAX", (r, u) -> {
            JsonElement c = r.data();
            double weight = Math.max(num(c, "FactualWeight"), num(c, "CalculatedWeight"));
            double total = price(str(c, "ServiceType"), weight, num(c, "Cost"), !str(c, "CitySender").equals(str(c, "CityRecipient")));
            return obj("Total", (int) total, "Description", String.format(Locale.US, "Доставка %.1f кг: %d грн", weight, (int) total));
        });
        api("POST", "AdditionalServices/Calculations/ByDataStructure", (r, u) -> {
            JsonArray out = new JsonArray();
            String serviceType = str(r.data(), "ServiceType");
            for (JsonElement s : catalog("AvailableServices"))
                if (!s.getAsJsonObject().has("ServiceTypes") || serviceType.isEmpty() || strings(a(s, "ServiceTypes")).contains(serviceType))
                    out.add(obj("Ref", str(s, "Ref"), "Description", str(s, "Description"), "Value", str(s, "Value")));
            return out;
        });
        api("GET", "NovaPay/Frame", (r, u) -> obj("url", "https://api.courier.example/novapay/frame?login=" + str(u, "login")));
        api("POST", "EReceipt/Authentication", (r, u) -> {
            boolean ok = str(o(u, "eReceipt"), "password").equals(str(r.json(), "Password"));
            o(u, "eReceipt").addProperty("authorized", ok);
            return obj("status", ok, "errorCode", ok ? 0 : 401);
        });
        api("GET", "EReceipt/FiscalRegister", (r, u) -> obj("fiscalRegister", o(o(u, "eReceipt"), "FiscalRegister")));
        api("POST", "EReceipt/CashRegisterState", (r, u) -> {
            JsonObject e = o(u, "eReceipt"), state = o(e, "state").deepCopy();
            if (!str(r.json(), "FiscalRegister").equals(str(e, "FiscalRegister"))) throw new Fail(404, "Касу не знайдено");
            state.addProperty("errorCode", 0);
            return state;
        });
        api("POST", "EReceipt/OpeningShift", (r, u) -> {
            JsonObject e = o(u, "eReceipt");
            if (!bool(e, "authorized")) return obj("status", false, "errorCode", 401);
            o(e, "state").addProperty("State", "OPENED");
            o(e, "state").addProperty("ShiftId", newId());
            return obj("status", true, "errorCode", 0);
        });
    }

    // ----------------------------------------------------------------------------------------
    // attachments, logs, postomats, loyalty cipher

    private void misc() {
        api("POST", "AttachDocument/Image", (r, u) -> {
            Map<String, Part> parts = r.parts();
            Part file = parts.get("File"), owner = parts.get("ExpressWaybill");
            if (file == null || owner == null) throw new Fail(400, "Немає файлу або документа");
            JsonObject e = ewOrFail(owner.text());
            String id = newId();
            a(db, "attachments").add(obj("Ref", id, "ExpressWaybill", str(e, "Number"),
                    "Type", parts.containsKey("Type") ? parts.get("Type").text() : "", "FileName", file.filename,
                    "Size", file.content.length, "Date", date(new Date())));
            return ref("Catalog.AttachedFiles", id, file.filename);
        });
        api("POST", "AttachDocument/SignatureCourier", (r, u) -> {
            Part file = r.parts().get("File");
            if (file == null || file.content.length == 0) throw new Fail(400, "Немає файлу підпису");
            u.addProperty("signature", Base64.getEncoder().encodeToString(file.content));
            return ref("Catalog.AttachedFiles", newId(), file.filename);
        });
        api("GET", "AttachDocument/SignatureCourier", (r, u) -> {
            if (str(u, "signature").isEmpty()) throw new Fail(404, "Підпис кур'єра не завантажено");
            return obj("File", str(u, "signature"));
        });
        api("POST", "GrayLog/APIRequestLog", (r, u) -> {
            JsonArray logs = a(db, "logs");
            JsonObject entry = r.data().isJsonObject() ? r.data().getAsJsonObject() : new JsonObject();
            entry.add("Date", date(new Date()));
            logs.add(entry);
            while (logs.size() > 500) logs.remove(0);
            return ref("Catalog.APIRequestLog", newId(), str(entry, "Key"));
        });
        api("GET", "LoyaltyCards/Data/ForCipher/{cipher}", (r, u) -> {
            for (JsonElement c : catalog("CustomerLoyaltyCard"))
                if (str(c, "Cipher").equals(r.p(0))) return obj("Code", str(c, "Code"), "Expired", bool(c, "Expired"), "IsCipher", true);
            return obj("Code", r.p(0), "Expired", false, "IsCipher", false);
        });
        api("POST", "Documents/InternetDocument/Postomat/Order", (r, u) -> {
            String number = str(r.data(), "Number");
            if (ew(number) == null && find(a(db, "internetDocuments"), number) == null) throw new Fail(404, "Документ " + number + " не знайдено");
            if (postomatOrder(number) == null) {
                JsonObject locker = a(db, "postomats").get(0).getAsJsonObject();
                a(db, "postomatOrders").add(obj("Number", number, "Postomat", str(locker, "Number"), "State", "Created"));
            }
            return new JsonObject();
        });
        api("POST", "ProxyAPI/NovaBox", (r, u) -> {
            JsonObject d = r.data().getAsJsonObject();
            String action = str(d, "Action").replace("ByInternetDocument", ""), number = str(d, "Number");
            JsonObject order = postomatOrder(number);
            if (order == null) {
                if (action.equals("createDocumentService"))
                    return obj("error", obj("message", "Замовлення поштомата для " + number + " не знайдено"));
                throw new Fail(404, "Замовлення поштомата для " + number + " не знайдено");
            }
            JsonObject locker = find(a(db, "postomats"), str(order, "Postomat"));
            switch (action) {
                case "getUploadCode":
                case "getDownloadCode": {
                    String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
                    order.addProperty(action.equals("getUploadCode") ? "UploadCode" : "DownloadCode", code);
                    return obj("bluetoothMacAddress", str(locker, "MacAddress"),
                            action.equals("getUploadCode") ? "uploadCode" : "downloadCode", code);
                }
                case "uploadConfirmation": order.addProperty("State", "InLocker"); break;
                case "downloadConfirmation": order.addProperty("State", "TakenFromLocker"); break;
                case "postmachineFeedback": a(order, "Feedback").add(str(d, "Feedback")); break;
                case "updateOrder": order.addProperty("FindAnotherCell", str(d, "FindAnotherCell")); break;
                case "canceledOrder": order.addProperty("State", "Cancelled"); break;
                case "createDocumentService":
                    a(order, "Services").add(obj("BreakageType", str(d, "BreakageType"), "Date", date(new Date())));
                    return new JsonObject();
                case "setNearestWarehouse": order.addProperty("State", "ToWarehouse"); break;
                case "deleteRequestForTransportation": order.addProperty("State", "RfTDeleted"); break;
                default: throw new Fail(400, "Невідома дія " + str(d, "Action"));
            }
            return new JsonObject();
        });
    }

    private static JsonObject postomatOrder(String number) {
        for (JsonElement o : a(db, "postomatOrders")) if (str(o, "Number").equals(number)) return o.getAsJsonObject();
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // JSON-RPC: POST /api/clients/courier/index.php {"method", "params"} -> {"result"} | {"error"}

    private void rpc() {
        routes.on("POST", "api/clients/courier/index.php", r -> {
            JsonObject u;
            JsonObject call = r.json().isJsonObject() ? r.json().getAsJsonObject() : new JsonObject();
            JsonObject params = o(call, "params");
            Object id = call.has("id") ? call.get("id") : JsonNull.INSTANCE;
            try {
                u = me(r);
                return json(200, obj("jsonrpc", "2.0", "id", id, "result", call(u, str(call, "method"), params)));
            } catch (Fail f) {
                if (f.resp.status == 401 || f.resp.status == 403) return f.resp;
                String msg = str(JsonParser.parseString(f.getMessage()), "error");
                return json(200, obj("jsonrpc", "2.0", "id", id,
                        "error", obj("code", -32000 - f.resp.status, "message", msg, "data", obj("translate", msg))));
            }
        });
    }

    private JsonElement call(JsonObject user, String method, JsonObject params) {
        switch (method) {
            case "Courier.Api.DeliveredCargo.close": {
                JsonObject d = o(params, "documentData");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement n : a(params, "numbers")) list.add(ewOrFail(n.getAsString()));
                if (list.isEmpty()) throw new Fail(400, "Не вказано ЕН");
                for (JsonObject e : list) {
                    if (!bool(e, "SignatureRequired")) continue;
                    boolean signed = false;
                    for (JsonElement at : a(db, "attachments"))
                        signed |= str(at, "ExpressWaybill").equals(str(e, "Number")) && strings(a(db, "signatureImageTypes")).contains(str(at, "Type"));
                    if (!signed) throw new Fail(text(403, "application/json; charset=utf-8",
                            GSON.toJson(obj("errorText", "Заборонено закривати ЕН без підпису клієнта!"))));
                }
                JsonObject confirmation = obj("RecipientFullName", str(d, "recipientFullName"), "AdditionalRecipientPhone", str(d, "phone"),
                        "IdentityDocument", obj("Type", str(d, "documentType"), "Series", str(d, "documentSeries"), "SerialNumber", str(d, "documentNumber")));
                JsonArray closed = new JsonArray();
                for (JsonObject e : list) {
                    deliver(user, e, confirmation);
                    closed.add(str(e, "Number"));
                }
                return obj("closed", closed);
            }
            case "Courier.Api.ExpressWaybill.getClosingConfig":
            case "Courier.Api.ExpressWaybill.getPickingPaymentConfig":
            case "Courier.Api.ExpressWaybill.getPickingConfigByRequests": {
                boolean byRequest = method.endsWith("ByRequests");
                List<String> numbers = new ArrayList<>();
                boolean signature = false;
                for (JsonElement n : a(params, "numbers")) {
                    if (byRequest) {
                        JsonObject rft = rft(n.getAsString());
                        numbers.addAll(strings(a(rft, "Linked")));
                        signature |= bool(rft, "SenderSignatureRequired");
                    } else {
                        numbers.add(n.getAsString());
                    }
                }
                JsonObject ews = new JsonObject();
                for (String n : numbers) {
                    JsonObject e = ew(n);
                    if (e == null) continue;
                    signature |= bool(e, "SignatureRequired");
                    double due = Math.max(0, num(o(e, "PaymentDetails"), "Total") - num(e, "Paid"));
                    String payer = str(o(e, "PaymentDetails"), "PayerType");
                    ews.add(str(e, "Number"), obj("NeedToPayForRecipient", payer.equals("Recipient") ? due : 0,
                            "NeedToPayForSender", payer.equals("Sender") ? due : 0, "Paid", num(e, "Paid")));
                }
                if (!byRequest && ews.size() == 0) throw new Fail(404, "ЕН не знайдено");
                return obj("ExpressWaybills", ews, "Sender", obj("NeedToGetSignature", signature),
                        "Recipient", obj("NeedToGetSignature", signature));
            }
            case "Courier.Api.ExpressWaybill.sendPdf": {
                JsonArray sent = new JsonArray();
                for (JsonElement n : a(params, "numbers")) {
                    JsonObject e = ewOrFail(n.getAsString());
                    JsonObject side = o(e, str(params, "type").equals("sender") ? "Sender" : "Recipient");
                    if (str(side, "Phone").isEmpty()) throw new Fail(400, "Немає телефону для ЕН " + n.getAsString());
                    a(db, "sms").add(obj("Phone", str(side, "Phone"), "Text", "ЕН " + str(e, "Number") + " (PDF)"));
                    sent.add(n);
                }
                return obj("sent", sent);
            }
            case "Courier.Api.Payment.novaPay": {
                JsonObject d = o(params, "data");
                double due = 0;
                for (JsonElement n : a(d, "Numbers")) {
                    JsonObject e = ewOrFail(n.getAsString());
                    due += Math.max(0, num(o(e, "PaymentDetails"), "Total") - num(e, "Paid"));
                }
                if (due <= 0) throw new Fail(400, "ЕН вже сплачено");
                String id = newId();
                a(db, "novaPay").add(obj("id", id, "Numbers", a(d, "Numbers"), "Payer", o(d, "Payer"),
                        "PayerType", str(d, "PayerType"), "Cost", num(d, "Cost") > 0 ? num(d, "Cost") : due, "State", "New",
                        "Login", str(user, "login")));
                return obj("URL", "https://api.courier.example/novapay/pay/" + id);
            }
            default:
                throw new Fail(404, "Невідомий метод " + method);
        }
    }

    // ----------------------------------------------------------------------------------------
    // pages: the web app (WebView) and the NovaPay payment frame

    private static Resp html(int status, String title, String body) {
        return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void pages() {
        routes.on("GET", "nwp/clients/extjs/index.php", r -> {
            JsonObject u;
            try {
                u = me(r);
            } catch (Fail f) {
                return html(401, "Вхід не виконано", "<p>Сесія недійсна.</p>");
            }
            StringBuilder rows = new StringBuilder();
            for (JsonElement t : a(shiftOf(u), "Tasks"))
                rows.append("<tr><td>").append(esc(str(t, "DocumentNumber"))).append("</td><td>").append(esc(str(t, "TaskType")))
                        .append("</td><td>").append(esc(str(t, "CourierStatus"))).append("</td><td>").append(esc(str(t, "Address"))).append("</td></tr>");
            return html(200, "Кабінет кур'єра", "<p id=\"user\">" + esc(str(profile(u), "UserName")) + "</p><p id=\"shift\">Зміна "
                    + esc(str(shiftOf(u), "Number")) + "</p><table id=\"tasks\">" + rows + "</table>");
        });
        routes.on("GET", "novapay/frame", r -> {
            StringBuilder rows = new StringBuilder();
            double sum = 0;
            for (JsonElement p : a(db, "novaPay"))
                if (str(p, "Login").equals(r.q("login"))) {
                    rows.append("<tr><td>").append(esc(a(p, "Numbers").toString())).append("</td><td>").append(num(p, "Cost"))
                            .append("</td><td>").append(esc(str(p, "State"))).append("</td></tr>");
                    if (str(p, "State").equals("Paid")) sum += num(p, "Cost");
                }
            return html(200, "NovaPay", "<table>" + rows + "</table><p id=\"total\">" + String.format(Locale.US, "%.2f", sum) + "</p>");
        });
        routes.on("GET,POST", "novapay/pay/{id}", r -> {
            JsonObject p = null;
            for (JsonElement i : a(db, "novaPay")) if (str(i, "id").equals(r.p(0))) p = i.getAsJsonObject();
            if (p == null) return html(404, "Платіж не знайдено", "");
            if (r.method.equals("POST") && str(p, "State").equals("New")) {
                double left = num(p, "Cost");
                for (JsonElement n : a(p, "Numbers")) {
                    JsonObject e = ewOrFail(n.getAsString());
                    double due = Math.min(left, Math.max(0, num(o(e, "PaymentDetails"), "Total") - num(e, "Paid")));
                    e.addProperty("Paid", num(e, "Paid") + due);
                    left -= due;
                }
                p.addProperty("State", "Paid");
            }
            String amount = String.format(Locale.US, "%.2f грн", num(p, "Cost"));
            return str(p, "State").equals("Paid") ? html(200, "Оплату виконано", "<p id=\"amount\">" + amount + "</p>")
                    : html(200, "Оплата NovaPay", "<p id=\"amount\">" + amount + "</p><form method=\"post\"><button id=\"pay\">Сплатити</button></form>");
        });
    }
}

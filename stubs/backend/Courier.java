/*
 * Stand-in replacement for the courier backend: the REST API under /mcourier/ and the JSON-RPC
 * endpoint /api/clients/courier/index.php (api.courier.example), the web app page
 * (api.carrier.example/nwp/clients/extjs/index.php) and the NovaPay payment pages. Replies are
 * computed from the in-memory state (Server.db) and the app's writes are applied to it: sessions,
 * the courier's shift and tasks, costs and service orders, catalogs, express waybills (EW),
 * requests for transportation (RfT), internet documents, payments, devices, photos, signatures,
 * parcel lockers. REST replies are {"data": ...}; errors {"error": text, "errorText": text}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static backend.Server.*;

final class Courier {
    static final String API = "mcourier/";
    static final List<String> STATUSES = Arrays.asList("Incomplete", "Pending", "Processed", "Completed", "Cancelled");
    /** where-filter keys naming another member of a catalog item ("$q": a text search). */
    static final Map<String, String> WHERE_ALIASES = Map.of("CityOfWarehouse", "City", "ParentCity", "City", "Search", "$q",
            "reason", "$q", "CanBeThirdPerson", "CanPayThirdPerson", "LoyaltyCardNumber", "$q");

    final Routes routes = new Routes(result -> json(200, obj("data", result)));
    private final Random mRandom = new Random();

    interface UserHandler {
        Object handle(Req r, JsonObject user) throws Exception;
    }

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

    /** A REST route under /mcourier/ for the signed-in courier. */
    private void api(String methods, String path, UserHandler h) {
        routes.on(methods, API + path, r -> h.handle(r, me(r)));
    }

    // ---- users and sessions

    static JsonObject userByLogin(String login) {
        return first(a(db, "users"), "login", login);
    }

    static JsonObject userOfAccessToken(String token) {
        JsonElement t = o(o(db, "oauth"), "accessTokens").get(token);
        return t == null || num(t, "expires") < System.currentTimeMillis() ? null : userByLogin(str(t, "login"));
    }

    /** The signed-in courier: by session token (header, or the web app's cookie), else by OAuth token; none: 401. */
    static JsonObject me(Req r) {
        String token = r.header("x-awis-session-token");
        if (token == null || token.isEmpty()) token = r.cookie("AwisAccessToken");
        if (token != null && !token.isEmpty()) {
            JsonElement s = o(db, "sessions").get(token);
            if (s == null || bool(s, "pending")) throw new Fail(401, "Сесію завершено, увійдіть знову");
            return userByLogin(str(s, "login"));
        }
        if (!OAuth.bearer(r).isEmpty()) {
            JsonObject u = userOfAccessToken(OAuth.bearer(r));
            if (u == null) throw new Fail(401, "Токен доступу недійсний");
            return u;
        }
        throw new Fail(401, "Потрібна авторизація");
    }

    static JsonObject profile(JsonObject user) {
        return o(user, "profile");
    }

    static JsonObject staff(JsonObject user) {
        return o(profile(user), "Staff");
    }

    private static JsonObject userData(JsonObject user, String token, boolean pending) {
        JsonObject reply = profile(user).deepCopy();
        reply.addProperty("SessionToken", token);
        reply.addProperty("TwoFactor", pending ? "SMS" : "");
        o(db, "sessions").add(token, obj("login", str(user, "login"), "pending", pending));
        return reply;
    }

    private void session() {
        routes.on("POST", API + "login", r -> {
            JsonElement b = r.data();
            if (b.isJsonObject() && b.getAsJsonObject().has("username")) {
                JsonObject u = userByLogin(str(b, "username"));
                if (u == null || !str(u, "password").equals(str(b, "password"))) throw new Fail(401, "Невірний логін або пароль");
                return userData(u, newId(), b.getAsJsonObject().has("twofactor") && !str(u, "pin").isEmpty());
            }
            if (b.isJsonObject() && b.getAsJsonObject().has("pin")) {
                String token = String.valueOf(r.header("x-awis-session-token"));
                JsonObject u = userByLogin(str(o(db, "sessions").get(token), "login"));
                if (u == null) throw new Fail(401, "Сесію завершено, увійдіть знову");
                if (!str(u, "pin").equals(str(b, "pin"))) throw new Fail(400, "Невірний код");
                return userData(u, token, false);
            }
            JsonObject u = userOfAccessToken(OAuth.bearer(r));
            if (u == null) throw new Fail(401, "Токен доступу недійсний");
            return userData(u, newId(), false);
        });
        api("GET", "User/Gateway/Call/Acceptance", (r, u) -> obj("response", bool(u, "gatewayCallAcceptance")));
        routes.on("GET", API + "now", r -> obj("UnixTimestamp", System.currentTimeMillis() / 1000));
    }

    // ---- the courier's shift and tasks

    static JsonObject first(JsonArray items, String key, String value) {
        for (JsonElement i : items) if (str(i, key).equals(value)) return i.getAsJsonObject();
        return null;
    }

    static JsonObject shiftOf(JsonObject user) {
        JsonObject s = first(a(db, "shifts"), "Employee", str(staff(user), "id"));
        if (s == null) throw new Fail(404, "На сьогодні зміну не сформовано");
        return s;
    }

    static JsonArray tasks(JsonObject user) {
        return a(shiftOf(user), "Tasks");
    }

    static JsonObject task(JsonObject user, String id) {
        JsonObject t = first(tasks(user), "id", id);
        if (t == null) throw new Fail(404, "Завдання " + id + " не знайдено");
        return t;
    }

    private static void touch(JsonObject task) {
        task.addProperty("Version", fmt("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    /** Sets the status of the courier's tasks on a document (EW or RfT number). */
    static void setTaskStatus(JsonObject user, String number, String status) {
        for (JsonElement t : tasks(user))
            if (str(t, "DocumentNumber").equals(number)) {
                t.getAsJsonObject().add("CourierStatus", ref("Enum.TMSTaskStatuses", status, status));
                touch(t.getAsJsonObject());
            }
    }

    private JsonObject addTask(JsonObject user, JsonObject task, JsonObject document) {
        task.addProperty("id", newId());
        task.add("TaskType", ref("Enum.TMSDeliveringAndPicking", "Picking", "Забір"));
        task.add("CourierStatus", ref("Enum.TMSTaskStatuses", "Pending", "Ожидает"));
        if (!task.has("PlacesAmount")) task.addProperty("PlacesAmount", 1);
        if (!task.has("Weight")) task.addProperty("Weight", 0);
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
            JsonObject s = shiftOf(u).deepCopy();
            JsonArray ids = new JsonArray();
            for (JsonElement t : a(s, "Tasks")) {
                ids.add(str(t, "id"));
                JsonObject rft = find(a(db, "requestsForTransportation"), str(t, "DocumentRef"));
                if (rft != null) t.getAsJsonObject().add("RequestForTransportation", obj("Ref", rft.get("Ref"), "RecipientsData", rows(rft)));
            }
            if (r.q("onlyTasksIDs").equals("1")) return obj("Tasks", ids);
            s.remove("Dispatcher");
            s.remove("TasksOrder");
            s.addProperty("currentTime", fmt("HH:mm:ss", new Date()));
            return s;
        });
        api("GET", "TMS/MyShift/Statistics", (r, u) -> {
            int[] d = new int[4], p = new int[4];
            for (JsonElement t : tasks(u)) {
                int[] c = str(t, "TaskType").contains("Picking") ? p : d;
                String st = str(t, "CourierStatus");
                c[0]++;
                c[st.equals("Completed") ? 1 : st.equals("Cancelled") ? 2 : 3]++;
            }
            int total = d[0] + p[0];
            return obj("CompletionPercentage", total == 0 ? 0 : 100 * (total - d[3] - p[3]) / total,
                    "DeliveringTotalCount", d[0], "DeliveringCompleted", d[1], "DeliveringCancelled", d[2], "DeliveringLeft", d[3],
                    "PickingTotalCount", p[0], "PickingCompleted", p[1], "PickingCancelled", p[2], "PickingLeft", p[3]);
        });
        api("GET", "TMS/MyShift/Rating", (r, u) -> {
            int delivered = 0;
            double tonnage = 0;
            List<String> addresses = new ArrayList<>();
            for (JsonElement t : tasks(u))
                if (str(t, "CourierStatus").equals("Completed")) {
                    if (!str(t, "TaskType").contains("Picking")) delivered++;
                    tonnage += num(t, "Weight") / 1000;
                    if (!addresses.contains(str(t, "Address"))) addresses.add(str(t, "Address"));
                }
            JsonObject rating = o(u, "rating").deepCopy();
            for (Map.Entry<String, JsonElement> e : obj("ForwarderName", str(profile(u), "UserName"), "ForwarderRef", str(staff(u), "id"),
                    "DeliveredEWCount", "" + delivered, "DeliveredEWAddressCount", "" + addresses.size(),
                    "Tonnage", String.format(Locale.US, "%.3f", tonnage), "RouteSheetDate", fmt("dd.MM.yyyy", new Date())).entrySet())
                rating.add(e.getKey(), e.getValue());
            return arr(rating);
        });
        api("GET", "TMS/MyTasks/Cost", (r, u) -> {
            List<String> wanted = Arrays.asList(r.q("taskId").split(","));
            JsonArray out = new JsonArray();
            for (JsonElement t : tasks(u)) {
                JsonObject ew = ew(str(t, "DocumentNumber")), rft = find(a(db, "requestsForTransportation"), str(t, "DocumentNumber"));
                if (ew == null && rft != null) ew = rftCost(rft);
                if (ew != null && (r.q("taskId").isEmpty() || wanted.contains(str(t, "id")))) out.add(cost(t.getAsJsonObject(), ew));
            }
            return out;
        });
        api("GET", "Documents/TMSShiftDFC/{shift}/AdditionalServices", (r, u) -> {
            JsonObject s = shiftOf(u), out = new JsonObject();
            for (JsonElement t : str(s, "Ref").equals(r.p(0)) ? a(s, "Tasks") : new JsonArray()) {
                JsonArray based = new JsonArray(), orders = new JsonArray();
                for (JsonElement e : a(db, "expressWaybills"))
                    if (!str(e, "OwnerDocument").isEmpty() && str(e, "OwnerDocument").equals(str(t, "DocumentRef")))
                        based.add(obj("Ref", e.getAsJsonObject().get("Ref"), "OwnerDocumentType", e.getAsJsonObject().get("OwnerDocumentType"),
                                "Address", name(o(e, "Recipient").get("Address")), "Number", str(e, "Number")));
                for (JsonElement order : a(db, "serviceOrders")) if (str(order, "Number").equals(str(t, "DocumentNumber"))) orders.add(order);
                if (based.size() + orders.size() > 0) out.add(str(t, "id"), obj("ExpressWaybills", based, "AdditionalServices", orders));
            }
            return out.size() == 0 ? new JsonArray() : out;
        });
        api("PUT", "TMS/MyTasks/MassUpdating", (r, u) -> {
            for (JsonElement change : r.data().getAsJsonArray()) {
                JsonObject t = task(u, str(change, "id"));
                if (!STATUSES.contains(str(change, "CourierStatus"))) throw new Fail(400, "Невідомий статус " + str(change, "CourierStatus"));
                for (String k : new String[]{"CourierStatus", "Annotation", "GroupId", "LocalModificationTime", "NovaBoxOrder"})
                    if (change.getAsJsonObject().has(k)) t.add(k, change.getAsJsonObject().get(k));
                touch(t);
            }
            return shiftOf(u).get("Ref");
        });
        api("PUT", "TMS/MyTasks/TasksOrder", (r, u) -> {
            JsonObject s = shiftOf(u);
            List<String> order = new ArrayList<>();
            strings(r.data(), order);
            JsonArray sorted = new JsonArray();
            for (String id : order) if (first(a(s, "Tasks"), "id", id) != null && !sorted.contains(first(a(s, "Tasks"), "id", id))) sorted.add(first(a(s, "Tasks"), "id", id));
            for (JsonElement t : a(s, "Tasks")) if (!sorted.contains(t)) sorted.add(t);
            s.add("Tasks", sorted);
            s.add("TasksOrder", r.data());
            return s.get("Ref");
        });
        api("POST", "TMS/MyTasks/NotifiedCourier", (r, u) -> {
            JsonObject t = first(tasks(u), "DocumentRef", idOf(r.data()));
            if (t == null) throw new Fail(404, "Завдання з документом " + idOf(r.data()) + " не знайдено");
            t.addProperty("NotifiedCourier", true);
            return ref("Document.TMSTask", str(t, "id"), str(t, "DocumentNumber"));
        });
        api("GET", "TMS/TimeIntervals", (r, u) -> catalog("TimeIntervals"));
        api("POST", "TMS/TimeIntervals", (r, u) -> {
            JsonArray out = new JsonArray();
            if (!r.data().isJsonArray()) {
                for (JsonElement i : catalog("TimeIntervals")) out.add(obj("name", str(i, "Value"), "value", str(i, "Interval")));
                return out;
            }
            for (JsonElement req : r.data().getAsJsonArray()) {
                JsonObject t = first(tasks(u), "id", str(req, "Task")), interval = first(catalog("TimeIntervals"), "Interval", str(req, "Interval"));
                if (t == null || interval == null) out.add("Завдання " + str(req, "Task") + ": невідоме завдання або інтервал " + str(req, "Interval"));
            }
            if (out.size() > 0) return json(400, obj("data", obj("Errors", out)));
            for (JsonElement req : r.data().getAsJsonArray()) {
                JsonObject t = task(u, str(req, "Task")), interval = first(catalog("TimeIntervals"), "Interval", str(req, "Interval"));
                String[] hm = str(interval, "Value").split("-");
                t.add("IntervalStart", date(parseDate(fmt("yyyy-MM-dd ", new Date()) + hm[0].trim())));
                t.add("IntervalEnd", date(parseDate(fmt("yyyy-MM-dd ", new Date()) + hm[1].trim())));
                t.add("PredictInterval", interval.get("Interval"));
                touch(t);
            }
            return new JsonObject();
        });
        api("POST", "TMS/MyTasks", (r, u) -> {
            JsonObject body = r.data().getAsJsonObject();
            JsonObject p = find(catalog("RequestForTransportationTemplates"), str(o(body, "RequestForTransportationTemplate"), "Ref"));
            if (p == null) throw new Fail(404, "Шаблон заявки не знайдено");
            JsonObject rft = newRfT(u, obj("SettlementSender", p.get("City"), "Sender", p.get("Counterparty"), "SenderAddress", p.get("Address"),
                    "PhoneSender", str(p, "PhoneNumber"), "ContactPersonSenderString", str(p, "ContactName")));
            return addTask(u, obj("Address", name(p.get("Address")), "Phone", str(p, "PhoneNumber"), "ContactName", str(p, "ContactName"),
                    "Counterparty", p.get("Counterparty"), "PlacesAmount", Math.max(1, num(body, "PlacesAmount")), "Weight", num(body, "Weight"),
                    "Annotation", str(body, "Annotation"), "Note", str(p, "Description")), rft);
        });
        api("PUT", "TMS/MyTasks/{id}/LinkedDocuments", (r, u) -> {
            JsonObject t = task(u, r.p(0));
            JsonArray linked = a(t, "LinkedDocuments");
            for (JsonElement d : r.data().getAsJsonArray()) {
                JsonObject doc = d.getAsJsonObject().deepCopy();
                if (str(doc, "AddingDate").isEmpty()) doc.add("AddingDate", date(new Date()));
                if (first(linked, "DocumentNumber", str(doc, "DocumentNumber")) == null) linked.add(doc);
            }
            touch(t);
            return linked;
        });
    }

    /** The Cost of a task's EW (as the app reads it), from the EW and what has been paid on it. */
    private JsonObject cost(JsonObject task, JsonObject ew) {
        JsonObject pd = o(ew, "PaymentDetails");
        double total = num(pd, "Total"), paid = num(ew, "Paid");
        JsonObject c = obj("Task", ref("Document.TMSTask", str(task, "id"), str(task, "DocumentNumber")), "Document", ew.get("Ref"),
                "PrimaryExpressWaybill", ew.has("PrimaryExpressWaybill") ? ew.get("PrimaryExpressWaybill") : ew.get("Ref"),
                "Cost", total, "DocumentCost", Math.max(0, total - paid), "PaymentDocumentCost", paid,
                "PaymentMethod", pd.get("PaymentMethod"), "PayerType", pd.get("PayerType"),
                "SeatsAmount", num(o(ew, "CargoInformation"), "NumberOfPackages"),
                "OwnerDocument", ew.get("OwnerDocument"), "OwnerDocumentType", ew.get("OwnerDocumentType"), "BackwardDeliveryData", arr());
        for (String k : ("Palletizing SaturdayDelivery FillingWarranty PickAttorney SameDayDelivery Elevator "
                + "ElevatorSender DeliveryByHand InternationalDelivery IssueByDocuments HasCargoReturn CarCall RentalPackaging").split(" "))
            c.addProperty(k, false);
        for (String k : ("ValuablePapersCost BackwardDeliveryCost BackwardDeliveryValuablePapersSum BackwardDeliveryValuablePapersSumCommission "
                + "AfterpaymentOnGoodsCost PalletsAmount NumberOfFloorsLifting NumberOfFloorsDescent AmountOfUnitsForwarding Downtime "
                + "CarCallTime StorageSum PaymentStorageSum PaymentAfterPayment").split(" "))
            c.addProperty(k, 0);
        // the recipient pays in cash on delivery: the courier takes the payment (e-wallet, fiscal cheque)
        c.addProperty("ElectronicMoneyForward", str(pd, "PayerType").equals("Recipient") && str(pd, "PaymentMethod").equals("Cash"));
        if (num(ew, "Preauthorized") > 0) c.add("PaymentOnSitePreauth", obj("PaymentForServices", 1, "PaymentForAfterPayment", 0));
        for (Map.Entry<String, JsonElement> e : o(ew, "CostDetails").entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    /** A request's costs as one document: what its sender pays (cash) for the request's EWs, and what is paid. */
    private static JsonObject rftCost(JsonObject rft) {
        double total = 0, paid = 0, seats = 0;
        for (String n : strings(a(rft, "Linked"))) {
            JsonObject e = ew(n);
            if (e == null) continue;
            seats += num(o(e, "CargoInformation"), "NumberOfPackages");
            if (!str(o(e, "PaymentDetails"), "PayerType").equals("Sender")) continue;
            total += num(o(e, "PaymentDetails"), "Total");
            paid += Math.min(num(e, "Paid"), num(o(e, "PaymentDetails"), "Total"));
        }
        return obj("Ref", rft.get("Ref"), "Paid", paid, "CargoInformation", obj("NumberOfPackages", seats), "PaymentDetails",
                obj("Total", total, "PaymentMethod", ref("Enum.PaymentForms", "Cash", "Готівка"), "PayerType", ref("Enum.TypesOfPayers", "Sender", "Відправник")));
    }

    private static void strings(JsonElement e, List<String> out) {
        if (e.isJsonPrimitive()) out.add(e.getAsString());
        else if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) strings(i, out);
        else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) strings(m.getValue(), out);
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        strings(a, out);
        return out;
    }

    // ---- catalogs: generic search (q, where, limit, page), lookup and creation

    static JsonArray catalog(String name) {
        return a(o(db, "catalogs"), name);
    }

    /** An item by its Ref id, id, Code or Number. */
    static JsonObject find(JsonArray items, String key) {
        for (JsonElement i : items)
            for (String k : new String[]{"Ref", "id", "Code", "Number"}) if (key.equals(str(i, k))) return i.getAsJsonObject();
        return null;
    }

    private static boolean textMatch(JsonElement e, String q) {
        if (q.isEmpty() || e.isJsonPrimitive() && e.getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) return true;
        if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) if (textMatch(i, q)) return true;
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                if (!m.getKey().equals("_type") && !m.getKey().equals("object") && textMatch(m.getValue(), q)) return true;
        return false;
    }

    static JsonArray search(JsonArray items, String q, String where, String limit, String page) {
        JsonObject w;
        try {
            w = where.isEmpty() ? new JsonObject() : JsonParser.parseString(where).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(400, "Невірний фільтр where");
        }
        JsonArray out = new JsonArray();
        int lim = limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit), skip = page.isEmpty() ? 0 : (Integer.parseInt(page) - 1) * lim;
        for (JsonElement i : items) {
            boolean ok = textMatch(i, q);
            for (Map.Entry<String, JsonElement> f : w.entrySet()) {
                String key = WHERE_ALIASES.getOrDefault(f.getKey(), f.getKey());
                if (key.equals("$q")) ok &= textMatch(i, idOf(f.getValue()));
                else if (key.equals("Phone")) ok &= phoneMatch(str(i, key), idOf(f.getValue()));
                else if (i.getAsJsonObject().has(key)) ok &= str(i, key).equalsIgnoreCase(idOf(f.getValue()));
                if (f.getKey().equals("CityOfWarehouse") && !w.has("Counterparty")) ok &= bool(i, "IsWarehouseAddress");
            }
            if (ok && skip-- <= 0 && out.size() < lim) out.add(i);
        }
        return out;
    }

    private static String name(JsonElement refOrString) {
        if (refOrString == null || refOrString.isJsonNull()) return "";
        return refOrString.isJsonObject() ? str(refOrString, "name") : refOrString.getAsString();
    }

    /** Creates a catalog item from the posted fields, with a new Ref and a Description. */
    JsonObject create(String catalog, JsonObject fields) {
        JsonObject item = fields.deepCopy();
        String description = str(item, "Description");
        if (description.isEmpty()) {
            List<String> person = new ArrayList<>(), place = new ArrayList<>();
            for (String k : "LastName Surname FirstName Name MiddleName Middlename".split(" "))
                if (!name(item.get(k)).isEmpty()) person.add(name(item.get(k)));
            for (String k : "Settlement SettlementStreet Street Building Flat".split(" ")) {
                String v = name(item.get(k)).isEmpty() && item.get(k) != null ? lookupName(idOf(item.get(k))) : name(item.get(k));
                JsonObject street = k.equals("Street") ? find(catalog("Streets"), idOf(item.get(k))) : null;
                if (street != null) v = name(street.get("Type")) + " " + v;   // street names come without their type
                if (!v.isEmpty()) place.add(k.equals("Flat") ? "кв. " + v : v);
            }
            description = person.isEmpty() ? String.join(", ", place) : String.join(" ", person);
            item.addProperty("Description", description.isEmpty() ? str(item, "Note") : description);
        }
        String id = newId();
        item.add("Ref", ref("Catalog." + catalog, id, str(item, "Description")));
        item.addProperty("id", id);
        item.addProperty("DeletionMark", false);
        JsonObject settlement = find(catalog("Settlements"), str(item, "Settlement"));
        if (settlement != null && !item.has("City"))
            item.add("City", ref("Catalog.Cities", str(settlement, "DeliveryCity"), str(settlement, "DeliveryCityDescription")));
        catalog(catalog).add(item);
        return item;
    }

    private static String lookupName(String id) {
        for (Map.Entry<String, JsonElement> c : o(db, "catalogs").entrySet()) {
            JsonObject i = find(c.getValue().getAsJsonArray(), id);
            if (i != null) return str(i, i.has("MainDescription") ? "MainDescription" : i.has("Present") ? "Present" : "Description");
        }
        return "";
    }

    static boolean phoneMatch(String a, String b) {
        String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
        return x.length() >= 9 && y.length() >= 9 && x.endsWith(y.substring(y.length() - 9));
    }

    private static JsonObject loyaltyCard(String number) {
        for (JsonElement c : catalog("CustomerLoyaltyCard"))
            if (str(c, "Code").equals(number) || str(c, "Ref").equals(number) || first(a(c, "NumbersLoyaltyCard"), "NumberLoyaltyCard", number) != null)
                return c.getAsJsonObject();
        return null;
    }

    /** A counterparty as the list reads it: its fields and its flags (loyalty program: a card on its phone). */
    private static JsonObject counterpartyRow(JsonObject c) {
        JsonObject row = c.deepCopy();
        boolean org = str(c, "CounterpartyType").equals("Organization");
        for (Map.Entry<String, JsonElement> e : obj("Manager", ref("Catalog.Staff", "", ""), "ItBlack", false, "ItWebShop", false,
                "ItSupermarket", false, "BackDeliveryValuablePapers", org, "DiscountAmount", false, "PossibleAfterPayment", true,
                "LoyaltyProgram", first(catalog("CustomerLoyaltyCard"), "Phone", str(c, "Phone")) != null).entrySet())
            if (!row.has(e.getKey())) row.add(e.getKey(), e.getValue());
        return row;
    }

    private void catalogs() {
        api("GET", "Catalogs/Settlements/ElasticData", (r, u) -> obj("data", search(catalog("Settlements"), r.q("q"), "", "20", "")));
        api("GET", "Catalogs/SettlementStreets/ElasticData", (r, u) -> obj("data", search(catalog("SettlementStreets"), r.q("q"),
                r.q("settlement").isEmpty() ? "" : obj("Settlement", r.q("settlement")).toString(), "20", "")));
        api("GET", "Catalogs/Counterparties/ByPhone/{phone}", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : catalog("Counterparties"))
                if (phoneMatch(str(c, "Phone"), r.p(0))) {
                    JsonArray persons = new JsonArray();
                    for (JsonElement p : catalog("ContactPersons")) if (str(p, "Counterparty").equals(str(c, "Ref"))) persons.add(str(p, "Description"));
                    boolean org = str(c, "CounterpartyType").equals("Organization");
                    out.add(obj("Counterparty", c.getAsJsonObject().get("Ref"), "CounterpartyType", c.getAsJsonObject().get("CounterpartyType"),
                            "Phone", str(c, "Phone"), "ContactPersons", persons, "Parameters", obj("ItBlack", false, "CreatedManager", false,
                                    "PossibleAfterPayment", true, "CanPayThirdPerson", org, "ItSupermarket", false, "ItWebShop", false,
                                    "DiscountAmount", false, "IsPossibleNonCash", org, "HaveContract", org,
                                    "LoyaltyProgram", first(catalog("CustomerLoyaltyCard"), "Phone", str(c, "Phone")) != null, "UsingPalletPryce", false)));
                }
            return out;
        });
        api("POST", "Catalogs/MobileDevices/RegistrationData", (r, u) -> {
            JsonObject d = r.data().getAsJsonObject();
            String type = str(d, "MobileDeviceType"), device = str(d, "MobileDeviceDescription");
            if (!Arrays.asList("FiscalRegister", "PaymentTerminal", "Printer").contains(type) || device.isEmpty())
                return obj("Description", "Невідомий пристрій");
            for (JsonElement dev : a(db, "devices"))
                if (str(dev, "MobileDeviceType").equals(type) && str(dev, "MobileDeviceDescription").equals(device)) {
                    if (!str(dev, "Staff").equals(str(staff(u), "id"))) return obj("Description", "Пристрій закріплено за " + str(o(dev, "Staff"), "name"));
                    dev.getAsJsonObject().add("Date", date(new Date()));
                    return obj("Description", "");
                }
            a(db, "devices").add(obj("MobileDeviceType", type, "MobileDeviceDescription", device, "Staff", staff(u), "Date", date(new Date())));
            return obj("Description", "");
        });
        api("POST", "Catalogs/CustomerLoyaltyCard/ComplianceConditions", (r, u) -> {
            JsonObject card = loyaltyCard(str(r.data(), "CardNumber"));
            if (card == null) throw new Fail(404, "Картку лояльності не знайдено");
            if (!phoneMatch(str(card, "Phone"), str(r.data(), "EwRecipientPhone"))) throw new Fail(400, "Телефон одержувача не збігається з телефоном власника картки");
            JsonObject cp = a(card, "Counterparties").size() > 0 ? a(card, "Counterparties").get(0).getAsJsonObject() : new JsonObject();
            return obj("Counterparty", cp.get("Ref"), "EDRPOU", str(cp, "EDRPOU"), "Fio", str(card, "FullName"));
        });
        api("GET", "Catalogs/{name}", (r, u) -> {
            if (!o(db, "catalogs").has(r.p(0))) throw new Fail(404, "Довідник " + r.p(0) + " не знайдено");
            JsonArray found = search(catalog(r.p(0)), r.q("q"), r.q("where"), r.q("limit"), r.q("page")), out = new JsonArray();
            if (!r.p(0).equals("Counterparties")) return found;
            for (JsonElement c : found) out.add(counterpartyRow(c.getAsJsonObject()));
            return out;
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
            if (r.q("action").equals("checkDebtor")) {
                boolean debtor = false;
                for (JsonElement p : a(db, "debtors")) debtor |= phoneMatch(p.getAsString(), r.p(0));
                return obj("phoneInfo", obj("IsDebtor", debtor));
            }
            JsonArray out = new JsonArray();
            for (JsonElement p : catalog("ContactPersons"))
                if (phoneMatch(str(p, "Phone"), r.p(0))) {
                    JsonObject c = find(catalog("Counterparties"), str(p, "Counterparty"));
                    out.add(obj("Counterparty", str(p, "Counterparty"), "CounterpartyDescription", str(c, "Description"),
                            "CounterpartyType", str(c, "CounterpartyType"), "ContactName", str(p, "Description"),
                            "City", str(p, "City"), "CityDescription", str(o(p, "City"), "name"), "Phone", str(p, "Phone")));
                }
            return out;
        });
    }

    // ---- express waybills

    /** An EW by Ref id or Number. */
    static JsonObject ew(String key) {
        return key.isEmpty() ? null : find(a(db, "expressWaybills"), key);
    }

    static JsonObject ewOrFail(String key) {
        JsonObject e = ew(key);
        if (e == null) throw new Fail(404, "ЕН " + key + " не знайдено");
        return e;
    }

    static double due(JsonObject e) {
        return Math.max(0, num(o(e, "PaymentDetails"), "Total") - num(e, "Paid"));
    }

    static void pay(JsonObject e, double amount) {
        e.addProperty("Paid", num(e, "Paid") + amount);
    }

    private String nextNumber(String counter, String prefix, int digits) {
        JsonObject counters = o(db, "counters");
        counters.addProperty(counter, (long) num(counters, counter) + 1);
        return prefix + String.format(Locale.US, "%0" + digits + "d", (long) num(counters, counter));
    }

    /** Delivery price by the seed tariff: service type, weight, declared value, intercity. */
    private double price(String serviceType, double weight, double declared, boolean intercity) {
        JsonObject t = o(db, "tariff");
        return Math.round(num(o(t, "base"), serviceType.isEmpty() ? "WarehouseWarehouse" : serviceType) + num(t, "perKg") * Math.max(0, weight - 1)
                + (intercity ? num(t, "intercity") : 0) + Math.max(num(t, "minInsurance"), declared * num(t, "insurancePercent") / 100));
    }

    private static boolean isWarehouse(JsonObject side) {
        JsonObject address = find(catalog("Addresses"), str(side, "Address"));
        return address == null || bool(address, "IsWarehouseAddress");
    }

    /** A new EW from a create request (the app's or the wizard's) or an internet document. */
    JsonObject newEw(JsonObject user, JsonObject req) {
        JsonObject sender = o(req, "Sender").deepCopy(), recipient = o(req, "Recipient").deepCopy(), cargo = o(req, "CargoInformation").deepCopy();
        for (JsonObject side : new JsonObject[]{sender, recipient}) {
            JsonObject s = find(catalog("Settlements"), str(side, "Settlement"));
            if (s != null && !side.has("City")) side.add("City", ref("Catalog.Cities", str(s, "DeliveryCity"), str(s, "DeliveryCityDescription")));
        }
        String number = nextNumber("ew", "2045", 10), serviceType = str(req, "ServiceType");
        JsonArray barcodes = new JsonArray(), params = a(req, "BarcodeParameters");
        double weight = 0, declared = 0;
        for (JsonElement p : params) {
            weight += num(p, "ActualWeight");
            declared += num(p, "Cost");
        }
        if (params.size() > 0) {
            cargo.addProperty("NumberOfPackages", params.size());
            cargo.addProperty("DeclaredValue", declared);
            cargo.add("Weight", obj("Factual", weight, "Volumetric", 0, "Check", 0, "Total", weight));
        }
        weight = num(o(cargo, "Weight"), "Total");
        for (int i = 0; i < Math.max(1, num(cargo, "NumberOfPackages")); i++)
            barcodes.add(obj("Barcode", i < params.size() && !str(params.get(i), "Barcode").isEmpty() ? str(params.get(i), "Barcode")
                    : number + String.format(Locale.US, "%04d", i + 1)));
        if (serviceType.isEmpty()) serviceType = (isWarehouse(sender) ? "Warehouse" : "Doors") + (isWarehouse(recipient) ? "Warehouse" : "Doors");
        JsonObject pd = o(req, "PaymentDetails").deepCopy();
        pd.addProperty("Total", price(serviceType, weight, num(cargo, "DeclaredValue"), !str(sender, "City").equals(str(recipient, "City"))));
        String id = newId();
        JsonObject ew = obj("Ref", ref("Document.ExpressWaybill", id, number), "id", id, "Number", number, "DateTime", date(new Date()),
                "Posted", true, "DeletionMark", false, "ServiceType", ref("Enum.ServiceTypes", serviceType, serviceType),
                "Sender", sender, "Recipient", recipient, "CargoInformation", cargo, "PaymentDetails", pd, "BarcodeParameters", params,
                "Barcodes", barcodes, "AdditionalServices", o(req, "AdditionalServices"), "State", "Created", "Paid", 0, "CreatedBy", str(user, "login"));
        a(db, "expressWaybills").add(ew);
        return ew;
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

    private void changeRecipient(JsonObject e, JsonElement counterparty) {
        JsonObject c = find(catalog("Counterparties"), idOf(counterparty));
        if (c == null) throw new Fail(404, "Контрагента не знайдено");
        if (str(e, "State").equals("Delivered")) throw new Fail(400, "ЕН вже видана одержувачу");
        o(e, "Recipient").add("Counterparty", c.get("Ref"));
    }

    /** Makes an EW of an internet document; null when done, else why not. */
    private String internetDocumentToEw(JsonObject user, String key, JsonArray created) {
        JsonObject d = find(a(db, "internetDocuments"), key);
        if (d == null) return "Інтернет-документ " + key + " не знайдено";
        if (!str(d, "ExpressWaybill").isEmpty()) return "За документом " + key + " вже створено ЕН " + str(d, "ExpressWaybill");
        JsonObject e = newEw(user, d);
        e.add("OwnerDocument", d.get("Ref"));
        d.addProperty("ExpressWaybill", str(e, "Number"));
        JsonObject rft = rftOf(str(d, "Number"));
        if (rft != null) a(rft, "Linked").add(str(e, "Number"));
        created.add(str(e, "Number"));
        return null;
    }

    private static void print(JsonArray lines, int width, String text) {
        for (int i = 0; i < text.length(); i += width) lines.add(obj("type", "string", "value", text.substring(i, Math.min(text.length(), i + width))));
    }

    /** A PNG label of the barcode: its digits in interleaved 2 of 5 bars (narrow 2 px, wide 5 px). */
    static byte[] barcodeImage(String barcode) throws java.io.IOException {
        String digits = barcode.replaceAll("\\D", "");
        if (digits.length() % 2 == 1) digits = "0" + digits;
        String[] itf = {"nnwwn", "wnnnw", "nwnnw", "wwnnn", "nnwnw", "wnwnn", "nwwnn", "nnnww", "wnnwn", "nwnwn"};
        StringBuilder widths = new StringBuilder("nnnn");
        for (int i = 0; i + 1 < digits.length(); i += 2)
            for (int k = 0; k < 5; k++) widths.append(itf[digits.charAt(i) - '0'].charAt(k)).append(itf[digits.charAt(i + 1) - '0'].charAt(k));
        widths.append("wnn");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(widths.length() * 5 + 40, 100, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(java.awt.Color.BLACK);
        int x = 20;
        for (int i = 0; i < widths.length(); i++) {
            int w = widths.charAt(i) == 'w' ? 5 : 2;
            if (i % 2 == 0) g.fillRect(x, 10, w, 80);
            x += w;
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void waybills() {
        String ew = "Documents/ExpressWaybill";
        api("GET", ew, (r, u) -> {
            String city = r.q("where").contains("\"CurrentCity\":true") ? str(profile(u), "City") : "";
            JsonArray out = new JsonArray();
            for (JsonElement e : a(db, "expressWaybills")) {
                JsonObject s = o(e, "Sender"), rc = o(e, "Recipient");
                if (bool(e, "DeletionMark") || !textMatch(obj("n", str(e, "Number"), "b", e.getAsJsonObject().get("Barcodes")), r.q("q"))
                        || !city.isEmpty() && !str(s, "City").equals(city) && !str(rc, "City").equals(city)) continue;
                out.add(obj("Ref", e.getAsJsonObject().get("Ref"), "id", str(e, "Ref"), "Number", str(e, "Number"),
                        "DateTime", e.getAsJsonObject().get("DateTime"), "Posted", true, "DeletionMark", false,
                        "RecipientName", str(rc, "Name"), "RecipientPhone", str(rc, "Phone"), "SenderName", str(s, "Name"), "SenderPhone", str(s, "Phone"),
                        "RecipientCounterparty", rc.get("Counterparty"), "SenderCounterparty", s.get("Counterparty"), "RecipientCity", rc.get("City"),
                        "SenderCity", s.get("City"), "RecipientAddress", rc.get("Address"), "SenderAddress", s.get("Address")));
            }
            return out;
        });
        api("POST", ew, (r, u) -> {
            JsonObject req = r.data().getAsJsonObject();
            if (str(o(req, "Recipient"), "Phone").isEmpty() || str(o(req, "Sender"), "Phone").isEmpty())
                throw new Fail(400, "Не вказано телефон відправника або одержувача");
            return newEw(u, req);
        });
        api("GET", ew + "/CreateInCurrentDay", (r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : a(db, "expressWaybills")) {
                if (!str(e, "CreatedBy").equals(str(u, "login")) || !str(e, "DateTime").startsWith(fmt("yyyy-MM-dd", new Date())) || bool(e, "DeletionMark")) continue;
                JsonObject rft = rftOf(str(e, "Number"));
                out.add(obj("Ref", str(e, "Ref"), "Number", str(e, "Number"), "DateTime", str(e, "DateTime"),
                        "DocumentRequestForTransportationRef", str(rft, "Ref"), "DocumentRequestForTransportationNumber", str(rft, "Number"),
                        "BackwardDelivery", o(o(e, "AdditionalServices"), "BackwardDelivery").size() > 0 ? "1" : "0",
                        "Address", name(o(e, "Recipient").get("Address"))));
            }
            return out;
        });
        api("POST", ew + "/FilledOnBaseInternetDocument", (r, u) -> {
            JsonArray ok = new JsonArray(), failed = new JsonArray();
            for (JsonElement n : a(r.data(), "InternetDocuments")) {
                String msg = internetDocumentToEw(u, n.getAsString(), ok);
                if (msg != null) failed.add(obj("Barcode", n.getAsString(), "Message", msg));
            }
            return obj("successed", ok, "failed", failed);
        });
        api("POST", ew + "/MassClosing", (r, u) -> {
            JsonArray closed = new JsonArray();
            for (JsonElement d : a(r.data(), "Documents")) {
                JsonObject e = ewOrFail(str(d, "Document"));
                deliver(u, e, o(r.data(), "DeliveryConfirmation"));
                pay(e, num(d, "AmountPaid"));
                closed.add(str(e, "Number"));
            }
            return obj("Closed", closed);
        });
        api("POST", ew + "/MassCancelClosing", (r, u) -> {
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
        api("POST", ew + "/PaymentEWallet", (r, u) -> {
            JsonObject e = ewOrFail(str(r.data(), "ExpressWaybill"));
            double amount = due(e);   // paid by the payment document (Documents/Payment) that follows with the cheque
            return recordPayment("EWallet", r.data().getAsJsonObject(), arr(obj("Document", e.get("Ref"), "AmountPaid", amount)));
        });
        api("POST", ew + "/PaymentNovaPay", (r, u) -> {
            JsonObject d = r.data().getAsJsonObject(), e = ewOrFail(str(d, "ExpressWaybill"));
            if (e.has("NovaPayPayment")) return new JsonObject();
            double amount = due(e);
            boolean scans = false;
            for (JsonElement at : a(db, "attachments"))
                scans |= str(at, "ExpressWaybill").equals(str(e, "Number")) && !strings(a(db, "signatureImageTypes")).contains(str(at, "Type"));
            // NovaPay's error codes as the app reads them: 17 the sum differs, 9 the payer's document photos are needed
            if (Math.abs(num(d, "Cost") - amount) > 0.005)
                return json(400, obj("data", obj("errorCode", 17, "errorText", obj("Ukrainian",
                        String.format(Locale.US, "Сума %s не збігається з сумою до сплати %.2f", str(d, "Cost"), amount)))));
            if (bool(e, "PayerDocumentPhotos") && !(bool(d, "ScansTaken") && scans))
                return json(400, obj("data", obj("errorCode", 9, "errorText", obj("Ukrainian", "Потрібні фото документа платника"))));
            pay(e, amount);
            e.add("NovaPayPayment", recordPayment("NovaPay", d, arr(obj("Document", e.get("Ref"), "AmountPaid", amount))).get("Ref"));
            return new JsonObject();
        });
        api("GET", ew + "/RecipientCounterparties/{ref}", (r, u) -> {
            JsonObject rc = o(ewOrFail(r.p(0)), "Recipient");
            JsonArray out = new JsonArray();
            for (JsonElement c : catalog("Counterparties"))
                if (phoneMatch(str(c, "Phone"), str(rc, "Phone")))
                    out.add(obj("CounterpartyRef", c.getAsJsonObject().get("Ref"), "PaymentForm", c.getAsJsonObject().get("PaymentForm"),
                            "ContactName", str(rc, "Name"), "EDRPOU", str(c, "EDRPOU"), "FullName", str(c, "Description")));
            return out;
        });
        api("GET", ew + "/{ref}/PossibilityOfChangeCounterparty", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            boolean open = !str(e, "State").equals("Delivered"), byPhone = false;
            for (JsonElement c : catalog("Counterparties")) byPhone |= phoneMatch(str(c, "Phone"), str(o(e, "Recipient"), "Phone"));
            return obj("Possibility", open, "PossibilityByPhone", open && byPhone, "Error", open ? "" : "ЕН вже видана одержувачу");
        });
        api("GET", ew + "/{ref}/SMSCounterpartyRecipient", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            String code = String.format(Locale.US, "%04d", mRandom.nextInt(10000)), phone = str(o(e, "Recipient"), "Phone");
            e.addProperty("SmsCode", code);
            a(db, "sms").add(obj("Phone", phone, "Text", "Код підтвердження: " + code));
            return obj("MessageText", "Код надіслано на номер " + phone);
        });
        api("POST", ew + "/{ref}/SMSCounterpartyRecipient", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0)), d = r.data().getAsJsonObject();
            if (str(e, "SmsCode").isEmpty() || !str(e, "SmsCode").equals(str(d, "Code"))) throw new Fail(400, "Невірний код підтвердження");
            e.remove("SmsCode");
            changeRecipient(e, d.get("Counterparty"));
            if (d.has("PaymentMethod")) o(e, "PaymentDetails").add("PaymentMethod", d.get("PaymentMethod"));
            return obj("MessageText", "Одержувача змінено");
        });
        api("PUT", ew + "/{number}/CounterpartyRecipient", (r, u) -> {
            changeRecipient(ewOrFail(r.p(0)), o(r.data(), "CounterpartyRecipient"));
            return obj("MessageText", "Одержувача змінено");
        });
        api("PATCH", ew + "/{ref}/DeletionMark", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            if (str(e, "State").equals("Delivered")) throw new Fail(400, "Видану ЕН не можна видалити");
            e.addProperty("DeletionMark", bool(r.data(), "DeletionMark"));
            if (bool(e, "DeletionMark")) for (JsonElement rft : a(db, "requestsForTransportation")) unlink(rft.getAsJsonObject(), str(e, "Number"));
            JsonObject d = first(a(db, "internetDocuments"), "ExpressWaybill", str(e, "Number"));   // its internet document has it no more
            if (bool(e, "DeletionMark") && d != null) d.addProperty("ExpressWaybill", "");
            return e.get("Ref");
        });
        api("GET", ew + "/{ref}/PrintForm", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0)), s = o(e, "Sender"), rc = o(e, "Recipient"), cargo = o(e, "CargoInformation");
            JsonElement q = JsonParser.parseString(r.q("q").isEmpty() ? "{}" : r.q("q"));
            int width = num(q, "Width") > 0 ? (int) num(q, "Width") : 42;
            JsonArray lines = new JsonArray();
            print(lines, width, str(q, "Type").equals("Picked") ? "Прийом відправлення" : "Видача відправлення");
            lines.add(obj("type", "barcode", "value", str(e, "Number")));
            for (String line : new String[]{"ЕН " + str(e, "Number"), "Відправник: " + str(s, "Name") + " " + name(s.get("City")),
                    "Одержувач: " + str(rc, "Name") + " " + name(rc.get("City")),
                    String.format(Locale.US, "Місць: %d, вага: %.1f кг", (int) num(cargo, "NumberOfPackages"), num(o(cargo, "Weight"), "Total")),
                    String.format(Locale.US, "Вартість доставки: %.2f грн", num(o(e, "PaymentDetails"), "Total")),
                    String.format(Locale.US, "Сплачено: %.2f грн", num(e, "Paid")), "Дата: " + fmt("dd.MM.yyyy HH:mm", new Date())})
                print(lines, width, line);
            return lines;
        });
        api("GET", ew + "/{ref}/Barcode/{barcode}", (r, u) -> { // {ref}: an EW, or an internet document that has its EW
            JsonObject d = find(a(db, "internetDocuments"), r.p(0)), e = ewOrFail(d == null ? r.p(0) : str(d, "ExpressWaybill"));
            if (first(a(e, "Barcodes"), "Barcode", r.p(1)) == null) throw new Fail(404, "Штрихкод " + r.p(1) + " не належить ЕН " + r.p(0));
            return new Resp(200, "image/png", barcodeImage(r.p(1)));
        });
        api("GET", ew + "/{ref}", (r, u) -> ewOrFail(r.p(0)));
    }

    // ---- requests for transportation (RfT) and internet documents

    static JsonObject rft(String key) {
        JsonObject r = find(a(db, "requestsForTransportation"), key);
        if (r == null) throw new Fail(404, "Заявку " + key + " не знайдено");
        return r;
    }

    /** The RfT a document (EW or internet document number) is linked to, or null. */
    static JsonObject rftOf(String number) {
        for (JsonElement r : a(db, "requestsForTransportation")) if (strings(a(r, "Linked")).contains(number)) return r.getAsJsonObject();
        return null;
    }

    private JsonObject newRfT(JsonObject user, JsonObject fields) {
        String id = newId(), number = nextNumber("rft", "1", 8);
        JsonObject r = fields.deepCopy();
        for (Map.Entry<String, JsonElement> e : obj("Ref", ref("Document.RequestForTransportation", id, number), "Number", number,
                "CountID", 0, "Linked", arr(), "RecipientsData", arr(), "Driver", staff(user)).entrySet())
            r.add(e.getKey(), e.getValue());
        a(db, "requestsForTransportation").add(r);
        return r;
    }

    private JsonObject newRfTOf(JsonObject user, JsonObject document) {
        JsonObject s = o(document, "Sender");
        JsonObject rft = newRfT(user, obj("SettlementSender", s.get("Settlement"), "Sender", s.get("Counterparty"), "SenderAddress", s.get("Address"),
                "PhoneSender", str(s, "Phone"), "ContactPersonSenderString", str(s, "Name")));
        link(rft, str(document, "Number"));
        return rft;
    }

    /** The RfT as the app reads it: its fields plus LinkedDocuments built from the linked documents. */
    private static JsonObject rftView(JsonObject r) {
        JsonObject view = r.deepCopy();
        JsonArray linked = new JsonArray();
        List<String> numbers = strings(a(r, "Linked"));
        for (String n : numbers) {
            JsonObject id = find(a(db, "internetDocuments"), n), e = ew(id != null ? str(id, "ExpressWaybill") : n), d = id != null ? id : e;
            JsonObject owner = e == null || str(e, "OwnerDocument").isEmpty() ? null : find(a(db, "internetDocuments"), str(e, "OwnerDocument"));
            if (d == null || id == null && owner != null && numbers.contains(str(owner, "Number"))) continue;
            JsonObject rc = o(d, "Recipient"), pd = o(d, "PaymentDetails"), cargo = o(d, "CargoInformation");
            linked.add(obj("ExpresWaybill", str(e, "Ref"), "DocumentNumber", n, "SeatsAmount", num(cargo, "NumberOfPackages"),
                    "Weight", num(o(cargo, "Weight"), "Total"), "RecipientAddress", rc.get("Address"), "CounterpartyRecipient", rc.get("Counterparty"),
                    "RecipientName", str(rc, "Name"), "PhoneRecipient", str(rc, "Phone"), "CargoType", cargo.get("Type"),
                    "PayerType", pd.get("PayerType"), "PaymentMethod", pd.get("PaymentMethod"), "MobileApp", e == null ? 0 : 1));
        }
        view.add("LinkedDocuments", linked);
        view.add("RecipientsData", rows(r));
        view.addProperty("CountID", linked.size());
        view.remove("Linked");
        return view;
    }

    /** The request's recipient rows as the app reads them: each with its third-person payer and its additional data. */
    private static JsonArray rows(JsonObject r) {
        JsonArray rows = a(r, "RecipientsData").deepCopy();
        for (JsonElement w : rows) {
            JsonObject row = w.getAsJsonObject();
            if (!row.has("CounterpartyThirdPerson")) row.add("CounterpartyThirdPerson", ref("Catalog.Counterparties", "", ""));
            if (!row.has("AdditionalData")) row.add("AdditionalData", obj("AddingDate", date(new Date()),
                    "IsWarehouseAddress", isWarehouse(obj("Address", row.get("RecipientAddress"))), "BackwardDelivery", false));
        }
        return rows;
    }

    /** An RfT's Ref, also carrying "Ref" (id) and "Number" as the app's CreateRfTResult reads them. */
    private static JsonObject rftRef(JsonObject r) {
        JsonObject ref = r.getAsJsonObject("Ref").deepCopy();
        ref.addProperty("Ref", str(r, "Ref"));
        ref.addProperty("Number", str(r, "Number"));
        return ref;
    }

    private static JsonObject link(JsonObject r, String number) {
        if (ew(number) == null && find(a(db, "internetDocuments"), number) == null) throw new Fail(404, "Документ " + number + " не знайдено");
        JsonObject other = rftOf(number);
        if (other != null && other != r) throw new Fail(409, "Документ " + number + " вже у заявці " + str(other, "Number"));
        if (other == null) a(r, "Linked").add(number);
        return rftRef(r);
    }

    private static JsonObject unlink(JsonObject r, String number) {
        JsonArray linked = a(r, "Linked");
        for (int i = linked.size() - 1; i >= 0; i--) if (linked.get(i).getAsString().equals(number)) linked.remove(i);
        return rftRef(r);
    }

    private static JsonObject setRow(JsonObject r, int row, String ewNumber) {
        JsonArray rows = a(r, "RecipientsData");
        if (row < 1 || row > rows.size()) throw new Fail(404, "Рядок " + row + " у заявці " + str(r, "Number") + " не знайдено");
        JsonObject e = ewOrFail(ewNumber), w = rows.get(row - 1).getAsJsonObject();
        link(r, str(e, "Number"));
        w.addProperty("ExpressWaybillNumber", str(e, "Number"));
        w.addProperty("ExpresWaybillRef", str(e, "Ref"));
        return rftRef(r);
    }

    private static JsonObject internetDocument(String key) {
        JsonObject d = find(a(db, "internetDocuments"), key);
        if (d == null) throw new Fail(404, "Інтернет-документ " + key + " не знайдено");
        return d;
    }

    private void requests() {
        String path = "Documents/RequestForTransportation/";
        api("POST", path + "FilledOnBaseInternetDocument/{n}", (r, u) -> {
            JsonObject d = internetDocument(r.p(0)), s = o(d, "Sender"), rft = newRfTOf(u, d);
            addTask(u, obj("Address", name(s.get("Address")), "Phone", str(s, "Phone"), "ContactName", str(s, "Name"), "Counterparty", s.get("Counterparty")), rft);
            return rftRef(rft);
        });
        api("POST", path + "FilledOnBaseExpressWaybill/{ew}", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0)), s = o(e, "Sender"), rft = newRfTOf(u, e);
            addTask(u, obj("Address", name(s.get("Address")), "Phone", str(s, "Phone"), "ContactName", str(s, "Name"), "Counterparty", s.get("Counterparty")), rft);
            return rftRef(rft);
        });
        api("GET", path + "{ref}", (r, u) -> rftView(rft(r.p(0))));
        api("PUT", path + "{ref}", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            if (r.data().isJsonObject() && r.data().getAsJsonObject().get("RecipientsData") instanceof JsonArray)
                rft.add("RecipientsData", r.data().getAsJsonObject().get("RecipientsData"));
            return obj("Ref", rft.get("Ref"), "RecipientsData", a(rft, "RecipientsData"));
        });
        api("PUT", path + "{n}/Driver", (r, u) -> {
            rft(r.p(0)).add("Driver", staff(u));
            return rftRef(rft(r.p(0)));
        });
        api("PUT", path + "{n}/ExpressWaybill/{ew}", (r, u) -> link(rft(r.p(0)), str(ewOrFail(r.p(1)), "Number")));
        api("DELETE", path + "{n}/LinkedExpressWaybill/{ew}", (r, u) -> unlink(rft(r.p(0)), r.p(1)));
        api("DELETE", path + "{n}/LinkedDocuments/{id}", (r, u) -> unlink(rft(r.p(0)), str(internetDocument(r.p(1)), "Number")));
        api("POST", path + "{n}/InternetDocuments/ByScanSheetInternet/{sheet}", (r, u) -> {
            JsonObject rft = rft(r.p(0));
            if (first(a(db, "internetDocuments"), "ScanSheet", r.p(1)) == null) throw new Fail(404, "Реєстр " + r.p(1) + " не знайдено");
            for (JsonElement d : a(db, "internetDocuments")) if (str(d, "ScanSheet").equals(r.p(1))) link(rft, str(d, "Number"));
            return rftRef(rft);
        });
        api("POST", path + "{n}/InternetDocuments/{id}", (r, u) -> link(rft(r.p(0)), str(internetDocument(r.p(1)), "Number")));
        api("POST", path + "{n}/RecipientsData/ByRowNumber/{row}", (r, u) ->
                setRow(rft(r.p(0)), Integer.parseInt(r.p(1)), str(r.data(), "ExpressWaybillNumber")));
        api("POST", "RequestForTransportation/AddExpressWaybillNumber", (r, u) ->
                setRow(rft(str(r.data(), "RequestDocumentNumber")), (int) num(r.data(), "RowNumber"), str(r.data(), "ExpressWaybillNumber")));
        api("PUT", path + "{ref}/ChangeOnBaseExpressWaybill/{ew}", (r, u) -> {
            JsonObject rft = rft(r.p(0)), e = ewOrFail(r.p(1)), rc = o(e, "Recipient");
            JsonObject w = first(a(rft, "RecipientsData"), "ExpressWaybillNumber", str(e, "Number"));
            if (w == null) throw new Fail(404, "ЕН " + r.p(1) + " немає у заявці");
            for (Map.Entry<String, JsonElement> f : obj("CityRecipient", rc.get("City"), "CounterpartyRecipient", rc.get("Counterparty"),
                    "RecipientAddress", rc.get("Address"), "RecipientName", str(rc, "Name"), "PhoneRecipient", str(rc, "Phone"),
                    "SeatsAmount", num(o(e, "CargoInformation"), "NumberOfPackages"), "Cost", num(o(e, "PaymentDetails"), "Total")).entrySet())
                w.add(f.getKey(), f.getValue());
            return obj("Ref", rft.get("Ref"), "RecipientsData", a(rft, "RecipientsData"));
        });
        api("PATCH", path + "{ref}/RecipientsDataLinkedDocuments", (r, u) -> {
            rft(r.p(0)).add("LinkedDocumentsStatus", r.data());
            return obj("Ref", rft(r.p(0)).get("Ref"));
        });
        api("POST", "Documents/InternetDocument/ExpressWaybillByList", (r, u) -> {
            JsonArray has = new JsonArray(), invalid = new JsonArray(), success = new JsonArray();
            for (JsonElement n : a(r.json(), "Data")) {
                JsonObject d = find(a(db, "internetDocuments"), n.getAsString());
                if (d == null) invalid.add(n);
                else if (!str(d, "ExpressWaybill").isEmpty()) has.add(n);
                else internetDocumentToEw(u, n.getAsString(), success);
            }
            return obj("hasExpressWaybill", has, "invalid", invalid, "success", success);
        });
    }

    // ---- payments, e-receipts, pricing

    private JsonObject recordPayment(String kind, JsonObject body, JsonArray documents) {
        JsonObject p = obj("Ref", ref("Document.Payment", newId(), nextNumber("payment", "PAY-", 6)),
                "Type", body.has("Type") ? body.get("Type") : ref("Enum.TypesOfDocumentPayment", kind, kind), "Documents", documents);
        a(db, "payments").add(obj("Payment", p, "Request", body, "Date", date(new Date())));
        return p;
    }

    private void payments() {
        api("POST", "Documents/Payment", (r, u) -> {
            JsonObject p = r.data().getAsJsonObject();
            if (str(p, "GlobalChequeNumber").isEmpty()) throw new Fail(400, "Не вказано фіскальний номер чека");
            JsonArray docs = new JsonArray();
            for (JsonElement d : a(p, "Documents")) {
                JsonObject e = ewOrFail(str(d, "Document").isEmpty() ? str(d, "Barcode") : str(d, "Document"));
                pay(e, num(d, "AmountPaid"));
                docs.add(obj("Document", e.get("Ref"), "AmountPaid", num(d, "AmountPaid")));
            }
            return recordPayment("Cash", p, docs);
        });
        api("GET", "Documents/Payment/Postauth/{ew}", (r, u) -> {
            JsonObject e = ewOrFail(r.p(0));
            double amount = num(e, "Preauthorized");
            if (amount <= 0) throw new Fail(400, "Для ЕН " + r.p(0) + " немає передавторизації");
            Date until = parseDate(str(e, "PreauthorizedUntil"));
            if (until != null && until.before(new Date())) throw new Fail(400, "Передавторизація по ЕН " + r.p(0) + " закінчилась");
            pay(e, amount);
            e.addProperty("Preauthorized", 0);
            return obj("Success", true, "Amount", amount);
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
            int total = (int) price(str(c, "ServiceType"), weight, num(c, "Cost"), !str(c, "CitySender").equals(str(c, "CityRecipient")));
            return obj("Total", total, "Description", String.format(Locale.US, "Доставка %.1f кг: %d грн", weight, total));
        });
        api("POST", "AdditionalServices/Calculations/ByDataStructure", (r, u) -> {
            JsonArray out = new JsonArray();
            String type = str(r.data(), "ServiceType");
            for (JsonElement s : catalog("AvailableServices"))
                if (type.isEmpty() || !s.getAsJsonObject().has("ServiceTypes") || strings(a(s, "ServiceTypes")).contains(type))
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
            o(e, "state").addProperty("State", "1");   // "0": closed
            o(e, "state").addProperty("ShiftId", newId());
            return obj("status", true, "errorCode", 0);
        });
    }

    // ---- attachments, logs, loyalty cipher, parcel lockers

    private static JsonObject postomatOrder(String number) {
        return first(a(db, "postomatOrders"), "Number", number);
    }

    private void misc() {
        api("POST", "AttachDocument/Image", (r, u) -> {
            Map<String, Part> parts = r.parts();
            Part file = parts.get("File"), owner = parts.get("ExpressWaybill"), type = parts.get("Type");
            if (file == null || owner == null) throw new Fail(400, "Немає файлу або документа");
            List<JsonObject> ews = new ArrayList<>();
            for (String key : owner.text().split(";")) ews.add(ewOrFail(key.trim()));
            String id = newId();
            for (JsonObject e : ews)
                a(db, "attachments").add(obj("Ref", id, "ExpressWaybill", str(e, "Number"), "Type", type == null ? "" : type.text(),
                        "FileName", file.filename, "Size", file.content.length, "Date", date(new Date())));
            return ref("Catalog.AttachedFiles", id, file.filename);
        });
        api("POST", "AttachDocument/Audio", (r, u) -> {
            // a courier's call: the call's fields, its recording's name, the task's waybill by number
            Map<String, Part> parts = r.parts();
            JsonObject call = obj("Ref", newId());
            for (String name : new String[]{"Staff", "Period", "TypeOfCall", "Phone", "StatusOfCall", "Duration", "Picking"})
                if (parts.containsKey(name)) call.addProperty(name, parts.get(name).text());
            if (parts.containsKey("ExpressWaybill")) call.add("ExpressWaybill", ewOrFail(parts.get("ExpressWaybill").text()).get("Number"));
            if (parts.containsKey("File")) call.addProperty("FileName", parts.get("File").filename);
            a(db, "courierCalls").add(call);
            return ref("Catalog.AttachedFiles", str(call, "Ref"), str(call, "Phone"));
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
            if (logs.size() > 500) logs.remove(0);
            return ref("Catalog.APIRequestLog", newId(), str(entry, "Key"));
        });
        api("GET", "LoyaltyCards/Data/ForCipher/{cipher}", (r, u) -> {
            JsonObject c = first(catalog("CustomerLoyaltyCard"), "Cipher", r.p(0));
            return obj("Code", c == null ? r.p(0) : str(c, "Code"), "Expired", bool(c, "Expired"), "IsCipher", c != null);
        });
        api("POST", "Documents/InternetDocument/Postomat/Order", (r, u) -> {
            String number = str(r.data(), "Number");
            if (ew(number) == null && find(a(db, "internetDocuments"), number) == null) throw new Fail(404, "Документ " + number + " не знайдено");
            if (postomatOrder(number) == null)
                a(db, "postomatOrders").add(obj("Number", number, "Postomat", str(a(db, "postomats").get(0), "Number"), "State", "Created"));
            return new JsonObject();
        });
        api("POST", "ProxyAPI/NovaBox", (r, u) -> {
            JsonObject d = r.data().getAsJsonObject(), order = postomatOrder(str(d, "Number"));
            String action = str(d, "Action").replace("ByInternetDocument", ""), missing = "Замовлення поштомата для " + str(d, "Number") + " не знайдено";
            if (order == null && action.equals("createDocumentService")) return obj("error", obj("message", missing));
            if (order == null) throw new Fail(404, missing);
            switch (action) {
                case "getUploadCode":
                case "getDownloadCode":
                    String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000)), key = action.equals("getUploadCode") ? "uploadCode" : "downloadCode";
                    order.addProperty(key, code);
                    return obj("bluetoothMacAddress", str(find(a(db, "postomats"), str(order, "Postomat")), "MacAddress"), key, code);
                case "uploadConfirmation": order.addProperty("State", "InLocker"); break;
                case "downloadConfirmation": order.addProperty("State", "TakenFromLocker"); break;
                case "postmachineFeedback": a(order, "Feedback").add(str(d, "Feedback")); break;
                case "updateOrder": order.addProperty("FindAnotherCell", str(d, "FindAnotherCell")); break;
                case "canceledOrder": order.addProperty("State", "Cancelled"); break;
                case "createDocumentService": a(order, "Services").add(obj("BreakageType", str(d, "BreakageType"), "Date", date(new Date()))); break;
                case "setNearestWarehouse": order.addProperty("State", "ToWarehouse"); break;
                case "deleteRequestForTransportation": order.addProperty("State", "RfTDeleted"); break;
                default: throw new Fail(400, "Невідома дія " + str(d, "Action"));
            }
            return new JsonObject();
        });
    }

    // ---- JSON-RPC: POST /api/clients/courier/index.php {"method","params"} -> {"result"} | {"error"}

    private void rpc() {
        routes.on("POST", "api/clients/courier/index.php", r -> {
            JsonObject call = r.json().isJsonObject() ? r.json().getAsJsonObject() : new JsonObject();
            try {
                return json(200, obj("jsonrpc", "2.0", "id", call.get("id"), "result", call(me(r), str(call, "method"), o(call, "params"))));
            } catch (Fail f) {
                if (f.resp.status == 401 || f.resp.status == 403) return f.resp;
                String msg = str(JsonParser.parseString(f.getMessage()), "error");
                return json(200, obj("jsonrpc", "2.0", "id", call.get("id"), "error",
                        obj("code", -32000 - f.resp.status, "message", msg, "data", obj("translate", msg))));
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
                    boolean signed = !bool(e, "SignatureRequired");
                    for (JsonElement at : a(db, "attachments"))
                        signed |= str(at, "ExpressWaybill").equals(str(e, "Number")) && strings(a(db, "signatureImageTypes")).contains(str(at, "Type"));
                    if (!signed) throw new Fail(json(403, obj("errorText", "Заборонено закривати ЕН без підпису клієнта!")));
                }
                JsonObject confirmation = obj("RecipientFullName", str(d, "recipientFullName"), "AdditionalRecipientPhone", str(d, "phone"),
                        "IdentityDocument", obj("Type", str(d, "documentType").isEmpty() ? null : ref("Catalog.IdentificationDocuments", "", str(d, "documentType")), "Series", str(d, "documentSeries"), "SerialNumber", str(d, "documentNumber")));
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
                List<String> numbers = new ArrayList<>();
                boolean byRequest = method.endsWith("ByRequests"), signature = false;
                for (JsonElement n : a(params, "numbers")) {
                    if (byRequest) signature |= bool(rft(n.getAsString()), "SenderSignatureRequired");
                    numbers.addAll(byRequest ? strings(a(rft(n.getAsString()), "Linked")) : List.of(n.getAsString()));
                }
                JsonObject ews = new JsonObject();
                for (String n : numbers) {   // an internet document stands for its EW, under its number, as the request's view shows it
                    JsonObject id = find(a(db, "internetDocuments"), n), e = ew(id != null ? str(id, "ExpressWaybill") : n);
                    if (e == null || id == null && numbers.contains(str(first(a(db, "internetDocuments"), "ExpressWaybill", str(e, "Number")), "Number"))) continue;
                    signature |= bool(e, "SignatureRequired");
                    String payer = str(o(e, "PaymentDetails"), "PayerType");
                    ews.add(id != null ? n : str(e, "Number"), obj("NeedToPayForRecipient", payer.equals("Recipient") ? due(e) : 0,
                            "NeedToPayForSender", payer.equals("Sender") ? due(e) : 0, "Paid", num(e, "Paid")));
                }
                if (!byRequest && ews.size() == 0) throw new Fail(404, "ЕН не знайдено");
                return obj("ExpressWaybills", ews, "Sender", obj("NeedToGetSignature", signature), "Recipient", obj("NeedToGetSignature", signature));
            }
            case "Courier.Api.ExpressWaybill.sendPdf": {
                for (JsonElement n : a(params, "numbers")) {
                    JsonObject e = ewOrFail(n.getAsString()), side = o(e, str(params, "type").equals("sender") ? "Sender" : "Recipient");
                    if (str(side, "Phone").isEmpty()) throw new Fail(400, "Немає телефону для ЕН " + n.getAsString());
                    a(db, "sms").add(obj("Phone", str(side, "Phone"), "Text", "ЕН " + str(e, "Number") + " (PDF)"));
                }
                return obj("sent", a(params, "numbers"));
            }
            case "Courier.Api.Payment.novaPay": {
                JsonObject d = o(params, "data");
                double due = 0;
                for (JsonElement n : a(d, "Numbers")) due += due(ewOrFail(n.getAsString()));
                if (due <= 0) throw new Fail(400, "ЕН вже сплачено");
                String id = newId();
                a(db, "novaPay").add(obj("id", id, "Numbers", a(d, "Numbers"), "Payer", o(d, "Payer"), "PayerType", str(d, "PayerType"),
                        "Cost", num(d, "Cost") > 0 ? num(d, "Cost") : due, "State", "New", "Login", str(user, "login")));
                return obj("URL", "https://api.courier.example/novapay/pay/" + id);
            }
            default:
                throw new Fail(404, "Невідомий метод " + method);
        }
    }

    // ---- pages: the web app (WebView) and NovaPay

    private static Resp html(int status, String title, String body) {
        return text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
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
            for (JsonElement t : tasks(u))
                rows.append("<tr><td>").append(esc(str(t, "DocumentNumber"))).append("</td><td>").append(esc(str(t, "TaskType"))).append("</td><td>")
                        .append(esc(str(t, "CourierStatus"))).append("</td><td>").append(esc(str(t, "Address"))).append("</td></tr>");
            return html(200, "Кабінет кур'єра", "<p id=\"user\">" + esc(str(profile(u), "UserName")) + "</p><p id=\"shift\">Зміна "
                    + esc(str(shiftOf(u), "Number")) + "</p><table id=\"tasks\">" + rows + "</table>");
        });
        routes.on("GET", "novapay/frame", r -> {
            StringBuilder rows = new StringBuilder();
            double sum = 0;
            for (JsonElement p : a(db, "novaPay"))
                if (str(p, "Login").equals(r.q("login"))) {
                    rows.append("<tr><td>").append(esc(strings(a(p, "Numbers")).toString())).append("</td><td>").append(num(p, "Cost"))
                            .append("</td><td>").append(str(p, "State")).append("</td></tr>");
                    sum += str(p, "State").equals("Paid") ? num(p, "Cost") : 0;
                }
            return html(200, "NovaPay", "<table>" + rows + "</table><p id=\"total\">" + String.format(Locale.US, "%.2f", sum) + "</p>");
        });
        routes.on("GET,POST", "novapay/pay/{id}", r -> {
            JsonObject p = first(a(db, "novaPay"), "id", r.p(0));
            if (p == null) return html(404, "Платіж не знайдено", "");
            if (r.method.equals("POST") && str(p, "State").equals("New")) {
                double left = num(p, "Cost");
                for (JsonElement n : a(p, "Numbers")) {
                    JsonObject e = ewOrFail(n.getAsString());
                    double amount = Math.min(left, due(e));
                    pay(e, amount);
                    left -= amount;
                }
                p.addProperty("State", "Paid");
            }
            String amount = "<p id=\"amount\">" + String.format(Locale.US, "%.2f грн", num(p, "Cost")) + "</p>";
            return str(p, "State").equals("Paid") ? html(200, "Оплату виконано", amount)
                    : html(200, "Оплата NovaPay", amount + "<form method=\"post\"><button id=\"pay\">Сплатити</button></form>");
        });
    }
}

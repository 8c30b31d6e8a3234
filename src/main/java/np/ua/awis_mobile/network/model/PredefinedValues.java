/*
 * Maps fixed reference values to Java enum constants; most constants carry an id, either an
 * English code such as Cash or a UUID string, together with a display label. Most enums turn a
 * constant into a fresh Ref through getRef, which passes the shared REF string, a type-link
 * literal, the id and the label. Many also offer a static lookup that scans values() in
 * declaration order to go from an incoming id back to a constant or its Ref. Those lookups throw
 * IllegalArgumentException when nothing matches, except in GroupEnums, which falls back to
 * GROUPALL. The only abstract members are the navigation-mode getter and setter, so a concrete
 * subclass decides where that value lives.
 */
package np.ua.awis_mobile.network.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.document.express_waybill.print_form.PrintFormTypes;
import np.ua.awis_mobile.network.model.model_util.Ref;

/**
 * Abstract holder for the nested enums and the counterparty Ref factory; it cannot be instantiated
 * itself, and a subclass must implement the two navigation-mode methods declared below.
 */
public abstract class PredefinedValues {
    private static final String DOCUMENTS = "Documents";

    /**
     * First argument of every Ref built in this file; each getRef and getPrivatPerson passes it
     * unchanged, so changing it alters every reference produced here.
     */
    private static final String REF = "Ref";

    /**
     * Type-link strings for Ref's second argument; within this file only the counterparties link
     * is used, by PredifinedCounterparties, while the enums pass their own literal links such as
     * Enum.CargoTypes.
     */
    public static final String OBJECT_LINK_COUNTER_PARTIES = "Catalog.Counterparties";
    public static final String OBJECT_LINK_ADDRESSES = "Catalog.Addresses";
    public static final String OBJECT_LINK_CONTACT_PERSONS = "Catalog.ContactPersons";
    public static final String OBJECT_LINK_CITIES = "Catalog.Cities";
    public static final String OBJECT_LINK_REQUEST_FOR_TRANSPORTATION_TEMPLATES = "Catalog.RequestForTransportationTemplates";
    public static final String OBJECT_LINK_DOCUMENT_EXPRESS_WAYBILL = "Document.ExpressWaybill";
    public static final String OBJECT_LINK_REQUEST_FOR_TRANSPORTATION = "Document.RequestForTransportation";

    /**
     * With SOURCE retention the compiler drops this annotation, so it works only as a marker in
     * source code and is never visible through reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ObjectLink {
    }

    public static class PredifinedCounterparties {
        /**
         * Builds a new Ref on every call for one fixed counterparty, tagged with
         * OBJECT_LINK_COUNTER_PARTIES, its UUID string and the label Приватна особа; each call
         * returns a separate instance, so comparing results with == does not work.
         */
        public static Ref getPrivatPerson() {
            return new Ref(REF, OBJECT_LINK_COUNTER_PARTIES, "208a60fa-45fc-48ef-98e5-53f0819ebf4f", "Приватна особа");
        }
    }

    /**
     * Доставка или самовывоз
     */
    public enum DeliveryType {
        DELIVERY(0),
        PICKUP(1);

        /**
         * getValue returns this explicit number (0 for DELIVERY, 1 for PICKUP) rather than
         * ordinal(), so reordering the constants does not change the values handed out.
         */
        final int numState;

        DeliveryType(int numState) {
            this.numState = numState;
        }

        public int getValue() {
            return numState;
        }
    }


    /**
     * Ten lettered groups A to J keyed by 0 to 9, each tied to an Android color resource, plus
     * GROUPALL keyed by -1, which both lookups use as the fallback for keys that match nothing.
     */
    public enum GroupEnums {
        GROUP0(0, "A", R.color.orange_dark),
        GROUP1(1, "B", R.color.green_dark),
        GROUP2(2, "C", R.color.purple),
        GROUP3(3, "D", R.color.pink),
        GROUP4(4, "E", R.color.blue),
        GROUP5(5, "F", R.color.pink_light),
        GROUP6(6, "G", R.color.pink_dark),
        GROUP7(7, "H", R.color.green_light),
        GROUP8(8, "I", R.color.yellow),
        GROUP9(9, "J", R.color.blue_dark),
        GROUPALL(-1, "ALL", R.color.secondary_text);

        /**
         * The key matched by getType and getColorById; GROUPALL holds -1, so it cannot collide
         * with the 0 to 9 keys of the lettered groups.
         */
        private int value;
        private String name;
        /**
         * An R.color resource id, not a resolved color value; it has to be resolved through
         * Android resources before it can be used for drawing.
         */
        private int color;

        GroupEnums(int value, String name, int color) {
            this.value = value;
            this.name = name;
            this.color = color;
        }

        /**
         * Scans the constants in declaration order for one whose value equals the argument. If
         * none matches, it recurses once with GROUPALL's key -1, which the scan then finds, so the
         * recursion always stops after one extra pass. Example: getType(3) returns GROUP3, while
         * getType(12) falls through to getType(-1) and returns GROUPALL.
         */
        public static GroupEnums getType(int string) {
            for (GroupEnums c : GroupEnums.values()) {
                if (c.getValue() == string) {
                    return c;
                }
            }
            return getType(GROUPALL.getValue());
        }

        /**
         * Same scan as getType, but returns the color resource directly and falls back to
         * GROUPALL's color without recursing; for example, 9 gives R.color.blue_dark and 10 gives
         * R.color.secondary_text.
         */
        public static int getColorById(int string) {
            for (GroupEnums c : GroupEnums.values()) {
                if (c.getValue() == string) {
                    return c.getColor();
                }
            }
            return GROUPALL.getColor();
        }

        public int getColor() {
            return color;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Справочник форм оплаты
     */
    public enum PaymentMethod {
        NON_CASH("NonCash", "Безготівковий"),
        CASH("Cash", "Готівка"),
        /**
         * Empty id with a null label: getPaymentMethodById resolves an empty string to this
         * constant, and its getRef then passes null as the label.
         */
        PAYMENT_NOT_IMPLEMENT("", null);

        String id;
        String name;

        PaymentMethod(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Compares each constant's id with the argument using equals, so matching is exact and
         * case-sensitive; a null argument never matches and, like any unlisted code, ends in
         * IllegalArgumentException. Example: Cash returns CASH, while cash throws.
         */
        public static PaymentMethod getPaymentMethodById(String Id) {
            for (PaymentMethod c : PaymentMethod.values()) {
                if (c.id.equals(Id)) {
                    return c;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Builds a fresh Ref under the Enum.PaymentForms link from this constant's id and label;
         * PAYMENT_NOT_IMPLEMENT yields a Ref with an empty id and a null label.
         */
        public Ref getRef() {
            return new Ref(REF, "Enum.PaymentForms", id, name);
        }
    }

    /**
     * Документы, удостоверяющие личность
     */
    public enum IdentityDocument {
        DRIVING_LICENSE("52060694-14b4-4896-8b7f-39aafbd31b68", "Посвідчення водія України"),
        PASSPORT_UKRAINE("65b95df0-429b-47e7-aab4-7ce887a222b2", "Паспорт громадянина України"),
        INTERNATIONAL_PASPORT("af04304b-3020-455f-ae03-43ea3de4c600", "Закордонний паспорт"),
        MILITARY_IDENTITY_CARD("4b84eb7a-5f0d-4a54-a863-1382ff229422", "Військовий квиток"),
        PENSION_CERTIFICATE("b1d3ed21-ea1e-11e3-8c4a-0050568002cf", "Пенсійне посвідчення"),
        OFFICER_REFERENCE("06c6c38c-3cbc-421f-b24b-df1128af6f59", "Посвідчення офіцера"),
        POLICE_REFERENCE("00af91f3-8b9b-4e6f-87d2-2cc13b509d5a", "Посвідчення міліціонера"),
        PASSPORT_FOREIGN_CITIZEN("75c73b8b-4995-4bb8-b53e-1dd43fc3e703", "Паспорт іноземного громадянина"),
        PASSPORT_UKRAINE_ABROAD("af04304b-3020-455f-ae03-43ea3de4c600", "Паспорт громадянина України для виїзду за кордон"),
        LOYALTY_CARD("c6350b9d-cb20-4075-a43f-cb4452077bf9", "Картка програми \"Збільшуй можливості\""),
        TEMPORARY_UKRAINE_REFERENCE("11f51b29-73c5-45ff-bbb7-ee9f98f38ba7", "Тимчасове посвідчення громадянина України"),
        ID_PASSPORT_UKRAINE("13008bc7-fcba-44f3-abd6-2fa20457f350", "ID Паспорт громадянина України");


        String id;
        String name;

        IdentityDocument(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Rebuilds each constant's Ref and compares its hashCode with the argument, then returns
         * another freshly built Ref for the first match in declaration order. A hash taken earlier
         * from getRef only finds its constant again if Ref.hashCode gives equal results for Refs
         * built from the same arguments; when nothing matches, it throws IllegalArgumentException.
         */
        public static Ref getRefByHashCode(int hashCode) {
            for (IdentityDocument c : IdentityDocument.values()) {
                if (c.getRef().hashCode() == hashCode) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Catalog.IdentificationDocuments", id, name);
        }

        /**
         * Returns the label, so the constant shows its document name wherever it is turned into
         * text, for example when the constants themselves are placed in a displayed list.
         */
        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Only the navigation-mode getter and setter are abstract, so the subclass decides how the
     * mode string is stored and which values it accepts.
     */
    public abstract String getNavigationMode();

    public abstract void setNavigationMode(String mode);


    /**
     * Обеспечить выбор возможных вариантов груза
     */
    public enum CargoType {
        CARGO("Cargo", "Вантаж"),
        DOCUMENTS("Documents", "Документи"),
        VALUABLEPAPERS("ValuablePapers", "Цінні папери"),
        PALLETS("Pallet", "Палети"),
        TIRES_WHEELS("TiresWheels", "Шини-диски"),
        PARCEL("Parcel", "Посилка"),
        /**
         * Empty id and empty label: getCargoTypeById maps an empty string to this constant instead
         * of throwing, and its Ref carries empty strings; the comma before the semicolon is legal
         * Java.
         */
        CARGO_NULL("", ""),;

        String id;
        String name;

        CargoType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Exact, case-sensitive equals match on id in declaration order; null or an unlisted code
         * throws IllegalArgumentException. For example, Pallet gives PALLETS, while Pallets
         * throws.
         */
        public static CargoType getCargoTypeById(String Id) {
            for (CargoType c : CargoType.values()) {
                if (c.id.equals(Id)) {
                    return c;
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.CargoTypes", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Типы контрагентов
     */
    public enum CounterpartiesType {
        ORGANIZATION("Organization", "Організація"),
        PRIVATE_PERSON("PrivatePerson", "Приватна особа");

        String id;
        String name;

        CounterpartiesType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Unlike the lookups that return a constant, this one returns the matching constant's Ref,
         * built fresh; PrivatePerson yields a Ref with the Enum.TypesOfCounterparties link and the
         * label Приватна особа, and anything else throws IllegalArgumentException.
         */
        public static Ref getRefById(String Id) {
            for (CounterpartiesType c : CounterpartiesType.values()) {
                if (c.id.equals(Id)) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.TypesOfCounterparties", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Варианты плательщиков
     */
    public enum PayerType {
        RECIPIENT("Recipient", "Отримувач"),
        SENDER("Sender", "Відправник"),
        THIRDPERSON("ThirdPerson", "Третя особа"),
        /**
         * Empty id with a null label: getTypeById maps an empty string here, and getRef then
         * passes null as the label to Ref.
         */
        PAYER_NOT_IMPLEMENT("", null);

        String id;
        String name;

        PayerType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Same exact equals scan as the other id lookups; Sender returns SENDER, while null or an
         * unlisted code throws IllegalArgumentException.
         */
        public static PayerType getTypeById(String Id) {
            for (PayerType c : PayerType.values()) {
                if (c.id.equals(Id)) {
                    return c;
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.TypesOfPayers", id, name);
        }
    }

    /**
     * Варианты груза обратной доставки
     */
    public enum BackwardDeliveryCargoTypes {
        DOCUMENTS("Documents", "Документи"),
        MONEY("Money", "Гроші"),
        TRAYS("Trays", "Піддони"),
        OTHER("Other", "Інше"),
        GOOD("Good", "Товар"),
        EW_TRANSPORTER("EWTransporter", "ТТН Перевізника"),
        BOXES("Boxes", "Тара"),
        CREDIT_DOCUMENTS("CreditDocuments", "Кредитні документи"),
        SIGNED_DOCUMENTS("SignedDocuments", "Підписані документи");

        String id;
        String name;

        BackwardDeliveryCargoTypes(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public static Ref getRefById(String Id) {
            for (BackwardDeliveryCargoTypes c : BackwardDeliveryCargoTypes.values()) {
                if (c.id.equals(Id)) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Exposes the raw code, such as Money, for callers that need the id string itself rather
         * than a Ref built from it.
         */
        public String getId() {
            return id;
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.BackwardDeliveryCargoTypes", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Довідник ОПФ
     */
    public enum OwnershipForms {
        VK("7f0f3516-2519-11df-be9a-000c291af1b3", "ВК", "Виробничий кооператив"),
        DP("7f0f3515-2519-11df-be9a-000c291af1b3", "ДП", "Державне підприємство"),
        KP("7f0f3518-2519-11df-be9a-000c291af1b3", "КП", "Комунальне підприємство"),
        KT("10d78dad-2352-11e2-83ab-d4ae52ab9fab", "КТ", "Командитне товариство"),
        PAT("361b83db-886e-11e1-a146-0026b97ed48a", "ПАТ", "Публічне акціонерне товариство"),
        PII("9252696e-2202-11e4-acce-0050568002cf", "ПІІ", "Підприємство з іноземними інвестиціями"),
        PP("7f0f3519-2519-11df-be9a-000c291af1b3", "ПП", "Приватне підприємство (не приватний підприємець)"),//Юридична особа
        PRAT("b0b2c790-8920-11e1-8429-0026b97ed48a", "ПрАТ", "Акціонерне товариство (ПАТ, ПрАТ, ВАТ, ЗАТ)"),
        PT("7f0f3514-2519-11df-be9a-000c291af1b3", "ПТ", "Повне товариство"),
        SP("7f0f351a-2519-11df-be9a-000c291af1b3", "СП", "Спільне підприємство"),
        TDV("7f0f351c-2519-11df-be9a-000c291af1b3", "ТДВ", "Товариство з додатковою відповідальністю"),
        TOV("7f0f351d-2519-11df-be9a-000c291af1b3", "ТОВ", "Товариство з обмеженою відповідальністю"),
        FG("7f0f3517-2519-11df-be9a-000c291af1b3", "ФГ", "Фермерське господарство"),
        FO("d558bfcb-7456-11df-ad52-000c29118aa7", "Фізична особа", "Фізична особа"),
        FOP("d558bfcc-7456-11df-ad52-000c29118aa7", "ФОП", "Фізична особа-підприємець"),//Физическое лицо
        FOPSPD("7f0f351e-2519-11df-be9a-000c291af1b3", "ФОП (СПД)", "Фіз. особа-підприємець (лише приватний підприємець");

        /**
         * name holds the short abbreviation that getRef and toString use; fullName keeps the
         * expanded title, which neither of them reads.
         */
        String id;
        String name;
        String fullName;

        OwnershipForms(String id, String name, String fullName) {
            this.id = id;
            this.name = name;
            this.fullName = fullName;
        }

        /**
         * Takes a catalog UUID string and returns a fresh Ref for the matching form, labelled with
         * the short name such as ТОВ; an unknown or null UUID throws IllegalArgumentException.
         */
        public static Ref getOwnershipFormsById(String Id) {

            for (OwnershipForms c : OwnershipForms.values()) {
                if (c.id.equals(Id)) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }


        public Ref getRef() {
            return new Ref(REF, "Catalog.OwnershipForms", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Типы адрессов
     */
    public enum AddressTypes {
        PHYSICAL_ADDRESS("PhysicalAddress", "Физ. адрес"),
        WAREHOUSE("Warehouse", "Адреса складу"),
        ADDITIONAL_ADDRESS("AdditionalAddress", "Додаткова адреса"),
        JURIDICAL_ADDRESS("JuridicalAddress", "Юридический адрес");

        String id;
        String name;

        AddressTypes(String id, String name) {
            this.id = id;
            this.name = name;
        }


        /**
         * These constants have no id lookup, so a Ref under Enum.AddressTypes is obtained by
         * calling getRef on a constant chosen by name.
         */
        public Ref getRef() {
            return new Ref(REF, "Enum.AddressTypes", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Список основных видов груза
     */
    public enum CargoDescription {
        DOCUMENTS("Documents", "Документи"),
        VALUABLEPAPERS("ValuablePapers", "\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0438 \u04261\u041f"),;

        String id;
        String name;

        CargoDescription(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Besides its two fields, this enum has only toString, which returns the label; there is
         * no getRef and no id lookup here.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Виды задач TMS: развоз, забор и прочие
     */
    public enum TMSDeliveringAndPicking {
        DELIVERING("Delivering", "Розвезення"),
        PICKING("Picking", "Забір"),
        UNDELIVERING("Undelivering", "\u041d\u0435\u0440\u0430\u0437\u0432\u043e\u0437"),
        DOCUMENTS("Documents", "Документи забор"),
        FAKECALL("FakeCall", "Помилковий виклик"),
        OTHER("Other", "Інше"),
        DOCUMENTSDELIVERING("DocumentsDelivering", "Документи (розвезення)"),
        DOCUMENTSPICKING("DocumentsPicking", "Документи (забір)"),
        PROBLEMDOCUMENT("ProblemDocument", "Проблемний документ");


        String id;
        String name;

        TMSDeliveringAndPicking(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Resolves a task-kind code such as Picking to a fresh Ref under
         * Enum.TMSDeliveringAndPicking; null or any unlisted code throws IllegalArgumentException.
         */
        public static Ref getRefById(String Id) {
            for (TMSDeliveringAndPicking c : TMSDeliveringAndPicking.values()) {
                if (c.id.equals(Id)) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.TMSDeliveringAndPicking", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Тип обслуживания
     */
    public enum ServiceType {
        DOORS_WAREHOUSE("DoorsWarehouse", "Двері-Склад"),
        DOORS_DOORS("DoorsDoors", "Двері-Двері"),
        WAREHOUSE_WAREHOUSE("WarehouseWarehouse", "Склад-Склад"),
        WAREHOUSE_DOORS("WarehouseDoors", "Склад-Двері");

        String id;
        String name;

        ServiceType(String id, String name) {
            this.id = id;
            this.name = name;
        }


        /**
         * Collects every label into a new ArrayList in declaration order, so index 0 is
         * Двері-Склад and index 3 is Склад-Двері. The caller owns the list and may change it
         * without affecting the enum, and the same index into values() gives the matching
         * constant.
         */
        public static ArrayList<CharSequence> getNames() {
            ArrayList<CharSequence> list = new ArrayList<>();
            for (ServiceType c : ServiceType.values()) {
                list.add(c.name);
            }
            return list;
        }

        public static Ref getRefById(String Id) {
            for (ServiceType c : ServiceType.values()) {
                if (c.id.equals(Id)) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.ServiceTypes", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Статусы задач TMS
     */
    public enum TMSTaskStatuses {
        INCOMPLETE("Incomplete", "Не оформлено"),
        PENDING("Pending", "Ожидает"),
        PROCESSED("Processed", "Обработано"),
        COMPLETED("Completed", "Выполнено"),
        CANCELLED("Cancelled", "Відмінено");

        String id;
        String name;

        TMSTaskStatuses(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Turns a status code such as Completed into a fresh Ref under Enum.TMSTaskStatuses; codes
         * are matched exactly, so a lower-case or unknown code throws IllegalArgumentException.
         */
        public static Ref getRefById(String Id) {
            for (TMSTaskStatuses c : TMSTaskStatuses.values()) {
                if (c.id.equals(Id)) {
                    return c.getRef();
                }
            }
            throw new IllegalArgumentException();
        }

        public Ref getRef() {
            return new Ref(REF, "Enum.TMSTaskStatuses", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Типы форм печати
     */
    public enum PrintFormType {
        /**
         * Each constant wraps one PrintFormTypes built from five strings; in every entry, the
         * fifth string is the first one followed by the fourth in parentheses.
         */
        PRINT_DIRECT(new PrintFormTypes("Друк (одразу)", "PrintDirect", "A4", "A4", "Друк (одразу) (A4)")),

        PRINT_NEW_EXPRESS_WAYBILL_TO_CHECK_ONE_COPY(new PrintFormTypes(
                "Друк нової ТТН (1 примірник одразу)",
                "PrintNewExpressWaybillToCheckOneCopy",
                "Citizen", "Термопринтер Citizen",
                "Друк нової ТТН (1 примірник одразу) (Термопринтер Citizen)")),

        PrintNewExpressWaybillToCheck(new PrintFormTypes(
                "Друк нової ТТН через РРО (2 примірники)",
                "PrintNewExpressWaybillToCheck",
                "Citizen", "Термопринтер Citizen",
                "Друк нової ТТН через РРО (2 примірники) (Термопринтер Citizen)")),

        PrintSearchCouponDirect(new PrintFormTypes(
                "Друк талону пошуку (одразу)  F11",
                "PrintSearchCouponDirect",
                "SearchCouponCitizen", "Талон пошуку Citizen",
                "Друк талону пошуку (одразу)  F11 (Талон пошуку Citizen)")),

        PRINT_NEW_МARKING_DIRECT(new PrintFormTypes(
                "Друк маркування 100*70 (одразу)",
                "PrintNew\u041carkingDirect",
                "Zebra", "Термопринтер зебра",
                "Друк маркування 100*70 (одразу) (Термопринтер зебра)")),

        PRINT_NEW_МARKING_2_DIRECT(new PrintFormTypes(
                "Друк маркування 100*100 (одразу)",
                "PrintNew\u041carking2Direct",
                "Zebra", "Термопринтер зебра",
                "Друк маркування 100*100 (одразу) (Термопринтер зебра)")),;

        PrintFormTypes mPrintForm;

        PrintFormType(PrintFormTypes printForm) {
            this.mPrintForm = printForm;
        }

        /**
         * Returns a new ArrayList holding all six constants in declaration order; because it is a
         * separate copy of values(), callers may add, remove or sort entries without touching the
         * enum.
         */
        public static List<PrintFormType> getList() {
            ArrayList<PrintFormType> PrintFormTypesArrayList = new ArrayList<>();
            Collections.addAll(PrintFormTypesArrayList, values());
            return PrintFormTypesArrayList;
        }

        public PrintFormTypes getPrintForm() {
            return mPrintForm;
        }

        /**
         * Delegates to the wrapped PrintFormTypes, so the text shown for a print form depends
         * entirely on that class's toString.
         */
        @Override
        public String toString() {
            return mPrintForm.toString();
        }
    }

    /**
     * Стандартные ссылки справочника номенклатуры Обслуживание
     */
    public enum NomenclatureCatalog {
        /**
         * Single entry, a catalog folder UUID with its label, which getRef turns into a Ref under
         * Catalog.Nomenclature.
         */
        PACKAGE_FOLDER("4d393b81-ee88-4044-a862-caa20c47a5d8", "Пакування (матеріали)");

        String id;
        String name;

        NomenclatureCatalog(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Ref getRef() {
            return new Ref(REF, "Catalog.Nomenclature", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Типы улиц
     */
    public enum StreetType {
        STREET("Street", "вул."),
        Lane("Lane", "пров."),
        CUT("Cut", "\u043f\u0440\u043e\u0440\u0456\u0437"),
        BOULEVARD("Boulevard", "бульвар"),
        SQUARE("Square", "площа"),
        HIGHWAY("Highway", "шосе"),
        PASSAGE("Passage", "проїзд"),
        VILLAGE("Village", "с."),
        SETTLEMENT_OF_CITYTYPE("SettlementOfCityType", "смт."),
        CITY("City", "м."),
        LINE("Line", "\u043b\u0456\u043d\u0456\u044f"),
        LIFTING("Lifting", "узвіз"),
        AVENUE("Avenue", "алея"),
        DEADLOCK("Deadlock", "тупик"),
        ROAD("Road", "дорога"),
        MAIDAN("Maidan", "майдан"),
        NOVAPOSHTA_WAREHOUSE("NovaposhtaWarehouse", "склад НП"),
        METRO_STATION("MetroStation", "ст. метро"),
        ENTRANCE("Entrance", "в'їзд"),
        QUARTER("Quarter", "квартал"),
        MICRO_DISTRICT("Microdistrict", "мікрорайон");

        String id;
        String name;

        StreetType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * No id lookup exists for street types, so a Ref under Enum.StreetType is built by calling
         * this method on a known constant, carrying its code and its abbreviated prefix.
         */
        public Ref getRef() {
            return new Ref(REF, "Enum.StreetType", id, name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

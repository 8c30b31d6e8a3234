/*
 * Declares the fixed strings and URIs that a content provider and its callers must agree on: one
 * authority, and for each of the 22 nested table classes a table name, column-name strings, a
 * content URI, and directory and item MIME type strings. Every nested class builds its URI and
 * both type strings from its own table-name constant in the same way. A caller builds a row URI
 * with buildUri, and getID reads the row identifier back out of the second path segment. All but
 * TaskWithCost offer buildUri. All state is static and final, so no call order is required.
 */
package np.ua.awis_mobile.storage.dbutil;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static values and nested classes; nothing here changes after class initialization. A
 * nested class reading BASE_CONTENT_URI triggers initialization of this outer class first, so
 * every CONTENT_URI is built from an already-set base.
 */
public final class AddressContract {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String CONTENT_AUTHORITHY = "np.ua.awis_mobile.contentprovider";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITHY);
    /**
     * The trailing dot lets a table name be joined directly. For example, the CONTENT_TYPE of
     * ReasonsTable becomes vnd.android.cursor.dir/vnd.android.tb_reason. Under the Android
     * convention, the dir form describes a set of rows.
     */
    private static final String PATH_VND_DIR = "vnd.android.cursor.dir/vnd.android.";
    /**
     * The item counterpart, which describes a single row under the Android convention. For
     * example, tb_reason gives vnd.android.cursor.item/vnd.android.tb_reason. A table's two type
     * strings differ only in this prefix.
     */
    private static final String PATH_VND_ITEM = "vnd.android.cursor.item/vnd.android.";

    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * members.
     */
    private AddressContract() {
    }

    // ===========================================================
    // Table name & Fields
    // ===========================================================

    public static abstract class CargoDescriptionTable implements BaseColumns {
        /**
         * This string serves as the table name, the only path segment of CONTENT_URI, and the
         * suffix of both MIME types, so changing it changes all three at once. Implementing
         * BaseColumns adds the inherited _ID and _COUNT names to the columns declared here.
         */
        public static final String TB_CARGO_DESCRIPTION = "tb_cargodescription";
        public static final String COLUMN_CARGO_DESCRIPTION_NAME = "cargo_description_name";
        public static final String COLUMN_CARGO_DESCRIPTION_REF = "cargo_description_ref";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_CARGO_DESCRIPTION).build();
        /**
         * Gives vnd.android.cursor.dir/vnd.android.tb_cargodescription, the type for the whole
         * table.
         */
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_CARGO_DESCRIPTION;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_CARGO_DESCRIPTION;

        /**
         * Appends the id as one encoded segment. "7" yields .../tb_cargodescription/7. An id such
         * as "a/b" becomes the single segment a%2Fb, which getID decodes back to "a/b". Nothing
         * here says which column the provider compares this segment with.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Delegates through Integer.toString: 7 gives "7" and -3 gives "-3". A null argument
         * throws NullPointerException before any URI is built.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * getPathSegments returns the decoded path segments. For .../tb_cargodescription/7 they
         * are ["tb_cargodescription", "7"], so the method returns "7" as text, without parsing it.
         * Passing the bare CONTENT_URI, which has one segment, throws IndexOutOfBoundsException.
         * Any segments after index 1 are ignored.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * This table holds the most columns in the file. Its COLUMN_TASK_ID string "taskID" is also
     * used by TaskTable and TaskExchangeTable, and "taskDocumentNumber" is shared with TaskTable.
     * A raw SQL query that touches two of these tables must therefore qualify those names with the
     * table name.
     */
    public static abstract class TaskCostTable implements BaseColumns {
        public static final String TB_TMS_TASK_COST = "tb_tms_task_cost";
        public static final String COLUMN_TASK_ID = "taskID";
        public static final String COLUMN_TASK_SEATS_AMOUNT = "seatsAmount";
        public static final String COLUMN_TASK_COST = "taskCost";
        public static final String COLUMN_TASK_PAYER_TYPE = "taskPayerType";
        public static final String COLUMN_TASK_IS_PAYMENT_CONFIRMATION = "taskIsPaymentConfirmation";
        public static final String COLUMN_TASK_DOCUMENT_COST = "taskDocumentCost";
        /**
         * The stored string is storageSum, with no task prefix, unlike most columns in this class.
         * Code that writes SQL by hand must use the string, not a name inferred from the constant.
         */
        public static final String COLUMN_TASK_STORAGE_SUM = "storageSum";
        public static final String COLUMN_TASK_AFTER_PAYMENT_ON_GOODS_COST = "taskAfterPaymentOnGoodsCost";
        public static final String COLUMN_TASK_PALLETIZING = "taskPalletizing";
        public static final String COLUMN_TASK_DOWNTIME = "taskDowntime";
        public static final String COLUMN_TASK_IS_ELEVATOR = "taskIsElevator";
        /**
         * The stored string is taskNumberOfFloorDescent, which is not a mechanical copy of the
         * constant name. Only the string reaches callers that build queries from it.
         */
        public static final String COLUMN_TASK_NUMBER_OF_FLOORS_DESCENT = "taskNumberOfFloorDescent";
        public static final String COLUMN_TASK_NUMBEROFFLOORSLIFTING = "taskNumberOfFloorsLifting";
        public static final String COLUMN_TASK_FILLINGWARRANTY = "taskFillingWarranty";
        public static final String COLUMN_TASK_SATURDAYDELIVERY = "taskSaturdayDelivery";
        public static final String COLUMN_TASK_CARCALL = "taskCarCall";
        public static final String COLUMN_TASK_DELIVERYBYHAND = "taskDeliveryByHand";
        public static final String COLUMN_TASK_PICKATTORNEY = "taskPickAttorney";
        public static final String COLUMN_TASK_CARCALLTIME = "taskCarCallTime";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_SUM = "taskBackwardDeliverySum";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_PAYER_TYPE = "taskBackwardDeliveryPayerType";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_VALUABLE_PAPERS_SUM_COMMISSION = "taskBackwardDeliveryValuablePapersSumCommission";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_COST = "taskBackwardDeliveryCost";
        public static final String COLUMN_TASK_IS_ISSUE_BY_DOCUMENTS = "taskIsIssueByDocuments";
        public static final String COLUMN_TASK_AMOUNT_OF_UNITS_FORWARDING = "taskAmountOfUnitsForwarding";
        /**
         * The strings in this group begin with payment rather than task, even though their Java
         * names carry the TASK prefix.
         */
        public static final String COLUMN_TASK_PAYMENT_AFTER_PAYMENT = "paymentAfterPayment";
        public static final String COLUMN_TASK_PAYMENT_DOCUMENT_COST = "paymentDocumentCost";
        public static final String COLUMN_TASK_PAYMENT_STORAGE_SUM = "paymentStorageSum";
        public static final String COLUMN_TASK_PAYMENT_FOR_AFTER_PAYMENT = "paymentForAfterPayment";
        public static final String COLUMN_TASK_PAYMENT_FOR_SERVICES = "paymentForServices";
        public static final String COLUMN_TASK_DOCUMENT_NUMBER = "taskDocumentNumber";
        public static final String COLUMN_TASK_IS_INTERNATIONAL_DELIVERY = "taskIsInternationalDelivery";
        public static final String COLUMN_TASK_PAYMENT_METHOD = "taskPaymentMethod";
        public static final String COLUMN_TASK_DOCUMENT_REF_ID = "documentRefId";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_DESCRIPTION_1 = "taskBackwardDeliveryDescription1";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_DESCRIPTION_2 = "taskBackwardDeliveryDescription2";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_CARGO_TYPE_1 = "taskBackwardDeliveryCargoType1";
        public static final String COLUMN_TASK_BACKWARD_DELIVERY_CARGO_TYPE_2 = "taskBackwardDeliveryCargoType2";
        /**
         * The stored string is taskAttachedNumbers; the EW part of the constant name does not
         * appear in it.
         */
        public static final String COLUMN_TASK_ATTACHED_EW_NUMBERS = "taskAttachedNumbers";
        public static final String COLUMN_TASK_USE_IN_EXCHANGE = "taskUseInExchange";
        public static final String COLUMN_TASK_SAMEDAYDELIVERY = "taskSameDayDelivery";
        public static final String COLUMN_TASK_ELEVATOR_SENDER = "taskElevatorSender";
        /**
         * Stored in upper case, unlike its camelCase neighbours. Any lookup by name must use
         * RENTAL_PACKAGING exactly as written.
         */
        public static final String COLUMN_TASK_RENTAL_PACKAGING = "RENTAL_PACKAGING";
        public static final String COLUMN_TASK_PALLETSAMOUNT = "taskPalletsAmount";

        public static final String COLUMN_TASK_BACKWARD_DELIVERY_REF_ID_LIST_JSON = "backwardDeliveryRefIdListJson";

        public static final String COLUMN_TASK_OWNER_DOCUMENT_ID = "ownerDocumentId";
        public static final String COLUMN_TASK_OWNER_DOCUMENT_TYPE = "ownerDocumentType";

        public static final String COLUMN_TASK_PRIMARY_EW_REF_ID = "primaryEwRefId";
        public static final String COLUMN_TASK_PAIRED_TASK_COST_DOCUMENT_NUMBERS = "pairedTaskCostDocumentNumbers";

        public static final String COLUMN_TASK_HAS_CARGO_RETURN = "hasCargoReturn";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_TASK_COST).build();
        /**
         * Gives vnd.android.cursor.dir/vnd.android.tb_tms_task_cost. The item type below differs
         * only in cursor.item.
         */
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_TASK_COST;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_TASK_COST;

        /**
         * For "15", this produces .../tb_tms_task_cost/15. The segment may stand for _ID or for
         * the taskID column; this class does not fix which one.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null Integer throws NullPointerException at toString; any non-null value is converted
         * in decimal.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Reads index 1 of the decoded segments, so .../tb_tms_task_cost/15 yields "15". A URI
         * without an id segment throws IndexOutOfBoundsException.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Several Java names here differ from their strings, so callers must rely on the constants
     * rather than spelling names by hand.
     */
    public static abstract class TaskTable implements BaseColumns {
        public static final String TB_TMS_TASK = "tb_tms_tasks";
        public static final String COLUMN_TASK_ID = "taskID";
        public static final String COLUMN_TASK_TYPE = "taskType";
        public static final String COLUMN_TASK_STATUS = "taskStatus";
        public static final String COLUMN_TASK_PLACES_AMOUNT = "taskPlacesAmount";
        public static final String COLUMN_TASK_WEIGHT = "taskWeight";
        public static final String COLUMN_TASK_ADDRESS = "taskAddress";
        public static final String COLUMN_TASK_COUNTERPARTY = "taskCounterparty";
        public static final String COLUMN_TASK_DISPATCHER = "taskDispatcher";
        public static final String COLUMN_TASK_PAID_STATUS = "taskPaidStatus";
        public static final String COLUMN_TASK_COMPLETIONDATE = "taskCompletionDate";
        public static final String COLUMN_TASK_PAID_STATUS_TIME = "taskPaidStatusTime";
        public static final String COLUMN_TASK_CONTACTNAME = "taskContactName";
        public static final String COLUMN_TASK_PHONE = "taskPhone";
        public static final String COLUMN_TASK_NOTE = "taskNote";
        public static final String COLUMN_TASK_COURIER_NOTE = "taskCourierNote";
        public static final String COLUMN_TASK_ANNOTATION = "taskAnnotation";
        /**
         * The stored string is taskShiftNumber, not a name derived from SHIFTID.
         */
        public static final String COLUMN_TASK_SHIFTID = "taskShiftNumber";
        public static final String COLUMN_TASK_INTERVAL_START = "taskIntervalStart";
        public static final String COLUMN_TASK_INTERVAL_END = "taskIntervalEnd";
        public static final String COLUMN_TASK_MAP_ORDER = "taskMapOrder";
        public static final String COLUMN_TASK_GROUP_ID = "taskGroupID";
        public static final String COLUMN_TASK_DOCUMENT_NUMBER = "taskDocumentNumber";
        public static final String COLUMN_TASK_DOCUMENT_REF = "taskDocumentRef";
        public static final String COLUMN_TASK_VERSION = "taskVersion";
        public static final String COLUMN_TASK_OPERATOR_STATUS_CHANGE = "operatorStatusChange";
        public static final String COLUMN_TASK_CAR_CALL = "carCall";
        public static final String COLUMN_TASK_DISPATCHER_CHANGE = "dispatcherChange";
        public static final String COLUMN_TASK_DELIVERY_CONFIRMATION = "deliveryConfirmation";
        public static final String COLUMN_TASK_CHECK_WEIGHT = "checkWeight";
        public static final String COLUMN_TASK_DELIVERY_POST_OFFICE = "deliveryPostOffice";

        public static final String COLUMN_LINKED_BACKWARD_DELIVERY_JSON = "linkedBackwardDeliveryJson";

        public static final String COLUMN_TASK_UPDATE_TIME = "taskUpdateTime";

        public static final String COLUMN_TASK_KIT_ID = "taskKitId";
        public static final String COLUMN_SCHEDULED_DELIVERY_DATE = "scheduledDeliveryDate";
        public static final String COLUMN_TASK_PRIMARY_EW = "primaryEw";

        public static final String COLUMN_TASK_ADDRESS_ADDITIONAL_INFO = "taskAddressAdditionalInfo";
        public static final String COLUMN_TASK_LATITUDE = "taskLatitude";
        public static final String COLUMN_TASK_LONGITUDE = "taskLongitude";
        public static final String COLUMN_TASK_COLOR_TAG = "taskColorTag";
        /**
         * The stored string is taskorderSequence, with a lowercase o in the middle. Exact-match
         * lookups need this spelling.
         */
        public static final String COLUMN_TASK_ORDER_SEQUENCE = "taskorderSequence";

        /**
         * Unlike most columns, this string repeats the full constant name, including the COLUMN_
         * prefix. The three POSTOMAT_V3 strings below drop that prefix.
         */
        public static final String COLUMN_POSTOMAT_V3_ORDER_REF = "COLUMN_POSTOMAT_V3_ORDER_REF";
        public static final String COLUMN_POSTOMAT_V3 = "POSTOMAT_V3";
        public static final String COLUMN_POSTOMAT_V3_FLOW_STEP = "POSTOMAT_V3_FLOW_STEP";
        public static final String COLUMN_POSTOMAT_V3_FLOW_TYPE = "POSTOMAT_V3_FLOW_TYPE";

        public static final String COLUMN_SHELF_COMPARTMENS = "shelfCompartments";

        /**
         * These three strings match their constant names. COLUMN_ADDRESS, stored as
         * COLUMN_ADDRESS, is a separate column from COLUMN_TASK_ADDRESS, stored as taskAddress, so
         * the two can coexist in one row.
         */
        public static final String COLUMN_UPLOAD_CONFIRMATION_SENT = "COLUMN_UPLOAD_CONFIRMATION_SENT";
        public static final String COLUMN_ADDRESS = "COLUMN_ADDRESS";
        public static final String COLUMN_CLIENT_SIGNATURE_FILE_PATH = "COLUMN_CLIENT_SIGNATURE_FILE_PATH";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_TASK).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_TASK;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_TASK;

        /**
         * For "3", this produces .../tb_tms_tasks/3. Ids are encoded by appendPath, so a space
         * becomes %20 and getID decodes it back.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * The Integer overload works only for non-null values and always converts them in decimal.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns segment 1 unparsed. Converting it to a number, and handling non-numeric text, is
         * left to the caller.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Column strings here all start with group. The table has no task-id column declared in this
     * class.
     */
    public static abstract class TaskGroupTable implements BaseColumns {
        public static final String TB_TMS_GROUPS = "tb_tms_groups";
        public static final String COLUMN_GROUP = "groupGroup";
        public static final String COLUMN_GROUP_TIME_INTERVAL = "groupTimeInterval";
        public static final String COLUMN_GROUP_TYPE = "groupType";
        public static final String COLUMN_GROUP_IS_PAYMENT_CONFIRMATION = "groupPaymentConfirmation";
        public static final String COLUMN_GROUP_TASKS_IN_GROUP = "groupTasksInGroup";
        public static final String COLUMN_GROUP_ADDRESS = "groupAddress";
        /**
         * The stored string repeats the word Group, giving groupGroupSubgroup; use it as written.
         */
        public static final String COLUMN_GROUP_SUBGROUP = "groupGroupSubgroup";
        public static final String COLUMN_GROUP_INTERVAL_START = "groupIntervalStart";
        public static final String COLUMN_GROUP_INTERVAL_END = "groupIntervalEnd";
        public static final String COLUMN_GROUP_COLOR_TAG = "groupColorTag";
        public static final String COLUMN_GROUP_SEQUENCE = "groupSequence";
        public static final String COLUMN_GROUP_HAS_NOTES = "groupHasNotes";
        /**
         * The stored string is groupIsPlaned, which is not a mechanical copy of the constant name.
         */
        public static final String COLUMN_GROUP_IS_PLANNED = "groupIsPlaned";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_GROUPS).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_GROUPS;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_GROUPS;

        /**
         * For "9", this produces .../tb_tms_groups/9.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException through toString.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * For .../tb_tms_groups/9, returns "9". The bare CONTENT_URI throws
         * IndexOutOfBoundsException.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The table-name constant is called TB_TASK_RECIPIENT_DATA, but its string is
     * tb_tms_tasks_request_for_transportation, and that string is what goes into the URI and the
     * MIME types.
     */
    public static abstract class TaskRequestForTransportationTable implements BaseColumns {
        public static final String TB_TASK_RECIPIENT_DATA = "tb_tms_tasks_request_for_transportation";
        public static final String COLUMN_TASK_RECIPIENT_DATA_REQUEST_FOR_TRANSPORTATION_ID = "recipientDataRequestForTransportationId";
        public static final String COLUMN_TASK_RECIPIENT_DATA_TASK_ID = "recipientDataTaskId";
        public static final String COLUMN_TASK_RECIPIENT_DATA_ADDITIONAL_DATA = "recipientDataAdditionalData";
        public static final String COLUMN_TASK_RECIPIENT_DATA_SERIALIZED_DATA = "recipientDataSerializedData";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TASK_RECIPIENT_DATA).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TASK_RECIPIENT_DATA;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TASK_RECIPIENT_DATA;

        /**
         * Appends the id as the second path segment after the table name.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Non-null Integer values only; 4 becomes "4".
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Reads the segment after the table name. Later segments are ignored.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Declares three columns beside the inherited _ID. Its taskID string matches the column of the
     * same name in TaskTable and TaskCostTable.
     */
    public static abstract class TaskExchangeTable implements BaseColumns {
        public static final String TB_TMS_TASK_EXCHANGE = "tb_tms_tasks_exchange";
        public static final String COLUMN_TASK_ID = "taskID";
        public static final String COLUMN_TASK_CHANGE_TIME = "changeTime";
        public static final String COLUMN_TASK_IN_PROCESS = "inProcess";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_TASK_EXCHANGE).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_TASK_EXCHANGE;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_TASK_EXCHANGE;

        /**
         * For "21", this produces .../tb_tms_tasks_exchange/21.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException before delegation.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns "21" for the URI above, or throws IndexOutOfBoundsException when there is no id
         * segment.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Declares no columns and no buildUri, only the table name, URI, types and getID. A row URI
     * for it has to be formed as CONTENT_URI.buildUpon().appendPath(id).build() so that getID
     * finds the id at index 1.
     */
    public static abstract class TaskWithCost implements BaseColumns {
        public static final String TB_TMS_TASK_WITH_COST = "tb_tms_tasks_with_cost";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_TASK_WITH_COST).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_TASK_WITH_COST;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_TASK_WITH_COST;

        /**
         * Like the other tables, this reads segment 1 and throws IndexOutOfBoundsException on the
         * bare CONTENT_URI.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Most columns come in name and ID pairs, for city, address and counterparty. No relation
     * between them is declared here.
     */
    public static abstract class TaskPatternTable implements BaseColumns {
        public static final String TB_TMS_PATTERN = "tb_tms_tasks_pattern";

        public static final String COLUMN_PATTERN_ID = "patternId";
        public static final String COLUMN_PATTERN_CODE = "patternCode";
        public static final String COLUMN_PATTERN_DESCRIPTION = "patternDescription";
        public static final String COLUMN_PATTERN_CITY_NAME = "patternCityName";
        public static final String COLUMN_PATTERN_CITY_ID = "patternCityID";
        public static final String COLUMN_PATTERN_ADDRESS_NAME = "patternAddressName";
        public static final String COLUMN_PATTERN_ADDRESS_ID = "patternAddressID";
        public static final String COLUMN_PATTERN_COUNTERPARTY_NAME = "patternCounterPartyName";
        public static final String COLUMN_PATTERN_COUNTERPARTY_ID = "patternCounterPartyID";
        public static final String COLUMN_PATTERN_CONTACTPERSON_NAME = "patternContactPersonName";
        public static final String COLUMN_PATTERN_PHONENUMBER = "patternPhoneNumber";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_PATTERN).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_PATTERN;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_PATTERN;

        /**
         * For "2", this produces .../tb_tms_tasks_pattern/2.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Only non-null values are accepted; toString is called directly.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns the decoded id segment as text.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Uses short generic strings. number, type and status also appear as column strings in other
     * tables here, so joins need table qualification.
     */
    public static abstract class CourierCallTable implements BaseColumns {
        public static final String TB_TMS_CALL = "tb_tms_call";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_FILE_PATH = "filePath";
        public static final String COLUMN_REF = "ref";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TASK_TYPE = "taskType";
        public static final String COLUMN_CALL_START = "callStart";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_CALL).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_CALL;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_CALL;

        /**
         * For "5", this produces .../tb_tms_call/5.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns "5" for the URI above.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Its columns are snake_case, unlike the camelCase task tables.
     */
    public static abstract class ReasonsTable implements BaseColumns {
        public static final String TB_REASON = "tb_reason";
        public static final String COLUMN_REASON_UID = "reason_uid";
        public static final String COLUMN_REASON_NAME = "reason_name";
        public static final String COLUMN_REASON_FOR_DELIVERY = "reason_for_delivery";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_REASON).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_REASON;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_REASON;

        /**
         * For "1", this produces .../tb_reason/1.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Decimal conversion of a non-null value only.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Reads index 1 of the decoded path.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Holds an owner-uid column, but no foreign-key rule is declared in this class.
     */
    public static abstract class SubtypeOfReasonsTable implements BaseColumns {
        public static final String TB_SUBTYPE_REASON = "tb_subtype_reason";
        public static final String COLUMN_SUBTYPE_REASON_UID = "subtype_reason_uid";
        public static final String COLUMN_SUBTYPE_REASON_NAME = "subtype_reason_name";
        public static final String COLUMN_SUBTYPE_REASON_OWNER_UID = "subtype_reason_owner_uid";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_SUBTYPE_REASON).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_SUBTYPE_REASON;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_SUBTYPE_REASON;

        /**
         * For "8", this produces .../tb_subtype_reason/8.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Throws IndexOutOfBoundsException when the URI carries no id segment.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The table-name string is tb_tms_history_table. Its task_id string matches the one in
     * AttachedPhotoTable, CompletedTaskTable and ProblemTaskTable.
     */
    public static abstract class TmsHistoryTable implements BaseColumns {
        public static final String TB_TMS_HISTORY = "tb_tms_history_table";
        public static final String COLUMN_TASK_ID = "task_id";
        public static final String COLUMN_TASK_NUMBER = "task_number";
        public static final String COLUMN_TASK_ACTION = "task_action";
        public static final String COLUMN_TASK_TYPE = "task_type";
        public static final String COLUMN_TASK_DESCRIPTION = "task_description";
        public static final String COLUMN_TASK_TIME = "task_time";
        public static final String COLUMN_TASK_CHANGES = "task_changes";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_TMS_HISTORY).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_TMS_HISTORY;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_TMS_HISTORY;

        /**
         * For "11", this produces .../tb_tms_history_table/11.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Only non-null values are accepted.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns "11" for the URI above.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Shares the type and status strings with CourierCallTable, and unique_id with
     * RfTInternetDocument.
     */
    public static abstract class AttachedPhotoTable implements BaseColumns {
        public static final String TB_ATTACHED_PHOTO = "tb_attached_photo";
        public static final String COLUMN_PHOTO_URI = "photo_uri";
        public static final String COLUMN_TASK_ID = "task_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_UNIQUE_ID = "unique_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_ATTACHED_PHOTO).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_ATTACHED_PHOTO;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_ATTACHED_PHOTO;

        /**
         * The id segment is encoded by appendPath.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns the decoded id segment.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Its document_number string also appears in RfTInternetDocument.
     */
    public static abstract class CompletedTaskTable implements BaseColumns {
        public static final String TB_COMPLETED_TASK = "tb_completed_task";
        public static final String COLUMN_TASK_ID = "task_id";
        public static final String COLUMN_SERVICE_SUM = "service_sum";
        public static final String COLUMN_STORAGE_SUM = "storage_sum";
        public static final String COLUMN_OTHER_SUM_GP = "other_sum_gp";
        public static final String COLUMN_OTHER_SUM_KO = "other_sum_ko";
        public static final String COLUMN_CARD_PAYMENT = "card_payment";
        public static final String COLUMN_DOCUMENT_NUMBER = "document_number";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_COMPLETED_TASK).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_COMPLETED_TASK;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_COMPLETED_TASK;

        /**
         * For "6", this produces .../tb_completed_task/6.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Decimal conversion of a non-null value.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Reads segment 1 and ignores any later segments.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * COLUMN_EW_NUMBER is stored as plain number, the same string as in CourierCallTable and
     * RfTInfo.
     */
    public static abstract class EwBasedAndRequest implements BaseColumns {
        public static final String TB_EW_BASED_AND_REQUEST = "tb_ew_based_and_request";
        public static final String COLUMN_EW_NUMBER = "number";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_JSON = "json";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_EW_BASED_AND_REQUEST).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_EW_BASED_AND_REQUEST;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_EW_BASED_AND_REQUEST;

        /**
         * Appends the id as the second segment.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Throws IndexOutOfBoundsException without an id segment.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Has the largest number of document columns among the RfT tables. Two of its strings are also
     * used by ProblemTaskTable under different Java names.
     */
    public static abstract class RfTInternetDocument implements BaseColumns {
        public static final String TB_RFT_INTERNET_DOCUMENT = "tb_rft_internet_document";
        public static final String COLUMN_PARENT_ID = "parent_id";
        public static final String COLUMN_CARGO_TYPE = "cargo_type";
        public static final String COLUMN_COUNTER_PARTY = "counter_party";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_CONTACT_PERSON = "contact_person";
        public static final String COLUMN_WEIGHT = "weight";
        public static final String COLUMN_CAN_BE_PRINTED = "can_be_printed";
        /**
         * Same string as ProblemTaskTable.COLUMN_TASK_VD_DESCRIPTION_TYPE_LIST_JSON, so a query
         * across both tables must qualify it.
         */
        public static final String COLUMN_TASK_VD_DESCRIPTION_TYPE_LIST_JSON = "VD_DESCRIPTION_TYPE_LIST_JSON";
        public static final String COLUMN_TRANSACTION_ID = "transaction_id";
        public static final String COLUMN_TRANSACTION_SN = "transaction_sn";
        public static final String COLUMN_MPOS_RECEIPT = "mpos_receipt";
        public static final String COLUMN_AUTO_CREATE_ERROR = "auto_create_error";
        public static final String COLUMN_DOCUMENT_WEIGHT = "document_weight";
        public static final String COLUMN_DOCUMENT_SEATS_AMOUNT = "document_seats_amount";
        public static final String COLUMN_DOCUMENT_PAID_STATUS = "document_paid_status";
        public static final String COLUMN_DOCUMENT_NUMBER = "document_number";
        /**
         * Same string as the upper-case payment request column in ProblemTaskTable.
         */
        public static final String COLUMN_PAYMENT_NOVAPAY_REQUEST_JSON = "NOVAPAY_REQUEST_JSON";
        public static final String COLUMN_DOCUMENT_MARKING_FILE_JSON = "document_marking_file_json";
        public static final String COLUMN_DOCUMENT_MARKING_FILES_COUNT = "document_marking_files_count";
        public static final String COLUMN_DOCUMENT_EW_JSON = "document_ew_json";
        public static final String COLUMN_DOCUMENT_EW_REF_ID = "document_ew_ref_id";
        public static final String COLUMN_UNIQUE_ID = "unique_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_RFT_INTERNET_DOCUMENT).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_RFT_INTERNET_DOCUMENT;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_RFT_INTERNET_DOCUMENT;

        /**
         * For "12", this produces .../tb_rft_internet_document/12.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Only non-null values are accepted.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns "12" for the URI above.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Declares two columns besides _ID, and shares the parent_id string with RfTInternetDocument.
     */
    public static abstract class RfTExpressWaybill implements BaseColumns {
        public static final String TB_RFT_EXPRESS_WAYBILL = "tb_rft_express_waybill";
        public static final String COLUMN_JSON_DATA = "json_data";
        public static final String COLUMN_PARENT_ID = "parent_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_RFT_EXPRESS_WAYBILL).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_RFT_EXPRESS_WAYBILL;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_RFT_EXPRESS_WAYBILL;

        /**
         * Appends one encoded segment.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Reads the second decoded segment.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Its column strings use a sender_ prefix, except number and count_id.
     */
    public static abstract class RfTInfo implements BaseColumns {
        public static final String TB_RFT_INFO = "tb_rft_info";
        public static final String COLUMN_SENDER_SETTLEMENT = "sender_settlement";
        public static final String COLUMN_SENDER_ADDRESS = "sender_address";
        public static final String COLUMN_SENDER_COUNTER_PARTY = "sender_counter_party";
        public static final String COLUMN_SENDER_NAME = "sender_name";
        public static final String COLUMN_SENDER_PHONE = "sender_phone";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_COUNT_ID = "count_id";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_RFT_INFO).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_RFT_INFO;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_RFT_INFO;

        /**
         * For "1", this produces .../tb_rft_info/1.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Decimal conversion of a non-null value.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns "1" for the URI above.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Three Java names here lack the mpos part that their strings contain, for example
     * COLUMN_TASK_ADDRESS is stored as task_mpos_address.
     */
    public static abstract class ProblemTaskTable implements BaseColumns {
        public static final String TB_PROBLEM_TASK = "tb_problem_task";
        public static final String COLUMN_TASK_ID = "task_id";
        public static final String COLUMN_TASK_STATUS = "task_status";
        public static final String COLUMN_TASK_DOCUMENT_NUMBER = "task_document_number";
        public static final String COLUMN_TASK_STORAGE_SUM = "task_storage_sum";
        public static final String COLUMN_TASK_SERVICE_SUM = "task_service_sum";
        public static final String COLUMN_TASK_OTHER_SUM = "task_other_sum";
        public static final String COLUMN_TASK_ALL_SUM = "task_all_sum";
        public static final String COLUMN_TASK_IS_CARD_PAYMENT = "task_card_payment";

        public static final String COLUMN_TASK_MODE = "task_mode";

        public static final String COLUMN_TASK_MPOS_TRANSACTION_ID = "task_mpos_transaction_id";
        public static final String COLUMN_TASK_MPOS_TRANSACTION_SN = "task_mpos_transaction_sn";
        public static final String COLUMN_TASK_MPOS_RECEIPT = "task_mpos_receipt";
        public static final String COLUMN_TASK_IS_PAYMENT_CONFIRMATION = "task_payment_confirmation";
        public static final String COLUMN_TASK_COUNTER_PARTY = "task_mpos_counter_party";
        public static final String COLUMN_TASK_ADDRESS = "task_mpos_address";
        public static final String COLUMN_TASK_CONTACT_PERSON = "task_mpos_contact_person";

        public static final String COLUMN_TASK_DELIVERY_CONFIRMATION_JSON = "task_delivery_confirmation_json";

        public static final String COLUMN_TASK_VD_DESCRIPTION_TYPE_LIST_JSON = "VD_DESCRIPTION_TYPE_LIST_JSON";

        public static final String COLUMN_TASK_IS_PAYMENT_CONTROL = "task_is_payment_control";
        public static final String COLUMN_TASK_PAYMENT_NOVAPAY_REQUEST_JSON = "NOVAPAY_REQUEST_JSON";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_PROBLEM_TASK).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_PROBLEM_TASK;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_PROBLEM_TASK;

        /**
         * For "30", this produces .../tb_problem_task/30.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Throws IndexOutOfBoundsException on the bare CONTENT_URI.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Holds only a flag column and a value column beside _ID.
     */
    public static abstract class NameMiddlenameTable implements BaseColumns {
        public static final String TB_NAME_MIDDLENAME = "tb_name_middlename";
        public static final String COLUMN_IS_NAME = "isName";
        public static final String COLUMN_VALUE = "value";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_NAME_MIDDLENAME).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_NAME_MIDDLENAME;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_NAME_MIDDLENAME;

        /**
         * Appends the id as one segment.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Only non-null values are accepted.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns the decoded id segment as text.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * All its column strings start with paymentHistory.
     */
    public static abstract class PaymentHistoryTable implements BaseColumns {
        public static final String TB_PAYMENT_HISTORY = "tb_payment_history";

        public static final String COLUMN_PAYMENT_HISTORY_BARCODE = "paymentHistoryBarcode";
        public static final String COLUMN_PAYMENT_HISTORY_PAYMENT_DOCUMENT_NAME = "paymentHistoryDocumentName";
        public static final String COLUMN_PAYMENT_HISTORY_PAYMENT_DOCUMENT_ID = "paymentHistoryDocumentId";
        public static final String COLUMN_PAYMENT_HISTORY_AMOUNT = "paymentHistoryAmount";
        public static final String COLUMN_PAYMENT_HISTORY_TAX_GROUP = "paymentHistoryTaxGroup";
        public static final String COLUMN_PAYMENT_HISTORY_DATE = "paymentHistoryDate";
        public static final String COLUMN_PAYMENT_HISTORY_BILL_NUMBER = "paymentHistoryBillNumber";
        public static final String COLUMN_PAYMENT_HISTORY_EW_REF = "paymentHistoryEwRef";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_PAYMENT_HISTORY).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_PAYMENT_HISTORY;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_PAYMENT_HISTORY;

        /**
         * For "40", this produces .../tb_payment_history/40.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * A null argument throws NullPointerException.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Returns "40" for the URI above.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Pairs a serialized-data column with an additional-data column, the same shape as
     * TaskRequestForTransportationTable, but with different strings.
     */
    public static abstract class ProblemSyncTable implements BaseColumns {
        public static final String TB_PROBLEM_SYNC = "tb_problem_sync";
        public static final String COLUMN_PROBLEM_SYNC_UNIQUE_ID = "problemSyncUniqueId";
        public static final String COLUMN_PROBLEM_SYNC_TYPE = "problemSyncType";
        public static final String COLUMN_PROBLEM_SYNC_ENTRY_ID = "problemSyncEntryId";
        public static final String COLUMN_PROBLEM_SYNC_SERIALIZED_DATA = "problemSyncSerializedData";
        public static final String COLUMN_PROBLEM_SYNC_ADDITIONAL_DATA = "problemSyncAdditionalData";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TB_PROBLEM_SYNC).build();
        public static final String CONTENT_TYPE = PATH_VND_DIR + TB_PROBLEM_SYNC;
        public static final String CONTENT_ITEM_TYPE = PATH_VND_ITEM + TB_PROBLEM_SYNC;

        /**
         * For "2", this produces .../tb_problem_sync/2.
         */
        public static Uri buildUri(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Decimal conversion of a non-null value only.
         */
        public static Uri buildUri(final Integer id) {
            return buildUri(id.toString());
        }

        /**
         * Reads index 1 of the decoded segments and throws IndexOutOfBoundsException when only the
         * table segment is present.
         */
        public static String getID(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}

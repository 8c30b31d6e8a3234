/*
 * Defines and versions the app's local SQLite schema of 21 tables through an Android
 * SQLiteOpenHelper. Each table's CREATE statement is built once, as a static string, by joining
 * small SQL fragments. onCreate runs all of these statements when the database file is first
 * created. When the stored version is lower than DATABASE_VERSION, onUpgrade drops every one of
 * those tables, passes a set of keys to SharedPreferencesManager.remove, and calls onCreate again.
 * Any upgrade therefore discards all stored rows and rebuilds the same empty schema; no statement
 * declares a foreign key, so the order of creates and drops carries no dependency.
 */
package np.ua.awis_mobile.storage.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import np.ua.awis_mobile.util.SharedPreferencesManager;

/**
 * SQLiteOpenHelper opens the file lazily, only when a caller first asks for a readable or writable
 * database. It then runs onCreate or onUpgrade inside a transaction that it opens itself. If a
 * statement fails, that transaction rolls back and the stored version is left unchanged.
 */
public class AddressHelper extends SQLiteOpenHelper {

    /**
     * Type and constraint fragments begin with a space, so they can be appended directly after a
     * column name. Column definitions are joined with COMMA, and the list is closed with
     * QUOTE_RIGHT.
     */
    private static final String NOT_NULL = " NOT NULL";
    /**
     * Appended after INTEGER and NOT NULL, this makes _id an INTEGER PRIMARY KEY, which SQLite
     * treats as an alias for the rowid. That is the only column type SQLite allows AUTOINCREMENT
     * on. With it, ids of deleted rows are not reused while the table exists.
     */
    private static final String PRIMARY_INCREMENT = " PRIMARY KEY AUTOINCREMENT";
    private static final String QUOTE_RIGHT = ")";
    private static final String CREATE_TABLE_IF_NOT_EXIST = "CREATE TABLE if not exists ";
    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
    private static final String INTEGER = " INTEGER";
    private static final String TEXT = " TEXT";
    private static final String REAL = " REAL";
    private static final String UNIQUE = " UNIQUE";
    /**
     * Its leading space separates the column list from the table name, giving for example
     * "tb_reason (".
     */
    private static final String QUOTE_LEFT = " (";
    private static final String COMMA = ", ";
    /**
     * Handed to the superclass as the file name, so every AddressHelper instance opens the same
     * database file.
     */
    public static final String DATABASE_NAME = "awis_base.db";
    /**
     * Raising this number is the only trigger for onUpgrade: an installed database at any lower
     * version, for example 343, has all its tables dropped and recreated empty on the next open. A
     * change to the strings below reaches existing installs only if this value is raised, because
     * CREATE TABLE if not exists leaves an existing table as it is. Lowering the value makes
     * SQLiteOpenHelper call onDowngrade instead, which this class does not override; the library's
     * default throws.
     */
    private static final int DATABASE_VERSION = 344;
    /**
     * Written with a literal prefix instead of CREATE_TABLE_IF_NOT_EXIST, but the text is the
     * same. Every table starts with the same _id column, which reads "_id INTEGER NOT NULL PRIMARY
     * KEY AUTOINCREMENT" once concatenated.
     */
    private static final String CREATE_TABLE_CARGO_DESCRIPTION = "CREATE TABLE if not exists " + "tb_cargodescription" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "cargo_description_ref" + TEXT + NOT_NULL + COMMA +
            "cargo_description_name" + TEXT + NOT_NULL +
            QUOTE_RIGHT;
    /**
     * taskID is the only UNIQUE column, so a second insert with an existing taskID is rejected
     * unless the caller chooses a conflict strategy such as replace. primaryEw gets 1 when an
     * insert leaves it out. Columns without NOT NULL become NULL when omitted. The upper-case
     * entries are literal column names, spelled exactly as they appear.
     */
    private static final String CREATE_TABLE_TASK = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_tasks" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "taskShiftNumber" + TEXT + NOT_NULL + COMMA +
            "taskID" + TEXT + NOT_NULL + UNIQUE + COMMA +
            "taskType" + TEXT + NOT_NULL + COMMA +
            "taskDocumentNumber" + TEXT + NOT_NULL + COMMA +
            "taskPlacesAmount" + INTEGER + NOT_NULL + COMMA +
            "taskWeight" + REAL + NOT_NULL + COMMA +
            "taskPhone" + TEXT + NOT_NULL + COMMA +
            "taskContactName" + TEXT + NOT_NULL + COMMA +
            "taskAddress" + TEXT + NOT_NULL + COMMA +
            "taskAddressAdditionalInfo" + TEXT + COMMA +
            "taskCompletionDate" + INTEGER + COMMA +
            "taskStatus" + TEXT + NOT_NULL + COMMA +
            "taskDispatcher" + TEXT + COMMA +
            "taskCounterparty" + TEXT + COMMA +
            "taskNote" + TEXT + COMMA +
            "taskVersion" + INTEGER + COMMA +
            "taskIntervalEnd" + INTEGER + COMMA +
            "taskIntervalStart" + INTEGER + COMMA +
            "taskAnnotation" + TEXT + COMMA +
            "taskorderSequence" + INTEGER + COMMA +
            "taskGroupID" + INTEGER + COMMA +
            "taskColorTag" + INTEGER + COMMA +
            "taskDocumentRef" + TEXT + COMMA +
            "taskKitId" + TEXT + COMMA +
            "taskUpdateTime" + INTEGER + COMMA +
            "taskCourierNote" + TEXT + COMMA +
            "taskLatitude" + REAL + COMMA +
            "taskLongitude" + REAL + COMMA +
            "taskMapOrder" + INTEGER + COMMA +
            "taskPaidStatus" + INTEGER + COMMA +
            "taskPaidStatusTime" + INTEGER + COMMA +
            "deliveryPostOffice" + TEXT + COMMA +
            "primaryEw" + INTEGER + " DEFAULT 1" + COMMA +
            "deliveryConfirmation" + INTEGER + COMMA +
            "dispatcherChange" + INTEGER + COMMA +
            "operatorStatusChange" + INTEGER + COMMA +
            "carCall" + INTEGER + COMMA +
            "checkWeight" + REAL + COMMA +
            "scheduledDeliveryDate" + INTEGER + COMMA +
            "shelfCompartments" + TEXT + COMMA +
            "linkedBackwardDeliveryJson" + TEXT + COMMA +
            "COLUMN_CLIENT_SIGNATURE_FILE_PATH" + TEXT + COMMA +
            "COLUMN_POSTOMAT_V3_ORDER_REF" + TEXT + COMMA +
            "POSTOMAT_V3" + INTEGER + COMMA +
            "POSTOMAT_V3_FLOW_TYPE" + TEXT + COMMA +
            "POSTOMAT_V3_FLOW_STEP" + TEXT + COMMA +
            "COLUMN_UPLOAD_CONFIRMATION_SENT" + INTEGER + COMMA +
            "COLUMN_ADDRESS" + TEXT +
            QUOTE_RIGHT;

    /**
     * Uniqueness here is on taskDocumentNumber, not taskID. One taskID can therefore own several
     * cost rows, as long as each has its own document number, while a repeated document number is
     * rejected. taskUseInExchange is stored as 1 when an insert omits it.
     */
    private static final String CREATE_TABLE_TASK_COST = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_task_cost" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "taskID" + TEXT + NOT_NULL + COMMA +
            "taskDocumentNumber" + TEXT + NOT_NULL + UNIQUE + COMMA +
            "taskPaymentMethod" + TEXT + COMMA +
            "taskPayerType" + TEXT + COMMA +
            "taskBackwardDeliveryPayerType" + TEXT + COMMA +
            "taskBackwardDeliveryCargoType1" + TEXT + COMMA +
            "taskBackwardDeliveryDescription1" + TEXT + COMMA +
            "taskBackwardDeliveryCargoType2" + TEXT + COMMA +
            "taskBackwardDeliveryDescription2" + TEXT + COMMA +
            "taskDocumentCost" + REAL + COMMA +
            "taskCost" + REAL + COMMA +
            "taskBackwardDeliveryCost" + REAL + COMMA +
            "taskBackwardDeliveryValuablePapersSumCommission" + REAL + COMMA +
            "taskBackwardDeliverySum" + REAL + COMMA +
            "taskAfterPaymentOnGoodsCost" + REAL + COMMA +
            "taskSaturdayDelivery" + INTEGER + COMMA +
            "taskPalletizing" + INTEGER + COMMA +
            "taskPalletsAmount" + INTEGER + COMMA +
            "taskDowntime" + INTEGER + COMMA +
            "taskCarCall" + INTEGER + COMMA +
            "taskCarCallTime" + INTEGER + COMMA +
            "taskNumberOfFloorsLifting" + INTEGER + COMMA +
            "taskNumberOfFloorDescent" + INTEGER + COMMA +
            "taskElevatorSender" + INTEGER + COMMA +
            "taskIsElevator" + INTEGER + COMMA +
            "taskDeliveryByHand" + INTEGER + COMMA +
            "taskPickAttorney" + INTEGER + COMMA +
            "taskAmountOfUnitsForwarding" + INTEGER + COMMA +
            "taskSameDayDelivery" + INTEGER + COMMA +
            "taskFillingWarranty" + INTEGER + COMMA +
            "taskIsInternationalDelivery" + INTEGER + COMMA +
            "taskIsPaymentConfirmation" + INTEGER + COMMA +
            "taskIsIssueByDocuments" + INTEGER + COMMA +
            "ownerDocumentId" + TEXT + COMMA +
            "taskAttachedNumbers" + TEXT + COMMA +
            "taskUseInExchange" + INTEGER + " DEFAULT 1" + COMMA +
            "storageSum" + REAL + COMMA +
            "paymentDocumentCost" + REAL + COMMA +
            "paymentStorageSum" + REAL + COMMA +
            "paymentAfterPayment" + REAL + COMMA +
            "primaryEwRefId" + TEXT + COMMA +
            "documentRefId" + TEXT + COMMA +
            "ownerDocumentType" + TEXT + COMMA +
            "seatsAmount" + INTEGER + COMMA +
            "paymentForAfterPayment" + INTEGER + COMMA +
            "paymentForServices" + INTEGER + COMMA +
            "pairedTaskCostDocumentNumbers" + TEXT + COMMA +
            "hasCargoReturn" + INTEGER + COMMA +
            "backwardDeliveryRefIdListJson" + TEXT + COMMA +
            "RENTAL_PACKAGING" + INTEGER +
            QUOTE_RIGHT;

    /**
     * Once concatenated this reads: CREATE TABLE if not exists tb_tms_tasks_exchange (_id INTEGER
     * NOT NULL PRIMARY KEY AUTOINCREMENT, taskID TEXT NOT NULL UNIQUE, changeTime TEXT, inProcess
     * INTEGER). The UNIQUE taskID allows at most one row per task. changeTime has TEXT affinity,
     * so comparisons on it are string comparisons.
     */
    private static final String CREATE_TABLE_TMS_TASK_EXCHANGE = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_tasks_exchange" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "taskID" + TEXT + NOT_NULL + UNIQUE + COMMA +
            "changeTime" + TEXT + COMMA +
            "inProcess" + INTEGER +
            QUOTE_RIGHT;

    /**
     * reason_uid has no UNIQUE constraint, so nothing in the schema stops the same uid from being
     * stored twice as two rows. All three text-bearing columns except reason_for_delivery are
     * required.
     */
    private static final String CREATE_TABLE_REASONS = CREATE_TABLE_IF_NOT_EXIST + "tb_reason" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "reason_uid" + TEXT + NOT_NULL + COMMA +
            "reason_name" + TEXT + NOT_NULL + COMMA +
            "reason_for_delivery" + INTEGER +
            QUOTE_RIGHT;

    /**
     * None of the uid columns is UNIQUE. All three text columns are NOT NULL, so an insert that
     * leaves out any of them is rejected.
     */
    private static final String CREATE_TABLE_SUBTYPE_OF_REASONS = CREATE_TABLE_IF_NOT_EXIST + "tb_subtype_reason" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "subtype_reason_uid" + TEXT + NOT_NULL + COMMA +
            "subtype_reason_owner_uid" + TEXT + NOT_NULL + COMMA +
            "subtype_reason_name" + TEXT + NOT_NULL +
            QUOTE_RIGHT;

    /**
     * groupAddress is the only NOT NULL column; every other column may be omitted and is then
     * stored as NULL. No column is UNIQUE, so identical groups can coexist, each with its own _id.
     */
    private static final String CREATE_TABLE_GROUPS = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_groups" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "groupGroup" + INTEGER + COMMA +
            "groupGroupSubgroup" + INTEGER + COMMA +
            "groupSequence" + INTEGER + COMMA +
            "groupAddress" + TEXT + NOT_NULL + COMMA +
            "groupIntervalStart" + INTEGER + COMMA +
            "groupIntervalEnd" + INTEGER + COMMA +
            "groupTasksInGroup" + INTEGER + COMMA +
            "groupColorTag" + INTEGER + COMMA +
            "groupPaymentConfirmation" + INTEGER + COMMA +
            "groupType" + TEXT + COMMA +
            "groupHasNotes" + INTEGER + COMMA +
            "groupTimeInterval" + TEXT + COMMA +
            "groupIsPlaned" + INTEGER +
            QUOTE_RIGHT;

    /**
     * patternId is UNIQUE but nullable. SQLite treats NULLs as distinct, so any number of rows
     * without an id may exist, while two rows with the same non-null id cannot.
     */
    private static final String CREATE_TABLE_TMS_TASK_PATTERN = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_tasks_pattern" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "patternId" + TEXT + UNIQUE + COMMA +
            "patternCode" + TEXT + COMMA +
            "patternDescription" + TEXT + COMMA +
            "patternPhoneNumber" + TEXT + COMMA +
            "patternCounterPartyID" + TEXT + COMMA +
            "patternCounterPartyName" + TEXT + COMMA +
            "patternCityID" + TEXT + COMMA +
            "patternCityName" + TEXT + COMMA +
            "patternAddressID" + TEXT + COMMA +
            "patternAddressName" + TEXT + COMMA +
            "patternContactPersonName" + TEXT +
            QUOTE_RIGHT;

    /**
     * No column besides _id carries a constraint. Repeated numbers or refs are therefore stored as
     * separate rows, and any column may be NULL.
     */
    private static final String CREATE_TABLE_COURIER_CALL = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_call" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "number" + TEXT + COMMA +
            "type" + TEXT + COMMA +
            "status" + TEXT + COMMA +
            "filePath" + TEXT + COMMA +
            "callStart" + INTEGER + COMMA +
            "duration" + INTEGER + COMMA +
            "ref" + TEXT + COMMA +
            "taskType" + TEXT +
            QUOTE_RIGHT;

    /**
     * isName is an unconstrained INTEGER column, so any integer or NULL is accepted.
     */
    private static final String CREATE_TABLE_NAME_MIDDLENAME = CREATE_TABLE_IF_NOT_EXIST + "tb_name_middlename" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "value" + TEXT + COMMA +
            "isName" + INTEGER +
            QUOTE_RIGHT;

    /**
     * The last four columns are declared without a type. SQLite accepts this and gives them BLOB
     * affinity, so values are stored exactly as bound with no conversion: a number stays a number
     * and a string stays a string.
     */
    private static final String CREATE_TABLE_PAYMENT_HISTORY = CREATE_TABLE_IF_NOT_EXIST + "tb_payment_history" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "paymentHistoryDate" + INTEGER + COMMA +
            "paymentHistoryBarcode" + TEXT + COMMA +
            "paymentHistoryEwRef" + TEXT + COMMA +
            "paymentHistoryAmount" + REAL + COMMA +
            "paymentHistoryDocumentId" + COMMA +
            "paymentHistoryDocumentName" + COMMA +
            "paymentHistoryBillNumber" + COMMA +
            "paymentHistoryTaxGroup" +
            QUOTE_RIGHT;

    /**
     * Both identifiers are UNIQUE and NOT NULL, so each request id and each task id can appear in
     * at most one row. A second row repeating either id is rejected, even if the other id differs.
     */
    private static final String CREATE_TABLE_RECIPIENT_DATA = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_tasks_request_for_transportation" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "recipientDataRequestForTransportationId" + TEXT + NOT_NULL + UNIQUE + COMMA +
            "recipientDataTaskId" + TEXT + NOT_NULL + UNIQUE + COMMA +
            "recipientDataSerializedData" + TEXT + NOT_NULL + COMMA +
            "recipientDataAdditionalData" + TEXT +
            QUOTE_RIGHT;

    /**
     * problemSyncUniqueId is UNIQUE but may be NULL. Type, serialized data and additional data are
     * all required, so an insert with a NULL in any of those three fails, while problemSyncEntryId
     * may be NULL.
     */
    private static final String CREATE_TABLE_PROBLEM_SYNC = CREATE_TABLE_IF_NOT_EXIST + "tb_problem_sync" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "problemSyncUniqueId" + TEXT + UNIQUE + COMMA +
            "problemSyncEntryId" + TEXT + COMMA +
            "problemSyncType" + TEXT + NOT_NULL + COMMA +
            "problemSyncSerializedData" + TEXT + NOT_NULL + COMMA +
            "problemSyncAdditionalData" + TEXT + NOT_NULL +
            QUOTE_RIGHT;

    /**
     * No column is constrained beyond _id. task_time has TEXT affinity, so ordering by it compares
     * strings, not numbers.
     */
    private static final String CREATE_TABLE_TMS_HISTORY = CREATE_TABLE_IF_NOT_EXIST + "tb_tms_history_table" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "task_time" + TEXT + COMMA +
            "task_id" + TEXT + COMMA +
            "task_number" + TEXT + COMMA +
            "task_action" + TEXT + COMMA +
            "task_type" + TEXT + COMMA +
            "task_changes" + TEXT + COMMA +
            "task_description" + TEXT +
            QUOTE_RIGHT;

    /**
     * unique_id is the only UNIQUE column and is nullable. Rows without it never collide, while a
     * repeated non-null value is rejected.
     */
    private static final String CREATE_TABLE_ATTACHED_PHOTO = CREATE_TABLE_IF_NOT_EXIST + "tb_attached_photo" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "unique_id" + TEXT + UNIQUE + COMMA +
            "task_id" + TEXT + COMMA +
            "photo_uri" + TEXT + COMMA +
            "status" + TEXT + COMMA +
            "type" + TEXT +
            QUOTE_RIGHT;

    /**
     * Both task_id and document_number are UNIQUE, so a row that matches an existing one on either
     * column is rejected. Each task and each document number thus maps to at most one row.
     */
    private static final String CREATE_TABLE_COMPLETED_TASK = CREATE_TABLE_IF_NOT_EXIST + "tb_completed_task" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "task_id" + TEXT + UNIQUE + COMMA +
            "document_number" + TEXT + UNIQUE + COMMA +
            "service_sum" + REAL + COMMA +
            "storage_sum" + REAL + COMMA +
            "other_sum_gp" + REAL + COMMA +
            "other_sum_ko" + REAL + COMMA +
            "card_payment" + INTEGER +
            QUOTE_RIGHT;

    /**
     * Only task_id is UNIQUE, so task_document_number may repeat across rows. The last two columns
     * have the same names as columns in tb_rft_internet_document, but they are independent columns
     * of a separate table.
     */
    private static final String CREATE_TABLE_PROBLEM_TASK = CREATE_TABLE_IF_NOT_EXIST + "tb_problem_task" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "task_id" + TEXT + UNIQUE + COMMA +
            "task_document_number" + TEXT + COMMA +
            "task_mode" + INTEGER + COMMA +
            "task_all_sum" + REAL + COMMA +
            "task_service_sum" + REAL + COMMA +
            "task_storage_sum" + REAL + COMMA +
            "task_other_sum" + REAL + COMMA +
            "task_is_payment_control" + INTEGER + COMMA +
            "task_status" + TEXT + COMMA +
            "task_mpos_receipt" + TEXT + COMMA +
            "task_mpos_transaction_id" + TEXT + COMMA +
            "task_mpos_transaction_sn" + TEXT + COMMA +
            "task_mpos_address" + TEXT + COMMA +
            "task_mpos_counter_party" + TEXT + COMMA +
            "task_mpos_contact_person" + TEXT + COMMA +
            "task_delivery_confirmation_json" + TEXT + COMMA +
            "task_payment_confirmation" + INTEGER + COMMA +
            "task_card_payment" + INTEGER + COMMA +
            "NOVAPAY_REQUEST_JSON" + TEXT + COMMA +
            "VD_DESCRIPTION_TYPE_LIST_JSON" + TEXT
            + QUOTE_RIGHT;

    /**
     * unique_id is UNIQUE, while parent_id is unconstrained, so many rows can share one parent_id
     * value.
     */
    private static final String CREATE_TABLE_RFT_INTERNET_DOCUMENT = CREATE_TABLE_IF_NOT_EXIST + "tb_rft_internet_document" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "unique_id" + TEXT + UNIQUE + COMMA +
            "parent_id" + TEXT + COMMA +
            "document_number" + TEXT + COMMA +
            "document_ew_ref_id" + TEXT + COMMA +
            "document_ew_json" + TEXT + COMMA +
            "document_marking_files_count" + INTEGER + COMMA +
            "document_marking_file_json" + TEXT + COMMA +
            "document_paid_status" + INTEGER + COMMA +
            "auto_create_error" + TEXT + COMMA +
            "transaction_id" + TEXT + COMMA +
            "transaction_sn" + TEXT + COMMA +
            "mpos_receipt" + TEXT + COMMA +
            "document_seats_amount" + INTEGER + COMMA +
            "document_weight" + REAL + COMMA +
            "address" + TEXT + COMMA +
            "counter_party" + TEXT + COMMA +
            "contact_person" + TEXT + COMMA +
            "phone" + TEXT + COMMA +
            "cargo_type" + TEXT + COMMA +
            "can_be_printed" + INTEGER + COMMA +
            "NOVAPAY_REQUEST_JSON" + TEXT + COMMA +
            "VD_DESCRIPTION_TYPE_LIST_JSON" + TEXT
            + QUOTE_RIGHT;

    /**
     * Each row holds only a parent_id and JSON text, and neither is UNIQUE, so several rows may
     * share one parent_id.
     */
    private static final String CREATE_TABLE_RFT_EXPRESS_WAYBILL = CREATE_TABLE_IF_NOT_EXIST + "tb_rft_express_waybill" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "parent_id" + TEXT + COMMA +
            "json_data" + TEXT +
            QUOTE_RIGHT;

    /**
     * number is UNIQUE and nullable; the other columns are unconstrained text.
     */
    private static final String CREATE_TABLE_RFT_INFO = CREATE_TABLE_IF_NOT_EXIST + "tb_rft_info" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "number" + TEXT + UNIQUE + COMMA +
            "sender_settlement" + TEXT + COMMA +
            "sender_address" + TEXT + COMMA +
            "sender_counter_party" + TEXT + COMMA +
            "sender_name" + TEXT + COMMA +
            "sender_phone" + TEXT + COMMA +
            "count_id" + TEXT
            + QUOTE_RIGHT;

    /**
     * No constraint beyond _id, so the same number and type pair can be stored more than once.
     */
    private static final String CREATE_TABLE_EW_BASED_AND_REQUEST = CREATE_TABLE_IF_NOT_EXIST + "tb_ew_based_and_request" + QUOTE_LEFT +
            "_id" + INTEGER + NOT_NULL + PRIMARY_INCREMENT + COMMA +
            "number" + TEXT + COMMA +
            "type" + TEXT + COMMA +
            "json" + TEXT
            + QUOTE_RIGHT;

    /**
     * Set once in the constructor and held for the helper's lifetime.
     */
    private final Context mContext;

    /**
     * The superclass call only records the name and version; the file is created or upgraded on
     * first open, not here. Passing null as the cursor factory makes queries return SQLite's
     * default cursors.
     */
    public AddressHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    // onCreate method is called for once when database created
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        db.execSQL(CREATE_TABLE_CARGO_DESCRIPTION);
        // A new table needs both a statement here and a matching drop in onUpgrade. Without the
        // drop, an upgrade keeps the old table, rows and column layout, because if not exists
        // skips it.
        db.execSQL(CREATE_TABLE_TASK);
        db.execSQL(CREATE_TABLE_TASK_COST);
        db.execSQL(CREATE_TABLE_TMS_TASK_EXCHANGE);
        db.execSQL(CREATE_TABLE_REASONS);
        db.execSQL(CREATE_TABLE_SUBTYPE_OF_REASONS);
        db.execSQL(CREATE_TABLE_GROUPS);
        db.execSQL(CREATE_TABLE_TMS_TASK_PATTERN);
        db.execSQL(CREATE_TABLE_COURIER_CALL);
        db.execSQL(CREATE_TABLE_PAYMENT_HISTORY);
        db.execSQL(CREATE_TABLE_RECIPIENT_DATA);
        db.execSQL(CREATE_TABLE_PROBLEM_SYNC);
        db.execSQL(CREATE_TABLE_NAME_MIDDLENAME);
        db.execSQL(CREATE_TABLE_TMS_HISTORY);
        db.execSQL(CREATE_TABLE_ATTACHED_PHOTO);
        db.execSQL(CREATE_TABLE_COMPLETED_TASK);
        db.execSQL(CREATE_TABLE_PROBLEM_TASK);
        db.execSQL(CREATE_TABLE_RFT_INTERNET_DOCUMENT);
        db.execSQL(CREATE_TABLE_RFT_EXPRESS_WAYBILL);
        db.execSQL(CREATE_TABLE_RFT_INFO);
        db.execSQL(CREATE_TABLE_EW_BASED_AND_REQUEST);
    }

    // onUpgrade method is called when database version changed
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop tables
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_cargodescription");
        // Every table created in onCreate has a matching drop in this list, 21 in all. oldVersion
        // and newVersion are never consulted, so an upgrade from any earlier version takes this
        // same path and loses all rows.
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_tasks");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_task_cost");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_tasks_exchange");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_reason");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_subtype_reason");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_groups");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_tasks_pattern");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_call");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_payment_history");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_tasks_request_for_transportation");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_problem_sync");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_name_middlename");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_tms_history_table");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_attached_photo");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_completed_task");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_problem_task");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_rft_internet_document");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_rft_express_waybill");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_rft_info");
        db.execSQL(DROP_TABLE_IF_EXISTS + "tb_ew_based_and_request");

        // These keys are passed to SharedPreferencesManager.remove after the drops and before the
        // tables are rebuilt. Three are literal key strings and four are
        // SharedPreferencesManager.Name constants. The literal strings must match whatever
        // spelling other code uses for those entries, or a stale value survives the upgrade.
        SharedPreferencesManager.remove("last_update_tms");
        SharedPreferencesManager.remove("last_update_reasons_date");
        SharedPreferencesManager.remove("last_update_sub_reasons_date");
        SharedPreferencesManager.remove(SharedPreferencesManager.Name.LAST_UPDATE_TASK_PATTERNS_DATE);
        SharedPreferencesManager.remove(SharedPreferencesManager.Name.LAST_UPDATE_CARGO_DESCRIPTION_DATE);
        SharedPreferencesManager.remove(SharedPreferencesManager.Name.LAST_UPDATE_TASK_TIME);
        SharedPreferencesManager.remove(SharedPreferencesManager.Name.NAMES_AND_MIDDLENAMES_WROTE);

        // With all 21 tables dropped, every CREATE runs in full, so an upgraded database ends with
        // the same empty schema as a fresh install.
        onCreate(db);
    }
}

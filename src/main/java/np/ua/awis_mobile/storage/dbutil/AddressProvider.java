/*
 * Gives other components access to the app's SQLite tables through URIs under the authority
 * np.ua.awis_mobile.contentprovider: a bare table path addresses the whole table, and the path
 * plus one more segment addresses a single row. Each public operation first turns the URI into an
 * integer code through one shared, lazily built UriMatcher, and that code chooses the table, the
 * MIME type or the insert target. query, delete and update all get an SQLiteQueryBuilder from
 * buildSelection that holds the table and, for single-row paths, an _id condition. delete and
 * update then turn that builder into a WHERE clause through rowWhere. Each write goes through the
 * writable database from AddressHelper and, when a Context exists, is announced through the
 * ContentResolver so that cursors returned by query can reload.
 */
package np.ua.awis_mobile.storage.dbutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Each provider instance holds its own AddressHelper, while all instances share one static
 * matcher. The branches in buildSelection, getType and insert must stay in step with the paths
 * registered in buildUriMatcher. A registered path with no branch falls to a default case and
 * throws UnsupportedOperationException.
 */
public class AddressProvider extends ContentProvider {

    /**
     * Match codes come in pairs. The odd code is the bare table path and the next even code is
     * that path plus one segment. rowWhere relies on this pairing and treats every even code as
     * single-row. A new table must therefore take an unused odd number for its collection path and
     * that number plus one for its single-row path.
     */
    private static final int INCOMING_COLLECTION_CARGO_DESCRIPTION_URI_INDICATOR = 1;
    private static final int INCOMING_SINGLE_CARGO_DESCRIPTION_URI_INDICATOR = 2;

    private static final int INCOMING_COLLECTION_TMS_TASKS_URI_INDICATOR = 3;
    private static final int INCOMING_SINGLE_TMS_TASKS_URI_INDICATOR = 4;

    private static final int INCOMING_COLLECTION_TMS_TASKS_GROUP_URI_INDICATOR = 5;
    private static final int INCOMING_SINGLE_TMS_TASKS_GROUP_URI_INDICATOR = 6;

    private static final int INCOMING_COLLECTION_TMS_TASKS_EXCHANGE_URI_INDICATOR = 7;
    private static final int INCOMING_SINGLE_TMS_TASKS_EXCHANGE_URI_INDICATOR = 8;

    private static final int INCOMING_COLLECTION_TMS_REASONS_URI_INDICATOR = 9;
    private static final int INCOMING_SINGLE_TMS_REASONS_URI_INDICATOR = 10;
    private static final int INCOMING_COLLECTION_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR = 11;
    private static final int INCOMING_SINGLE_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR = 12;

    private static final int INCOMING_COLLECTION_TMS_TASK_PATTERN = 13;
    private static final int INCOMING_SINGLE_TMS_TASK_PATTERN = 14;

    private static final int INCOMING_COLLECTION_TMS_CALL = 15;
    private static final int INCOMING_SINGLE_TMS_CALL = 16;

    private static final int INCOMING_COLLECTION_TMS_TASKS_COST_URI_INDICATOR = 17;
    private static final int INCOMING_SINGLE_TMS_TASKS_COST_URI_INDICATOR = 18;

    /**
     * Codes 19 and 20 stand for a joined read path, not a table. insert has no branch for them, so
     * inserting through these paths throws UnsupportedOperationException.
     */
    private static final int INCOMING_COLLECTION_TMS_JOIN_TASKS_COST_URI_INDICATOR = 19;
    private static final int INCOMING_SINGLE_TMS_JOIN_TASKS_COST_URI_INDICATOR = 20;

    private static final int INCOMING_COLLECTION_PAYMENT_HISTORY = 21;
    private static final int INCOMING_SINGLE_PAYMENT_HISTORY = 22;

    /**
     * These two codes belong to the tb_tms_tasks_request_for_transportation path, both in
     * buildUriMatcher and in every switch below.
     */
    private static final int INCOMING_COLLECTION_TASK_RECIPIENT_DATA = 23;
    private static final int INCOMING_SINGLE_TASK_RECIPIENT_DATA = 24;

    private static final int INCOMING_COLLECTION_PROBLEM_SYNC = 25;
    private static final int INCOMING_SINGLE_PROBLEM_SYNC = 26;

    private static final int INCOMING_COLLECTION_NAME_MIDDLENAME = 27;
    private static final int INCOMING_SINGLE_NAME_MIDDLENAME = 28;

    private static final int INCOMING_COLLECTION_TMS_HISTORY = 29;
    private static final int INCOMING_SINGLE_TMS_HISTORY = 30;

    private static final int INCOMING_COLLECTION_ATTACHED_PHOTO = 31;
    private static final int INCOMING_SINGLE_ATTACHED_PHOTO = 32;

    private static final int INCOMING_COLLECTION_COMPLETED_TASK = 33;
    private static final int INCOMING_SINGLE_COMPLETED_TASK = 34;

    private static final int INCOMING_COLLECTION_PROBLEM_TASK = 35;
    private static final int INCOMING_SINGLE_PROBLEM_TASK = 36;

    private static final int INCOMING_COLLECTION_RFT_ID = 37;
    private static final int INCOMING_SINGLE_RFT_ID = 38;

    private static final int INCOMING_COLLECTION_RFT_EW = 39;
    private static final int INCOMING_SINGLE_RFT_EW = 40;

    private static final int INCOMING_COLLECTION_RFT_INFO = 41;
    private static final int INCOMING_SINGLE_RFT_INFO = 42;

    private static final int INCOMING_COLLECTION_EW_BASED_AND_REQUEST = 43;
    private static final int INCOMING_SINGLE_EW_BASED_AND_REQUEST = 44;

    /**
     * Assigned in onCreate. query, insert, delete and update each ask it for a database, so none
     * of them may run before onCreate has run.
     */
    private AddressHelper mOpenHelper;
    /**
     * Shared by all instances and built on first use. It is read only through getUriMatcher, so
     * building it happens under the class lock.
     */
    private static UriMatcher sUriMatcher;
    //***********************************************************************************************
    /**
     * Get or create a UriMatcher instance
     *
     * @return UriMatcher
     */
    synchronized private static UriMatcher getUriMatcher() {
        // The null check and the build both run under the class lock because the method is static
        // synchronized. Concurrent first calls from different threads therefore build the matcher
        // exactly once, and every later call returns that same instance.
        if (sUriMatcher == null) {
            sUriMatcher = buildUriMatcher();
        }
        return sUriMatcher;
    }
    //***********************************************************************************************
    /**
     * Build a UriMatcher for all provider tables.
     */
    private static UriMatcher buildUriMatcher() {
        // The root node maps to NO_MATCH, which is -1. Any URI whose authority or path is not
        // registered below matches -1 and lands in the default branch of each switch, which
        // throws.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The field is set before any path is added. Every read still goes through the
        // synchronized getUriMatcher, which holds the lock until this method returns, so no caller
        // matches against a half-built matcher.
        sUriMatcher = matcher;
        // A URI with any other authority matches nothing, even when its path is one of those
        // registered below.
        final String authority = "np.ua.awis_mobile.contentprovider";

        matcher.addURI(authority, "tb_cargodescription", INCOMING_COLLECTION_CARGO_DESCRIPTION_URI_INDICATOR);
        matcher.addURI(authority, "tb_cargodescription" + "/*", INCOMING_SINGLE_CARGO_DESCRIPTION_URI_INDICATOR);

        matcher.addURI(authority, "tb_tms_tasks", INCOMING_COLLECTION_TMS_TASKS_URI_INDICATOR);
        matcher.addURI(authority, "tb_tms_tasks" + "/*", INCOMING_SINGLE_TMS_TASKS_URI_INDICATOR);

        matcher.addURI(authority, "tb_tms_task_cost", INCOMING_COLLECTION_TMS_TASKS_COST_URI_INDICATOR);
        matcher.addURI(authority, "tb_tms_task_cost" + "/*", INCOMING_SINGLE_TMS_TASKS_COST_URI_INDICATOR);

        // tb_tms_tasks_with_cost is a URI path, not a table name. buildSelection maps it to a LEFT
        // OUTER JOIN of tb_tms_tasks and tb_tms_task_cost.
        matcher.addURI(authority, "tb_tms_tasks_with_cost", INCOMING_COLLECTION_TMS_JOIN_TASKS_COST_URI_INDICATOR);
        matcher.addURI(authority, "tb_tms_tasks_with_cost" + "/*", INCOMING_SINGLE_TMS_JOIN_TASKS_COST_URI_INDICATOR);

        matcher.addURI(authority, "tb_tms_tasks_exchange", INCOMING_COLLECTION_TMS_TASKS_EXCHANGE_URI_INDICATOR);
        matcher.addURI(authority, "tb_tms_tasks_exchange" + "/*", INCOMING_SINGLE_TMS_TASKS_EXCHANGE_URI_INDICATOR);

        matcher.addURI(authority, "tb_tms_groups", INCOMING_COLLECTION_TMS_TASKS_GROUP_URI_INDICATOR);
        matcher.addURI(authority, "tb_tms_groups" + "/*", INCOMING_SINGLE_TMS_TASKS_GROUP_URI_INDICATOR);

        matcher.addURI(authority, "tb_tms_tasks_pattern", INCOMING_COLLECTION_TMS_TASK_PATTERN);
        matcher.addURI(authority, "tb_tms_tasks_pattern" + "/*", INCOMING_SINGLE_TMS_TASK_PATTERN);

        matcher.addURI(authority, "tb_reason", INCOMING_COLLECTION_TMS_REASONS_URI_INDICATOR);
        matcher.addURI(authority, "tb_reason" + "/*", INCOMING_SINGLE_TMS_REASONS_URI_INDICATOR);

        matcher.addURI(authority, "tb_subtype_reason", INCOMING_COLLECTION_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR);
        matcher.addURI(authority, "tb_subtype_reason" + "/*", INCOMING_SINGLE_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR);

        matcher.addURI(authority, "tb_tms_call", INCOMING_COLLECTION_TMS_CALL);
        matcher.addURI(authority, "tb_tms_call" + "/*", INCOMING_SINGLE_TMS_CALL);

        matcher.addURI(authority, "tb_payment_history", INCOMING_COLLECTION_PAYMENT_HISTORY);
        matcher.addURI(authority, "tb_payment_history" + "/*", INCOMING_SINGLE_PAYMENT_HISTORY);

        // The match codes here are named for recipient data, but the path and table are
        // tb_tms_tasks_request_for_transportation; the switches go by the code, so the name has no
        // effect.
        matcher.addURI(authority, "tb_tms_tasks_request_for_transportation", INCOMING_COLLECTION_TASK_RECIPIENT_DATA);
        matcher.addURI(authority, "tb_tms_tasks_request_for_transportation" + "/*", INCOMING_SINGLE_TASK_RECIPIENT_DATA);

        matcher.addURI(authority, "tb_problem_sync", INCOMING_COLLECTION_PROBLEM_SYNC);
        matcher.addURI(authority, "tb_problem_sync" + "/*", INCOMING_SINGLE_PROBLEM_SYNC);

        matcher.addURI(authority, "tb_name_middlename", INCOMING_COLLECTION_NAME_MIDDLENAME);
        matcher.addURI(authority, "tb_name_middlename" + "/*", INCOMING_SINGLE_NAME_MIDDLENAME);

        matcher.addURI(authority, "tb_tms_history_table", INCOMING_COLLECTION_TMS_HISTORY);
        matcher.addURI(authority, "tb_tms_history_table" + "/*", INCOMING_SINGLE_TMS_HISTORY);

        matcher.addURI(authority, "tb_attached_photo", INCOMING_COLLECTION_ATTACHED_PHOTO);
        matcher.addURI(authority, "tb_attached_photo" + "/*", INCOMING_SINGLE_ATTACHED_PHOTO);

        matcher.addURI(authority, "tb_completed_task", INCOMING_COLLECTION_COMPLETED_TASK);
        matcher.addURI(authority, "tb_completed_task" + "/*", INCOMING_SINGLE_COMPLETED_TASK);

        matcher.addURI(authority, "tb_problem_task", INCOMING_COLLECTION_PROBLEM_TASK);
        matcher.addURI(authority, "tb_problem_task" + "/*", INCOMING_SINGLE_PROBLEM_TASK);

        matcher.addURI(authority, "tb_rft_internet_document", INCOMING_COLLECTION_RFT_ID);
        matcher.addURI(authority, "tb_rft_internet_document" + "/*", INCOMING_SINGLE_RFT_ID);

        matcher.addURI(authority, "tb_rft_express_waybill", INCOMING_COLLECTION_RFT_EW);
        matcher.addURI(authority, "tb_rft_express_waybill" + "/*", INCOMING_SINGLE_RFT_EW);

        matcher.addURI(authority, "tb_rft_info", INCOMING_COLLECTION_RFT_INFO);
        matcher.addURI(authority, "tb_rft_info" + "/*", INCOMING_SINGLE_RFT_INFO);

        matcher.addURI(authority, "tb_ew_based_and_request", INCOMING_COLLECTION_EW_BASED_AND_REQUEST);
        matcher.addURI(authority, "tb_ew_based_and_request" + "/*", INCOMING_SINGLE_EW_BASED_AND_REQUEST);

        // The same instance was already stored in sUriMatcher at the start of this method. It is
        // returned so getUriMatcher can assign it again.
        return matcher;
    }
    //***********************************************************************************************
    @Override
    public boolean onCreate() {
        // Only the helper object is created here. The database itself is obtained later through
        // the getReadableDatabase and getWritableDatabase calls in query and in the write methods.
        mOpenHelper = new AddressHelper(getContext());
        return false;
    }

    /**
     * Returns rows of the table or join that the URI selects. The caller's projection, selection,
     * selectionArgs and sortOrder are passed through unchanged. For a single-row URI, the
     * builder's _id condition is ANDed with the caller's selection. For example, tb_reason/7 with
     * selection "x=?" runs roughly SELECT ... FROM tb_reason WHERE (_id='7') AND (x=?).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // A readable database is enough for a read; the write methods ask for the writable one
        // instead.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // For an unregistered URI this throws UnsupportedOperationException before anything is
        // read.
        final SQLiteQueryBuilder qb = buildSelection(uri);
        // No GROUP BY or HAVING clause is applied. A null projection returns every column of the
        // chosen table or join.
        final Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI, so a notifyChange on that URI makes the cursor's
        // observers reload. Without a Context, the cursor is returned without this registration.
        if (null != getContext())
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The returned cursor belongs to the caller, who must close it.
        return cursor;
    }

    //***********************************************************************************************
    private SQLiteQueryBuilder buildSelection(Uri uri) {
        // Each of these three locals only holds the string that the matching contract class's
        // getID returns for the URI, before it is handed to appendIdWhere. Which local a branch
        // uses makes no difference.
        String countryCode;
        String aptNo;
        String taskID;
        // A new builder is made on every call, so the _id condition added for one request never
        // carries over into another.
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Each collection branch sets only the table and leaves the WHERE empty. Each single-row
        // branch sets the same table and adds an _id equality on the value from getID.
        switch (getUriMatcher().match(uri)) {
            case INCOMING_COLLECTION_CARGO_DESCRIPTION_URI_INDICATOR:
                qb.setTables("tb_cargodescription");
                break;
            case INCOMING_SINGLE_CARGO_DESCRIPTION_URI_INDICATOR:
                // The value from getID is used as it is. appendIdWhere quotes it as a string
                // literal; it is not parsed as a number.
                countryCode = AddressContract.CargoDescriptionTable.getID(uri);

                qb.setTables("tb_cargodescription");
                appendIdWhere(qb, countryCode);
                break;
            case INCOMING_COLLECTION_TMS_TASKS_URI_INDICATOR:
                qb.setTables("tb_tms_tasks");
                break;
            case INCOMING_SINGLE_TMS_TASKS_URI_INDICATOR:
                countryCode = AddressContract.TaskTable.getID(uri);

                qb.setTables("tb_tms_tasks");
                appendIdWhere(qb, countryCode);
                break;
            case INCOMING_COLLECTION_TMS_TASKS_COST_URI_INDICATOR:
                qb.setTables("tb_tms_task_cost");
                break;
            case INCOMING_SINGLE_TMS_TASKS_COST_URI_INDICATOR:
                countryCode = AddressContract.TaskCostTable.getID(uri);

                qb.setTables("tb_tms_task_cost");
                appendIdWhere(qb, countryCode);
                break;
            case INCOMING_COLLECTION_TMS_JOIN_TASKS_COST_URI_INDICATOR:
                // LEFT OUTER JOIN keeps every tb_tms_tasks row, paired with the tb_tms_task_cost
                // rows that share its taskDocumentNumber. A task with no cost row still appears,
                // with null cost columns. A task with two cost rows appears twice.
                qb.setTables("tb_tms_tasks LEFT OUTER JOIN tb_tms_task_cost ON tb_tms_tasks.taskDocumentNumber = tb_tms_task_cost.taskDocumentNumber");
                break;
            case INCOMING_SINGLE_TMS_JOIN_TASKS_COST_URI_INDICATOR:
                countryCode = AddressContract.TaskWithCost.getID(uri);

                qb.setTables("tb_tms_tasks LEFT OUTER JOIN tb_tms_task_cost ON tb_tms_tasks.taskDocumentNumber = tb_tms_task_cost.taskDocumentNumber");
                appendIdWhere(qb, countryCode);
                break;
            case INCOMING_COLLECTION_TMS_TASKS_EXCHANGE_URI_INDICATOR:
                qb.setTables("tb_tms_tasks_exchange");
                break;
            case INCOMING_SINGLE_TMS_TASKS_EXCHANGE_URI_INDICATOR:
                // The branches from here to the default all follow the same two-step pattern as
                // above, and differ only in the table and in the contract class that supplies the
                // id.
                aptNo = AddressContract.TaskExchangeTable.getID(uri);

                qb.setTables("tb_tms_tasks_exchange");
                appendIdWhere(qb, aptNo);
                break;
            case INCOMING_COLLECTION_TMS_TASKS_GROUP_URI_INDICATOR:
                qb.setTables("tb_tms_groups");
                break;
            case INCOMING_SINGLE_TMS_TASKS_GROUP_URI_INDICATOR:
                aptNo = AddressContract.TaskGroupTable.getID(uri);

                qb.setTables("tb_tms_groups");
                appendIdWhere(qb, aptNo);
                break;
            case INCOMING_COLLECTION_TMS_TASK_PATTERN:
                qb.setTables("tb_tms_tasks_pattern");
                break;
            case INCOMING_SINGLE_TMS_TASK_PATTERN:
                aptNo = AddressContract.TaskPatternTable.getID(uri);

                qb.setTables("tb_tms_tasks_pattern");
                appendIdWhere(qb, aptNo);
                break;
            case INCOMING_COLLECTION_TMS_REASONS_URI_INDICATOR:
                qb.setTables("tb_reason");
                break;
            case INCOMING_SINGLE_TMS_REASONS_URI_INDICATOR:
                taskID = AddressContract.ReasonsTable.getID(uri);
                qb.setTables("tb_reason");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR:
                qb.setTables("tb_subtype_reason");
                break;
            case INCOMING_SINGLE_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR:
                taskID = AddressContract.SubtypeOfReasonsTable.getID(uri);
                qb.setTables("tb_subtype_reason");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_TMS_CALL:
                qb.setTables("tb_tms_call");
                break;
            case INCOMING_SINGLE_TMS_CALL:
                taskID = AddressContract.CourierCallTable.getID(uri);
                qb.setTables("tb_tms_call");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_PAYMENT_HISTORY:
                qb.setTables("tb_payment_history");
                break;
            case INCOMING_SINGLE_PAYMENT_HISTORY:
                taskID = AddressContract.PaymentHistoryTable.getID(uri);
                qb.setTables("tb_payment_history");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_TASK_RECIPIENT_DATA:
                qb.setTables("tb_tms_tasks_request_for_transportation");
                break;
            case INCOMING_SINGLE_TASK_RECIPIENT_DATA:
                taskID = AddressContract.TaskRequestForTransportationTable.getID(uri);
                qb.setTables("tb_tms_tasks_request_for_transportation");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_PROBLEM_SYNC:
                qb.setTables("tb_problem_sync");
                break;
            case INCOMING_SINGLE_PROBLEM_SYNC:
                taskID = AddressContract.ProblemSyncTable.getID(uri);
                qb.setTables("tb_problem_sync");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_NAME_MIDDLENAME:
                qb.setTables("tb_name_middlename");
                break;
            case INCOMING_SINGLE_NAME_MIDDLENAME:
                taskID = AddressContract.NameMiddlenameTable.getID(uri);
                qb.setTables("tb_name_middlename");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_TMS_HISTORY:
                qb.setTables("tb_tms_history_table");
                break;
            case INCOMING_SINGLE_TMS_HISTORY:
                taskID = AddressContract.TmsHistoryTable.getID(uri);
                qb.setTables("tb_tms_history_table");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_ATTACHED_PHOTO:
                qb.setTables("tb_attached_photo");
                break;
            case INCOMING_SINGLE_ATTACHED_PHOTO:
                taskID = AddressContract.AttachedPhotoTable.getID(uri);
                qb.setTables("tb_attached_photo");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_COMPLETED_TASK:
                qb.setTables("tb_completed_task");
                break;
            case INCOMING_SINGLE_COMPLETED_TASK:
                taskID = AddressContract.CompletedTaskTable.getID(uri);
                qb.setTables("tb_completed_task");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_PROBLEM_TASK:
                qb.setTables("tb_problem_task");
                break;
            case INCOMING_SINGLE_PROBLEM_TASK:
                taskID = AddressContract.ProblemTaskTable.getID(uri);
                qb.setTables("tb_problem_task");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_RFT_ID:
                qb.setTables("tb_rft_internet_document");
                break;
            case INCOMING_SINGLE_RFT_ID:
                taskID = AddressContract.RfTInternetDocument.getID(uri);
                qb.setTables("tb_rft_internet_document");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_RFT_EW:
                qb.setTables("tb_rft_express_waybill");
                break;
            case INCOMING_SINGLE_RFT_EW:
                taskID = AddressContract.RfTExpressWaybill.getID(uri);
                qb.setTables("tb_rft_express_waybill");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_RFT_INFO:
                qb.setTables("tb_rft_info");
                break;
            case INCOMING_SINGLE_RFT_INFO:
                taskID = AddressContract.RfTInfo.getID(uri);
                qb.setTables("tb_rft_info");
                appendIdWhere(qb, taskID);
                break;
            case INCOMING_COLLECTION_EW_BASED_AND_REQUEST:
                qb.setTables("tb_ew_based_and_request");
                break;
            case INCOMING_SINGLE_EW_BASED_AND_REQUEST:
                taskID = AddressContract.EwBasedAndRequest.getID(uri);
                qb.setTables("tb_ew_based_and_request");
                appendIdWhere(qb, taskID);
                break;
            // Reached for NO_MATCH and for any registered code that has no branch here. Because of
            // this, query, delete and update all fail with this exception for such URIs.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // delete and update also pass the builder's tables string to SQLiteDatabase as their
        // target table.
        return qb;
    }

    /**
     * Builds the WHERE clause for delete and update. Those calls take only a table name and a
     * clause, so the builder cannot be used directly. For a collection URI, the caller's selection
     * is returned unchanged, and null stays null. For a single-row URI, the builder is rendered as
     * a subquery that selects _id under both its own _id condition and the caller's selection,
     * wrapped in _id IN (...).
     */
    private static String rowWhere(Uri uri, SQLiteQueryBuilder qb, String selection) {
        // Even match codes are single-row paths; keep the builder's _id clause for them.
        if (getUriMatcher().match(uri) % 2 != 0)
            return selection;
        // For example, tb_tms_call/12 with selection "x=?" gives roughly _id IN (SELECT _id FROM
        // tb_tms_call WHERE (_id='12') AND (x=?)). The caller's selectionArgs still bind to the ?
        // placeholders inside the subquery. With a null selection, the subquery keeps only the _id
        // condition.
        return "_id IN (" + qb.buildQuery(new String[]{"_id"}, selection, null, null, null, null) + ")";
    }

    /**
     * Appends "_id=" and then the id as an SQL string literal. appendWhereEscapeString wraps the
     * value in single quotes and doubles any quote inside it, so 12 becomes _id='12' and a'b
     * becomes _id='a''b'. appendWhere joins text without adding AND, so this must be the builder's
     * only appended condition. That holds because each branch of buildSelection calls this method
     * at most once.
     */
    private static void appendIdWhere(SQLiteQueryBuilder qb, String id) {
        qb.appendWhere("_id=");
        qb.appendWhereEscapeString(id);
    }
    //***********************************************************************************************
    @Override
    public String getType(Uri uri) {
        // Maps each match code to a MIME type. Collection codes get the vnd.android.cursor.dir
        // form and single-row codes the vnd.android.cursor.item form, and both use the URI path as
        // the subtype. For example, tb_rft_info gives
        // vnd.android.cursor.dir/vnd.android.tb_rft_info, and tb_rft_info/3 gives the item form of
        // the same.
        switch (getUriMatcher().match(uri)) {
            case INCOMING_COLLECTION_CARGO_DESCRIPTION_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_cargodescription";
            case INCOMING_SINGLE_CARGO_DESCRIPTION_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_cargodescription";
            case INCOMING_COLLECTION_TMS_TASKS_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_tasks";
            case INCOMING_SINGLE_TMS_TASKS_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_tms_tasks";
            case INCOMING_COLLECTION_TMS_TASKS_GROUP_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_groups";
            case INCOMING_SINGLE_TMS_TASKS_GROUP_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_tms_groups";
            case INCOMING_COLLECTION_TMS_TASKS_EXCHANGE_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_tasks_exchange";
            case INCOMING_SINGLE_TMS_TASKS_EXCHANGE_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_tms_tasks_exchange";
            case INCOMING_COLLECTION_TMS_REASONS_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_reason";
            case INCOMING_SINGLE_TMS_REASONS_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_reason";
            case INCOMING_COLLECTION_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_subtype_reason";
            case INCOMING_SINGLE_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_subtype_reason";
            case INCOMING_COLLECTION_TMS_TASK_PATTERN:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_tasks_pattern";
            case INCOMING_SINGLE_TMS_TASK_PATTERN:
                return "vnd.android.cursor.item/vnd.android.tb_tms_tasks_pattern";
            case INCOMING_COLLECTION_TMS_CALL:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_call";
            case INCOMING_SINGLE_TMS_CALL:
                return "vnd.android.cursor.item/vnd.android.tb_tms_call";
            case INCOMING_COLLECTION_TMS_TASKS_COST_URI_INDICATOR:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_task_cost";
            case INCOMING_SINGLE_TMS_TASKS_COST_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_tms_task_cost";
            case INCOMING_COLLECTION_TMS_JOIN_TASKS_COST_URI_INDICATOR:
                // The subtype uses the path name tb_tms_tasks_with_cost rather than either of the
                // joined tables.
                return "vnd.android.cursor.dir/vnd.android.tb_tms_tasks_with_cost";
            case INCOMING_SINGLE_TMS_JOIN_TASKS_COST_URI_INDICATOR:
                return "vnd.android.cursor.item/vnd.android.tb_tms_tasks_with_cost";
            case INCOMING_COLLECTION_PAYMENT_HISTORY:
                return "vnd.android.cursor.dir/vnd.android.tb_payment_history";
            case INCOMING_SINGLE_PAYMENT_HISTORY:
                return "vnd.android.cursor.item/vnd.android.tb_payment_history";
            case INCOMING_COLLECTION_TASK_RECIPIENT_DATA:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_tasks_request_for_transportation";
            case INCOMING_SINGLE_TASK_RECIPIENT_DATA:
                return "vnd.android.cursor.item/vnd.android.tb_tms_tasks_request_for_transportation";
            case INCOMING_COLLECTION_PROBLEM_SYNC:
                return "vnd.android.cursor.dir/vnd.android.tb_problem_sync";
            case INCOMING_SINGLE_PROBLEM_SYNC:
                return "vnd.android.cursor.item/vnd.android.tb_problem_sync";
            case INCOMING_COLLECTION_NAME_MIDDLENAME:
                return "vnd.android.cursor.dir/vnd.android.tb_name_middlename";
            case INCOMING_SINGLE_NAME_MIDDLENAME:
                return "vnd.android.cursor.item/vnd.android.tb_name_middlename";
            case INCOMING_COLLECTION_TMS_HISTORY:
                return "vnd.android.cursor.dir/vnd.android.tb_tms_history_table";
            case INCOMING_SINGLE_TMS_HISTORY:
                return "vnd.android.cursor.item/vnd.android.tb_tms_history_table";
            case INCOMING_COLLECTION_ATTACHED_PHOTO:
                return "vnd.android.cursor.dir/vnd.android.tb_attached_photo";
            case INCOMING_SINGLE_ATTACHED_PHOTO:
                return "vnd.android.cursor.item/vnd.android.tb_attached_photo";
            case INCOMING_COLLECTION_COMPLETED_TASK:
                return "vnd.android.cursor.dir/vnd.android.tb_completed_task";
            case INCOMING_SINGLE_COMPLETED_TASK:
                return "vnd.android.cursor.item/vnd.android.tb_completed_task";
            case INCOMING_COLLECTION_PROBLEM_TASK:
                return "vnd.android.cursor.dir/vnd.android.tb_problem_task";
            case INCOMING_SINGLE_PROBLEM_TASK:
                return "vnd.android.cursor.item/vnd.android.tb_problem_task";
            case INCOMING_COLLECTION_RFT_ID:
                return "vnd.android.cursor.dir/vnd.android.tb_rft_internet_document";
            case INCOMING_SINGLE_RFT_ID:
                return "vnd.android.cursor.item/vnd.android.tb_rft_internet_document";
            case INCOMING_COLLECTION_RFT_EW:
                return "vnd.android.cursor.dir/vnd.android.tb_rft_express_waybill";
            case INCOMING_SINGLE_RFT_EW:
                return "vnd.android.cursor.item/vnd.android.tb_rft_express_waybill";
            case INCOMING_COLLECTION_RFT_INFO:
                return "vnd.android.cursor.dir/vnd.android.tb_rft_info";
            case INCOMING_SINGLE_RFT_INFO:
                return "vnd.android.cursor.item/vnd.android.tb_rft_info";
            case INCOMING_COLLECTION_EW_BASED_AND_REQUEST:
                return "vnd.android.cursor.dir/vnd.android.tb_ew_based_and_request";
            case INCOMING_SINGLE_EW_BASED_AND_REQUEST:
                return "vnd.android.cursor.item/vnd.android.tb_ew_based_and_request";
            // An unregistered URI throws here instead of returning null.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
    //***********************************************************************************************
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The writable database is requested before the URI is checked, so an unregistered URI
        // still opens the database before the default branch throws.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long _id;
        Uri returnUri;
        // Only collection codes have branches here. A single-row URI such as tb_tms_tasks/5, both
        // tb_tms_tasks_with_cost paths, and any unregistered URI all reach the default branch and
        // throw UnsupportedOperationException.
        switch (getUriMatcher().match(uri)) {
            case INCOMING_COLLECTION_CARGO_DESCRIPTION_URI_INDICATOR:
                // With CONFLICT_REPLACE, a new row that clashes with an existing row on a UNIQUE
                // or PRIMARY KEY constraint removes the old row and is inserted in its place,
                // instead of failing. The call returns the new row's rowid, or -1 if the insert
                // failed.
                _id = db.insertWithOnConflict("tb_cargodescription", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Any rowid of 0 or below counts as failure, which covers the -1 error result. The
                // exception leaves returnUri unset and ends the call.
                if (_id <= 0)
                    throw new SQLException("Failed to insert row into " + uri);
                // This branch announces the change on the collection URI it was called with. Every
                // other branch below announces it on the new row's URI.
                if (null != getContext())
                    getContext().getContentResolver().notifyChange(uri, null);
                // The contract class builds the new row's URI from the rowid written as a decimal
                // string, so rowid 42 is passed as "42".
                returnUri = AddressContract.CargoDescriptionTable.buildUri(String.valueOf(_id));
                break;
            case INCOMING_COLLECTION_TMS_TASKS_URI_INDICATOR:
                // Each remaining table repeats the same sequence: insert, check the rowid, build
                // the row URI, notify. Only the table name and the contract class change.
                _id = db.insertWithOnConflict("tb_tms_tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    // The row URI is built before the notification, so observers are told about
                    // the specific new row rather than the whole table.
                    returnUri = AddressContract.TaskTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_TASKS_COST_URI_INDICATOR:
                _id = db.insertWithOnConflict("tb_tms_task_cost", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.TaskCostTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_TASKS_EXCHANGE_URI_INDICATOR:
                _id = db.insertWithOnConflict("tb_tms_tasks_exchange", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.TaskExchangeTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_TASKS_GROUP_URI_INDICATOR:
                _id = db.insertWithOnConflict("tb_tms_groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.TaskGroupTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_REASONS_URI_INDICATOR:
                _id = db.insertWithOnConflict("tb_reason", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.ReasonsTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_SUBTYPE_OF_REASONS_URI_INDICATOR:
                _id = db.insertWithOnConflict("tb_subtype_reason", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.SubtypeOfReasonsTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_TASK_PATTERN:
                _id = db.insertWithOnConflict("tb_tms_tasks_pattern", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.TaskPatternTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_CALL:
                _id = db.insertWithOnConflict("tb_tms_call", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.CourierCallTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_PAYMENT_HISTORY:
                _id = db.insertWithOnConflict("tb_payment_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.PaymentHistoryTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TASK_RECIPIENT_DATA:
                // This branch writes into tb_tms_tasks_request_for_transportation, and the
                // returned row URI comes from TaskRequestForTransportationTable.
                _id = db.insertWithOnConflict("tb_tms_tasks_request_for_transportation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.TaskRequestForTransportationTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_PROBLEM_SYNC:
                _id = db.insertWithOnConflict("tb_problem_sync", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.ProblemSyncTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_NAME_MIDDLENAME:
                _id = db.insertWithOnConflict("tb_name_middlename", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.NameMiddlenameTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_TMS_HISTORY:
                _id = db.insertWithOnConflict("tb_tms_history_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.TmsHistoryTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_ATTACHED_PHOTO:
                _id = db.insertWithOnConflict("tb_attached_photo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.AttachedPhotoTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_COMPLETED_TASK:
                _id = db.insertWithOnConflict("tb_completed_task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.CompletedTaskTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_PROBLEM_TASK:
                _id = db.insertWithOnConflict("tb_problem_task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.ProblemTaskTable.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_RFT_ID:
                _id = db.insertWithOnConflict("tb_rft_internet_document", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.RfTInternetDocument.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_RFT_EW:
                _id = db.insertWithOnConflict("tb_rft_express_waybill", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.RfTExpressWaybill.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_RFT_INFO:
                _id = db.insertWithOnConflict("tb_rft_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.RfTInfo.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case INCOMING_COLLECTION_EW_BASED_AND_REQUEST:
                _id = db.insertWithOnConflict("tb_ew_based_and_request", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (_id > 0) {
                    returnUri = AddressContract.EwBasedAndRequest.buildUri(String.valueOf(_id));
                    if (null != getContext())
                        getContext().getContentResolver().notifyChange(returnUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Every branch either assigns returnUri or throws, so a value is always set when this line
        // is reached.
        return returnUri;
    }
    //***********************************************************************************************
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The writable database is opened before buildSelection, so an unregistered URI still
        // opens it before throwing.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int rowsDeleted;

        // The builder is built first for two reasons: an unregistered URI then throws before any
        // row is touched, and rowWhere can reuse the builder's table and _id condition.
        final SQLiteQueryBuilder qb = buildSelection(uri);
        // The rows removed are those matched by the caller's selection and arguments. On a
        // collection URI a null selection removes every row; a single-row URI keeps its _id.
        rowsDeleted = db.delete(qb.getTables(), rowWhere(uri, qb, selection), selectionArgs);
        // Observers are notified only when at least one row was actually removed, and only on the
        // URI the caller passed.
        if (null != getContext() && rowsDeleted > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        // The count comes from SQLiteDatabase.delete and is 0 when nothing matched.
        return rowsDeleted;
    }
    //***********************************************************************************************
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The same writable database as in insert and delete. The update is not wrapped in a
        // transaction here.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int rowsUpdated;

        // As in delete, this throws for an unregistered URI before any row changes, and supplies
        // the table and _id condition that rowWhere uses.
        final SQLiteQueryBuilder qb = buildSelection(uri);
        // Rows to change are chosen by the caller's selection and arguments. On a collection URI
        // a null selection updates every row; a single-row URI keeps its _id.
        rowsUpdated = db.update(qb.getTables(), values, rowWhere(uri, qb, selection), selectionArgs);

        // Unlike delete, this notifies even when no row changed.
        if (null != getContext()) {
            getContext().getContentResolver().notifyChange(uri, null);
            // tb_tms_tasks_with_cost reads from tb_tms_tasks, so an update through the task
            // table's URI is also announced on the joined URI. The check is exact URI equality
            // with TaskTable.CONTENT_URI, so any other URI, including one with an id segment
            // added, notifies only itself.
            if (uri.equals(AddressContract.TaskTable.CONTENT_URI))
                getContext().getContentResolver().notifyChange(AddressContract.TaskWithCost.CONTENT_URI, null);
        }

        // Returns the count from SQLiteDatabase.update, which is the number of rows the clause
        // matched.
        return rowsUpdated;
    }
}

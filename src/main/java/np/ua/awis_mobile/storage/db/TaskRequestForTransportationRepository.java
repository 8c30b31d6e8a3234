/*
 * Stores and reads request-for-transportation rows through a ContentResolver, keyed by a task id
 * in the recipientDataTaskId column. Each row holds the request's id, its recipient data
 * serialized by Gson as a JSON array, and an additional-data JSON array of one-key objects that
 * each map a key to a sum string. saveRequestForTransportation creates a row, and
 * updateAdditionalData sets one key's sum and replaces the serialized data. getBcSums and
 * getNumberSumPairsList compare those keys with each serialized element's ExpressWaybillNumber.
 * Every read goes through the first row that matches the task id.
 */
package np.ua.awis_mobile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.RequestForTransportationDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

public final class TaskRequestForTransportationRepository {

    /**
     * Shared instance, created by the first getInstance call; the resolver given on that first
     * call is the one every later caller uses.
     */
    private static TaskRequestForTransportationRepository INSTANCE;
    private final String TAG = "TaskRequestForTransportationRepository";
    private final ContentResolver mContentResolver;

    private TaskRequestForTransportationRepository(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    public static TaskRequestForTransportationRepository getInstance(ContentResolver contentResolver) {
        if (INSTANCE == null) {
            INSTANCE = new TaskRequestForTransportationRepository(contentResolver);
        }

        return INSTANCE;
    }

    /**
     * Returns false and writes nothing when no row exists for the task id. Otherwise it sets
     * payType's sum in the additional-data array, replaces the serialized data and updates the
     * row.
     */
    public boolean updateAdditionalData(String requestForTransportationTaskId, String serializedData, String payType, String sumValue) {
        RequestForTransportationDb requestForTransportationDb = getRequestForTransportationDb(requestForTransportationTaskId);
        if (requestForTransportationDb != null) {
            String additionalData = requestForTransportationDb.getAdditionalData();
            JSONArray dataValues = null;
            try {
                // Null or empty additional data starts a new array, so the first sum becomes its
                // only element.
                if (TextUtils.isEmpty(additionalData)) {
                    dataValues = new JSONArray();
                } else {
                    dataValues = new JSONArray(additionalData);
                }
                boolean isInserted = false;
                // Only the first element holding payType is changed; any later element with the
                // same key keeps its old value.
                for (int i=0; i < dataValues.length(); i++) {
                    JSONObject elem = dataValues.getJSONObject(i);
                    if (elem.has(payType)) {
                        elem.remove(payType);
                        elem.put(payType, sumValue);
                        isInserted = true;
                        break;
                    }
                }
                // Example: stored [{"A":"10"}] with payType "B" and sum "5" becomes
                // [{"A":"10"},{"B":"5"}], while payType "A" with sum "5" gives [{"A":"5"}].
                if (!isInserted)  {
                    JSONObject newElem = new JSONObject();
                    newElem.put(payType, sumValue);
                    dataValues.put(newElem);
                }

                requestForTransportationDb.setAdditionalData(dataValues.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestForTransportationDb.setSerializedData(serializedData);
            // Updates every row whose recipientDataTaskId equals the id. The returned count is not
            // checked, so true only means that a row was found before the write.
            mContentResolver.update(
                    AddressContract.TaskRequestForTransportationTable.CONTENT_URI,
                    RequestForTransportationDb.from(requestForTransportationDb),
                    "recipientDataTaskId=?",
                    new String[]{requestForTransportationTaskId});

            return true;
        }

        return false;
    }

    /**
     * Inserts a new row without looking for an existing one under the same task id. The additional
     * data becomes a one-element array only when both payType and sumValue are non-empty;
     * otherwise it is an empty string. Example: payType "X" with sum "12.5" gives [{"X":"12.5"}].
     */
    public void saveRequestForTransportation(String recipientDataTaskId, RequestForTransportation requestForTransportation, String payType, String sumValue) {
        String additionalData = "";
        if (!TextUtils.isEmpty(payType) && !TextUtils.isEmpty(sumValue)) {
            try {
                JSONArray data = new JSONArray();
                JSONObject elem = new JSONObject();
                elem.put(payType, sumValue);
                data.put(elem);

                additionalData = data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The recipient data is written as a Gson JSON array, which is the shape that from() and
        // the sum readers parse back.
        RequestForTransportationDb requestForTransportationDb = new RequestForTransportationDb(
                recipientDataTaskId,
                requestForTransportation.getRef().getId(),
                new Gson().toJson(requestForTransportation.getRecipientsData()),
                additionalData);

        ContentValues contentValues = RequestForTransportationDb.from(requestForTransportationDb);

        mContentResolver.insert(AddressContract.TaskRequestForTransportationTable.CONTENT_URI, contentValues);
    }

    public void deleteAllRequestForTransportation() {
        // A null selection matches every row in the table.
        mContentResolver.delete(AddressContract.TaskRequestForTransportationTable.CONTENT_URI, null, null);
    }

    public void deleteRequestForTransportation(String taskId) {
        // LIKE treats % and _ in taskId as wildcards, so one call can remove more than one row.
        mContentResolver.delete(AddressContract.TaskRequestForTransportationTable.CONTENT_URI,
                "recipientDataTaskId LIKE ?",
                new String[]{taskId});
    }

    /**
     * The query is deferred until subscription and runs on the subscribing thread. The cursor is
     * closed in finally even if the conversion throws.
     */
    public Single<RequestForTransportation> getRequestForTransportation(String requestForTransportationTaskId) {
        return Single.create(new Single.OnSubscribe<RequestForTransportation>() {
            @Override
            public void call(SingleSubscriber<? super RequestForTransportation> singleSubscriber) {
                Cursor cursor = mContentResolver.query(AddressContract.TaskRequestForTransportationTable.CONTENT_URI, null,
                        "recipientDataTaskId=?",
                        new String[]{requestForTransportationTaskId},
                        null);

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        singleSubscriber.onSuccess(from(RequestForTransportationDb.from(cursor)));
                    } else {
                        // A missing row is emitted as a null value rather than as an error, so
                        // subscribers must handle null.
                        singleSubscriber.onSuccess(null);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        });
    }

    /**
     * Synchronous read that returns the first matching row, or null when there is none or the
     * cursor is null.
     */
    public RequestForTransportationDb getRequestForTransportationDb(String requestForTransportationTaskId) {
        Cursor cursor = mContentResolver.query(AddressContract.TaskRequestForTransportationTable.CONTENT_URI, null,
                "recipientDataTaskId=?",
                new String[]{requestForTransportationTaskId},
                null);

        RequestForTransportationDb requestForTransportationDb = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                requestForTransportationDb = RequestForTransportationDb.from(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return requestForTransportationDb;
    }

    /**
     * Adds the sums whose key equals an ExpressWaybillNumber in the serialized data. Example:
     * additional data [{"111":"10"},{"222":"5.5"}] with waybills 111 and 333 gives 10. If 111
     * appeared twice in the serialized data, it would give 20. The result is 0 when there is no
     * row, no sum or no match.
     */
    public float getBcSums(String requestForTransportationTaskId) {
        RequestForTransportationDb requestForTransportationDb = getRequestForTransportationDb(requestForTransportationTaskId);

        float bcSumsValue = 0f;
        if (requestForTransportationDb != null) {
            List<Pair<String, Float>> bcSums = new ArrayList<>();
            String additionalData = requestForTransportationDb.getAdditionalData();
            if (!TextUtils.isEmpty(additionalData)) {
                try {
                    JSONArray dataValues = new JSONArray(additionalData);
                    for (int i = 0; i < dataValues.length(); i++) {
                        JSONObject elem = dataValues.getJSONObject(i);
                        Iterator<String> keysIterator = elem.keys();
                        // Each object is read by its first key only; the objects this class writes
                        // have exactly one key.
                        if (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            // The cast expects String values, as put(payType, sumValue) stores
                            // them. A non-numeric sum makes Float.parseFloat throw
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            String value = ((String) elem.get(key));

                            bcSums.add(new Pair<String, Float>(key, Float.parseFloat(value)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The serialized data is only parsed when at least one sum was read.
            if (bcSums.size() > 0) {
                try {
                    JSONArray bcInfoArray = new JSONArray(requestForTransportationDb.getSerializedData());
                    for (int i = 0; i < bcInfoArray.length(); i++) {
                        JSONObject bcInfoElem = bcInfoArray.getJSONObject(i);
                        // An element without a waybill number gets "", which can only match a
                        // stored empty key.
                        String bcNumber = bcInfoElem.optString("ExpressWaybillNumber", "");
                        for (Pair<String, Float> bcSumDescriptor: bcSums) {
                            // The first pair with this key wins, so duplicate keys in the
                            // additional data add nothing more.
                            if (bcSumDescriptor.first.equals(bcNumber)) {
                                bcSumsValue += bcSumDescriptor.second;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return bcSumsValue;
    }

    /**
     * Uses the same matching as getBcSums but returns the matched pairs in serialized-data order
     * instead of a total. The list is empty when there is no row, no sum or no match.
     */
    public List<Pair<String, Float>> getNumberSumPairsList(String requestForTransportationTaskId) {
        List<Pair<String, Float>> numberSumPairs = new ArrayList<>();
        RequestForTransportationDb requestForTransportationDb = getRequestForTransportationDb(requestForTransportationTaskId);

        if (requestForTransportationDb != null) {
            // Извлекаем все суммы и соответствующие им номера ЭН для дальнейшего сопоставления
            List<Pair<String, Float>> bcSums = new ArrayList<>();
            String additionalData = requestForTransportationDb.getAdditionalData();
            if (!TextUtils.isEmpty(additionalData)) {
                try {
                    JSONArray dataValues = new JSONArray(additionalData);
                    for (int i = 0; i < dataValues.length(); i++) {
                        JSONObject elem = dataValues.getJSONObject(i);
                        Iterator<String> keysIterator = elem.keys();
                        if (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            String value = ((String) elem.get(key));

                            bcSums.add(new Pair<String, Float>(key, Float.parseFloat(value)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (bcSums.size() > 0) {
                try {
                    // Проходим по номерам ЭН в сохраненном документе и ищем подходящие суммы
                    JSONArray bcInfoArray = new JSONArray(requestForTransportationDb.getSerializedData());
                    for (int i = 0; i < bcInfoArray.length(); i++) {
                        JSONObject bcInfoElem = bcInfoArray.getJSONObject(i);
                        String bcNumber = bcInfoElem.optString("ExpressWaybillNumber", "");
                        for (Pair<String, Float> bcSumDescriptor: bcSums) {
                            if (bcSumDescriptor.first.equals(bcNumber)) {
                                // One pair is added per matching serialized element, so a waybill
                                // number repeated there appears more than once.
                                numberSumPairs.add(new Pair<String, Float>(bcSumDescriptor.first, bcSumDescriptor.second));
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return numberSumPairs;
    }

    /**
     * Rebuilds the domain object from a stored row. A null serialized string is replaced by an
     * empty string before Gson parses it. Gson builds an ArrayList for the Collection type, which
     * is what allows the result to be assigned to a List.
     */
    private RequestForTransportation from(RequestForTransportationDb requestForTransportationDb) {
        Type listType = new TypeToken<Collection<RecipientData>>(){}.getType();
        String serializedData = requestForTransportationDb.getSerializedData();
        if (serializedData == null) {
            serializedData = "";
        }
        List<RecipientData> recipientDataList = new Gson().fromJson(
                serializedData,
                listType);

        Ref ref = new Ref("Document.RequestForTransportation",
                requestForTransportationDb.getRequestForTransportationId(),
                null);
        return new RequestForTransportation(ref, recipientDataList);
    }
}

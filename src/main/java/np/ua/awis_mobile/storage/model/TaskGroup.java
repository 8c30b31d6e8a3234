/*
 * Models a group of tasks that is saved as a database row, passed between Android components as a
 * Parcelable, and tagged with a type string built from one-character part codes. The Cursor
 * constructor reads the same thirteen columns that getContentValues writes. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. A group built from a Task is
 * marked as not yet in the database and has id 0. buildGroupType composes the type string, and the
 * isGroupContains methods test it with substring checks.
 */
package np.ua.awis_mobile.storage.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public class TaskGroup implements Parcelable {

    public final static int GROUP_NEED_TO_PLAN = 0;

    public final static int GROUP_PROCESSED = 1;

    /**
     * The subgroup codes overlap numerically with the group codes above, since 0 and 1 appear in
     * both sets, so a stored int alone does not say which set it belongs to.
     */
    public final static int GROUP_SUBGROUP_NEED_TO_PLAN_DELIVERY = 0;

    public final static int GROUP_SUBGROUP_NEED_TO_PLAN_PICKING = 1;

    public final static int GROUP_SUBGROUP_PROCESSED = 2;

    /**
     * Each part code is one character. buildGroupType joins them in the fixed order 1, 2, 3, 4,
     * and the isGroupContains methods test them with String.contains. For that to work, no code
     * may appear inside another code.
     */
    public static String GROUP_PART_PAYMENT_CONFIRMATION = "1";

    public static String GROUP_PART_CHECK_DOCUMENTS = "2";

    public static String GROUP_PART_DELIVERY_CONFIRMATION = "3";

    public static String GROUP_PART_PICKING = "4";

    /**
     * buildGroupType returns this when no part flag is set, so a type built there is never empty.
     * It contains none of the part codes, so every isGroupContains check returns false for it.
     */
    public static String GROUP_NOTHING = "0";

    private int _id;

    private int group;

    private int sequence;

    private String address;

    private long intervalStart;

    private long intervalEnd;

    /**
     * Only the Task-based constructor sets this flag. It travels through the parcel but is not
     * saved to the database or copied by the copy constructor, so a group read back from a row or
     * copied reports false.
     */
    private boolean isNotInDB;

    private int taskQuantityInGroup;

    private int colorTagID;

    private int subGroup;

    /**
     * This flag is not saved, parcelled or copied, so after any constructor it is false until the
     * setter is called.
     */
    private boolean groupHasProblemTask = false;

    /**
     * The location is not saved to the database, so it survives only the parcel round trip. It is
     * null after the Cursor, Task and copy constructors. It is part of equals and hashCode.
     */
    private LatLng mLatLng;

    private String mGroupType;

    private boolean groupHasNotes = false;

    private String mTimeInterval;

    private boolean mIsPlanned;

    public int getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(int subGroup) {
        this.subGroup = subGroup;
    }

    public boolean isGroupNotInDB() {
        return isNotInDB;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getColorTagID() {
        return colorTagID;
    }

    public void setColorTagID(int colorTagID) {
        this.colorTagID = colorTagID;
    }

    public int getTaskQuantityInGroup() {
        return taskQuantityInGroup;
    }

    public void setTaskQuantityInGroup(int taskQuantityInGroup) {
        this.taskQuantityInGroup = taskQuantityInGroup;
    }

    /**
     * An id of 0 is treated as not yet assigned and is left out of the values. Booleans are stored
     * as 1 or 0. The location, the not-in-database flag and the problem-task flag are not written.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        if (_id != 0) {
            cv.put("_id", _id);
        }
        cv.put("groupGroup", group);
        cv.put("groupGroupSubgroup", subGroup);
        cv.put("groupSequence", sequence);
        cv.put("groupAddress", address);
        cv.put("groupIntervalStart", intervalStart);
        cv.put("groupIntervalEnd", intervalEnd);
        cv.put("groupTasksInGroup", taskQuantityInGroup);
        cv.put("groupColorTag", colorTagID);
        cv.put("groupType", mGroupType);
        cv.put("groupHasNotes", groupHasNotes ? 1 : 0);
        cv.put("groupTimeInterval", mTimeInterval);
        cv.put("groupIsPlaned", mIsPlanned ? 1 : 0);
        return cv;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getIntervalStart() {
        return intervalStart;
    }

    public void setIntervalStart(long intervalStart) {
        this.intervalStart = intervalStart;
    }

    public long getIntervalEnd() {
        return intervalEnd;
    }

    public void setIntervalEnd(long intervalEnd) {
        this.intervalEnd = intervalEnd;
    }

    public void setGroupHasProblemTask(boolean groupHasProblemTask) {
        this.groupHasProblemTask = groupHasProblemTask;
    }

    public boolean isGroupHasProblemTask() {
        return groupHasProblemTask;
    }

    public String getGroupType() {
        return mGroupType;
    }

    public void setGroupHasNotes(boolean groupHasNotes) {
        this.groupHasNotes = groupHasNotes;
    }

    public boolean isGroupHasNotes() {
        return groupHasNotes;
    }

    public String getGroupTimeInterval() {
        return mTimeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        mTimeInterval = timeInterval;
    }

    public boolean isPlanned() {
        return mIsPlanned;
    }

    public void setPlanned(boolean planned) {
        mIsPlanned = planned;
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. A stored flag
     * counts as true only when it is exactly 1. The location stays null and the not-in-database
     * flag stays false.
     */
    public TaskGroup(Cursor cursor) {
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        sequence = cursor.getInt(cursor.getColumnIndex("groupSequence"));
        address = cursor.getString(cursor.getColumnIndex("groupAddress"));
        intervalStart = cursor.getLong(cursor.getColumnIndex("groupIntervalStart"));
        intervalEnd = cursor.getLong(cursor.getColumnIndex("groupIntervalEnd"));
        taskQuantityInGroup = cursor.getInt(cursor.getColumnIndex("groupTasksInGroup"));
        colorTagID = cursor.getInt(cursor.getColumnIndex("groupColorTag"));
        group = cursor.getInt(cursor.getColumnIndex("groupGroup"));
        subGroup = cursor.getInt(cursor.getColumnIndex("groupGroupSubgroup"));
        mGroupType = cursor.getString(cursor.getColumnIndex("groupType"));
        groupHasNotes = cursor.getInt(cursor.getColumnIndex("groupHasNotes")) == 1;
        mTimeInterval = cursor.getString(cursor.getColumnIndex("groupTimeInterval"));
        mIsPlanned = cursor.getInt(cursor.getColumnIndex("groupIsPlaned")) == 1;
    }

    /**
     * The read order must match writeToParcel field for field, or every later value shifts. The
     * not-in-database flag comes as a byte, while the notes and planned flags come as ints, which
     * also mirrors the writer.
     */
    protected TaskGroup(Parcel in) {
        _id = in.readInt();
        group = in.readInt();
        subGroup = in.readInt();
        sequence = in.readInt();
        taskQuantityInGroup = in.readInt();
        address = in.readString();
        intervalStart = in.readLong();
        intervalEnd = in.readLong();
        colorTagID = in.readInt();
        mLatLng = in.readParcelable(LatLng.class.getClassLoader());
        isNotInDB = in.readByte() != 0;
        mGroupType = in.readString();
        groupHasNotes = in.readInt() == 1;
        mTimeInterval = in.readString();
        mIsPlanned = in.readInt() == 1;
    }

    /**
     * Builds an unsaved group that takes its address and time interval from one task. Id,
     * sequence, task count and subgroup stay 0, and the group is not planned.
     */
    public TaskGroup(Task link, int group, int colorTagID, String groupType) {
        address = link.getFullAddress();
        intervalStart = link.getIntervalStart();
        intervalEnd = link.getIntervalEnd();
        this.group = group;
        this.colorTagID = colorTagID;
        isNotInDB = true;
        mGroupType = groupType;
    }

    /**
     * Copies every field that the database row holds. The location, the not-in-database flag and
     * the problem-task flag are not copied and keep their defaults of null, false and false.
     */
    public TaskGroup(TaskGroup linkedtasksgroup) {
        _id = linkedtasksgroup._id;
        sequence = linkedtasksgroup.sequence;
        taskQuantityInGroup = linkedtasksgroup.taskQuantityInGroup;
        address = linkedtasksgroup.address;
        intervalStart = linkedtasksgroup.intervalStart;
        intervalEnd = linkedtasksgroup.intervalEnd;
        colorTagID = linkedtasksgroup.colorTagID;
        group = linkedtasksgroup.group;
        subGroup = linkedtasksgroup.subGroup;
        mGroupType = linkedtasksgroup.mGroupType;
        groupHasNotes = linkedtasksgroup.groupHasNotes;
        mTimeInterval = linkedtasksgroup.mTimeInterval;
        mIsPlanned = linkedtasksgroup.mIsPlanned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order and the encoding of each field, byte or int for booleans, is the contract
     * the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(group);
        dest.writeInt(subGroup);
        dest.writeInt(sequence);
        dest.writeInt(taskQuantityInGroup);
        dest.writeString(address);
        dest.writeLong(intervalStart);
        dest.writeLong(intervalEnd);
        dest.writeInt(colorTagID);
        dest.writeParcelable(mLatLng, flags);
        dest.writeByte((byte) (isNotInDB ? 1 : 0));
        dest.writeString(mGroupType);
        dest.writeInt(groupHasNotes ? 1 : 0);
        dest.writeString(mTimeInterval);
        dest.writeInt(mIsPlanned ? 1 : 0);
    }

    /**
     * Compares id, group, subgroup, sequence, task count, both interval bounds, colour tag,
     * address and location. Type, notes, time-interval text, planned state and the two flags are
     * ignored, so two groups that differ only in planned state are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskGroup taskGroup = (TaskGroup) o;

        if (_id != taskGroup._id) return false;
        if (group != taskGroup.group) return false;
        if (subGroup != taskGroup.subGroup) return false;
        if (sequence != taskGroup.sequence) return false;
        if (taskQuantityInGroup != taskGroup.taskQuantityInGroup) return false;
        if (intervalStart != taskGroup.intervalStart) return false;
        if (intervalEnd != taskGroup.intervalEnd) return false;
        if (colorTagID != taskGroup.colorTagID) return false;
        if (address != null ? !address.equals(taskGroup.address) : taskGroup.address != null)
            return false;
        return mLatLng != null ? mLatLng.equals(taskGroup.mLatLng) : taskGroup.mLatLng == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal groups get equal hashes.
        int result = _id;
        result = 31 * result + group;
        result = 31 * result + subGroup;
        result = 31 * result + sequence;
        result = 31 * result + taskQuantityInGroup;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        // Folds the 64-bit value into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (intervalStart ^ (intervalStart >>> 32));
        result = 31 * result + (int) (intervalEnd ^ (intervalEnd >>> 32));
        result = 31 * result + colorTagID;
        result = 31 * result + (mLatLng != null ? mLatLng.hashCode() : 0);
        return result;
    }

    /**
     * A null or empty type gives false. The test is by substring, so a type of "14" matches
     * payment confirmation and picking but not the other two parts.
     */
    public boolean isGroupContainsPaymentConfirmation() {
        return !TextUtils.isEmpty(mGroupType) && mGroupType.contains(GROUP_PART_PAYMENT_CONFIRMATION);
    }

    public boolean isGroupContainsCheckDocuments() {
        return !TextUtils.isEmpty(mGroupType) && mGroupType.contains(GROUP_PART_CHECK_DOCUMENTS);
    }

    public boolean isGroupContainsDeliveryConfirmation() {
        return !TextUtils.isEmpty(mGroupType) && mGroupType.contains(GROUP_PART_DELIVERY_CONFIRMATION);
    }

    public boolean isGroupContainsPicking() {
        return !TextUtils.isEmpty(mGroupType) && mGroupType.contains(GROUP_PART_PICKING);
    }

    public static final Creator<TaskGroup> CREATOR = new Creator<TaskGroup>() {
        @Override
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        @Override
        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    /**
     * Worked example: (true, false, false, true) appends "1", "", "", "4" and returns "14". All
     * false gives an empty builder, so the method returns "0".
     */
    public static String buildGroupType(boolean isPaymentConfirmation, boolean isCheckDocuments,
                                        boolean isDeliveryConfirmation, boolean isPicking) {
        StringBuilder builder = new StringBuilder();
        builder.append(isPaymentConfirmation ? GROUP_PART_PAYMENT_CONFIRMATION : "");
        builder.append(isCheckDocuments ? GROUP_PART_CHECK_DOCUMENTS : "");
        builder.append(isDeliveryConfirmation ? GROUP_PART_DELIVERY_CONFIRMATION : "");
        builder.append(isPicking ? GROUP_PART_PICKING : "");

        String groupType;
        if (TextUtils.isEmpty(builder.toString())) {
            groupType = GROUP_NOTHING;
        } else {
            groupType = builder.toString();
        }

        return groupType;
    }
}

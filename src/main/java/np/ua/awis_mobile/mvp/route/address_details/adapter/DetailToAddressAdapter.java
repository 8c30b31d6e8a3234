/*
 * Builds a flat RecyclerView list for one address: each group key becomes a header row, followed
 * by one row per GroupHelper, which is either a single-task row or a multi-task group row
 * depending on the helper's view type. The constructor flattens the map, loads each task's
 * additional costs from the database and reads the task ids that have mass express waybill sync
 * problems; onBindViewHolder then fills rows from these caches without further queries. Selection
 * state lives in two lists, selected rows and selected header keys. The checkbox listeners keep a
 * header checked when all its rows are checked and unchecked when one of them is cleared, and
 * getSelectedTasks hands the row list to the caller. Clicks on rows and on the call button go to
 * OnAdapterInteraction.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.address_details.GroupHelper;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.util.Formatter;
import np.ua.awis_mobile.util.PaymentSumCalculator;
import np.ua.awis_mobile.util.SolutionUtils;

public class DetailToAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat list in display order: for each key, a header item followed by that key's rows; indexes
     * into it are the adapter positions.
     */
    private List<ListItem> mItems;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder for strings, colors
     * and the payment calculator, so it is null until the first holder is created.
     */
    private Context mContext;
    /**
     * Header keys whose group checkbox should show as checked; recycled header rows restore their
     * state from it.
     */
    private List<String> mSelectedHeader = new ArrayList<>();
    /**
     * Selected single and group rows, in the order they were selected; getSelectedTasks returns
     * this same list, not a copy.
     */
    private List<ListItem> mSelectedItem = new ArrayList<>();
    private OnAdapterInteraction mListener;
    /**
     * Entry ids of problem-sync records of the mass express waybill type; single rows whose task
     * id is in this set get a gray background.
     */
    private final Set<String> problemSyncTasksIdSet = new HashSet<>();
    /**
     * Additional costs per task id, loaded once in the constructor so that binding a row needs no
     * database call; a later task with the same id replaces the earlier list.
     */
    private final Map<String, List<TaskCost>> mTaskIdToAdditionalTaskCostListMap = new HashMap<>();
    private DataBaseRepository mDataBaseRepository;
    /**
     * Computed in the constructor from the tasks and modes; when true, every header checkbox and
     * row checkbox is made invisible.
     */
    private boolean mHideCheckboxes = false;
    private boolean mIsNovaPayMode = false;

    public DetailToAddressAdapter(Context context, HashMap<String, List<GroupHelper>> items, OnAdapterInteraction listener, ContentResolver cr, boolean isPaymentConfirmationMode, boolean isPickingMode, boolean hideCheckboxes, boolean isNovaPayMode) {
        mIsNovaPayMode = isNovaPayMode;
        mDataBaseRepository = new DataBaseRepository(context);
        mListener = listener;
        mItems = new ArrayList<>();
        // Keys come in HashMap iteration order, so the order of header groups on screen need not
        // match the order in which the caller filled the map.
        for (String key : items.keySet()) {
            HeaderItem headerItem = new HeaderItem();
            headerItem.setHeader(key);
            // quantityInGroup equals the number of rows added below this header, and the row
            // listeners compare it with the count of selected rows.
            headerItem.setQuantityInGroup(items.get(key).size());
            mItems.add(headerItem);
            for (GroupHelper group : items.get(key)) {
                Pair<Task, TaskCost> viewPresentation = group.getViewPresentation();
                TaskCost taskCost = viewPresentation.second;
                Task task = viewPresentation.first;
                // This is evaluated per task only while both the flag and the hideCheckboxes
                // argument are false; the first task that meets any of the conditions sets the
                // flag, and later tasks are not checked.
                if (!mHideCheckboxes && ! hideCheckboxes) {
                    mHideCheckboxes = (isPaymentConfirmationMode && taskCost.isPaymentConfirmation())
                            || (isPickingMode && task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId()))
                            || taskCost.getPaymentForServices().intValue() > 0
                            || taskCost.getPaymentForAfterPayment().intValue() > 0;
                }
                // Additional costs are looked up by the primary cost's document ref id but stored
                // under its task id, which is the key onBindViewHolder uses.
                List<TaskCost> additionalTaskCostList = mDataBaseRepository.getAdditionalTaskCostListByPrimaryRefId(taskCost.getDocumentRefId());
                mTaskIdToAdditionalTaskCostListMap.put(taskCost.getTaskID(), additionalTaskCostList);
                // View type 1 yields a single-task row; every other value yields a group row.
                if (group.getViewType() == 1) {
                    SingleItem singleItem = new SingleItem();
                    singleItem.setData(group);
                    singleItem.setHeader(key);
                    mItems.add(singleItem);
                } else {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(group);
                    groupItem.setHeader(key);
                    mItems.add(groupItem);
                }
            }
        }
        // Only problem-sync rows of the mass express waybill type are read; their entry ids are
        // matched against task ids during binding.
        Cursor table = cr.query(AddressContract.ProblemSyncTable.CONTENT_URI, null, "problemSyncType=?",
                new String[]{ProblemSync.TYPE_MASS_EXPRESS_WAYBILL}, null);
        // A null cursor leaves the set empty, so no row is grayed; an empty cursor is closed
        // without being iterated.
        if (table != null) {
            if (table.moveToFirst()) {
                do {
                    ProblemSync from = ProblemSync.from(table);
                    problemSyncTasksIdSet.add(from.getEntryId());
                } while (table.moveToNext());
            }
            table.close();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each item reports its own type, which onCreateViewHolder and onBindViewHolder read as 0
        // for a header, 1 for a single row and 2 for a group row.
        return mItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is cached here for onBindViewHolder; a holder is always created
        // before it is bound, so the context is set by then.
        mContext = parent.getContext();
        switch (viewType) {
            // single item
            case 1:
                return new SingleViewHolder(parent);
            // group item
            case 2:
                return new GroupViewHolder(parent);
            // header
            case 0:
                return new HeaderViewHolder(parent);
        }
        // Reached only for a type outside 0, 1 and 2.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read from the item rather than the holder, so the casts below rely on
        // RecyclerView supplying a holder created for the same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            // header
            case 0:
                HeaderItem headerItem = (HeaderItem) mItems.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // INVISIBLE rather than GONE keeps the checkbox's space, so the header text stays
                // in place whether or not selection is allowed.
                headerViewHolder.mChbSelectGroup.setVisibility(mHideCheckboxes ? View.INVISIBLE : View.VISIBLE);
                headerViewHolder.mPhone.setText(headerItem.getHeader());
                // The checked state is restored from mSelectedHeader on every bind because header
                // holders are reused for other keys.
                headerViewHolder.mChbSelectGroup.setChecked(mSelectedHeader.contains(headerItem.getHeader()));
                // Clicking the group checkbox selects or clears every row under this header and
                // then redraws the whole list so that those rows' checkboxes follow.
                headerViewHolder.mChbSelectGroup.setOnClickListener(v -> {
                    if (headerViewHolder.mChbSelectGroup.isChecked()) {
                        String value = headerItem.getHeader();
                        if (!mSelectedHeader.contains(value)) {
                            // getItemsByHeader leaves out header items, so only rows enter
                            // mSelectedItem; the contains check keeps a row that was already
                            // selected on its own from being added twice.
                            List<ListItem> itemsByHeader = getItemsByHeader(headerItem);
                            for (ListItem item : itemsByHeader) {
                                if (!mSelectedItem.contains(item)) {
                                    mSelectedItem.add(item);
                                }
                            }
                            mSelectedHeader.add(value);
                            notifyDataSetChanged();
                        }
                    } else {
                        String value = headerItem.getHeader();
                        if (mSelectedHeader.contains(value)) {
                            // Unchecking removes every one of the group's rows from the selection,
                            // including rows that were selected one by one.
                            List<ListItem> itemsByHeader = getItemsByHeader(headerItem);
                            for (ListItem item : itemsByHeader) {
                                if (mSelectedItem.contains(item)) {
                                    mSelectedItem.remove(item);
                                }
                            }
                            mSelectedHeader.remove(value);
                            notifyDataSetChanged();
                        }
                    }
                });
                // The header key is the text the phone view shows and the value makeCall receives.
                headerViewHolder.mBtnPhone.setOnClickListener(v -> mListener.makeCall(headerItem.getHeader()));
                break;
            // single item
            case 1:
                SingleItem singleItem = (SingleItem) mItems.get(position);
                SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
                GroupHelper group = singleItem.getData();
                Task task = group.getViewPresentation().first;
                TaskCost taskCost = group.getViewPresentation().second;
                final List<TaskCost> additionalTaskCostList = mTaskIdToAdditionalTaskCostListMap.get(taskCost.getTaskID());
                boolean isPostomat = task.isPostomatV3();
                // The amount due combines the primary cost with its additional costs through
                // PaymentSumCalculator, which is given the context cached in onCreateViewHolder.
                double sumForPay = PaymentSumCalculator.getFinalPrice(taskCost, additionalTaskCostList, mContext);
                boolean isPicking = task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.PICKING.getRef().getId());
                // The sum is hidden for postomat tasks even when it is positive, and for any
                // result of zero or less.
                boolean isNeedToShowSum = sumForPay > 0 && !isPostomat;
                // The primary cost's document check depends on whether the task is delivered to a
                // post office; the additional costs below are checked with false.
                boolean isNeedToCheckPassport = taskCost.isNeedToCheckDocument(task.isDeliveryPostOffice());
                boolean isNeedToShowED = taskCost.isPaymentConfirmation();
                boolean isNeedToShowDeliveryConfirmation = task.isDeliveryConfirmation();
                // Single rows show the time range whenever the interval end is nonzero; group rows
                // use a different test that also accepts a nonzero start.
                final boolean isNeedToShowTimeRange = task.getIntervalEnd() != 0;
                // A null or empty additional list leaves the flags as the primary cost set them;
                // otherwise any additional cost can turn the ED or passport icon on but never off.
                if (additionalTaskCostList != null && additionalTaskCostList.size() > 0) {
                    for (TaskCost additionalTaskCost : additionalTaskCostList) {
                        if (additionalTaskCost.isPaymentConfirmation()) {
                            isNeedToShowED = true;
                        }
                        if (additionalTaskCost.isNeedToCheckDocument(false)) {
                            isNeedToCheckPassport = true;
                        }
                    }
                }

                // The background is set on every bind, gray for tasks with a mass express waybill
                // sync problem and transparent otherwise, so a recycled holder does not keep
                // another task's color.
                singleViewHolder.mContainer.setBackgroundColor(problemSyncTasksIdSet.contains(taskCost.getTaskID())
                        ? mContext.getResources().getColor(R.color.gray)
                        : mContext.getResources().getColor(android.R.color.transparent));
                singleViewHolder.mIconEd.setVisibility(isNeedToShowED ? View.VISIBLE : View.GONE);
                singleViewHolder.mIconPassport.setVisibility(isNeedToCheckPassport ? View.VISIBLE : View.GONE);
                singleViewHolder.mIconNote.setVisibility(!TextUtils.isEmpty(task.getCourierNote()) ? View.VISIBLE : View.GONE);
                singleViewHolder.mDeliveryConfirmation.setVisibility(isNeedToShowDeliveryConfirmation ? View.VISIBLE : View.GONE);
                // Picking tasks get a red arrow and their raw document number; other tasks get a
                // green arrow and the number as formatted by getPresentationEWNumber.
                singleViewHolder.mIvArrow.setImageResource(isPicking ? R.drawable.ic_arrow_red : R.drawable.ic_arrow_green);
                singleViewHolder.mTvNumber.setText(isPicking
                        ? task.getDocumentNumber()
                        : SolutionUtils.getPresentationEWNumber(task.getDocumentNumber()));
                if (!TextUtils.isEmpty(task.getShelfCompartments())) {
                    // Shelf compartments are appended after five spaces, in parentheses: a
                    // displayed number X with compartment A4 becomes "X     (A4)".
                    singleViewHolder.mTvNumber.setText(singleViewHolder.mTvNumber.getText() + "     (" + task.getShelfCompartments() + ")");
                }
                singleViewHolder.mTvCounterParty.setText(task.getCounterParty());
                singleViewHolder.mTvContactPerson.setText(task.getContactName());
                singleViewHolder.mTvSumForDelivery.setVisibility(isNeedToShowSum ? View.VISIBLE : View.GONE);
                if (isNeedToShowSum) {
                    // title_UAH is filled with the sum as formatted by Formatter.formatCost.
                    singleViewHolder.mTvSumForDelivery.setText(mContext.getString(R.string.title_UAH, Formatter.formatCost(sumForPay)));
                }
                singleViewHolder.mTvTimePeriod.setVisibility(isNeedToShowTimeRange ? View.VISIBLE : View.GONE);
                if (isNeedToShowTimeRange) {
                    singleViewHolder.mTvTimePeriod.setText(SolutionUtils.getPresentationTimeInterval(task));
                }
                singleViewHolder.mChbSelectTask.setVisibility(mHideCheckboxes ? View.INVISIBLE : View.VISIBLE);
                // The checked state follows mSelectedItem and is restored on every bind for the
                // same reason as for headers.
                singleViewHolder.mChbSelectTask.setChecked(mSelectedItem.contains(singleItem));
                List<Integer> servicesIcon = AdditionalServiceIconGenerator.getIconsForView(taskCost);
                // All three slots are cleared first so that a recycled row shows no icons left
                // over from a previous task; then up to three icons fill the slots in list order.
                // With two icons, slots 1 and 2 are set and slot 3 stays empty; a fourth icon is
                // never shown.
                singleViewHolder.mIvAdditionalServices1.setImageDrawable(null);
                singleViewHolder.mIvAdditionalServices2.setImageDrawable(null);
                singleViewHolder.mIvAdditionalServices3.setImageDrawable(null);
                if (!servicesIcon.isEmpty()) {
                    singleViewHolder.mIvAdditionalServices1.setImageResource(servicesIcon.get(0));
                    if (servicesIcon.size() > 1) {
                        singleViewHolder.mIvAdditionalServices2.setImageResource(servicesIcon.get(1));
                    }
                    if (servicesIcon.size() > 2) {
                        singleViewHolder.mIvAdditionalServices3.setImageResource(servicesIcon.get(2));
                    }
                }
                // After each change the listener counts the selected rows that share this header.
                // Checking makes the header selected when the count reaches quantityInGroup;
                // unchecking removes the header whenever the count falls short. For a group of 3
                // with 2 already selected, checking the third gives 3 == 3 and selects the header;
                // unchecking any row then gives 2 != 3 and clears it.
                singleViewHolder.mChbSelectTask.setOnClickListener(v -> {
                    if (singleViewHolder.mChbSelectTask.isChecked()) {
                        if (!mSelectedItem.contains(singleItem)) {
                            mSelectedItem.add(singleItem);
                            notifyDataSetChanged();
                        }
                        // getHeaderByItem throws if no header with this key exists, which the
                        // constructor rules out by adding each header before its rows.
                        HeaderItem headerItem12 = getHeaderByItem(singleItem);
                        int quantityInGroup = headerItem12.getQuantityInGroup();
                        int count = 0;
                        for (ListItem item : mSelectedItem) {
                            if (item.getHeader().equals(singleItem.getHeader())) {
                                count++;
                            }
                        }
                        if (quantityInGroup == count) {
                            mSelectedHeader.add(singleItem.getHeader());
                            notifyDataSetChanged();
                        }
                    } else {
                        if (mSelectedItem.contains(singleItem)) {
                            mSelectedItem.remove(singleItem);
                            notifyDataSetChanged();
                        }
                        HeaderItem headerItem1 = getHeaderByItem(singleItem);
                        int quantityInGroup = headerItem1.getQuantityInGroup();
                        int count = 0;
                        for (ListItem item : mSelectedItem) {
                            if (item.getHeader().equals(singleItem.getHeader())) {
                                count++;
                            }
                        }
                        if (count != quantityInGroup) {
                            mSelectedHeader.remove(singleItem.getHeader());
                            notifyDataSetChanged();
                        }
                    }

                });
                singleViewHolder.mRlContainer.setOnClickListener(v -> {
                    // Opens the detail of the first pair in the helper's task list; that element
                    // is cast to Pair<Task, TaskCost> without a check.
                    Pair<Task, TaskCost> taskPair = (Pair<Task, TaskCost>) singleItem.getData().getListTasks().get(0);
                    mListener.onClickToDetailTask(taskPair);
                });
                break;
            // group item
            case 2:
                GroupItem groupItem = (GroupItem) mItems.get(position);
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                GroupHelper mData = groupItem.getData();
                Task task2 = mData.getViewPresentation().first;
                TaskCost taskCost2 = mData.getViewPresentation().second;
                // The range is shown unless both start and end are zero.
                boolean isNeedToShowTimeRange2 = !(task2.getIntervalStart() == 0 && task2.getIntervalEnd() == 0);
                // The number field shows the kit id together with how many tasks the group holds,
                // using the two_values string.
                groupViewHolder.mTvNumber.setText(mContext.getString(R.string.two_values, task2.getKitId(), String.valueOf(mData.getListTasks().size())));
                groupViewHolder.mTvCounterParty.setText(task2.getCounterParty());
                groupViewHolder.mTvContactPerson.setText(task2.getContactName());
                // Group rows never show a delivery sum.
                groupViewHolder.mTvSumForDelivery.setVisibility(View.GONE);
                groupViewHolder.mTvTimePeriod.setVisibility(isNeedToShowTimeRange2 ? View.VISIBLE : View.GONE);
                if (isNeedToShowTimeRange2) {
                    groupViewHolder.mTvTimePeriod.setText(SolutionUtils.getPresentationTimeInterval(task2));
                }
                groupViewHolder.mChbSelectTask.setVisibility(mHideCheckboxes ? View.INVISIBLE : View.VISIBLE);
                groupViewHolder.mChbSelectTask.setChecked(mSelectedItem.contains(groupItem));
                // Uses the same selection logic as the single row's listener, with the group row
                // treated as one selectable item.
                groupViewHolder.mChbSelectTask.setOnClickListener(v -> {
                    if (groupViewHolder.mChbSelectTask.isChecked()) {
                        if (!mSelectedItem.contains(groupItem)) {
                            mSelectedItem.add(groupItem);
                            notifyDataSetChanged();
                        }
                        HeaderItem headerItem13 = getHeaderByItem(groupItem);
                        int quantityInGroup = headerItem13.getQuantityInGroup();
                        int count = 0;
                        for (ListItem item : mSelectedItem) {
                            if (item.getHeader().equals(groupItem.getHeader())) {
                                count++;
                            }
                        }
                        if (quantityInGroup == count) {
                            mSelectedHeader.add(groupItem.getHeader());
                            notifyDataSetChanged();
                        }
                    } else {
                        if (mSelectedItem.contains(groupItem)) {
                            mSelectedItem.remove(groupItem);
                            notifyDataSetChanged();
                        }
                        HeaderItem headerItem14 = getHeaderByItem(groupItem);
                        int quantityInGroup = headerItem14.getQuantityInGroup();
                        int count = 0;
                        for (ListItem item : mSelectedItem) {
                            if (item.getHeader().equals(groupItem.getHeader())) {
                                count++;
                            }
                        }
                        if (count != quantityInGroup) {
                            mSelectedHeader.remove(groupItem.getHeader());
                            notifyDataSetChanged();
                        }
                    }
                });
                // A group row opens by the kit id of the task in the group's view presentation,
                // not by a task pair.
                groupViewHolder.mRlContainer.setOnClickListener(v -> mListener.onClickToDetailGroup(((Task) groupItem.getData().getViewPresentation().first).getKitId()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Scans mItems in order for the header item (type 0) with the same key, and throws
     * RuntimeException when none matches.
     */
    private HeaderItem getHeaderByItem(ListItem item) {
        HeaderItem headerItem = null;
        for (ListItem listItem : mItems) {
            if (listItem.getType() == 0 && listItem.getHeader().equals(item.getHeader())) {
                headerItem = (HeaderItem) listItem;
                break;
            }
        }
        if (headerItem == null) {
            throw new RuntimeException("Error found header");
        }
        return headerItem;
    }

    /**
     * Returns, in list order, every non-header item whose key equals the header's, as a new list
     * that the caller may change.
     */
    private List<ListItem> getItemsByHeader(HeaderItem item) {
        List<ListItem> listItem = new ArrayList<>();
        for (ListItem listItem2 : mItems) {
            if (listItem2.getType() != 0 && listItem2.getHeader().equals(item.getHeader())) {
                listItem.add(listItem2);
            }
        }
        return listItem;
    }

    /**
     * Returns the adapter's own selection list, so later checkbox changes show up in it, and
     * changes made by the caller affect which checkboxes bind as checked.
     */
    public List<ListItem> getSelectedTasks() {
        return mSelectedItem;
    }

    /**
     * Header row holder; ButterKnife.bind fills its fields through the matching ViewBinding class.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chb_select_groups)
        CheckBox mChbSelectGroup;
        @BindView(R.id.phone)
        TextView mPhone;
        @BindView(R.id.img_btn_phone)
        ImageButton mBtnPhone;

        HeaderViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is still
            // passed so that the row's layout params are resolved against it.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_details_header,
                    parent, false));
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Single-task row holder, with the arrow and icon slots that the group row lacks.
     */
    class SingleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        View mContainer;
        @BindView(R.id.iv_arrow)
        ImageView mIvArrow;
        @BindView(R.id.chb_select_task)
        CheckBox mChbSelectTask;
        @BindView(R.id.tv_lbl_number_request)
        TextView mTvLblNumberRequest;
        @BindView(R.id.tv_number)
        TextView mTvNumber;
        @BindView(R.id.tv_time_period)
        TextView mTvTimePeriod;
        @BindView(R.id.tv_counter_party)
        TextView mTvCounterParty;
        @BindView(R.id.tv_sum_for_delivery)
        TextView mTvSumForDelivery;
        @BindView(R.id.tv_contact_person)
        TextView mTvContactPerson;
        @BindView(R.id.rl_container)
        RelativeLayout mRlContainer;
        @BindView(R.id.ic_ed)
        ImageView mIconEd;
        @BindView(R.id.ic_passport)
        ImageView mIconPassport;
        @BindView(R.id.ic_note)
        ImageView mIconNote;
        @BindView(R.id.ic_delivery_confirmation)
        ImageView mDeliveryConfirmation;
        @BindView(R.id.iv_additional_services_1)
        ImageView mIvAdditionalServices1;
        @BindView(R.id.iv_additional_services_2)
        ImageView mIvAdditionalServices2;
        @BindView(R.id.iv_additional_services_3)
        ImageView mIvAdditionalServices3;

        SingleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_details_single,
                    parent, false));
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Group row holder with the same text fields as a single row but no icons or arrow.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chb_select_task)
        CheckBox mChbSelectTask;
        @BindView(R.id.tv_lbl_number_request)
        TextView mTvLblNumberRequest;
        @BindView(R.id.tv_number)
        TextView mTvNumber;
        @BindView(R.id.tv_time_period)
        TextView mTvTimePeriod;
        @BindView(R.id.tv_counter_party)
        TextView mTvCounterParty;
        @BindView(R.id.tv_sum_for_delivery)
        TextView mTvSumForDelivery;
        @BindView(R.id.tv_contact_person)
        TextView mTvContactPerson;
        @BindView(R.id.container)
        View mContainer;
        @BindView(R.id.rl_container)
        RelativeLayout mRlContainer;

        GroupViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_details_group,
                    parent, false));
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks for row clicks and for the call button, each invoked from a click listener set in
     * onBindViewHolder.
     */
    public interface OnAdapterInteraction {
        void onClickToDetailTask(Pair<Task, TaskCost> taskTaskCostPair);

        /**
         * Receives the kit id of the clicked group.
         */
        void onClickToDetailGroup(String taskId);

        /**
         * Receives the header key of the clicked header row.
         */
        void makeCall(String mPhoneNumber);
    }

}

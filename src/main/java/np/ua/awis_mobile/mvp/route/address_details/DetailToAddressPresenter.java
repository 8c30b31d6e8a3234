/*
 * Shows the tasks for one route address as a grouped list and tracks which of them the courier is
 * currently acting on. getTasks loads task/cost pairs from the database off the main thread, and
 * mFormGroupsData groups them by phone or counterparty into tasksGrouping and hands the result to
 * the view. Most other methods read the ListItem rows the view passes back to pull out refs,
 * numbers, payer data or checks before closing or printing. Selection moves one phone at a time
 * through phoneToTasksMap, currentPhone and mSelectedTasks, which setSelectedTasks,
 * updateSelectedTasks and ClearSelectedTasks keep consistent.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.mvp.route.address_details.adapter.ListItem;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskGroup;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DetailToAddressPresenter extends RouteBasePresenter<DetailToAddressView> {
    /**
     * True when no kit was given to the constructor: the screen then loads the whole group and may
     * merge tasks of one kit into a single row.
     */
    private boolean mIsDetailToGroup = false;
    private final TaskGroup mGroup;
    private final String mKit;
    // Recycle view data
    private HashMap<String,List<GroupHelper>> tasksGrouping;
    /**
     * Set while grouping to the type of the last non-null task, so it reflects the final pair of
     * the latest load.
     */
    private boolean mIsDelivery;
    /**
     * 0 groups rows by task phone and 1 by counterparty; any other value makes mFormGroupsData
     * throw.
     */
    private int mGroupType;
    /**
     * Created in attachView and unsubscribed in detachView, so getTasks may only run while a view
     * is attached.
     */
    private CompositeSubscription mCompositeSubscription;
    private List<Task> mSelectedTasks = new ArrayList<>();

    /**
     * Phone whose tasks are in mSelectedTasks; an empty value tells updateSelectedTasks that no
     * batch has been handed out yet.
     */
    private String currentPhone;
    /**
     * Lets exactly one following updateView call skip its reload; updateView clears it again
     * either way.
     */
    private boolean ignoreUpdateView = false;

    // customer phone and tasks for complete
    private final Map<String, List<Task>> phoneToTasksMap = new LinkedHashMap<>();
    /**
     * Filled by setSelectedTasksToPrint and read by startEwPrinting.
     */
    private List<Task>  mTaskToPrintList = new ArrayList<>();
    // END Recycle view data

    boolean isDelivery() {
        return mIsDelivery;
    }

    /**
     * True when any row's presentation task has the delivering type id; tasksGrouping must already
     * hold a finished load.
     */
    boolean isPrintButtonVisible(){
        boolean isDelivering = false;
        for(List<GroupHelper> item: tasksGrouping.values()){
            for(GroupHelper g: item) {
                if(g.getViewPresentation().first.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId())){
                    isDelivering = true;
                    break;
                }
            }
        }
        return isDelivering;
    }


    /**
     * For each selected pair with a cost, and for each additional cost stored under that cost's
     * document ref, the number of non-empty photo refs must equal the number of filled cargo
     * types. Example: both cargo types filled and one photo ref gives 2 against 1, so the method
     * returns false.
     */
    boolean checkTaskCanBeCompleteByBackwardDelivery(List<ListItem> list) {
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                TaskCost costTask = p.second;
                if(costTask == null){
                    continue;
                }
                // backward delivery of document subtypes: every filled cargo type needs its own photo ref
                if((costTask.getBackwardDeliveryCargoType1().equals("Documents")) && costTask.getBackwardDeliveryDescription1().equals("Підтипи документів")
                        || (costTask.getBackwardDeliveryCargoType2().equals("Documents")) && costTask.getBackwardDeliveryDescription2().equals("Підтипи документів")) {
                    // Counts filled cargo slots, 0 to 2, to compare with the photo count below.
                    int selectedType = 0;
                    if(!TextUtils.isEmpty(costTask.getBackwardDeliveryCargoType1())){
                        selectedType++;
                    }
                    if(!TextUtils.isEmpty(costTask.getBackwardDeliveryCargoType2())){
                        selectedType++;
                    }
                    int selectedFoto = 0;
                    for(String ref: costTask.getBackwardDeliveryRefIdList()) {
                        if(!TextUtils.isEmpty(ref)){
                            selectedFoto++;
                        }
                    }
                    if(selectedFoto != selectedType){
                        return false;
                    }
                }
                // A synchronous database read on the calling thread; it runs for every cost,
                // whether or not the primary cost matched the check above.
                List<TaskCost> additionalCosts = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(costTask.getDocumentRefId());
                for(TaskCost cost: additionalCosts) {
                    if((cost.getBackwardDeliveryCargoType1().equals("Documents")) && cost.getBackwardDeliveryDescription1().equals("Підтипи документів")
                            || (cost.getBackwardDeliveryCargoType2().equals("Documents")) && cost.getBackwardDeliveryDescription2().equals("Підтипи документів")) {
                        int selectedType = 0;
                        if(!TextUtils.isEmpty(cost.getBackwardDeliveryCargoType1())){
                            selectedType++;
                        }
                        if(!TextUtils.isEmpty(cost.getBackwardDeliveryCargoType2())){
                            selectedType++;
                        }
                        int selectedFoto = 0;
                        for(String ref: cost.getBackwardDeliveryRefIdList()) {
                            if(!TextUtils.isEmpty(ref)){
                                selectedFoto++;
                            }
                        }
                        if(selectedFoto != selectedType){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }



    /**
     * Returns true as soon as any row's presentation cost is a payment confirmation, and false
     * when none is.
     */
    boolean isNeedToHideCloseCancelButtons() {
        boolean showCloseButtons = false;
        for(List<GroupHelper> item: tasksGrouping.values()){
            for(GroupHelper g: item) {
                if(g.getViewPresentation().second != null && g.getViewPresentation().second.isPaymentConfirmation()){
                    showCloseButtons = true;
                    break;
                }
            }
        }
        return showCloseButtons;
    }

    /**
     * Sends the document refs of the tasks picked by setSelectedTasksToPrint to the base printing
     * overload, in selection order.
     */
    void startEwPrinting(){
        List<String> list = new ArrayList<>();
        for (Task task: mTaskToPrintList) {
            list.add(task.getDocumentRef());
        }
        startEwPrinting(list);
    }


    public HashMap<String, List<GroupHelper>> getTasksGrouping() {
        return tasksGrouping;
    }


    @Override
    public void attachView(DetailToAddressView mvpView) {
        super.attachView(mvpView);
        // A fresh container on each attach, since detachView unsubscribes the previous one and it
        // cannot be reused.
        mCompositeSubscription = new CompositeSubscription();
        getTasks();
    }

    /**
     * Rebuilds tasksGrouping from scratch on each load. Every key maps to a list of GroupHelper
     * rows; a row holds its type (1 single waybill, 2 kit), a presentation pair whose task copy is
     * labelled with the document number or kit id, and the real pairs it covers.
     */
    private final Action1<? super List<Pair<Task, TaskCost>>> mFormGroupsData = pairs ->{
        tasksGrouping = new HashMap<>();
        // An empty result closes the screen, which also keeps the first-entry lookups at the end
        // of this block off an empty map.
        if(pairs.size() == 0){
            mView.finishActivity();
            return;
        }
        for(Pair<Task, TaskCost> item : pairs) {
            List<GroupHelper> listForDetaleGrouping = new ArrayList<>();
            Task task = item.first;
            if(task != null) {
                mIsDelivery = task.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId());
            }
            TaskCost taskCost = item.second;

            // Merging by kit only happens in whole-group mode and only for tasks that carry a
            // non-empty kit id.
            boolean canBeGouping = (task.getKitId() != null && !task.getKitId().isEmpty()) && mIsDetailToGroup;
            int typeTask = canBeGouping ? 2 : 1;
            String key;
            switch (mGroupType) {
                case 0:
                    key = task.getPhone();
                    break;
                case 1:
                    key = task.getCounterParty();
                    break;
                default:
                    throw new RuntimeException();
            }
            // The first task under a key starts a new row list for that key.
            if(!tasksGrouping.containsKey(key)) {
                List<Pair<Task,TaskCost>> listGroup = new ArrayList<>();
                listGroup.add(item);

                Pair<Task,TaskCost> itemNew = Pair.create(Task.cloneTask(task, typeTask == 1? task.getDocumentNumber() : task.getKitId()), taskCost);

                GroupHelper model = new GroupHelper(typeTask, itemNew, listGroup);
                listForDetaleGrouping.add(model);
                tasksGrouping.put(key, listForDetaleGrouping);

            } else {
                List<GroupHelper> list = tasksGrouping.get(key);
                boolean newItem = true;
                // Joins the first existing row whose presentation task has the same kit id.
                // Example: two tasks with phone P and kit K1 in group mode give one type-2 row
                // under P holding both pairs.
                if(canBeGouping) {
                    for (GroupHelper itemHelper : list) {
                        Pair<Task, TaskCost> taskCost1 = itemHelper.getViewPresentation();
                        if (taskCost1.first.getKitId().equals(task.getKitId())) {
                            itemHelper.getListTasks().add(Pair.create(task, taskCost));

                            TaskCost taskCost2 = taskCost1.second;
                            newItem = false;
                            break;
                        }
                    }
                }
                // Tasks without a kit, or with a kit not seen yet under this key, get their own
                // row.
                if(newItem) {
                    List<Pair<Task,TaskCost>> listGroup = new ArrayList<>();
                    listGroup.add(item);
                    Pair<Task,TaskCost> itemNew = Pair.create(Task.cloneTask(task, typeTask == 1? task.getDocumentNumber() : task.getKitId()), taskCost);
                    GroupHelper model = new GroupHelper(typeTask, itemNew, listGroup);
                    list.add(model);
                }
            }
        }
        // tasksGrouping is a HashMap, so this first entry follows hash order rather than load
        // order; its first task's address becomes the screen title.
        Map.Entry<String,List<GroupHelper>> firstGroup = tasksGrouping.entrySet().iterator().next();
        boolean isDeliveryPO = firstGroup.getValue().get(0).getListTasks().get(0).first.isDeliveryPostOffice();
        String customerAdress = firstGroup.getValue().get(0).getListTasks().get(0).first.getFullAddress();
        mView.setTitle(customerAdress);
        mView.fillData(tasksGrouping);
    };

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        mCompositeSubscription.unsubscribe();
    }

    int getGroupNumber(){
        return mGroup.getGroup();
    }

    void initShowOnMap() {
        mView.showAddressOnMap(mGroup.getAddress());
    }

    /**
     * Replaces the selection with the list the view passes in.
     */
    void changedSelectTasks(List<Task> list){
        mSelectedTasks = list;
        setMenuItemsVisibility();
    }

    private void setMenuItemsVisibility() {
        mView.showToolbarButtons(true, true);
    }

    /**
     * true switches grouping to counterparty and false to phone, then reloads so the list is
     * regrouped.
     */
    void changedSortOrder(boolean backFormat) {
        mGroupType = backFormat ? 1 : 0;
        getTasks();
        mView.switchSortOrder(backFormat);
    }

    @Override
    public Single<List<Task>> getTasksToOperate() {
        return Single.just(mSelectedTasks);
    }

    @Override
    public void setTasksToOperate(Single<List<Task>> listSingle) {
        // Any list emitted by the given Single becomes the current selection.
        listSingle.subscribe(tasks -> mSelectedTasks = tasks);
    }

    public void setIgnoreUpdateView(){
        ignoreUpdateView = true;
    }

    /**
     * When not skipped and a view is attached, drops the selection state and reloads.
     */
    @Override
    public void updateView() {
        if (!ignoreUpdateView) {
            if (isViewAttached()) {
                ClearSelectedTasks();
                getTasks();
            }
        }
        ignoreUpdateView = false;
    }

    /**
     * Group mode loads every task of the group, kit mode only the tasks of mKit; either way
     * results arrive on the main thread at mFormGroupsData and errors at handleError.
     */
    void getTasks() {
        if (mIsDetailToGroup) {
            mCompositeSubscription.add(mDbProvider.getTasksWithCostFromGroup(mGroup)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mFormGroupsData, this::handleError));
        } else {
            mCompositeSubscription.add(mDbProvider.getTasksWithCostByKit(mGroup, mKit)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mFormGroupsData, this::handleError));
        }
    }

    void setGroupType(int groupType) {
        mGroupType = groupType;
    }

    /**
     * A null kit selects whole-group mode.
     */
    DetailToAddressPresenter(TaskGroup group, String kit, Application app, Activity activity) {
        super(app, activity);
        mGroup = group;
        mKit = kit;
        mIsDetailToGroup = kit == null;
    }

    public TaskGroup getGroup() {
        return mGroup;
    }

    /**
     * Returns the number of the first selected waybill whose after-payment amount has an int value
     * above zero, or an empty string when none does.
     */
    String getEwNumberWithOnlinePay(List<ListItem> list) {
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                TaskCost costTask = p.second;
                if(costTask != null && costTask.getPaymentForAfterPayment().intValue() > 0) {
                    return costTask.getDocumentNumber();
                }
            }
        }
        return "";
    }

    /**
     * Collects the tasks of every selected row, including each task merged into a kit row.
     */
    void setSelectedTasksToPrint(List<ListItem> list) {
        mTaskToPrintList.clear();
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                Task task = p.first;
                mTaskToPrintList.add(task);
            }
        }
    }

    /**
     * Uses the contact name of the first task in the first non-empty row; empty string if the
     * selection has no tasks.
     */
    String getSelectedClientFio(List<ListItem> list) {
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
               return p.first.getContactName();
            }
        }
        return "";
    }

    String getSelectedClientPhone(List<ListItem> list) {
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                return p.first.getPhone();
            }
        }
        return "";
    }

    /**
     * Skips pairs without a cost and returns the first payer type found, or an empty string.
     */
    String getSelectedPayerType(List<ListItem> list) {
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                if (p.second != null) {
                    return p.second.getPayerType();
                }
            }
        }
        return "";
    }

    ArrayList<String> getSelectedTaskRefIdList(List<ListItem> list) {
        ArrayList<String> taskRefIdList = new ArrayList<>();
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                taskRefIdList.add(p.first.getDocumentRef());
            }
        }
        return taskRefIdList;
    }

    ArrayList<String> getSelectedTaskEwNumberList(List<ListItem> list) {
        ArrayList<String> taskRefIdList = new ArrayList<>();
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                taskRefIdList.add(p.first.getDocumentNumber());
            }
        }
        return taskRefIdList;
    }

    /**
     * True if any selected cost reports that a document check is needed, passing its task's
     * post-office delivery flag.
     */
    boolean isNeedToCheckDocumentToMassClosing(List<ListItem> list) {
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                if(p.second != null && p.second.isNeedToCheckDocument(p.first.isDeliveryPostOffice())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Groups the selected tasks by phone in order of first appearance, then updateSelectedTasks
     * hands out the first batch. Because ClearSelectedTasks empties currentPhone, that first call
     * skips its removal step.
     */
    void setSelectedTasks(List<ListItem> list) {
        ClearSelectedTasks();
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                Task task = p.first;
                List<Task> taskList = phoneToTasksMap.get(task.getPhone());
                if (taskList == null) {
                    taskList = new ArrayList<>();
                    phoneToTasksMap.put(task.getPhone(), taskList);
                }
                taskList.add(task);
            }
        }
        updateSelectedTasks();
    }

    /**
     * Builds one mass waybill close request for every selected task from the payment result
     * intent. The identity document is attached only when the intent carries a document ref. Tasks
     * and costs are gathered into two lists with matching indexes, and a cost entry may be null.
     */
    void afterNovaPayPayment(List<ListItem> list, Intent intent) {
        MassExpressWaybill massExpressWaybill = new MassExpressWaybill();
        DeliveryConfirmation deliveryConfirmationEW = getDeliveryConfirmation(intent);

        String idRef = intent.getStringExtra("DATA_DOCUMENT_REF");
        if (!TextUtils.isEmpty(idRef)) {
            String cargoType = intent.getStringExtra("DATA_DOCUMENT_TYPE");
            String docSeries = intent.getStringExtra("DATA_DOCUMENT_SERIES");
            String docNumber = intent.getStringExtra("DATA_DOCUMENT_NUMBER");
            Ref deliveryConfirmationRef = new Ref("Ref", "Catalog.IdentificationDocuments", idRef, cargoType);
            deliveryConfirmationEW.setIdentityDocument(new DeliveryConfirmation.IdentityDocument(deliveryConfirmationRef, docSeries, docNumber));
        } else {
            deliveryConfirmationEW.setIdentityDocument(null);
        }

        massExpressWaybill.setDeliveryConfirmation(deliveryConfirmationEW);
        List<Task> taskList = new ArrayList<>();
        List<TaskCost> costList = new ArrayList<>();
        ArrayList<ExpressWaybillDocument> listExpressWayBills = new ArrayList<>();
        for (ListItem item : list) {
            for (Pair<Task, TaskCost> p : item.getData().getListTasks()) {
                taskList.add(p.first);
                costList.add(p.second);
                // Each task is stamped with its own current time before the close request is sent.
                long currentTime = System.currentTimeMillis();
                p.first.setUpdateTime(currentTime);
                Ref expressWaybillRef = new Ref("Ref", "Document.ExpressWaybill", p.first.getDocumentRef(), p.first.getDocumentNumber());
                listExpressWayBills.add(new ExpressWaybillDocument(expressWaybillRef));
            }
        }
        massExpressWaybill.setListExpressWayBills(listExpressWayBills);
        boolean isCardPayment = intent.getBooleanExtra("DATA_IS_CARD_PAYMENT", false);

        // The inherited identification type is reset before closing the waybill list.
        mIdentificationType = "";
        closeExpressWayBillListNovaPay(massExpressWaybill, taskList, costList, isCardPayment);
    }

    /**
     * Advances the batch: removes what the current phone has just finished, then moves to the
     * first phone left and selects its tasks of the first task's type. Example: phone A holds
     * deliver, deliver, pick and phone B holds deliver. The first call selects A's two delivers,
     * the next leaves A with pick and selects it, the next drops A and selects B.
     */
    void updateSelectedTasks() {
        if (!TextUtils.isEmpty(currentPhone)) {
            List<Task> taskList = phoneToTasksMap.get(currentPhone);
            boolean needRemove = false;
            String type = "";
            // type becomes the first non-empty task type; meeting any other type means this phone
            // still has work of a second type.
            for (Task task : taskList) {
                if (TextUtils.isEmpty(type)) {
                    type = task.getType();
                }
                if (!type.equals(task.getType())) {
                    needRemove = true;
                    break;
                }
            }
            // Mixed types drop only the tasks of the finished type; a single type drops the whole
            // phone entry.
            if (needRemove) {
                for (ListIterator<Task> it = taskList.listIterator(); it.hasNext(); ) {
                    Task task = it.next();
                    if (task.getType().equals(type)) {
                        it.remove();
                    }
                }
            } else {
                phoneToTasksMap.remove(currentPhone);
            }
        }
        // Only the first remaining key is used; with an empty map mSelectedTasks and currentPhone
        // keep their previous values, and isMoreTasksToDo reports false.
        for (String key : phoneToTasksMap.keySet()) {
            currentPhone = key;
            List<Task> taskList = phoneToTasksMap.get(currentPhone);
            mSelectedTasks.clear();
            if (taskList.size() > 0) {
                Task firstTask = taskList.get(0);
                for (Task task : taskList) {
                    if (firstTask.getType().equals(task.getType())) {
                        mSelectedTasks.add(task);
                    }
                }
            }
            break;
        }
    }

    /**
     * Looks up the trimmed barcode in the current city and succeeds only if the first result's
     * recipient address name equals the address of the first task of the first group.
     */
    void checkScanPostomat(String barCode) {
        String mBarcode = barCode.trim();
        mDataProvider.searchEwInCurrentCity(mBarcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(expressWaybillDataList -> {
                    if ((getView()) != null && isViewAttached()) {
                        getView().dismissProgressDialog();
                        if (expressWaybillDataList.size() > 0){
                            Map.Entry<String, List<GroupHelper>>  entry = tasksGrouping.entrySet().iterator().next();
                            Task firstTask = entry.getValue().get(0).getListTasks().get(0).first;
                            if(firstTask.getAddress().equals(expressWaybillDataList.get(0).recipientAddress.getName())) {
                                getView().onCheckScanPostomatSuccess(mBarcode);
                            } else{
                                getView().onCheckScanPostomatFail();
                            }
                        } else {
                            getView().onCheckScanPostomatFail();
                        }
                    }
                },throwable -> {
                    if ((getView()) != null && isViewAttached()) {
                        getView().dismissProgressDialog();
                    }
                });
    }

    /**
     * Returns the loaded pair whose document number equals the barcode exactly, or null when no
     * loaded task matches.
     */
    Pair<Task, TaskCost> getPairByScanPostomat(String barcode){
        for (List<GroupHelper> groupHelpers : tasksGrouping.values()) {
             for(GroupHelper helper : groupHelpers){
                for(Pair<Task, TaskCost> pair: helper.mListTasks){
                    if(pair.first.getDocumentNumber().equals(barcode)) return pair;
                }
             }
        }
        return null;
    }

    /**
     * Empties currentPhone so the next updateSelectedTasks call starts from the first phone
     * instead of removing a batch.
     */
    private void ClearSelectedTasks(){
        mSelectedTasks.clear();
        phoneToTasksMap.clear();
        currentPhone = "";
    }


    boolean isMoreTasksToDo() {
        return phoneToTasksMap.size() > 0;
    }

    /**
     * Reads every task of the group synchronously, even in kit mode.
     */
    ArrayList<Task> getTaskList() {
        return mDbProvider.getTasksListFromGroup(mGroup);
    }
}

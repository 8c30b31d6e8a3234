/*
 * Drives the task details screen for one courier task, delivery or picking, starting from the
 * task, its cost and its additional costs read from the local database. It also keeps a request
 * for transportation (RfT): loadRft or loadRftDocumentsFromDb fill the internet document and
 * express waybill lists, and updateEwRefIdToEwMap and startEwLoad fill mEwRefIdToEwMap, which the
 * selection, printing, payment and closing checks read. Payment needs setInfoToPay first;
 * rfTPaymentEWallet then calls printRfTMrroCheque, which calls rfTDocumentPayment. Streams run on
 * the io scheduler and deliver on the main thread, and most callbacks touch the view only while it
 * is attached.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.external_devices.mpos.MposHelper;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.mvp.route.task_details.backward_delivery.BackwardDeliveryInfoData;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PaymentResponse;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.create_ew.CreatedEw;
import np.ua.awis_mobile.network.model.create_ew.LinkedDocument;
import np.ua.awis_mobile.network.model.create_ew.SenderInfo;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillDocument;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.MassExpressWaybill;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPayment;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPaymentDate;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.DocumentPaymentDetail;
import np.ua.awis_mobile.network.model.document.express_waybill.payment.PaymentEWallet;
import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.document.tms.RequestForTransportation;
import np.ua.awis_mobile.network.model.model_util.RecipientCounterParty;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.RfTDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.storage.model.ComplianceConditionsResp;
import np.ua.awis_mobile.storage.model.IdentityLoyaltyCard;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.storage.model.RfTInternetDocument;
import np.ua.awis_mobile.storage.model.RftInfo;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.util.PaymentSumCalculator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import ua.np.createewmodule.network.CreateEwApiHelper;
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener;
import ua.tallerex.dio.minipos.models.Reversal;
import ua.tallerex.dio.minipos.models.Transaction;

/**
 * mDbProvider, mDataProvider, mApp, mZebraHelper and mSharedPreferences are used but not declared
 * in this class, so they come from RouteBasePresenter or its ancestors. The constructor reassigns
 * mDbProvider to a DataBaseRepository built on the activity.
 */
public class TaskDetailsPresenter extends RouteBasePresenter<TaskDetailsView>  {

    @Inject
    SharedPreferences mSp;

    /**
     * Task shown on this screen. setTasksToOperate may replace it, and most changes to it are
     * written back through mDbProvider.saveTask or updateTask.
     */
    private Task mTask;
    /**
     * Courier note, kept in step with mTask by setTaskNote and starting from the note stored on
     * the task.
     */
    private String mTaskNote;
    /**
     * Cost record of the primary document. Its document ref id selects mAdditionalTaskCost, and
     * its backward delivery, payment and rental fields feed many of the checks below.
     */
    private TaskCost mCost;
    /**
     * The EW being paid. setInfoToPay sets it together with mRfTInternetDocumentToPay.
     * rfTPaymentEWallet and printRfTMrroCheque read its ref, number, recipient and total cost, so
     * they must run after setInfoToPay.
     */
    private ExpressWaybillModel mEwToPay;
    /**
     * Stored document whose paid status, transaction id, serial and receipt are updated and saved
     * by the mPOS, reversal, e-wallet and cheque steps. setInfoToPay must set it first.
     */
    private RfTInternetDocument mRfTInternetDocumentToPay;
    /**
     * Costs stored under the primary document's ref id. The constructor takes whatever the
     * database returns, and the backward delivery readers check it for null before looping.
     */
    private List<TaskCost> mAdditionalTaskCost;
    /**
     * Loyalty card kept after a successful lookup of a card that has not expired.
     */
    private IdentityLoyaltyCard mLoyaltyCard;
    /**
     * True for delivering tasks and false for any other type. It is fixed at construction and read
     * through isDelivery.
     */
    private boolean mIsDelivery;
    /**
     * Count id of the RfT. loadRft takes it from the server response and loadRftDocumentsFromDb
     * from the stored RftInfo; it stays 0 until one of them runs.
     */
    private int mCountId;
    /**
     * Parsed EW models keyed by EW ref id. The map object is never replaced: updateEwRefIdToEwMap
     * clears it and refills it from documents flagged as created, and loadEw adds an entry as each
     * EW arrives.
     */
    private final Map<String, ExpressWaybillModel> mEwRefIdToEwMap = new HashMap<>();
    /**
     * Documents already linked to the task. linkDocuments appends them to every list it links,
     * mCompareAction sets the field to null after the first refresh, and addNewLinkedDocument puts
     * a new list back.
     */
    private List<TaskCost> mAlreadyInLinkDocuments;

    /**
     * Lets isNeedToShowRentalPackagingDialog return true only once per presenter.
     */
    private boolean mIsRentalPackagingHintOnce = true;
    /**
     * Internet documents of the RfT for this task. loadRft, loadRftDocumentsFromDb and
     * updateInternetDocuments replace the whole list, and convertRfTEwWithCreatedEw grows it.
     */
    private List<RfTInternetDocument> mRfTInternetDocumentList = new ArrayList<>();
    /**
     * RfT recipients that still have no EW. convertRfTEwWithCreatedEw moves out any entry that
     * gains an EW number and ref.
     */
    private List<RfTExpressWaybill> mRfTExpressWaybillList = new ArrayList<>();
    /**
     * Recipient rows shown by the view. initialize sets it to the RfT's list or to an empty list,
     * and changeDocumentNumberForRecipientData edits it in place.
     */
    private List<RecipientData> mListRecipientData;
    /**
     * RfT read from the local repository in initialize; it may be null when none is stored.
     */
    private RequestForTransportation mRequestForTransportation;


    /**
     * Sender data from the RfT, exposed through getSenderInfo. It is null until loadRft succeeds
     * or loadRftDocumentsFromDb finds stored info.
     */
    private SenderInfo mSenderInfo;
    /**
     * Position in the list passed to loadEw. startEwLoad resets it to 0, and it advances after
     * each EW is stored.
     */
    private int mEwLoadIndex = 0;
    private int mEwCreateIndex = 0;
    /**
     * Repository over the activity's content resolver; initialize reads the task's RfT through it.
     */
    private TaskRequestForTransportationRepository mTaskRequestForTransportationRepository;

    /**
     * Loads the additional costs and fixes the delivery flag and the link list.
     * mIsDeliveryConfirmation is set when the task itself asks for delivery confirmation, or when
     * the task of any additional cost, found by document number, does. That field is declared
     * further down, but as a field it is initialized before this body runs, so the value assigned
     * here is the one kept.
     */
    TaskDetailsPresenter(Task task, TaskCost cost, List<TaskCost> alreadyLinkDocuments, Activity activity, Application app) {
        super(app, activity);
        mDbProvider = new DataBaseRepository(activity);
        mTask = task;
        mTaskNote = task.getCourierNote();
        mCost = cost;
        mAdditionalTaskCost = mDbProvider.getAdditionalTaskCostListByPrimaryRefId(mCost.getDocumentRefId());
        // Compares the task type with the ref id of DELIVERING. Any other type, picking included,
        // gives false, and a null type throws NullPointerException here.
        mIsDelivery = mTask.getType().equals(PredefinedValues.TMSDeliveringAndPicking.DELIVERING.getRef().getId());
        // A null argument becomes an empty list. Until mCompareAction clears it, the field is
        // therefore non-null and linkDocuments always has a list to append.
        mAlreadyInLinkDocuments = alreadyLinkDocuments == null ? new ArrayList<TaskCost>() :  alreadyLinkDocuments;
        final Activity activity1 = activity;
        mTaskRequestForTransportationRepository = TaskRequestForTransportationRepository.getInstance(activity1.getContentResolver());
        mIsDeliveryConfirmation = task.isDeliveryConfirmation();
        // The scan stops at the first additional task that needs confirmation. Costs whose task is
        // not in the database are skipped.
        if (!mIsDeliveryConfirmation && mAdditionalTaskCost != null) {
            for (TaskCost additionalCost : mAdditionalTaskCost) {
                Task additionalTask = mDbProvider.getTaskByDocumentNumber(additionalCost.getDocumentNumber());
                if (additionalTask != null && additionalTask.isDeliveryConfirmation()) {
                    mIsDeliveryConfirmation = true;
                    break;
                }
            }
        }
    }

    /**
     * Marks the postomat order flow as finished and saves the task, so the step survives leaving
     * the screen.
     */
    void saveTaskPostomatFlowStep() {
        mTask.setPostomatV3OrderFlowStep(Task.POSTOMAT_FLOW_STEP_FINISH);
        mDbProvider.saveTask(mTask);
    }

    /**
     * Removes three stored update timestamps, committing each edit synchronously, so later readers
     * of these keys find them absent.
     */
    void clearLastUpdateTime() {
        mSharedPreferences.edit().remove("last_update_tms").commit();
        mSharedPreferences.edit().remove("last_update_reasons_date").commit();
        mSharedPreferences.edit().remove("last_update_sub_reasons_date").commit();
    }

    /**
     * Index 0 of the backward delivery ref list is paired with cargo type 1, and every later index
     * with cargo type 2. The result is true when any such cargo type is not the literal "Money".
     * Example: refs [r1, r2] with types "Money" and "Documents" give false at index 0 and true at
     * index 1. A null cargo type at a visited index throws.
     */
    boolean isHasBackwardDelivery() {
        boolean result = false;
        for (int i = 0; i < mCost.getBackwardDeliveryRefIdList().size(); i++) {
            String backwardDeliveryCargoType = i == 0 ? mCost.getBackwardDeliveryCargoType1() : mCost.getBackwardDeliveryCargoType2();
            if (!backwardDeliveryCargoType.equals("Money")) {
                result = true;
                break;
            }
        }

        // The break only leaves the inner loop. The outer loop keeps going, which cannot change a
        // result that is already true.
        if (mAdditionalTaskCost != null) {
            for (TaskCost additionalCost : mAdditionalTaskCost) {
                if (additionalCost.getBackwardDeliveryRefIdList().size() > 0) {
                    for (int i = 0; i < additionalCost.getBackwardDeliveryRefIdList().size(); i++) {
                        String backwardDeliveryCargoType = i == 0 ? additionalCost.getBackwardDeliveryCargoType1() : additionalCost.getBackwardDeliveryCargoType2();
                        if (!backwardDeliveryCargoType.equals("Money")) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds one BackwardDeliveryInfoData per backward delivery that is not "Money", primary cost
     * first and then each additional cost in list order. Each entry is tagged with the document
     * ref id of the cost that owns it. Slots pair as in isHasBackwardDelivery: index 0 with type
     * and description 1, every later index with type and description 2. Example: a primary cost
     * with types "Money" and "Documents" yields one entry, holding the second ref id and
     * description 2.
     */
    ArrayList<BackwardDeliveryInfoData> getBackwardDeliveryInfoList() {
        ArrayList<BackwardDeliveryInfoData> result = new ArrayList<>();
        for (int i = 0; i < mCost.getBackwardDeliveryRefIdList().size(); i++) {
            String cargoType = i == 0 ? mCost.getBackwardDeliveryCargoType1() : mCost.getBackwardDeliveryCargoType2();
            String description = i == 0 ? mCost.getBackwardDeliveryDescription1() : mCost.getBackwardDeliveryDescription2();
            if (!cargoType.equals("Money")) {
                result.add(new BackwardDeliveryInfoData(mCost.getDocumentRefId(),
                        mCost.getBackwardDeliveryRefIdList().get(i), cargoType, description));
            }
        }

        if (mAdditionalTaskCost != null) {
            for (TaskCost additionalCost : mAdditionalTaskCost) {
                if (additionalCost.getBackwardDeliveryRefIdList().size() > 0) {
                    for (int i = 0; i < additionalCost.getBackwardDeliveryRefIdList().size(); i++) {
                        String cargoType = i == 0 ? additionalCost.getBackwardDeliveryCargoType1() : additionalCost.getBackwardDeliveryCargoType2();
                        String description = i == 0 ? additionalCost.getBackwardDeliveryDescription1() : additionalCost.getBackwardDeliveryDescription2();
                        if (!cargoType.equals("Money")) {
                            result.add(new BackwardDeliveryInfoData(additionalCost.getDocumentRefId(),
                                    additionalCost.getBackwardDeliveryRefIdList().get(i), cargoType, description));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Concatenates the marking file lists of the given documents in order and prints them all as
     * one image job through mZebraHelper, passing the view for feedback. An empty selection sends
     * an empty list.
     */
    void printStickers(List<RfTInternetDocument> selectedInternetDocument) {
        List<String> stickersList = new ArrayList<>();
        for(RfTInternetDocument rfTInternetDocument: selectedInternetDocument) {
            List<String> markingFilesList = rfTInternetDocument.getMarkingFileList();
            stickersList.addAll(markingFilesList);
        }
        mZebraHelper.startPrintingImage(stickersList, getView());
    }

    void printStickersWithFiles(List<String> files) {
        mZebraHelper.startPrintingImage(files, getView());
    }

    void initialZebraSettings() {
        mZebraHelper.initialSettings();
    }

    @Override
    public void attachView(TaskDetailsView view) {
        super.attachView(view);
    }

    /**
     * Reads the locally stored RfT for the task off the main thread and keeps it and its recipient
     * rows. The view is then asked to draw the task, cost and rows; when no RfT or no recipient
     * list exists, it gets an empty list. Failures go to handleError.
     */
    void initialize() {
        mTaskRequestForTransportationRepository.getRequestForTransportation(mTask.getTaskId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rft -> {
                    mRequestForTransportation = rft;
                    mListRecipientData = rft != null && rft.getRecipientsData() != null ? mRequestForTransportation.getRecipientsData(): new ArrayList<>();

                    if (getView() != null && isViewAttached())
                        getView().showData(mTask, mCost, mListRecipientData);
                }, this::handleError);
    }

    boolean isPostOffice() {
        return mTask.isDeliveryPostOffice();
    }

    String getTaskNote() {
        return mTaskNote;
    }

    /**
     * Stores the note on the task row, then flags the task's group as having notes when the note
     * is non-empty. An empty or null note clears the flag. When the group is not found, only the
     * task is updated.
     */
    void setTaskNote(String taskNote) {
        mTaskNote = taskNote;
        mTask.setCourierNote(taskNote);
        mDbProvider.updateTask(mTask);

        TaskGroup taskGroup = mDbProvider.getGroupByID(mTask.getGroupId());
        if (taskGroup != null) {
            taskGroup.setGroupHasNotes(!TextUtils.isEmpty(taskNote));
            mDbProvider.updateGroup(taskGroup);
        }
    }

    /**
     * Runs with the task reread from the database. If the status is unchanged, or the link list is
     * still set, it drops the link list, refreshes linked documents and closes the screen. The
     * constructor never leaves that list null, so the first refresh always takes this branch.
     * Otherwise the status changed and the task's group decides the exit: a missing group, or one
     * with no tasks left, navigates to the parent screen; any other group just finishes.
     */
    final private Action1<? super Task> mCompareAction = new Action1<Task>() {
        @Override
        public void call(Task taskFromDb) {
            if (taskFromDb.getStatus().equals(mTask.getStatus()) || mAlreadyInLinkDocuments != null) {
                mAlreadyInLinkDocuments = null;
                if (getView() != null && isViewAttached()) {
                    getView().refreshLinkedDocuments();
                    getView().finishActivity();
                }
            } else {
                mDbProvider.getGroup(mTask.getGroupId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(taskGroup -> {
                            if (getView() != null && isViewAttached()) {
                                if (taskGroup == null || taskGroup.getTaskQuantityInGroup() <= 0) {
                                    getView().navigateToParent();
                                } else {
                                    getView().finishActivity();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Wraps the current task in a one-element list for the base class's batch operations.
     */
    @Override
    public Single<List<Task>> getTasksToOperate() {
        List<Task> tasks = new ArrayList<>();
        tasks.add(mTask);
        return Single.just(tasks);
    }

    /**
     * Subscribes at once. A non-empty result replaces mTask with its first task; an empty one
     * keeps the current task.
     */
    @Override
    public void setTasksToOperate(Single<List<Task>> taskSingle) {
        taskSingle.subscribe(tasks -> {
            if (tasks.size() > 0) {
                mTask = tasks.get(0);
            }
        });
    }

    /**
     * Rereads the task only while a view is attached and hands it to mCompareAction, which chooses
     * how the screen is closed or refreshed.
     */
    @Override
    public void updateView() {
        if (isViewAttached()) {
            // Check status changes to handle extra finishing view
            mDbProvider.getTask(mTask.getTaskId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mCompareAction, this::handleError);
        }
    }

    /**
     * Reads the target task and its linked documents, drops the first document whose id matches
     * the given one, and links the rest again with isFromTarget false. Both sources are Singles,
     * so combineLatest emits a single pair. The remove inside the for-each is followed by break,
     * so iteration never continues over the changed list. linkDocuments will also append
     * mAlreadyInLinkDocuments to the remaining list.
     */
    void removeLinkedDocument(final TaskCost targetLinkedDocument) {
        final String targetTaskId = targetLinkedDocument.getTaskID();
        Observable.combineLatest(
                mDbProvider.getTask(targetTaskId).toObservable(),
                mDbProvider.getLinkedDocuments(targetTaskId).toObservable(),
                Pair::create)
                .subscribe(pair -> {
                    final List<TaskCost> remainingLinkDocuments = pair.second;
                    for (TaskCost documentToRemove : remainingLinkDocuments) {
                        if (documentToRemove.getId() == targetLinkedDocument.getId()) {
                            remainingLinkDocuments.remove(documentToRemove);
                            break;
                        }
                    }

                    linkDocuments(pair.first, remainingLinkDocuments, false);
                }, this::handleError);
    }

    /**
     * Remembers the documents already linked, marks the current task as the link target in the
     * base class and starts scanning. linkDocuments later adds the remembered documents to
     * whatever is scanned.
     */
    public void addNewLinkedDocument(List<TaskCost> alreadyInLinkDocuments) {
        mAlreadyInLinkDocuments = alreadyInLinkDocuments;
        super.setTaskToLink(mTask);
        scanCostToTask();
    }

    /**
     * Mutates the caller's list: the already-linked documents are appended before the base class
     * links, so the base sees old and new together. Example: scanning two new costs while one is
     * already linked sends three. When the field is null, nothing is appended.
     */
    @Override
    public void linkDocuments(Task primaryTask, List<TaskCost> taskCostList, final boolean isFromTarget) {

        // Keep the documents that are already linked
        if (mAlreadyInLinkDocuments != null) {
            taskCostList.addAll(mAlreadyInLinkDocuments);
        }

        super.linkDocuments(primaryTask, taskCostList, isFromTarget);
    }

    /**
     * Returns the same list object, not a copy, through a raw cast. It is null after
     * mCompareAction has cleared it.
     */
    public ArrayList<? extends Parcelable> getAlreadyLinkedDocuments() {
        return (ArrayList) mAlreadyInLinkDocuments;
    }

    /**
     * position indexes mListRecipientData. initialize must have run and the index must be in
     * range, or get throws.
     */
    public void changeDocumentNumberForRecipientData(int position, String newDocumentNumber) {
        mListRecipientData.get(position).setExpressWaybillNumber(newDocumentNumber);
        if (getView() != null && isViewAttached())
            getView().notifyListRecipient();
    }

    /**
     * Sums seats over every internet document, selected or not. Example: seats 2, 1 and 3 give 6;
     * an empty list gives 0.
     */
    int getRfTSeatsAmountSum() {
        int seatsAmountSum = 0;
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            seatsAmountSum += rfTInternetDocument.getSeatsAmount();
        }
        return seatsAmountSum;
    }

    /**
     * Same as the seat sum but for weight, accumulated as a double.
     */
    double getRfTWeightSum() {
        double weightSum = 0;
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            weightSum += rfTInternetDocument.getWeight();
        }
        return weightSum;
    }

    /**
     * True once at least one EW model has been parsed into the map.
     */
    boolean isSomeEwInRfTExist() {
        return mEwRefIdToEwMap.size() > 0;
    }

    /**
     * A document counts as selected only when it is checked and already has an EW ref id. Checked
     * documents without one are returned by getSelectedRfTInternetDocumentsNumbersWithoutEw
     * instead.
     */
    List<RfTInternetDocument> getSelectedRfTInternetDocumentList() {
        List<RfTInternetDocument> result = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && rfTInternetDocument.isChecked()) {
                result.add(rfTInternetDocument);
            }
        }
        return result;
    }

    /**
     * Narrows the selection to documents that also allow printing.
     */
    List<RfTInternetDocument> getSelectedRfTInternetDocumentListForPrinting() {
        List<RfTInternetDocument> result = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && rfTInternetDocument.isChecked() && rfTInternetDocument.isCanBePrinted()) {
                result.add(rfTInternetDocument);
            }
        }
        return result;
    }

    /**
     * Looks up each selected document's EW model in the map, in document list order. Documents
     * whose EW has not been loaded yet are skipped.
     */
    List<ExpressWaybillModel> getSelectedEwList() {
        List<ExpressWaybillModel> selectedEwList = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && rfTInternetDocument.isChecked()) {
                if (mEwRefIdToEwMap.get(rfTInternetDocument.getDocumentEwRefId()) != null) {
                    selectedEwList.add(mEwRefIdToEwMap.get(rfTInternetDocument.getDocumentEwRefId()));
                }
            }
        }
        return selectedEwList;
    }

    /**
     * As getSelectedEwList, but only for documents that allow printing.
     */
    List<ExpressWaybillModel> getSelectedEwListForPrinting() {
        List<ExpressWaybillModel> selectedEwList = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && rfTInternetDocument.isChecked()) {
                if (mEwRefIdToEwMap.get(rfTInternetDocument.getDocumentEwRefId()) != null && rfTInternetDocument.isCanBePrinted()) {
                    selectedEwList.add(mEwRefIdToEwMap.get(rfTInternetDocument.getDocumentEwRefId()));
                }
            }
        }
        return selectedEwList;
    }

    ExpressWaybillModel getExpressWaybillModelByRefId(String ewRefId) {
        return mEwRefIdToEwMap.get(ewRefId);
    }

    /**
     * Returns a copy, so callers may change it freely. Its order follows the HashMap, not the
     * document order.
     */
    List<ExpressWaybillModel> getAllEwInRfT() {
        return new ArrayList<>(mEwRefIdToEwMap.values());
    }

    /**
     * The delivery label is requested only on delivery tasks, and only when no barcode is wanted.
     * The received print data goes to the MRRO helper as a non-fiscal print. If that throws, the
     * non-fiscal receipt is closed before the printer error is shown. A failed request reports a
     * request error instead.
     */
    void requestPrintDeliveryEwData(String ewRefId, boolean needBarcode) {
        boolean needDeliveryLabel = !needBarcode && isDelivery();

        mDataProvider.getEwPrintData(ewRefId, needDeliveryLabel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(printDataList -> {
                    try {
                        mApp.getMrroHelper().printNotFiscalEw(printDataList);
                        if (getView() != null && isViewAttached())
                            getView().onEwPrintSuccess();
                    } catch (Exception e) {
                        mApp.getMrroHelper().closeNonFiscalReceipt();
                        if (getView() != null && isViewAttached())
                            getView().onEwPrintPrinterError();
                        e.printStackTrace();
                    }
                }, error -> {
                    if (getView() != null && isViewAttached())
                        getView().onEwPrintRequestError();
                });
    }

    /**
     * Reloads the stored internet documents for the task and rebuilds the EW map from them, so the
     * map matches the fresh list.
     */
    void updateInternetDocuments(Context context) {
        mRfTInternetDocumentList = RfTDataSource.getInstance(context).getRfTInternetDocumentListByParentId(mTask.getTaskId());
        updateEwRefIdToEwMap();
    }

    /**
     * Collects the numbers of checked documents that have no EW ref id yet.
     */
    List<String> getSelectedRfTInternetDocumentsNumbersWithoutEw() {
        List<String> selectedRfTInternetDocumentsNumbers = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (rfTInternetDocument.isChecked()) {
                if (TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId())) {
                    selectedRfTInternetDocumentsNumbers.add(rfTInternetDocument.getDocumentNumber());
                }
            }
        }
        return selectedRfTInternetDocumentsNumbers;
    }

    /**
     * Collects the numbers of checked documents that already have an EW ref id and allow printing.
     */
    List<String> getSelectedRfTInternetDocumentsNumbersWithEwForPrinting() {
        List<String> selectedRfTInternetDocumentsNumbers = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (rfTInternetDocument.isChecked() && !TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId())) {
                if (rfTInternetDocument.isCanBePrinted()) {
                    selectedRfTInternetDocumentsNumbers.add(rfTInternetDocument.getDocumentNumber());
                }
            }
        }
        return selectedRfTInternetDocumentsNumbers;
    }

    /**
     * True when either list has an entry.
     */
    boolean isSomeRfTDocumentsExist() {
        return mRfTInternetDocumentList.size() > 0 || mRfTExpressWaybillList.size() > 0;
    }

    /**
     * Uses the same test as startEwLoad, so a true result means startEwLoad will issue at least
     * one request.
     */
    boolean isNeedToLoadSomeEw() {
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && !rfTInternetDocument.isEwCreated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the RfT from the server and merges it with the stored documents. Stored documents
     * whose number matches neither a linked document nor a recipient EW number are deleted. Sender
     * info and RftInfo are rebuilt and saved. Documents are then rebuilt from server fields,
     * keeping the mobile-side values of any stored copy with the same number. The lists are
     * replaced and saved, and the EW map is rebuilt. needRemovePrintedInfo clears EW info on the
     * in-memory documents after saving. Failures report onLoadRfTError(false).
     */
    void loadRft(final Context context, final boolean needRemovePrintedInfo) {
        mDataProvider.getRequestForTransportation(mTask.getDocumentRef())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestForTransportation -> {

                    // Starts from the stored documents. The two loops below strike out each one
                    // still present on the server, and whatever remains is deleted.
                    List<RfTInternetDocument> internetDocumentList = RfTDataSource.getInstance(context).getRfTInternetDocumentListByParentId(mTask.getTaskId());
                    for (LinkedDocument linkedDocument : requestForTransportation.getLinkedDocumentList()) {
                        for (RfTInternetDocument rfTInternetDocument : internetDocumentList) {
                            // Each server entry removes at most one stored document, the first
                            // with the same number. break stops the scan right after remove, so
                            // iteration never resumes over the changed list.
                            if (!TextUtils.isEmpty(linkedDocument.getDocumentNumber()) && linkedDocument.getDocumentNumber().equals(rfTInternetDocument.getDocumentNumber())) {
                                internetDocumentList.remove(rfTInternetDocument);
                                break;
                            }
                        }
                    }
                    for (RecipientData recipientData : requestForTransportation.getRecipientsData()) {
                        for (RfTInternetDocument rfTInternetDocument : internetDocumentList) {
                            if (!TextUtils.isEmpty(recipientData.getExpressWaybillNumber()) && recipientData.getExpressWaybillNumber().equals(rfTInternetDocument.getDocumentNumber())) {
                                internetDocumentList.remove(rfTInternetDocument);
                                break;
                            }
                        }
                    }

                    for (RfTInternetDocument rfTInternetDocument : internetDocumentList) {
                        RfTDataSource.getInstance(context).deleteRfTInternetDocument(rfTInternetDocument);
                    }

                    // SenderInfo keeps names and ids as text. RftInfo below keeps the sender refs
                    // as JSON, so loadRftDocumentsFromDb can rebuild SenderInfo without the
                    // server.
                    mSenderInfo = new SenderInfo(
                            requestForTransportation.getSettlementSender().getName(),
                            requestForTransportation.getSettlementSender().getId(),
                            requestForTransportation.getAddressSender().getName(),
                            requestForTransportation.getAddressSender().getId(),
                            requestForTransportation.getCounterPartySender().getName(),
                            requestForTransportation.getCounterPartySender().getId(),
                            requestForTransportation.getContactPersonSender(),
                            requestForTransportation.getPhoneSender()
                    );

                    final RftInfo rftInfo = new RftInfo(
                                requestForTransportation.getNumber(),
                                requestForTransportation.getSettlementSender().getJsonObject().toString(),
                                requestForTransportation.getAddressSender().getJsonObject().toString(),
                                requestForTransportation.getCounterPartySender().getJsonObject().toString(),
                                requestForTransportation.getContactPersonSender(),
                                requestForTransportation.getPhoneSender(),
                                requestForTransportation.getCountId()
                            );
                    mCountId = requestForTransportation.getCountId();

                    RfTDataSource.getInstance(context).saveRfTInfo(rftInfo);

                    // Rereads the documents after the deletions above, so the lookup map only
                    // holds documents still on the server.
                    updateInternetDocuments(context);

                    // Keyed by document number. When two stored documents share a number, the
                    // later one in the list wins.
                    Map<String, RfTInternetDocument> mapInternetDocuments = new HashMap<>();
                    for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
                        mapInternetDocuments.put(rfTInternetDocument.getDocumentNumber(), rfTInternetDocument);
                    }

                    List<RfTInternetDocument> rfTInternetDocumentList = new ArrayList<>();
                    for (LinkedDocument linkedDocument: requestForTransportation.getLinkedDocumentList()) {
                        // A stored copy means the document was already handled on the device. Its
                        // EW json, marking files, auto-create error, transaction data, receipt,
                        // paid status, phone and other mobile-side values carry over. Only the
                        // number, refs, seats, weight, names and cargo type come from the server.
                        RfTInternetDocument rfTInternetDocumentMobile = mapInternetDocuments.get(linkedDocument.getDocumentNumber());
                        if (rfTInternetDocumentMobile != null) {
                            // A missing address, counterparty or cargo type becomes an empty
                            // string rather than null.
                            String recipientAddress = linkedDocument.getRecipientAddress() != null ? linkedDocument.getRecipientAddress().getName() : "";
                            String counterPartyRecipientName = linkedDocument.getCounterPartyRecipient() != null ? linkedDocument.getCounterPartyRecipient().getName() : "";
                            String cargoType = linkedDocument.getCargoType() != null ? linkedDocument.getCargoType().getName() : "";
                            rfTInternetDocumentList.add(new RfTInternetDocument(
                                            mTask.getTaskId(),
                                            linkedDocument.getDocumentNumber(),
                                            linkedDocument.getEwRefId(),
                                            rfTInternetDocumentMobile.getDocumentEwJson(),
                                            rfTInternetDocumentMobile.getMarkingFilesCount(),
                                            rfTInternetDocumentMobile.getMarkingFileJson(),
                                            rfTInternetDocumentMobile.getAutoCreateError(),
                                            rfTInternetDocumentMobile.getTransactionId(),
                                            rfTInternetDocumentMobile.getTransactionSn(),
                                            rfTInternetDocumentMobile.getMposReceipt(),
                                            linkedDocument.getSeatsAmount(),
                                            linkedDocument.getWeight(),
                                            rfTInternetDocumentMobile.getPaidStatus(),
                                            recipientAddress,
                                            counterPartyRecipientName,
                                            linkedDocument.getRecipientName(),
                                            cargoType,
                                            linkedDocument.isFromMobileApp(),
                                            rfTInternetDocumentMobile.getPhone(),
                                            rfTInternetDocumentMobile.getNovaPayRequestJson(),
                                            rfTInternetDocumentMobile.getVdDescriptionTypeListJson()
                                    )
                            );
                        } else {
                            String recipientAddress = linkedDocument.getRecipientAddress() != null ? linkedDocument.getRecipientAddress().getName() : "";
                            String counterPartyRecipientName = linkedDocument.getCounterPartyRecipient() != null ? linkedDocument.getCounterPartyRecipient().getName() : "";
                            String cargoType = linkedDocument.getCargoType() != null ? linkedDocument.getCargoType().getName() : "";

                            // No stored copy exists, so a fresh document is built only from server
                            // fields, carrying the server's need-to-pay and from-mobile-app flags.
                            rfTInternetDocumentList.add(new RfTInternetDocument(
                                    mTask.getTaskId(),
                                    linkedDocument.getDocumentNumber(),
                                    linkedDocument.getEwRefId(),
                                    linkedDocument.getSeatsAmount(),
                                    linkedDocument.getWeight(),
                                    recipientAddress,
                                    counterPartyRecipientName,
                                    linkedDocument.getRecipientName(),
                                    cargoType,
                                    linkedDocument.isNeedToPay(),
                                    linkedDocument.isFromMobileApp(),
                                    linkedDocument.getPhoneRecipient()
                                    )
                            );
                        }
                    }

                    List<RfTExpressWaybill> rfTExpressWaybillList = new ArrayList<>();
                    for (RecipientData recipientData: requestForTransportation.getRecipientsData()) {
                        // A recipient with no EW ref is kept as an express waybill entry, with all
                        // of its data serialized to JSON by Gson.
                        if (TextUtils.isEmpty(recipientData.getExpressWaybillRef())) {
                            rfTExpressWaybillList.add(new RfTExpressWaybill(mTask.getTaskId(), new Gson().toJson(recipientData)));
                        } else {
                            RfTInternetDocument rfTInternetDocumentMobile = mapInternetDocuments.get(recipientData.getExpressWaybillNumber());
                            String recipientAddress = recipientData.getRecipientAddress() != null ? recipientData.getRecipientAddress().getName() : "";
                            String counterPartyRecipientName = recipientData.getCounterpartyRecipient() != null ? recipientData.getCounterpartyRecipient().getName() : "";
                            String cargoType = recipientData.getCargoType() != null ? recipientData.getCargoType().getName() : "";
                            // Seats and weight come from boxed numbers on RecipientData, so a null
                            // value throws here.
                            if (rfTInternetDocumentMobile != null) {
                                rfTInternetDocumentMobile = new RfTInternetDocument(
                                        mTask.getTaskId(),
                                        recipientData.getExpressWaybillNumber(),
                                        recipientData.getExpressWaybillRef(),
                                        rfTInternetDocumentMobile.getDocumentEwJson(),
                                        rfTInternetDocumentMobile.getMarkingFilesCount(),
                                        rfTInternetDocumentMobile.getMarkingFileJson(),
                                        rfTInternetDocumentMobile.getAutoCreateError(),
                                        rfTInternetDocumentMobile.getTransactionId(),
                                        rfTInternetDocumentMobile.getTransactionSn(),
                                        rfTInternetDocumentMobile.getMposReceipt(),
                                        recipientData.getSeatsAmount().intValue(),
                                        recipientData.getFactualWeight().floatValue(),
                                        rfTInternetDocumentMobile.getPaidStatus(),
                                        recipientAddress,
                                        counterPartyRecipientName,
                                        recipientData.getRecipientName(),
                                        cargoType,
                                        rfTInternetDocumentMobile.isCanBePrinted(),
                                        rfTInternetDocumentMobile.getPhone(),
                                        rfTInternetDocumentMobile.getNovaPayRequestJson(),
                                        rfTInternetDocumentMobile.getVdDescriptionTypeListJson()
                                        );
                                rfTInternetDocumentList.add(rfTInternetDocumentMobile);
                            } else {
                                // The check stops a recipient EW from being added twice when a
                                // linked document with the same number is already in the list. The
                                // from-mobile-app flag is passed as true.
                                if (!isRfTInternetDocumentAlreadyInList(recipientData.getExpressWaybillNumber(), rfTInternetDocumentList)) {
                                    rfTInternetDocumentList.add(
                                            new RfTInternetDocument(
                                                    mTask.getTaskId(),
                                                    recipientData.getExpressWaybillNumber(),
                                                    recipientData.getExpressWaybillRef(),
                                                    recipientData.getSeatsAmount().intValue(),
                                                    recipientData.getFactualWeight().floatValue(),
                                                    recipientAddress,
                                                    counterPartyRecipientName,
                                                    recipientData.getRecipientName(),
                                                    cargoType,
                                                    recipientData.isNeedToPay(),
                                                    true,
                                                    recipientData.getPhoneRecipient()
                                                    )
                                    );
                                }
                            }
                        }
                    }
                    
                    // The field now refers to the same list object as the local variable, so
                    // documents appended by convertRfTEwWithCreatedEw are saved below too.
                    // Likewise, the express waybill list saved below no longer holds the entries
                    // moved out.
                    mRfTInternetDocumentList = rfTInternetDocumentList;
                    mRfTExpressWaybillList = rfTExpressWaybillList;

                    // Row numbers follow list position from 0. They are assigned before converted
                    // entries are removed, so the remaining rows can have gaps.
                    for (int i = 0; i < mRfTExpressWaybillList.size(); i ++) {
                        mRfTExpressWaybillList.get(i).setRowNumber(i);
                    }

                    convertRfTEwWithCreatedEw();

                    //Если в заявке 1 ЕН по ID
                    if (mRfTInternetDocumentList.size() == 1) {
                        RfTInternetDocument rfTInternetDocument = mRfTInternetDocumentList.get(0);
                        if (TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && !rfTInternetDocument.isEwCreated() && isPostomatV3(mTask)) {
                            mTask.setPostomatV3OrderFlowType(Task.POSTOMAT_FLOW_TYPE_ID);
                            mDbProvider.saveTask(mTask);
                            if (getView()!= null && isViewAttached()) {
                                getView().onCheckBottomButtonsByPostomatV3(true);
                            }
                        }
                    }

                    // The express waybill table is cleared before the new lists are written, and
                    // the documents are saved with the false flag.
                    RfTDataSource.getInstance(context).deleteRfTExpressWaybillTable();
                    RfTDataSource.getInstance(context).saveRfTInternetDocumentList(rfTInternetDocumentList, false);
                    RfTDataSource.getInstance(context).saveRfTExpressWaybillList(rfTExpressWaybillList);

                    // Rebuilt after saving, from the merged list, before any EW info is removed.
                    updateEwRefIdToEwMap();

                    // Runs after saving and after the map rebuild. The stored rows and the map
                    // therefore keep the EW data, while the in-memory documents lose it.
                    if (needRemovePrintedInfo) {
                        for (RfTInternetDocument rfTInternetDocument: mRfTInternetDocumentList) {
                            rfTInternetDocument.removeEwInfo();
                        }
                    }

                    if (getView()!= null && isViewAttached())
                        getView().onLoadRfTSuccess();

                }, error -> {
                    error.printStackTrace();
                    if (getView() != null && isViewAttached())
                        getView().onLoadRfTError(false);
                });
    }

    /**
     * Moves each express waybill entry that has both an EW document number and an EW ref into the
     * internet document list. It becomes a document built from its recipient fields, with the
     * from-mobile-app flag true. Iterator.remove keeps the removal legal during the loop. The
     * address, counterparty and cargo type refs must be non-null, since their names are read
     * without checks.
     */
    private void convertRfTEwWithCreatedEw() {
        Iterator<RfTExpressWaybill> iterator = mRfTExpressWaybillList.iterator();
        while (iterator.hasNext()) {
            RfTExpressWaybill rfTExpressWaybill = iterator.next();
            String documentNumber = rfTExpressWaybill.getEwDocumentNumber();
            String documentRefId = rfTExpressWaybill.getEwRef();
            if (!TextUtils.isEmpty(documentNumber) && !TextUtils.isEmpty(documentRefId)) {
                RfTInternetDocument rfTInternetDocument = new RfTInternetDocument(
                        mTask.getTaskId(),
                        rfTExpressWaybill.getEwDocumentNumber(),
                        rfTExpressWaybill.getEwRef(),
                        rfTExpressWaybill.getSeatsAmount(),
                        rfTExpressWaybill.getFactualWeight(),
                        rfTExpressWaybill.getAddressRecipientRef().getName(),
                        rfTExpressWaybill.getCounterPartyRecipientRef().getName(),
                        rfTExpressWaybill.getRecipientFio(),
                        rfTExpressWaybill.getCargoType().getName(),
                        rfTExpressWaybill.isNeedToPay(),
                        true,
                        rfTExpressWaybill.getRecipientPhone());
                mRfTInternetDocumentList.add(rfTInternetDocument);
                iterator.remove();
            }
        }
    }

    /**
     * Offline counterpart of loadRft. With a context, a task and a document number, it finds the
     * stored RftInfo by that number and rebuilds the sender, count id and both lists from storage,
     * then converts and indexes them the same way. Nothing changes when any of these is missing or
     * no RftInfo is stored. Unlike loadRft, it does not save the converted entries back.
     */
    void loadRftDocumentsFromDb(Context context) {
        if (context != null && mTask != null && !TextUtils.isEmpty(mTask.getDocumentNumber())) {
            RftInfo rftInfo = RfTDataSource.getInstance(context).getRfTInfoByNumber(mTask.getDocumentNumber());
            if (rftInfo != null) {
                mCountId = rftInfo.getCountId();
                mSenderInfo = new SenderInfo(rftInfo);
                mRfTInternetDocumentList = RfTDataSource.getInstance(context).getRfTInternetDocumentListByParentId(mTask.getTaskId());
                mRfTExpressWaybillList = RfTDataSource.getInstance(context).getRfTExpressWaybillListByParentId(mTask.getTaskId());
                for (int i = 0; i < mRfTExpressWaybillList.size(); i ++) {
                    mRfTExpressWaybillList.get(i).setRowNumber(i);
                }
                convertRfTEwWithCreatedEw();
                updateEwRefIdToEwMap();
                if (mRfTInternetDocumentList.size() == 1) {
                    RfTInternetDocument rfTInternetDocument = mRfTInternetDocumentList.get(0);
                    if (TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && !rfTInternetDocument.isEwCreated() && isPostomatV3(mTask)) {
                        mTask.setPostomatV3OrderFlowType(Task.POSTOMAT_FLOW_TYPE_ID);
                        mDbProvider.saveTask(mTask);
                        if (getView()!= null && isViewAttached()) {
                            getView().onCheckBottomButtonsByPostomatV3(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys each model by the ref id read from its own JSON, while loadEw keys by the ref id it
     * requested. Clearing first drops models of documents no longer in the list. Only documents
     * flagged as created are parsed.
     */
    private void updateEwRefIdToEwMap() {
        mEwRefIdToEwMap.clear();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (rfTInternetDocument.isEwCreated()) {
                ExpressWaybillModel ewModel = new Gson().fromJson(rfTInternetDocument.getDocumentEwJson(), ExpressWaybillModel.class);
                mEwRefIdToEwMap.put(ewModel.getRef().getId(), ewModel);
            }
        }
    }

    /**
     * Collects the EW ref ids of documents that have a ref but no created EW, and loads them one
     * after another through loadEw. With nothing to load it reports success immediately, so the
     * view's success path runs either way.
     */
    void startEwLoad(final Context context) {
        List<String> ewRefIdToLoadList = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && !rfTInternetDocument.isEwCreated()) {
                ewRefIdToLoadList.add(rfTInternetDocument.getDocumentEwRefId());
            }
        }
        if (ewRefIdToLoadList.size() == 0) {
            Log.e(TAG, "ewRefIdToLoadList.size() == 0");
            if (getView() != null && isViewAttached())
                getView().onLoadAllEwSuccess();
        } else {
            mEwLoadIndex = 0;
            loadEw(ewRefIdToLoadList, context);
        }
    }

    /**
     * Loads one EW per call and calls itself from the success callback for the next one, so at
     * most one request is in flight. Example: three refs run with index 0, 1 and 2; after the
     * third the index is 3, equal to the size, so success is reported. A failed request, an
     * unsuccessful response or a parse error reports onLoadAllEwError and stops the chain. Later
     * refs stay unloaded, and those already stored are kept.
     */
    private void loadEw(final List<String> ewRefIdToLoadList, final Context context) {
        final String currentLoadEwRefId = ewRefIdToLoadList.get(mEwLoadIndex);
        mDataProvider.getEwByRefId(currentLoadEwRefId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        String json = CommonRepository.getResponse(response);

                        JSONObject jsonObject = null;
                        try {
                            // The EW model sits under the "data" key of the response. A missing
                            // key throws JSONException, which the catch below handles.
                            jsonObject = new JSONObject(json).getJSONObject("data");

                            ExpressWaybillModel expressWaybillModel =
                                    new Gson().fromJson(jsonObject.toString(), ExpressWaybillModel.class);
                            mEwRefIdToEwMap.put(currentLoadEwRefId, expressWaybillModel);
                            RfTInternetDocument rfTInternetDocument = getRfTInternetDocumentByEwRefId(currentLoadEwRefId);
                            // The fetched JSON is saved on the document, so later
                            // updateEwRefIdToEwMap and loadRftDocumentsFromDb calls can rebuild
                            // the model without the network. A missing document is only logged,
                            // and the chain goes on.
                            if (rfTInternetDocument != null) {
                                rfTInternetDocument.setDocumentEwJson(jsonObject.toString());

                                RfTDataSource.getInstance(context).saveRfTInternetDocument(rfTInternetDocument);
                            } else {
                                Log.e(TAG, "rfTInternetDocument == null;ewRefId:" + currentLoadEwRefId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getView() != null && isViewAttached())
                                getView().onLoadAllEwError();
                            return;
                        }

                        mEwLoadIndex++;
                        if (mEwLoadIndex == ewRefIdToLoadList.size()) {
                            if (getView() != null && isViewAttached())
                                getView().onLoadAllEwSuccess();
                        } else {
                            loadEw(ewRefIdToLoadList, context);
                        }

                    } else {
                        CommonRepository.getErrorResponse(response);
                        if (getView() != null && isViewAttached())
                            getView().onLoadAllEwError();
                    }
                }, error -> {
                    if (getView() != null && isViewAttached())
                        getView().onLoadAllEwError();
                });
    }

    /**
     * Resolves the card from its encrypted form. An expired card shows an error and is not kept; a
     * valid one is stored in mLoyaltyCard before the view is told. Results that arrive with no
     * view attached are dropped, card included.
     */
    void loadEncryptedLoyaltyCard(String encryptedLoyaltyCard, final Resources res) {
        mDataProvider.getCustomerCard(encryptedLoyaltyCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(card -> {
                    if (getView() != null && isViewAttached()) {
                        if (card.isExpired()) {
                            dismissProgressDialogAndShowError(res.getString(R.string.encrypted_loyalty_card_expired));
                        } else {
                            mLoyaltyCard = card;
                            getView().onLoadLoyaltyCardSuccess();
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached())
                        dismissProgressDialogAndShowError(res.getString(R.string.loyalty_card_load_fail));
                });
    }

    private void identifyClient(String phoneNumber, final Resources res) {
        mDataProvider.getIdentityLoyaltyCard(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(identityLoyaltyCards -> {
                    if (getView() != null && isViewAttached()) {
                        if (identityLoyaltyCards.size() > 0) {
                            mLoyaltyCard = identityLoyaltyCards.get(0);
                            getView().onLoadLoyaltyCardSuccess();
                        } else {
                            dismissProgressDialogAndShowError(res.getString(R.string.loyalty_card_load_fail));
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached())
                        dismissProgressDialogAndShowError(res.getString(R.string.loyalty_card_load_fail));
                });
    }

    /**
     * Adds the EW number to the RfT identified by the task's document number. Both outcomes show
     * the same created-EW text with the number. The error dialog adds the message extracted from
     * the throwable, or "error" when none is found.
     */
    void addExpressWaybillToRfT(String documentNumber, Resources resources) {
        mDataProvider.addExpressWaybillToRfT(mTask.getDocumentNumber(), documentNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    String message = resources.getString(R.string.ew_created_number_pattern, documentNumber);
                    if (getView() != null && isViewAttached())
                        getView().showMessageDialog(message);
                }, error -> {
                    String message = resources.getString(R.string.ew_created_number_pattern, documentNumber) + "\n" + CreateEwApiHelper.getErrorMessageFromThrowable(error, "error");
                    if (getView() != null && isViewAttached())
                        getView().showErrorDialog(message);
                });
    }

    /**
     * Asks the server to create an EW from a single ID. The first successful result wins; failing
     * that, the first failed entry's barcode is reported; with neither, an empty string is
     * reported. A request error reports the ID that was sent.
     */
    void createEwFromOneId(String idCard) {
        List<String> idCardList = new ArrayList<>();
        idCardList.add(idCard);

        mDataProvider.createEwById(idCardList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (getView() != null && isViewAttached()) {
                        if (response.getSuccessed().size() > 0) {
                            getView().onAutoCreateSuccess(response.getSuccessed().get(0));
                        } else if (response.getFailed().size() > 0) {
                            getView().onAutoCreateError(response.getFailed().get(0).getBarcode());
                        } else {
                            Log.e(TAG, "createEwFromOneId Error");
                            getView().onAutoCreateError("");
                        }
                    }

                }, error -> {
                    if (getView() != null && isViewAttached())
                        getView().onAutoCreateError(idCard);
                });
    }

    private boolean checkNextCreateStep(List<String> ewNumbersForCreateList) {
        mEwCreateIndex++;
        if (mEwCreateIndex == ewNumbersForCreateList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Picks the server call by whether the document has EW json. Without it, the internet document
     * is deleted from the RfT by number; with it, the EW is detached from the RfT by ref id. The
     * local row is deleted and the RfT reloaded only after the server accepts, so a failure leaves
     * local data as it was.
     */
    void deleteInternetDocument(final RfTInternetDocument rfTInternetDocument, final Context context) {
        Observable<Ref> deleteInternetDocumentOrDeleteEwFromRfTSingle;

        if (TextUtils.isEmpty(rfTInternetDocument.getDocumentEwJson())) {
            deleteInternetDocumentOrDeleteEwFromRfTSingle = mDataProvider.deleteInternetDocument(mTask.getDocumentNumber(), rfTInternetDocument.getDocumentNumber());
        } else {
            deleteInternetDocumentOrDeleteEwFromRfTSingle = mDataProvider.deleteEwFromRfT(rfTInternetDocument.getDocumentEwRefId());
        }
        deleteInternetDocumentOrDeleteEwFromRfTSingle
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
            RfTDataSource.getInstance(context).deleteRfTInternetDocument(rfTInternetDocument);
            updateRfT(context);
        }, error -> {
            String errorMessage = getErrorMessageFromThrowable(error);
            if (!TextUtils.isEmpty(errorMessage))
                dismissProgressDialogAndShowError(errorMessage);
            else
                dismissProgressDialogAndShowError(mApp.getString(R.string.cannot_delete_rtf_document));
        });
    }

    /**
     * After a successful add, the RfT is reloaded. Errors are mapped by substrings of the server
     * message to an invalid-number, already-added or unknown-error text. An empty message shows
     * nothing, so the progress dialog is not dismissed here.
     */
    void addInternetDocument(String number, final Context context) {
        mDataProvider.addInternetDocument(mTask.getDocumentNumber(), number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    updateRfT(context);
                }, error -> {
                    String errorMessage = proceedThrowable(error);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (errorMessage.contains("Property 'InternetDocumentNumber' is invalid")) {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.rft_error_invalid_document_number));
                        } else if (errorMessage.contains("'InternetDocumentNumber' is already added")) {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.rft_error_already_added));
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error));
                        }
                    }
                });
    }

    /**
     * Same flow as addInternetDocument for a scan sheet number, with only the invalid-number
     * message recognized.
     */
    void addInternetDocumentScanSheet(String number, final Context context) {
        mDataProvider.addInternetDocumentScanSheet(mTask.getDocumentNumber(), number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    updateRfT(context);
                }, error -> {
                    String errorMessage = proceedThrowable(error);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (errorMessage.contains("Property 'InternetDocumentScanSheetNumber' is invalid")) {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.rft_error_invalid_document_number));
                        } else {
                            dismissProgressDialogAndShowError(mApp.getString(R.string.unknown_error));
                        }
                    }
                });
    }

    /**
     * Reload that keeps the EW info on documents.
     */
    private void updateRfT(Context context) {
        loadRft(context, false);
    }

    /**
     * Two server steps: the first turns the ID numbers into a CreatedEw result, and
     * createEwFromIdListTest then posts it for the task's document ref. An error in either step
     * shows the extracted message.
     */
    void createEwFromIdList(List<String> selectedInternetDocuments, final Context context) {
        mDataProvider.createEwFromIdList(selectedInternetDocuments)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createdEw -> createEwFromIdListTest(createdEw, context),
                        error -> {
                            if (getView() != null && isViewAttached()) {
                                String errorMessage = getErrorMessageFromThrowable(error);
                                getView().showErrorDialog(errorMessage);
                            }
                        });
    }

    /**
     * Runs only after the first step has produced createdEw. On a successful response it closes
     * the progress dialog, shows the result when any EW succeeded or was invalid, and reloads the
     * RfT. An unsuccessful response shows an error dialog with empty text.
     */
    private void createEwFromIdListTest(CreatedEw createdEw, final Context context) {
        mDataProvider.createEwFromIdList(mTask.getDocumentRef(), createdEw)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response ->{
                    if (getView() != null && isViewAttached()){
                        if (response.isSuccessful()){
                            getView().dismissProgressDialog();
                            if (createdEw.getSuccess().size() > 0 || createdEw.getInvalid().size() > 0)
                                getView().onCreateEwResult(createdEw);
                            updateRfT(context);
                        }  else {
                            getView().showErrorDialog("");
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        String errorMessage = getErrorMessageFromThrowable(error);
                        getView().showErrorDialog(errorMessage);
                    }
                });
    }

    /**
     * True when a selected, printable document has an EW ref but its marking is not loaded yet.
     * These are the same documents getSelectedDocumentsWithoutMarkingList returns.
     */
    boolean isNeedToLoadMarking() {
        List<RfTInternetDocument> rfTInternetDocumentList = getSelectedRfTInternetDocumentList();
        for (RfTInternetDocument rfTInternetDocument : rfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && !rfTInternetDocument.isMarkingLoaded()) {
                if (rfTInternetDocument.isCanBePrinted()) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Returns those documents in selection order.
     */
    ArrayList<RfTInternetDocument> getSelectedDocumentsWithoutMarkingList() {
        ArrayList<RfTInternetDocument> rfTInternetDocumentList = new ArrayList<>();
        List<RfTInternetDocument> selectedInternetDocumentList = getSelectedRfTInternetDocumentList();
        for (RfTInternetDocument rfTInternetDocument : selectedInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()) && !rfTInternetDocument.isMarkingLoaded()) {
                if (rfTInternetDocument.isCanBePrinted()) {
                    rfTInternetDocumentList.add(rfTInternetDocument);
                }
            }
        }
        return rfTInternetDocumentList;
    }



    /**
     * Starts an mPOS card payment for the amount. On success, the receipt fields in info are
     * copied into a JSON object; a key that cannot be added is logged and left out. The pending
     * document is then marked card-paid with the transaction id, serial and receipt, and saved.
     * setMiniPosInfo gets the masked card number and the transaction data. setInfoToPay must have
     * set mRfTInternetDocumentToPay before the callback runs.
     */
    void startRfTMposTransaction(String amount, float amountVal, final Context context) {
        mApp.getMposHelper().startTransaction(amount, amountVal, new MposHelper.OnMposTransactionListener() {
            @Override
            public void onTransactionSuccess(String transactionId, String transactionSn, Map<String, String> info, Transaction transaction) {
                JSONObject mposReceipt = new JSONObject();
                for (String key : info.keySet()) {
                    try {
                        mposReceipt.put(key, info.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                mRfTInternetDocumentToPay.setPaidStatus(RfTInternetDocument.PAID_STATUS_CARD_PAID);
                mRfTInternetDocumentToPay.setTransactionId(transactionId);
                mRfTInternetDocumentToPay.setTransactionSn(transactionSn);
                mRfTInternetDocumentToPay.setMposReceipt(mposReceipt.toString());
                setMiniPosInfo(info.get("masked_pan"), transactionId, transactionSn);
                RfTDataSource.getInstance(context).saveRfTInternetDocument(mRfTInternetDocumentToPay);

                if (getView() != null && isViewAttached()) {
                    getView().onRfTMposTransactionSuccess();
                    getView().onUpdateView();
                }
            }

            @Override
            public void onTransactionError(String errorMessage) {
                if (getView() != null && isViewAttached())
                    getView().onMposTransactionError(errorMessage);
            }

            @Override
            public void onTransactionStatusChanged(String status) {
                if (getView() != null && isViewAttached())
                    getView().onMposTransactionStatusChanged(status);
            }

            // Always true here.
            @Override
            public boolean isWebViewActive() {
                return true;
            }
        });
    }

    /**
     * Reverses the pending document's card payment using its stored serial and transaction id. On
     * success the transaction fields are emptied, the status returns to empty, and the document is
     * saved before the view is told. Without a connected mPOS nothing is sent, and the view is
     * told the device is not connected.
     */
    void reverseRfTTransaction(final Context context) {
        if (mApp.getMposHelper().isMposConnected()) {
            mApp.getMposHelper().reverseTransaction(mRfTInternetDocumentToPay.getTransactionSn(), mRfTInternetDocumentToPay.getTransactionId(), new MiniPosReverseListener() {
                @Override
                public void onSuccess(Reversal reversal) {
                    dismissProgressDialog();
                    mRfTInternetDocumentToPay.setTransactionId("");
                    mRfTInternetDocumentToPay.setTransactionSn("");
                    mRfTInternetDocumentToPay.setMposReceipt("");
                    mRfTInternetDocumentToPay.setPaidStatus(RfTInternetDocument.PAID_STATUS_EMPTY);
                    RfTDataSource.getInstance(context).saveRfTInternetDocument(mRfTInternetDocumentToPay);

                    if (getView() != null && isViewAttached()) {
                        getView().showMessageDialog(mApp.getString(R.string.mrro_reverse_complete));
                        getView().onUpdateView();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (getView() != null && isViewAttached())
                        dismissProgressDialogAndShowError(errorMessage);
                }
            });
        } else {
            if (getView() != null && isViewAttached()) {
                getView().onMposNotConnected();
                getView().dismissProgressDialog();
            }
        }
    }

    /**
     * Reports whether the mPOS is connected and tells the view when it is not. The view is called
     * directly here, so one must be attached when this runs.
     */
    boolean checkIfMposConnected() {
        if (mApp.getMposHelper().isMposConnected()) {
            return true;
        } else {
            getView().onMposNotConnected();
            return false;
        }
    }

    /**
     * Records payment of the pending EW in the e-wallet, by card or cash. The payer name is set to
     * the recipient's name whenever a payer type is present, whatever that type is. Card payments
     * carry the terminal, card and transaction numbers held by the base class. The request is
     * serialized before sending so logResponse can record it. Success sets the card or cash
     * e-wallet status, saves it, refreshes the view and prints the fiscal cheque. An unsuccessful
     * response shows the payment error and prints nothing.
     */
    void rfTPaymentEWallet(final Context context, final boolean isCardPayment) {
        String paymentMethod = isCardPayment ? "PaymentCard" : "Cash";
        String payerName = "";
        if (mEwToPay.getPaymentDetails() != null &&  mEwToPay.getPaymentDetails().getPayerType() != null) {
            payerName = mEwToPay.getRecipient().getName();
        }
        PaymentEWallet paymentEWallet = new PaymentEWallet(mEwToPay.getRef(), paymentMethod, payerName);
        paymentEWallet.setCreateEwMode();
        if (isCardPayment) {
            paymentEWallet.setMposInfo(mTerminalNumber, mNumberOfPaymentCard, mTransactionNumber);
        }

        String requestString = CommonRepository.getRequest(paymentEWallet);
        mDataProvider.paymentEWallet(paymentEWallet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    logResponse(mEwToPay.getNumber(), requestString, response);
                    if (response.isSuccessful()) {
                        int paidStatus = isCardPayment ? RfTInternetDocument.PAID_STATUS_CARD_EWALLET : RfTInternetDocument.PAID_STATUS_CASH_EWALLET;
                        mRfTInternetDocumentToPay.setPaidStatus(paidStatus);
                        RfTDataSource.getInstance(context).saveRfTInternetDocument(mRfTInternetDocumentToPay);


                        if (getView() != null && isViewAttached())
                            getView().onUpdateView();

                        printRfTMrroCheque(context, isCardPayment);
                    } else {
                        dismissProgressDialogAndShowError(mApp.getString(R.string.fail_ew_payment));
                    }
                }, error -> {
                    String errorMessage = getErrorMessage(error);
                    dismissProgressDialogAndShowError(errorMessage);
                });
    }

    /**
     * Handles the payment result intent. For delivery, it builds a one-EW MassExpressWaybill for
     * the task and fills its delivery confirmation from the intent. An identity document is
     * attached only when a document ref came back. It then stamps the task's update time, clears
     * the identification type, and closes the EW with the card and clear-sum flags from the
     * intent. For picking it only refreshes the view.
     */
    void afterNovaPayPayment(Context context, Intent data) {
        if (isDelivery()) {
            MassExpressWaybill massExpressWaybill = new MassExpressWaybill();
            DeliveryConfirmation deliveryConfirmation = getDeliveryConfirmation(data);
            String documentRef = data.getStringExtra("DATA_DOCUMENT_REF");
            if (!TextUtils.isEmpty(documentRef)) {
                String documentType = data.getStringExtra("DATA_DOCUMENT_TYPE");
                String documentSeries = data.getStringExtra("DATA_DOCUMENT_SERIES");
                String documentNumber = data.getStringExtra("DATA_DOCUMENT_NUMBER");
                Ref ref = new Ref("Ref", "Catalog.IdentificationDocuments", documentRef, documentType);
                deliveryConfirmation.setIdentityDocument(new DeliveryConfirmation.IdentityDocument(ref, documentSeries, documentNumber));
            } else {
                deliveryConfirmation.setIdentityDocument(null);
            }
            massExpressWaybill.setDeliveryConfirmation(deliveryConfirmation);
            long updateTime = System.currentTimeMillis();
            mTask.setUpdateTime(updateTime);
            Ref ref = new Ref("Ref", "Document.ExpressWaybill", mTask.getDocumentRef(), mTask.getDocumentNumber());
            ArrayList<ExpressWaybillDocument> listExpressWayBills = new ArrayList<>();
            listExpressWayBills.add(new ExpressWaybillDocument(ref));
            massExpressWaybill.setListExpressWayBills(listExpressWayBills);
            mIdentificationType = "";
            boolean isCardPayment = data.getBooleanExtra("DATA_IS_CARD_PAYMENT", false);
            boolean clearEwSum = data.getBooleanExtra("DATA_CLEAR_EW_SUM", false);
            closeExpressWayBillsNovaPay(massExpressWaybill, mTask, mCost, isCardPayment, clearEwSum);
        } else {
            if (getView() != null && isViewAttached()) {
                getView().onUpdateView();
            }
        }
    }

    /**
     * Prints a fiscal cheque for the pending EW's total cost, using the document's cheque account
     * map. A print exception shows its message and refreshes the view, leaving the status set
     * earlier. A non-empty prro value marks the document paid, saves it, and reports the payment
     * to the server with prro and the fiscal receipt. An empty one shows the cheque error and
     * reports nothing.
     */
    void printRfTMrroCheque(Context context, boolean isCardPayment) {
        float sumToPay = mEwToPay.getPaymentDetails().getTotalCost().floatValue();
        String documentNumber = mEwToPay.getNumber();

        String prro, fiscalReceipt;
        try {
            Map<String, String> accountNumbers = mRfTInternetDocumentToPay.getChequeMap();
            androidx.core.util.Pair<String, String> resultCheque = mApp.getMrroHelper().printCheque(documentNumber, sumToPay, isCardPayment, accountNumbers);
            prro = resultCheque.first;
            fiscalReceipt = resultCheque.second;
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            if (getView() != null && isViewAttached()) {
                dismissProgressDialogAndShowError(errorMessage);
                getView().onUpdateView();
            }
            return;
        }
        if (!TextUtils.isEmpty(prro)) {
            mRfTInternetDocumentToPay.setPaidStatus(RfTInternetDocument.PAID_STATUS_PAID);
            RfTDataSource.getInstance(context).saveRfTInternetDocument(mRfTInternetDocumentToPay);
            if (getView() != null && isViewAttached()) {
                getView().dismissProgressDialog();
                getView().onUpdateView();
            }
            rfTDocumentPayment(mEwToPay.getRef(), documentNumber, sumToPay, prro, fiscalReceipt, isCardPayment);
        } else {
            dismissProgressDialogAndShowError(mApp.getString(R.string.mrro_print_cheque_error));
        }
    }

    /**
     * Reports a cheque to the server as one payment detail for the EW, with the sum in three
     * amount fields and 0 in the last. The receipt number comes from preferences and is empty when
     * absent. The date is formatted in the default locale with a numeric time zone offset. If
     * e-receipts are enabled, an e-receipt ref is stored and the response succeeds, the payment
     * ref from "data" drives an e-receipt request for the first document's paid amount. Errors are
     * only logged, and the view is not told.
     */
    private void rfTDocumentPayment(Ref documentRef, String documentNumber, float sum, String prro, String fiscalReceipt, boolean isCardPayment) {
        String receiptNumber = mSharedPreferences.getString("_mrro_serial_number_", "");

        List<DocumentPaymentDetail> listPaymentDetails = new ArrayList<>();
        listPaymentDetails.add(new DocumentPaymentDetail(documentRef, "", documentNumber, sum, sum, sum, 0.0f));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        DocumentPaymentDate date = new DocumentPaymentDate(currentDate);
        Ref paymentType = new Ref("Ref", "Enum.PaymentOperationsTypes", "DistributionOfElectronicMoney",
                "Розповсюдження електронних грошей");
        DocumentPayment documentPayment = new DocumentPayment(receiptNumber, prro, fiscalReceipt, date, listPaymentDetails, paymentType, isCardPayment);

        String request = CommonRepository.getRequest(documentPayment);
        mDataProvider.mrroDocumentsPayment(documentPayment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mApp.isEReceiptEnable() && !TextUtils.isEmpty(mSharedPreferences.getString("ref_id_e_receipt", "")) && response.isSuccessful()) {

                        String json = CommonRepository.getResponse(response);

                        try {
                            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                            PaymentResponse paymentResponse = new Gson().fromJson(jsonObject.toString(), PaymentResponse.class);

                            if (paymentResponse != null && paymentResponse.getRef() != null && paymentResponse.getRef().getId() != null) {

                                mDataProvider.createEReceipt(mSharedPreferences.getString("ref_id_e_receipt", ""),
                                        paymentResponse.getDocuments().get(0).getAmountPaid(),
                                        paymentResponse.getRef().getId(),
                                        paymentResponse.getRefType().getId())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(responseJson -> {
                                                }, error -> {
                                                    error.printStackTrace();

                                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Logged for every response, successful or not, after the e-receipt request
                    // has been started.
                    logResponse(documentNumber, request, response);
                }, error -> {
                    String errorMessage = getErrorMessage(error);
                    Log.e(TAG, "documentPayment;errorMessage:" + errorMessage);
                });
    }

    /**
     * Reads the picking config for the task's document. With no RPC error, a picking task gets
     * paid statuses from "ExpressWaybills", where each key is an EW number. If checkErrorData is
     * false, the sender's signature flag goes to the view; if true, progress is just closed.
     * closeAfter then reports success, or failure when any document still needs payment. With an
     * RPC error and checkErrorData, statuses come from the error data arrays; without
     * checkErrorData the RPC message is shown.
     */
    void getPickingConfig(final Context context, final boolean checkErrorData, final boolean closeAfter) {
        mDataProvider.getPickingConfig(mTask.getDocumentNumber())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    String json = CommonRepository.getResponse(response);
                    String errorMessage = CommonRepository.getRpcErrorMessage(json);

                    if (TextUtils.isEmpty(errorMessage)) {
                        boolean needToGetSignature = false;
                        boolean needToPayForSender = false;
                        try {
                            JSONObject result = new JSONObject(json).getJSONObject("result");

                            if (!isDelivery()) {
                                List<RfTInternetDocument> rfTInternetDocumentList = RfTDataSource.getInstance(context)
                                        .getRfTInternetDocumentListByParentId(mTask.getTaskId());

                                JSONObject ewNumbersJson = result.getJSONObject("ExpressWaybills");
                                Iterator<String> keyIterator = ewNumbersJson.keys();
                                List<RfTInternetDocument> needToSaveInternetDocumentList = new ArrayList<>();
                                while (keyIterator.hasNext()) {
                                    String nextKey = keyIterator.next();
                                    JSONObject internetDocumentJson = ewNumbersJson.getJSONObject(nextKey);

                                    // Read before matching, so a key without NeedToPayForSender
                                    // throws and ends in the generic error text.
                                    int needToPayForSenderInt = internetDocumentJson.getInt("NeedToPayForSender");

                                    for (RfTInternetDocument rfTInternetDocument : rfTInternetDocumentList) {
                                        if (rfTInternetDocument.getDocumentNumber().equals(nextKey)) {
                                            ExpressWaybillModel ewModel = getExpressWaybillModelByRefId(rfTInternetDocument.getDocumentEwRefId());
                                            if (ewModel != null) {
                                                Float totalCost = null;
                                                if (ewModel.getPaymentDetails() != null && ewModel.getPaymentDetails().getTotalCost() != null)
                                                    totalCost = ewModel.getPaymentDetails().getTotalCost().floatValue();

                                                boolean isCashPaymentForSender = ewModel.getPaymentDetails().getPaymentMethod() != null
                                                        && ewModel.getPaymentDetails().getPaymentMethod().getId().equals("Cash")
                                                        && ewModel.getPaymentDetails().getPayerType().getId().equals("Sender");

                                                // Only sender-paid cash EWs with a positive total
                                                // get PAID (flag 0) or NEED_TO_PAY (any other flag).
                                                // A zero or missing total leaves the document
                                                // unchanged and unsaved, and every other payment
                                                // setup is reset to empty. Example: a total of 120
                                                // with flag 1 gives NEED_TO_PAY and makes closeAfter
                                                // report failure.
                                                if (isCashPaymentForSender) {
                                                    if (totalCost != null && totalCost > 0) {
                                                        int paidStatus = needToPayForSenderInt == 0 ? RfTInternetDocument.PAID_STATUS_PAID : RfTInternetDocument.PAID_STATUS_NEED_TO_PAY;
                                                        boolean isNeedToPayForSender = paidStatus == RfTInternetDocument.PAID_STATUS_NEED_TO_PAY;
                                                        if (isNeedToPayForSender) {
                                                            needToPayForSender = true;
                                                        }

                                                        rfTInternetDocument.setPaidStatus(paidStatus);
                                                        needToSaveInternetDocumentList.add(rfTInternetDocument);
                                                    }
                                                } else {
                                                    rfTInternetDocument.setPaidStatus(RfTInternetDocument.PAID_STATUS_EMPTY);
                                                    needToSaveInternetDocumentList.add(rfTInternetDocument);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The true flag is passed here and in the error branch. The map is
                                // then rebuilt from the in-memory list, not from these rows read
                                // from storage.
                                RfTDataSource.getInstance(context).saveRfTInternetDocumentList(needToSaveInternetDocumentList, true);
                                updateEwRefIdToEwMap();

                                if (getView() != null && isViewAttached()) {
                                    getView().onUpdateView();
                                }
                            }

                            if (!checkErrorData) {
                                needToGetSignature = result.getJSONObject("Sender").optBoolean("NeedToGetSignature", false);

                                if (getView() != null && isViewAttached())
                                    getView().onPickingConfigResult(needToGetSignature);
                            } else {
                                dismissProgressDialog();
                            }

                            if (closeAfter) {
                                if (getView() != null && isViewAttached()) {
                                    if (needToPayForSender)
                                        getView().onDoCloseAfterPickingConfigFail();
                                    else
                                        getView().onDoCloseAfterPickingConfigSuccess();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialogAndShowError("Невідома помилка");
                        }
                    } else {
                        if (checkErrorData) {
                            dismissProgressDialog();
                            try {
                                JSONObject data = new JSONObject(json).getJSONObject("error").getJSONObject("data");

                                JSONArray needToPayForSendersJsonArray = data.getJSONArray("NeedToPayForSender");
                                JSONArray payedForSendersJsonArray = data.getJSONArray("PayedForSender");

                                List<RfTInternetDocument> rfTInternetDocumentList = RfTDataSource.getInstance(context)
                                        .getRfTInternetDocumentListByParentId(mTask.getTaskId());
                                List<RfTInternetDocument> needToSaveInternetDocumentList = new ArrayList<>();

                                // The paid list is applied first and the need-to-pay list second,
                                // so a number present in both ends as NEED_TO_PAY. Paid entries
                                // become PAID only for sender-paid cash EWs and empty otherwise;
                                // an EW model that is not yet loaded also gives empty.
                                for (int i = 0; i < payedForSendersJsonArray.length(); i ++) {
                                    String ewNumber = payedForSendersJsonArray.getString(i);
                                    for (RfTInternetDocument rfTInternetDocument : rfTInternetDocumentList) {
                                        if (rfTInternetDocument.getDocumentNumber().equals(ewNumber)) {
                                            ExpressWaybillModel ewModel = getExpressWaybillModelByRefId(rfTInternetDocument.getDocumentEwRefId());

                                            boolean isCashPaymentForSender = ewModel != null
                                                    && ewModel.getPaymentDetails().getPaymentMethod() != null
                                                    && ewModel.getPaymentDetails().getPaymentMethod().getId().equals("Cash")
                                                    && ewModel.getPaymentDetails().getPayerType().getId().equals("Sender");
                                            if (isCashPaymentForSender) {
                                                rfTInternetDocument.setPaidStatus(RfTInternetDocument.PAID_STATUS_PAID);
                                            } else {
                                                rfTInternetDocument.setPaidStatus(RfTInternetDocument.PAID_STATUS_EMPTY);
                                            }
                                            needToSaveInternetDocumentList.add(rfTInternetDocument);
                                        }
                                    }
                                }
                                for (int i = 0; i < needToPayForSendersJsonArray.length(); i ++) {
                                    String ewNumber = needToPayForSendersJsonArray.getString(i);
                                    for (RfTInternetDocument rfTInternetDocument : rfTInternetDocumentList) {
                                        if (rfTInternetDocument.getDocumentNumber().equals(ewNumber)) {
                                            rfTInternetDocument.setPaidStatus(RfTInternetDocument.PAID_STATUS_NEED_TO_PAY);

                                            needToSaveInternetDocumentList.add(rfTInternetDocument);
                                        }
                                    }
                                }

                                RfTDataSource.getInstance(context).saveRfTInternetDocumentList(needToSaveInternetDocumentList, true);
                                updateEwRefIdToEwMap();

                                if (getView() != null && isViewAttached()) {
                                    getView().onUpdateView();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            dismissProgressDialogAndShowError(errorMessage);
                        }
                    }
                }, error -> {
                    String errorMessage = getErrorMessage(error);
                    dismissProgressDialogAndShowError(TextUtils.isEmpty(errorMessage) ? "Невідома помилка" : errorMessage);
                });
    }

    /**
     * First document's number, used as the postomat v3 EW number; empty when the RfT has no
     * documents.
     */
    String getEwNumberForPostomatV3() {
        if (mRfTInternetDocumentList.size() > 0) {
            return mRfTInternetDocumentList.get(0).getDocumentNumber();
        } else {
            return "";
        }
    }

    /**
     * Returns the first document whose EW ref id equals the argument, or null.
     */
    private RfTInternetDocument getRfTInternetDocumentByEwRefId(String ewRefId) {
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            String ewRefIdRft = rfTInternetDocument.getDocumentEwRefId();
            if (ewRefIdRft.equals(ewRefId)) {
                return rfTInternetDocument;
            }
        }
        return null;
    }

    /**
     * Adds the total cost of each loaded EW that needs payment. Example: EWs costing 100 and 50,
     * where only the first needs payment, give 100; an empty map gives 0.
     */
    double getSumToPay() {
        double sumToPay = 0;
        for (ExpressWaybillModel ewModel : mEwRefIdToEwMap.values()) {
            if (ewModel.isNeedToPay()) {
                sumToPay += ewModel.getPaymentDetails().getTotalCost().doubleValue();
            }
        }
        return sumToPay;
    }

    /**
     * Counts documents still without an EW ref, but returns 1 when that count is 0 and no EW is
     * loaded either. Example: no documents at all give 1; two documents without refs give 2;
     * documents that all have refs but none loaded also give 1.
     */
    int getRemainEwToCreate() {
        int remainEwToCreate = 0;
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId())) {
                remainEwToCreate++;
            }
        }
        return remainEwToCreate == 0 && mEwRefIdToEwMap.size() == 0 ? 1 : remainEwToCreate;
    }

    /**
     * Checks the primary cost, then each additional cost that has a "Documents" slot described as
     * "Підтипи документів". For each, the number of non-empty cargo types must equal the number of
     * non-empty backward delivery ref ids. When one description is "Грошовий переказ", the other
     * is "Підтипи документів", and only one id is present, the count is raised by one. Example:
     * types "Money" and "Documents" with those descriptions and one id give 2 against 2, so the
     * check passes. Any mismatch returns false at once.
     */
    boolean checkTaskCanBeCompleteByBackwardDelivery() {
        int backwardDeliveryDocumentsCount = 0;

        if ((mCost.getBackwardDeliveryCargoType1().equals("Documents") && mCost.getBackwardDeliveryDescription1().equals("Підтипи документів"))
                || (mCost.getBackwardDeliveryCargoType2().equals("Documents") && mCost.getBackwardDeliveryDescription2().equals("Підтипи документів"))) {
            int uploadDocumentNumber = 0;
            if (!TextUtils.isEmpty(mCost.getBackwardDeliveryCargoType1())) {
                uploadDocumentNumber++;
            }
            if (!TextUtils.isEmpty(mCost.getBackwardDeliveryCargoType2())) {
                uploadDocumentNumber++;
            }

            int realBackwardDeliveryImagesCount = 0;
            for (String id : mCost.getBackwardDeliveryRefIdList()) {
                if (!TextUtils.isEmpty(id)) {
                    realBackwardDeliveryImagesCount++;
                }
            }

            // Null descriptions become empty strings, so the comparisons below do not throw.
            String description1 = mCost.getBackwardDeliveryDescription1() != null ? mCost.getBackwardDeliveryDescription1() : "";
            String description2 = mCost.getBackwardDeliveryDescription2() != null ? mCost.getBackwardDeliveryDescription2() : "";

            if (((description1.equals("Грошовий переказ") && description2.equals("Підтипи документів")) ||
                    (description1.equals("Підтипи документів") && description2.equals("Грошовий переказ")))
                    && realBackwardDeliveryImagesCount == 1) {
                realBackwardDeliveryImagesCount++;
            }

            backwardDeliveryDocumentsCount = realBackwardDeliveryImagesCount;

            if (backwardDeliveryDocumentsCount != uploadDocumentNumber) {
                return false;
            }
        }

        for (TaskCost taskCost : mAdditionalTaskCost) {
            if ((taskCost.getBackwardDeliveryCargoType1().equals("Documents") && taskCost.getBackwardDeliveryDescription1().equals("Підтипи документів"))
                    || (taskCost.getBackwardDeliveryCargoType2().equals("Documents") && taskCost.getBackwardDeliveryDescription2().equals("Підтипи документів"))) {
                int uploadDocumentNumber = 0;
                if (!TextUtils.isEmpty(taskCost.getBackwardDeliveryCargoType1())) {
                    uploadDocumentNumber++;
                }
                if (!TextUtils.isEmpty(taskCost.getBackwardDeliveryCargoType2())) {
                    uploadDocumentNumber++;
                }

                int realBackwardDeliveryImagesCount = 0;
                for (String id : taskCost.getBackwardDeliveryRefIdList()) {
                    if (!TextUtils.isEmpty(id)) {
                        realBackwardDeliveryImagesCount++;
                    }
                }

                String description1 = taskCost.getBackwardDeliveryDescription1() != null ? taskCost.getBackwardDeliveryDescription1() : "";
                String description2 = taskCost.getBackwardDeliveryDescription2() != null ? taskCost.getBackwardDeliveryDescription2() : "";

                if (((description1.equals("Грошовий переказ") && description2.equals("Підтипи документів")) ||
                        (description1.equals("Підтипи документів") && description2.equals("Грошовий переказ")))
                        && realBackwardDeliveryImagesCount == 1) {
                    realBackwardDeliveryImagesCount++;
                }

                backwardDeliveryDocumentsCount = realBackwardDeliveryImagesCount;

                if (backwardDeliveryDocumentsCount != uploadDocumentNumber) {
                    return false;
                }
            }
        }

        return true;
    }

    boolean isPostomatV3AndDelivery() {
        return isPostomatV3(mTask) && isDelivery();
    }

    /**
     * Applies only to picking with EW creation enabled, excluding car calls and post office
     * delivery; every other task passes. On a postomat v3 task the first document decides alone: a
     * created EW passes, otherwise the no-EW-by-ID error is shown. With no documents, the general
     * checks run. These fail when a created EW needs payment and is unpaid. Outside international
     * delivery they also fail when there are no documents, or when a document has no EW and no
     * created EW came from an internet document.
     */
    boolean checkTaskCanBeComplete(Context context) {
        if (!isDelivery() && mApp.isEwCreateEnable() && !mTask.isCarCall() && !mTask.isDeliveryPostOffice()) {

            //Если ПРО 3.0 и заявка на заборки
            if (isPostomatV3(mTask)) {
                List<RfTInternetDocument> rTInternetDocumentList = getRfTInternetDocumentList();
                for (RfTInternetDocument rfTInternetDocument : rTInternetDocumentList) {
                    if (rfTInternetDocument.isEwCreated()) {
                        return true;
                    } else {
                        getView().showErrorDialog(context.getString(R.string.close_task_no_ew_by_id));
                        return false;
                    }
                }
            }

            boolean hasInternetDocument = false;
            boolean hasCreatedEw = false;
            boolean hasEwFromInternetDocument = false;
            List<RfTInternetDocument> rTInternetDocumentList = getRfTInternetDocumentList();
            for (RfTInternetDocument rTInternetDocument : rTInternetDocumentList) {
                if (rTInternetDocument.isEwCreated()) {
                    ExpressWaybillModel ewModel = new Gson().fromJson(rTInternetDocument.getDocumentEwJson(), ExpressWaybillModel.class);
                    if (ewModel != null) {
                        if (ewModel.getOwnerDocument() != null &&
                                ewModel.getOwnerDocument().getObject().equals("Document.InternetDocument")) {
                            hasInternetDocument = true;
                            hasEwFromInternetDocument = true;
                        }
                        // The unpaid check only fires while a view is attached; without one, the
                        // document still counts as a created EW.
                        if (ewModel.isNeedToPay() && !rTInternetDocument.isPayed() && getView() != null && isViewAttached()) {
                            getView().showErrorDialog(context.getString(R.string.close_task_pay_error, ewModel.getNumber()));
                            return false;
                        }
                    }
                    hasCreatedEw = true;
                } else {
                    hasInternetDocument = true;
                }
            }

            if (!mTask.isCarCall() && !mCost.isInternationalDelivery()) {
                // Example: a single document without an EW sets hasInternetDocument only, so this
                // check passes and the no-EW-by-ID check below fails.
                if (!hasInternetDocument && !hasCreatedEw) {
                    getView().showErrorDialog(context.getString(R.string.close_task_no_id_no_ew));
                    return false;
                }
                if (hasInternetDocument && !hasEwFromInternetDocument) {
                    getView().showErrorDialog(context.getString(R.string.close_task_no_ew_by_id));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True when the status matches the cancelled or the completed ref id.
     */
    public boolean isEwCanceledOrCompleted() {
        return mTask.getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId())
                || mTask.getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId());
    }

    /**
     * Applies to picking with EW creation enabled on tasks that are not postomat v3. The first
     * paid document stops the scan and blocks cancellation with its number. Otherwise each created
     * EW's number is added followed by a newline, and a non-empty list blocks cancellation.
     * Example: created EWs A and B give "A\nB\n" in the error text. With neither, cancelling is
     * allowed.
     */
    boolean checkTaskCanBeCanceled(Context context) {

        if (!isDelivery() && mApp.isEwCreateEnable() && !isPostomatV3(mTask)) {

            boolean needToCancelInternationalEW = false;
            StringBuilder needToRemoveEWList = new StringBuilder();
            List<RfTInternetDocument> rTInternetDocumentList = getRfTInternetDocumentList();
            for (RfTInternetDocument rTInternetDocument : rTInternetDocumentList) {
                if (rTInternetDocument.isPayed()) {
                    needToCancelInternationalEW = true;
                    getView().showErrorDialog(context.getString(R.string.cancel_task_paid_error, rTInternetDocument.getDocumentNumber()));
                    break;
                } else if (rTInternetDocument.isEwCreated()) {
                    needToRemoveEWList.append(rTInternetDocument.getDocumentNumber());
                    needToRemoveEWList.append("\n");
                }
            }

            if (needToCancelInternationalEW) {
                return false;
            } else {
                String ewNumbersString = needToRemoveEWList.toString();
                if (!TextUtils.isEmpty(ewNumbersString)) {
                    getView().showErrorDialog(context.getString(R.string.cancel_task_remove_ew_error, ewNumbersString));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Exact, case-sensitive number match.
     */
    private boolean isRfTInternetDocumentAlreadyInList(String documentNumber, List<RfTInternetDocument> rfTInternetDocumentList) {
        for (RfTInternetDocument rfTInternetDocumentInList : rfTInternetDocumentList) {
            if (rfTInternetDocumentInList.getDocumentNumber().equals(documentNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server whether the EW's recipient counterparty may be changed. When opened by phone
     * and allowed, the candidate counterparties are loaded next. Otherwise the view gets the
     * success callback or the server's error text. Request errors reach the view through the same
     * error callback.
     */
    void checkPossibilityToChangeCounterParty(final boolean isOpenByPhone) {
        final String url = "http://server.example/rest/dev.user1/Documents/ExpressWaybill/" + mTask.getDocumentRef()
                + "/PossibilityOfChangeCounterparty";
        mDataProvider.getIsPossibilityChangeCounterParty(url, mTask.getDocumentRef()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (getView() != null && isViewAttached()) {
                        if (isOpenByPhone) {
                            if (resp.isPossibilityByPhone()) {
                                getRecipientCounterParties();
                            } else {
                                getView().onChangeCounterPartyError(resp.getError());
                            }
                        } else {
                            if (resp.isPossibility()) {
                                getView().onCheckPossibilityToChangeCounterPartySuccess();
                            } else {
                                getView().onChangeCounterPartyError(resp.getError());
                            }
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        String errorMessage = getErrorMessageFromThrowable(error);
                        getView().onChangeCounterPartyError(errorMessage);
                    }
                });
    }

    /**
     * Keeps only counterparties with both a ref and a payment form. An empty result shows the
     * no-counterparties message instead of the selection dialog.
     */
    private void getRecipientCounterParties() {
        mDataProvider.getRecipientCounterPartyList(mTask.getDocumentRef())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(list -> {
                    List<RecipientCounterParty> recipientCounterPartiesList = new ArrayList<>();
                    for (RecipientCounterParty counterParty: list) {
                        if (counterParty.getCounterpartyRef() != null && counterParty.getPaymentForm() != null) {
                            recipientCounterPartiesList.add(counterParty);
                        }
                    }

                    if (recipientCounterPartiesList.size() > 0) {
                        if (getView() != null && isViewAttached()) {
                            getView().onShowSelectRecipientCounterPartyDialog(recipientCounterPartiesList);
                        }
                    } else {
                        if (getView() != null && isViewAttached()) {
                            getView().onChangeCounterPartyError(mApp.getString(R.string.no_recipient_counter_parties));
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        String errorMessage = getErrorMessageFromThrowable(error);
                        getView().onChangeCounterPartyError(errorMessage);
                    }
                });
    }

    /**
     * Sends the confirmation SMS for the change, and passes the chosen counterparty on to the view
     * once the server accepts.
     */
    void sendSmsToChangeRecipientCounterParty(RecipientCounterParty counterParty) {
        mDataProvider.sendSmsToChangeRecipientCounterParty(mTask.getDocumentRef())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    if (getView() != null && isViewAttached()) {
                        if (response.isSuccessful()) {
                            getView().onChangeCounterPartySendSmsSuccess(counterParty);
                        } else {
                            getView().onChangeCounterPartyError(mApp.getString(R.string.error_sending_sms));
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        String errorMessage = getErrorMessageFromThrowable(error);
                        getView().onChangeCounterPartyError(errorMessage);
                    }
                });
    }

    /**
     * Submits the SMS code with the chosen payment form and counterparty ref. Success moves the
     * task to the inbox with no toast. On failure the message is read from "data"."Error" when
     * "data" exists, and from "error" otherwise. If the body cannot be read or parsed, the view
     * gets null.
     */
    void sendCode(String code, RecipientCounterParty counterParty) {
        mDataProvider.sendCodeToChangeRecipientCounterParty(mTask.getDocumentRef(), code,
                counterParty.getPaymentForm(), counterParty.getCounterpartyRef())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        afterChangeCounterParty("");
                    } else {
                        String errorMessage = null;
                        try {
                            String json = response.errorBody().string();
                            JSONObject object = new JSONObject(json);
                            errorMessage = object.has("data") ? object.getJSONObject("data").getString("Error") : object.getString("error");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getView() != null && isViewAttached()) {
                            getView().onChangeCounterPartyError(errorMessage);
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        String errorMessage = getErrorMessageFromThrowable(error);
                        getView().onChangeCounterPartyError(errorMessage);
                    }
                });
    }

    /**
     * Checks the loyalty card against the task's recipient phone. An error body shows its "error"
     * text; when that text is empty or the body cannot be parsed, the progress dialog is not
     * closed here. A successful body's "data" becomes ComplianceConditionsResp. That result opens
     * the set-counterparty dialog, or, for an existing counterparty, the close dialog with the
     * full name and the task phone.
     */
    void getComplianceConditions(String loyaltyCard, boolean newCounterParty) {
        HashMap<String, String> body = new HashMap<>();
        body.put("CardNumber", loyaltyCard);
        body.put("EwRecipientPhone", mTask.getPhone());

        showProgressDialog();
        mDataProvider.getComplianceConditions("http://server.example/rest2/dev.user2/Catalogs/CustomerLoyaltyCard/ComplianceConditions",
                CommonRepository.getRequestBody(body))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (getView() != null && isViewAttached()) {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject errorJson = new JSONObject(response.errorBody().string());
                                String message = errorJson.getString("error");
                                if (message != null && !message.isEmpty()) {
                                    dismissProgressDialogAndShowError(message);
                                    return;
                                }
                            } catch (IOException | JSONException e) {
                                handleError(e);
                            }
                        } else {
                            try {
                                final String json = CommonRepository.getResponse(response);
                                JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                                JsonElement jsonElement = new JsonParser().parse(jsonObject.toString());
                                ComplianceConditionsResp complianceConditionsResp = new Gson().fromJson(jsonElement, ComplianceConditionsResp.class);
                                dismissProgressDialog();
                                if (newCounterParty) {
                                    getView().showDialogSetContrAgent(complianceConditionsResp);
                                } else {
                                    getView().showCloseDialog(complianceConditionsResp.getFullName(), mTask.getPhone(), "",
                                            new String[0], false, false, false, "");
                                }
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        handleError(error);
                    }
                });
    }

    /**
     * Builds a body of the form {"data": {"ExpressWaybill": ..., "CounterpartyRecipient": ...}}
     * from the task's EW and the counterparty returned by the compliance check, and sends it.
     * Success passes "MessageText" to afterChangeCounterParty; an error body shows its "error"
     * text. A JSONException while building the body is only logged, and nothing is sent.
     */
    void getChangeCounterparty(ComplianceConditionsResp complianceConditionsResp) {
        try {
            JSONObject jsonObject = new JSONObject();
            Ref expressWaybill = new Ref("Ref", "Document.ExpressWaybill", mTask.getDocumentRef(), mTask.getDocumentNumber());
            Ref counterParty = new Ref("Ref", "Catalog.Counterparties", complianceConditionsResp.getRef().getId(), complianceConditionsResp.getRef().getName());

            jsonObject.put("ExpressWaybill", expressWaybill.getJsonObject());
            jsonObject.put("CounterpartyRecipient", counterParty.getJsonObject());

            JSONObject data = new JSONObject();
            data.put("data", jsonObject);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    data.toString());

            final String url = "http://server.example/rest2/dev.user2/Documents/ExpressWaybill/" + mTask.getDocumentRef()
                    + "/CounterpartyRecipient";

            mDataProvider.getChangeCounterParty(url, mTask.getDocumentRef(), body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject errorJson = new JSONObject(response.errorBody().string());
                                String message = errorJson.getString("error");
                                if (message != null && !message.isEmpty()) {
                                    dismissProgressDialogAndShowError(message);
                                    return;
                                }
                            } catch (IOException | JSONException e) {
                                if (getView() != null && isViewAttached()) {
                                    handleError(e);
                                }
                            }
                        } else {
                            final String json = CommonRepository.getResponse(response);
                            try {
                                JSONObject jsonObject1 = new JSONObject(json).getJSONObject("data");
                                afterChangeCounterParty(jsonObject1.getString("MessageText"));
                            }
                            catch (JSONException e) {
                                if (getView() != null && isViewAttached()) {
                                    handleError(e);
                                }
                            }
                        }
                    }, error -> {
                        if (getView() != null && isViewAttached()) {
                            dismissProgressDialogAndShowError(error.getMessage());
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a view attached, it shows the server message when there is one, moves the task to the
     * inbox in the database, and returns to the main screen. With no view attached nothing
     * happens, the database included.
     */
    private void afterChangeCounterParty(String messageText) {
        if (getView() != null && isViewAttached()) {
            if (!TextUtils.isEmpty(messageText)) {
                getView().showToast(messageText);
            }
            mDbProvider.moveTasksToInbox(mTask);
            if (getView() != null && isViewAttached())
                getView().toMainActivityAfterSetCounterParty();
        }
    }

    private void removeCurrentTask() {
        mDbProvider.removeTaskByTaskIdWithGroup(mTask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(needUpdate -> {
                    if (getView() != null && isViewAttached())
                        getView().toMainActivityAfterSetCounterParty();
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        dismissProgressDialogAndShowError(error.getMessage());
                    }
                });
    }

    /**
     * The progress dialog opens at once, but the request is sent only when the returned Single is
     * subscribed. A successful response shows the success text through the error dialog helper and
     * emits true. An unsuccessful response, or an HttpException, emits false and shows the
     * retry-or-pay-cash message. Both use the document number chosen by
     * getDocumentNumberForOnlinePay.
     */
    Single<Boolean> doOnlinePay() {
        showProgressDialog();

        return Single.create(e -> mDataProvider.doOnlinePay(getDocumentNumberForOnlinePay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()){
                        dismissProgressDialogAndShowError("Онлайн оплата по ЕН " + mTask.getDocumentNumber() + " проведена успішно");
                        e.onSuccess(true);
                    } else {
                        e.onSuccess(false);
                        dismissProgressDialogAndShowError("«При виконанні підтвердження оплати по ЕН " + mTask.getDocumentNumber() + " виникла помилка. " +
                                "Спробуйте провести оплату онлайн повторно або відмініть онлайн оплату та проведіть оплату готівкою");
                    }
                }, e1 -> {
                    if (e1 instanceof HttpException) {
                        e.onSuccess(false);
                        dismissProgressDialogAndShowError("«При виконанні підтвердження оплати по ЕН " + mTask.getDocumentNumber() + " виникла помилка. " +
                                "Спробуйте провести оплату онлайн повторно або відмініть онлайн оплату та проведіть оплату готівкою");
                    } else {
                        dismissProgressDialogAndShowError(mApp.getString(R.string.error_get_data));
                    }
                }));
    }

    /**
     * As in doOnlinePay, the request runs on subscription. Success emits true before the progress
     * dialog closes and the success message appears. An unsuccessful response shows the server's
     * "error" text when it can be read, or a plain failure text otherwise, and then emits false.
     */
    Single<Boolean> cancelOnlinePay() {
        showProgressDialog();
        return Single.create(e -> mDataProvider.cancelOnlinePay(getDocumentNumberForOnlinePay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()){
                        e.onSuccess(true);
                        dismissProgressDialog();
                        if (getView() != null && isViewAttached())
                            getView().showMessageDialog(mApp.getString(R.string.cancel_online_pay_success, mTask.getDocumentNumber()));
                    } else {
                        try {
                            String errorText = "Не вдалося відмінити онлайн оплату: " + new JSONObject(response.errorBody().string()).getString("error");
                            dismissProgressDialogAndShowError(errorText);
                        } catch (IOException | JSONException | NullPointerException error) {
                            dismissProgressDialogAndShowError("Не вдалося відмінити онлайн оплату");
                            error.printStackTrace();
                        }
                        e.onSuccess(false);
                    }
                }, error -> {
                    if (getView() != null && isViewAttached()) {
                        e.onSuccess(false);
                        dismissProgressDialogAndShowError("Не вдалося відмінити онлайн оплату: " + error.getMessage());
                    }
                }));
    }

    /**
     * Saves the updated cost; a failed save is only logged.
     */
    void afterOnlinePay(TaskCost taskCost) {
        try {
            mDbProvider.saveCost(taskCost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same save for the cancel path; failures are only logged.
     */
    void afterCancelOnlinePay(TaskCost taskCost) {
        try {
            mDbProvider.saveCost(taskCost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists that the upload confirmation went out, so the flag survives reopening the task.
     */
    void onUploadConfirmationSent() {
        mTask.setUploadConfirmationSent(true);
        mDbProvider.saveTask(mTask);
    }

    /**
     * Must run before the mPOS, reversal, e-wallet and cheque steps, which all read these two
     * fields.
     */
    void setInfoToPay(ExpressWaybillModel ewToCreate, RfTInternetDocument rfTInternetDocumentToPay) {
        this.mEwToPay = ewToCreate;
        this.mRfTInternetDocumentToPay = rfTInternetDocumentToPay;
    }

    SenderInfo getSenderInfo() {
        return mSenderInfo;
    }

    ExpressWaybillModel getEwToPay() {
        return mEwToPay;
    }

    public RfTInternetDocument getRfTInternetDocumentToPay() {
        return mRfTInternetDocumentToPay;
    }

    /**
     * Documents still without an EW ref; the complement of
     * getRfTInternetDocumentListForEwFragment.
     */
    List<RfTInternetDocument> getRfTInternetDocumentListForDetalizationFragment() {
        List<RfTInternetDocument> listForDetalizationFragment = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()))
                listForDetalizationFragment.add(rfTInternetDocument);
        }
        return listForDetalizationFragment;
    }

    /**
     * Express waybill entries without an EW number; the complement of
     * getRfTExpressWaybillListForEwFragment.
     */
    List<RfTExpressWaybill> getRfTExpressWaybillListForDetalizationFragment() {
        List<RfTExpressWaybill> listForDetalizationFragment = new ArrayList<>();
        for (RfTExpressWaybill rfTExpressWaybill : mRfTExpressWaybillList) {
            if (TextUtils.isEmpty(rfTExpressWaybill.getEwDocumentNumber()))
                listForDetalizationFragment.add(rfTExpressWaybill);
        }
        return listForDetalizationFragment;
    }

    List<RfTInternetDocument> getRfTInternetDocumentListForEwFragment() {
        List<RfTInternetDocument> listForEwFragment = new ArrayList<>();
        for (RfTInternetDocument rfTInternetDocument : mRfTInternetDocumentList) {
            if (!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId()))
                listForEwFragment.add(rfTInternetDocument);
        }
        return listForEwFragment;
    }

    List<RfTExpressWaybill> getRfTExpressWaybillListForEwFragment() {
        List<RfTExpressWaybill> listForEwFragment = new ArrayList<>();
        for (RfTExpressWaybill rfTExpressWaybill : mRfTExpressWaybillList) {
            if (!TextUtils.isEmpty(rfTExpressWaybill.getEwDocumentNumber()))
                listForEwFragment.add(rfTExpressWaybill);
        }
        return listForEwFragment;
    }

    int getCountId() {
        return mCountId;
    }

    List<RfTInternetDocument> getRfTInternetDocumentList() {
        return mRfTInternetDocumentList;
    }

    List<RfTExpressWaybill> getRfTExpressWaybillList() {
        return mRfTExpressWaybillList;
    }

    /**
     * Numbers of every internet document in the list, in list order, skipping empty ones.
     */
    ArrayList<String> getRfTExpressWaybillListEwNumbers() {
        ArrayList<String> ewNumbers = new ArrayList<>();
        for(RfTInternetDocument rfTInternetDocument: mRfTInternetDocumentList) {
            if(!TextUtils.isEmpty(rfTInternetDocument.getDocumentNumber())) {
                ewNumbers.add(rfTInternetDocument.getDocumentNumber());
            }
        }
        return ewNumbers;
    }

    /**
     * EW ref ids of the internet documents that have one, in list order.
     */
    ArrayList<String> getRfTExpressWaybillListEwRefIds() {
        ArrayList<String> ewRefIds = new ArrayList<>();
        for(RfTInternetDocument rfTInternetDocument: mRfTInternetDocumentList) {
            if(!TextUtils.isEmpty(rfTInternetDocument.getDocumentEwRefId())) {
                ewRefIds.add(rfTInternetDocument.getDocumentEwRefId());
            }
        }
        return ewRefIds;
    }

    Task getTaskById(String taskId) {
        return mDbProvider.getTaskByIdWithoutException(taskId);
    }

    List<TaskCost> getAdditionalTaskCost() {
        return mAdditionalTaskCost;
    }

    boolean isHaveAdditionalEw() {
        return mAdditionalTaskCost != null && mAdditionalTaskCost.size() > 0;
    }

    boolean isPrimaryEw() {
        return mTask.isPrimaryEw();
    }

    boolean isDelivery() {
        return mIsDelivery;
    }

    Task getTask() {
        return mTask;
    }

    TaskCost getTaskCost() {
        return mCost;
    }

    boolean isDeliveryConfirmation() {
        return mIsDeliveryConfirmation;
    }

    /**
     * Set only in the constructor; see its loop over the additional costs.
     */
    private boolean mIsDeliveryConfirmation;

    /**
     * True when the primary cost or any additional cost has a non-zero after-payment or services
     * amount; negative amounts count too.
     */
    boolean isNeedToOnlinePay() {
        boolean containsSumToPay = false;

        boolean primaryPaymentAfterPaymentExist = mCost.getPaymentForAfterPayment() != 0;
        boolean primaryPaymentForServicesExist = mCost.getPaymentForServices() != 0;

        if (primaryPaymentAfterPaymentExist || primaryPaymentForServicesExist) {
            containsSumToPay = true;
        }

        boolean additionalEwSumExist = false;
        for (TaskCost additionalCost : mAdditionalTaskCost) {
            if (additionalCost.getPaymentForAfterPayment() != 0 || additionalCost.getPaymentForServices() != 0) {
                additionalEwSumExist = true;
                break;
            }
        }

        return containsSumToPay || additionalEwSumExist;
    }

    /**
     * Returns the primary cost's after-payment amount when it is positive. Otherwise it returns
     * the first positive one among the additional costs in order, or 0 if there is none. Example:
     * primary 0 and additional amounts 0, 250 and 300 give 250.
     */
    int getOnlinePaySumForAfterPayment() {
        if (mCost.getPaymentForAfterPayment() > 0) {
            return mCost.getPaymentForAfterPayment();
        } else {
            for (TaskCost additionalCost : mAdditionalTaskCost) {
                if (additionalCost.getPaymentForAfterPayment() > 0) {
                    return additionalCost.getPaymentForAfterPayment();
                }
            }
        }
        return 0;
    }

    /**
     * Same selection rule, applied to the services amount.
     */
    int getOnlinePaySumForService() {
        if (mCost.getPaymentForServices() > 0) {
            return mCost.getPaymentForServices();
        } else {
            for (TaskCost additionalCost : mAdditionalTaskCost) {
                if (additionalCost.getPaymentForServices() > 0) {
                    return additionalCost.getPaymentForServices();
                }
            }
        }
        return 0;
    }

    /**
     * Number of the first document, primary first, with a positive after-payment or services
     * amount. The online pay calls use it, and get an empty string when no document qualifies.
     */
    private String getDocumentNumberForOnlinePay() {
        if (mCost.getPaymentForAfterPayment() > 0 || mCost.getPaymentForServices() > 0) {
            return mCost.getDocumentNumber();
        } else {
            for (TaskCost additionalCost : mAdditionalTaskCost) {
                if (additionalCost.getPaymentForAfterPayment() > 0 || additionalCost.getPaymentForServices() > 0) {
                    return additionalCost.getDocumentNumber();
                }
            }
        }
        return "";
    }

    /**
     * True when the primary cost needs a document check, or when any additional cost needs one or
     * has a positive after-payment or services amount.
     */
    boolean isNeedToCheckDocumentToMassClosing() {
        if (mCost.isNeedToCheckDocument(mTask.isDeliveryPostOffice())) {
            return true;
        }

        for (TaskCost additionalCost : mAdditionalTaskCost) {
            if (additionalCost.isNeedToCheckDocument(mTask.isDeliveryPostOffice()) || additionalCost.getPaymentForAfterPayment() > 0 || additionalCost.getPaymentForServices() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when PaymentSumCalculator's final price for the primary and additional costs is above
     * 0.
     */
    boolean isNeedNovaPay(Context context) {
        double totalPaySum = getSum(context);
        return totalPaySum > 0;
    }

    double getSum(Context context) {
        return PaymentSumCalculator.getFinalPrice(mCost, getAdditionalTaskCost(), context);
    }

    /**
     * False when no user is loaded.
     */
    boolean isNovaPayMode() {
        UserData user = mApp.getUser_2();
        return user != null && user.isNovaPayMode();
    }

    /**
     * Unlike isNeedToCheckDocumentToMassClosing, additional costs count here only for positive
     * amounts, not for their own document check.
     */
    boolean isShortListDocumentsBoolean() {
        if (mCost.isNeedToCheckDocument(mTask.isDeliveryPostOffice())) {
            return true;
        }
        for (TaskCost cost : mAdditionalTaskCost) {
            if (cost.getPaymentForAfterPayment() > 0 || cost.getPaymentForServices() > 0) {
                return true;
            }
        }
        return false;
    }

    void saveProblemTaskAfterNovaPay(Intent data) {
    }

    boolean isDocumentNeededForDelivery(Context context, boolean isCargoGiven) {
        UserData user = mApp.getUser_2();
        user.getCostCashValidate();
        user.getCostCardValidate();
        PaymentSumCalculator.getFinalPrice(mCost, getAdditionalTaskCost(), context);
        return false;
    }

    /**
     * The card validation limit applies when isCargoGiven is true and the cash limit otherwise,
     * and the sum must be strictly above it. Example: a sum of 500 against a limit of 500 gives
     * false.
     */
    boolean isDocumentNeededForPicking(float sumToPay, boolean isCargoGiven) {
        UserData user = mApp.getUser_2();
        user.getCostCashValidate();
        user.getCostCardValidate();
        return sumToPay > (isCargoGiven ? user.getCostCardValidate() : user.getCostCashValidate());
    }

    /**
     * Returns true the first time rental packaging is found and false on every later call, so the
     * dialog appears once per presenter. Calls made while no packaging is found do not use up the
     * flag.
     */
    boolean isNeedToShowRentalPackagingDialog() {
        boolean isRentalPackaging = isRentalPackaging();
        if (mIsRentalPackagingHintOnce && isRentalPackaging) {
            mIsRentalPackagingHintOnce = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the primary cost or any additional cost uses rental packaging.
     */
    boolean isRentalPackaging() {
        boolean isRentalPackaging = mCost.isRentalPackaging();
        if (!isRentalPackaging) {
            for (TaskCost taskCost : mAdditionalTaskCost) {
                if (taskCost.isRentalPackaging()) {
                    isRentalPackaging = true;
                    break;
                }
            }
        }
        return isRentalPackaging;
    }

    private void createEw(Context context, List<String> eNumbers, List<String> processingNoNumbersList, List<Pair<String, String>> problemNumbersList) {
    }
    private void saveAutoCreateError(Context context, String eWNumber, String error) {
    }
}

/*
 * Collects and validates recipient data for closing one or more express waybills at once, and
 * gives the view a DeliveryConfirmation only when every check passes. The constructor reads the
 * given tasks from the local database to decide whether the phone and identity document checks
 * apply. It also reads any stored mass-waybill sync record to cache identity document values.
 * attachView creates the confirmation and fills defaults, so it must run before any setter or
 * search method touches it. Name, phone, occupation and document inputs write into the
 * confirmation as the user edits, and closeMassEw runs validateData before handing the
 * confirmation over.
 */
package np.ua.awis_mobile.ui.close;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBaseActivity;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.ProblemSync;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClosePresenter extends BaseMvpPresenter<CloseContract.View> implements CloseContract.Presenter {

    public static final String DEFAULT_OCCUPATION = "Приватна особа";

    /**
     * When checkPhone is set, a 12-character phone must begin with one of these five-character
     * prefixes; for example, 380501234567 matches 38050.
     */
    private final String[] acceptablePhonesStart = {"38039", "38050", "38063", "38066", "38067", "38068", "38091", "38092", "38093", "38094", "38095", "38096", "38097", "38098", "38099", "38073"};
    /**
     * A name token equal to any of these, compared in lower case, makes validateLastName reject
     * the whole name.
     */
    private final String[] forbiddenWords = {"підпис", "агент", "представник", "представитель",
            "неопр", "контакт", "керівник", "ФОП", "ТОВ", "канцелярія", "канцелярия", "ПАТ",
            "АТ", "СПД", "доверенность", "довіреність", "тест", "бухгалтер", "магазин", "персонал"};

    private final Context mContext;
    private final boolean mPaymentConfirmation;
    private final List<Ref> mListIdentityDocument;
    @Inject
    CommonRepository mCommonRepository;
    @Inject
    NameMiddlenameDataSource nameMiddlenameDataSource;
    private String mFio;
    private String mPhone;
    private DeliveryConfirmation.IdentityDocument mIdentityDocument;
    private boolean mSumBiggerThan15;
    private boolean mSumBiggerThan0;
    private String mIdentificationType;
    /**
     * The first task found among the given entry ids; its task id is used for the attached-photo
     * check.
     */
    private Task mTask;
    private DeliveryConfirmation mDeliveryConfirmation;
    /**
     * These hold identity document values from the last parsable mass-waybill sync record read in
     * the constructor, and they stay empty strings when none is found.
     */
    private String cachedSeries = "";
    private String cachedSerialNumber = "";
    private String cachedIdentityDocumentType = "";
    /**
     * When set, validateData accepts an empty middle name and skips the first and middle name
     * suggestion checks.
     */
    private boolean isNotUsualFio = false;
    /**
     * These become true in the constructor when any task cost or paired cost asks for them, and
     * they never go back to false; they switch on the phone prefix check and the identity document
     * check in validateData.
     */
    private boolean checkPhone = false;
    private boolean checkPassport = false;
    /**
     * searchFirstName, searchMiddleName and the invalidate methods clear these, and only
     * addFirstName or addMiddleName set them again, so a typed name that was never applied fails
     * validation.
     */
    private boolean firstNameIsValid = true;
    private boolean middleNameIsValid = true;

    /**
     * Runs database and content provider queries on the calling thread, and entry ids with no task
     * are skipped.
     */
    ClosePresenter(Context context, String fio, String phone, List<Ref> listIdentityDocument, String[] tasksEntryIds, boolean paymentConfirmation, boolean sumBiggerThan15, boolean sumBiggerThan0, String identificationType, ContentResolver contentResolver) {
        this.mContext = context;
        this.mPaymentConfirmation = paymentConfirmation;
        this.mFio = fio;
        this.mPhone = phone;
        this.mListIdentityDocument = listIdentityDocument;
        this.mSumBiggerThan15 = sumBiggerThan15;
        this.mSumBiggerThan0 = sumBiggerThan0;
        this.mIdentificationType = identificationType;

        DataBaseRepository repository = new DataBaseRepository(context);
        // For each known task the flags are OR-ed over its own cost and every paired cost, so one
        // task that requires a check turns it on for the whole batch.
        for (String entryId : tasksEntryIds) {
            Task task = repository.getTaskByIdWithoutException(entryId);

            if (task != null) {
                if (mTask == null) {
                    mTask = task;
                }
                TaskCost cost = repository.getCostByDocumentNumber(task.getDocumentNumber());
                if (cost != null) {
                    List<String> documentNumberList = cost.getPairedTaskCostDocumentNumberList();
                    if (documentNumberList != null) {
                        for (String documentNumber : documentNumberList) {
                            TaskCost paired = repository.getCostByDocumentNumber(documentNumber);
                            if (paired != null) {
                                // The guard keeps a true value from being overwritten by a later
                                // false one.
                                if (!this.checkPhone) {
                                    this.checkPhone = paired.isPaymentConfirmation();
                                }
                                if (!checkPassport) {
                                    checkPassport = paired.isNeedToCheckDocument(task.isDeliveryPostOffice());
                                }
                            }
                        }
                    }

                    if (!checkPhone) {
                        checkPhone = cost.isPaymentConfirmation();
                    }

                    if (!checkPassport) {
                        checkPassport = cost.isNeedToCheckDocument(task.isDeliveryPostOffice());
                    }
                }
            }
        }

        // In a second pass, only the first mass-waybill sync record of each entry id is parsed;
        // later entries overwrite the cached values, so the last entry with such a record wins.
        for (String entryId : tasksEntryIds) {
            Cursor cursor = contentResolver.query(AddressContract.ProblemSyncTable.CONTENT_URI, null,
                    "problemSyncEntryId=?", new String[]{entryId}, null);

            ProblemSync problem = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ProblemSync p = ProblemSync.from(cursor);
                        if (p.isTypeMassExpressWaybill()) {
                            problem = p;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed after scanning whether or not a matching row was found.
                cursor.close();
            }

            if (problem != null) {
                try {
                    JSONObject problemData = new JSONObject(problem.getSerializedData());
                    JSONObject deliveryConfirmation = problemData.getJSONObject("DeliveryConfirmation");
                    JSONObject identityDocument = deliveryConfirmation.getJSONObject("IdentityDocument");
                    // optString falls back to an empty string when a key is absent, while a
                    // missing nested object throws and is caught below.
                    cachedSerialNumber = identityDocument.optString("SerialNumber", "");
                    cachedSeries = identityDocument.optString("Series", "");
                    JSONObject type = identityDocument.getJSONObject("Type");
                    cachedIdentityDocumentType = type.optString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getCachedSerialNumber() {
        return cachedSerialNumber;
    }

    public String getCachedSeries() {
        return cachedSeries;
    }

    public String getCachedIdentityDocumentType() {
        return cachedIdentityDocumentType;
    }

    @Override
    public List<Ref> getListIdentityDocument() {
        return mListIdentityDocument;
    }

    /**
     * Joins last, first and middle name with single spaces and skips empty parts; for example,
     * last Shevchenko, first Taras and an empty middle give "Shevchenko Taras". Each argument must
     * be non-null because length() is called on it.
     */
    private String formFio(String firstName, String middleName, String lastName) {
        return (lastName.length() > 0 ? lastName : "")
                + (firstName.length() > 0 ? " " + firstName : "")
                + (middleName.length() > 0 ? " " + middleName : "");
    }

    @Override
    public void addFirstName(String firstName) {
        // Applying a value marks the first name as chosen, which undoes the flag cleared by
        // searchFirstName.
        firstNameIsValid = true;
        mDeliveryConfirmation.setFirstName(firstName);
        // The full name is rebuilt from all three parts after each change, so it stays in step
        // with the separate fields.
        setRecipientFullName(formFio(firstName, mDeliveryConfirmation.getMiddleName(), mDeliveryConfirmation.getLastName()));
    }

    @Override
    public void addSecondName(String secondName) {
        // Sets the last name; unlike the first and middle names it has no validity flag and is
        // checked only by validateLastName.
        mDeliveryConfirmation.setLastName(secondName);
        setRecipientFullName(formFio(mDeliveryConfirmation.getFirstName(), mDeliveryConfirmation.getMiddleName(), secondName));
    }

    @Override
    public void addMiddleName(String middleName) {
        middleNameIsValid = true;
        mDeliveryConfirmation.setMiddleName(middleName);
        setRecipientFullName(formFio(mDeliveryConfirmation.getFirstName(), middleName, mDeliveryConfirmation.getLastName()));
    }

    void addPhone(String phone) {
        mDeliveryConfirmation.setAdditionalRecipientPhone(phone);
    }

    @Override
    public void attachView(CloseContract.View mvpView) {
        super.attachView(mvpView);
        // The confirmation is created only on the first attach, so data entered before the view
        // re-attaches is kept.
        if (mDeliveryConfirmation == null)
            mDeliveryConfirmation = new DeliveryConfirmation();
        if (mIdentityDocument == null)
            mIdentityDocument = mDeliveryConfirmation.getIdentityDocument();

        // Each attach resets the phone to the stored one, the receipt date to now and the
        // occupation to the default, which replaces any edited values.
        mDeliveryConfirmation.setAdditionalRecipientPhone(mPhone);
        setReceiptDate(new Date());
        setRecipientOccupation(DEFAULT_OCCUPATION);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
    }

    @Override
    public void closeMassEw() {
        // validateData returns true when a check fails, after it has shown the error, so the view
        // gets the confirmation only after all checks pass.
        if (validateData()) return;

        mView.notifyMassClosingEwDone(mDeliveryConfirmation);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its message and
     * returning true; false means every check passed.
     */
    private boolean validateData() {
        if (mDeliveryConfirmation.getFirstName() == null || mDeliveryConfirmation.getFirstName().isEmpty()) {
            mView.showError(R.string.msg_recipient_first_name_empty);
            return true;
        }

        if (mDeliveryConfirmation.getMiddleName() == null || mDeliveryConfirmation.getMiddleName().isEmpty()) {
            if (!isNotUsualFio) {
                mView.showError(R.string.msg_recipient_middle_name_empty);
                return true;
            }
        }

        if (mDeliveryConfirmation.getLastName() == null || mDeliveryConfirmation.getLastName().isEmpty()) {
            mView.showError(R.string.msg_recipient_last_name_empty);
            return true;
        }

        if (!firstNameIsValid && !isNotUsualFio) {
            mView.showError(R.string.invalid_first_name);
            return true;
        }

        if (!middleNameIsValid && !isNotUsualFio) {
            mView.showError(R.string.invalid_middle_name);
            return true;
        }

        if (!validateLastName(mDeliveryConfirmation.getLastName(), mDeliveryConfirmation.getFirstName(), mDeliveryConfirmation.getMiddleName())) {
            mView.showError(R.string.invalid_fio);
            return true;
        }

        String phone = mDeliveryConfirmation.getAdditionalRecipientPhone();

        // A phone must have exactly 12 characters whatever the flags are, and the prefix rule
        // below applies only when checkPhone is set.
        if (phone == null || phone.length() != 12) {
            mView.showError(R.string.invalid_phone);
            return true;
        }

        if (checkPhone) {
            boolean res = false;
            if (phone.length() == 12) {
                for (String s : acceptablePhonesStart) {
                    if (phone.startsWith(s)) {
                        res = true;
                        break;
                    }
                }
            }
            if (!res) {
                mView.showError(R.string.invalid_phone);
                return true;
            }
        }

        // A Ukrainian passport needs a 9-character number. A foreign citizen passport needs a
        // non-empty number, and it also needs a non-empty series to pass the first test. Any other
        // type needs a 2-character series and a 6-character number; for example, series AB with
        // 123456 passes, while 12345 fails. An unset type or an empty type name fails.
        if (checkPassport) {
            // a document is accepted when it is a Ukrainian passport or has a series filled in
            boolean isAddIdentDocFull = (mIdentityDocument != null && mIdentityDocument.getType() != null),
                    isAddIdentDocIncomplete = isAddIdentDocFull && (
                            (mIdentityDocument.getType().getName().equals(PredefinedValues.IdentityDocument.ID_PASSPORT_UKRAINE.getRef().getName())) ||
                                    (!TextUtils.isEmpty(mIdentityDocument.getSeries()))
                    ),
                    isAddIdentDocClear = mIdentityDocument != null && mIdentityDocument.getType() != null && !TextUtils.isEmpty(mIdentityDocument.getType().getName()) && isAddIdentDocIncomplete;

            if (isAddIdentDocClear) {
                if (mIdentityDocument.getType().getName().equals(PredefinedValues.IdentityDocument.ID_PASSPORT_UKRAINE.getRef().getName())) {
                    if (mIdentityDocument.getSerialNumber() == null || mIdentityDocument.getSerialNumber().length() != 9) {
                        mView.showError(R.string.invalid_passport_id);
                        return true;
                    }
                } else if (!mIdentityDocument.getType().getName().equals("Паспорт іноземного громадянина")) {
                    isAddIdentDocClear = mIdentityDocument.getSeries() != null && mIdentityDocument.getSeries().length() == 2 &&
                            mIdentityDocument.getSerialNumber() != null && mIdentityDocument.getSerialNumber().length() == 6;
                } else if (mIdentityDocument.getType().getName().equals("Паспорт іноземного громадянина")) {
                    isAddIdentDocClear = mIdentityDocument.getSerialNumber() != null && mIdentityDocument.getSerialNumber().length() > 0;
                }
            }

            if (!isAddIdentDocClear) {
                mView.showError(R.string.invalid_passport);
                return true;
            }
        }

        // When the sum flag is set, at least one photo must be attached to the first task, and an
        // empty id is passed when no task was found. mContext must be a RouteBaseActivity or the
        // cast throws.
        if (mSumBiggerThan15) {
            if (!((RouteBaseActivity) mContext).isHaveAttachedPhotos(mTask == null ? "" : mTask.getTaskId())) {
                mView.showError(R.string.invalid_photo);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false for a last name under 2 characters, or when two or more of the pairwise
     * comparisons match. When all three parts are equal the count is 3 and the name fails, but a
     * single matching pair, such as last equal to first with a different middle, counts 1 and
     * passes. The first name must be non-null, and a null middle is treated as empty.
     */
    private boolean validateLastName(String last, String first, String middle) {
        if (last.length() < 2) return false;

        last = last.toLowerCase();
        first = first.toLowerCase();
        middle = middle == null ? "" : middle.toLowerCase();

        int equalCount = 0;
        if (last.equals(first)) equalCount++;
        if (last.equals(middle)) equalCount++;
        if (first.equals(middle)) equalCount++;

        if (equalCount > 1) return false;

        String[] data = {last, first, middle};

        for (String d : data) {
            // tokenize by spaces
            String[] localData = d.split("\\s+");

            for (String lD : localData) {
                // A token may not start or end with a hyphen or apostrophe, or hold two of them in
                // a row; for example, "o'" fails.
                if (lD.startsWith("-") || lD.endsWith("-") ||
                        lD.startsWith("'") || lD.endsWith("'") ||
                        lD.contains("''") ||
                        lD.contains("--")) {
                    return false;
                }

                // Only an exact token match counts, so a forbidden word inside a longer token
                // passes.
                for (String f : forbiddenWords) {
                    if (lD.equals(f.toLowerCase())) {
                        return false;
                    }
                }

                // maxNums counts the current run of identical characters, so three equal
                // characters in a row fail, as do two hyphens or two apostrophes. For "anna" the
                // runs are 1, 1, 2, 1 and it passes, while "annna" reaches 3 and fails.
                char[] chars = lD.toCharArray();
                char previous = '\0';
                int maxNums = 0;
                for (char c : chars) {
                    if (previous == '\0' || c == previous) {
                        maxNums++;
                        if (maxNums == 3 ||
                                (maxNums == 2 && (String.valueOf(c).equals("-") || String.valueOf(c).equals("'")))) {
                            return false;
                        }
                    } else if (String.valueOf(c).equals("-") && String.valueOf(previous).equals("'") ||
                            String.valueOf(c).equals("") && String.valueOf(previous).equals("-")) {
                        return false;
                    } else {
                        maxNums = 1;
                    }
                    previous = c;
                }
            }
        }

        return true;
    }

    private void setRecipientFullName(String s) {
        mDeliveryConfirmation.setRecipientFullName(s);
    }

    private void setReceiptDate(Date receiptDate) {
        mDeliveryConfirmation.setDateOfReceipt(receiptDate);
        mView.setReceiptDate(receiptDate);
    }

    @Override
    public void searchPosition(String newText) {

        // Positions are fetched on the io scheduler, while the mapping and the subscriber run on
        // the main thread. A single match is applied directly as the occupation, several go to the
        // view as a list, and errors go to handleError.
        mCommonRepository
                .getPosts(newText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(list -> formatListToView(list, post -> post.description))
                .subscribe(viewPresentationOld -> {
                    if (viewPresentationOld.size() == 1) {
                        setRecipientOccupation(viewPresentationOld.get(0).getFirstLinePresentation());
                    } else {
                        mView.setListPositions(viewPresentationOld);
                    }
                }, this::handleError);

    }

    @Override
    public void setRecipientOccupation(String s) {
        // This needs the confirmation created in attachView.
        mDeliveryConfirmation.setRecipientOccupation(s);
        mView.setClosingPosition(s);
    }

    @Override
    public void setSeries(String series) {
        // The document setters need mIdentityDocument from attachView, so calls before attach
        // would fail on null.
        mIdentityDocument.setSeries(series);
    }

    @Override
    public void setType(Ref type) {
        mIdentityDocument.setType(type);
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        mIdentityDocument.setSerialNumber(serialNumber);
    }

    @Override
    public void searchFirstName(String newText) {
        // Typing marks the first name as not chosen until a suggestion is applied, and the lookup
        // runs on the calling thread. Exactly one suggestion is applied at once and restores the
        // flag through addFirstName, while zero or several are shown as a list.
        firstNameIsValid = false;
        List<String> listNames = nameMiddlenameDataSource.getNamesMiddlenamesSuggestions(newText, true);
        List<ViewPresentation<String>> viewNames = new ArrayList<>();

        for (String name : listNames) {
            viewNames.add(new ViewPresentation(name, name));
        }

        if (listNames.size() == 1) {
            String firstName = listNames.get(0);
            mView.setFirstName(firstName);
            addFirstName(firstName);
        } else {
            mView.setListFirstNames(viewNames);
        }
    }

    DeliveryConfirmation getDeliveryConfirmation() {
        return mDeliveryConfirmation;
    }

    void invalidateFirstName() {
        firstNameIsValid = false;
    }

    void invalidateMiddleName() {
        middleNameIsValid = false;
    }

    @Override
    public void searchMiddleName(String newText) {
        middleNameIsValid = false;
        // Works like searchFirstName, but passes false to ask the data source for middle names.
        List<String> listMiddleNames = nameMiddlenameDataSource.getNamesMiddlenamesSuggestions(newText, false);
        List<ViewPresentation<String>> viewMiddleNames = new ArrayList<>();

        for (String name : listMiddleNames) {
            viewMiddleNames.add(new ViewPresentation(name, name));
        }

        if (listMiddleNames.size() == 1) {
            String middleName = listMiddleNames.get(0);
            mView.setMiddleName(middleName);
            addMiddleName(middleName);
        } else {
            mView.setListMiddleNames(viewMiddleNames);
        }
    }

    void setLoyaltyCardData(String loyaltyCardFio, String loyaltyCardPhone, String loyaltyCardIdentificationType) {
        // Loyalty card values replace those given to the constructor; the phone goes straight into
        // the confirmation, and then the view fields are refilled.
        mFio = loyaltyCardFio;
        mPhone = loyaltyCardPhone;
        mIdentificationType = loyaltyCardIdentificationType;
        mDeliveryConfirmation.setAdditionalRecipientPhone(loyaltyCardPhone);
        setFieldsByDefault();
    }

    @Override
    public void setFieldsByDefault() {
        // The stored full name is split on single spaces into last, first and middle name, for
        // example "Shevchenko Taras Hryhorovych"; any further tokens appear only in the full name,
        // which is set to mFio as given.
        if (mFio != null && !mFio.isEmpty()) {
            String[] splitFio = mFio.split(" ");
            String last = splitFio[0];
            mView.setLastName(last);
            mDeliveryConfirmation.setLastName(last);
            if (splitFio.length > 1) {
                String first = splitFio[1];
                mView.setFirstName(first);
                mDeliveryConfirmation.setFirstName(first);
            }
            if (splitFio.length > 2) {
                String middle = splitFio[2];
                mView.setMiddleName(middle);
                mDeliveryConfirmation.setMiddleName(middle);
            }
            setRecipientFullName(mFio);
        }
        if (mPhone != null && !mPhone.isEmpty()) {
            // The phone is only shown here, since the confirmation gets it in attachView or
            // setLoyaltyCardData.
            mView.setPhone(mPhone);
        }
    }

    @Override
    public void splitVoiceText(String voiceText) {
        // The first word is passed only to the view's last-name field. The second and third go
        // through the suggestion searches, so they reach the confirmation only when exactly one
        // suggestion matches. An empty text splits into one empty word.
        String[] splitFio = voiceText.split(" ");
        int length = splitFio.length;
        if (length > 0) {
            String last = splitFio[0];
            mView.setLastName(last);
        }
        if (length > 1) {
            String first = splitFio[1];
            searchFirstName(first);
        }
        if (length > 2) {
            String middle = splitFio[2];
            searchMiddleName(middle);
        }
    }

    public String getIdentificationType() {
        return mIdentificationType;
    }

    public void setNotUsualFio(boolean notUsualFio) {
        isNotUsualFio = notUsualFio;
    }

    public boolean isNotUsualFio() {
        return this.isNotUsualFio;
    }

    public boolean isSumBiggerThan0() {
        return mSumBiggerThan0;
    }

    boolean isNeedToCheckPassport() {
        // True when the task costs demand a document check or the sum flag is set; validateData
        // itself checks documents only on checkPassport.
        return checkPassport || mSumBiggerThan15;
    }

    boolean isSumBiggerThan15() {
        return mSumBiggerThan15;
    }

    boolean isPaymentConfirmation() {
        return mPaymentConfirmation;
    }

    public Task getTask() {
        return mTask;
    }
}

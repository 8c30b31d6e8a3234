/*
 * Declares what a screen must offer so a presenter can drive its feedback: a progress dialog, the
 * login prompt, error and success messages given as text or as string resource ids, and an
 * error-logging hook. The constants name string resources, so callers pass them to the int
 * overloads instead of literal text. Extending Mosby's MvpView lets any implementation be attached
 * to a Mosby presenter. Implementations decide how each message is shown.
 */
package np.ua.awis_mobile.ui.base.mvp;

import com.hannesdorfmann.mosby.mvp.MvpView;

import np.ua.awis_mobile.R;

public interface BaseMvpView extends MvpView {

    /**
     * Interface fields are implicitly public static final, so every view shares these ids. Each
     * holds an Android string resource id, not text; it becomes readable only when passed to
     * showError(int) or showSuccessMessage(int).
     */
    int MSG_DOCUMENT_SUCCES_PRINTED = R.string.msg_document_success_printed;
    int MSG_PACKAGE_NOT_SELECT_PACKAGE = R.string.msg_not_selected_package;
    int MSG_NO_EW_SELECTED = R.string.msg_error_no_ew_selected;
    int MSG_PRINTERS_NOT_FOUND = R.string.msg_printers_not_found;
    int MSG_EXPRESS_WAYBILL_SUCCESSED_CLOSED = R.string.msg_ew_success_closed;
    int MSG_OCCUPATION_EMPTY = R.string.msg_occupation_empty;
    int MSG_RECIPIENT_MIDDLE_NAME_EMPTY = R.string.msg_recipient_middle_name_empty;
    int MSG_RECIPIENT_LAST_NAME_EMPTY = R.string.msg_recipient_last_name_empty;
    int MSG_IDENTITY_DOCUMENT_EMPTY = R.string.msg_identity_document_empty;
    int MSG_IDENTITY_DOCUMENT_SERIES_EMPTY = R.string.msg_identity_document_series_empty;
    int MSG_IDENTITY_DOCUMENT_SERIAL_NUMBER_EMPTY = R.string.msg_identity_document_serial_number_empty;
    int MSG_RECIPIENT_FULL_NAME_EMPTY = R.string.msg_recipient_full_name_empty;
    int MSG_RECIPIENT_FIRST_NAME_EMPTY = R.string.msg_recipient_first_name_empty;
    int MSG_EXPRESS_WAYBILL_NOT_FOUND = R.string.msg_express_waybill_not_found;
    int MSG_COUNTER_PARTY_NOT_FOUND = R.string.msg_counter_party_not_found;
    int MSG_NUMBERS_ARE_LINKED = R.string.msg_documents_are_linked;
    /**
     * Unlike its neighbours, this message points at a title string resource rather than a msg_
     * one.
     */
    int MSG_ERROR_OPERATION_NOT_IDENTIFIED = R.string.title_operation_not_defined;
    int MSG_NAME_NOT_ENTERED = R.string.msg_error_name_not_entered;
    int MSG_SURNAME_NOT_ENTERED = R.string.msg_error_surname_not_entered;
    int MSG_MIDDLE_NAME_NOT_ENTERED = R.string.msg_error_middle_name_not_entered;
    int MSG_PHONE_NOT_ENTERED = R.string.msg_error_phone_not_entered;
    int MSG_RECIPIENT_COUNTER_PARTY_NOT_SELECTED = R.string.msg_error_recipient_counter_party_not_entered;
    int MSG_SENDER_COUNTER_PARTY_NOT_SELECTED = R.string.msg_error_sender_counter_party_not_entered;
    int MSG_DESCRIPTION_NOT_ENTERED = R.string.msg_error_description_not_entered;
    int MSG_STREET_NOT_ENTERED = R.string.msg_error_street_not_entered;
    int MSG_OWNERSHIP_NOT_ENTERED = R.string.msg_error_ownership_not_entered;
    int MSG_BUILDING_NOT_ENTERED = R.string.msg_error_building_not_entered;
    int MSG_ERROR_SUM_NOT_ENTERED = R.string.msg_error_sum_not_entered;
    int MSG_NOT_FOUND_ACTIVE_USERS = R.string.msg_have_not_found_active_users;
    int MSG_WRONG_EXPRESS_WAYBILL_FORMAT = R.string.msg_error_wrong_number_express_waybill;
    int MSG_WRONG_BARCODE_FORMAT = R.string.msg_wrong_barcode_format;
    int MSG_EXPRESS_WAYBILL_BC_ADDED = R.string.msg_ew_bc_added;
	int MSG_SENDER_CITY_NOT_SELECTED = R.string.msg_error_sender_city_not_selected;
	int MSG_RECIPIENT_CITY_NOT_SELECTED = R.string.msg_error_recipient_city_not_selected;

    /**
     * The flag tells the implementation whether the user may dismiss the dialog, for example with
     * the back button.
     */
    void showProgressDialog(boolean cancelable);

    /**
     * Pairs with showProgressDialog; presenters are expected to call it once the work behind the
     * dialog ends.
     */
    void dismissProgressDialog();

    void showLoginDialog();

    void showError(String error);

    /**
     * Takes a string resource id, such as one of the constants above, rather than ready text.
     */
    void showError(int error);

    /**
     * Also takes a resource id; the String overload below takes text that is already resolved.
     */
    void showSuccessMessage(int message);

    void showSuccessMessage(String message);

    void sendErrorToLogException(int messageId, String argument);

}

/*
 * Defines the two-way contract between the closing dialog's view and its presenter. The presenter
 * pushes autocomplete suggestion lists, prefilled recipient fields, the close button state and the
 * finished delivery confirmation to the view. The view forwards user input, searches and the close
 * request to the presenter.
 */
package np.ua.awis_mobile.ui.close;

import java.util.Date;
import java.util.List;

import np.ua.awis_mobile.network.model.catalog.posts.Post;
import np.ua.awis_mobile.network.model.document.express_waybill.delivery_confirmation.DeliveryConfirmation;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

interface CloseContract {

    // Interactions with views
    interface View extends BaseMvpView {

        void setListFirstNames(List<ViewPresentation<String>> stringViewPresentations);
        void setListMiddleNames(List<ViewPresentation<String>> stringViewPresentations);
        void setListPositions(List<ViewPresentation<Post>> stringViewPresentations);

        /**
         * Receives the resulting delivery confirmation; the dialog implementation hands it on to
         * its host activity.
         */
        void notifyMassClosingEwDone(DeliveryConfirmation deliveryConfirmation);

        void setFirstName(String firstName);
        void setMiddleName(String middleName);
        void setLastName(String lastName);
        void setPhone(String phone);
        void setCloseButtonEnable(boolean enable);
        void setClosingPosition(String position);
        void setReceiptDate(Date receiptDate);

        void showDocumentType(String idDocument);

    }

    /**
     * Receives the recipient's name parts, identity document type, series, number and position as
     * the user edits them. The view's close button triggers closeMassEw.
     */
    interface Presenter {
        void setType(Ref identityDocument);
        List<Ref> getListIdentityDocument();
        void setRecipientOccupation(String recipientOccupation);
        void searchPosition(String position);

        void setSeries(String series);
        void setSerialNumber(String serialNumber);

        void searchFirstName(String firstName);
        void searchMiddleName(String firstName);
        void addFirstName(String firstName);
        void addMiddleName(String middleName);
        void addSecondName(String secondName);
        void splitVoiceText(String fio);
        void closeMassEw();
        void setFieldsByDefault();
    }

}

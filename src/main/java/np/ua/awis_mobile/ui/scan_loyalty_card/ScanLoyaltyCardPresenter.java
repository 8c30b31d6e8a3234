/*
 * Turns a scanned loyalty-card number into customer data. numberEntered first asks the repository
 * to decode the scanned number as an encrypted card. The card's code, or the raw number when that
 * code is empty, is then looked up on the server. An expired card at either step, or a failed
 * request, ends with the progress dialog closed and a message shown. A valid server card is passed
 * to the view's finishActivityAndSendResult. Network work runs on the io scheduler and results
 * arrive on the main thread, and every callback checks that the view is still attached.
 */
package np.ua.awis_mobile.ui.scan_loyalty_card;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.customer_loyalty.LoyaltyCard;
import np.ua.awis_mobile.network.model.catalog.customer_loyalty.LoyaltyCardDetails;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ScanLoyaltyCardPresenter extends ScanPresenter<ScanLoyaltyCardView> {

    private Resources mRes;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private final Action1<? super LoyaltyCardDetails> detailLoyaltyCard=(loyaltyCardDetails -> {
        ((ScanLoyaltyCardView) mView).finishActivityAndSendResult(loyaltyCardDetails.fullName,loyaltyCardDetails.phone,"");
    });

    private final Action1<? super List<LoyaltyCard>> loyaltyCards=(loyaltyCards -> {
        if (loyaltyCards.size() == 0) {
            ((ScanLoyaltyCardView) mView).showSuccessMessage(R.string.msg_counter_party_not_found);
        }
        if (loyaltyCards.size() >= 1) {
            String idLoyaltyCard = loyaltyCards.get(0).id;
            mCompositeSubscription.add(
                    mProvider.getDetailsCustomerLoyaltyCard(idLoyaltyCard)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(detailLoyaltyCard,this::handleError)
            );
        }
    });


    ScanLoyaltyCardPresenter() {
        // The three flags are passed to ScanPresenter's constructor.
        super(false,false,false);
    }

    public void setRes(Resources res) {
        mRes=res;
    }


    @Override
    public void numberEntered(String number) {
        // The base class handles the number first; the loyalty-card lookup then starts.
        super.numberEntered(number);
        loadEncryptedLoyaltyCard(number);
    }

    @Override
    public boolean isRightLength(String number) {
        // Accepts a number of any length, including an empty one, so the lookup decides whether it
        // is valid.
        return true;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Unsubscribing also leaves the composite unusable, so any subscription added to it later
        // is cancelled at once.
        mCompositeSubscription.unsubscribe();
    }

    private void loadEncryptedLoyaltyCard(String cardNumber) {
        mProvider.getEncryptedCard(cardNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loyaltyCard -> {
                            if (getView() != null && isViewAttached()) {
                                if (loyaltyCard.isExpired()) {
                                    dismissProgressDialogAndShowError(mRes.getString(R.string.encrypted_loyalty_card_expired));
                                } else {
                                    // Example: if the decoded card's code is empty, the scanned
                                    // number itself, such as "12345", is sent to the server
                                    // unchanged.
                                    findOnServerLoyaltyCard(!TextUtils.isEmpty(loyaltyCard.getCode()) ? loyaltyCard.getCode() : cardNumber);
                                }
                            }
                        },
                        (e) -> {
                            if (getView() != null && isViewAttached()) {
                                dismissProgressDialogAndShowError(mRes.getString(R.string.loyalty_card_load_fail));
                            }
                        });
    }

    /**
     * Does nothing when the view is gone, so late network results cannot touch a destroyed screen.
     */
    protected void dismissProgressDialogAndShowError(String message) {
        if (getView() != null && isViewAttached()) {
            getView().dismissProgressDialog();
            getView().showMessageDialog(message);
        }
    }

    private void findOnServerLoyaltyCard(String cardCode) {
        mProvider.getCustomerCard(cardCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((card -> {
                            if (getView() != null && isViewAttached()) {
                                if (card.isExpired()) {
                                    // An expired server card shows the same message as an expired
                                    // decoded card.
                                    dismissProgressDialogAndShowError(mRes.getString(R.string.encrypted_loyalty_card_expired));
                                } else {
                                    ((ScanLoyaltyCardView) mView).finishActivityAndSendResult(card.getFio(),card.getPhone(),card.getIdentificationType());
                                }
                            }
                        }),
                        (e) -> {
                            if (getView() != null && isViewAttached()) {
                                dismissProgressDialogAndShowError(mRes.getString(R.string.loyalty_card_load_fail));
                            }
                        });
    }
}

/*
 * An immutable record of one payment history entry, built either directly or by from from the
 * current Cursor row. The Cursor columns all carry the paymentHistory prefix, and the payment date
 * is stored there as a long that becomes a Date.
 */
package np.ua.awis_mobile.storage.model;

import android.database.Cursor;

import java.util.Date;

public class PaymentDocument {
    private final Date mPaymentDate;
    private final String mBarcode;
    private final String mRef;
    private final Double mAmount;
    private final String mDocumentId;
    private final String mDocumentNumber;
    private final String mBillNumber;
    private final String mTaxGroup;

    public PaymentDocument(Date paymentDate, String barcode, String ref, Double amount,
                           String documentId, String documentNumber, String billNumber, String taxGroup) {
        mPaymentDate = paymentDate;
        mBarcode = barcode;
        mRef = ref;
        mAmount = amount;
        mDocumentId = documentId;
        mDocumentNumber = documentNumber;
        mBillNumber = billNumber;
        mTaxGroup = taxGroup;
    }

    /**
     * Every lookup uses getColumnIndexOrThrow, so a cursor lacking any of the eight columns throws
     * IllegalArgumentException before an object is built.
     */
    public static PaymentDocument from(Cursor cursor) {
        // The long is taken as milliseconds since the epoch, which is what the Date(long)
        // constructor expects.
        Date mPaymentDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("paymentHistoryDate")));
        String mBarcode = cursor.getString(cursor.getColumnIndexOrThrow("paymentHistoryBarcode"));
        String mRef = cursor.getString(cursor.getColumnIndexOrThrow("paymentHistoryEwRef"));
        // getDouble returns a primitive that is auto-boxed into Double here.
        Double mAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("paymentHistoryAmount"));
        String mDocumentId = cursor.getString(cursor.getColumnIndexOrThrow("paymentHistoryDocumentId"));
        // The document number comes from the column named paymentHistoryDocumentName.
        String mDocumentNumber = cursor.getString(cursor.getColumnIndexOrThrow("paymentHistoryDocumentName"));
        String mBillNumber = cursor.getString(cursor.getColumnIndexOrThrow("paymentHistoryBillNumber"));
        String mTaxGroup = cursor.getString(cursor.getColumnIndexOrThrow("paymentHistoryTaxGroup"));

        return new PaymentDocument(mPaymentDate, mBarcode, mRef, mAmount, mDocumentId, mDocumentNumber, mBillNumber, mTaxGroup);
    }

    public String getDocumentId() {
        return mDocumentId;
    }

    public Date getPaymentDate() {
        // Returns the stored Date itself, so a caller that changes it also changes this record.
        return mPaymentDate;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public String getRef() {
        return mRef;
    }

    public Double getAmount() {
        return mAmount;
    }

    public String getDocumentNumber() {
        return mDocumentNumber;
    }

    public String getBillNumber() {
        return mBillNumber;
    }

    public String getTaxGroup() {
        return mTaxGroup;
    }
}

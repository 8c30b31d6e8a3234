/*
 * Loads every payment history record through a CursorLoader and has the view draw them as table
 * rows. attachView draws the header and any rows already held, then starts or reconnects to the
 * loader. Each non-empty load replaces mPaymentList and redraws the whole table; an empty result
 * only reports empty data. mView is assumed to be attached whenever a load is delivered.
 */
package np.ua.awis_mobile.mvp.payment_operation_details;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.storage.dbutil.AddressContract;
import np.ua.awis_mobile.storage.model.PaymentDocument;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.Formatter;

public class PaymentOperationPresenter extends BaseMvpPresenter<PaymentOperationView>
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id within the activity's loader manager; another loader there with the same id would
     * be handed back instead.
     */
    private static final int PAYMENT_LOADER = 12;
    private final Context mContext;
    private final LoaderManager mLoaderManager;
    /**
     * Null until the first non-empty load, then replaced on each one.
     */
    private List<PaymentDocument> mPaymentList;

    public PaymentOperationPresenter(LoaderManager loaderManager, Context context) {
        mLoaderManager = loaderManager;
        mContext = context;
    }

    @Override
    public void attachView(PaymentOperationView view) {
        super.attachView(view);
        // The header is drawn before any rows. On reattach, rows from an earlier load are drawn
        // again because mPaymentList is still held; each delivered load redraws the table.
        setHeader();
        setRows();
        // initLoader reuses a live loader with this id and passes it any data it already holds.
        mLoaderManager.initLoader(PAYMENT_LOADER, null, this);
    }

    private void setRows() {
        // Nothing to show until the loader has delivered data
        if (mPaymentList == null) {
            return;
        }
        for (PaymentDocument payment : mPaymentList) {
            List<String> fields = new ArrayList<>();

            // One-based row number: the third document in the list gets "3".
            fields.add(String.valueOf(mPaymentList.indexOf(payment) + 1));
            // Formatted as day, month, year, then 24-hour time, such as 05.03.2021 14:07.
            fields.add(Formatter.formatDate(payment.getPaymentDate(), "dd.MM.yyyy HH:mm"));
            fields.add(payment.getBarcode());
            fields.add(Formatter.formatCost(payment.getAmount()));
            fields.add(payment.getBillNumber());
            fields.add(payment.getTaxGroup());

            mView.setRowDetail(fields);
        }
    }

    private void setHeader() {
        mView.setHeader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order, so every column of every row comes back in the
        // provider's default order.
        return new CursorLoader(mContext,
                AddressContract.PaymentHistoryTable.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored, leaving the table as it was.
        if (data == null) {
            return;
        }
        // moveToFirst is false for an empty cursor, and otherwise positions it on the first row
        // for the do-while below.
        if (data.moveToFirst())
            onDataLoaded(data);
        else
            onDataEmpty();
    }

    private void onDataEmpty() {
        mView.showEmptyData();
    }

    private void onDataLoaded(Cursor data) {
        // A new list each time, so rows from an earlier load are not kept.
        mPaymentList = new ArrayList<>();
        do {
            mPaymentList.add(PaymentDocument.from(data));
        } while (data.moveToNext());

        // The header clears the table first, so rows are not drawn twice.
        setHeader();
        setRows();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}

/*
 * Shows a counterparty's name, EDRPOU code and full name from a compliance-conditions response,
 * and lets the user confirm or close. newInstance puts the response in the arguments, sets the
 * listener and shows the dialog at once. The confirm button calls the listener and then dismisses
 * the dialog.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.ComplianceConditionsResp;

public class ShowContragentDialogFragment extends DialogFragment
{
    private ComplianceConditionsResp mComplianceConditions;

    IShowContragentListener mListener;

    /**
     * Returns nothing; the dialog is shown at once under a fixed tag.
     */
    public static void newInstance(FragmentManager fragmentManager, ComplianceConditionsResp item, IShowContragentListener listener)
    {
        Bundle args = new Bundle();
        args.putParcelable("ComplianceConditionsResp", item);
        ShowContragentDialogFragment fragment = new ShowContragentDialogFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        fragment.show(fragmentManager, "ShowContragentDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_set_contragent, container, false);
        // Read back under the same key used in newInstance, and needed before the text fields
        // below are filled.
        mComplianceConditions = getArguments().getParcelable("ComplianceConditionsResp");


        root.findViewById(R.id.set_btn).setOnClickListener(v -> {
            // The listener is kept only in this field, not in the arguments, so it is called only
            // when present; the dialog is dismissed either way.
            if (mListener != null)
                mListener.yesBtn();
            dismiss();
        }
        );
        root.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());

        ((TextView) root.findViewById(R.id.tv_counter_agent)).setText(mComplianceConditions.getRef().getName());
        ((TextView) root.findViewById(R.id.tv_edrpou)).setText(mComplianceConditions.getEDRPOU());
        ((TextView) root.findViewById(R.id.tv_full_name)).setText(mComplianceConditions.getFullName());

        return root;
    }

    private void setListener(IShowContragentListener listener) {
        this.mListener = listener;
    }

    public interface IShowContragentListener {
        void yesBtn();
    }
}

/*
 * Remembers which of five screen states the task details view last showed, plus the data or error
 * message that state needs, so the view can be rebuilt after recreation. The setters only record
 * the state; apply replays it onto a view. saveInstanceState and restoreInstanceState carry the
 * state through a Bundle.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;

public class TaskDetailsViewState<V extends TaskDetailsView> implements RestorableViewState<V> {
  final int STATE_SHOW_VIEW = 0;
  final int STATE_SHOW_LOADING = 1;
  final int STATE_SHOW_ERROR = 2;
  final int STATE_SHOW_LOGIN_DIALOG = 3;
  final int STATE_SHOW_DATA = 4;
  private static final String BUNDLE_STATE = "bundle_state";
  private static final String BUNDLE_TASK_DATA = "bundle_task_data";
  private static final String BUNDLE_COST_DATA = "bundle_cost_data";
  private static final String BUNDLE_RECIPIENT_DATA = "bundle_recipient_data";
  private static final String BUNDLE_ERROR_MESSAGE = "bundle_error_message";
  /**
   * Starts at STATE_SHOW_VIEW, which apply treats as nothing to replay.
   */
  private int mState = STATE_SHOW_VIEW;
  private Task mTask;
  private TaskCost mCost;
  private List<RecipientData> mRecipientData;
  String errorMessage;

  @Override
  public void apply(V view, boolean retained) {
    // STATE_SHOW_VIEW has no case, so a fresh or form state leaves the view untouched; the
    // retained flag does not change what is applied.
    switch (mState) {
      case STATE_SHOW_LOADING:
        view.showProgressDialog(true);
        break;
      case STATE_SHOW_ERROR:
        view.showError(errorMessage);
        break;
      case STATE_SHOW_LOGIN_DIALOG:
        view.showLoginDialog();
        break;
      case STATE_SHOW_DATA:
        view.showData(mTask, mCost, mRecipientData);
        break;
    }
  }

  /**
   * Switching away from the data state leaves the stored task, cost and recipients in place, and
   * saveInstanceState still writes them.
   */
  public void setShowForm() {
    mState = STATE_SHOW_VIEW;
  }

  public void setShowError(String error) {
    mState = STATE_SHOW_ERROR;
    errorMessage = error;
  }

  public void setShowLoading() {
    mState = STATE_SHOW_LOADING;
  }

  public void setLoginDialog() {
    mState = STATE_SHOW_LOGIN_DIALOG;
  }

  @Override
  public void saveInstanceState(Bundle state) {
    state.putInt(BUNDLE_STATE, mState);
    state.putString(BUNDLE_ERROR_MESSAGE, errorMessage);
    state.putParcelable(BUNDLE_TASK_DATA, mTask);
    state.putParcelable(BUNDLE_COST_DATA, mCost);
    // putParcelableArrayList needs an ArrayList, so the list is copied into one; a null list is
    // simply not written.
    if (mRecipientData != null) {
      state.putParcelableArrayList(BUNDLE_RECIPIENT_DATA, new ArrayList<>(mRecipientData));
    }
  }

  @Override
  public RestorableViewState<V> restoreInstanceState(Bundle in) {
    // A bundle without the state key yields 0, which is STATE_SHOW_VIEW, so nothing is replayed.
    mState = in.getInt(BUNDLE_STATE);
    errorMessage = in.getString(BUNDLE_ERROR_MESSAGE);
    mTask = in.getParcelable(BUNDLE_TASK_DATA);
    mCost = in.getParcelable(BUNDLE_COST_DATA);
    ArrayList<RecipientData> recipientData = in.getParcelableArrayList(BUNDLE_RECIPIENT_DATA);
    // A missing list is restored as an empty list. After a save and restore, showData therefore
    // receives an empty list where it may have received null before.
    mRecipientData = recipientData == null ? new ArrayList<>() : recipientData;
    return this;
  }

  /**
   * Package-private entry into the data state; the three references are stored as given and passed
   * unchanged to showData by apply.
   */
  void showViewPager(Task task, TaskCost cost, List<RecipientData> recipientData) {
    mState = STATE_SHOW_DATA;
    mTask = task;
    mCost = cost;
    mRecipientData = recipientData;
  }
}

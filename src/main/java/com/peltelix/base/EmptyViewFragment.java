/*
 * Lays an empty-state view over a list and switches it between three states: a loading spinner, a
 * plain message, or an error message with a retry button. attachEmptyView inflates the view into
 * the RecyclerView's parent and starts in the loading state. The show and hide methods only toggle
 * visibility and dereference views set there, so they must come after it. A retry tap switches
 * back to loading and then calls the registered RetryListener. getPageName returns null, so screen
 * tracking in BaseFragment falls back to the class name.
 */
package com.peltelix.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.utils.AppUtils;

public class EmptyViewFragment extends BaseFragment
{
    private RetryListener retryListener;
    // View Holder
    private View emptyView;
    private ProgressBar progressBar;
    private TextView messageText;
    private RoundTextView retryButton;

    @Override
    public String getPageName() {
        return null;
    }

    protected void attachEmptyView(LayoutInflater inflater, RecyclerView listView, RetryListener listener) {
        this.retryListener = listener;
        // Inflated without a parent, so the layout root's own size params are dropped; the
        // MATCH_PARENT params below size it instead.
        this.emptyView = inflater.inflate(R.layout.view_empty, null);
        this.progressBar = (ProgressBar) this.emptyView.findViewById(R.id.empty_progress);
        this.messageText = (TextView) this.emptyView.findViewById(R.id.empty_text);
        this.retryButton = (RoundTextView) this.emptyView.findViewById(R.id.empty_retry_button);

        // The list's parent must be a ViewGroup; the empty view is appended as its last child.
        ViewGroup parent = (ViewGroup) listView.getParent();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(this.emptyView, layoutParams);

        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With no listener registered, a retry tap does nothing, not even switching to
                // loading.
                if(retryListener != null) {
                    showLoading();
                    retryListener.onRetry();
                }
            }
        });
        // Tint progress bar
        AppUtils.tintProgressBar(getApp(), this.progressBar);
        showLoading();
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    protected void showEmptyMessage(String message) {
        this.emptyView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.messageText.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.GONE);
        this.messageText.setText(message);
    }

    protected void showEmptyState() {
        this.showEmptyMessage(getCachedResources().getString(R.string.msg_empty));
    }

    protected void showLoading() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.messageText.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
    }

    protected void showErrorMessage(String message) {
        this.emptyView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.messageText.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.VISIBLE);
        this.messageText.setText(message);
    }

    protected void showUndefinedError() {
        this.showErrorMessage(getCachedResources().getString(R.string.msg_e_601_not_define));
    }

    public interface RetryListener {
        void onRetry();
    }
}
